/*
 * Defines the app's local SQLite schema of 24 tables and creates, rebuilds and opens it. Each
 * table is keyed by an autoincrement id, and most also have onlineid and modifiedat columns. A
 * DBAdapter builds a nested SQLiteOpenHelper subclass that creates all tables as soon as it is
 * constructed. The framework calls onUpgrade when the stored schema version is below
 * DATABASE_VERSION, and that wipes and rebuilds every table. open() stores the writable handle in
 * a static field shared by all DBAdapter instances, and the static dropTables() works on that
 * field, so open() has to run before dropTables().
 */
package usa.radio.fpcradio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Callers construct it with a Context, call open() for a writable database and close() when done.
 * The table-name constants are package-private so other classes in this package can query the same
 * tables.
 */
public class DBAdapter {

    static String TAG = "App";
    public static final String DATABASE_NAME = "appdb";
    /**
     * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open of
     * an older file run onUpgrade, which drops and recreates every table and so discards all
     * stored rows. Example: a file at version 70 opened with 71 triggers onUpgrade(db, 70, 71).
     * The field is a non-final static and is read each time a DatabaseHelper is constructed.
     */
    public static int DATABASE_VERSION = 71;

    static final String TABLE_NAME_PROGRAM = "Program";
    static final String TABLE_NAME_STATIONS = "Stations";
    static final String TABLE_NAME_UPDATE = "UpdateTable";
    static final String TABLE_NAME_ABOUTUS = "AboutUs";
    static final String TABLE_NAME_THEMESTYLE = "ThemeStyle";
    /**
     * GlobalLingual has a name but no CREATE statement. It appears only in the drop list of
     * dropCreateTables, so after a rebuild this table does not exist.
     */
    static final String TABLE_NAME_GLOBALLINGUAL = "GlobalLingual";
    static final String TABLE_NAME_ADMINISTRATORAREA = "AdministratorArea";
    static final String TABLE_NAME_URLS = "Urls";
    static final String TABLE_NAME_BANNERS = "Banners";
    static final String TABLE_NAME_PRODUCERS = "Producers";
    static final String TABLE_NAME_GENERALVIEWS = "GeneralViews";
    static final String TABLE_NAME_GVCATEGORIES = "GVCategories";
    static final String TABLE_NAME_CHARTS = "Charts";
    static final String TABLE_NAME_RECENTLYPLAYED = "RecentlyPlayed";
    static final String TABLE_NAME_STATIONSCATEGORIES = "StationsCategories";
    static final String TABLE_NAME_LANGUAGES = "Languages";
    static final String TABLE_NAME_UNIVERSAL = "Universal";
    static final String TABLE_NAME_GALLERIES = "Galleries";
    static final String TABLE_NAME_GALLERIES_CATEGORIES = "GalleriesCategories";
    static final String TABLE_NAME_AUTHORS = "Authors";
    static final String TABLE_NAME_AUTHORS_CATEGORIES = "AuthorsCategories";
    static final String TABLE_NAME_PRICELIST = "Pricelist";
    static final String TABLE_NAME_PRICELIST_CATEGORIES = "PricelistCategories";
    static final String TABLE_NAME_SETTINGS = "Settings";
    static final String TABLE_NAME_MENU = "Menu";

    /**
     * Shared by every DBAdapter instance. Only open() sets it and dropTables() reads it, so it
     * stays null until some instance calls open(), and a later open() on another instance replaces
     * it.
     */
    static private SQLiteDatabase db;

    // Tables Create Statements
    private static final String CREATE_TABLE_PROGRAM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_PROGRAM + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, modifiedat TEXT, title TEXT, shortdescription TEXT, description TEXT, timestart INTEGER, timeend INTEGER, day TEXT, image TEXT, station TEXT, language_code TEXT, priority TEXT, urls TEXT)";

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so running it against a database that
     * already has the table does nothing and keeps its rows; this lets onCreate run a second time
     * from the DatabaseHelper constructor. Apart from the id key and Program's timestart and
     * timeend integers, every column is TEXT, so flags, priorities and orderings are stored as
     * strings.
     */
    private static final String CREATE_TABLE_STATIONS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_STATIONS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, modifiedat TEXT, name TEXT, moto TEXT, streamingtitle TEXT, " +
            "streaminglink TEXT, codec TEXT, streamingtitle2nd TEXT, streaminglink2nd TEXT, codec2nd TEXT, logo TEXT, priority TEXT, mainrsslink TEXT, " +
            "photogallery TEXT, categoryfiltering TEXT, socialnetworks TEXT, enablerating TEXT, enablerss TEXT, language_code TEXT)";

    private static final String CREATE_TABLE_UPDATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_UPDATE + " (id INTEGER PRIMARY KEY autoincrement, updateid TEXT, " +
            "applicationtype TEXT, applicationplan TEXT, languages TEXT);";

    /**
     * AboutUs, Authors and Pricelist name their language column languagecode, while most other
     * tables use language_code. Queries must use the spelling of the table they target.
     */
    private static final String CREATE_TABLE_ABOUTUS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_ABOUTUS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, languagecode TEXT, phone TEXT, email TEXT, urls TEXT, location TEXT, location_name TEXT, locationraw TEXT, image TEXT, " +
            "photogallery TEXT, videogallery TEXT, title TEXT, description TEXT, shortdescription TEXT)";

    private static final String CREATE_TABLE_THEMESTYLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_THEMESTYLE + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, menutitle TEXT, menubackground TEXT, headertitle TEXT, headerbackground TEXT, " +
            "listtitle TEXT, listbackground TEXT, interstitialbackground TEXT, bannerbackground TEXT, " +
            "mainbackground TEXT, maintitle TEXT, maintheme TEXT, menubackgroundimage TEXT, logobackground TEXT, " +
            "backgroundimage TEXT, blurredbackground TEXT, logo TEXT, mobileplayertheme TEXT, itemtitle TEXT, " +
            "mobileplayerbackground TEXT, itembackground TEXT, menutheme TEXT, mobileheadertheme TEXT, mobileitemtheme TEXT, " +
            "mobilelisttheme TEXT, itembackgroundstrict TEXT)";

    private static final String CREATE_TABLE_ADMINISTRATORAREA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_ADMINISTRATORAREA + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, modifiedat TEXT, " +
            "programtimezone TEXT, pushapplicationid TEXT, pushrestapikey TEXT, metaalbumlink TEXT, apikeylastfm TEXT, " +
            "developedbylink TEXT, developedbyimage TEXT, developedbytext TEXT, weatherapikey TEXT, privacypolicytext TEXT, " +
            "privacypolicylink TEXT, privacypolicyicon TEXT, banner TEXT, interstitial TEXT, rssdescription TEXT, enablebanner TEXT, " +
            "enableinterstitial TEXT, activeapp TEXT, enablepushplatform TEXT, activeappdescription TEXT, activeappadmob TEXT, " +
            "enablerecentlyplayed TEXT)";

    private static final String CREATE_TABLE_URLS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_URLS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, link TEXT, priority TEXT, title TEXT, openinapp TEXT, icon TEXT, language_code TEXT)";

    private static final String CREATE_TABLE_BANNERS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_BANNERS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, catid TEXT, clickurl TEXT, imagelink TEXT, publishup TEXT, publishdown TEXT)";

    private static final String CREATE_TABLE_PRODUCERS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_PRODUCERS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, title TEXT, shortdescription TEXT, description TEXT, " +
            "image TEXT, station TEXT, priority TEXT, language_code TEXT, urls TEXT)";

    private static final String CREATE_TABLE_GENERALVIEWS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_GENERALVIEWS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, title TEXT, shortdescription TEXT, description TEXT, image TEXT, form TEXT, events TEXT, " +
            "eventstart TEXT, eventend TEXT, phone TEXT, email TEXT, location TEXT, rawlocation TEXT, photogallery TEXT, " +
            "videogallery TEXT, priority TEXT, language_code TEXT, category_id TEXT, formtitle TEXT, path TEXT, " +
            "related TEXT, icon TEXT, sliderurl TEXT, urls TEXT, authors TEXT, location_name TEXT)";

    private static final String CREATE_TABLE_GVCATEGORIES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_GVCATEGORIES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, parent TEXT, ordering TEXT, language_code TEXT, name TEXT, image TEXT)";

    /**
     * Unlike most tables, RecentlyPlayed has no onlineid or modifiedat column. Its rows hold only
     * artist, song, station, datemodified and time text.
     */
    private static final String CREATE_TABLE_RECENTLYPLAYED = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_RECENTLYPLAYED + " (id INTEGER PRIMARY KEY autoincrement, artist TEXT, song TEXT, " +
            "station TEXT, datemodified TEXT, time TEXT)";

    private static final String CREATE_TABLE_CHARTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CHARTS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, priority TEXT, artist TEXT, song TEXT, videolink TEXT, stations TEXT)";

    private static final String CREATE_TABLE_STATIONSCATEGORIES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_STATIONSCATEGORIES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, name TEXT, parent TEXT, ordering TEXT, language_code TEXT)";

    private static final String CREATE_TABLE_LANGUAGES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_LANGUAGES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, language_code TEXT, languagetitle TEXT, home TEXT, browse TEXT, " +
            "news TEXT, messages TEXT, player TEXT, charts TEXT, toprated TEXT, program TEXT, " +
            "producers TEXT, photogallery TEXT, nowonair TEXT, updating TEXT, nointernet TEXT, noitems TEXT, " +
            "gpsdisabled TEXT, nogps TEXT, novote TEXT, byrate TEXT, byvotes TEXT, sharinginfo TEXT, setbtn TEXT, futuredate TEXT, wakeupnotification TEXT, " +
            "sleeptimer TEXT, reply TEXT, leaveacomment TEXT, commentsinfo TEXT, name TEXT, email TEXT, submit TEXT, recordinfo TEXT, rec TEXT, play TEXT, " +
            "maxtemp TEXT, mintemp TEXT, humidity TEXT, windspeed TEXT, languages TEXT, authors TEXT, related TEXT)";

    private static final String CREATE_TABLE_UNIVERSAL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_UNIVERSAL + "(id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, modifiedat TEXT, " +
            "urlopeninapp TEXT, location TEXT, phone TEXT, email TEXT, urlicon TEXT, urltitle TEXT, urllink TEXT, " +
            "enableurls TEXT, enableimagetitles TEXT, related TEXT, horizontal_urls TEXT, vertical_urls TEXT, language_code TEXT)";

    private static final String CREATE_TABLE_GALLERIES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_GALLERIES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, language_code TEXT, title TEXT, type TEXT, content TEXT, " +
            "categoryid TEXT, priority TEXT, image TEXT, shortdescription TEXT)";

    private static final String CREATE_TABLE_GALLERIES_CATEGORIES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_GALLERIES_CATEGORIES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, parent TEXT, ordering TEXT, language_code TEXT, name TEXT, image TEXT)";

    private static final String CREATE_TABLE_AUTHORS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_AUTHORS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, languagecode TEXT, title TEXT, shortdescription TEXT, " +
            "image TEXT, urls TEXT, categoryid TEXT, priority TEXT)";

    /**
     * AuthorsCategories and PricelistCategories have onlineid but no modifiedat column, unlike the
     * other category tables.
     */
    private static final String CREATE_TABLE_AUTHORS_CATEGORIES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_AUTHORS_CATEGORIES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "image TEXT, name TEXT, parent TEXT, ordering TEXT, language_code TEXT)";

    private static final String CREATE_TABLE_PRICELIST = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_PRICELIST + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, languagecode TEXT, title TEXT, subtitle TEXT, " +
            "image TEXT, price TEXT, categoryid TEXT, priority TEXT)";

    private static final String CREATE_TABLE_PRICELIST_CATEGORIES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_PRICELIST_CATEGORIES + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "image TEXT, name TEXT, parent TEXT, ordering TEXT, language_code TEXT)";

    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_SETTINGS + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, modifiedat TEXT, " +
            "recordemail TEXT, disqusshortname TEXT, applicationname TEXT, mainrsslink TEXT, homeicon TEXT, " +
            "languagesicon TEXT, browseicon TEXT, enablecomments TEXT, enabledatetime TEXT, enablevideosearch TEXT, enableradio TEXT, " +
            "enablemetadata TEXT, enablecoverart TEXT, enableshare TEXT, enablecharts TEXT, enableprogram TEXT, enablerss TEXT)";

    private static final String CREATE_TABLE_MENU = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_MENU + " (id INTEGER PRIMARY KEY autoincrement, onlineid TEXT, " +
            "modifiedat TEXT, language_code TEXT, item_id TEXT, title TEXT, parent_id TEXT, " +
            "level TEXT, icon TEXT, zoo_application_id TEXT, zoo_category_id TEXT, zoo_item_id TEXT, " +
            "layoutview TEXT, enabledatetime TEXT, ordering TEXT, link TEXT, rsslink TEXT)";

    /**
     * Builds the helper at once, and the helper's constructor already opens the database.
     * Constructing a DBAdapter therefore creates the file and any missing tables even before
     * open() is called.
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Static nested class, so it can be built without an outer instance and the static
     * dropTables() can call dropCreateTables.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // Passing DATABASE_NAME gives a file-backed database, and the null factory selects the
            // default cursor factory.
            super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
            // getWritableDatabase() opens or creates the file and lets the framework call onCreate
            // for a new file or onUpgrade for an older version. The explicit onCreate afterwards
            // runs the IF NOT EXISTS statements on the open handle and adds any table missing from
            // an existing file at the current version. Because this runs in the constructor, a
            // failure to open the database surfaces as an exception from new DBAdapter(...).
            onCreate(getWritableDatabase());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Holds all 24 CREATE statements, one per table except GlobalLingual. A new table
            // needs its statement both here and in dropCreateTables; otherwise it is missing
            // either on fresh installs or after an upgrade.
            List<String> sqlarray = Arrays.asList(
                    CREATE_TABLE_UPDATE,
                    CREATE_TABLE_ABOUTUS,
                    CREATE_TABLE_THEMESTYLE,
                    CREATE_TABLE_ADMINISTRATORAREA,
                    CREATE_TABLE_URLS,
                    CREATE_TABLE_BANNERS,
                    CREATE_TABLE_STATIONS,
                    CREATE_TABLE_PROGRAM,
                    CREATE_TABLE_PRODUCERS,
                    CREATE_TABLE_GENERALVIEWS,
                    CREATE_TABLE_GVCATEGORIES,
                    CREATE_TABLE_RECENTLYPLAYED,
                    CREATE_TABLE_CHARTS,
                    CREATE_TABLE_STATIONSCATEGORIES,
                    CREATE_TABLE_LANGUAGES,
                    CREATE_TABLE_UNIVERSAL,
                    CREATE_TABLE_GALLERIES,
                    CREATE_TABLE_GALLERIES_CATEGORIES,
                    CREATE_TABLE_AUTHORS,
                    CREATE_TABLE_AUTHORS_CATEGORIES,
                    CREATE_TABLE_PRICELIST,
                    CREATE_TABLE_PRICELIST_CATEGORIES,
                    CREATE_TABLE_SETTINGS,
                    CREATE_TABLE_MENU
            );

            // Runs the statements one at a time. None of them declares a foreign key, so their
            // order does not matter. If one fails, execSQL throws SQLException and the remaining
            // statements are not run.
            for (int i=0;i<sqlarray.size();i++) {
                db.execSQL(sqlarray.get(i));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the
            // requested one, so this check passes on each framework call. A direct call with equal
            // or lower versions does nothing.
            if (newVersion > oldVersion) {
                // There is no per-version migration. Any upgrade, whether from 70 or from 1 to 71,
                // discards all rows and recreates the current schema.
                dropCreateTables(db);
            }
        }

        /**
         * Public and static, so code that has only a SQLiteDatabase handle, such as
         * DBAdapter.dropTables(), can reset the whole schema.
         */
        public static void dropCreateTables(SQLiteDatabase db) {
            // Lists 25 names: the 24 created tables plus GlobalLingual, which is dropped here but
            // not recreated below.
            List<String> tablearray = Arrays.asList(
                    TABLE_NAME_UPDATE,
                    TABLE_NAME_ABOUTUS,
                    TABLE_NAME_THEMESTYLE,
                    TABLE_NAME_GLOBALLINGUAL,
                    TABLE_NAME_ADMINISTRATORAREA,
                    TABLE_NAME_URLS,
                    TABLE_NAME_BANNERS,
                    TABLE_NAME_STATIONS,
                    TABLE_NAME_PROGRAM,
                    TABLE_NAME_PRODUCERS,
                    TABLE_NAME_GENERALVIEWS,
                    TABLE_NAME_GVCATEGORIES,
                    TABLE_NAME_RECENTLYPLAYED,
                    TABLE_NAME_CHARTS,
                    TABLE_NAME_STATIONSCATEGORIES,
                    TABLE_NAME_LANGUAGES,
                    TABLE_NAME_UNIVERSAL,
                    TABLE_NAME_GALLERIES,
                    TABLE_NAME_GALLERIES_CATEGORIES,
                    TABLE_NAME_AUTHORS,
                    TABLE_NAME_AUTHORS_CATEGORIES,
                    TABLE_NAME_PRICELIST,
                    TABLE_NAME_PRICELIST_CATEGORIES,
                    TABLE_NAME_SETTINGS,
                    TABLE_NAME_MENU
            );

            for (int i=0;i<tablearray.size();i++) {
                // IF EXISTS keeps the loop going for tables absent from the file, such as
                // GlobalLingual after an earlier rebuild or a table not yet created in an older
                // file.
                db.execSQL("DROP TABLE IF EXISTS " + tablearray.get(i));
            }

            // Same list and order as in onCreate; the two copies must be kept in step by hand.
            List<String> sqlarray = Arrays.asList(
                    CREATE_TABLE_UPDATE,
                    CREATE_TABLE_ABOUTUS,
                    CREATE_TABLE_THEMESTYLE,
                    CREATE_TABLE_ADMINISTRATORAREA,
                    CREATE_TABLE_URLS,
                    CREATE_TABLE_BANNERS,
                    CREATE_TABLE_STATIONS,
                    CREATE_TABLE_PROGRAM,
                    CREATE_TABLE_PRODUCERS,
                    CREATE_TABLE_GENERALVIEWS,
                    CREATE_TABLE_GVCATEGORIES,
                    CREATE_TABLE_RECENTLYPLAYED,
                    CREATE_TABLE_CHARTS,
                    CREATE_TABLE_STATIONSCATEGORIES,
                    CREATE_TABLE_LANGUAGES,
                    CREATE_TABLE_UNIVERSAL,
                    CREATE_TABLE_GALLERIES,
                    CREATE_TABLE_GALLERIES_CATEGORIES,
                    CREATE_TABLE_AUTHORS,
                    CREATE_TABLE_AUTHORS_CATEGORIES,
                    CREATE_TABLE_PRICELIST,
                    CREATE_TABLE_PRICELIST_CATEGORIES,
                    CREATE_TABLE_SETTINGS,
                    CREATE_TABLE_MENU
            );

            // The method starts no transaction itself. When reached through onUpgrade, the
            // framework's upgrade transaction covers it. When reached through dropTables, a
            // failure partway can leave some tables dropped and not yet recreated.
            for (int i=0;i<sqlarray.size();i++) {
                db.execSQL(sqlarray.get(i));
            }
        }
    }

    /**
     * Kept only so the constructor can build the helper from it.
     */
    private final Context context;

    /**
     * Each DBAdapter instance has its own helper, even though the opened handle goes into the
     * shared static db.
     */
    private DatabaseHelper DBHelper;

    //---opens the database---
    public DBAdapter open() throws SQLException
    {
        // While open, the helper hands back the same database object on repeated calls. The handle
        // is stored in the static field, not on this instance, and returning this allows new
        // DBAdapter(ctx).open() in one expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public static void dropTables() throws SQLException
    {
        // Works on whichever handle the last open() call stored. If no instance has called open(),
        // db is null and this throws NullPointerException. On success, every row in every table is
        // lost.
        DatabaseHelper.dropCreateTables(db);
    }

    //---closes the database---
    public void close()
    {
        // Closes the helper's database, but the static db field still refers to that handle. Call
        // open() again before using dropTables().
        DBHelper.close();
    }
}
