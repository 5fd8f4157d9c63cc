/*
 * Renders SettingsEntry items in the platform's two-line list layout, with the name on the first
 * line and the description on the second. Layout, margins, text size and colour are set only when
 * a row is inflated. Recycled rows get only new text through the ViewHolder in their tag.
 */
package it.rs.wallpaperup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.rs.wallpaperup.types.SettingsEntry;

import java.util.ArrayList;

public class SettingsListAdapter extends ArrayAdapter<SettingsEntry> {

	public SettingsListAdapter(Context context, ArrayList<SettingsEntry> settings) {
		// The resource id is 0 because getView inflates its own layout, so ArrayAdapter's default
		// view is never used.
		super(context, 0, settings);
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder hold;
		
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(android.R.layout.two_line_list_item, null);
			hold = new ViewHolder();
			
			hold.name = (TextView)view.findViewById(android.R.id.text1);
			hold.description = (TextView)view.findViewById(android.R.id.text2);
			
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 20 above the name and 20 below the description space out each
			// two-line entry as one block.
			nameParams.setMargins(4, 20, 4, 0);
			LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			descriptionParams.setMargins(4, 0, 4, 20);
			
			hold.name.setLayoutParams(nameParams);
			hold.description.setLayoutParams(descriptionParams);
			
			// setTextSize(float) takes scaled sp units, so the name is 20 sp and the description
			// 14 sp.
			hold.name.setTextSize(20);
			hold.name.setTypeface(null, Typeface.NORMAL);
			hold.name.setTextColor(Color.WHITE);
			
			hold.description.setTextSize(14);	
			
			view.setTag(hold);
		}
		else {
			hold = (ViewHolder)view.getTag();
		}
		
		hold.name.setText(getItem(pos).getName());
		hold.description.setText(getItem(pos).getDescription());
		
		return view;
	}
	
	private class ViewHolder {
		public TextView name;
		public TextView description;
	}
	
}
