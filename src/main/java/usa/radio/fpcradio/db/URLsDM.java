/*
 * Keeps link entries in the Urls table of the shared "appdb" file, one row per online id and
 * language code. After open() sets mDb, manageEntry inserts or rewrites rows, deleteEntry drops
 * every language row of an id, and the readers return ids, the newest modification stamp, a
 * priority-ordered list of link maps for one language, or the fields of a single link. The
 * returned maps use their own keys such as "weblink" and "image" instead of the column names, so
 * callers must read them by those keys.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class URLsDM { 
	
	public static final String	ONLINEID 		= "onlineid";
	public static final String	MODIFIEDAT		= "modifiedat";
	public static final String	LINK			= "link";
	public static final String	PRIORITY  		= "priority";
	public static final String	TITLE			= "title";
	public static final String	ICON       		= "icon";
	public static final String	LANGUAGECODE  	= "language_code";
	public static final String	OPENINAPP  		= "openinapp";

	public static final String DATABASE_TABLE = "Urls";
	/**
	 * Both handles are assigned only by open(); any other call before it dereferences null.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
		}

		/**
		 * Both callbacks are empty, so the Urls table must already exist in appdb.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
	public URLsDM(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	public URLsDM open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		mDbHelper.close();
	}
	
    // task 0 inserts a new row, task 1 updates the row with the same id and language
    public void manageEntry(int task, String online_id, String modified_at, String language_code, String title, String link, String openinapp, 
    		String icon, String priority) {
    		// All eight columns are set in both modes, so an update overwrites every field of the
    		// matched row.
    		ContentValues values = new ContentValues();
        	values.put(ONLINEID, online_id);
        	values.put(MODIFIEDAT, modified_at);
    		values.put(LINK, link);
    		values.put(PRIORITY, priority);
    		values.put(TITLE, title);
    		values.put(OPENINAPP, openinapp);
    		values.put(ICON, icon);
    		values.put(LANGUAGECODE, language_code);
    		// A task value other than 0 or 1 writes nothing.
    		if(task == 0)
    			mDb.insert(DATABASE_TABLE, null, values);
    		else if(task == 1) {
    			// Matching on id and language together leaves the same link's rows in other
    			// languages unchanged.
    			String whereClause = ONLINEID+"= ? AND "+LANGUAGECODE+"= ?";
            	mDb.update(DATABASE_TABLE, values, whereClause, new String[]{online_id, language_code});
    		}
    	}
	
	public boolean deleteEntry(String online_id) {
    	// Deletes by id alone, removing every language row; returns true if at least one row was
    	// removed.
    	return mDb.delete(DATABASE_TABLE, ONLINEID+"= ?", new String[]{String.valueOf(online_id)}) > 0;
    }

    // newest modification date in the table, "0" when there is none
    public String getEntryDate() throws SQLException {
    	String db_date = "0";
    	String[] columns = new String[] { MODIFIEDAT };
    	// Descending order with limit 1 keeps the greatest stored stamp; an empty table leaves
    	// "0".
    	String orderBy = MODIFIEDAT + " DESC";
    	String limit = "1";
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE, columns, null, null, null, null, orderBy,
		limit);
    	if (mCursor != null && mCursor.moveToFirst()) {
    		db_date = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT)); 
    	}
        mCursor.close();
        return db_date;
	}
	
	public ArrayList<String> getURLsIds () {
		ArrayList<String> sources = new ArrayList<String>();
		// distinct=true returns each id once even when it has a row in several languages.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						ONLINEID}, 
						null, 
						null, 
						null, null, null, null);		
		if (mCursor.moveToFirst()) {
		    do {
		    	sources.add(mCursor.getString(0));
		    } while (mCursor.moveToNext());
		}
		mCursor.close();
		return sources;
	}
	
	public ArrayList<HashMap<String, String>> getUrlsInfo (String user_language_code) {
		ArrayList<HashMap<String, String>> sources = new ArrayList<HashMap<String, String>>();
		// Cursor indexes 0 to 4 follow this projection order (link, title, openinapp, icon,
		// onlineid); results run from highest priority down, and an unmatched language yields an
		// empty list.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						LINK,
						TITLE,
						OPENINAPP,
						ICON,
						ONLINEID}, 
						LANGUAGECODE+"= ?", 
						new String[]{String.valueOf(user_language_code)}, 
						null, null, PRIORITY+" DESC", null);
		
		if (mCursor.moveToFirst()) {
		    do {
		    	HashMap<String,String> map = new HashMap<String,String>();
		    	map.put("weblink", mCursor.getString(0));
		    	map.put("name", mCursor.getString(1));
		    	map.put("openinapp", mCursor.getString(2));
		    	map.put("image", mCursor.getString(3));
		    	map.put("online_id", mCursor.getString(4));
				sources.add(map);
		    } while (mCursor.moveToNext());
		}	
		mCursor.close();
		return sources;
	}
	
	// when several rows match, the last one read wins
	public HashMap<String, String> getWebUrlInfo (String user_language_code, String webid) {
		HashMap<String, String> map = new HashMap<String,String>();
		// Rows come in priority-descending order, so the map returned holds the lowest-priority
		// match; with no match the empty map created above is returned, never null.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						LINK,
						TITLE,
						OPENINAPP,
						ICON}, 
						LANGUAGECODE+"= ? AND "+ONLINEID+"= ?", 
						new String[]{String.valueOf(user_language_code), String.valueOf(webid)}, 
						null, null, PRIORITY+" DESC", null);
		if (mCursor.moveToFirst()) {
		    do {
		    	map = new HashMap<String,String>();
		    	map.put("weblink", mCursor.getString(0));
		    	map.put("name", mCursor.getString(1));
		    	map.put("openinapp", mCursor.getString(2));
		    	map.put("image", mCursor.getString(3));
		    } while (mCursor.moveToNext());
		}	
		mCursor.close();
		return map;
	}
}
