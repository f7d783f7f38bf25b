/*
 * Plays stations end to end through AppService on a phone MenuActivity. It covers starting and
 * stopping from the Player tab, the popup and the notification, stream metadata and covers, and
 * the second-stream chooser. It also covers the volume bar, the Starter plan's interstitial, calls
 * and audio focus, and the MediaPlayer route for other codecs. start() registers an MP3 decoder
 * with Robolectric's codec shadows before launching, so the served MP3 streams can be decoded.
 * until() alternates main-looper time with real sleeps until a condition holds or its seconds run
 * out. AppService and PlayerFragment keep static state, which stop() clears after each test.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Callable;

import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.RecentlyPlayed.RecentlyPlayedItem;
import usa.radio.fpcradio.Stations.Player.PlayerFragment;
import usa.radio.fpcradio.Stations.Player.PlayerStreamingsAdapter;
import usa.radio.fpcradio.db.DBAdapter;
import usa.radio.fpcradio.db.RecentlyPlayedDM;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    /**
     * Set by start(), or directly by the codec tests that build the service without a menu.
     */
    private AppService service;
    private MenuActivity menu;

    /**
     * The host's audio: an MP3 decoder (one 1152-sample frame in, its 16-bit mono PCM out) for ExoPlayer;
     * then the app as a phone starts it (AppRun creates the AppService the launcher starts, as the system does).
     */
    private MenuActivity start() throws Exception {
        // Advertises a decoder for audio/mpeg at 44100 Hz mono, so a codec lookup for MP3 audio
        // finds it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 1)).build()).build());
        // Input buffers of 4096 bytes, output buffers of 2304: one 1152-sample frame of 16-bit
        // mono is 1152 × 2 = 2304 bytes.
        ShadowMediaCodec.addDecoder("host.mp3.decoder", new ShadowMediaCodec.CodecConfig(4096, 2304, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                // Marks the whole input as consumed and writes zeros (silence), capped at the
                // space left in the output buffer.
                in.position(in.limit());
                out.put(new byte[Math.min(2304, out.remaining())]);
            }
        }));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the menu starts, so any phone-state permission check made from then on
        // sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        menu = AppRun.start(MenuActivity.class);
        // Read after the launch, once AppRun.start has created the service.
        service = AppService.getInstance();
        return menu;
    }

    /** Station list (home) -> the station's page, whose Player tab starts playing. */
    private void openStation(final String name) throws Exception {
        ListView list = MenuActivity.fm.findFragmentById(R.id.content_frame).getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // List items are HashMaps keyed by column; every row whose name matches is clicked.
            if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The button field is static, so a button from an earlier test's player could
                // still be set. Only a button in this menu's window shows that the new page is up.
                return PlayerFragment.playStopBtn != null && PlayerFragment.playStopBtn.getRootView() == menu.getWindow().getDecorView();
            }
        }, 10);
    }

    private static Callable<Boolean> playing(final boolean status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A null status counts as not playing, so playing(false) also holds before the
                // player has reported anything.
                return status == Boolean.TRUE.equals(AppService.getPlayerStatus());
            }
        };
    }

    /** Runs the main looper, letting the clock go on (ExoPlayer's and the views' timing), until the condition holds. */
    private static void until(Callable<Boolean> condition, int seconds) throws Exception {
        // The deadline is wall-clock time, so the seconds bound the test's real run time.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock on by 20 ms and runs what falls due. It
            // then sleeps 20 ms of real time so work on other threads can post its results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View player() {
        // Resolves to the root view holding the current play button; the player's labels and
        // buttons are looked up from it.
        return PlayerFragment.playStopBtn.getRootView().findViewById(R.id.player_lnr).getRootView();
    }

    /** The stand-in's song (artist - song) of a stream, or null. */
    private static JSONObject song(String artist, String title) throws Exception {
        // Linear search of the served songs; it returns null when no entry has both this artist
        // and this title, which the metadata condition treats as not ready yet.
        JSONArray songs = AppRun.backend.data().getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            if (songs.getJSONObject(i).getString("artist").equals(artist) && songs.getJSONObject(i).getString("song").equals(title)) {
                return songs.getJSONObject(i);
            }
        }
        return null;
    }

    @After
    public void stop() {
        // Clears the static song data and stops streaming, then idles so posted stop work finishes
        // before the next test uses AppService.
        PlayerFragment.clearMetadata();
        AppService.stopStreaming();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerTabPlaysTheStationAndItsButtonStops() throws Exception {
        start();
        openStation("FPC Radio One");
        // Allows up to 20 s to reach playing; then the button must be checked and the loading
        // wheel hidden.
        until(playing(true), 20);
        assertEquals(AppRun.backend.baseUrl() + "stream/one.mp3", AppService.returnStreaming());
        assertTrue(PlayerFragment.playStopBtn.isChecked());
        assertEquals(View.INVISIBLE, player().findViewById(R.id.progress_wheel).getVisibility());

        PlayerFragment.playStopBtn.performClick();
        // Stopping also clears the shown song title, which can take a few looper rounds.
        until(playing(false), 5);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(player(), R.id.metaSong).isEmpty();
            }
        }, 5);
        assertFalse(PlayerFragment.playStopBtn.isChecked());
    }

    @Test
    public void streamMetadataShowsTheSongWritesRecentlyPlayedAndFetchesTheCover() throws Exception {
        start();
        openStation("FPC Radio One");
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String artist = AppService.returnArtist(), title = AppService.returnSong();
                JSONObject song = song(artist, title);
                // Not done until the current artist and title match a served song, the player
                // shows the artist and the menu's song line shows the title.
                if (song == null || !artist.equals(text(player(), R.id.metaArtist)) || !title.equals(MenuActivity.songTxt.getText().toString())) {
                    return false;
                }
                // An empty cover means no artwork: the service then holds noArtwork and the menu
                // background is tagged with AppService.background. Otherwise both hold the cover
                // under the backend's base URL.
                String cover = song.getString("cover").isEmpty() ? "noArtwork" : AppRun.backend.baseUrl() + song.getString("cover");
                return cover.equals(AppService.coverArtImage) && (cover.equals("noArtwork") ? AppService.background : cover).equals(MenuActivity.bg.getTag());
            }
        }, 40);
        // The matched song must be one served for one.mp3, FPC Radio One's stream.
        assertEquals("one.mp3", song(AppService.returnArtist(), AppService.returnSong()).getString("stream"));
        assertEquals(AppService.returnArtist(), MenuActivity.artistTxt.getText().toString());

        RecentlyPlayedDM db = new RecentlyPlayedDM(menu);
        db.open();
        ArrayList<RecentlyPlayedItem> played = db.getRecentlyPlayedList();
        db.close();
        boolean written = false;
        for (RecentlyPlayedItem item : played) {
            // Any stored entry with this artist, song and station is enough; the |= keeps the flag
            // once it is set.
            written |= item.getArtist().equals(AppService.returnArtist()) && item.getSong().equals(AppService.returnSong())
                    && item.getStation().equals("FPC Radio One");
        }
        assertTrue(written);
    }

    @Test
    public void aNewSongByTheSameArtistIsTakenFromTheStream() throws Exception {
        // Sets songseconds to 4 on the served data and gives songs 1 and 2 the same artist. The
        // test waits for the title to change and expects that shared artist, so a change of title
        // alone must reach AppService.
        JSONArray songs = AppRun.backend().data().put("songseconds", 4).getJSONArray("songs");
        songs.getJSONObject(1).put("artist", "The Lanterns");
        songs.getJSONObject(2).put("artist", "The Lanterns");
        start();
        openStation("FPC Radio One");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !AppService.returnSong().isEmpty();
            }
        }, 20);
        final String first = AppService.returnSong();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(AppService.returnSong());
            }
        }, 20);
        assertEquals("The Lanterns", AppService.returnArtist());
    }

    @Test
    public void nowOnAirProgrammeOpensItsPage() throws Exception {
        start();
        openStation("FPC Radio One");
        final View programme = player().findViewById(R.id.programImg);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the now-on-air programme image and a shown title; clicking the image
                // must open the programme with that title.
                return programme.getVisibility() == View.VISIBLE && !text(player(), R.id.metaSong).isEmpty();
            }
        }, 30);
        String title = text(player(), R.id.metaSong);
        programme.performClick();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewsItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("program", intent.getStringExtra("src"));
        assertEquals(title, ((ArrayList<NewsItem>) intent.getSerializableExtra("list")).get(0).getTitle());
        boolean ofStation = false;
        JSONArray programs = AppRun.backend.rows("Program");
        // Commas around the station list make the match exact: "1,3" becomes ",1,3," and contains
        // ",1,", while "11" becomes ",11," and does not.
        for (int i = 0; i < programs.length(); i++) {
            ofStation |= programs.getJSONObject(i).getString("title").equals(title)
                    && ("," + programs.getJSONObject(i).getString("station") + ",").contains(",1,");
        }
        assertTrue(ofStation);
    }

    @Test
    public void nowPlayingPopupStopsAndPlaysAgain() throws Exception {
        start();
        openStation("FPC Radio One");
        until(playing(true), 20);
        // The player image opens the popup player, whose button toggles the same stream off and
        // on.
        MenuActivity.playerImg.performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popupPlayer).getVisibility());

        MenuActivity.playStopBtn.performClick();
        until(playing(false), 5);
        MenuActivity.playStopBtn.performClick();
        until(playing(true), 20);
        assertEquals(AppRun.backend.baseUrl() + "stream/one.mp3", AppService.returnStreaming());
        assertTrue(PlayerFragment.playStopBtn.isChecked());
        // A new menu opened while the stream plays must give its popup button the stop drawable.
        Robolectric.buildActivity(MenuActivity.class).setup();   // a menu opened while it plays: its popup button stops
        assertEquals(R.drawable.notif_stop, shadowOf(MenuActivity.playStopBtn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void secondStreamChooserSwitchesToTheOtherStream() throws Exception {
        start();
        openStation("FPC Radio One");
        until(playing(true), 20);
        // The streams button lists FPC Radio One's two streams in a dialog, with the first and
        // current one checked.
        player().findViewById(R.id.streamingsBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PlayerStreamingsAdapter rows = (PlayerStreamingsAdapter) dialog.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, dialog.getListView());
        assertEquals("High quality", text(first, R.id.title));
        assertTrue(((android.widget.RadioButton) first.findViewById(R.id.radio)).isChecked());
        assertEquals("Low bandwidth", text(rows.getView(1, null, dialog.getListView()), R.id.title));

        shadowOf(dialog).clickOnItem(1);
        // Choosing row 1 is stored as streamingPosition in prefs3ds. The player then switches to
        // the low stream, whose metadata names The Lanterns and Harbour Song.
        assertEquals(1, menu.getSharedPreferences("prefs3ds", 0).getInt("streamingPosition", 0));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return (AppRun.backend.baseUrl() + "stream/one-low.mp3").equals(AppService.returnStreaming())
                        && Boolean.TRUE.equals(AppService.getPlayerStatus()) && "The Lanterns".equals(AppService.returnArtist());
            }
        }, 20);
        assertEquals("Harbour Song", AppService.returnSong());
    }

    @Test
    public void volumeBarFollowsAndSetsTheMusicVolume() throws Exception {
        start();
        AudioManager audio = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        openStation("FPC Radio One");
        SeekBar bar = player().findViewById(R.id.volumeSeekBar);
        // The bar shows volume as a percentage with integer division: if max were 15, max / 2 = 7
        // and 100 * 7 / 15 = 46.
        assertEquals(100 * (max / 2) / max, bar.getProgress());

        // Calling the listener as a user change at 100 must set the music stream to its maximum.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        int shown = bar.getProgress();
        // After going back, the old player's bar keeps its value when the volume drops to 0, while
        // the reopened player reads 0.
        MenuActivity.fm.popBackStackImmediate();   // back to the list: that player is gone
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        openStation("FPC Radio One");
        assertEquals(0, ((SeekBar) player().findViewById(R.id.volumeSeekBar)).getProgress());
        assertEquals(shown, bar.getProgress());
    }

    @Test
    public void starterPlanShowsTheInterstitialBeforeTheFirstPlay() throws Exception {
        JSONObject plan = AppRun.backend().rows("UpdateTable").getJSONObject(0);
        JSONObject admin = AppRun.backend.rows("AdministratorArea").getJSONObject(0);
        // Sets the Starter plan with interstitials on, and clears the static shown-flag, which a
        // previous test may have set.
        plan.put("applicationplan", "Starter");
        admin.put("enableinterstitial", "yes").put("interstitial", "starter-interstitial-unit");
        AppService.interstitialdidshown = false;
        start();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerFragment.playStopBtn != null && PlayerFragment.playStopBtn.getRootView() == menu.getWindow().getDecorView();
            }
        }, 10);
        // The Player tab is up, but nothing plays until the button is pressed.
        assertFalse(Boolean.TRUE.equals(AppService.getPlayerStatus()));

        PlayerFragment.playStopBtn.performClick();
        // The first press starts the interstitial instead. The interstitial then starts the menu
        // again and sets the flag, and that menu plays one.mp3.
        Intent ad = shadowOf(menu).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), ad.getComponent().getClassName());
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, ad).setup().get();
        Intent next = AppRun.next(interstitial);
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppService.interstitialdidshown);

        menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        until(playing(true), 20);
        assertEquals(AppRun.backend.baseUrl() + "stream/one.mp3", AppService.returnStreaming());
    }

    @Test
    public void mediaNotificationShowsTheSongAndItsStopEndsPlayback() throws Exception {
        start();
        openStation("FPC Radio One");
        until(new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(service).getLastForegroundNotification();
                // Waits until the foreground notification carries the current artist as its title
                // and the current song as its text.
                return n != null && !AppService.returnArtist().isEmpty()
                        && AppService.returnArtist().equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && AppService.returnSong().equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }, 20);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Notification.Action stop = null;
        // The stop action is found by its title, ignoring case, and its PendingIntent is then
        // fired as a tap would.
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equalsIgnoreCase("stop")) stop = action;
        }
        assertNotNull(stop);

        stop.actionIntent.send();
        until(playing(false), 5);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Firing it must make the service stop itself and uncheck the Player tab's button.
                return shadowOf(service).isStoppedBySelf() && !PlayerFragment.playStopBtn.isChecked();
            }
        }, 5);
    }

    @Test
    public void notificationPlayerReceiverStopsAndClosesTheMenu() throws Exception {
        start();
        openStation("FPC Radio One");
        until(playing(true), 20);
        // Called directly with the menu as context: it must stop playback and finish that menu.
        new NotificationPlayerReceiver().onReceive(menu, new Intent(menu, NotificationPlayerReceiver.class));
        until(playing(false), 5);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void incomingCallStopsAndItsEndResumesAudioFocusLossStops() throws Exception {
        start();
        openStation("FPC Radio One");
        until(playing(true), 20);
        TelephonyManager phone = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing stops the stream; going idle must restart the same stream.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        until(playing(false), 5);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        until(playing(true), 20);
        assertEquals(AppRun.backend.baseUrl() + "stream/one.mp3", AppService.returnStreaming());

        AudioManager audio = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request gets a permanent loss, after which playback
        // stays stopped and the button is unchecked.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        until(playing(false), 5);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !PlayerFragment.playStopBtn.isChecked();
            }
        }, 5);
    }

    @Test
    public void otherCodecsPlayThroughMediaPlayerAndIcyReadsAsHttp() throws Exception {
        // No menu is started: the backend is set up and the database created by opening DBAdapter
        // once before the service is built.
        AppRun.backend();
        new DBAdapter(RuntimeEnvironment.getApplication()).open().close();
        final String http = AppRun.backend.baseUrl() + "stream/one.mp3";
        // The shadow MediaPlayer gets media for the http URL lasting Integer.MAX_VALUE ms with no
        // preparation delay, so it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(http), new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        // Captures the MediaPlayer the service creates, so its shadow's state can be checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created[0] = player;
            }
        });
        service = Robolectric.buildService(AppService.class).create().get();
        AppService.setSong(http.replace("http", "icy"), "aacp", "FPC Radio One");
        until(playing(true), 10);
        assertEquals(http, AppService.returnStreaming());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created[0]).getState());
    }

    @Test
    public void otherCodecStreamThatCannotBeOpenedStopsInsteadOfCrashing() throws Exception {
        AppRun.backend();
        new DBAdapter(RuntimeEnvironment.getApplication()).open().close();
        String url = AppRun.backend.baseUrl() + "stream/gone.ogg";
        // Opening this URL throws IOException in the shadow player; right after setSong, without
        // waiting, the service must report not playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("cannot open"));
        service = Robolectric.buildService(AppService.class).create().get();
        AppService.setSong(url, "ogg", "FPC Radio One");
        assertFalse(Boolean.TRUE.equals(AppService.getPlayerStatus()));
    }

    @Test
    public void aStationChosenWhileAnotherLoadsEndsTheOthersNetworkCheck() throws Exception {
        AppRun.backend();
        new DBAdapter(RuntimeEnvironment.getApplication()).open().close();
        String one = AppRun.backend.baseUrl() + "stream/one.mp3", jazz = AppRun.backend.baseUrl() + "stream/jazz.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(one), new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(jazz), new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        service = Robolectric.buildService(AppService.class).create().get();
        // The first station's network-status timer is kept before the second setSong; once jazz
        // plays, AppRun must find that first timer cancelled.
        AppService.setSong(one, "aacp", "FPC Radio One");
        Timer first = AppService.networkStatusTimer;
        AppService.setSong(jazz, "aacp", "FPC Jazz");
        until(playing(true), 10);
        assertEquals(jazz, AppService.returnStreaming());
        AppRun.assertCancelled("the first station's network check still runs", first);
    }
}
