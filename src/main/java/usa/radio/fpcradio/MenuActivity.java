/*
 * Hosts the main screen: a toolbar, a full-width navigation drawer holding an expandable menu, a
 * content frame whose fragment menu clicks replace, a banner strip and a pop-up mini player.
 * onCreate reads theme, menu, station and ad settings from static AppService fields, builds the
 * views and listeners, and picks the first fragment. It also starts background threads for the
 * message check and for opening links. Views, the FragmentManager and the activity are kept in
 * static fields so the static helpers at the end can update the screen from elsewhere; they rely
 * on onCreate having run first.
 */
package usa.radio.fpcradio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.AboutUs.AboutFragment;
import usa.radio.fpcradio.Alarm.AlarmFragment;
import usa.radio.fpcradio.Authors.AuthorsFragment;
import usa.radio.fpcradio.Authors.AuthorsListFragment;
import usa.radio.fpcradio.Browse.BrowseFragment;
import usa.radio.fpcradio.Galleries.PhotoGalleryFragment;
import usa.radio.fpcradio.Galleries.PhotoGalleryListFragment;
import usa.radio.fpcradio.Galleries.PhotoGalleryListItemsFragment;
import usa.radio.fpcradio.GeneralViews.GViewsCalendarFragment;
import usa.radio.fpcradio.GeneralViews.GViewsListFragment;
import usa.radio.fpcradio.GeneralViews.GViewsMapFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItemActivity;
import usa.radio.fpcradio.Languages.LanguagesActivity;
import usa.radio.fpcradio.Messages.MessagesFragment;
import usa.radio.fpcradio.News.NewsFragment;
import usa.radio.fpcradio.Pricelist.PricelistFragment;
import usa.radio.fpcradio.Pricelist.PricelistListFragment;
import usa.radio.fpcradio.PushNotifications.PushNotificationsActivity;
import usa.radio.fpcradio.RecentlyPlayed.RecentlyPlayedFragment;
import usa.radio.fpcradio.Record.RecordFragment;
import usa.radio.fpcradio.Stations.Player.PlayerFragment;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.Stations.StationsListFragment;
import usa.radio.fpcradio.Universal.Energia97FM.UniversalEnergiaBannersFragment;
import usa.radio.fpcradio.Weather.WeatherFragment;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.WebView.WebViewDataFragment;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.db.AuthorsCategoriesDM;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.GalleriesCategoriesDM;
import usa.radio.fpcradio.db.GeneralViewsDM;
import usa.radio.fpcradio.db.LanguagesDM;
import usa.radio.fpcradio.db.PricelistCategoriesDM;
import usa.radio.fpcradio.db.StationsDM;
import usa.radio.fpcradio.widgets.AnimatedExpandableListView;
import usa.radio.fpcradio.widgets.DatePickerFragment;
import usa.radio.fpcradio.widgets.GaussianFastBlur;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;
import usa.radio.fpcradio.widgets.TimePickerFragment;

/**
 * Activity behind the drawer menu; most of its state lives in static fields that are shared with
 * the static helper methods below, so a newer instance overwrites what an older one stored.
 */
public class MenuActivity extends AppCompatActivity {
    /**
     * Rotates house banners; it is created only when more than one ad is listed and is cancelled
     * in onDestroy.
     */
    Timer animTimer;
    /**
     * Index into AppService.adsList of the house banner on screen. The rotation runnable advances
     * and wraps it, and the banner click handler reads it to pick the click URL and the id to
     * report. Being static, it keeps its value across activity instances.
     */
    static int advCnt;
    /**
     * Menu groups from AppService.getMenu(), each with its own child items; both click listeners
     * reload it if it is null or empty before indexing into it.
     */
    List<GroupItem> menuItems;
    /**
     * Points at the same list as AppService.urlsList; it is re-read from AppService each time a
     * menu entry with application id "4" is clicked.
     */
    static ArrayList<HashMap<String, String>> urlsList;
    private AdView adView;
    /**
     * Strip at the bottom of the layout that holds either the ad view or the house banner image.
     * Its height is set in onCreate, and branches that open web content hide it.
     */
    public static RelativeLayout admob_layout;
    /**
     * Text lines of the pop-up player, written by resetPopUp and setPopUpPlayer and initialised to
     * the application name in onCreate.
     */
    static TextView artistTxt, songTxt;
    /**
     * Toolbar title; setTitleToolBar styles it, fills it, and hides it when the title is empty.
     */
    public static TextView mTitle;
    public static TextView mSubTitle;
    static ImageView coverArt;
    /**
     * The pop-up player panel and its pointer arrow below are shown and hidden together: by the
     * playerImg click handler and by the ends of the slide animations.
     */
    static LinearLayout popupPlayer;
    static ImageView triangleImg;
    /**
     * Play/stop button of the pop-up player; its image switches between notif_stop while playing
     * and play_light while stopped.
     */
    public static ImageButton playStopBtn;
    /**
     * Toolbar icon that opens the pop-up player; showNowPlaying returns at once while it is still
     * null.
     */
    static ImageView playerImg;
    public static ImageView messagesImg;
    public static ImageView favoritesImg;
    /**
     * Full-screen background image; its tag holds the last link passed to setBlurredImage, which
     * skips a call repeating that link.
     */
    public static ImageView bg;
    /**
     * Fragment manager for content_frame, shared with the static dialog helpers; it is null until
     * onCreate assigns it.
     */
    public static FragmentManager fm;
    /**
     * Current instance, used by setCrouton, sendScreen, closeActivity and the message thread;
     * these helpers need it to be non-null.
     */
    static Activity activity;
    static ImageView menu_bg;
    static String TAG = "App";
    /**
     * Pop-up player animations, loaded in onCreate; their listeners finish the show or hide once
     * the slide ends.
     */
    static Animation slideUp, slideDown;
    /**
     * Push-notification extras read from the launching intent; getStringExtra yields null for a
     * missing extra, so the "" defaults do not survive a launch without them.
     */
    String fcm_id = "";
    String fcm_application_id = "";
    String fcm_click_action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // sendScreen records a screen only when the static activity field is non-null; that field
        // is assigned further down in this method.
        sendScreen("Home");

        // Copies the push extras; they are acted on at the end of onCreate, after the rest of the
        // screen is built.
        if (getIntent() != null) {
            fcm_id = getIntent().getStringExtra("fcm_id");
            fcm_application_id = getIntent().getStringExtra("fcm_application_id");
            fcm_click_action = getIntent().getStringExtra("fcm_click_action");
        }

        urlsList = AppService.urlsList;

        // Binds the views that the static helpers use; they must be set before setBlurredImage
        // below, which reads bg.
        admob_layout = (RelativeLayout) findViewById(R.id.admob_layout);
        mTitle = findViewById(R.id.toolbar_title);
        mSubTitle = findViewById(R.id.toolbar_subtitle);
        playerImg = findViewById(R.id.playerImg);
        messagesImg = findViewById(R.id.messagesImg);
        favoritesImg = findViewById(R.id.favoritesImg);
        bg = findViewById(R.id.bg);
        menu_bg = findViewById(R.id.menu_bg);

        // activity and fm must be assigned before the first static helper call that needs them,
        // such as setCrouton just below, which shows its toast on activity.
        activity = this;
        fm = getSupportFragmentManager();

        menuItems = AppService.getMenu();

        // Loads the default background without the fade; because the link is stored as the tag, a
        // later call with the same link does nothing.
        setBlurredImage(AppService.background, false);

        // Without a connection, an error toast with the configured no-internet text is shown, but
        // the screen is still built.
        if (!InternetAvailability.isNetworkAvailable()) {
            setCrouton(AppService.nointernet, "error");
        }

        ImageView closeBtn = findViewById(R.id.closeBtn);
        String mobileheadertheme = AppService.mobileheadertheme;
        String menutheme = AppService.menutheme;
        // A "light" theme selects the dark drawable; any other value, null included, selects the
        // light one. The same rule applies to the header icons further down.
        if (menutheme != null && menutheme.equals("light")) {
            closeBtn.setImageResource(R.drawable.ic_menu_dark);
        } else {
            closeBtn.setImageResource(R.drawable.ic_menu);
        }
        int playerId;
        if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
            playerId = R.drawable.radio_dark;
        } else {
            playerId = R.drawable.radio_light;
        }
        playerImg.setImageResource(playerId);

        // An "adv" extra carries a banner link to open on launch, with "adv_id" as the id reported
        // as clicked.
        Intent intent = getIntent();
        final String advClick = intent.getStringExtra("adv");
        final String advId = intent.getStringExtra("adv_id");
        // Runs only with a connection and a non-empty link; the browser start and the click report
        // happen off the UI thread.
        if (InternetAvailability.isNetworkAvailable() && advClick != null && advClick.length() > 0) {
            Thread background = new Thread(new Runnable() {
                public void run() {
                    String advLink = advClick;
                    if (!advClick.startsWith("http://") && !advClick.startsWith("https://")) {
                        advLink = "http://" + advClick;
                    }
                    Intent advIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advLink));
                    startActivity(advIntent);
                    // Reports the click; storeBannerClick starts its own network thread and
                    // ignores the reply.
                    storeBannerClick(advId);
                }
            });
            background.start();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Connects the drawer to the toolbar's home button; syncState aligns the indicator with
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Deferred with post so the NavigationView has layout params when this runs. The width is
        // the screen width times (1 - cutEdgesRatio); with the ratio 0 a 1080 px screen gives 1080
        // px, and a ratio of 0.2 would give 864 px.
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                /* Make NavigationView cover the full screen width */
                Resources resources = getResources();
                float cutEdgesRatio = 0;
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
                params.width = (int) (resources.getDisplayMetrics().widthPixels * (1f - cutEdgesRatio));
                navigationView.setLayoutParams(params);
            }
        });

        // Replaces the toggle's indicator with a themed drawable; the ActionBar exists because
        // setSupportActionBar ran above.
        Drawable drawable;
        if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_90_2_dark);
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_90_2);
        }
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The close button inside the drawer goes through onBackPressed, which closes the drawer
        // when it is open.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // configured header and menu colours must be valid colour strings such as "#RRGGBB".
        toolbar.setBackgroundColor(Color.parseColor(AppService.headerbackground));

        LinearLayout menuLnr = findViewById(R.id.menuLnr);
        menuLnr.setBackgroundColor(Color.parseColor(AppService.menubackground));

        // The menu background is a path relative to the application domain and is loaded only when
        // non-empty; on failure or an empty URI the view is left transparent.
        String menubackgroundimage = AppService.menubackgroundimage;
        if (menubackgroundimage != null && menubackgroundimage.length() > 0) {
            String link = AppService.getAppDomain() + menubackgroundimage;
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(android.R.color.transparent)
                    .showImageForEmptyUri(android.R.color.transparent)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            imageLoader.displayImage(link, menu_bg, options);
        }

        // setStatusBarColor exists from Lollipop on and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(AppService.menubackground));
        }

        final AnimatedExpandableListView listView = (AnimatedExpandableListView) findViewById(R.id.listView);
        final MenuAdapter adapter = new MenuAdapter(this);
        adapter.setData(menuItems);
        listView.setAdapter(adapter);
        // Expanding a group collapses every other group, so at most one group stays open at a
        // time.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                int itemCount = menuItems.size();
                for (int i = 0; i < itemCount; i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }

            }
        });

        // Reads the stations for the selected language once, publishes them through AppService,
        // and closes the database straight away. The final list is captured by the listeners and
        // by the startup choice below.
        final StationsDM db = new StationsDM(this);
        db.open();
        final ArrayList<HashMap<String, String>> stationsList = db.getStationsInfo(AppService.getLanguageSelection());
        AppService.setStationsList(stationsList);
        db.close();

        // Dispatches a tap on a top-level menu entry. Groups that have children skip the dispatch
        // and only toggle their expansion. Groups without children are matched in order: first by
        // title against home, browse, languages and privacy, then by link keyword, then by
        // application id. The first match wins.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // Reloads the menu if it was emptied, before any index is taken.
                if (menuItems == null || menuItems.size() == 0) {
                    menuItems = AppService.getMenu();
                }

                if (menuItems.get(groupPosition).items.size() < 1) {
                    // Clears the whole back stack, because a null name with
                    // POP_BACK_STACK_INCLUSIVE pops every entry, so the chosen screen starts a
                    // fresh history.
                    MenuActivity.fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Home repeats the startup choice: "Universal" and "News" applications get
                    // their own fragments, and other types pick a radio screen from the station
                    // count.
                    if (menuItems.get(groupPosition).groupTitle.equals(AppService.home)) {
                        String applicationType = AppService.getApplicationType();
                        if (applicationType != null && applicationType.equals("Universal")) {
                            Fragment radioFragment = UniversalEnergiaBannersFragment.newInstance();
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
                        } else if (applicationType != null && applicationType.equals("News")) {
                            Fragment homeFragment = NewsFragment.newInstance(AppService.mainrsslink, AppService.news, AppService.enabledatetime, true);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, homeFragment).addToBackStack(null).commit();
                        } else {
                            //check how many radios are there
                            String applicationPlan = AppService.getApplicationPlan();
                            // A "Network" plan with two or more stations shows the station list.
                            // Otherwise one or more stations opens the first one, and none shows
                            // AboutFragment titled with the group title.
                            if (stationsList != null && stationsList.size() > 1 && applicationPlan.equals("Network")) {
                                //show radios
                                Fragment radioFragment = StationsListFragment.newInstance();
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
                            } else if (stationsList != null && stationsList.size() > 0) {
                                //show the one and only radio
                                AppService.setSelectedStation(stationsList.get(0));
                                Fragment radioFragment = StationFragment.newInstance();
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
                            } else {
                                Fragment radioFragment = AboutFragment.newInstance(menuItems.get(groupPosition).groupTitle);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
                            }
                        }
                        // The drawer is open while its menu is tapped, so this back call closes it
                        // rather than leaving the screen.
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupTitle.equals(AppService.browse)) {
                        BrowseFragment browseFragment = new BrowseFragment();
                        Bundle bundle = new Bundle();
                        // Browsing starts at the id "0", with the browse label as its name.
                        bundle.putString("id", "0");
                        bundle.putString("name", AppService.browse);
                        browseFragment.setArguments(bundle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, browseFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupTitle.equals(AppService.languages_str)) {
                        // Passes the language list to LanguagesActivity and finishes this
                        // activity, so the menu is rebuilt when it is launched again.
                        LanguagesDM db = new LanguagesDM(App.getContext());
                        db.open();
                        ArrayList languages = db.getLanguages();
                        db.close();

                        Intent intent = new Intent(MenuActivity.this, LanguagesActivity.class);
                        intent.putExtra("languages", languages);
                        startActivity(intent);
                        finish();
                    } else if (menuItems.get(groupPosition).groupTitle.equals(AppService.privacypolicytext)) {
                        Fragment privacyFragment = WebViewFragment.newInstance(AppService.privacypolicylink, AppService.privacypolicytext);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, privacyFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupLink.equals("radio player")) {
                        AppService.setSelectedStation(stationsList.get(0));
                        Fragment radioFragment = StationFragment.newInstance();
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupLink.equals("recently played")) {
                        Fragment recentlyPlayedFragment = RecentlyPlayedFragment.newInstance(menuItems.get(groupPosition).groupTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, recentlyPlayedFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupLink.equals("record")) {
                        Fragment recordFragment = RecordFragment.newInstance(menuItems.get(groupPosition).groupTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, recordFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupLink.equals("alarm")) {
                        Fragment alarmFragment = AlarmFragment.newInstance(menuItems.get(groupPosition).groupTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, alarmFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupLink.equals("weather")) {
                        Fragment weatherFragment = WeatherFragment.newInstance(menuItems.get(groupPosition).groupTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, weatherFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("1001")) {
                        String title = menuItems.get(groupPosition).groupTitle;
                        WebViewFragment webViewFragment = WebViewFragment.newInstance(AppService.getAppDomain() + menuItems.get(groupPosition).groupLink, title);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webViewFragment).commit();
                        admob_layout.setVisibility(View.GONE);
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("3")) {
                        Fragment aboutFragment = AboutFragment.newInstance(menuItems.get(groupPosition).groupTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, aboutFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("4")) {
                        urlsList = AppService.urlsList;
                        for (int i = 0; i < urlsList.size(); i++) {
                            if (urlsList.get(i).get("online_id").equals(menuItems.get(groupPosition).groupItemId)) {
                                final String weblink = urlsList.get(i).get("weblink");
                                final String webName = urlsList.get(i).get("name");
                                String openinapp = urlsList.get(i).get("openinapp");
                                if (openinapp != null && openinapp.equals("yes")) {
                                    Fragment webViewFragment = WebViewFragment.newInstance(weblink, webName);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webViewFragment).addToBackStack(null).commit();
                                    admob_layout.setVisibility(View.GONE);
                                    onBackPressed();
                                } else {
                                    if (InternetAvailability.isNetworkAvailable()) {
                                        Thread background = new Thread(new Runnable() {
                                            public void run() {
                                                if (weblink != null && weblink.startsWith("http")) {
                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                                                    startActivity(i);
                                                }
                                            }
                                        });
                                        background.start();
                                    } else {
                                        setCrouton(AppService.nointernet, "error");
                                    }
                                }
                                // Returns after the first match, so later entries with the same id
                                // are ignored and the expand toggle below is skipped. With no
                                // match the loop ends and the click falls through to the toggle.
                                return true;
                            }
                        }
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("12")) {
                        final ArrayList<GeneralViewsItem> generalViewsList = AppService.generalViewsList;
                        if (menuItems.get(groupPosition).groupItemId.equals("-1")) {
                            final String layoutview = menuItems.get(groupPosition).groupLayoutview;
                            final String categoryId = menuItems.get(groupPosition).groupCategoryId;
                            final String title = menuItems.get(groupPosition).groupTitle;
                            final String enabledatetime = menuItems.get(groupPosition).groupEnableDatetime;

                            // Records the category as the parent before any fragment for it is
                            // created.
                            AppService.setGvParentCategId(categoryId);

                            // "catalogue" shows the subcategory list when the category has
                            // subcategories. Otherwise it loads the category's items: exactly one
                            // opens straight in GeneralViewsItemActivity, and zero or several open
                            // GeneralViewsFragment.
                            if (layoutview.equals("catalogue")) {
                                GVCategoriesDM db = new GVCategoriesDM(App.getContext());
                                db.open();
                                ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), categoryId);
                                db.close();
                                if (categoriesList.size() > 0) {
                                    GViewsListFragment fragment = new GViewsListFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("catid", categoryId);
                                    bundle.putString("catname", title);
                                    bundle.putString("enabledatetime", enabledatetime);
                                    fragment.setArguments(bundle);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                    onBackPressed();
                                } else {
                                    GeneralViewsDM dbGVList = new GeneralViewsDM(App.getContext());
                                    dbGVList.open();
                                    ArrayList list = dbGVList.getGvInfo(AppService.getLanguageSelection(), categoryId, "");
                                    dbGVList.close();
                                    if (list != null && list.size() == 1) {
                                        // The single-item case starts a new activity and does not
                                        // call onBackPressed, so the drawer is still open on
                                        // return.
                                        final Intent intent = new Intent(MenuActivity.this, GeneralViewsItemActivity.class);
                                        intent.putExtra("list", (GeneralViewsItem) list.get(0));
                                        intent.putExtra("categoryId", categoryId);
                                        startActivity(intent);
                                    } else {
                                        Fragment fragment = GeneralViewsFragment.newInstance(categoryId, "", title, enabledatetime);
                                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                        onBackPressed();
                                    }
                                }
                            } else if (layoutview.equals("calendar")) {
                                GViewsCalendarFragment fragment = new GViewsCalendarFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("catid", categoryId);
                                bundle.putString("catname", title);
                                fragment.setArguments(bundle);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                onBackPressed();
                            } else if (layoutview.equals("map")) {
                                GViewsMapFragment fragment = new GViewsMapFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("catid", categoryId);
                                bundle.putString("catname", title);
                                fragment.setArguments(bundle);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                onBackPressed();
                            }
                        } else {
                            // Starts an activity for each item whose id matches; no match does
                            // nothing beyond the expand toggle below.
                            for (int i = 0; i < generalViewsList.size(); i++) {
                                if (generalViewsList.get(i).getId().equals(menuItems.get(groupPosition).groupItemId)) {
                                    Intent intent = new Intent(MenuActivity.this, GeneralViewsItemActivity.class);
                                    intent.putExtra("list", generalViewsList.get(i));
                                    intent.putExtra("categoryId", menuItems.get(groupPosition).groupCategoryId);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("20")) {
                        final ArrayList<HashMap<String, String>> galleryList = AppService.galleryList;
                        if (menuItems.get(groupPosition).groupItemId.equals("-1")) {
                            GalleriesCategoriesDM db = new GalleriesCategoriesDM(MenuActivity.this);
                            db.open();
                            ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), menuItems.get(groupPosition).groupCategoryId);
                            db.close();
                            // With no subcategories, galleries are collected by their
                            // comma-separated "catid" field. Tokens must match exactly: with catid
                            // "3,7,12", category "7" matches and "1" does not.
                            if (categoriesList.size() == 0) {
                                final String catId = menuItems.get(groupPosition).groupCategoryId;
                                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < galleryList.size(); i++) {
                                    if (Arrays.asList(galleryList.get(i).get("catid").split(",")).contains(catId)) {
                                        list.add(galleryList.get(i));
                                    }
                                }
                                // A single gallery opens directly, "image" types in
                                // PhotoGalleryFragment and all others in WebViewDataFragment,
                                // without a back-stack entry. Zero or several galleries go to the
                                // list fragment, which gets an empty list in the zero case.
                                if (list.size() == 1) {
                                    String type = list.get(0).get("type");
                                    String content = list.get(0).get("content");
                                    String title = list.get(0).get("title");
                                    String description = list.get(0).get("shortdescription");
                                    if (type.equals("image")) {
                                        PhotoGalleryFragment photoFragment = PhotoGalleryFragment.newInstance(content, title, description);
                                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, photoFragment).commit();
                                    } else {
                                        WebViewDataFragment galleryItemFragment = WebViewDataFragment.newInstance(content, title, description);
                                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, galleryItemFragment).commit();
                                    }
                                    onBackPressed();
                                } else {
                                    PhotoGalleryListItemsFragment listItemsFragment = PhotoGalleryListItemsFragment.newInstance(menuItems.get(groupPosition).groupTitle, list);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, listItemsFragment).addToBackStack(null).commit();
                                    onBackPressed();
                                }
                            } else {
                                PhotoGalleryListFragment fragment = PhotoGalleryListFragment.newInstance(menuItems.get(groupPosition).groupCategoryId, menuItems.get(groupPosition).groupTitle, categoriesList);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                onBackPressed();
                            }
                        } else {
                            for (int i = 0; i < galleryList.size(); i++) {
                                if (galleryList.get(i).get("online_id").equals(menuItems.get(groupPosition).groupItemId)) {
                                    String type = galleryList.get(i).get("type");
                                    String content = galleryList.get(i).get("content");
                                    String title = galleryList.get(i).get("title");
                                    String description = galleryList.get(i).get("shortdescription");
                                    if (type.equals("image")) {
                                        PhotoGalleryFragment photoFragment = PhotoGalleryFragment.newInstance(content, title, description);
                                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, photoFragment).commit();
                                    } else {
                                        WebViewDataFragment galleryItemFragment = WebViewDataFragment.newInstance(content, title, description);
                                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, galleryItemFragment).commit();
                                    }
                                    onBackPressed();
                                }
                            }
                        }
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("25")) {
                        AuthorsCategoriesDM db = new AuthorsCategoriesDM(MenuActivity.this);
                        db.open();
                        ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), menuItems.get(groupPosition).groupCategoryId);
                        db.close();
                        if (categoriesList.size() > 0) {
                            Fragment authorsFragment = AuthorsListFragment.newInstance(menuItems.get(groupPosition).groupCategoryId, menuItems.get(groupPosition).groupCategoryId, menuItems.get(groupPosition).groupTitle, categoriesList, false);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, authorsFragment).addToBackStack(null).commit();
                            onBackPressed();
                        } else {
                            Fragment authorsFragment = AuthorsFragment.newInstance(menuItems.get(groupPosition).groupCategoryId, menuItems.get(groupPosition).groupTitle);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, authorsFragment).addToBackStack(null).commit();
                            onBackPressed();
                        }
                    } else if (menuItems.get(groupPosition).groupApplicationId.equals("24")) {
                        PricelistCategoriesDM db = new PricelistCategoriesDM(MenuActivity.this);
                        db.open();
                        ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), menuItems.get(groupPosition).groupCategoryId);
                        db.close();
                        if (categoriesList != null && categoriesList.size() > 0) {
                            Fragment pricelistFragment = PricelistListFragment.newInstance(menuItems.get(groupPosition).groupCategoryId, menuItems.get(groupPosition).groupTitle, categoriesList);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, pricelistFragment).addToBackStack(null).commit();
                            onBackPressed();
                        } else {
                            Fragment pricelistFragment = PricelistFragment.newInstance(menuItems.get(groupPosition).groupCategoryId, menuItems.get(groupPosition).groupTitle);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, pricelistFragment).addToBackStack(null).commit();
                            onBackPressed();
                        }
                    } else if (menuItems.get(groupPosition).groupLink.equals("rss")) {
                        Fragment newsFragment = NewsFragment.newInstance(menuItems.get(groupPosition).groupRssLink, menuItems.get(groupPosition).groupTitle, menuItems.get(groupPosition).groupEnableDatetime, false);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, newsFragment).commit();
                        onBackPressed();
                    }
                }

                //expand or collapse this group
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }

                return true;
            }
        });

        // Dispatches a tap on a submenu entry with the same keyword and application-id rules as
        // groups, but without the title checks for home, browse, languages and privacy.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (menuItems == null || menuItems.size() == 0) {
                    menuItems = AppService.getMenu();
                }
                // The child is taken from the same menuItems list the adapter was given, by group
                // and child position.
                final ChildItem child = menuItems.get(groupPosition).items.get(childPosition);
                if (child.childLink.equals("radio player")) {
                    AppService.setSelectedStation(stationsList.get(0));
                    Fragment radioFragment = StationFragment.newInstance();
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
                    onBackPressed();
                } else if (child.childLink.equals("recently played")) {
                    Fragment recentlyPlayedFragment = RecentlyPlayedFragment.newInstance(child.childTitle);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, recentlyPlayedFragment).addToBackStack(null).commit();
                    onBackPressed();
                } else if (child.childLink.equals("record")) {
                    Fragment recordFragment = RecordFragment.newInstance(child.childTitle);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, recordFragment).addToBackStack(null).commit();
                    onBackPressed();
                } else if (child.childLink.equals("alarm")) {
                    Fragment alarmFragment = AlarmFragment.newInstance(child.childTitle);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, alarmFragment).addToBackStack(null).commit();
                    onBackPressed();
                } else if (child.childLink.equals("weather")) {
                    Fragment weatherFragment = WeatherFragment.newInstance(child.childTitle);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, weatherFragment).addToBackStack(null).commit();
                    onBackPressed();
                } else if (child.childApplicationId.equals("1001")) {
                    String title = child.childTitle;
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(AppService.getAppDomain() + child.childLink, title);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webViewFragment).commit();
                    admob_layout.setVisibility(View.GONE);
                    onBackPressed();
                } else if (child.childApplicationId.equals("3")) {
                    Fragment aboutFragment = AboutFragment.newInstance(child.childTitle);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, aboutFragment).addToBackStack(null).commit();
                    onBackPressed();
                } else if (child.childApplicationId.equals("4")) {
                    urlsList = AppService.urlsList;
                    for (int i = 0; i < urlsList.size(); i++) {
                        if (urlsList.get(i).get("online_id").equals(child.childItemId)) {
                            final String weblink = urlsList.get(i).get("weblink");
                            final String webName = urlsList.get(i).get("name");
                            String openinapp = urlsList.get(i).get("openinapp");
                            if (openinapp != null && openinapp.equals("yes")) {
                                Fragment webViewFragment = WebViewFragment.newInstance(weblink, webName);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webViewFragment).addToBackStack(null).commit();
                                admob_layout.setVisibility(View.GONE);
                                onBackPressed();
                            } else {
                                if (InternetAvailability.isNetworkAvailable()) {
                                    Thread background = new Thread(new Runnable() {
                                        public void run() {
                                            if (weblink != null && weblink.startsWith("http")) {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                                                startActivity(i);
                                            }
                                        }
                                    });
                                    background.start();
                                } else {
                                    setCrouton(AppService.nointernet, "error");
                                }
                            }
                            // Returns on the first matching web link entry, as in the group
                            // handler.
                            return true;
                        }
                    }
                } else if (child.childApplicationId.equals("12")) {
                    final ArrayList<GeneralViewsItem> generalViewsList = AppService.generalViewsList;
                    if (child.childItemId.equals("-1")) {
                        final String childLayoutview = child.childLayoutview;
                        final String childCategoryId = child.childCategoryId;
                        final String title = child.childTitle;
                        final String enabledatetime = child.childEnableDatetime;

                        AppService.setGvParentCategId(childCategoryId);

                        if (childLayoutview.equals("catalogue")) {
                            GVCategoriesDM db = new GVCategoriesDM(App.getContext());
                            db.open();
                            ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), childCategoryId);
                            db.close();
                            if (categoriesList.size() > 0) {
                                GViewsListFragment fragment = new GViewsListFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("catid", childCategoryId);
                                bundle.putString("catname", title);
                                bundle.putString("enabledatetime", enabledatetime);
                                fragment.setArguments(bundle);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                onBackPressed();
                            } else {
                                GeneralViewsDM dbGVList = new GeneralViewsDM(App.getContext());
                                dbGVList.open();
                                ArrayList list = dbGVList.getGvInfo(AppService.getLanguageSelection(), childCategoryId, "");
                                dbGVList.close();
                                if (list != null && list.size() == 1) {
                                    final Intent intent = new Intent(MenuActivity.this, GeneralViewsItemActivity.class);
                                    intent.putExtra("list", (GeneralViewsItem) list.get(0));
                                    intent.putExtra("categoryId", childCategoryId);
                                    startActivity(intent);
                                } else {
                                    Fragment fragment = GeneralViewsFragment.newInstance(childCategoryId, "", title, enabledatetime);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                    onBackPressed();
                                }
                            }
                        } else if (childLayoutview.equals("calendar")) {
                            GViewsCalendarFragment fragment = new GViewsCalendarFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("catid", childCategoryId);
                            bundle.putString("catname", title);
                            fragment.setArguments(bundle);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                            onBackPressed();
                        } else if (childLayoutview.equals("map")) {
                            GViewsMapFragment fragment = new GViewsMapFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("catid", childCategoryId);
                            bundle.putString("catname", title);
                            fragment.setArguments(bundle);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                            onBackPressed();
                        }
                    } else {
                        for (int i = 0; i < generalViewsList.size(); i++) {
                            if (generalViewsList.get(i).getId().equals(child.childItemId)) {
                                Intent intent = new Intent(MenuActivity.this, GeneralViewsItemActivity.class);
                                intent.putExtra("list", generalViewsList.get(i));
                                intent.putExtra("categoryId", child.childCategoryId);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (child.childApplicationId.equals("20")) {
                    final ArrayList<HashMap<String, String>> galleryList = AppService.galleryList;
                    if (child.childItemId.equals("-1")) {
                        GalleriesCategoriesDM db = new GalleriesCategoriesDM(MenuActivity.this);
                        db.open();
                        ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), child.childCategoryId);
                        db.close();
                        if (categoriesList.size() == 0) {
                            final String catId = child.childCategoryId;
                            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < galleryList.size(); i++) {
                                if (Arrays.asList(galleryList.get(i).get("catid").split(",")).contains(catId)) {
                                    list.add(galleryList.get(i));
                                }
                            }
                            if (list.size() == 1) {
                                String type = list.get(0).get("type");
                                String content = list.get(0).get("content");
                                String title = list.get(0).get("title");
                                String description = list.get(0).get("shortdescription");
                                if (type.equals("image")) {
                                    PhotoGalleryFragment photoFragment = PhotoGalleryFragment.newInstance(content, title, description);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, photoFragment).commit();
                                } else {
                                    WebViewDataFragment galleryItemFragment = WebViewDataFragment.newInstance(content, title, description);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, galleryItemFragment).commit();
                                }
                                onBackPressed();
                            } else {
                                PhotoGalleryListItemsFragment listItemsFragment = PhotoGalleryListItemsFragment.newInstance(child.childTitle, list);
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, listItemsFragment).addToBackStack(null).commit();
                                onBackPressed();
                            }
                        } else {
                            PhotoGalleryListFragment fragment = PhotoGalleryListFragment.newInstance(child.childCategoryId, child.childTitle, categoriesList);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                            onBackPressed();
                        }
                    } else {
                        for (int i = 0; i < galleryList.size(); i++) {
                            if (galleryList.get(i).get("online_id").equals(child.childItemId)) {
                                String type = galleryList.get(i).get("type");
                                String content = galleryList.get(i).get("content");
                                String title = galleryList.get(i).get("title");
                                String description = galleryList.get(i).get("shortdescription");
                                if (type.equals("image")) {
                                    PhotoGalleryFragment photoFragment = PhotoGalleryFragment.newInstance(content, title, description);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, photoFragment).commit();
                                } else {
                                    WebViewDataFragment galleryItemFragment = WebViewDataFragment.newInstance(content, title, description);
                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, galleryItemFragment).commit();
                                }
                                onBackPressed();
                            }
                        }
                    }
                } else if (child.childApplicationId.equals("25")) {
                    AuthorsCategoriesDM db = new AuthorsCategoriesDM(MenuActivity.this);
                    db.open();
                    ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), child.childCategoryId);
                    db.close();
                    if (categoriesList != null && categoriesList.size() > 0) {
                        Fragment authorsFragment = AuthorsListFragment.newInstance(child.childCategoryId, child.childCategoryId, child.childTitle, categoriesList, false);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, authorsFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else {
                        Fragment authorsFragment = AuthorsFragment.newInstance(child.childCategoryId, child.childTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, authorsFragment).addToBackStack(null).commit();
                        onBackPressed();
                    }
                } else if (child.childApplicationId.equals("24")) {
                    PricelistCategoriesDM db = new PricelistCategoriesDM(MenuActivity.this);
                    db.open();
                    ArrayList categoriesList = db.getInfo(AppService.getLanguageSelection(), child.childCategoryId);
                    db.close();
                    if (categoriesList != null && categoriesList.size() > 0) {
                        Fragment pricelistFragment = PricelistListFragment.newInstance(child.childCategoryId, child.childTitle, categoriesList);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, pricelistFragment).addToBackStack(null).commit();
                        onBackPressed();
                    } else {
                        Fragment pricelistFragment = PricelistFragment.newInstance(child.childCategoryId, child.childTitle);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, pricelistFragment).addToBackStack(null).commit();
                        onBackPressed();
                    }
                } else if (child.childLink.equals("rss")) {
                    Fragment newsFragment = NewsFragment.newInstance(child.childRssLink, child.childTitle, child.childEnableDatetime, false);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, newsFragment).commit();
                    onBackPressed();
                }

                // Reports the click as unhandled to the list view after whatever action was taken.
                return false;
            }
        });

        // The strip gets its configured colour whether it ends up holding an ad view, a house
        // banner or nothing.
        admob_layout.setBackgroundColor(Color.parseColor(AppService.bannerbackground));

        // With "yes", a Google Mobile Ads banner fills the strip. The ad unit id is set before
        // loadBanner, which adds the size and issues the request; both must be in place before
        // loadAd.
        if (AppService.enablebanner != null && AppService.enablebanner.equals("yes")) {
            admob_layout.setVisibility(View.VISIBLE);
            String bannerAdId = AppService.banner;
            adView = new AdView(this);
            adView.setAdUnitId(bannerAdId);
            admob_layout.addView(adView);
            loadBanner();
        } else {
            // Otherwise the strip shows the app's own banners when any are listed. The height is
            // 100 dp on tablets and 50 dp elsewhere: at a density of 2.0 that is 200 px or 100 px.
            final ArrayList<HashMap<String, String>> adsList = AppService.adsList;
            if (adsList != null && adsList.size() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) admob_layout.getLayoutParams();
                Resources r = getResources();
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        r.getBoolean(R.bool.isTablet) ? 100 : 50, r.getDisplayMetrics());
                admob_layout.setLayoutParams(params);

                // One ImageView fills the strip and is reused for every banner; the click handler
                // and the rotation share it.
                final ImageView imgView = new ImageView(this);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imgView.setLayoutParams(layoutParams);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                admob_layout.addView(imgView);

                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetAvailability.isNetworkAvailable()) {
                            String clickurl = adsList.get(advCnt).get("clickurl");
                            if (clickurl != null && clickurl.length() > 0) {

                                if (clickurl.length() > 0) {
                                    Uri uri;
                                    if (!clickurl.startsWith("http")) {
                                        uri = Uri.parse("http://" + clickurl);
                                    } else {
                                        uri = Uri.parse(clickurl);
                                    }
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i);
                                    storeBannerClick(adsList.get(advCnt).get("id"));
                                }

                            }
                        } else {
                            setCrouton(AppService.nointernet, "error");
                        }
                    }
                });

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
                // Transparent placeholders keep the strip blank on failure. With
                // resetViewBeforeLoading(false) the previous banner stays visible while the next
                // one loads. Images are cached on disk but not in memory.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(android.R.color.transparent) //Resource ID of the drawable to display, if download fails
                        .showImageForEmptyUri(android.R.color.transparent) //Resource ID of the drawable to display, if empty URI passed by application
                        .showImageOnLoading(android.R.color.transparent) //Resource ID of the drawable to display, while URL image loading in progress
                        .resetViewBeforeLoading(false)
                        .cacheOnDisk(true)
                        .build();

                // Two or more banners rotate every 5000 ms, starting at once. The timer thread
                // posts to a Handler created here on the main thread, so the ImageView is updated
                // only on the UI thread.
                if (adsList.size() > 1) {
                    final Handler mHandler = new Handler();  //Ui thread handler
                    final Runnable mUpdateResults = new Runnable() {
                        public void run() {
                            // advCnt is advanced before the first display, so starting from 0 with
                            // three banners the order is index 1, 2, 0, 1 and so on.
                            advCnt++;
                            if (advCnt == adsList.size()) {
                                advCnt = 0;
                            }
                            String link = adsList.get(advCnt).get("imagelink");
                            imageLoader.displayImage(link, imgView, options);
                        }
                    };

                    animTimer = new Timer();
                    animTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateResults);
                        }
                    }, 0, 5000); //start delay, time delay to repeat a call to TimerTask.run()
                } else {
                    // A single banner is loaded once and has no timer; an empty image link leaves
                    // the strip blank.
                    if (adsList.size() == 1) {
                        String link = adsList.get(0).get("imagelink");
                        if (link != null && link.length() > 0) {
                            imageLoader.displayImage(link, imgView, options);
                        }
                    }
                }
            } else {
                // With no banners the strip is hidden and its height set to 0, so it takes no room
                // below the content.
                admob_layout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) admob_layout.getLayoutParams();
                params.height = 0;
                admob_layout.setLayoutParams(params);
            }
        }

        // Picks the first content fragment by the same rules as the home menu entry, but without
        // touching the back stack.
        final String applicationType = AppService.getApplicationType();
        final String applicationPlan = AppService.getApplicationPlan();
        if (applicationType != null && applicationType.equals("Universal")) {
            Fragment radioFragment = UniversalEnergiaBannersFragment.newInstance();
            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
        } else if (applicationType != null && applicationType.equals("News")) {
            Fragment homeFragment = NewsFragment.newInstance(AppService.mainrsslink, AppService.news, AppService.enabledatetime, true);
            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
        } else {

            //check how many radios are there
            if (stationsList != null && stationsList.size() > 1 && applicationPlan.equals("Network")) {
                //show radios
                Fragment radioFragment = StationsListFragment.newInstance();
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
            } else if (stationsList != null && stationsList.size() > 0) {
                //show the one and only radio
                AppService.setSelectedStation(stationsList.get(0));
                Fragment radioFragment = StationFragment.newInstance();
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
            } else {
                Fragment radioFragment = AboutFragment.newInstance(AppService.home);
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
            }
        }

        // "userselection" holds "all" by default and "favorites" after the heart is toggled; it
        // drives the heart icon below.
        final SharedPreferences settings = getSharedPreferences("prefs3ds", Context.MODE_PRIVATE);
        String userSelection = settings.getString("userselection", "all");

        //messages
        if (InternetAvailability.isNetworkAvailable()) {
            Thread background = new Thread(new Runnable() {

                public void run() {
                    final ArrayList messagesList = new ArrayList();
                    try {
                        // Sends the current time in whole seconds (milliseconds divided by 1000)
                        // along with the permission string and language code, each URL-encoded.
                        long unixTime = System.currentTimeMillis() / 1000L;

                        String paramsForURL = "give_permission=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission), "UTF-8")
                                + "&code=" + URLEncoder.encode(AppService.getLanguageSelection(), "UTF-8") + "&dt=" + URLEncoder.encode((String.valueOf(unixTime)), "UTF-8");

                        String domainname = AppService.getAppDomain() + activity.getResources().getString(R.string.app_domain_prsr);
                        String url = domainname + "PushNotifications/" + activity.getResources().getString(R.string.app_domain_ext);
                        String response = JSONRetriever.main(url, paramsForURL);
                        if (response != null) {
                            JSONObject jsonobject = new JSONObject(response);
                            HashMap<String, String> messagesValues;
                            // The reply is an object whose keys are "0", "1" and so on up to its
                            // length minus one. A missing key or field throws JSONException, which
                            // is caught, and the list keeps the entries parsed before it.
                            for (int i = 0; i < jsonobject.length(); i++) {
                                JSONObject jsonobjinside = jsonobject.getJSONObject(String.valueOf(i));
                                messagesValues = new HashMap<String, String>();
                                messagesValues.put("date", jsonobjinside.getString("modifiedAt"));
                                messagesValues.put("title", jsonobjinside.getString("title"));
                                messagesValues.put("description", jsonobjinside.getString("shortdescription"));
                                messagesList.add(messagesValues);
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        //update the messages icon
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (messagesList.size() > 0) {
                                    messagesImg.setVisibility(View.VISIBLE);
                                    if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
                                        if (messagesList.size() > 0) {
                                            messagesImg.setImageResource(R.drawable.message_row_dark);
                                        } else {
                                            messagesImg.setImageResource(R.drawable.message_dark);
                                        }
                                    } else {
                                        if (messagesList.size() > 0) {
                                            messagesImg.setImageResource(R.drawable.message_row);
                                        } else {
                                            messagesImg.setImageResource(R.drawable.message);
                                        }
                                    }
                                } else {
                                    messagesImg.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
            background.start();
        } else {
            messagesImg.setVisibility(View.GONE);
        }

        //show heart
        if (stationsList != null && stationsList.size() > 1) {
            favoritesImg.setVisibility(View.VISIBLE);
        } else {
            favoritesImg.setVisibility(View.GONE);
        }

        //show radio
        if (applicationType != null && applicationType.equals("Radio")) {
            if (stationsList != null && stationsList.size() > 0) {
                playerImg.setVisibility(View.VISIBLE);
            } else {
                playerImg.setVisibility(View.GONE);
            }
        } else {
            playerImg.setVisibility(View.GONE);
        }

        if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
            if (userSelection.equals("all")) {
                favoritesImg.setImageResource(R.drawable.favorite_icon_unselected_dark);
            } else {
                favoritesImg.setImageResource(R.drawable.favorite_icon_selected_dark);
            }
        } else {
            if (userSelection.equals("all")) {
                favoritesImg.setImageResource(R.drawable.favorite_icon_unselected);
            } else {
                favoritesImg.setImageResource(R.drawable.favorite_icon_selected);
            }
        }

        // Opening messages clears the back stack first, so back from the messages screen leaves
        // the activity.
        messagesImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Fragment messagesFragment = MessagesFragment.newInstance();
                fm.beginTransaction().replace(R.id.content_frame, messagesFragment).commit();
            }
        });

        // Flips the saved selection between "all" and "favorites", updates the heart to match, and
        // replaces the content with a new station list. apply() writes the preference
        // asynchronously, but later reads through the same SharedPreferences object see the new
        // value at once.
        favoritesImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userSelection = settings.getString("userselection", "all");
                if (userSelection.equals("all")) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userselection", "favorites");
                    editor.apply();
                    if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
                        favoritesImg.setImageResource(R.drawable.favorite_icon_selected_dark);
                    } else {
                        favoritesImg.setImageResource(R.drawable.favorite_icon_selected);
                    }
                } else {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userselection", "all");
                    editor.apply();
                    if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
                        favoritesImg.setImageResource(R.drawable.favorite_icon_unselected_dark);
                    } else {
                        favoritesImg.setImageResource(R.drawable.favorite_icon_unselected);
                    }
                }
                Fragment radioFragment = StationsListFragment.newInstance();
                fm.beginTransaction().replace(R.id.content_frame, radioFragment).commit();
            }
        });

        //popup
        popupPlayer = (LinearLayout) findViewById(R.id.popupPlayer);
        triangleImg = (ImageView) findViewById(R.id.triangleImg);
        coverArt = (ImageView) findViewById(R.id.coverArt);
        artistTxt = (TextView) findViewById(R.id.artist);
        songTxt = (TextView) findViewById(R.id.song);
        playStopBtn = (ImageButton) findViewById(R.id.playStopBtn);
        ImageButton moveToBtn = (ImageButton) findViewById(R.id.moveToBtn);
        // The artist line shows the application name until track metadata arrives.
        artistTxt.setText(AppService.applicationname);

        // Opens the station screen unless it is already in content_frame, and only when the
        // selected station has a non-empty streaming link; this step is added to the back stack.
        moveToBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment menuFragment = fm.findFragmentById(R.id.content_frame);
                if (!menuFragment.getClass().getName().equals(StationFragment.class.getName())) {
                    final HashMap<String, String> station = AppService.getSelectedStation();
                    if (station != null && station.get("streaminglink") != null && station.get("streaminglink").length() > 0) {
                        Fragment radioFragment = StationFragment.newInstance();
                        fm.beginTransaction().replace(R.id.content_frame, radioFragment).addToBackStack(null).commit();
                    }
                }
            }
        });

        // The initial button image follows the player state; a null status counts as stopped.
        if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus()) {
            playStopBtn.setImageResource(R.drawable.notif_stop);
        } else {
            playStopBtn.setImageResource(R.drawable.play_light);
        }

        //player
        playStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When playing: stop the stream, sync the player views, clear the track metadata
                // and show the play image.
                if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus()) {
                    AppService.stopStreaming();
                    showNowPlaying(false);
                    PlayerFragment.clearMetadata();
                    playStopBtn.setImageResource(R.drawable.play_light);
                } else {
                    //set player
                    showNowPlaying(true);

                    final HashMap<String, String> station = AppService.getSelectedStation();
                    if (station != null && station.get("streaminglink") != null && station.get("streaminglink").length() > 0) {
                        String streamLink = null;
                        String codec = null;
                        String streamLink2 = null;
                        String codec2 = null;
                        streamLink = station.get("streaminglink");
                        codec = station.get("codec");
                        streamLink2 = station.get("streaminglink2nd");
                        codec2 = station.get("codec2nd");
                        String name = station.get("name");

                        SharedPreferences settings = App.getContext().getSharedPreferences("prefs3ds", Context.MODE_PRIVATE);
                        int streamingPosition = settings.getInt("streamingPosition", 0);

                        // A saved streamingPosition of 0 keeps the first stream and codec; any
                        // other value switches to "streaminglink2nd" and "codec2nd", for example 1
                        // selects the second stream.
                        if (streamingPosition != 0) {
                            streamLink = streamLink2;
                            codec = codec2;
                        }

                        //play music if it is not playing
                        AppService.setSong(streamLink, codec, name);
                        playStopBtn.setImageResource(R.drawable.notif_stop);
                        // PlayerFragment's button is updated here too, so its state matches the
                        // pop-up button.
                        PlayerFragment.playStopBtn.setChecked(true);
                        if (AppService.mobileplayertheme.equals("light")) {
                            PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.stop);
                        } else {
                            PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.stop_light);
                        }

                        // Metadata parsing starts after the song is set.
                        PlayerFragment.startMetaParsing();
                    }
                }
            }
        });

        // slideUp hides the panel and arrow when it ends; slideDown makes both visible and
        // re-enables the toolbar radio icon when it ends.
        slideUp = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(App.getContext(), R.anim.slide_down);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                triangleImg.setVisibility(View.INVISIBLE);
                popupPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                triangleImg.setVisibility(View.VISIBLE);
                popupPlayer.setVisibility(View.VISIBLE);
                playerImg.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Syncs the player views with the current state and attaches the toolbar icon's click
        // handler, which showNowPlaying installs.
        if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus()) {
            showNowPlaying(true);
        } else {
            showNowPlaying(false);
        }

        // A push launch with an id other than "0": a non-empty click action opens WebViewActivity
        // with that action as both URL and name. Otherwise PushNotificationsActivity receives the
        // push fields in a new task, and a missing activity is caught and logged.
        if (getIntent() != null && fcm_id != null && !fcm_id.equals("0")) {
            if (fcm_click_action != null && fcm_click_action.length() > 0) {
                intent = new Intent(App.getContext(), WebViewActivity.class);
                intent.putExtra("url", fcm_click_action);
                intent.putExtra("name", fcm_click_action);
                startActivity(intent);
            } else {
                intent = new Intent(this, PushNotificationsActivity.class);
                intent.putExtra("fcm_id", fcm_id);
                intent.putExtra("fcm_application_id", fcm_application_id);
                intent.putExtra("fcm_click_action", fcm_click_action);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reports a banner click by sending the permission string and the URL-encoded id on a new
     * thread; the reply is ignored and IOException is only logged.
     */
    private void storeBannerClick(final String id) {
        String domainname = AppService.getAppDomain() + getResources().getString(R.string.app_domain_prsr);
        final String url = domainname + "acommon/store_banner_click.php";
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {
                    String paramsForURL = "give_permission=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8")
                            + "&id=" + URLEncoder.encode(id, "UTF-8");

                    JSONRetriever.main(url, paramsForURL);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        });
        background.start();
    }

    /**
     * Sets the full-screen background from link, doing nothing when link equals the view's tag.
     * With "yes" for blurred backgrounds it loads the bitmap, blurs a copy and shows it,
     * optionally with a fade. Otherwise only the first call, with no tag set yet, loads anything,
     * and that call displays AppService.background.
     */
    public static void setBlurredImage(final String link, final boolean withAnimation) {
        if (bg.getTag() != null && bg.getTag().equals(link)) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The blurred path works on the decoded bitmap rather than a view, because the blur must
        // happen before the image is shown.
        if (AppService.blurredbackground != null && AppService.blurredbackground.equals("yes")) {
            imageLoader.loadImage(link, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap bmp) {
                    final Animation animationFadeIn = AnimationUtils.loadAnimation(App.getContext(), android.R.anim.fade_in);
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(App.getContext(), android.R.anim.fade_out);
                    animationFadeIn.setDuration(200);
                    animationFadeOut.setDuration(200);
                    // With animation: fade out over 200 ms, swap in the blurred bitmap when the
                    // fade-out ends, then fade in over 200 ms.
                    if (withAnimation) {
                        bg.startAnimation(animationFadeOut);
                        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Bitmap.copy makes a new mutable ARGB_8888 bitmap, so the blur
                                // gets its own buffer instead of the loader's bitmap.
                                Bitmap blurTemplate = bmp.copy(Bitmap.Config.ARGB_8888, true);
                                Bitmap blurredBitmap = new GaussianFastBlur().blur(8, blurTemplate);
                                bg.setImageBitmap(blurredBitmap);
                                bg.startAnimation(animationFadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        Bitmap blurTemplate = bmp.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap blurredBitmap = new GaussianFastBlur().blur(8, blurTemplate);
                        bg.setImageBitmap(blurredBitmap);
                    }
                }
            });
        } else {
            if (bg.getTag() == null) {
                imageLoader.displayImage(AppService.background, bg, options);
            }
        }
        // The tag is set as soon as loading starts, so a repeat call with the same link returns
        // early even while the load is still running.
        bg.setTag(link);
    }

    /**
     * Styles both toolbar lines, 18 sp bold and 17 sp light in the header colour, shows each only
     * when non-empty, and reports the pair as the current screen, e.g. ("News", "Sport") is
     * reported as "News Sport".
     */
    public static void setTitleToolBar(String title, String subtitle) {
        mTitle.setTextSize(18);
        mTitle.setTypeface(App.font_bold);
        mTitle.setTextColor(Color.parseColor(AppService.headertitle));

        mSubTitle.setTextSize(17);
        mSubTitle.setTypeface(App.font_light);
        mSubTitle.setTextColor(Color.parseColor(AppService.headertitle));

        if (title != null && title.length() > 0) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        if (subtitle != null && subtitle.length() > 0) {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(subtitle);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
        sendScreen(title + " " + subtitle);
    }

    /**
     * Shows a long toast through Toasty on the stored activity. "info", "error", "success" and
     * "warning" show with their icon, "normal" shows without one, and any other type shows
     * nothing.
     */
    public static void setCrouton(String message, String type) {
        if (type.equals("info")) {
            Toasty.info(activity, message, Toast.LENGTH_LONG, true).show();
        } else if (type.equals("error")) {
            Toasty.error(activity, message, Toast.LENGTH_LONG, true).show();
        } else if (type.equals("success")) {
            Toasty.success(activity, message, Toast.LENGTH_LONG, true).show();
        } else if (type.equals("warning")) {
            Toasty.warning(activity, message, Toast.LENGTH_LONG, true).show();
        } else if (type.equals("normal")) {
            Toasty.normal(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets other screens show or hide the favourites heart after onCreate has set it up.
     */
    public static void showFavoriteIcon(boolean flag) {
        if (flag) {
            favoritesImg.setVisibility(View.VISIBLE);
        } else {
            favoritesImg.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs PlayerFragment's play/stop background with the player status, if that button exists,
     * and installs the handler that opens the pop-up player. The handler is installed for "Radio"
     * applications or whenever AppService has stations.
     */
    public static void showNowPlaying(boolean status) {
        if (playerImg == null) {
            return;
        }
        String mobileplayertheme = AppService.mobileplayertheme;
        if (PlayerFragment.playStopBtn != null) {
            // A null status counts as stopped; a "light" player theme uses the plain stop and play
            // drawables, and every other theme uses the _light variants.
            if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus()) {
                if (mobileplayertheme.equals("light")) {
                    PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.stop);
                } else {
                    PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.stop_light);
                }
            } else {
                if (mobileplayertheme.equals("light")) {
                    PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.play);
                } else {
                    PlayerFragment.playStopBtn.setBackgroundResource(R.drawable.play_light);
                }
            }
        }

        final String applicationType = AppService.getApplicationType();
        if ((applicationType != null && applicationType.equals("Radio")) || AppService.stationsList.size() > 0) {
            playerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden: the panel is made visible before slideDown starts so the animation
                    // has something to draw. Visible: slideUp runs and its listener hides the
                    // panel when it ends.
                    if (triangleImg.getVisibility() == View.GONE || triangleImg.getVisibility() == View.INVISIBLE) {
                        triangleImg.setVisibility(View.VISIBLE);
                        popupPlayer.setVisibility(View.VISIBLE);
                        popupPlayer.startAnimation(slideDown);
                    } else {
                        popupPlayer.startAnimation(slideUp);
                    }
                }
            });
        }
    }

    /**
     * Records the given title as the current screen in Firebase Analytics; with no activity stored
     * yet the call is dropped.
     */
    public static void sendScreen(final String title) {
        if (activity != null) {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(App.getContext());
            fa.setCurrentScreen(activity, title, null /* class override */);
        }
    }

    /**
     * Lets other classes finish the stored activity; does nothing if none has been stored.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Resets the pop-up player to a station's cover, artist and song with the play image. It
     * returns without change while any of the four views is unbound, i.e. before onCreate.
     */
    public static void resetPopUp(String link, String artist, String song) {
        if (artistTxt == null || songTxt == null || coverArt == null || playStopBtn == null) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .build();
        imageLoader.displayImage(link, coverArt, options);
        artistTxt.setText(artist);
        songTxt.setText(song);
        playStopBtn.setImageResource(R.drawable.play_light);
    }

    /**
     * Fills the pop-up player with track metadata; a null or empty artist or title becomes an
     * empty line rather than leaving the old text.
     */
    public static void setPopUpPlayer(String artist, String title, Bitmap bmp) {
        String song = "";
        String artistNew = "";
        if (artist != null && artist.length() > 0) {
            artistNew = artist;
        }
        if (title != null && title.length() > 0) {
            song = title;
        }
        artistTxt.setTypeface(App.font_bold);
        songTxt.setTypeface(App.font_light);
        artistTxt.setText(artistNew);
        songTxt.setText(song);
        coverArt.setImageBitmap(bmp);
    }

    /**
     * Opens the time picker with the chosen date and alarm string in its arguments; fm must
     * already be set by onCreate.
     */
    public static void showTimePickerDialog(int day, int month, int year, String alarm) {
        DialogFragment newFragment = new TimePickerFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("day", day);
        bundle.putInt("month", month);
        bundle.putInt("year", year);
        bundle.putString("alarm", alarm);
        newFragment.setArguments(bundle);
        newFragment.show(fm, "timePicker");
    }

    /**
     * Opens the date picker for the alarm; like the time picker it is shown through the shared fm
     * with its own tag.
     */
    public static void showDatePickerDialog(String alarm) {
        DialogFragment newFragment = new DatePickerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("alarm", alarm);
        newFragment.setArguments(bundle);
        newFragment.show(fm, "datePicker");
    }

    /**
     * Closes the drawer when it is open, otherwise performs the normal back action. The menu
     * handlers rely on this to close the drawer after switching content.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops the banner rotation timer and releases the ad view, if either was created, before the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (animTimer != null) {
            animTimer.purge();
            animTimer.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The adaptive size must be on the ad view before loadAd is called.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to density-independent pixels for the adaptive banner: 1080 px at
     * density 2.625 gives 411.4, truncated to 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
