/*
 * Stores and reads general view rows in the GeneralViews table of the shared appdb SQLite file and
 * turns them into GeneralViewsItem objects. As in the gallery managers, open must run before any
 * data method, since each uses mDb, and close releases the helper. manageEntry writes a row keyed
 * by onlineid plus language code. The read methods select 24 columns in one fixed order and pass
 * them by position to the GeneralViewsItem constructor, so each projection and its getString
 * indexes must change together. Every read that builds items skips rows whose title is null or
 * empty.
 */
package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;

public class GeneralViewsDM {

	public static final String ONLINEID = "onlineid";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String TITLE = "title";
	public static final String SHORTDESCRIPTION = "shortdescription";	
	public static final String DESCRIPTION = "description";
	public static final String IMAGE = "image";
	public static final String FORM = "form";
	public static final String EVENTS = "events";
	public static final String EVENTSTART = "eventstart";
	public static final String EVENTEND = "eventend";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String LOCATION = "location";
	public static final String RAWLOCATION = "rawlocation";
	public static final String PHOTOGALLERY = "photogallery";
	public static final String VIDEOGALLERY = "videogallery";
	public static final String PRIORITY = "priority";
	public static final String CATEGORYID = "category_id";
	public static final String FORMTITLE = "formtitle";
	public static final String PATH = "path";
	public static final String RELATED = "related";
	public static final String URLS = "urls";
	public static final String SLIDERURL = "sliderurl";
	public static final String AUTHORS = "authors";
	public static final String LOCATIONNAME = "location_name";	
	public static final String LANGUAGECODE = "language_code";
	
	public static final String DATABASE_TABLE = "GeneralViews";

	/**
	 * Kept only so open can build the helper.
	 */
	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private String TAG = "App";

	public GeneralViewsDM(Context ctx) {
		this.mCtx = ctx;
	}

	public GeneralViewsDM open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// Throws an SQLException subclass if the database file cannot be opened; until this
		// succeeds, mDb stays null.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Throws a NullPointerException if open was never called.
		mDbHelper.close();
	}
	
	/**
	 * The parameter order differs from the column order used by the reads, so a new column must be
	 * added both here and in each projection and constructor call.
	 */
	public void manageEntry(int task, String online_id, String modifiedAt, 
			String title, String shortdescription, String description, String image, String form,
			String events, String eventstart, String eventend, String phone, String email, 
			String location, String location_name, String rawlocation, String photogallery, 
			String videogallery, String priority, String language_code, String categoryid, 			
			String formtitle, String path, String related, String urls, String sliderurl,
			String authors) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ONLINEID, online_id);
		initialValues.put(MODIFIEDAT, modifiedAt);
		initialValues.put(TITLE, title);
		initialValues.put(SHORTDESCRIPTION, shortdescription);
		initialValues.put(DESCRIPTION, description);
		initialValues.put(IMAGE, image);
		initialValues.put(FORM, form);
		initialValues.put(EVENTS, events);
		initialValues.put(EVENTSTART, eventstart);
		initialValues.put(EVENTEND, eventend);
		initialValues.put(PHONE, phone);
		initialValues.put(EMAIL, email);
		initialValues.put(LOCATION, location);
		initialValues.put(RAWLOCATION, rawlocation);
		initialValues.put(PHOTOGALLERY, photogallery);
		initialValues.put(VIDEOGALLERY, videogallery);
		initialValues.put(PRIORITY, priority);
		initialValues.put(LANGUAGECODE, language_code);
		initialValues.put(CATEGORYID, categoryid);
		initialValues.put(FORMTITLE, formtitle);
		initialValues.put(PATH, path);
		initialValues.put(RELATED, related);
		initialValues.put(SLIDERURL, sliderurl);
		initialValues.put(URLS, urls);
		initialValues.put(AUTHORS, authors);
		initialValues.put(LOCATIONNAME, location_name);		
		// Task 0 inserts and task 1 updates the row matching both onlineid and language code; any
		// other value writes nothing.
		if (task == 0) {
			mDb.insert(DATABASE_TABLE, null, initialValues);
		} else if (task == 1) {
			mDb.update(DATABASE_TABLE, initialValues, ONLINEID + "= ? AND "
					+ LANGUAGECODE + "= ?", new String[] { online_id,
					language_code });
		}
	}

	public boolean deleteEntry(String onlineid) {
		// Deletes this id's rows in every language; returns true when at least one row was
		// removed.
		return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?",
				new String[] { String.valueOf(onlineid) }) > 0;
	}
	
	public String getEntryDate() throws SQLException {
		String dateString;
		// Descending sort with limit 1 picks the greatest stored modifiedat; an empty table gives
		// the text "0".
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { MODIFIEDAT },
				null, null, null, null, MODIFIEDAT + " DESC", "1");
		if (mCursor != null && mCursor.moveToFirst()) {
			dateString = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT));
		} else {
			dateString = "0";
		}
		mCursor.close();
		return dateString;
	}
	
	public ArrayList<String> getGeneralViewsIds() {
		ArrayList<String> idsList = new ArrayList<String>();
		// distinct is true, so an id stored under several languages appears once.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { ONLINEID },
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
	 * Returns the items of one language whose category list holds categoryId, optionally limited
	 * to those whose events text contains selectedDate.
	 */
	public ArrayList<GeneralViewsItem> getGvInfo(String userLanguageCode, 
			String categoryId, String selectedDate) {
		ArrayList<GeneralViewsItem> infoList = new ArrayList<GeneralViewsItem>();
		Cursor mCursor;
		// A null or empty date takes the else branch, which applies no events filter.
		if (selectedDate != null && selectedDate.length() > 0) {
			// Both sides are wrapped in commas so only whole ids in a comma-separated list match:
			// category_id "3,12" becomes ",3,12," and matches %,12,% but not %,1,%. The events
			// test is a plain substring match on the date, and this branch sorts by priority
			// alone.
			mCursor = mDb.query(DATABASE_TABLE, new String[] { ONLINEID, MODIFIEDAT,
					TITLE, SHORTDESCRIPTION, DESCRIPTION, IMAGE, FORM, EVENTS, EVENTSTART, 
					EVENTEND, PHONE, EMAIL, LOCATION, RAWLOCATION, PHOTOGALLERY, VIDEOGALLERY, 
					FORMTITLE, PATH, RELATED, CATEGORYID,  SLIDERURL, URLS, AUTHORS, LOCATIONNAME }, 					
					LANGUAGECODE + "= ? AND ',' || " + CATEGORYID + 
					" || ',' LIKE ? AND " + EVENTS + " LIKE ?",
					new String[] { String.valueOf(userLanguageCode), "%," + categoryId + ",%",
					"%" + selectedDate + "%" }, null, null, PRIORITY + " DESC");
		} else {
			// Without a date, rows sort by priority descending and then by modifiedat descending.
			mCursor = mDb.query(DATABASE_TABLE, new String[] { ONLINEID, MODIFIEDAT,
					TITLE, SHORTDESCRIPTION, DESCRIPTION, IMAGE, FORM, EVENTS, EVENTSTART, 
					EVENTEND, PHONE, EMAIL, LOCATION, RAWLOCATION, PHOTOGALLERY, VIDEOGALLERY,
					FORMTITLE, PATH, RELATED, CATEGORYID,  SLIDERURL, URLS, AUTHORS, LOCATIONNAME }, 
					LANGUAGECODE + "= ? AND ',' || " + CATEGORYID + 
					" || ',' LIKE ?", new String[] { String.valueOf(userLanguageCode), "%," + categoryId + ",%" },
					null, null, PRIORITY + " DESC, " +
					MODIFIEDAT + " DESC");
		}
		if (mCursor.moveToFirst()) {
			do {
				String title = mCursor.getString(2);
				// Rows with a null or empty title are skipped, so the list can be shorter than the
				// cursor.
				if (title != null && title.length() > 0) {
					// Indexes 0 to 23 follow the projection order: 0 is onlineid, 2 is title, 19
					// is category_id and 23 is location_name.
					GeneralViewsItem generalViewsItem = new GeneralViewsItem(mCursor.getString(0), 
							mCursor.getString(1), mCursor.getString(2), mCursor.getString(3),
							mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), 
							mCursor.getString(7), mCursor.getString(8), mCursor.getString(9), 
							mCursor.getString(10), mCursor.getString(11), mCursor.getString(12), 
							mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
							mCursor.getString(16), mCursor.getString(17), mCursor.getString(18), 
							mCursor.getString(19), mCursor.getString(20), mCursor.getString(21), 
							mCursor.getString(22), mCursor.getString(23));
					infoList.add(generalViewsItem);		
				}	
			} while (mCursor.moveToNext());
		}		
		mCursor.close();
		return infoList;
	}

	/**
	 * Same columns, filter on title and sort as the no-date branch of getGvInfo, but returns every
	 * item of the language regardless of category.
	 */
	public ArrayList<GeneralViewsItem> getInfo(String userLanguageCode) {
		ArrayList<GeneralViewsItem> infoList = new ArrayList<GeneralViewsItem>();
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ONLINEID, MODIFIEDAT,
				TITLE, SHORTDESCRIPTION, DESCRIPTION, IMAGE, FORM, EVENTS, EVENTSTART, 
				EVENTEND, PHONE, EMAIL, LOCATION, RAWLOCATION, PHOTOGALLERY, VIDEOGALLERY, 
				FORMTITLE, PATH, RELATED, CATEGORYID,  SLIDERURL, URLS, AUTHORS, LOCATIONNAME }, 				
				LANGUAGECODE + "= ?", new String[] { String.valueOf(userLanguageCode) },
				null, null, PRIORITY + 
				" DESC, " + MODIFIEDAT + " DESC");
		if (mCursor.moveToFirst()) {
			do {
				String title = mCursor.getString(2);
				if (title != null && title.length() > 0) {
					GeneralViewsItem generalViewsItem = new GeneralViewsItem(mCursor.getString(0), 
							mCursor.getString(1), mCursor.getString(2), mCursor.getString(3),
							mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), 
							mCursor.getString(7), mCursor.getString(8), mCursor.getString(9), 
							mCursor.getString(10), mCursor.getString(11), mCursor.getString(12), 
							mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
							mCursor.getString(16), mCursor.getString(17), mCursor.getString(18), 
							mCursor.getString(19), mCursor.getString(20), mCursor.getString(21), 
							mCursor.getString(22), mCursor.getString(23));
					infoList.add(generalViewsItem);		
				}	
			} while (mCursor.moveToNext());
		}		
		mCursor.close();
		return infoList;
	}

	public GeneralViewsItem getItemInfo(String userLanguageCode, String itemId) {
		// This placeholder of 24 empty strings is what callers get when no row matches or every
		// matching row has an empty title.
		GeneralViewsItem generalViewsItem = new GeneralViewsItem("", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		// Unlike the list reads, this query has no ORDER BY, so the row order it returns is up to
		// SQLite.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] {ONLINEID, MODIFIEDAT, TITLE,
	    		SHORTDESCRIPTION, DESCRIPTION, IMAGE, FORM, EVENTS, EVENTSTART, EVENTEND, PHONE, EMAIL, 
	    		LOCATION, RAWLOCATION, PHOTOGALLERY, VIDEOGALLERY, FORMTITLE, PATH, RELATED, 
	    		CATEGORYID,  SLIDERURL, URLS, AUTHORS, LOCATIONNAME}, LANGUAGECODE + "= ? AND onlineid = ?",
				new String[] { String.valueOf(userLanguageCode), String.valueOf(itemId) }, null, 
				null, null);
		// If several rows match, the last one read that has a non-empty title replaces the earlier
		// ones.
		if (mCursor.moveToFirst()) {
			do {
				String title = mCursor.getString(2);
				if (title != null && title.length() > 0) {
					generalViewsItem = new GeneralViewsItem(mCursor.getString(0), 
							mCursor.getString(1), mCursor.getString(2), mCursor.getString(3),
							mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), 
							mCursor.getString(7), mCursor.getString(8), mCursor.getString(9), 
							mCursor.getString(10), mCursor.getString(11), mCursor.getString(12), 
							mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
							mCursor.getString(16), mCursor.getString(17), mCursor.getString(18), 
							mCursor.getString(19), mCursor.getString(20), mCursor.getString(21), 
							mCursor.getString(22), mCursor.getString(23));
				}	
			} while (mCursor.moveToNext());
		}		
		mCursor.close();
		return generalViewsItem;
	}

	/**
	 * Opens the shared "appdb" file at DBAdapter's version; onCreate and onUpgrade are empty, so
	 * the GeneralViews table must already exist in that file.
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
