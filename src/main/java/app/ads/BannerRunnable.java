/*
 * Runnable that puts a banner into the given layout, provided the device has a connected network
 * and the ad-show flag is set. The context, layout and banner type are fixed at construction and
 * passed unchanged to whichever BannerAds method run() picks. The choice comes from the configured
 * ad sequence value. Values 5 and 6 alternate between the two providers by the parity of a stored
 * banner count. Any value outside 1 to 6 adds nothing to the layout.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.LinearLayout;

import app.ads2.AdPrefs;

public final class BannerRunnable implements Runnable {
    public final Context context;
    public final LinearLayout layout;
    public final BannerAds.BannerType bannerType;

    public BannerRunnable(Context context, LinearLayout layout, BannerAds.BannerType bannerType) {
        this.context = context;
        this.layout = layout;
        this.bannerType = bannerType;
    }

    @Override
    public void run() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline, and the && stops before isConnected() is called
        // on it.
        boolean isConnected = activeNetwork != null && cm.getActiveNetworkInfo().isConnected();
        //check network availability
        if (!isConnected || !AdPrefs.getAdShowFlag(context).equalsIgnoreCase("true")) {
            // Nothing is added to the layout here. The flag must equal "true", ignoring case, so
            // any other value also turns banners off.
            return;
        }
        //choose the banner source by the configured ad type
        switch (AdPrefs.getAdShowSequence(context)) {
            // Values 1 and 2 use a single provider. Values 3 and 4 use the WithFallback variant,
            // with AdMob or Facebook tried first.
            case "1":
                BannerAds.showAdMobBanner(context,layout,bannerType);
                break;

            case "2":
                BannerAds.showFacebookBanner(context,layout,bannerType);
                break;

            case "3":
                BannerAds.showAdMobBannerWithFallback(context,layout,bannerType);
                break;
            case "4":
                BannerAds.showFacebookBannerWithFallback(context,layout,bannerType);
                break;
            case "5":
                Log.d("_Ad_config_banner_","ShowBanner:5 "+AdPrefs.getAllBannerCount(context));

                // An odd count picks Facebook and an even count picks AdMob. For example, count 3
                // gives 3 % 2 = 1, so Facebook. A negative odd count gives -1, which is also not
                // 0. This method only reads the count and never changes it.
                if (AdPrefs.getAllBannerCount(context)%2!=0)
                    BannerAds.showFacebookBannerWithFallback(context,layout,bannerType);
                else
                    BannerAds.showAdMobBannerWithFallback(context,layout,bannerType);
                break;

            case "6":
                Log.d("_Ad_config_banner_","ShowBanner:6 "+AdPrefs.getAllBannerCount(context));

                // Same parity rule as case 5, but it calls the plain provider methods instead of
                // the WithFallback ones.
                if (AdPrefs.getAllBannerCount(context)%2!=0)
                    BannerAds.showFacebookBanner(context,layout,bannerType);
                else
                    BannerAds.showAdMobBanner(context,layout,bannerType);
                break;
        }
    }
}
