/*
 * Relays an AdMob load failure from the native ad loader to the NativeAdCallback stored on that
 * loader, and does nothing when no callback was supplied.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;

public class AdFailedListener extends AdListener {
    public final NativeAdLoader loader;

    public AdFailedListener(NativeAdLoader nativeAdLoader) {
        this.loader = nativeAdLoader;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        NativeAdLoader.NativeAdCallback callback = loader.callback;
        if (callback != null) {
            callback.onAdFailed();
        }
    }
}
