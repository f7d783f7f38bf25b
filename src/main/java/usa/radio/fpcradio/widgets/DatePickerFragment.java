/*
 * Shows a date picker dialog opened on today's date. It passes the chosen day, month and year,
 * together with the optional "alarm" string from its arguments, to
 * MenuActivity.showTimePickerDialog.
 */
package usa.radio.fpcradio.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import usa.radio.fpcradio.MenuActivity;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private String alarm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, alarm stays null and is passed on as null.
            alarm = getArguments().getString("alarm");
        }
        //---today's date as the default date in the picker---
        final Calendar c = Calendar.getInstance();
        // The fragment itself receives the chosen date through onDateSet.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        //---month is 0-11, as Calendar takes it---
        MenuActivity.showTimePickerDialog(day, month, year, alarm);
    }
}
