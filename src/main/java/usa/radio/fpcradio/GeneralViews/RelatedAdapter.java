/*
 * Shows related items in a RecyclerView, one related_row per GeneralViewsItem, and reports row
 * taps to the RelatedItemClickListener given at construction. Each holder is created once and then
 * bound many times. onCreateViewHolder inflates the row and attaches the click handler, while
 * onBindViewHolder fills in colours, fonts, texts and a remote image for the item at the given
 * position. Colours come from the shared AppService fields listbackground and listtitle, which
 * must already hold strings Color.parseColor accepts before the first bind.
 */
package usa.radio.fpcradio.GeneralViews;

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

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class RelatedAdapter extends RecyclerView.Adapter<RelatedAdapter.ViewHolder> {

    RelatedItemClickListener listener;
    private String TAG = "App";
    /**
     * The adapter keeps a reference to the caller's list, not a copy, and both getItemCount and
     * onBindViewHolder read it directly, so later changes to that list only show after the adapter
     * is notified.
     */
    private ArrayList<GeneralViewsItem> items;

    public RelatedAdapter(ArrayList<GeneralViewsItem> items, RelatedItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_row, parent, false);

        final ViewHolder mViewHolder = new ViewHolder(view);
        // The handler is attached once per created view and asks the holder for its adapter
        // position at tap time, so the reported index follows whatever item the recycled holder
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){

                listener.onItemClick(v, mViewHolder.getAdapterPosition());
            }
        });

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i){
        // Colours, fonts and sizes are set again on every bind, so a recycled holder picks up the
        // current AppService values, not the ones from when it was created.
        GeneralViewsItem item = items.get(i);

        // bg color
        holder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));

        // title color
        holder.titleView.setTextColor(Color.parseColor(AppService.listtitle));
        holder.subtitleView.setTextColor(Color.parseColor(AppService.listtitle));

        // fonts
        holder.titleView.setTypeface(App.font_bold);
        holder.subtitleView.setTypeface(App.font_light);

        // set font size
        holder.titleView.setTextSize(18);
        holder.subtitleView.setTextSize(16);

        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getShortDescription());
        // The image address is the app domain with the item's image path appended; the no_news
        // drawable from the holder's options shows while loading and when loading fails.
        holder.imageLoader.displayImage(AppService.getAppDomain() + item.getImage(), holder.imageView, holder.options);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String TAG;
        //View Holder
        private LinearLayout headerLt;
        private TextView titleView, subtitleView;
        private ImageView imageView;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public ViewHolder (View view){
            super(view);

            headerLt = view.findViewById(R.id.headerLt);
            titleView = view.findViewById(R.id.titleView);
            subtitleView = view.findViewById(R.id.subtitleView);
            imageView = view.findViewById(R.id.imageView);

            // IMAGE LOADER
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

            // Caching is off in memory and on disk, and the view is reset before each load, so a
            // recycled row shows the placeholder instead of the previous item's picture while the
            // new one loads.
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
        public void onClick(View v) {

        }
    }
}
