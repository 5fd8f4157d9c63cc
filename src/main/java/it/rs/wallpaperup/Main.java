package it.rs.wallpaperup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: the category drawer, the wallpaper grid and the options menu.
 */
public class Main extends ActionBarActivity {
	static final int MENU_SETTINGS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				startActivity(new Intent(this, Settings.class));
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onImageClick(int pos) {
	}

	public void onImageLongClick(int pos) {
	}
}
