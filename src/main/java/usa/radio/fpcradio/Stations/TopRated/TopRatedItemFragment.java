/*
 * Shows one page of top-rated songs from a JSON feed string. newInstance stores the string in the
 * fragment arguments, onCreate reads it back, and onCreateView parses it into TopRatedItem objects
 * for TopRatedItemAdapter. The feed is an object whose keys are "0", "1" and so on, each holding
 * one song. A scroll listener enables TopRatedFragment's static swipeRefreshLayout only while the
 * list sits at its top. When the page becomes visible with an empty parsed list, an error notice
 * is shown.
 */
package usa.radio.fpcradio.Stations.TopRated;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class TopRatedItemFragment extends Fragment {

    private static final String RESPONSEFEED = "feed";

    private String feed;

    static String TAG = "App";

    View view;
    ListView listView;
    ArrayList<TopRatedItem> topRatedList;
    TopRatedItemAdapter adapter;

    /**
     * Keeping the feed in the arguments lets the framework hand it back when it recreates the
     * fragment.
     */
    public static TopRatedItemFragment newInstance(String responsefeed) {
        TopRatedItemFragment fragment = new TopRatedItemFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSEFEED, responsefeed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public TopRatedItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, feed stays null and the page shows an empty list.
        if (getArguments() != null) {
            feed = getArguments().getString(RESPONSEFEED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_top_rated_item, container, false);

        listView = view.findViewById(R.id.listView);

        try {
            topRatedList = new ArrayList<>();

            // A null or empty feed skips parsing but still gets an empty list and an adapter.
            if (feed != null && feed.length() > 0) {
                JSONObject allObjects = new JSONObject(feed);
                // The entry count is used as the key range, so {"0":{...},"1":{...}} gives two
                // items. A missing key or field throws JSONException, which ends the loop and
                // keeps the items already added.
                for (int i = 0; i < allObjects.length(); i++) {
                    JSONObject c = allObjects.getJSONObject(i + "");

                    String artist = c.getString("artist");
                    String song = c.getString("song");
                    String avg = c.getString("rate");
                    String votes = c.getString("totalcount");
                    String stationId = c.getString("station_id");

                    topRatedList.add(new TopRatedItem(artist, song, avg, votes, stationId));
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            // Running in finally gives the list an adapter even after a parse error, with whatever
            // items were read.
            boolean hasShare = AppService.enableshare != null && AppService.enableshare.equals("yes");
            adapter = new TopRatedItemAdapter(getActivity(), App.getContext(), R.layout.toprated_row, topRatedList, hasShare);
            listView.setAdapter(adapter);

            String enableVideoSearch = AppService.enablevideosearch;
            // The click listener is set only when video search is enabled. The index refers to
            // topRatedList, the same list the adapter shows.
            if(enableVideoSearch != null && enableVideoSearch.equals("yes")) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int index, long id)
                    {
                        final String webLink = "https://www.youtube.com/results?search_query=" + Uri.encode(topRatedList.get(index).getArtist() + " - " + topRatedList.get(index).getSong());

                        if(InternetAvailability.isNetworkAvailable()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                                    startActivity(i);
                                }
                            }).start();
                        }
                        else MenuActivity.setCrouton(AppService.nointernet, "error");
                    }
                });
            }
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // swipe to refresh only when the list has items and its first item is fully at the top
                boolean enable = false;
                // Checking the child count keeps getChildAt(0) from returning null on an empty
                // list, which leaves refresh disabled.
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // A first row scrolled up by 5 pixels has a top of -5, so refresh stays off
                    // until it is flush with the top.
                    boolean yTopPos = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && yTopPos;
                }
                TopRatedFragment.swipeRefreshLayout.setEnabled(enable);
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // topRatedList is still null before onCreateView runs, so the empty-list notice appears
        // only once the feed has been parsed.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if(topRatedList != null && topRatedList.size() < 1) MenuActivity.setCrouton(AppService.noitems, "error");
        }
    }
}
