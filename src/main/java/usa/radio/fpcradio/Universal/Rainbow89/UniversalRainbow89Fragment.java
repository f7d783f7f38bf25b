/*
 * Shows the station list for the current language. It reads the comma-separated favorite ids and
 * the list mode from the "prefs3ds" preferences, loads every station from StationsDM, and swaps in
 * just the favorites when the mode is "favorites". The list is bound to a
 * Rainbow89StationsAdapter. Tapping a row stores that station in AppService and replaces the
 * content with a StationFragment on the back stack.
 */
package usa.radio.fpcradio.Universal.Rainbow89;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.db.StationsDM;

public class UniversalRainbow89Fragment extends Fragment {

    View view;
    /**
     * Static so the item-click listener can read it; it is reassigned on each onCreateView.
     */
    static ArrayList<HashMap<String, String>> stationsList;
    private static final String PREFS_NAME = "prefs3ds";
    static boolean isFavorite, hasShare;
    private static String prefFavorites;
    private static String userSelection;

    public static ArrayList<String> favsList;

    public static UniversalRainbow89Fragment newInstance() {
        return new UniversalRainbow89Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_universal_rainbow89, container, false);

        MenuActivity.setTitleToolBar(AppService.applicationname, "");
        MenuActivity.showFavoriteIcon(true);

        String maintheme = AppService.maintheme;

        final SharedPreferences preferences3ds = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefFavorites = preferences3ds.getString("favorites", null);
        // A missing "userselection" preference means the full list is shown.
        userSelection = preferences3ds.getString("userselection", "all");

        favsList = new ArrayList<String>();

        // Ids are stored comma-separated, so "12,45" gives ["12", "45"]; a missing or empty value
        // leaves favsList empty.
        if ((prefFavorites != null) && (prefFavorites.length() > 0)) {
            List<String> extras = Arrays.asList(TextUtils.split(prefFavorites, ","));
            int s = extras.size();
            for(int i=0; i<s; i++)
                favsList.add(extras.get(i));
        }

        StationsDM db = new StationsDM(App.getContext());
        db.open();
        stationsList = db.getStationsInfo(AppService.getLanguageSelection());
        db.close();

        String enableshare = AppService.enableshare;
        hasShare = (enableshare != null) && (enableshare.equals("yes"));

        // In favorites mode the already-closed helper is reopened, and the full list is replaced
        // by the stations whose ids are in favsList.
        if ((userSelection != null) && (userSelection.equals("favorites"))) {
            stationsList = new ArrayList<HashMap<String, String>>();
            db.open();
            stationsList = db.getFavoriteStationsInfo(favsList, AppService.getLanguageSelection());
            db.close();
            isFavorite = true;
        }

        ListView lv = (ListView) view.findViewById(R.id.rainbowStationList);

        // An empty or null result shows the no-items crouton and sets no adapter.
        if ((stationsList != null) && (stationsList.size() >0)) {

            lv.setAdapter(new Rainbow89StationsAdapter(getActivity(), App.getContext(), R.layout.rainbow89_station_row, stationsList, hasShare));
        } else {
            MenuActivity.setCrouton(AppService.noitems, "error");
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes stationsList, the same list handed to the adapter.
                AppService.setSelectedStation(stationsList.get(position));
                StationFragment fragment =  StationFragment.newInstance();
                // The back-stack name "StationsList" makes Back return to this list from the
                // station screen.
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("StationsList").commit();
            }
        });

        return view;
    }
}
