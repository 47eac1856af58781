/*
 * Receives the interstitial manager's finish signal and has the saved-files fragment start the
 * activity it is holding in pendingIntent.
 */
package app.mystatus.ui;

import app.ads.InterstitialAdManager;

class AdCloseCallback implements InterstitialAdManager.FragmentChangeListener {
    private final SavedStoryFragment fragment;

    AdCloseCallback(SavedStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished() {
        fragment.startPendingActivity();
    }
    
}
