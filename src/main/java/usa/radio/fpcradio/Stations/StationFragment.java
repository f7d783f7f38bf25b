/*
 * Builds a tabbed pager for the station currently selected in AppService. onCreateView reads the
 * station's settings, loads charts, program and producer rows from local databases, and fills
 * CONTENT with one tab title for each section that has data or is switched on. The inner adapter
 * maps each title back to a child fragment by comparing it with the AppService title strings, so
 * those titles have to stay distinct from each other and from social network names. The static
 * fields are overwritten every time a view is created, so they always hold what the latest view
 * loaded.
 */
package usa.radio.fpcradio.Stations;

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
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.Galleries.PhotoGalleryFragment;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.News.NewsFragment;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.Charts.ChartsFragment;
import usa.radio.fpcradio.Stations.Charts.ChartsItem;
import usa.radio.fpcradio.Stations.Player.PlayerFragment;
import usa.radio.fpcradio.Stations.Producers.ProducersFragment;
import usa.radio.fpcradio.Stations.Program.ProgramFragment;
import usa.radio.fpcradio.Stations.Program.ProgramItem;
import usa.radio.fpcradio.Stations.TopRated.TopRatedFragment;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.db.ChartsDM;
import usa.radio.fpcradio.db.ProducersDM;
import usa.radio.fpcradio.db.ProgramDM;

public class StationFragment extends Fragment {


    private String TAG = "App";
    View view;
    /**
     * Set from the selected station in onCreateView and read again by StationsAdapter.getItem when
     * pages are built.
     */
    static String socialnetworks, enablecomments, disqusshortname, rsslink;
    public static String stationId, photogallery, enablerating, enablerss;
    /**
     * Ordered tab titles, where the list index is the pager position; a fresh list is assigned on
     * every onCreateView.
     */
    public static ArrayList<String> CONTENT;
    /**
     * Same list object as AppService.urlsList; each map supplies the "online_id", "name" and
     * "weblink" keys used for social network tabs.
     */
    public static ArrayList<HashMap<String, String>> urlsList;
    public static ArrayList<ChartsItem> chartsList;
    public static ArrayList<ProgramItem> programList, producersList;


    /**
     * Takes no arguments; everything the view needs is read from AppService in onCreateView.
     */
    public static StationFragment newInstance() {
        return new StationFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stations, container, false);


        //get selected station data
        HashMap<String, String> selectedStation = AppService.getSelectedStation();
        // Every value is a string. The flags are tested differently: rating and charts are on for
        // any value except null or "no", while program and RSS need exactly "yes".
        String name = selectedStation.get("name");
        String moto = selectedStation.get("moto");

        String streaminglink = selectedStation.get("streaminglink");
        socialnetworks = selectedStation.get("socialnetworks");
        photogallery = selectedStation.get("photogallery");
        rsslink = selectedStation.get("rsslink");
        enablecomments = selectedStation.get("enablecomments");
        disqusshortname = selectedStation.get("disqusshortname");
        enablerating = selectedStation.get("enablerating");
        enablerss = selectedStation.get("enablerss");
        stationId = selectedStation.get("onlineid");
        urlsList = AppService.urlsList;

        MenuActivity.setTitleToolBar(name, moto);
        MenuActivity.showFavoriteIcon(false);

        // Tabs appear in the order they are added: player, charts, top rated, program, producers,
        // news, social networks, photo gallery.
        CONTENT = new ArrayList<>();

        //try to add player to menu item if we does have a streaming link
        if (streaminglink != null && streaminglink.length() > 0) {
            CONTENT.add(AppService.player);
        }


        //add charts to menu item if we does have charts
        String enablecharts = AppService.enablecharts;
        if (enablecharts != null && !enablecharts.equals("no")) {
            String plan = AppService.getApplicationPlan();
            //get & assign charts data
            ChartsDM chartsDM = new ChartsDM(App.getContext());
            chartsDM.open();
            // Rows are fetched by station online id and application plan; the charts tab is added
            // only if at least one row comes back.
            chartsList = chartsDM.getChartsInfo(selectedStation.get("onlineid"), plan);
            chartsDM.close();
            //submit charts data to menu item
            if (chartsList != null && chartsList.size() > 0) {
                CONTENT.add(AppService.charts);
            }

        }

        //add top rated to menu item if rating is enabled
        if (enablerating != null && !enablerating.equals("no")) {
            CONTENT.add(AppService.toprated);
        }

        //add program to menu item if we does have program
        String enableprogram = AppService.enableprogram;
        // Producers are loaded only inside this branch, so turning program off also hides the
        // producers tab even when producer data exists.
        if (enableprogram != null && enableprogram.equals("yes")) {
            String plan = AppService.getApplicationPlan();
            //get & assign program data
            ProgramDM programDM = new ProgramDM(App.getContext());
            programDM.open();
            programList = programDM.getProgramInfo(selectedStation.get("onlineid"), plan, AppService.getLanguageSelection());
            programDM.close();
            //submit program data to menu item
            if (programList != null && programList.size() > 0) {
                CONTENT.add(AppService.program);
            }

            //get & assign producers data
            ProducersDM producersDM = new ProducersDM(App.getContext());
            producersDM.open();
            // Uses the same station id, plan and language as the program query above.
            producersList = producersDM.getProducersInfo(selectedStation.get("onlineid"), plan, AppService.getLanguageSelection());
            producersDM.close();
            //submit producers data to menu item
            if (producersList != null && producersList.size() > 0) {
                CONTENT.add(AppService.producers);
            }

        }

        //try to add news to menu item if we does have a rss link
        if (enablerss != null && enablerss.equals("yes")) {
            // News needs both the flag set to "yes" and a non-empty RSS link.
            if (rsslink != null && rsslink.length() > 0) {
                CONTENT.add(AppService.news);
            }
        }


        //try to add social networks depending on user selection
        String[] socialnetworksArr = socialnetworks.split(",");
        for (int i = 0; i < socialnetworksArr.length; i++) {
            for (int j = 0; j < urlsList.size(); j++) {
                if (socialnetworksArr[i].equals(urlsList.get(j).get("online_id"))) {
                    String _name = urlsList.get(j).get("name");
                    CONTENT.add(_name);
                }
            }
        }

        //try to add photogallery to menu item if we does have photogallery id
        if (photogallery != null && photogallery.length() > 0) {
            CONTENT.add(AppService.photogalleryTitle);
        }


        //pager
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new StationsAdapter(getChildFragmentManager()));


        //bg
        LinearLayout tabPageLnr = (LinearLayout) view.findViewById(R.id.tabPageLnr);
        // headerbackground must be a colour string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        tabPageLnr.setBackgroundColor(Color.parseColor(AppService.headerbackground));


        //edit pager indicator
        final SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.indicator);
        // setViewPager builds the tab views from the adapter's titles, so it has to run after
        // setAdapter.
        viewPagerTab.setViewPager(viewPager);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab strip's first child holds one view per tab. Every tab is restyled: the
                // selected one gets bold, the rest light, and all get the header colour and size
                // 18.
                ViewGroup viewGroup = (ViewGroup) viewPagerTab.getChildAt(0);
                //bold font for the selected tab, text color and size for all tabs
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View view = viewGroup.getChildAt(i);
                    if (view instanceof TextView) {
                        if (position == i) {
                            ((TextView) view).setTypeface(App.font_bold);
                        } else {
                            ((TextView) view).setTypeface(App.font_light);
                        }
                        ((TextView) view).setTextColor(Color.parseColor(AppService.headertitle));
                        ((TextView) view).setTextSize(18);
                    }
                }
            }
        };
        // The listener is registered on the tab layout, which forwards page changes from the pager
        // it is attached to.
        viewPagerTab.setOnPageChangeListener(listener);


        //show pager indicator or not
        if (CONTENT.size() > 1) {
            //changes at start !

            ViewGroup viewGroup = (ViewGroup) viewPagerTab.getChildAt(0);
            //bold font for the first tab, text color and size for all tabs
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // The listener does not fire for the page shown at start, so the first tab is
                // styled here by hand, using the same rules as onPageSelected.
                View view = viewGroup.getChildAt(i);
                if (view instanceof TextView) {
                    if (i == 0) {
                        ((TextView) view).setTypeface(App.font_bold);
                    } else {
                        ((TextView) view).setTypeface(App.font_light);
                    }
                    ((TextView) view).setTextColor(Color.parseColor(AppService.headertitle));
                    ((TextView) view).setTextSize(18);
                }
            }
        } else {
            // With zero or one tab the indicator is hidden and the single page fills the pager.
            viewPagerTab.setVisibility(View.GONE);
        }


        return view;
    }


    /**
     * A state pager adapter destroys pages that are off screen, so getItem may run again for the
     * same position.
     */
    class StationsAdapter extends FragmentStatePagerAdapter {

        public StationsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page creation makes the ad banner layout visible.
            MenuActivity.admob_layout.setVisibility(View.VISIBLE);

            //Player
            if (CONTENT.get(position % CONTENT.size()).equals(AppService.player)) {
                return PlayerFragment.newInstance();
            }

            //News
            else if (CONTENT.get(position % CONTENT.size()).equals(AppService.news)) {
                // The news page gets this station's RSS link and the shared date/time setting.
                return NewsFragment.newInstance(rsslink, "", AppService.enabledatetime, false);
            }

            //Charts
            else if (CONTENT.get(position % CONTENT.size()).equals(AppService.charts)) {
                return ChartsFragment.newInstance();
            }

            //Top Rated
            else if (CONTENT.get(position % CONTENT.size()).equals(AppService.toprated)) {
                return TopRatedFragment.newInstance();
            }

            //Program
            else if (CONTENT.get(position % CONTENT.size()).equals(AppService.program)) {
                return ProgramFragment.newInstance();
            }

            //Producers
            else if (CONTENT.get(position % CONTENT.size()).equals(AppService.producers)) {
                return ProducersFragment.newInstance();
            }

            //photogallery
            else if (CONTENT.get(position % CONTENT.size()).equals(AppService.photogalleryTitle)) {
                // The photo gallery page is opened with the station's gallery id.
                return PhotoGalleryFragment.newInstance(photogallery, "", "");
            }

            //social networks urls depending on user selection
            else {
                // A title that matches no built-in section is looked up among the selected
                // networks by name. The first entry whose name equals the title wins, so two
                // selected networks with the same name both open the first one's weblink.
                if (urlsList != null && urlsList.size() > 0) {
                    for (int i = 0; i < urlsList.size(); i++) {
                        // The split gives the same result on every pass; it only checks that the
                        // entry's online_id is part of the user's selection.
                        String[] socialnetworksArr = socialnetworks.split(",");
                        List<String> socialnetworksList = Arrays.asList(socialnetworksArr);
                        if (socialnetworksList.contains(urlsList.get(i).get("online_id"))) {
                            String _name = urlsList.get(i).get("name");
                            String weblink = urlsList.get(i).get("weblink");
                            if (CONTENT.get(position % CONTENT.size()).equals(_name)) {

                                // The web page receives its target through the arguments bundle:
                                // "link" is the network's weblink and "name" is empty.
                                WebViewFragment webViewFragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("link", weblink);
                                bundle.putString("name", "");
                                webViewFragment.setArguments(bundle);
                                return webViewFragment;
                            }
                        }
                    }
                }
            }

            //fallback when no tab matches
            return PlayerFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the CONTENT entry itself, so the tab text equals the string getItem
            // matches on.
            return CONTENT.get(position % CONTENT.size());
        }

        @Override
        public int getCount() {
            // CONTENT is static and read on each call, so the count reflects the list assigned by
            // the latest onCreateView.
            return CONTENT.size();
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

}
