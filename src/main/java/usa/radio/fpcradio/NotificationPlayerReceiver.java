/*
 * On its broadcast, in order: clears the player's metadata, stops streaming if playback is
 * running, hides the now-playing view, cancels the notification identified by the notificationId
 * extra (0 when absent) and closes MenuActivity.
 */
package usa.radio.fpcradio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import usa.radio.fpcradio.Stations.Player.PlayerFragment;

public class NotificationPlayerReceiver extends BroadcastReceiver
{
    static String TAG = "App";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int notificationId = intent.getIntExtra("notificationId", 0);
        PlayerFragment.clearMetadata();
        // Checking for null first avoids unboxing a null Boolean.
        if((AppService.getPlayerStatus() != null) && (AppService.getPlayerStatus() == true))
        {
            AppService.stopStreaming();
        }
        MenuActivity.showNowPlaying(false);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        MenuActivity.closeActivity();
    }
}
