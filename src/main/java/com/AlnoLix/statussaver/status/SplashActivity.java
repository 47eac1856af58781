/*
 * Splash screen that initialises both ad SDKs and then moves on to MainActivity. When a network is
 * connected, it requests the JSON ad configuration from the URL in the ad_config resource and
 * hands the response to ConfigResponseListener. Without a network, it opens the main screen after
 * 1.5 seconds. The static helpers act on the activity passed to them rather than on this instance.
 */
package com.AlnoLix.statussaver.status;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.ads2.AdPrefs;
import app.ads2.ConfigResponseListener;
import app.ads2.InterstitialLoadListener;
import app.ads2.NavigateToMainRunnable;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;

@SuppressWarnings("FieldCanBeLocal")
public class SplashActivity extends AppCompatActivity {
    public InterstitialAd interstitialAd;

    public static void openMainActivity(SplashActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing the splash removes it from the back stack, so pressing back in MainActivity
        // does not return here.
        activity.finish();
    }

    public static void loadInterstitialAd(SplashActivity activity) {
        activity.interstitialAd = new InterstitialAd(activity);
        // Reads activity.context, which onCreate sets, so this must not run before onCreate.
        activity.interstitialAd.setAdUnitId(AdPrefs.getAdMobInterId(activity.context));
        AdRequest request = new AdRequest.Builder().build();
        activity.interstitialAd.loadAd(request);
        // A listener is set only when none is attached, so a listener installed earlier is kept.
        if (activity.interstitialAd.getAdListener() == null) {
            activity.interstitialAd.setAdListener(new InterstitialLoadListener(activity));
        }
    }

    public static void openMainActivityDelayed(SplashActivity activity) {
        new Handler().postDelayed(new NavigateToMainRunnable(activity), 1500L);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown
    }

    public Context context;

    public String logTag = "Splash_activity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = SplashActivity.this;
        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(context);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as connected only when an active network exists and reports itself connected.
        // getActiveNetworkInfo is queried separately for each of the two checks.
        boolean isNetworkConnected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        Log.d(logTag, "isNetworkConnected: " + isNetworkConnected);
        if (isNetworkConnected)
        {
            String configUrl = getResources().getString(R.string.ad_config);
            ConfigResponseListener listener = new ConfigResponseListener(this);
            AndroidNetworking.get(configUrl).setPriority(Priority.HIGH).build().getAsJSONObject(listener);
        }
        else
            new Handler().postDelayed(new NavigateToMainRunnable(SplashActivity.this),1500);

    }


}
