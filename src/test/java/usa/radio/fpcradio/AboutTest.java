/*
 * Robolectric tests drive MenuActivity through its navigation drawer. They check the About Us page
 * and the menu entries that show web pages. The helpers click a drawer group by its title or a row
 * by position, then read whichever fragment fills content_frame. Expected URLs are built from
 * AppRun.backend's base URL. Started intents are taken from the activity's shadow one at a time,
 * in the order the clicks produced them.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import usa.radio.fpcradio.AboutUs.AboutFragment;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.widgets.ExpandableHeightGridView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** Opens the drawer, clicks the group titled title and returns what then fills the content frame. */
    static Fragment open(MenuActivity menu, String title) throws Exception {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation just before, so its list can be clicked at once.
        ExpandableListView list = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        MenuAdapter adapter = (MenuAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).groupTitle.equals(title)) {
                // A group's flat list position can differ from its group index once groups are
                // expanded, so the click uses the converted position.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                list.performItemClick(null, flat, adapter.getGroupId(g));
                return shown(menu);
            }
        }
        // The failure message names the missing title.
        throw new AssertionError("no drawer entry " + title);
    }

    static Fragment shown(MenuActivity menu) throws Exception {
        AppRun.waitFor(() -> true);
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks row position of the fragment's RecyclerView (R.id.recyclerView) and returns what then fills the content frame. */
    static Fragment clickRow(MenuActivity menu, Fragment fragment, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be one already on screen.
        RecyclerView rv = fragment.getView().findViewById(R.id.recyclerView);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shown(menu);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.rd_title)).getText().toString();
    }

    static String loadedUrl(Fragment fragment) {
        // This gives the last URL passed to loadUrl. Content loaded with loadDataWithBaseURL does
        // not show up here.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsPhotosTextContactButtonsAndFooter() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment about = open(menu, "About Us");
        assertTrue(about instanceof AboutFragment);
        View view = about.getView();

        // the logo is set by the first layout after it loads, and not again by later ones
        final ImageView logo = view.findViewById(R.id.logoImg);
        // Each poll dispatches a layout by hand until one of them finds the logo's image set.
        AppRun.waitFor(() -> {
            logo.getViewTreeObserver().dispatchOnGlobalLayout();
            return logo.getDrawable() != null;
        });
        // The image is cleared and one more layout is dispatched. The drawable staying null shows
        // the listener acted only once.
        logo.setImageDrawable(null);
        logo.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(null, logo.getDrawable());

        ExpandableHeightGridView grid = view.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the second photo, at position 1, should open the gallery activity with the
        // position passed as the string "1".
        grid.performItemClick(null, 1, 1);
        Intent photo = shadowOf(menu).getNextStartedActivity();
        assertEquals("usa.radio.fpcradio.Galleries.PhotoGalleryItemActivity", photo.getComponent().getClassName());
        assertEquals("1", photo.getStringExtra("position"));

        // Reads the HTML given to loadDataWithBaseURL, not a loaded URL.
        String text = shadowOf((WebView) view.findViewById(R.id.aboutTxt)).getLastLoadDataWithBaseURL().data;
        assertTrue(text.contains("Music, jazz and talk since 2010.") && text.contains("small network of stations")
                && text.contains("pages/video.html"));

        // two phones, one e-mail, the two urls of AboutUs.urls, the location
        ViewGroup buttons = view.findViewById(R.id.contactBtns);
        // By index: 0 and 1 are phones, 2 is the e-mail, 3 and 4 are the URLs, and 5 is the
        // location.
        assertEquals(6, buttons.getChildCount());
        assertEquals("+44 20 7946 0000", title(buttons.getChildAt(0)));
        assertEquals("Community", title(buttons.getChildAt(3)));
        assertEquals("Our studio", title(buttons.getChildAt(5)));

        assertEquals(View.VISIBLE, view.findViewById(R.id.devLnr).getVisibility());
        assertEquals("Developed by FPC Studio", ((TextView) view.findViewById(R.id.developedBy)).getText().toString());
    }

    @Test
    public void aboutButtonsCallMailOpenLinksAndTheMap() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // The permission is granted first because the phone button is expected to fire ACTION_CALL
        // directly.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View view = open(menu, "About Us").getView();
        ViewGroup buttons = view.findViewById(R.id.contactBtns);

        // Child 1 is the second phone number.
        buttons.getChildAt(1).performClick();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+44 20 7946 0001", call.getDataString());

        buttons.getChildAt(2).performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@fpcradio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Website opens in the browser (Community inside the app: webViewActivityShowsTheNamedPage)
        buttons.getChildAt(4).performClick();
        Intent site = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(AppRun.backend.baseUrl() + "pages/website.html", site.getDataString());

        buttons.getChildAt(5).performClick();
        // The location button sends a geo: URI with coordinates and a search query.
        assertEquals("geo:51.5074,-0.1278?q=FPC+Radio+Studio", shadowOf(menu).getNextStartedActivity().getDataString());

        view.findViewById(R.id.developerLink).performClick();
        assertEquals(AppRun.backend.baseUrl() + "pages/developer.html", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void webViewActivityShowsTheNamedPage() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        ViewGroup buttons = open(menu, "About Us").getView().findViewById(R.id.contactBtns);
        // Child 3 opens a page inside the app. The intent it produced is then used to build and
        // run WebViewActivity.
        buttons.getChildAt(3).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Community", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(AppRun.backend.baseUrl() + "pages/social.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The close button is expected to finish the activity.
        page.findViewById(R.id.closeBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuPagesOpenInAppUrlsAndPrivacyPolicyLoadInsideTheApp() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        String base = AppRun.backend.baseUrl();

        Fragment contact = open(menu, "Contact Form");
        assertTrue(contact instanceof WebViewFragment);
        assertEquals(base + "pages/contact.html", loadedUrl(contact));
        // the page still loads: the wheel shows
        assertEquals(View.VISIBLE, contact.getView().findViewById(R.id.progress_wheel).getVisibility());
        // The ad area is hidden on the in-app page.
        assertEquals(View.GONE, menu.findViewById(R.id.admob_layout).getVisibility());

        assertEquals(base + "pages/social.html", loadedUrl(open(menu, "Community Page")));
        assertEquals(base + "api/privacy.html", loadedUrl(open(menu, "Privacy Policy")));
    }

    @Test
    public void urlNotOpenedInAppGoesToTheBrowser() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // Opening this entry leaves the same fragment in content_frame, because its URL is sent
        // out as a browser intent instead.
        assertTrue(shown(menu) == open(menu, "Our Website"));
        Intent browser = AppRun.next(menu);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppRun.backend.baseUrl() + "pages/website.html", browser.getDataString());
    }
}
