package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import usa.radio.fpcradio.RecentlyPlayed.RecentlyPlayedItem;

/**
 * Play history in the RecentlyPlayed table of the shared "appdb", capped at 100 rows. Its key
 * column is named "id", not "onlineid".
 */
public class RecentlyPlayedDM {
	
	/*Variables for table RecentlyPlayed*/
    public static final String DATABASE_TABLE = "RecentlyPlayed";
    public static final String ONLINEID = "id";
    public static final String ARTIST = "artist";
    public static final String SONG = "song";
    public static final String STATION = "station";
    public static final String DATEMODIFIED = "datemodified";
    public static final String TIME = "time";
   
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The RecentlyPlayed table must already exist, since onCreate and onUpgrade are empty.
            super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
           
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

   
    public RecentlyPlayedDM(Context ctx) {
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
    public RecentlyPlayedDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
      
    /**
     * Removes the row with the smallest id before inserting, which relies on id rising with each
     * insert. Only one row is removed per call, so a table already above 100 stays at its size
     * instead of shrinking.
     */
    public void addTransaction(String artist, String song,String station,String datemodified,String time){
       	
    	/*keep at most 100 entries by removing the oldest one before inserting*/
    	
    	if(DatabaseUtils.queryNumEntries(mDb,DATABASE_TABLE)>99)
    		mDb.delete(DATABASE_TABLE, ONLINEID + "= (SELECT MIN(" + ONLINEID + ") FROM " + DATABASE_TABLE + ")",null);

    	ContentValues initialValues = new ContentValues();
    	initialValues.put(ARTIST, artist);
    	initialValues.put(SONG, song);
    	initialValues.put(STATION, station);
    	initialValues.put(DATEMODIFIED, datemodified);
    	initialValues.put(TIME, time);
    	
    	
    	mDb.insert(DATABASE_TABLE,null,initialValues);
    }
          
    public ArrayList<RecentlyPlayedItem> getRecentlyPlayedList(){
       
        ArrayList<RecentlyPlayedItem> list = new ArrayList<RecentlyPlayedItem>();

            // Newest first, because the highest id was inserted last.
            Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] {ARTIST,SONG,STATION,DATEMODIFIED,TIME},null, null, null, null,ONLINEID + " DESC");  // Order by descending
              
    		 if (mCursor.moveToFirst() ) {
            	  do
                  list.add(new RecentlyPlayedItem(mCursor.getString(0), mCursor.getString(1),mCursor.getString(3),mCursor.getString(4),mCursor.getString(2)));                 
                  while (mCursor.moveToNext());
          	 }
    		 
    		 mCursor.close();
    		  return list; 	
    	}

}
