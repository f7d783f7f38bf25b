/*
 * Supplies list rows for a list of string maps: each row shows the entry's "name" as its title and
 * an image loaded from the app domain plus the entry's "image" path. Rows are reused through a
 * ViewHolder stored in the row tag. Images are cached in memory and on disk and show a placeholder
 * while loading, for an empty URI and on failure. On tablets the image height is fixed at 360dp.
 */
package usa.radio.fpcradio.News;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class NewsListAdapter extends ArrayAdapter<HashMap<String, String>> {
    
   private int layoutResourceId;
   private Context context;
   private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
   public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
   DisplayImageOptions options;
   static String TAG = "App";
   private boolean isTablet;
   private String hasBlur;
   /**
    * The tablet flag is read once here and applies to every row this adapter builds.
    */
   public NewsListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, String hasBlur) {
      super(context, layoutResourceId, data);
      this.layoutResourceId = layoutResourceId;
      this.context = context;
      this.data = data;
      this.hasBlur = hasBlur;
      
      isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
              
    
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
		
		// Clearing the view before each load keeps a reused row from briefly showing its previous
		// image.
		options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_news)
                .showImageForEmptyUri(R.drawable.no_news)
                .showImageOnFail(R.drawable.no_news)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
      
   }
    
   @Override  
   
   public View getView(final int position, View convertView, ViewGroup parent) {
      View row = convertView;
      ViewHolder holder = null;
      
      if(row == null)
      {
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row = inflater.inflate(layoutResourceId, null);
         holder = new ViewHolder();
         
         holder.title = (TextView)row.findViewById(R.id.title);
         holder.image = (ImageView)row.findViewById(R.id.image);
         holder.headerLt = (LinearLayout) row.findViewById(R.id.headerLt);
         
         
         
         row.setTag(holder);
      }
      else
      {
        
         holder = (ViewHolder)row.getTag();
      }
      holder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));
      HashMap<String, String> item = data.get(position);
      
      
		
		
		holder.title.setTypeface(App.font_bold);
		holder.title.setTextColor(Color.parseColor(AppService.listtitle)); 
		holder.title.setText(item.get("name"));
		
		
		// A missing or empty path is passed on unchanged, so the empty-URI placeholder is shown; a
		// path such as "/img/a.jpg" is prefixed with the app domain.
		String imagePath = item.get("image");
		String image = imagePath;
		if(imagePath!=null && imagePath.length()>0){
			image = AppService.getAppDomain()+ item.get("image");
		}
		  

      if(isTablet)
      {
 	    // 360dp converted with the display density; for example at density 2.0 it becomes 720px.
 	    float finalHeight = 360;
    	finalHeight=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    			finalHeight , App.getContext().getResources().getDisplayMetrics());
          
          LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) finalHeight);
          holder.image.setLayoutParams(layout);
      }
 
      imageLoader.displayImage(image, holder.image, options);

      return row;
      
   }
    
   /**
    * Caches a row's child views so that a recycled row is not searched again with findViewById.
    */
   static class ViewHolder
   {
      TextView title;
      ImageView image;
      LinearLayout headerLt;
     
   }
}
