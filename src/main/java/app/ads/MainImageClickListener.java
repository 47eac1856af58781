/*
 * Forwards a click on the custom template's hand-built main image to the ad by calling
 * performClick with the MainImage asset name; the loader argument is accepted but not stored.
 */
package app.ads;

import android.view.View;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class MainImageClickListener implements View.OnClickListener {
    public final NativeCustomTemplateAd templateAd;

    public MainImageClickListener( NativeAdLoader nativeAdLoader, NativeCustomTemplateAd nativeCustomTemplateAd) {
        this.templateAd = nativeCustomTemplateAd;
    }

    @Override
    public void onClick(View v) {

        templateAd.performClick("MainImage");
    }
}
