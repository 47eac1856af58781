/*
 * Feeds a RecyclerView from a copy of a list that mixes media Files with ad slots, and picks each
 * row's layout from the runtime class of its item. The constructor may create a native ads manager
 * and start loading ads. When ads arrive, the listener splices String placeholders into the copy
 * and refreshes the whole list. getItemViewType drives onCreateViewHolder and onBindViewHolder: a
 * File row loads a thumbnail with Glide and shows a play mark for videos and a select mark for
 * positions in selectedPositions, while a placeholder row is filled from the next ad the manager
 * hands out.
 */
package app.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import app.ads2.AdPrefs;
import app.social.SocialApi;
import app.media.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes: 0 is a File row, adType is any other item (including String placeholders
     * and out-of-range positions), and adInHouse is a JSONObject item.
     */
    public int adType = 2;
    public int adInHouse = 3;

    public Context context;
    /**
     * The adapter's own copy of the constructor's list. Ad placeholders are inserted here, so
     * positions count ads as well as files.
     */
    public List<Object> items;

    /**
     * Stays null when context is null or ads are turned off in AdPrefs; onBindViewHolder checks
     * for that before asking it for an ad.
     */
    public NativeAdsManager adsManager;
    /**
     * Adapter positions whose select mark is shown. It is read on every bind, so whoever changes
     * it must notify the adapter for the mark to update.
     */
    public List<Integer> selectedPositions;

    /**
     * Same mapping as getItemViewType: a File gives 0, a JSONObject gives 3, and a String
     * placeholder or index -1 gives 2.
     */
    public int viewTypeAt(int i) {
        if (i >= items.size() || i<0) return this.adType;
        if (items.get(i) instanceof File) {
            return 0;
        }

        if (items.get(i) instanceof JSONObject) {
            return this.adInHouse;
        }

        return this.adType;
    }

    @Override
    public int getItemViewType(int i) {
        if (i >= items.size() || i<0) return this.adType;
        if (items.get(i) instanceof File) {
            return 0;
        }

        if (items.get(i) instanceof JSONObject) {
            return this.adInHouse;
        }

        return this.adType;
    }

    /**
     * The copy is made before any ad setup, so each early return below still leaves a working file
     * list.
     */
    public MixedListAdapter(Context context, List list, boolean disableAds) {

        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(list);
        this.selectedPositions = new ArrayList<>();


        if(this.context!=null) {
            // A flag of "1" returns before the manager exists, so adsManager stays null and no
            // placeholders are ever inserted.
            if(AdPrefs.getAdsDisabledFlag(this.context).equalsIgnoreCase("1"))
            {
                return;
            }
            // Asks the manager for up to two ads under the configured placement id.
            this.adsManager = new NativeAdsManager(context, AdPrefs.getFbNativeId(context), 2);
        }else{
            return;
        }
        // The listener gets the caller's list, not the copy; that list's size bounds the insertion
        // loop in onAdsLoaded.
        adsManager.setListener(new AdsLoadedListener(list));

        // Loading needs all four conditions. With 9 or fewer items nothing is requested, since the
        // first ad slot is index 9.
        if (AdPrefs.getNativeAdsEnabled(this.context).equalsIgnoreCase("true") && SocialApi.showBanner && !disableAds && list.size()>9) {
            Log.d("ASD", "Ad Loaded-----" + SocialApi.showBanner);
            adsManager.loadAds();
        }
    }

    public class AdsLoadedListener implements NativeAdsManager.Listener {
        public final List list;

        public AdsLoadedListener(List items) {
            list = items;
        }

        /**
         * Worked example: 30 files make i run from 1 to 29. At i = 9 a placeholder goes in before
         * the old item 9, and at i = 22 another goes in, counted in the already-shifted list,
         * giving 32 rows with ads at 9 and 22. With 20 files i stops at 19, so only slot 9 is
         * filled.
         */
        @Override
        public void onAdsLoaded() {
            // Insert ad placeholders at fixed positions
            for (int i = 1; i < list.size(); i++) {
                if ((i == 9 || i == 22 ) && (MixedListAdapter.this.items.size() > i)) {
                    MixedListAdapter.this.items.add(i, "dummy");
                }
            }
            // A full refresh is used because every position after an insertion shifts by one.
            MixedListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onAdError(AdError adError) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Branches on the holder's own type, so each cast below matches the holder
        // onCreateViewHolder built for that type.
        if (viewHolder.getItemViewType() == this.adType) {
            if (position < this.items.size()) {
                NativeAd nativeAd = null;
                if (this.adsManager != null) {
                    // Each bind asks the manager for its next ad, so the ad shown depends on bind
                    // order rather than on position.
                    nativeAd = this.adsManager.nextNativeAd();
                }
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;

                // Clearing first stops a recycled holder from stacking a second AdOptionsView.
                // When no ad is available, the old text stays in place.
                nativeAdViewHolder.choicesContainer.removeAllViews();

                if (nativeAd != null) {
                    nativeAdViewHolder.titleView.setText(nativeAd.getAdvertiserName());
                    nativeAdViewHolder.bodyView.setText(nativeAd.getAdBodyText());
                    nativeAdViewHolder.socialContextView.setText(nativeAd.getAdSocialContext());
                    nativeAdViewHolder.sponsoredLabel.setText(R.string.sponsored);
                    nativeAdViewHolder.callToActionButton.setText(nativeAd.getAdCallToAction());
                    nativeAdViewHolder.callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdViewHolder.choicesContainer.addView(new AdOptionsView(this.context, nativeAd, nativeAdViewHolder.adLayout), 0);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdViewHolder.iconMediaView);
                    clickableViews.add(nativeAdViewHolder.mediaView);
                    clickableViews.add(nativeAdViewHolder.callToActionButton);
                    // Registers the layout with the ad SDK so impressions and clicks on the icon,
                    // media and call-to-action button are tracked.
                    nativeAd.registerViewForInteraction(nativeAdViewHolder.adLayout, nativeAdViewHolder.mediaView, nativeAdViewHolder.iconMediaView, clickableViews);
                }
            }
        } else if(viewHolder.getItemViewType() != this.adInHouse) {
            if (position < this.items.size()) {
                // Any row reaching here has type 0, which getItemViewType returns only for File
                // items, so the cast holds.
                File file = (File) this.items.get(position);
                FileViewHolder statusViewHolder = (FileViewHolder) viewHolder;

                RequestManager imageLoader = Glide.with(context);
                Uri fileUri = Uri.fromFile(file);
                RequestBuilder<Drawable> request = imageLoader.asDrawable();
                request.load(fileUri);
                request.into(statusViewHolder.mainImage);

                if (FileUtils.isVideoFile(file)) {
                    statusViewHolder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    statusViewHolder.playIcon.setVisibility(View.GONE);
                }

                Log.d("ASD",  "Remove Visisble Called");
                // Set both ways because holders are recycled. contains boxes the int and compares
                // Integer values.
                if(selectedPositions.contains(position))
                {
                    statusViewHolder.selectButton.setVisibility(View.VISIBLE);
                }else{
                    statusViewHolder.selectButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Inflates the layout for the view type returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == this.adType) {

            // The cast requires the root of the inflated ad layout to be a NativeAdLayout.
            NativeAdLayout nativeAdLayout = (NativeAdLayout) LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.native_ad_unit,
                    viewGroup,
                    false);

            return new NativeAdViewHolder(nativeAdLayout);
        }

        if(i==this.adInHouse)
        {
            return new InHouseAdViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(
                    R.layout.inhous_ad_unit,
                    viewGroup,
                    false));
        }

        // File rows are inflated with the adapter's context, while the ad layouts use the parent's
        // context.
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.mixed_list_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Counts placeholders and JSONObject items as well as files.
        return this.items.size();
    }

    /**
     * Holds the native ad views, looked up once per holder so a bind only sets content.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public NativeAdLayout adLayout;
        public TextView bodyView;
        public Button callToActionButton;
        public LinearLayout choicesContainer;
        public MediaView iconMediaView;
        public MediaView mediaView;
        public TextView socialContextView;
        public TextView sponsoredLabel;
        public TextView titleView;

        public NativeAdViewHolder(NativeAdLayout adLayout) {
            super(adLayout);
            this.adLayout = adLayout;
            this.mediaView = (MediaView) adLayout.findViewById(R.id.native_ad_media);
            this.titleView = (TextView) adLayout.findViewById(R.id.native_ad_title);
            this.bodyView = (TextView) adLayout.findViewById(R.id.native_ad_body);
            this.socialContextView = (TextView) adLayout.findViewById(R.id.native_ad_social_context);
            this.sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);
            this.callToActionButton = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);
            this.iconMediaView = (MediaView) adLayout.findViewById(R.id.native_ad_icon);
            this.choicesContainer = (LinearLayout) adLayout.findViewById(R.id.ad_choices_container);
        }
    }

    /**
     * Looked up once per holder; binding only toggles selectButton and playIcon and loads
     * mainImage.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView mainImage;
        public ImageView selectButton;
        public ImageView playIcon;

        public FileViewHolder(View view)
        {
            super(view);

            this.mainImage = (ImageView) view.findViewById(R.id.main_img);
            this.selectButton = (ImageView) view.findViewById(R.id.selet);
            this.playIcon = (ImageView) view.findViewById(R.id.pl_icon);

            TextView textView = (TextView) view.findViewById(R.id.timestamp);
        }
    }

    /**
     * Uses the same view ids as the native ad layout but holds plain ImageViews; onBindViewHolder
     * leaves them unfilled.
     */
    public static class InHouseAdViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public TextView bodyView;
        public ImageView iconView;
        public ImageView mediaView;
        public Button ctaButton;
        public InHouseAdViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.native_ad_title);
            bodyView = (TextView) view.findViewById(R.id.native_ad_body);
            iconView = (ImageView) view.findViewById(R.id.native_ad_icon);
            mediaView = (ImageView) view.findViewById(R.id.native_ad_media);
            ctaButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
        }
    }

}
