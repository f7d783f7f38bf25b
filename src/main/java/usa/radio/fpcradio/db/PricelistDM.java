/*
 * Stores price-list items in the Pricelist table of "appdb", one row per online id and language
 * code. Each row has a title, subtitle, image path, price, category id text and priority. Sync
 * code inserts or updates through manageEntry and removes items with deleteEntry. It checks what
 * is stored with getPricelistIds and getEntryDate, and getInfo returns one language's items for
 * display. PricelistCategoriesDM also reads the categoryid text, treating it as a comma-separated
 * list of category ids.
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

import usa.radio.fpcradio.AppService;

public class PricelistDM {
	
	public static final String DATABASE_TABLE = "Pricelist";
	public static final String ONLINEID = "onlineid";
	public static final String MODIFIEDAT = "modifiedat";
	/**
	 * This table's language column is "languagecode", without the underscore used in the
	 * Languages, Menu and PricelistCategories tables.
	 */
	public static final String LANGUAGECODE = "languagecode";
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String IMAGE = "image";
	public static final String PRICE = "price";
	public static final String CATEGORYID = "categoryid";
	public static final String PRIORITY = "priority";
	
	private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        }
    	@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    
    private final Context mCtx;

    public PricelistDM(Context ctx) {
        this.mCtx = ctx;
    }

    public PricelistDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
    
    public void manageEntry(int task, String onlineId, String modifiedAt, String language, String title, String subtitle, String price, String image, String category,String priority) {
    	ContentValues values = new ContentValues();
    	values.put(ONLINEID, onlineId);
		values.put(MODIFIEDAT, modifiedAt);
		values.put(LANGUAGECODE, language);
		values.put(TITLE, title);
		values.put(SUBTITLE, subtitle);
		values.put(IMAGE, image);
		values.put(PRICE, price);
		values.put(CATEGORYID, category);
		values.put(PRIORITY,priority);
    	// Task 0 inserts. Task 1 updates only rows matching both onlineid and languagecode,
    	// leaving other languages' copies alone. Any other task value writes nothing.
    	if(task==0)
    		mDb.insert(DATABASE_TABLE, null, values);
    	else if(task==1)
    		mDb.update(DATABASE_TABLE, values, ONLINEID+"= ?"+" AND "+LANGUAGECODE+"= ?", new String[]{onlineId,language});
    }
    
    /**
     * Matches on onlineid alone, so the item is removed in every language; returns true when at
     * least one row was deleted.
     */
    public boolean deleteEntry(String onlineId) {
        return mDb.delete(DATABASE_TABLE, ONLINEID+"= ?", new String[]{String.valueOf(onlineId)})>0;
    }
    
    public ArrayList<String> getPricelistIds() {
    	ArrayList<String> ids = new ArrayList<String>();
		// DISTINCT lists an id once even when it is stored for several languages.
		Cursor mEntryCursor = mDb.query(true, DATABASE_TABLE, new String[] {ONLINEID}, 
				null, null, null, null, null, null);
    	if(mEntryCursor.moveToFirst()){
    		do{
    			ids.add(mEntryCursor.getString(0));
    		}while(mEntryCursor.moveToNext());
    	}
		mEntryCursor.close();
		return ids;
	}
    
    /**
     * Sorts modifiedat in descending order and keeps one row; only an empty table gives "0".
     */
    public String getEntryDate() throws SQLException {
		String date_modified ="0";
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT},
				null, null, null, null, MODIFIEDAT+" DESC", "1");
		if (mCursor != null && mCursor.moveToFirst()) {
			date_modified = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT));
		}
		mCursor.close();
		return date_modified;
	}
      
    /**
     * Lists one language's items with higher priority first and ties broken by title A to Z. For
     * example, priorities 2, 5 and 5 with titles "B", "C" and "A" come out as 5/"A", 5/"C", 2/"B".
     */
    public ArrayList<HashMap<String, String>> getInfo(String language_code) {
    	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	Cursor mInfoCursor =  mDb.query(DATABASE_TABLE, new String[] {IMAGE,TITLE,SUBTITLE,PRICE,CATEGORYID},
				LANGUAGECODE + "= ?", new String[]{String.valueOf(language_code)}, null, null, PRIORITY +" DESC,"+TITLE +" ASC");
		if(mInfoCursor.moveToFirst()){
    		do{
    			HashMap<String, String> row = new HashMap<String, String>();
    			// The image path gets AppService.getAppDomain() in front; categoryid is passed
    			// through unchanged as the stored comma-separated text.
    			row.put("image",AppService.getAppDomain()+mInfoCursor.getString(0));
				row.put("title",mInfoCursor.getString(1));
				row.put("subtitle",mInfoCursor.getString(2));
				row.put("price",mInfoCursor.getString(3));
				row.put("categoryid",mInfoCursor.getString(4));
				list.add(row);
    		}while(mInfoCursor.moveToNext());
    	}
		mInfoCursor.close();
    	return list;
    }
}
