package app.mystatus.ui;

import app.ads.InterstitialAdManager;

class AdCloseCallback implements InterstitialAdManager.FragmentChangeListener {
    private final SavedStoryFragment fragment1;

    AdCloseCallback(SavedStoryFragment fragment) {
        fragment1 = fragment;
    }

    /**
     * Runs after the interstitial closes and launches the intent the fragment saved.
     */
    @Override
    public void onFinished() {
        fragment1.startPendingActivity();
    }
    
}
