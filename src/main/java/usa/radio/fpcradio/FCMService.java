/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity.
 * onMessageReceived reads application_id, id and color from the data map, and title, body,
 * click_action, image and icon from a JSON string stored under the notification key. It then hands
 * all of them to sendNotification. That method builds a one-shot PendingIntent carrying id,
 * application_id and click_action, downloads the optional icon and picture, creates the channel on
 * Android 8 and later, and posts the notification. The static count is shared by every
 * notification as both request code and notification id.
 */
package usa.radio.fpcradio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "App";
    /**
     * Incremented after each successful notify, so the next notification and its PendingIntent get
     * a new id instead of replacing the last one; being static, it starts again at 0 in a new
     * process.
     */
    private static int count = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        AppService.getAppLifecycle();
        // A message whose data map is empty posts nothing here.
        if (remoteMessage.getData().size() > 0)
        {
           try
            {
                String application_id = remoteMessage.getData().get("application_id");
                String id = remoteMessage.getData().get("id");
                String color = remoteMessage.getData().get("color");
                // getString throws JSONException when any of the five keys is missing, so a
                // payload lacking, for example, icon posts no notification at all; the catch below
                // only logs it.
                JSONObject nested = new JSONObject(remoteMessage.getData().get("notification"));
                String title = nested.getString("title");
                String body = nested.getString("body");
                String click_action = nested.getString("click_action");
                String image = nested.getString("image");
                String icon = nested.getString("icon");
                sendNotification(title, body, icon, image, click_action, id, application_id ,color);
            }
            catch (JSONException e)
            {
               e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token)
    {
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageTitle, String messageBody, String messageIcon, String messageImage, String messageClickAction, String messageId, String messageApplicationId, String messageColor)
    {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so the tap
        // does not pile copies onto the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", messageId);
        intent.putExtra("application_id", messageApplicationId);
        intent.putExtra("click_action", messageClickAction);
        // A distinct request code per notification keeps each PendingIntent separate, so an older
        // notification keeps its own extras; ONE_SHOT lets it fire once and IMMUTABLE fixes the
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        try
        {
            String channelId = App.getContext().getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_stat_notification_default)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setColor(Color.parseColor(messageColor))
                    .setContentIntent(pendingIntent);

            // The download blocks until the whole stream is decoded; a failed URL or connection
            // throws IOException, which skips everything after it, so nothing is posted.
            if (messageIcon != null && messageIcon.length() > 0)
            {
                Bitmap bitmap = null;
                URL url = new URL(messageIcon);
                URLConnection connection = url.openConnection();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                notificationBuilder.setLargeIcon(bitmap);
            }

            if (messageImage != null && messageImage.length() > 0)
            {
                Bitmap bitmap = null;
                URL url = new URL(messageImage);
                URLConnection connection = url.openConnection();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                // The downloaded picture appears when the notification is expanded, with the body
                // repeated as summary text.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(messageBody));
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; the same channel id is created on every call, and
            // the notification is tied to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channelId);
            }

            // Because count is bumped only after notify, a message that failed during a download
            // leaves its id free for the next one.
            notificationManager.notify(count, notificationBuilder.build());
            count++;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
