/*
 * A NativeAdLoader is built around a container; loadAd() followed by a looper drain leaves the
 * container empty. Ads are then handed to a UnifiedNativeAdListener for that loader by hand. When
 * a second ad arrives, the first is destroyed and the container still holds one
 * UnifiedNativeAdView, bound to the second ad's headline.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.AlnoLix.statussaver.status.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A loaded unified native ad lands in the loader's container; the plain stand-in loads none. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedNativeAdListenerTest {

    /** What the SDK hands over when an ad loads (the plain stand-in never does). */
    static class LoadedAd extends UnifiedNativeAd {
        final String headline;
        /**
         * Set by destroy(), so the test can see that the replaced ad was released.
         */
        boolean destroyed;

        LoadedAd(String headline) {
            this.headline = headline;
        }

        @Override public String getHeadline() { return headline; }
        @Override public String getBody() { return "body"; }
        @Override public String getCallToAction() { return "Install"; }
        /**
         * Returns a new VideoController on each call, so binding the ad never gets null here.
         */
        @Override public VideoController getVideoController() { return new VideoController(); }
        @Override public void destroy() { destroyed = true; }
    }

    @Test
    public void aLoadedAdFillsTheContainerAndReplacesTheOneBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        NativeAdLoader loader = new NativeAdLoader(activity, container, null);

        loader.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount()); // the stand-in has no fill

        // The listener is built on the same loader, so the ads it receives are shown in that
        // loader's container.
        UnifiedNativeAdListener listener = new UnifiedNativeAdListener(loader);
        LoadedAd first = new LoadedAd("first");
        listener.onUnifiedNativeAdLoaded(first);
        listener.onUnifiedNativeAdLoaded(new LoadedAd("second"));
        // The earlier ad is destroyed on replacement rather than kept alongside the new one.
        assertTrue(first.destroyed);
        // One child means the second view replaced the first instead of being added next to it.
        assertEquals(1, container.getChildCount());
        UnifiedNativeAdView view = (UnifiedNativeAdView) container.getChildAt(0);
        // The headline TextView in the ad layout holds the text of the latest ad.
        assertEquals("second", ((TextView) view.findViewById(R.id.ad_headline)).getText().toString());
    }
}
