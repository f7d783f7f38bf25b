/*
 * Drives the news screens as a user would: it opens drawer entries or station tabs, waits for a
 * NewsFragment list to be filled from feeds that AppRun.backend serves, and then checks rows, the
 * NewsItemActivity reader built from the intent a row starts, the reader's buttons and banner, and
 * the share text. Static helpers find the NewsFragment anywhere in MenuActivity.fm's nested
 * fragment managers and pick reader pages by their title rather than by pager index. Some tests
 * change static app state, such as AppService.rssdescription, App.newsItemArrayList and the
 * application type. They set it before building the screen that reads it.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import usa.radio.fpcradio.Comments.CommentsActivity;
import usa.radio.fpcradio.News.NewsFragment;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.WebView.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** Taps the drawer entry with this title. */
    static void openEntry(MenuActivity menu, String title) {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer's menu is the ExpandableListView inside nav_view, and entries are matched on
        // each GroupItem's groupTitle.
        ExpandableListView list = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are searched in order and the first matching title is clicked. If none matches,
        // the loop ends and the AssertionError below is thrown.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (title.equals(((GroupItem) adapter.getGroup(g)).groupTitle)) {
                // performItemClick takes a flat position, so the group index is packed and
                // converted first. Group 2, for example, becomes its flat position in the list as
                // shown. The group index is also passed as the row id.
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /**
     * Depth-first search over every fragment and its children. It returns the first NewsFragment
     * found, or null when there is none at any depth.
     */
    static NewsFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NewsFragment) return (NewsFragment) f;
            // A fragment that is not added has no host, and asking it for its child manager would
            // throw, so its subtree is skipped.
            NewsFragment inner = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The list of the news feed on screen, once the feed has been read. */
    static ListView shownList() throws Exception {
        // A one-element array lets the anonymous Callable hand its result back, since a captured
        // local must be effectively final.
        final ListView[] found = new ListView[1];
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                NewsFragment f = find(MenuActivity.fm);
                // The fragment may not exist yet, or may not have created its view. Either case
                // yields null, and the condition stays false.
                found[0] = f != null && f.getView() != null ? (ListView) f.getView().findViewById(R.id.listView) : null;
                // The condition needs an adapter as well as a list, so the list is returned only
                // once its rows are set.
                return found[0] != null && found[0].getAdapter() != null;
            }
        });
        return found[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The page of the reader showing the item with this title. */
    static View page(NewsItemActivity reader, String title) {
        // Only pages the ViewPager has made into child views are searched. The title must
        // therefore belong to the current page or to one kept alongside it.
        ViewPager pager = reader.findViewById(R.id.pagerRss);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(text(pager.getChildAt(i), R.id.titleTxt))) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    static WebView body(View page) {
        // The body WebView is the first child of webview_lnr. Any URL buttons are added after it,
        // as readerUrlButtonsAndBanner shows with three children.
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_lnr)).getChildAt(0);
    }

    static NewsItemActivity reader(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the pages exist
        // when the helpers read them.
        return Robolectric.buildActivity(NewsItemActivity.class, intent).setup().get();
    }

    static String shared(Intent chooser) {
        // Sharing starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, and the text
        // is read from that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void menuEntryShowsTheFeedWithDateAndTime() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        openEntry(menu, "Latest News");
        ListView list = shownList();
        // The feed served for this entry has three items.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Summer Concert line-up announced", text(row, R.id.item_text));
        // The two paragraphs are matched as plain text with any whitespace between them, and
        // anything after the second sentence is allowed.
        assertTrue(text(row, R.id.item_description).matches("The Lanterns and Mira Vale will headline\\.\\s*Doors open at 19:00\\. .*"));
        // The item's date is parsed as UTC. The expected strings then come from the same
        // DateTimeFormat calls the row uses, so the check holds in any default time zone.
        java.util.Date date = new SimpleDateFormat("dd MM yyyy HH:mm Z", Locale.US).parse("17 06 2024 09:00 +0000");
        assertEquals(View.VISIBLE, row.findViewById(R.id.datetimeView).getVisibility());
        assertEquals(usa.radio.fpcradio.widgets.DateTimeFormat.parseDate(date, false), text(row, R.id.item_date));
        assertEquals(usa.radio.fpcradio.widgets.DateTimeFormat.parseTime(date), text(row, R.id.item_time));
        assertEquals("Latest News", MenuActivity.mSubTitle.getText().toString());
    }

    @Test
    public void newsAppOpensTheMainFeedAtHome() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // The type is set after the menu has started but before the entry is tapped. With "News",
        // the home entry shows the main feed and the subtitle reads AppService.news.
        AppService.setApplicationType("News");
        openEntry(menu, AppService.home);
        ListView list = shownList();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(AppService.news, MenuActivity.mSubTitle.getText().toString());
    }

    @Test
    public void stationNewsTabShowsTheStationFeed() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        openEntry(menu, "Radio Player");
        // The main looper is idled so the player fragment and its tab pager exist before they are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = MenuActivity.fm.findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
        int tab = 0;
        while (!AppService.news.equals(pager.getAdapter().getPageTitle(tab))) tab++;
        pager.setCurrentItem(tab);
        ListView list = shownList();
        // The station's own feed has two items, not the three of the main feed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The Lanterns release Harbour Song", text(list.getAdapter().getView(0, null, list), R.id.item_text));
        assertEquals("FPC Radio One", MenuActivity.mTitle.getText().toString());
        // Opening the player leaves AppService's static streaming state behind, so it is stopped
        // here and later tests do not start with it running.
        AppService.stopStreaming();
    }

    @Test
    public void rowOpensTheReaderWithTheBodyCommentsAndShare() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        openEntry(menu, "Latest News");
        ListView list = shownList();
        // Clicks the second row (position 1). The reader must then open on pager item 1, which
        // shows that the position travels in the intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The intent is only recorded by Robolectric, so the test builds the reader from it
        // itself.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewsItemActivity.class.getName(), intent.getComponent().getClassName());
        NewsItemActivity reader = reader(intent);
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.pagerRss)).getCurrentItem());
        View page = page(reader, "New morning show");
        String html = shadowOf(body(page)).getLastLoadDataWithBaseURL().data;
        // In this mode the body has the description, two line breaks, then the content.
        assertTrue(html, html.contains("<p>The Breakfast Show gets a new look.</p><br/><br/><p>Anna Smith is joined"));
        assertTrue(html, html.contains("<base href='http://127.0.0.1/' />"));

        page.findViewById(R.id.commentsBtn).performClick();
        Intent comments = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the item's own page link on the backend.
        assertEquals(AppRun.backend.baseUrl() + "pages/news/2.html", comments.getStringExtra("link"));

        page.findViewById(R.id.shareBtn).performClick();
        // Share sends that same link as its text.
        assertEquals(AppRun.backend.baseUrl() + "pages/news/2.html", shared(AppRun.next(reader)));
    }

    @Test
    public void readerBodyFollowsRssDescriptionAndFontSize() throws Exception {
        AppRun.start(MenuActivity.class);
        // Replaces the static list that the reader reads when src is "news". Position 0 in the
        // intent refers to the one item added here.
        App.newsItemArrayList = new ArrayList<NewsItem>();
        App.newsItemArrayList.add(new NewsItem("", "T", "", "", "<p>desc</p>", "", "", "", "<p>content</p>", 0, 0, ""));
        Intent intent = new Intent().putExtra("position", 0).putExtra("src", "news");
        String[] modes = {"both", "content", "description"};
        // Expected bodies, index by index with modes: "both" gives description, two breaks, then
        // content; "content" and "description" give only that part. Each body follows <body><br/>
        // and ends at </body>.
        String[] bodies = {"<br/><p>desc</p><br/><br/><p>content</p></body>", "<br/><p>content</p></body>", "<br/><p>desc</p></body>"};
        for (int i = 0; i < modes.length; i++) {
            // Set before each reader is built, since the setting is read when the page is built.
            // It stays "description" after the loop.
            AppService.rssdescription = modes[i];
            String html = shadowOf(body(page(reader(intent), "T"))).getLastLoadDataWithBaseURL().data;
            assertTrue(modes[i] + ": " + html, html.contains("<body>" + bodies[i]));
        }
        View page = page(reader(intent), "T");
        // The default body font is 18. A tap on id_app raises it by 4 to 22.
        assertEquals(18, body(page).getSettings().getDefaultFontSize());
        page.findViewById(R.id.id_app).performClick();
        assertEquals(22, body(page).getSettings().getDefaultFontSize());
        // A new reader also starts at 22, so the chosen size is kept outside the activity.
        assertEquals(22, body(page(reader(intent), "T")).getSettings().getDefaultFontSize());
    }

    @Test
    public void readerUrlButtonsAndBanner() throws Exception {
        AppRun.start(MenuActivity.class);
        ArrayList<NewsItem> list = new ArrayList<NewsItem>();
        // The last constructor argument "1,2" yields two buttons after the body, Community then
        // Website.
        list.add(new NewsItem("", "Anna Smith", "", "", "<p>Anna</p>", "", "", "", "", 0, 0, "1,2"));
        NewsItemActivity reader = reader(new Intent().putExtra("position", 0).putExtra("src", "program").putExtra("list", list));
        View page = page(reader, "Anna Smith");
        // An item opened with src "program" hides the comments button.
        assertEquals(View.GONE, page.findViewById(R.id.commentsBtn).getVisibility());
        ViewGroup lnr = page.findViewById(R.id.webview_lnr);
        assertEquals(3, lnr.getChildCount());
        assertEquals("Community", text(lnr.getChildAt(1), R.id.rd_title));
        assertEquals("Website", text(lnr.getChildAt(2), R.id.rd_title));
        lnr.getChildAt(1).performClick();
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The Community button opens inside WebViewActivity, with the page in the "url" extra.
        assertEquals(AppRun.backend.baseUrl() + "pages/social.html", web.getStringExtra("url"));
        lnr.getChildAt(2).performClick();
        // The Website button starts an intent whose data is the page itself, not WebViewActivity.
        assertEquals(AppRun.backend.baseUrl() + "pages/website.html", shadowOf(reader).getNextStartedActivity().getDataString());

        // the bottom banner: a tap opens its link and is counted by the backend
        ImageView banner = (ImageView) ((RelativeLayout) reader.findViewById(R.id.admob_layout)).getChildAt(0);
        banner.performClick();
        String link = shadowOf(reader).getNextStartedActivity().getDataString();
        String id = null;
        // Maps the opened link back to its ad id by clickurl. If several ads match, the last one
        // wins. If none matches, id stays null and the wait below can never succeed.
        for (int i = 0; i < AppService.adsList.size(); i++) {
            if (link.equals(AppService.adsList.get(i).get("clickurl"))) id = AppService.adsList.get(i).get("id");
        }
        final String clicked = id;
        // The click is reported to the backend off the main thread, so the test polls the
        // backend's counter instead of checking once.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.backend.clicks(clicked) > 0;
            }
        });
    }

    @Test
    public void feedRulesMissingFieldsImageFallbackAndRefresh() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        String base = AppRun.backend.baseUrl();
        // Four items cover the missing-field and image-choice rules. The assertions below expect
        // each {base} marker to become the backend's base URL.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("title", "Only a title"))
                .put(new JSONObject().put("title", "Img in description").put("description", "<p>a</p><img src=\"{base}images/r/desc.png\"/>")
                        .put("content", "<img src=\"{base}images/r/content.png\"/>"))
                .put(new JSONObject().put("title", "Img in content").put("description", "<p>b</p>").put("content", "<p>c</p><img src='{base}images/r/content2.png'>"))
                .put(new JSONObject().put("title", "Own image").put("image", "images/r/own.png").put("description", "<img src=\"{base}images/r/desc2.png\"/>"));
        // The feed is added to the backend's data before the fragment reads it. The JSONArray
        // stays shared, so the item put in later is served on the next read.
        AppRun.backend.data().getJSONObject("feeds").put("feeds/rules.xml", new JSONObject().put("title", "Rules").put("items", items));
        // The fragment is placed directly into content_frame, without going through a drawer
        // entry.
        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, NewsFragment.newInstance(base + "feeds/rules.xml", "Rules", "no", false)).commit();
        ListView list = shownList();
        assertEquals(4, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Only a title", text(row, R.id.item_text));
        // An item with only a title shows an empty date and description, and the date/time block
        // is hidden.
        assertEquals("", text(row, R.id.item_date) + text(row, R.id.item_description));
        assertEquals(View.GONE, row.findViewById(R.id.datetimeView).getVisibility());
        assertNull(loading(row));
        // Row 1 has an image in both its description and its content, and the description's image
        // is used. Row 2 has none in its description, so its content image is used. Row 3's own
        // image field wins over the one in its description, with its relative path resolved
        // against the base. ImageLoader's loading key carries a size suffix after "_", so only the
        // prefix is compared.
        assertTrue(loading(list.getAdapter().getView(1, null, list)).startsWith(base + "images/r/desc.png_"));
        assertTrue(loading(list.getAdapter().getView(2, null, list)).startsWith(base + "images/r/content2.png_"));
        assertTrue(loading(list.getAdapter().getView(3, null, list)).startsWith(base + "images/r/own.png_"));

        // an item without a link is shared as the app's store link, shortened
        row.findViewById(R.id.shareBtn).performClick();
        // An item without a link is shared as the app name and a store line.
        String text = shared(AppRun.next(menu));
        assertTrue(text, text.startsWith(AppService.applicationname + "\nGoogle Play: http://tinyurl.com/"));

        // it opens in the reader without an image
        list.performItemClick(row, 0, 0);
        View page = page(reader(shadowOf(menu).getNextStartedActivity()), "Only a title");
        // The item has no image, so the reader hides item_image.
        assertEquals(View.GONE, page.findViewById(R.id.item_image).getVisibility());

        // pull to refresh reads the feed again
        items.put(new JSONObject().put("title", "Fresh"));
        SwipeRefreshLayout swipe = find(MenuActivity.fm).getView().findViewById(R.id.swipeRefreshLayout);
        // The listener is private, so it is read by reflection and called as a pull gesture would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        final ListView shown = list;
        // The refresh must read the feed again and pick up the fifth item added above.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getAdapter().getCount() == 5;
            }
        });
        // The refresh indicator must be cleared once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Returns the URI that ImageLoader is loading or has loaded for the row's image, or null when
     * no image was requested for it.
     */
    static String loading(View row) {
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.item_image));
    }
}
