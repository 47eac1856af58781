// Stand-in for Google Mobile Ads (play-services-ads, not served here): plain stand-in; every load reports "no fill" later on the main looper, nothing is ever shown.
package com.google.android.gms.ads;

/** As in the SDK, every callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    /** Reports "no fill" to both failure callbacks, as the SDK does; the listener is read when the report is delivered. */
    static void reportNoFill(AdListener listener) {
        if (listener != null) {
            LoadAdError error = LoadAdError.noFill();
            listener.onAdFailedToLoad(error.getCode());
            listener.onAdFailedToLoad(error);
        }
    }
}
