/*
 * Builds a profile-style screen from shared configuration held in AppService. The screen has an
 * auto-advancing image slider, a vertical list of contact and link rows, an optional horizontal
 * bar of icon tabs and an optional single link banner. onCreateView does all the wiring: it
 * filters AppService.generalViewsList and AppService.urlsList by comma-separated id lists read
 * from AppService.universalInfo, and hands the filtered maps to adapters. It then attaches click
 * and tab handlers that dial, compose mail, view a location, open WebViewActivity or hand a URL to
 * an external app. The static current_position and sliderArray are shared by the timer task, the
 * page-change listener, setSliderItem and the pager adapter, and the teardown callbacks reset the
 * position and stop the timer.
 */
package usa.radio.fpcradio.Universal.ClickDoBem;

import android.Manifest;
import android.app.Activity;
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
import androidx.fragment.app.FragmentTransaction;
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
 * Carries no arguments; every piece of content is read from AppService static state when the view
 * is created, so the screen reflects whatever that state holds at that moment.
 */
public class UniversalClickDoBemFragment extends Fragment {
	
	static String TAG = "App";
	ViewPager slider;
    ArrayList<HashMap<String,String>> urlsList;
	TextView title;
    /**
     * Reassigned on every onCreateView and shared by the logo, the social tab icons and the link
     * icon.
     */
    static ImageLoader imageLoader;
    /**
     * Failed loads and empty URIs show a transparent colour, the target view is cleared before
     * each load, and results are cached in memory and on disk.
     */
    static DisplayImageOptions options;
    View view;
	/**
	 * Rebuilt on every onCreateView; each map holds "image" (the app domain prefixed to the item's
	 * path), "title" and "id". The pager adapter passes this same list to every slide fragment.
	 */
	public static ArrayList<HashMap<String, String>> sliderArray;
	/**
	 * Index of the slide on screen. It is written by the timer task on the UI thread and by
	 * onPageSelected, and set to 0 in onCreateView and in both teardown callbacks.
	 */
	static int current_position;
	ProfilerSliderAdapter adapter;
	/**
	 * Created only when at least one slide matched, and set back to null when the view or fragment
	 * is destroyed.
	 */
	private Timer timer;
	/**
	 * Used as both the initial delay and the period in milliseconds, so the first auto-advance
	 * comes after 10 s and the next ones every 10 s.
	 */
	int interval = 10000;

    /**
     * Factory with no Bundle; see the class comment for where content comes from.
     */
    public static UniversalClickDoBemFragment newInstance() {
        return new UniversalClickDoBemFragment();
    }

    public UniversalClickDoBemFragment() {
        // Required empty public constructor
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_profiler_clickdobem, container, false);
        MenuActivity.setTitleToolBar(AppService.applicationname,"");
        MenuActivity.showFavoriteIcon(false);
        slider = (ViewPager) view.findViewById(R.id.slider);
        AppBarLayout social_bar_layout = (AppBarLayout) view.findViewById(R.id.social_bar_layout);
        TabLayout social_tabs = (TabLayout) view.findViewById(R.id.social_tabs);
        // With a zero-height indicator and identical normal and selected text colours on the next
        // line, a selected tab looks the same as the others.
        social_tabs.setSelectedTabIndicatorHeight(0);
        social_tabs.setTabTextColors(Color.parseColor(AppService.maintitle), Color.parseColor(AppService.maintitle));
        title = (TextView) view.findViewById(R.id.title);
		// The loader must be initialised before any displayImage call below, which is why this
		// runs before the logo, slider and tab code.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
		options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		RelativeLayout mainLnr = (RelativeLayout) view.findViewById(R.id.mainLnr);
		mainLnr.setBackgroundColor(Color.parseColor(AppService.itembackground));
		
		//universal info
		final HashMap<String, String> universal = AppService.universalInfo;

		//enable image title
		String show_image_title = universal.get("enableimagetitles");
		// The title is hidden when the key is missing or equals "no"; any other value, even an
		// empty string, keeps it visible.
		if (show_image_title == null || show_image_title.equals("no")){
			title.setVisibility(View.GONE);
		}

		//init current position before creating slide
		current_position = 0;

		//logo
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		String logo_url = AppService.logo;
		// The logo, and its background colour from logobackground, are applied only when a
		// non-empty logo URL is set.
		if (logo_url != null && logo_url.length() > 0){
			logo.setBackgroundColor(Color.parseColor(AppService.logobackground));
			imageLoader.displayImage(logo_url, logo, options); // load image into imageview
		}

		//slider
		ArrayList<GeneralViewsItem> generalViewsList = AppService.generalViewsList;
		sliderArray = new ArrayList<HashMap<String, String>>();
		String related_ids = "";

		// With no general views the pager gets no adapter and no timer is started.
		if (generalViewsList.size() > 0){

			//show images that exists in the ids of related ids
			related_ids = universal.get("related"); //list of ids separated by commas
			// The split does not trim, so "3, 5" yields " 5", which matches no item id "5".
			String[] ids = related_ids.split(",");

			//get images only which exists in the list of related ids
			for (int q = 0; q < ids.length; q++){
				for (int i = 0; i < generalViewsList.size(); i++){
					if (ids[q].equals(generalViewsList.get(i).getId())){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("image", AppService.getAppDomain() + generalViewsList.get(i).getImage());
						map.put("title", generalViewsList.get(i).getTitle());
						map.put("id", generalViewsList.get(i).getId());
						sliderArray.add(map);
					}
				}
			}

			// The adapter, indicator, timer and listener are set up only when at least one id
			// matched.
			if (sliderArray.size() > 0){
				adapter = new ProfilerSliderAdapter(getChildFragmentManager());
				CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.indicator);
				slider.setAdapter(adapter);
				indicator.setViewPager(slider);
				slider.setCurrentItem(current_position);
				// Fills the title for the first slide right away, without waiting for a page
				// change.
				setSliderItem(current_position);

				timer = new Timer();
				// TimerTask runs on a background thread, so the pager is changed only inside
				// runOnUiThread. Ticks are skipped while the fragment has no activity.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							public void run() {
								// Wraps around at the end: with 3 slides the index goes 0, 1, 2,
								// 0.
								if (current_position == sliderArray.size() -1){
									current_position = 0;
								}else{
									current_position++;
								}
								// The page-change listener below then updates the title for the
								// new page.
								slider.setCurrentItem(current_position);
							}
						});

					}
				}, interval, interval);

				// swipe controls
				slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the timer in step with manual swipes, so the next tick advances
						// from the page the user chose rather than the old index.
						current_position = position;
						setSliderItem(current_position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}
		}


		//vertical urls combined with urls

		//get all urls
		urlsList = AppService.urlsList;

		//new array
		final ArrayList<HashMap<String,String>> verticalurlsList = new ArrayList<HashMap<String,String>>();

		//add vertical items
		String phone = universal.get("phone");
		// Contact rows are always added in the order phone, email, location, and only for
		// non-empty values. Their "type" key is what the click handler checks; rows taken from
		// urlsList do not set one here.
		if (phone != null && phone.length() > 0){
			HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "phone");
            map.put("value",phone);
			verticalurlsList.add(map);
		}

		String email = universal.get("email");
		if (email != null && email.length() > 0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "email");
			map.put("value",email);
			verticalurlsList.add(map);
		}

		String location = universal.get("location");
		if (location != null && location.length() > 0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "location");
			map.put("value",location);
			verticalurlsList.add(map);
		}

		String online_ids;
		//add online items
		if (universal.get("enablesocial").equals("yes") && urlsList != null && urlsList.size() > 0){
			// Online ids are matched against each url map's "online_id" and appended after the
			// contact rows, in the order of "vertical_urls".
			online_ids = universal.get("vertical_urls");
			String[] items_online = online_ids.split(",");
			for (int i = 0; i < items_online.length; i++){
				for (int j = 0; j < urlsList.size(); j++){
					if (items_online[i].equals(urlsList.get(j).get("online_id"))){
						verticalurlsList.add(urlsList.get(j));
					}
				}
			}
		}

		//vertical list
		ListView vertical_list = (ListView) view.findViewById(R.id.vertical_urls);
		// The same list is given to the adapter and indexed by the click handler, so row positions
		// line up.
		vertical_list.setAdapter(new UniversalUrlsAdapter(App.getContext(), R.layout.universal_urls_row_clickdobem, verticalurlsList));

		vertical_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		    	final HashMap<String, String> map = verticalurlsList.get(position);
		    	String type = map.get("type");
		    	String value = map.get("value");

		    	// Without the CALL_PHONE permission this only requests it (request code 0) and
		    	// places no call, so the user must tap the row again after granting it.
		    	if (type != null && type.equals("phone")){
					if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 0);
				    }else{
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							// The stored value is appended to "tel:" exactly as it is.
							intent.setData(Uri.parse("tel:"+value));
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
					}
				}else if (type != null && type.equals("email")){

					try {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
						// The message/rfc822 type limits the chooser to apps that handle email
						// messages.
						i.setType("message/rfc822");
						startActivity(i);
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}

				}else if (type != null && type.equals("location")){
					
					// The value is parsed as a URI exactly as stored, so it must already be a full
					// URI for a viewer to accept it.
					Uri gmmIntentUri = Uri.parse(value);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					try {
						startActivity(mapIntent);
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					
				}else{

		    		// Any other row is a url map from urlsList, read through its "weblink", "name"
		    		// and "openinapp" keys.
		    		final String weblink, name, openInApp;
					weblink = map.get("weblink");
					name = map.get("name");
					openInApp = map.get("openinapp");

					// "yes" opens the link inside WebViewActivity. Any other value sends it to an
					// external app, and only when it starts with "http".
					if (openInApp != null && openInApp.equals("yes")){

		   				Intent intent = new Intent(App.getContext(), WebViewActivity.class);
		    			intent.putExtra("url", weblink);
		    			intent.putExtra("name", name);
		    			startActivity(intent);

		    		}else{

						// Network availability is checked before the thread starts. Links that do
						// not start with "http" are ignored without a message.
						if (InternetAvailability.isNetworkAvailable()){
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (weblink != null && weblink.startsWith("http")){
										// Open URL in browser / external app.
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
										startActivity(i);
									}
								}
							}).start();
						}else{
							// With no network, an error crouton shows AppService.nointernet.
							MenuActivity.setCrouton(AppService.nointernet, "error");
						}
					}
					
				}
		    	
		    }	
		});
		
		
		//social networks
		if (universal.get("enablesocial").equals("yes")){

			// The tab strip is transparent, so the bar's mainbackground colour shows through.
			social_tabs.setBackgroundColor(Color.TRANSPARENT);
			social_bar_layout.setBackgroundColor(Color.parseColor(AppService.mainbackground));

			if (urlsList != null && urlsList.size() > 0){

				online_ids = universal.get("horizontal_urls");
				// Tabs are added in the order of "horizontal_urls"; an id matching several url
				// maps adds one tab per match.
				String[] items_online = online_ids.split(",");

				for (int i = 0; i < items_online.length; i++){
					for (int j = 0; j < urlsList.size(); j++){
						if (items_online[i].equals(urlsList.get(j).get("online_id"))){

							final String name;
							final String image_url;

							name = urlsList.get(j).get("name");
							image_url = urlsList.get(j).get("image");
							final TabLayout.Tab tab = social_tabs.newTab();
							// Every tab added here carries its online_id as tag. The tab listener
							// calls toString on it and passes it to tabAction, which finds the url
							// map again.
							tab.setTag(urlsList.get(j).get("online_id"));
							tab.setText(name);

							//image loader
							int height = 50;
							int width = 50;
							ImageSize imageSize = new ImageSize(width, height);
							// NonViewAware loads the bitmap without a target view, decoding for a
							// 50 by 50 size with crop scaling. The icon arrives asynchronously,
							// possibly after the tab has been added.
							NonViewAware imageViewAware = new NonViewAware(imageSize, ViewScaleType.CROP);
							imageLoader.displayImage(AppService.getAppDomain() + image_url, imageViewAware, new SimpleImageLoadingListener() {
	                            @Override
	                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
	                            	//have the desired width and height
	                            	Drawable d  = new BitmapDrawable(App.getContext().getResources(), loadedImage);
	                            	// Bounds are set by hand because the drawable is used as a tab
	                            	// icon and not placed in an ImageView.
	                            	d.setBounds(0,0,50,50);
	                            	tab.setIcon(d);
	                            	// SRC_IN keeps only the icon's alpha shape and fills it with
	                            	// the maintitle colour.
	                            	tab.getIcon().setColorFilter(Color.parseColor(AppService.maintitle), PorterDuff.Mode.SRC_IN);
	                            }
	                        });

							//add to tabs
							social_tabs.addTab(tab);
						}
					}
				}

			}else{
				//if no items then make the layout height to 1, so not visible
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)social_bar_layout.getLayoutParams();
				// The bar is shrunk to 1 pixel instead of being removed, so the RelativeLayout
				// still has it to lay out against.
				params.height=1;
				social_bar_layout.setLayoutParams(params);
			}

			// Registered after the tabs are added, so a tab selected while they were being added
			// runs no action. Reselecting is handled like selecting, so tapping the active tab
			// again repeats its action.
			social_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

			//convert dp to pixels
			int dp = 55;
			Resources r = App.getContext().getResources();
			// Converts 55 dp to pixels for the current density; at density 2.0 this gives 110.0,
			// and the int cast below drops any fraction.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)social_bar_layout.getLayoutParams();
			params.height = (int) px;
			social_bar_layout.setLayoutParams(params);

		}else{

			//social networks disabled, make the layout height to 1, so not visible
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)social_bar_layout.getLayoutParams();
			// Social networks are disabled, so the bar is shrunk to 1 pixel as above.
			params.height=1;
			social_bar_layout.setLayoutParams(params);
		}

		
		//link profiler
		String item_link = universal.get("link");
    	final LinearLayout linkLayout = (LinearLayout) view.findViewById(R.id.link);

    	final ImageView linkIcon = (ImageView) view.findViewById(R.id.link_icon);
    	final TextView linkTitle = (TextView) view.findViewById(R.id.link_title);

    	// The banner is shown only when "link" is non-empty; otherwise the whole layout is hidden.
    	if (item_link != null && item_link.length() > 0){

    		final String website, title;
    		final String openInApp;

    		website = universal.get("link");
    		title = universal.get("title");
    		openInApp = universal.get("openinapp");

    		if (website != null && website.length() > 0){

    			linkTitle.setText(title);
    			linkTitle.setTextSize(16);
    			linkTitle.setTypeface(App.font_bold);

    			//thumbnail
    			final String thumbnailIcon = AppService.splitIcon(AppService.getAppDomain() + universal.get("image"), AppService.maintheme);

    			//load link icon
				imageLoader.displayImage(thumbnailIcon, linkIcon, options);

    			//background color
    			linkLayout.setBackgroundColor(Color.parseColor(AppService.mainbackground));

    			//text color
    			linkTitle.setTextColor(Color.parseColor(AppService.maintitle));

    			//open the link on click
    			linkLayout.setOnClickListener(new View.OnClickListener(){
    				// Uses the same rules as the list rows: "openinapp" equal to "yes" opens
    				// WebViewActivity; otherwise the link opens externally only with network
    				// access and an "http" prefix.
    				public void onClick(View v) {

    					if (openInApp != null && openInApp.equals("yes")){

	                		Intent intent = new Intent(App.getContext(), WebViewActivity.class);
	        				intent.putExtra("url", website);
	        				intent.putExtra("name", title);
	        				startActivity(intent);

	                	}else{

							if (InternetAvailability.isNetworkAvailable()){
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (website != null && website.startsWith("http")){
					                		// Open URL in browser / external app.
											Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
											startActivity(i);
				                		}
									}
								}).start();
							}else{
								MenuActivity.setCrouton(AppService.nointernet, "error");
							}
						}  
    					
    				}
    			});
    			
    		}
    	
    	}else{
    		
    		//no link, hide the layout
			linkLayout.setVisibility(View.GONE);
    	}
	     
        return view;
    }

	
	/**
	 * Only the caption overlay changes here; the slide images are drawn by the slide fragments.
	 * The position must be a valid index into sliderArray. Color.parseColor throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	private void setSliderItem(int position) {

		final HashMap<String, String> map = sliderArray.get(position);

		//set text background color and transparency
		title.setBackgroundColor(Color.parseColor(AppService.itembackground));

		//title color
		title.setTextColor(Color.parseColor(AppService.itemtitle));
		//set as header size
		title.setTextSize(16);
		title.setTypeface(App.font_bold);
		title.setText(map.get("title"));

	}
	
	/**
	 * Scans all of urlsList for maps whose "online_id" equals the tab tag. Every match runs its
	 * action, so a duplicated id would act twice.
	 */
	private void tabAction(String item){
		
		//items actions
		for (int i = 0; i < urlsList.size(); i++){

    		if (item.equals(urlsList.get(i).get("online_id"))){
    			
    			final String weblink, name, openInApp;

    			weblink = urlsList.get(i).get("weblink");
    			name = urlsList.get(i).get("name");
    			openInApp = urlsList.get(i).get("openinapp");
    			
    			// The id "308" is handled on its own path: instead of opening a link, it selects
    			// the first station from AppService and replaces content_frame with a
    			// StationFragment. get(0) needs a non-empty station list.
    			if (item.equals("308")){
    				//get list of stations
    				ArrayList<HashMap<String, String>> stationsList = AppService.getStationsList();
    				AppService.setSelectedStation(stationsList.get(0)); //get first element
    				StationFragment stationFragment = StationFragment.newInstance();
		        	FragmentTransaction fts = MenuActivity.fm.beginTransaction();
		        	fts.replace(R.id.content_frame, stationFragment);
		        	fts.commit();
				} else if (openInApp != null && openInApp.equals("yes")){

	                	Intent intent = new Intent(App.getContext(), WebViewActivity.class);
	    				intent.putExtra("url", weblink);
	    				intent.putExtra("name", name);
	    				startActivity(intent);

	            }else{

					if (InternetAvailability.isNetworkAvailable()){
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (weblink != null && weblink.startsWith("http")){
				                	// Open URL in browser / external app.
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
									startActivity(i);
			                	}
							}
						}).start();
					}else{
						MenuActivity.setCrouton(AppService.nointernet, "error");
					}

				}
    			
    		}
    		
		}
		
	}
	
	//inner class
	private class ProfilerSliderAdapter extends FragmentStatePagerAdapter {

		public ProfilerSliderAdapter(FragmentManager fm) {
			super(fm);
		}
		        
		@SuppressWarnings("static-access")
		@Override
	    public Fragment getItem (int position) {
	    	//send the slider array, so inner fragments can index them
	    	return UniversalSliderFragment.newInstance(position, sliderArray);
	    }
        
		@Override
		public int getCount() {
	        // The page count follows sliderArray, which onCreateView fills before this adapter is
	        // attached.
	        return sliderArray.size();
		}
	      
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
		// Stops the timer with the view so no tick calls setCurrentItem on a pager whose view is
		// gone, and resets the index for the next onCreateView.
		current_position = 0;

		//timer
		if (timer != null){
			timer.purge();
			// purge drops cancelled tasks from the queue, and cancel ends the timer thread after
			// any task in progress.
			timer.cancel();
			timer = null;
		}

    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Repeats the view teardown; if onDestroyView already ran, timer is null and only the
		// index is reset.
		current_position = 0;

		//timer
		if (timer != null){
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

}
