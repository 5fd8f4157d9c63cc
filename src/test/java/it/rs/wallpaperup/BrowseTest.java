/*
 * Exercises browsing in Main against a local HTTP server that answers the API: the drawer built
 * from the category list, the first page of a tapped category, both pagination modes and what
 * remains after failed requests. Preferences are written before start() because loadPage reads
 * them when a category is opened.
 */
package it.rs.wallpaperup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;

import com.sun.net.httpserver.HttpServer;

import it.rs.wallpaperup.utils.GeneralUtils;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends MainHost {

	@Test
	public void drawerShowsApiCategoriesAndStoresThem() {
		start();
		// Five API categories, with Mountains and Sea under Nature, follow the three fixed
		// entries, and all five are stored.
		assertEquals("Favourites, Saved, Categories, Cities, Nature (Mountains, Sea), Space", drawer());
		assertTrue(main.categoryAdapter.getGroupCategory(2).isInfoCategory());
		assertEquals(5, main.categoriesDB.getAllCat().getCount());
		tap("Mountains");
		waitFor(() -> titles().equals(Arrays.asList("Alpine ridge", "Misty peaks")));
		// Tapping a child also marks its group, Nature at index 4, as selected.
		assertEquals(4, main.categoryAdapter.getSelectedGroup());
	}

	@Test
	public void tappedCategoryShowsFirstPageOfStoredSize() {
		new GeneralUtils(RuntimeEnvironment.getApplication()).setPreference("grid_image_number", 2);
		start();
		tap("Space");
		waitFor(() -> titles().equals(Arrays.asList("Nebula", "Galaxy core")));
		View cell = (View) cells().get(0).getParent();
		// Cells are square, each half the screen width.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels / 2, cell.getLayoutParams().width);
	}

	@Test
	public void traditionalPagingStaysWithinBounds() {
		new GeneralUtils(RuntimeEnvironment.getApplication()).setPreference("grid_image_number", 3);
		start();
		tap("Space");
		// Space has seven images, so three per page gives three pages.
		waitFor(() -> main.pageText.getText().toString().equals("Page 1 of 3"));
		// At page 1 Previous starts no request, so loading stays false.
		main.findViewById(R.id.main_previous).performClick();
		assertFalse(main.loading);
		main.findViewById(R.id.main_next).performClick();
		waitFor(() -> main.pageText.getText().toString().equals("Page 2 of 3"));
		assertEquals(Arrays.asList("Star field", "Comet tail", "Aurora"), titles());
		main.findViewById(R.id.main_next).performClick();
		waitFor(() -> titles().equals(Arrays.asList("Saturn rings")));
		// At the last page Next starts nothing and the page text stays.
		main.findViewById(R.id.main_next).performClick();
		assertFalse(main.loading);
		assertEquals("Page 3 of 3", main.pageText.getText().toString());
	}

	/** A wide, low screen shows less than one row, so only the scroll below reaches the end. */
	@Test
	@Config(qualifiers = "w640dp-h300dp")
	public void infinitePagingAppendsAtTheEndUntilTheLastPage() {
		GeneralUtils utils = new GeneralUtils(RuntimeEnvironment.getApplication());
		utils.setPreference("grid_image_number", 3);
		utils.setPreference("pagination_type", 1);
		start();
		tap("Space");
		waitFor(() -> titles().size() == 3);
		assertEquals(View.GONE, main.findViewById(R.id.main_pager).getVisibility());
		AbsListView.OnScrollListener scroll = shadowOf(main.grid).getOnScrollListener();
		// Two rows with the first in sight is not the end, so nothing is requested.
		scroll.onScroll(main.grid, 0, 1, 2);
		assertFalse(main.loading);
		// The second row in sight reaches the end and page 2 is appended.
		scroll.onScroll(main.grid, 1, 1, 2);
		waitFor(() -> titles().size() == 6);
		scroll.onScroll(main.grid, 2, 1, 3);
		waitFor(() -> titles().size() == 7);
		assertEquals("Saturn rings", titles().get(6));
		// After page 3 of 3, reaching the end starts nothing.
		scroll.onScroll(main.grid, 3, 1, 4);
		assertFalse(main.loading);
	}

	@Test
	public void failedRequestLeavesDrawerAndGridAndShowsMessage() throws Exception {
		start();
		tap("Cities");
		waitFor(() -> titles().size() == 2);
		// With the server stopped the request for Space fails and the grid keeps Cities.
		server.stop(0);
		tap("Space");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(Arrays.asList("Night skyline", "Old harbour"), titles());

		// A restart whose request is answered with an error still shows the stored categories.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		proxyTo(server);
		ShadowToast.reset();
		start();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The categories stored by the first start still fill the drawer although this start's
		// request failed.
		assertEquals("Favourites, Saved, Categories, Cities, Nature (Mountains, Sea), Space", drawer());
	}
}
