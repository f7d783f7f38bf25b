// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): not the original; no ad is ever served.
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdShowedFullScreenContent, onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
