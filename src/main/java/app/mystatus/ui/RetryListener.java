/*
 * When InterstitialAdManager reports onFinished, the owning MyStatusFragment is asked to change
 * fragment through changeFragment.
 */
package app.mystatus.ui;

import app.ads.InterstitialAdManager;

public class RetryListener implements InterstitialAdManager.FragmentChangeListener {
    public final MyStatusFragment owner;

    public RetryListener(MyStatusFragment myStatusFragment) {
        owner = myStatusFragment;
    }

    @Override
    public void onFinished() {
        owner.changeFragment();
    }
}
