/*
 * Pager adapter that builds one SlideFragment per media path and also serves as the slides' host
 * for a download dialog. When the sequence value is anything other than "1", the constructor
 * creates a Facebook NativeAdsManager for up to three ads and may start loading them.
 * showDownloadDialog later takes the next native ad, if one is loaded, and renders it inside the
 * dialog. The dialog's rate button opens the app's store page. Its close button dismisses the
 * dialog and asks the app component to show an ad.
 */
package app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.AppController;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import app.ads2.AdPrefs;
import app.ads.InterstitialAdManager;
import app.mystatus.ui.SlideFragment;
import app.social.SocialApi;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter implements SlideFragment.SlideHost {
    public ArrayList<String> paths;
    public Activity activity;
    /**
     * When true, the constructor does not start the native ad load itself.
     */
    public boolean autoLoadAds=false;
    public NativeAdsManager adsManager;
    /**
     * Page whose fragment gets iscurrent set to true. getItem resets it to -1 after first use.
     */
    public int currentPosition=-1;
    public MediaPagerAdapter(FragmentManager fm,Activity activity,ArrayList paths,boolean autoLoadAds,int currentPosition) {
        super(fm);
        this.paths = paths;
        this.activity=activity;
        this.autoLoadAds=autoLoadAds;
        this.currentPosition=currentPosition;
        activity.getSharedPreferences("myPref",Context.MODE_PRIVATE);

        // For sequence "1" adsManager stays null, and showDownloadDialog checks for that.
        if(!AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("1")) {
            adsManager = new NativeAdsManager(activity, AdPrefs.getFbNativeId(activity), 3);
            adsManager.setListener(new AdsLoadListener());
            // The load starts here only when autoLoadAds is false and SocialApi.autoSave is set.
            // Otherwise this class never calls loadAds, and nextNativeAd has nothing to hand out.
            if(!autoLoadAds) {

                if (SocialApi.autoSave)
                    adsManager.loadAds();
            }

        }
    }

    // number of pages
    @Override
    public int getCount() {
        // A null path list gives an empty pager rather than an exception.
        return (paths != null) ? paths.size() : 0;
    }

    // fragment shown for the given page
    @Override
    public Fragment getItem(int position) {
        Bundle b;

        // The arguments carry the page's position, its file path and whether it is the page given
        // as currentPosition.
        b = new Bundle();
        b.putInt("EXTRA_POSITION", position);
        b.putString("path", paths.get(position));
        if (currentPosition == position) {
            b.putBoolean("iscurrent", true);
            // The adapter can call getItem again when a page is recreated. Clearing the value here
            // means only the first creation of that page gets true.
            currentPosition = -1;
        } else
            b.putBoolean("iscurrent", false);


        SlideFragment slideFragment = new SlideFragment();

        // host is a plain field, not part of the arguments bundle, so only fragments created
        // through this method have it set.
        slideFragment.host = this;
        slideFragment.setArguments(b);


        return slideFragment;
    }

    /**
     * Inflates the dialog layout and wires its two buttons. It fills the native ad slot only when
     * an ad is ready, then shows the dialog with DialogAnimation.
     */
    public void showDownloadDialog(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View downloadView=inflater.inflate(R.layout.down_dialog,parent, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(downloadView);
        AlertDialog dialog = builder.create();
        downloadView.findViewById(R.id.rate).setOnClickListener(new RateClickListener(dialog));
        downloadView.findViewById(R.id.buttonOk).setOnClickListener(new CloseClickListener(dialog));

        NativeAd nativeAd = null;
        if (adsManager != null)
            nativeAd = adsManager.nextNativeAd();

        // With no manager, a null ad or an ad that is not loaded, the native container is left as
        // the layout defines it.
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            Log.d("ASD","Ad Loaded");
            // Clears any earlier view registration in case this ad object was already attached to
            // a previous dialog.
            nativeAd.unregisterView();
            LinearLayout nativeAdContainer = (LinearLayout) downloadView.findViewById(R.id.native_ad_container);
            nativeAdContainer.setVisibility(View.VISIBLE);
            // Inflate the ad view.
            NativeAdLayout adView = (NativeAdLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
            nativeAdContainer.addView(adView);
            // Add the AdOptionsView
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
            // The container is cleared before adding, so it holds only this options view.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Create native UI using the ad metadata.
            MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the ad layout.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and call-to-action are registered as clickable. The media and icon
            // views are passed so the SDK can render into them.
            nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);

        }


        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // The animation is set on the window attributes before show(), so the opening animation
        // already uses it.
        wmlp.windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    /**
     * Both callbacks only log. Loaded ads are picked up later through nextNativeAd.
     */
    public class AdsLoadListener implements NativeAdsManager.Listener {

        @Override
        public void onAdsLoaded() {
            Log.d("ASD","Ad Loaded on Loaded");

        }

        @Override
        public void onAdError(AdError adError) {
            Log.d("ASD","Error---" + adError.getErrorMessage());

        }
    }

    public class RateClickListener implements View.OnClickListener {

        public final AlertDialog dialog;

        public RateClickListener(AlertDialog dialog) {
            super();

            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {

                // Any exception from startActivity, such as no app able to handle the view intent,
                // is swallowed, and the dialog is dismissed anyway.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));


            } catch (Exception e) {
            }
            this.dialog.dismiss();
        }

    }
    public class CloseClickListener implements View.OnClickListener {

        public final AlertDialog dialog;

        public CloseClickListener(AlertDialog dialog) {
            super();

            this.dialog = dialog;

        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, then AppController's component is asked to show an
            // ad. The empty onFinished means nothing follows that ad. Without an AppController
            // instance, no ad is requested.
            dialog.dismiss();
            if(AppController.getInstance()!=null)
                AppController.getInstance().getComponent().showAd(activity, new InterstitialAdManager.FragmentChangeListener() {
                    @Override
                    public void onFinished() {
                    }
                });

        }

    }
}
