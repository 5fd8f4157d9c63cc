/*
 * Covers selecting grid cells and acting on them through the options menu: a long press starts
 * selection, clicks toggle cells or open the viewer, favourites are added once and removed, and
 * saved images come back as files opened through the FileProvider. Long presses use touch events
 * on the list's laid-out cells; plain taps use performClick.
 */
package it.rs.wallpaperup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest extends MainHost {

	/** Starts Main, shows Space's images and selects the first two cells as a person would. */
	private void selectTwoOfSpace() {
		start();
		tap("Space");
		waitFor(() -> titles().size() == 7);
		List<ImageView> cells = cells();
		longPress(0);
		// A click while a selection exists toggles the cell, adding image 1.
		cells.get(1).performClick();
		assertEquals(2, main.gridAdapter.getSelectedItems().size());
	}

	/** Touches the grid's laid-out cell at pos, holds it past the long-press timeout and releases it. */
	private void longPress(int pos) {
		// Idling first lets the list lay out its rows, so findViewWithTag finds the cell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View cell = main.grid.findViewWithTag(pos);
		long down = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holding for twice the long-press timeout makes the view fire its long click before the
		// release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressSelectsClicksToggleAndAPlainClickOpensTheImage() {
		start();
		tap("Space");
		waitFor(() -> titles().size() == 7);
		ImageView cell = cells().get(2);
		longPress(2);
		assertEquals(1, main.gridAdapter.getSelectedItems().size());
		assertEquals(2, main.gridAdapter.getSelectedItems().get(0).pos);
		// A long press opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Clicking the only selected cell clears the selection; with none left, the next click
		// opens the image's url.
		cell.performClick();
		assertTrue(main.gridAdapter.getSelectedItems().isEmpty());
		cell.performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.site.example/img/303.png", view.getDataString());
	}

	@Test
	public void favouritesAreAddedOnceShownAndRemoved() {
		selectTwoOfSpace();
		shadowOf(main).clickMenuItem(Main.MENU_ADD_FAVOURITES);
		assertTrue(main.gridAdapter.getSelectedItems().isEmpty());
		cells().get(0).performLongClick();
		// Adding the same image again changes nothing: still two rows.
		shadowOf(main).clickMenuItem(Main.MENU_ADD_FAVOURITES);
		assertEquals(2, main.imagesDB.getAllImages().getCount());

		tap("Favourites");
		assertEquals(Arrays.asList("Nebula", "Galaxy core"), titles());
		// Colours come back from ImagesDB with the favourite.
		assertEquals("#4A148C", main.gridAdapter.getImage(0).getColor(0));
		RoboMenu menu = new RoboMenu();
		// On Favourites the menu offers removal, not adding.
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(Main.MENU_REMOVE_FAVOURITES));
		assertNull(menu.findItem(Main.MENU_ADD_FAVOURITES));

		cells().get(0).performLongClick();
		shadowOf(main).clickMenuItem(Main.MENU_REMOVE_FAVOURITES);
		// Removing refreshes the list from ImagesDB.
		assertEquals(Arrays.asList("Galaxy core"), titles());
	}

	@Test
	public void savedImagesAreListedAsFilesAndOpenThroughTheProvider() {
		selectTwoOfSpace();
		// The save runs on a worker thread; its toast marks the end.
		shadowOf(main).clickMenuItem(Main.MENU_SAVE);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Saved 2 images", ShadowToast.getTextOfLatestToast());

		tap("Saved");
		assertTrue(main.gridAdapter.getUseFile());
		assertEquals(2, cells().size());
		// Files are named by image id and listed in name order.
		assertEquals("301.png", main.gridAdapter.getFileAtPosition(0).getName());
		cells().get(0).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertEquals("it.rs.wallpaperup.files", view.getData().getAuthority());

		tap("Cities");
		// Opening an API category switches the grid back from files to images.
		waitFor(() -> !main.gridAdapter.getUseFile());
		assertEquals(Arrays.asList("Night skyline", "Old harbour"), titles());
	}
}
