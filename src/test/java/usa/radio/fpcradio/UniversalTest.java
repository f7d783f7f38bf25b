/*
 * Robolectric tests that drive MenuActivity through the Universal home screen and each Universal
 * template, checking which fragment, player station or outgoing intent every button, tab, list row
 * and bottom-bar item leads to. Before each test the served tables are overwritten with the
 * universal set and a fresh MenuActivity is started, so all tests read the same data. Tests then
 * either use the home that the activity shows on start or replace the content frame with a
 * template through open. Small helpers perform the tap, idle the main looper so posted fragment
 * work completes, and return the fragment now in the content frame. Outgoing intents are read one
 * at a time through started() and checked as either an in-app web page or a browser view.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import usa.radio.fpcradio.GeneralViews.GViewsCalendarFragment;
import usa.radio.fpcradio.GeneralViews.GViewsListFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItemActivity;
import usa.radio.fpcradio.Record.RecordFragment;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.Universal.CanalDoDevotos.UniversalCanalDoDevotosFragment;
import usa.radio.fpcradio.Universal.CatiaMonari.UniversalCatiaMonariFragment;
import usa.radio.fpcradio.Universal.ClickDoBem.UniversalClickDoBemFragment;
import usa.radio.fpcradio.Universal.Energia97FM.UniversalEnergia2Fragment;
import usa.radio.fpcradio.Universal.Energia97FM.UniversalEnergiaBannersFragment;
import usa.radio.fpcradio.Universal.Energia97FM.UniversalEnergiaFragment;
import usa.radio.fpcradio.Universal.FazendaDaEsperanca.UniversalFazendaFragment;
import usa.radio.fpcradio.Universal.Rainbow89.UniversalRainbow89Fragment;
import usa.radio.fpcradio.Universal.UniversalFragment;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.db.URLsDM;

/** An app of type Universal: its home and the Universal templates, on the stand-in's "universal" data set. */
@RunWith(RobolectricTestRunner.class)
public class UniversalTest {

    /**
     * Recreated in universalDataSet before every test, so no test sees fragments or back stack
     * left by another.
     */
    private MenuActivity menu;
    /**
     * Root URL of the served pages; expected links are built as base plus a relative path such as
     * pages/video.html.
     */
    private String base;

    /** Swaps the tables of spare.universal into the served tables (each test has its own stand-in). */
    @Before
    public void universalDataSet() throws Exception {
        // The served JSON holds a "tables" object and a "spare" object with alternate table sets;
        // only "spare.universal" is used here.
        JSONObject data = AppRun.backend().data();
        // Holding the monitor of data keeps the table swap whole for any other code that
        // synchronizes on the same object.
        synchronized (data) {
            JSONObject tables = data.getJSONObject("tables");
            JSONObject universal = data.getJSONObject("spare").getJSONObject("universal");
            for (Iterator<String> it = universal.keys(); it.hasNext(); ) {
                String table = it.next();
                // put replaces a table of the same name outright; tables that universal does not
                // name keep their previous contents.
                tables.put(table, universal.get(table));
            }
        }
        base = AppRun.backend.baseUrl();
        // Started only after the swap, so anything the activity reads at startup already comes
        // from the universal tables.
        menu = AppRun.start(MenuActivity.class);
    }

    private Fragment shown() {
        // Idling the main looper runs pending posted work, such as fragment transactions and click
        // handlers, before the frame is read; the result is null if the frame is empty.
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Puts a template in the content frame as a caller would. */
    private <T extends Fragment> T open(T template) {
        // commitNow applies the replace synchronously and adds no back-stack entry, so later
        // back() calls only undo entries the template itself pushed.
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, template).commitNow();
        shown();
        return template;
    }

    /**
     * Each tap helper returns the fragment shown afterwards, letting a test assert on the
     * navigation result in one expression.
     */
    private Fragment click(View button) {
        button.performClick();
        return shown();
    }

    private Fragment click(int id) {
        return click(menu.findViewById(id));
    }

    /**
     * Setting the selected item id runs the bar's selection listener as a user tap would.
     */
    private Fragment select(BottomNavigationView bar, int item) {
        bar.setSelectedItemId(item);
        return shown();
    }

    /**
     * Pops one entry synchronously, which returns to the screen below so its view ids resolve
     * again for the next tap.
     */
    private Fragment back() {
        menu.getSupportFragmentManager().popBackStackImmediate();
        return shown();
    }

    private Fragment tab(int position) {
        // Taps the tab's own view rather than selecting it in code, so a tap on an already
        // selected tab takes the reselect path.
        return click(((TabLayout) menu.findViewById(R.id.social_tabs)).getTabAt(position).view);
    }

    /**
     * Joins tab texts with commas and no spaces, giving for example "Radio,Live,Facebook,Twitter";
     * an empty TabLayout gives "".
     */
    private String tabTitles() {
        TabLayout tabs = menu.findViewById(R.id.social_tabs);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles += (i > 0 ? "," : "") + tabs.getTabAt(i).getText();
        }
        return titles;
    }

    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String names = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row is built with a null convertView on every call, so the text comes
            // straight from the adapter's data rather than from rows on screen.
            View row = adapter.getView(i, null, list);
            names += (i > 0 ? "," : "") + ((TextView) row.findViewById(R.id.name)).getText();
        }
        return names;
    }

    private static void clickRow(ListView list, int position) {
        // The position is passed as both position and id; the row view is a freshly built one,
        // which is enough to fire the list's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Intent started() throws Exception {
        // Reads the next intent launched from the activity, so each expected launch needs one
        // call.
        return AppRun.next(menu);
    }

    private void assertStation(Fragment shown, String onlineid) {
        assertTrue(shown instanceof StationFragment);
        // Checks both the fragment type and the onlineid of the station AppService holds as
        // selected, so a player opened on the wrong station fails.
        assertEquals(onlineid, AppService.getSelectedStation().get("onlineid"));
    }

    private void assertWebView(Fragment shown, String link) {
        assertTrue(shown instanceof WebViewFragment);
        // The page a WebViewFragment shows is read from its "link" argument.
        assertEquals(link, shown.getArguments().getString("link"));
    }

    private void assertInApp(Intent intent, String url) {
        // An in-app page is an explicit intent to WebViewActivity with the address in the "url"
        // extra.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private void assertBrowser(Intent intent, String url) {
        // A browser page is an ACTION_VIEW intent whose data URI is the address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    // ---------------------------------------------------------------- the Universal home

    @Test
    public void homeIsTheEnergiaBannersAndItsUrlTilesOpenTheirLinks() throws Exception {
        assertEquals("Universal", AppService.getApplicationType());
        assertTrue(shown() instanceof UniversalEnergiaBannersFragment);
        // The tile titles come from the universal data set, not from fixed layout text.
        assertEquals("Live Video", ((TextView) menu.findViewById(R.id.livestreaming_title)).getText().toString());
        assertEquals("Podcasts", ((TextView) menu.findViewById(R.id.podcasts_title)).getText().toString());

        // The live-streaming tile swaps in a WebViewFragment, while the replay tile below opens
        // the same page in the browser instead.
        assertWebView(click(R.id.livestreaming_constraint), base + "pages/video.html");
        back();
        click(R.id.replay_constraint);
        assertBrowser(started(), base + "pages/video.html");
        click(R.id.whatsapp);
        assertBrowser(started(), base + "pages/contact.html");
        click(R.id.twitter);
        assertInApp(started(), base + "pages/social.html");
        // a social link stored without a scheme gets http://
        click(R.id.facebook);
        assertBrowser(started(), "http://facebook.example/fpcradio");
    }

    @Test
    public void homePlayerAndRecordTilesOpenThePlayerAndTheRecorder() throws Exception {
        // The record tile replaces the home with RecordFragment, and back returns to the banners
        // home.
        assertTrue(click(R.id.record) instanceof RecordFragment);
        assertTrue(back() instanceof UniversalEnergiaBannersFragment);
        assertStation(click(R.id.player_constraint), "1");
    }

    @Test
    public void homeBrowserTileOfflineSaysSoAndOpensNothing() throws Exception {
        // With no active network the app sees no connection.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.replay_constraint);
        assertEquals(AppService.nointernet, ShadowToast.getTextOfLatestToast());
        // The offline toast replaces the launch entirely, so no intent is queued.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- the templates

    @Test
    public void universalTemplateListsContactsAndUrlsAndOpensThem() throws Exception {
        open(UniversalFragment.newInstance());
        ListView list = menu.findViewById(R.id.vertical_urls);
        // Rows run phone, mail, map location, then the two URL rows; indices 3 and 4 hold the same
        // video page but differ in how it is opened.
        assertEquals("+55 11 0000 0000,contato@fpcradio.example,geo:-23.5505,-46.6333?q=Studio,Live Video,Replay", rows(list));
        assertEquals("Radio,Live,Facebook,Twitter", tabTitles());
        assertEquals("Website", ((TextView) menu.findViewById(R.id.link_title)).getText().toString());

        clickRow(list, 3);
        assertInApp(started(), base + "pages/video.html");
        clickRow(list, 4);
        assertBrowser(started(), base + "pages/video.html");
        // The mail row sends ACTION_SEND with the address as the first entry of the EXTRA_EMAIL
        // array.
        clickRow(list, 1);
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contato@fpcradio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The location row launches an intent whose data is the geo URI exactly as listed.
        clickRow(list, 2);
        assertEquals("geo:-23.5505,-46.6333?q=Studio", started().getDataString());
        // Tab 3 is Twitter in the titles above and opens the social page in the app.
        tab(3);
        assertInApp(started(), base + "pages/social.html");
        click(R.id.link);
        assertInApp(started(), base + "pages/website.html");
    }

    @Test
    public void phoneRowAsksForThePermissionThenCalls() throws Exception {
        open(UniversalFragment.newInstance());
        ListView list = menu.findViewById(R.id.vertical_urls);
        // Without CALL_PHONE the first tap only requests the permission and places no call.
        clickRow(list, 0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant the same row places an ACTION_CALL to "tel:" plus the number unchanged,
        // spaces included.
        clickRow(list, 0);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+55 11 0000 0000", call.getDataString());
    }

    @Test
    public void sliderShowsTheRelatedViewsAndOpensThem() throws Exception {
        UniversalFragment template = open(UniversalFragment.newInstance());
        assertEquals("Summer Giveaway", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        // The slider's pages are child fragments of the template, in list order; index 0 is the
        // first related view.
        Fragment first = template.getChildFragmentManager().getFragments().get(0);
        click(first.getView().findViewById(R.id.image));
        Intent item = started();
        assertEquals(GeneralViewsItemActivity.class.getName(), item.getComponent().getClassName());
        // The tapped view reaches GeneralViewsItemActivity as a Serializable extra named "list",
        // here with id "601".
        assertEquals("601", ((GeneralViewsItem) item.getSerializableExtra("list")).getId());
        // a view with a slider url opens it in the browser
        Fragment second = template.getChildFragmentManager().getFragments().get(1);
        click(second.getView().findViewById(R.id.image));
        assertBrowser(started(), base + "pages/sponsor.html");
    }

    @Test
    public void clickDoBemRadioTabOpensThePlayerAndMailRowFillsTheRecipient() throws Exception {
        open(UniversalClickDoBemFragment.newInstance());
        ListView list = menu.findViewById(R.id.vertical_urls);
        assertEquals("+55 11 0000 0000,contato@fpcradio.example,geo:-23.5505,-46.6333?q=Studio,Live Video,Replay", rows(list));
        clickRow(list, 1);
        assertEquals("contato@fpcradio.example", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // In this template the Radio tab at index 0 opens the player on station "1".
        assertStation(tab(0), "1");
    }

    @Test
    public void canalDoDevotosLiveTabOpensThePlayer() throws Exception {
        open(UniversalCanalDoDevotosFragment.newInstance());
        assertEquals("Radio,Live,Facebook,Twitter", tabTitles());
        ListView list = menu.findViewById(R.id.vertical_urls);
        clickRow(list, 1);
        assertEquals("contato@fpcradio.example", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Here the player sits behind the Live tab at index 1, not index 0 as in the Click do Bem
        // template.
        assertStation(tab(1), "1");
    }

    @Test
    public void catiaMonariButtonsOpenThePlayerTheirUrlsAndTheGuide() throws Exception {
        open(UniversalCatiaMonariFragment.newInstance());
        ViewGroup first = menu.findViewById(R.id.btns_1st_level);
        ViewGroup second = menu.findViewById(R.id.btns_2nd_level);
        // Seven buttons split four in the upper row and three in the lower.
        assertEquals(4, first.getChildCount());
        assertEquals(3, second.getChildCount());
        String[] titles = {"Radio", "Schedule", "Agenda", "Blog", "Guide", "Shop", "Contact"};
        for (int i = 0; i < 7; i++) {
            // Index i maps to the upper row for i below 4, otherwise to lower child i - 4; for
            // example i = 4 gives "Guide" as lower child 0.
            View button = i < 4 ? first.getChildAt(i) : second.getChildAt(i - 4);
            assertEquals(titles[i], ((TextView) button.findViewById(R.id.catia_monari_btn_title)).getText().toString());
        }
        // Schedule opens its page in a WebViewFragment, while Agenda next launches the browser.
        assertWebView(click(first.getChildAt(1)), base + "pages/website.html");
        back();
        click(first.getChildAt(2));
        assertBrowser(started(), base + "pages/tickets.html");
        // Guide swaps in a GeneralViewsFragment rather than launching anything.
        Fragment guide = click(second.getChildAt(0));
        assertTrue(guide instanceof GeneralViewsFragment);
        back();
        assertStation(click(first.getChildAt(0)), "1");
    }

    @Test
    public void catiaMonariHasNoThirdLowerButtonWithoutItsUrl() throws Exception {
        // The URL table is edited before the template is opened, so the template builds its rows
        // from the reduced table.
        URLsDM urls = new URLsDM(menu);
        urls.open();
        urls.deleteEntry("309");
        urls.close();
        open(UniversalCatiaMonariFragment.newInstance());
        // Removing entry "309" leaves two buttons in the lower row instead of three.
        assertEquals(2, ((ViewGroup) menu.findViewById(R.id.btns_2nd_level)).getChildCount());
    }

    @Test
    public void energiaButtonsAndTabsOpenThePlayerCategoriesAndSocialLinks() throws Exception {
        open(UniversalEnergiaFragment.newInstance());
        assertEquals("CONTATO,PROMOÇÕES,COMERCIAL", tabTitles());
        // The PROMOÇÕES tab opens a list fragment for category "123", and COMERCIAL opens a
        // GeneralViewsFragment.
        Fragment promotions = tab(1);
        assertTrue(promotions instanceof GViewsListFragment);
        assertEquals("123", promotions.getArguments().getString("catid"));
        back();
        assertTrue(tab(2) instanceof GeneralViewsFragment);
        back();
        // a second tap on the tab just selected opens its category again, not a browser on the category's id
        View commercial = ((TabLayout) menu.findViewById(R.id.social_tabs)).getTabAt(2).view;
        commercial.performClick();
        assertTrue(click(commercial) instanceof GeneralViewsFragment);
        // Neither tap on the reselected tab launched an activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
        back();
        // Two pops undo the two taps on the commercial tab before the template's own buttons are
        // used again.
        back();
        click(R.id.call);
        assertBrowser(started(), base + "pages/contact.html");
        click(R.id.instagram);
        assertBrowser(started(), "http://instagram.example/fpcradio");
        assertTrue(click(R.id.record) instanceof RecordFragment);
        back();
        assertStation(click(R.id.radioaovivo), "1");
    }

    @Test
    public void energia2ButtonsOpenTheirUrls() throws Exception {
        open(UniversalEnergia2Fragment.newInstance());
        // The tv button shows its page in the app, while playlists and replay below go to the
        // browser.
        assertWebView(click(R.id.tv), base + "pages/video.html");
        back();
        click(R.id.playlists);
        assertBrowser(started(), base + "pages/website.html");
        click(R.id.replay);
        assertBrowser(started(), base + "pages/video.html");
        assertTrue(tab(1) instanceof GViewsListFragment);
        back();
        assertStation(click(R.id.radioaovivo), "1");
    }

    @Test
    public void fazendaBottomBarOpensThePlayerDonationAndDailyWord() throws Exception {
        open(UniversalFazendaFragment.newInstance());
        BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
        // findItem looks up the bar items by their ids 2 and 3, not by position.
        assertEquals("Donate Now", bar.getMenu().findItem(2).getTitle().toString());
        assertEquals("Daily Word", bar.getMenu().findItem(3).getTitle().toString());
        // Item 2 shows the sponsor page in the app; item 3 opens a calendar for category "120";
        // item 1 opens the player.
        assertWebView(select(bar, 2), base + "pages/sponsor.html");
        back();
        Fragment daily = select(bar, 3);
        assertTrue(daily instanceof GViewsCalendarFragment);
        assertEquals("120", daily.getArguments().getString("catid"));
        back();
        assertStation(select(bar, 1), "1");
    }

    @Test
    public void rainbow89ListsTheStationsAndOpensTheChosenOne() throws Exception {
        open(UniversalRainbow89Fragment.newInstance());
        ListView list = menu.findViewById(R.id.rainbowStationList);
        // The adapter lists three stations in this order.
        assertEquals("FPC Radio One,FPC Jazz,FPC Talk", rows(list));
        clickRow(list, 1);
        // Row 1 (FPC Jazz) selects the station with onlineid "2".
        assertStation(shown(), "2");
    }

    @Test
    public void rainbow89ShareButtonSharesTheStationWithAShortStoreLink() throws Exception {
        open(UniversalRainbow89Fragment.newInstance());
        ListView list = menu.findViewById(R.id.rainbowStationList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.shareBtn).performClick();
        // The launched intent is a chooser, and the actual share intent is inside it under
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the app name, then "station - description", then a short link; only the
        // prefix is checked, so the generated tail of the link is not pinned.
        assertTrue(text, text.startsWith("FPC Radio\nFPC Radio One - Hits all day long\nGoogle Play: http://tinyurl.com/"));
    }

    @Test
    public void rainbow89ShowsOnlyTheFavouritesWhenTheUserChoseThem() throws Exception {
        // commit writes the preferences synchronously, so the template reads the favourites and
        // selection mode as soon as it opens.
        menu.getSharedPreferences("prefs3ds", 0).edit().putString("favorites", "3,2").putString("userselection", "favorites").commit();
        open(UniversalRainbow89Fragment.newInstance());
        // The stored order is "3,2" yet FPC Jazz, whose row opens station "2", is shown before FPC
        // Talk, so the order shown does not follow the stored string.
        assertEquals("FPC Jazz,FPC Talk", rows((ListView) menu.findViewById(R.id.rainbowStationList)));
    }
}
