package app.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AlnoLix.statussaver.status.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the feed screens share: the server addresses, the state that one screen hands to another,
 * the signature that every request sends as "keyword", and the download, like and report calls.
 * Each address is the one base address of R.string.api_base_url with a path after it; the paged
 * ones end in "page=" and the callers append the page number.
 */
public class SocialApi {

    // Set from R.string.api_base_url by computeSignatureHash, which every screen that sends a
    // request runs first (MainActivity, CategoryPostActivity).
    public static String itemsUrl;       // the feed, paged
    public static String searchMainUrl;  // posts whose title holds "searchtittle", paged
    public static String topTagsUrl;     // the row of top tags, with "updomain"
    public static String tagImagesUrl;   // tags with their first posts, paged
    public static String searchTagUrl;   // tags whose name holds "tagname", paged
    public static String itemsByTagUrl;  // the posts of the tag "imgcat_id", paged
    public static String userInfoUrl;    // a user's header and posts, paged
    public static String followUrl;
    public static String unfollowUrl;   // unfollow
    public static String likeUrl;        // toggles the like of "user_id" on "post_id"
    public static String downloadUrl;    // counts a download of "post_id"
    public static String shareUrl;       // counts a share of "post_id"
    public static String reportUrl;
    public static String uploadUrl;      // a new post: multipart, the file as "image"

    // One value under two names: the Base64 SHA-1 of the app's signing certificate.
    public static String keyword;
    public static String signatureHash;

    // Posts handed to OpenPostDetailsActivity, which takes them over and clears the list.
    public static ArrayList<JSONObject> jsonItems = new ArrayList<>();
    // Posts changed on another screen (likes, counts, follow state): the lists swap in the copy
    // with the same "id" when they come back, then clear this.
    public static ArrayList<JSONObject> cachedJson = new ArrayList<>();
    // Posts removed on another screen: the lists drop the post with the same "id".
    public static ArrayList<JSONObject> cachedItems = new ArrayList<>();
    // Follow changes, "<userId>/Follow" or "<userId>/Unfollow", at most one a user.
    public static ArrayList<String> paths = new ArrayList<>();

    // The tag id of the posts handed to the viewer ("imgcat_id" of its next pages).
    public static String tagId = "";
    // The feed's search text, which the viewer's next "main" pages search too; "" means the plain feed.
    public static String searchText = "";
    public static String defaultTab = "main";
    public static String currentScreen = "main";

    public static String downloadDirectory;
    public static String statusesDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";
    // The image that ZoomImageVideo shows, decoded by the statuses list before it opens it.
    public static Bitmap placeholderBitmap;

    // Tab titles of the status folders; StatusFragment2 picks the folder by its title.
    public static String whatsAppName = "WhatsApp";
    public static String waBusinessName = "WA Business";
    public static String gbWhatsAppName = "GB WhatsApp";
    public static String parallelLiteName = "Parallel Lite";
    public static String parallelLiteLabel = "Parallel Intl";
    public static String dualWhatsAppName = "Dual WhatsApp";
    public static String dualWhatsAppLabel = "Dual App";

    // Ad switches of the status viewer and the saved list: native ads load up front, ads may
    // show, the list may carry native ads.
    public static boolean autoSave = true;
    public static boolean showAds = true;
    public static boolean showBanner = true;

    /**
     * Sets the server addresses from the base address and the signature sent as "keyword": the
     * Base64 of the SHA-1 of the first signing certificate, or of the package name when the
     * package manager gives no signature.
     */
    public static void computeSignatureHash(Context context) {
        String base = context.getString(R.string.api_base_url);
        itemsUrl = base + "posts?page=";
        searchMainUrl = base + "search?page=";
        topTagsUrl = base + "top_tags";
        tagImagesUrl = base + "tags?page=";
        searchTagUrl = base + "tag_search?page=";
        itemsByTagUrl = base + "tag_posts?page=";
        userInfoUrl = base + "user?page=";
        followUrl = base + "follow";
        unfollowUrl = base + "unfollow";
        likeUrl = base + "like";
        downloadUrl = base + "download";
        shareUrl = base + "share";
        reportUrl = base + "report";
        uploadUrl = base + "upload";

        byte[] source = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                source = info.signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            signatureHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(source), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        keyword = signatureHash;
    }

    /**
     * Fetches the post's media into the download folder, then counts a share (share true) or a
     * download on the server and shows the new count in countText. The progress bar stands in for
     * the icon meanwhile. With share true the saved file goes to the share chooser.
     */
    public static void downloadItem(Context context, String url, String postId, TextView countText, ProgressBar progress, ImageView icon, boolean share) {
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        new Thread(new DownloadTask(context, url, postId, countText, progress, icon, share)).start();
    }

    public static class DownloadTask implements Runnable {
        public final Context context;
        public final String url, postId;
        public final TextView countText;
        public final ProgressBar progress;
        public final ImageView icon;
        public final boolean share;

        public DownloadTask(Context context, String url, String postId, TextView countText, ProgressBar progress, ImageView icon, boolean share) {
            this.context = context;
            this.url = url;
            this.postId = postId;
            this.countText = countText;
            this.progress = progress;
            this.icon = icon;
            this.share = share;
        }

        @Override
        public void run() {
            File file = null;
            try {
                String name = Uri.parse(url).getLastPathSegment();
                File folder = new File(downloadDirectory);
                folder.mkdirs();
                File target = new File(folder, name == null ? postId : name);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                file = target;
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new DownloadDone(this, file));
        }
    }

    public static class DownloadDone implements Runnable {
        public final DownloadTask task;
        public final File file;

        public DownloadDone(DownloadTask task, File file) {
            this.task = task;
            this.file = file;
        }

        @Override
        public void run() {
            Context context = task.context;
            task.progress.setVisibility(View.GONE);
            task.icon.setVisibility(View.VISIBLE);
            if (file == null) {
                Toast.makeText(context, context.getString(R.string.retry), Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("post_id", task.postId);
            params.put("user_id", context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("user_id", ""));
            params.put("keyword", keyword);
            send(context, new FormRequest(task.share ? shareUrl : downloadUrl, params,
                    new CountResponseListener(task.countText, task.share ? "shares" : "downloads"), new ActionErrorListener(context)));
            if (!task.share) {
                Toast.makeText(context, context.getString(R.string.img_vid_saved), Toast.LENGTH_SHORT).show();
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    task.share ? new ShareScanListener(context, file) : null);
        }
    }

    /**
     * Shares the saved file once the media scanner has seen it, with its content Uri where the
     * scanner gave one.
     */
    public static class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener, Runnable {
        public final Context context;
        public final File file;
        public Uri uri;

        public ShareScanListener(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.uri = uri;
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri == null ? Uri.fromFile(file) : uri);
            intent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDC47" + context.getString(R.string.save_status_prom) + "\uD83D\uDC47");
            Intent chooser = Intent.createChooser(intent, "Share");
            // The context may be an adapter's, not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    /**
     * Toggles the signed-in user's like of the post on the server; the reply's count and state
     * go to likeText and likeIcon, and the changed post to cachedJson.
     */
    public static void likeItem(Context context, String postId, TextView likeText, ImageView likeIcon) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("user_id", context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("user_id", ""));
        params.put("keyword", keyword);
        send(context, new FormRequest(likeUrl, params, new LikeResponseListener(likeText, likeIcon), new ActionErrorListener(context)));
    }

    public static class LikeResponseListener implements Response.Listener<String> {
        public final TextView likeText;
        public final ImageView likeIcon;

        public LikeResponseListener(TextView likeText, ImageView likeIcon) {
            this.likeText = likeText;
            this.likeIcon = likeIcon;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("status") == 1) {
                    JSONObject post = json.getJSONObject("data");
                    likeText.setText("" + post.getInt("likes"));
                    // The heart the screen showed before the first like comes back on unlike.
                    if (!(likeIcon.getTag() instanceof Drawable)) {
                        likeIcon.setTag(likeIcon.getDrawable());
                    }
                    if (post.getInt("islike") == 0) {
                        likeIcon.setImageDrawable((Drawable) likeIcon.getTag());
                    } else {
                        likeIcon.setImageResource(R.drawable.fill_heart);
                    }
                    cachePost(post);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class CountResponseListener implements Response.Listener<String> {
        public final TextView countText;
        public final String field;

        public CountResponseListener(TextView countText, String field) {
            this.countText = countText;
            this.field = field;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("status") == 1) {
                    JSONObject post = json.getJSONObject("data");
                    countText.setText("" + post.getInt(field));
                    cachePost(post);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ActionErrorListener implements Response.ErrorListener {
        public final Context context;

        public ActionErrorListener(Context context) {
            this.context = context;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(context, context.getString(R.string.retry), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the post into cachedJson in place of the entry with the same "id".
     */
    public static void cachePost(JSONObject post) throws JSONException {
        for (int i = 0; i < cachedJson.size(); i++) {
            if (cachedJson.get(i).getString("id").equals(post.getString("id"))) {
                cachedJson.remove(i);
                break;
            }
        }
        cachedJson.add(post);
    }

    public static void send(Context context, StringRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * A form POST of the given parameters.
     */
    public static class FormRequest extends StringRequest {
        public final Map<String, String> params;

        public FormRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, listener, errorListener);
            this.params = params;
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * Reports a post with the chosen reason for the signed-in user.
     */
    public static class ReportRequest extends StringRequest {
        public final String postId, reason, userId;

        public ReportRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String postId, String reason, String userId) {
            super(method, url, listener, errorListener);
            this.postId = postId;
            this.reason = reason;
            this.userId = userId;
        }

        @Override
        public Map<String, String> getParams() {
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", postId);
            params.put("reason", reason);
            params.put("user_id", userId);
            params.put("keyword", keyword);
            return params;
        }
    }

    /**
     * Shows the server's message about the report.
     */
    public static class ReportResponseListener implements Response.Listener<String> {
        public final Context context;

        public ReportResponseListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            try {
                Toast.makeText(context, new JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.retry), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class ReportErrorListener implements Response.ErrorListener {
        public final Context context;

        public ReportErrorListener(Context context) {
            this.context = context;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(context, context.getString(R.string.retry), Toast.LENGTH_SHORT).show();
        }
    }
}
