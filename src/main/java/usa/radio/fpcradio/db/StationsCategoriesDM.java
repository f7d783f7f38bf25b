/*
 * Maintains the station category tree in the StationsCategories table of the shared "appdb" SQLite
 * file. Each row holds an online id, a parent id, an ordering value, a name and a language code.
 * open() must be called first, because it sets the handle every method uses. manageEntry and
 * deleteEntry apply changes, and getParentCategory lists one parent's children in one language.
 * getParentInfo reads a category's own parent id and name, and the remaining methods return all
 * stored ids and the newest modifiedat value.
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

public class StationsCategoriesDM {
	
	/*Variables for table Stations Categories*/
    public static final String DATABASE_TABLE = "StationsCategories";
    /**
     * Column names of the category table. The manageEntry where clause spells out "onlineid" and
     * "language_code" literally.
     */
    public static final String ONLINEID = "onlineid";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String PARENT = "parent";
    public static final String ORDERING = "ordering";   
	public static final String NAME = "name";	
	public static final String LANGUAGECODE = "language_code"; 

   
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Opens "appdb" at DBAdapter.DATABASE_VERSION and defines no schema, so the category table
     * must already be present.
     */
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

   
    public StationsCategoriesDM(Context ctx) {
        this.mCtx = ctx;
    }

   
    public StationsCategoriesDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Type 0 inserts. Every other type value, not only 1, updates the row keyed by onlineid and
     * languagecode.
     */
    public void manageEntry(int type, String onlineid, String modifiedat, String parent, String ordering,  String languagecode, String name){
    	
   	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);      
        initialValues.put(PARENT, parent);
        initialValues.put(ORDERING, ordering);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(NAME, name);
        
        if(type==0)
        	mDb.insert(DATABASE_TABLE,null,initialValues);
        else{
        	String updatestring="onlineid= ? AND language_code= ?";
        	mDb.update(DATABASE_TABLE, initialValues, updatestring,new String[] {onlineid, languagecode});
        	}
      
    }

    
    /**
     * Deletes all language rows with this online id and returns true if any were removed.
     */
    public boolean deleteEntry(String entry) {
    	return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?",new String[] {String.valueOf(entry)}) > 0;  	
    }
      
    /**
     * Returns the children of parent in userlanguage, sorted by ordering ascending, each as a map
     * with keys "id", "name" and "parent_id". An unknown parent gives an empty list. If ordering
     * is stored as text, "10" sorts before "9".
     */
    public ArrayList<HashMap<String, String>> getParentCategory(String parent, String userlanguage){
         
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {ONLINEID, NAME,PARENT},LANGUAGECODE+"= ? AND "+PARENT+"= ?",new String[] {String.valueOf(userlanguage), String.valueOf(parent)},null,null,ORDERING+" ASC",null);
    		 
    		 if (mCursor.moveToFirst() ) {
            	  do {        		 
                	 HashMap<String, String> category = new HashMap<String, String>();            
                	 category.put("id",mCursor.getString(0));
                	 category.put("name", mCursor.getString(1));
                	 category.put("parent_id", mCursor.getString(2));
                	 
                	 list.add(category);                     
                  }while (mCursor.moveToNext());
          	 }
    		 
    		 mCursor.close(); 
    		 
    	return list; 		 
    	}
    
    
 /**
  * Looks up the category with id catid and stores its parent column under "parent_id" and its own
  * name under "parent_name". Language is not filtered, so the first row SQLite returns is used.
  * Returns an empty map when no row matches.
  */
 public HashMap<String, String> getParentInfo(String catid){
         
	  HashMap<String, String> parentInfo = new HashMap<String, String>(); 
    
     Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {ONLINEID, NAME, PARENT},ONLINEID+"= ?",new String[] {String.valueOf(catid)},null,null,null,null);
		 
	 if (mCursor != null && mCursor.moveToFirst()) { 
                	 
             parentInfo.put("parent_id",mCursor.getString(mCursor.getColumnIndex(PARENT)));
             parentInfo.put("parent_name", mCursor.getString(mCursor
                            .getColumnIndex(NAME)));
                        
      }
	 
     mCursor.close();
     return parentInfo;
     
 	}
 
    /**
     * Returns distinct online ids across all languages, or an empty list when the table has no
     * rows.
     */
    public ArrayList<String> getStationsCategoriesIds(){
    	ArrayList<String> list = new ArrayList<String>();
    	  
	  Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {ONLINEID},null,null,null,null,null,null); 
	 
	  if (mCursor.moveToFirst() ) {
       	  do
        	  list.add(mCursor.getString(0));
              while (mCursor.moveToNext());
      	 }
	 
	  mCursor.close();
	  
	  return list;
	  
    }
    
    /**
     * Returns the highest modifiedat after a descending one-row query, or "0" when no categories
     * are stored.
     */
    public String getEntryDate() throws SQLException {
       
    	String datemod;
        Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {MODIFIEDAT}, null, null, null, null, MODIFIEDAT + " DESC", "1");

        if (mCursor != null && mCursor.moveToFirst()) {
        	datemod = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT));
        }
        else
        	datemod="0";

        mCursor.close();
        return datemod;

    }
    
   
}
