/*
 * Reads and writes rows of the Producers table in the shared SQLite file "appdb". Each row is one
 * producer entry, keyed by online id and language code. A caller builds it with a Context, must
 * call open() before any other method, and calls close() afterwards. open() creates the helper and
 * the writable handle that every query then shares through mDb. Writes arrive through manageEntry
 * or updateEntry as ten string columns, and deletes go by online id. Reads return the id list, the
 * newest modifiedat value, or ProgramItem objects filtered by language and, for the "Network"
 * type, by station.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import usa.radio.fpcradio.Stations.Program.ProgramItem;

public class ProducersDM {
	
	/*Variables for table Producers*/
    public static final String DATABASE_TABLE = "Producers";
    /**
     * Column names of the Producers table. The where clause in manageEntry spells out "onlineid"
     * and "language_code" literally, and updateEntry spells out "language_code", so changing these
     * constants alone would not change those clauses.
     */
    public static final String ONLINEID = "onlineid";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String TITLE = "title";
    public static final String SHORTDESCRIPTION = "shortdescription";
    public static final String DESCRIPTION = "description";    
    public static final String IMAGE = "image";    
    public static final String STATION = "station";
    public static final String PRIORITY = "priority";    
    public static final String LANGUAGECODE = "language_code";    
    public static final String URLS = "urls";
   
    /**
     * Both stay null until open() runs. close() and every query dereference them, so calling any
     * of them before open() throws NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Opens the database file "appdb" at DBAdapter.DATABASE_VERSION. Because onCreate and
     * onUpgrade do nothing, queries here only work if the Producers table already exists in that
     * file.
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

   
    public ProducersDM(Context ctx) {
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
    public ProducersDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // getWritableDatabase opens or creates the file and throws SQLiteException if it cannot.
        // The handle it returns serves all later calls until close().
        mDb = mDbHelper.getWritableDatabase();
        
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * type 0 inserts a new row. type 1 overwrites the row matching both onlineid and languagecode,
     * rewriting those two keys with the same values. Any other type writes nothing. A null
     * argument is stored as SQL NULL, and neither the insert row id nor the update count is
     * reported back.
     */
    public void manageEntry(int type, String onlineid, String modifiedat, String title, String shortdescription, String description, String image, String station, String priority, String languagecode, String urls ) {
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(TITLE, title);
        initialValues.put(SHORTDESCRIPTION, shortdescription);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(IMAGE, image);
        initialValues.put(STATION, station);
        initialValues.put(PRIORITY, priority);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(URLS, urls);
        
        if(type==0)
        	mDb.insert(DATABASE_TABLE,null,initialValues);
        else if (type==1){
        	// The key is the pair (onlineid, language_code): the same producer id can have one row
        	// per language, and only the row in the given language changes.
        	String updatestring="onlineid= ? AND language_code= ?";
        	mDb.update(DATABASE_TABLE, initialValues, updatestring,new String[] {onlineid, languagecode});
        }
      
    }

    
    /**
     * Removes every language variant with this online id, because the where clause ignores
     * language_code. Returns true if at least one row was deleted. String.valueOf turns a null id
     * into the text "null".
     */
    public boolean deleteEntry(String onlineid) {
    	return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?",new String[] {String.valueOf(onlineid)}) > 0;  	
    
    }
    
	/**
	 * Has the same effect as manageEntry with type 1, but also reports whether a row with this
	 * onlineid and languagecode existed: false means update matched zero rows.
	 */
	public boolean updateEntry(String onlineid,String modifiedat, String title, String shortdescription, String description, String image, String station, String priority, String languagecode, String urls) {

		String myWhere = ONLINEID + "= ? AND language_code= ?";
		ContentValues updateEntry = new ContentValues();

		updateEntry.put(ONLINEID, onlineid);
        updateEntry.put(MODIFIEDAT, modifiedat);
        updateEntry.put(TITLE, title);
        updateEntry.put(SHORTDESCRIPTION, shortdescription);
        updateEntry.put(DESCRIPTION, description);
        updateEntry.put(IMAGE, image);
        updateEntry.put(STATION, station);
        updateEntry.put(PRIORITY, priority);
        updateEntry.put(LANGUAGECODE, languagecode);
        updateEntry.put(URLS, urls);
        
		return (mDb.update(DATABASE_TABLE, updateEntry, myWhere, new String[] {onlineid, languagecode}) > 0);
			
	}
    
    /**
     * Finds the newest modifiedat by sorting descending and taking one row, and returns "0" when
     * the table is empty. If the values are stored as text, the sort is lexical, so "9" ranks
     * above "10".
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
    
    /**
     * Collects distinct online ids across all languages, so an id stored in two languages appears
     * once. The loop reads exactly getCount() rows, starting at the first, and returns an empty
     * list for an empty table.
     */
    public ArrayList<String> getProducerIds(){
    	ArrayList<String> list = new ArrayList<String>();
    	  
	  Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {ONLINEID},null,null,null,null,null,null);
       
	  if (mCursor != null && mCursor.moveToFirst() ) { 
	        for ( int i=0; i < mCursor.getCount(); i++) {
	        	list.add(mCursor.getString(0));
	           mCursor.moveToNext();
	        }
	        
	  }  
	  mCursor.close();
    	return list;
 	
    }
    
    /**
     * Builds one ProgramItem per distinct row, ordered by priority descending and then by title
     * ascending. For "Network", station must contain configStation as a substring, so
     * configStation "5" also matches a station value of "15". The schedule arguments are passed as
     * 0, 0 and "".
     */
    public ArrayList<ProgramItem> getProducersInfo(String configStation, String applicationType,String userlanguage){
       
        ArrayList<ProgramItem> list = new ArrayList<ProgramItem>();

            Cursor mCursor;
            
            // The null check must come first, because equals on a null applicationType would
            // throw. Null and non-Network types run the same language-only query.
            if(applicationType!=null){
        	    if( applicationType.equals("Network")){
        		     mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,IMAGE,URLS},
        			    				LANGUAGECODE + "= ? AND " + STATION +" LIKE ?",new String[] {String.valueOf(userlanguage), "%"+configStation+"%"},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
        		    }
        	    else
        		 mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,IMAGE,URLS},
        				             LANGUAGECODE + "= ?",new String[] {String.valueOf(userlanguage)},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
                }
            else
               	mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,IMAGE,URLS},
               			           LANGUAGECODE + "= ?",new String[] {String.valueOf(userlanguage)},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
              
    		 // Cursor columns follow the projection: 0 title, 1 short description, 2 description,
    		 // 3 image, 4 urls.
    		 if (mCursor.moveToFirst() ) {
            	  do
                  list.add(new ProgramItem(mCursor.getString(0),mCursor.getString(1),mCursor.getString(2),0, 0,"",mCursor.getString(3),mCursor.getString(4)));                 
                  while (mCursor.moveToNext());
          	 }
    		 
    		 mCursor.close();
    		  return list; 	
    	}
}
