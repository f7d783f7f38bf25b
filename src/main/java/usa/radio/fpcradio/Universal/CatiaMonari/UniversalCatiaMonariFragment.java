/*
 * Builds a menu screen of tappable tiles in two rows and sends each tap to a station, a web link
 * or a content category. Four tiles always go in the first row. The second row has two tiles, plus
 * a third only when its URL record has a name. Each tile's title and icon come from a URL record
 * looked up by id and the current language selection, and its icon is fetched in the background by
 * Universal Image Loader. Taps either swap the activity's content frame through the static
 * MenuActivity.fm, start an external browser, or open an item activity, using the record maps kept
 * in the webUrl fields and the static loader fields.
 */
package usa.radio.fpcradio.Universal.CatiaMonari;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.WebView.WebViewFragment;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.GeneralViewsDM;
import usa.radio.fpcradio.db.URLsDM;
import usa.radio.fpcradio.widgets.InternetAvailability;

/**
 * The view is rebuilt on every onCreateView, and the record fields are reassigned each time, so
 * click listeners always read the records from the latest build.
 */
public class UniversalCatiaMonariFragment extends Fragment {
	static String TAG = "App";
	
	View view;
	
	ArrayList<HashMap<String, String>> urlsList;
	
	/**
	 * Each map is read only for the keys name, image, weblink and openinapp. The listeners read
	 * these fields when tapped, not when built, so a later rebuild changes what an older listener
	 * opens.
	 */
	private HashMap<String,String> webUrl_1,webUrl_2,webUrl_3,webUrl_4,webUrl_5,webUrl_6,webUrl_7;
	
	/**
	 * Takes no arguments and sets no Bundle, so nothing needs restoring from arguments.
	 */
	public static UniversalCatiaMonariFragment newInstance() {
		return new UniversalCatiaMonariFragment();
	}
	
	public UniversalCatiaMonariFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflated with attachToRoot false, because the fragment manager attaches the returned
	    // view itself.
	    view = inflater.inflate(R.layout.fragment_universal_catiamonari, container, false);
	    
		// The title is the application name with an empty subtitle, and the favourite icon is
		// hidden on this screen.
		MenuActivity.setTitleToolBar(AppService.applicationname,"");
		MenuActivity.showFavoriteIcon(false);
		
		
		RelativeLayout gv_mainrlt = (RelativeLayout)view.findViewById(R.id.gv_views);
		
		// App Logo Download from Web to XMLView with ImageLoader
		imageLoader = ImageLoader.getInstance();
		// The shared loader must be initialised before displayImage or loadImage is called below.
		// It uses the default configuration built from the application context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
		
		// A failed or empty image URI leaves a transparent placeholder. Images are cached in
		// memory and on disk, so rebuilding the view can reuse them instead of fetching again.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(android.R.color.transparent) // resource or drawable
				.showImageForEmptyUri(android.R.color.transparent)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		final ImageView img = (ImageView)view.findViewById(R.id.logo);
		String logoURL = AppService.logo;
		// The logo is drawn only for a non-empty URL. Color.parseColor throws
		// IllegalArgumentException if logobackground is not a colour string it understands.
		if(logoURL != null && logoURL.length() > 0){
			img.setBackgroundColor(Color.parseColor(AppService.logobackground));
			imageLoader.displayImage(logoURL, img, options);
		}
		
		LinearLayout btns_1st_lnr = (LinearLayout)view.findViewById(R.id.btns_1st_level);
		
		
		// The loop index picks the record and action: 0 uses id 308 and opens a station, 1 uses
		// 303, 2 uses 304, and any other index uses 306. Those three all open their web link.
		int buttons = 4;
		for(int i=0;i<buttons; i++){
			// The parent is passed only so layout params are resolved. The tile is attached later
			// by addView at the end of the loop.
			View btnView = inflater.inflate(R.layout.catia_monari_btn, (ViewGroup) view.findViewById(R.id.catia_monari_btn_mainlnr), false);
			
			
			
			final TextView title = (TextView)btnView.findViewById(R.id.catia_monari_btn_title);
			final ImageView iconImg = (ImageView)btnView.findViewById(R.id.catia_monari_btn_icon);
			title.setTextColor(Color.parseColor("#3E2E64"));

			
			if(i == 0){
				// button1
				URLsDM db = new URLsDM(App.getContext());
				db.open();
				webUrl_6 = db.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_6id);
				db.close();
				
				// Without a record name the title keeps the text from the catia_monari_btn layout.
				if(webUrl_6 != null && webUrl_6.get("name") != null){
					title.setText(webUrl_6.get("name"));	
				}
				
				// The icon URL is the app domain joined directly to the record's image path, so
				// the path must carry any separating slash itself.
				String url = AppService.getAppDomain() + webUrl_6.get("image");
				// loadImage is used instead of displayImage so the bitmap can be wrapped in a
				// BitmapDrawable with bounds from 0 to 50 before it is set. iconImg is final so
				// the callback can reach it.
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
                        
                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                        drawable.setBounds(0, 0, 50, 50);
                        iconImg.setImageDrawable(drawable);
                        
                    }
                });
				
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// open radio ...
                    	AppService.setSelectedStation(AppService.getStationsList().get(0)); // first radio station
                    	Fragment fr = StationFragment.newInstance();
            			MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fr).commit();
					}
				});
				
			}else
			if(i == 1){
				// button2
				URLsDM db = new URLsDM(App.getContext());
				db.open();
				webUrl_1 = db.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_1id);
				db.close();
				
				if(webUrl_1 != null && webUrl_1.get("name") != null){
					title.setText(webUrl_1.get("name"));	
				}
				
				String url = AppService.getAppDomain() + webUrl_1.get("image");
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
                        
                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                        drawable.setBounds(0, 0, 50, 50);
                        iconImg.setImageDrawable(drawable);
                        
                    }
                });
				
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The field is read at tap time, so the tile opens whatever record the
						// latest onCreateView stored in webUrl_1.
						openWebUrl(webUrl_1);
					}
				});
				
			}else
			if(i == 2){
				// button3
				URLsDM db = new URLsDM(App.getContext());
				db.open();
				webUrl_2 = db.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_2id);
				db.close();
				
				if(webUrl_2 != null && webUrl_2.get("name") != null){
					title.setText(webUrl_2.get("name"));	
				}
				
				String url = AppService.getAppDomain() + webUrl_2.get("image");
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
                        
                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                        drawable.setBounds(0, 0, 50, 50);
                        iconImg.setImageDrawable(drawable);
                        
                    }
                });
				
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openWebUrl(webUrl_2);
					}
				});
				
			}else{
				// button4
				URLsDM db = new URLsDM(App.getContext());
				db.open();
				webUrl_3 = db.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_3id);
				db.close();
				
				if(webUrl_3 != null && webUrl_3.get("name") != null){
					title.setText(webUrl_3.get("name"));	
				}
				
				String url = AppService.getAppDomain() + webUrl_3.get("image");
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
                        
                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                        drawable.setBounds(0, 0, 50, 50);
                        iconImg.setImageDrawable(drawable);
                        
                    }
                });
				
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openWebUrl(webUrl_3);
					}
				});
				
			}
			
			
			// add child view in linear layout 
			btns_1st_lnr.addView(btnView);
			
		}

		
		LinearLayout btns_2nd_lnr = (LinearLayout)view.findViewById(R.id.btns_2nd_level);
		// The second row starts at two tiles. The count must be final before the loop starts, so
		// the third record is checked here first.
		int buttons_2nd_level = 2;
		
		// a third button is shown only when its URL entry exists
		URLsDM db1 = new URLsDM(App.getContext());
		db1.open();
		// This record is read again inside the loop at index 2. That branch is reached only when
		// this check found a name.
		webUrl_7 = db1.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_7id);
		if(webUrl_7 != null && webUrl_7.get("name") != null){
			buttons_2nd_level++;
		}
		db1.close();
		
		
		for(int i=0;i<buttons_2nd_level; i++){
			View btnView = inflater.inflate(R.layout.catia_monari_btn, (ViewGroup) view.findViewById(R.id.catia_monari_btn_mainlnr), false);
			
			
			final TextView title = (TextView)btnView.findViewById(R.id.catia_monari_btn_title);
			final ImageView iconImg = (ImageView)btnView.findViewById(R.id.catia_monari_btn_icon);
			title.setTextColor(Color.parseColor("#3E2E64"));

			
			// This tile takes its title and icon from record 305, but a tap opens category 117
			// instead of that record's link.
			if(i == 0){
				// button5
				URLsDM db = new URLsDM(App.getContext());
				db.open();
				webUrl_5 = db.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_5id);
				db.close();
				
				if(webUrl_5 != null && webUrl_5.get("name") != null){
					title.setText(webUrl_5.get("name"));	
				}
				
				String url = AppService.getAppDomain() + webUrl_5.get("image");
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
                        
                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                        drawable.setBounds(0, 0, 50, 50);
                        iconImg.setImageDrawable(drawable);
                        
                    }
                });
				
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The category id is passed as a string because openGVCategory hands it to
						// GVCategoriesDM and to a Bundle as text.
						openGVCategory(String.valueOf(category_id_GeneralViews));
					}
				});
				
			}else
			if(i == 1){
				// button6
				URLsDM db = new URLsDM(App.getContext());
				db.open();
				webUrl_4 = db.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_4id);
				db.close();
				
				if(webUrl_4 != null && webUrl_4.get("name") != null){
					title.setText(webUrl_4.get("name"));	
				}
				
				String url = AppService.getAppDomain() + webUrl_4.get("image");
				imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
                        
                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
                        drawable.setBounds(0, 0, 50, 50);
                        iconImg.setImageDrawable(drawable);
                        
                    }
                });
				
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openWebUrl(webUrl_4);
					}
				});
				
			}else
			if(i == 2){
				// button7
				URLsDM db2 = new URLsDM(App.getContext());
				db2.open();
				webUrl_7 = db2.getWebUrlInfo(AppService.getLanguageSelection(),webUrl_7id);
				db2.close();
				
				// The else branch runs only if this second read of record 309 finds no name. The
				// tile then has no click listener.
				if(webUrl_7 != null && webUrl_7.get("name") != null){
					title.setText(webUrl_7.get("name"));	
					
					String url = AppService.getAppDomain() + webUrl_7.get("image");
					imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
	                    @Override
	                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {                    
	                        
	                        Drawable drawable = new BitmapDrawable(App.getContext().getResources(), loadedImage);
	                        drawable.setBounds(0, 0, 50, 50);
	                        iconImg.setImageDrawable(drawable);
	                        
	                    }
	                });
					
					btnView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openWebUrl(webUrl_7);
						}
					});
					
				}else{
					// not valid
					iconImg.setVisibility(View.INVISIBLE);
				}
				
				
				
			}
			
			
			// add child view in linear layout 
			btns_2nd_lnr.addView(btnView);
			
		}
		
	
		return view;
		
	} // end of onCreateView
	
	// ------------------------------------------------------------
	
	static int category_id_accommodation = 119;
	static int category_id_restaurant = 122;
	static int category_id_events = 121;
	static int category_id_beachbar = 123;
	static int category_id_services = 124;
	static int category_id_nightlife = 125;
	static int category_id_coffee = 126;
	static int category_id_shopping = 127;
	static int category_id_activities = 129;
	static int category_id_sightseeing = 130;
	
	/**
	 * This is the category opened by the first tile of the second row.
	 */
	static int category_id_GeneralViews = 117;

	static String category_name_accommodation = "Accommodation";
	static String category_name_restaurant = "Restaurant";
	static String category_name_events = "Events";
	static String category_name_beachbar = "Beach Bar";
	static String category_name_services = "Services";
	static String category_name_nightlife = "Night Life";
	static String category_name_coffee = "Coffee";
	static String category_name_shopping = "Shopping";
	static String category_name_activities = "Activities";
	static String category_name_sightseeing = "Sightseeing";
	
	static int current_category_id;
	static String current_category_name = "";
	
	/**
	 * These are URL record ids. The first row uses 308, 303, 304 and 306 in order, and the second
	 * row uses 305, 307 and 309.
	 */
	String webUrl_1id = "303";
	String webUrl_2id = "304";
	String webUrl_3id = "306";
	String webUrl_4id = "307";
	
	String webUrl_5id = "305";
	String webUrl_6id = "308";
	String webUrl_7id = "309";
	
	// --------------
	
	public void openWebUrl(final HashMap<String,String> data){
		
		// The map must not be null here. A missing key gives null, which the checks below handle
		// for openinapp and weblink.
		final String urlLink = data.get("weblink");
		final String urlInApp = data.get("openinapp");
		final String webName = data.get("name");
		
		// The comparison is case-sensitive, so only the exact value "yes" stays in the app. "Yes"
		// or null takes the external path.
		if(urlInApp != null && urlInApp.equals("yes")){
        	
			Fragment fr = WebViewFragment.newInstance(urlLink,webName);
			// Unlike the station tile, this replacement is added to the back stack, so back
			// returns to the previous screen.
			MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fr).addToBackStack(null).commit();
			
			// The ad layout is hidden while the in-app web view is showing.
			MenuActivity.admob_layout.setVisibility(View.GONE);
			
		}else{
			
			// Network availability is checked once, before the thread starts.
			if (InternetAvailability.isNetworkAvailable()) {
				
				 new Thread(new Runnable() {
					 
			            @Override
			            public void run() { // new Thread Class
			            	
			            	if(urlLink != null && urlLink.startsWith("http")){
			            	
			            		try {
			            			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink)); 
				            		startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
			            	
			            	}
			            } // end of run method
				    }).start();
				
				
			}else{
				// Without a network, a crouton shows the nointernet text with the "error" style,
				// and no link is opened.
				MenuActivity.setCrouton(AppService.nointernet, "error");
			}
			
			
		}
		
	}
	
	/**
	 * Looks up the category for the current language, sets the toolbar subtitle to its name and
	 * stores catId as the parent category. It then opens a list of subitems if there are any,
	 * otherwise an item screen.
	 */
	public void openGVCategory(String catId){
		ArrayList<HashMap<String, String>> subItems = null;
		ArrayList<GeneralViewsItem> items;
		//-----------------------------------------------------
		// get category info
		GVCategoriesDM cdb = new GVCategoriesDM(App.getContext());
		cdb.open();
		// The category map is used without a null check, so the id must exist for the selected
		// language.
		HashMap<String, String> category = cdb.getCategory(AppService.getLanguageSelection(), catId);
		cdb.close();

		String ismap = category.get("ismap");
		String catName = category.get("name");
		MenuActivity.setTitleToolBar(App.getContext().getResources().getString(R.string.app_name),catName);
		MenuActivity.showFavoriteIcon(false);
		// The parent id is stored before navigating, so the next screen can read it from
		// AppService.
		AppService.setGvParentCategId(catId);
		
		// get category subitems
		cdb.open();
		subItems = cdb.getInfo(AppService.getLanguageSelection(), catId);
		cdb.close();

		if (subItems != null && subItems.size() > 0){
			
			Fragment fr = new GViewsListFragment();
			Bundle bd = new Bundle();
			bd.putString("catid", catId);
			bd.putString("catname", catName);
			// Date and time display is turned off for the subitem list, unlike the
			// GeneralViewsFragment path, which passes AppService.enabledatetime.
			bd.putString("enabledatetime", "no");
			fr.setArguments(bd);
			MenuActivity.fm
					.beginTransaction()
					.replace(R.id.content_frame, fr)
					.addToBackStack(null).commit();
			
		}else{

			GeneralViewsDM db1 = new GeneralViewsDM(App.getContext());
			db1.open();
			// This query takes only the language and not catId, so the item count below covers
			// every general-view item for that language.
			items = db1.getInfo(AppService.getLanguageSelection());
			db1.close();

			// Exactly one item opens its detail activity directly. Zero or two and more items show
			// the GeneralViewsFragment list instead, so 0 items still get the list screen.
			if(items != null && items.size() == 1){
				Intent myIntent = new Intent(App.getContext(), GeneralViewsItemActivity.class);
				// The item is passed as an intent extra, so GeneralViewsItem has to be
				// Serializable or Parcelable for this call to compile.
				myIntent.putExtra("list", items.get(0));
				myIntent.putExtra("categoryId", catId);
				startActivity(myIntent);	
			}else{
				Fragment fr = GeneralViewsFragment.newInstance(catId, "", catName,AppService.enabledatetime);
				MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fr).addToBackStack(null).commit();
			}
			
		}
		
	}
	
	
	
	@Override public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
	/**
	 * These are static, so every instance shares one loader and one options set. onCreateView
	 * reassigns them before its image calls use them.
	 */
	static ImageLoader imageLoader;
	static DisplayImageOptions options;

	
}
