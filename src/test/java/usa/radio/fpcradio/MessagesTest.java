/*
 * Tests for the messages list, the message reader and push notifications, run under Robolectric
 * against the app as AppRun starts it. openMessages waits for the toolbar's messages icon, taps it
 * and polls until MessagesFragment's list has an adapter. push hands a data message to FCMService
 * and returns the intent saved in the notification's content PendingIntent; startFrom follows that
 * intent through each activity the app starts in turn until a MenuActivity is built. Reads go
 * through MenuActivity's static messagesImg and fm, so they concern the menu created last.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import usa.radio.fpcradio.Messages.MessagesFragment;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.PushNotifications.PushNotificationsActivity;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.widgets.DateTimeFormat;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Taps the toolbar's messages icon and returns the list once the messages have been read. */
    static ListView openMessages() throws Exception {
        // The icon turns visible only once messages have been read, so it is polled before the
        // click.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MenuActivity.messagesImg.getVisibility() == View.VISIBLE;
            }
        });
        MenuActivity.messagesImg.performClick();
        final ListView[] found = new ListView[1];
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = MenuActivity.fm.findFragmentById(R.id.content_frame);
                // The fragment's view is null until it is created; found[0] stays null until then.
                found[0] = f instanceof MessagesFragment && f.getView() != null ? (ListView) f.getView().findViewById(R.id.listView) : null;
                // An adapter appears only after the list has been filled.
                return found[0] != null && found[0].getAdapter() != null;
            }
        });
        return found[0];
    }

    static String text(View row, int id) {
        // Rows use the same text lookup as the news tests.
        return NewsTest.text(row, id);
    }

    @Test
    public void listShowsTheLanguagesMessagesInTheProgrammeTimeZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // The default zone is UTC for the test and restored in finally, so the device's zone
        // cannot shift the expected times.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            AppRun.start(MenuActivity.class);
            // The programme time zone is set before the list opens, so rows show Tokyo time.
            AppService.programtimezone = "Asia/Tokyo";
            ListView list = openMessages();
            assertEquals(3, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Summer Concert tickets on sale", text(row, R.id.title));
            // modifiedAt 1718600000 is 2024-06-17 04:53:20 UTC, 13:53 in Tokyo
            Date tokyo = new SimpleDateFormat("dd MM yyyy HH:mm:ss Z", Locale.US).parse("17 06 2024 13:53:20 +0000");
            assertEquals(DateTimeFormat.parseDate(tokyo, false), text(row, R.id.date));
            assertEquals(DateTimeFormat.parseTime(tokyo), text(row, R.id.time));
            // The last of the three rows is the welcome message.
            assertEquals("Welcome to the FPC Radio app", text(list.getAdapter().getView(2, null, list), R.id.title));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void messageOpensInTheReaderAndSharesTheShortLink() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        ListView list = openMessages();
        View row = list.getAdapter().getView(1, null, list);
        // Tapping row 1 starts the reader with src "program".
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("program", intent.getStringExtra("src"));
        NewsItemActivity reader = Robolectric.buildActivity(NewsItemActivity.class, intent).setup().get();
        // NewsTest.page finds the reader page whose title matches.
        View page = NewsTest.page(reader, "New show: The Talk Hour");
        String html = shadowOf(NewsTest.body(page)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>Join Maria every day on FPC Talk.</p></body>"));
        // Messages show no comments button.
        assertEquals(View.GONE, page.findViewById(R.id.commentsBtn).getVisibility());

        // The share button sits on the row itself, not in the reader.
        row.findViewById(R.id.shareBtn).performClick();
        String text = NewsTest.shared(AppRun.next(menu));
        // Shared text is the app name, the message title and a Google Play short link, one per
        // line.
        assertTrue(text, text.startsWith("FPC Radio\nNew show: The Talk Hour\nGoogle Play: http://tinyurl.com/"));
    }

    @Test
    public void refreshWhileALoadRunsListsEachMessageOnce() throws Exception {
        AppRun.start(MenuActivity.class);
        final ListView list = openMessages();
        // The current adapter is kept so the wait can tell when a refresh has replaced it.
        final Object shown = list.getAdapter();
        // two pulls to refresh, the second while the first still loads
        Method refresh = MessagesFragment.class.getDeclaredMethod("fetchNewMessages");
        refresh.setAccessible(true);
        refresh.invoke(MenuActivity.fm.findFragmentById(R.id.content_frame));
        // The second call comes before the first load has ended.
        refresh.invoke(MenuActivity.fm.findFragmentById(R.id.content_frame));
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != shown;
            }
        });
        // Leaves time for the second load to finish, then runs one more waitFor with a condition
        // that already holds.
        Thread.sleep(1000);
        AppRun.waitFor(() -> true);
        // Three rows means each message appears once, not once per load.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void refusedLoadShowsNoMessagesWithoutCrashing() throws Exception {
        AppRun.start(MenuActivity.class);
        // The backend's permission value is changed so the messages load is refused.
        AppRun.backend.givePermission = "another-secret";
        final Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records any exception that reaches a thread uncaught, on any thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            assertEquals(0, openMessages().getAdapter().getCount());
            // Gives a late failure on a background thread time to surface before checking.
            Thread.sleep(500);
            assertEquals(null, uncaught[0]);
        } finally {
            // The earlier handler is put back even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** FCMService gets a data message; returns the intent its notification opens. */
    static Intent push(String id, String clickAction) throws Exception {
        // Called for its effect of setting AppRun.backend, whose baseUrl is needed below.
        AppRun.backend();
        JSONObject notification = new JSONObject().put("title", "FPC Radio").put("body", "News for you").put("click_action", clickAction)
                .put("image", "").put("icon", AppRun.backend.baseUrl() + "images/push/icon.png");
        // The data message carries the id, the application id, a colour and the notification
        // fields as JSON text.
        RemoteMessage message = new RemoteMessage.Builder("x").addData("id", id).addData("application_id", "7")
                .addData("color", "#283593").addData("notification", notification.toString()).build();
        // The service is created directly and given the message, without any messaging server.
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(message);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last notification in the list is taken as the one just posted.
        Notification shown = all.get(all.size() - 1);
        assertEquals("FPC Radio", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News for you", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped in the PendingIntent the notification opens.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** The app started by a tap on the notification, through the launcher and splash, to the menu screen. */
    static MenuActivity startFrom(Intent tap) throws Exception {
        // A notification tap enters the app through MainActivity.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Intent intent = AppRun.launch(tap);
        while (true) {
            // Each step builds the activity the intent names; the loop returns only when that
            // activity is a MenuActivity.
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (a instanceof MenuActivity) return (MenuActivity) a;
            intent = AppRun.next(a);
        }
    }

    @Test
    public void pushOpensItsMessageInTheReader() throws Exception {
        // Message "2" is the one titled "New show: The Talk Hour".
        MenuActivity menu = startFrom(push("2", ""));
        Intent intent = AppRun.next(menu);
        assertEquals(PushNotificationsActivity.class.getName(), intent.getComponent().getClassName());
        // The message id travels on as fcm_id.
        assertEquals("2", intent.getStringExtra("fcm_id"));
        PushNotificationsActivity push = Robolectric.buildActivity(PushNotificationsActivity.class, intent).setup().get();
        Intent reader = AppRun.next(push);
        assertEquals(NewsItemActivity.class.getName(), reader.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<NewsItem> list = (ArrayList<NewsItem>) reader.getSerializableExtra("list");
        // The reader gets the whole list and the position of the pushed message in it.
        assertEquals("New show: The Talk Hour", list.get(reader.getIntExtra("position", -1)).getTitle());
        // The push activity finishes after opening the reader.
        assertTrue(push.isFinishing());
    }

    @Test
    public void pushWithClickActionOpensThePage() throws Exception {
        AppRun.backend();
        String page = AppRun.backend.baseUrl() + "pages/tickets.html";
        // With a click_action set, the app opens that page instead of a message.
        MenuActivity menu = startFrom(push("1", page));
        Intent intent = AppRun.next(menu);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page address must reach the WebView unchanged.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
