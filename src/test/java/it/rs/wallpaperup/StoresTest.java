/*
 * Exercises the app's two local stores, ImagesDB and CategoriesDB, on Robolectric's application
 * context, plus Image's list encoding. Each test opens its own store and inserts a few rows built
 * by the helpers. It then checks what the queries return: favourite flags and what
 * deleteNoFavourited keeps, deletion by the id's hash, colour fallbacks, category ordering and
 * lookups, and the thirteen-field round trip.
 */
package it.rs.wallpaperup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import it.rs.wallpaperup.database.CategoriesDB;
import it.rs.wallpaperup.database.ImagesDB;
import it.rs.wallpaperup.database.ImagesDB.ImageMetaData;
import it.rs.wallpaperup.types.Image;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * The thirteen strings follow the order decodeArrayList reads. The bare id is third and
	 * prefixed copies are first and second, so rows differ only through the id. Colours come from
	 * the varargs, so image("2") carries an empty colour list.
	 */
	private static Image image(String id, String... colors) {
		Image image = new Image();
		image.decodeArrayList(new ArrayList<String>(Arrays.asList("u" + id, "t" + id, id, "m", "title " + id, "c",
				"1920", "1080", "2014-01-01", "1", "2", "3.5", "4")));
		image.setColors(new ArrayList<String>(Arrays.asList(colors)));
		return image;
	}

	private static ImagesDB images() {
		ImagesDB db = new ImagesDB(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	@Test
	public void favouriteFlagDecidesIsFavouriteAndWhatDeleteNoFavouritedKeeps() {
		ImagesDB db = images();
		// The second argument is the favourite flag: image 1 is stored plain and image 2 as a
		// favourite.
		db.insertImage(image("1"), false);
		db.insertImage(image("2"), true);
		assertTrue(db.exist("1"));
		assertFalse(db.isFavourite("1"));
		assertTrue(db.isFavourite("2"));
		// An id that was never inserted reports not favourite rather than failing.
		assertFalse(db.isFavourite("3"));
		assertEquals(1, db.getFavourited().getCount());
		db.deleteNoFavourited();
		assertFalse(db.exist("1"));
		assertTrue(db.exist("2"));
	}

	@Test
	public void deleteImageRemovesEveryRowWithTheIdsHash() {
		ImagesDB db = images();
		db.insertImage(image("7"), true);
		// Inserting id 7 twice, once favourite and once not, gives two rows; deleting by the md5
		// of "7" must remove both, so exist becomes false.
		db.insertImage(image("7"), false);
		db.insertImage(image("8"), true);
		db.deleteImage(GeneralUtils.md5("7"));
		assertFalse(db.exist("7"));
		// The Image overload removes image 8, leaving the table empty.
		db.deleteImage(image("8"));
		assertEquals(0, db.getAllImages().getCount());
		// Pins the digest GeneralUtils.md5 gives for "7", so the hash used by deleteImage above
		// has a fixed value.
		assertEquals("8f14e45fceea167a5a36dedd4bea2543", GeneralUtils.md5("7"));
	}

	@Test
	public void imageColorsFallBackToBlackAndKeepTheNoColorMarker() {
		ImagesDB db = images();
		db.insertImage(image("1", "#111111", "#222222", "#333333", "#444444", "#555555"), true);
		db.insertImage(image("2"), true);
		// All five colours come back in insertion order.
		assertEquals(Arrays.asList("#111111", "#222222", "#333333", "#444444", "#555555"), db.getImageColors("1"));
		// An image stored with no colours keeps the "no_color" marker in its slots, while an id
		// that is not stored at all falls back to black.
		assertEquals("no_color", db.getImageColor("2", ImageMetaData.COLOR_5));
		assertEquals("#000000", db.getImageColor("9", ImageMetaData.COLOR_1));
	}

	@Test
	public void categoriesAreOrderedByNameAndFoundById() {
		CategoriesDB db = new CategoriesDB(RuntimeEnvironment.getApplication());
		db.open();
		// Parent "0" marks a main category. Rows go in out of name order, so the checks prove
		// sorting: Mountains before Sea under parent 1, and Cities before Nature among the main
		// categories.
		db.insertCat("1", "0", "Nature");
		db.insertCat("12", "1", "Sea");
		db.insertCat("11", "1", "Mountains");
		db.insertCat("2", "0", "Cities");
		Cursor subs = db.getCatByParentId("1");
		subs.moveToFirst();
		assertEquals("Mountains", subs.getString(subs.getColumnIndex(CategoriesDB.CatMetaData.NAME_KEY)));
		assertEquals(2, subs.getCount());
		Cursor main = db.getMainCat();
		main.moveToFirst();
		assertEquals("Cities", main.getString(main.getColumnIndex(CategoriesDB.CatMetaData.NAME_KEY)));
		assertEquals(2, main.getCount());
		assertEquals("Sea", db.getCatNameById("12"));
		// An unknown id gives an empty string, not null.
		assertEquals("", db.getCatNameById("99"));
	}

	@Test
	public void imageListRoundTripKeepsAllThirteenFields() {
		Image first = image("5", "#ABCDEF");
		Image copy = new Image();
		// Colours are not part of the thirteen-field list, so decoding it into a new Image
		// reproduces every field yet leaves the copy's colours null.
		copy.decodeArrayList(first.getArrayListInfo());
		assertEquals(13, first.getArrayListInfo().size());
		assertEquals(first.getArrayListInfo(), copy.getArrayListInfo());
		assertEquals(null, copy.getColors());
	}
}
