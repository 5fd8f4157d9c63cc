/*
 * Lays thumbnails out as a grid inside a plain list. Each list row is a horizontal LinearLayout of
 * numCol cells, and the cell at row pos, column k shows item numCol*pos + k. Items come either
 * from Image objects, loaded by thumb_url, or from local files; useFileInsteadOfUrls chooses which
 * list is counted and shown. Clicks and long clicks on a cell pass its item index to the Main
 * activity. Selected cells, and cells under a finger, get a blue overlay, and every image goes
 * through the loader from GeneralUtils.
 */
package it.rs.wallpaperup.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.rs.wallpaperup.Main;
import it.rs.wallpaperup.R;
import it.rs.wallpaperup.types.Image;
import it.rs.wallpaperup.types.ItemSelected;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.io.File;
import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {
	
	ImageLoader loader;
	ArrayList<Image> images = new ArrayList<Image>();
	ArrayList<File> files = new ArrayList<File>();
	/**
	 * Holds item indices, not row positions; toggleItemSelected keeps each index in it at most
	 * once.
	 */
	ArrayList<ItemSelected> selected;
	
	private boolean useFileInsteadOfUrls = false;
	
	/**
	 * Pixel margin on every side of each image inside its width-by-height cell, so the picture is
	 * 4 px narrower and shorter than the cell.
	 */
	public static final int image_margins = 2;
	
	int width;
	int height;
	
	int numCol = 2;
	Main context;
	
	public GridImageAdapter(Main context, int width, int height) {
		this.context = context;
		
		loader = GeneralUtils.getImageLoader(context);
		images = new ArrayList<Image>();
		files = new ArrayList<File>();
		selected = new ArrayList<ItemSelected>();
		
		setImageDimensions(width, height);
	}
	
	public void addImage(Image image) {
		images.add(image);
	}
	
	public void addImages(ArrayList<Image> new_images) {
		images.addAll(new_images);
	}
	
	public Image getImage(int pos) {
		return images.get(pos);
	}
	
	/**
	 * Searches linearly for the index and removes it if found, otherwise appends it; toggling
	 * index 3 twice leaves the selection as it was.
	 */
	public void toggleItemSelected(int pos) {
		boolean removed = false;
		for (int i=0; i < selected.size(); i++) {
			if (selected.get(i).pos == pos) {
				selected.remove(i);
				removed = true;
				break;
			}
		}
		
		if (removed == false) {
			selected.add(new ItemSelected(pos));
		}
		
		notifyDataSetChanged();
	}
	
	public ArrayList<ItemSelected> getSelectedItems() {
		return selected;
	}
	
	public void clearAllSelected() {
		selected.clear();
		notifyDataSetChanged();
	}
	
	public void addFile(File file) {
		files.add(file);
	}
	
	public void addFiles(ArrayList<File> new_files) {
		files.addAll(new_files);
	}
	
	public File getFileAtPosition(int pos) {
		return files.get(pos);
	}
	
	public void setUseFile(boolean use) {
		useFileInsteadOfUrls = use;
	}
	
	public boolean getUseFile() {
		return useFileInsteadOfUrls;
	}
	
	// One row per numCol images
	@Override
	public int getCount() {
		// The float division keeps the remainder: 5 images with numCol 2 give ceil(2.5) = 3 rows,
		// the last holding one image. Integer division would give 2 and drop the fifth image.
		return (int)Math.ceil((float)getArraySize()/numCol);
	}

	@Override
	public Image getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	public void clearAll() {
		images.clear();
		files.clear();
		selected.clear();
		notifyDataSetChanged();
	}
	
	public void setImageDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		ViewHolder hold;
		
		if (row == null) {
			hold = buildRow(pos);
		}
		else {
			hold = (ViewHolder)(row.getTag());
		}
		
		// A recycled row built for a different column count, for example after setNumCol, is
		// discarded and rebuilt, so every row shown has exactly numCol cells.
		if (hold.layout.getChildCount() == numCol) {
			fillRow(hold, pos);
		}
		else {
			hold = buildRow(pos);
			fillRow(hold, pos);
		}		
		return hold.layout;
	}
	
	private ViewHolder buildRow(final int pos) {
		ViewHolder hold = new ViewHolder();
				
		hold.layout = new LinearLayout(context);
		hold.layout.setOrientation(LinearLayout.HORIZONTAL);
		hold.layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				
		// These tags are only initial values; fillRow rewrites them on every bind, because a
		// recycled row may be shown at another position.
		for (int k=0;k<numCol;k++) {
			View v = View.inflate(context, R.layout.image_grid_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.image_grid_item_image);
			
			img.setTag(numCol*pos + k);
			setBlueOverlay(img, false);
			
			// Cell size comes from setImageDimensions. fillRow does not resize cells, so rows that
			// are recycled keep the size they were built with.
			v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			image_params.setMargins(image_margins, image_margins, image_margins, image_margins);
			img.setLayoutParams(image_params);
			
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.onImageClick((Integer)(v.getTag()));
				}
			});
			img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					context.onImageLongClick((Integer)(v.getTag()));
					return true;
				}
			});
			
			// The overlay shows while the finger is down or moving and clears on any other action,
			// such as up or cancel. Returning false lets the click and long-click listeners still
			// receive the gesture.
			img.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						setBlueOverlay(v, true);
					}
					else {
						setBlueOverlay(v, false);
					}
					return false;
				}
			});
			
			hold.layout.addView(v);
		}
		
		hold.layout.setTag(hold);
		
		return hold;
	}
	
	private void fillRow(ViewHolder hold, int pos) {
		for (int k=0; k<hold.layout.getChildCount(); k++) {
			LinearLayout v = (LinearLayout)(hold.layout.getChildAt(k));
			ImageView img = (ImageView) v.getChildAt(0);
			setBlueOverlay(img, false);
			
			// Cells past the last item are hidden with GONE. With 5 items and 2 columns, row 2
			// shows index 4 and hides index 5.
			if ((numCol*pos + k) < getArraySize()) {
				img.setVisibility(View.VISIBLE);
				img.setTag(numCol*pos + k);
				
				if (useFileInsteadOfUrls) {
					File file = files.get(numCol*pos + k);
					// A file that no longer exists is not loaded, and its cell is cleared.
					if (file.exists()) {
						loader.displayImage("file://"+file.getPath(), img);
					}
					else {
						loader.displayImage(null, img);
					}
				}
				else {
					loader.displayImage(images.get(numCol*pos + k).thumb_url, img);
				}
				
				// The overlay is reset on every bind, since a recycled cell may still carry the
				// highlight of the item it showed before.
				boolean color_changed = false;
				for (int i=0;i<selected.size();i++) {
					if (selected.get(i).pos == (numCol*pos + k)) {
						setBlueOverlay(img, true);
						color_changed = true;
						break;
					}
				}
				if (!color_changed) {
					setBlueOverlay(img, false);
				}
				
				v.invalidate();
			}
			else {
				img.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The refresh makes getView see rows whose cell count no longer matches numCol, so they are
	 * rebuilt.
	 */
	public void setNumCol(int numCol) {
		this.numCol = numCol;
		notifyDataSetChanged();
	}
	
	public int getNumCol() {
		return numCol;
	}
	
	/**
	 * Multiplies the row count by the cell height plus two image margins; for example, 3 rows at
	 * height 200 give 3 × 204 = 612.
	 */
	public int getExpectedHeight() {
		return getCount()*(height+GridImageAdapter.image_margins*2);
	}
	
	private class ViewHolder {
		LinearLayout layout;
	}
	
	private int getArraySize() {
		return useFileInsteadOfUrls ? files.size() : images.size();
	}
	
	/**
	 * Expects an ImageView inside a cell view. Showing the overlay paints the cell background and
	 * tints the drawable with translucent blue using SRC_OVER. mutate() gives the drawable its own
	 * state, so the filter does not spread to other views sharing the same drawable.
	 */
	public void setBlueOverlay(View v, boolean show) {
		ImageView img = (ImageView)v;
		View parent = (View)v.getParent();
		if (show) {
			parent.setBackgroundColor(GeneralUtils.holo_blue_light_color);
			Drawable drawable = img.getDrawable();
		    drawable.mutate().setColorFilter(GeneralUtils.holo_blue_light_color_min_alpha, PorterDuff.Mode.SRC_OVER);
		    img.setImageDrawable(drawable);
		}
		else {
			parent.setBackgroundColor(0);
			Drawable drawable = img.getDrawable();
		    drawable.mutate().setColorFilter(null);
		    img.setImageDrawable(drawable);
		}
	}

}
