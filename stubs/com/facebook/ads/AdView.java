// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): plain stand-in; every load reports "no fill" later on the main looper, nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** An empty banner view: its load fails with "no fill", so it stays empty. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoFillAd.reportNoFill(this, () -> adListener);
    }
}
