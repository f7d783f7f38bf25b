/*
 * Drives the app's start-up from the launcher through AppRun.launch, which returns the intent that
 * start-up chose next. Each test then checks the database start-up filled against the rows the
 * backend serves. Tests first change the served data: a renamed row, a bumped update id, a wrong
 * givePermission, an inactive app or an extra language. Then they assert where start-up went and
 * what count() finds in the stored tables. Splash, menu, out-of-service and language screens are
 * built from those intents to check what they show.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

import usa.radio.fpcradio.Languages.LanguagesActivity;
import usa.radio.fpcradio.backend.BackendStandIn;
import usa.radio.fpcradio.db.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Counts rows straight from the app's database file, opened read-write (flag 0) at the path
     * DBAdapter.DATABASE_NAME resolves to. It closes cursor and database before returning, so each
     * call sees the file as it is then. A null where counts the whole table; otherwise it is
     * pasted in as written, so count("Stations", "onlineid = '99'") runs SELECT COUNT(*) FROM
     * Stations WHERE onlineid = '99'.
     */
    static int count(String table, String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DBAdapter.DATABASE_NAME).getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), null);
        // COUNT(*) without GROUP BY yields exactly one row, even for an empty table, so there is
        // always a row to read.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void firstStartFillsEveryTableAndReachesTheMenuThroughTheSplash() throws Exception {
        Intent splash = AppRun.launch(new Intent());
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getStringExtra("imagelink").startsWith(AppRun.backend.baseUrl()));

        JSONObject tables = AppRun.backend.data().getJSONObject("tables");
        // Every served table must have as many stored rows as JSON entries; the table name is the
        // assertion message, so a failure names the table.
        for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
            String table = it.next();
            assertEquals(table, tables.getJSONArray(table).length(), count(table, null));
        }

        MenuActivity menu = AppRun.start(MenuActivity.class);
        ExpandableListView list = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 3);
        assertEquals("Radio", AppService.getApplicationType());
        assertEquals("Network", AppService.getApplicationPlan());
    }

    @Test
    public void aChangedUpdateIdUpdatesInsertsAndDeletesRows() throws Exception {
        BackendStandIn backend = AppRun.backend();
        AppRun.launch(new Intent());
        JSONArray stations = backend.rows("Stations");
        // Three edits to the served Stations: row 0 is renamed, and a copy of row 1 (made through
        // toString so the original is untouched) is appended with onlineid 99. The original row 1
        // is then removed after its name is noted, so the array length ends where it began.
        stations.getJSONObject(0).put("name", "Renamed FM");
        stations.put(new JSONObject(stations.getJSONObject(1).toString()).put("onlineid", "99").put("name", "New FM"));
        String removed = stations.getJSONObject(1).getString("name");
        stations.remove(1);
        backend.bumpUpdateId();

        // After the update id is bumped, the relaunch must show the rename and the onlineid 99
        // row, no row with the removed name, and a total equal to the edited array.
        AppRun.launch(new Intent());
        assertEquals(stations.length(), count("Stations", null));
        assertEquals(1, count("Stations", "name = 'Renamed FM'"));
        assertEquals(1, count("Stations", "onlineid = '99'"));
        assertEquals(0, count("Stations", "name = '" + removed + "'"));
    }

    @Test
    public void offlineKeepsWhatIsStored() throws Exception {
        BackendStandIn backend = AppRun.backend();
        AppRun.launch(new Intent());
        int stored = count("Stations", null);
        backend.rows("Stations").remove(0);
        backend.bumpUpdateId();
        // A null active network makes the device look offline, so the relaunch must still reach
        // the splash screen and leave the stored Stations count as it was, despite the removed row
        // and new update id.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Intent next = AppRun.launch(new Intent());
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stored, count("Stations", null));
    }

    @Test
    public void aWrongGivePermissionLeavesTheDatabaseEmpty() throws Exception {
        // With givePermission changed on the backend side, the launch must leave both UpdateTable
        // and Stations empty.
        AppRun.backend().givePermission = "another-secret";
        AppRun.launch(new Intent());
        assertEquals(0, count("UpdateTable", null));
        assertEquals(0, count("Stations", null));
    }

    @Test
    public void anInactiveAppOpensOutOfServiceWithItsText() throws Exception {
        JSONObject admin = AppRun.backend().rows("AdministratorArea").getJSONObject(0);
        // Switching activeapp to no routes start-up to OutOfServiceActivity, whose title must show
        // that row's activeappdescription.
        admin.put("activeapp", "no");
        Intent next = AppRun.launch(new Intent());
        assertEquals(OutOfServiceActivity.class.getName(), next.getComponent().getClassName());

        OutOfServiceActivity out = Robolectric.buildActivity(OutOfServiceActivity.class, next).setup().get();
        assertEquals(admin.getString("activeappdescription"), ((TextView) out.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void twoLanguagesAskForOneAndTheMenuOpensInIt() throws Exception {
        BackendStandIn backend = AppRun.backend();
        // The first spare Languages row is appended so two languages are served. Tapping list
        // position 1 must store el-GR, start the menu, and make the drawer's first group title
        // that row's home text.
        JSONObject greek = backend.data().getJSONObject("spare").getJSONArray("Languages").getJSONObject(0);
        backend.rows("Languages").put(greek);
        Intent next = AppRun.launch(new Intent());
        assertEquals(LanguagesActivity.class.getName(), next.getComponent().getClassName());

        LanguagesActivity languages = Robolectric.buildActivity(LanguagesActivity.class, next).setup().get();
        ListView list = languages.findViewById(R.id.listView);
        shadowOf(list).performItemClick(1);
        Intent menuIntent = shadowOf(languages).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        assertEquals("el-GR", AppService.getLanguageSelection());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        ExpandableListView drawer = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        assertEquals(greek.getString("home"), ((GroupItem) drawer.getExpandableListAdapter().getGroup(0)).groupTitle);
    }

    @Test
    public void twoLanguagesWithAnEmptyThemeTableStillAskForOne() throws Exception {
        BackendStandIn backend = AppRun.backend();
        backend.rows("Languages").put(backend.data().getJSONObject("spare").getJSONArray("Languages").getJSONObject(0));
        // An empty ThemeStyle table must not stop the chooser from listing both languages.
        backend.data().getJSONObject("tables").put("ThemeStyle", new JSONArray());
        LanguagesActivity languages = Robolectric.buildActivity(LanguagesActivity.class, AppRun.launch(new Intent())).setup().get();
        assertEquals(2, ((ListView) languages.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
