package usa.radio.fpcradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class UpdateDM {

    private String TAG = "App";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    public static final String UPDATEID = "updateid";                               //update id
    public static final String APPLICATIONTYPE = "applicationtype";                 //application type
    public static final String APPLICATIONPLAN = "applicationplan";                 //application plan
    public static final String LANGUAGES = "languages";                             //languages

    public static final String DATABASE_TABLE = "UpdateTable";

    public UpdateDM(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public UpdateDM open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Insert (task 0) or update (task 1) the update entry (the table holds one row)
     * @param updateid update id
     * @param applicationtype application type
     * @param applicationplan application plan
     * @param languages languages
     */
    public void manageEntry(int task, String updateid, String applicationtype, String applicationplan, String languages){

        ContentValues initialValues = new ContentValues();
        initialValues.put(UPDATEID, updateid);
        initialValues.put(APPLICATIONTYPE, applicationtype);
        initialValues.put(APPLICATIONPLAN, applicationplan);
        initialValues.put(LANGUAGES, languages);

        if(task==0){
            mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else if(task==1){
            mDb.update(DATABASE_TABLE, initialValues, null, null);
        }
    }

    /**
     * Return the update id
     * @return update id, "0" when there is none
     * @throws SQLException
     */
    public String getUpdateId() throws SQLException {
        Cursor mCursor;

        String updateid = "0";

        mCursor = mDb.query(true, DATABASE_TABLE,
                new String[] {UPDATEID},
                null, null, null, null, null, "1");

        if (mCursor != null && mCursor.moveToFirst()) {

            if (mCursor.getString(0) != null) {
                updateid = mCursor.getString(0);
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return updateid;
    }

    public HashMap<String, String> getApplicationType() throws SQLException {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "");
        map.put("plan", "");
        map.put("languages", "");

        Cursor mCursor = mDb.query(true, DATABASE_TABLE,
                new String[] {APPLICATIONTYPE, APPLICATIONPLAN, LANGUAGES},
                null, null, null, null, null, "1");

        if (mCursor != null && mCursor.moveToFirst()) {

            if (mCursor.getString(0) != null) map.put("type", mCursor.getString(0));
            if (mCursor.getString(1) != null) map.put("plan", mCursor.getString(1));
            if (mCursor.getString(2) != null) map.put("languages", mCursor.getString(2));
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return map;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        DatabaseHelper(Context context) {
            super(context, "appdb", null, DBAdapter.DATABASE_VERSION);
        }
    }

}  // end update DM
