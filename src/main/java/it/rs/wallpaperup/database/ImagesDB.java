package it.rs.wallpaperup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.rs.wallpaperup.types.Image;
import it.rs.wallpaperup.utils.GeneralUtils;

import java.util.ArrayList;

/**
 * Wraps the "images_db" SQLite file, which caches image metadata together with a favourite flag
 * and the time each row was written. open() must come before any other call.
 */
public class ImagesDB {
	// Database constants
	private static final String DB_NAME = "images_db";
	/**
	 * Numeric values such as width and views are stored as text, because Image holds them as
	 * strings. Only the five color columns accept null. A null in any other field makes insert()
	 * return -1 and store nothing.
	 */
	private static final String IMG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+
			ImageMetaData.IMG_TABLE+" ("+
				ImageMetaData.ID+" integer primary key autoincrement, "+
				ImageMetaData.ID_KEY+" text not null, "+
				ImageMetaData.HASH_ID_KEY+" text not null, "+
				ImageMetaData.URL_KEY+" text not null, "+
				ImageMetaData.THUMB_URL_KEY+" text not null, "+
				ImageMetaData.MEMBER_KEY+" text not null, "+
				ImageMetaData.TITLE_KEY+" text not null, "+
				ImageMetaData.CATEGORY_KEY+" text not null, "+
				ImageMetaData.WIDTH_KEY+" text not null, "+
				ImageMetaData.HEIGHT_KEY+" text not null, "+
				ImageMetaData.DATE_KEY+" text not null, "+
				ImageMetaData.DOWNLOADS_KEY+" text not null, "+
				ImageMetaData.VIEWS_KEY+" text not null, "+
				ImageMetaData.RATING_KEY+" text not null, "+
				ImageMetaData.FAVOURITED_N_KEY+" text not null, "+
                ImageMetaData.IS_FAVOURITE_KEY+" integer not null, "+
                ImageMetaData.COLOR_1+" text, "+
                ImageMetaData.COLOR_2+" text, "+
                ImageMetaData.COLOR_3+" text, "+
                ImageMetaData.COLOR_4+" text, "+
                ImageMetaData.COLOR_5+" text, "+
                ImageMetaData.FAVOURITE_TIMESTAMP_KEY+" double not null);";

	/**
	 * Same rule as the categories database: onUpgrade is empty, so a higher version keeps the
	 * existing table.
	 */
	private static final int DB_VERSION = 1;
	
	// DbHelper
	DbHelper mDbHelper;
	// Database
	SQLiteDatabase mDb;
	// Context
	Context mContext;
	
	/**
	 * METODO COSTRUTTORE
	 * @param ctx, Context
	 */
	public ImagesDB(Context ctx)
    {
		mContext = ctx;
		mDbHelper = new DbHelper(mContext,DB_NAME,null,DB_VERSION);
    }
	
	/**
	 * METODO PER APRIRE (CREARE E CONNETTERSI AL) DB
	 */
	public void open()
	{
		mDb = mDbHelper.getWritableDatabase();
	}
	
	/**
	 * METODO PER CHIUDERE LA CONNESSIONE AL DB
	 */
	public void close()
	{
		mDb.close();
	}
	
	/**
	 * METODO PER INSERIRE UNA NUOVA IMMAGINE NEL DB
	 * @param i, Image
	 */
	public void insertImage(Image i, boolean isFav)
	{
		// Every call adds a new row. The schema does not prevent the same image id from being
		// stored more than once.
		ContentValues cv = new ContentValues();
		cv.put(ImageMetaData.ID_KEY, i.id);
		// The MD5 of the id is stored so that deleteImage(String) can find rows by hash.
		cv.put(ImageMetaData.HASH_ID_KEY, GeneralUtils.md5(i.id));
		cv.put(ImageMetaData.URL_KEY, i.url);
		cv.put(ImageMetaData.THUMB_URL_KEY, i.thumb_url);
		cv.put(ImageMetaData.MEMBER_KEY, i.member_id);
		cv.put(ImageMetaData.TITLE_KEY, i.title);
		cv.put(ImageMetaData.CATEGORY_KEY, i.category);
		cv.put(ImageMetaData.WIDTH_KEY, i.width);
		cv.put(ImageMetaData.HEIGHT_KEY, i.height);
		cv.put(ImageMetaData.DATE_KEY, i.date);
		cv.put(ImageMetaData.DOWNLOADS_KEY, i.downloads);
		cv.put(ImageMetaData.VIEWS_KEY, i.views);
		cv.put(ImageMetaData.RATING_KEY, i.rating);
		cv.put(ImageMetaData.FAVOURITED_N_KEY, i.fav);
        // A non-empty list is read at indices 0 to 4, so it must hold at least five colors. An
        // empty list stores the "no_color" marker in all five columns.
        if (i.getColors().size() > 0) {
            cv.put(ImageMetaData.COLOR_1,i.getColor(0));
            cv.put(ImageMetaData.COLOR_2,i.getColor(1));
            cv.put(ImageMetaData.COLOR_3,i.getColor(2));
            cv.put(ImageMetaData.COLOR_4,i.getColor(3));
            cv.put(ImageMetaData.COLOR_5,i.getColor(4));
        } else {
            cv.put(ImageMetaData.COLOR_1,"no_color");
            cv.put(ImageMetaData.COLOR_2,"no_color");
            cv.put(ImageMetaData.COLOR_3,"no_color");
            cv.put(ImageMetaData.COLOR_4,"no_color");
            cv.put(ImageMetaData.COLOR_5,"no_color");
        }
		
		// Stored as 1 or 0. getFavourited, deleteNoFavourited and isFavourite match exactly these
		// values.
		int fav = 0;
		if (isFav)
		{
			fav = 1;
		}
		
		cv.put(ImageMetaData.IS_FAVOURITE_KEY, fav);
		// Written on every insert, whether or not the image is a favourite.
		cv.put(ImageMetaData.FAVOURITE_TIMESTAMP_KEY, getCurrentTimestamp());
		mDb.insert(ImageMetaData.IMG_TABLE, null, cv);
	}
	
	/**
	 * METODO PER ELIMINARE TUTTE LE IMMAGINI DAL DB
	 */
	public void deleteAllImages()
	{
		mDb.delete(ImageMetaData.IMG_TABLE, null, null);
	}
	
	/**
	 * METODO PER ELIMINARE UN'IMMAGINE DAL DB
	 * @param hash, String
	 */
	public void deleteImage(String hash)
	{
		// Removes every row whose hash matches, so duplicate rows for one image are deleted
		// together.
		mDb.delete(ImageMetaData.IMG_TABLE, ImageMetaData.HASH_ID_KEY+"=?", new String[]{String.valueOf(hash)});
	}
	
	/**
	 * METODO PER ELIMINARE UN'IMMAGINE DAL DB
	 * @param i, Image
	 */
	public void deleteImage(Image i)
	{
		// The hash must be computed the same way as in insertImage, or no row will match.
		deleteImage(GeneralUtils.md5(i.id));
	}
	
	/**
	 * METODO PER OTTENERE TUTTI I DATI RELATIVI ALLE IMMAGINI DEL DB
	 * @return
	 */
	public Cursor getAllImages()
	{
		String columnArray[] = null;
		String whereClause = null;
		String whereArgs[] = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		return mDb.query(ImageMetaData.IMG_TABLE, columnArray, whereClause, whereArgs, groupBy, having, orderBy);
	}
	
	/**
	 * METODO PER OTTENERE TUTTE LE IMMAGINI MESSE COME FAVORITE
	 * @return, Cursor contenente tutte le immagini preferite
	 */
	public Cursor getFavourited()
	{
        // The text literal '1' is compared with an integer column. SQLite's type affinity converts
        // the literal, so rows stored with 1 match.
        String query = "SELECT * FROM "+ImageMetaData.IMG_TABLE+" WHERE "+ImageMetaData.IS_FAVOURITE_KEY+" = '1' ";
        return mDb.rawQuery(query, null);
	}
	
	/**
	 * Elimina le immagini che non sono preferite
	 */
	public void deleteNoFavourited()
	{
		// Keeps only favourites. The same affinity conversion applies to '0'.
		mDb.delete(ImageMetaData.IMG_TABLE, ImageMetaData.IS_FAVOURITE_KEY+" = '0'", null);
	}
	
	/**
	 * METODO PER CAPIRE SE UNA DETERMINATA IMMAGINE
	 * ( DATO CHE STIAMO PARLANDO DI IMMAGINI MESSE COME FAVORITE )
	 * ESISTE E SE E' STATA TAGGATA COME PREFERITA
	 * @param id, String, contenente l'ID dell'immagine
	 * @return, boolean, t if the image is set as favourite
	 */
	public boolean isFavourite(String id)
	{
        // isFav never changes, so the method returns true as soon as any row for the id has the
        // flag set. It returns false when there are no rows or none is flagged.
        boolean isFav = true;
        String query = "SELECT * FROM "+ImageMetaData.IMG_TABLE+" WHERE "+ImageMetaData.ID_KEY+" = ?";
        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(id)});
        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    int favValue = c.getInt(c.getColumnIndex(ImageMetaData.IS_FAVOURITE_KEY));
                    if (favValue == 1)
                    {
                        c.close();
                        return isFav;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return false;
	}
	
	/**
	 * METODO PER CAPIRE SE UNA DETERMINATA IMMAGINE
	 * ( DATO CHE STIAMO PARLANDO DI IMMAGINI MESSE COME FAVORITE )
	 * ESISTE E SE E' STATA TAGGATA COME PREFERITA
	 * @param i, Image
	 * @return, boolean, t if the image is set as favourite
	 */
	public boolean isFavourite(Image i)
	{
		return isFavourite(i.id);
	}
	
	/**
	 * METODO PER CHECKARE SE L'IMMAGINE ESISTA O MENO
	 * @param id, String, contenete l'ID dell'immagine
	 * @return, boolean, t if the image exists
	 */
	public boolean exist(String id)
	{
        // True if at least one row has this image id, whatever its favourite flag.
        String query = "SELECT * FROM "+ImageMetaData.IMG_TABLE+" WHERE "+ImageMetaData.ID_KEY+" = ?";
        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(id)});
        if (c != null)
        {
            if (c.moveToFirst())
            {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
	}
	
	/**
	 * METODO PER CHECKARE SE L'IMMAGINE ESISTA O MENO
	 * @param i, Image
	 * @return, boolean, t if the image exists
	 */
	public boolean exist(Image i)
	{
		return exist(i.id);
	}
	
	/**
	 * METODO PER OTTENERE IL TIMESTAMP CORRENTE IN SECONDI
	 * @return
	 */
	private double getCurrentTimestamp(){
		// The integer division happens before widening to double, so the result is whole seconds.
		// For example, 12345 ms gives 12.0.
		return System.currentTimeMillis()/1000;
	}

    /**
     * Returns the column value from the first row for the id where it is not null. "#000000" is
     * returned when no row matches or all values are null. A stored "no_color" is returned as it
     * is. column should be one of the COLOR_* names.
     */
    public String getImageColor(String id, String column) {
        String color = "#000000";
        String query = "SELECT * FROM "+ImageMetaData.IMG_TABLE+" WHERE "+ImageMetaData.ID_KEY+" = ?";
        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(id)});
        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    color = c.getString(c.getColumnIndex(column));
                    if (color == null) {
                        color = "#000000";
                    } else
                        break;
                } while (c.moveToNext());
            }
            c.close();
        }
        return color;
    }
    
    public String getImageColor(Image i, String column) {
        return getImageColor(i.id, column);
    }

    /**
     * Always returns five entries, in COLOR_1 to COLOR_5 order. Each entry runs its own query.
     */
    public ArrayList<String> getImageColors(String id) {
        ArrayList<String>colors = new ArrayList<String>();
        colors.add(getImageColor(id, ImageMetaData.COLOR_1));
        colors.add(getImageColor(id, ImageMetaData.COLOR_2));
        colors.add(getImageColor(id, ImageMetaData.COLOR_3));
        colors.add(getImageColor(id, ImageMetaData.COLOR_4));
        colors.add(getImageColor(id, ImageMetaData.COLOR_5));
        return colors;
    }
    
    public ArrayList<String> getImageColors(Image i) {
        return getImageColors(i.id);
    }

	/**
	 * CLASSE DI GESTIONE DEL DATABASE
	 * @Override, onCreate, andiamo a creare la tabella delle immagini
	 * @Override, onUpgrade, in questo caso non eliminiamo le tabelle 
	 */
	private class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(IMG_TABLE_CREATE);
		}
		
		/**
		 * Empty, so a version bump keeps the old table and schema unchanged.
		 */
		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
	}
	
	/**
	 * CLASSE RELATIVA AI METADATI DA RECUPERARE DALLE
	 * IMMAGINI SALVATE NEL DB
	 */
	public static class ImageMetaData
	{
		/**
		 * These strings are the actual column names. getImageColor takes one of the COLOR_* names
		 * as its column argument.
		 */
		public static final String IMG_TABLE = "images";
		public static final String ID = "_id";
		public static final String ID_KEY = "image_id";
		public static final String HASH_ID_KEY = "hash_image_id";
		public static final String URL_KEY = "url";
		public static final String THUMB_URL_KEY = "thumb";
		public static final String MEMBER_KEY = "member_id";
		public static final String TITLE_KEY = "title";
		public static final String CATEGORY_KEY = "category";
		public static final String WIDTH_KEY = "width";
		public static final String HEIGHT_KEY = "height";
		public static final String DATE_KEY = "date";
		public static final String DOWNLOADS_KEY = "downloads";
		public static final String VIEWS_KEY = "views";
		public static final String RATING_KEY = "rating";
		public static final String FAVOURITED_N_KEY = "n_fav";
		public static final String FAVOURITE_TIMESTAMP_KEY = "fav_timestamp";
		public static final String IS_FAVOURITE_KEY = "is_fav";
        public static final String COLOR_1 = "color1";
        public static final String COLOR_2 = "color2";
        public static final String COLOR_3 = "color3";
        public static final String COLOR_4 = "color4";
        public static final String COLOR_5 = "color5";
	}
}
