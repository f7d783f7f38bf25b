// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdError): not the original; no ad is ever served.
package com.google.android.gms.ads;

/**
 * Unlike the library's AdError, this stub has no code, message or domain.
 */
public class AdError {
}
