/*
 * Shows a startup image for up to five seconds, then opens MenuActivity and finishes. The image
 * URL, its click URL, an id and three Firebase extras come from the launch intent, and the
 * background colour comes from ThemeStyleDM. A background thread polls every 100 ms and ends the
 * wait early once a tap on the image sets _splashTime to 0, which only happens when a click URL
 * exists. The hand-off runs on the UI thread, adds adv and adv_id only after such a tap and always
 * forwards the Firebase extras.
 */
package usa.radio.fpcradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import usa.radio.fpcradio.db.ThemeStyleDM;

public class SplashScreenActivity extends Activity
{
    /**
     * Read by the splash thread: it keeps waiting while _active is true and waited is below
     * _splashTime, in milliseconds.
     */
    protected boolean _active = true;
    protected int _splashTime = 5000;

    String TAG = "App";
    static ImageView myImageView;
    /**
     * Reset to false in each onCreate, so a tap on an earlier splash does not carry over.
     */
    static boolean advClicked;

    String startUpAdv = "";
    String startUpAdvLink = "";
    String id = "";
    String fcm_id = "";
    String fcm_application_id = "";
    String fcm_click_action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_splash_screen);

        if(getIntent() != null)
        {
            startUpAdv = getIntent().getStringExtra("imagelink");
            startUpAdvLink = getIntent().getStringExtra("clickurl");
            id = getIntent().getStringExtra("id");
            fcm_id = getIntent().getStringExtra("fcm_id");
            fcm_application_id = getIntent().getStringExtra("fcm_application_id");
            fcm_click_action = getIntent().getStringExtra("fcm_click_action");
        }

        myImageView = (ImageView)findViewById(R.id.splashImage);

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);

        // The database is opened only for this one read and closed straight after; the value must
        // be a colour string that Color.parseColor accepts.
        ThemeStyleDM db = new ThemeStyleDM(this);
        db.open();
        String background = db.getInterstitialColor();
        db.close();

        rl.setBackgroundColor(Color.parseColor(background));

        ImageLoader imageloader = ImageLoader.getInstance();
        imageloader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .build();
        // With a null or empty imagelink the view stays transparent, and the full wait still runs.
        imageloader.displayImage(startUpAdv, myImageView, defaultOptions);

        advClicked = false;

        myImageView.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v)
            {
                // Taps do nothing without a click URL, so a plain image never shortens the wait.
                if((startUpAdvLink != null) && (startUpAdvLink.length() > 0))
                {
                    advClicked = true;
                    // Since waited is never negative, zero makes the loop test fail at its next
                    // check, within about 100 ms.
                    _splashTime = 0;
                }
            }
        });

        Thread splashTread = new Thread() {
            @Override
            public void run()
            {
                try{
                    int waited = 0;
                    // Example: with 5000 ms and no tap the loop sleeps 50 times; a tap while
                    // waited is 1200 ends it at the next check, when waited reaches 1300.
                    while(_active && (waited < _splashTime))
                    {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }
                }catch(InterruptedException e)
                {

                }finally {
                    // finally also runs after an interrupt, so a cut-short wait still reaches
                    // MenuActivity; the hand-off is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashScreenActivity.this,MenuActivity.class);
                            // adv and adv_id are added only after a tap, so MenuActivity sees them
                            // only when the startup image was chosen.
                            if(advClicked) {
                                intent.putExtra("adv", startUpAdvLink);
                                intent.putExtra("adv_id", id);
                            }
                            intent.putExtra("fcm_id", fcm_id);
                            intent.putExtra("fcm_application_id", fcm_application_id);
                            intent.putExtra("fcm_click_action", fcm_click_action);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

            }
        };
        splashTread.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored so the splash cannot be left before the hand-off.
        return;
    }

}
