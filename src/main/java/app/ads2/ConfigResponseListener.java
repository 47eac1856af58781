package app.ads2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.AlnoLix.statussaver.status.SplashActivity;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

/**
 * Holds the splash activity it was created for. Stores the ad settings of the config response
 * under the keys that AdPrefs reads, then goes on to the main screen: through the interstitial when
 * ads are on, otherwise after the splash delay. An error goes on to the main screen too.
 */
public class ConfigResponseListener implements JSONObjectRequestListener {
    /**
     * Each config field with the preference key it is stored under.
     */
    public static final String[][] CONFIG_KEYS = {
            {"is_ad_show", "key_is_ad_show"},
            {"is_live_mode", "key_is_live_mode"},
            {"ad_show_sequence", "ad_show_sequence"},
            {"is_native_ad_show", "key_is_native_ad_show"},
            {"is_app_open_ad_show", "key_is_app_open_ad_show"},
            {"is_ads_disabled", "key_is_ads_disabled"},
            {"admob_banner", "admob_banner"},
            {"admob_inter", "admob_inter"},
            {"admob_native", "admob_native"},
            {"admob_native_template_id", "admob_native_template_id"},
            {"admob_app_open", "admob_app_open"},
            {"fb_banner", "fb_banner"},
            {"fb_rectangle", "fb_rectangle"},
            {"fb_inter", "fb_inter"},
            {"fb_native", "fb_native"},
    };

    public final SplashActivity activity;

    public ConfigResponseListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(activity.logTag, "onResponse: " + response);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (String[] configKey : CONFIG_KEYS) {
            // A field that the response lacks keeps the value stored before.
            if (response.has(configKey[0])) {
                editor.putString(configKey[1], response.optString(configKey[0]));
            }
        }
        editor.apply();
        if (AdPrefs.getAdShowFlag(activity).equalsIgnoreCase("true")) {
            SplashActivity.loadInterstitialAd(activity);
        } else {
            SplashActivity.openMainActivityDelayed(activity);
        }
    }

    @Override
    public void onError(ANError anError) {
        Log.d(activity.logTag, "onError: " + anError.getMessage());
        SplashActivity.openMainActivityDelayed(activity);
    }
}
