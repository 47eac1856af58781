/*
 * Loads one Facebook Audience Network native ad and, once it has loaded, renders it into the given
 * container with the SDK's default NativeAdView template. A load error is passed to the optional
 * FailureCallback so the caller can try another source. Each call to loadAd replaces the stored
 * nativeAd.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import app.ads2.AdPrefs;

public class FbNativeAdLoader {
    public Context context;
    public FrameLayout container;
    public NativeAd nativeAd;
    public FailureCallback callback;

    public interface FailureCallback {
        void onAdFailed();
    }

    public FbNativeAdLoader(Context context, FrameLayout container, FailureCallback callback) {
        this.context = context;
        this.container = container;
        this.callback = callback;
    }

    public void loadAd() {

        // The placement ID is read from AdPrefs on every load.
        nativeAd = new NativeAd(context, AdPrefs.getFbNativeId(context));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A null callback means errors are silently dropped.
                if (callback != null) {
                    callback.onAdFailed();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The container is not cleared, so each successful load adds another view. The
                // view gets full width and a fixed height of 400 pixels.
                View adView = NativeAdView.render(context, nativeAd);
                container.addView(adView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();

    }

}
