/*
 * Builds a weekly schedule screen with one swipeable tab for each weekday that has at least one
 * program for the selected station. onCreateView first fills the static CONTENT list with
 * localized weekday names by querying ProgramDM once per day. The inner ProgramAdapter then turns
 * each name into a ProgramFragmentItem page, and a SmartTabLayout strip shows those names. Tab
 * labels are bold for the selected page and light for the rest, set once here and again on every
 * page change, and finally the pager jumps to today. CONTENT and pager are static, so each newly
 * created view replaces what an earlier one set.
 */
package usa.radio.fpcradio.Stations.Program;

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

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.ProgramDM;

public class ProgramFragment extends Fragment {
    static String TAG = "App";
    View view;
    public static ViewPager pager;
    /**
     * Localized names, in Sunday-first order, of the weekdays that have programs; ProgramAdapter
     * reads it for page count, titles and page arguments.
     */
    static ArrayList<String> CONTENT;

    public static ProgramFragment newInstance() {
        return new ProgramFragment();
    }


    public ProgramFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_program, container, false);


        CONTENT = new ArrayList<String>();
        // getWeekdays returns eight entries indexed by Calendar constants, with index 1 as Sunday
        // and index 7 as Saturday; slot 0 holds no day.
        String[] days = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        String applicationplan = AppService.getApplicationPlan();
        for (int day_ = 0; day_ < days.length; day_++) {
            int day = 0;

            // Converts to the numbering used for the query, where Monday is 1 and Sunday is 7:
            // index 1 (Sunday) becomes 7, index 2 (Monday) becomes 1, index 7 (Saturday) becomes
            // 6, and slot 0 becomes -1.
            if (day_ == 1)
                day = 7;
            else
                day = day_ - 1;

            // A fresh ProgramDM is opened and closed for each of the eight indexes.
            ProgramDM dm = new ProgramDM(App.getContext());
            dm.open();
            int countForDuration = dm.totalProgramsByDay(AppService.getSelectedStation().get("onlineid"), String.valueOf(day), applicationplan);
            dm.close();

            // Days with no programs get no tab, so a tab position does not equal a weekday number.
            if (countForDuration > 0)
                CONTENT.add(days[day_]);
        }

        pager = (ViewPager) view.findViewById(R.id.pagerProgram);
        pager.setAdapter(new ProgramAdapter(getChildFragmentManager()));


        LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabPageLnr);
        tabs.setBackgroundColor(Color.parseColor(AppService.headerbackground));

        final SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.indicatorProgram);
        viewPagerTab.setViewPager(pager);

        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Treats the first child of SmartTabLayout as the container holding one view per
                // tab; only TextView tabs are restyled.
                ViewGroup vg = (ViewGroup) viewPagerTab.getChildAt(0);
                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    View tabViewChild = vg.getChildAt(j);
                    if (tabViewChild instanceof TextView) {
                        if (position == j) {
                            ((TextView) tabViewChild).setTypeface(App.font_bold);
                        } else
                            ((TextView) tabViewChild).setTypeface(App.font_light);

                        ((TextView) tabViewChild).setTextColor(Color.parseColor(AppService.headertitle));
                        ((TextView) tabViewChild).setTextSize(18);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The initial styling marks tab 0 as selected, which matches the pager's first page before
        // it is moved to today.
        ViewGroup vg = (ViewGroup) viewPagerTab.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            View tabViewChild = vg.getChildAt(j);
            if (tabViewChild instanceof TextView) {
                if (j == 0) {
                    ((TextView) tabViewChild).setTypeface(App.font_bold);
                } else
                    ((TextView) tabViewChild).setTypeface(App.font_light);

                ((TextView) tabViewChild).setTextColor(Color.parseColor(AppService.headertitle));
                ((TextView) tabViewChild).setTextSize(18);
            }
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // "EEEE" in the default locale gives the same full weekday name that DateFormatSymbols
        // produced, which lets indexOf find today's tab.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        String dayOfTheWeek = sdf.format(calendar.getTime());

        // indexOf returns -1 when today has no programs, and ViewPager clamps a negative item to
        // the first page.
        int pos = CONTENT.indexOf(dayOfTheWeek);
        pager.setCurrentItem(pos);

        return view;

    }


    /**
     * FragmentStatePagerAdapter can destroy and recreate page fragments as they leave and re-enter
     * range, so each page is rebuilt from its day-name argument alone.
     */
    class ProgramAdapter extends FragmentStatePagerAdapter {
        public ProgramAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // For any position below CONTENT.size() the modulo leaves it unchanged, and getCount
            // keeps positions in that range.
            return ProgramFragmentItem.newInstance(CONTENT.get(position % CONTENT.size()));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT.get(position % CONTENT.size());
        }

        @Override
        public int getCount() {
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
