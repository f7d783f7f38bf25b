/*
 * Runs the player screen for the selected station. onCreateView reads the station's stream
 * settings and any saved stream choice, themes the controls, links the volume seek bar to the
 * shared volume monitor, and then starts, keeps or stops playback through AppService. While
 * playing, startMetaParsing runs a timer that calls fetchNowOnAirInfo, which reads stream metadata
 * through parseMetaInfo (which may start a fetchMetaAlbum cover lookup on a background thread) or
 * the current schedule entry through getProgramInfo. Both paths end in setNowOnAirInfo, which
 * animates the old text out step by step and then has showNowOnAirInfo animate the new text in.
 * Views and state are held in static fields, so timers and worker threads reach the most recently
 * created view through them, and clearMetadata waits on isSettingMetadata so it does not interrupt
 * a show animation.
 */
package usa.radio.fpcradio.Stations.Player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.InterstitialActivity;
import usa.radio.fpcradio.MainActivity;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Rate.RateActivity;
import usa.radio.fpcradio.Stations.Program.ProgramItem;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.db.ProgramDM;
import usa.radio.fpcradio.db.UpdateDM;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;
import usa.radio.fpcradio.widgets.TinyUrl;
import usa.radio.fpcradio.widgets.Vcontrol;

/**
 * Registers as a Vcontrol volume listener so that volume changes made outside the screen move the
 * seek bar.
 */
public class PlayerFragment extends Fragment implements Vcontrol.VolumeChangeListener {
    public static int NOTIFICATION_ID = 9160;

    /**
     * Spinner shown in place of the play button while a stream buffers. pBarAnimation shows it and
     * closeDialog hides it again.
     */
    static ProgressWheel wheel;
    static LinearLayout main_lnr;
    public static ToggleButton playStopBtn;

    /**
     * metaArtist and metaSong are the two rows of the now-on-air block. For a schedule entry,
     * metaArtist holds the time range text and metaSong holds the program title.
     */
    static TextView metaArtist, metaSong, nowonairTxt;

    static ImageView img, programImg, logoBorder;

    /**
     * Retry timer used only by clearMetadata while a show animation is still running.
     */
    static Timer tmpTimer;
    /**
     * oldArtist and oldTitle hold the pair the last cover lookup ran for. currentArtist and
     * currentSong hold the pair last shown, which the rate request sends.
     */
    static String TAG = "App", station, oldArtist, oldTitle, oldProgramTitle, logo, currentSong, currentArtist;

    /**
     * Host activity captured in onCreateView. Timer and worker threads post UI work through it
     * with runOnUiThread.
     */
    static Activity activity;
    FragmentManager fm;

    static String player_theme;

    String theme;

    /**
     * streaming and codec are the stream that will actually be played. onCreateView may replace
     * them with the second stream's values.
     */
    static String streaming, codec, streamingTitle;
    static String streaming2nd, codec2nd, streamingTitle2nd;
    static String stationId, imageLink;

    /**
     * streamingPosition is the saved stream index and canVote is set by the rate request thread.
     * nullMetaCount limits the empty-metadata fallback to one run per view creation.
     */
    static int streamingPosition, canVote = 0, nullMetaCount = 0;
    /**
     * True from the start of showNowOnAirInfo until its last entry animation ends. While it is
     * set, clearMetadata retries later instead of resetting the views.
     */
    private static boolean isSettingMetadata = false;

    /**
     * options caches images on disk and is used for the station logo. optionsNoCache skips the
     * disk cache and is used for cover art and popup images.
     */
    static DisplayImageOptions optionsNoCache, options;

    static ImageLoader imageLoader;

    static Animation animationArtist, animationArtistClear, animationImageClear,
            animationSong, animationSongClear, animationRateClear,
            animationNowOnAir, animationNowOnAirClear, animationShareClear,
            animationRate, animationShare;

    static LinearLayout nowonairLnr;

    static String moto;

    static ImageButton rateBtn, shareBtn;
    /**
     * Set while the user drags the volume bar, so volumeChanged does not move the thumb under the
     * finger.
     */
    boolean volumeSeekBarBeingAdjusted = false;
    /**
     * Keys for the fragment arguments that onCreate reads.
     */
    private static final String ARG_ITEM = "item", ARG_REFERRER = "referrer", ARG_CATEGORY = "category";
    private HashMap<String, String> item;
    private String referrer, category;

    static Timer metaTimer;
    /**
     * When true, parseMetaInfo and fetchMetaAlbum go ahead even if artist and title are unchanged.
     * fetchMetaAlbum sets it back to false when it runs.
     */
    static Boolean runningAgain = false;

    LinearLayout metadataLnrLt;

    SeekBar seekBar;

    static View div1, div2;

    /**
     * Last logo bitmap that finished loading. It is the fallback image for the popup when a later
     * logo load is cancelled.
     */
    static Bitmap logoBitmapTmp;

    /**
     * showMetaInfo is the toggle fetchNowOnAirInfo uses to alternate between metadata and
     * schedule. The has* flags are the feature switches computed in onCreateView.
     */
    static boolean showMetaInfo = true,
            hasShare, hasRate, hasMetadata, hasCoverArt,
            hasProgram, firstTimeMetadataAnim, isTablet;

    /**
     * Endpoint used by the latest cover lookup. Each lookup overwrites it.
     */
    static String metaalbumlink = "";

    /**
     * Side length in pixels of the square logo area, computed once the logo is laid out.
     */
    int widthSize = 0;
    View view;
    InterstitialAd mInterstitialAd;
    MediaPlayer mp;

    /**
     * Creates a fragment without arguments, so onCreate leaves item, referrer and category null.
     */
    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    /**
     * The framework needs an empty public constructor to re-create the fragment.
     */
    public PlayerFragment() {
    }

    /**
     * Maps a volume of 0 to 1 onto seek bar progress of 0 to 100, so 0.5 gives 50. The update is
     * skipped while the user is dragging.
     */
    public void volumeChanged(float to) {
        if (!this.volumeSeekBarBeingAdjusted) {
            this.seekBar.setProgress((int) (100.0f * to));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them the three fields stay null.
        if (getArguments() != null) {
            item = (HashMap) getArguments().getSerializable(ARG_ITEM);
            referrer = getArguments().getString(ARG_REFERRER);
            category = getArguments().getString(ARG_CATEGORY);
        }
    }

    /**
     * Inflates the layout and then, in order, works out whether audio counts as user-stopped,
     * reads the station and stream settings, themes and sizes the views, sets up volume control
     * and decides playback, then wires the play, rate and share buttons. It returns the inflated
     * view.
     */
    @Override @SuppressWarnings({"unchecked", "deprecation"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_player, container, false);

        String interslot = AppService.interstitial;
        // Audio starts out treated as user-stopped only on the Starter plan, with interstitials
        // enabled and configured, while the interstitial has not yet been shown. In that case the
        // player opens stopped further down. Every other case clears the flag.
        if (AppService.getApplicationPlan().equals("Starter")){
            if (AppService.enableinterstitial.equals("yes") && AppService.interstitial != null) {
                if (!AppService.interstitialdidshown) {
                    AppService.userStoppedAudio = true;
                }else{
                    AppService.userStoppedAudio = false;
                }
            }else{
                AppService.userStoppedAudio = false;
            }
        }else{
            AppService.userStoppedAudio = false;
        }

        // Resetting the counter lets the empty-metadata fallback in parseMetaInfo run once for
        // this view.
        nullMetaCount = 0;

        nowonairLnr = (LinearLayout) view.findViewById(R.id.nowonairLnr);

        rateBtn = (ImageButton) view.findViewById(R.id.rateButton);
        shareBtn = (ImageButton) view.findViewById(R.id.shareBtn);

        div1 = view.findViewById(R.id.div1);
        div2 = view.findViewById(R.id.div2);

        metadataLnrLt = (LinearLayout) view.findViewById(R.id.metadataLnrLt);

        // Rate, share and the dividers stay hidden until showNowOnAirInfo reveals them with its
        // animations.
        rateBtn.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.INVISIBLE);
        div1.setVisibility(View.INVISIBLE);
        div2.setVisibility(View.INVISIBLE);

        //get main theme
        theme = AppService.maintheme;
        player_theme = AppService.mobileplayertheme;

        // On tablets the logo is later shrunk by 150dp in the layout listener.
        isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);

        activity = getActivity();

        firstTimeMetadataAnim = true;

        // Clearing the last pair means the first metadata read always counts as new and triggers a
        // cover lookup.
        oldArtist = "";
        oldTitle = "";
        oldProgramTitle = "";

        currentSong = "";
        currentArtist = "";

        // The shared image loader is initialised with the default configuration each time the view
        // is created.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        // Failed loads and empty URIs both show a transparent placeholder, and the view is reset
        // before each load so no earlier image shows through.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true) 
                .cacheOnDisk(true)
                .build();

        optionsNoCache = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(false)
                .build();

        // Each flag is true only when its setting is exactly "yes". A null setting counts as off.
        // Rating also needs metadata to be enabled as well as station rating.
        hasShare = (AppService.enableshare != null && AppService.enableshare.equals("yes")) ? true : false;
        hasRate = (AppService.enablemetadata != null && AppService.enablemetadata.equals("yes") && StationFragment.enablerating != null && StationFragment.enablerating.equals("yes")) ? true : false;
        hasMetadata = (AppService.enablemetadata != null && AppService.enablemetadata.equals("yes")) ? true : false;
        hasCoverArt = (AppService.enablecoverart != null && AppService.enablecoverart.equals("yes")) ? true : false;
        hasProgram = (AppService.enableprogram != null && AppService.enableprogram.equals("yes")) ? true : false;

        // Entry animations used by showNowOnAirInfo. The exit animations below are used by
        // setNowOnAirInfo.
        animationArtist = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_left_in);
        animationSong = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_right_in);
        animationNowOnAir = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_up_pl);
        animationRate = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_left_in);
        animationShare = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_right_in);

        animationArtistClear = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_left_out);
        animationSongClear = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_right_out);
        animationNowOnAirClear = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_down_pl);
        animationRateClear = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_right_out);
        animationShareClear = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_left_out);
        animationImageClear = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_left_out);

        // get selected station
        final HashMap<String, String> selectedStation = AppService.getSelectedStation();
        // The primary stream's title, link and codec come from the selected station map. The
        // second set below describes an optional second stream.
        streamingTitle = selectedStation.get("streamingtitle");
        streaming = selectedStation.get("streaminglink");
        codec = selectedStation.get("codec");

        streamingTitle2nd = selectedStation.get("streamingtitle2nd");
        streaming2nd = selectedStation.get("streaminglink2nd");
        codec2nd = selectedStation.get("codec2nd");

        // logo is a path relative to the app domain here and is made absolute further down.
        logo = selectedStation.get("logo");
        station = selectedStation.get("name");
        stationId = selectedStation.get("onlineid");
        moto = selectedStation.get("moto");

        // check if has custom stream
        SharedPreferences settings = App.getContext().getSharedPreferences("prefs3ds", Context.MODE_PRIVATE);
        // The saved choice switches to the second stream only when the saved position is non-zero,
        // the saved title matches either of this station's stream titles, and a second link
        // exists. For example, position 1 saved with this station's second title selects
        // streaming2nd and codec2nd, while a title saved from another station keeps the primary
        // stream.
        streamingPosition = settings.getInt("streamingPosition", 0);
        String savedStreamingTitle = settings.getString("streamingTitle", "");
        if (savedStreamingTitle != null && (savedStreamingTitle.equals(streamingTitle) || savedStreamingTitle.equals(streamingTitle2nd)) && streamingPosition != 0) {
            if (streaming2nd != null && streaming2nd.length()>0) {
                streaming = streaming2nd;
                codec = codec2nd;
            }
        }
        //  choose stream
        final ImageButton streamingsButton = (ImageButton) view.findViewById(R.id.streamingsBtn);
        // Picks the stream-selector icon that matches the player theme.
        if (player_theme.equals("light")) {
            streamingsButton.setBackgroundResource(R.drawable.streaming2nd);
        }else{
            streamingsButton.setBackgroundResource(R.drawable.streaming2nd_light);
        }
        // The selector is shown only when a second stream link exists.
        if (streaming2nd != null && streaming2nd.length() > 0) {
            streamingsButton.setVisibility(View.VISIBLE);
        }else{
            streamingsButton.setVisibility(View.GONE);
        }

        streamingsButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds exactly two rows, primary then second, each with its title and the
                // current position so the adapter can mark the active row. A missing title becomes
                // an empty string.
                ArrayList<HashMap<String, String>> data = new ArrayList<>();
                String t1 = selectedStation.get("streamingtitle");
                String t2 = selectedStation.get("streamingtitle2nd");

                // Treats a null or empty title the same way.
                if (t1 == null || !(t1.length()>0)) t1 = "";
                if (t2 == null || !(t2.length()>0)) t2 = "";

                HashMap<String, String> map = new HashMap<>();
                map.put("title", t1);
                map.put("position", String.valueOf(streamingPosition));
                data.add(map);

                map = new HashMap<>();
                map.put("title", t2);
                map.put("position", String.valueOf(streamingPosition));
                data.add(map);

                PlayerStreamingsAdapter adapter = new PlayerStreamingsAdapter(App.getContext(),
                        R.layout.playerstreaming_row, data);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Saves the picked index and title, then replaces the content frame with a new
                // StationFragment on the back stack, so the station screen is rebuilt with the new
                // saved choice in place.
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("streamingPosition", which);
                        editor.putString("streamingTitle", data.get(which).get("title"));
                        editor.apply();

                        StationFragment fragment = StationFragment.newInstance();
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Turns a relative logo path into a full URL. A null or empty logo is left as is.
        if (logo != null && logo.length() > 0)
            logo = AppService.getAppDomain() + logo;
        
        // apply themes
        LinearLayout player_lnr = (LinearLayout) view.findViewById(R.id.player_lnr);
        // Colors are parsed from service setting strings. Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        player_lnr.setBackgroundColor(Color.parseColor(AppService.mobileplayerbackground));
        rateBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        if (theme != null && theme.equals("light")) {
            rateBtn.setImageResource(R.drawable.rate_icon_dark);

        }else{
            rateBtn.setImageResource(R.drawable.rate_icon);
        }

        // The now-on-air label stays invisible until the entry animation reveals it.
        nowonairTxt = (TextView) view.findViewById(R.id.nowonairTxt);
        nowonairTxt.setTypeface(App.font_bold);
        nowonairTxt.setBackgroundColor(Color.WHITE);
        nowonairTxt.setTextColor(ContextCompat.getColor(App.getContext(), R.color.share_bg));
        nowonairTxt.setText(AppService.nowonair);
        nowonairTxt.setTextSize(16);
        nowonairTxt.setVisibility(View.INVISIBLE);

        metaArtist = (TextView) view.findViewById(R.id.metaArtist);
        metaArtist.setTypeface(App.font_bold);
        metaArtist.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        metaArtist.setTextColor(Color.parseColor(AppService.maintitle));
        metaArtist.setTextSize(17);
        metaArtist.setVisibility(View.INVISIBLE);

        metaSong = (TextView) view.findViewById(R.id.metaSong);
        metaSong.setTypeface(App.font_bold);
        metaSong.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.share_bg));
        metaSong.setTextColor(Color.WHITE);
        metaSong.setTextSize(20);
        metaSong.setVisibility(View.INVISIBLE);

        main_lnr = (LinearLayout) view.findViewById(R.id.main_lnr);
        logoBorder = (ImageView) view.findViewById(R.id.logoBorder);

        wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        programImg = (ImageView) view.findViewById(R.id.programImg);
        seekBar = (SeekBar) view.findViewById(R.id.volumeSeekBar);
        // Wheel, seek bar track and thumb are tinted dark for the light player theme and light
        // otherwise. Thumb tinting is guarded because getThumb needs JELLY_BEAN or later.
        if (player_theme.equals("light")) {
            wheel.setBarColor(Color.parseColor("#222222"));
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.SRC_IN));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                seekBar.getThumb().setColorFilter((Color.parseColor("#222222")), PorterDuff.Mode.SRC_IN);
            }
        }else{
            wheel.setBarColor(Color.parseColor("#eeeeee"));
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#eeeeee"), PorterDuff.Mode.SRC_IN));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                seekBar.getThumb().setColorFilter((Color.parseColor("#eeeeee")), PorterDuff.Mode.SRC_IN);
            }
        }

        // A MediaPlayer is handed to the shared volume control and this fragment is registered for
        // its changes. onDestroyView removes the registration.
        mp = new MediaPlayer();
        Vcontrol.sharedVolumeControl().configure(activity, mp);
        Vcontrol.sharedVolumeControl().addVolumeChangeListener(this);
        Vcontrol.sharedVolumeControl().startVolumeMonitor();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only changes made by the user set the volume, for example progress 40 gives 0.4.
            // Calls from volumeChanged report update as false, so they do not loop back into
            // setVolume.
            public void onProgressChanged(SeekBar s, int to, boolean update) {
                if (update) Vcontrol.sharedVolumeControl().setVolume((float) (((float) to) / 100.0));
            }
            public void onStartTrackingTouch(SeekBar bar) {
                PlayerFragment.this.volumeSeekBarBeingAdjusted = true;
            }
            public void onStopTrackingTouch(SeekBar bar) {
                PlayerFragment.this.volumeSeekBarBeingAdjusted = false;
            }
        });

        img = (ImageView) view.findViewById(R.id.logo);

        // Loads the station logo with disk caching and keeps the bitmap as the popup fallback.
        imageLoader.loadImage(logo, options, new SimpleImageLoadingListener() {
            @Override public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                logoBitmapTmp = loadedImage;
                img.setImageBitmap(loadedImage);
                // The first estimate uses the current width, less 50dp when the station list has
                // more than one entry. The layout listener below replaces this value.
                widthSize = img.getWidth();
                if (StationFragment.CONTENT.size() > 1) {
                    Resources r = App.getContext().getResources();
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
                    widthSize = img.getWidth() - px;
                }
                img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override public void onGlobalLayout() {
                        // Uses the real laid-out width, less 150dp on tablets. At density 2, 150dp
                        // is 300px, so a 900px wide logo becomes a 600px square.
                        widthSize = img.getWidth();
                        if (isTablet) {
                            Resources r = App.getContext().getResources();
                            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics());
                            widthSize = img.getWidth() - px;
                        }

                        // The listener removes itself after its first call, so the resize runs
                        // once. The older method name is used below JELLY_BEAN.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // The border and the logo share one square, centred layout so the border
                        // frames the image exactly.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthSize, widthSize);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        logoBorder.setLayoutParams(params);
                        img.setLayoutParams(params);
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                });
            }
        });

        playStopBtn = (ToggleButton) view.findViewById(R.id.playStopBtn);
        // Clears cover art left over from an earlier track or station.
        AppService.coverArtImage="";
        // There are four cases: user-stopped resets and stops, offline only shows the stopped
        // state, a running player either keeps or switches the stream, and an idle player starts
        // the stream.
        if (AppService.userStoppedAudio) {
            clearMetadata();
            MenuActivity.showNowPlaying(false);
            if (player_theme.equals("light")) {
                playStopBtn.setBackgroundResource(R.drawable.play);
            }else{
                playStopBtn.setBackgroundResource(R.drawable.play_light);
            }
            AppService.stopStreaming();
        } else {
            if (InternetAvailability.isNetworkAvailable()) {
                // A null player status counts as not playing.
                if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus()) {
                    String curStreaming = AppService.returnStreaming();
                    if (streaming != null && streaming.startsWith("icy")) streaming = streaming.replace("icy", "http");
                    // The same stream is already playing, so only metadata polling is restarted
                    // and the stream is not reopened.
                    if (streaming != null && streaming.equals(curStreaming)) {
                        MenuActivity.showNowPlaying(true);
                        startMetaParsing();
                        playStopBtn.setChecked(true);
                        if (player_theme.equals("light")) {
                            playStopBtn.setBackgroundResource(R.drawable.stop);
                        }else{
                            playStopBtn.setBackgroundResource(R.drawable.stop_light);
                        }
                    } else {
                        //stop current streaming
                        AppService.stopStreaming();
                        // Switching needs both a link and a codec. Otherwise an error message is
                        // shown and nothing plays.
                        if (streaming != null && streaming.length()>0 && codec != null && codec.length()>0) {
                            MenuActivity.showNowPlaying(true);
                            pBarAnimation();
                            AppService.setSong(streaming, codec, station);
                            playStopBtn.setChecked(true);
                            if (player_theme.equals("light")) {
                                playStopBtn.setBackgroundResource(R.drawable.stop);
                            }else{
                                playStopBtn.setBackgroundResource(R.drawable.stop_light);
                            }
                            startMetaParsing();
                        } else {
                            MenuActivity.showNowPlaying(false);
                            MenuActivity.setCrouton(AppService.noitems, "error");
                        }
                    }
                } else {
                    // The popup first shows the station name and motto with the launcher icon,
                    // then the logo once it loads. If the load is cancelled it uses the last logo
                    // bitmap, and if it fails it keeps the launcher icon.
                    imageLoader.loadImage(logo, optionsNoCache, new SimpleImageLoadingListener() {
                        @Override public void onLoadingStarted (String imageUri, View view) {
                            MenuActivity.setPopUpPlayer (station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            MenuActivity.setPopUpPlayer (station, moto, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (logoBitmapTmp != null){
                                MenuActivity.setPopUpPlayer (station, moto, logoBitmapTmp);
                            }else {
                                MenuActivity.setPopUpPlayer (station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            MenuActivity.setPopUpPlayer (station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                        }
                    });

                    MenuActivity.showNowPlaying(true);
                    // Starts the stream and polling without the link and codec checks that the
                    // switching branch makes.
                    AppService.setSong(streaming, codec, station);
                    playStopBtn.setChecked(true);
                    if (player_theme.equals("light")) {
                        playStopBtn.setBackgroundResource(R.drawable.stop);
                    }else{
                        playStopBtn.setBackgroundResource(R.drawable.stop_light);
                    }
                    startMetaParsing();
                }
            } else {
                // Without a network the screen only shows the stopped state and leaves the service
                // untouched.
                MenuActivity.showNowPlaying(false);
                playStopBtn.setChecked(false);
                if (player_theme.equals("light")) {
                    playStopBtn.setBackgroundResource(R.drawable.play);
                }else{
                    playStopBtn.setBackgroundResource(R.drawable.play_light);
                }
            }
        }

        // play stop listener
        playStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isChecked is the toggle's state after the tap, so checked means start and
                // unchecked means stop. Without a network, neither happens and a no-internet
                // message is shown.
                if (InternetAvailability.isNetworkAvailable()) {
                    if (playStopBtn.isChecked()) {

                        // Under the same Starter-plan condition as at view creation, the
                        // interstitial screen opens instead of playback starting.
                        if (AppService.getApplicationPlan().equals("Starter") && AppService.enableinterstitial.equals("yes") && AppService.interstitial != null && !AppService.interstitialdidshown) {

                            Intent intent = new Intent(activity, InterstitialActivity.class);
                            startActivity(intent);

                        } else {

                            // Clears the user-stopped flag so a re-created player view does not
                            // stop the stream.
                            AppService.userStoppedAudio = false;
                            MenuActivity.showNowPlaying(true);

                            imageLoader.loadImage(logo, optionsNoCache, new SimpleImageLoadingListener() {
                                @Override public void onLoadingStarted (String imageUri, View view) {
                                    MenuActivity.setPopUpPlayer (station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                                }
                                @Override
                                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                    MenuActivity.setPopUpPlayer (station, moto, loadedImage);
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    if (logoBitmapTmp != null){
                                        MenuActivity.setPopUpPlayer (station, moto, logoBitmapTmp);
                                    }else {
                                        MenuActivity.setPopUpPlayer (station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    MenuActivity.setPopUpPlayer (station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                                }
                            });

                            pBarAnimation();

                            // The menu activity's play button is switched to stop so it matches
                            // this one.
                            MenuActivity.playStopBtn.setImageResource(R.drawable.stop_light);
                            if (player_theme.equals("light")) {
                                playStopBtn.setBackgroundResource(R.drawable.stop);
                            }else{
                                playStopBtn.setBackgroundResource(R.drawable.stop_light);
                            }

                            // Plays only when both link and codec are present. Otherwise it shows
                            // the no-items error.
                            if (streaming != null && streaming.length()>0 && codec != null && codec.length()>0) {
                                AppService.setSong(streaming, codec, station);
                                startMetaParsing();
                            } else {
                                MenuActivity.setCrouton(AppService.noitems, "error");
                            }

                        }

                    } else {
                        // Marks the stop as user-chosen so a re-created view stays stopped, then
                        // resets the display and stops the stream.
                        AppService.userStoppedAudio = true;
                        MenuActivity.playStopBtn.setImageResource(R.drawable.play_light);
                        if (player_theme.equals("light")) {
                            playStopBtn.setBackgroundResource(R.drawable.play);
                        }else{
                            playStopBtn.setBackgroundResource(R.drawable.play_light);
                        }
                        MenuActivity.showNowPlaying(false);
                        clearMetadata();
                        AppService.stopStreaming();

                    }
                } else MenuActivity.setCrouton(AppService.nointernet, "error");
            }
        });

        // rate button
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate endpoint is built from the app domain plus a path resource. The
                // permission check runs on a new thread because it is a network call.
                final String urlRateSong = AppService.getAppDomain() + App.getContext().getResources().getString(R.string.app_domain_prsr) + "acommon/rateSong.php";
                Thread getCanVote = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset first, so a failed or empty response leads to the no-vote message.
                        canVote = 0;

                        try {
                            final String urlParameters;

                            // Form parameters are UTF-8 URL-encoded and carry the shown artist and
                            // song, the station id and the device's ANDROID_ID as its token.
                            urlParameters = "give_permission=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission), "UTF-8")
                                    + "&artist=" + URLEncoder.encode(currentArtist, "UTF-8")
                                    + "&song=" + URLEncoder.encode(currentSong, "UTF-8")
                                    + "&station_id=" + URLEncoder.encode(stationId, "UTF-8")
                                    + "&deviceToken=" + URLEncoder.encode(Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8");

                            // The JSON reply's "voted" field becomes canVote. A missing field or
                            // bad JSON goes to the catch block and leaves canVote at 0.
                            String result = JSONRetriever.main(urlRateSong, urlParameters);

                            if (result != null && result.length() > 0) {
                                JSONObject obj = new JSONObject(result);
                                canVote = obj.getInt("voted");
                            }

                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block always reports back on the UI thread, but only
                            // while the fragment is still attached to an activity.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a value of 1 opens the rating screen with the
                                        // current artist, song and station. Any other value shows
                                        // the no-vote message.
                                        if (canVote == 1) {
                                            Intent intent = new Intent(activity, RateActivity.class);
                                            intent.putExtra("artist", currentArtist);
                                            intent.putExtra("song", currentSong);
                                            intent.putExtra("station_id", stationId);
                                            startActivity(intent);
                                        } else {
                                            MenuActivity.setCrouton(AppService.novote, "info");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                getCanVote.start();
            }
        });

        // share button
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs on a worker thread because shortening the store link is a network call.
                Thread share = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String remoteAppUrl = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();

                        String sArtist = metaArtist.getText().toString();
                        String sTitle = metaSong.getText().toString();

                        String shareText = "";
                        shareText += AppService.applicationname + "\n";
                        // The track line is added only when the artist row has text. For a
                        // schedule entry that row holds the time range, so the shared line reads
                        // time range, dash, program title.
                        if (sArtist.length() > 0) shareText += sArtist + " - " + sTitle + "\n";
                        shareText += "Google Play: " + TinyUrl.getTinyUrl(remoteAppUrl);

                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            sendIntent.setType("text/plain");
                            activity.startActivity(Intent.createChooser(sendIntent, ""));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                share.start();
            }
        });

        // The app-share button's icon follows the player theme, and the button is shown only when
        // sharing is enabled.
        ImageButton shareAppBtn = (ImageButton) view.findViewById(R.id.shareAppBtn);
        if (player_theme.equals("light")) {
            shareAppBtn.setImageResource(R.drawable.share);

        }else{
            shareAppBtn.setImageResource(R.drawable.share_icon);
        }

        if (hasShare) {
            shareAppBtn.setVisibility(View.VISIBLE);
            shareAppBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the share button above, but the text holds only the app name and the
                    // shortened store link.
                    Thread share = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String remoteAppUrl = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();

                            String shareText = "";
                            shareText += AppService.applicationname + "\n";
                            shareText += "Google Play: " + TinyUrl.getTinyUrl(remoteAppUrl);

                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                sendIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sendIntent, ""));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    share.start();
                }
            });
        } else {
            shareAppBtn.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Undoes pBarAnimation by stopping the spinner and showing the play button again. Null checks
     * cover calls made before any view exists.
     */
    public static void closeDialog () {
        if (wheel != null) {
            wheel.setProgress(1.0f);
            wheel.setVisibility (View.INVISIBLE);
        }
        if (playStopBtn != null) {
            playStopBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the play button for the spinning wheel while a stream buffers.
     */
    public static void pBarAnimation() {
        if (wheel != null) {
            wheel.setVisibility (View.VISIBLE);
            wheel.spin();
        }
        if (playStopBtn != null) {
            playStopBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the now-on-air display. If a show animation is still running, it instead schedules
     * itself again one second later and keeps retrying until isSettingMetadata is false.
     */
    public static void clearMetadata() {

        if (!isSettingMetadata) {

            // Sets MainActivity's isMetaRunning flag to false before any reset work runs.
            MainActivity.isMetaRunning = false;

            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels any retry left from an earlier deferred call, because the reset is
                    // happening now.
                    if (tmpTimer != null) {
                        tmpTimer.purge();
                        tmpTimer.cancel();
                    }
                    if (playStopBtn != null) {
                        if (player_theme.equals("light")) {
                            playStopBtn.setBackgroundResource(R.drawable.play);
                        }else{
                            playStopBtn.setBackgroundResource(R.drawable.play_light);
                        }
                        playStopBtn.setChecked(false);
                    }

                    // Stops metadata polling. startMetaParsing has to be called again to resume
                    // it.
                    if (metaTimer != null) {
                        metaTimer.cancel();
                        metaTimer.purge();
                    }

                    // Clearing the pair makes the next metadata read trigger a fresh cover lookup.
                    oldArtist = "";
                    oldTitle = "";

                    // Puts the station logo back in place of any cover art, using fit-center
                    // scaling and no border.
                    logoBorder.setVisibility(View.INVISIBLE);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    metaArtist.setText("");
                    metaSong.setText("");

                    imageLoader.displayImage(logo, img, options);
                    MenuActivity.resetPopUp (logo, station, moto);
                    MenuActivity.setBlurredImage(AppService.background, false);
                    // Calling with showInfo false only runs the exit animations, so nothing new is
                    // shown afterwards.
                    setNowOnAirInfo (false, false, "", "", "");
                }
            });

        }else{

            // Cancels an earlier pending retry so only one is ever waiting.
            if (tmpTimer != null) {
                tmpTimer.purge();
                tmpTimer.cancel();
            }

            tmpTimer = new Timer();

            // The timer task cancels its own timer on its first run, so despite the one-second
            // period it acts as a single retry after one second.
            tmpTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (tmpTimer != null) {
                        tmpTimer.purge();
                        tmpTimer.cancel();
                    }
                    clearMetadata();
                }
            }, 1000, 1000);

        }
    }

    /**
     * Replaces any running polling timer so only one is active. The first fetch comes after 1
     * second and then every 8 seconds, on the timer's thread.
     */
    public static void startMetaParsing() {
        if (metaTimer != null) {
            metaTimer.cancel();
            metaTimer.purge();
        }

        metaTimer = new Timer();

        metaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchNowOnAirInfo ();
            }
        }, 1000, 8000);
    }

    /**
     * With both features enabled the calls alternate. showMetaInfo starts true, so the first tick
     * sets it false and shows metadata, the next sets it true and shows the schedule entry, and so
     * on. With only one feature enabled, every tick uses it, and with neither nothing happens.
     */
    public static void fetchNowOnAirInfo () {
        if (hasMetadata && hasProgram ) {
            if (!showMetaInfo) {
                showMetaInfo = true;
                getProgramInfo();
            }else {
                showMetaInfo = false;
                parseMetaInfo();
            }
        }else if (hasMetadata) {
            parseMetaInfo();
        }else if (hasProgram) {
            getProgramInfo();
        }
    }

    private static void parseMetaInfo () {
        // Posted to the UI thread because it reads and changes views, while the timer calls it
        // from a background thread.
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                String currentArtist = AppService.returnArtist();
                String currentTitle = AppService.returnSong();

                // Goes on if either artist or title is non-empty. The pair is compared with the
                // text on screen, so after a schedule entry has been shown the track counts as
                // changed and is animated in again.
                if ((currentArtist != null && currentArtist.length()!=0) || (currentTitle != null && currentTitle.length()!=0)) {

                    if (!currentArtist.equals(metaArtist.getText()) ||
                            !currentTitle.equals(metaSong.getText()) || runningAgain) {

                        // The local names hide the static fields, so the class name is needed to
                        // store the shown pair for rating requests.
                        PlayerFragment.currentArtist = currentArtist;
                        PlayerFragment.currentSong = currentTitle;

                        setNowOnAirInfo (false, true, currentArtist, currentTitle, "");

                        // A cover lookup runs only when the pair differs from the last one looked
                        // up. fetchMetaAlbum checks this again itself.
                        if (!currentArtist.equals(oldArtist) || !currentTitle.equals(oldTitle) || runningAgain) {
                            fetchMetaAlbum(currentArtist, currentTitle);
                        }

                        // The popup gets the launcher icon at once, and a successful cover lookup
                        // replaces it later.
                        MenuActivity.setPopUpPlayer (currentArtist, currentTitle, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));

                    }

                }else {
                    PlayerFragment.currentArtist = "";
                    currentSong = "";
                    // With no metadata, the blurred default background and the station popup are
                    // restored only once per view creation: the counter goes from 0 to 1 and then
                    // blocks this branch.
                    if (nullMetaCount < 1) {
                        nullMetaCount++;
                        MenuActivity.setBlurredImage(AppService.background, true);
                        MenuActivity.setPopUpPlayer(station, moto, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                        imageLoader.loadImage(logo, optionsNoCache, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                MenuActivity.setPopUpPlayer(station, moto, loadedImage);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Records the new pair and, when cover art is enabled, looks up an image on a worker thread
     * and then updates the logo, popup and blurred background on the UI thread.
     */
    private static void fetchMetaAlbum (final String artist, final String title) {

        if (!artist.equals(oldArtist) || !title.equals(oldTitle) || runningAgain) {

            // The pair is recorded before the network call, so a repeat call for the same pair
            // during the lookup is skipped.
            runningAgain = false;
            oldArtist=artist;
            oldTitle=title;

            Thread metaAlbum;

            if (hasCoverArt) {
                metaAlbum = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            metaalbumlink = AppService.metaalbumlink;

                            // A configured cover endpoint is queried with UTF-8 form parameters.
                            // Without one, the public audioscrobbler web service is queried by GET
                            // instead.
                            if (metaalbumlink != null && metaalbumlink.length() > 0) {

                                final String urlParameters =
                                        "give_permission=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission_cover), "UTF-8") +
                                                "&art_string=" + URLEncoder.encode(artist, "UTF-8") +
                                                "&tit_string=" + URLEncoder.encode(title, "UTF-8");

                                String result = JSONRetriever.main(metaalbumlink,urlParameters);

                                if (result != null && result.length() > 0) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // A reply without an "artworkimage" field, or one that is
                                        // not JSON, becomes the "noArtwork" marker.
                                        imageLink = obj.getString("artworkimage");
                                    } catch (JSONException e) {
                                        imageLink="noArtwork";
                                    }
                                } else imageLink="noArtwork";

                            } else {

                                String api_key_lastfm = AppService.apikeyLastfm;
                                // Artist and title are URI-encoded into the track lookup query.
                                metaalbumlink = "https://ws.audioscrobbler.com/2.0/?method=track.getInfo&api_key=" + api_key_lastfm + "&artist=" + Uri.encode(artist) + "&track=" + Uri.encode(title) + "&format=json&autocorrect=1";
                                
                                String result = JSONRetriever.mainGet(metaalbumlink);
                                if (result != null && result.length() > 0) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // Takes the "#text" of the fourth entry in the track's
                                        // album image array. A missing path or a shorter array
                                        // throws JSONException and gives the marker.
                                        imageLink = obj.getJSONObject("track").getJSONObject("album").getJSONArray("image").getJSONObject(3).getString("#text");
                                    } catch (JSONException e) {
                                        imageLink="noArtwork";
                                    }
                                } else imageLink="noArtwork";

                                // With no track image, the lookup falls back to the artist's image
                                // array, read the same way.
                                if (imageLink.equals("noArtwork")) {
                                    metaalbumlink="https://ws.audioscrobbler.com/2.0/?method=artist.getInfo&api_key=" + api_key_lastfm + "&artist=" + Uri.encode(artist) + "&format=json&autocorrect=1";
                                    
                                    result = JSONRetriever.mainGet(metaalbumlink);
                                    
                                    if (result != null && result.length() > 0) {
                                        try {
                                            JSONObject obj = new JSONObject(result);
                                            imageLink = obj.getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text");
                                        } catch (JSONException e) {
                                            imageLink="noArtwork";
                                        }
                                    } else imageLink="noArtwork";

                                }

                            }

                            // An empty link, such as an empty "#text", is also turned into the
                            // marker, so later code only has to check for one value.
                            if (imageLink == null || imageLink.length() <= 0) {
                                imageLink="noArtwork";
                            }

                            // Publishes the result to AppService.coverArtImage, which onCreateView
                            // clears for each new view.
                            AppService.coverArtImage=imageLink;

                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When art is found it is loaded without disk caching and
                                    // cross-faded in: a 100ms fade-out, then the bitmap is swapped
                                    // with center-crop scaling, a 100ms fade-in and the border is
                                    // shown.
                                    if (imageLink != null && !imageLink.equals("noArtwork")) {
                                        imageLoader.loadImage(imageLink, optionsNoCache, new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                                MenuActivity.setPopUpPlayer (artist, title, loadedImage);
                                                Animation animationFadeIn = AnimationUtils.loadAnimation(App.getContext(),android.R.anim.fade_in);
                                                Animation animationFadeOut = AnimationUtils.loadAnimation(App.getContext(),android.R.anim.fade_out);
                                                animationFadeIn.setDuration(100);
                                                animationFadeOut.setDuration(100);
                                                img.startAnimation(animationFadeOut);
                                                // The listener is set right after startAnimation.
                                                // The animation only runs from the next frame, so
                                                // onAnimationEnd still reaches this listener.
                                                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                    @SuppressWarnings("deprecation")
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                        img.setImageBitmap(loadedImage);

                                                        img.startAnimation(animationFadeIn);
                                                        logoBorder.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }
                                                });
                                                // The blurred background is built from the same
                                                // cover image URI.
                                                MenuActivity.setBlurredImage(imageUri, true);
                                            }
                                        });
                                    } else {
                                        // With no art, the display goes back to the fit-center
                                        // station logo without a border and with the default
                                        // blurred background.
                                        logoBorder.setVisibility(View.INVISIBLE);
                                        MenuActivity.setBlurredImage(AppService.background, false);
                                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                        imageLoader.loadImage(logo, optionsNoCache, new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                                img.setImageBitmap(loadedImage);
                                                MenuActivity.setPopUpPlayer (artist, title, loadedImage);
                                            }
                                        });

                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                metaAlbum.start();
            }
        }
    }

    /**
     * Looks up the schedule entry for the current moment in the program time zone and shows it,
     * unless its title is empty or already shown in the song row.
     */
    private static void getProgramInfo () {
        int hour, minute, dow, minuteOfDay, day;
        String timeStart, title, logo=""; int start, timeEnd;
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(AppService.programtimezone));
        dow = cal.get(Calendar.DAY_OF_WEEK);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        // Converts Calendar's Sunday-first numbering to a Monday-first one, so Monday (2) becomes
        // 1 and Sunday (1) becomes 7.
        switch (dow) {
            case Calendar.SUNDAY:
                day = 7;
                break;
            case Calendar.MONDAY:
                day = 1;
                break;
            case Calendar.TUESDAY:
                day = 2;
                break;
            case Calendar.WEDNESDAY:
                day = 3;
                break;
            case Calendar.THURSDAY:
                day = 4;
                break;
            case Calendar.FRIDAY:
                day = 5;
                break;
            case Calendar.SATURDAY:
                day = 6;
                break;
            default:
                day = dow;
                break;
        }

        // For example, 14:35 gives 14 * 60 + 35 = 875.
        minuteOfDay = hour * 60 + minute;

        String type = AppService.getApplicationPlan();

        // The database is opened for this one query, filtered by plan and language, and closed
        // straight away.
        ProgramDM programDM = new ProgramDM(App.getContext());
        programDM.open();
        ProgramItem program = programDM.getByLocalTimeZone(day, minuteOfDay, stationId, type, AppService.getLanguageSelection());
        programDM.close();

        start = program.getTimestart();
        timeEnd = program.getTimeend();
        logo = program.getImage();
        title=program.getTitle();
        // The start and end times are turned into the display string shown in the artist row.
        timeStart = AppService.convertProgramTime(start, timeEnd);

        // A relative program image path is made absolute. An empty image is left for
        // showNowOnAirInfo to replace with the default drawable.
        if (logo != null && logo.length() > 0) logo = AppService.getAppDomain() + logo;

        if (title != null && title.length()>0 ){
            if (title.length() > 0) {
                // An unchanged title skips the exit and entry animations.
                if (!title.equals(metaSong.getText()))
                    setNowOnAirInfo (true, true, timeStart, title, logo);
            }
        }
    }

    /**
     * Replaces the now-on-air block on the UI thread. If it is visible, the old content is
     * animated out step by step and only the last step calls showNowOnAirInfo when showInfo is
     * true. If it is not visible, the new content is shown at once.
     */
    private static void setNowOnAirInfo (final boolean isProgram, final Boolean showInfo, final String artist, final String song, final String image) {

        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nowonairTxt != null && nowonairTxt.getVisibility() == View.VISIBLE) {
                    // Schedule entries have no rating, so the rate button is hidden at once rather
                    // than animated.
                    if (isProgram) rateBtn.setVisibility(View.GONE);

                    // With sharing enabled, the chain starts at the share button, and that
                    // animation's start triggers the label and rate exits. Without sharing, those
                    // two start directly.
                    if (hasShare) {
                        shareBtn.startAnimation(animationShareClear);
                        animationShareClear.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                shareBtn.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                nowonairTxt.startAnimation(animationNowOnAirClear);
                                if (!isProgram && hasRate) rateBtn.startAnimation(animationRateClear);
                            }
                        });
                    }else{
                        nowonairTxt.startAnimation(animationNowOnAirClear); //now on air
                        if (!isProgram && hasRate) rateBtn.startAnimation(animationRateClear); //rate
                    }

                    // The animation objects are shared statics, so each call replaces their
                    // listeners. Only the listeners from the latest call run.
                    animationRateClear.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rateBtn.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    // Step two: when the label has gone, animationSongClear animates the artist
                    // row out.
                    animationNowOnAirClear.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            nowonairTxt.setVisibility(View.INVISIBLE);
                            metaArtist.startAnimation(animationSongClear);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    // Step three: hides the artist row and second divider, then
                    // animationArtistClear animates the song row out.
                    animationSongClear.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            metaArtist.setVisibility(View.INVISIBLE);
                            div2.setVisibility(View.INVISIBLE);
                            metaSong.startAnimation(animationArtistClear);//slide left out
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    // Step four: removes the song row and first divider from layout, then animates
                    // the program image out.
                    animationArtistClear.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            metaSong.setVisibility(View.GONE);
                            div1.setVisibility(View.GONE);
                            programImg.startAnimation(animationImageClear);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    // Last step: removes the image and shows the new content if one was requested.
                    animationImageClear.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            programImg.setVisibility(View.GONE);
                            if (showInfo) {
                                showNowOnAirInfo(isProgram, artist, song, image);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                } else {
                    // Nothing is on screen to animate out, so new content is shown directly.
                    if (showInfo) {
                        showNowOnAirInfo(isProgram, artist, song, image);
                    }
                }
            }
        });
    }

    /**
     * Fills in the rows and animates them in step by step: song row, then divider and artist row,
     * then label, rate, share and second divider. isSettingMetadata stays true until the last
     * step.
     */
    private static void showNowOnAirInfo (final boolean isProgram, String artist, String song, String image) {

        isSettingMetadata = true;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Schedule entries sit flush left. Tracks are indented 22dp, which is 44px at density 2,
        // to leave room for the rate button.
        if (isProgram) {
            params.setMargins(0, 2, 0, 2);
        } else {
            Resources r = App.getContext().getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
            params.setMargins(px, 2, 0, 2);
        }

        nowonairLnr.setGravity(Gravity.LEFT);
        nowonairLnr.setLayoutParams(params);

        if (isProgram) {

            shareBtn.setVisibility(View.GONE);
            rateBtn.setVisibility(View.GONE);

            programImg.setVisibility(View.VISIBLE);

            if (image == null || image.length() <= 0) {
                image = "drawable://" + R.mipmap.def;
            }

            imageLoader.displayImage(image, programImg, PlayerFragment.options);

            final Animation animationImage = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_right_in);
            programImg.startAnimation(animationImage);//image

            // Tapping the image looks up the program again at tap time, so it opens whatever entry
            // is current then, not the one on screen.
            programImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        int hour, minute, dow, minuteOfDay, day;
                        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(AppService.programtimezone));
                        dow = cal.get(Calendar.DAY_OF_WEEK);
                        hour = cal.get(Calendar.HOUR_OF_DAY);
                        minute = cal.get(Calendar.MINUTE);

                        switch (dow) {
                            case Calendar.SUNDAY:
                                day = 7;
                                break;
                            case Calendar.MONDAY:
                                day = 1;
                                break;
                            case Calendar.TUESDAY:
                                day = 2;
                                break;
                            case Calendar.WEDNESDAY:
                                day = 3;
                                break;
                            case Calendar.THURSDAY:
                                day = 4;
                                break;
                            case Calendar.FRIDAY:
                                day = 5;
                                break;
                            case Calendar.SATURDAY:
                                day = 6;
                                break;
                            default:
                                day = dow;
                                break;
                        }

                        minuteOfDay = hour * 60 + minute;

                        String title, logo, description, urls, timeStart; int start, timeEnd;

                        UpdateDM updateDM = new UpdateDM(App.getContext());
                        updateDM.open();
                        // Here the plan comes from the stored application type, while
                        // getProgramInfo uses AppService.getApplicationPlan.
                        HashMap<String, String> appConfig = updateDM.getApplicationType();
                        updateDM.close();

                        String type = appConfig.get("plan");

                        ProgramDM programDM = new ProgramDM(App.getContext());
                        programDM.open();
                        ProgramItem program = programDM.getByLocalTimeZone(day, minuteOfDay, stationId, type, AppService.getLanguageSelection());
                        programDM.close();

                        start = program.getTimestart();
                        timeEnd = program.getTimeend();

                        timeStart = AppService.convertProgramTime(start, timeEnd);

                        logo = program.getImage();
                        if (logo != null && logo.length() > 0) logo = AppService.getAppDomain() + program.getImage();

                        title = program.getTitle();
                        description = program.getDescription();
                        urls = program.getUrls();

                        // A details screen opens only when the entry has both a title and a
                        // description. The program's image, title, time text, description and
                        // links are packed into one NewsItem list.
                        if (program != null && title != null && description != null) {
                            ArrayList<NewsItem> contents = new ArrayList<>();
                            contents.add(new NewsItem(logo, title, timeStart, "", description, "", "", "", "", 0, 0, urls));

                            Intent intent = new Intent(activity, NewsItemActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("list", contents);
                            intent.putExtra("src", "program");


                            activity.startActivity(intent);
                        }
                    }
                }
            });


        }else{
            // For tracks, the rate button waits invisible until the last entry step reveals it,
            // and no program image is shown.
            rateBtn.setVisibility(View.INVISIBLE);
            programImg.setVisibility(View.GONE);
        }

        // The text is set before the animations start, so each row slides in already filled.
        metaArtist.setText(artist);
        metaSong.setText(song);
        animationShare.setDuration(450);

        metaSong.setVisibility(View.VISIBLE);
        metaSong.startAnimation(animationSong); //slide right in

        // First entry step: once the song row is in, the first divider appears and the artist row
        // slides in.
        animationSong.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                div1.setVisibility(View.VISIBLE);
                metaArtist.setVisibility(View.VISIBLE);

                metaArtist.startAnimation(animationArtist); // slide left in
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Last entry step: shows the label, shows rate only for tracks when rating is enabled,
        // shows share if enabled, shows the second divider and releases isSettingMetadata so a
        // waiting clearMetadata can go ahead.
        animationArtist.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                nowonairTxt.setVisibility(View.VISIBLE);
                nowonairTxt.startAnimation(animationNowOnAir); // slide up in

                if (hasRate && !isProgram) {
                    rateBtn.setVisibility(View.VISIBLE);
                    rateBtn.startAnimation(animationRate); //rate
                }else{
                    rateBtn.setVisibility(View.GONE);
                }

                if (hasShare) {
                    shareBtn.setVisibility(View.VISIBLE);
                    shareBtn.startAnimation(animationShare); //share
                }

                div2.setVisibility(View.VISIBLE);

                isSettingMetadata = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }

    @Override @SuppressWarnings("deprecation")
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes this fragment from the shared volume control so it no longer gets volume calls
        // after its view is gone.
        Vcontrol.sharedVolumeControl().removeVolumeChangeListener(this);
        super.onDestroyView();
    }

}
