package com.AlnoLix.statussaver.status.adclass;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.AppController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads2.AdPrefs;
import app.ads.AppOpenAdCallback;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Holds at most one loaded ad; loadAd skips requesting while this is non-null, and nothing in
     * this class clears it after showing.
     */
    public AppOpenAd appOpenAd = null;

    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Reads the flag through the application, since no activity may be current here.
        if (AdPrefs.getAppOpenEnabled(appController).equalsIgnoreCase("true")) {
            // Show the ad (if available) when the app moves to foreground.
            if (!isShowingAd && appOpenAd != null) {
                Log.d("AppOpenManager", "Will show ad.");

                // The callback receives this manager so it can react to the ad being shown or
                // dismissed.
                AppOpenAdCallback fullScreenContentCallback = new AppOpenAdCallback(this);

                appOpenAd.show(currentActivity, fullScreenContentCallback);
            } else {
                Log.d("AppOpenManager", "Can not show ad.");
                // Loading instead of showing means the first foreground only prefetches; the ad
                // can appear on a later start.
                loadAd();
            }

            Log.d("AppOpenManager", "onStart");

        }
    }


    public Activity currentActivity;

    /**
     * Static, so the showing state is shared by every manager instance in the process.
     */
    public static boolean isShowingAd;

    public final AppController appController;

    /**
     * Constructor.
     */
    public AppOpenManager(AppController appController) {
        this.appController = appController;
        // Registering for activity callbacks keeps currentActivity pointing at the latest started
        // or resumed activity.
        this.appController.registerActivityLifecycleCallbacks(this);
        Log.d("AppOpenManager", "AppOpenManager: ");
        // Observing the process lifecycle makes ON_START fire when the whole app comes to the
        // foreground, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    /**
     * Request an ad.
     */
    public void loadAd( ) {
        // Do not load ad if there is an unused ad.
        if (appOpenAd != null) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;

                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {

                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        // In live mode the unit id comes from the "admob_app_open" preference, otherwise
        // from the bundled string resource; an unset preference yields an empty id.
        AppOpenAd.load(
                appController,AdPrefs.getLiveModeFlag(appController).equalsIgnoreCase("true") ? PreferenceManager.getDefaultSharedPreferences(appController).getString("admob_app_open", "") :appController.getResources().getString(R.string.google_app_open_ad_id), request,
                1, loadCallback);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference on any destroy, even when a different activity is still current.
        currentActivity = null;
    }

}
