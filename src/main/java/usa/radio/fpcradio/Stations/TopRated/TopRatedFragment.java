/*
 * Shows the selected station's top-rated songs in two tabs. Building the view, and every
 * swipe-to-refresh, starts a background thread. That thread posts a form request and stores the
 * "by_avg" and "by_votes" JSON objects as strings in static fields. It then posts back to the UI
 * thread to rebuild the pager and style the tabs. The inner adapter gives tab 0 the average-rating
 * JSON and every other tab the votes JSON. It titles the tabs from the static CONTENT list.
 */
package usa.radio.fpcradio.Stations.TopRated;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class TopRatedFragment extends Fragment {

    /**
     * byRate and byVotes are static, so they outlive a fragment instance. If a request fails they
     * keep their earlier values, or stay null before any success, and the tabs are still built
     * from them.
     */
    static String TAG = "App", byRate, byVotes;
    /**
     * Tab titles, rebuilt on each fetch. getCount and getPageTitle both read this list, so it must
     * be filled before the adapter is attached.
     */
    public static ArrayList<String> CONTENT;
    /**
     * Index of the last tab the user selected, written by the page-change listener.
     */
    public static int currentPos;
    /**
     * Because this is static, it refers to the refresh layout of the most recently created view.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;

    View view;
    LinearLayout tabPageLnr;
    ViewPager pager;

    public static TopRatedFragment newInstance() {
        return new TopRatedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_top_rated, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabPageLnr = (LinearLayout) view.findViewById(R.id.tabPageLnr);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources( R.color.refresh_progress_2,
                R.color.refresh_progress_1,
                R.color.refresh_progress_3);
        //on swipe fetch the rated songs again
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh(){
                fetchRatedSongs();
            }
        });
        // Initial load; the refresh listener above runs the same method again on each swipe.
        fetchRatedSongs();

        return view;
    }

    private void fetchRatedSongs(){
        // With no network, nothing is requested and the tabs are not built.
        if (InternetAvailability.isNetworkAvailable()){

            // Network I/O runs off the main thread; every view change is posted back through
            // runOnUiThread.
            new Thread(new Runnable(){
                public void run(){
                    try {
                        // Post something to request a JSON object
                        String url = AppService.getAppDomain() + App.getContext().getResources().getString(R.string.app_domain_prsr) + App.getContext().getResources().getString(R.string.app_domain_rate);

                        // The station id is read for every plan but sent only when the plan is
                        // "Network".
                        String stationid = AppService.getSelectedStation().get("onlineid");

                        // Post parameters
                        String appPlan = AppService.getApplicationPlan();
                        String post;
                        // The null check sends a missing plan to the else branch, so only
                        // give_permission is posted. Under "Network" the body becomes
                        // "give_permission=...&station_id=...", with both values URL-encoded as
                        // UTF-8.
                        if (appPlan != null && appPlan.equals("Network")) {
                            post = "give_permission=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission), "UTF-8") 
                                    + "&station_id=" + URLEncoder.encode(stationid, "UTF-8");
                        } else {
                            post = "give_permission=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission), "UTF-8");
                        }

                        // Get JSON object from URL
                        String result = JSONRetriever.main(url, post);

                        // Decode JSONObject
                        JSONObject jsonObject = new JSONObject(result);
                        // getJSONObject throws JSONException if "by_avg" is missing or not an
                        // object. byVotes is then left unchanged too, because the next line is
                        // skipped.
                        byRate = String.valueOf(jsonObject.getJSONObject("by_avg"));
                        byVotes = String.valueOf(jsonObject.getJSONObject("by_votes"));

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // build the tabs whether or not the request succeeded
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    // Titles come from AppService.byrate and byvotes, not from the
                                    // response. Their order must match getItem: index 0 is the
                                    // rating feed and index 1 is the votes feed.
                                    CONTENT = new ArrayList<>();
                                    CONTENT.add(AppService.byrate);
                                    CONTENT.add(AppService.byvotes);
                                    // A fresh adapter makes getItem build new pages that read the
                                    // current byRate and byVotes.
                                    pager.setAdapter(new TopRatedAdapter(getChildFragmentManager()));

                                    final String headerbackground = AppService.headerbackground;
                                    // Color.parseColor throws IllegalArgumentException if
                                    // headerbackground is not a colour string it can parse.
                                    tabPageLnr.setBackgroundColor(Color.parseColor(headerbackground));
                                    final SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.indicator);
                                    viewPagerTab.setViewPager(pager);

                                    viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            currentPos = position;
                                            // The tab strip is the first child of SmartTabLayout;
                                            // only its TextView children are restyled.
                                            ViewGroup vg = (ViewGroup) viewPagerTab.getChildAt(0);
                                            int tabsCount = vg.getChildCount();
                                            for (int j = 0; j < tabsCount; j++) {
                                                View tabViewChild = vg.getChildAt(j);
                                                if (tabViewChild instanceof TextView) {
                                                    if (position == j) {
                                                        ((TextView) tabViewChild).setTypeface(App.font_bold);
                                                    } else {
                                                        ((TextView) tabViewChild).setTypeface(App.font_light);
                                                    }
                                                    ((TextView) tabViewChild).setTextColor(Color.parseColor(AppService.headertitle));
                                                    ((TextView) tabViewChild).setTextSize(18);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {
                                        }
                                    });

                                    // Applies the same styling once at setup, treating tab 0 as
                                    // selected, since the listener only reacts to later
                                    // selections.
                                    ViewGroup vg = (ViewGroup) viewPagerTab.getChildAt(0);
                                    int tabsCount = vg.getChildCount();
                                    for (int j = 0; j < tabsCount; j++) {
                                        View tabViewChild = vg.getChildAt(j);
                                        if (tabViewChild instanceof TextView) {
                                            if (j == 0) {
                                                ((TextView) tabViewChild).setTypeface(App.font_bold);
                                            } else {
                                                ((TextView) tabViewChild).setTypeface(App.font_light);
                                            }
                                            ((TextView) tabViewChild).setTextColor(Color.parseColor(AppService.headertitle));
                                            ((TextView) tabViewChild).setTextSize(18);
                                        }
                                    }
                                    // Returns to the first tab so the page matches the bold tab
                                    // styled above.
                                    pager.setCurrentItem(0);

                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds one TopRatedItemFragment per tab, passing its JSON string under the "feed" argument.
     */
    class TopRatedAdapter extends FragmentStatePagerAdapter {

        public TopRatedAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the list; with two titles, position 1 gives 1 % 2
            // = 1, the votes title.
            return CONTENT.get(position % CONTENT.size());
        }

        @Override
        public Fragment getItem(int i) {
            Bundle args = new Bundle();
            TopRatedItemFragment topRatedItemFragment = new TopRatedItemFragment();
            // Only index 0 gets the rating feed; any other index gets the votes feed.
            if (i == 0) {
                args.putString("feed", byRate);
            } else {
                args.putString("feed", byVotes);
            }
            topRatedItemFragment.setArguments(args);

            return topRatedItemFragment;
        }

        @Override
        public int getCount() {
            // The page count follows the title list, which is two after each fetch.
            return CONTENT.size();
        }

    }
}
