/*
 * Shows the stored recently played songs as a list. onCreateView loads the rows from
 * RecentlyPlayedDM, drops back-to-back repeats and hands the list to RecentlyPlayedAdapter. When
 * video search is on, tapping a row opens a YouTube search for that artist and song. The list,
 * adapter, list view and activity are static so that the static notifyList can reload the rows
 * from the database and refresh the adapter on the UI thread without a fragment instance.
 * notifyList has an effect only after onCreateView has built the adapter and stored the activity.
 */
package usa.radio.fpcradio.RecentlyPlayed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.RecentlyPlayedDM;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class RecentlyPlayedFragment extends Fragment {
    static String TAG = "App";
    /**
     * Set in onCreateView and read by notifyList to reach the UI thread. It stays null until a
     * view has been created.
     */
    static Activity activity;
    View view;
    private static final String RESPONSENAME = "name";
    private String nameParam;
    /**
     * notifyList refills this list in place rather than replacing it, then tells the adapter its
     * data changed.
     */
    public static ArrayList<RecentlyPlayedItem> recentlyPlayedList;
    public static RecentlyPlayedAdapter adapter;
    public static ListView listView;

    public RecentlyPlayedFragment() {
    }

    /**
     * Passes the screen title through the arguments bundle, which Android keeps when it re-creates
     * the fragment. onCreate reads the title back into nameParam.
     */
    public static RecentlyPlayedFragment newInstance(String name) {
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSENAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nameParam = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recently_played, container, false);

        // Set title bar
        MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);

        // Hide favorite icon
        MenuActivity.showFavoriteIcon(false);

        //Set activity
        activity = getActivity();

        Boolean enableshare = false;
        String blurredbackground = AppService.blurredbackground;

        // The database is opened only for this read and closed straight after, so no connection
        // outlives the call.
        RecentlyPlayedDM db = new RecentlyPlayedDM(App.getContext());
        db.open();
        recentlyPlayedList = db.getRecentlyPlayedList();
        db.close();

        String applicationPlan = AppService.getApplicationPlan();
        boolean isNetworkPlan = false;
        // Only the exact string Network sets the flag passed to the adapter. A null plan or any
        // other value leaves it false.
        if (applicationPlan != null && applicationPlan.equals("Network")) {
            isNetworkPlan = true;
        }

        //Remove consecutive duplicate items from list
        ArrayList<RecentlyPlayedItem> dedupedList = new ArrayList<>();
        String previous = "";
        // Each row's artist-and-song key is compared only with the last kept row, so only adjacent
        // repeats are dropped and the order is kept. For example, A-X, A-X, B-Y, A-X becomes A-X,
        // B-Y, A-X.
        for (int i = 0; i < recentlyPlayedList.size(); i++) {
            if (!previous.equals(recentlyPlayedList.get(i).getArtist() + " - " + recentlyPlayedList.get(i).getSong())) {
                dedupedList.add(recentlyPlayedList.get(i));
                previous = recentlyPlayedList.get(i).getArtist() + " - " + recentlyPlayedList.get(i).getSong();
            }
        }
        recentlyPlayedList = dedupedList;

        // When no rows remain, the list view gets no adapter and an info message is shown instead.
        if (recentlyPlayedList != null && recentlyPlayedList.size() > 0) {

            //Enable share
            if (AppService.enableshare != null && AppService.enableshare.equals("yes")) {
                enableshare = true;
            }

            //Set listview
            listView = (ListView) view.findViewById(R.id.listView);
            adapter = new RecentlyPlayedAdapter(activity, App.getContext(), R.layout.recentlyplayed_row, recentlyPlayedList, enableshare, blurredbackground, isNetworkPlan);
            listView.setAdapter(adapter);
            if (AppService.enablevideosearch != null && AppService.enablevideosearch.equals("yes")) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The query uses the same artist-and-song text as the dedup key. It is
                        // URL-encoded so that spaces and symbols survive in the query string.
                        final String webLink = "https://www.youtube.com/results?search_query=" + Uri.encode(recentlyPlayedList.get(position).getArtist() + " - " + recentlyPlayedList.get(position).getSong());
                        // Connectivity is checked first. When offline, the user gets the
                        // no-internet error message and nothing is launched.
                        if (InternetAvailability.isNetworkAvailable()) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                         } else {
                            MenuActivity.setCrouton(AppService.nointernet, "error");
                        }
                    }
                });
            }
        } else {
            MenuActivity.setCrouton(AppService.noitems, "info");
        }
        return view;
    }

    /**
     * Reloads the rows from the database into the shared list and refreshes the adapter, all
     * inside a runnable posted to the UI thread. Nothing is done if the adapter or the activity
     * was never set.
     */
    public static void notifyList() {
        if (adapter != null) {
            // Copied to a local so that the null check and the call use the same reference.
            Activity currentActivity = activity;
            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecentlyPlayedDM db = new RecentlyPlayedDM(App.getContext());
                        db.open();
                        // Clear followed by addAll keeps the same list object, which the row click
                        // handler reads by position, so taps map to the reloaded rows.
                        recentlyPlayedList.clear();
                        ArrayList<RecentlyPlayedItem> tempList = db.getRecentlyPlayedList();
                        db.close();
                        recentlyPlayedList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
