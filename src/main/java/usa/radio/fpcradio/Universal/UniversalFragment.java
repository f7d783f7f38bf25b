/*
 * Builds a profile-style screen from the configuration held in AppService: a logo, an
 * auto-advancing image slider of related general views, a vertical list of contact and social
 * links, an optional horizontal tab bar of more links, and a single link button at the bottom.
 * onCreateView does all the wiring in one pass. It reads universalInfo keys such as related,
 * vertical_urls and horizontal_urls as comma-separated id lists and matches them against
 * AppService.generalViewsList or AppService.urlsList. The slide index lives in the static
 * current_position, which the timer task, the page-change listener and setSliderItem all share.
 * Link taps either open WebViewActivity when openinapp is yes, or pass an http URL to an
 * ACTION_VIEW intent after a network check.
 */
package usa.radio.fpcradio.Universal;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.widgets.InternetAvailability;

/**
 * Fragment whose whole layout, data matching and listeners are set up in onCreateView; the
 * teardown callbacks only reset the slider state.
 */
public class UniversalFragment extends Fragment {
    View view;
    ViewPager slider;
    /**
     * Index of the slide shown. It is static, so every instance shares it, and it holds its value
     * between views until onDestroyView or onDestroy set it back to 0.
     */
    static int current_position;
    /**
     * Auto-advance timer, created only when the slider has at least one slide; it stays null
     * otherwise and after teardown.
     */
    private Timer timer;
    /**
     * Delay in milliseconds before the first auto-advance and also between later ones.
     */
    int interval = 10000;
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    static String TAG = "App";
    TextView title;
    ProfilerSliderAdapter adapter;

    /**
     * Slides built from the related ids. Each map holds image (a domain-prefixed URL), title and
     * id. It is public static and rebuilt on every onCreateView, and the pager adapter and
     * setSliderItem read it by index.
     */
    public static ArrayList<HashMap<String,String>> sliderArray;
    /**
     * Taken from AppService.urlsList; its maps are looked up by their online_id key for both link
     * lists and in tabAction.
     */
    ArrayList<HashMap<String,String>> urlsList;

    public static UniversalFragment newInstance() {
        return new UniversalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_profiler, container, false);
        MenuActivity.setTitleToolBar(AppService.applicationname,"");
        MenuActivity.showFavoriteIcon(false);

        slider = (ViewPager) view.findViewById(R.id.slider);
        AppBarLayout appBarLayout = (AppBarLayout)view.findViewById(R.id.social_bar_layout);
        TabLayout tabLayout = (TabLayout)view.findViewById(R.id.social_tabs);
        tabLayout.setSelectedTabIndicatorHeight(0);//remove background underline
        tabLayout.setTabTextColors(Color.parseColor(AppService.maintitle),Color.parseColor(AppService.maintitle));

        title = (TextView)view.findViewById(R.id.title);

        //Image Loader
        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader singleton is set up with default settings before any displayImage
        // call below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // Failed or empty image URIs show a transparent color. Images are cached in memory and on
        // disk, and each view is cleared before a new load.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        RelativeLayout mainlnr = (RelativeLayout)view.findViewById(R.id.mainLnr);
        mainlnr.setBackgroundColor(Color.parseColor(AppService.itembackground));

        HashMap<String,String> info = AppService.universalInfo;
        String enable_title = info.get("enableimagetitles");
        // Titles stay visible only when enableimagetitles is present and not no; a missing key
        // hides them.
        if(enable_title == null || enable_title.equals("no")){
           title.setVisibility(View.GONE);
        }






        // Reset before the slider is built, so a new view starts on the first slide even if an
        // earlier instance left the static index elsewhere.
        current_position = 0;
        ImageView logo = (ImageView)view.findViewById(R.id.logo);
        String logo_path = AppService.logo;
        // A null or empty logo path leaves the logo view untouched, with neither a background
        // color nor an image.
        if(logo_path != null && logo_path.length() > 0){
            logo.setBackgroundColor(Color.parseColor(AppService.logobackground));
            imageLoader.displayImage(logo_path,logo, options);
        }


        //Slider --------------------------------------------------
        ArrayList<GeneralViewsItem> list = AppService.generalViewsList;
        // Recreated on each view so that slides from an earlier creation do not pile up.
        sliderArray = new ArrayList<>();
        if(list.size()>0) {
            // related is a comma-separated id list, for example 4,9. Slides follow the order of
            // this list, not of generalViewsList. An id that matches several items adds one slide
            // per match, and an unmatched id adds none.
            String[] general_ids = info.get("related").split(",");

            for(int a = 0; a < general_ids.length; a++){
                for(int b = 0; b < list.size(); b++){
                    if(general_ids[a].equals(list.get(b).getId())){
                        HashMap<String, String> temp = new HashMap();
                        // Stored image paths are relative, so the app domain is put in front of
                        // them here.
                        temp.put("image", AppService.getAppDomain() + list.get(b).getImage());
                        temp.put("title", list.get(b).getTitle());
                        temp.put("id", list.get(b).getId());
                        sliderArray.add(temp);
                    }
                }
            }

            // With no slides the pager, indicator and timer are never set up, so timer stays null.
            if(sliderArray.size() > 0) {
                adapter = new ProfilerSliderAdapter(getChildFragmentManager());
                CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
                slider.setAdapter(adapter);
                circleIndicator.setViewPager(slider);
                // The page-change listener is only added further down, so the first slide's title
                // is set here directly.
                slider.setCurrentItem(current_position);
                setSliderItem(current_position);

                // Auto start of viewpager
                timer = new Timer();
                // Runs on the Timer's own background thread, first after interval ms and then
                // every interval ms, so the page change is posted to the UI thread. When the
                // fragment is detached, getActivity returns null and that tick is skipped.
                timer.schedule(new TimerTask() {
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Wraps from the last slide back to the first: with 3 slides the
                                // index goes 0, 1, 2, 0.
                                if (current_position == sliderArray.size() - 1) {
                                    current_position = 0;
                                } else {
                                    current_position++;
                                }
                                // Moving the pager fires onPageSelected, which updates the title.
                                slider.setCurrentItem(current_position);
                            }
                        });
                    }
                }, interval, interval);

                slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the static index in step with manual swipes, so the next timer
                        // tick moves on from the slide the user chose.
                        current_position = position;
                        setSliderItem(current_position);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                });
            }

        }

        //Vertical Urls
        urlsList = AppService.urlsList;
        // Rows for the vertical list, in the order phone, email, location, then the matched social
        // links. Contact rows use the keys type and value, while social rows are the url maps
        // themselves and have no type key.
        final ArrayList<HashMap<String,String>> verticalurlsList = new ArrayList<>();

        String phone = info.get("phone");
        // Each contact row is added only when its value is non-null and non-empty.
        if(phone != null && phone.length() > 0){
            HashMap<String,String> temp = new HashMap();
            temp.put("type","phone");
            temp.put("value",phone);
            verticalurlsList.add(temp);
        }
        String email = info.get("email");
        if(email != null && email.length() > 0) {
            HashMap<String, String> temp = new HashMap();
            temp.put("type", "email");
            temp.put("value", email);
            verticalurlsList.add(temp);
        }
        String location = info.get("location");
        if(location != null && location.length() > 0) {
            HashMap<String, String> temp = new HashMap();
            temp.put("type", "location");
            temp.put("value", location);
            verticalurlsList.add(temp);
        }
        // Social entries are added only when enablesocial is exactly yes.
        if(info.get("enablesocial").equals("yes")) {
            if(urlsList != null && urlsList.size() > 0) {
                // vertical_urls is a comma-separated list of online_id values, and the matches
                // keep the order of that list.
                String[] online_ids = info.get("vertical_urls").split(",");
                for(int a = 0; a < online_ids.length; a++){
                    for(int b = 0; b< urlsList.size(); b++){
                        if(online_ids[a].equals(urlsList.get(b).get("online_id"))){
                            verticalurlsList.add(urlsList.get(b));
                        }
                    }
                }
            }
        }

        //Create Adapter
        ListView verticalurls = (ListView)view.findViewById(R.id.vertical_urls);
        UniversalUrlsAdapter adapter = new UniversalUrlsAdapter(App.getContext(), R.layout.universal_urls_row, verticalurlsList);
        verticalurls.setAdapter(adapter);

        verticalurls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes verticalurlsList directly, because the adapter was built from
                // that same list.
                HashMap<String,String> temp = verticalurlsList.get(position);

                String type = temp.get("type");
                String value = temp.get("value");

                // Rows with a known type are contact rows; any other row falls through to the link
                // branch, which reads openinapp, name and weblink.
                if(type != null && type.equals("phone")){
                    // If CALL_PHONE is not granted, the tap only requests it with request code 0;
                    // the user must tap again after granting it to place the call.
                    if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }else{
                        try {
                            Intent phone = new Intent(Intent.ACTION_CALL);
                            // A phone value such as 5551234 becomes the URI tel:5551234.
                            phone.setData(Uri.parse("tel:"+ value));
                            startActivity(phone);
                        } catch (ActivityNotFoundException e) {
                            // If no app can handle the intent, the error is logged and the tap
                            // does nothing else.
                            e.printStackTrace();
                        }
                    }
                }else if(type != null && type.equals("email")){
                    try {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
                        // The message/rfc822 type aims the send intent at apps registered for
                        // email messages.
                        email.setType("message/rfc822");
                        startActivity(email);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else if(type != null && type.equals("location")){
                    // The location value is used as-is as a URI, so the app that opens it depends
                    // on the scheme it carries.
                    Uri gmmIntentUri = Uri.parse(value);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    String openinapp = temp.get("openinapp");
                    String name = temp.get("name");
                    final String weblink = temp.get("weblink");
                    // openinapp yes opens the link in WebViewActivity with url and name extras;
                    // any other value opens it through an external app.
                    if(openinapp != null && openinapp.equals("yes")) {
                        Intent intent = new Intent(App.getContext(), WebViewActivity.class);
                        intent.putExtra("url", weblink);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }else{
                        // The external route checks connectivity first and shows the nointernet
                        // message as an error if there is none. Inside the thread only links
                        // starting with http are opened, and others are dropped without notice.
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
                            MenuActivity.setCrouton(AppService.nointernet,"error");
                        }
                    }
                }
            }
        });

        // Horizontal Urls
        if(info.get("enablesocial").equals("yes")) {
            tabLayout.setBackgroundColor(Color.TRANSPARENT);//remove background
            // The app bar behind the now transparent tabs carries the main background color
            // instead.
            appBarLayout.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            if(urlsList != null && urlsList.size() > 0) {
                // horizontal_urls picks which url maps become tabs, in the order of that list.
                String[] online_ids = info.get("horizontal_urls").split(",");
                for (int a = 0; a < online_ids.length; a++) {
                    for (int b = 0; b < urlsList.size(); b++) {
                        if (online_ids[a].equals(urlsList.get(b).get("online_id"))) {

                            //Create Tabs
                            final String name = urlsList.get(b).get("name");
                            String path = urlsList.get(b).get("image");

                            final TabLayout.Tab item = tabLayout.newTab();
                            // The online_id tag is how the selection listener finds the link again
                            // in tabAction.
                            item.setTag(urlsList.get(b).get("online_id"));

                            item.setText(name);

                            ImageSize targetSize = new ImageSize(50, 50); // result Bitmap will be fit to this size
                            // NonViewAware loads the bitmap without an ImageView, because the
                            // target is a tab icon that is set in the callback.
                            NonViewAware aware = new NonViewAware(targetSize, ViewScaleType.CROP);
                            imageLoader.displayImage(AppService.getAppDomain() + path, aware, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The callback can fire after the tab has been added. The icon
                                    // is bounded to 50x50 and tinted with the maintitle color in
                                    // SRC_IN mode, which keeps the image's alpha shape and
                                    // replaces its colors.
                                    Resources res = App.getContext().getResources();
                                    Drawable drawable = new BitmapDrawable(res, loadedImage);
                                    drawable.setBounds(0, 0, 50, 50);
                                    item.setIcon(drawable);
                                    item.getIcon().setColorFilter(Color.parseColor(AppService.maintitle),PorterDuff.Mode.SRC_IN);


                                }
                            });

                            tabLayout.addTab(item);


                        }
                    }
                }
            }else{
                //Remove bar
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)appBarLayout.getLayoutParams();
                // A height of 1 pixel hides the bar in effect while keeping it in the layout.
                params.height = 1;
                appBarLayout.setLayoutParams(params);
            }

            //Item selected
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

            //Set height button toolbar
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, App.getContext().getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)appBarLayout.getLayoutParams();
            // The bar grows to 55dp only when there are url entries; otherwise the 1-pixel height
            // set above is kept.
            if(urlsList != null && urlsList.size() > 0) params.height = (int)px;
            appBarLayout.setLayoutParams(params);

        }else{

            // With social links disabled, the bar is collapsed to 1 pixel.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appBarLayout.getLayoutParams();
            params.height = 1;
            appBarLayout.setLayoutParams(params);
        }

        //======================================================================//
        // LINK BUTTON
        //======================================================================//
        final String website = info.get("link");
        LinearLayout button = (LinearLayout)view.findViewById(R.id.link);
        final ImageView link_icon = (ImageView)view.findViewById(R.id.link_icon);
        final TextView link_title = (TextView)view.findViewById(R.id.link_title);
        // Without a link value the whole button is hidden.
        if(website != null && website.length() > 0){
            final String openinapp = info.get("openinapp");
            String title = info.get("title");
            if(website != null && website.length() > 0) {
                link_title.setText(title);
                link_title.setTextSize(16.0F);
                link_title.setTypeface(App.font_bold);
                //icon
                String icon_url = AppService.splitIcon(AppService.getAppDomain() + info.get("image"), AppService.maintheme);
                imageLoader.displayImage(icon_url, link_icon, options);
                button.setBackgroundColor(Color.parseColor(AppService.mainbackground));
                link_title.setTextColor(Color.parseColor(AppService.maintitle));
                final String finalWebsite = website;
                // title is not final, so it is copied here for the click listener to capture.
                final String finalTitle = title;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the list rows and tabs: open inside the app when openinapp
                        // is yes, otherwise open externally after a network check.
                        if (openinapp != null && openinapp.equals("yes")) {
                            Intent intent = new Intent(App.getContext(), WebViewActivity.class);
                            intent.putExtra("url", finalWebsite);
                            intent.putExtra("name", finalTitle);
                            startActivity(intent);
                        } else {
                            if(InternetAvailability.isNetworkAvailable()) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalWebsite != null && finalWebsite.startsWith("http")) {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalWebsite));
                                            startActivity(i);
                                        }
                                    }
                                });

                                thread.start();
                            }else{
                                MenuActivity.setCrouton(AppService.nointernet,"error");
                            }
                        }
                    }
                });
            }
        }else{
            button.setVisibility(View.GONE);
        }

        return view;
    }



    // slider items//
    private void setSliderItem(int position){

        // position must be a valid index into sliderArray; callers pass the static
        // current_position or the page just selected.
        HashMap<String,String> item = sliderArray.get(position);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setTextColor(Color.parseColor(AppService.itemtitle));
        title.setTextSize(16.0F);
        title.setTypeface(App.font_bold);
        title.setText(item.get("title"));
    }


    //ProfilerSliderAdapter
    private class ProfilerSliderAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages are built with the child fragment manager, so they belong to this fragment.
         */
        public ProfilerSliderAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page gets its own index plus the whole slide list and picks out its entry
            // itself.
            return UniversalSliderFragment.newInstance(position,sliderArray);
        }

        @Override
        public int getCount()
        {
            // The page count follows the static sliderArray, so it equals the number of matched
            // slides.
            return sliderArray.size();
        }
    }


    //////////////////////
    // ON DESTROY VIEW //
    /////////////////////

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Resets the shared index and stops the timer once the view is gone, so no tick reaches a
        // pager that no longer exists.
        current_position = 0;

        if (timer != null) {
            // purge drops cancelled tasks from the queue, cancel stops any further runs, and
            // setting the field to null marks the timer as gone.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the teardown for the case where onDestroy runs without an onDestroyView first;
        // if teardown already ran, timer is null and the block is skipped.
        current_position = 0;

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }



    //Action
    private void tabAction(String item_id){
        // Scans every url map and opens each one whose online_id equals the tab's tag, so an id
        // listed twice in urlsList would open twice.
        for(int y = 0; y < urlsList.size(); y++){
            if(item_id.equals(urlsList.get(y).get("online_id"))){
                final String weblink = urlsList.get(y).get("weblink");
                String name = urlsList.get(y).get("name");
                String openinapp = urlsList.get(y).get("openinapp");
                // Same open-in-app or external-browser choice as the list rows and the link
                // button, with the nointernet message when offline.
                if(openinapp != null && openinapp.equals("yes")) {
                    Intent intent = new Intent(App.getContext(), WebViewActivity.class);
                    intent.putExtra("url", weblink);
                    intent.putExtra("name", name);
                    startActivity(intent);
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
                        MenuActivity.setCrouton(AppService.nointernet,"error");
                    }
                }
            }
        }
    }
}
