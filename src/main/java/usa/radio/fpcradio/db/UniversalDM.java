/*
 * Reads and writes rows of the Universal table in the shared "appdb" database. open must run
 * first, because it creates the helper and the writable database that every other method uses;
 * close releases them. manageEntry writes all fifteen named columns at once, and getUniversalIds
 * lists the distinct online ids. deleteEntry removes rows by online id. getInfo returns the first
 * row for a language as a map whose keys are renamed from the column names.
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

public class UniversalDM {

    private String TAG = "App";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    public static final String ONLINEID = "onlineid";                               //online id
    public static final String MODIFIEDAT = "modifiedat";                           //modified at
    public static final String URLOPENINAPP = "urlopeninapp";                       //url open in app
    public static final String LOCATION = "location";                               //location
    public static final String PHONE = "phone";                                     //phone
    public static final String EMAIL = "email";                                     //email
    public static final String URLICON = "urlicon";                                 //url icon
    public static final String URLTITLE = "urltitle";                               //url title
    public static final String URLLINK = "urllink";                                 //url link
    public static final String ENABLEURLS = "enableurls";                           //enable urls
    public static final String ENABLEIMAGETITLES = "enableimagetitles";             //enable image titles
    public static final String RELATED = "related";                                 //related
    public static final String HORIZONTALURLS = "horizontal_urls";                  //horizontal urls
    public static final String VERTICALURLS = "vertical_urls";                      //vertical urls
    public static final String LANGUAGECODE = "language_code";                      //language code

    public static final String DATABASE_TABLE = "Universal";

    public UniversalDM(Context ctx) {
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
    public UniversalDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database obtained in open. Calling this before open fails
     * because the helper is still null.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Insert (task 0) or update (task 1) an entry in universal DM
     * @param online_id online id
     * @param modifiedAt modification date
     * @param language_code language code
     */
    public void manageEntry(int task, String online_id, String modifiedAt, String urlopeninapp, String location,
                            String phone, String email, String urlicon, String urltitle, String urllink,
                            String enableurls, String enableimagetitles, String related,
                            String horizontal_urls, String vertical_urls, String language_code){

        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, online_id);
        initialValues.put(MODIFIEDAT, modifiedAt);
        initialValues.put(URLOPENINAPP, urlopeninapp);
        initialValues.put(LOCATION, location);
        initialValues.put(PHONE, phone);
        initialValues.put(EMAIL, email);
        initialValues.put(URLICON, urlicon);
        initialValues.put(URLTITLE, urltitle);
        initialValues.put(URLLINK, urllink);
        initialValues.put(ENABLEURLS, enableurls);
        initialValues.put(ENABLEIMAGETITLES, enableimagetitles);
        initialValues.put(RELATED, related);
        initialValues.put(HORIZONTALURLS, horizontal_urls);
        initialValues.put(VERTICALURLS, vertical_urls);
        initialValues.put(LANGUAGECODE, language_code);

        // Any task other than 0 or 1 writes nothing.
        if(task==0){
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if(task==1){
            // The update matches on both online id and language code, so rows with the same online
            // id under other languages are left alone. Both values are rewritten to what they
            // already match.
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID + "= ? AND " + LANGUAGECODE + "= ?", new String[] {online_id, language_code});
        }
    }

    /**
     * Removes the rows for this online id under every language code, and returns true when at
     * least one row was deleted.
     */
    public boolean deleteEntry(String onlineid) {
        return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?", new String[] {onlineid}) > 0;
    }

    public ArrayList<String> getUniversalIds()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        // This is a distinct query, so an online id stored under several language codes is listed
        // once. An empty table gives an empty list.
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

    public HashMap<String, String> getInfo(String languageCode) throws SQLException {

        // columns[i] is read into keys[i], so both arrays must keep the same order and length. For
        // example, the ENABLEURLS column comes back under "enablesocial" and URLLINK under "link".
        String[] columns = new String[] {ENABLEIMAGETITLES, RELATED, PHONE, EMAIL, LOCATION,
                ENABLEURLS, VERTICALURLS, HORIZONTALURLS, URLLINK, URLOPENINAPP, URLTITLE, URLICON};
        String[] keys = new String[] {"enableimagetitles", "related", "phone", "email", "location",
                "enablesocial", "vertical_urls", "horizontal_urls", "link", "openinapp", "title", "image"};

        HashMap<String, String> map = new HashMap<String, String>();
        // Every key starts as an empty string, so callers still get "" rather than a missing key
        // when no row matches the language or a column is null.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], "");
        }

        // The limit of "1" means only the first matching row is read.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, columns,
                LANGUAGECODE + "= ?", new String[] {String.valueOf(languageCode)}, null, null, null, "1");

        if (mCursor != null && mCursor.moveToFirst()) {
            for (int i = 0; i < keys.length; i++) {
                if (mCursor.getString(i) != null) {
                    map.put(keys[i], mCursor.getString(i));
                }
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return map;
    }

    /**
     * Only opens the shared database file at the version DBAdapter defines. Its create and upgrade
     * callbacks do nothing, so this class never creates the Universal table itself.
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

}  // end universal DM
