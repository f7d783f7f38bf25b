/*
 * Shows news items as swipeable pages, starting at the position given by the launching Intent. It
 * fills a banner area with either an AdMob adaptive banner or house ads from AppService.adsList.
 * The items come from the shared App.newsItemArrayList when the "src" extra is "news", and
 * otherwise from the Serializable "list" extra. Several house ads rotate on a Timer whose ticks
 * are posted to a main-thread Handler. That static timer is cancelled on the close button, back
 * press and destroy, and the AdView is destroyed in onDestroy.
 */
package usa.radio.fpcradio.News;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DepthPageTransformer;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class NewsItemActivity extends AppCompatActivity {

    private AdView adView;
    App app;
    /**
     * Index of the house ad on screen. It is static, so it keeps its value across activity
     * instances and the rotation resumes from it.
     */
    static int advCnt;
    /**
     * Static so that the close, back and destroy paths can all cancel it; it is only created when
     * there is more than one house ad.
     */
    static Timer animTimer;
    public static Activity activity;
    int currentPosition = 0;
    ArrayList<NewsItem> rssList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_item);

        // Set to the most recently created instance.
        activity = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor(AppService.menubackground));
            getWindow().setStatusBarColor(Color.parseColor(AppService.menubackground));
        }

        Intent mainIntent = getIntent();
        currentPosition = mainIntent.getIntExtra("position", 0);
        String src = mainIntent.getStringExtra("src");

        // src selects the data source; any value other than "news" reads the list that the caller
        // put into the Intent as a Serializable.
        if (src.equals("news")) rssList = App.newsItemArrayList; else rssList = (ArrayList<NewsItem>) mainIntent.getSerializableExtra("list");
        String enablecomments = AppService.enablecomments;
        String disqusshortname = AppService.disqusshortname;

        ViewPager pager = (ViewPager) findViewById(R.id.pagerRss);
        pager.setAdapter(new NewsItemAdapter(this, rssList, src, enablecomments, disqusshortname));
        // The current item is set after the adapter, because the pager has no pages before then.
        pager.setCurrentItem(currentPosition);
        pager.setPageTransformer(true, new DepthPageTransformer());

        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.admob_layout);
        adLayout.setBackgroundColor(Color.parseColor(AppService.bannerbackground));

        // On the AdMob path the AdView is created in code, given the unit id and added to the
        // layout before loadBanner sizes and loads it.
        if (AppService.enablebanner != null && AppService.enablebanner.equals("yes")) {
            adLayout.setVisibility(View.VISIBLE);
            adView = new AdView(this);
            adView.setAdUnitId(AppService.banner);
            adLayout.addView(adView);
            loadBanner();
        } else {
            final ArrayList<HashMap<String, String>> adsList = AppService.adsList;
            if (adsList != null && adsList.size() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
                Resources r = getResources();
                // The house ad height is 50dp on phones and 100dp on tablets, converted to pixels
                // by density; at density 3.0 a phone gets 150 px.
                int verticalpx = (getResources().getBoolean(R.bool.isTablet)) ? 100 : 50;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalpx, r.getDisplayMetrics());
                params.height = px;
                adLayout.setLayoutParams(params);
                final ImageView imgView = new ImageView(this);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imgView.setLayoutParams(imgParams);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                adLayout.addView(imgView);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetAvailability.isNetworkAvailable()) {
                            String clickUrl = adsList.get(advCnt).get("clickurl");
                            if (clickUrl != null && clickUrl.length() > 0) {
                                Uri webpage = Uri.parse((!clickUrl.startsWith("http") ? ("http://" + clickUrl) : clickUrl));
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                String domain = AppService.getAppDomain();
                                String app_domain_get_news = domain + getResources().getString(R.string.app_domain_prsr);
                                final String url = app_domain_get_news + "acommon/store_banner_click.php";
                                final String adId = adsList.get(advCnt).get("id");
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The request body is two URL-encoded pairs,
                                            // give_permission and id, joined by "&".
                                            String data = URLEncoder.encode("give_permission", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8");
                                            data += "&" + URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(adId, "UTF-8");
                                            JSONRetriever.main(url, data);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            }
                        } else {
                            setCrouton(AppService.nointernet, "error");
                        }

                    }
                });
                final ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
                // All the placeholder states draw transparent, and resetViewBeforeLoading(false)
                // keeps the previous ad visible while the next one loads.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(android.R.color.transparent)
                        .showImageForEmptyUri(android.R.color.transparent)
                        .showImageOnLoading(android.R.color.transparent)
                        .resetViewBeforeLoading(false)
                        .cacheOnDisk(true)
                        .build();

                // With three ads and advCnt at 0, the first tick runs at once and shows index 1,
                // then index 2 five seconds later, then wraps to 0. The TimerTask runs on the
                // timer's own thread, so it only posts to the Handler, which was created on the UI
                // thread and updates the ImageView there.
                if (adsList.size() > 1) {
                    final Handler mHandler = new Handler();
                    final Runnable mUpdateResults = new Runnable() {
                        public void run() {
                            advCnt++;
                            if (advCnt == adsList.size()) {
                                advCnt = 0;
                            }
                            imageLoader.displayImage(adsList.get(advCnt).get("imagelink"), imgView, options);
                        }
                    };
                    animTimer = new Timer();
                    animTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateResults);
                        }
                    }, 0, 5000);
                } else if (adsList.size() == 1) {
                    String imgUrl = adsList.get(0).get("imagelink");
                    if (imgUrl != null && imgUrl.length() > 0) imageLoader.displayImage(imgUrl, imgView, options);
                }
            } else {
                // With no ads, the area is hidden and collapsed to zero height so it takes no
                // space.
                adLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
                params.height = 0;
                adLayout.setLayoutParams(params);
            }
        }

        ImageView btn = (ImageView) findViewById(R.id.closeBtn);
        String mobileheadertheme = AppService.mobileheadertheme;
        int drawable = R.drawable.ic_menu;
        if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
            drawable = R.drawable.ic_menu_dark;
        }
        btn.setImageResource(drawable);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same purge and cancel also run in onBackPressed and onDestroy; later cancel
                // calls on a Timer have no effect, so repeating them is harmless.
                if (animTimer != null) {
                    animTimer.purge();
                    animTimer.cancel();
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item closes the screen; onDestroy then stops the timer.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back stops the timer and finishes without calling the superclass.
        if (animTimer != null) {
            animTimer.purge();
            animTimer.cancel();
        }
        finish();
    }

    /**
     * Stops the rotation timer and releases the AdView before the superclass teardown.
     */
    public void onDestroy() {
        if (animTimer != null) {
            animTimer.purge();
            animTimer.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Maps respType to a Toasty style shown for the long duration; an unrecognised type shows
     * nothing.
     */
    private void setCrouton(String message, String respType) {
        if (respType.equals("info")) {
            Toasty.info(this, message, Toast.LENGTH_LONG, true).show();
        } else if (respType.equals("error")) {
            Toasty.error(this, message, Toast.LENGTH_LONG, true).show();
        } else if (respType.equals("success")) {
            Toasty.success(this, message, Toast.LENGTH_LONG, true).show();
        } else if (respType.equals("warning")) {
            Toasty.warning(this, message, Toast.LENGTH_LONG, true).show();
        } else if (respType.equals("normal")) {
            Toasty.normal(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The size must be set on the AdView before loadAd; this runs once, after the view has been
     * added to the layout.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * The screen width is converted to density-independent pixels: 1080 px at density 2.75 gives
     * 392 after truncating 392.7. That width is passed to an anchored adaptive size for the
     * current orientation.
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
