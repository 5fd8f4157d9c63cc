/*
 * Checks the two adapters on their own: GridImageAdapter's packing of images into rows of cells,
 * and ExpandableListAdapter's selection highlight, info-group colour and dividers. Each test
 * builds its adapter directly and inspects the views it returns.
 */
package it.rs.wallpaperup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.rs.wallpaperup.adapter.ExpandableListAdapter;
import it.rs.wallpaperup.adapter.GridImageAdapter;
import it.rs.wallpaperup.types.Category;
import it.rs.wallpaperup.types.Image;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	Main main;

	@Before
	public void attach() {
		// get() without setup() creates Main without running onCreate, so the adapters get a
		// context but no views or databases of Main.
		main = Robolectric.buildActivity(Main.class).get();
	}

	/**
	 * Builds a grid adapter with 100-pixel cells and the given number of images carrying only a
	 * thumbnail url.
	 */
	private GridImageAdapter grid(int images) {
		GridImageAdapter ad = new GridImageAdapter(main, 100, 100);
		for (int i = 0; i < images; i++) {
			Image image = new Image();
			image.thumb_url = "http://www.site.example/thumb/" + i + ".png";
			ad.addImage(image);
		}
		return ad;
	}

	/**
	 * Each row is a LinearLayout of cell layouts whose first child is the image view.
	 */
	private static ImageView cell(View row, int k) {
		return (ImageView) ((LinearLayout) ((LinearLayout) row).getChildAt(k)).getChildAt(0);
	}

	@Test
	public void gridRowsHoldNumColCellsAndHideThosePastTheEnd() {
		// Seven images in two columns make four rows; the last row holds image 6 and hides its
		// second cell.
		GridImageAdapter ad = grid(7);
		assertEquals(4, ad.getCount());
		View last = ad.getView(3, null, null);
		assertEquals(6, cell(last, 0).getTag());
		assertEquals(View.VISIBLE, cell(last, 0).getVisibility());
		assertEquals(View.GONE, cell(last, 1).getVisibility());

		// Three columns make three rows; the row built for two columns is not reused, and row 1
		// holds images 3 to 5.
		ad.setNumCol(3);
		assertEquals(3, ad.getCount());
		View rebuilt = ad.getView(1, last, null);
		assertNotSame(last, rebuilt);
		assertEquals(3, ((ViewGroup) rebuilt).getChildCount());
		assertEquals(Arrays.asList(3, 4, 5), Arrays.asList(cell(rebuilt, 0).getTag(), cell(rebuilt, 1).getTag(), cell(rebuilt, 2).getTag()));
	}

	/**
	 * Gives every master category one sub-category named after it, so master groups have children
	 * and the others do not.
	 */
	private ExpandableListAdapter drawer(Category... groups) {
		ArrayList<ArrayList<Category>> children = new ArrayList<ArrayList<Category>>();
		for (Category group : groups) {
			ArrayList<Category> subs = new ArrayList<Category>();
			if (group.isMasterCategory()) {
				subs.add(new Category("u", "p", group.getName() + " sub"));
			}
			children.add(subs);
		}
		return new ExpandableListAdapter(main, new ArrayList<Category>(Arrays.asList(groups)), children);
	}

	private static Category info(String name) {
		Category c = new Category(null, null, name);
		c.setIsInfoCategory(true);
		return c;
	}

	/**
	 * Reads a row's background colour, 0 when the row has no background.
	 */
	private static int background(View row, int layout) {
		ColorDrawable back = (ColorDrawable) row.findViewById(layout).getBackground();
		return back == null ? 0 : back.getColor();
	}

	@Test
	public void drawerHighlightsOnlyTheSelectedLeaf() {
		// Selecting a childless group highlights it; a group with children is not highlighted, and
		// selecting its child moves the highlight to the child and clears the first group.
		ExpandableListAdapter ad = drawer(new Category("u", "p", "Plain"), new Category("u", "p", "Parent", true));
		ad.setSelectedGroup(0);
		assertEquals(GeneralUtils.holo_blue_color, background(ad.getGroupView(0, false, null, null), R.id.expandable_list_item_group_layout));
		ad.setSelectedGroup(1);
		assertEquals(0, background(ad.getGroupView(1, true, null, null), R.id.expandable_list_item_group_layout));
		ad.setSelectedChild(1, 0);
		assertEquals(GeneralUtils.holo_blue_color, background(ad.getChildView(1, 0, true, null, null), R.id.expandable_list_item_child_layout));
		assertEquals(0, background(ad.getGroupView(0, false, null, null), R.id.expandable_list_item_group_layout));
	}

	@Test
	public void infoGroupsAreAmberWithADividerUnlessAnotherInfoFollows() {
		// Info groups get a non-white text colour; an info group shows a 2-pixel divider unless
		// the next group is also info, so First hides it, Second and Last show it, and Plain never
		// has one.
		ExpandableListAdapter ad = drawer(info("First"), info("Second"), new Category("u", "p", "Plain"), info("Last"));
		View first = ad.getGroupView(0, false, null, null);
		View second = ad.getGroupView(1, false, null, null);
		View plain = ad.getGroupView(2, false, null, null);
		View last = ad.getGroupView(3, false, null, null);
		assertEquals(0xFFFDB509, ((TextView) second.findViewById(R.id.expandable_list_item_group_text)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) plain.findViewById(R.id.expandable_list_item_group_text)).getCurrentTextColor());
		assertEquals(View.GONE, first.findViewById(R.id.expandable_list_item_group_divider).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.expandable_list_item_group_divider).getVisibility());
		assertEquals(2, second.findViewById(R.id.expandable_list_item_group_divider).getLayoutParams().height);
		assertEquals(View.GONE, plain.findViewById(R.id.expandable_list_item_group_divider).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.expandable_list_item_group_divider).getVisibility());
	}
}
