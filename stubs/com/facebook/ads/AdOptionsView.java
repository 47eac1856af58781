// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): plain stand-in; every load reports "no fill" later on the main looper, nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The ad's "AdChoices" icon; empty here. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
