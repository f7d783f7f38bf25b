/*
 * Builds a home screen for one radio station: it inflates a layout, styles it from the colours and
 * logo held in AppService, and wires each tile, icon and tab to a destination. Most taps swap a
 * new fragment into MenuActivity.fm's content_frame, and most of those swaps go onto the back
 * stack. Others start an outside activity: a browser, a dialer or an in-app web view. openSocial
 * finds its links in AppService.urlsList by online id. openGVCategory reads a category and its
 * entries from the local database and picks a list fragment, a single item activity or a general
 * views fragment.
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
import usa.radio.fpcradio.widgets.InternetAvailability;

/**
 * Fragment for the station's landing page. Its state is set up in onCreateView and used by the
 * click listeners created there.
 */
public class UniversalEnergiaFragment extends Fragment {

    /**
     * Static and shared by every instance; nothing shown here reads it.
     */
    static String TAG = "App";
    View view;
    /**
     * Static, so each new view replaces the loader and options used by earlier instances.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;

    /**
     * Opened through openBrowser in an external app, not inside the app.
     */
    String playlistsLink = "http://links.example/api/station/redirect/share?id=%5B%220000000000000%22%5D&pack=com.example.radio";
    /**
     * Opened in-app through openWebView, unlike the two links around it.
     */
    String tvLink = "https://tv.example/";
    String replayLink = "http://replay.example/replay/?app";

    public static UniversalEnergiaFragment newInstance() {
        return new UniversalEnergiaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.fragment_universal_energia, container, false);

        //Set toolbar title
        MenuActivity.setTitleToolBar(AppService.applicationname, "");
        MenuActivity.showFavoriteIcon(false);

        imageLoader = ImageLoader.getInstance();
        // Runs again on every onCreateView, on the ImageLoader singleton, with the application
        // context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        // Failed loads and empty URIs both show a transparent colour, so a missing logo leaves a
        // blank space rather than a placeholder.
        options = new DisplayImageOptions.Builder().showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();

        //Logo
        ImageView menuImg = (ImageView) view.findViewById(R.id.logoImg);
        // Loads the logo URL from AppService, using the memory and disk caches set in options.
        imageLoader.displayImage(AppService.logo, menuImg, options);

        //Radio a vivo listener
        LinearLayout radioaovivo = (LinearLayout) view.findViewById(R.id.radioaovivo);
        radioaovivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Set Selected Station to the first in the array
                AppService.setSelectedStation(AppService.getStationsList().get(0));

                //Go Station fragment page
                Fragment fragment = StationFragment.newInstance();
                // Unlike the other navigations here, this replace is not added to the back stack,
                // so Back does not return to this screen.
                MenuActivity.fm.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commit();
            }
        });

        //playlists listener
        LinearLayout playlists = (LinearLayout) view.findViewById(R.id.playlists);
        playlists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through openBrowser, which skips the network check done in openSocial.
                openBrowser(playlistsLink);
            }
        });

        //tv listener
        LinearLayout tv = (LinearLayout) view.findViewById(R.id.tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name is passed, so the web view fragment gets no title text.
                openWebView(tvLink, "");
            }
        });

        //replay listener
        LinearLayout replay = (LinearLayout) view.findViewById(R.id.replay);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser(replayLink);
            }
        });

        //Social Bar

        //Phone
        ImageView call = (ImageView) view.findViewById(R.id.call);
        // Each social icon passes a fixed id that openSocial matches against the "online_id" field
        // of AppService.urlsList; if nothing matches, the tap does nothing.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open social link
                openSocial("414");
            }
        });

        //facebook
        ImageView facebook = (ImageView) view.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open social link
                openSocial("175");
            }
        });

        //twitter
        ImageView twitter = (ImageView) view.findViewById(R.id.twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open social link
                openSocial("254");
            }
        });

        //Instagram
        ImageView instagram = (ImageView) view.findViewById(R.id.instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open social link
                openSocial("256");
            }
        });

        //Listener to the Record Button
        ImageView record = (ImageView) view.findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty string is passed to RecordFragment.newInstance, and the fragment is put
                // on the back stack.
                Fragment fragment = RecordFragment.newInstance("");
                MenuActivity.fm.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });


        //Social bar background
        AppBarLayout social_bar_layout = (AppBarLayout) view.findViewById(R.id.social_bar_layout);
        // Color.parseColor throws IllegalArgumentException for a string it can't read, so
        // headerbackground must be a valid colour string such as "#RRGGBB". The blur flag goes to
        // parseColor, which then returns the same plain colour either way.
        social_bar_layout.setBackgroundColor(parseColor(AppService.headerbackground, AppService.blurredbackground.equals("yes")));

        //Social tabs
        TabLayout social_tabs = (TabLayout) view.findViewById(R.id.social_tabs);

        // A height of zero hides the selected-tab underline, so these tabs look like buttons.
        social_tabs.setSelectedTabIndicatorHeight(0); //Hide Indicator underline
        //Set colors
        social_tabs.setTabTextColors(Color.parseColor(AppService.headertitle), Color.parseColor(AppService.headertitle));

        final String promotionTitle = "PROMOÇÕES";
        final String promotionId = "123";
        final String comercialTitle = "COMERCIAL";
        final String comercialId = "122";
        final String contactTitle = "CONTATO";
        // Dialled with ACTION_CALL by openPhoneCall when tab 0 is activated.
        final String contatoNo = "+551100000000";

        // The order of this list sets the tab positions that the switch statements below depend
        // on: 0 is contact, 1 is promotions, 2 is commercial.
        ArrayList<HashMap<String, String>> socialList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", contactTitle);
        // The drawable resource id is stored as a string so it fits the String map, and is parsed
        // back to an int when the tab is built.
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

        //Add Tabs
        for (int i = 0; i < socialList.size(); i++) {

            //Add Tab
            TabLayout.Tab tab = social_tabs.newTab();
            // The tag records the index, but the listeners below switch on getPosition instead.
            tab.setTag(i);

            //Set text title
            tab.setText(socialList.get(i).get("name"));

            //Set icon

            String iconuri = socialList.get(i).get("image");

            // Turns the stored string back into a resource id. For example, the promotions entry
            // yields the id of R.drawable.energia_promocoes, which is then decoded into a Bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), Integer.parseInt(iconuri));
            Drawable drawable = new BitmapDrawable(App.getContext().getResources(), bitmap);
            // Fixes the icon at 50 by 50 pixels whatever the bitmap's real size.
            drawable.setBounds(0, 0, 50, 50);

            tab.setIcon(drawable);

            //Set icon color filter
            tab.getIcon().setColorFilter(Color.parseColor(AppService.headertitle), PorterDuff.Mode.SRC_IN);

            social_tabs.addTab(tab);
        }


        // The listener is added after the tabs. TabLayout auto-selects the first tab it receives,
        // and adding the listener first would turn that automatic selection into a phone call on
        // load.
        social_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Uses the tab's position to pick an action, so the position-to-action mapping
                // must follow the order of socialList.
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        openPhoneCall(contatoNo);
                        break;
                    case 1:
                        openGVCategory(promotionId);
                        break;
                    case 2:
                        openGVCategory(comercialId);
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Open the same as on select
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        openPhoneCall(contatoNo);
                        break;
                    case 1:
                        openGVCategory(promotionId);
                        break;
                    case 2:
                        openGVCategory(comercialId);
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    /**
     * Parse color
     */
    private int parseColor(String color, boolean isBlur) {
        return Color.parseColor(color);
    }

    /**
     * Looks up every entry in AppService.urlsList whose "online_id" equals onlineId. The loop does
     * not stop at the first match, so each matching entry launches its own activity.
     */
    private void openSocial(String onlineId) {
        ArrayList<HashMap<String, String>> list = AppService.urlsList;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("online_id").equals(onlineId)) {
                String link = list.get(i).get("weblink");
                String name = list.get(i).get("name");
                String openinapp = list.get(i).get("openinapp");
                if (link.length() > 0 && !link.startsWith("http")) {
                    link = "http://" + link;
                }
                // An empty weblink is skipped, so that entry opens nothing.
                if (link.length() > 0) {
                    // "openinapp" is compared only when present; a missing value counts as not
                    // "yes" and goes to the external browser.
                    if (openinapp != null && openinapp.equals("yes")) {
                        //Open the web link in the app
                        Intent webViewActivity = new Intent(App.getContext(), WebViewActivity.class);
                        webViewActivity.putExtra("url", link);
                        webViewActivity.putExtra("name", name);
                        startActivity(webViewActivity);
                    } else {
                        //Open the web link in the external browser
                        if (InternetAvailability.isNetworkAvailable()) {
                            try {
                                //Open the weblink in a new browser
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // With no app to handle the link, the error is only printed and
                                // the tap does nothing.
                                e.printStackTrace();
                            }
                        } else {
                            //Show alert that no internet is available
                            MenuActivity.setCrouton(AppService.nointernet, "error");
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes a WebViewFragment onto the back stack and then hides MenuActivity's ad layout while
     * the web view is shown.
     */
    private void openWebView(String link, String name) {
        Fragment fragment = WebViewFragment.newInstance(link, name);
        MenuActivity.fm.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
        MenuActivity.admob_layout.setVisibility(View.GONE);
    }

    /**
     * Starts an ACTION_VIEW intent with no network check; if no app can handle the URI, the error
     * is only printed.
     */
    private void openBrowser(String link) {
        try {
            //Open the weblink in a new browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openPhoneCall(String contactNo) {

        // ACTION_CALL needs the CALL_PHONE runtime permission. If it is not granted yet, this
        // method only asks for it, with request code 0, and places no call, so the tab must be
        // activated again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    0);
        } else {
            //You already have permission
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Builds a "tel:" URI, so "+551100000000" becomes "tel:+551100000000" and the
                // number is dialled directly.
                intent.setData(Uri.parse("tel:" + contactNo));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Open a web link
     */
    public void openWebUrl(final HashMap<String, String> item) {

        final String weblink = item.get("weblink");
        String openinapp = item.get("openinapp");
        String name = item.get("name");

        // When openinapp is "yes", it opens the link in an in-app WebViewFragment and hides the ad
        // layout, the same as openWebView.
        if (openinapp != null && openinapp.equals("yes")) {
            Fragment fragment = WebViewFragment.newInstance(weblink, name);
            MenuActivity.fm.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();
            MenuActivity.admob_layout.setVisibility(View.GONE);
        } else {
            if (InternetAvailability.isNetworkAvailable()) {
                // The browser intent is started from a new thread. The "http" prefix check inside
                // it means links without a scheme, or a null link, open nothing.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (weblink != null && weblink.startsWith("http")) {
                            try {
                                //Open the weblink in a new browser
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            } else {
                //Show alert that no internet is available
                MenuActivity.setCrouton(AppService.nointernet, "error");
            }
        }
    }

    /**
     * Open the given general views category
     */
    public void openGVCategory(String categoryid) {

        // The same GVCategoriesDM is opened and closed around each query, so the database is not
        // held open between the two reads.
        GVCategoriesDM dm = new GVCategoriesDM(App.getContext());
        dm.open();
        // Reads the category for the current language. Its "ismap" value is read below but does
        // not affect which screen is shown.
        HashMap<String, String> categoryObj = dm.getCategory(AppService.getLanguageSelection(), categoryid);
        dm.close();

        //Show category info
        String ismap = categoryObj.get("ismap");
        String name = categoryObj.get("name");

        //Set toolbar title
        MenuActivity.setTitleToolBar(App.getContext().getResources().getString(R.string.app_name), name);
        MenuActivity.showFavoriteIcon(false);

        // Stores the category id in AppService as the parent category before any of the screens
        // below is opened.
        AppService.setGvParentCategId(categoryid);

        dm.open();
        // Reads the category's entries for the current language; a non-empty result is shown as a
        // list in GViewsListFragment.
        ArrayList<HashMap<String, String>> list = dm.getInfo(AppService.getLanguageSelection(), categoryid);
        dm.close();

        //Verify if exists a directory list GVList
        if (list != null && list.size() > 0) {
            Fragment fragment = new GViewsListFragment();
            Bundle args = new Bundle();
            args.putString("catid", categoryid);
            args.putString("catname", name);
            fragment.setArguments(args);
            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        } else {

            GeneralViewsDM dmGV = new GeneralViewsDM(App.getContext());
            dmGV.open();
            // Reads general view items by language only. Exactly one result opens that item
            // directly; zero or several results go to GeneralViewsFragment.
            ArrayList<GeneralViewsItem> list_gvolist = dmGV.getInfo(AppService.getLanguageSelection());
            dmGV.close();
            //Verify if only exists one view to jump directly to it
            if (list_gvolist != null && list_gvolist.size() == 1) {

                Intent genViewsIntent = new Intent(App.getContext(), GeneralViewsItemActivity.class);
                // Passes the single GeneralViewsItem as an intent extra, so GeneralViewsItem must
                // be a Parcelable or Serializable type.
                genViewsIntent.putExtra("list", list_gvolist.get(0));
                genViewsIntent.putExtra("categoryId", categoryid);
                startActivity(genViewsIntent);

            } else {
                // Passes the category id and name along with an empty second argument and the flag
                // "yes", and adds the fragment to the back stack.
                Fragment fragment = GeneralViewsFragment.newInstance(categoryid, "", name, "yes");
                MenuActivity.fm.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }

    }

}
