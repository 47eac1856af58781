/*
 * Requests an AdMob native ad that can come back either as a unified native ad or as a
 * custom-template ad; each kind goes to its own listener, which receives this loader. The
 * listeners read the shared activity, container and callback fields, so those must be set before
 * loadAd. Unit and template IDs come from shared preferences in live mode and from string
 * resources otherwise. Videos start muted.
 */
package app.ads;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.AlnoLix.statussaver.status.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ads2.AdPrefs;

public class NativeAdLoader {

    public Activity activity;
    public FrameLayout container;
    public UnifiedNativeAd unifiedAd;
    public NativeAdCallback callback;

    public interface NativeAdCallback {
        void onAdFailed();
    }

    public NativeAdLoader(Activity activity, FrameLayout container, NativeAdCallback callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
    }

    public void loadAd() {

        // Live mode is on only when the stored flag equals "true", ignoring case; the unit ID is
        // then read from the admob_native preference, whose default is an empty string.
        AdLoader.Builder builder = new AdLoader.Builder(activity, AdPrefs.getLiveModeFlag(activity).equalsIgnoreCase("true") ?
                PreferenceManager.getDefaultSharedPreferences(activity).getString("admob_native", "") :
                activity.getResources().getString(R.string.google_native_ad_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAdListener(this));

        // Unlike the unit ID, the template ID falls back to the string resource when the
        // preference is missing.
        builder.forCustomTemplateAd(AdPrefs.getLiveModeFlag(activity).equalsIgnoreCase("true") ?
                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .getString("admob_native_template_id", activity.getResources().getString(R.string.google_native_ad_template_id)) :
                        activity.getResources().getString(R.string.google_native_ad_template_id),
                new CustomTemplateLoadedListener(this),
                new CustomClickListener(this));
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // AdFailedListener forwards any load failure to this loader's callback.
        AdLoader adLoader = builder.withAdListener(new AdFailedListener(this))
                .build();

        adLoader.loadAd(new PublisherAdRequest.Builder().build());

    }

    /**
     * Releases unifiedAd if one is stored; this class never assigns it, so it stays null unless
     * some other code sets it.
     */
    public void destroy() {
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
    }
}
