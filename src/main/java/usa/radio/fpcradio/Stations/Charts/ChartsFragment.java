/*
 * Shows the chart entries held in the static StationFragment.chartsList in a ListView through a
 * ChartsAdapter. Share actions are enabled only when AppService.enableshare is "yes". The list is
 * read when the view is created; nothing here fetches or refreshes it.
 */
package usa.radio.fpcradio.Stations.Charts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.StationFragment;

public class ChartsFragment extends Fragment {
    static String TAG = "App";
    View view;

    public static ChartsFragment newInstance() {
        return new ChartsFragment();
    }


    public ChartsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_charts, container, false);

        ListView myList = (ListView) view.findViewById(R.id.listView);

        myList.setBackgroundColor(Color.parseColor(AppService.listbackground));

        boolean hasShare = false;
        String enableshare = AppService.enableshare;
        // The comparison is exact and case-sensitive, so "Yes" leaves sharing off.
        if (enableshare != null && enableshare.equals("yes")) {
            hasShare = true;
        }

        ArrayList<ChartsItem> chartsList = StationFragment.chartsList;
        // A null static list becomes an empty one, so the adapter always receives a non-null list.
        if (chartsList == null) {
            chartsList = new ArrayList<ChartsItem>();
        }
        myList.setAdapter(new ChartsAdapter(getActivity(), App.getContext(), R.layout.charts_row, chartsList, hasShare));

        return view;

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
