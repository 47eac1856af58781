// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): plain stand-in; every load reports "no fill" later on the main looper, nothing is ever shown.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
