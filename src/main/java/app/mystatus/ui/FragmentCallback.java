/*
 * Ad-finished callback for StatusFragment2: it dismisses the fragment's loading dialog if showing,
 * then starts the Intent stored in its intent field.
 */
package app.mystatus.ui;

import app.ads.InterstitialAdManager;

public class FragmentCallback implements InterstitialAdManager.FragmentChangeListener {
    public final StatusFragment2 fragment;

    @Override
    public void onFinished() {
        StatusFragment2 fragment = this.fragment;

        if (fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }

        fragment.startActivity(fragment.intent);
    }

    public FragmentCallback(StatusFragment2 fragment) {
        this.fragment = fragment;
    }
}
