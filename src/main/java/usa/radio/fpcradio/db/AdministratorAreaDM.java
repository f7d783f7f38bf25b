/*
 * Reads and writes the AdministratorArea table of the shared SQLite database file "appdb", which
 * holds app-wide settings such as ad, push, weather, privacy-policy and credit fields, all kept as
 * strings. open() must be called before any other method, since they all use the handle it sets,
 * and close() releases it. manageEntry inserts or updates a row by online id, getEntryDate and
 * getMobileExtraInfoId report the newest modification value and the stored ids, and getInfo and
 * getInterstitial return cursors already placed on one row. The helper has empty onCreate and
 * onUpgrade, so the table must already exist in that file.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AdministratorAreaDM {

    /**
     * Both are null until open(); using any other method first throws a NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    //Database fields

    public static final String ONLINEID = "onlineid";                               //online id
    /**
     * Column names; every flag and key is written and read as text, so callers must parse values
     * such as the enable flags themselves.
     */
    public static final String MODIFIEDAT = "modifiedat";                           //modifiedat
    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String PUSHAPPLICATIONID = "pushapplicationid";
    public static final String PUSHRESTAPIKEY = "pushrestapikey";
    public static final String METAALBUMLINK = "metaalbumlink";
    public static final String PROGRAMTIMEZONE = "programtimezone";
    public static final String DEVELOPEDBYLINK = "developedbylink";
    public static final String DEVELOPEDBYIMAGE = "developedbyimage";
    public static final String DEVELOPEDBYTEXT = "developedbytext";
    public static final String WEATHERAPIKEY = "weatherapikey";
    public static final String ENABLEBANNER = "enablebanner";
    public static final String ENABLEINTERSTITIAL = "enableinterstitial";
    public static final String ENABLEPUSHPLATFORM = "enablepushplatform";
    public static final String ACTIVEAPP = "activeapp";
    public static final String ACTIVEAPPDESCRIPTION = "activeappdescription";
    public static final String ACTIVEAPPADMOB = "activeappadmob";
    public static final String APIKEYLASTFM = "apikeylastfm";
    public static final String PRIVACYPOLICYTEXT = "privacypolicytext";                       //privacy policy text
    public static final String PRIVACYPOLICYLINK = "privacypolicylink";                       //privacy policy link
    public static final String PRIVACYPOLICYICON = "privacypolicyicon";                       //privacy policy icon
    public static final String RSSDESCRIPTION = "rssdescription";                       //rss description
    public static final String ENABLERECENTLYPLAYED = "enablerecentlyplayed";                       //enable recently played

    public static final String DATABASE_TABLE = "AdministratorArea";

    public AdministratorAreaDM(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public AdministratorAreaDM open() throws SQLException {
        // A new helper is made on each open; getWritableDatabase opens or creates the file and
        // throws if neither works.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the helper and its database, but mDb keeps pointing at the closed handle.
        mDbHelper.close();
    }

    /**
     * Insert (task 0) or update (task 1) an entry in administrator area
     * @param online_id online id
     * @param modifiedAt modification date
     */
    public void manageEntry(int task, String online_id, String modifiedAt, String banner,
                            String interstitial, String pushapplicationid, String pushrestapikey,
                            String metaalbumlink, String programtimezone, String developedbylink,
                            String developedbyimage, String developedbytext, String weatherapikey,
                            String enablebanner, String enableinterstitial, String enablepush,
                            String activeapp, String activeappdescription, String activeappadmob, String apikeylastfm,
                            String privacypolicytext, String privacypolicylink, String privacypolicyicon,
                            String rssdescription, String enablerecentlyplayed){

        // All twenty-four columns are written on every call; a null argument is stored as SQL
        // NULL.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, online_id);
        initialValues.put(MODIFIEDAT, modifiedAt);
        initialValues.put(BANNER, banner);
        initialValues.put(INTERSTITIAL, interstitial);
        initialValues.put(PUSHAPPLICATIONID, pushapplicationid);
        initialValues.put(PUSHRESTAPIKEY, pushrestapikey);
        initialValues.put(METAALBUMLINK, metaalbumlink);
        initialValues.put(PROGRAMTIMEZONE, programtimezone);
        initialValues.put(DEVELOPEDBYLINK, developedbylink);
        initialValues.put(DEVELOPEDBYIMAGE, developedbyimage);
        initialValues.put(DEVELOPEDBYTEXT, developedbytext);
        initialValues.put(WEATHERAPIKEY, weatherapikey);
        initialValues.put(ENABLEBANNER, enablebanner);
        initialValues.put(ENABLEINTERSTITIAL, enableinterstitial);
        initialValues.put(ENABLEPUSHPLATFORM, enablepush);
        initialValues.put(ACTIVEAPP, activeapp);
        initialValues.put(ACTIVEAPPDESCRIPTION, activeappdescription);
        initialValues.put(ACTIVEAPPADMOB, activeappadmob);
        initialValues.put(APIKEYLASTFM, apikeylastfm);
        initialValues.put(PRIVACYPOLICYTEXT, privacypolicytext);
        initialValues.put(PRIVACYPOLICYLINK, privacypolicylink);
        initialValues.put(PRIVACYPOLICYICON, privacypolicyicon);
        initialValues.put(RSSDESCRIPTION, rssdescription);
        initialValues.put(ENABLERECENTLYPLAYED, enablerecentlyplayed);

        // Task 0 inserts with no duplicate check here, task 1 updates, and any other value writes
        // nothing.
        if(task==0){
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if(task==1){
            // Unlike the language-keyed table, rows are matched by online id alone, and the id is
            // placed directly into the clause text.
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID+"="+online_id, null);
        }
    }



    public boolean deleteEntry(String onlineid) {
        // Returns true when at least one row with that id was deleted.
        return mDb.delete(DATABASE_TABLE, ONLINEID+"="+onlineid, null) > 0;
    }


    /**
     * Return the entry date
     * @return entry date
     * @throws SQLException
     */
    public String getEntryDate() throws SQLException {
        Cursor mCursor;

        // Returned unchanged when the table has no rows.
        String date = "0";

        // Distinct values sorted descending and limited to one give the largest stored modifiedat.
        mCursor = mDb.query(true, DATABASE_TABLE,
                new String[] {MODIFIEDAT},
                null, null, null, null, MODIFIEDAT +" DESC", "1");

        if (mCursor != null && mCursor.moveToFirst()) {

            date = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT));

        }

        mCursor.close();
        return date;
    }

    /**
     * Returns the distinct online ids stored in this table, or an empty list when it has no rows.
     */
    public ArrayList<String> getMobileExtraInfoId()
    {
        ArrayList<String> array_list = new ArrayList<>();

        Cursor mCursor = mDb.query(true, DATABASE_TABLE,
                new String[] {ONLINEID}, null, null,
                null, null, null, null);
        if (mCursor.moveToFirst()) {
            do {
                array_list.add(mCursor.getString(0));
            } while (mCursor.moveToNext());
        }

        mCursor.close();

        return array_list;
    }

    public Cursor getInfo() throws SQLException {

        Cursor mCursor;

        // No ordering is given, so with several rows the single row returned is whichever SQLite
        // yields first; the cursor is moved to it before return.
        mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {BANNER,INTERSTITIAL, PUSHAPPLICATIONID,
                                PUSHRESTAPIKEY, METAALBUMLINK, PROGRAMTIMEZONE,
                                DEVELOPEDBYLINK, DEVELOPEDBYIMAGE, DEVELOPEDBYTEXT,
                                WEATHERAPIKEY, ENABLEBANNER, ENABLEINTERSTITIAL,
                                ENABLEPUSHPLATFORM, ACTIVEAPP, ACTIVEAPPDESCRIPTION, ACTIVEAPPADMOB,
                                APIKEYLASTFM, PRIVACYPOLICYTEXT, PRIVACYPOLICYLINK, PRIVACYPOLICYICON, RSSDESCRIPTION, ENABLERECENTLYPLAYED },
                        null, null,
                        null, null, null, "1");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Unlike getInfo, this orders by modifiedat descending, so with several rows it returns the ad
     * and app-activity flags of the newest one.
     */
    public Cursor getInterstitial() throws SQLException {

        Cursor mCursor;

        mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {ENABLEINTERSTITIAL, INTERSTITIAL, ACTIVEAPP,
                        ACTIVEAPPDESCRIPTION, ACTIVEAPPADMOB, ENABLEBANNER},
                        null, null,
                        null, null, MODIFIEDAT +" DESC", "1");

        if (mCursor != null) {
            // The caller gets a cursor on its first row, or an empty one when the table has no
            // rows, and must check that and close it.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Opens the same file name and version number as DBAdapter; with empty onCreate and onUpgrade
     * it neither creates nor migrates any table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        DatabaseHelper(Context context) {
            super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
        }
    }

}
