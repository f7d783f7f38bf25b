/*
 * Builds a landing screen that loads the app logo into the logo view and fills a bottom navigation
 * bar with up to three entries: a radio entry, an optional web-link entry read from URLsDM, and a
 * category entry read from GVCategoriesDM. Both lookups use the current language and fixed ids.
 * Choosing an entry replaces content_frame through MenuActivity.fm with the station player, a
 * GViewsCalendarFragment for the category, or a web link shown in a WebViewFragment or an external
 * app. The maps gvc_1 and webUrl_2 are filled in onCreateView and read later by the click
 * handlers, so those handlers rely on onCreateView having run first.
 */
package usa.radio.fpcradio.Universal.FazendaDaEsperanca;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.GeneralViews.GViewsCalendarFragment;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.URLsDM;
import usa.radio.fpcradio.widgets.BottomNavigationViewHelper;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class UniversalFazendaFragment extends Fragment {
    View view;
    /**
     * These static fields are shared by every instance, and each onCreateView assigns them again.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    static boolean isTablet;
    static String TAG = "App";
    /**
     * These ids are the fixed lookup keys for the category and web-link records in the local
     * databases.
     */
    String catid_1 = "120";
    String webUrl_1id = "643";
    String webUrl_2id = "640";

    private HashMap<String, String>gvc_1;
    private HashMap<String, String> webUrl_1;
    private HashMap<String, String> webUrl_2;

    public static UniversalFazendaFragment newInstance() {
        return new UniversalFazendaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_universal_fazenda, container, false);

        MenuActivity.setTitleToolBar(AppService.applicationname, "");
        MenuActivity.showFavoriteIcon(false);

        // The loader is the library's singleton; it is initialised here with its default
        // configuration before any load is requested.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);

        final ImageView img = (ImageView) view.findViewById(R.id.logo);

        // loadImage fetches the bitmap without binding it to a view, so the listener below has to
        // apply it; on failure the logo stays empty.
        imageLoader.loadImage(AppService.logo, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // Set the bitmap once the logo view has been laid out
                img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first so it runs only once;
                        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so
                        // older devices use the older method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        img.setImageBitmap(loadedImage);
                    }
                });
                // Requesting a layout forces a layout pass, so the global-layout listener fires
                // even when the view was already laid out before the bitmap arrived.
                img.requestLayout();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
        });

        BottomNavigationView bottomNavigationView = (BottomNavigationView) view.findViewById(R.id.bottom_navigation);
        bottomNavigationView.setBackgroundColor(Color.TRANSPARENT);
        Menu menu = bottomNavigationView.getMenu();

        URLsDM db1 = new URLsDM(App.getContext());
        // The item id passed to menu.add is the value the selection switch below tests: 1 is the
        // radio, 2 the web link, 3 the category.
        MenuItem item = menu.add(1, 1, 0, AppService.radiop);
        item.setIcon(R.drawable.fazenda_radio);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setChecked(true);

        db1.open();
        webUrl_2 = db1.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_2id);
        db1.close();
        // The web-link entry is added only when a record with a name exists; otherwise the bar
        // holds just the radio and category entries.
        if ((webUrl_2 != null) && (webUrl_2.get("name") != null)) {
            item = menu.add(2, 2, 0, webUrl_2.get("name"));
            item.setIcon(R.drawable.fazenda_doeagora);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setChecked(true);
        }

        GVCategoriesDM db2 = new GVCategoriesDM(App.getContext());
        db2.open();
        gvc_1 = db2.getCategory(AppService.getLanguageSelection(), catid_1);
        db2.close();
        // The category entry is added unconditionally, so getCategory must return a map here; a
        // null result would throw NullPointerException.
        item = menu.add(3, 3, 0, gvc_1.get("name"));
        item.setIcon(R.drawable.fazenda_palavradiaria);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setChecked(true);

        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {

                            case 0:
                                openWebUrl(webUrl_1);
                                break;
                            case 1:
                                // The radio entry always plays the first station of the list, so
                                // that list must not be empty.
                                AppService.setSelectedStation(AppService.getStationsList().get(0));
                                StationFragment fragment = StationFragment.newInstance();
                                // This replace adds no back-stack entry, unlike the web and
                                // category paths, so Back does not return to this screen from the
                                // station.
                                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
                                break;
                            case 2:
                                openWebUrl(webUrl_2);
                                break;
                            case 3:
                                openGVCategory(catid_1);
                                break;

                        }
                        // Returning false tells BottomNavigationView not to display the tapped
                        // item as selected.
                        return false;
                    }
                });

        return view;
    }

    /**
     * The title and the other fields come from gvc_1 as loaded in onCreateView, not from the catid
     * argument. The id is stored in AppService as the parent category, and the id and name are
     * passed to the calendar fragment in its arguments.
     */
    public void openGVCategory(String catid) {
        String ismap = gvc_1.get("ismap");
        String name = gvc_1.get("name");
        String isevent = gvc_1.get("enabledatetime");

        AppService.setGvParentCategId(catid);
        GViewsCalendarFragment fragment = new GViewsCalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catid", catid);
        bundle.putString("catname", name);
        fragment.setArguments(bundle);
        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * An "openinapp" value of exactly "yes" opens the link in an in-app WebViewFragment and hides
     * the ad layout. Any other value, including null, sends the link to an external app when the
     * network is up, or shows the no-internet crouton when it is not.
     */
    public void openWebUrl(final HashMap<String,String> webUrl) {
        final String weblink = webUrl.get("weblink");
        final String openinapp = webUrl.get("openinapp");
        String name = webUrl.get("name");
        if ((openinapp != null) && (openinapp.equals("yes"))) {
            WebViewFragment fragment = WebViewFragment.newInstance(weblink, name);
            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            MenuActivity.admob_layout.setVisibility(View.GONE);
        } else if (InternetAvailability.isNetworkAvailable()) {

            new Thread(new Runnable() {
                public void run() {

                    // A null link, or one not starting with "http", is dropped silently; for
                    // example "mailto:x" opens nothing.
                    if (weblink != null && weblink.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } else
            MenuActivity.setCrouton(AppService.nointernet, "error");
    }
}
