/*
 * Runs the main screen: a drawer of categories built from CategoriesDB and refreshed from the web
 * API, and a grid of wallpapers filled from paged API requests, from favourites in ImagesDB or
 * from files in the app's pictures folder. Drawer taps go through show(), which sends API
 * categories to loadPage and the Favourites and Saved entries to showStored. Network work runs in
 * Request subclasses: load() on a worker thread, then done() on the main thread, so views and
 * databases are changed only on the main thread. The fields shown, page, pages, perPage, infinite
 * and loading are shared by loadPage, the scroll listener, the pager buttons and the options menu.
 */
package it.rs.wallpaperup;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.rs.wallpaperup.adapter.ExpandableListAdapter;
import it.rs.wallpaperup.adapter.GridImageAdapter;
import it.rs.wallpaperup.database.CategoriesDB;
import it.rs.wallpaperup.database.CategoriesDB.CatMetaData;
import it.rs.wallpaperup.database.ImagesDB;
import it.rs.wallpaperup.database.ImagesDB.ImageMetaData;
import it.rs.wallpaperup.types.Category;
import it.rs.wallpaperup.types.Image;
import it.rs.wallpaperup.types.ItemSelected;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's start: the category drawer, the wallpaper grid and the options menu. Requests run on a
 * background thread; a failed one shows a short message and leaves the drawer and the grid as they
 * were.
 */
public class Main extends ActionBarActivity {
	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them and the tests click
	 * items by these values.
	 */
	static final int MENU_SETTINGS = 1;
	static final int MENU_ADD_FAVOURITES = 2;
	static final int MENU_REMOVE_FAVOURITES = 3;
	static final int MENU_SAVE = 4;
	/**
	 * Answers with a JSON array of objects holding the CatMetaData self id, parent id and name
	 * keys, which loadCategories reads.
	 */
	static final String CATEGORIES_URL = "http://www.site.example/api/categories";
	/** Special ids of the drawer's own entries. */
	static final int FAVOURITES = 1;
	/**
	 * show() and onCreateOptionsMenu treat a special id of 0 as a category fetched from the API.
	 */
	static final int SAVED = 2;
	/** Image fields in the order of Image.getArrayListInfo. */
	static final String[] IMAGE_KEYS = {ImageMetaData.URL_KEY, ImageMetaData.THUMB_URL_KEY, ImageMetaData.ID_KEY,
		ImageMetaData.MEMBER_KEY, ImageMetaData.TITLE_KEY, ImageMetaData.CATEGORY_KEY, ImageMetaData.WIDTH_KEY,
		ImageMetaData.HEIGHT_KEY, ImageMetaData.DATE_KEY, ImageMetaData.DOWNLOADS_KEY, ImageMetaData.VIEWS_KEY,
		ImageMetaData.RATING_KEY, ImageMetaData.FAVOURITED_N_KEY};
	
	GeneralUtils utils;
	/**
	 * Opened in onCreate and closed in onDestroy, so every handler in between can use them.
	 */
	CategoriesDB categoriesDB;
	ImagesDB imagesDB;
	
	DrawerLayout drawer;
	ExpandableListView categoryList;
	ExpandableListAdapter categoryAdapter;
	/**
	 * groups and children are parallel lists: children.get(i) holds the sub-categories of
	 * groups.get(i), empty for entries without any. Both are handed to categoryAdapter and rebuilt
	 * in place by showCategories.
	 */
	ArrayList<Category> groups = new ArrayList<Category>();
	ArrayList<ArrayList<Category>> children = new ArrayList<ArrayList<Category>>();
	
	ListView grid;
	GridImageAdapter gridAdapter;
	/**
	 * Holds the previous and next buttons and the page text; visible only in traditional
	 * pagination.
	 */
	View pager;
	TextView pageText;
	
	/** What the grid shows; null until something is tapped. */
	Category shown;
	/**
	 * Number of the last page loaded, counted from 1; pages is the total the API reported, set to
	 * 0 for stored views so neither Next nor scrolling requests anything.
	 */
	int page;
	int pages;
	/**
	 * The limit used when the shown category was opened; later pages reuse it so they line up with
	 * the page count computed for it.
	 */
	int perPage;
	/**
	 * True when the pagination_type preference was 1 at the moment the category was opened.
	 */
	boolean infinite;
	/**
	 * Set before a page request starts and cleared in finished(), so the scroll listener asks for
	 * one page at a time.
	 */
	boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		utils = new GeneralUtils(this);
		categoriesDB = new CategoriesDB(this);
		categoriesDB.open();
		imagesDB = new ImagesDB(this);
		imagesDB.open();
		
		drawer = (DrawerLayout)findViewById(R.id.main_drawer);
		categoryList = (ExpandableListView)findViewById(R.id.main_categories);
		categoryAdapter = new ExpandableListAdapter(this, groups, children);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int pos, long id) {
				Category group = categoryAdapter.getGroupCategory(pos);
				// A group with children only expands; the info header does nothing.
				if (categoryAdapter.getChildrenCount(pos) > 0) {
					// Returning false leaves the click to the list, which expands or collapses the
					// group.
					return false;
				}
				if (!group.isInfoCategory()) {
					categoryAdapter.setSelectedGroup(pos);
					show(group);
				}
				// Returning true consumes the click, so childless groups and the info header never
				// toggle.
				return true;
			}
		});
		categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int pos, long id) {
				// The highlight is set before show() starts the request, so it does not wait for
				// the network.
				categoryAdapter.setSelectedChild(group, pos);
				show(categoryAdapter.getChildCategory(group, pos));
				return true;
			}
		});
		
		grid = (ListView)findViewById(R.id.main_grid);
		gridAdapter = new GridImageAdapter(this, 0, 0);
		// Cells are square, each the screen width over the column count, e.g. 1080 pixels over 2
		// columns gives 540 by 540.
		int side = getResources().getDisplayMetrics().widthPixels / gridAdapter.getNumCol();
		gridAdapter.setImageDimensions(side, side);
		grid.setAdapter(gridAdapter);
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
			}
			
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Infinite pagination: the last row in sight asks for the next page.
				if (infinite && !loading && page < pages && total > 0 && first + visible >= total) {
					loadPage(shown, page + 1, false);
				}
			}
		});
		
		pager = findViewById(R.id.main_pager);
		pageText = (TextView)findViewById(R.id.main_page);
		findViewById(R.id.main_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons keep page within 1..pages; at either end a click starts no request.
				if (page > 1) {
					loadPage(shown, page - 1, false);
				}
			}
		});
		findViewById(R.id.main_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page < pages) {
					loadPage(shown, page + 1, false);
				}
			}
		});
		
		// showCategories runs first so the drawer shows what CategoriesDB kept from an earlier run
		// before, or without, the network answer.
		showCategories();
		loadCategories();
	}
	
	@Override
	protected void onDestroy() {
		categoriesDB.close();
		imagesDB.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		// With nothing tapped yet the value is -1, so only Settings appears; the Saved entry
		// likewise gets only Settings.
		int special = shown == null ? -1 : shown.getSpecialId();
		if (special == 0) {
			menu.add(Menu.NONE, MENU_ADD_FAVOURITES, Menu.NONE, "Add to favourites");
			menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "Save");
		}
		else if (special == FAVOURITES) {
			menu.add(Menu.NONE, MENU_REMOVE_FAVOURITES, Menu.NONE, "Remove from favourites");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				startActivity(new Intent(this, Settings.class));
				return true;
				
			case MENU_ADD_FAVOURITES:
				// The isFavourite check keeps an image from being stored twice, so adding the same
				// selection again leaves one row per image.
				for (Image image : selectedImages()) {
					if (!imagesDB.isFavourite(image)) {
						imagesDB.insertImage(image, true);
					}
				}
				gridAdapter.clearAllSelected();
				return true;
				
			case MENU_REMOVE_FAVOURITES:
				for (Image image : selectedImages()) {
					imagesDB.deleteImage(image);
				}
				// Re-reading the favourites redraws the grid without the removed images.
				showStored(shown);
				return true;
				
			case MENU_SAVE:
				save(selectedImages());
				gridAdapter.clearAllSelected();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * While cells are selected a click toggles the cell; otherwise it opens the image in the
	 * device's viewer, a saved file through the FileProvider.
	 */
	public void onImageClick(int pos) {
		if (!gridAdapter.getSelectedItems().isEmpty()) {
			gridAdapter.toggleItemSelected(pos);
			return;
		}
		Intent view = new Intent(Intent.ACTION_VIEW);
		// getUseFile is true only while the Saved entry is shown, when cells hold files rather
		// than images.
		if (gridAdapter.getUseFile()) {
			// The authority must be the one the provider is registered under; the read-permission
			// flag lets the viewer open the content uri.
			view.setDataAndType(FileProvider.getUriForFile(this, "it.rs.wallpaperup.files", gridAdapter.getFileAtPosition(pos)), "image/*");
			view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else {
			view.setDataAndType(Uri.parse(gridAdapter.getImage(pos).url), "image/*");
		}
		startActivity(view);
	}

	/** Starts selection mode with this cell selected; it ends when no cell is selected. */
	public void onImageLongClick(int pos) {
		if (gridAdapter.getSelectedItems().isEmpty()) {
			gridAdapter.toggleItemSelected(pos);
		}
	}
	
	/**
	 * Selected items carry grid positions, mapped back to the adapter's images in selection order.
	 */
	ArrayList<Image> selectedImages() {
		ArrayList<Image> images = new ArrayList<Image>();
		for (ItemSelected item : gridAdapter.getSelectedItems()) {
			images.add(gridAdapter.getImage(item.pos));
		}
		return images;
	}
	
	/** Downloads each image's full-size url into the pictures folder, named after the image id. */
	void save(final ArrayList<Image> images) {
		// The folder is resolved on the main thread; the worker only writes into it.
		final File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		new Request() {
			@Override
			void load() throws Exception {
				for (Image image : images) {
					// The file name is the id plus the extension of the url's last segment, e.g.
					// id 301 with a url ending in 301.png gives 301.png; a segment without a dot
					// gives the bare id.
					String name = Uri.parse(image.url).getLastPathSegment();
					int dot = name.lastIndexOf('.');
					// Each file is closed even when its download throws; an exception ends the
					// loop, so later images are not saved and the failure toast replaces the
					// count.
					try (OutputStream out = new FileOutputStream(new File(folder, image.id + (dot < 0 ? "" : name.substring(dot))))) {
						download(image.url, out);
					}
				}
			}
			
			@Override
			void done() {
				Toast.makeText(Main.this, "Saved " + images.size() + " images", Toast.LENGTH_SHORT).show();
			}
		}.start();
	}
	
	/** Shows the Favourites entry, from ImagesDB, or the Saved entry, the pictures folder's files. */
	void showStored(Category category) {
		shown = category;
		// pages 0 and a hidden pager stop paging while a stored list is shown.
		pages = 0;
		pager.setVisibility(View.GONE);
		gridAdapter.clearAll();
		// Only SAVED lists files; any other special id, here Favourites, reads ImagesDB.
		boolean files = category.getSpecialId() == SAVED;
		gridAdapter.setUseFile(files);
		if (files) {
			File[] saved = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
			// File compares by path name, so the grid shows the saved files in name order.
			Arrays.sort(saved);
			gridAdapter.addFiles(new ArrayList<File>(Arrays.asList(saved)));
		}
		else {
			Cursor row = imagesDB.getFavourited();
			while (row.moveToNext()) {
				ArrayList<String> info = new ArrayList<String>();
				// Columns are read in IMAGE_KEYS order because decodeArrayList takes the values by
				// position.
				for (String key : IMAGE_KEYS) {
					info.add(row.getString(row.getColumnIndex(key)));
				}
				Image image = new Image();
				image.decodeArrayList(info);
				// Colours are kept apart from the image row, so they are read back separately.
				image.setColors(imagesDB.getImageColors(image));
				gridAdapter.addImage(image);
			}
			row.close();
		}
		gridAdapter.notifyDataSetChanged();
		// The menu depends on shown, so it is rebuilt once shown changes.
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Rebuilds the drawer from CategoriesDB: Favourites, Saved, the "Categories" header, then each
	 * main category with its sub-categories.
	 */
	void showCategories() {
		// Clearing first lets loadCategories call this again after storing a new list without
		// duplicating entries.
		groups.clear();
		children.clear();
		Category favourites = new Category(null, null, "Favourites");
		favourites.setSpecialId(FAVOURITES);
		Category saved = new Category(null, null, "Saved");
		saved.setSpecialId(SAVED);
		Category header = new Category(null, null, "Categories");
		header.setIsInfoCategory(true);
		// Each fixed entry gets an empty child list so indices in groups and children stay
		// aligned.
		for (Category special : new Category[] {favourites, saved, header}) {
			groups.add(special);
			children.add(new ArrayList<Category>());
		}
		
		Cursor main = categoriesDB.getMainCat();
		while (main.moveToNext()) {
			ArrayList<Category> subs = new ArrayList<Category>();
			// One cursor per main category for its children, closed before the next main row.
			Cursor sub = categoriesDB.getCatByParentId(main.getString(main.getColumnIndex(CatMetaData.SELF_ID_KEY)));
			while (sub.moveToNext()) {
				subs.add(category(sub, false));
			}
			sub.close();
			groups.add(category(main, true));
			children.add(subs);
		}
		main.close();
		categoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds a Category from the cursor's current row: its page and page-count urls are the
	 * default category urls with the row's id appended, and master marks a main category.
	 */
	static Category category(Cursor row, boolean master) {
		String id = row.getString(row.getColumnIndex(CatMetaData.SELF_ID_KEY));
		return new Category(Category.DEFAULT_CATEGORY_URL + id, Category.DEFAULT_CATEGORY_PAGE_NUMBERS_URL + id,
				row.getString(row.getColumnIndex(CatMetaData.NAME_KEY)), master);
	}
	
	/** Fetches the category list, stores it in place of the old one and rebuilds the drawer. */
	void loadCategories() {
		new Request() {
			ArrayList<String[]> found = new ArrayList<String[]>();
			
			@Override
			void load() throws Exception {
				JSONArray array = new JSONArray(get(CATEGORIES_URL));
				for (int k = 0; k < array.length(); k++) {
					JSONObject c = array.getJSONObject(k);
					// getString throws for a missing key, which fails the whole request and leaves
					// the stored list as it was.
					found.add(new String[] {c.getString(CatMetaData.SELF_ID_KEY), c.getString(CatMetaData.PARENT_ID_KEY),
							c.getString(CatMetaData.NAME_KEY)});
				}
			}
			
			@Override
			void done() {
				// The old list is deleted only here, after the whole answer parsed, so a failed
				// request keeps the stored categories.
				categoriesDB.deleteAllCat();
				for (String[] c : found) {
					categoriesDB.insertCat(c[0], c[1], c[2]);
				}
				showCategories();
			}
		}.start();
	}
	
	void show(Category category) {
		drawer.closeDrawer(categoryList);
		// 0 marks an API category; Favourites and Saved are shown from local storage.
		if (category.getSpecialId() == 0) {
			loadPage(category, 1, true);
		}
		else {
			showStored(category);
		}
	}
	
	/**
	 * Shows page p of category. A category newly shown first reads the settings and its page count.
	 * In infinite pagination a further page is added to the grid; otherwise it replaces the grid.
	 */
	void loadPage(final Category category, final int p, final boolean fresh) {
		int stored = utils.getPreference("grid_image_number");
		// A fresh load takes grid_image_number, or 60 when it was never stored; later pages reuse
		// perPage, e.g. a stored 3 gives 3 per page for the whole category.
		final int limit = fresh ? (stored == -1 ? 60 : stored) : perPage;
		// Set on the main thread before the worker starts, so a scroll event in between cannot
		// start a second request.
		loading = true;
		new Request() {
			// Starts at the current total, so a load that is not fresh keeps pages as it is.
			int count = pages;
			ArrayList<Image> found;
			
			@Override
			void finished() {
				// Runs on the main thread before done() or the failure toast, so loading is
				// cleared either way.
				loading = false;
			}
			
			@Override
			void load() throws Exception {
				if (fresh) {
					// The page-count request answers with a bare number; trim drops surrounding
					// whitespace, and anything that is not a number fails the request.
					count = Integer.parseInt(get(category.getPageNumbersUrl() + "/limit/" + limit).trim());
				}
				// E.g. page 2 at 3 per page requests the category url followed by /page/2/limit/3.
				found = parseImages(get(category.getUrl() + "/page/" + p + "/limit/" + limit));
			}
			
			@Override
			void done() {
				// State for the new category is set only after both requests succeeded, so a
				// failed switch keeps the previous category, its page and its grid.
				if (fresh) {
					shown = category;
					perPage = limit;
					pages = count;
					infinite = utils.getPreference("pagination_type") == 1;
					gridAdapter.setUseFile(false);
					supportInvalidateOptionsMenu();
				}
				// Infinite pagination appends later pages; a fresh load or traditional paging
				// replaces the grid. E.g. 7 images at 3 per page: infinite shows 3, 6, then 7
				// cells; traditional shows 3, 3, then 1.
				if (fresh || !infinite) {
					gridAdapter.clearAll();
				}
				page = p;
				gridAdapter.addImages(found);
				gridAdapter.notifyDataSetChanged();
				pager.setVisibility(infinite ? View.GONE : View.VISIBLE);
				pageText.setText("Page " + page + " of " + pages);
			}
		}.start();
	}
	
	/**
	 * Each object must hold every IMAGE_KEYS key, read in that order for decodeArrayList, and may
	 * hold a colors array.
	 */
	static ArrayList<Image> parseImages(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<Image> found = new ArrayList<Image>();
		for (int k = 0; k < array.length(); k++) {
			JSONObject item = array.getJSONObject(k);
			ArrayList<String> info = new ArrayList<String>();
			for (String key : IMAGE_KEYS) {
				info.add(item.getString(key));
			}
			Image image = new Image();
			image.decodeArrayList(info);
			// ImagesDB.insertImage reads the colour list, so an image without colours gets an empty one.
			ArrayList<String> colors = new ArrayList<String>();
			JSONArray given = item.optJSONArray("colors");
			for (int c = 0; given != null && c < given.length(); c++) {
				colors.add(given.getString(c));
			}
			image.setColors(colors);
			found.add(image);
		}
		return found;
	}
	
	/**
	 * Reads the whole body into memory and decodes it as UTF-8.
	 */
	static String get(String address) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		download(address, body);
		return body.toString("UTF-8");
	}
	
	/**
	 * getInputStream throws an IOException for error statuses such as 500, so failed responses
	 * reach Request as failures; disconnect in finally runs either way.
	 */
	static void download(String address, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(address).openConnection();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
			// ends only when the body is done.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		finally {
			connection.disconnect();
		}
	}
	
	/**
	 * Runs load() on a background thread, then done() on the main thread; when load() fails, a short
	 * message is shown instead.
	 */
	abstract class Request extends Thread {
		/**
		 * Runs on the worker thread; it must not touch views and passes its results to done()
		 * through fields of the subclass.
		 */
		abstract void load() throws Exception;
		
		abstract void done();
		
		/** Runs on the main thread after load(), whether it failed or not. */
		void finished() {
		}
		
		@Override
		public void run() {
			Exception failure = null;
			try {
				load();
			}
			catch (Exception e) {
				failure = e;
			}
			// A final copy so the posted Runnable can read the outcome.
			final Exception error = failure;
			// Everything after load() is posted to the main thread, where done() may update views
			// and the databases.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finished();
					if (error == null) {
						done();
					}
					else {
						Toast.makeText(Main.this, "Request failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
