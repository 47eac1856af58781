package app.mystatus.ui;

import app.ads.InterstitialAdManager;

/**
 * Runs once the interstitial shown on a tap in the top tags row has finished, then opens the
 * tag's posts through the intent the fragment holds.
 */
public class CategoryOpenCallback implements InterstitialAdManager.FragmentChangeListener {
    public final MyStatusFragment fragment;

    public CategoryOpenCallback(MyStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished() {
        fragment.changeFragment();
    }
}
