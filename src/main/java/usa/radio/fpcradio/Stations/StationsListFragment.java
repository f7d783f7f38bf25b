/*
 * Shows the station list, loaded from StationsDM for the current language, or only the stations
 * whose ids are in the stored comma-separated favorites when the stored user selection is
 * "favorites". Rows go to StationsListAdapter; tapping one stores it with
 * AppService.setSelectedStation and replaces the content frame with a StationFragment on the back
 * stack. A search panel, toggled by a floating button shown only for more than five stations,
 * filters by case-insensitive name substring and rebuilds the adapter and click listener on each
 * query change or submit. The list, share flag and favorites live in static fields shared by all
 * instances.
 */
package usa.radio.fpcradio.Stations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.StationsDM;

public class StationsListFragment extends Fragment {

    View view;
    /**
     * Static and replaced on each onCreateView; the default click listener indexes it, so its
     * positions match the unfiltered adapter only.
     */
    static ArrayList<HashMap<String, String>> stationsList;
    /**
     * isFavorite is set true in favorites mode and is never set back to false here.
     */
    static boolean hasShare, isFavorite;
    private static final String PREFS_NAME = "prefs3ds";
    private static String prefFavorites, userSelection;
    /**
     * Rebuilt from the preferences on every onCreateView, replacing the previous list.
     */
    public static ArrayList<String> favsList;

    public static StationsListFragment newInstance() {
        return new StationsListFragment();
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public StationsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stations_list, container, false);
        MenuActivity.setTitleToolBar(AppService.applicationname, "");
        MenuActivity.showFavoriteIcon(true);

        String maintheme = AppService.maintheme;

        // Get stored favorites from the shared preferences
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefFavorites = settings.getString("favorites", null);
        userSelection = settings.getString("userselection", "all");
        favsList = new ArrayList<>();

        // split the string with the favorite stations ids - in a list
        if (prefFavorites != null && prefFavorites.length() > 0) {
            // Example: "12,7,30" yields "12", "7" and "30"; duplicates and empty pieces, as from
            // "12,,7", are kept as entries.
            List<String> prefItems = Arrays.asList(TextUtils.split(prefFavorites, ","));
            for (int i = 0; i < prefItems.size(); i++) {
                favsList.add(prefItems.get(i));
            }
        }

        // The database is opened only around each query and closed straight after.
        StationsDM dmStations = new StationsDM(App.getContext());
        dmStations.open();
        // The full language list is always loaded first, even when favorites mode replaces it
        // below.
        stationsList = dmStations.getStationsInfo(AppService.getLanguageSelection());
        dmStations.close();

        // Sharing is on only when enableshare is exactly "yes"; null or any other value turns it
        // off.
        if (AppService.enableshare != null && AppService.enableshare.equals("yes")) {
            hasShare = true;
        } else {
            hasShare = false;
        }

        // Favorites mode reopens the same StationsDM and queries by the ids in favsList, which may
        // be empty.
        if (userSelection != null && userSelection.equals("favorites")) {
            stationsList = new ArrayList<>();
            dmStations.open();
            stationsList = dmStations.getFavoriteStationsInfo(favsList, AppService.getLanguageSelection());
            dmStations.close();
            isFavorite = true;
        }

        final ListView listView = view.findViewById(R.id.listView);

        // An adapter is set only for a non-empty list; otherwise the list stays without one and
        // the noitems text shows as an error crouton.
        if (stationsList != null && stationsList.size() > 0) {
            listView.setAdapter(new StationsListAdapter(getActivity(), App.getContext(), R.layout.stationslist_row, stationsList, hasShare));
        } else {
            MenuActivity.setCrouton(AppService.noitems, "error");
        }

        final SearchView searchView = view.findViewById(R.id.searchView);
        final LinearLayout searchLayout = view.findViewById(R.id.searchLayout);
        searchLayout.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        // The search panel starts hidden and is shown by the floating button.
        searchLayout.setVisibility(View.GONE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filters by case-insensitive substring of the query, e.g. "jazz" matches "Smooth
                // JAZZ FM"; every station map needs a non-null "name" entry.
                final ArrayList<HashMap<String, String>> searchList = new ArrayList<>();
                for (int i = 0; i < stationsList.size(); i++) {
                    if (stationsList.get(i).get("name").toUpperCase().contains(searchView.getQuery().toString().toUpperCase())) {
                        searchList.add(stationsList.get(i));
                    }
                }

                StationsListAdapter stationsListAdapter = new StationsListAdapter(getActivity(), App.getContext(), R.layout.stationslist_row, searchList, hasShare);
                listView.setAdapter(stationsListAdapter);

                // The click listener is replaced so positions index searchList, which matches the
                // filtered adapter.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppService.setSelectedStation(searchList.get(position));
                        StationFragment stationFragment = StationFragment.newInstance();
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, stationFragment).addToBackStack("StationsList").commit();
                    }
                });
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                final ArrayList<HashMap<String, String>> searchList = new ArrayList<>();
                for (int i = 0; i < stationsList.size(); i++) {
                    if (stationsList.get(i).get("name").toUpperCase().contains(searchView.getQuery().toString().toUpperCase())) {
                        searchList.add(stationsList.get(i));
                    }
                }

                StationsListAdapter stationsListAdapter = new StationsListAdapter(getActivity(), App.getContext(), R.layout.stationslist_row, searchList, hasShare);
                listView.setAdapter(stationsListAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppService.setSelectedStation(searchList.get(position));
                        StationFragment stationFragment = StationFragment.newInstance();
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, stationFragment).addToBackStack("StationsList").commit();
                    }
                });

                // An empty query matches every name, so the full list comes back, and focus is
                // cleared to close the keyboard.
                if (s.length() < 1) {
                    searchView.clearFocus();
                }
                return false;
            }
        });

        // The default listener indexes stationsList; once a query callback runs it is replaced by
        // one indexing the filtered list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppService.setSelectedStation(stationsList.get(position));
                StationFragment stationFragment = StationFragment.newInstance();
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, stationFragment).addToBackStack("StationsList").commit();
            }
        });

        final FloatingActionButton fab = view.findViewById(R.id.fab);
        // Example: six stations show the search button, five hide it.
        if (stationsList.size() > 5) {
            // Here AppService.maintheme must be non-null, as equals is called on it directly.
            if (maintheme.equals("light")) {
                fab.setImageResource(R.drawable.search_icon_dark);
            } else {
                fab.setImageResource(R.drawable.search_icon);
            }
            fab.setColorNormal(Color.parseColor(AppService.mainbackground));
            fab.setColorPressed(Color.parseColor(AppService.mainbackground));
            fab.setVisibility(View.VISIBLE);
            // Ties the button to the list's scrolling through the library.
            fab.attachToListView(listView);
            fab.setShadow(true);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the panel: hiding plays slide-down then sets GONE, and showing sets
                    // VISIBLE first so the slide-up animation can be seen.
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        final Animation animationSlide = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_down_pl);
                        searchLayout.startAnimation(animationSlide);
                        searchLayout.setVisibility(View.GONE);
                    } else {
                        searchLayout.setVisibility(View.VISIBLE);
                        final Animation animationSlide = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_up_pl);
                        searchLayout.startAnimation(animationSlide);
                    }
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }

        // This button only hides an open search panel; tapping it when the panel is hidden does
        // nothing.
        ImageView closeFab = view.findViewById(R.id.closeFab);
        if (maintheme.equals("light")) {
            closeFab.setImageResource(R.drawable.ic_menu_dark);
        } else {
            closeFab.setImageResource(R.drawable.ic_menu);
        }
        closeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    final Animation animationSlide = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_down_pl);
                    searchLayout.startAnimation(animationSlide);
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }
}
