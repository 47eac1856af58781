/*
 * Shows one saved status file, either an image or a video, as a pager page with three buttons:
 * share, share to one fixed app package, and download. The host must attach the fragment first,
 * because onAttach stores the Context that onCreateView, the Glide load and every media scan use.
 * onCreateView reads the arguments, builds the File and uses FileUtils to choose the image view or
 * the Jzvd player. Each share button first runs a MediaScannerConnection scan of the path, and a
 * listener sends the intent from the scan callback. A download copies the bytes into
 * SocialApi.downloadDirectory, scans the copy and then asks the host to show a dialog.
 */
package app.mystatus.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.main.MediaPagerAdapter;
import app.social.SocialApi;

import app.media.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class SlideFragment extends Fragment {

    public ViewGroup rootView;
    public TouchImageView imageView;
    public JzvdStd videoView;
    public SharedPreferences prefs;
    /**
     * Stays null when the "path" argument is missing or empty; then onCreateView shows no media
     * and a download copies nothing.
     */
    public File file;
    public int position;
    /**
     * onCreateView overwrites this with the "path" argument, which can be null if that key is
     * absent.
     */
    public String path = "";
    public ImageView shareButton;
    public ImageView downloadButton;
    public ImageView whatsAppButton;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the preference
     * lookup and Glide calls there can rely on it.
     */
    public Context context;
    public RecyclerView recyclerView;
    public String tag = "SLIDEFRAGMENT";
    /**
     * Marks the page the pager is showing, so only that page's video starts playing by itself.
     */
    public boolean isCurrent = false;
    /**
     * The download listener casts this to MediaPagerAdapter, so whatever assigns it must supply
     * that type before a download is clicked.
     */
    public SlideFragment.SlideHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.slide_page, container, false);
        RelativeLayout rl;
        LinearLayout more_video;
        // The preferences file is named after the app's package name and is private to the app.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean purchase = prefs.getBoolean(getString(R.string.purchase_key), false);
        if (getArguments() != null) {
            position = getArguments().getInt("EXTRA_POSITION");
            path = getArguments().getString("path");
            isCurrent = getArguments().getBoolean("iscurrent");
            // A null or empty path leaves file null, and the media branch below is skipped.
            if (path != null && !path.equals("")) {
                file = new File(path);
            }
        }
        imageView = rootView.findViewById(R.id.single_item_img);
        rl = rootView.findViewById(R.id.rl);
        more_video = rootView.findViewById(R.id.more_video);

        videoView = rootView.findViewById(R.id.videoview);
        recyclerView = rootView.findViewById(R.id.catRec);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shareButton = rootView.findViewById(R.id.share);
        whatsAppButton = rootView.findViewById(R.id.wshare);
        downloadButton = rootView.findViewById(R.id.download);
        if (file != null) {
            if (FileUtils.isImageFile(file)) {
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. For example, a
                // 1080x1920 image takes 4,147,200 bytes instead of 8,294,400. No sample size is
                // set, so the image is decoded at full resolution.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmOptions.inDither = true;
                Bitmap bm = BitmapFactory.decodeFile(file.getPath(), bmOptions);
                imageView.setImageBitmap(bm);
            } else if (FileUtils.isVideoFile(file)) {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setUp(file.getPath(), "", 0);
                // These are static fields on Jzvd, so setting them here changes the orientation of
                // every player in the process.
                Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // Load the video's thumbnail into the player's poster
                RequestBuilder<Drawable> request = Glide.with(SlideFragment.this.context).asDrawable();
                request.load(Uri.fromFile(file));
                request.into(videoView.posterImageView);
                // The flag is cleared after playback starts. A later onCreateView reads it from
                // the arguments again, so it can start playing again.
                if (isCurrent) {
                    videoView.startVideo();
                    isCurrent = false;
                }

            }

        }
        shareButton.setOnClickListener(new ShareClickListener());
        downloadButton.setOnClickListener(new DownloadClickListener());
        whatsAppButton.setOnClickListener(new WhatsAppClickListener());
        return rootView;
    }


    /**
     * Notifies the system that the given file was downloaded,
     * so it will appear immediately in the system gallery
     *
     * @param file, which downloaded
     */
    public void scanMedia(File file) {
        // The download path passes null when the file is neither an image nor a video, so this
        // returns without scanning.
        if (file == null) return;
        String[] paths = new String[]{file.getAbsolutePath()};
        // Passing no MIME types and no callback only adds the file to the media store, so
        // galleries can see it.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /**
     * Stores the attaching Context for the media scans and intents that the listeners run later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            this.context = context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read only in onCreateView, so this logs whatever position holds before
        // that: 0 unless something outside assigned it.
        Log.d(tag, "State Changed" + position);

    }

    /**
     * Reads the fragment's current path field when the scan finishes, not a value captured at
     * click time.
     */
    public class WhatsAppShareListener implements MediaScannerConnection.OnScanCompletedListener {
        public WhatsAppShareListener() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A wildcard type lets the same intent carry either an image or a video.
            shareIntent.setType("*/*");
            shareIntent.setPackage("com.whatsapp");
            // Lets the receiving app read a content Uri returned by the scan.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The scan passes a null Uri when it fails, so the code falls back to a file Uri built
            // from the path.
            shareIntent.putExtra("android.intent.extra.STREAM", uri == null ? Uri.fromFile(new File(SlideFragment.this.path)) : uri);
            shareIntent.putExtra("android.intent.extra.TEXT", "\ud83d\udc47" + context.getString(R.string.save_status_prom) + "\ud83d\udc47 \n Status Downloader");

            startActivity(Intent.createChooser(shareIntent, "Share"));

        }
    }

    /**
     * Captures the title and path at click time, and uses them when the scan callback arrives.
     */
    public class ShareImageListener implements MediaScannerConnection.OnScanCompletedListener {
        public final String title;
        public final String filePath;

        public ShareImageListener(String title, String filePath) {
            this.title = title;
            this.filePath = filePath;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.SUBJECT", title);

            intent.putExtra("android.intent.extra.TITLE", title);


            intent.putExtra("android.intent.extra.TEXT", "\ud83d\udc47" + context.getString(R.string.save_status_prom) + "\ud83d\udc47 ");
            intent.putExtra("android.intent.extra.STREAM", uri == null ? Uri.fromFile(new File(this.filePath)) : uri);

            // NEW_DOCUMENT opens the chooser's target in its own document task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(Intent.createChooser(intent, "Share Image"));
        }
    }

    /**
     * Same flow as the image listener, but with a video MIME type, and it starts the chooser
     * through getActivity().
     */
    public class ShareVideoListener implements MediaScannerConnection.OnScanCompletedListener {
        public final String title;
        public final String filePath;

        public ShareVideoListener(String title, String filePath) {
            this.title = title;
            this.filePath = filePath;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            intent.putExtra("android.intent.extra.SUBJECT", title);
            intent.putExtra("android.intent.extra.TITLE", title);
            intent.putExtra("android.intent.extra.STREAM", uri == null ? Uri.fromFile(new File(filePath)) : uri);
            intent.putExtra("android.intent.extra.TEXT", "\ud83d\udc47" + context.getString(R.string.save_status_prom) + "\ud83d\udc47 ");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            getActivity().startActivity(Intent.createChooser(intent, "Share Video"));
        }
    }

    public class ShareClickListener implements View.OnClickListener {
        public ShareClickListener() {

        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // The video check comes first; a file that is neither type gets no scan and no share.
            if (FileUtils.isVideoFile(SlideFragment.this.file)) {
                MediaScannerConnection.scanFile(SlideFragment.this.context, new String[]{SlideFragment.this.path}, null, new ShareVideoListener("Status Downloader ", SlideFragment.this.path));
                bundle.putString("Button", "Share");
                bundle.putString("Type", "Video");
            } else if (FileUtils.isImageFile(SlideFragment.this.file)) {
                MediaScannerConnection.scanFile(SlideFragment.this.context, new String[]{SlideFragment.this.path}, null, new ShareImageListener("Status Downloader", SlideFragment.this.path));
                bundle.putString("Button", "Share");
                bundle.putString("Type", "Image");
            }
        }
    }

    public class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Declared outside the try so that the block after the catches can flush and close the
            // copy.
            FileOutputStream fos = null;
            File n = null;
            try {
                if (SlideFragment.this.file != null) {
                    if (FileUtils.isImageFile(SlideFragment.this.file)) {


                        // mkdirs has no effect when the directory already exists; its result is
                        // not checked.
                        n = new File(SocialApi.downloadDirectory);
                        n.mkdirs();
                        // The extension depends only on the detected type, so any image is saved
                        // as .jpg and any video as .mp4, whatever the source extension was.
                        n = new File(n, String.format(Locale.getDefault(), "%d.jpg", System.currentTimeMillis()));
                        fos = new FileOutputStream(n);
                        FileInputStream fis = new FileInputStream(SlideFragment.this.file);

                        int read;
                        byte[] buf = new byte[1024];

                        // Copies in 1024-byte chunks until read returns -1 at end of stream. For
                        // example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
                        while ((read = fis.read(buf)) > 0) {
                            fos.write(buf, 0, read);
                        }
                        fis.close();
                        Bundle bundle = new Bundle();
                        bundle.putString("Button", "Download");
                        bundle.putString("Type", "Image");
                    } else if (FileUtils.isVideoFile(file)) {
                        n = new File(SocialApi.downloadDirectory);
                        n.mkdirs();
                        n = new File(n, String.format(Locale.getDefault(), "%d.mp4", System.currentTimeMillis()));
                        fos = new FileOutputStream(n);

                        FileInputStream fis = new FileInputStream(SlideFragment.this.file);

                        int read;
                        byte[] buf = new byte[1024];

                        while ((read = fis.read(buf)) > 0) {
                            fos.write(buf, 0, read);
                        }
                        fis.close();
                        Bundle bundle = new Bundle();
                        bundle.putString("Button", "Download");
                        bundle.putString("Type", "Video");

                    }


                    // Makes the new copy visible in the gallery; n is null when neither branch
                    // ran.
                    scanMedia(n);


                }
                // Reached only when no IOException was thrown, whether or not a copy happened, and
                // skipped while the activity is finishing.
                if (!getActivity().isFinishing()) {
                    ((MediaPagerAdapter) host).showDownloadDialog(rootView);
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // fos stays null when no copy was started; a failed copy closes it here too.
                if (fos != null) {
                    // Flushes before closing so buffered bytes reach the copied file.
                    fos.flush();
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

    }

    public class WhatsAppClickListener implements View.OnClickListener {
        public WhatsAppClickListener() {

        }

        @Override
        public void onClick(View v) {
            // The share intent is sent from the scan callback, so nothing opens until the scan of
            // the path completes.
            MediaScannerConnection.scanFile(SlideFragment.this.context, new String[]{SlideFragment.this.path}, null, new WhatsAppShareListener());
            Bundle bundle = new Bundle();
            bundle.putString("Button", "WhatsApp");
            // WhatsApp Image if false otherwise Video
            bundle.putString("Type", FileUtils.isVideoFile(SlideFragment.this.file) ? "Video" : "Image");
        }

    }

    /**
     * Declares no methods; it serves only as the type of the host field.
     */
    public interface SlideHost {}
}
