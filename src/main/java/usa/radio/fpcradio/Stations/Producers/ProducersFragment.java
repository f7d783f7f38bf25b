/*
 * Shows the selected station's producers as a list and opens a detail screen when one is tapped.
 * onCreateView reads the shared static StationFragment.producersList and hands it to
 * ProgramFragmentItemAdapter in producers mode, where no time is shown. The click handler converts
 * every entry of that same list into NewsItem objects for NewsItemActivity. The list must be
 * filled before this view is created, because it is read here and again on each click.
 */
package usa.radio.fpcradio.Stations.Producers;

import android.content.Intent;
import android.graphics.Color;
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
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.Program.ProgramFragmentItemAdapter;
import usa.radio.fpcradio.Stations.Program.ProgramItem;
import usa.radio.fpcradio.Stations.StationFragment;

public class ProducersFragment extends Fragment {
    static String TAG = "App";
    View view;

    public static ProducersFragment newInstance() {
        return new ProducersFragment();
    }


    public ProducersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_producers, container, false);

        ListView myList = (ListView) view.findViewById(R.id.listView);

        myList.setBackgroundColor(Color.parseColor(AppService.listbackground));

        Boolean isProducers = true;
        // The same reference is captured by the click listener, so the rows and the detail list
        // index the same entries in the same order.
        final ArrayList<ProgramItem> producersList = StationFragment.producersList;
        myList.setAdapter(new ProgramFragmentItemAdapter(getActivity(), App.getContext(), R.layout.program_row, producersList, isProducers));

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Skips the click when the fragment is no longer attached, since both the Intent
                // and startActivity need a host activity.
                if (getActivity() != null) {
                    ArrayList<NewsItem> list = new ArrayList<NewsItem>();
                    // The whole list is converted, not just the tapped row, so the detail screen
                    // gets every producer and starts at the tapped position.
                    for (int i = 0; i < producersList.size(); i++) {
                        String description = "";
                        String image = producersList.get(i).getImage();

                        // Only a non-empty image path gets the app domain prefix; a null or empty
                        // one is passed on unchanged.
                        if (image != null && image.length() > 0) {
                            image = AppService.getAppDomain() + producersList.get(i).getImage();
                        }

                        description = producersList.get(i).getDescription();

                        list.add(new NewsItem(image, producersList.get(i).getTitle(), "", "", description,
                                "", "", "", "", 0, 0, producersList.get(i).getUrls()));
                    }


                    Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                    // position indexes into list, which has exactly one NewsItem per producer in
                    // adapter order.
                    intent.putExtra("position", position);
                    intent.putExtra("list", list);
                    intent.putExtra("src", "program");
                    getActivity().startActivity(intent);

                }
            }

        });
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
