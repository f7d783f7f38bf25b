/*
 * Mirrors chart entries (artist, song, video link, priority and a stations field) in the Charts
 * table of the shared "appdb" file and turns them into ChartsItem objects. Sync calls use
 * getEntryDate, getChartsIds, manageEntry and deleteEntry, and getChartsInfo then reads the rows
 * back by priority. open() has to be called first so that mDb is set.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import usa.radio.fpcradio.Stations.Charts.ChartsItem;

public class ChartsDM {

    public static final String DATABASE_TABLE = "Charts";

    public static final String ONLINEID = "onlineid";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String ARTIST = "artist";
    public static final String SONG = "song";
    public static final String VIDEOLINK = "videolink";
    public static final String PRIORITY = "priority";
    public static final String STATIONS = "stations";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public ChartsDM(Context ctx) {
        this.mCtx = ctx;
    }

    public ChartsDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Type 0 inserts, type 1 replaces the row with the same onlineid, and any other value writes
     * nothing. The parameter order differs from the column order (priority comes before artist),
     * so callers must pass arguments exactly as declared.
     */
    public void manageEntry(int type, String onlineid, String modifiedat, String priority, String artist, String song, String videolink, String stations)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(ARTIST, artist);
        initialValues.put(SONG, song);
        initialValues.put(PRIORITY, priority);
        initialValues.put(VIDEOLINK, videolink);
        initialValues.put(STATIONS, stations);

        if (type == 0) {
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if (type == 1) {
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID+"= ? ",  new String[]{onlineid});
        }
    }

    public boolean deleteEntry(String id) {
        String where = ONLINEID+"=?";
        int delete = mDb.delete(DATABASE_TABLE, where, new String[]{String.valueOf(id)});
        return delete > 0;
    }

    /**
     * Newest modifiedat by column order, or "0" when no chart rows exist.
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

    public ArrayList<String> getChartsIds() {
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
     * For applicationType "Network", only rows whose stations text contains mountpoint are
     * returned; otherwise all rows are, including when applicationType is null. Results are sorted
     * by priority in descending order, and the distinct query drops rows with identical song,
     * artist and videolink.
     */
    public ArrayList<ChartsItem> getChartsInfo(String mountpoint, String applicationType)
    {
        ArrayList<ChartsItem> wordList = new ArrayList<>();
        String sql;
        String[] columns = new String[]{SONG, ARTIST, VIDEOLINK};
        Cursor cursor;
        if(applicationType != null && applicationType.equals("Network"))
        {
            // A plain substring match: a mountpoint of "abc" also matches a stations value that
            // contains "abcd".
            sql = STATIONS+" LIKE ?";
            cursor = mDb.query(true, DATABASE_TABLE, columns, sql, new String[]{"%" + mountpoint + "%"},
                    null, null, PRIORITY+" DESC", null);
        }
        else
        {
            cursor = mDb.query(true, DATABASE_TABLE, columns, null, null,
                    null, null, PRIORITY+" DESC", null);
        }
        if (cursor.moveToFirst()) {
            do {
                // The selected columns are song, artist and videolink, so index 1 (artist) is
                // passed first and index 0 (song) second to the ChartsItem constructor.
                ChartsItem item = new ChartsItem(cursor.getString(1), cursor.getString(0), cursor.getString(2));
                wordList.add(item);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

    /**
     * Opens the shared "appdb" file at DBAdapter.DATABASE_VERSION with empty callbacks, so it
     * never creates or alters tables.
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
