/*
 * Shows saved status media in a RecyclerView whose list is held by reference, mixing image and
 * video Files with NativeAd objects rendered from a template. mediaTypeAt classifies each position
 * and drives both onCreateViewHolder and onBindViewHolder. Binding loads the file with Glide,
 * wires a click listener and stores the position in the tags of the share and delete buttons.
 * Those buttons' listeners are attached once per holder and read the tag back: share runs a media
 * scan and then opens a send chooser, while delete confirms in a dialog and removes both the file
 * and its list entry. Row clicks either toggle selection through the fragment or build a viewer
 * Intent handed to the viewer callback.
 */
package app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.ZoomImageVideo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import app.mystatus.ui.PreviewHost;
import app.mystatus.ui.SavedStoryFragment;
import app.social.SocialApi;
import app.media.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, inflating rows, dialogs, toasts, broadcasts and starting the share
     * chooser.
     */
    public Activity activity;
    /**
     * The caller's list itself, not a copy, so a deletion here also shrinks the caller's list.
     */
    public List<Object> items;
    public int adViewType = 2;
    public SelectionCallback selectionCallback;
    public ViewerCallback viewerCallback;
    /**
     * Switches row clicks from opening the viewer to toggling selection; it is read at click time,
     * not at bind time.
     */
    public boolean selectionMode = false;
    /**
     * Adapter positions whose select indicator is shown; checked on every bind of a File row.
     */
    public List<Integer> selectedPositions;
    /**
     * Overwritten by each File bind, so it holds the MIME type of the row bound last.
     */
    public String mimeType;

    /**
     * Worked cases: index 5 in a 5-item list gives 0, a NativeAd gives 2, a File that is not an
     * image but is a video gives 1, and an image or any other File gives 0.
     */
    public int mediaTypeAt(int i)
    {
        if(i >= this.items.size() || i<0) return 0;
        if(!(this.items.get(i) instanceof File))return this.adViewType;
        if(this.items.get(i) instanceof File) {
            File file = (File) this.items.get(i);
            if(!FileUtils.isImageFile(file))
            {
                if(FileUtils.isVideoFile(file))return 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int i) { return mediaTypeAt(i); }

    /**
     * Stores the list by reference. The selection callback is later cast to the fragment's
     * listener type and the viewer callback to PreviewHost.
     */
    public StatusAdapter(Activity activity, List items, SelectionCallback selectionCallback, ViewerCallback viewerCallback) {
        this.activity = activity;
        this.selectionCallback = selectionCallback;
        this.selectedPositions = new ArrayList<>();
        this.items = items;
        this.viewerCallback = viewerCallback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // A type-2 holder is filled only when the item really is a NativeAd; the template is
        // rendered anew on every bind.
        if(viewHolder.getItemViewType() == this.adViewType)
        {
            if(i<items.size())
            {
                Object object = this.items.get(i);
                if(object instanceof NativeAd)
                {
                    AdContainerViewHolder adContainerViewHolder = (AdContainerViewHolder) viewHolder;
                    NativeAd nativeAd = (NativeAd) object;
                    // The SDK builds the ad view from its 300-height template with a fixed
                    // background colour.
                    View nativeAdView = NativeAdView.render(
                            this.activity,
                            nativeAd,
                            NativeAdView.Type.HEIGHT_300,
                            new NativeAdViewAttributes()
                                    .setBackgroundColor(Color.parseColor("#FFFEF3")));
                    LinearLayout linearLayout = adContainerViewHolder.adContainer;
                    // A recycled holder drops its previous ad view first, so the container shows
                    // the NativeAd of this position.
                    linearLayout.removeAllViews();
                    linearLayout.addView(nativeAdView);
                }
            }
        }
        else if (i < this.items.size()) {
            Object item = this.items.get(i);
            if (item instanceof File) {
                File file = (File) item;
                String filePath = String.valueOf(file);
                String mime = null;
                // The MIME type comes from the file extension and is stored on the adapter, so it
                // always reflects the most recently bound row. A null MIME leaves an image row
                // with no click listener.
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString());
                if (fileExtensionFromUrl != null) {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                }
                this.mimeType = mime;

                StatusViewHolder statusViewHolder = (StatusViewHolder) viewHolder;
                String absolutePath = file.getAbsolutePath();
                View.OnClickListener clickListener = null;
                ImageView imageView = null;
                // Video row: Glide loads the file path into the image view, and a click goes
                // through ItemSelectListener, which selects or opens the viewer.
                if (mediaTypeAt(i) == 1) {
                    imageView = statusViewHolder.imageView;
                    if (imageView != null) {
                        imageView = statusViewHolder.imageView;
                        Glide.with(this.activity).load(absolutePath).into(imageView);
                        clickListener = new ItemSelectListener(i, statusViewHolder, file);
                    }
                }
                // Image row: the click goes through ItemPreviewListener, but only once a MIME type
                // was found.
                if (mediaTypeAt(i) == 0) {
                    if (this.mimeType == null || statusViewHolder.imageView == null) {
                        imageView = statusViewHolder.imageView;
                    } else {
                        // .jpg and .png paths are loaded through the request builder, other image
                        // files directly; both stay clickable.
                        if (absolutePath.endsWith(".jpg") || absolutePath.endsWith(".png")) {
                            RequestBuilder<Drawable> request = Glide.with(this.activity).asDrawable();
                            request.load(absolutePath);
                            request.into(statusViewHolder.imageView);
                            imageView = statusViewHolder.imageView;
                            clickListener = new ItemPreviewListener(i, statusViewHolder, file);
                        }
                        else
                        {
                            Glide.with(this.activity).load(absolutePath).into(statusViewHolder.imageView);
                            imageView = statusViewHolder.imageView;
                            clickListener = new ItemPreviewListener(i, statusViewHolder, file);
                        }
                    }
                    // The tag carries the position to the share and delete listeners, which look
                    // the item up again at click time.
                    statusViewHolder.shareButton.setTag(i);
                    statusViewHolder.deleteButton.setTag(i);
                    if (this.selectedPositions.contains(i)) {
                        statusViewHolder.selectIndicator.setVisibility(View.VISIBLE);
                    } else {
                        statusViewHolder.selectIndicator.setVisibility(View.GONE);
                    }
                }
                // A row with no MIME type gets no click listener, and a row without an image view
                // none at all. Tags and the selection mark are set again below for every File
                // row.
                if (imageView != null) imageView.setOnClickListener(clickListener);
                statusViewHolder.shareButton.setTag(i);
                statusViewHolder.deleteButton.setTag(i);
                if (selectedPositions.contains(i)) {
                    statusViewHolder.selectIndicator.setVisibility(View.VISIBLE);
                } else {
                    statusViewHolder.selectIndicator.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder statusViewHolder;
        // Type 2 gets the ad container layout inflated from the parent's context; types 0 and 1
        // get the image or video layout inflated from the activity.
        if (i == adViewType) {
            return new AdContainerViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.naitve_template,
                    viewGroup,
                    false));
        } else {
            Log.d("ASD",  "Asd Viiew type--" + i);
            int layout_id = 0;
            // getItemViewType returns only 0, 1 or 2, and 2 is handled above, so one of these two
            // cases applies.
            switch (i) {
                case 0 :
                    layout_id = R.layout.display_saveddata_image;
                    break;
                case 1:
                    layout_id =  R.layout.display_savedata_video;
                    break;
                default:
                    break;
            }
            statusViewHolder = new StatusViewHolder(LayoutInflater.from(activity).inflate(layout_id, viewGroup, false));
        }
        return statusViewHolder;

    }

    @Override
    public int getItemCount() {
        // Counts NativeAd items as well as files.
        return this.items.size();
    }

    /**
     * One holder class serves both image and video rows, so both layouts need iv_share and
     * iv_delete for the listener setup below to succeed.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {

        public ImageView deleteButton;
        public ImageView imageView;
        public ImageView selectIndicator;
        public ImageView shareButton;
        public View rootView;

        public StatusViewHolder(View view) {
            super(view);
            this.rootView = view;
            CardView cardview = (CardView) view.findViewById(R.id.card_view);
            this.imageView = (ImageView) view.findViewById(R.id.main_img);
            JzvdStd jzvdvideo = (JzvdStd) view.findViewById(R.id.videoview);
            this.selectIndicator = (ImageView) view.findViewById(R.id.selet);
            this.shareButton = (ImageView) view.findViewById(R.id.iv_share);
            this.deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
            // Attached once per holder; the listeners follow the holder's current row through the
            // tags set during bind.
            this.shareButton.setOnClickListener(new ShareClickListener());
            this.deleteButton.setOnClickListener(new DeleteClickListener());
        }

        public class ShareClickListener implements View.OnClickListener {
            public ShareClickListener() {
            }

            @Override
            public void onClick(View view) {
                // The position comes from the tag set at the holder's latest bind.
                Object object = StatusAdapter.this.items.get((Integer) view.getTag());
                if (object instanceof File) {
                    File file = (File) object;
                    // Sharing waits for a media scan so the chooser can be given the content Uri
                    // the scanner returns. A file that is neither a video nor an image shares
                    // nothing.
                    if (FileUtils.isVideoFile(file)) {
                        StatusAdapter statusAdapter = StatusAdapter.this;
                        MediaScannerConnection.scanFile(statusAdapter.activity, new String[]{
                                file.getAbsolutePath()
                        }, null, statusAdapter.new ShareVideoScanListener("Status Downloader "));
                    } else if(FileUtils.isImageFile(file)) {
                        StatusAdapter statusAdapter = StatusAdapter.this;
                        MediaScannerConnection.scanFile(statusAdapter.activity, new String[]{
                                file.getAbsolutePath()
                        }, null, statusAdapter.new ShareImageScanListener("Status Downloader "));
                    }
                }
                new Bundle().putString("Button", "Share");
            }
        }

        public class DeleteClickListener implements View.OnClickListener {
            public DeleteClickListener() {
            }

            @Override
            public void onClick(View view) {
                // The position is read now and kept in the confirm listener, so the later removal
                // uses the position from when the dialog opened.
                int tag = (Integer) view.getTag();
                Object object = StatusAdapter.this.items.get((Integer) view.getTag());
                if (object instanceof File) {
                    File file = (File) object;
                    DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(file, tag);
                    // No dialog is shown once the activity is finishing.
                    if (!StatusAdapter.this.activity.isFinishing()) {
                        new AlertDialog.Builder(StatusAdapter.this.activity).setMessage(StatusAdapter.this.activity.getString(R.string.are_u_sure)).setPositiveButton(StatusAdapter.this.activity.getString(R.string.yes), deleteConfirmListener).setNegativeButton(StatusAdapter.this.activity.getString(R.string.no), deleteConfirmListener).show();
                    }
                }
                new Bundle().putString("Button", "Delete");
            }

            public class DeleteConfirmListener implements DialogInterface.OnClickListener {
                public final File file;
                public final int position;

                public DeleteConfirmListener(File file, int i) {
                    this.file = file;
                    this.position = i;
                }

                /**
                 * i is the id of the pressed dialog button.
                 */
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both buttons share this listener.
                    if (i == DialogInterface.BUTTON_NEGATIVE) {
                        dialogInterface.dismiss();
                    } else if (i == DialogInterface.BUTTON_POSITIVE) {
                        Log.d("Data", "File" + this.file);
                        // Deletion escalates: first the plain path, then the canonical path, then
                        // a file of the same name in the activity's private files directory. Each
                        // later step runs only if the file still exists.
                        this.file.delete();
                        if (this.file.exists()) {
                            try {
                                this.file.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (this.file.exists()) {
                                Log.d("Data", "2");
                                StatusAdapter.this.activity.deleteFile(this.file.getName());
                            }
                        }
                        // A file that is still there stays in the list. Otherwise the item is
                        // removed, and a full refresh follows because later positions shift.
                        if (this.file.exists()) return;
                        StatusAdapter.this.items.remove(this.position);
                        StatusAdapter.this.notifyDataSetChanged();
                        Context context = StatusAdapter.this.activity;
                        Toast.makeText(context, context.getString(R.string.img_vid_deleted), Toast.LENGTH_SHORT).show();
                        // Asks the media scanner to rescan the deleted path so media indexes drop
                        // it.
                        StatusAdapter.this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.file)));
                    }
                }
            }
        }
    }

    /**
     * Holds the container that the rendered ad view is swapped into on each bind.
     */
    public static class AdContainerViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout adContainer;
        public AdContainerViewHolder(View view)
        {
            super(view);
            this.adContainer = view.findViewById(R.id.native_ad_container);
        }
    }

    /**
     * Has no methods; the click listeners cast it to the fragment's listener type to reach
     * toggleSelection.
     */
    public interface SelectionCallback {

    }

    /**
     * Receives the viewer Intent built by a row click; the listeners cast it to PreviewHost before
     * calling.
     */
    public interface ViewerCallback {
        void onIntentReady(Intent intent);
    }

    /**
     * Runs when the scan of the shared image finishes; the caption becomes both the subject and
     * the title of the share.
     */
    public class ShareImageScanListener implements android.media.MediaScannerConnection.OnScanCompletedListener {
        public final String caption;

        public ShareImageScanListener(String caption) {
            this.caption = caption;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, caption);
            intent.putExtra(Intent.EXTRA_TITLE, caption);
            intent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDC47" + activity.getString(R.string.save_status_prom) + "\uD83D\uDC47");
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            }
            // The chooser is started with the new-document flag set on the send Intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(Intent.createChooser(intent, "Share Image"));
        }
    }
    /**
     * Works like the image listener, but with a video MIME type and its own chooser title.
     */
    public class ShareVideoScanListener implements android.media.MediaScannerConnection.OnScanCompletedListener {
        public final String caption;

        public ShareVideoScanListener(String caption) {
            this.caption = caption;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, caption);
            intent.putExtra(Intent.EXTRA_TITLE, caption);
            intent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDC47" + activity.getString(R.string.save_status_prom) + "\uD83D\uDC47");
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(Intent.createChooser(intent, "Share Video"));
        }
    }

    /**
     * Set on video rows. The position, holder and file are fixed when the row is bound.
     */
    public class ItemSelectListener implements View.OnClickListener{
        public final int position;
        public final StatusViewHolder holder;
        public final File file;
        public ItemSelectListener(int i, StatusViewHolder holder, File file) {
            this.position = i;
            this.holder = holder;
            this.file = file;
        }
        @Override
        public void onClick(View view) {
            if (StatusAdapter.this.selectionMode) {
                SelectionCallback selectionCallback = StatusAdapter.this.selectionCallback;
                // The only callback implementation lives in the fragment, which toggles the selection
                ((SavedStoryFragment.FileLoadTask.AdapterListener) selectionCallback).parent.outer.toggleSelection(position, holder.rootView);
            } else {
                    // The decoded bitmap is left in a static for the viewer; BitmapFactory returns
                    // null for any file it cannot decode.
                    SocialApi.placeholderBitmap = BitmapFactory.decodeFile(String.valueOf(file));
                    Intent intent = new Intent(StatusAdapter.this.activity, ZoomImageVideo.class);
                    // The viewer gets the position and a single path under the Filelist key. With
                    // no viewer callback, nothing opens.
                    intent.putExtra("Position", position);
                    intent.putExtra("Filelist", file.getPath());
                    ViewerCallback viewerCallback = StatusAdapter.this.viewerCallback;
                    if (viewerCallback != null) {
                        ((PreviewHost) viewerCallback).onIntentReady(intent);
                    }
            }
        }
    }
    /**
     * Set on image rows; a click behaves the same as ItemSelectListener.
     */
    public class ItemPreviewListener implements View.OnClickListener {
        public final int position;
        public final StatusViewHolder holder;
        public final File file;
        public ItemPreviewListener(int i, StatusViewHolder holder, File file) {
            this.position = i;
            this.holder = holder;
            this.file = file;
        }
        @Override
        public void onClick(View view) {
            if (StatusAdapter.this.selectionMode) {
                SelectionCallback selectionCallback = StatusAdapter.this.selectionCallback;
                ((SavedStoryFragment.FileLoadTask.AdapterListener) selectionCallback).parent.outer.toggleSelection(position, holder.rootView);
            } else {
                    // For image rows the static holds the decoded image itself before the viewer
                    // Intent is built.
                    SocialApi.placeholderBitmap = BitmapFactory.decodeFile(String.valueOf(file));
                    Intent intent = new Intent(StatusAdapter.this.activity, ZoomImageVideo.class);
                    intent.putExtra("Position", position);
                    intent.putExtra("Filelist", file.getPath());
                    ViewerCallback viewerCallback = StatusAdapter.this.viewerCallback;
                    if (viewerCallback != null) {
                        ((PreviewHost) viewerCallback).onIntentReady(intent);
                    }
            }
        }
    }
}
