/*
 * Feeds a two-level category list to an expandable list. groups.get(i) is a top-level category,
 * and child.get(i) holds its subcategories in a parallel list. The selection is a single pair of
 * indices: setSelectedGroup and setSelectedChild store it and refresh the list, and the view
 * methods paint the matching row holo blue. Groups flagged as info categories are drawn as small
 * orange headings with a thin divider. Row views are reused through a ViewHolder kept in each
 * view's tag.
 */
package it.rs.wallpaperup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.rs.wallpaperup.R;
import it.rs.wallpaperup.types.Category;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	Context context;
	
	ArrayList<Category> groups = new ArrayList<Category>();
	/**
	 * Needs one entry per group, even if it is an empty list, because getChildrenCount and
	 * getGroupView both index it by group position.
	 */
	ArrayList<ArrayList<Category>> child = new ArrayList<ArrayList<Category>>();
	
	/**
	 * -1 means nothing is selected; selected_child stays -1 while a whole group is the selection.
	 */
	int selected_group = -1;
	int selected_child = -1;
	
	public ExpandableListAdapter(Context context, ArrayList<Category> groups, ArrayList<ArrayList<Category>> child) {
		this.context = context;
		this.groups = groups;
		this.child = child;
	}
	
	@Override
	public Object getChild(int group, int pos) {
		return child.get(group).get(pos);
	}

	@Override
	public long getChildId(int group_pos, int child_pos) {
		return child_pos;
	}

	@Override
	public View getChildView(int group, int pos, boolean last, View view, ViewGroup parent) {
		ViewHolder hold;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.expandable_list_item_child, null);
			hold = new ViewHolder();
			
			hold.layout = (LinearLayout)view.findViewById(R.id.expandable_list_item_child_layout);
			hold.textview = (TextView)view.findViewById(R.id.expandable_list_item_child_text);
			view.setTag(hold);
		}
		else {
			hold = (ViewHolder)view.getTag();
		}
		
		// A child is highlighted only when both indices match. Every other row gets colour 0, a
		// transparent background, which clears a highlight left on a recycled view.
		if (selected_group == group && selected_child == pos) {
			hold.layout.setBackgroundColor(GeneralUtils.holo_blue_color);
		}
		else {
			hold.layout.setBackgroundColor(0);
		}
		
		hold.textview.setText(child.get(group).get(pos).getName());
		
		return view;
	}

	@Override
	public int getChildrenCount(int group) {
		return child.get(group).size();
	}

	@Override
	public Object getGroup(int pos) {
		return groups.get(pos);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int pos) {
		return pos;
	}

	@Override
	public View getGroupView(int pos, boolean expanded, View view, ViewGroup parent) {
		Category group = groups.get(pos);
		String group_text = group.getName();
		
		ViewHolder hold;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.expandable_list_item_group, null);
			hold = new ViewHolder();
			
			hold.layout = (LinearLayout)view.findViewById(R.id.expandable_list_item_group_layout);
			hold.textview = (TextView)view.findViewById(R.id.expandable_list_item_group_text);
			hold.indicator = (ImageView)view.findViewById(R.id.expandable_list_item_group_indicator);
			hold.divider = (ImageView)view.findViewById(R.id.expandable_list_item_group_divider);
			// The divider colour is set only when the view is inflated; recycled group views keep
			// it.
			hold.divider.setImageDrawable(new ColorDrawable(Color.argb(0xFF, 0x18, 0x18, 0x18)));
			
			view.setTag(hold);
		}
		else {
			hold = (ViewHolder)view.getTag();
		}
		
		hold.textview.setText(group_text);
		
		// A group is highlighted only if it is the selection, no child is selected, and it has no
		// children of its own. A group with subcategories therefore stays plain even after
		// setSelectedGroup.
		if (selected_group == pos && selected_child == -1 && getChildrenCount(pos) == 0) {
			hold.layout.setBackgroundColor(GeneralUtils.holo_blue_color);
		}
		else {
			hold.layout.setBackgroundColor(0);
		}
		
		// Childless groups make the indicator INVISIBLE rather than GONE, so the indicator still
		// takes up its space in the row.
		if (child.get(pos).size() > 0) {
			hold.indicator.setVisibility(View.VISIBLE);
			if (expanded) {
				hold.indicator.setImageResource(R.drawable.collapse);
			}
			else {
				hold.indicator.setImageResource(R.drawable.expand);
			}
		}
		else {
			hold.indicator.setVisibility(View.INVISIBLE);
		}
		
		int divider_height = 0;
		
		// Both branches set focusability, text size and colour, because a recycled view may still
		// carry the other kind of group's styling.
		if (group.isInfoCategory()) {
			hold.layout.setFocusable(true);
			hold.textview.setTextAppearance(context, android.R.style.TextAppearance_Small);
			hold.textview.setTextColor(Color.argb(0xFF, 0xFD, 0xB5, 0x09));
			
			// The divider height is in pixels because it goes straight into the LayoutParams
			// below.
			divider_height = 2;
		}
		else {
			hold.layout.setFocusable(false);
			hold.textview.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			hold.textview.setTextColor(Color.WHITE);
		}
		
		// No divider is drawn when the next group is also an info heading. For groups info A, info
		// B, plain C, A gets height 0 and B gets 2.
		if (groups.size() > pos+1) {
			if (groups.get(pos+1).isInfoCategory()) {
				divider_height = 0;
			}
		}
		
		LinearLayout.LayoutParams divider_params = (LinearLayout.LayoutParams)hold.divider.getLayoutParams();
		
		divider_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		divider_params.height = divider_height;
		
		// A zero-height divider is also set to GONE, so it takes no space in the row.
		if (divider_height == 0) {
			hold.divider.setVisibility(View.GONE);
		}
		else{
			hold.divider.setVisibility(View.VISIBLE);
		}
		
		hold.divider.setLayoutParams(divider_params);
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int group_pos, int child_pos) {
		return true;
	}
	
	public Category getGroupCategory(int pos) {
		return groups.get(pos);
	}
	
	public Category getChildCategory(int group, int pos) {
		return child.get(group).get(pos);
	}

	/**
	 * Selecting a group clears any child selection, which is what lets the group-highlight rule in
	 * getGroupView apply.
	 */
	public void setSelectedGroup(int pos) {
		selected_group = pos;
		selected_child = -1;
		notifyDataSetChanged();
	}
	
	public int getSelectedGroup() {
		return selected_group;
	}

	/**
	 * Replaces any earlier selection, so at most one row is highlighted at a time.
	 */
	public void setSelectedChild(int group, int pos) {
		selected_group = group;
		selected_child = pos;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		public LinearLayout layout;
		public TextView textview;
		public ImageView indicator;
		public ImageView divider;
	}
	
	
}
