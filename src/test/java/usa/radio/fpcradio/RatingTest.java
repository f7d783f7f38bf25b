/*
 * Covers a station's Charts and Top Rated tabs and the RateActivity they open. It reaches a
 * station through StationsTest's helpers and compares what is shown with the backend's own answers
 * to the same API calls, got through ask(). Votes are tied to the device id written into
 * Settings.Secure, so each test picks its own id and its votes do not mix with another test's. The
 * rating test sends a real touch to the RatingBar, waits for the chart, and then checks that no
 * second post redraws it. After every test, leave() passes teardown to StationsTest.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.radio.fpcradio.StationsTest.column;
import static usa.radio.fpcradio.StationsTest.content;
import static usa.radio.fpcradio.StationsTest.idle;
import static usa.radio.fpcradio.StationsTest.list;
import static usa.radio.fpcradio.StationsTest.row;
import static usa.radio.fpcradio.StationsTest.tab;
import static usa.radio.fpcradio.StationsTest.tap;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import usa.radio.fpcradio.Rate.RateActivity;
import usa.radio.fpcradio.Stations.Charts.ChartsFragment;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.Stations.TopRated.TopRatedFragment;
import usa.radio.fpcradio.Stations.TopRated.TopRatedItemFragment;
import usa.radio.fpcradio.widgets.JSONRetriever;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * Set by station(). Tests read the intents started from this activity.
     */
    MenuActivity menu;

    /** The station's page, on a device with its own id (votes are counted per device, song and day). */
    StationFragment station(String name, String device) throws Exception {
        menu = StationsTest.start();
        // The device id is written after the menu starts but before the station opens, so any vote
        // from this test carries it.
        Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // tap returns the fragment shown for the tapped station's row, which is cast to
        // StationFragment.
        return (StationFragment) tap(list(content()), R.id.name, name);
    }

    @After
    public void leave() {
        // Uses the same teardown that StationsTest runs after its own tests.
        StationsTest.leave();
    }

    /** What the stand-in answers to a post of the app's own form. */
    static JSONObject ask(String path, String form) throws Exception {
        // Puts the fixed give_permission field in front of the caller's form, posts it, and parses
        // the reply as one JSON object.
        return new JSONObject(JSONRetriever.main(AppRun.backend.baseUrl() + "api/acommon/" + path, "give_permission=fpc-7c1d2e&" + form));
    }

    @Test
    public void chartsListTheStationsSongsPlayTheirVideoAndShare() throws Exception {
        station("FPC Radio One", "charts-device");
        ListView charts = list(tab((StationFragment) content(), AppService.charts, ChartsFragment.class));
        // The chart lists three songs, in position order 1 to 3.
        assertEquals(Arrays.asList("The Lanterns", "Mira Vale", "Northbound"), column(charts, R.id.artist));
        assertEquals(Arrays.asList("Summer Lights", "Paper Boats", "Open Road"), column(charts, R.id.song));
        assertEquals(Arrays.asList("1", "2", "3"), column(charts, R.id.position));
        // The second song has no video, so its play button is hidden. The first has one.
        assertEquals(View.GONE, row(charts, 1).findViewById(R.id.playBtn).getVisibility());

        row(charts, 0).findViewById(R.id.playBtn).performClick();
        Intent video = AppRun.next(menu);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video is opened as an ACTION_VIEW of the backend's video page.
        assertEquals(AppRun.backend.baseUrl() + "pages/video.html", video.getDataString());

        row(charts, 2).findViewById(R.id.shareBtn).performClick();
        String text = ((Intent) AppRun.next(menu).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text names the song as "artist - song", followed by the store line.
        assertTrue(text, text.contains("Northbound - Open Road\nGoogle Play: http://tinyurl.com/"));
    }

    @Test
    public void ratingASongShowsTheAverageAndTheBarsAndOnlyOnceADay() throws Exception {
        StationFragment station = station("FPC Radio One", "rating-device");
        final ListView charts = list(tab(station, AppService.charts, ChartsFragment.class));
        // Rates the second row. The intent must carry that row's artist, song and station id "1".
        row(charts, 1).findViewById(R.id.rateBtn).performClick();
        Intent rate = AppRun.next(menu);
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("Mira Vale", rate.getStringExtra("artist"));
        assertEquals("Paper Boats", rate.getStringExtra("song"));
        assertEquals("1", rate.getStringExtra("station_id"));

        RateActivity activity = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
        RatingBar stars = activity.findViewById(R.id.ratingBar);
        // the user taps the fifth star
        long now = SystemClock.uptimeMillis();
        // A down and up at x equal to the bar's width lands on the last star, which is a rating of
        // 5.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth(), 1, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth(), 1, 0));
        final HorizontalBarChart chart = activity.findViewById(R.id.hbarchart);
        // (no idle once the reply is drawn, so that a second reply stays queued)
        for (long end = System.currentTimeMillis() + 10000; chart.getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        // The bar is disabled once the vote is accepted.
        assertFalse(stars.isEnabled());
        // the bar now shows the average (4 of 3, 4 and 5): that is no vote, so nothing is posted and drawn again
        assertEquals(4f, stars.getRating(), 0f);
        // After a one-second wait and an idle, the chart must still hold the same data object.
        // That proves setting the average did not post and draw a second reply.
        Object drawn = chart.getData();
        Thread.sleep(1000);
        idle();
        assertSame(drawn, chart.getData());

        // the stand-in's count for this song (asked again from this device, which adds no vote)
        JSONObject counts = ask("rateSong.php", "artist=Mira+Vale&song=Paper+Boats&station_id=1&deviceToken=rating-device&rate=5");
        // The average text must match the backend's "avg" value as a string.
        assertEquals(counts.getString("avg"), ((TextView) activity.findViewById(R.id.ratingAvg)).getText().toString());
        TreeSet<String> expected = new TreeSet<>(), shown = new TreeSet<>();
        // Every key except "avg" is one rate bucket with a rate and a count. Each becomes
        // "rate:count", such as "5:1".
        for (Iterator<String> keys = counts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("avg")) {
                expected.add(counts.getJSONObject(key).getString("rate") + ":" + counts.getJSONObject(key).getString("count"));
            }
        }
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < bars.getEntryCount(); i++) {
            // Bar x indexes start at 0, so adding 1 gives the rate. An entry at index 4 with value
            // 1.0 becomes "5:1".
            shown.add((bars.getEntryForIndex(i).getXIndex() + 1) + ":" + Math.round(bars.getEntryForIndex(i).getVal()));
        }
        // Sorted sets compare the buckets whatever order the backend or the chart lists them in.
        assertEquals(expected, shown);
        // The five-star bucket must be among those drawn.
        assertTrue(shown.toString(), shown.toString().contains("5:"));

        // a second vote the same day is refused
        row(charts, 1).findViewById(R.id.rateBtn).performClick();
        // A second tap on the same day shows AppService.novote and starts no RateActivity.
        AppRun.waitFor(() -> AppService.novote.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void topRatedShowsTheStationsSongsByRateAndByVotes() throws Exception {
        StationFragment station = station("FPC Jazz", "toprated-device");
        TopRatedFragment top = tab(station, AppService.toprated, TopRatedFragment.class);
        final ViewPager pager = top.getView().findViewById(R.id.pager);
        // The pager gets its adapter only after the top-rated data arrives, so the test waits for
        // it.
        AppRun.waitFor(() -> pager.getAdapter() != null);
        assertEquals(AppService.byrate, pager.getAdapter().getPageTitle(0));
        assertEquals(AppService.byvotes, pager.getAdapter().getPageTitle(1));

        // The backend's answer for station 2 holds by_avg and by_votes, each keyed "0", "1" and so
        // on in rank order.
        JSONObject answer = ask("topRated.php", "station_id=2");
        ListView[] lists = new ListView[2];
        String[] keys = {"by_avg", "by_votes"};
        for (int t = 0; t < 2; t++) {
            pager.setCurrentItem(t);
            idle();
            // Both tab fragments can exist at once. The one with the user-visible hint is the
            // current tab's.
            for (Fragment f : top.getChildFragmentManager().getFragments()) {
                if (f instanceof TopRatedItemFragment && f.getUserVisibleHint()) lists[t] = list(f);
            }
            JSONObject songs = answer.getJSONObject(keys[t]);
            ArrayList<String> expected = new ArrayList<>();
            for (int i = 0; i < songs.length(); i++) {
                JSONObject s = songs.getJSONObject(String.valueOf(i));
                // Each expected row is artist|song|rate|totalcount, in rank order, matched against
                // the avg and votes columns.
                expected.add(s.getString("artist") + "|" + s.getString("song") + "|" + s.getString("rate") + "|" + s.getString("totalcount"));
            }
            ArrayList<String> shown = new ArrayList<>();
            for (int i = 0; i < lists[t].getAdapter().getCount(); i++) {
                View row = row(lists[t], i);
                shown.add(text(row, R.id.artist) + "|" + text(row, R.id.song) + "|" + text(row, R.id.avg) + "|" + text(row, R.id.votes));
            }
            assertEquals(expected, shown);
        }

        // a row of the first tab searches for its own song
        pager.setCurrentItem(0);
        idle();
        lists[0].performItemClick(row(lists[0], 0), 0, 0);
        JSONObject best = answer.getJSONObject("by_avg").getJSONObject("0");
        // The row click builds a YouTube search for "artist - song", with each space written as
        // %20.
        assertEquals("https://www.youtube.com/results?search_query=" + (best.getString("artist") + " - " + best.getString("song")).replace(" ", "%20"),
                AppRun.next(menu).getDataString());

        // and rating from here opens RateActivity for the row's station
        row(lists[1], 0).findViewById(R.id.rateBtn).performClick();
        Intent rate = AppRun.next(menu);
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(answer.getJSONObject("by_votes").getJSONObject("0").getString("song"), rate.getStringExtra("song"));
        // The station id comes from the station that was open, FPC Jazz, which is id 2 here.
        assertEquals("2", rate.getStringExtra("station_id"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
