package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import usa.radio.fpcradio.Alarm.AlarmFragment;
import usa.radio.fpcradio.Alarm.AlarmReceiver;
import usa.radio.fpcradio.widgets.DateTimeFormat;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    MenuActivity menu;
    Fragment alarm;

    void openAlarm() throws Exception {
        menu = AppRun.start(MenuActivity.class);
        alarm = RecentlyPlayedTest.open(menu, "alarm", AlarmFragment.class);
    }

    static void idle() {
        // Runs queued main-looper work so dialogs and receivers have acted before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the SET button, picks the day in the date picker, then the hour and minute in the time picker. */
    void pick(int setButton, Calendar at) {
        alarm.getView().findViewById(setButton).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as updateDate expects.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Today plus days at hour:minute, with seconds and milliseconds zeroed so it equals the
     * scheduled trigger time exactly. For example, at(1, 7, 30) is tomorrow at 07:30:00.000;
     * negative days give a past day.
     */
    static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    CompoundButton view(int id) {
        return (CompoundButton) alarm.getView().findViewById(id);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
    }

    SharedPreferences prefs() {
        return menu.getSharedPreferences(AlarmFragment.PREFS_NAME, 0);
    }

    @Test
    public void wakeUpAlarmRingsWithItsSoundAndOpensTheApp() throws Exception {
        openAlarm();
        Calendar tomorrow = at(1, 7, 30);
        pick(R.id.wakwUpBtn2, tomorrow);
        assertEquals(DateTimeFormat.parseDate(tomorrow.getTime(), false) + " " + DateTimeFormat.parseTime(tomorrow.getTime()),
                RecentlyPlayedTest.text(alarm.getView(), R.id.wakeUpText));
        view(R.id.wakeUpSwitch).setChecked(true);

        ShadowAlarmManager.ScheduledAlarm set = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, set.type);
        assertEquals(tomorrow.getTimeInMillis(), set.triggerAtTime);
        // The alarm must be exact and allowed to fire while the device is idle.
        assertTrue(set.getWindowLengthMs() == ShadowAlarmManager.WINDOW_EXACT && set.isAllowWhileIdle());
        assertTrue(prefs().getBoolean("alarmchecked", false));
        assertEquals(RecentlyPlayedTest.text(alarm.getView(), R.id.wakeUpText), prefs().getString("alarmdate", ""));

        // Sending the PendingIntent runs the receiver as the alarm would. Afterwards the switch is
        // off and the stored date is back to "00:00".
        set.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ring = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION);
        // The channel sound is the raw alarm resource, addressed by package name and resource id.
        Uri sound = Uri.parse("android.resource://usa.radio.fpcradio/" + R.raw.alarm);
        assertEquals(sound, notifications.getNotificationChannel(ring.getChannelId()).getSound());
        Intent opens = shadowOf(ring.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertFalse(view(R.id.wakeUpSwitch).isChecked());
        assertEquals("00:00", prefs().getString("alarmdate", ""));
    }

    @Test
    public void sleepTimerStopsTheStream() throws Exception {
        openAlarm();
        pick(R.id.sleepTimerBtn2, at(1, 22, 0));
        view(R.id.sleepTimerSwitch).setChecked(true);
        assertTrue(prefs().getBoolean("alarmsleepchecked", false));

        // Marked as playing before the timer fires so the stop can be observed.
        AppService.playerStatus = true;
        ShadowAlarmManager.ScheduledAlarm set = alarms().getNextScheduledAlarm();
        assertTrue(set.getWindowLengthMs() == ShadowAlarmManager.WINDOW_EXACT && set.isAllowWhileIdle());
        set.operation.send();
        idle();
        assertFalse(AppService.getPlayerStatus());
        assertFalse(view(R.id.sleepTimerSwitch).isChecked());
        assertFalse(prefs().getBoolean("alarmsleepchecked", true));
    }

    @Test
    public void aPastTimeOrNoTimeIsRefused() throws Exception {
        openAlarm();
        // Yesterday is refused with the futuredate toast, and the text keeps "00:00".
        pick(R.id.wakwUpBtn2, at(-1, 7, 30));
        assertEquals(AppService.futuredate, ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", RecentlyPlayedTest.text(alarm.getView(), R.id.wakeUpText));

        ShadowToast.reset();
        // Turning on a switch with no time picked is refused too; the switch goes back off and
        // nothing is scheduled.
        view(R.id.sleepTimerSwitch).setChecked(true);
        assertEquals(AppService.futuredate, ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.sleepTimerSwitch).isChecked());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void switchingOffCancelsTheAlarm() throws Exception {
        openAlarm();
        pick(R.id.wakwUpBtn2, at(2, 6, 0));
        view(R.id.wakeUpSwitch).setChecked(true);
        pick(R.id.sleepTimerBtn2, at(1, 1, 15));
        view(R.id.sleepTimerSwitch).setChecked(true);
        // Wake-up and sleep timer are scheduled as two separate alarms.
        assertEquals(2, alarms().getScheduledAlarms().size());

        view(R.id.wakeUpSwitch).setChecked(false);
        view(R.id.sleepTimerSwitch).setChecked(false);
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals("00:00", prefs().getString("alarmdate", ""));
        assertEquals("00:00", prefs().getString("alarmsleepdate", ""));
    }
}
