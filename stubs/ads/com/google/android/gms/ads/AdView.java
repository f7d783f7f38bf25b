// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): not the original.
// A banner container that never receives an ad (empty inventory), so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Only logs a no-fill here, unlike the library, which requests and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d("Ads", "Banner " + adUnitId + ": " + new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
    }

    public void destroy() {
    }
}
