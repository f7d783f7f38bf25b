/*
 * Stores and reads the interface text for each language in the Languages table of the shared
 * "appdb" SQLite database. Each row pairs a language code and title with one label per screen
 * element, such as home, player, news or the sleep timer. A caller builds the class with a Context
 * and calls open(), which keeps a writable connection in mDb. It then uses manageEntry to insert
 * or update rows during a sync, and the getters to read codes, ids, the newest modification stamp
 * or one language's full label set. Finally it calls close(). Every method except the constructor
 * and open() dereferences mDb or mDbHelper, so open() must run first.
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

public class LanguagesDM {
	
	/**
	 * These are the table and column names used by the insert, update and query calls below; the
	 * cursor from getInfo follows its own projection order, not the order declared here.
	 */
	public static final String DATABASE_TABLE = "Languages";
	public static final String ONLINEID = "onlineid";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String LANGUAGECODE = "language_code";
	public static final String LANGUAGETITLE = "languagetitle";
	public static final String PLAYER = "player";
	public static final String CHARTS = "charts";
	public static final String TOPRATED = "toprated";
	public static final String PROGRAM = "program";
	public static final String PRODUCERS = "producers";
	public static final String PHOTOGALLERY = "photogallery";
	public static final String NOWONAIR = "nowonair";
	/**
	 * The column behind this constant is named "setbtn", not "set".
	 */
	public static final String SET = "setbtn";
	public static final String FUTUREDATE = "futuredate";
	public static final String SLEEPTIMER = "sleeptimer";
	public static final String BROWSE = "browse";
	public static final String HOME = "home";
	public static final String NEWS = "news";
	public static final String MESSAGES = "messages";
	public static final String NOINTERNET = "nointernet";
	public static final String NOGPS = "nogps";
	public static final String GPSDISABLED = "gpsdisabled";
	public static final String UPDATING = "updating";
	public static final String NOITEMS = "noitems";
	public static final String SUBMIT = "submit";
	public static final String LEAVEACOMMENT = "leaveacomment";
	public static final String REPLY = "reply";
	public static final String EMAIL = "email";
	public static final String NAME = "name";
	public static final String NOVOTE = "novote";
	public static final String BYRATE = "byrate";
	public static final String BYVOTES = "byvotes";
	public static final String REC = "rec";
	public static final String PLAY = "play";
	public static final String MAXTEMP = "maxtemp";
	public static final String MINTEMP = "mintemp";
	public static final String HUMIDITY = "humidity";
	public static final String WINDSPEED = "windspeed";
	public static final String LANGUAGES = "languages";
	public static final String SHARINGINFO = "sharinginfo";
	public static final String RECORDINFO = "recordinfo";
	public static final String COMMENTSINFO = "commentsinfo";
	public static final String WAKEUPNOTIFICATION = "wakeupnotification";
	public static final String AUTHORS = "authors";
	public static final String RELATED = "related";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    /**
     * Opens the shared file "appdb" at DBAdapter.DATABASE_VERSION; the create and upgrade
     * callbacks leave the schema untouched, so the queries in this class need the Languages table
     * to already exist in that file.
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
    
    private final Context mCtx;

    public LanguagesDM(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Creates a new helper on each call and opens a writable connection, throwing SQLException if
     * the database cannot be opened; it returns this so construction and opening can be chained.
     */
    public LanguagesDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * open() must have run before this, because until then mDbHelper is null.
     */
    public void close() {
        mDbHelper.close();
    }
    
    /**
     * Builds one language row from the labels given; each argument is stored under the column of
     * the constant with the matching name, so only the signature fixes the argument order.
     */
    public void manageEntry(int task, String onlineId, String modifiedAt, String languagecode, String languagetitle, String home,String browse,
    		String news,String messages,String player, String charts, String toprated, String program, String producers, String photogallery,
            String nowonair,String updating,String nointernet,String noitems,String gpsdisabled,String nogps,String novote,String byrate,String byvotes,
            String sharingInfo,String set,String futuredate,String wakeupnotification,String sleeptimer, String reply, String leaveacomment, String commentsinfo, String name, String email,String submit,
            String recordinfo, String rec,String play,String maxtemp,String mintemp,String humidity,String windspeed,String languages,String authors,String related) {
    	ContentValues values = new ContentValues();
    	values.put(ONLINEID, onlineId);
		values.put(MODIFIEDAT, modifiedAt);
		values.put(LANGUAGECODE, languagecode);
		values.put(LANGUAGETITLE, languagetitle);
		values.put(HOME, home);
		values.put(BROWSE, browse);
		values.put(NEWS, news);
		values.put(MESSAGES, messages);
		values.put(PLAYER, player);
		values.put(CHARTS, charts);
		values.put(TOPRATED, toprated);
		values.put(PROGRAM, program);
		values.put(PRODUCERS, producers);
		values.put(PHOTOGALLERY, photogallery);
		values.put(NOWONAIR, nowonair);
		values.put(UPDATING, updating);
		values.put(NOINTERNET, nointernet);
		values.put(NOITEMS, noitems);
		values.put(GPSDISABLED, gpsdisabled);
		values.put(NOGPS, nogps);
		values.put(NOVOTE, novote);
		values.put(BYRATE, byrate);
		values.put(BYVOTES, byvotes);
        values.put(SHARINGINFO, sharingInfo);
        values.put(SET, set);
        values.put(FUTUREDATE, futuredate);
        values.put(WAKEUPNOTIFICATION, wakeupnotification);
		values.put(REPLY, reply);
		values.put(LEAVEACOMMENT, leaveacomment);
		values.put(COMMENTSINFO, commentsinfo);
		values.put(NAME, name);
		values.put(EMAIL, email);
		values.put(SUBMIT, submit);
		values.put(RECORDINFO, recordinfo);
		values.put(REC, rec);
		values.put(PLAY, play);
		values.put(MAXTEMP, maxtemp);
		values.put(MINTEMP, mintemp);
		values.put(HUMIDITY, humidity);
		values.put(WINDSPEED, windspeed);
		values.put(SLEEPTIMER, sleeptimer);
		values.put(LANGUAGES, languages);
		values.put(AUTHORS, authors);
		values.put(RELATED, related);
		// Task 0 inserts a new row. Task 1 updates only rows where both onlineid and language_code
		// match, so onlineId "5" with code "en" leaves a row "5"/"de" unchanged. Any other task
		// value builds the values and writes nothing.
		if(task==0)
    		mDb.insert(DATABASE_TABLE, null, values);
    	else if(task==1)
    		mDb.update(DATABASE_TABLE, values, ONLINEID+"= ?"+" AND "+LANGUAGECODE+"= ?", new String[]{onlineId,languagecode});
    }
    
    /**
     * Returns the code and title of every row as maps keyed "code" and "title". Rows come in
     * whatever order SQLite returns them, since no sort is given, and an empty table gives an
     * empty list.
     */
    public ArrayList<HashMap<String, String>> getLanguages() {
    	ArrayList<HashMap<String, String>> languages = new ArrayList<HashMap<String, String>>();
		Cursor mLanguagesCursor = mDb.query(DATABASE_TABLE, new String[]{LANGUAGECODE,LANGUAGETITLE},
				null,null,null,null,null);
		if(mLanguagesCursor.moveToFirst()){
    		do{
    			HashMap<String,String> row = new HashMap<String,String>();
    			row.put("code", mLanguagesCursor.getString(0));
    			row.put("title", mLanguagesCursor.getString(1));
    			languages.add(row);
    		}while(mLanguagesCursor.moveToNext());
    	}
		mLanguagesCursor.close();
		return languages;
    }
    
    /**
     * No DISTINCT is used, so a code stored in several rows appears once per row.
     */
    public ArrayList<String> getLanguageCodes() {
    	ArrayList<String> languages = new ArrayList<String>();
		Cursor mLanguagesCursor = mDb.query(DATABASE_TABLE, new String[]{LANGUAGECODE},
				null,null,null,null,null);
		if(mLanguagesCursor.moveToFirst()){
    		do{
    			languages.add(mLanguagesCursor.getString(0));
    		}while(mLanguagesCursor.moveToNext());
    	}
		mLanguagesCursor.close();
		return languages;
    }
    
    /**
     * Finds the largest modifiedat by sorting in descending order and keeping one row; an empty
     * table, or a stored empty string, gives "0".
     */
    public String getEntryDate() throws SQLException {
		String date_modified ="0";
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT},
				null, null, null, null, MODIFIEDAT+" DESC", "1");
		if (mCursor != null && mCursor.moveToFirst()) {
			date_modified = mCursor.getString(mCursor.getColumnIndex(MODIFIEDAT));
		}
		mCursor.close();
		return (date_modified.length()>0 )? date_modified : "0";
	}
    
    /**
     * DISTINCT collapses repeated online ids, so an id stored under two language codes is listed
     * once.
     */
    public ArrayList<String> getLanguagesIds() {
    	ArrayList<String> languages = new ArrayList<String>();
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{ONLINEID}, 
        		null, null, null, null, null, null);
		if(mCursor.moveToFirst()){
    		do{
    			languages.add(mCursor.getString(0));
    		}while(mCursor.moveToNext());
    	}
		mCursor.close();
		return languages;
	}
    
    /**
     * Returns a cursor over at most one row for the code, already moved to that row; the caller
     * owns it and must close it. When nothing matches, there is no current row, so check getCount
     * before reading. Column indexes follow the projection below: 0 is home, 12 is setbtn and 37
     * is languagetitle.
     */
    public Cursor getInfo(String language_code) throws SQLException {
        Cursor mCursor =
                mDb.query(true,DATABASE_TABLE, new String[]{HOME,NEWS,NOINTERNET,NOITEMS,MESSAGES,NOGPS,GPSDISABLED,PLAYER,CHARTS,
        				TOPRATED,PROGRAM,PRODUCERS,SET,FUTUREDATE,WAKEUPNOTIFICATION,SLEEPTIMER,BROWSE,PHOTOGALLERY,NOWONAIR,REPLY,LEAVEACOMMENT,COMMENTSINFO,
        				NAME,EMAIL,SUBMIT,UPDATING,NOVOTE,BYRATE,BYVOTES,REC,PLAY,SHARINGINFO,MAXTEMP,MINTEMP,HUMIDITY,WINDSPEED,RECORDINFO,LANGUAGETITLE,
        				LANGUAGES,AUTHORS,RELATED},
                		LANGUAGECODE + "= ?", 
                		new String[]{String.valueOf(language_code)}, null, null, null, "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Reads the "updating" label for one language and falls back to the English text below when no
     * row has that code; a matching row holding NULL returns null.
     */
    public String getUpdateTitle(String language_code) throws SQLException {
		String updateTitle = "Updating Application Data ...";
    	Cursor mCursor =
                mDb.query(true,DATABASE_TABLE, new String[]{UPDATING},
                		LANGUAGECODE + "= ?", 
                		new String[]{String.valueOf(language_code)}, null, null, null, "1");
        if (mCursor.moveToFirst()) {
            updateTitle = mCursor.getString(0);
        }
        mCursor.close();
        return updateTitle;
	}
}
