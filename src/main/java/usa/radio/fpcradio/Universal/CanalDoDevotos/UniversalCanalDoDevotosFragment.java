/*
 * Builds a profile-style screen from static configuration in AppService: an auto-advancing image
 * slider of related general views with a caption, a vertical list of contact entries and links, a
 * horizontal tab strip of links, and a single link box. onCreateView does all the wiring in that
 * order, reading universalInfo, generalViewsList and urlsList. The slider state is shared through
 * the static fields sliderArray and current_position: the Timer, the page-change listener, the
 * pager adapter and setSliderItem all read or write them. onDestroyView and onDestroy cancel the
 * timer and reset the position so a later instance starts clean.
 */
package usa.radio.fpcradio.Universal.CanalDoDevotos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.Universal.UniversalSliderFragment;
import usa.radio.fpcradio.Universal.UniversalUrlsAdapter;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.widgets.InternetAvailability;

/**
 * Canal Do Devotos Universal Template Fragment
 */
public class UniversalCanalDoDevotosFragment extends Fragment{
    static String TAG = App.class.getSimpleName();
    ViewPager slider;
    View view;
    TextView title;
    /**
     * Used both as the first delay and as the repeat period of the slider timer, in milliseconds.
     */
    int interval = 10000; // 10 Seconds
    static ImageLoader imageLoader;
    private Timer timer;
    public static UniversalCanalDoDevotosFragment newInstance() {
        return new UniversalCanalDoDevotosFragment();
    }
    /**
     * Static, so it outlives the instance; it is reset in onCreateView, onDestroyView and
     * onDestroy.
     */
    static int current_position;
    ArrayList<HashMap<String,String>> urlsList;
    ProfilerSliderAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Static list handed to every slider page through the adapter; rebuilt on each onCreateView.
     */
    public static ArrayList<HashMap<String,String>> sliderArray;
    static DisplayImageOptions options;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profiler, container, false);
        MenuActivity.setTitleToolBar(AppService.applicationname,"");
        MenuActivity.showFavoriteIcon(false);
        slider = (ViewPager)view.findViewById(R.id.slider);
        AppBarLayout layout = (AppBarLayout) view.findViewById(R.id.social_bar_layout);

        final TabLayout tabLayout = (TabLayout)view.findViewById(R.id.social_tabs);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(Color.parseColor(AppService.maintitle), Color.parseColor(AppService.maintitle));

        title = (TextView)view.findViewById(R.id.title);

        // The loader is a process-wide singleton kept in a static field, and later image calls in
        // this class go through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        // Failed loads and empty URIs show a transparent color, the target view is cleared before
        // each load, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.mainLnr);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // color field read from AppService must be a valid color string such as "#RRGGBB".
        mainLayout.setBackgroundColor(Color.parseColor(AppService.itembackground));

        HashMap<String, String> universalInfo = AppService.universalInfo;

        // Hide image titles unless they are enabled
        String showImageTitles = universalInfo.get("enableimagetitles");
        // The caption is hidden when the key is missing or equals "no"; any other value, "yes"
        // included, leaves it visible.
        if(showImageTitles != null) {
            if (showImageTitles.equals("no")) {
                title.setVisibility(View.GONE);
            }
        }else{
            title.setVisibility(View.GONE);
        }

        // The static position may still hold a value from an earlier instance, so the slider is
        // forced back to the first page here.
        current_position = 0;

        ImageView logo = (ImageView)view.findViewById(R.id.logo);
        String logo_image = AppService.logo;
        // The logo and its background color are only set when a non-empty logo path exists.
        if(logo_image!=null&&logo_image.length()>0) {
            logo.setBackgroundColor(Color.parseColor(AppService.logobackground));
            imageLoader.displayImage(logo_image, logo, options);
        }

        ArrayList<GeneralViewsItem> general_views_list = AppService.generalViewsList;

        sliderArray = new ArrayList<>();

        if(general_views_list.size()>0){
            // Slides follow the order of the comma-separated ids in the "related" entry, not the
            // order of the general views list. For example, "5,2" against views with ids 2 and 5
            // yields the slide for 5 first, then 2. An id listed twice produces two slides, and
            // ids with no matching view are skipped. The entry must be present whenever the list
            // is non-empty, since split is called on it directly.
            String[] related = universalInfo.get("related").split(",");
            for(int i=0;i<related.length;i++){
                for(int j=0;j<general_views_list.size();j++){
                    if(related[i].equals(general_views_list.get(j).getId())){
                        HashMap<String, String> item = new HashMap<>();
                        item.put("image",AppService.getAppDomain()+general_views_list.get(j).getImage());
                        item.put("title",general_views_list.get(j).getTitle());
                        item.put("id", general_views_list.get(j).getId());
                        sliderArray.add(item);
                    }
                }
            }
            // With no matching views the pager gets no adapter, timer or listener, so the slider
            // stays empty.
            if(sliderArray.size() > 0) {
                adapter = new ProfilerSliderAdapter(getChildFragmentManager());
                CircleIndicator indicatorCircle = (CircleIndicator)view.findViewById(R.id.indicator);
                slider.setAdapter(adapter);
                indicatorCircle.setViewPager(slider);
                slider.setCurrentItem(current_position);
                // The page-change listener is attached only further down, so the caption of the
                // first slide has to be set by this direct call.
                setSliderItem(current_position);
                timer = new Timer();
                // TimerTask runs on a background thread, so the page change is posted to the UI
                // thread, where the ViewPager must be updated.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wraps from the last slide back to the first. With 3 slides the
                                // positions go 0, 1, 2, 0, and so on. The caption then follows
                                // through onPageSelected.
                                if (current_position == sliderArray.size() - 1) {
                                    current_position = 0;
                                } else {
                                    current_position = current_position + 1;
                                }
                                slider.setCurrentItem(current_position);
                            }
                        });
                    }
                }, interval, interval);
                slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the shared position in step with manual swipes, so the timer
                        // continues from the page the user chose.
                        current_position = position;
                        setSliderItem(current_position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }

        // Social Media Section
        urlsList = AppService.urlsList;

        // Holds the contact entries (phone, email, location, in that order, each only when
        // non-empty) followed by the social links. The click handler reads entries from this list
        // by position.
        final ArrayList<HashMap<String,String>> verticalurlsList = new ArrayList<>();

        String phone = universalInfo.get("phone");
        if(phone!=null&&phone.length()>0) {
            HashMap<String, String> item = new HashMap<>();
            item.put("type","phone");
            item.put("value",phone);
            verticalurlsList.add(item);
        }

        String email = universalInfo.get("email");
        if(email!=null&&email.length()>0) {
            HashMap<String, String> item = new HashMap<>();
            item.put("type","email");
            item.put("value",email);
            verticalurlsList.add(item);
        }

        String location = universalInfo.get("location");
        if(location!=null&&location.length()>0) {
            HashMap<String, String> item = new HashMap<>();
            item.put("type","location");
            item.put("value",location);
            verticalurlsList.add(item);
        }

        // The "enablesocial" entry is compared directly, so it must be present in universalInfo.
        if(universalInfo.get("enablesocial").equals("yes")) {
            if (urlsList != null && urlsList.size() > 0) {
                // Links are appended in the order of the ids in "vertical_urls", matched against
                // each link's "online_id"; every link sharing an id is added.
                String[] related = universalInfo.get("vertical_urls").split(",");
                for (int i = 0; i < related.length; i++) {
                    for (int j = 0; j < urlsList.size(); j++) {
                        if (related[i].equals(urlsList.get(j).get("online_id"))) {
                            verticalurlsList.add(urlsList.get(j));
                        }
                    }
                }
            }
        }
        ListView socialMediaListView =(ListView)view.findViewById(R.id.vertical_urls);
        UniversalUrlsAdapter adapterUrls = new UniversalUrlsAdapter(App.getContext(),R.layout.universal_urls_row, verticalurlsList);
        socialMediaListView.setAdapter(adapterUrls);
        socialMediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,String> item = verticalurlsList.get(position);
                String type = item.get("type");
                String value = item.get("value");
                // Entries whose "type" is none of phone, email or location, such as the links
                // copied from urlsList, fall through to the final link branch.
                if(type!=null&&type.equals("phone")){
                    // ACTION_CALL needs CALL_PHONE. When it is not yet granted, only the
                    // permission request is made (request code 0) and no call is placed, so the
                    // user has to tap again after granting.
                    if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                0);
                    }else {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + value));
                            startActivity(callIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                }else if(type!=null&&type.equals("email")){
                    try{
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_EMAIL,new String[]{value});
                        // The message/rfc822 type narrows the chooser to apps that handle email;
                        // EXTRA_EMAIL expects an array of addresses.
                        i.setType("message/rfc822");
                        startActivity(i);
                    }catch (android.content.ActivityNotFoundException anfe){
                        anfe.printStackTrace();
                    }
                }else if(type!=null&&type.equals("location")){
                    // The stored value is parsed as-is, so it must already be a URI string a map
                    // or browser app can resolve.
                    Uri geoLocation = Uri.parse(value);
                    Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
                    try{
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }else{
                    String openinapp = item.get("openinapp");
                    final String name = item.get("name");
                    final String weblink = item.get("weblink");
                    // Links flagged "openinapp" = "yes" open in WebViewActivity with "url" and
                    // "name" extras. Any other link goes to an external ACTION_VIEW, but only when
                    // the network is available and the link starts with "http"; otherwise nothing
                    // opens.
                    if(openinapp!=null&&openinapp.equals("yes")){
                        Intent i = new Intent(App.getContext(), WebViewActivity.class);
                        i.putExtra("url", weblink);
                        i.putExtra("name",name);
                        startActivity(i);
                    }else{
                        if(InternetAvailability.isNetworkAvailable()) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (weblink != null && weblink.startsWith("http")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                                        startActivity(intent);
                                    }
                                }
                            });
                            thread.start();
                        }else{
                            // Without a connection, the nointernet message is shown as an error
                            // crouton instead of opening the link.
                            MenuActivity.setCrouton(AppService.nointernet,"error");
                        }
                    }
                }

            }
        });

        // Builds the horizontal tab strip from "horizontal_urls" in the same id-matching way as
        // the vertical list. Each tab's tag carries the link's online_id, which tabAction later
        // uses to find the link again.
        if(universalInfo.get("enablesocial").equals("yes")) {
            tabLayout.setBackgroundColor(Color.TRANSPARENT);
            layout.setBackgroundColor(Color.parseColor(AppService.mainbackground));
            if (urlsList != null && urlsList.size() > 0) {
                String[] related = universalInfo.get("horizontal_urls").split(",");
                for (int i = 0; i < related.length; i++) {
                    for (int j = 0; j < urlsList.size(); j++) {
                        if (related[i].equals(urlsList.get(j).get("online_id"))) {
                            String name = urlsList.get(j).get("name");
                            String image = urlsList.get(j).get("image");
                            final TabLayout.Tab item = tabLayout.newTab();
                            item.setTag(urlsList.get(j).get("online_id"));
                            item.setText(name);
                            ImageSize imageSize = new ImageSize(50, 50);
                            // NonViewAware loads the bitmap at 50x50 with crop scaling without
                            // binding it to a view, so the result can be turned into a tab icon.
                            NonViewAware imageViewAware = new NonViewAware(imageSize, ViewScaleType.CROP);
                            imageLoader.displayImage(AppService.getAppDomain() + image, imageViewAware, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Drawable d = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                                    d.setBounds(0, 0, 50, 50);
                                    // The tab is added before its icon arrives, so icons appear
                                    // asynchronously. SRC_IN tints the icon fully with the title
                                    // color while keeping its shape.
                                    item.setIcon(d);
                                    item.getIcon().setColorFilter(Color.parseColor(AppService.maintitle), PorterDuff.Mode.SRC_IN);
                                }
                            });
                            tabLayout.addTab(item);
                        }
                    }
                }
            } else {
                // With no links available, the bar is shrunk to one pixel rather than removed.
                float height = 1;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.height = (int) height;
                layout.setLayoutParams(params);
            }
            // TabLayout selects the first tab it receives, so attaching the listener only after
            // the tabs are added keeps that automatic selection from firing a link. Tapping the
            // already-selected tab then arrives as a reselect, which runs the same action.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabAction(tab.getTag().toString());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    tabAction(tab.getTag().toString());
                }
            });

            // 55 dp converted to pixels for this display. It is applied only when links exist, so
            // the one-pixel height set above stays otherwise.
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, App.getContext().getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            if (urlsList != null && urlsList.size() > 0) params.height = (int) height;
            layout.setLayoutParams(params);
        }else{
            // With social links disabled, the bar is collapsed to one pixel.
            float height = 1;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.height = (int) height;
            layout.setLayoutParams(params);
        }

        // Link Box Section
        String linkUrl = universalInfo.get("link");
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.link);
        ImageView linkImageView = (ImageView) view.findViewById(R.id.link_icon);
        TextView linkTitle = (TextView) view.findViewById(R.id.link_title);
        // The link box is shown only when the "link" entry is non-empty; otherwise the whole box
        // is hidden.
        if(linkUrl!=null&&linkUrl.length()>0) {
            String link = universalInfo.get("link");
            final String openinapp = universalInfo.get("openinapp");
            if (link != null && link.length() > 0) {
                final String website = universalInfo.get("link");
                final String title = universalInfo.get("title");
                linkTitle.setText(title);
                linkTitle.setTextSize(16);
                linkTitle.setTypeface(App.font_bold);
                String logoImage = AppService.getAppDomain() + universalInfo.get("image");
                // The icon URL is the app domain plus the "image" entry, passed through
                // AppService.splitIcon with the current theme before loading.
                String finalLogoImage = AppService.splitIcon(logoImage, AppService.maintheme);
                imageLoader.displayImage(finalLogoImage, linkImageView, options);
                linearLayout.setBackgroundColor(Color.parseColor(AppService.mainbackground));
                linkTitle.setTextColor(Color.parseColor(AppService.maintitle));


                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks follow the same rule as the vertical links: open in the in-app
                        // WebView when "openinapp" is "yes", otherwise open an external http(s)
                        // link when online, or show the no-internet crouton.
                        if (openinapp != null && openinapp.equals("yes")) {
                            Intent i = new Intent(App.getContext(), WebViewActivity.class);
                            i.putExtra("url", website);
                            i.putExtra("name", title);
                            startActivity(i);
                        } else {
                            if (InternetAvailability.isNetworkAvailable()) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (website != null && website.startsWith("http")) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                                            startActivity(intent);
                                        }
                                    }
                                });
                                thread.start();
                            } else {
                                MenuActivity.setCrouton(AppService.nointernet, "error");
                            }
                        }
                    }
                });

            }

        }else{
            linearLayout.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * A state-saving pager adapter whose page count and content come from the static sliderArray,
     * so that list must not change while the pager is showing.
     */
    private class ProfilerSliderAdapter extends FragmentStatePagerAdapter {
        public ProfilerSliderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return sliderArray.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its index and the whole list, and picks its own entry from them.
            return UniversalSliderFragment.newInstance(position, sliderArray);
        }
    }
    /**
     * pos must be a valid index into sliderArray. The caption's colors, size and bold font are set
     * again on every call, together with the slide's title.
     */
    private void setSliderItem(int pos) {
        HashMap<String,String> item = sliderArray.get(pos);
        title.setBackgroundColor(Color.parseColor(AppService.itembackground));
        title.setTextColor(Color.parseColor(AppService.itemtitle));
        title.setTextSize(16);
        title.setTypeface(App.font_bold);
        title.setText(item.get("title"));

    }

    /**
     * Scans urlsList for links whose "online_id" equals the tab tag and acts on each match.
     */
    private void tabAction(String id) {
        for (int j = 0; j < urlsList.size(); j++) {
            if (id.equals(urlsList.get(j).get("online_id"))) {
                final String weblink = urlsList.get(j).get("weblink");
                String name = urlsList.get(j).get("name");
                String openinapp = urlsList.get(j).get("openinapp");
                // For the id "362", the first station in the stations list is selected, and the
                // main content frame is replaced with a StationFragment instead of opening the
                // link.
                if (id.equals("362")) {
                    AppService.setSelectedStation(AppService.getStationsList().get(0));
                    Fragment fragment = StationFragment.newInstance();
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
                } else {
                    // Other ids are handled like the list links: in-app WebView when "openinapp"
                    // is "yes", otherwise an external http(s) link when online, or the no-internet
                    // crouton.
                    if (openinapp != null && openinapp.equals("yes")) {
                        Intent i = new Intent(App.getContext(), WebViewActivity.class);
                        i.putExtra("url", weblink);
                        i.putExtra("name", name);
                        startActivity(i);
                    } else {
                        if (InternetAvailability.isNetworkAvailable()) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (weblink != null && weblink.startsWith("http")) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                                        startActivity(i);
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            MenuActivity.setCrouton(AppService.nointernet, "error");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        current_position = 0;
        // purge drops cancelled tasks and cancel stops the timer thread. Nulling the field means
        // the matching check in onDestroy skips a second cancel.
        if(timer!= null){
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the reset from onDestroyView, so the static position and the timer are cleared
        // even on a path that reaches onDestroy directly.
        current_position = 0;
        if(timer!= null){
            timer.purge();
            timer.cancel();
            timer = null;
        }

    }

}
