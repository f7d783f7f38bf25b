/*
 * Fills a grid with one thumbnail cell per gallery entry, loading each image from the "url_image"
 * key of its map through the shared Universal Image Loader singleton. The constructor configures
 * that loader and a display policy: a transparent placeholder while loading, for an empty URI and
 * on failure, with caching in memory and on disk. getView inflates and sizes a cell only when no
 * recycled view is handed in, keeping its child views in a tagged holder. Each bind then starts a
 * load whose listeners drive that cell's progress bar.
 */
package usa.radio.fpcradio.Galleries;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.R;

public class PhotoGalleryAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and getView see any later change the caller makes
     * to the same list instance.
     */
    private ArrayList<HashMap<String, String>> photoGalleryList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    public PhotoGalleryAdapter(Context context,  ArrayList<HashMap<String, String>> photogallery) {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Configures the process-wide singleton with library defaults, using the application
        // context from App rather than the context passed in.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        this.photoGalleryList = photogallery;
    }
    @Override
    public int getCount() {
        return photoGalleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.photo_gallery_grid_image, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            holder.box = (FrameLayout) view.findViewById(R.id.box);

            // Height in dp is 120 on phones and 220 where the isTablet resource is true; it is set
            // once at inflation, so recycled cells keep it.
            float h = 120;
            if(App.getContext().getResources().getBoolean(R.bool.isTablet)){
                h = 220;
            }
            // applyDimension multiplies by display density, e.g. 120 dp at density 2.0 gives
            // 240.0, which the int cast keeps as 240 px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, App.getContext().getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = holder.box.getLayoutParams();
            params.height = (int)px;
            holder.box.setLayoutParams(params);

            // The tag lets a recycled view skip the findViewById lookups on later binds.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // PhotoGalleryFragment builds these maps with "url_image" already prefixed by the app
        // domain or set to "", and an empty URI shows the transparent empty-URI image.
        String url_image = photoGalleryList.get(position).get("url_image");
        // The listeners capture the final holder, so every callback updates the progress bar of
        // the cell that started this load.
        imageLoader.displayImage(url_image, holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Reset to 0 so a recycled cell does not start from the previous image's progress.
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Scales bytes read to 0..100, e.g. current 30 of total 120 gives
                // Math.round(25.0f) = 25.
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
        return view;
    }
    /**
     * Keeps a cell's views so rebinding a recycled view reuses them.
     */
    static class ViewHolder {
        FrameLayout box;
        ImageView imageView;
        ProgressBar progressBar;
    }
}
