/*
 * Reads and writes the AboutUs table of the shared SQLite database file "appdb". Callers must call
 * open() before any other method, since all of them use the database handle it sets, and call
 * close() when done. manageEntry inserts or updates one row per online id and language code,
 * getEntryDate returns the newest modification value, getAboutUsId lists the ids, and getInfo
 * returns a cursor on one row, chosen by language where one is given. The helper's onCreate and
 * onUpgrade are empty, so this class never creates the table and relies on it already existing in
 * that file.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AboutUsDM {

    private String TAG = "App";

    /**
     * Both are null until open(); calling close() or any query first throws a
     * NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Column names of the table; writes and reads use the same constants, so they must match the
     * existing schema.
     */
    public static final String ONLINEID = "onlineid";                               //online id
    public static final String MODIFIEDAT = "modifiedat";                           //modified at
    public static final String LANGUAGECODE = "languagecode";                       //language code
    public static final String PHONE = "phone";                                     //phone
    public static final String EMAIL = "email";                                     //email
    public static final String URLS = "urls";                                       //urls
    public static final String LOCATION = "location";                               //location
    public static final String IMAGE = "image";                                     //image
    public static final String PHOTOGALLERY = "photogallery";                       //photo gallery
    public static final String VIDEOGALLERY = "videogallery";                       //video gallery
    public static final String LOCATIONRAW = "locationraw";                         //location raw
    public static final String TITLE = "title";                                     //title
    public static final String SHORTDESCRIPTION = "shortdescription";               //shortdescription
    public static final String DESCRIPTION = "description";                         //description
    public static final String LOCATIONNAME = "location_name";                      //location_name

    public static final String DATABASE_TABLE = "AboutUs";

    public AboutUsDM(Context ctx) {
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
    public AboutUsDM open() throws SQLException {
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
     * Insert (task 0) or update (task 1) an entry in about us DM
     * @param online_id online id
     * @param modifiedAt modification date
     * @param languagecode language code
     */
    public void manageEntry(int task, String online_id, String modifiedAt, String languagecode,
                            String phone, String email, String urls,
                            String location, String location_name, String image, String photogallery,
                            String videogallery, String locationraw, String title, String shortdescription, String description){

        // All fifteen columns are written on every call; a null argument is stored as SQL NULL.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, online_id);
        initialValues.put(MODIFIEDAT, modifiedAt);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(PHONE, phone);
        initialValues.put(EMAIL, email);
        initialValues.put(URLS, urls);
        initialValues.put(LOCATION, location);
        initialValues.put(IMAGE, image);
        initialValues.put(PHOTOGALLERY, photogallery);
        initialValues.put(VIDEOGALLERY, videogallery);
        initialValues.put(LOCATIONRAW, locationraw);
        initialValues.put(TITLE, title);
        initialValues.put(SHORTDESCRIPTION, shortdescription);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(LOCATIONNAME, location_name);

        // Task 0 inserts with no duplicate check here, task 1 updates, and any other value writes
        // nothing.
        if(task==0){
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if(task==1){
            // The update matches both online id and language code through bound arguments, so one
            // id can hold a separate row for each language.
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID + "= ? AND " + LANGUAGECODE + "= ?", new String[] {online_id, languagecode});
        }
    }



    public boolean deleteEntry(String onlineid) {
        // Removes every row with that id, across all languages, and returns true if at least one
        // row went; the id is placed directly into the clause text.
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

        // Distinct values sorted descending and limited to one give the largest stored modifiedat,
        // ordered by SQLite's comparison of the stored values.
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
     * Distinct query, so an id stored for several languages appears only once in the list.
     */
    public ArrayList<String> getAboutUsId()
    {
        ArrayList<String> array_list = new ArrayList<String>();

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

    public Cursor getInfo(String userLanguageCode) throws SQLException {

        Cursor mCursor;

        // A null or empty code skips the language filter and returns whichever single row the
        // query yields first.
        if(userLanguageCode!=null && userLanguageCode.length()>0){

            mCursor = mDb.query(true, DATABASE_TABLE,
                    new String[] {PHONE,EMAIL, URLS,LOCATION,
                            IMAGE, PHOTOGALLERY, VIDEOGALLERY,
                            LOCATIONRAW, TITLE, SHORTDESCRIPTION,
                            DESCRIPTION, LOCATIONNAME},
                    LANGUAGECODE+"= ?", new String[] {userLanguageCode}, null, null, null, "1");

        }
        else {

            mCursor = mDb.query(true, DATABASE_TABLE,
                    new String[] {PHONE,EMAIL, URLS,LOCATION,
                            IMAGE, PHOTOGALLERY, VIDEOGALLERY,
                            LOCATIONRAW, TITLE, SHORTDESCRIPTION,
                            DESCRIPTION, LOCATIONNAME},
                    null, null, null, null, null, "1");

        }

        if (mCursor != null) {
            // The cursor is returned already moved to its first row; with no match it is empty,
            // and the caller must check that and close it.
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

}  // end about us DM
