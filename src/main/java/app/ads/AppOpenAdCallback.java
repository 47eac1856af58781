/*
 * Tracks the app open ad's full-screen lifecycle on AppOpenManager. The static isShowingAd flag is
 * raised when the ad appears and cleared on dismissal, and at that point the used ad is dropped
 * and a new one is requested.
 */
package app.ads;

import com.AlnoLix.statussaver.status.adclass.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenAdCallback extends FullScreenContentCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenAdCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The shown ad is cleared before loadAd so that the next request starts from an empty
        // slot.
        appOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        appOpenManager.loadAd();
    }

    /**
     * A failure to show changes neither the flag nor the stored ad.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }
}
