/*
 * Keeps the application's remote configuration in the Settings table of the shared "appdb" SQLite
 * file. The table holds icons, a record email, a comments short name, the application name, a main
 * RSS link and a set of enable flags, all stored as strings. After open() sets the shared handle,
 * manageEntry inserts or updates a row by online id and getSettingsIds lists the stored ids.
 * getInfo hands back a cursor over one settings row for the caller to read. close() releases the
 * helper when the caller is done.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SettingsDM {
	
	/*Variables for table Settings*/
    public static final String DATABASE_TABLE = "Settings"; 
    /**
     * Column names of the Settings table. The projection in getInfo fixes the index each one gets
     * in the returned cursor.
     */
    public static final String ONLINEID = "onlineid";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String RECORDEMAIL = "recordemail";
	public static final String DISQUSSHORTNAME = "disqusshortname";
	public static final String APPLICATIONNAME = "applicationname";
    public static final String MAINRSSLINK = "mainrsslink";
    public static final String HOMEICON = "homeicon";
    public static final String LANGUAGESICON = "languagesicon";    
    public static final String BROWSEICON = "browseicon";
    public static final String ENABLECOMMENTS = "enablecomments";
    public static final String ENABLEDATETIME = "enabledatetime";
    public static final String ENABLEVIDEOSEARCH = "enablevideosearch";
    public static final String ENABLERADIO = "enableradio";
    public static final String ENABLEMETADATA = "enablemetadata";
    public static final String ENABLECOVERART = "enablecoverart";
    public static final String ENABLESHARE = "enableshare";
    public static final String ENABLECHARTS = "enablecharts";
    public static final String ENABLEPROGRAM = "enableprogram";
    public static final String ENABLERSS = "enablerss";
   
    /**
     * Null until open() is called. The writes, queries and close() all rely on them being set.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Opens "appdb" at the shared DBAdapter.DATABASE_VERSION. Its empty onCreate and onUpgrade
     * mean the Settings table must already exist.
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

   
    public SettingsDM(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an exception
     * to signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public SettingsDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // Opens or creates the file in writable mode and throws if neither is possible. Every
        // method after this uses the stored handle.
        mDb = mDbHelper.getWritableDatabase();
        
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

   /**
    * Type 0 inserts a full settings row, type 1 overwrites every column of the rows with this
    * onlineid, and any other type writes nothing. Unlike the content tables here, the update key
    * is onlineid alone, with no language code.
    */
   public void manageEntry(int type, String onlineid, String modifiedat, String recordemail, String disqushortname, String applicationname,String mainrss, String homeicon,String languagesicon,String browseicon,String enablecomments,String enabledatetime,String enablevideosearch,String enableradio,String enablemetadata,String enablecoverart, String enableshare, String enablecharts,String enableprogram,String enablerss){
    	
   	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);  
        initialValues.put(RECORDEMAIL, recordemail);
        initialValues.put(DISQUSSHORTNAME, disqushortname);
        initialValues.put(APPLICATIONNAME, applicationname);
        initialValues.put(MAINRSSLINK, mainrss);
        initialValues.put(HOMEICON, homeicon);
        initialValues.put(LANGUAGESICON, languagesicon);
        initialValues.put(BROWSEICON, browseicon);
        initialValues.put(ENABLECOMMENTS,enablecomments);
        initialValues.put(ENABLEDATETIME, enabledatetime);
        initialValues.put(ENABLEVIDEOSEARCH,enablevideosearch);
        initialValues.put(ENABLERADIO,enableradio);
        initialValues.put(ENABLEMETADATA, enablemetadata);
        initialValues.put(ENABLECOVERART,enablecoverart);
        initialValues.put(ENABLESHARE, enableshare);
        initialValues.put(ENABLECHARTS, enablecharts);
        initialValues.put(ENABLEPROGRAM, enableprogram);
        initialValues.put(ENABLERSS, enablerss);
       
        if(type==0)
        	mDb.insert(DATABASE_TABLE,null,initialValues);
        else if (type==1){
        	// Matches on the online id only, so every row with that id receives the new values.
        	String updatestring=ONLINEID + "= ?";
        	mDb.update(DATABASE_TABLE, initialValues, updatestring,new String[] {String.valueOf(onlineid)});
        }
               
    }

       
    /**
     * Returns each distinct stored online id, or an empty list for an empty table. The loop steps
     * through exactly getCount() rows from the first.
     */
    public ArrayList<String> getSettingsIds(){
    	ArrayList<String> list = new ArrayList<String>();
    	  
	  Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {ONLINEID},null,null,null,null,null,null); 
	  
	  if (mCursor != null && mCursor.moveToFirst()) { 
	        for ( int i=0; i < mCursor.getCount(); i++) {
	        	list.add(mCursor.getString(0));
	           mCursor.moveToNext();
	        }        
	  }  
	  mCursor.close();
    	return list;
 	
    }
      
    /**
     * Returns an open cursor over at most one row, already moved to that row. The caller must
     * close it and should check it is not empty, because reading columns from an empty cursor
     * throws. Indexes follow the projection: 0 homeicon, 1 languagesicon, 2 browseicon, 3
     * recordemail, 4 to 12 the listed flags, 13 disqusshortname, 14 applicationname, 15
     * mainrsslink, 16 enabledatetime.
     */
    public Cursor getInfo() throws SQLException{
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {HOMEICON,LANGUAGESICON,BROWSEICON,RECORDEMAIL,ENABLECHARTS,ENABLEPROGRAM,ENABLESHARE,ENABLERSS,ENABLERADIO,ENABLECOMMENTS,ENABLEMETADATA,ENABLECOVERART,ENABLEVIDEOSEARCH,DISQUSSHORTNAME,APPLICATIONNAME,MAINRSSLINK,ENABLEDATETIME}, null, null, null, null, null, "1");

    	// With no ORDER BY, if several rows exist, SQLite picks which one the limit of one
    	// returns.
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
     
     
    
}
