// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): plain stand-in; every load reports "no fill" later on the main looper, nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/** Not in the SDK: what the stand-in's InterstitialAd and NativeAd share; every load fails with "no fill". */
abstract class NoFillAd<L extends AdListener> implements Ad {
    private final Context context;
    private final String placementId;
    private L adListener;

    NoFillAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(L adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        reportNoFill(this, () -> adListener);
    }

    /** No load ever succeeds here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Reports "no fill" later on the main looper; the listener is read when the report is delivered, so one set just after loadAd() hears it. */
    static void reportNoFill(Ad ad, Supplier<? extends AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
