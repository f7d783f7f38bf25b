/*
 * Shows an out-of-service screen with an optional title from the intent, a background image from
 * AppService.background and an optional adaptive banner ad. The title colours come from
 * AppService.listtitle and AppService.listbackground and are parsed as colour strings. Without an
 * admob extra the banner container is hidden. With one, an AdView is created, attached, sized to
 * the screen width and loaded, and onDestroy releases it.
 */
package usa.radio.fpcradio;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class OutOfServiceActivity extends AppCompatActivity {

    static String TAG = "App";
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_service);

        AppService.getMenu();

        if(getIntent() != null)
        {
            String title = getIntent().getStringExtra("title");
            String adUnitId = getIntent().getStringExtra("admob");

            String background = AppService.listbackground;
            // A null or empty title leaves the title view as the layout defines it.
            if((title != null) && (title.length() > 0))
            {
                TextView txtTitle = (TextView)findViewById(R.id.title);
                txtTitle.setTypeface(App.font_bold);
                txtTitle.setTextColor(Color.parseColor(AppService.listtitle));
                txtTitle.setBackgroundColor(Color.parseColor(background));
                txtTitle.setTextSize(24);
                txtTitle.setText(Html.fromHtml(title));
            }

            ImageView imgbg = (ImageView)findViewById(R.id.rel);

            String bg = AppService.background;
            ImageLoader imageloader = ImageLoader.getInstance();
            // Configures the shared ImageLoader singleton with defaults, which it needs before
            // displayImage can run.
            imageloader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
            // Failed or empty URIs show transparent, so a missing AppService.background leaves a
            // blank background; loaded images are cached in memory and on disk.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(android.R.color.transparent)
                    .showImageForEmptyUri(android.R.color.transparent)
                    .resetViewBeforeLoading(false)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            imageloader.displayImage(bg, imgbg, defaultOptions);

            RelativeLayout banner = (RelativeLayout)findViewById(R.id.admob_layout);
            // Example: an admob extra of null or "" hides the banner layout, leaving adView null
            // so onDestroy skips it.
            if ((adUnitId != null) && (adUnitId.length() > 0))
            {
                adView = new AdView(this);
                adView.setAdUnitId(adUnitId);
                banner.addView(adView);
                loadBanner();
            }
            else
            {
                banner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // adView is null when no banner was created.
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The ad size has to be set on the AdView before loadAd is called.
     */
    private void loadBanner()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the adaptive
     * size call takes. Example: 1080 px at density 2.625 gives 411.4, cast to 411 dp, and the SDK
     * picks a banner height for that width in the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
