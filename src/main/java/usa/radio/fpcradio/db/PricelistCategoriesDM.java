/*
 * Manages price-list categories in the PricelistCategories table of "appdb" and picks which ones
 * to show. deleteFrom empties the table and createEntry adds rows one at a time. getParentCategory
 * lists one language's categories under a given parent. getInfo lists them too, but only those
 * named by at least one row of the Pricelist table, so it depends on the categoryid format that
 * PricelistDM stores.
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

public class PricelistCategoriesDM {
	
	public static final String DATABASE_TABLE = "PricelistCategories";
	public static final String DATABASE_TABLE_ITEMS = "Pricelist";
	public static final String ONLINEID = "onlineid";
	public static final String LANGUAGECODE = "language_code";
	public static final String PARENT = "parent";
	public static final String NAME = "name";
	public static final String IMAGE = "image";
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

    public PricelistCategoriesDM(Context ctx) {
        this.mCtx = ctx;
    }

    public PricelistCategoriesDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
    
    /**
     * Empties the whole table, for every language, in one statement.
     */
    public void deleteFrom() {
        mDb.execSQL("DELETE FROM "+DATABASE_TABLE);
    }
    
    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long createEntry(String onlineId, String name, String parent, String ordering, String language, String image) {
    	ContentValues values = new ContentValues();
    	values.put(ONLINEID, onlineId);
        values.put(NAME, name);
        values.put(PARENT, parent);
        values.put(ORDERING, ordering);
        values.put(LANGUAGECODE, language);
        values.put(IMAGE, image);
        return mDb.insert(DATABASE_TABLE, null, values);
    }
    
    /**
     * Returns distinct id and name pairs for one language and parent, in ascending ordering, as
     * maps keyed "id" and "name".
     */
    public ArrayList<HashMap<String, String>> getParentCategory(String parent, String userLanguageCode) {
    	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
    	Cursor mInfoCursor = mDb.query(true, DATABASE_TABLE, new String[]{ONLINEID,NAME},
				LANGUAGECODE + "= ?"+" AND "+PARENT + "= ?", 
				new String[]{String.valueOf(userLanguageCode), String.valueOf(parent)}, null, null, ORDERING+" ASC", null);
		if(mInfoCursor.moveToFirst()){
			do{
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("id",mInfoCursor.getString(0));
				row.put("name",mInfoCursor.getString(1));
	    		categories.add(row);
			}while(mInfoCursor.moveToNext());
		}
		mInfoCursor.close();
		return categories;
	}
    
    public ArrayList<HashMap<String, String>> getInfo(String userLanguageCode,String parent) {
    	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
    	
    	Cursor mInfoCursor = mDb.query(DATABASE_TABLE, new String[]{ONLINEID,PARENT,NAME,IMAGE},
    			LANGUAGECODE + "= ?"+" AND "+PARENT+"= ?", new String[]{String.valueOf(userLanguageCode), String.valueOf(parent)}, null, null, ORDERING+" ASC");
		if(mInfoCursor.moveToFirst()){
			do{
				// Only categories that have pricelist items are listed
				String sql2 = "SELECT COUNT(*) FROM " +DATABASE_TABLE+" a"+
						" INNER JOIN "+PricelistCategoriesDM.DATABASE_TABLE_ITEMS+" b" +	
		                " ON ',' || b.categoryid || ',' LIKE ?";		
			    // Both sides are wrapped in commas so that ids match whole: categoryid "3,12,7"
			    // becomes ",3,12,7,", which matches "%,12,%" for id 12 but not "%,1,%" for id 1.
			    Cursor mCursor2 = mDb.rawQuery(sql2, new String[]{"%,"+mInfoCursor.getString(0)+",%"});		
			    int nums =0;
			    if(mCursor2.moveToFirst()){
			    	nums = mCursor2.getInt(0);    
		        }
			    mCursor2.close();
			    if(nums>0){
			    	HashMap<String, String> row = new HashMap<String, String>();
		    		row.put("catid",mInfoCursor.getString(0));
		    		row.put("parent",mInfoCursor.getString(1));
					row.put("name",mInfoCursor.getString(2));
					// The image path gets AppService.getAppDomain() in front, as for menu icons.
					row.put("image",AppService.getAppDomain()+mInfoCursor.getString(3));
			    	categories.add(row);
			    } 
			}while(mInfoCursor.moveToNext());
		}
		mInfoCursor.close();
		return categories;
	}
    
}
