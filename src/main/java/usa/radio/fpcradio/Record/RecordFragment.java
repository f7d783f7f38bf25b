/*
 * Records microphone audio to a fixed 3GP file, plays it back and sends it as an email attachment.
 * The record and play buttons carry a string tag that acts as their state: rec_on or rec_stop, and
 * play_on or play_stop. Each click reads the tag to choose start or stop, and startRec, stopRec,
 * playAudio and stopAudio set the tag together with the icons, alpha and enabled flags. Play and
 * email stay dimmed until stopRec finishes a recording, and record and email are dimmed while
 * playback runs. A recording ends on a second press or after two minutes; playback ends on a press
 * or when the clip's duration has elapsed.
 */
package usa.radio.fpcradio.Record;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class RecordFragment extends Fragment {
    static String TAG = "App";
    ProgressWheel progressWheel;
    /**
     * Read by the two-minute timer. When it is true, the timer only clears it and skips stopping.
     * stopRec also clears it.
     */
    Boolean isRecPressed = false;
    /**
     * True from startRec until stopRec. It guards recorder.stop() and the release in the destroy
     * callbacks.
     */
    Boolean isRecording = false;
    MediaRecorder recorder;
    /**
     * The player in use. stopAudioAfterDuration compares its own player with this field to tell
     * whether playback was already stopped or replaced.
     */
    MediaPlayer player;
    File finalPath;
    String pathToFile;
    View view;
    private static final String RESPONSENAME = "name";
    private String nameParam;
    Handler handler;
    Button recImgBtn, playImgBtn;
    LinearLayout emailBtn, mainBtnLnr;
    long durationHolder;


    public RecordFragment() {
    }

    public static RecordFragment newInstance(String name) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSENAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nameParam = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_record, container, false);

        // Set title bar
        MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);

        // Hide favorite icon
        MenuActivity.showFavoriteIcon(false);

        // Initialize progressWeel
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        //Initialize info text view
        TextView infoMsgView = (TextView) view.findViewById(R.id.infoMsg);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so every
        // theme colour used here must be a valid colour string or building the view fails.
        infoMsgView.setTextColor(Color.parseColor(AppService.mainbackground));
        infoMsgView.setBackgroundColor(Color.parseColor(AppService.maintitle));
        infoMsgView.setTypeface(App.font_bold);
        infoMsgView.setText(AppService.recordinfo);

        //Get send email linear layout
        emailBtn = (LinearLayout) view.findViewById(R.id.send_email);
        final String recordemail = AppService.recordemail;

        //Inflate the email button
        final ViewGroup root = (ViewGroup) view.findViewById(R.id.mnlnr);
        View emailButtonView = inflater.inflate(R.layout.rd_button, root, false);
        TextView titleTxtView = (TextView) emailButtonView.findViewById(R.id.rd_title);
        ImageView imgView = (ImageView) emailButtonView.findViewById(R.id.rd_icon);
        mainBtnLnr = (LinearLayout) emailButtonView.findViewById(R.id.mainBtnLnr);

        //Set margin
        boolean isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
        // Converts 120 dp to pixels for the side margins on tablets; at a density of 2.0 this is
        // 240 px. Phones keep the layout's own parameters.
        float px120 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                App.getContext().getResources().getDisplayMetrics());
        if (isTablet == true) {
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.setMargins((int) px120, 5, (int) px120, 5);
            mainBtnLnr.setLayoutParams(par);
        }
        titleTxtView.setText(recordemail);

        String maintheme = AppService.maintheme;
        // Only the light theme uses the dark mail icon. A null theme or any other value uses the
        // standard icon.
        if (maintheme != null && maintheme.equals("light")) {
            imgView.setImageResource(R.drawable.mail_dark);
        } else {
            imgView.setImageResource(R.drawable.mail);
        }

        //Set styles
        imgView.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));
        titleTxtView.setTextColor(Color.parseColor(AppService.listtitle));
        imgView.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        emailBtn.addView(emailButtonView);

        //Get rec, play, send email buttons
        recImgBtn = (Button) view.findViewById(R.id.record);
        playImgBtn = (Button) view.findViewById(R.id.play);
        recImgBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        recImgBtn.setTextColor(Color.parseColor(AppService.maintitle));
        recImgBtn.setText(AppService.rec);
        playImgBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        playImgBtn.setTextColor(Color.parseColor(AppService.maintitle));
        playImgBtn.setText(AppService.play);

        //Initial state of enabling / disabling buttons
        mainBtnLnr.setClickable(false);
        mainBtnLnr.setAlpha(0.4f);
        recImgBtn.setTag("rec_on");
        playImgBtn.setTag("play_on");
        playImgBtn.setEnabled(false);
        playImgBtn.setAlpha(0.4f);

        //Resolve the directory for the recording file
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fpath = getContext().getExternalFilesDir(App.getContext().getResources().getString(R.string.images_sd_path));
            finalPath = new File(fpath, App.getContext().getResources().getString(R.string.images_sd_path));
        } else {
            finalPath = new File(getContext().getExternalFilesDir(App.getContext().getResources().getString(R.string.images_sd_path)).getAbsolutePath());
        }
        if (!finalPath.exists()) {
            finalPath.mkdirs();
        }
        // The file name is fixed, so each new recording overwrites the last one, and play and
        // email always use the latest file.
        pathToFile = finalPath.toString() + "/recordsample.3gp";

        //Rec button click event
        recImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check permission
                if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                } else {
                    //Start or stop recording
                    if (recImgBtn.getTag().equals("rec_on")) {
                        // A null player status counts as not playing. A playing stream is stopped
                        // before recording starts, and the now-playing pop-up is reset from the
                        // selected station's logo, name and moto. The name is looked up with the
                        // RESPONSENAME key.
                        if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus() == true) {
                            AppService.stopStreaming();
                            HashMap<String, String> selectedStation = AppService.getSelectedStation();
                            if (selectedStation.get(RESPONSENAME) != null) {
                                MenuActivity.resetPopUp(selectedStation.get("logo"), selectedStation.get(RESPONSENAME), selectedStation.get("moto"));
                            }
                        }
                        startRec();
                    } else if (recImgBtn.getTag().equals("rec_stop")) {
                        stopRec();
                    }
                }
            }
        });

        //Play button click
        playImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playImgBtn.getTag().equals("play_on")) {
                    playAudio();
                } else if (playImgBtn.getTag().equals("play_stop")) {
                    stopAudio();
                }
            }
        });

        //Send email button click
        mainBtnLnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient comes from AppService.recordemail. FileProvider.getUriForFile
                // throws IllegalArgumentException if this authority or the file's folder is not
                // configured for the app's provider.
                String[] TO = {recordemail};
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.setType("message/rfc822");

                    File newFile = new File(pathToFile);

                    Uri recFileUri = FileProvider.getUriForFile(App.getContext(), "usa.radio.fpcradio.provider", newFile);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, recFileUri);
                    // If no app handles a message/rfc822 send, the exception is only printed.
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //Setting the listener made it clickable: no email until a recording is made
        mainBtnLnr.setClickable(false);
        return view;
    }

    /**
     * Dims play and email, then sets up a MediaRecorder that takes the microphone and writes AMR
     * narrowband into pathToFile. It starts the recorder and arms a two-minute stop timer.
     * MediaRecorder needs this call order: source, then output format, then file and encoder, and
     * prepare before start.
     */
    public void startRec() {
        MenuActivity.showNowPlaying(false);

        // Start progress
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();

        isRecording = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(pathToFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //State of enabling / disabling buttons
        recImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_stop, 0, 0, 0);
        playImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_play, 0, 0, 0);
        playImgBtn.setEnabled(false);
        playImgBtn.setAlpha(0.4f);
        mainBtnLnr.setClickable(false);
        mainBtnLnr.setAlpha(0.4f);

        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorder.start();

        //Stop the recordings after 2 mins
        handler = new Handler();
        // 120000 ms is two minutes. The handler is kept in the field so that stopRec can cancel
        // this callback when the user stops first.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isRecPressed == true) {
                    isRecPressed = false;
                } else {
                    stopRec();
                }
            }
        }, 120000);
        // The tag is switched last so that the next record click goes to stopRec.
        recImgBtn.setTag("rec_stop");
    }

    /**
     * Resets the wheel and cancels the timer, then enables play and email. It then stops and
     * releases the recorder if one is running and sets the record tag back to rec_on. It can run
     * from a click or from the timer; the isRecording check keeps a second call from touching a
     * released recorder.
     */
    public void stopRec() {

        //Stop progress
        progressWheel.setProgress(1);
        progressWheel.setVisibility(View.INVISIBLE);

        isRecPressed = false;
        if (handler != null) {
            // Removing all callbacks cancels the pending two-minute stop, so it cannot fire later
            // during a new recording.
            handler.removeCallbacksAndMessages(null);
        }

        //State enabling / disabling buttons
        recImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_rec, 0, 0, 0);
        playImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_play, 0, 0, 0);
        playImgBtn.setEnabled(true);
        playImgBtn.setAlpha(1f);
        mainBtnLnr.setClickable(true);
        mainBtnLnr.setAlpha(1f);

        //Stop the recordings
        if (isRecording) {
            if (recorder != null) {
                try {
                    // stop() throws a RuntimeException when no valid audio was captured, for
                    // instance when called right after start. The recorder is still released
                    // afterwards.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
            isRecording = false;
        }
        recImgBtn.setTag("rec_on");
    }

    /**
     * Creates a new MediaPlayer on the recorded file and keeps it in player, and disables record
     * and email while it plays. If setting the source or preparing fails, stopAudio releases the
     * player and restores the buttons, and the play tag stays play_on.
     */
    public void playAudio() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;

        //State of enabling / disabling buttons
        playImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_stop, 0, 0, 0);
        recImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_rec, 0, 0, 0);
        recImgBtn.setEnabled(false);
        recImgBtn.setAlpha(0.4f);
        emailBtn.setEnabled(false);
        emailBtn.setAlpha(0.4f);

        //Start playing
        try {
            mediaPlayer.setDataSource(pathToFile);
        } catch (IOException e) {
            e.printStackTrace();
            stopAudio();
            return;
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            stopAudio();
            return;
        }
        mediaPlayer.start();
        // The tag changes only after start succeeds, so a failed attempt leaves the next click
        // calling playAudio again.
        playImgBtn.setTag("play_stop");
        stopAudioAfterDuration(mediaPlayer);
    }

    /**
     * Posts a stop after the clip's length. When it fires, the player check returns early if
     * stopAudio already cleared player or a newer playback replaced it. For example, if playback
     * is stopped at 3 s of a 10 s clip, player is null at 10 s and nothing runs. Otherwise a
     * still-playing player is stopped and released here, and stopAudio restores the buttons.
     */
    public void stopAudioAfterDuration(final MediaPlayer mediaPlayer) {
        durationHolder = mediaPlayer.getDuration();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != player) {
                    return;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                stopAudio();
            }
        }, durationHolder);
    }

    /**
     * Releases the current player if there is one and clears the field. It then always returns the
     * buttons to idle: play ready with tag play_on, and record and email enabled.
     */
    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        //State of enabling / disabling buttons
        playImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_play, 0, 0, 0);
        recImgBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_rec_rec, 0, 0, 0);
        recImgBtn.setEnabled(true);
        recImgBtn.setAlpha(1f);
        playImgBtn.setTag("play_on");
        playImgBtn.setEnabled(true);
        playImgBtn.setAlpha(1f);
        emailBtn.setEnabled(true);
        emailBtn.setAlpha(1f);
    }

    @Override
    public void onDestroyView() {
        // Releasing while still recording frees the microphone when the view goes away. Setting
        // the field to null keeps onDestroy from releasing it a second time.
        if (isRecording == true && recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the recorder in case onDestroyView did not already clear it.
        if (isRecording == true && recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
