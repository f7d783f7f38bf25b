/*
 * Keeps the Authors table of the shared "appdb" file in step with incoming author records and
 * reads it back for display. A sync pass can fetch the newest modifiedat value and the stored ids,
 * then insert, update or delete single rows through manageEntry and deleteEntry. open() must be
 * called first because it sets mDb, and close() releases it.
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

public class AuthorsDM {

    public static final String DATABASE_TABLE = "Authors";

    public static final String ONLINEID = "onlineid";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String LANGUAGECODE = "languagecode";
    public static final String TITLE = "title";
    public static final String SHORTDESCRIPTION = "shortdescription";
    public static final String IMAGE = "image";
    public static final String URLS = "urls";
    public static final String CATEGORYID = "categoryid";
    public static final String PRIORITY = "priority";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Opens the shared "appdb" file at DBAdapter.DATABASE_VERSION; its callbacks are empty, so
     * opening it never creates or alters tables.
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

    public AuthorsDM(Context ctx) {
        this.mCtx = ctx;
    }

    public AuthorsDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Type 0 inserts a new row, and type 1 overwrites the row matching both onlineid and language
     * code; any other type builds the values but writes nothing. No result is returned, so the
     * caller cannot tell whether a row changed.
     */
    public void manageEntry(int type, String onlineid, String modifiedat, String language_code, String title, String shortdescription, String image, String urls, String categoryid, String priority)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(LANGUAGECODE, language_code);
        initialValues.put(TITLE, title);
        initialValues.put(SHORTDESCRIPTION, shortdescription);
        initialValues.put(IMAGE, image);
        initialValues.put(URLS, urls);
        initialValues.put(CATEGORYID, categoryid);
        initialValues.put(PRIORITY, priority);

        if (type == 0) {
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if (type == 1) {
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID+"= ? AND " + LANGUAGECODE + "= ?", new String[]{onlineid, language_code});
        }
    }

    /**
     * Matches on onlineid alone, so every language version of the author is removed; returns true
     * when at least one row was deleted.
     */
    public boolean deleteEntry(String id) {
        String where = ONLINEID+"=?";
        int delete = mDb.delete(DATABASE_TABLE, where, new String[]{String.valueOf(id)});
        return delete > 0;
    }

    /**
     * Collects each distinct onlineid, in no set order, so an author stored in two languages
     * appears once.
     */
    public ArrayList<String> getAuthorsIds() {
        String[] columns = new String[]{ONLINEID};
        ArrayList<String> idsList = new ArrayList<>();
        Cursor cursor = mDb.query(true, DATABASE_TABLE, columns, null, null,
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                idsList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return idsList;
    }

    /**
     * Returns the largest modifiedat value by the column's sort order, or "0" when the table has
     * no rows.
     */
    public String getEntryDate() throws SQLException {
        String entryDate = "0";
        String[] columns = new String[]{MODIFIEDAT};
        String orderBy = MODIFIEDAT + " DESC";
        Cursor cursor = mDb.query(true, DATABASE_TABLE, columns, null, null, null, null, orderBy, "1");
        if (cursor != null && cursor.moveToFirst()) {
            entryDate =  cursor.getString(cursor.getColumnIndex(MODIFIEDAT));
        }
        cursor.close();
        return entryDate;
    }

    /**
     * Lists all authors of one language, with the highest priority first and titles in
     * alphabetical order within equal priority. Each image is the app domain plus the stored path,
     * and categoryid is the raw text that AuthorsCategoriesDM.getInfo matches whole ids against.
     */
    public ArrayList<HashMap<String, String>> getInfo(String language_code)
    {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();
        String sql = LANGUAGECODE + "=?";
        String[] columns = new String[]{IMAGE, TITLE, SHORTDESCRIPTION, URLS, CATEGORYID, ONLINEID};
        Cursor cursor = mDb.query(DATABASE_TABLE, columns, sql, new String[]{String.valueOf(language_code)}, null, null, PRIORITY+" DESC, "+TITLE+" ASC");
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("image", AppService.getAppDomain()+cursor.getString(0));
                map.put("title", cursor.getString(1));
                map.put("shortdescription", cursor.getString(2));
                map.put("urls", cursor.getString(3));
                map.put("categoryid", cursor.getString(4));
                map.put("online_id", cursor.getString(5));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }


}
