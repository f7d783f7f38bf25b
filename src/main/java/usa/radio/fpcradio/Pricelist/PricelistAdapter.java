/*
 * Binds price-list entries, maps with "title", "subtitle", "price" and "image" keys, to
 * RecyclerView rows. The ViewHolder finds the row views once and prepares the shared Universal
 * Image Loader and its placeholder options. onBindViewHolder then sets colours parsed from
 * AppService.listbackground and listtitle, the fonts from App and the text on each bind, and
 * starts an image load per row. The adapter holds the list reference it is given, and getItemCount
 * and onBindViewHolder read that list directly.
 */
package usa.radio.fpcradio.Pricelist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class PricelistAdapter extends RecyclerView.Adapter<PricelistAdapter.ViewHolder> {
	private String TAG = "App";
    private ArrayList<HashMap<String, String>> items;
    public PricelistAdapter(ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);      
        View rowView = inflater.inflate(R.layout.pricelist_row, parent, false);      
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
    	HashMap<String, String> item = items.get(position);   	
		// Color.parseColor runs on every bind and throws IllegalArgumentException for a colour
		// string it cannot parse, so a bad AppService value breaks every row.
		viewHolder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));	
		viewHolder.titleView.setTextColor(Color.parseColor(AppService.listtitle));	
		viewHolder.subtitleView.setTextColor(Color.parseColor(AppService.listtitle));	
		viewHolder.priceView.setTextColor(Color.parseColor(AppService.listtitle));	
		
		viewHolder.titleView.setTypeface(App.font_bold);
		viewHolder.subtitleView.setTypeface(App.font_light);
		viewHolder.priceView.setTypeface(App.font_light);
		
		// setTextSize with a bare number uses scaled pixels, so these sizes follow the user's font
		// scale.
		viewHolder.titleView.setTextSize(18);
		viewHolder.subtitleView.setTextSize(16);
		viewHolder.priceView.setTextSize(16);
		
    	viewHolder.titleView.setText(item.get("title"));
		viewHolder.subtitleView.setText(item.get("subtitle"));
		viewHolder.priceView.setText(item.get("price"));
		
		// The load runs asynchronously. An empty or missing "image" value shows no_news through
		// showImageForEmptyUri, and a failed load shows it through showImageOnFail.
		viewHolder.imageLoader.displayImage(item.get("image"), viewHolder.imageView, viewHolder.options);
    }
	@Override
    public int getItemCount() {
        return items.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
    	private TextView titleView;
    	private TextView subtitleView;
    	private TextView priceView;
		private LinearLayout headerLt;
    	/**
    	 * Each holder builds its own options, but all are identical.
    	 */
    	private DisplayImageOptions options;
		private ImageLoader imageLoader;
		private ImageView imageView;
    	
        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);	
            subtitleView = (TextView) itemView.findViewById(R.id.subtitleView);	  
            priceView = (TextView) itemView.findViewById(R.id.priceView);	  
            
			headerLt = (LinearLayout) itemView.findViewById(R.id.headerLt);	

			imageView = (ImageView) itemView.findViewById(R.id.imageView);

// Load the images
			imageLoader = ImageLoader.getInstance();
			// Runs on the process-wide singleton each time a holder is created, so every call
			// passes the same default configuration.
			imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
			// resetViewBeforeLoading clears a recycled row's old picture before the new load, so a
			// scrolled row never briefly shows the previous item's image. Results are cached in
			// memory and on disk.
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
	}
}
