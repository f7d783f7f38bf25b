/*
 * Robolectric tests that drive MenuActivity through AppRun, which starts the app and exposes a
 * backend whose JSON data ("tables", "messages") the app reads. Tests edit that data before
 * calling start() to steer what the drawer, toolbar, home screen and banners show. Helpers find
 * the drawer's ExpandableListView, read its group titles, tap an entry by title and child index,
 * and report the class name of the fragment in content_frame and its string arguments. Every tap
 * idles the main looper, so fragment transactions have committed before anything is asserted.
 * Several assertions read static fields of MenuActivity and AppService (mTitle, advCnt, adsList),
 * so they reflect the menu created most recently.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import usa.radio.fpcradio.GeneralViews.GeneralViewsItemActivity;
import usa.radio.fpcradio.Languages.LanguagesActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * JSON text of the tables, captured by the first tables() call in a test before any edit;
     * JUnit builds a fresh MenuTest for each test, so it starts null every time.
     */
    private String savedTables;

    /** The app as a phone starts it: launcher, splash, menu, and the AppService the launcher asks for. */
    private MenuActivity start() throws Exception {
        return AppRun.start(MenuActivity.class);
    }

    /** The stand-in's tables, to change for one test (its own stand-in); savedTables keeps the sample data. */
    private JSONObject tables() throws Exception {
        // getJSONObject returns the object held inside the data, not a copy, so a put on the
        // result changes the data itself.
        JSONObject tables = AppRun.backend().data().getJSONObject("tables");
        // Only the first call takes the snapshot, so later calls made after edits never overwrite
        // the unedited text.
        if (savedTables == null) savedTables = tables.toString();
        return tables;
    }

    private static ExpandableListView drawer(MenuActivity menu) {
        // The search is scoped to nav_view because content fragments can hold their own view with
        // id listView, as the favourites test shows.
        return menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
    }

    private static List<String> groups(MenuActivity menu) {
        ArrayList<String> titles = new ArrayList<>();
        // Casting to GroupItem assumes every drawer group is a GroupItem; the adapter is asked
        // afresh on each pass.
        for (int g = 0; g < drawer(menu).getExpandableListAdapter().getGroupCount(); g++) {
            titles.add(((GroupItem) drawer(menu).getExpandableListAdapter().getGroup(g)).groupTitle);
        }
        return titles;
    }

    /** Opens the drawer and taps an entry (a group, or a child of group when child >= 0). */
    private static void tap(MenuActivity menu, String group, int child) {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ExpandableListView list = drawer(menu);
        // The title must be in the drawer; indexOf gives -1 otherwise.
        int g = groups(menu).indexOf(group);
        // A packed position carries group and child together; getFlatListPosition turns it into
        // the row index of the visible list, which depends on which groups are expanded, so a
        // child can be tapped only while its group is open.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(g) : ExpandableListView.getPackedPositionForChild(g, child);
        // The id argument is the group index for a group and the child index for a child.
        list.performItemClick(null, list.getFlatListPosition(packed), child < 0 ? g : child);
        // Runs the pending main-looper work, including the fragment transaction the click started,
        // so screen() sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String screen(MenuActivity menu) {
        Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Null while content_frame holds no fragment.
        return f == null ? null : f.getClass().getSimpleName();
    }

    private static String arg(MenuActivity menu, String key) {
        // Expects a fragment with arguments in content_frame; it is used only right after entries
        // that open a web page.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getString(key);
    }

    @Test
    public void drawerListsHomeBrowseTheMenuRowsAndThePrivacyPolicy() throws Exception {
        MenuActivity menu = start();

        // Builds the expected drawer order from the backend's Menu rows rather than hard-coding
        // titles.
        ArrayList<JSONObject> level1 = new ArrayList<>();
        JSONArray rows = AppRun.backend.rows("Menu");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Only level-1 rows in en-GB become groups; rows of other levels or languages are left
            // out.
            if (row.getString("level").equals("1") && row.getString("language_code").equals("en-GB")) level1.add(row);
        }
        // ordering is compared as text, so "10" sorts before "2"; the expected list follows the
        // same rule.
        level1.sort((a, b) -> a.optString("ordering").compareTo(b.optString("ordering")));
        ArrayList<String> expected = new ArrayList<>(Arrays.asList("Home", "Browse"));
        for (JSONObject row : level1) expected.add(row.optString("title"));
        expected.add("Privacy Policy");
        assertEquals(expected, groups(menu));
        // More has two children, and the second, index 1, is Song Requests.
        int more = groups(menu).indexOf("More");
        assertEquals(2, drawer(menu).getExpandableListAdapter().getChildrenCount(more));
        assertEquals("Song Requests", ((ChildItem) drawer(menu).getExpandableListAdapter().getChild(more, 1)).childTitle);
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() throws Exception {
        MenuActivity menu = start();
        String base = AppRun.backend.baseUrl();
        // Each pair is a drawer title and the simple class name of the fragment it must show; Home
        // comes last, so the menu ends back on the station list.
        String[][] screens = {
                {"Browse", "BrowseFragment"}, {"Radio Player", "StationFragment"}, {"Recently Played", "RecentlyPlayedFragment"},
                {"Send a Voice Message", "RecordFragment"}, {"Alarm Clock", "AlarmFragment"}, {"Weather", "WeatherFragment"},
                {"Latest News", "NewsFragment"}, {"Contact Form", "WebViewFragment"}, {"About Us", "AboutFragment"},
                {"Community Page", "WebViewFragment"}, {"Events and Places", "GViewsListFragment"},
                {"Events Calendar", "GViewsCalendarFragment"}, {"Venues Map", "GViewsMapFragment"},
                {"Photo Galleries", "PhotoGalleryListFragment"},
                {"Concert Photos", "PhotoGalleryListItemsFragment"}, {"Studio Tour", "PhotoGalleryFragment"},
                {"Video Gallery", "WebViewDataFragment"}, {"Our Team", "AuthorsListFragment"}, {"Guest Hosts", "AuthorsFragment"},
                {"Advertising Rates", "PricelistListFragment"}, {"Merchandise", "PricelistFragment"},
                {"Privacy Policy", "WebViewFragment"}, {"Home", "StationsListFragment"}};
        for (String[] entry : screens) {
            tap(menu, entry[0], -1);
            // The drawer title is the assertion message, naming the entry that failed.
            assertEquals(entry[0], entry[1], screen(menu));
            // Web-page entries pass the full page address to the fragment under the key "link".
            if (entry[0].equals("Contact Form")) assertEquals(base + "pages/contact.html", arg(menu, "link"));
            if (entry[0].equals("Community Page")) assertEquals(base + "pages/social.html", arg(menu, "link"));
            if (entry[0].equals("Privacy Policy")) assertEquals(base + "api/privacy.html", arg(menu, "link"));
            while (shadowOf(menu).getNextStartedActivity() != null) ;
        }
        // entries that open an activity: the outside website, a one-item catalogue, one general-views item
        tap(menu, "Our Website", -1);
        // These entries start an activity instead of swapping the fragment; AppRun.next yields the
        // intent the menu started.
        assertEquals(base + "pages/website.html", AppRun.next(menu).getDataString());
        tap(menu, "Interviews", -1);
        Intent item = AppRun.next(menu);
        assertEquals(GeneralViewsItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("4", item.getStringExtra("categoryId"));
        tap(menu, "Our Story", -1);
        assertEquals(GeneralViewsItemActivity.class.getName(), AppRun.next(menu).getComponent().getClassName());
    }

    @Test
    public void groupWithChildrenExpandsAndCollapsesWithAnimationAndItsChildrenOpenTheirScreens() throws Exception {
        MenuActivity menu = start();
        ExpandableListView list = drawer(menu);
        int more = groups(menu).indexOf("More");
        String shown = screen(menu);
        // The group is scrolled into view before the click, so its expansion is animated.
        list.setSelectedGroup(more);   // scrolled into sight: only a group on screen is animated
        shadowOf(Looper.getMainLooper()).idle();

        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The click on the group row toggles its expansion.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(more)), more);
        assertTrue(list.isGroupExpanded(more));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(more));   // one growing view stands for the children
        // Moving the looper clock one second on lets the animation finish, after which the two
        // real children replace the single growing view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(more));
        // Expanding a group leaves the current screen as it was.
        assertEquals(shown, screen(menu));

        // With More open, its children can be tapped by index: 0 is the news list, 1 the
        // song-request page.
        tap(menu, "More", 0);
        assertEquals("NewsFragment", screen(menu));
        tap(menu, "More", 1);
        assertEquals("WebViewFragment", screen(menu));
        assertEquals(AppRun.backend.baseUrl() + "pages/requests.html", arg(menu, "link"));

        // A second click on the open group starts the collapse.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(more)), more);
        assertTrue(list.isGroupExpanded(more));   // stays open while the children shrink
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(more));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The group closes only once the shrinking animation has run.
        assertFalse(list.isGroupExpanded(more));
    }

    @Test
    public void languagesEntryWithASecondLanguageOpensTheLanguageChoice() throws Exception {
        // Appends the first language of the backend's "spare" section to the Languages table, so
        // the app sees two languages.
        tables().getJSONArray("Languages").put(AppRun.backend.data().getJSONObject("spare").getJSONArray("Languages").get(0));
        // The chosen language is stored in prefs3ds before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs3ds", 0).edit().putString("language", "en-GB").commit();
        MenuActivity menu = start();

        // Languages comes right after Home (0) and Browse (1).
        assertEquals(2, groups(menu).indexOf("Languages"));
        tap(menu, "Languages", -1);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(LanguagesActivity.class.getName(), intent.getComponent().getClassName());
        // The started activity gets both languages as a serializable list.
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("languages")).size());
        // The menu finishes itself after handing over to the language choice.
        assertTrue(menu.isFinishing());
    }

    /**
     * Restarts the app with the given application type and plan and only the first `stations`
     * stations of the unedited sample list.
     */
    private MenuActivity startAs(String type, String plan, int stations) throws Exception {
        JSONObject update = tables().getJSONArray("UpdateTable").getJSONObject(0);
        update.put("applicationtype", type).put("applicationplan", plan);
        // Stations are copied from savedTables, not from the live tables, because an earlier case
        // in the same test may already have cut the list down: after a case with 1 station, a case
        // with 3 still finds three. Asking for more stations than the sample holds makes get(i)
        // throw a JSONException.
        JSONArray all = new JSONObject(savedTables).getJSONArray("Stations"), kept = new JSONArray();
        for (int i = 0; i < stations; i++) kept.put(all.get(i));
        tables().put("Stations", kept);
        // The update id changes after the edits, before the app is started again.
        AppRun.backend.bumpUpdateId();
        return start();
    }

    @Test
    public void galleryEntryTakesItsOwnCategoryNotOneWhoseIdHoldsItsDigits() throws Exception {
        // Gallery 2's category id contains the same digit as Concert Photos' category, so a match
        // on contained digits would pick it up as well.
        tables().getJSONArray("Galleries").getJSONObject(2).put("categoryid", "14");   // Backstage: not category 4
        MenuActivity menu = start();
        tap(menu, "Concert Photos", -1);
        // Only the galleries of the entry's own category count; with one gallery the list is
        // skipped.
        assertEquals("PhotoGalleryFragment", screen(menu));   // its one gallery, Summer Concert 2024, opens directly
    }

    @Test
    public void homeOpensTheStationListForARadioNetworkAndTheDrawerHomeReturnsToIt() throws Exception {
        MenuActivity menu = start();
        // With the sample data the home screen is the station list.
        assertEquals("StationsListFragment", screen(menu));
        tap(menu, "About Us", -1);
        tap(menu, "Home", -1);
        assertEquals("StationsListFragment", screen(menu));
    }

    @Test
    public void homeFollowsTheApplicationTypeAndPlan() throws Exception {
        // Each case is application type, plan, number of stations kept, and the expected home
        // fragment; the same fragment must come back after leaving via Privacy Policy and tapping
        // Home.
        String[][] cases = {
                {"Radio", "Network", "1", "StationFragment"}, {"Radio", "Single", "3", "StationFragment"},
                {"Radio", "Network", "0", "AboutFragment"}, {"News", "Single", "3", "NewsFragment"},
                {"Universal", "Single", "3", "UniversalEnergiaBannersFragment"}};
        for (String[] c : cases) {
            MenuActivity menu = startAs(c[0], c[1], Integer.parseInt(c[2]));
            String what = Arrays.toString(c);
            assertEquals(what, c[3], screen(menu));
            tap(menu, "Privacy Policy", -1);
            tap(menu, "Home", -1);
            assertEquals(what, c[3], screen(menu));
            // The player icon shows only for type Radio with at least one station:
            // {"Radio","Network","0"} hides it, {"Radio","Single","3"} shows it.
            assertEquals(what, !c[2].equals("0") && c[0].equals("Radio"), menu.findViewById(R.id.playerImg).getVisibility() == View.VISIBLE);
            // The title is the station's name when home is a single station's page, and the app
            // name otherwise.
            assertEquals(what, c[3].equals("StationFragment") ? "FPC Radio One" : "FPC Radio", MenuActivity.mTitle.getText().toString());
        }
    }

    @Test
    public void toolbarShowsTitleSubtitleAndTheMessagesIconThatOpensTheMessages() throws Exception {
        MenuActivity menu = start();
        // The messages icon is set after messages load in the background, so the test polls with
        // waitFor.
        AppRun.waitFor(() -> menu.findViewById(R.id.messagesImg).getVisibility() == View.VISIBLE);
        assertEquals("FPC Radio", MenuActivity.mTitle.getText().toString());
        // The home screen has no subtitle; opening a station fills it with the station's tagline.
        assertEquals(View.GONE, MenuActivity.mSubTitle.getVisibility());
        // Title colour comes from the theme settings the app loaded.
        assertEquals(Color.parseColor("#ffffff"), MenuActivity.mTitle.getCurrentTextColor());

        tap(menu, "Radio Player", -1);
        assertEquals("FPC Radio One", MenuActivity.mTitle.getText().toString());
        assertEquals("Hits all day long", MenuActivity.mSubTitle.getText().toString());

        menu.findViewById(R.id.messagesImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MessagesFragment", screen(menu));
    }

    @Test
    public void messagesIconHiddenWhenThereAreNoMessages() throws Exception {
        // An empty messages array means nothing to show, so the icon ends up GONE rather than
        // VISIBLE.
        AppRun.backend().data().put("messages", new JSONArray());
        MenuActivity menu = start();
        AppRun.waitFor(() -> menu.findViewById(R.id.messagesImg).getVisibility() == View.GONE);
    }

    @Test
    public void heartSwitchesTheStationListToFavouritesAndBack() throws Exception {
        // One favourite is stored before start, so the favourites view lists one of the three
        // stations.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs3ds", 0).edit().putString("favorites", "2").commit();
        MenuActivity menu = start();
        View heart = menu.findViewById(R.id.favoritesImg);
        assertEquals(View.VISIBLE, heart.getVisibility());

        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mode the heart selects is saved as userselection, "favorites" or "all".
        assertEquals("favorites", menu.getSharedPreferences("prefs3ds", 0).getString("userselection", ""));
        assertEquals(1, ((ListView) menu.findViewById(R.id.content_frame).findViewById(R.id.listView)).getAdapter().getCount());
        // Robolectric records which drawable resource an image came from; the heart shows its
        // selected icon.
        assertEquals(R.drawable.favorite_icon_selected, shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId());

        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("all", menu.getSharedPreferences("prefs3ds", 0).getString("userselection", ""));
        assertEquals(3, ((ListView) menu.findViewById(R.id.content_frame).findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void radioIconShowsAndHidesTheNowPlayingPopup() throws Exception {
        MenuActivity menu = start();
        tap(menu, "Radio Player", -1);   // the first station becomes the selected one
        tap(menu, "Home", -1);
        View popup = menu.findViewById(R.id.popupPlayer);
        // After returning Home from a station, the popup starts hidden.
        assertEquals(View.GONE, popup.getVisibility());

        menu.findViewById(R.id.playerImg).performClick();
        // The first tap shows the popup together with its pointer triangle.
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.triangleImg).getVisibility());
        menu.findViewById(R.id.moveToBtn).performClick();   // the arrow: back to the station's page
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("StationFragment", screen(menu));

        menu.findViewById(R.id.playerImg).performClick();
        // The second tap hides the popup; the clock moves two seconds so the hiding finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void bottomBannerRotatesAndATapOpensItsLinkAndCountsTheClick() throws Exception {
        MenuActivity menu = start();
        ViewGroup admob = menu.findViewById(R.id.admob_layout);
        assertEquals(View.VISIBLE, admob.getVisibility());
        // The sample data yields two ads in AppService's list.
        assertEquals(2, AppService.adsList.size());
        // advCnt is the index in adsList of the banner on show; keeping it lets the test wait
        // until the rotation moves on.
        final int shown = MenuActivity.advCnt;
        AppRun.waitFor(() -> MenuActivity.advCnt != shown);   // the next banner after five seconds
        final ImageView banner = (ImageView) admob.getChildAt(0);
        // The banner image loads asynchronously, so the test waits for a decoded bitmap before
        // tapping.
        AppRun.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);

        // The id of the banner on show, whose click count must rise by one.
        String id = AppService.adsList.get(MenuActivity.advCnt).get("id");
        int before = AppRun.backend.clicks(id);
        banner.performClick();
        // The tap opens the clickurl of that same banner.
        assertEquals(AppService.adsList.get(MenuActivity.advCnt).get("clickurl"), shadowOf(menu).getNextStartedActivity().getDataString());
        // The click is reported in the background, so the count is polled.
        AppRun.waitFor(() -> AppRun.backend.clicks(id) == before + 1);

        // The timer is kept to check, after the activity is recreated, that the old one was
        // cancelled.
        Timer rotation = menu.animTimer;
        menu.recreate();   // turned: the old screen's rotation ends
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.assertCancelled("the old banner rotation still runs", rotation);
    }

    @Test
    public void bannerAreaFollowsAdministratorAreaAndTheBannersTable() throws Exception {
        // Keeps every banner except those whose catid is "18".
        JSONArray banners = tables().getJSONArray("Banners"), startUpOnly = new JSONArray();
        for (int i = 0; i < banners.length(); i++) {
            if (!banners.getJSONObject(i).getString("catid").equals("18")) startUpOnly.put(banners.get(i));
        }
        tables().put("Banners", startUpOnly);
        MenuActivity menu = start();
        ViewGroup admob = menu.findViewById(R.id.admob_layout);
        // Without those banners the area stays INVISIBLE and gets zero height, so it takes no
        // room.
        assertEquals(View.INVISIBLE, admob.getVisibility());
        assertEquals(0, admob.getLayoutParams().height);

        // Setting enablebanner to "yes" in AdministratorArea makes the area show an AdView instead
        // of the app's own banners.
        tables().getJSONArray("AdministratorArea").getJSONObject(0).put("enablebanner", "yes");
        AppRun.backend.bumpUpdateId();
        menu = start();
        admob = menu.findViewById(R.id.admob_layout);
        assertEquals(View.VISIBLE, admob.getVisibility());
        assertTrue(admob.getChildAt(0) instanceof AdView);
    }

    @Test
    public void startUpBannerTapOnTheSplashOpensItsLinkAndCountsTheClick() throws Exception {
        // Click count of banner "1" before the splash tap, compared once the menu has opened.
        int before = AppRun.backend().clicks("1");
        Intent splash = AppRun.launch(new Intent());
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // Tapping the splash image sends the menu an intent carrying that banner's id as adv_id.
        activity.findViewById(R.id.splashImage).performClick();
        Intent toMenu = AppRun.next(activity);
        assertEquals("1", toMenu.getStringExtra("adv_id"));

        // A menu started with adv_id opens the banner's page with ACTION_VIEW and counts the
        // click.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, toMenu).setup().get();
        Intent view = AppRun.next(menu);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppRun.backend.baseUrl() + "pages/sponsor.html", view.getDataString());
        AppRun.waitFor(() -> AppRun.backend.clicks("1") == before + 1);
    }

    @Test
    public void blurredBackgroundAndThemeColoursFromThemeStyle() throws Exception {
        MenuActivity menu = start();
        final ImageView bg = menu.findViewById(R.id.bg);
        // The background view's tag holds the image address it was asked to load.
        assertEquals(AppRun.backend.baseUrl() + "images/background.png", bg.getTag());
        AppRun.waitFor(() -> bg.getDrawable() instanceof BitmapDrawable);
        // Width of the bitmap decoded into the background view.
        assertEquals(64, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
        final ImageView menuBg = menu.findViewById(R.id.menu_bg);
        AppRun.waitFor(() -> menuBg.getDrawable() instanceof BitmapDrawable);

        // Toolbar, menu panel, status bar and banner area take their colours from the theme
        // settings.
        assertEquals(Color.parseColor("#283593"), ((ColorDrawable) menu.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(Color.parseColor("#1a237e"), ((ColorDrawable) menu.findViewById(R.id.menuLnr).getBackground()).getColor());
        assertEquals(Color.parseColor("#1a237e"), menu.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#101010"), ((ColorDrawable) menu.findViewById(R.id.admob_layout).getBackground()).getColor());
        // menutheme "light": dark menu button, icons from the "-dark" folders
        assertEquals(R.drawable.ic_menu_dark, shadowOf(((ImageView) menu.findViewById(R.id.closeBtn)).getDrawable()).getCreatedFromResId());
        // The first drawer group's icon comes from the "icons-dark" folder.
        assertEquals(AppRun.backend.baseUrl() + "images/icons-dark/home.png", ((GroupItem) drawer(menu).getExpandableListAdapter().getGroup(0)).groupImage);
    }
}
