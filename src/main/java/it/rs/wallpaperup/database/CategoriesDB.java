package it.rs.wallpaperup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the "catdb" SQLite file, which holds a single category table. Call open() before any query
 * or insert, because every method uses mDb directly.
 */
public class CategoriesDB {
	// Database constants
	private static final String DB_NAME = "catdb";
	/**
	 * Ids and parent ids are stored as text, so lookups compare strings. Top-level rows carry
	 * parent id "0" (see getMainCat).
	 */
	private static final String CAT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+
			CatMetaData.CAT_TABLE+" ("+
				CatMetaData.ID+" integer primary key autoincrement, "+
				CatMetaData.SELF_ID_KEY+" text not null, "+
				CatMetaData.PARENT_ID_KEY+" text not null, "+
				CatMetaData.NAME_KEY+" text not null);"; 
	/**
	 * A new file runs onCreate at this version. Raising the number calls onUpgrade, which is empty
	 * and so leaves the existing table unchanged.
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
	public CategoriesDB(Context ctx)
    {
		mContext = ctx;
		mDbHelper = new DbHelper(mContext,DB_NAME,null,DB_VERSION);
    }
	
	/**
	 * METODO PER APRIRE (CREARE E CONNETTERSI AL) DB
	 */
	public void open()
	{
		// The first open of a new file runs DbHelper.onCreate, which builds the table.
		mDb = mDbHelper.getWritableDatabase();
	}
	
	/**
	 * METODO PER CHIUDERE LA CONNESSIONE AL DB
	 */
	public void close()
	{
		// After this, mDb cannot be used until open() is called again.
		mDb.close();
	}
	
	/**
	 * METODO PER INSERIE UNA NUOVA CATEGORIA NEL DB
	 * @param id, String id relativo alla categoria
	 * @param parent_id, String id della categoria parente
	 * @param name, String nome della categoria
	 */
	public void insertCat(String id, String parent_id, String name)
	{
		ContentValues cv = new ContentValues();
		cv.put(CatMetaData.SELF_ID_KEY, id);
		cv.put(CatMetaData.PARENT_ID_KEY, parent_id);
		cv.put(CatMetaData.NAME_KEY, name);
		mDb.insert(CatMetaData.CAT_TABLE, null, cv);
	}
	
	/**
	 * METODO PER ELIMINARE TUTTE LE CATEGORIE DAL DB
	 */
	public void deleteAllCat()
	{
		// A null where clause removes every row. The autoincrement counter for _id is not reset.
		mDb.delete(CatMetaData.CAT_TABLE, null, null);
	}
	
	/**
	 * METODO PER OTTENERE TUTTE LE CATEGORIE DEL DB
	 * @return, Cursor contenente tutte le categorie
	 */
	public Cursor getAllCat()
	{
		String columnArray[] = null;
		String whereClause = null;
		String whereArgs[] = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		return mDb.query(CatMetaData.CAT_TABLE, columnArray, whereClause, whereArgs, groupBy, having, orderBy);
	}
	
	/**
	 * METODO PER OTTENERE TUTTE LE CATEGORIE DEL DB A PARTIRE
	 * DALL'ID DELLA CATEGORIA PARENTE
	 * @param parent_id, String contente l'ID della categoria parente
	 * @return, Cursor contenente tutte le categorie
	 */
	public Cursor getCatByParentId(String parent_id)
	{
		String query = "SELECT * FROM "+CatMetaData.CAT_TABLE+" WHERE "+CatMetaData.PARENT_ID_KEY+" = ? ORDER BY "+CatMetaData.NAME_KEY;
		return mDb.rawQuery(query, new String[]{String.valueOf(parent_id)});
	}
	
	/**
	 * METODO PER OTTENERE IL NOME DELLA CATEGORIA VERIFICANDONE PRIMA L'ID
	 * @param id, String contenenti l'ID della categoria
	 * @return, String contenente il nome della categoria
	 */
	public String getCatNameById(String id)
	{
		String name = "";
		// If several rows share the id, the loop keeps the name of the last row in name order.
		// When nothing matches, the empty string is returned.
		String query = "SELECT * FROM "+CatMetaData.CAT_TABLE+" WHERE "+CatMetaData.SELF_ID_KEY+" = ? ORDER BY "+CatMetaData.NAME_KEY;
		Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(id)});
		if (c != null)
		{
			if (c.moveToFirst())
			{
				do
				{
					name = c.getString(c.getColumnIndex(CatMetaData.NAME_KEY));
				} while (c.moveToNext());
			}
			c.close();
		}
		return name;
	}
	
	/**
	 * METODO PER OTTENERE I DATI RELATIVI ALLE CATEGORIE PRINCIPALI
	 * @return, Cursor relativo alle categorie principali
	 */
	public Cursor getMainCat()
	{
		// "0" is the parent id that marks main categories.
		return getCatByParentId("0");
	}
	
	/**
	 * CLASSE DI GESTIONE DEL DATABASE
	 * @Override, onCreate, andiamo a creare la tabella delle categorie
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
			db.execSQL(CAT_TABLE_CREATE);
		}
		
		/**
		 * Empty, so a version bump keeps the old table and schema as they are.
		 */
		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
	}
	
	/**
	 * CLASSE RELATIVA AI METADATI DA RECUPERARE DALLE
	 * CATEGORIE
	 */
	public static class CatMetaData
	{
		public static final String CAT_TABLE = "categories";
		public static final String ID = "_id";
		public static final String SELF_ID_KEY = "self_id";
		public static final String PARENT_ID_KEY = "parent_id";
		public static final String NAME_KEY = "name";
	}

}
