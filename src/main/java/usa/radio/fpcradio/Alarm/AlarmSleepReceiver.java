/*
 * Handles the sleep-timer broadcast. It stops playback if it is running, removes the player
 * notification and the now-playing display, clears the metadata, then clears the stored
 * sleep-timer settings and resets the fragment's switch.
 */
package usa.radio.fpcradio.Alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.Stations.Player.PlayerFragment;

public class AlarmSleepReceiver extends BroadcastReceiver {

    String TAG = "App";

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	Log.d(TAG, "trigger onReceive");
    	
    	// getPlayerStatus returns a Boolean that can be null, so it is checked before being
    	// unboxed in the condition.
    	Boolean playerStatus = AppService.getPlayerStatus();
        if(playerStatus != null && AppService.getPlayerStatus()) {
            AppService.stopStreaming();
        }
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(PlayerFragment.NOTIFICATION_ID);
        MenuActivity.showNowPlaying(false);
        PlayerFragment.clearMetadata();

        // Same keys and "00:00" value that the fragment writes when its sleep switch is turned
        // off.
        SharedPreferences settings = context.getSharedPreferences(AlarmFragment.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("alarmsleepdate", "00:00");
        editor.putBoolean("alarmsleepchecked", false);
        editor.apply();
        AlarmFragment.resetSleepTimeSwitch();
    }

}
