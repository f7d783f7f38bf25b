/*
 * Reads and writes author category rows in the shared SQLite file "appdb". Each category stores a
 * parent id, a sort value and a language code, so callers can walk the tree one level at a time.
 * open() must run before any other method because it is what sets mDb, and close() releases the
 * helper. getInfo checks the Authors table and returns only categories that at least one author
 * points to, with each image path prefixed by the app domain.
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

public class AuthorsCategoriesDM {

    public static final String DATABASE_TABLE = "AuthorsCategories";
    public static final String DATABASE_TABLE_ITEMS = "Authors";
    public static final String IMAGE = "image";
    public static final String PARENT = "parent";
    public static final String ORDERING = "ordering";
    public static final String LANGUAGECODE = "language_code";
    public static final String ONLINEID = "onlineid";
    public static final String NAME = "name";
    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    public AuthorsCategoriesDM(Context ctx){
        this.mCtx = ctx;
    }

    public AuthorsCategoriesDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Removes every category row in all languages; nothing is left until createEntry is called
     * again for each row.
     */
    public void deleteFrom() {
        mDb.execSQL("DELETE FROM AuthorsCategories");
    }

    /**
     * Inserts without checking for an existing onlineid, so calling it twice for one category
     * stores two rows; returns the new row id, or -1 when the insert fails.
     */
    public long createEntry(String online_id, String name, String parent, String ordering, String language_code, String image) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, online_id);
        initialValues.put(NAME, name);
        initialValues.put(PARENT, parent);
        initialValues.put(ORDERING, ordering);
        initialValues.put(LANGUAGECODE, language_code);
        initialValues.put(IMAGE, image);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Opens the shared "appdb" file at DBAdapter.DATABASE_VERSION; both callbacks are empty, so
     * this helper never creates or alters the tables used here.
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

    /**
     * Finds the category whose onlineid equals catID and returns that row's PARENT as parent_id
     * and its own NAME as parent_name; the map stays empty when no row matches.
     */
    public HashMap<String, String> getParentInfo(String catID) {
        HashMap<String, String> map = new HashMap<>();
        String sql = ONLINEID + "=?";
        String[] columns = new String[]{ONLINEID, NAME, PARENT};
        Cursor cursor = mDb.query(true, DATABASE_TABLE, columns, sql, new String[]{String.valueOf(catID)},
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            map.put("parent_id", cursor.getString(cursor.getColumnIndex(PARENT)));
            map.put("parent_name", cursor.getString(cursor.getColumnIndex(NAME)));
        }
        cursor.close();
        return map;
    }

    /**
     * Lists the direct children of parent in one language as maps keyed id, name and parent_id,
     * sorted by ORDERING ascending; the distinct query merges rows identical in all three columns.
     */
    public ArrayList<HashMap<String, String>> getParentCategory(String parent, String language_code) {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();
        String sql = LANGUAGECODE + "=? AND " + PARENT + "=?";
        String[] columns = new String[]{ONLINEID, NAME, PARENT};
        Cursor cursor = mDb.query(true, DATABASE_TABLE, columns, sql,
                new String[]{String.valueOf(language_code), String.valueOf(parent)},
                null, null, ORDERING +" ASC", null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(0));
                map.put("name", cursor.getString(1));
                map.put("parent_id", cursor.getString(2));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

    /**
     * Returns the children of category in one language, in ORDERING order, running an extra COUNT
     * query for each row and keeping the row only when some author references it.
     */
    public ArrayList<HashMap<String, String>> getInfo(String language_code, String category)
    {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();
        String sql = LANGUAGECODE + "=? AND " + PARENT + "=?";
        String[] columns = new String[]{ONLINEID, PARENT, NAME, IMAGE};
        Cursor cursor = mDb.query(DATABASE_TABLE, columns, sql,
                new String[]{String.valueOf(language_code), String.valueOf(category)}, null, null, ORDERING + " ASC");
        if (cursor.moveToFirst()) {
            do {
                // only categories that have at least one author are listed
                int catnums = 0;
                // Both sides are wrapped in commas so only whole ids inside the author's
                // comma-separated categoryid match: for id 3, ",13,30," does not contain ",3," but
                // ",2,3," does. Only whether the count is above zero is used.
                String QUERY = "SELECT COUNT(*) FROM " + AuthorsCategoriesDM.DATABASE_TABLE + " a INNER JOIN " + AuthorsCategoriesDM.DATABASE_TABLE_ITEMS + " b ON ',' || b."+ AuthorsDM.CATEGORYID +" || ',' LIKE ?";
                Cursor c = mDb.rawQuery(QUERY, new String[]{"%," + cursor.getString(0) + ",%"});
                if(c.moveToFirst()) {
                   catnums = c.getInt(0);
                }
                c.close();
                if (catnums > 0)
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("catid", cursor.getString(0));
                    map.put("parent", cursor.getString(1));
                    map.put("name", cursor.getString(2));
                    map.put("image", AppService.getAppDomain()+cursor.getString(3));
                    wordList.add(map);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

}
