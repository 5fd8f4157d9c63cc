/*
 * Drives the Settings screen under Robolectric, reaching it from Main's options menu the way a
 * user would, and checks each of its four rows. Row tests tap a row through tapRow, then inspect
 * either the latest alert dialog or the next intent Settings starts. Stored choices are read back
 * through GeneralUtils preferences. For dialog rows, the test also reopens the row to confirm the
 * stored value is shown or preselected again.
 */
package it.rs.wallpaperup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.rs.wallpaperup.adapter.SettingsListAdapter;
import it.rs.wallpaperup.utils.GeneralUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Rebuilt before every test by openFromMain, so no test sees another's activity.
	 */
	Settings settings;

	/** Opens Settings the way the app does: from Main's options menu. */
	@Before
	public void openFromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main.MENU_SETTINGS);
		Intent started = shadowOf(main).getNextStartedActivity();
		// If the menu item starts anything but Settings, setup fails here, and so does every test.
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		// Settings is built from the very intent Main sent, so any extras Main put on it reach
		// Settings.
		settings = Robolectric.buildActivity(Settings.class, started).setup().get();
	}

	/**
	 * Clicks the row with a null view and an id equal to its position, then returns the most
	 * recent alert dialog. Rows that open no dialog, such as feedback, leave the result
	 * meaningless, and callers ignore it.
	 */
	private AlertDialog tapRow(int pos) {
		ListView list = (ListView) settings.findViewById(R.id.settings_list);
		list.performItemClick(null, pos, pos);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsFourRowsAndUpArrowCloses() {
		SettingsListAdapter ad = (SettingsListAdapter) ((ListView) settings.findViewById(R.id.settings_list)).getAdapter();
		assertEquals(4, ad.getCount());
		// Row 3 is the last of the four; getView is given no recycled view and no parent.
		TextView name = ad.getView(3, null, null).findViewById(android.R.id.text1);
		assertEquals("Leave a feedback", name.getText().toString());
		assertEquals("Set the number of images loaded for each page", ad.getItem(0).getDescription());
		// android.R.id.home is the action bar's up arrow, and handling it must finish the
		// activity.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void numberOfImagesRaisesZeroAndIsStored() {
		AlertDialog dialog = tapRow(0);
		SeekBar bar = dialog.findViewById(R.id.settings_number_images_dialog_images);
		TextView text = dialog.findViewById(R.id.settings_number_images_dialog_text);
		// With nothing stored yet in this test, the dialog shows 60.
		assertEquals("60", text.getText().toString());
		// Setting 0 reads back as 1 and the label follows, so zero images per page can never be
		// chosen.
		bar.setProgress(0);
		assertEquals(1, bar.getProgress());
		assertEquals("1", text.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running queued main-thread work lets whatever the positive click posted finish before
		// the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new GeneralUtils(settings).getPreference("grid_image_number"));
		// Reopening the row must show the stored 1, not the starting 60.
		text = tapRow(0).findViewById(R.id.settings_number_images_dialog_text);
		assertEquals("1", text.getText().toString());
	}

	@Test
	public void paginationTypeIsStoredAndPreselected() {
		assertEquals(0, tapRow(1).getListView().getCheckedItemPosition());
		// The latest dialog is the one tapRow just opened; choosing its second item must store 1
		// without any confirm button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, new GeneralUtils(settings).getPreference("pagination_type"));
		assertEquals(1, tapRow(1).getListView().getCheckedItemPosition());
	}

	@Test
	public void aboutRowOpensItsAddress() {
		tapRow(2);
		// The about dialog's second item starts a view intent for its address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://github.com/edmodo/cropper", view.getDataString());
	}

	@Test
	public void feedbackOpensMailChooser() {
		tapRow(3);
		// The feedback row opens no dialog; it starts a chooser straight away, and the chooser's
		// EXTRA_INTENT wraps the send intent checked below.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("WallpaperUP suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
