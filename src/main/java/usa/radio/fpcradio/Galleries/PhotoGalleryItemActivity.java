/*
 * Full-screen pager that shows one gallery image per page, starting from the tapped grid position.
 * onCreate reads the position string and the serialized list from the intent into a static field.
 * The inner pager adapter reads that field for its page count, titles and image URLs. Each page
 * loads its bitmap through the image loader singleton, hands it to a zoomable PhotoViewAttacher
 * and shows a spinner until loading ends, and a close button finishes the activity.
 */
package usa.radio.fpcradio.Galleries;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class PhotoGalleryItemActivity extends AppCompatActivity {
    /**
     * Static, so it is shared across instances and replaced on every onCreate; the inner adapter
     * reads it directly.
     */
    static ArrayList<HashMap<String, String>> photoGalleryList;
    PhotoViewAttacher mAttacher;
    static String TAG = "App";
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery_item);
        ((RelativeLayout)findViewById(R.id.main_lnr)).setBackgroundColor(Color.parseColor(AppService.itembackgroundstrict));

        Intent intent = getIntent();
        String position = intent.getStringExtra("position");
        // Unchecked cast; the extra must be the ArrayList of HashMap that PhotoGalleryFragment
        // puts under "list".
        photoGalleryList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("list");

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pagerPhotoGallery);
        // The list is assigned first because the adapter's getCount reads photoGalleryList.
        mViewPager.setAdapter(new PhotoGalleryItemAdapter(App.getContext()));
        // The transformer moves the child with id R.id.image inside each page as pages scroll.
        mViewPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.image));
        // Called after setAdapter so the pager has pages to move to; the extra must be a decimal
        // string, as the fragment sends it.
        mViewPager.setCurrentItem(Integer.parseInt(position));

        ImageView btnClose = (ImageView)findViewById(R.id.closeBtn);
        // The "light" item theme gets the dark icon; null or any other value gets the default
        // icon.
        if (AppService.mobileitemtheme != null && AppService.mobileitemtheme.equals("light")) {
            btnClose.setImageResource(R.drawable.ic_menu_dark);
        }else{
            btnClose.setImageResource(R.drawable.ic_menu);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * An inner class so it can read the activity's list; each page is inflated fresh in
     * instantiateItem.
     */
    class PhotoGalleryItemAdapter extends PagerAdapter {
        private DisplayImageOptions options;
        LayoutInflater mLayoutInflater;

        PhotoGalleryItemAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            // Only a disk cache, no memory cache; EXACTLY downscales the decoded bitmap to the
            // target size.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(android.R.color.transparent)
                    .showImageOnFail(android.R.color.transparent)
                    .showImageOnLoading(android.R.color.transparent)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }

        @Override
        public int getCount() {
            return photoGalleryList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself, so identity with that view
            // marks a page.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.photo_gallery_row, container, false);
            final ProgressBar spinner;

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            // The attacher is created before the bitmap arrives; update() after setImageBitmap
            // makes it recompute its zoom for the new drawable.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);


            spinner = (ProgressBar) itemView.findViewById(R.id.loading);

            TextView title = (TextView) itemView.findViewById(R.id.title);
            title.setTextColor(Color.WHITE);
            title.setTypeface(App.font_light);
            title.setTextSize(20);
            title.setText(photoGalleryList.get(position).get("title"));

            // Uses loadImage rather than displayImage, so the bitmap is set by hand on completion;
            // it relies on the singleton already being initialised, which PhotoGalleryAdapter's
            // constructor does before any grid tap can open this activity.
            ImageLoader.getInstance().loadImage(photoGalleryList.get(position).get("url_image"), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure only the spinner hides; the image view keeps its current content.
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                    imageView.setImageBitmap(loadedImage);
                    attacher.update();
                }
            });

            // PagerAdapter requires the page to be added to the container before it is returned.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
