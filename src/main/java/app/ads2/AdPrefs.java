/*
 * Reads the ad settings that the splash's config listener stores in the default SharedPreferences,
 * together with per-slot load counters that this class bumps. Flags are stored as strings and
 * compared as text, and default to "false" (or "0" for ads disabled). Each id getter checks the
 * live-mode flag. When it equals "true" in any case, the getter picks one id from the stored
 * comma-separated list by taking the matching counter modulo the list length, so each increment
 * moves to the next id. Otherwise it returns a fixed string resource.
 */
package app.ads2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.AlnoLix.statussaver.status.R;

public class AdPrefs {
    public static String getAdMobBannerId(Context context) {
        // Example: admob_banner "a,b,c" with a counter of 4 gives index 4 % 3 = 1, so "b". An
        // unset list splits into one empty element and yields the empty string.
        if (getLiveModeFlag(context).equalsIgnoreCase("true")) {
            String[] adIds = PreferenceManager.getDefaultSharedPreferences(context).getString("admob_banner", "").split(",");
            return adIds[(int) PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_ad_mob_banner", 0) % adIds.length];
        }
        return context.getResources().getString(R.string.google_banner_ad_id);
    }

    public static String getAdMobInterId(Context context) {
        // The id and its log line are computed in both modes, but the list is only returned in
        // live mode, with the same counter-modulo rotation as the banner getter.
        String[] adIds = PreferenceManager.getDefaultSharedPreferences(context).getString("admob_inter", "").split(",");
        String id = adIds[(int) getAdMobInterCount(context) % adIds.length];

        Log.d("__Shared_pref__", "GetAdMobInter:count " + getAdMobInterCount(context) + " id " + id + " len" + adIds.length);

        if (getLiveModeFlag(context).equalsIgnoreCase("true")) {
            return adIds[(int) getAdMobInterCount(context) % adIds.length];
        }
        // Outside live mode the stored list and counter are ignored and the packaged id is
        // returned.
        return context.getResources().getString(R.string.google_interstitial_ad_id);
    }

    public static String getAdShowFlag(Context context) {
        // Only "true" (any case) counts as on; the config listener checks this flag to decide
        // whether the splash loads an interstitial.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_ad_show", "false");
    }

    /**
     * "1" turns off the native ads in the media lists; stored by the splash's config listener.
     */
    public static String getAdsDisabledFlag(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_ads_disabled", "0");
    }

    public static String getAppOpenEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_app_open_ad_show", "false");
    }

    public static String getNativeAdsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_native_ad_show", "false");
    }

    public static String getAdShowSequence(Context context) {
        // Returned raw: this class does not parse the sequence, and an unset value is the empty
        // string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ad_show_sequence", "");
    }

    public static String getFbBannerId(Context context) {
        // Same rotation as the AdMob banner, driven by the counter that incrementFbBannerCount
        // bumps.
        if (getLiveModeFlag(context).equalsIgnoreCase("true")) {
            String[] ids = PreferenceManager.getDefaultSharedPreferences(context).getString("fb_banner", "").split(",");
            return ids[(int) PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_banner", 0) % ids.length];
        }
        return context.getResources().getString(R.string.fb_banner_id);
    }

    public static String getFbInterId(Context context) {
        String[] adIds = PreferenceManager.getDefaultSharedPreferences(context).getString("fb_inter", "").split(",");
        String id = adIds[(int) getFbInterCount(context) % adIds.length];

        Log.d("__Shared_pref__", "GetFbInter:count " + getFbInterCount(context) + " id " + id + " len" + adIds.length);

        if (getLiveModeFlag(context).equalsIgnoreCase("true")) {
            return adIds[(int) getFbInterCount(context) % adIds.length];
        }
        return context.getResources().getString(R.string.fb_inter);
    }

    public static String getFbNativeId(Context context) {
        if (getLiveModeFlag(context).equalsIgnoreCase("true")) {
            // Unlike the other live ids, fb_native is returned whole rather than split, so a
            // comma-separated value comes back unchanged.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("fb_native", "");
        }
        return context.getResources().getString(R.string.fb_native);
    }

    public static String getFbRectangleId(Context context) {
        if (getLiveModeFlag(context).equalsIgnoreCase("true")) {
            // Rotates over fb_rectangle using the counter that incrementFbRectangleCount bumps.
            String[] ids = PreferenceManager.getDefaultSharedPreferences(context).getString("fb_rectangle", "").split(",");
            return ids[(int) PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_rectangle", 0) % ids.length];
        }
        return context.getResources().getString(R.string.fb_rectangle_id);
    }

    public static String getLiveModeFlag(Context context) {
        // Gates each id getter in this class; anything but "true" (case ignored) selects the
        // packaged resource ids.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_live_mode", "false");
    }

    public static long getAdMobInterCount(Context context) {
        // Also the rotation index for getAdMobInterId; it is 0 until first written.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_ad_mob_inter", 0);
    }

    /**
     * Loads of the settings page's native ad slot; its parity picks the loader.
     */
    public static long getAdCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_native", 0);
    }

    public static long getAllBannerCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_all_banner", 0);
    }

    public static long getFbInterCount(Context context) {
        // Rotation index for getFbInterId; it is 0 until first written.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_inter", 0);
    }

    public static void incrementAdCount(Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getAdCount call right after sees the new value and its parity flips.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("key_ad_load_count_native", getAdCount(context) + 1);
        editor.apply();
    }

    public static void incrementAdMobBannerCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Reads the current count straight from preferences rather than through a getter;
        // advancing it moves getAdMobBannerId to the next id in the list.
        editor.putLong("key_ad_load_count_ad_mob_banner", PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_ad_mob_banner", 0) + 1);
        editor.apply();
    }

    public static void incrementAllBannerCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("key_ad_load_count_all_banner", getAllBannerCount(context) + 1);
        editor.apply();
    }

    public static void incrementAllInterCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("key_ad_load_count_all_inter", PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_all_inter", 0) + 1);
        editor.apply();
    }

    public static void incrementFbBannerCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("key_ad_load_count_fb_banner", PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_banner", 0) + 1);
        editor.apply();
    }

    public static void incrementFbRectangleCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("key_ad_load_count_fb_rectangle", PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_rectangle", 0) + 1);
        editor.apply();
    }
}
