/*
 * Stores and reads gallery rows in the Galleries table of the shared appdb SQLite file, with the
 * same order as GalleriesCategoriesDM: construct, call open, use, call close. Each data method
 * uses mDb, which is null until open runs. manageEntry writes rows keyed by onlineid plus language
 * code and deleteEntry removes them by id. The read methods return the distinct ids, the newest
 * modified date, or a per-language list of string maps whose image entries are prefixed with the
 * app domain.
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

public class GalleriesDM {

	public static final String ONLINEID = "onlineid";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String LANGUAGECODE = "language_code";
	public static final String CATEGORYID = "categoryid";
	public static final String PRIORITY = "priority";
	public static final String IMAGE = "image";
	public static final String SHORTDESCRIPTION = "shortdescription";

	public static final String DATABASE_TABLE = "Galleries";

	/**
	 * Kept only so open can build the helper.
	 */
	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public GalleriesDM(Context ctx) {
		this.mCtx = ctx;
	}

	public GalleriesDM open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// Replaces mDb on each call; any later method call needs at least one successful open
		// first.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Throws a NullPointerException if open was never called.
		mDbHelper.close();
	}

	public void manageEntry(int task, String onlineid, String modifiedat,
			String title, String content, String type, String languagecode,
			String categoryid, String priority, String image,
			String shortdescription) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ONLINEID, onlineid);
		initialValues.put(MODIFIEDAT, modifiedat);
		initialValues.put(TITLE, title);
		initialValues.put(CONTENT, content);
		initialValues.put(TYPE, type);
		initialValues.put(LANGUAGECODE, languagecode);
		initialValues.put(CATEGORYID, categoryid);
		initialValues.put(PRIORITY, priority);
		initialValues.put(IMAGE, image);
		initialValues.put(SHORTDESCRIPTION, shortdescription);

		// Task 0 inserts and task 1 updates the rows matching both onlineid and language code; any
		// other task value builds the values but writes nothing.
		if (task == 0) {
			mDb.insert(DATABASE_TABLE, null, initialValues);
		} else if (task == 1) {
			mDb.update(DATABASE_TABLE, initialValues, ONLINEID + "= ? AND "
					+ LANGUAGECODE + "= ?", new String[] { onlineid,
					languagecode });
		}
	}

	public boolean deleteEntry(String onlineid) {
		// Deletes the rows for this id in every language and returns true if at least one went;
		// String.valueOf turns a null id into the text "null".
		return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?",
				new String[] { String.valueOf(onlineid) }) > 0;
	}
	
	public String getEntryDate() throws SQLException {
		String dateString;
		// Descending sort with limit 1 yields the greatest modifiedat value; an empty table gives
		// the text "0".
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

	public ArrayList<String> getGalleriesIds() {
		ArrayList<String> idsList = new ArrayList<String>();
		// distinct is true, so an id present under several languages is listed once.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE,
				new String[] { ONLINEID }, null, null, null, null, null, null);
		if (mCursor.moveToFirst()) {
			do {
				idsList.add(mCursor.getString(0));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return idsList;
	}

	/**
	 * Returns the galleries of one language, highest priority first and, within equal priority,
	 * greatest modifiedat first. The map keys are title, content, type, catid, online_id, image
	 * and shortdescription, read by position from the projection.
	 */
	public ArrayList<HashMap<String, String>> getGalleriesInfo(
			String userLanguageCode) {
		ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
		Cursor mCursor = mDb.query(DATABASE_TABLE,
				new String[] { TITLE, CONTENT, TYPE, CATEGORYID, ONLINEID,
						IMAGE, SHORTDESCRIPTION }, LANGUAGECODE + "= ?",
						new String[] { String.valueOf(userLanguageCode) }, null, null, PRIORITY
						+ " DESC, " + MODIFIEDAT + " DESC");
		if (mCursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", mCursor.getString(0));
				map.put("content", mCursor.getString(1));
				map.put("type", mCursor.getString(2));
				map.put("catid", mCursor.getString(3));
				map.put("online_id", mCursor.getString(4));
				// The stored value is appended to AppService.getAppDomain(): if that returns D and
				// the column holds /a.jpg, the map gets D/a.jpg.
				map.put("image", AppService.getAppDomain() + mCursor.getString(5));
				map.put("shortdescription", mCursor.getString(6));
				infoList.add(map);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return infoList;
	}

	/**
	 * Opens the shared "appdb" file at DBAdapter's version; both callbacks are empty, so no table
	 * is created or altered here.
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
