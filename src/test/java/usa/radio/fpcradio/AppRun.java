package usa.radio.fpcradio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import usa.radio.fpcradio.backend.BackendStandIn;

/** Test helper: the backend stand-in, and the app started the way a phone starts it. */
public class AppRun {

    public static BackendStandIn backend;
    static Application application;

    /** Starts a stand-in with the sample data (once per test: each test has its own application) and points the app and the
     *  JVM's http proxy at it. */
    public static BackendStandIn backend() throws Exception {
        // Robolectric gives every test a new Application, so a changed one marks a new test. The
        // old backend is stopped and a fresh one started, which undoes rows an earlier test added
        // to its data.
        if (application != RuntimeEnvironment.getApplication()) {
            if (backend != null) {
                backend.stop();
            }
            backend = BackendStandIn.start();
            application = RuntimeEnvironment.getApplication();
        }
        String port = backend.baseUrl().replaceAll(".*:(\\d+)/$", "$1");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // With an empty list no host bypasses the proxy, so even local requests reach the backend.
        System.setProperty("http.nonProxyHosts", "");
        AppService.setAppDomain(backend.baseUrl());
        return backend;
    }

    /** Idles the main looper until the condition holds (at most ten seconds). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work posted to the main thread, such as results of background loads, so
            // the condition can become true. The sleep lets background threads progress between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle flushes what the last pass posted. With a condition already true, this is
        // the only thing the call does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails with the message unless the timer was cancelled (a cancelled timer takes no new task). */
    public static void assertCancelled(String message, Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled. On a live
            // timer the empty task is accepted and the test fails.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail(message);
        } catch (IllegalStateException cancelled) {
            // the timer was cancelled
        }
    }

    /** The next activity that activity starts (waiting for it). */
    public static Intent next(final Activity activity) throws Exception {
        // An array so the anonymous class can hand the intent out, since captured locals must stay
        // unassigned.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Runs the launcher with the given intent (and the service it starts) and returns the activity it routes to (not yet
     *  created). */
    public static Intent launch(Intent intent) throws Exception {
        backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric does not run a service the launcher starts, so it is created here and given
        // one start command (flags 0, start id 1).
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
        }
        return next(main);
    }

    /** Launcher, splash, then the menu screen: the app as a user first sees it. */
    public static <T extends Activity> T start(Class<T> until) throws Exception {
        Intent intent = launch(new Intent());
        while (true) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            if (until.isInstance(c.get())) {
                return until.cast(c.get());
            }
            intent = next(c.get());
        }
    }
}
