/*
 * Shows the programs of one weekday for the selected station and opens a detail screen on tap. The
 * day arrives as a localized weekday name in the fragment arguments and is converted back to the
 * 1=Monday..7=Sunday number. The shared StationFragment.programList is then filtered to items
 * whose comma-separated day field contains that number. The filtered list feeds
 * ProgramFragmentItemAdapter in schedule mode and, on click, is converted into NewsItem objects
 * for NewsItemActivity.
 */
package usa.radio.fpcradio.Stations.Program;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.StationFragment;

public class ProgramFragmentItem extends Fragment {
    static String TAG = "App";
    View view;
    String dayname = "";

    /**
     * The day name is passed through arguments so it survives when the pager or the system
     * recreates the fragment.
     */
    public static ProgramFragmentItem newInstance(String day) {
        ProgramFragmentItem fragment = new ProgramFragmentItem();
        Bundle args = new Bundle();
        args.putString("nameday", day);
        fragment.setArguments(args);
        return fragment;
    }


    public ProgramFragmentItem() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        dayname = args != null ? args.getString("nameday") : "";

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_program_item, container, false);

        ListView myList = (ListView) view.findViewById(R.id.listView);

        myList.setBackgroundColor(Color.parseColor(AppService.listbackground));

        Boolean isProducers = false;
        final ArrayList<ProgramItem> programList = StationFragment.programList;

        final ArrayList<ProgramItem> programListTmp = new ArrayList<ProgramItem>();

        int day = 0;
        String[] days = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        // Reverse lookup of the name ProgramFragment produced; if no name matches, day stays 0.
        for (int day_ = 0; day_ < days.length; day_++) {
            if (days[day_].equals(dayname))
                day = day_;
        }

        // Same mapping as in ProgramFragment: Sunday at index 1 becomes 7 and every other index
        // drops by one, so Tuesday at index 3 becomes 2, and an unmatched 0 becomes -1.
        if (day == 1)
            day = 7;
        else
            day = day - 1;

        for (int i = 0; i < programList.size(); i++) {
            // Splitting "1,3,5" gives Monday, Wednesday and Friday; each entry is compared as an
            // exact string, so "3" with a leading space does not match 3.
            String[] days_ = programList.get(i).getDay().split(",");

            for (int j = 0; j < days_.length; j++) {
                // There is no break after a match, so an item whose day field repeats the same
                // number is added once per repeat.
                if (days_[j].equals(String.valueOf(day))) {
                    programListTmp.add(programList.get(i));
                }
            }
        }

        myList.setAdapter(new ProgramFragmentItemAdapter(getActivity(), App.getContext(), R.layout.program_row, programListTmp, isProducers));

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ArrayList<NewsItem> list = new ArrayList<NewsItem>();
                // Builds one NewsItem per filtered program in adapter order, so the tapped
                // position points at the same program in the detail list.
                for (int i = 0; i < programListTmp.size(); i++) {
                    String time = "";
                    String image = programListTmp.get(i).getImage();
                    if (image != null && image.length() > 0) {
                        image = AppService.getAppDomain() + programListTmp.get(i).getImage();
                    }
                    // The time text comes from the same AppService.convertProgramTime call that
                    // the adapter uses for the row.
                    time = AppService.convertProgramTime(programListTmp.get(i).getTimestart(), programListTmp.get(i).getTimeend());

                    String description = programListTmp.get(i).getDescription();

                    list.add(new NewsItem(image, programListTmp.get(i).getTitle(), time, "", description,
                            "", "", "", "", 0, 0, programListTmp.get(i).getUrls()));
                }


                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("list", list);
                intent.putExtra("src", "program");
                getActivity().startActivity(intent);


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
