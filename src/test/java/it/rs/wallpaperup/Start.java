/*
 * Walks the category groups in adapter order and stops at the first master category. It taps that
 * category, waits until titles appear, prints its name, page label and titles, then returns, so
 * only one category is printed. If no group is a master category, only the drawer line is printed.
 */
package it.rs.wallpaperup;

import it.rs.wallpaperup.types.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, an example and not a test: starts Main under Robolectric against the
 * API stand-in and prints what the main screen lists, the drawer and the first page of the first
 * main category.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends MainHost {

	@Test
	public void run() {
		start();
		System.out.println("Drawer: " + drawer());
		for (int g = 0; g < main.categoryAdapter.getGroupCount(); g++) {
			Category first = main.categoryAdapter.getGroupCategory(g);
			if (first.isMasterCategory()) {
				tap(first.getName());
				waitFor(() -> !titles().isEmpty());
				System.out.println(first.getName() + ", " + main.pageText.getText() + ": " + String.join(", ", titles()));
				return;
			}
		}
	}
}
