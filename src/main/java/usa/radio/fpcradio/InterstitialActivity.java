/*
 * Shows one full-screen interstitial ad before MenuActivity, then forwards the Firebase extras
 * fcm_id, fcm_application_id and fcm_click_action to it. The ad unit id comes from
 * AppService.interstitial, and the intent's pubid extra is used only when that is empty. With no
 * network or no ad unit id, it goes straight to MenuActivity. Otherwise it initialises Mobile Ads
 * and loads the ad, showing it as soon as it arrives. Dismissing the ad, failing to show it or
 * failing to load it all start MenuActivity, set AppService.interstitialdidshown and finish this
 * activity, and Back is ignored meanwhile.
 */
package usa.radio.fpcradio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pnikosis.materialishprogress.ProgressWheel;

import usa.radio.fpcradio.widgets.InternetAvailability;

public class InterstitialActivity extends AppCompatActivity {

    static String TAG = "App";
    FragmentManager fm;
    ProgressWheel wheel;
    InterstitialAd mInterstitialAd;
    /**
     * Start as empty strings, but after reading the intent they are null for any extra the
     * launcher did not supply, and are passed on to MenuActivity as they are.
     */
    String fcm_id = "";
    String fcm_application_id = "";
    String fcm_click_action = "";
    String pubid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        // Kept so the wheel can be hidden once an ad has loaded.
        wheel = (ProgressWheel)findViewById(R.id.wheel);

        // The app-wide ad unit id takes priority over anything the launching intent carries.
        String pubid = AppService.interstitial;

        Log.d(TAG, "Pubid: " + pubid);

        if(getIntent() != null)
        {
            // Example: AppService.interstitial "" with a pubid extra uses the extra; a non-empty
            // AppService value ignores the extra.
            if(pubid.length() == 0)
            {
                pubid = getIntent().getStringExtra("pubid");
            }
            fcm_id = getIntent().getStringExtra("fcm_id");
            fcm_application_id = getIntent().getStringExtra("fcm_application_id");
            fcm_click_action = getIntent().getStringExtra("fcm_click_action");
        }

        // Any one failed condition, such as being offline or an ad unit id still null or empty
        // after the fallback, skips the ad entirely.
        if((InternetAvailability.isNetworkAvailable()) && (pubid != null) && (pubid.length() > 0))
        {
            // The completion listener is empty, and requestNewInterstitial runs right after
            // without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            requestNewInterstitial(pubid);
        }
        else
        {
            // Same hand-off as after the ad, so MenuActivity receives the notification extras
            // either way.
            Intent intent = new Intent(InterstitialActivity.this, MenuActivity.class);
            intent.putExtra("fcm_id", fcm_id);
            intent.putExtra("fcm_application_id", fcm_application_id);
            intent.putExtra("fcm_click_action", fcm_click_action);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads one interstitial for the given unit id; this activity stays on screen until one of the
     * callbacks below starts MenuActivity and finishes it.
     */
    private void requestNewInterstitial(String pubid)
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, pubid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // The ad is shown as soon as it arrives, and then the wheel is filled and
                        // hidden.
                        displayInterstitial();
                        if(wheel != null)
                        {
                            wheel.setProgress(1f);
                            wheel.setVisibility(View.INVISIBLE);
                        }
                        // This callback is the only way out of the activity after a successful
                        // load, since Back is ignored.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Intent intent = new Intent(InterstitialActivity.this, MenuActivity.class);
                                intent.putExtra("fcm_id", fcm_id);
                                intent.putExtra("fcm_application_id", fcm_application_id);
                                intent.putExtra("fcm_click_action", fcm_click_action);
                                startActivity(intent);
                                // Also set after a failed load, so the flag marks that the
                                // interstitial step is over rather than that an ad was seen.
                                AppService.interstitialdidshown = true;
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show: move on as after dismissal.
                                onAdDismissedFullScreenContent();
                            }
                        });
                   }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Clearing the reference makes any later displayInterstitial call do nothing.
                    mInterstitialAd = null;

                    Intent intent = new Intent(InterstitialActivity.this, MenuActivity.class);
                    intent.putExtra("fcm_id", fcm_id);
                    intent.putExtra("fcm_application_id", fcm_application_id);
                    intent.putExtra("fcm_click_action", fcm_click_action);
                    startActivity(intent);
                    AppService.interstitialdidshown = true;
                    finish();
                }
                    });
    }

    public void displayInterstitial()
    {
        // Guards against a call before any ad has loaded or after a load failure.
        if (mInterstitialAd != null)
        {
            mInterstitialAd.show(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed so the user cannot leave before the ad flow hands off to MenuActivity.
        return;
    }
}
