/*
 * Builds one swipeable page per news item for a ViewPager. Each page shows the item's title, date,
 * time and optional header image, renders the item's HTML body in a WebView created for that page,
 * and adds a button for each entry of the shared URL list that the item refers to. Colours and
 * themes come from static strings in AppService and are passed to Color.parseColor, so those
 * strings must already hold valid colours before any page is built. The text-size radio group
 * reads and writes the "radio_position" preference, so a size chosen on one page is used for pages
 * built afterwards. The comments and share buttons appear only when their settings allow it.
 */
package usa.radio.fpcradio.News;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import es.dmoral.toasty.Toasty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.Comments.CommentsActivity;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.TinyUrl;

// this class acts as adapter for flipping pages, it will contain Views to which swipe between.
public class NewsItemAdapter extends PagerAdapter {
    
   /**
    * Set again on every instantiateItem call, and used later in the same call to inflate the link
    * buttons.
    */
   LayoutInflater inflater;
   Activity activity;
   /**
    * Holds the caller's list reference, so getCount and instantiateItem always follow that list's
    * current contents.
    */
   private ArrayList<NewsItem> data = new ArrayList<NewsItem>();
   /**
    * Process-wide singleton loader, shared by every page and re-initialised with the default
    * configuration in the constructor.
    */
   public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
   /**
    * options is for the page's header image and shows a placeholder while loading, for an empty
    * URI and on failure; options_icons is for link-button icons and sets no placeholder; neither
    * caches in memory or on disk.
    */
   private DisplayImageOptions options,options_icons;
   static String TAG = "App";
   /**
    * The value "program" selects the program placeholder image and turns comments off.
    */
   String src;
   /**
    * Any non-null value other than "no" shows the comments button, and the value is passed to
    * CommentsActivity as "type".
    */
   String enablecomments;
   String disqusshortname;
   
   /**
    * The src check runs after the fields are assigned, so it can override the enablecomments
    * argument.
    */
   NewsItemAdapter(Activity activity,ArrayList<NewsItem> data,String src,String enablecomments, String shortname) {
      this.activity = activity;
      this.data = data;
      this.src = src;
      this.enablecomments = enablecomments;
      this.disqusshortname = shortname;
      imageLoader = ImageLoader.getInstance();
      imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
         
      int default_image = R.drawable.no_news;
      // Program pages always get the program placeholder and never show comments, whatever was
      // passed in.
      if(src!= null && src.equals("program"))
      {
    	  default_image = R.drawable.no_program;
    	  this.enablecomments = "no";
      }
      
       
      options = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_image)
                .showImageForEmptyUri(default_image)
                .showImageOnFail(default_image)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
      
      options_icons = new DisplayImageOptions.Builder()
      .resetViewBeforeLoading(false)
      .cacheInMemory(false)
      .cacheOnDisk(false)
      .considerExifParams(true)
      .build();
                    
   }
    
   @Override
   public int getCount(){
      return data.size();
   }
    
   @Override
   public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as its key, so a reference comparison is
      // enough to match them.
      return view == object;
   }
    
   @Override
   public Object instantiateItem(ViewGroup container, final int position) {
      
	   
      inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View itemView = inflater.inflate(R.layout.newsitem_row, container, false);
      
      // Color.parseColor throws IllegalArgumentException on a malformed colour string, so every
      // AppService colour used in this method must be valid.
      itemView.setBackgroundColor(Color.parseColor(AppService.itembackgroundstrict));
      
      TextView titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
      NewsItem newsitem = data.get(position);
     
      
      final ImageView item_image = (ImageView) itemView.findViewById(R.id.item_image);
      TextView item_date = (TextView) itemView.findViewById(R.id.item_date);
      TextView item_time = (TextView) itemView.findViewById(R.id.item_time);
      ImageView commentsBtn = (ImageView) itemView.findViewById(R.id.commentsBtn);
      final LinearLayout header = (LinearLayout) itemView.findViewById(R.id.header);
    
      String maintheme = AppService.maintheme;
      String headertheme = AppService.mobileheadertheme;
      RadioGroup rg = (RadioGroup)itemView.findViewById(R.id.radioGroup);
      RadioButton rdA = (RadioButton)itemView.findViewById(R.id.id_a);
      RadioButton rdAplus = (RadioButton)itemView.findViewById(R.id.id_ap);
      RadioButton rdAplusplus = (RadioButton)itemView.findViewById(R.id.id_app);
      
      String itemtheme = AppService.mobileitemtheme;
      // Uses the dark theme colour unless the item theme is exactly "light"; the same colour is
      // applied to all three radio buttons and dividers below.
      int themeColor = R.color.dark_theme;
      if ( itemtheme!= null &&  itemtheme.equals("light")) {
    	  themeColor =  R.color.light_theme;
    }
    
      rdA.setHighlightColor(ContextCompat.getColor(App.getContext(),themeColor));
      rdAplus.setHighlightColor(ContextCompat.getColor(App.getContext(),themeColor));
      rdAplusplus.setHighlightColor(ContextCompat.getColor(App.getContext(),themeColor));
   
      
  
      // setButtonTintList exists only from API 21, so on older devices the radio buttons keep
      // their default tint while their text is still coloured.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
    	  rdA.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(),themeColor)));
    	  rdAplus.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(),themeColor)));
    	  rdAplusplus.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(),themeColor)));
      }
      rdA.setTextColor(ContextCompat.getColor(App.getContext(),themeColor));
      rdAplus.setTextColor(ContextCompat.getColor(App.getContext(),themeColor));
      rdAplusplus.setTextColor(ContextCompat.getColor(App.getContext(),themeColor));
      View div1 = itemView.findViewById(R.id.divider);
      View div2 = itemView.findViewById(R.id.divider_2);
      View div3 = itemView.findViewById(R.id.divider_3);
      div1.setBackgroundColor(ContextCompat.getColor(App.getContext(),themeColor));
      div2.setBackgroundColor(ContextCompat.getColor(App.getContext(),themeColor));
      div3.setBackgroundColor(ContextCompat.getColor(App.getContext(),themeColor));
      
      
      header.setBackgroundColor(Color.parseColor(AppService.headerbackground)); 
     
       // Kept as finals so that the click listener can read them; the comments value is sent as
       // "item_id".
       final String itemId = newsitem.getComments();
       final String itemTitle = newsitem.getTitle();
       final String itemLink = newsitem.getLink();
      
       final String urls = newsitem.getUrls();
      if(enablecomments!=null && !enablecomments.equals("no"))
      {
	      commentsBtn.setVisibility(View.VISIBLE);
    	  int commentsResource = R.drawable.comments_icon_light;
	      // The comment icon follows the header theme, while the share icon further down follows
	      // the item theme.
	      String theme =  AppService.mobileheadertheme;
	      if (theme != null && theme.equals("light"))
	      {
	    	  commentsResource = R.drawable.comments_icon;
	      }
	      
	       commentsBtn.setImageResource(commentsResource);
	       commentsBtn.setOnClickListener(new View.OnClickListener() {
	
	           @Override
	           public void onClick(View view) {
	              
					Intent intent = new Intent(activity, CommentsActivity.class);
					intent.putExtra("item_id", itemId);
					intent.putExtra("title", itemTitle);
					intent.putExtra("link", itemLink);
					intent.putExtra("type", enablecomments);
					intent.putExtra("shortname",disqusshortname);
					activity.startActivity(intent);
						
	           }
	       });
      }else{
    	  commentsBtn.setVisibility(View.GONE);
      }
       item_date.setTextColor(Color.parseColor(AppService.itemtitle));
       item_time.setTextColor(Color.parseColor(AppService.itemtitle));
       item_date.setTextSize(16);
		item_time.setTextSize(16);
      item_date.setTypeface(App.font_light);
      item_time.setTypeface(App.font_light);
      String cdate = newsitem.getCdate();
      // Removes CR and LF so the date stays on one line; getCdate must not return null here.
      String itcdate = cdate.replaceAll("[\n\r]", "");
      item_date.setText(itcdate);
      item_time.setText(newsitem.getCtime());
      
      
      String image = newsitem.getImage(); 
	      if(image!=null && image.length()>0){	      
		      // loadImage is given no target view, so onLoadingComplete sets the bitmap on
		      // item_image by hand and the placeholders in options are not drawn on it.
		      imageLoader.loadImage(image, options, new SimpleImageLoadingListener() {
		    	    
		    	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
		    	    	
		    	    	item_image.setImageBitmap(loadedImage);
		    	    	
		    	    	ViewTreeObserver observer = item_image.getViewTreeObserver();
		    	    	// The height can only be set once the view has been laid out; the listener
		    	    	// removes itself first, so it runs once per loaded image.
		    	    	observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    	    	    @Override
		    	    	    public void onGlobalLayout() {
		    	    	    	 item_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    	    	    	 // Height is 220dp on phones and 320dp on tablets, converted to
		    	    	    	 // pixels; for example 220dp at density 2.0 gives 440px.
		    	    	    	 float finalHeight = 220;
		    	    	    	 Resources mResources = App.getContext().getResources();
		    	    	    	if(  mResources.getBoolean(R.bool.isTablet) )
		    	    	    	{ 
		    	    	    		finalHeight  = 320;
		    	    	    	}
		    	    			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    	    					finalHeight, App.getContext().getResources().getDisplayMetrics());
		    	    			
		    	    	        ViewGroup.LayoutParams rlp = item_image.getLayoutParams();
		    	    	        rlp.height = (int) height;
		    	    	        
		    	    	        item_image.setLayoutParams(rlp);
		    	    	    }
		    	    	});
		    	    }
		    	    
		        	
		    	    // When loading fails the image area is hidden instead of keeping an empty gap.
		    	    public void onLoadingFailed(String imageUri, View view, FailReason failReason){
		    	    	item_image.setVisibility(View.GONE);
		    	    }
	
		    	});
	      }else{
	    	  item_image.setVisibility(View.GONE);
	      }							      
	      titleTxt.setTypeface(App.font_bold);
	      titleTxt.setText(newsitem.getTitle());
	      titleTxt.setTextColor(Color.parseColor(AppService.headertitle));
	      
	      
	      final LinearLayout webviewLayout = (LinearLayout) itemView.findViewById(R.id.webview_lnr);
	      LinearLayout.LayoutParams mWebViewParams =
	      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	      
	      // Each page gets its own WebView, built in code and added to webviewLayout; it is made
	      // non-focusable so that it does not take focus away.
	      WebView web = new WebView(activity); 
	   
	      web.setFocusable(false);
	      
	      web.setBackgroundColor(Color.TRANSPARENT); 
	      
	      WebSettings webSettings = web.getSettings();
	      webSettings.setJavaScriptEnabled(true);
	      webSettings.setDomStorageEnabled(true);
	      
	      // Null fields become empty strings, so the length checks below never see null.
	      String short_description=newsitem.getShortDescription()==null?"":newsitem.getShortDescription();
		  String description=newsitem.getDescription()==null?"":newsitem.getDescription();
		  String content_encoded=newsitem.getContentEncoded()==null?"":newsitem.getContentEncoded();
		  
		  // "both" appends content_encoded after the description with a blank line between,
		  // "content" replaces the description with it, and any other value keeps the description
		  // alone; rssdescription must not be null.
		  String show_description = AppService.rssdescription;
		  if(show_description.equals("both")){
			  if(content_encoded!=null && content_encoded.length()>0)
				  description = description+"<br/><br/>"+content_encoded;
		  }
		  else if(show_description.equals("content"))
				  description = content_encoded;
		  
	      // The body is the short description, then "<br/>" and the description if that is
	      // non-empty; for example "A" and "B" give "A<br/>B", and an empty short description
	      // gives "<br/>B".
	      String  body = "";
		  	if(short_description.length()>0)
		  		body+=short_description;
		  
		
		  	
			if(description.length()>0)
				body = body+"<br/>"+description;
			
			 String url = AppService.getAppDomain();
			   try {
				
				  if(itemLink!=null)
				  {
					  final URL linkUrl = new URL(itemLink);
					   
					  final String host = linkUrl.getHost();
					  final String scheme = linkUrl.getProtocol();
					  url = scheme + "://" + host;
				  }
				  
			} catch (MalformedURLException e) {
			
				e.printStackTrace();
			}  
			   
				final String mimeType = "text/html";
				final String encoding = "utf-8";
				// Text colour comes from itemtitle, and images and iframes are capped at the page
				// width; the base element points at url plus "/" so that relative paths in the
				// body resolve against the item's site.
				final String html = "<html><head><meta name='viewport' content='target-densityDpi=device-dpi'>"+
				 "<link href='http://fonts.googleapis.com/css?family=Open+Sans+Condensed:300&subset=greek-ext,greek' rel='stylesheet' >"+
				"<style> body { font-family: 'Open Sans Condensed'; color:"+AppService.itemtitle+"; -webkit-user-select: none; } iframe{ display:inline; height:auto; max-width:100%; } "+
				"img{ display:inline; height:auto; max-width:100%; } </style></head>"+
				"<base href='"+url+"/' />"+
				"<body>" + body + "</body></html>";
				
			
		
				// The base URL argument is null, so relative links depend only on the base element
				// written into the markup.
				web.loadDataWithBaseURL(null, html, mimeType, encoding, null);
				
      
      
      
      
       // Fullscreen video is placed on the static NewsItemActivity.activity window rather than on
       // the adapter's own activity.
       final Activity mainActivity = NewsItemActivity.activity;
      
      // fullscreen video support: the custom view is shown on top of the activity's decor view
      web.setWebChromeClient(new WebChromeClient() {
    	  // State saved by onShowCustomView so that onHideCustomView can undo it.
    	  private View mCustomView;
    	  private WebChromeClient.CustomViewCallback mCustomViewCallback;
    	  protected FrameLayout mFullscreenContainer;
    	  private int mOriginalOrientation;
    	  private int mOriginalSystemUiVisibility;

    	  @Override
    	  public Bitmap getDefaultVideoPoster() {
    		  // Returning null leaves the WebView's own default video poster in place.
    		  if (mainActivity == null) {
    			  return null;
    		  }
    		  return BitmapFactory.decodeResource(mainActivity.getApplicationContext().getResources(), R.drawable.video_poster);
    	  }

    	  @Override
    	  public void onHideCustomView() {
    		  ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(mCustomView);
    		  // Undoes onShowCustomView: the video view is removed from the decor view, the saved
    		  // system UI flags and orientation are restored, and then the WebView is told the
    		  // custom view is gone.
    		  mCustomView = null;
    		  mainActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
    		  mainActivity.setRequestedOrientation(mOriginalOrientation);
    		  mCustomViewCallback.onCustomViewHidden();
    		  mCustomViewCallback = null;
    	  }

    	  @Override
    	  public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
    		  // A second show request while a video view is already showing closes the current one
    		  // instead of replacing it.
    		  if (mCustomView != null) {
    			  onHideCustomView();
    			  return;
    		  }
    		  paramView.setBackgroundColor(Color.BLACK);
    		  mCustomView = paramView;
    		  // Saves the UI flags and orientation before switching to immersive fullscreen, so
    		  // that hiding can restore them.
    		  mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
    		  mOriginalOrientation = mainActivity.getRequestedOrientation();
    		  mCustomViewCallback = paramCustomViewCallback;
    		  ((FrameLayout) mainActivity.getWindow().getDecorView())
    		  		.addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    		  mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    	  }
      });
      
      ////// URL CHANGE LOADER//////
      
      
      web.setWebViewClient(new WebViewClient() {
      	public void onPageFinished(WebView view, String url) { 
      	
      	}
      	

      	
    	// http and https links open in an outside viewer, tel: opens the dialer and mailto: opens
    	// an email composer, and each of these returns true so the WebView does not navigate; any
    	// other scheme returns false and the WebView loads it itself. If no app can handle the
    	// intent, the exception is only logged and the link still counts as handled.
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
    		
    		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                
    			try {
    				
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    			
    			} 
    			 catch ( android.content.ActivityNotFoundException e ) {
    					  
					     e.printStackTrace();
					      
					}
    			
                return true;
            }else if (url.startsWith("tel:")) {
               
				try {
				
				 Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                 view.getContext().startActivity(tel);
                 
				}
				 catch ( android.content.ActivityNotFoundException e ) {
					  
				 e.printStackTrace();
				      
				}
				// Reloads the page's own HTML after handing the link to another app.
				view.reload(); 
              
                return true;
            }else if (url.startsWith("mailto:")) {
            
            	
            	try {
    				
                Intent tel = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                view.getContext().startActivity(tel);
                
               }
                catch ( android.content.ActivityNotFoundException e ) {
	 				  
               e.printStackTrace();
	        }
            	view.reload();
            	return true;
              
              }
              else { 
               
                return false;
            }
    		
   }


   

    


});
      
      		// side margin of the link buttons on tablets, 120dp in pixels
      		
      		float boxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      		 120, App.getContext().getResources().getDisplayMetrics());
      
      
     // The WebView is added first, so the link buttons added below appear under the article text.
     webviewLayout.addView(web,mWebViewParams); 
      
		// Each entry in urlsList is a map read through the keys "online_id", "weblink", "name",
		// "openinapp" and "image".
		ArrayList<HashMap<String, String>> list = AppService.urlsList;

		
		
		// urls is a comma-separated list of ids, each compared unchanged with every entry's
		// "online_id"; each match with a non-empty weblink adds one button, in the order of urls.
		// A repeated id adds a repeated button, and an id with a stray space such as " 5" matches
		// nothing.
		if(urls!=null && urls.length()>0)
		{
			String[] arr_url_ids = urls.split(",");
			
			for(String url_id:arr_url_ids)
			{
				for ( int i = 0; i < list.size(); i++ ) { 
					HashMap<String, String> map = list.get(i);
					String web_id = map.get("online_id");
					if(web_id.equals(url_id)){
						
						String weblink =  map.get("weblink");
						
						if(weblink.length()>0 && !weblink.startsWith("http")) weblink="http://"+weblink;
						if(weblink.length()>0)
			            {
							
						
			                // The mnlnr parent is used only to build the layout params; the button
			                // is not attached there but added to webviewLayout below.
			                View v = inflater.inflate(R.layout.rd_button, (ViewGroup) itemView.findViewById(R.id.mnlnr ), false);
			                TextView rd_title = (TextView) v.findViewById(R.id.rd_title);
			                ImageView rd_icon = (ImageView) v.findViewById(R.id.rd_icon);
			                LinearLayout mainBtnLayout = (LinearLayout) v.findViewById(R.id.mainBtnLnr);
	                	    
			                boolean isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
			                
			                // On tablets the button gets boxWidth as its left and right margin and
			                // 5px above and below; phones keep the layout's own params.
			                if(isTablet)
				            {
				                android.widget.LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				                layout.setMargins((int)boxWidth, 5, (int)boxWidth, 5);
				                mainBtnLayout.setLayoutParams(layout);
				            }
			                
			                
			                final  String w_title= map.get("name"); 
			                final String openapp = map.get("openinapp");
			                rd_title.setText(w_title);
	                		// The icon URL is the app domain followed by the entry's relative
	                		// image path, then passed through splitIcon with the main theme.
	                		String rd_image = AppService.getAppDomain()+ map.get("image");
	                		rd_image = AppService.splitIcon(rd_image,AppService.maintheme);
	                		
	                		imageLoader.displayImage(rd_image, rd_icon, options_icons);
	                		mainBtnLayout.setBackgroundColor(Color.parseColor(AppService.listbackground));
							rd_title.setTextColor(Color.parseColor(AppService.listtitle));
							rd_icon.setBackgroundColor(Color.parseColor(AppService.mainbackground));
							
							
			                final String link = weblink; 
			                mainBtnLayout.setOnClickListener(new View.OnClickListener() { 
			                    @Override 
								public void onClick(View p1) 
			                    {					
			                    	 // "openinapp" set to "yes" opens the link in WebViewActivity;
			                    	 // otherwise it goes to an outside viewer, but only when a
			                    	 // network is available, and if not an error notice is shown
			                    	 // instead.
			                    	 if(openapp!=null && openapp.equals("yes"))
										{
											Intent intent = new Intent(App.getContext(), WebViewActivity.class);
												
											intent.putExtra("url",link);
											intent.putExtra("name",w_title);
												
											NewsItemActivity.activity.startActivity(intent);
										
										}else
									    {
			                        if(InternetAvailability.isNetworkAvailable())
			                        {
			                        	
			        						
			        						try {
			        							Uri uri = Uri.parse(link);
					    						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        							NewsItemActivity.activity.startActivity(intent);
	                  					  
			        						} 
			        						catch ( android.content.ActivityNotFoundException e ) {
					 
			        							e.printStackTrace();
					      
			        						}
			                        }else
			                        {
	                      					MenuActivity.setCrouton(AppService.nointernet,"error");
			                        }
									    }
			                     }
			                    });
			                
			                	webviewLayout.addView(v);
			                
			            }
						
					}
					
				}
			}
			
		
		}
		
		
		final NewsItem currentItem = newsitem;
		// Every page reads the same "prefs3ds" store; radio_position 0, 1 and 2 map to font sizes
		// 18, 20 and 22, and any other stored value falls back to the first button and 18.
		final SharedPreferences settings = App.getContext().getSharedPreferences("prefs3ds",Context.MODE_PRIVATE);
		int id_choose = settings.getInt("radio_position",0);
		int initial_size = 18;

		if(id_choose == 0)
		{   
			// The initial check is made before the listener is attached, so restoring the saved
			// choice does not write the preference again.
			rg.check(R.id.id_a);initial_size = 18;
		}
		else if(id_choose == 1)
		{
			rg.check(R.id.id_ap); initial_size = 20;
		}
		else if(id_choose == 2)
		{
			rg.check(R.id.id_app);initial_size = 22;
		}else
		{
			rg.check(R.id.id_a);initial_size = 18;
		}
		
		web.getSettings().setDefaultFontSize(initial_size);
		
		// Saves the choice and applies the new size to this page's WebView only; pages that are
		// already built keep their size until they are created again.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    		
		    	final SharedPreferences.Editor edit = settings.edit();
		        int id_choose = 0;
		        int size_choose = 18;
		    	if(checkedId == R.id.id_a) {
		    		 
		    		id_choose = 0;
		    		size_choose = 18;
		        	edit.putInt("radio_position",id_choose);
					
		            }
		            else if(checkedId == R.id.id_ap) {
		            	 id_choose = 1;
		            	 size_choose = 20;
		            	edit.putInt("radio_position",id_choose);
		            	
		            }
		            else if(checkedId == R.id.id_app) {
		            	 id_choose = 2;
		            	 size_choose = 22;
		            	edit.putInt("radio_position",id_choose);
		            	
		            }else{
		            	  id_choose = 0;
		            	  size_choose = 18;
		  		    	  edit.putInt("radio_position",id_choose);
		            }
		    	
		    	// apply saves the change in the background without blocking the UI thread.
		    	edit.apply();
		    	
		    	web.getSettings().setDefaultFontSize(size_choose);
		    	
		      
		    							   }
		});
		
		
		   //////// SHARE
		
		
		String enableshare = AppService.enableshare;
		
		// Sharing is on only when enableshare is exactly "yes"; otherwise the button is hidden.
		boolean enable = false;
		if(enableshare!= null && enableshare.equals("yes")) 
		     enable=true;
			
			
		ImageView shareBtn = (ImageView) itemView.findViewById(R.id.shareBtn);
		
		int shareResource = R.drawable.share_icon;
	    
		// The share icon follows the item theme, unlike the comment icon, which follows the header
		// theme.
		if (itemtheme != null && itemtheme.equals("light"))
	    {
	    	shareResource = R.drawable.share;
	    }
		
		shareBtn.setImageResource(shareResource);
		
        if(enable){
    	    shareBtn.setOnClickListener(new View.OnClickListener() {

	             
    	    	@Override
    	    	public void onClick(View view)  
    	    	{
    	    		(new Thread(new Runnable() {

	                    @Override
	                    public void run() {
		                   String urlShare = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
		                   String link = currentItem.getLink();
		                   String text;
		                   if(link != null && link.length()>0)
		                   {
			                    text = link;
		                   }
		                   else
		                   {
		               	
			                    text = AppService.applicationname + "\n";
			                    text += "Google Play: " + TinyUrl.getTinyUrl(urlShare);
		                  
		                   }
		            
		                  try {
					    
					          Intent i_share = new Intent();
					          i_share.setAction(Intent.ACTION_SEND);
					          i_share.putExtra(Intent.EXTRA_TEXT, text);      
					          i_share.setType("text/plain"); 
					          activity.startActivity(Intent.createChooser(i_share, "")); 
				    
		                  } catch (ActivityNotFoundException e) {
		            
					          e.printStackTrace();
				        }
		        
	                  }
	                 })).start();
	            
             	}

	        });
	        
    	}else{
    		shareBtn.setVisibility(View.GONE);
    	}
      
      
      
      // The page has to be attached to the pager container before it is returned as the key.
      container.addView(itemView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
      
      return itemView;
   }
 
   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      // object is the view returned by instantiateItem, so removing it detaches that page.
      container.removeView((View) object);
   }
   
   /**
    * Maps type names to Toasty styles with the long duration; an unknown type shows nothing, and a
    * null type throws.
    */
   private void setCrouton(String text, String type)
   {
       if(type.equals("info")) Toasty.info(activity, text, Toast.LENGTH_LONG,true).show();
       else if(type.equals("error"))  Toasty.error(activity, text, Toast.LENGTH_LONG,true).show();
       else if(type.equals("success"))  Toasty.success(activity, text, Toast.LENGTH_LONG,true).show();
       else if(type.equals("warning"))  Toasty.warning(activity, text, Toast.LENGTH_LONG,true).show();
       else if(type.equals("normal"))  Toasty.normal(activity, text, Toast.LENGTH_LONG).show();
   }

}
