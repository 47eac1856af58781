/*
 * Turns each loaded native ad into a view in the NativeAdLoader's container. The loader is the
 * shared state: this listener reads its activity and container and replaces its stored ad. The
 * ad's texts fill an inflated layout, the SDK gets the ad bound to that view, and the view then
 * replaces whatever the container showed.
 */
package app.ads;

import android.widget.Button;
import android.widget.TextView;

import com.AlnoLix.statussaver.status.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Puts a loaded unified native ad into the loader's container, releasing the ad it held before.
 */
public class UnifiedNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final NativeAdLoader loader;

    public UnifiedNativeAdListener(NativeAdLoader nativeAdLoader) {
        this.loader = nativeAdLoader;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Called while unifiedAd still holds the previous ad, before the new one is stored on the
        // next line.
        loader.destroy();
        loader.unifiedAd = unifiedNativeAd;

        // Inflated without a parent; it is attached only at the end, after the container is
        // emptied.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) loader.activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        headline.setText(unifiedNativeAd.getHeadline());
        body.setText(unifiedNativeAd.getBody());
        callToAction.setText(unifiedNativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setMediaView(mediaView);
        // The SDK fills the media view and takes the clicks once the ad is set on the view.
        adView.setNativeAd(unifiedNativeAd);

        VideoController videoController = unifiedNativeAd.getVideoController();
        // Only ads with video get an end callback, which is tied to the loader.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoEndCallbackA(loader));
        }

        // Clearing first leaves the container with exactly one ad view.
        loader.container.removeAllViews();
        loader.container.addView(adView);
    }
}
