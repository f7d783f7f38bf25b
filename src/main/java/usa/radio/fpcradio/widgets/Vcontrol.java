/*
 * Keeps one shared instance that reads and sets the music stream volume as a fraction from 0 to 1.
 * configure must run first, because until then setVolume and startVolumeMonitor return without
 * doing anything. setVolume clamps the fraction and scales it to the device's volume steps. The
 * monitor watches system settings and calls the listeners only when the computed fraction differs
 * from the last one delivered.
 */
package usa.radio.fpcradio.widgets;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;

//---the music volume (AudioManager STREAM_MUSIC) as 0..1, shared by the app---
public class Vcontrol {

    public interface VolumeChangeListener {
        void volumeChanged(float to);
    }

    private static Vcontrol sharedVolumeControl;

    private AudioManager audioManager;
    private Context context;
    private final ArrayList<VolumeChangeListener> listeners = new ArrayList<VolumeChangeListener>();
    private ContentObserver volumeObserver;
    /**
     * -1 is never a real volume, so the next check after a reset always notifies.
     */
    private float lastVolume = -1;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static Vcontrol sharedVolumeControl() {
        if (sharedVolumeControl == null) {
            sharedVolumeControl = new Vcontrol();
        }
        return sharedVolumeControl;
    }

    public void configure(Context context, MediaPlayer mediaPlayer) {
        // The application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addVolumeChangeListener(VolumeChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeVolumeChangeListener(VolumeChangeListener listener) {
        listeners.remove(listener);
    }

    public void setVolume(float volume) {
        if (audioManager == null) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: volume 0.5 with a maximum of 15 gives 7.5, which rounds to step 8. A volume of
        // 1.4 is clamped to 1 and gives 15. Flags 0 means no volume panel appears.
        int index = Math.round(Math.max(0f, Math.min(1f, volume)) * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    private float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Guards the division when the stream reports no steps.
        if (max <= 0) {
            return 0f;
        }
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    //---tells the listeners the current volume now and each time it changes (volume keys, other apps)---
    public void startVolumeMonitor() {
        if (audioManager == null) {
            return;
        }
        // The reset makes every start send the current volume to the listeners, even if it has not
        // changed.
        lastVolume = -1;
        notifyIfChanged();
        // The observer is registered only once; later calls only send the current value again.
        if (volumeObserver == null) {
            volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    notifyIfChanged();
                }
            };
            // Any change under system settings, descendants included, triggers a check. Observer
            // callbacks run on the main looper.
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    private void notifyIfChanged() {
        float volume = getVolume();
        if (volume != lastVolume) {
            lastVolume = volume;
            // The loop runs over a copy, so a listener may remove itself while being notified.
            for (VolumeChangeListener listener : new ArrayList<VolumeChangeListener>(listeners)) {
                listener.volumeChanged(volume);
            }
        }
    }
}
