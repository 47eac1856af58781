/*
 * Renders a loaded AdMob custom-template native ad into the loader's container, using the
 * ad_simple_custom_template layout. The headline and caption text come from the ad's named assets.
 * The media slot holds the ad's video view when the ad has video; otherwise it holds an ImageView
 * of the MainImage asset, whose clicks are reported back to the ad. The finished view replaces
 * whatever the container held.
 */
package app.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlnoLix.statussaver.status.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class CustomTemplateLoadedListener implements NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {
    public final NativeAdLoader loader;

    public CustomTemplateLoadedListener(NativeAdLoader nativeAdLoader) {
        this.loader = nativeAdLoader;
    }

    @Override
    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
        View adView = loader.activity.getLayoutInflater().inflate(R.layout.ad_simple_custom_template, null);
        TextView headline = adView.findViewById(R.id.simplecustom_headline);
        TextView caption = adView.findViewById(R.id.simplecustom_caption);
        // The asset names passed to getText must match the names defined in the ad's template.
        headline.setText(nativeCustomTemplateAd.getText("Headline"));
        caption.setText(nativeCustomTemplateAd.getText("Caption"));

        ImageView mainImage;
        FrameLayout mediaPlaceholder = adView.findViewById(R.id.simplecustom_media_placeholder);
        VideoController videoController = nativeCustomTemplateAd.getVideoController();
        // Video ads get a lifecycle callback whose onVideoEnd only calls the base class, so the
        // end of a video has no effect here.
        if (videoController.hasVideoContent()) {
            mediaPlaceholder.addView(nativeCustomTemplateAd.getVideoMediaView());
            videoController.setVideoLifecycleCallbacks(new VideoEndCallbackB(loader));
        } else {
            mainImage = new ImageView(loader.activity);
            mainImage.setAdjustViewBounds(true);
            mainImage.setImageDrawable(nativeCustomTemplateAd.getImage("MainImage").getDrawable());
            // The hand-built image forwards its clicks through MainImageClickListener, which calls
            // performClick with the same MainImage asset name.
            mainImage.setOnClickListener(new MainImageClickListener(loader, nativeCustomTemplateAd));
            mediaPlaceholder.addView(mainImage);
        }

        // Clearing the container first keeps only the newest ad visible.
        loader.container.removeAllViews();
        loader.container.addView(adView);


    }
}
