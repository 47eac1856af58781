/*
 * Fills a LinearLayout with a banner from either Facebook Audience Network or AdMob, sized by
 * BannerType, and records each attempt in counters kept by AdPrefs. Each show method clears the
 * layout first, so only the newest banner view remains. The two fallback variants attach a failure
 * listener that switches to the other network's plain method, so a failed load is retried at most
 * once and the calls never loop back and forth.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import app.ads2.AdPrefs;

public class BannerAds {

    /**
     * Log tag shared by all four show methods; the different InitAd messages tell which path ran.
     */
    private static final String TAG = "_Ad_config_banner_";

    /**
     * Chooses the ad size and, on the Facebook path, the placement ID: small uses the banner ID at
     * 50dp height, and rectangle uses the rectangle ID at 250dp height.
     */
    public enum BannerType {
        BANNER_SMALL,
        BANNER_RECTANGLE
    }

    /**
     * Creates a Facebook AdView for the chosen size and starts loading it with no listener, so a
     * load failure is not handled here.
     */
    public static void showFacebookBanner(Context context, LinearLayout linearLayout, BannerType bannerType) {
        Log.d(TAG, "InitAd_f: ");
        AdView adView;
        switch (bannerType) {
            case BANNER_SMALL:
                adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
                // The per-type counter is bumped when the view is built, before any load result
                // arrives. The default branch cannot run, because the enum has only two values,
                // and a null type throws NullPointerException at the switch.
                AdPrefs.incrementFbBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView = new AdView(context, AdPrefs.getFbRectangleId(context), AdSize.RECTANGLE_HEIGHT_250);
                AdPrefs.incrementFbRectangleCount(context);
                break;
            default:
                adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
        }
        // Calling removeAllViews before addView keeps at most one banner in the layout across
        // repeated calls.
        linearLayout.removeAllViews();
        linearLayout.addView(adView);
        adView.loadAd();

        // Runs right after loadAd is called, so the overall banner counter counts requests rather
        // than successful loads.
        AdPrefs.incrementAllBannerCount(context);
    }

    /**
     * Same setup as showFacebookBanner, plus a listener that passes the same layout and type to
     * showAdMobBanner when the Facebook load reports an error.
     */
    public static void showFacebookBannerWithFallback(Context context, LinearLayout linearLayout, BannerType bannerType) {
        Log.d(TAG, "InitAd_f_g: ");
        AdView adView;
        switch (bannerType) {
            case BANNER_SMALL:
                adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
                AdPrefs.incrementFbBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView = new AdView(context, AdPrefs.getFbRectangleId(context), AdSize.RECTANGLE_HEIGHT_250);
                AdPrefs.incrementFbRectangleCount(context);
                break;
            default:
                adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
        }
        linearLayout.removeAllViews();
        linearLayout.addView(adView);
        adView.loadAd();
        AdPrefs.incrementAllBannerCount(context);

        // Only onError acts; load, click and impression events are ignored.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError_fb: " + adError.getErrorMessage());
                // Falls back to the AdMob method that has no fallback, so a second failure ends
                // the chain instead of bouncing between the networks.
                BannerAds.showAdMobBanner(context, linearLayout, bannerType);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Builds an AdMob AdView, sets its size and the AdMob banner unit ID (the same ID for both
     * types), loads a default request, then swaps the view into the layout.
     */
    public static void showAdMobBanner(Context context, LinearLayout linearLayout, BannerType bannerType) {
        Log.d(TAG, "InitAd_g: ");
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);

        switch (bannerType) {
            case BANNER_SMALL:
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                // Both sizes bump the same AdMob counter, whereas the Facebook path counts banners
                // and rectangles separately.
                AdPrefs.incrementAdMobBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                AdPrefs.incrementAdMobBannerCount(context);
                break;
            default:
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        }
        // The size and the unit ID are both set before loadAd, as AdMob requires.
        adView.setAdUnitId(AdPrefs.getAdMobBannerId(context));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdPrefs.incrementAllBannerCount(context);
        linearLayout.removeAllViews();
        linearLayout.addView(adView);
    }

    /**
     * AdMob-first variant: sends the same request as showAdMobBanner, then attaches a listener
     * that falls back to showFacebookBanner when the load fails.
     */
    public static void showAdMobBannerWithFallback(Context context, LinearLayout linearLayout, BannerType bannerType) {
        Log.d(TAG, "InitAd_g_f: ");
        com.google.android.gms.ads.AdView bannerAdMobAd = new com.google.android.gms.ads.AdView(context);

        switch (bannerType) {
            case BANNER_SMALL:
                bannerAdMobAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                AdPrefs.incrementAdMobBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                bannerAdMobAd.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                AdPrefs.incrementAdMobBannerCount(context);
                break;
            default:
                bannerAdMobAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        }
        bannerAdMobAd.setAdUnitId(AdPrefs.getAdMobBannerId(context));

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdMobAd.loadAd(adRequest);
        AdPrefs.incrementAllBannerCount(context);
        linearLayout.removeAllViews();
        linearLayout.addView(bannerAdMobAd);
        // onAdLoaded only calls the base class; only the failure callback changes behaviour.
        bannerAdMobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, "onAdFailedToLoad:ad_mob " + loadAdError.getCause());
                // Logs the failure's cause, then uses the Facebook method that has no fallback, so
                // AdMob is not tried again if Facebook also fails.
                BannerAds.showFacebookBanner(context, linearLayout, bannerType);
            }

        });
    }
}
