/*
 * Binds a list of string maps to RecyclerView rows. Each row shows the map's "title" over a header
 * strip coloured from app-wide settings, plus the image loaded from its "image" URL.
 * onCreateViewHolder inflates a row and sends taps to the supplied listener with the holder's
 * position at tap time. onBindViewHolder fills the row from the map at the bound position. The
 * constructor keeps a reference to the caller's list, so getItemCount reports that list's current
 * size.
 */
package usa.radio.fpcradio.Galleries;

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

/**
 * Adapter of Photo gallery custom list row
 *
 */
public class PhotoGalleryListItemsAdapter extends RecyclerView.Adapter<PhotoGalleryListItemsAdapter.ViewHolder>{
    private String TAG = "App";
    /**
     * Row data. onBindViewHolder reads the "title" and "image" keys from each map.
     */
    private ArrayList<HashMap<String, String>> items;
    /**
     * Receives the tapped row view and its adapter position.
     */
    PhotoGalleryItemClickListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private String TAG;
        private TextView titleView;
        private LinearLayout headerLt;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private ImageView imageView;

        public ViewHolder(View itemView){
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView)itemView.findViewById(R.id.titleView);
            headerLt = (LinearLayout)itemView.findViewById(R.id.headerLt);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // ImageLoader is a process-wide singleton. init runs for every holder, but once a
            // configuration is set the library ignores later init calls.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
            // Shows the no_news drawable while loading, for an empty URI and on failure. The view
            // is reset before each load, so a recycled row never briefly shows the previous item's
            // picture. Memory and disk caching are off, so every bind downloads the image again.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.no_news)
                    .showImageForEmptyUri(R.drawable.no_news)
                    .showImageOnFail(R.drawable.no_news)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public void onClick(View view){
        }
    }

    /**
     * Constructor of PhotoGalleryListItemsAdapter Class
     */
    public PhotoGalleryListItemsAdapter(ArrayList<HashMap<String, String>> items, PhotoGalleryItemClickListener listener){
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photogallery_list_row, parent, false);
        // Declared final so the anonymous click listener can capture it and ask for its position
        // later.
        final ViewHolder mViewHolder = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the row was bound, so it
                // follows item moves. RecyclerView returns NO_POSITION (-1) if the item was
                // removed and layout has not caught up yet.
                listener.onItemClick(view, mViewHolder.getAdapterPosition());

            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        HashMap<String, String> resultp = items.get(position);

        // Color.parseColor throws IllegalArgumentException unless the setting is a colour string
        // such as "#RRGGBB".
        holder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));
        //Setting color and font of title
        holder.titleView.setTextColor(Color.parseColor(AppService.listtitle));
        holder.titleView.setTypeface(App.font_bold);
        holder.titleView.setText(resultp.get("title"));
        // The URL is used exactly as stored; no domain prefix is added.
        holder.imageLoader.displayImage(resultp.get("image"), holder.imageView, holder.options);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
