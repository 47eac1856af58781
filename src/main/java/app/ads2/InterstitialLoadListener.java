/*
 * Drives the splash interstitial. A finished load shows the splash activity's interstitialAd at
 * once, and both a closed ad and a failed load open the main screen, so the splash moves on
 * whether or not the ad is seen.
 */
package app.ads2;

import android.util.Log;

import com.AlnoLix.statussaver.status.SplashActivity;
import com.google.android.gms.ads.AdListener;

public class InterstitialLoadListener extends AdListener {
    public final SplashActivity activity;

    public InterstitialLoadListener(SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAdClosed() {
        super.onAdClosed();

        Log.d(activity.logTag, "onAdClosed: ");

        SplashActivity.openMainActivity(activity);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.d(activity.logTag, "onAdFailedToLoad: ");
        SplashActivity.openMainActivity(activity);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d(activity.logTag, "onAdLoaded: ");
        // The ad is shown directly from the load callback, with no wait.
        activity.interstitialAd.show();
    }
}
