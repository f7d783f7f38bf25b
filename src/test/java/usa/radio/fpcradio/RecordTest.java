/*
 * Exercises RecordFragment recording a message, playing it back and sending it by email, against
 * Robolectric's MediaRecorder and MediaPlayer shadows. The fragment's recorder is reached through
 * a private field. Media info or an exception is registered for the output file, so that playback
 * has a set length or fails. Advancing the main looper's clock then triggers the end of playback
 * and the automatic stop of a recording. Button state is read from view tags such as "play_on",
 * "play_stop" and "rec_on".
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import usa.radio.fpcradio.Record.RecordFragment;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    static Fragment openRecorder() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // RECORD_AUDIO is granted before the screen opens, so recording can start at once.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return RecentlyPlayedTest.open(menu, "record", RecordFragment.class);
    }

    /** The device's microphone recorder the screen works with (Robolectric's MediaRecorder). */
    static ShadowMediaRecorder recorder(Fragment record) throws Exception {
        // The recorder is kept in a private field, so it is read by reflection and wrapped in its
        // shadow.
        Field field = RecordFragment.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(record));
    }

    @Test
    public void recordsPlaysBackAndSendsTheMessageByEmail() throws Exception {
        Fragment record = openRecorder();
        View rec = record.getView().findViewById(R.id.record);
        View play = record.getView().findViewById(R.id.play);
        View send = record.getView().findViewById(R.id.mainBtnLnr);
        // Before anything is recorded, playback is disabled and the send button does not respond.
        assertEquals(AppService.recordinfo, RecentlyPlayedTest.text(record.getView(), R.id.infoMsg));
        assertEquals(false, play.isEnabled());
        assertEquals(false, send.isClickable());

        // The first tap starts recording from the microphone as 3GPP with AMR-NB, into a file
        // named recordsample.3gp.
        rec.performClick();
        ShadowMediaRecorder mic = recorder(record);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, mic.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, mic.getAudioEncoder());
        String file = mic.getOutputPath();
        assertTrue(file, file.endsWith("/recordsample.3gp"));

        // The second tap stops and releases the recorder, which enables play and send.
        rec.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertTrue(play.isEnabled() && send.isClickable());

        // Gives the file a 3000 ms length, so the shadow player can prepare it and completes after
        // 3 seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the fragment creates. EMULATE makes calls in a wrong state act as on a
        // device instead of throwing in the test.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                player[0] = created;
            }
        });
        play.performClick();
        assertEquals("play_stop", play.getTag());
        // Recording is disabled while playback runs.
        assertEquals(false, rec.isEnabled());
        // Moving the clock 3 seconds ends playback, which restores the play tag and re-enables
        // recording.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("play_on", play.getTag());
        assertTrue(rec.isEnabled());

        // stopped by hand, the playback stops
        play.performClick();
        // The first tap starts playback and the second stops it. The player must then be released,
        // which is the END state.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertEquals("play_on", play.getTag());

        send.performClick();
        Intent email = AppRun.next(record.getActivity());
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String station = AppRun.backend.rows("Settings").getJSONObject(0).getString("recordemail");
        // The email goes to the recordemail of the backend's first Settings row.
        assertArrayEquals(new String[]{station}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The recording is attached as a content URI from the app's provider, not as a file path.
        assertEquals("content", attached.getScheme());
        assertEquals("usa.radio.fpcradio.provider", attached.getAuthority());
        assertTrue(attached.toString(), attached.getPath().endsWith("/recordsample.3gp"));

        // a recording that cannot be read does not play
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreadable"));
        play.performClick();
        assertEquals("play_on", play.getTag());
        assertTrue(rec.isEnabled());
    }

    @Test
    public void recordingStopsByItselfAfterTwoMinutes() throws Exception {
        Fragment record = openRecorder();
        View rec = record.getView().findViewById(R.id.record);
        // First recording, stopped by hand after 30 seconds. A second one then starts at once.
        rec.performClick();
        // one stopped by hand does not cut the next one short
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        rec.performClick();
        rec.performClick();
        // Read after the second start, so mic is the shadow of the current recording's recorder.
        ShadowMediaRecorder mic = recorder(record);

        // If the first recording's two-minute limit were still pending, it would fire 90 seconds
        // into this one. The recording is still running at 119 seconds and stops at 120.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        // After the automatic stop, the record button is back to "rec_on" and playback is enabled.
        assertEquals("rec_on", rec.getTag());
        assertTrue(record.getView().findViewById(R.id.play).isEnabled());
    }
}
