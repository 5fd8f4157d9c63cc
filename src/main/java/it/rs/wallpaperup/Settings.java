/*
 * Builds a settings screen from four fixed list entries, where each entry's position is mapped to
 * a dialog or an outside intent. The number-of-images and pagination dialogs read a stored integer
 * through GeneralUtils. They treat -1 as unset, fall back to a default, and write the chosen value
 * back under the same key. The about dialog lists third-party licenses and opens a browser for the
 * tapped row. The feedback entry hands a prefilled email draft to an app chooser, and the action
 * bar's Up button closes the activity.
 */
package it.rs.wallpaperup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.rs.wallpaperup.adapter.SettingsListAdapter;
import it.rs.wallpaperup.types.SettingsEntry;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.util.ArrayList;

public class Settings extends ActionBarActivity {
	ListView list;
	SettingsListAdapter ad;
	
	GeneralUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		utils = new GeneralUtils(this);
		
		// Up navigation enabled here is handled in onOptionsItemSelected through
		// android.R.id.home, which finishes this activity.
		utils.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		list = (ListView)this.findViewById(R.id.settings_list);
		
		((View)(list.getParent())).setBackgroundColor(Color.argb(0xFF, 0x0F, 0x0F, 0x0F));
		
		// The cases are raw list positions, so they must follow the order in which the entries are
		// added below; inserting or reordering an entry without changing both shifts every action
		// onto the wrong row.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				switch (pos) {
					case 0:
						showNumberImages();
						break;
					case 1:
						showPaginationType();
						break;
					case 2:
						showLicenses();
						break;
					case 3:
						sendFeedback();
						break;
					default:
						break;
				}
			}
		});
		
		ArrayList<SettingsEntry> settings = new ArrayList<SettingsEntry>();
		settings.add(new SettingsEntry("Number of images per page", "Set the number of images loaded for each page"));
		settings.add(new SettingsEntry("Pagination type", "Select between infinite or traditional pagination"));
		settings.add(new SettingsEntry("About", "Show licenses informations"));
		settings.add(new SettingsEntry("Leave a feedback", "Help us improve WallpaperUP"));
		
		ad = new SettingsListAdapter(this, settings);
		list.setAdapter(ad);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so the action bar carries only the Up button.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	
	private void showNumberImages() {
		View layout = View.inflate(this, R.layout.settings_number_images_dialog, null);
		
		final SeekBar n_img = (SeekBar)layout.findViewById(R.id.settings_number_images_dialog_images);
		final TextView n_text = (TextView)layout.findViewById(R.id.settings_number_images_dialog_text);
		
		// A -1 result is treated as nothing stored, so the first time the dialog opens both the
		// bar and the label show 60.
		int n = utils.getPreference("grid_image_number");
		if (n == -1) {
			n = 60;
		}
		
		n_img.setProgress(n);
		n_text.setText(String.valueOf(n));
		
		n_img.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress below 1 is pushed back to 1, so the label, and the value later saved
				// from it, is never 0; dragging to 0 shows and saves 1.
				if (progress < 1) {
					seekBar.setProgress(1);
					progress = 1;
				}
				
				n_text.setText(String.valueOf(progress));
			}
		});
		
		new AlertDialog.Builder(this)
		.setView(layout)
		.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The saved number is parsed from the label rather than read from the bar, and the
				// label only ever holds digits written by the initial setText or by the listener
				// above.
				utils.setPreference("grid_image_number", Integer.parseInt(n_text.getText().toString()));
				dialog.dismiss();
			}
		})
		.setNegativeButton("Cancel", null)
		.setTitle("Select a number")
		.show();
		
	}
	
	private void showPaginationType() {
		CharSequence[] types = {"Traditional pagination", "Infinite pagination"};
		
		// The stored value is the index into types, so 0 means traditional and 1 means infinite;
		// when nothing is stored (-1), traditional is preselected.
		int selected = utils.getPreference("pagination_type");
		if (selected == -1) {
			selected = 0;
		}
		
		new AlertDialog.Builder(this)
			.setTitle("Pagination type")
			.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Tapping a choice saves its index and closes the dialog at once; Cancel
					// closes it without writing, which leaves the earlier value in place.
					utils.setPreference("pagination_type", which);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}
	
	private void showLicenses() {
		ArrayList<String> licenses = new ArrayList<String>();
		
		licenses.add("PhotoView by Chris Banes");
		licenses.add("Cropper by  Edmodo, Inc.");
		licenses.add("NineOldAndroid by Jake Wharton");
		licenses.add("All previous software are licensed under Apache 2.0");
		
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, licenses);
		
		new AlertDialog.Builder(this)
			.setTitle("Open Source software used in WallpaperUP")
			.setAdapter(ad, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String url = "";
					
					// Each case matches a row of the licenses list above, by position from 0 to 3,
					// so changing that list means changing these cases too.
					switch (which) {
						case 0:
							url = "http://github.com/chrisbanes/PhotoView";
							break;
						case 1:
							url = "http://github.com/edmodo/cropper";
							break;
						case 2:
							url = "http://nineoldandroids.com/";
							break;
						case 3:
							url = "http://www.apache.org/licenses/LICENSE-2.0";
							break;
						default:
							break;
					}
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			})
			.show();
	}
	
	private void sendFeedback() {
		// The send intent is prefilled with recipient, subject and an empty body, and the chooser
		// lets the user pick which installed app sends it.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WallpaperUP suggestions");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	
}
