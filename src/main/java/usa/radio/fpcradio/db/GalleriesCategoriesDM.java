/*
 * Stores and reads gallery category rows in the GalleriesCategories table of the shared appdb
 * SQLite file. A caller builds the object with a Context, calls open to get a writable database
 * held in mDb, runs the write and query methods, then calls close. Every data method uses mDb, so
 * calling one before open throws a NullPointerException. Rows are keyed by onlineid plus language
 * code, and the read methods turn them into id lists or lists of string maps.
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

public class GalleriesCategoriesDM {

	public static final String ONLINEID = "onlineid";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String PARENT = "parent";
	public static final String ORDERING = "ordering";
	public static final String LANGUAGECODE = "language_code";
	public static final String NAME = "name";
	public static final String IMAGE = "image";
	
	public static final String DATABASE_TABLE = "GalleriesCategories";
	public static final String DATABASE_TABLE_ITEMS = "Galleries";

	/**
	 * Kept only so open can build the helper; no query uses it directly.
	 */
	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public GalleriesCategoriesDM(Context ctx) {
		this.mCtx = ctx;
	}

	public GalleriesCategoriesDM open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// getWritableDatabase throws an SQLException subclass if the file cannot be opened, and
		// that propagates out of open.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Throws a NullPointerException if open was never called, because mDbHelper is only set
		// there.
		mDbHelper.close();
	}

	public void manageEntry(int task, String onlineid, String modifiedat,
			String parent, String ordering, String languagecode,
			String name, String image) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ONLINEID, onlineid);
		initialValues.put(MODIFIEDAT, modifiedat);
		initialValues.put(PARENT, parent);
		initialValues.put(ORDERING, ordering);
		initialValues.put(LANGUAGECODE, languagecode);
		initialValues.put(NAME, name);
		initialValues.put(IMAGE, image);
		// Task 0 inserts a new row; any other value updates the rows matching both onlineid and
		// language code. For example, task 1 with id "7" and "en" rewrites only the ("7","en")
		// row, so one onlineid can hold one row per language.
		if (task == 0) {
			mDb.insert(DATABASE_TABLE, null, initialValues);
		} else {
			mDb.update(DATABASE_TABLE, initialValues, ONLINEID + "= ? AND "
					+ LANGUAGECODE + "= ?", new String[] { onlineid,
					languagecode });
		}
	}

	public boolean deleteEntry(String onlineid) {
		// Removes the rows with this onlineid in every language, and returns true when at least
		// one row was deleted.
		return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?",
				new String[] { String.valueOf(onlineid) }) > 0;
	}

	public ArrayList<String> getGalleryCategoriesIds() {
		ArrayList<String> idsList = new ArrayList<String>();
		// distinct is true, so an id stored under two languages appears once in the list; an empty
		// table gives an empty list.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { ONLINEID},
				null, null, null, null, null, null);
		if (mCursor.moveToFirst()) {
			do {
				idsList.add(mCursor.getString(0));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return idsList;
	}

	/**
	 * Returns the child categories of one parent in one language, sorted by ordering ascending,
	 * each as a map with keys catid, parent, name and icon, where icon carries the image column.
	 */
	public ArrayList<HashMap<String, String>> getInfo(String userLanguageCode,
			String eparent) {
		ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ONLINEID, PARENT,
				NAME, IMAGE}, "language_code= ? AND parent= ?",
				new String[] { String.valueOf(userLanguageCode), String.valueOf(eparent) },
				null, null, "ordering ASC");
		if (mCursor.moveToFirst()) {
			do {
				// the count is queried but its result is not used
				int counter = 0;
				// The bound pattern wraps the category id in %, so it matches categoryid text that
				// contains the id anywhere; for id 5 the pattern is %5%.
				String query = "SELECT COUNT(*) FROM " + DATABASE_TABLE + " a INNER JOIN " +
						DATABASE_TABLE_ITEMS + " b ON b.categoryid LIKE ?";
				Cursor counterCursor = mDb.rawQuery(query,
						new String[] { "%" + mCursor.getString(0) + "%" });
				if (counterCursor.moveToFirst()) {
					 counter = counterCursor.getInt(0);
				}
				counterCursor.close();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("catid", mCursor.getString(0));
				map.put("parent", mCursor.getString(1));
				map.put("name", mCursor.getString(2));
				map.put("icon", mCursor.getString(3));
				infoList.add(map);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return infoList;
	}

	/**
	 * Same row shape as getInfo, but returns every category of the language regardless of parent
	 * and runs no count query.
	 */
	public ArrayList<HashMap<String, String>> getGalleriesCategories(String userLanguageCode) {
		ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ONLINEID,
				PARENT, NAME, IMAGE }, LANGUAGECODE + "= ?",
				new String[] { String.valueOf(userLanguageCode) }, null, null, ORDERING + " ASC");
		if (mCursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("catid", mCursor.getString(0));
				map.put("parent", mCursor.getString(1));
				map.put("name", mCursor.getString(2));
				map.put("icon", mCursor.getString(3));
				infoList.add(map);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return infoList;
	}

	/**
	 * Sorts modifiedat descending with limit 1 to get the greatest stored value, and returns the
	 * text "0" when the table has no rows.
	 */
	public String getEntryDate() throws SQLException {
		String dateString;
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				MODIFIEDAT }, null, null, null, null, MODIFIEDAT + " DESC", "1");
		if (mCursor != null && mCursor.moveToFirst()) {
			dateString = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT));
		} else {
			dateString = "0";
		}
		mCursor.close();
		return dateString;
	}

	/**
	 * Opens the shared "appdb" file at the version from DBAdapter; onCreate and onUpgrade do
	 * nothing, so this class creates no tables and its queries rely on the tables already being
	 * present in that file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "appdb", null,
					DBAdapter.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
