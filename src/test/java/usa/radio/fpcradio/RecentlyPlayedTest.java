/*
 * Checks the recently played screen. played() writes song rows straight into the RecentlyPlayedDM
 * database, and the screen is then opened from the drawer. open() finds a drawer group by its
 * groupLink rather than its title, taps it, and waits until content_frame holds a fragment of the
 * expected class. RecordTest reuses it.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

import usa.radio.fpcradio.RecentlyPlayed.RecentlyPlayedFragment;
import usa.radio.fpcradio.db.RecentlyPlayedDM;
import usa.radio.fpcradio.widgets.DateTimeFormat;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedTest {

    /** Opens the drawer and taps the menu entry with that link, as a user does; returns the screen it shows. */
    static Fragment open(final MenuActivity menu, String link, final Class<? extends Fragment> screen) throws Exception {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer's menu list. Its adapter is cast to MenuAdapter so that groupLink can be
        // read.
        ExpandableListView list = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        MenuAdapter adapter = (MenuAdapter) list.getExpandableListAdapter();
        int g = 0;
        while (!link.equals(adapter.getGroup(g).groupLink)) g++;
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
        // The tap only starts the fragment change, so the test waits until content_frame holds an
        // instance of the screen's class.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            }
        });
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** What AppService writes for each song the stream's metadata names. */
    static void played(MenuActivity menu, String artist, String song) {
        // The database is opened before the write and closed after it, one row per call. Each row
        // is stamped with today's date and time in the DateTimeFormat strings the list shows.
        RecentlyPlayedDM db = new RecentlyPlayedDM(menu);
        db.open();
        db.addTransaction(artist, song, "FPC Radio One", DateTimeFormat.parseDate(new Date(), false), DateTimeFormat.parseTime(new Date()));
        db.close();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayedSongsNewestFirst() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // Written in this order, so Nina Simone is the newest and must be row 0.
        played(menu, "Miles Davis", "So What");
        played(menu, "Nina Simone", "Feeling Good");
        ListView list = open(menu, "recently played", RecentlyPlayedFragment.class).getView().findViewById(R.id.listView);

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nina Simone", text(row, R.id.artist));
        assertEquals("Feeling Good", text(row, R.id.song));
        assertEquals("FPC Radio One", text(row, R.id.station));
        assertEquals(DateTimeFormat.parseDate(new Date(), false), text(row, R.id.date));
        assertEquals("Miles Davis", text(list.getAdapter().getView(1, null, list), R.id.artist));
    }

    @Test
    public void aSongOpensTheVideoSearchAndItsShareButtonSharesIt() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        played(menu, "Simon & Garfunkel", "Cecilia");
        played(menu, "Nina Simone", "Feeling Good");
        ListView list = open(menu, "recently played", RecentlyPlayedFragment.class).getView().findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);

        assertEquals(View.VISIBLE, row.findViewById(R.id.searchBtn).getVisibility());
        list.performItemClick(row, 0, 0);
        Intent search = AppRun.next(menu);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Tapping a row searches for "artist - song", with spaces written as %20.
        assertEquals("https://www.youtube.com/results?search_query=Nina%20Simone%20-%20Feeling%20Good", search.getData().toString());
        // the row's search button, for a name with a character that a URL reserves
        list.getAdapter().getView(1, null, list).findViewById(R.id.searchBtn).performClick();
        // Reading the query parameter back gives the full text, so the & in the artist is escaped
        // rather than splitting the query.
        assertEquals("Simon & Garfunkel - Cecilia", AppRun.next(menu).getData().getQueryParameter("search_query"));

        row.findViewById(R.id.shareBtn).performClick();
        // The share button's chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = AppRun.next(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("Nina Simone - Feeling Good"));
        assertTrue(message, message.contains("Google Play: http://tinyurl.com/"));
    }

    @Test
    public void keepsTheLatestHundredAndShowsARepeatOnce() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // Writes 101 different songs, then the 101st again, for 102 rows in all.
        for (int i = 1; i <= 101; i++) {
            played(menu, "Artist " + i, "Song " + i);
        }
        played(menu, "Artist 101", "Song 101");
        ListView list = open(menu, "recently played", RecentlyPlayedFragment.class).getView().findViewById(R.id.listView);

        // Keeping the latest hundred rows drops songs 1 and 2. Those rows are songs 3 to 101 plus
        // the repeat, and showing the repeat once leaves 99, from Artist 101 down to Artist 3.
        assertEquals(99, list.getAdapter().getCount());
        assertEquals("Artist 101", text(list.getAdapter().getView(0, null, list), R.id.artist));
        assertEquals("Artist 3", text(list.getAdapter().getView(98, null, list), R.id.artist));
    }

    @Test
    public void nothingPlayedYetSaysSo() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        open(menu, "recently played", RecentlyPlayedFragment.class);
        // With an empty database the screen shows the AppService.noitems toast.
        assertEquals(AppService.noitems, ShadowToast.getTextOfLatestToast());
    }
}
