/*
 * Bridges the interstitial manager to MainActivity: when the manager reports onFinished, the held
 * activity's showExitDialogByRating is called.
 */
package app.ads2;

import com.AlnoLix.statussaver.status.MainActivity;

import app.ads.InterstitialAdManager;

public class MainActivityCallback implements InterstitialAdManager.FragmentChangeListener {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.showExitDialogByRating();
    }
}
