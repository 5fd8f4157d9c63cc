/*
 * Base for the Main tests: before each test a WallpaperApi server starts on a free port and the
 * JVM's HTTP proxy properties point at it, so Main's requests to its API host reach that server.
 * Helpers start Main, idle the main looper until a condition holds, tap drawer entries by name and
 * read the grid's visible cells and their titles.
 */
package it.rs.wallpaperup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import it.rs.wallpaperup.adapter.ExpandableListAdapter;
import it.rs.wallpaperup.adapter.GridImageAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubs.WallpaperApi;

/**
 * Starts the API stand-in on a free port for each test, points the proxy at it, and drives Main
 * as a person would: taps in the drawer and on the grid's cells.
 */
public abstract class MainHost {
	HttpServer server;
	Main main;

	@Before
	public void startStandIn() throws IOException {
		// Port 0 asks for a free port; proxyTo reads the one actually bound.
		server = WallpaperApi.start(0);
		proxyTo(server);
	}

	@After
	public void stopStandIn() {
		server.stop(0);
	}

	static void proxyTo(HttpServer target) {
		// HttpURLConnection sends plain http requests through these system properties, so no url
		// in Main needs changing.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(target.getAddress().getPort()));
	}

	/** Starts Main and waits for the API's categories in the drawer. */
	Main start() {
		// setup() runs the lifecycle through onCreate, which starts the category request.
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Waiting for Space means the drawer holds either the fresh API list or a stored one.
		waitFor(() -> drawer().contains("Space"));
		return main;
	}

	/** Idles the main looper until done holds; background requests finish meanwhile. */
	static void waitFor(BooleanSupplier done) {
		// Ten-second limit; sleeping 10 ms between checks lets worker threads progress while
		// idle() runs the done() calls they posted.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The drawer's entries as one line, sub-categories in brackets after their group. */
	String drawer() {
		ExpandableListAdapter ad = main.categoryAdapter;
		StringBuilder text = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			text.append(g > 0 ? ", " : "").append(ad.getGroupCategory(g).getName());
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				text.append(c == 0 ? " (" : ", ").append(ad.getChildCategory(g, c).getName());
			}
			text.append(ad.getChildrenCount(g) > 0 ? ")" : "");
		}
		return text.toString();
	}

	/** Taps the drawer entry with this name, expanding its group first when it is a sub-category. */
	void tap(String name) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.main_categories);
		ExpandableListAdapter ad = main.categoryAdapter;
		for (int g = 0; g < ad.getGroupCount(); g++) {
			if (ad.getGroupCategory(g).getName().equals(name)) {
				click(list, ExpandableListView.getPackedPositionForGroup(g));
				return;
			}
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				if (ad.getChildCategory(g, c).getName().equals(name)) {
					// A collapsed group's children have no flat position, so the group is expanded
					// first.
					if (!list.isGroupExpanded(g)) {
						click(list, ExpandableListView.getPackedPositionForGroup(g));
					}
					click(list, ExpandableListView.getPackedPositionForChild(g, c));
					return;
				}
			}
		}
		fail("no entry " + name);
	}

	private static void click(ExpandableListView list, long packed) {
		// performItemClick at the flat position reaches Main's group and child click listeners.
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(null, flat, list.getAdapter().getItemId(flat));
	}

	/** The grid's shown cells, in order, as its adapter builds them. */
	List<ImageView> cells() {
		GridImageAdapter ad = main.gridAdapter;
		List<ImageView> cells = new ArrayList<>();
		for (int r = 0; r < ad.getCount(); r++) {
			// Each row is built afresh with no view to reuse; hidden cells past the last image are
			// skipped.
			LinearLayout row = (LinearLayout) ad.getView(r, null, main.grid);
			for (int k = 0; k < row.getChildCount(); k++) {
				ImageView img = (ImageView) ((LinearLayout) row.getChildAt(k)).getChildAt(0);
				if (img.getVisibility() == View.VISIBLE) {
					cells.add(img);
				}
			}
		}
		return cells;
	}

	List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (ImageView cell : cells()) {
			// A cell's tag is its image's position in the adapter.
			titles.add(main.gridAdapter.getImage((Integer) cell.getTag()).title);
		}
		return titles;
	}
}
