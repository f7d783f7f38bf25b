/*
 * Lets the user pick a time for the date passed in the arguments and stores the result as the
 * sleep or wake-up time in AlarmFragment. onCreateDialog reads the date and the alarm kind, then
 * opens the picker at the current time. onTimeSet joins the picked time with that date. A time
 * that is not in the future calls the matching AlarmFragment reset method and shows
 * AppService.futuredate through MenuActivity.setCrouton, storing nothing.
 */
package usa.radio.fpcradio.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.Alarm.AlarmFragment;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Without arguments these stay 0 and alarm stays null.
     */
    private int day, month, year;
    private String alarm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            day = bundle.getInt("day");
            month = bundle.getInt("month");
            // The month goes straight into Calendar.set, so it is zero-based, with January as 0.
            year = bundle.getInt("year");
            alarm = bundle.getString("alarm");
        }
        //---current time as the default time in the picker---
        final Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so the stored instant is exactly the picked minute.
        c.set(year, month, day, hourOfDay, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTimeInMillis();
        // Any other alarm value, null included, is handled as the wake-up time.
        boolean sleep = "sleep".equals(alarm);

        if (time <= System.currentTimeMillis()) {
            //---a past time is not accepted: time 0, switch off---
            if (sleep) {
                AlarmFragment.resetSleepTimeSwitch();
            } else {
                AlarmFragment.resetWakeUpSwitch();
            }
            MenuActivity.setCrouton(AppService.futuredate, "error");
            return;
        }

        String text = DateTimeFormat.parseDate(c.getTime(), false) + " " + DateTimeFormat.parseTime(c.getTime());
        if (sleep) {
            AlarmFragment.setSleepTime(time);
            AlarmFragment.setSleepTimeText(text);
        } else {
            AlarmFragment.setWakeUpTime(time);
            AlarmFragment.setWakeUpText(text);
        }
    }
}
