// Stand-in for Google Mobile Ads (play-services-ads, not served here): plain stand-in; every load reports "no fill" later on the main looper, nothing is ever shown.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
