/*
 * Runs live radio playback as an Android service and also holds most of the app's shared state in
 * static fields. setSong picks ExoPlayer for aac and mp3 streams and the platform MediaPlayer for
 * other codecs. It starts a 5-second connectivity poll that stops or restarts the stream when the
 * network drops or changes type, and can start an 8-second metadata poll that updates artist and
 * title, stores recently played rows and rebuilds the media notification. onCreate wires
 * call-state listening, audio focus and the notification, whose callbacks read the selected
 * station and metadata fields, while getMenu loads settings, theme, localized strings and content
 * lists from the local database helpers and builds the navigation menu. Helpers that need a
 * Context for system services reach it through mInstance, so onCreate must have run before
 * checkPhoneState, startAudioFocus or the MediaPlayer branch of setSong.
 */
package usa.radio.fpcradio;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.RecentlyPlayed.RecentlyPlayedFragment;
import usa.radio.fpcradio.Stations.Player.PlayerFragment;
import usa.radio.fpcradio.db.AboutUsDM;
import usa.radio.fpcradio.db.AdministratorAreaDM;
import usa.radio.fpcradio.db.AuthorsDM;
import usa.radio.fpcradio.db.BannersDM;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.GalleriesCategoriesDM;
import usa.radio.fpcradio.db.GalleriesDM;
import usa.radio.fpcradio.db.GeneralViewsDM;
import usa.radio.fpcradio.db.LanguagesDM;
import usa.radio.fpcradio.db.MenuDM;
import usa.radio.fpcradio.db.PricelistDM;
import usa.radio.fpcradio.db.RecentlyPlayedDM;
import usa.radio.fpcradio.db.SettingsDM;
import usa.radio.fpcradio.db.StationsCategoriesDM;
import usa.radio.fpcradio.db.StationsDM;
import usa.radio.fpcradio.db.ThemeStyleDM;
import usa.radio.fpcradio.db.URLsDM;
import usa.radio.fpcradio.db.UniversalDM;
import usa.radio.fpcradio.widgets.DateTimeFormat;
import usa.radio.fpcradio.widgets.IcyStreamMeta;
import usa.radio.fpcradio.widgets.IcyURLStreamHandler;

/**
 * The service implements the MediaPlayer callbacks so that the single instance kept in mInstance
 * can be registered as prepared, error and buffering listener on each MediaPlayer that setSong
 * creates.
 */
public class AppService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener{
    /**
     * Tag used by the log lines written in setSong and in the ExoPlayer listener.
     */
    static String TAG = "App";
    /**
     * Assigned first thing in onCreate and null before that; the static helpers use it to get
     * system services and to register listeners.
     */
    private static AppService mInstance;
    /**
     * Used only for codecs other than aac and mp3; setSong stops and resets the previous instance
     * and then replaces it with a new one.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Used for aac and mp3 streams; setSong and stopStreaming release it and set it back to null,
     * so a non-null value means a stream was built and not yet torn down.
     */
    private static ExoPlayer exoPlayer;
    /**
     * mUrl is the current stream URL after any icy scheme rewrite; setSong compares it to skip
     * restarting the same station, and the metadata timer opens it on each tick. mCodec picks the
     * player backend.
     */
    private static String mUrl, mCodec;
    /**
     * Set to empty strings whenever a new stream starts and overwritten by the metadata timer;
     * while both are empty the notification shows the station's name and moto instead.
     */
    static String artistMeta, songMeta;
    //-----
    public static Boolean playerStatus;
    /**
     * netStatus is 0 with no active network, 1 on Wi-Fi and 2 on any other type, as set by
     * getConnectivityStatus; tempNetStatus keeps the last type seen with a connection so a switch
     * can be detected.
     */
    public static int netStatus, tempNetStatus;
    /**
     * Counts consecutive connectivity polls that found no network; any poll with a network resets
     * it to zero.
     */
    static int noNetworkCounter;
    /**
     * Set to true when setSong starts a new stream and back to false in stopStreaming.
     */
    static Boolean checkPlaying;
    /**
     * Chained assignment: checkPlaying and tmpStatusHolder both start as false. tmpStatusHolder
     * becomes true on the first connectivity poll, once tempNetStatus has been seeded.
     */
    static Boolean tmpStatusHolder = checkPlaying = false;
    /**
     * While true, the next idle call state restarts the last stream and clears the flag; a ringing
     * or off-hook call that stops playback sets it again. Starting as true means the first idle
     * callback also tries a restart when a stream was set before.
     */
    static Boolean checkCalls = true;
    /**
     * The last requested stream, kept apart from mUrl so the connectivity poll and the call
     * handlers can pass it back to setSong after stopStreaming.
     */
    static String urlNetwork, codecNetwork, stationNetwork;
    /**
     * coverArtImage is used as the notification's large icon when it is non-empty and not the
     * "noArtwork" marker; metaalbumlink is filled from the administrator table in getMenu.
     */
    public static String coverArtImage, metaalbumlink = "";
    //---Network status
    static Timer networkStatusTimer;
    //---Metadata
    static Timer metadataTimer;
    //---Dynamic Selection
    public static String languageSelection = "en-GB", locationname = "";
    /**
     * Map read by the notification adapter through the keys "name", "moto" and "logo"; replaced as
     * a whole by setSelectedStation.
     */
    public static HashMap<String, String> selectedStation;
    /**
     * Compared with "Radio" and "Network" in getMenu to decide whether station lists are loaded
     * and whether a Browse entry can appear.
     */
    static String appType = "", appPlan = "";
    public static boolean appLifecycle = false;
    /**
     * String flag with default "no", overwritten from the administrator table in getMenu.
     */
    public static String activeapp = "no";
    public static boolean userStoppedAudio;
    /**
     * Channel and notification ids passed to PlayerNotificationManager; the notification posted
     * under PLAYBACK_NOTIFICATION_ID is the one handed to startForeground.
     */
    private static final String PLAYBACK_CHANNEL_ID = "playback_channel";
    private static final int PLAYBACK_NOTIFICATION_ID = 1;
    /**
     * Built once in onCreate; setSong attaches each new ExoPlayer to it and the metadata timer
     * calls invalidate on it every tick.
     */
    private static PlayerNotificationManager playerNotificationManager;
    //---Tablet
    public static boolean isTablet;
    /**
     * Last bitmap delivered by the image loader; getCurrentLargeIcon returns this field, so it
     * holds whatever an earlier load stored.
     */
    Bitmap largeIcon;
    //---Interstitial
    public static boolean interstitialdidshown;
    //---
    public static int weatherPosition;
    /**
     * Stored and returned as given by setWeatherUnits and getWeatherUnits.
     */
    public static String weatherUnits;
    /**
     * English defaults for the UI strings; getMenu replaces each one only when the language table
     * has a non-empty value, so a blank translation keeps the default. gvParentCategId has no
     * initializer and stays null until setGvParentCategId.
     */
    public static String wakeupnotification = "Wake Up Notification", sleeptimer = "Sleep Timer", home = "Home", browse = "Browse", languagesTitle = "Languages", languages_str = "Languages", novote = "You aren't allowed to vote the same song twice today", byrate = "By Rate", byvotes = "By Votes", player = "Player", charts = "Charts", toprated = "Top Rated", program = "Program", programtimezone = "", producers = "Producers", set = "SET", futuredate = "Select a Future Date", photogalleryTitle = "Photo Gallery",
            messages = "Messages", reply = "Reply", nowonair = "Now on air", submit = "Sumbit Comment", leaveacomment = "Leave a comment", email = "", commentsinfo = "Comments are getting reviewed before publication", sharinginfo = "Share via...", play = "PLAY", phone = "", location = "",
            photogallery = "", videogallery = "", news = "News", recordinfo = "You can record up to 20 sec. Press the REC button to record your audio.", rec = "REC", min = "MIN: ", max = "MAX: ", humidity = "Humidity: ", windspeed = "Wind Speed: ", nameTitle = "NAME", emailTitle = "E-MAIL", updating = "Updating... Please don't close the app until the procedure is complete.", nogps = "Your position is currently unavailable.", gpsdisabled = "GPS is disabled. Move to device settings to enable.", gvParentCategId, authors = "Authors", related = "Related", radiop = "Radio";
    /**
     * image gets the app domain prefixed in getMenu when non-empty; interstitial and banner are
     * copied from the administrator table.
     */
    public static String image = "", interstitial = "", banner = "";
    /**
     * Feature switches are kept as "yes"/"no" strings and tested with equals("yes"), so any other
     * value counts as off.
     */
    public static String enableradio = "no", enableprogram = "no", recordemail = "", enablecharts = "no", enablerss = "no", enableshare = "no", enablecomments = "no", enabledatetime = "no",
            pushapplicationid = "", applicationname = "", logo = "", languagesicon = "", homeicon = "", browseicon = "", radioicon = "", privacypolicyicon = "", privacypolicytext = "", privacypolicylink = "", mainrsslink = "", urls = "",
            developedbylink = "", developedbyimage = "", developedbytext = "", enablemetadata = "no", enablecoverart = "no", enablevideosearch = "no", background = "", apikeyLastfm = "", about_sdesc = "", about_desc = "";
    /**
     * Theme colours as hex strings with defaults, each replaced by getMenu from the theme table
     * when that table has a row.
     */
    public static String menutitle = "#ffffff", menubackground = "#000000", headertitle = "#ffffff", headerbackground = "#000000", listtitle = "#ffffff", listbackground = "#000000", mainbackground = "#000000", maintitle = "#ffffff", itemtitle = "#000000", itembackground = "#ffffff", itembackgroundstrict = "#ffffff", mobileplayerbackground = "#ffffff", menubackgroundimage = "", interstitialbackground = "#000000", bannerbackground = "#000000", mobilelisttheme = "light";
    /**
     * Copied from the settings, theme and administrator tables in getMenu; the defaults apply
     * until then.
     */
    public static String disqusshortname = "", weatherapikey = "", enablepush = "", rssdescription = "both", maintheme = "light", mobileheadertheme = "dark", mobileitemtheme = "dark", menutheme = "dark", mobileplayertheme = "dark", locationraw = "";
    /**
     * Filled by getMenu for the current language; stationCategoriesList and stationsList are
     * loaded only for the Radio type on the Network plan, and rssList is not assigned here.
     */
    public static ArrayList<HashMap<String, String>> stationsList, stationCategoriesList, urlsList, galleryCategoriesList, galleryList, authorsList, pricelistList, adsList, rssList;
    /**
     * noitems and nointernet can be replaced by localized values in getMenu; the others come from
     * the theme and administrator tables.
     */
    public static String noitems = "No Items Available.", nointernet = "No Internet Available.", logobackground = "#ffffff", blurredbackground = "", enablerecentlyplayed = "no";
    /**
     * Loaded by getMenu from UniversalDM for the selected language.
     */
    public static HashMap<String, String> universalInfo;
    /**
     * General views for the current language, loaded in getMenu.
     */
    public static ArrayList<GeneralViewsItem> generalViewsList;
    public static ArrayList<HashMap<String, String>> generalViewsCategoriesList;
    /**
     * enablebanner and enableinterstitial come from the administrator table; activeappdescription
     * is loaded with activeapp.
     */
    public static String enablebanner = "no", enableinterstitial = "", activeappdescription = "";

    /**
     * mInstance has to be set before checkPhoneState and startAudioFocus, because both fetch
     * system services through it. The notification manager is then built, and its adapter reads
     * the static metadata and station fields each time the notification is rebuilt.
     */
    @Override
    public void onCreate() {
        mInstance = this;
        checkPhoneState();
        startAudioFocus();
        playerNotificationManager =
                new PlayerNotificationManager.Builder(
                        /* context= */ App.getContext(),
                        PLAYBACK_NOTIFICATION_ID,
                                /* channelId= */ PLAYBACK_CHANNEL_ID,
                                new PlayerNotificationManager.MediaDescriptionAdapter() {

                                    @Override
                                    public CharSequence getCurrentContentTitle(Player player) {
                                        // Until the metadata poll yields an artist or a title, the
                                        // selected station's name stands in. Once either is known
                                        // the artist is shown even if empty: artist "" and title
                                        // "Song" give an empty title line and "Song" as the text.
                                        if (artistMeta.isEmpty() && songMeta.isEmpty()) {
                                            HashMap<String, String> item = getSelectedStation();
                                            // getSelectedStation must be non-null here; an empty
                                            // map falls through to the empty artist string.
                                            if (!item.isEmpty()) {
                                               return item.get("name");
                                            }
                                        }

                                        return artistMeta;
                                    }

                                    @Nullable
                                    @Override
                                    public PendingIntent createCurrentContentIntent(Player player) {
                                        // Tapping the notification opens MenuActivity on top of
                                        // its declared parent stack; request code 0 with
                                        // FLAG_UPDATE_CURRENT reuses one PendingIntent and
                                        // refreshes its extras.
                                        Intent intent = new Intent(App.getContext(), MenuActivity.class);
                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.getContext());
                                        stackBuilder.addParentStack(MenuActivity.class);
                                        stackBuilder.addNextIntent(intent);
                                        int flag;
                                        // Newer Android releases require a PendingIntent to
                                        // declare whether it is mutable, and FLAG_IMMUTABLE exists
                                        // only from API 23 (M), so older devices get
                                        // FLAG_UPDATE_CURRENT alone.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                                        }
                                        else {
                                            flag = PendingIntent.FLAG_UPDATE_CURRENT ;
                                        }
                                        return stackBuilder.getPendingIntent(
                                                0,
                                                flag);
                                    }

                                    @Nullable
                                    @Override
                                    public CharSequence getCurrentContentText(Player player) {
                                        // Same fallback rule as the title, but with the station's
                                        // "moto" field standing in for the song title.
                                        if (artistMeta.isEmpty() && songMeta.isEmpty()) {
                                            HashMap<String, String> item = getSelectedStation();
                                            if (!item.isEmpty()) {
                                                return item.get("moto");
                                            }
                                        }
                                        return songMeta;
                                    }

                                    @Nullable
                                    @Override
                                    public Bitmap getCurrentLargeIcon(Player player, final PlayerNotificationManager.BitmapCallback callback) {
                                        // Configures the shared loader with a default
                                        // configuration each time the icon is requested.
                                        ImageLoader imageLoader = ImageLoader.getInstance();
                                        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

                                        // Failed loads and empty URIs both resolve to a
                                        // transparent image, and disk caching is off, so cover art
                                        // is fetched again rather than read from storage.
                                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                .showImageOnFail(android.R.color.transparent)
                                                .showImageForEmptyUri(android.R.color.transparent)
                                                .resetViewBeforeLoading(false)
                                                .cacheOnDisk(false)
                                                .build();

                                        // The artwork is chosen in this order: a usable
                                        // coverArtImage, then the selected station's logo prefixed
                                        // with the app domain, then the theme logo, which getMenu
                                        // already made absolute. With coverArtImage set to
                                        // "noArtwork" and a station logo "/img/a.png", the URL
                                        // becomes the app domain plus "/img/a.png".
                                        String albumArt = logo;

                                        if ((coverArtImage != null) && (!coverArtImage.isEmpty()) && (!coverArtImage.equals("noArtwork"))){
                                            albumArt = coverArtImage;
                                        }else {
                                            HashMap<String, String> item = getSelectedStation();
                                            if (!item.isEmpty()) {
                                                // The station map must contain a "logo" key, since
                                                // its value is tested with isEmpty directly.
                                                if (!item.get("logo").isEmpty()){
                                                    albumArt = getAppDomain() + item.get("logo");
                                                }
                                            }
                                        }
                                        // The load runs in the background; a finished load stores
                                        // its bitmap in largeIcon, where a later rebuild of the
                                        // notification, such as the invalidate issued by the
                                        // metadata timer, picks it up.
                                        imageLoader.loadImage(albumArt, options, new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view,
                                                                        FailReason failReason) {

                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                                                largeIcon = loadedImage;
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });
                                        // Returns the bitmap from an earlier completed load, or
                                        // null before any load has finished.
                                        return largeIcon;
                                    }
                                }
                        )
                        .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                            @Override
                            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                                PlayerNotificationManager.NotificationListener.super.onNotificationCancelled(notificationId, dismissedByUser);
                                stopSelf();
                            }

                            @Override
                            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                                PlayerNotificationManager.NotificationListener.super.onNotificationPosted(notificationId, notification, ongoing);
                                startForeground(notificationId, notification);
                            }
                        })
                        .build();
        // Only the stop action is offered: navigation actions are off, and zero rewind and
        // fast-forward increments leave out those buttons for a live stream.
        playerNotificationManager.setUseNavigationActions(false);
        playerNotificationManager.setRewindIncrementMs(0);
        playerNotificationManager.setFastForwardIncrementMs(0);
        playerNotificationManager.setUseStopAction(true);
        // Attaches the ExoPlayer held at creation time, which is null when nothing is playing;
        // setSong attaches each new player later.
        playerNotificationManager.setPlayer(exoPlayer);
    }

    /**
     * Null until onCreate has run.
     */
    public static AppService getInstance(){
        return mInstance;
    }

    /**
     * Loads settings, theme, localized strings, administrator values and the content lists for the
     * current language into static fields, opening and closing each database helper in turn. It
     * then returns the menu: Home first, then Browse and Languages when their conditions hold,
     * then the level-1 menu rows with their children, then Privacy Policy last.
     */
    public static ArrayList<GroupItem> getMenu(){
        String domain_name = getAppDomain();

        SettingsDM local3 = new SettingsDM(App.getContext());
        local3.open();
        // The cursor's columns are read without moving it, so getInfo has to return a cursor
        // already positioned on the row; the checks call getInfo again each time, and the third
        // call provides the cursor that is read.
        if (local3.getInfo()!=null) {
            if (local3.getInfo().getCount() > 0) {
                Cursor C3 = local3.getInfo();
                // Icon columns hold relative paths, so the app domain is prefixed to make loadable
                // URLs.
                homeicon = domain_name + C3.getString(C3.getColumnIndex("homeicon"));
                languagesicon = domain_name + C3.getString(C3.getColumnIndex("languagesicon"));
                browseicon =  domain_name + C3.getString(C3.getColumnIndex("browseicon"));
                recordemail = C3.getString(C3.getColumnIndex("recordemail"));
                enableprogram = C3.getString(C3.getColumnIndex("enableprogram"));
                enablecharts = C3.getString(C3.getColumnIndex("enablecharts"));
                enablerss = C3.getString(C3.getColumnIndex("enablerss"));
                enableshare = C3.getString(C3.getColumnIndex("enableshare"));
                enableradio = C3.getString(C3.getColumnIndex("enableradio"));
                enablecomments = C3.getString(C3.getColumnIndex("enablecomments"));
                enablemetadata = C3.getString(C3.getColumnIndex("enablemetadata"));
                enablecoverart = C3.getString(C3.getColumnIndex("enablecoverart"));
                enablevideosearch = C3.getString(C3.getColumnIndex("enablevideosearch"));
                disqusshortname = C3.getString(C3.getColumnIndex("disqusshortname"));
                applicationname = C3.getString(C3.getColumnIndex("applicationname"));
                mainrsslink = C3.getString(C3.getColumnIndex("mainrsslink"));
                enabledatetime = C3.getString(C3.getColumnIndex("enabledatetime"));
            }
        }
        local3.close();

        ThemeStyleDM local = new ThemeStyleDM(App.getContext());
        local.open();
        // Same pattern as the settings block: the theme values change only when the table returns
        // at least one row.
        if (local.getInfo()!=null) {
            if (local.getInfo().getCount() > 0) {
                Cursor C = local.getInfo();

                menutitle = C.getString(C.getColumnIndex("menutitle"));
                menubackground = C.getString(C.getColumnIndex("menubackground"));
                headertitle = C.getString(C.getColumnIndex("headertitle"));
                headerbackground = C.getString(C.getColumnIndex("headerbackground"));
                listtitle = C.getString(C.getColumnIndex("listtitle"));
                listbackground = C.getString(C.getColumnIndex("listbackground"));
                interstitialbackground = C.getString(C.getColumnIndex("interstitialbackground"));
                bannerbackground = C.getString(C.getColumnIndex("bannerbackground"));
                mainbackground = C.getString(C.getColumnIndex("mainbackground"));
                maintitle = C.getString(C.getColumnIndex("maintitle"));
                maintheme = C.getString(C.getColumnIndex("maintheme"));
                menubackgroundimage = C.getString(C.getColumnIndex("menubackgroundimage"));
                logobackground = C.getString(C.getColumnIndex("logobackground"));
                blurredbackground = C.getString(C.getColumnIndex("blurredbackground"));
                mobileplayerbackground = C.getString(C.getColumnIndex("mobileplayerbackground"));
                mobileplayertheme = C.getString(C.getColumnIndex("mobileplayertheme"));
                itembackground = C.getString(C.getColumnIndex("itembackground"));
                itembackgroundstrict = C.getString(C.getColumnIndex("itembackgroundstrict"));
                itemtitle = C.getString(C.getColumnIndex("itemtitle"));
                menutheme = C.getString(C.getColumnIndex("menutheme"));
                mobileheadertheme = C.getString(C.getColumnIndex("mobileheadertheme"));
                mobileitemtheme = C.getString(C.getColumnIndex("mobileitemtheme"));
                logo = C.getString(C.getColumnIndex("logo"));
                background = C.getString(C.getColumnIndex("backgroundimage"));
                mobilelisttheme = C.getString(C.getColumnIndex("mobilelisttheme"));
                // returning images value.
                logo = (logo != null && logo.length() > 0) ? getAppDomain() + logo : "";
                background = (background != null && background.length() > 0) ? getAppDomain() + background : "";
                C.close();
            }
        }
        local.close();

        UniversalDM localuni = new UniversalDM(App.getContext());
        localuni.open();
        // Stores whatever UniversalDM returns for the language set through setLanguageSelection.
        universalInfo = localuni.getInfo(getLanguageSelection());
        localuni.close();

        LanguagesDM lm = new LanguagesDM(App.getContext());
        lm.open();
        // Each localized string replaces its English default only when the column is non-null and
        // non-empty; for example, an empty "home" column leaves home as "Home".
        if(lm.getInfo(getLanguageSelection()) != null && lm.getInfo(getLanguageSelection()).getCount() > 0) {
            Cursor C1 = lm.getInfo(getLanguageSelection());

            String x1 = C1.getString(C1.getColumnIndex("home"));
            if (x1 != null && x1.length() > 0) {
                home = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("browse"));
            if (x1 != null && x1.length() > 0) {
                browse = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("languagetitle"));
            if (x1 != null && x1.length() > 0) {
                languagesTitle = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("languages"));
            if (x1 != null && x1.length() > 0) {
                languages_str = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("maxtemp"));
            if (x1 != null && x1.length() > 0) {
                max = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("mintemp"));
            if (x1 != null && x1.length() > 0) {
                min = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("humidity"));
            if (x1 != null && x1.length() > 0) {
                humidity = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("windspeed"));
            if (x1 != null && x1.length() > 0) {
                windspeed = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("recordinfo"));
            if (x1 != null && x1.length() > 0) {
                recordinfo = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("rec"));
            if (x1 != null && x1.length() > 0) {
                rec = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("news"));
            if (x1 != null && x1.length() > 0) {
                news = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("nointernet"));
            if (x1 != null && x1.length() > 0) {
                nointernet = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("noitems"));
            if (x1 != null && x1.length() > 0) {
                noitems = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("messages"));
            if (x1 != null && x1.length() > 0) {
                messages = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("nogps"));
            if (x1 != null && x1.length() > 0) {
                nogps = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("gpsdisabled"));
            if (x1 != null && x1.length() > 0) {
                gpsdisabled = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("player"));
            if (x1 != null && x1.length() > 0) {
                player = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("charts"));
            if (x1 != null && x1.length() > 0) {
                charts = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("toprated"));
            if (x1 != null && x1.length() > 0) {
                toprated = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("program"));
            if (x1 != null && x1.length() > 0) {
                program = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("producers"));
            if (x1 != null && x1.length() > 0) {
                producers = x1;
            }
            // Several column names differ from the fields they fill: setbtn goes to set, name to
            // nameTitle, email to emailTitle, photogallery to photogalleryTitle and languagetitle
            // to languagesTitle.
            x1 = C1.getString(C1.getColumnIndex("setbtn"));
            if (x1 != null && x1.length() > 0) {
                set = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("futuredate"));
            if (x1 != null && x1.length() > 0) {
                futuredate = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("wakeupnotification"));
            if (x1 != null && x1.length() > 0) {
                wakeupnotification = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("sleeptimer"));
            if (x1 != null && x1.length() > 0) {
                sleeptimer = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("photogallery"));
            if (x1 != null && x1.length() > 0) {
                photogalleryTitle = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("nowonair"));
            if (x1 != null && x1.length() > 0) {
                nowonair = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("reply"));
            if (x1 != null && x1.length() > 0) {
                reply = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("leaveacomment"));
            if (x1 != null && x1.length() > 0) {
                leaveacomment = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("commentsinfo"));
            if (x1 != null && x1.length() > 0) {
                commentsinfo = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("name"));
            if (x1 != null && x1.length() > 0) {
                nameTitle = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("email"));
            if (x1 != null && x1.length() > 0) {
                emailTitle = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("submit"));
            if (x1 != null && x1.length() > 0) {
                submit = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("updating"));
            if (x1 != null && x1.length() > 0) {
                updating = x1;
            }

            x1 = C1.getString(C1.getColumnIndex("novote"));
            if (x1 != null && x1.length() > 0) {
                novote = x1;
            }

            x1 = C1.getString(C1.getColumnIndex("byrate"));
            if (x1 != null && x1.length() > 0) {
                byrate = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("byvotes"));
            if (x1 != null && x1.length() > 0) {
                byvotes = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("play"));
            if (x1 != null && x1.length() > 0) {
                play = x1;
            }

            x1 = C1.getString(C1.getColumnIndex("sharinginfo"));
            if (x1 != null && x1.length() > 0) {
                sharinginfo = x1;
            }

            x1 = C1.getString(C1.getColumnIndex("authors"));
            if (x1 != null && x1.length() > 0) {
                authors = x1;
            }
            x1 = C1.getString(C1.getColumnIndex("related"));
            if (x1 != null && x1.length() > 0) {
                related = x1;
            }

            C1.close();
        }
        lm.close();

        AdministratorAreaDM l4 = new AdministratorAreaDM(App.getContext());
        l4.open();
        if (l4.getInfo()!=null) {
            if (l4.getInfo().getCount() > 0) {
                Cursor C4 = l4.getInfo();
                // Privacy-policy assets are resolved against the app domain plus the
                // app_domain_prsr resource, unlike the other assets, which use the app domain
                // alone.
                String api_domain = getAppDomain() + App.getContext().getResources().getString(R.string.app_domain_prsr);

                banner = C4.getString(C4.getColumnIndex("banner"));
                interstitial = C4.getString(C4.getColumnIndex("interstitial"));
                pushapplicationid = C4.getString(C4.getColumnIndex("pushapplicationid"));
                metaalbumlink = C4.getString(C4.getColumnIndex("metaalbumlink"));
                programtimezone = C4.getString(C4.getColumnIndex("programtimezone"));
                developedbylink = C4.getString(C4.getColumnIndex("developedbylink"));
                developedbyimage = C4.getString(C4.getColumnIndex("developedbyimage"));
                developedbytext = C4.getString(C4.getColumnIndex("developedbytext"));
                weatherapikey = C4.getString(C4.getColumnIndex("weatherapikey"));
                enablebanner = C4.getString(C4.getColumnIndex("enablebanner"));
                enableinterstitial = C4.getString(C4.getColumnIndex("enableinterstitial"));
                enablepush = C4.getString(C4.getColumnIndex("enablepushplatform"));
                rssdescription = C4.getString(C4.getColumnIndex("rssdescription"));
                activeapp = C4.getString(C4.getColumnIndex("activeapp"));
                activeappdescription = C4.getString(C4.getColumnIndex("activeappdescription"));
                apikeyLastfm = C4.getString(C4.getColumnIndex("apikeylastfm"));
                privacypolicytext = C4.getString(C4.getColumnIndex("privacypolicytext"));
                // The prefix is added whatever the column holds, so privacypolicylink is non-empty
                // whenever api_domain is, and the Privacy Policy menu item ends up gated mainly by
                // privacypolicytext.
                privacypolicylink = api_domain + C4.getString(C4.getColumnIndex("privacypolicylink"));
                privacypolicyicon = api_domain + C4.getString(C4.getColumnIndex("privacypolicyicon"));
                enablerecentlyplayed = C4.getString(C4.getColumnIndex("enablerecentlyplayed"));
                C4.close();
            }
        }
       l4.close();

        //---Get Ads---//
        BannersDM local4 = new BannersDM(App.getContext());
        local4.open();
        // Fills adsList from BannersDM using the fixed argument that helper expects.
        adsList = local4.getInfo(18);
        local4.close();

        AboutUsDM local2 = new AboutUsDM(App.getContext());
        local2.open();
        if(local2.getInfo(getLanguageSelection()) != null) {
            if (local2.getInfo(getLanguageSelection()).getCount() > 0) {
                Cursor C2 = local2.getInfo(getLanguageSelection());
                about_sdesc = C2.getString(C2.getColumnIndex("shortdescription"));
                about_desc = C2.getString(C2.getColumnIndex("description"));
                phone = C2.getString(C2.getColumnIndex("phone"));
                email = C2.getString(C2.getColumnIndex("email"));
                urls = C2.getString(C2.getColumnIndex("urls"));
                location = C2.getString(C2.getColumnIndex("location"));
                locationname = C2.getString(C2.getColumnIndex("location_name"));
                image = C2.getString(C2.getColumnIndex("image"));
                // The About image becomes an absolute URL only when a path is present.
                if (image != null && image.length() > 0) {
                    image = getAppDomain() + image;
                }
                photogallery = C2.getString(C2.getColumnIndex("photogallery"));
                videogallery = C2.getString(C2.getColumnIndex("videogallery"));
                locationraw = C2.getString(C2.getColumnIndex("locationraw"));
                C2.close();
            }
        }
        local2.close();

        //---Get Gallery Categories---//
        GalleriesCategoriesDM local5 = new GalleriesCategoriesDM(App.getContext());
        local5.open();
        // The gallery categories, galleries, URLs, authors, price list and general views that
        // follow are each loaded for the current language.
        galleryCategoriesList = local5.getGalleriesCategories(getLanguageSelection());
        local5.close();

        //---Get Gallery---//
        GalleriesDM local6 = new GalleriesDM(App.getContext());
        local6.open();
        galleryList = local6.getGalleriesInfo(getLanguageSelection());
        local6.close();

        //---Get Urls---//
        URLsDM local7 = new URLsDM(App.getContext());
        local7.open();
        urlsList = local7.getUrlsInfo(getLanguageSelection());
        local7.close();

        //---Get Authors---//
        AuthorsDM local8 = new AuthorsDM(App.getContext());
        local8.open();
        authorsList = local8.getInfo(getLanguageSelection());
        local8.close();

        //---Get Price list---//
        PricelistDM local9 = new PricelistDM(App.getContext());
        local9.open();
        pricelistList = local9.getInfo(getLanguageSelection());
        local9.close();

        GVCategoriesDM localCat = new GVCategoriesDM(App.getContext());
        localCat.open();
        generalViewsCategoriesList = localCat.getCategories(getLanguageSelection());
        localCat.close();

        GeneralViewsDM localGV = new GeneralViewsDM(App.getContext());
        localGV.open();
        generalViewsList = localGV.getInfo(getLanguageSelection());
        localGV.close();

        //---Main Menu---//
        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();

        //---Menu item: Home---//
        GroupItem item0 = new GroupItem();
        // Home is always the first entry, with its icon adjusted for the menu theme.
        item0.groupTitle = home;
        item0.groupImage = splitIcon(homeicon, menutheme);
        item0.groupPosition = 0;
        groups.add(item0);

        // Station data and the Browse entry apply only to the Radio type on the Network plan; for
        // any other combination stationsList keeps its previous value.
        if ((getApplicationType().equals("Radio")) && (getApplicationPlan().equals("Network"))) {
            //---Get Station Categories---//
            StationsCategoriesDM local10 = new StationsCategoriesDM(App.getContext());
            local10.open();
            stationCategoriesList = local10.getParentCategory("0", getLanguageSelection());
            local10.close();

            //---Get Stations---//
            StationsDM local11 = new StationsDM(App.getContext());
            local11.open();
            stationsList = local11.getStationsInfo(getLanguageSelection());
            // Stores the same list through the setter, so getStationsList returns what was just
            // loaded.
            setStationsList(stationsList);
            local11.close();

            //---Menu item: Browse---//
            if ((stationCategoriesList != null) && (stationCategoriesList.size() > 0) && (stationsList != null) && (stationsList.size() > 1)) {
                GroupItem item7 = new GroupItem();
                item7.groupTitle = browse;
                item7.groupImage = splitIcon(browseicon, menutheme);
                item7.groupPosition = 0;
                groups.add(item7);
            }
        }

        //---Menu item: Language---//
        GroupItem item8 = new GroupItem();
        // The languages helper is opened again because it was closed after the localized strings
        // were read.
        lm.open();
        ArrayList<HashMap<String, String>> getLanguagesData = lm.getLanguages();
        lm.close();
        // The Languages entry appears only when more than one language exists.
        if ((getLanguagesData != null) && (getLanguagesData.size() > 1)) {
            item8.groupTitle = languages_str;
            item8.groupImage = splitIcon(languagesicon, menutheme);
            item8.groupPosition = 0;
            groups.add(item8);
        }

        //---Load menu---//
        MenuDM local12 = new MenuDM(App.getContext());
        local12.open();
        ArrayList<HashMap<String, String>> getMenuData = local12.getInfo(getLanguageSelection());
        local12.close();

        //---Load parent values group menu---//
        HashMap<String, String> row;
        // Each level-1 row becomes a group, and all rows are then scanned for children whose
        // parent_id matches that group's item_id, so this is quadratic in the number of rows and
        // children keep the order of the menu data. Rows at other levels appear only as children.
        // Each row must have "level" and "parent_id" keys, since equals is called on their values.
        for (int i = 0; i < getMenuData.size(); i++) {
            row = getMenuData.get(i);
            if (row.get("level").equals("1")) { // check level
                GroupItem item = new GroupItem();
                item.groupTitle = row.get("title");
                item.groupImage = splitIcon(row.get("icon"), menutheme);
                item.groupPosition = 0;
                item.groupCategoryId = row.get("zoo_category_id");
                item.groupApplicationId = row.get("zoo_application_id");
                item.groupItemId = row.get("zoo_item_id");
                item.groupLink = row.get("link");
                item.groupRssLink = row.get("rsslink");
                item.groupEnableDatetime = row.get("enabledatetime");
                item.groupLayoutview = row.get("layoutview");

                groups.add(item);

                //---Load child values of each group menu---//
                for (int j = 0; j < getMenuData.size(); j++) {
                    row = getMenuData.get(j);
                    // The parent id is taken from getMenuData.get(i) rather than from row, because
                    // row now holds the inner loop's current entry.
                    if (row.get("parent_id").equals(getMenuData.get(i).get("item_id"))) {
                        ChildItem child = new ChildItem();
                        child.childTitle = row.get("title");
                        child.childImage = splitIcon(row.get("icon"), menutheme);
                        child.childPosition = 0;
                        child.childCategoryId = row.get("zoo_category_id");
                        child.childApplicationId = row.get("zoo_application_id");
                        child.childItemId = row.get("zoo_item_id");
                        child.childLink = row.get("link");
                        child.childRssLink = row.get("rsslink");
                        child.childEnableDatetime = row.get("enabledatetime");
                        child.childLayoutview = row.get("layoutview");

                        item.items.add(child);
                    }
                }
            }
        }

        //Privacy Policy Link
        if ((privacypolicytext != null) && (privacypolicytext.length() > 0) && (privacypolicylink != null) && (privacypolicylink.length() > 0)) {
            GroupItem item_privacy = new GroupItem();
            item_privacy.groupTitle = privacypolicytext;
            item_privacy.groupImage = splitIcon(privacypolicyicon, menutheme);
            item_privacy.groupPosition = 0;
            groups.add(item_privacy);
        }
        return groups;
    }

    public static void setLanguageSelection(String language) {
        languageSelection = language;
    }

    /**
     * Defaults to "en-GB" until setLanguageSelection changes it.
     */
    public static String getLanguageSelection() {return languageSelection;}

    public static void setSelectedStation(HashMap<String, String> station) {
        selectedStation = station;
    }

    public static HashMap<String, String> getSelectedStation() {
        return selectedStation;
    }

    /**
     * Takes start and end as minutes since midnight in programtimezone, places both on today's
     * date and formats them in the device's zone, using 12-hour "hh:mm aa" or 24-hour "HH:mm" to
     * match the system setting. For example, 570 and 660 in the program zone give 09:30 and 11:00
     * before conversion. If parsing fails, the unconverted padded times are returned.
     */
    public static String convertProgramTime(int time1, int time2) {
        String localTime1 = null, localTime2 = null;

        // Integer division and remainder split minutes into clock parts: 570 gives hours 9 and
        // minutes 30, which the "00" pattern pads to "09" and "30".
        int hours1 = time1 / 60;
        int minutes1 = time1 % 60;

        DecimalFormat formatter = new DecimalFormat("00");
        String minutesX = formatter.format(minutes1);
        String hoursX = formatter.format(hours1);

        int hours2;
        long minutes2;
        minutes2 = time2 % 60;
        hours2 = time2 / 60;
        String minutesY = formatter.format(minutes2);
        String hoursY = formatter.format(hours2);

        try {
            DecimalFormat formatter1 = new DecimalFormat("00");
            minutesY = formatter1.format(minutes2);
            hoursY = formatter1.format(hours2);

            SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            SimpleDateFormat localFormatter;
            if (!DateFormat.is24HourFormat(App.getContext())){
                localFormatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
            else{
                localFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }

            // programtimezone comes from the administrator table; an ID that TimeZone does not
            // recognise falls back to GMT.
            utcFormatter.setTimeZone(TimeZone.getTimeZone(programtimezone));

            //get local time zone
            localFormatter.setTimeZone(TimeZone.getDefault());

            //date
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mMonth = c.get(Calendar.MONTH) + 1;
            int mYear = c.get(Calendar.YEAR);
            // Month and day are not zero-padded here; SimpleDateFormat's numeric fields still
            // parse one-digit values.
            String currentDate = mYear + "-" + mMonth + "-" + mDay;

            //convert + process
            localTime1 = localFormatter.format(utcFormatter.parse(currentDate + " " + hoursX + ":" + minutesX));
            // An end time of 23:59, that is time2 = 1439, is shown as 00:00, converted on the same
            // date as the start.
            if (hoursY.equals("23") && minutesY.equals("59")){
                minutesY = "00";
                hoursY = "00";
            }
            localTime2 = localFormatter.format(utcFormatter.parse(currentDate + " " + hoursY + ":" + minutesY));
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse error the raw program-zone times are returned, for example "09:30 -
            // 11:00".
            return hoursX + ":" + minutesX + " - " + hoursY + ":" + minutesY;
        }
        return localTime1 + " - " + localTime2;
    }

    /**
     * Starts a stream unless the same URL is already playing: it remembers the request for
     * restarts, starts the connectivity poll, tears down any previous player, builds ExoPlayer or
     * MediaPlayer by codec and, when metadata or recently played is enabled, starts the metadata
     * poll.
     */
    public static void setSong(String url, String codec, String stationname) {
        //---read Shoutcast streams icy ---> http
        if (url.startsWith("icy")){
            // Rewrites the icy scheme to http so both players open the stream as plain HTTP.
            url = url.replace("icy", "http");
        }
        //---check if player is already playing this radio station
        Boolean isPlaying = false;
        // Skips only when the player reports playing and the URL matches; a null playerStatus
        // counts as not playing.
        if ((playerStatus != null) && (playerStatus) && (url.equals(mUrl))) {
            isPlaying = true;
        }
        if (!isPlaying) {
            //---Start network check timer---//
            urlNetwork = url;
            codecNetwork = codec;
            stationNetwork = stationname;
            // The previous poll is cancelled so that only one connectivity timer runs; a cancelled
            // Timer cannot be reused, hence the new instance.
            if (networkStatusTimer != null) {
                networkStatusTimer.cancel();
                networkStatusTimer.purge();
            }
            networkStatusTimer = new Timer();
            // The Handler binds to the calling thread's Looper, so the poll's work runs on that
            // thread rather than on the Timer thread; setSong must therefore be called from a
            // thread with a Looper.
            final Handler mHandler = new Handler();
            // Create runnable for posting
            final Runnable mUpdateResult = new Runnable() {
                public void run() {
                    if (App.getContext() != null) {getConnectivityStatus();}
                }
            };
            // First connectivity check after 5 seconds, then every 5 seconds.
            networkStatusTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(mUpdateResult);
                }
            }, 5000, 5000);

            mUrl = url;
            mCodec = codec;
            // Clearing the metadata makes the notification fall back to the station's name and
            // moto until the first metadata arrives.
            artistMeta = "";
            songMeta = "";
            checkPlaying = true;

            //---aac and mp3 are played with ExoPlayer, other codecs with Android MediaPlayer---

            if (exoPlayer != null){
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.release();
                exoPlayer = null;
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }

            // The codec string decides the backend: exactly "aac" or "mp3" uses ExoPlayer, and
            // anything else uses MediaPlayer.
            if ((mCodec.equals("aac")) || (mCodec.equals("mp3"))){
                try {
                    //--changes in icy:// || Shoutcasts--
                    URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                        @Override
                        public URLStreamHandler createURLStreamHandler(String protocol) {
                            if ("icy".equals(protocol)) {
                                return new IcyURLStreamHandler();
                            }
                            return null;
                        }
                    });

                } catch (Throwable t) {
                    Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
                }

                //---build exoplayer---
                exoPlayer = new SimpleExoPlayer.Builder(App.getContext()).build();

                String userAgent = Util.getUserAgent(App.getContext(), App.getContext().getResources().getString(R.string.app_name));

                // Cross-protocol redirects are allowed so a redirect between http and https is
                // followed, and connect and read timeouts are 8 seconds each.
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                dataSourceFactory.setAllowCrossProtocolRedirects(true);

                dataSourceFactory.setConnectTimeoutMs(8000);
                dataSourceFactory.setReadTimeoutMs(8000);
                dataSourceFactory.setUserAgent(userAgent);

                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(mUrl));
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem);
                // The media source is prepared and playback is requested at the end; the listener
                // then drives the play/stop button and playerStatus from state changes.
                exoPlayer.addMediaSource(mediaSource);
                exoPlayer.prepare();
                exoPlayer.addListener(new Player.Listener() {
                    // Tracks the latest play-when-ready flag so onPlaybackStateChanged can tell
                    // paused, started and stopped apart.
                    Boolean playWhenReadyValue;
                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                        if(playWhenReady){
                            playWhenReadyValue = true;
                        }else {
                            playWhenReadyValue = false;
                        }
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        Player.Listener.super.onPlaybackStateChanged(playbackState);
                        // Ready but not set to play means paused and shows the play icon; ready
                        // and set to play means started and shows the stop icon; idle while set to
                        // play is treated as a stopped stream and tears everything down. The light
                        // player theme uses the plain icons and other themes the "_light" ones.
                        if((playWhenReadyValue == false) && (playbackState == Player.STATE_READY)) {
                            Log.e(TAG, "Streaming Paused");
                            if (mobileplayertheme.equals("light")) {
                                PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.play);
                            } else {
                                PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.play_light);
                            }
                            playerStatus = false;
                        }
                        else if((playWhenReadyValue == true) && (playbackState == Player.STATE_READY)) {
                            Log.e(TAG, "Streaming Started");
                            if (mobileplayertheme.equals("light")) {
                                PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.stop);
                            } else {
                                PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.stop_light);
                            }
                            playerStatus = true;
                        }
                        else if ((playWhenReadyValue == true) && (playbackState == Player.STATE_IDLE)){
                                Log.e(TAG, "Streaming Stopped");
                                PlayerFragment.clearMetadata();
                                // stopStreaming releases this same ExoPlayer and nulls the field
                                // from inside its own listener.
                                stopStreaming();
                                playerStatus = false;
                        }
                        // On any ready state the loading dialog closes, and a checked play/stop
                        // button forces playerStatus to true.
                        if (playbackState == Player.STATE_READY) {
                            if (PlayerFragment.playStopBtn.isChecked()){
                                playerStatus = true;
                            }
                            PlayerFragment.closeDialog();
                        }
                    }
                });

                // Playback starts once the source is ready, and the notification now follows the
                // new player.
                exoPlayer.setPlayWhenReady(true);
                playerNotificationManager.setPlayer(exoPlayer);
            }else {
                // The service instance receives the prepared, error and buffering callbacks, so it
                // must exist; prepareAsync returns at once and onPrepared starts playback.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(AppService.getInstance());
                mMediaPlayer.setOnErrorListener(AppService.getInstance());
                mMediaPlayer.setOnBufferingUpdateListener(AppService.getInstance());
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mMediaPlayer.setDataSource(mUrl);
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    PlayerFragment.clearMetadata();
                    stopStreaming();
                    return;
                }
            }

            // && binds tighter than ||, so this reads as metadata enabled or recently played
            // enabled.
            if (enablemetadata != null && enablemetadata.equals("yes") || (enablerecentlyplayed != null) && enablerecentlyplayed.equals("yes")) {
                if (metadataTimer != null) {
                    metadataTimer.cancel();
                    metadataTimer.purge();
                }
                metadataTimer = new Timer();
                // Runs at once and then every 8 seconds on the Timer thread, opening its own
                // connection to mUrl to read stream metadata. Fields change only when the artist
                // or the title differs, a recently played row is added only when both are
                // non-empty, an I/O error clears both, and the notification is rebuilt on every
                // tick.
                metadataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            IcyStreamMeta streamMeta = new IcyStreamMeta(new URL(mUrl));
                            if ((!artistMeta.equals(streamMeta.getArtist()) || (!songMeta.equals(streamMeta.getTitle())))) {
                                artistMeta = streamMeta.getArtist();
                                songMeta = streamMeta.getTitle();

                                if ((enablerecentlyplayed != null) && enablerecentlyplayed.equals("yes") && ((artistMeta != null) && (artistMeta.length() > 0)) && ((songMeta != null) && (songMeta.length() > 0))) {
                                    RecentlyPlayedDM l3 = new RecentlyPlayedDM(App.getContext());
                                    l3.open();
                                    // stationname is the argument captured from this setSong call,
                                    // so each row is attributed to the station requested here.
                                    l3.addTransaction(artistMeta, songMeta, stationname, DateTimeFormat.parseDate(new Date(), false), DateTimeFormat.parseTime(new Date()));
                                    l3.close();
                                    //---Notify the list---
                                    RecentlyPlayedFragment.notifyList();
                                }

                            }
                        } catch (IOException e) {
                            artistMeta = "";
                            songMeta = "";
                        }
                        // Rebuilding the notification makes the adapter re-read the title, text
                        // and large icon.
                        playerNotificationManager.invalidate();
                    }
                }, 0, 8000);
            }
        } // End of if (!isPlaying)
    }

    /**
     * The service cannot be bound; it is used only through start and its static members.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it, in which case
     * onStartCommand may receive a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Starts the player held in the field, which setSong set to the same object that was
        // prepared, and then marks playback as running.
        mMediaPlayer.start();
        PlayerFragment.closeDialog();
        playerStatus = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled here.
        return false;
    }

    @Override
    public void onDestroy() {
        // Playback is stopped and the notification detached from its player; interstitialdidshown
        // is reset so it reads false again after the service is destroyed.
        if (exoPlayer != null){
            exoPlayer.stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        playerNotificationManager.setPlayer(null);
        interstitialdidshown = false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Can return null before any stream has reported a state.
     */
    public static Boolean getPlayerStatus() {
        return playerStatus;
    }

    /**
     * Tears down a stream: both polls are cancelled, ExoPlayer is released and nulled, MediaPlayer
     * is stopped and reset, and the flags and loading dialog are cleared. urlNetwork and the other
     * restart fields are kept, so the connectivity and call handlers can restart the same stream
     * afterwards.
     */
    public static void stopStreaming() {
        if (networkStatusTimer != null) {
            networkStatusTimer.cancel();
            networkStatusTimer.purge();
        }
        if (metadataTimer != null) {
            metadataTimer.cancel();
            metadataTimer.purge();
        }
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
        checkPlaying = false;
        playerStatus = false;
        PlayerFragment.closeDialog();
    }

    public static String returnArtist() {
        return artistMeta;
    }

    public static String returnSong() {
        return songMeta;
    }

    public static String returnStreaming() {
        return mUrl;
    }

    public static String returnCodec() {
        return mCodec;
    }

    /**
     * Called from the 5-second poll. It classifies the network, seeds tempNetStatus on the first
     * call, stops streaming after more than four consecutive polls without a network, which is
     * about 25 seconds, and restarts the stream when the connection type changes. For example,
     * going from Wi-Fi (1) to mobile (2) calls stopStreaming and then setSong with the saved URL,
     * which now starts fresh because playerStatus is false.
     */
    public static int getConnectivityStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                netStatus = 1;
            } else {
                netStatus = 2;
            }
        } else {
            netStatus = 0;
        }

        // tempNetStatus is seeded once per process from the first poll, so the first result never
        // counts as a change.
        if (!tmpStatusHolder) {
            tmpStatusHolder = true;
            tempNetStatus = netStatus;
        }

        // While there is no network, tempNetStatus keeps the last connected type, so a return to
        // the same type resumes polling without a restart.
        if (netStatus == 0) {
            noNetworkCounter = noNetworkCounter + 1;
            if (noNetworkCounter > 4) {
                // stopStreaming also cancels this poll's own timer, so the checks end until
                // setSong is called again.
                stopStreaming();
            }
        } else {
            noNetworkCounter = 0;
            if (netStatus != tempNetStatus) {
                stopStreaming();
                // setSong replaces the timer whose task posted this call, and tempNetStatus is
                // updated afterwards so the new type becomes the baseline.
                setSong(urlNetwork, codecNetwork, stationNetwork);
                tempNetStatus = netStatus;
            }
        }
        return netStatus;
    }

    /**
     * Only one of these is created, chosen by API level in checkPhoneState; keeping them in static
     * fields holds a reference to the registered listener.
     */
    static PhoneStateListener phoneStateListener;
    static TelephonyCallback.CallStateListener callStateListener;

    /**
     * Pauses playback during phone calls and resumes after them. Ringing or off-hook while playing
     * stops the stream and sets checkCalls, and the next idle state restarts the saved stream once
     * and clears the flag. Below API 31 (S) a PhoneStateListener is used; from S on a
     * TelephonyCallback is used, and it is registered only when READ_PHONE_STATE has been granted.
     */
    public static void checkPhoneState() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Boolean playing = getPlayerStatus();
                        if ((playing != null) && playing) {
                            stopStreaming();
                            checkCalls = true;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (checkCalls) {
                            if ((urlNetwork != null) && (codecNetwork != null)) {
                                setSong(urlNetwork, codecNetwork, stationNetwork);
                            }
                            checkCalls = false;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Boolean playing = getPlayerStatus();
                        if ((playing != null) && playing) {
                            stopStreaming();
                            checkCalls = true;
                        }
                    }
                    // The superclass handler is called after the app's own handling of the state.
                    super.onCallStateChanged(state, incomingNumber);
                }

            };
        } else{
            // the listener has to be a TelephonyCallback to be registered
            abstract class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {}
            // The local abstract class combines TelephonyCallback with CallStateListener, so this
            // single anonymous object can be stored as a listener and cast to TelephonyCallback
            // for registration.
            callStateListener = new CallStateCallback() {
                   @Override
                   public void onCallStateChanged(int state) {
                       if (state == TelephonyManager.CALL_STATE_RINGING) {
                           Boolean playing = getPlayerStatus();
                           if ((playing != null) && playing){
                               stopStreaming();
                               checkCalls = true;
                           }
                       } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                           if (checkCalls) {
                               if ((urlNetwork != null) && (codecNetwork != null)) {
                                   AppService.setSong(urlNetwork, codecNetwork, stationNetwork);
                               }
                               checkCalls = false;
                           }
                       } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                           Boolean playing = getPlayerStatus();
                           if ((playing != null) && playing){
                               stopStreaming();
                               checkCalls = true;
                           }
                       }
                   }
               };
        }

        // Gets the telephony service through mInstance, so onCreate must already have set it.
        TelephonyManager mTelephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
        if(mTelephonyManager!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission( mInstance, Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // Callbacks run on the main executor, so a restart through setSong builds its
                    // Handler on the main Looper.
                    mTelephonyManager.registerTelephonyCallback(mInstance.getMainExecutor(), (TelephonyCallback) callStateListener);
                }
            } else{
                   // Subscribes only to call-state changes.
                   mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

    }

    /**
     * Requests transient audio focus for the music stream once, when the service is created. A
     * transient or permanent loss stops streaming, clears the metadata and hides the now-playing
     * view; other focus changes, including a loss that allows ducking and a regained focus, are
     * not acted on, so playback does not resume by itself.
     */
    public static void startAudioFocus() {
        AudioManager audioManager = (AudioManager) mInstance.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) || (focusChange == AudioManager.AUDIOFOCUS_LOSS)) {
                    stopStreaming();
                    PlayerFragment.clearMetadata();
                    MenuActivity.showNowPlaying(false);
                }
            }
        };
        // The result of the request is not checked, so playback can start whether or not focus was
        // granted.
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void setIsTablet(boolean isTab) {
        // Stored as given; isTablet is read directly elsewhere as well as through getIsTablet.
        isTablet = isTab;
    }

    public static boolean getIsTablet() {
        return isTablet;
    }

    public static void setWeatherUnits(String wu) {
        weatherUnits = wu;
    }

    public static String getWeatherUnits() {
        return weatherUnits;
    }

    //---Current weather location
    public static void setWeatherPosition(int position) {
        // Stores the index of the current weather location.
        weatherPosition = position;
    }

    public static int getWeatherPosition() {
        return weatherPosition;
    }


    public static void setGvParentCategId(String gvPC) {
        // Stores the parent category id for general views; the field is null until this is called.
        gvParentCategId = gvPC;
    }

    public static String getGvParentCategId() {
        return gvParentCategId;
    }

    public static void setStationsList(ArrayList<HashMap<String, String>> ss) {
        // getMenu calls this with the list it has just loaded, so both paths hold the same
        // reference.
        stationsList = ss;
    }

    public static ArrayList<HashMap<String, String>> getStationsList() {
        return stationsList;
    }

    //---Dark/Light icons---
    public static String splitIcon(String path, String theme) {
        // With the "light" theme, "-dark" is appended to the second-to-last path segment, the
        // folder holding the icon: "img/menu/home.png" becomes "img/menu-dark/home.png".
        // String.replace changes every occurrence of that segment's text, and the path must
        // contain at least one "/", since split[length - 2] is evaluated before the try block.
        // Other themes and empty paths are returned unchanged.
        if ((path != null && path.length() > 0) && ((path.length() > 0)) && ((theme != null) && (theme.equals("light")))) {
            String[] split = path.split("/");
            String cloned = split[split.length - 2];
            String changedS = null;
            try {
                String addOn = "-dark";
                changedS = cloned + addOn;
                path = path.replace(cloned, changedS);
            } catch (Exception e) {
            }
        }
        return path;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PlayerFragment.NOTIFICATION_ID);
    }

    public static void setApplicationType(String at) {
        // Compared with "Radio" in getMenu.
        appType = at;
    }

    public static String getApplicationType() {
        return appType;
    }

    public static void setApplicationPlan(String ap) {
        // Compared with "Network" in getMenu.
        appPlan = ap;
    }

    public static String getApplicationPlan() {
        return appPlan;
    }

    public static boolean getAppLifecycle() {
        return appLifecycle;
    }

    public static void setAppLifecycle(boolean al) {
        appLifecycle = al;
    }

    /**
     * Cached base URL prefixed to every relative asset path in this class.
     */
    static String appDomain;

    /**
     * Loaded lazily from the app_domain resource when unset or empty, so setting "" through
     * setAppDomain makes the next call read the resource again.
     */
    public static String getAppDomain() {
        if (appDomain == null || appDomain.length() == 0) {
            appDomain = App.getContext().getResources().getString(R.string.app_domain);
        }
        return appDomain;
    }

    /**
     * Overrides the resource value for all later URL building until it is set again.
     */
    public static void setAppDomain(String domain) {
        appDomain = domain;
    }
}
