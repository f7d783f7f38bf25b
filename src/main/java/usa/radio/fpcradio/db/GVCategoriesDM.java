/*
 * Keeps the GVCategories table of the shared "appdb" file in step with incoming category data and
 * serves category lookups by language. Sync uses getEntryDate, getGVCategoriesIds, manageEntry and
 * deleteEntry. Reads can list every category, list the children of one parent that have at least
 * one GeneralViews item, or fetch one category by id. Image values come back as stored, with no
 * domain prefix, and open() must run first because it sets mDb.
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

public class GVCategoriesDM {

    public static final String DATABASE_TABLE = "GVCategories";
    public static final String DATABASE_TABLE_ITEMS = "GeneralViews";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String PARENT = "parent";
    public static final String ORDERING = "ordering";
    public static final String LANGUAGECODE = "language_code";
    public static final String ONLINEID = "onlineid";
    private final Context mCtx;
    private final String TAG = "App";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Opens the shared "appdb" file at DBAdapter.DATABASE_VERSION; both callbacks are empty, so
     * the tables are never created or migrated here.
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

    public GVCategoriesDM(Context ctx) {
        this.mCtx = ctx;
    }

    public GVCategoriesDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Type 0 inserts; type 1 overwrites the row matching both onlineid and language_code, so each
     * language version is updated separately. Any other value does nothing.
     */
    public void manageEntry(int type, String online_id, String modifiedAt, String parent, String ordering, String language_code, String name, String image) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONLINEID, online_id);
        initialValues.put(PARENT, parent);
        initialValues.put(ORDERING, ordering);
        initialValues.put(LANGUAGECODE, language_code);
        initialValues.put(NAME, name);
        initialValues.put(MODIFIEDAT, modifiedAt);
        initialValues.put(IMAGE, image);

        if (type == 0) {
            mDb.insert(DATABASE_TABLE, null, initialValues);
        } else if (type == 1) {
            mDb.update(DATABASE_TABLE, initialValues, ONLINEID + "= ? AND " + LANGUAGECODE + "= ?", new String[]{online_id, language_code});
        }
    }

    /**
     * Deletes by onlineid only, which removes the category in every language; returns true when
     * any row was removed.
     */
    public boolean deleteEntry(String id) {
        String where = ONLINEID + "=?";
        int delete = mDb.delete(DATABASE_TABLE, where, new String[]{String.valueOf(id)});
        return delete > 0;
    }

    /**
     * Largest modifiedat value by column order, or "0" for an empty table.
     */
    public String getEntryDate() throws SQLException {
        String entryDate = "0";
        String[] columns = new String[]{MODIFIEDAT};
        String orderBy = MODIFIEDAT + " DESC";
        Cursor cursor = mDb.query(true, DATABASE_TABLE, columns, null, null, null, null, orderBy, "1");
        if (cursor != null && cursor.moveToFirst()) {
            entryDate = cursor.getString(cursor.getColumnIndex(MODIFIEDAT));
        }
        cursor.close();
        return entryDate;
    }

    /**
     * Returns distinct onlineids, so a category stored in several languages is listed once.
     */
    public ArrayList<String> getGVCategoriesIds() {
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
     * Returns every category of one language, whatever its parent, sorted by ORDERING ascending,
     * as maps keyed catid, parent, name and image.
     */
    public ArrayList<HashMap<String, String>> getCategories(String language_code) {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();
        String sql = LANGUAGECODE + "=?";
        String[] columns = new String[]{ONLINEID, PARENT, NAME, IMAGE};
        Cursor cursor = mDb.query(DATABASE_TABLE, columns, sql, new String[]{String.valueOf(language_code)}, null, null, ORDERING + " ASC");
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("catid", cursor.getString(0));
                map.put("parent", cursor.getString(1));
                map.put("name", cursor.getString(2));
                map.put("image", cursor.getString(3));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

    /**
     * Returns the same map shape as getCategories but only for direct children of category, and
     * each candidate row costs an extra COUNT query against GeneralViews.
     */
    public ArrayList<HashMap<String, String>> getInfo(String language_code, String category) {
        ArrayList<HashMap<String, String>> wordList = new ArrayList<>();
        String sql = LANGUAGECODE + "=? AND " + PARENT + "=?";
        String[] columns = new String[]{ONLINEID, PARENT, NAME, IMAGE};
        Cursor cursor = mDb.query(DATABASE_TABLE, columns, sql,
                new String[]{String.valueOf(language_code), String.valueOf(category)}, null, null, ORDERING + " ASC");
        if (cursor.moveToFirst()) {
            do {
                // only categories that have at least one item are listed
                int catnums = 0;
                // The item's category_id is wrapped in commas and matched against ",id,", so only
                // whole ids in its comma-separated list count: id 7 is found in ",5,7," but not in
                // ",17,". Only whether the count is above zero matters.
                String QUERY = "SELECT COUNT(*) FROM " + GVCategoriesDM.DATABASE_TABLE + " a INNER JOIN " + GVCategoriesDM.DATABASE_TABLE_ITEMS + " b ON ',' || b.category_id || ',' LIKE ?";
                Cursor c = mDb.rawQuery(QUERY, new String[]{"%," + cursor.getString(0) + ",%"});
                if (c.moveToFirst()) {
                    catnums = c.getInt(0);
                }
                c.close();
                if (catnums > 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("catid", cursor.getString(0));
                    map.put("parent", cursor.getString(1));
                    map.put("name", cursor.getString(2));
                    map.put("image", cursor.getString(3));
                    wordList.add(map);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

    /**
     * Fetches the category with this onlineid in one language. If several rows match, the map is
     * rebuilt for each row and the last one read is returned; it stays empty when none match.
     */
    public HashMap<String, String> getCategory(String language_code, String catID) {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor;
        String sql = ONLINEID + "=? AND " + LANGUAGECODE + "=?";
        String[] columns = new String[]{ONLINEID, NAME, IMAGE};
        cursor = mDb.query(DATABASE_TABLE, columns, sql, new String[]{String.valueOf(catID), String.valueOf(language_code)},
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                map.put("catid", cursor.getString(0));
                map.put("name", cursor.getString(1));
                map.put("image", cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

}
