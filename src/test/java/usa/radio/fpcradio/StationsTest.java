/*
 * Exercises the menu's station screens on a phone-sized MenuActivity: the home list, search,
 * sharing, favourites, category browsing, and each station page's tabs, programme and producers.
 * Helpers read list rows by building each adapter view, tap rows by their shown text, and pick
 * pager tabs by the titles in StationFragment.CONTENT. They run the main looper after each action
 * so fragment transactions land before anything is read. MenuActivity.fm and the tab list are
 * static, so leave() and restore() clear the content frame and the default time zone after every
 * test. spare() adds extra served rows before the menu is started.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import usa.radio.fpcradio.Browse.BrowseFragment;
import usa.radio.fpcradio.Galleries.PhotoGalleryFragment;
import usa.radio.fpcradio.News.NewsFragment;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.Stations.Charts.ChartsFragment;
import usa.radio.fpcradio.Stations.Player.PlayerFragment;
import usa.radio.fpcradio.Stations.Producers.ProducersFragment;
import usa.radio.fpcradio.Stations.Program.ProgramFragment;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.Stations.StationsListFragment;
import usa.radio.fpcradio.Stations.TopRated.TopRatedFragment;
import usa.radio.fpcradio.WebView.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Captured once when the class loads, so restore() can undo the New York and Tokyo zones the
     * programme tests set.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The menu screen as on a phone. */
    static MenuActivity start() throws Exception {
        return AppRun.start(MenuActivity.class);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted fragment commits and list updates
        // are finished before a view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment content() {
        idle();
        // The idle first means a fragment committed by the previous click is already in the frame.
        return MenuActivity.fm.findFragmentById(R.id.content_frame);
    }

    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.listView);
    }

    static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter with no recycled view, so the data can be read
        // without laying out the list; the view is not attached to the list.
        return list.getAdapter().getView(i, null, list);
    }

    static List<String> column(ListView list, int id) {
        ArrayList<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list without one yields an empty column
        // instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps the row whose view id shows text and returns what the content frame then holds. */
    static Fragment tap(ListView list, int id, String text) {
        // Uses the first row that shows the text; when none does, the assertion fails with the
        // text as its message. The position is passed as both position and id of the click.
        int i = column(list, id).indexOf(text);
        assertTrue(text, i >= 0);
        list.performItemClick(row(list, i), i, i);
        return content();
    }

    /** Selects the station page's tab of that title and returns its fragment. */
    static <T extends Fragment> T tab(StationFragment station, String title, Class<T> type) {
        ViewPager pager = station.getView().findViewById(R.id.pager);
        // CONTENT holds the page's tab titles in pager order, so a title's index is the page to
        // select.
        pager.setCurrentItem(StationFragment.CONTENT.indexOf(title));
        idle();
        // After idling, the child fragment manager holds the created tab fragments; the first of
        // the wanted class is returned, and if there is none the error names the title.
        for (Fragment f : station.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + title);
    }

    /** Serves data.json's spare rows of these tables too (each test has its own stand-in). */
    void spare(String... tables) throws Exception {
        // Appends each spare row of each named table to the rows served for that table; the tests
        // call it before start(), so the extra rows are in place when the menu starts.
        JSONObject data = AppRun.backend().data();
        for (String table : tables) {
            JSONArray extra = data.getJSONObject("spare").getJSONArray(table);
            for (int i = 0; i < extra.length(); i++) AppRun.backend.rows(table).put(extra.get(i));
        }
    }

    /** Takes the test's station page out of its window: the pagers of an earlier test's screens read the same static tab lists. */
    static void leave() {
        // fm stays null until some test has built a menu. Popping with a null name and the
        // inclusive flag empties the whole back stack, and the fragment still in the frame is then
        // removed at once.
        if (MenuActivity.fm != null) {
            MenuActivity.fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment f = MenuActivity.fm.findFragmentById(R.id.content_frame);
            if (f != null) MenuActivity.fm.beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
    }

    @After
    public void restore() throws Exception {
        leave();
        // Runs after every test, so the next test starts from the zone the JVM began with.
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void theStationListShowsEachStationAndOpensItsPage() throws Exception {
        start();
        Fragment home = content();
        assertTrue(home instanceof StationsListFragment);
        // The base data serves three stations, in this order, with these mottos.
        assertEquals(Arrays.asList("FPC Radio One", "FPC Jazz", "FPC Talk"), column(list(home), R.id.name));
        assertEquals(Arrays.asList("Hits all day long", "Jazz and blues", "News and talk"), column(list(home), R.id.moto));
        // With only these three rows the search button is hidden; searchFindsStationsByName adds
        // the spare stations and expects it to be shown.
        assertEquals(View.GONE, home.getView().findViewById(R.id.fab).getVisibility());

        assertTrue(tap(list(home), R.id.name, "FPC Jazz") instanceof StationFragment);
        assertEquals("FPC Jazz", MenuActivity.mTitle.getText().toString());
        // Opening a station also sets the title bar and the selected station, whose onlineid is 2
        // for FPC Jazz.
        assertEquals("2", AppService.getSelectedStation().get("onlineid"));
    }

    @Test
    public void searchFindsStationsByName() throws Exception {
        spare("Stations");
        start();
        Fragment home = content();
        View fab = home.getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.searchLayout).getVisibility());

        ((SearchView) home.getView().findViewById(R.id.searchView)).setQuery("fpc c", false);
        // Setting the query "fpc c" on the search view must leave only the two spare stations it
        // matches, in list order.
        assertEquals(Arrays.asList("FPC Classic", "FPC Country"), column(list(home), R.id.name));
        tap(list(home), R.id.name, "FPC Country");
        assertEquals("FPC Country", MenuActivity.mTitle.getText().toString());
    }

    @Test
    public void shareSendsTheStationAndTheShortStoreLink() throws Exception {
        MenuActivity menu = start();
        // Row 1 is FPC Jazz; its share button starts a chooser whose wrapped send intent carries
        // name, motto and a Google Play link.
        row(list(content()), 1).findViewById(R.id.shareBtn).performClick();
        Intent chooser = AppRun.next(menu);
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("FPC Jazz - Jazz and blues\nGoogle Play: http://tinyurl.com/"));
    }

    @Test
    public void favouritesViewListsTheMarkedStations() throws Exception {
        MenuActivity menu = start();
        ListView all = list(content());
        row(all, 0).findViewById(R.id.favoriteBtn).performClick();
        row(all, 2).findViewById(R.id.favoriteBtn).performClick();
        // Marking rows 0 and 2 stores their onlineids as one comma-joined string under favorites
        // in prefs3ds, here 1 then 3.
        assertEquals("1,3", menu.getSharedPreferences("prefs3ds", Context.MODE_PRIVATE).getString("favorites", ""));

        MenuActivity.favoritesImg.performClick();
        ListView favourites = list(content());
        assertEquals(Arrays.asList("FPC Radio One", "FPC Talk"), column(favourites, R.id.name));

        // a favourite opens with the same tabs as from the full list
        StationFragment station = (StationFragment) tap(favourites, R.id.name, "FPC Radio One");
        // A favourite opened from this list must still offer the News tab.
        assertTrue(StationFragment.CONTENT.contains(AppService.news));
        tab(station, AppService.news, NewsFragment.class);

        MenuActivity.fm.popBackStackImmediate();
        favourites = list(content());
        // Unmarking in the favourites view drops the row at once: row 1 (FPC Talk) goes, then
        // unmarking row 0 empties the list and raises the noitems toast.
        row(favourites, 1).findViewById(R.id.favoriteBtn).performClick();
        assertEquals(Arrays.asList("FPC Radio One"), column(favourites, R.id.name));
        row(favourites, 0).findViewById(R.id.favoriteBtn).performClick();
        assertEquals(0, favourites.getAdapter().getCount());
        assertEquals(AppService.noitems, ShadowToast.getTextOfLatestToast());

        // A second click on the favourites button brings back the full list of three.
        MenuActivity.favoritesImg.performClick();
        assertEquals(3, list(content()).getAdapter().getCount());
    }

    @Test
    public void stationPageHasTheTabsItsDataEnablesInOrder() throws Exception {
        start();
        StationFragment station = (StationFragment) tap(list(content()), R.id.name, "FPC Radio One");
        // FPC Radio One's data enables every optional tab, in this order; Community and the page
        // after it come from the station's links.
        assertEquals(Arrays.asList(AppService.player, AppService.charts, AppService.toprated, AppService.program,
                AppService.producers, AppService.news, "Community", AppService.photogalleryTitle), StationFragment.CONTENT);
        tab(station, AppService.player, PlayerFragment.class);
        tab(station, AppService.charts, ChartsFragment.class);
        tab(station, AppService.toprated, TopRatedFragment.class);
        tab(station, AppService.program, ProgramFragment.class);
        tab(station, AppService.producers, ProducersFragment.class);
        tab(station, AppService.news, NewsFragment.class);
        WebViewFragment web = tab(station, "Community", WebViewFragment.class);
        // The Community tab is a web page given the served social page's URL as its link argument.
        assertEquals(AppRun.backend.baseUrl() + "pages/social.html", web.getArguments().getString("link"));
        tab(station, AppService.photogalleryTitle, PhotoGalleryFragment.class);
    }

    @Test
    public void tabsFollowTheStationsRatingChartsAndLinks() throws Exception {
        start();
        // Compared with FPC Radio One, FPC Talk's page has no charts, top rated or photo gallery
        // tab, and a Website tab after Community.
        tap(list(content()), R.id.name, "FPC Talk");
        // rating "no", no charts row names station 3, two social links
        assertEquals(Arrays.asList(AppService.player, AppService.program, AppService.producers, AppService.news,
                "Community", "Website"), StationFragment.CONTENT);
    }

    @Test
    public void browseWalksTheCategoriesDownToTheirStations() throws Exception {
        MenuActivity menu = start();
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ExpandableListView drawer = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        // The drawer group titled browse is found by index, then clicked through its flat list
        // position, as a tap on it would be.
        int group = 0;
        while (!((GroupItem) drawer.getExpandableListAdapter().getGroup(group)).groupTitle.equals(AppService.browse)) group++;
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);

        Fragment browse = content();
        assertTrue(browse instanceof BrowseFragment);
        // First the top-level categories, then Music's sub-categories.
        assertEquals(Arrays.asList("Music", "Talk"), column(list(browse), R.id.name));
        browse = tap(list(browse), R.id.name, "Music");
        assertEquals(Arrays.asList("Pop and Rock", "Jazz"), column(list(browse), R.id.name));

        // a category without sub-categories lists the stations whose categoryfiltering names it
        browse = tap(list(browse), R.id.name, "Jazz");
        // The list holds stations rather than categories here; the back button returns to Music's
        // sub-categories.
        assertEquals(Arrays.asList("FPC Jazz"), column(list(browse), R.id.name));
        browse.getView().findViewById(R.id.backBtn).performClick();
        browse = content();
        assertEquals(Arrays.asList("Pop and Rock", "Jazz"), column(list(browse), R.id.name));
        browse = tap(list(browse), R.id.name, "Pop and Rock");
        assertEquals(Arrays.asList("FPC Radio One"), column(list(browse), R.id.name));
        tap(list(browse), R.id.name, "FPC Radio One");
        assertEquals("FPC Radio One", MenuActivity.mTitle.getText().toString());
    }

    /** The programme time zone's hh:mm today, shown in the device's zone as a 24-hour clock. */
    static String local(int minutes) {
        // Builds today's date at that many minutes past midnight in London. For example, 599 gives
        // hour 599 / 60 = 9 and minute 599 % 60 = 59, so 09:59. That instant is then converted to
        // the default zone and formatted as 24-hour HH:mm.
        ZonedDateTime london = ZonedDateTime.of(LocalDate.now(), LocalTime.of(minutes / 60, minutes % 60), ZoneId.of("Europe/London"));
        return london.withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    static ListView day(ProgramFragment program, String day) {
        ViewPager pager = program.getView().findViewById(R.id.pagerProgram);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // There is no break, so the last page with that title is selected; idling then lets
            // the pager create its fragments.
            if (pager.getAdapter().getPageTitle(i).equals(day)) pager.setCurrentItem(i);
        }
        idle();
        for (Fragment f : program.getChildFragmentManager().getFragments()) {
            // A day's page is found through its nameday argument, not its pager index.
            if (day.equals(f.getArguments().getString("nameday"))) return list(f);
        }
        throw new AssertionError("no day " + day);
    }

    static List<String> days(ProgramFragment program) {
        ViewPager pager = program.getView().findViewById(R.id.pagerProgram);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) out.add(pager.getAdapter().getPageTitle(i).toString());
        return out;
    }

    @Test
    public void programShowsEachDaysShowsInLocalTimeAndOpensThem() throws Exception {
        // With New York as the default zone, the shown times differ from London's, so the
        // conversion is checked. The 24-hour setting fixes the clock format the rows use.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MenuActivity menu = start();
        Settings.System.putString(menu.getContentResolver(), Settings.System.TIME_12_24, "24");
        StationFragment station = (StationFragment) tap(list(content()), R.id.name, "FPC Radio One");
        ProgramFragment program = tab(station, AppService.program, ProgramFragment.class);
        assertEquals(7, days(program).size());
        int today = ((ViewPager) program.getView().findViewById(R.id.pagerProgram)).getCurrentItem();
        // The pager opens on today's weekday name as EEEE formats it in the default locale.
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), days(program).get(today));

        ListView monday = day(program, "Monday");
        assertEquals(Arrays.asList("Breakfast Show", "Non-stop Hits"), column(monday, R.id.title));
        // The breakfast show runs from 360 to 599 minutes, 06:00 to 09:59 London time, and is
        // shown as two local times joined by a spaced dash.
        String breakfast = local(360) + " - " + local(599);
        assertEquals(breakfast, column(monday, R.id.time).get(0));
        assertEquals(Arrays.asList("Weekend Chart", "Non-stop Hits"), column(day(program, "Saturday"), R.id.title));

        monday = day(program, "Monday");
        // Tapping the first Monday show starts NewsItemActivity with the day's list, position 0
        // and source program. The item's date text is the same local time range.
        monday.performItemClick(row(monday, 0), 0, 0);
        Intent item = AppRun.next(menu);
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("program", item.getStringExtra("src"));
        assertEquals(0, item.getIntExtra("position", -1));
        NewsItem show = ((ArrayList<NewsItem>) item.getSerializableExtra("list")).get(0);
        assertEquals("Breakfast Show", show.getTitle());
        assertEquals(breakfast, show.getCdate());
    }

    @Test
    public void programHasATabOnlyForDaysWithShows() throws Exception {
        spare("Stations", "Program");
        // Only the days named by FPC Classic's spare programme rows get a tab, ordered from
        // Sunday.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MenuActivity menu = start();
        Settings.System.putString(menu.getContentResolver(), Settings.System.TIME_12_24, "24");
        StationFragment station = (StationFragment) tap(list(content()), R.id.name, "FPC Classic");
        ProgramFragment program = tab(station, AppService.program, ProgramFragment.class);
        // day "7" is Sunday, "2,4" Tuesday and Thursday
        assertEquals(Arrays.asList("Sunday", "Tuesday", "Thursday"), days(program));
        assertEquals(Arrays.asList("Sunday Concert"), column(day(program, "Sunday"), R.id.title));
        // The Thursday show spans 1140 to 1259 minutes, 19:00 to 20:59 London time.
        assertEquals(Arrays.asList(local(1140) + " - " + local(1259)), column(day(program, "Thursday"), R.id.time));
    }

    @Test
    public void producersListTheStationsProducersAndOpenThem() throws Exception {
        MenuActivity menu = start();
        StationFragment station = (StationFragment) tap(list(content()), R.id.name, "FPC Radio One");
        ListView producers = list(tab(station, AppService.producers, ProducersFragment.class));
        assertEquals(Arrays.asList("Anna Smith"), column(producers, R.id.title));
        assertEquals(Arrays.asList("Breakfast Show host"), column(producers, R.id.description));

        // The producer opens in NewsItemActivity as a program item; the entry at the passed
        // position keeps its HTML description.
        producers.performItemClick(row(producers, 0), 0, 0);
        Intent item = AppRun.next(menu);
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("program", item.getStringExtra("src"));
        NewsItem producer = ((ArrayList<NewsItem>) item.getSerializableExtra("list")).get(item.getIntExtra("position", -1));
        assertEquals("<p>Anna has hosted mornings since 2015.</p>", producer.getDescription());
    }
}
