/*
 * Builds a home screen of banners: it shows a background and a logo, fills titles from stored
 * web-link records, and wires each tile or icon to a navigation action. Clicks lead to
 * `openWebUrl` for stored link records, `openSocial` for entries in `AppService.urlsList` matched
 * by id, or a fragment swap in `MenuActivity.fm`'s content frame. Each link record is a string map
 * read by the keys "weblink", "openinapp" and "name". A value of "yes" under "openinapp" keeps the
 * link inside the app; any other value hands it to an external viewer once a network check passes.
 * `openGVCategory` picks a list, a single item or a general view from the category database.
 */
package usa.radio.fpcradio.Universal.Energia97FM;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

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

public class UniversalEnergiaBannersFragment extends Fragment {
	
	static String TAG = "App";

	View view;

	/**
	 * These are static, so every instance shares the loader and options, and each `onCreateView`
	 * rebuilds them.
	 */
	static ImageLoader imageLoader;
	static DisplayImageOptions options;
	final String promotionTitle = "PROMOÇÕES";
	final String promotionId = "123";
	final String comercialTitle = "COMERCIAL";
	final String comercialId = "122";
	final String contactTitle = "CONTATO";
	final String contatoNo = "+550000000000";

	String webUrl_1id = "494";
	String webUrl_2id = "495";
	String webUrl_3id = "496";
	String webUrl_4id = "497";
	String webUrl_5id = "414";
	private HashMap<String,String> webUrl_1;
	private HashMap<String,String> webUrl_2;
	private HashMap<String,String> webUrl_3;
	private HashMap<String,String> webUrl_4;
	private HashMap<String,String> webUrl_5;
	
	public static UniversalEnergiaBannersFragment newInstance() {
		return new UniversalEnergiaBannersFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in `view`, and every `findViewById` below searches it.
		view = inflater.inflate(R.layout.fragment_universal_energia_banners, container, false);
		MenuActivity.setTitleToolBar(AppService.applicationname,"");
		MenuActivity.showFavoriteIcon(false);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));   
		// Failed or empty image URIs show a transparent color instead of a placeholder, and
		// results are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		ImageView background = (ImageView)view.findViewById(R.id.energia_bg);
		imageLoader.displayImage(AppService.background, background, options);
		
		ImageView logo = (ImageView)view.findViewById(R.id.logo);
		imageLoader.displayImage(AppService.logo, logo, options);
		
		ConstraintLayout player = (ConstraintLayout) view.findViewById(R.id.player_constraint);
		player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This requires the stations list to hold at least one entry, because `get(0)` on
				// an empty list throws `IndexOutOfBoundsException`. The transaction is not added
				// to the back stack, so Back does not return to this screen.
				AppService.setSelectedStation(AppService.getStationsList().get(0));
				StationFragment stationf = StationFragment.newInstance();
				MenuActivity.fm.beginTransaction().replace(R.id.content_frame, stationf).commit();
			}
		});
		
		// live streaming
		URLsDM urldm = new URLsDM(App.getContext());
		// The DAO is opened and closed around each lookup, and the same instance is reopened for
		// the later records. Every record is looked up with the current language selection and a
		// fixed id.
		urldm.open();
		webUrl_1 = urldm.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_1id);
		urldm.close();
		
		
		TextView livestreaming_title = (TextView)view.findViewById(R.id.livestreaming_title);
		// The record is read once when the view is created, and the click handler reuses that same
		// map later.
		livestreaming_title.setText(webUrl_1.get("name"));
		ConstraintLayout livestreaming_constraint = (ConstraintLayout)view.findViewById(R.id.livestreaming_constraint);
		livestreaming_constraint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebUrl(webUrl_1);
			}
		});
		
		// replay
		urldm.open();
		webUrl_3 = urldm.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_3id);
		urldm.close();
		
		TextView replay_title = (TextView)view.findViewById(R.id.replay_title);
		replay_title.setText(webUrl_3.get("name"));
		ConstraintLayout replay_constraint = (ConstraintLayout)view.findViewById(R.id.replay_constraint);
		replay_constraint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebUrl(webUrl_3);
			}
		});
		
		// podcasts
		ConstraintLayout podcasts_constraint = (ConstraintLayout)view.findViewById(R.id.podcasts_constraint);
		// The podcasts tile follows the same open, read and close sequence; only the record id
		// differs.
		urldm.open();
		webUrl_4 = urldm.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_4id);
		urldm.close();
		
		TextView podcasts_title = (TextView)view.findViewById(R.id.podcasts_title);
		podcasts_title.setText(webUrl_4.get("name"));
		podcasts_constraint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebUrl(webUrl_4);
			}
		});
		
		// social
		ImageView whatsapp = (ImageView)view.findViewById(R.id.whatsapp);
		// The stored record for this icon is opened through `openWebUrl`, while the other social
		// icons go through `openSocial` with fixed online ids.
		urldm.open();
		webUrl_5 = urldm.getWebUrlInfo(AppService.getLanguageSelection(), webUrl_5id);
		urldm.close();
		
		whatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openWebUrl(webUrl_5);
			}
		});
		
		ImageView facebook = (ImageView)view.findViewById(R.id.facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openSocial("175");
			}
		});
		
		ImageView twitter = (ImageView)view.findViewById(R.id.twitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openSocial("254");
			}
		});
		
		ImageView instagram = (ImageView)view.findViewById(R.id.instagram);
		instagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openSocial("256");
			}
		});
		
		ImageView record = (ImageView)view.findViewById(R.id.record);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RecordFragment recordf = RecordFragment.newInstance("");
		    	// Unlike the player tile, this swap is added to the back stack, so Back returns to
		    	// the banners.
		    	MenuActivity.fm.beginTransaction().replace(R.id.content_frame, recordf).addToBackStack(null).commit();
			}
		});
		
		return view;
	}
	
	private int parseColor(String color, boolean swap){
		return Color.parseColor(color);
	}
	
	/**
	 * Scans the whole list without breaking, so each entry whose "online_id" equals the argument
	 * is opened, and duplicates open more than once. An entry with no "online_id" key makes
	 * `equals` throw.
	 */
	private void openSocial(String onlineId){
		ArrayList<HashMap<String, String>> urlsList = AppService.urlsList;
		
		for (int i = 0; i < urlsList.size(); i++) {
			if (urlsList.get(i).get("online_id").equals(onlineId)) {
				String link = urlsList.get(i).get("weblink");
				String linkName = urlsList.get(i).get("name");
				String openinapp = urlsList.get(i).get("openinapp");
				
				if (link.length() > 0 && !link.startsWith("http")) {
					link = "http://" + link;
				}
				
				if (link.length() > 0) {
					// An in-app link opens a separate activity here, whereas `openWebUrl` swaps in
					// a fragment instead.
					if (openinapp != null && openinapp.equals("yes")) {
						Intent webView = new Intent(App.getContext(), WebViewActivity.class);
						webView.putExtra("url", link);
						webView.putExtra("name", linkName);
						startActivity(webView);
			        }else{
			        	if (InternetAvailability.isNetworkAvailable()) {
			    	        try {
			    	            Uri uri = Uri.parse(link);
			    	        	Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			    	        	startActivity(it); 
			    	        } catch (ActivityNotFoundException e) {
			    	        	e.printStackTrace();
			    	        }
						}else{
							MenuActivity.setCrouton(AppService.nointernet,"error");
						}
			        }
				}
			}
		}
	}
	
	private void openWebView(String url, String name){
		WebViewFragment webviewf = WebViewFragment.newInstance(url, name);
		MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webviewf).addToBackStack(null).commit();
		// The ad layout is hidden while the web view fragment is shown.
		MenuActivity.admob_layout.setVisibility(View.GONE);
	}
	
	private void openBrowser(String url){
		try {  
            Uri uri = Uri.parse(url);  
        	Intent it = new Intent(Intent.ACTION_VIEW, uri);  
        	startActivity(it);  
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
        }  
	}
	
	private void openPhoneCall(String phoneNumber){
		int permissionCall = ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE);
		//If the device has not permission to make phone call, request it now 
        if (permissionCall != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, the method only asks for it (request code 0) and
            // does not place the call. The user has to trigger the call again after granting it.
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CALL_PHONE}, 0);
        }else{
			try {  
				Intent it = new Intent(Intent.ACTION_CALL); 
				// `ACTION_CALL` dials at once, without the dialer confirmation that `ACTION_DIAL`
				// would show.
				it.setData(Uri.parse("tel:"+phoneNumber));
				startActivity(it);  
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
        }
	}

	public void openWebUrl(HashMap<String,String> webUrl) {
		final String webLink = webUrl.get("weblink");
		final String openInApp = webUrl.get("openinapp");
		final String title = webUrl.get("name");
		// The in-app branch passes "weblink" to the fragment without the "http" check used below.
		if (openInApp != null && openInApp.equals("yes")) {
			WebViewFragment webView = WebViewFragment.newInstance(webLink, title);
			MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webView).addToBackStack(null).commit();
			MenuActivity.admob_layout.setVisibility(View.GONE);
		}else{
			if (InternetAvailability.isNetworkAvailable()) {
				new Thread(new Runnable() {
					public void run() {
						if (webLink != null && webLink.startsWith("http")) {
							try  
					        {  
								Intent webLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));   
								startActivity(webLinkIntent);
					        }  
							catch (ActivityNotFoundException e)  
					        {  
								e.printStackTrace();
					        }  
						}
					}
				}).start();
			}else{
				// Without a network, the user gets an error crouton and no attempt is made to open
				// the link.
				MenuActivity.setCrouton(AppService.nointernet,"error");
			}
		}
	}

	// Opens the given general-views category: sub-categories, a single item or the general list
	public void openGVCategory (final String catId) {
		//search category
		GVCategoriesDM dm = new GVCategoriesDM(App.getContext());
		// The category map is read for its name, which becomes the toolbar subtitle.
		dm.open();
		HashMap<String, String> category = dm.getCategory(AppService.getLanguageSelection(), catId);
		dm.close();

		String isMap = category.get("ismap");
		String title = category.get("name");

		MenuActivity.setTitleToolBar(App.getContext().getResources().getString(R.string.app_name),title);
		MenuActivity.showFavoriteIcon(false);

		// The category id is stored globally before any screen opens, so the screens opened below
		// can read it from `AppService`.
		AppService.setGvParentCategId(catId);

		//check if there are sub-categories
		dm.open();
		ArrayList<HashMap<String, String>> categoriesList = dm.getInfo(AppService.getLanguageSelection(), catId);
		dm.close();

		// If the category has any child rows, a sub-category list opens with date/time display
		// turned off.
		if (categoriesList != null && categoriesList.size() > 0) {
			// open sub-category
			GViewsListFragment gvListf = new GViewsListFragment();
			Bundle args = new Bundle();
			args.putString("catid", catId);
			args.putString("catname", title);
			args.putString("enabledatetime","no");
			gvListf.setArguments(args);
			MenuActivity.fm.beginTransaction().replace(R.id.content_frame, gvListf).addToBackStack(null).commit();
		}else {
			//open general list
			GeneralViewsDM gvdm = new GeneralViewsDM(App.getContext());
			gvdm.open();
			// This loads the general-view items for the current language; the shown call does not
			// pass `catId`.
			ArrayList<GeneralViewsItem> gvlist = gvdm.getInfo(AppService.getLanguageSelection());
			gvdm.close();

			// Exactly one item opens directly in an item activity. A null list, zero items or
			// several items fall through to the general-views fragment; for example, 0 items or 3
			// items both show `GeneralViewsFragment`.
			if (gvlist != null && gvlist.size() == 1) {
				Intent generalIntent = new Intent(App.getContext(), GeneralViewsItemActivity.class);

				generalIntent.putExtra("list", gvlist.get(0));
				generalIntent.putExtra("categoryId", catId);

				startActivity(generalIntent);
			}else{
				GeneralViewsFragment gvf = GeneralViewsFragment.newInstance(catId, "", title, AppService.enabledatetime);
				MenuActivity.fm.beginTransaction().replace(R.id.content_frame, gvf).addToBackStack(null).commit();
			}
		}
	}
}
