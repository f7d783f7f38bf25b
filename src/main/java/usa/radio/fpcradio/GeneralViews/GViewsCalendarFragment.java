/*
 * Shows a calendar from one year before to one year after today, highlights the days that have
 * events in a category, and opens the events of a tapped day. onCreate reads the category id and
 * name from the arguments. onCreateView loads every item of the category, expands each item's
 * events JSON into dates combined with its start time, keeps those inside the range and passes
 * them to CalendarPickerView as highlights. When a highlighted day is tapped, the database is
 * queried again for that day only. One match opens GeneralViewsItemActivity, several open a
 * GeneralViewsFragment, and none does nothing.
 */
package usa.radio.fpcradio.GeneralViews;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.GeneralViewsDM;

/**
 * General Views Calendar Fragment
 */
public class GViewsCalendarFragment extends Fragment{
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String RESPONSECATID = "catid";
    private static final String RESPONSENAME = "catname";
    static String TAG = "App";
    private String categoryid;
    private String categoryname;
    View view;
    /**
     * Picker range bounds. They are set in onCreateView before the event loop, which calls
     * isWithinRange, so they must be assigned first.
     */
    Date startDate;
    Date endDate;

    /**
     * Constructor of Class
     */
    public GViewsCalendarFragment(){
    }

    /**
     * Creation of new instance with (catid and catname) data transaction
     * @param catid category id
     * @param catname category name
     * @return new fragment
     */
    public static GViewsCalendarFragment newInstance(String catid, String catname){
        GViewsCalendarFragment f = new GViewsCalendarFragment();
        Bundle b = new Bundle();
        b.putString(RESPONSECATID, catid);
        b.putString(RESPONSENAME, catname);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            categoryid = getArguments().getString(RESPONSECATID);
            categoryname = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_gviews_calendar, container, false);

        //Showing categoryname on subtitle
        MenuActivity.setTitleToolBar(AppService.applicationname, categoryname);
        MenuActivity.showFavoriteIcon(false);

       GeneralViewsDM gvDM = new GeneralViewsDM(App.getContext());
        gvDM.open();
        //Getting all items of the category
        ArrayList<GeneralViewsItem> gvChildList = gvDM.getGvInfo(AppService.getLanguageSelection(), categoryid, "");
        gvDM.close();

        //Get min and max dates
        Date today = new Date();
        // Calendar.add clamps the day to the target month. For example, 29 February minus one year
        // gives 28 February.
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // substract 1 year
        cal.add(Calendar.YEAR, -1);
        startDate = cal.getTime();

        // A fresh Calendar from today is needed. Reusing cal would add one year to the already
        // shifted date and end at today.
        cal = Calendar.getInstance();
        cal.setTime(today);
        // add 1 year
        cal.add(Calendar.YEAR, 1);
        endDate = cal.getTime();

        //Creating a list of all available dates
        final ArrayList<Date> datesList = new ArrayList<Date>();
        for(int i=0;i<gvChildList.size(); i ++){
            // The events string is a JSON object whose keys are "0", "1", …, each holding a
            // dd-MM-yyyy day. The item's HH:mm start time is appended to every one of those days.
            String subentries = gvChildList.get(i).getEvents();
            String starttime = gvChildList.get(i).getEventStart();
            try {
                JSONObject jsonObj = new JSONObject(subentries);
                // For an object of length 3, keys "0", "1" and "2" are read. A missing key throws
                // JSONException, which skips this item's remaining entries while keeping the ones
                // already added.
                for (int j = 0; j < jsonObj.length(); j++) {
                    String new_date = jsonObj.getString(String.valueOf(j)) + " " + starttime;
                    if (new_date != null && new_date.length() > 0) {
                        // Built for each entry. A ParseException drops only that entry.
                        SimpleDateFormat hf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                        Date mDate = null;
                        try {
                            mDate = hf.parse(new_date);
                            // Dates outside the picker's range are not highlighted.
                            if(isWithinRange(mDate)) {
                                datesList.add(mDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        CalendarPickerView calendarView = (CalendarPickerView) view.findViewById(R.id.calendar_view);
        // Single-day selection with today preselected. Today is always inside the range.
        calendarView.init(startDate, endDate, Locale.getDefault()).inMode(CalendarPickerView.SelectionMode.SINGLE).withHighlightedDates(datesList).withSelectedDate(today);

        /**
         * Listener for date selection (opens the items of the selected date)
         */
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Days are compared as dd-MM-yyyy strings, so the event start time and the
                // picker's time of day do not matter.
                ArrayList<String> foundedItems = new ArrayList<String>();
                SimpleDateFormat hf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String curDate = hf.format(date);
                for(int i =0; i < datesList.size(); i++){
                    String loopDate = hf.format(datesList.get(i));
                    if(loopDate.equals(curDate)){
                        foundedItems.add(loopDate);
                    }
                }

                // The database is only queried when the tapped day has at least one highlighted
                // event.
                if(foundedItems.size()>0){
                    GeneralViewsDM gmDM = new GeneralViewsDM(App.getContext());
                    gmDM.open();
                    //Getting items that match to specific date
                    ArrayList<GeneralViewsItem> datesInfo = gmDM.getGvInfo(AppService.getLanguageSelection(), categoryid, curDate);
                    gmDM.close();
                    if (datesInfo != null) {
                        // Exactly one item opens its detail screen directly. More than one opens a
                        // list for the day. Zero does nothing.
                        if (datesInfo.size() == 1) {
                            // getActivity() is null once the fragment is detached, and then no
                            // activity is started.
                            if(getActivity()!= null) {
                                Intent intent = new Intent(getActivity(), GeneralViewsItemActivity.class);
                                intent.putExtra("list", datesInfo.get(0));
                                intent.putExtra("categoryId", categoryid);
                                intent.putExtra("selected_date", curDate);
                                startActivity(intent);
                            }
                        } else if (datesInfo.size() > 1) {
                            GeneralViewsFragment gvf = GeneralViewsFragment.newInstance(categoryid, curDate, categoryname, "");
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, gvf).addToBackStack(null).commit();
                        }
                    }
                }

            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        return view;
    }

    /**
     * Both bounds are inclusive and compared in milliseconds. A date exactly at startDate or
     * endDate counts as inside.
     */
    boolean isWithinRange(Date testDate) {
        return !(testDate.getTime() < startDate.getTime() || testDate.getTime() > endDate.getTime());
    }
}
