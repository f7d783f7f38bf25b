/*
 * Stores and reads theme style settings in the ThemeStyle table of the shared "appdb" file. After
 * open() sets mDb, manageEntry inserts or rewrites a row keyed by online id, and the readers
 * return the ids, the newest modification stamp, a one-row cursor over all style columns, or only
 * the interstitial background with a fallback. Rows here carry no language code, unlike the
 * Stations and Urls tables. close() releases the helper's database.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ThemeStyleDM {
	
	public static final String	ONLINEID 		= "onlineid";
	public static final String	MODIFIEDAT		= "modifiedat";
	public static final String	MENUTITLE		= "menutitle";
	public static final String	MENUBACKGROUND  = "menubackground";
	public static final String	HEADERTITLE		= "headertitle";
	public static final String	HEADERBACKGROUND       = "headerbackground";
	public static final String	LISTTITLE  	= "listtitle";
	public static final String	LISTBACKGROUND  = "listbackground";
	public static final String	INTERSTITIALBACKGROUND   = "interstitialbackground";
	public static final String	BANNERBACKGROUND = "bannerbackground";
	public static final String	MAINBACKGROUND = "mainbackground";
	public static final String	MAINTITLE = "maintitle";
	public static final String	MAINTHEME = "maintheme";
	public static final String	MENUBACKGROUNDIMAGE = "menubackgroundimage";
	public static final String	LOGOBACKGROUND = "logobackground";
	public static final String	BACKGROUNDIMAGE = "backgroundimage";
	public static final String	BLURREDBACKGROUND = "blurredbackground";
	public static final String	LOGO = "logo";
	public static final String	MOBILEPLAYERTHEME = "mobileplayertheme";
	public static final String	ITEMTITLE = "itemtitle";
	public static final String	MOBILEPLAYERBACKGROUND = "mobileplayerbackground";
	public static final String	ITEMBACKGROUND = "itembackground";
	public static final String	MENUTHEME = "menutheme";
	public static final String	MOBILEHEADERTHEME = "mobileheadertheme";
	public static final String	MOBILEITEMTHEME = "mobileitemtheme";
	public static final String	MOBILELISTTHEME = "mobilelisttheme";
	public static final String	ITEMBACKGROUNDSTRICT = "itembackgroundstrict";
	
	public static final String DATABASE_TABLE = "ThemeStyle";
	/**
	 * Both handles are assigned only by open(); calling close() or any query before open()
	 * dereferences null.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// Opens the same "appdb" file and version as the other data managers in this package.
			super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
		}

		/**
		 * Both callbacks are empty, so the ThemeStyle table must already exist in appdb for any
		 * query to succeed.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
	public ThemeStyleDM(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	public ThemeStyleDM open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		mDbHelper.close();
	}
	
    // task 0 inserts a new row, task 1 updates the row with the same id
    public void manageEntry(int task, String online_id, String modified_at, String menu_title, String menu_background, String header_title, String header_background, 
    		String list_title, String list_background, String interstitial_background, String banner_background, String main_background, String main_title, 
    		String theme, String menu_background_image, String logo_background, String background_image, String blurred_background, String logo, String mobile_player_theme,
    		String item_title, String mobile_player_background, String item_background, String menu_theme, String mobile_header_theme, String mobile_item_theme, 
    		String mobile_list_theme, String item_background_strict) {
    		// All twenty-seven columns are put in both modes, so an update replaces every field of
    		// the matched row, storing NULL for any null argument.
    		ContentValues values = new ContentValues();
        	values.put(ONLINEID, online_id);
        	values.put(MODIFIEDAT, modified_at);
    		values.put(MENUTITLE, menu_title);
    		values.put(MENUBACKGROUND, menu_background);
    		values.put(HEADERTITLE, header_title);
    		values.put(HEADERBACKGROUND, header_background);
    		values.put(LISTTITLE, list_title);
    		values.put(LISTBACKGROUND, list_background);
    		values.put(INTERSTITIALBACKGROUND, interstitial_background);
    		values.put(BANNERBACKGROUND, banner_background);
    		values.put(MAINBACKGROUND, main_background);
    		values.put(MAINTITLE, main_title);
    		values.put(MAINTHEME, theme);
    		values.put(MENUBACKGROUNDIMAGE, menu_background_image);
    		values.put(LOGOBACKGROUND, logo_background);
    		values.put(BACKGROUNDIMAGE, background_image);
    		values.put(BLURREDBACKGROUND, blurred_background);
    		values.put(LOGO, logo);
    		values.put(MOBILEPLAYERTHEME, mobile_player_theme);
    		values.put(ITEMTITLE, item_title);
    		values.put(MOBILEPLAYERBACKGROUND, mobile_player_background);
    		values.put(ITEMBACKGROUND, item_background);
    		values.put(MENUTHEME, menu_theme);
    		values.put(MOBILEHEADERTHEME, mobile_header_theme);
    		values.put(MOBILEITEMTHEME, mobile_item_theme);
    		values.put(MOBILELISTTHEME, mobile_list_theme);
    		values.put(ITEMBACKGROUNDSTRICT, item_background_strict);
    		// A task value other than 0 or 1 writes nothing.
    		if(task == 0)
    			mDb.insert(DATABASE_TABLE, null, values);
    		else if(task == 1) {
    			// Matching on id alone updates every row that shares that id; if none matches,
    			// nothing is written.
    			String whereClause = ONLINEID+"= ?";
            	mDb.update(DATABASE_TABLE, values, whereClause, new String[]{online_id});
    		}
    	}
	
	public boolean deleteEntry(String online_id) {
    	// Returns true when at least one row with this id was deleted.
    	return mDb.delete(DATABASE_TABLE, ONLINEID+"= ?", new String[]{String.valueOf(online_id)}) > 0;
    }

    // newest modification date in the table, "0" when there is none
    public String getEntryDate() throws SQLException {
    	String db_date = "0";
    	String[] columns = new String[] { MODIFIEDAT };
    	// Descending order with limit 1 keeps the greatest stored stamp; an empty table leaves the
    	// "0" default.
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
	
	public ArrayList<String> getGlobalColorsId () {
		ArrayList<String> sources = new ArrayList<String>();
		// distinct=true returns each id once even if several rows share it.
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
	
	// the caller owns the returned cursor, already moved to its first row
	public Cursor getInfo () throws SQLException {
		// The projection order defines the indexes callers read, from 0 for menutitle to 24 for
		// itembackgroundstrict. There is no ORDER BY, so when the table holds several rows the
		// query does not fix which one the "1" limit keeps.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { 
					MENUTITLE,
					MENUBACKGROUND, 
					HEADERTITLE, 
					HEADERBACKGROUND, 
					LISTTITLE, 
					LISTBACKGROUND,
					INTERSTITIALBACKGROUND,
					BANNERBACKGROUND,
					MAINBACKGROUND,
					MAINTITLE,
					MAINTHEME,
					MENUBACKGROUNDIMAGE,
					LOGOBACKGROUND,
					BACKGROUNDIMAGE,
					BLURREDBACKGROUND,
					LOGO,
					MOBILEPLAYERTHEME,
					ITEMTITLE,
					MOBILEPLAYERBACKGROUND,
					ITEMBACKGROUND,
					MENUTHEME,
					MOBILEHEADERTHEME,
					MOBILEITEMTHEME,
					MOBILELISTTHEME,
					ITEMBACKGROUNDSTRICT					
					 }, 
					null, 
					null, 
					null, 
					null, 
					null,  
					"1");
		// On an empty table moveToFirst returns false and the cursor has no current row, so
		// callers must check before reading a column and must close the cursor themselves.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public String getInterstitialColor () throws SQLException {
		// Returned unchanged when the table has no rows.
		String interstitial_color = "#000000";
    	String[] columns = new String[] { INTERSTITIALBACKGROUND };
    	// With no order or limit, the value comes from whichever row SQLite returns first; a NULL
    	// in that row is returned as null rather than the fallback.
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE, columns, null, null, null, null, null, null);
    	if (mCursor != null && mCursor.moveToFirst()) {
    		interstitial_color = mCursor.getString(mCursor.getColumnIndex(INTERSTITIALBACKGROUND)); 
    	}
        mCursor.close();
        return interstitial_color;
	}
}
