/*
 * Shows one interstitial ad from AdMob or Facebook, then tells the caller through a
 * FragmentChangeListener. showAd stores the listener and a new loading dialog. It then shows an ad
 * that is already loaded, or starts a load and shows the dialog while the provider listener waits
 * for the load to finish. For some sequence values the listener callbacks switch to the other
 * provider after a load failure. They call notifyFinished when the ad closes or no fallback is
 * left. Both ad objects, firstLoad, listener and progressDialog are instance state shared by these
 * callbacks, so a second showAd before the first ends replaces the listener and dialog that
 * pending callbacks will use.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.ads2.AdPrefs;
import app.dialog.LoadingDialog;

public class InterstitialAdManager {
    public Context context;
    public com.google.android.gms.ads.InterstitialAd admobAd;
    public com.facebook.ads.InterstitialAd facebookAd;
    public FragmentChangeListener listener;
    /**
     * Reset to true at the start of each sequence 5 or 6 showAd. Under sequence 5 the first load
     * failure clears it and switches provider, so a second failure ends the flow instead of
     * bouncing between providers forever.
     */
    public boolean firstLoad = true;
    /**
     * Recreated with the activity context on every showAd. It is null before the first call, which
     * dismissDialog and showProgress both check.
     */
    public LoadingDialog progressDialog;

    /**
     * Both ad objects get unit IDs from AdPrefs, but no load starts here. A showAd that comes
     * first therefore finds them unloaded, unless loadAdmobAd or loadFacebookAd was called before
     * it.
     */
    public InterstitialAdManager(Context context) {
        this.context = context;

        this.admobAd = new InterstitialAd(context);
        this.admobAd.setAdUnitId(AdPrefs.getAdMobInterId(this.context));
        this.facebookAd = new com.facebook.ads.InterstitialAd(this.context, AdPrefs.getFbInterId(this.context));
    }

    /**
     * Static helper that takes the instance, so the anonymous listeners can dismiss whichever
     * dialog is current. It does nothing if showAd has not run yet.
     */
    public static void dismissDialog(InterstitialAdManager instance) {
        if (instance.progressDialog != null) {
            instance.progressDialog.dismiss();
        }
    }

    public void showAd(Context activityContext, FragmentChangeListener listener) {
        Log.d("_ad_config_", "ShowAd:");

        this.progressDialog = new LoadingDialog(activityContext);
        this.listener = listener;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && cm.getActiveNetworkInfo().isConnected();

        // When offline or when the flag is "false", the caller is told at once and continues
        // without an ad. Unlike the banner check, any flag value other than "false" lets ads
        // through.
        if (!isConnected || AdPrefs.getAdShowFlag(activityContext).equalsIgnoreCase("false")) {
            this.notifyFinished();
            return;
        }

        // Sequence 2 and 4 start with Facebook, and 1 and 3 start with AdMob. Within each pair,
        // the two values behave differently only inside the failure callbacks.
        switch (AdPrefs.getAdShowSequence(activityContext)) {
            case "2":
            case "4":
                if (facebookAd.isAdLoaded()) {
                    facebookAd.show();
                } else {
                    this.loadFacebookAd();
                    this.showProgress();
                }
                // This must come after loadFacebookAd, which replaces facebookAd with a new
                // object. A listener set earlier would stay on the discarded ad.
                this.setFacebookListener();
                break;
            case "1":
            case "3":
                if (admobAd.isLoaded()) {
                    admobAd.show();
                } else {
                    this.loadAdmobAd();
                    this.showProgress();
                }
                this.setAdmobListener();
                break;
            case "5":
            case "6":
                this.firstLoad = true;
                // The counter is read straight from default preferences. An even counter tries
                // AdMob first and an odd one tries Facebook. For example, counter 4 gives AdMob
                // and counter 5 gives Facebook.
                long counter = PreferenceManager.getDefaultSharedPreferences(activityContext).getLong("key_ad_load_count_all_inter", 0);
                Log.d("_ad_config_", "select " + AdPrefs.getAdShowSequence(activityContext) + " :all ad counter " + counter);
                if (counter % 2 == 0) {
                    if (admobAd.isLoaded()) {
                        admobAd.show();
                    } else {
                        this.loadAdmobAd();
                        this.showProgress();
                    }
                    this.setAdmobListener();
                } else {
                    if (facebookAd.isAdLoaded()) {
                        facebookAd.show();
                    } else {
                        this.loadFacebookAd();
                        this.showProgress();
                    }
                    this.setFacebookListener();
                }
                break;
            // An unknown sequence value finishes at once, with no ad.
            default:
                this.notifyFinished();
                break;
        }
    }

    public final void setAdmobListener() {
        // The listener is attached only when none is set, so repeated showAd calls keep the
        // existing one. onAdClosed swaps in a new ad object that has no listener, so the next call
        // attaches a fresh one.
        if (this.admobAd.getAdListener() == null) {
            Log.d("_ad_config_", "Admob_inter_ad_Listener: ");
            this.admobAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("_ad_config_", "onAdLoaded: ");
                    // Hides the waiting dialog and shows the ad as soon as the load completes.
                    dismissDialog(InterstitialAdManager.this);
                    admobAd.show();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    Log.d("_ad_config_", "onAdFailedToLoad:er_code " + errorCode);
                    // Sequence 3 switches to Facebook after any AdMob failure. If Facebook then
                    // fails, its onError reaches its final branch and finishes the flow.
                    if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("3")) {
                        if (facebookAd.isAdLoaded()) {
                            facebookAd.show();
                        } else {
                            loadFacebookAd();
                            showProgress();

                        }
                        setFacebookListener();

                    } else if (firstLoad && AdPrefs.getAdShowSequence(InterstitialAdManager.this.context).equalsIgnoreCase("5")) {
                        // Cleared before switching, so a failure of the Facebook fallback ends the
                        // flow instead of returning here.
                        firstLoad = false;
                        if (facebookAd.isAdLoaded()) {
                            facebookAd.show();
                        } else {
                            loadFacebookAd();
                            showProgress();

                        }
                        setFacebookListener();

                    } else {
                        // Under sequence 6, a failed load calls incrementAllInterCount the same
                        // way a close does. Sequence 5 reaches this branch only on its second
                        // failure and does not increment.
                        if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("6")) {
                            AdPrefs.incrementAllInterCount(context);
                        }
                        dismissDialog(InterstitialAdManager.this);
                        notifyFinished();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d("_ad_config_", "onAdClosed: ");
                    InterstitialAdManager.dismissDialog(InterstitialAdManager.this);

                    // The caller is told first. The counters are updated next, and then a new
                    // AdMob ad is built and loaded for the next showAd.
                    InterstitialAdManager.this.notifyFinished();
                    if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("5") || AdPrefs.getAdShowSequence(context).equalsIgnoreCase("6")) {
                        AdPrefs.incrementAllInterCount(context);
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // Read-modify-write of the AdMob close counter in default preferences, for
                    // example 7 becomes 8. apply() writes the value asynchronously.
                    editor.putLong("key_ad_load_count_ad_mob_inter", PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_ad_mob_inter", 0) + 1);
                    editor.apply();

                    InterstitialAdManager.this.reInitAdmobAd();
                    // reInitAdmobAd has already replaced admobAd, so this call acts on the new
                    // object and leaves it with no listener.
                    InterstitialAdManager.this.admobAd.setAdListener(null);

                }
            });
        }
    }

    /**
     * Reports the end of the flow to the listener stored by showAd. If the listener is null it
     * only logs, and the caller is never told.
     */
    public final void notifyFinished() {
        if (listener != null) {
            this.listener.onFinished();
        } else {
            Log.d("_ad_config_", "ChangeFragment: listener is null ");

        }
    }

    /**
     * Unlike setAdmobListener, this replaces any existing listener on every call. That is
     * required, because loadFacebookAd creates a new ad object with no listener.
     */
    public final void setFacebookListener() {
        Log.d("_ad_config_", "Fb_inter_ad_Listener: ");
        this.facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.d("_ad_config_", "onError:fb " + adError.getErrorMessage() + "is first load " + firstLoad);
                //Ad failed to load
                if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("4")) {
                    if (admobAd.isLoaded()) {
                        admobAd.show();

                    } else {
                        loadAdmobAd();
                        showProgress();

                    }

                } else if (firstLoad && AdPrefs.getAdShowSequence(InterstitialAdManager.this.context).equalsIgnoreCase("5")) {
                    // Cleared before switching, so an AdMob failure after this one ends the flow.
                    firstLoad = false;
                    if (admobAd.isLoaded()) {
                        admobAd.show();

                    } else {
                        loadAdmobAd();
                        showProgress();

                    }
                } else {

                    if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("6")) {
                        AdPrefs.incrementAllInterCount(context);
                    }
                    dismissDialog(InterstitialAdManager.this);
                    notifyFinished();
                    // Returns before setAdmobListener, because no AdMob load was started on this
                    // branch.
                    return;
                }
                // setAdmobListener keeps an AdMob listener that is already attached, so a listener
                // from an earlier showAd stays in place.
                setAdmobListener();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad is loaded and ready to be displayed
                dismissDialog(InterstitialAdManager.this);
                // The dialog is hidden and the ad shown as soon as the load completes.
                facebookAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                dismissDialog(InterstitialAdManager.this);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.d("_ad_config_", "onInterstitialDismissed:fb ");
                if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("5") || AdPrefs.getAdShowSequence(context).equalsIgnoreCase("6")) {
                    AdPrefs.incrementAllInterCount(context);
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putLong("key_ad_load_count_fb_inter", PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_inter", 0) + 1);
                editor.apply();
                // Tells the caller, then loads a replacement ad. loadFacebookAd swaps in a new
                // object, so the null listener lands on that new ad, and the next showAd attaches
                // a fresh one.
                notifyFinished();
                loadFacebookAd();
                facebookAd.setAdListener(null);
            }
        });

    }

    /**
     * Starts an asynchronous load on the current admobAd object with a default request. Unlike
     * loadFacebookAd, it keeps the same object.
     */
    public final void loadAdmobAd() {
        Log.d("_ad_config_", "LoadAdmob_inter_ad: ");

        AdRequest adRequest = new AdRequest.Builder().build();
        this.admobAd.loadAd(adRequest);
    }

    /**
     * Builds a new AdMob ad with the same unit ID and starts loading it, so an ad may already be
     * loaded when the next showAd runs.
     */
    private void reInitAdmobAd() {
        Log.d("_ad_config_", "ReInitAdmobAd: ");

        this.admobAd = new InterstitialAd(this.context);
        this.admobAd.setAdUnitId(AdPrefs.getAdMobInterId(this.context));
        this.loadAdmobAd();
    }

    public final void loadFacebookAd() {
        Log.d("_ad_config_", "LoadFb_inter_ad: ");
        // Each call drops the current Facebook ad together with its listener, so callers must set
        // the listener afterwards.
        this.facebookAd = new com.facebook.ads.InterstitialAd(this.context, AdPrefs.getFbInterId(this.context));
        this.facebookAd.loadAd();
    }

    /**
     * Does nothing before the first showAd, when no dialog exists yet.
     */
    public final void showProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    /**
     * Called when the ad flow ends: after an ad closes, after the last load failure, or when
     * showAd skips ads entirely.
     */
    public interface FragmentChangeListener {
        void onFinished();

    }
}
