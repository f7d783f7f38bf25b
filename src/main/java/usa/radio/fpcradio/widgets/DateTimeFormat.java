package usa.radio.fpcradio.widgets;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import usa.radio.fpcradio.App;

public class DateTimeFormat {

    //---date in the user's locale: the full form (with the weekday) or the medium one---
    public static String parseDate(Date date, boolean full) {
        int style = full ? java.text.DateFormat.FULL : java.text.DateFormat.MEDIUM;
        return java.text.DateFormat.getDateInstance(style, Locale.getDefault()).format(date);
    }

    //---time in the device's 12/24 hour setting---
    public static String parseTime(Date date) {
        SimpleDateFormat formatter;
        if (App.getContext() != null && !DateFormat.is24HourFormat(App.getContext())) {
            formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return formatter.format(date);
    }
}
