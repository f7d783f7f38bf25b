/*
 * Stores banner rows in the Banners table of the shared "appdb" file and picks the ones that are
 * currently live. Sync code uses getEntryDate, getBannersIds, manageEntry and deleteEntry to bring
 * rows in line with incoming data. getInfo and getStartUp then filter by category and by the
 * publishup/publishdown window against the current time. open() must run before any other call
 * because it sets mDb.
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

public class BannersDM {

    public static final String DATABASE_TABLE = "Banners";

    /**
     * The key column here is named "id", not onlineid, so every update, delete and id listing
     * matches on that column.
     */
    public static final String ONLINEID = "id";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String CATID = "catid";
    public static final String CLICKURL = "clickurl";
    public static final String IMAGELINK = "imagelink";
    public static final String PUBLISHUP = "publishup";
    public static final String PUBLISHDOWN = "publishdown";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public BannersDM(Context ctx) {
        mCtx = ctx;
    }

    public BannersDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Type 0 inserts, type 1 overwrites the row whose id matches, and any other value writes
     * nothing.
     */
    public void manageEntry(int type, String onlineid, String modifiedat, String catid, String clickurl, String imagelink, String publishup, String publishdown)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(CATID, catid);
        initialValues.put(CLICKURL, clickurl);
        initialValues.put(IMAGELINK, imagelink);
        initialValues.put(PUBLISHUP, publishup);
        initialValues.put(PUBLISHDOWN, publishdown);

        if (type == 0) {
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if (type == 1) {
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID+"= ?",  new String[]{onlineid});
        }
    }

    public boolean deleteEntry(String id) {
        String where = ONLINEID +"=?";
        int delete = mDb.delete(DATABASE_TABLE, where, new String[]{String.valueOf(id)});
        return delete > 0;
    }

    public ArrayList<String> getBannersIds() {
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
     * Gives the greatest modifiedat value by column order, or "0" for an empty table.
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
     * catId is concatenated into the WHERE text as a number. A banner is kept when publishdown
     * equals '0000-00-00 00:00:00', or when SQLite's datetime('now') (UTC text in YYYY-MM-DD
     * HH:MM:SS form) falls between publishup and publishdown inclusive, compared as text. Rows
     * with a null imagelink are skipped, and each kept image gets the app domain prefixed.
     */
    public ArrayList<HashMap<String, String>> getInfo(int catId)
    {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();
        String sql = CATID + "=" + catId + " AND (" + PUBLISHDOWN + "='0000-00-00 00:00:00' OR " + "(datetime('now') >= " + PUBLISHUP + " AND datetime('now') <= " + PUBLISHDOWN + "))";
        String[] columns = new String[]{IMAGELINK, CLICKURL, ONLINEID};
        Cursor cursor = mDb.query(DATABASE_TABLE, columns, sql, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                if(cursor.getString(0) != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("imagelink", AppService.getAppDomain() + cursor.getString(0));
                    map.put("clickurl", cursor.getString(1));
                    map.put("id", cursor.getString(2));
                    wordList.add(map);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

    /**
     * Applies the same live-window filter to the fixed category 17 and lets SQLite pick one row at
     * random. The ORDER BY argument carries "RANDOM() LIMIT 1", so at most one row is read. The
     * result is an empty map when no banner is live or its imagelink is null or empty.
     */
    public HashMap<String, String> getStartUp()
    {
        HashMap<String, String> map = new HashMap<>();
        String sql = CATID + "=17 AND (" + PUBLISHDOWN + "='0000-00-00 00:00:00' OR " + "(datetime('now') >= " + PUBLISHUP + " AND datetime('now') <= " + PUBLISHDOWN + "))";
        String[] columns = new String[]{IMAGELINK, CLICKURL, ONLINEID};
        Cursor cursor = mDb.query(DATABASE_TABLE, columns, sql, null, null, null, "RANDOM() LIMIT 1");
        if (cursor.moveToFirst()) {
            do {
                String image = cursor.getString(0);
                if(image != null && image.length() > 0) {
                    map = new HashMap<>();
                    map.put("imagelink", AppService.getAppDomain() + cursor.getString(0));
                    map.put("clickurl", cursor.getString(1));
                    map.put("id", cursor.getString(2));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

    /**
     * Opens the shared "appdb" file at DBAdapter.DATABASE_VERSION; both callbacks are empty, so no
     * table is created or changed here.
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

}
