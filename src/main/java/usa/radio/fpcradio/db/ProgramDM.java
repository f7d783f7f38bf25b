/*
 * Stores and queries the radio schedule in the Program table of the shared "appdb" SQLite file.
 * Each row is a program in one language, with a start time, an end time, a day field and a station
 * field. open() must run before any other call, because it sets the handle every method uses, and
 * close() releases it. Writes go through manageEntry and deleteEntry, keyed on online id and
 * language code. Reads list ids, return the newest modifiedat, list a language's programs, find
 * the program airing at a given day and time, or count a day's programs, and the "Network" type
 * adds a station filter to every read.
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

public class ProgramDM {
	
	/*Variables for table Program*/
    public static final String DATABASE_TABLE = "Program";
    /**
     * Column names of the Program table. getByLocalTimeZone also writes timestart and timeend
     * literally into its where clause, so renaming these constants would not change that clause.
     */
    public static final String ONLINEID = "onlineid";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String TITLE = "title";
    public static final String SHORTDESCRIPTION = "shortdescription";
    public static final String DESCRIPTION = "description";
    public static final String TIMESTART = "timestart";
    public static final String TIMEEND = "timeend";
    public static final String DAY = "day";
    public static final String IMAGE = "image";
    public static final String STATION = "station";
    public static final String LANGUAGECODE = "language_code";
    public static final String PRIORITY = "priority"; 
    public static final String URLS = "urls";    

    private String TAG = "App";
    
    /**
     * Both stay null until open() is called. Every query and close() dereference them, so they
     * need open() to have run first.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Opens "appdb" at DBAdapter.DATABASE_VERSION without creating or upgrading anything, so the
     * Program table must already exist for the queries to work.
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

   
    public ProgramDM(Context ctx) {
        this.mCtx = ctx;
    }

    
    public ProgramDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // Opens or creates the database file for writing and keeps the handle. It throws if the
        // file cannot be opened.
        mDb = mDbHelper.getWritableDatabase();
        
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * In this signature languagecode comes before priority, the reverse of
     * ProducersDM.manageEntry, so positional callers must follow this order. Type 0 inserts, type
     * 1 updates the row matching both onlineid and languagecode, and any other value writes
     * nothing.
     */
    public void manageEntry(int type, String onlineid, String modifiedat, String title, String shortdescription, String description, String timestart,String timeend,String day, String image, String station,String languagecode, String priority, String urls){
    	
   	
    	ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(TITLE, title);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(SHORTDESCRIPTION, shortdescription);
        initialValues.put(TIMESTART, timestart);
        initialValues.put(TIMEEND, timeend);
        initialValues.put(DAY, day);
        initialValues.put(IMAGE, image);
        initialValues.put(STATION, station);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(PRIORITY, priority);
        initialValues.put(URLS, urls);

        
        if(type==0)
        	mDb.insert(DATABASE_TABLE,null,initialValues);
        else if (type==1){
        	// Updates only the row in the given language, so other language versions of the same
        	// program stay as they are.
        	String updatestring = ONLINEID + "= ? AND language_code= ?";
        	mDb.update(DATABASE_TABLE, initialValues, updatestring,new String[] {onlineid, languagecode});
        }
                 	
    }

    
    /**
     * Deletes every language version of the program, since only onlineid is matched. Returns true
     * when at least one row was removed.
     */
    public boolean deleteEntry(String onlineid) {
    	return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?",new String[] {String.valueOf(onlineid)}) > 0;  	
    
    }
    
    /**
     * Returns the largest modifiedat after a descending sort limited to one row, or "0" when the
     * table has no rows.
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
     * Returns each distinct online id once, whatever the number of language rows, and an empty
     * list when there are none.
     */
    public ArrayList<String> getProgramIds(){
    	ArrayList<String> list = new ArrayList<String>();
    	  
	  Cursor mCursor = mDb.query(true,DATABASE_TABLE, new String[] {ONLINEID}, null, null, null, null, null, null); 
	  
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
     * Uses the same filters and ordering as the producer list: language always, plus a station
     * substring for "Network". The projection adds timestart, timeend and day, and start and end
     * are read as ints.
     */
    public ArrayList<ProgramItem> getProgramInfo(String configStation,String applicationType, String userlanguage){
       
        ArrayList<ProgramItem> list = new ArrayList<ProgramItem>();

            Cursor mCursor;
               
            if(applicationType!=null){
        	    if( applicationType.equals("Network")){
        		     mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,TIMESTART,TIMEEND,DAY,IMAGE,URLS},
        			    				LANGUAGECODE + "= ? AND " + STATION +" LIKE ?",new String[] {String.valueOf(userlanguage), "%"+configStation+"%"},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
        		    }
        	    else
        		 mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,TIMESTART,TIMEEND,DAY,IMAGE,URLS},
        				             LANGUAGECODE + "= ?",new String[] {String.valueOf(userlanguage)},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
                }
            else
               	mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,TIMESTART,TIMEEND,DAY,IMAGE,URLS},
               			           LANGUAGECODE + "= ?",new String[] {String.valueOf(userlanguage)},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
              
    		 // Column order is title, short description, description, start, end, day, image,
    		 // urls, and it matches the argument order of the ProgramItem constructor call.
    		 if (mCursor.moveToFirst() ) {
            	  do
                  list.add(new ProgramItem(mCursor.getString(0),mCursor.getString(1),mCursor.getString(2), mCursor.getInt(3), mCursor.getInt(4), mCursor.getString(5), mCursor.getString(6),mCursor.getString(7)));                 
                  while (mCursor.moveToNext());
          	 }
    		 
    		 mCursor.close();
    		  return list; 	
    	}
   
    
    /**
     * Returns the first row whose day field contains configDay as text and whose range
     * timestart..timeend includes configTime; BETWEEN is inclusive, so configTime 1300 matches
     * start 1200 and end 1300. configDay 1 would also match a day value "12". Here "Network"
     * compares station with =, so it must match exactly.
     */
    public ProgramItem getByLocalTimeZone(int configDay, int configTime,String configStation,String applicationType,String userlanguage){
        
     // Placeholder with empty strings and zero times. Callers get it instead of null when no
     // program matches.
     ProgramItem programItem = new ProgramItem("", "", "", 0,0, "", "", "");
     Cursor mCursor;
     
 	if(applicationType!=null){
 		   if( applicationType.equals("Network")){
 			   mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,TIMESTART,TIMEEND,DAY,IMAGE,URLS},
 					                LANGUAGECODE + "= ? AND " + STATION +"= ? AND " + DAY +" LIKE '%"+configDay + "%' AND ( " + configTime + " BETWEEN timestart AND timeend)",new String[] {String.valueOf(userlanguage), String.valueOf(configStation)},null,null,null,null);
 		   		}
 		   else{
 			   mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,TIMESTART,TIMEEND,DAY,IMAGE,URLS},
 					                LANGUAGECODE + "= ? AND " + DAY +" LIKE '%"+configDay + "%' AND ( " + configTime + " BETWEEN timestart AND timeend)",new String[] {String.valueOf(userlanguage)},null,null,null,null);
 				
 			    }
 		   }
 	else 
 		   mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE,SHORTDESCRIPTION,DESCRIPTION,TIMESTART,TIMEEND,DAY,IMAGE,URLS},
                               LANGUAGECODE + "= ? AND " + DAY +" LIKE '%"+configDay + "%' AND ( " + configTime + " BETWEEN timestart AND timeend)",new String[] {String.valueOf(userlanguage)},null,null,null,null);
 		   
 		   

     // The query has no ORDER BY, so when several programs overlap the given time, SQLite decides
     // which one comes first.
     if (mCursor != null && mCursor.moveToFirst()) {     	       		     
    	 programItem = new ProgramItem(mCursor.getString(0),mCursor.getString(1),mCursor.getString(2), mCursor.getInt(3), mCursor.getInt(4), mCursor.getString(5), mCursor.getString(6),mCursor.getString(7));                 	   
     } 
     mCursor.close();
     
        return programItem;
        
   }

    
	/**
	 * Counts distinct titles whose day field contains day as a substring. "Network" also requires
	 * station to contain the station argument, and other types ignore the station argument.
	 * Because DISTINCT applies to the title only, two rows sharing a title count once.
	 */
	public int totalProgramsByDay(String station,String day,String applicationType){

     int total = 0;

     Cursor mCursor;

 	if(applicationType!=null){
 		   if( applicationType.equals("Network")){
 			   mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE},
 					                STATION +" LIKE ? AND " + DAY +" LIKE ?",new String[] {"%"+station+"%", "%"+day+"%"},null,null,PRIORITY + " DESC, " + TITLE + " ASC",null);
 		   		}
 		   else{
 			   mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE},
 					                DAY +" LIKE ?",new String[] {"%"+day+"%"},null,null,null,null);
 				
 			    }
 		   }
 	else 
 		   mCursor = mDb.query(true,DATABASE_TABLE, new String[] {TITLE},
                               DAY +" LIKE ?",new String[] {"%"+day+"%"},null,null,null,null);
 		   
     // On a fresh cursor, moveToNext lands on the first row, so this is true only when at least
     // one row exists. getCount gives the full total whatever the cursor position, and total stays
     // 0 for an empty result.
     if (mCursor != null && mCursor.moveToNext()) {
        total = mCursor.getCount();             
     }
     mCursor.close();
 
     return total;
 }

	
}
