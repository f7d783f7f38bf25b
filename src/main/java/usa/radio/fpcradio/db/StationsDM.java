/*
 * Reads and writes the Stations table of the shared SQLite file "appdb". A caller builds it with a
 * Context, calls open() to obtain the writable handle kept in mDb, runs the entry or query
 * methods, then calls close(). Each row is keyed by online id plus language code, so one station
 * can have a separate row per language. The list queries return one map per matching row, keyed
 * mostly by the column-name constants and ordered by priority descending, while the id and date
 * queries return bare strings.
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

public class StationsDM {
	
	/**
	 * Column names in the Stations table; the query methods also reuse most of them as keys of the
	 * maps they return.
	 */
	public static final String	ONLINEID 		= "onlineid";
	public static final String	MODIFIEDAT		= "modifiedat";
	public static final String	NAME 			= "name";
	public static final String	MOTO 			= "moto";
	public static final String	STREAMINGTITLE 	= "streamingtitle";
	public static final String	STREAMINGLINK   = "streaminglink";
	public static final String	CODEC			= "codec";
	public static final String	PRIORITY		= "priority";
	/**
	 * The column is "mainrsslink", but every query method below stores its value under the map key
	 * "rsslink", not under this constant, so readers of those maps must use "rsslink".
	 */
	public static final String	RSSLINK			= "mainrsslink";
	public static final String	LOGO			= "logo";
	public static final String	PHOTOGALLERY	= "photogallery";
	public static final String	CATEGORYFILTERING	= "categoryfiltering";
	public static final String	LANGUAGECODE	= "language_code";
	public static final String	SOCIALNETWORKS	= "socialnetworks";
	public static final String	ENABLERATING	= "enablerating";
	public static final String	ENABLERSS		= "enablerss";
	public static final String	STREAMINGTITLE2ND 	= "streamingtitle2nd";
	public static final String	STREAMINGLINK2ND   = "streaminglink2nd";
	public static final String	CODEC2ND			= "codec2nd";

	public static final String DATABASE_TABLE = "Stations";
	/**
	 * Both handles are assigned only by open(); calling close() or any query before open()
	 * dereferences null.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;


	/**
	 * Opens the same "appdb" file at DBAdapter.DATABASE_VERSION as the other data managers in this
	 * package, each through its own helper instance.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
		}

		/**
		 * Both callbacks are empty, so no table is created or migrated here; every query needs the
		 * Stations table to exist in appdb already, or SQLite raises an error.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
	public StationsDM(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	public StationsDM open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		// Creates or opens the database file; if it cannot be opened for writing, SQLiteOpenHelper
		// throws and mDb stays unset.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		// Closes the database held by the helper, so mDb must not be used again until open() runs
		// once more.
		mDbHelper.close();
	}
	
    // task 0 inserts a new row, task 1 updates the row with the same id and language
    public void manageEntry(int task, String online_id, String modified_at, String name, String moto, String streaming_title, String streaming_link, 
    		String codec, String streaming_title2nd, String streaming_link2nd, 
    		String codec2nd, String logo, String priority, String rss_link, String photogallery, String categoryfiltering, String socialnetworks, String enablerating, 
    		String enablerss, String language_code) {
    		// All nineteen columns are put in both modes, so an update overwrites every field of
    		// the matched row, and a null argument stores NULL in that column.
    		ContentValues values = new ContentValues();
        	values.put(ONLINEID, online_id);
        	values.put(MODIFIEDAT, modified_at);
    		values.put(NAME, name);
    		values.put(MOTO, moto);
    		values.put(STREAMINGTITLE, streaming_title);
    		values.put(STREAMINGLINK, streaming_link);
    		values.put(CODEC, codec);
    		values.put(STREAMINGTITLE2ND, streaming_title2nd);
    		values.put(STREAMINGLINK2ND, streaming_link2nd);
    		values.put(CODEC2ND, codec2nd);
    		values.put(LOGO, logo);
    		values.put(PRIORITY, priority);
    		values.put(RSSLINK, rss_link);
    		values.put(PHOTOGALLERY, photogallery);
    		values.put(CATEGORYFILTERING, categoryfiltering);
    		values.put(SOCIALNETWORKS, socialnetworks);
    		values.put(ENABLERATING, enablerating);
    		values.put(ENABLERSS, enablerss);
    		values.put(LANGUAGECODE, language_code);
    		// A task value other than 0 or 1 builds the values and writes nothing.
    		if(task == 0)
    			mDb.insert(DATABASE_TABLE, null, values);
    		else if(task == 1) {
    			// Matching on id and language together means updating one language row leaves the
    			// station's rows in other languages unchanged; if no row matches, nothing is
    			// written and no insert happens instead.
    			String whereClause = ONLINEID+"= ? AND "+LANGUAGECODE+"= ?";
            	mDb.update(DATABASE_TABLE, values, whereClause, new String[]{online_id, language_code});
    		}
    	}
	
	public boolean deleteEntry(String online_id) {
    	// Deletes by id alone, so every language row of that station is removed; returns true when
    	// at least one row went, false when none matched. A null id is bound as the text "null".
    	return mDb.delete(DATABASE_TABLE, ONLINEID+"= ?", new String[]{String.valueOf(online_id)}) > 0;
    }

    // newest modification date in the table, "0" when there is none
    public String getEntryDate() throws SQLException {
    	String db_date = "0";
    	String[] columns = new String[] { MODIFIEDAT };
    	// Descending order with limit 1 keeps the greatest stored value under SQLite's ordering;
    	// NULLs sort last here, so a null result comes back only if every row's stamp is NULL.
    	String orderBy = MODIFIEDAT + " DESC";
    	String limit = "1";
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE, columns, null, null, null, null, orderBy,
		limit);
    	// An empty table leaves db_date at its default.
    	if (mCursor != null && mCursor.moveToFirst()) {
    		db_date = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT)); 
    	}
        mCursor.close();
        return db_date;
	}
	
	public ArrayList<String> getStationIds () {
		ArrayList<String> sources = new ArrayList<String>();
		// distinct=true collapses the per-language rows of a station, so each id appears once in
		// the returned list.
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
	
	/**
	 * Returns every row whose language code equals user_language_code, ordered by priority
	 * descending, with an empty list when none match.
	 */
	public ArrayList<HashMap<String, String>> getStationsInfo (String user_language_code) {
		ArrayList<HashMap<String, String>> sources = new ArrayList<HashMap<String, String>>();
		// The projection order fixes the cursor indexes read below (0 is onlineid up to 15 for
		// enablerss); reordering or adding columns here means renumbering every getString call in
		// the loop.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						ONLINEID,
						NAME,
						MOTO,
						STREAMINGTITLE,
						STREAMINGLINK,
						CODEC,
						STREAMINGTITLE2ND,
						STREAMINGLINK2ND,
						CODEC2ND,
						LOGO,
						RSSLINK,
						PHOTOGALLERY,
						CATEGORYFILTERING,
						SOCIALNETWORKS,
						ENABLERATING,
						ENABLERSS
						 }, 
						 LANGUAGECODE+"= ?", 
						new String[]{String.valueOf(user_language_code)}, 
						null, null, PRIORITY+" DESC", null);
		
		// moveToFirst returns false on an empty result, which skips the loop and returns the empty
		// list.
		if (mCursor.moveToFirst()) {
		    do {
		    	HashMap<String,String> map = new HashMap<String,String>();
		    	map.put(ONLINEID, mCursor.getString(0));
		    	map.put(NAME, mCursor.getString(1));
		    	map.put(MOTO, mCursor.getString(2));
		    	map.put(STREAMINGTITLE, mCursor.getString(3));
		    	map.put(STREAMINGLINK, mCursor.getString(4));
		    	map.put(CODEC, mCursor.getString(5));
		    	map.put(STREAMINGTITLE2ND, mCursor.getString(6));
		    	map.put(STREAMINGLINK2ND, mCursor.getString(7));
		    	map.put(CODEC2ND, mCursor.getString(8));
		    	map.put(LOGO, mCursor.getString(9));
		    	map.put("rsslink", mCursor.getString(10));
		    	map.put(PHOTOGALLERY, mCursor.getString(11));
		    	map.put(CATEGORYFILTERING, mCursor.getString(12));
		    	map.put(SOCIALNETWORKS, mCursor.getString(13));
		    	map.put(ENABLERATING, mCursor.getString(14));
		    	map.put(ENABLERSS, mCursor.getString(15));
				sources.add(map);
		    } while (mCursor.moveToNext());
		}	
		mCursor.close();
		return sources;
	}
	
	/**
	 * Returns the same maps as getStationsInfo, but only for rows whose onlineid appears in
	 * favorites.
	 */
	public ArrayList<HashMap<String, String>> getFavoriteStationsInfo (ArrayList<String> favorites, String user_language_code) {
		ArrayList<HashMap<String, String>> sources = new ArrayList<HashMap<String, String>>();
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						ONLINEID,
						NAME,
						MOTO,
						STREAMINGTITLE,
						STREAMINGLINK,
						CODEC,
						STREAMINGTITLE2ND,
						STREAMINGLINK2ND,
						CODEC2ND,
						LOGO,
						RSSLINK,
						PHOTOGALLERY,
						CATEGORYFILTERING,
						SOCIALNETWORKS,
						ENABLERATING,
						ENABLERSS
						 }, 
						 LANGUAGECODE+"= ?", 
						new String[]{String.valueOf(user_language_code)}, 
						null, null, PRIORITY+" DESC", null);
		
		// Filtering is done in Java with ArrayList.contains, which compares ids by exact string
		// equality; results keep priority order rather than the order of favorites, and an empty
		// favorites list yields an empty result.
		if (mCursor.moveToFirst()) {
		    do {
		    	// keep only stations whose id is in the favorites list
		    	if(favorites.contains(mCursor.getString(0))) {
			    	HashMap<String,String> map = new HashMap<String,String>();
			    	map.put(ONLINEID, mCursor.getString(0));
			    	map.put(NAME, mCursor.getString(1));
			    	map.put(MOTO, mCursor.getString(2));
			    	map.put(STREAMINGTITLE, mCursor.getString(3));
			    	map.put(STREAMINGLINK, mCursor.getString(4));
			    	map.put(CODEC, mCursor.getString(5));
			    	map.put(STREAMINGTITLE2ND, mCursor.getString(6));
			    	map.put(STREAMINGLINK2ND, mCursor.getString(7));
			    	map.put(CODEC2ND, mCursor.getString(8));
			    	map.put(LOGO, mCursor.getString(9));
			    	map.put("rsslink", mCursor.getString(10));
			    	map.put(PHOTOGALLERY, mCursor.getString(11));
			    	map.put(CATEGORYFILTERING, mCursor.getString(12));
			    	map.put(SOCIALNETWORKS, mCursor.getString(13));
			    	map.put(ENABLERATING, mCursor.getString(14));
			    	map.put(ENABLERSS, mCursor.getString(15));
					sources.add(map);
		    	}
		    } while (mCursor.moveToNext());
		}	
		mCursor.close();
		return sources;
	}
	
	/**
	 * Returns the rows in the given language whose comma-separated categoryfiltering list contains
	 * station_filter_id as a whole item.
	 */
	public ArrayList<HashMap<String, String>> getStationsByFilter (String station_filter_id, String user_language_code) {
		ArrayList<HashMap<String, String>> sources = new ArrayList<HashMap<String, String>>();
		// Wrapping the stored list in commas lets one pattern match an item anywhere: "3,12,7"
		// becomes ",3,12,7,", which matches "%,12,%" for filter 12 but not "%,1,%" for filter 1. A
		// NULL categoryfiltering makes the concatenation NULL, so that row never matches.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						ONLINEID,
						NAME,
						MOTO,
						STREAMINGTITLE,
						STREAMINGLINK,
						CODEC,
						STREAMINGTITLE2ND,
						STREAMINGLINK2ND,
						CODEC2ND,
						LOGO,
						RSSLINK,
						PHOTOGALLERY,
						CATEGORYFILTERING,
						SOCIALNETWORKS,
						ENABLERATING,
						ENABLERSS
						 }, 
						 LANGUAGECODE+"= ?" + " AND ',' || "+CATEGORYFILTERING+" || ',' LIKE ?", 
						new String[]{String.valueOf(user_language_code), "%,"+station_filter_id+",%"}, 
						null, null, PRIORITY+" DESC", null);
		
		if (mCursor.moveToFirst()) {
		    do {
		    	HashMap<String,String> map = new HashMap<String,String>();
		    	map.put(ONLINEID, mCursor.getString(0));
		    	map.put(NAME, mCursor.getString(1));
		    	map.put(MOTO, mCursor.getString(2));
		    	map.put(STREAMINGTITLE, mCursor.getString(3));
		    	map.put(STREAMINGLINK, mCursor.getString(4));
		    	map.put(CODEC, mCursor.getString(5));
		    	map.put(STREAMINGTITLE2ND, mCursor.getString(6));
		    	map.put(STREAMINGLINK2ND, mCursor.getString(7));
		    	map.put(CODEC2ND, mCursor.getString(8));
		    	map.put(LOGO, mCursor.getString(9));
		    	map.put("rsslink", mCursor.getString(10));
		    	map.put(PHOTOGALLERY, mCursor.getString(11));
		    	map.put(CATEGORYFILTERING, mCursor.getString(12));
		    	map.put(SOCIALNETWORKS, mCursor.getString(13));
		    	map.put(ENABLERATING, mCursor.getString(14));
		    	map.put(ENABLERSS, mCursor.getString(15));
				sources.add(map);
		    } while (mCursor.moveToNext());
		}	
		mCursor.close();
		return sources;
	}

	/**
	 * Returns the same distinct onlineid list of the Stations table as getStationIds.
	 */
	public ArrayList<String> getAuthorsIds () {
		ArrayList<String> sources = new ArrayList<String>();
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
						ONLINEID
						 }, 
						null, 
						null, null, 
						null, 
						null, null);
		
		if (mCursor.moveToFirst()) {
		    do {
		    	sources.add(mCursor.getString(0));
		    } while (mCursor.moveToNext());
		}	
		mCursor.close();
		return sources;
	}
}
