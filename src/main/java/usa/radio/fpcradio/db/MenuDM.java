/*
 * Keeps the app's navigation menu in the Menu table of the shared "appdb" database, one row per
 * menu item and language. Each row holds a title, an icon path, parent and level, linked content
 * ids, a layout, a link, an RSS link and an ordering value. After open(), sync code writes items
 * through manageEntry and deleteEntry, and uses getMenuIds and getEntryDate to see what is already
 * stored. getInfo builds the menu one language shows. The inner helper neither creates nor
 * upgrades tables, so the Menu table must already exist in that file.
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

public class MenuDM {
	
	public static final String DATABASE_TABLE = "Menu";
	public static final String ONLINEID = "onlineid";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String LANGUAGE_CODE = "language_code";
	public static final String ITEMID = "item_id";
	public static final String TITLE = "title";
	public static final String LEVEL = "level";
	public static final String PARENTID = "parent_id";
	public static final String ICON = "icon";
	public static final String ZOOAPPLICATIONID ="zoo_application_id";
	public static final String ZOOCATEGORYID ="zoo_category_id";
	public static final String LAYOUTVIEW = "layoutview";
	public static final String ENABLEDATETIME = "enabledatetime";
	public static final String ZOOITEMID ="zoo_item_id";
	public static final String LINK ="link";
	public static final String RSSLINK ="rsslink";
	/**
	 * A tag string used by no method in this class.
	 */
	static String TAG = "App";
	
	public static final String ORDERING = "ordering";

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

    public MenuDM(Context ctx) {
        this.mCtx = ctx;
    }

    public MenuDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
    
    /**
     * Every argument is stored under the column of the constant with the matching name, such as
     * itemId under item_id and applicationId under zoo_application_id.
     */
    public void manageEntry(int task,String onlineId,String modifiedAt,String langCode,String itemId,String title,String parentId,String level,String icon,String applicationId,
    		String categoryId,String zooItemId,String layoutView,String enableDateTime,String ordering,String link,String rssLink) {
    	ContentValues values = new ContentValues();
    	values.put(ONLINEID,onlineId);
		values.put(MODIFIEDAT, modifiedAt);
		values.put(LANGUAGE_CODE,langCode);
		values.put(ITEMID,itemId);
		values.put(TITLE,title);
		values.put(PARENTID,parentId);
		values.put(LEVEL,level);
		values.put(ICON,icon);
		values.put(ZOOAPPLICATIONID,applicationId);
		values.put(ZOOCATEGORYID,categoryId);
		values.put(ZOOITEMID,zooItemId);
		values.put(LAYOUTVIEW,layoutView);
		values.put(ENABLEDATETIME,enableDateTime);
		values.put(ORDERING,ordering);
		values.put(LINK,link);
		values.put(RSSLINK,rssLink);

		// Task 0 inserts. Task 1 matches on item_id alone, so every row sharing that item id, in
		// any language, gets these values, language_code included. Any other task value writes
		// nothing.
		if(task==0)
    		mDb.insert(DATABASE_TABLE, null, values);
    	else if(task==1)
    		mDb.update(DATABASE_TABLE, values, ITEMID+"= ?", new String[]{String.valueOf(itemId)});
    }
    
    /**
     * Removes every row with this item_id, whatever its language, and returns true when at least
     * one row went.
     */
    public boolean deleteEntry(String itemId) {
        return mDb.delete(DATABASE_TABLE, ITEMID+"= ?", new String[]{String.valueOf(itemId)})>0;
    }
    
    /**
     * Takes the newest modifiedat by sorting in descending order and keeping one row; only an
     * empty table gives "0", and a stored empty string comes back as it is.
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
     * Returns the distinct item ids across all languages, in SQLite's own order.
     */
    public ArrayList<String> getMenuIds() {
    	ArrayList<String> modules = new ArrayList<String>();
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{ITEMID}, 
        		null, null, null, null, null, null);
		if(mCursor.moveToFirst()){
    		do{
    			modules.add(mCursor.getString(0));
    		}while(mCursor.moveToNext());
    	}
		mCursor.close();
		return modules;
	}
    
    /**
     * Builds one language's menu in ascending ordering. Each map uses the column names as keys, so
     * callers read "title", "item_id" and so on.
     */
    public ArrayList<HashMap<String, String>> getInfo(String languageCode) {
		ArrayList<HashMap<String, String>> modules = new ArrayList<HashMap<String, String>>();
		Cursor mInfoCursor = mDb.query(DATABASE_TABLE, new String[]{TITLE,ICON,PARENTID,LEVEL,ZOOAPPLICATIONID,
						ZOOCATEGORYID,ZOOITEMID,LAYOUTVIEW,ENABLEDATETIME,LINK,RSSLINK,ITEMID},LANGUAGE_CODE + "= ?",
						new String[]{String.valueOf(languageCode)},null,null,ORDERING+" ASC");

    	if(mInfoCursor.moveToFirst()){
    		do{
    			String title = mInfoCursor.getString(0);
    			// Rows with a null or empty title are left out of the menu entirely.
    			if(title!=null && title.length()>0){
    				HashMap<String, String> row = new HashMap<String, String>();
        			row.put("title",mInfoCursor.getString(0));
        			// The stored icon path gets AppService.getAppDomain() in front, so
        			// "img/home.png" becomes that domain followed by "img/home.png".
        			row.put("icon",AppService.getAppDomain()+mInfoCursor.getString(1));
        			row.put("parent_id",mInfoCursor.getString(2));
        			row.put("level",mInfoCursor.getString(3));
        			row.put("zoo_application_id",mInfoCursor.getString(4));
        			row.put("zoo_category_id",mInfoCursor.getString(5));
        			row.put("zoo_item_id",mInfoCursor.getString(6));
        			row.put("layoutview",mInfoCursor.getString(7));
        			row.put("enabledatetime",mInfoCursor.getString(8));
        			row.put("link",mInfoCursor.getString(9));
        			row.put("rsslink",mInfoCursor.getString(10));
        			row.put("item_id",mInfoCursor.getString(11));
	    			modules.add(row);
    			}
    		}while(mInfoCursor.moveToNext());
    	}
    	mInfoCursor.close();
		return modules;
    }

}
