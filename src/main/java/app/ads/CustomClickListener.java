/*
 * Shows a short toast on the loader's activity whenever a custom click is reported for a
 * custom-template native ad; the ad and the asset name it passes are not used.
 */
package app.ads;

import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class CustomClickListener implements NativeCustomTemplateAd.OnCustomClickListener {
    public final NativeAdLoader loader;

    public CustomClickListener(NativeAdLoader nativeAdLoader) {
        this.loader = nativeAdLoader;
    }

    @Override
    public void onCustomClick(NativeCustomTemplateAd nativeCustomTemplateAd, String assetName) {
        Toast.makeText(loader.activity, "A custom click has occurred in the simple template",
                Toast.LENGTH_SHORT).show();

    }

}
