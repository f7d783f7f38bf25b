/*
 * Receives the wake-up broadcast scheduled by AlarmFragment and posts a high-priority notification
 * that plays the bundled alarm sound, vibrates and opens MainActivity when tapped. It then clears
 * the stored wake-up settings and resets the fragment's switch, so the screen shows no pending
 * alarm.
 */
package usa.radio.fpcradio.Alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MainActivity;
import usa.radio.fpcradio.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Fixed id, so a later alarm replaces the earlier notification instead of adding a second one.
     */
    public static final int NOTIFICATION = 3456; //unique id

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // Resource URI built from the numeric id of the raw alarm sound, used by both the builder
        // and the channel.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings a running MainActivity forward instead of stacking a
        // new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        int pendingFlags;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        	pendingFlags = (PendingIntent.FLAG_IMMUTABLE);
        } else {
        	pendingFlags = 0;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, pendingFlags);

        mBuilder.setSmallIcon(R.drawable.wakeup);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        // Delay 0 ms, vibrate 200 ms, pause 100 ms, vibrate 200 ms.
        long[] pattern = {0, 200, 100, 200};
        mBuilder.setVibrate(pattern);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSound(uri);
        // From API 26, sound and vibration come from the channel rather than the builder. Once the
        // "alarm" channel exists, later calls cannot change its sound or vibration. USAGE_ALARM
        // plays the sound on the alarm stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("alarm", AppService.wakeupnotification, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            channel.setVibrationPattern(pattern);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            mBuilder.setChannelId("alarm");
        }
	
        Notification notification = mBuilder.build();

        // Now we get the reference of the notification manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification when tapped; the LED blinks green, 300 ms on and
        // 1000 ms off.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notificationManager.notify(NOTIFICATION, notification); //sent notification

        // Writes the same keys and "00:00" value as turning the switch off, so the next time the
        // screen opens it shows no pending alarm.
        SharedPreferences settings = context.getSharedPreferences(AlarmFragment.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("alarmdate", "00:00");
        editor.putBoolean("alarmchecked", false);
        editor.apply();
        AlarmFragment.resetWakeUpSwitch();
    }
}
