/*
 * Builds a station home screen whose tiles, icons and tabs each send the user to another screen in
 * the app or out to another app. onCreateView inflates the layout and reads three link records
 * from the URLs database once. It then wires the click handlers: the live tile opens the first
 * station, three tiles go through openWebUrl, four icons go through openSocial with a link id, and
 * the record icon opens the recorder. A tab strip of contact, promotions and commercial entries
 * calls openPhoneCall or openGVCategory. In-app screens replace MenuActivity's content frame
 * through its shared fragment manager, and the external-link branches check InternetAvailability
 * first, showing AppService.nointernet as an error crouton when offline.
 */
package usa.radio.fpcradio.Universal.Energia97FM;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.GeneralViews.GViewsListFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItemActivity;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Record.RecordFragment;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.GeneralViewsDM;
import usa.radio.fpcradio.db.URLsDM;
import usa.radio.fpcradio.widgets.InternetAvailability;

/**
 * Takes no arguments; its colors, titles and links come from AppService values and the local
 * databases read in onCreateView.
 */
public class UniversalEnergia2Fragment extends Fragment {
    static String TAG = "App";
    View v;
    /**
     * Link records with "weblink", "openinapp" and "name" keys, loaded in onCreateView and read
     * later by the click handlers, so they are null until the view has been created.
     */
    private HashMap<String, String> webUrl_1, webUrl_2, webUrl_3;
    /**
     * Static, so one loader and one options object are shared by every instance and rebuilt each
     * time a view is created.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;

    /**
     * The titles label the tabs, the ids are category ids passed to openGVCategory, and contatoNo
     * is dialed by the contact tab.
     */
    final String promotionTitle = "PROMOÇÕES";
    final String promotionId = "123";
    final String comercialTitle = "COMERCIAL";
    final String comercialId = "122";
    final String contactTitle = "CONTATO";
    final String contatoNo = "+550000000000";

    /**
     * Ids looked up in the URLs database for the current language: 471 feeds the TV tile, 470 the
     * playlists tile and 472 the replay tile.
     */
    String webUrl_1id = "471";
    String webUrl_2id = "470";
    String webUrl_3id = "472";

    public static UniversalEnergia2Fragment newInstance() {
        return new UniversalEnergia2Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_universal_energia2, container, false);
        MenuActivity.setTitleToolBar(AppService.applicationname, "");
        MenuActivity.showFavoriteIcon(false);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // Failed or empty image URIs show transparent, the view is cleared before each load, and
        // results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        LinearLayout liveLayout = (LinearLayout) v.findViewById(R.id.radioaovivo);
        liveLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Requires a non-empty station list, since get(0) throws IndexOutOfBoundsException
                // otherwise; unlike the other screens opened here, this transaction leaves no
                // back-stack entry.
                AppService.setSelectedStation(AppService.getStationsList().get(0));
                StationFragment fragment = StationFragment.newInstance();
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        });

        LinearLayout playlistsLayout = (LinearLayout) v.findViewById(R.id.playlists);
        //get from URLs db:
        URLsDM db = new URLsDM(App.getContext());
        db.open();
        webUrl_2 = db.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_2id);
        db.close();
        playlistsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebUrl(webUrl_2);
            }
        });

        LinearLayout tvLayout = (LinearLayout) v.findViewById(R.id.tv);
        db.open();
        webUrl_1 = db.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_1id);
        db.close();
        tvLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebUrl(webUrl_1);
            }
        });

        LinearLayout replayLayout = (LinearLayout) v.findViewById(R.id.replay);
        db.open();
        webUrl_3 = db.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_3id);
        db.close();
        replayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebUrl(webUrl_3);
            }
        });

        //social mídia icons
        ImageView call = (ImageView) v.findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSocial("414");
            }
        });
        ImageView facebook = (ImageView) v.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSocial("175");
            }
        });
        ImageView twitter = (ImageView) v.findViewById(R.id.twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSocial("254");
            }
        });
        ImageView instagram = (ImageView) v.findViewById(R.id.instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSocial("256");
            }
        });

        ImageView record = (ImageView) v.findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordFragment fragment = RecordFragment.newInstance("");
                // Added to the back stack, so Back returns to this screen from the recorder.
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) v.findViewById(R.id.social_bar_layout);
        // The header color must be a string Color.parseColor accepts, such as "#1A2B3C" or
        // "#801A2B3C"; a malformed value throws IllegalArgumentException and view creation fails.
        appBarLayout.setBackgroundColor(parseColor(AppService.headerbackground, AppService.blurredbackground.equals("yes")));

        TabLayout tabs = (TabLayout) v.findViewById(R.id.social_tabs);
        // A zero indicator height hides the selection bar, and using headertitle for both normal
        // and selected text makes a selected tab look like the others.
        tabs.setSelectedTabIndicatorHeight(0);
        tabs.setTabTextColors(Color.parseColor(AppService.headertitle), Color.parseColor(AppService.headertitle));

        // List order sets the tab positions (contact 0, promotions 1, commercial 2), which the
        // listener's switch relies on, so reordering these maps means changing the cases too.
        ArrayList<HashMap<String, String>> socialList = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("name", contactTitle);
        // Drawable resource ids are stored as strings and parsed back with Integer.parseInt when
        // the icon is built.
        map.put("image", String.valueOf(R.drawable.energia_phone_2));
        socialList.add(map);

        map = new HashMap<String, String>();
        map.put("name", promotionTitle);
        map.put("image", String.valueOf(R.drawable.energia_promocoes));
        socialList.add(map);

        map = new HashMap<String, String>();
        map.put("name", comercialTitle);
        map.put("image", String.valueOf(R.drawable.energia_commercial));
        socialList.add(map);

        for (int i = 0; i < socialList.size(); i++) {

            TabLayout.Tab tab = tabs.newTab();
            tab.setTag(i);
            tab.setText(socialList.get(i).get("name"));

            Bitmap bitmap = BitmapFactory.decodeResource(
                    App.getContext().getResources(), Integer.parseInt(socialList.get(i).get("image"))
            );

            // Create a drawable object from bitmap
            Drawable d = new BitmapDrawable(App.getContext().getResources(), bitmap);
            // Bounds are in pixels, so the icon keeps a fixed 50 by 50 pixel box whatever the
            // screen density.
            d.setBounds( 0, 0,50, 50);
            tab.setIcon(d);
            // SRC_IN keeps the icon's shape from its alpha and fills it with the header title
            // color, matching the tab text.
            tab.getIcon().setColorFilter(Color.parseColor(AppService.headertitle), PorterDuff.Mode.SRC_IN);


            // Adding the first tab to an empty TabLayout selects it, so contact starts selected;
            // the listener is attached after this loop, so that automatic selection does not dial.
            tabs.addTab(tab);

        }

        // The same switch is repeated in onTabReselected because tapping the already selected tab,
        // such as contact right after the screen opens, fires only the reselect callback.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                switch(tab.getPosition()) {
                    case 1:
                        openGVCategory(promotionId);
                        break;
                    case 2:
                        openGVCategory(comercialId);
                        break;
                    case 0:
                        openPhoneCall(contatoNo);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch(tab.getPosition()) {
                    case 1:
                        openGVCategory(promotionId);
                        break;
                    case 2:
                        openGVCategory(comercialId);
                        break;
                    case 0:
                        openPhoneCall(contatoNo);
                        break;
                }
            }
        });
        return v;
    }

    private int parseColor(String input, boolean dark){
        return Color.parseColor(input);
    }


    private void openSocial(String onlineId){

        ArrayList<HashMap<String, String>> list = AppService.urlsList;

        for (int i = 0; i < list.size();i++){
            // Every entry is expected to carry online_id and weblink; a missing key returns null,
            // and the equals or length call then throws NullPointerException.
            if (list.get(i).get("online_id").equals(onlineId)){
                String url = list.get(i).get("weblink");
                String name = list.get(i).get("name");
                String openinapp = list.get(i).get("openinapp");
                if (url.length() > 0 && !url.startsWith("http")){
                    url = "http://" + url;
                }
                if (url.length()>0){
                    if ((openinapp != null) && openinapp.equals("yes")) {
                        Intent myIntent = new Intent(App.getContext(), WebViewActivity.class);
                        myIntent.putExtra("url", url);
                        myIntent.putExtra("name", name);
                        startActivity(myIntent);
                    } else {
                        if (InternetAvailability.isNetworkAvailable()) {
                            try {
                                Uri uri = Uri.parse(url);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MenuActivity.setCrouton(AppService.nointernet, "error");
                        }
                    }
                }

            }
        }
    }

    /**
     * Same in-app path as the "yes" branch of openWebUrl: replaces the content frame, keeps a
     * back-stack entry, and hides the ad layout while the page shows.
     */
    private void openWebView(String url, String name){
        WebViewFragment fragment = WebViewFragment.newInstance(url, name);
        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        MenuActivity.admob_layout.setVisibility(View.GONE);
    }
    /**
     * Hands the URL to whichever app handles ACTION_VIEW; with none installed, the exception is
     * only printed.
     */
    private void openBrowser(String url){

        try {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * CALL_PHONE is a runtime permission because ACTION_CALL dials without the dialer's
     * confirmation. Without it, this requests the permission with code 0 and returns without
     * dialing, so the call is placed only on a later tap once the permission is granted.
     */
    private void openPhoneCall(String number){
        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.CALL_PHONE
                    },
                    0);
        } else {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike openSocial, no scheme is added: only weblink values starting with "http" are opened
     * externally, and any other value is ignored without a message. An openinapp of "yes" shows
     * the link in a WebViewFragment with a back-stack entry and hides the ad banner. The network
     * check applies only to the external branch.
     */
    public void openWebUrl(HashMap<String, String> weburl) {

        final String web_link = weburl.get("weblink");
        String openinapp = weburl.get("openinapp");
        String name = weburl.get("name");

        if ((openinapp != null) && openinapp.equals("yes")) {
            WebViewFragment fragment = WebViewFragment.newInstance(web_link, name);
            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            MenuActivity.admob_layout.setVisibility(View.GONE);
        } else {
            if (InternetAvailability.isNetworkAvailable()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (web_link != null && web_link.startsWith("http")) {
                            try {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_link));
                                startActivity(myIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                MenuActivity.setCrouton(AppService.nointernet, "error");
            }
        }
    }

    /**
     * Reads the category name for the current language, titles the toolbar with the app name and
     * that name, and stores id as the parent category in AppService before choosing a screen. A
     * category with subcategories opens GViewsListFragment with catid, catname and enabledatetime
     * "no". Otherwise general views are loaded: exactly one item opens GeneralViewsItemActivity
     * directly, while zero items, many items or a null list open GeneralViewsFragment.
     */
    public void openGVCategory(String id) {
        GVCategoriesDM categoriesDM = new GVCategoriesDM(App.getContext());
        categoriesDM.open();
        // The id must exist for the current language, because category.get is called on the result
        // without a null check.
        HashMap<String, String> category = categoriesDM.getCategory(AppService.getLanguageSelection(), id);
        categoriesDM.close();

        String ismap = category.get("ismap");
        String catname = category.get("name");

        MenuActivity.setTitleToolBar(App.getContext().getResources().getString(R.string.app_name), catname);
        MenuActivity.showFavoriteIcon(false);

        AppService.setGvParentCategId(id);

        categoriesDM.open();
        ArrayList<HashMap<String, String>> subcategoriesList = categoriesDM.getInfo(AppService.getLanguageSelection(), id);
        categoriesDM.close();

        // A null subcategory list and an empty one both fall through to the general views branch.
        if ((subcategoriesList != null) && (subcategoriesList.size() > 0)) {
            GViewsListFragment viewsCategoriesFragment = new GViewsListFragment();
            Bundle data = new Bundle();
            data.putString("catid", id);
            data.putString("catname", catname);
            data.putString("enabledatetime", "no");
            viewsCategoriesFragment.setArguments(data);
            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, viewsCategoriesFragment).addToBackStack(null).commit();
        } else {
            //get general views for display
            GeneralViewsDM generalViewsDM = new GeneralViewsDM(App.getContext());
            generalViewsDM.open();
            ArrayList<GeneralViewsItem> list = generalViewsDM.getInfo(AppService.getLanguageSelection());
            generalViewsDM.close();

            if ((list != null) && (list.size() == 1)) {
                //open directly this, without displaying the views list
                Intent intent = new Intent(App.getContext(), GeneralViewsItemActivity.class);
                // putExtra only accepts this item because GeneralViewsItem is Serializable or
                // Parcelable; the category id goes along with it.
                intent.putExtra("list", list.get(0));
                //get the parent id category:
                intent.putExtra("categoryId", id);
                startActivity(intent);
            }else {
                //display general views list
                GeneralViewsFragment generalViewsFragment = GeneralViewsFragment.newInstance(id, "", catname, AppService.enabledatetime);
                MenuActivity.fm.beginTransaction().replace(R.id.content_frame, generalViewsFragment).addToBackStack(null).commit();
            }
        }
    }



}
