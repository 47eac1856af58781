/*
 * Binds post JSON objects to feed cards showing the author, counts, title, relative time and like
 * state, plus either a Jzvd video player or an image, chosen by whether "image" ends with ".mp4".
 * Save and share taps both call SocialApi.downloadItem with the card's count, progress and
 * download views and differ only in the final flag. A like tap calls SocialApi.likeItem, but only
 * when a "user_id" was stored in "myPref" when the adapter was built. Tapping the card copies the
 * whole list into SocialApi.jsonItems and opens the details screen with tabName. A JSON error ends
 * the bind, so the card keeps its previous post's listeners.
 */
package app.main;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;
import com.AlnoLix.statussaver.status.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.social.SocialApi;

import util.time.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * May be null; getItemCount then returns 0 and onBindViewHolder binds nothing.
     */
    public List<JSONObject> videos;
    public String userId;
    /**
     * Sent as the "name" extra when a card opens the details screen.
     */
    public String tabName = "";
    public SharedPreferences prefs;
    /**
     * Built once for each adapter rather than for each card, and it cannot be cancelled.
     */
    public ProgressDialog progressDialog;

    public VideoAdapter(Context c, List<JSONObject> items, String name) {
        SocialApi.defaultTab.equals("main");
        this.context = c;
        this.videos = items;
        tabName = name;

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Read once here, so a "user_id" stored after construction does not enable likes until the
        // adapter is recreated.
        userId = this.prefs.getString("user_id", "");

        progressDialog = new ProgressDialog(c);
        progressDialog.setMessage("Sharing...");
        progressDialog.setCancelable(false);

    }


    @Override
    public int getItemCount() {
        if (videos == null) {
            return 0;
        }
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainGroup = mInflater.inflate(
                R.layout.adapter_video, null);
        RecyclerView.ViewHolder listHolder = new VideoViewHolder(mainGroup);
        return listHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final VideoViewHolder mHolder = (VideoViewHolder) holder;

        if (videos != null) {
            try {
                JSONObject o = videos.get(position);
                // Spaces become %20, for example "a b.mp4" becomes "a%20b.mp4"; save and share
                // both receive this encoded URL.
                String image = o.getString("image").replace(" ", "%20");
                // ":and:" becomes "&" and ":plus:" becomes "+", so "Rock:and:Roll" shows as
                // "Rock&Roll".
                String title = o.getString("title").replaceAll(":and:", "&").replaceAll(":plus:", "+");

                String photo = o.getString("photo");
                String id = o.getString("id");
                String user_id = o.getString("user_id");
                String name = o.getString("name");
                // A missing count throws here and ends the bind before the name, title or media
                // are set.
                mHolder.shareCountText.setText("" + o.getInt("shares"));
                mHolder.likeCountText.setText("" + o.getInt("likes"));
                mHolder.saveCountText.setText("" + o.getInt("downloads"));
                mHolder.nameText.setText(name);

                // Parsed as UTC, with Locale.US so the parse does not depend on the device locale.
                // A parse failure only leaves timeText as it was, and the bind goes on.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date();
                try {
                    date = format.parse(o.getString("created_at"));
                    mHolder.timeText.setText(DateUtils.getTimeAgo(date.getTime()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only photos with these endings are loaded; for example "p/a.webp" loads nothing
                // into the profile image.
                if (photo.endsWith(".jpg") || photo.endsWith("jpeg") || photo.endsWith("png")) {
                    // the request model is set on the builder directly
                    RequestBuilder<Drawable> profileRequest = Glide.with(context).asDrawable();
                    profileRequest.load(photo);
                    profileRequest.into(mHolder.profileImage);
                }

                // An empty title hides the view. The other branch shows it again, since a recycled
                // row may have hidden it for an earlier post.
                if (title.equals("")) {
                    mHolder.titleText.setVisibility(View.GONE);
                } else {
                    mHolder.titleText.setText(title);
                    mHolder.titleText.setVisibility(View.VISIBLE);
                }
                int like = o.optInt("islike");
                // -1 marks an absent "isFollow" and is handed on to the menu and profile
                // listeners.
                int isFollow = -1;

                if (o.has("isFollow")) {
                    isFollow = o.getInt("isFollow");
                }
                // Any non-zero "islike" value shows the filled heart; a missing one counts as 0.
                if (like == 0) {
                    mHolder.likeButton.setImageResource(R.drawable.heart);
                } else {
                    mHolder.likeButton.setImageResource(R.drawable.fill_heart);
                }

                // Each branch sets the visibility of both views, so a recycled card switches
                // cleanly between video and image.
                if (image.endsWith(".mp4")) {
                    mHolder.videoPlayer.setUp(image, "", Jzvd.SCREEN_NORMAL);
                    mHolder.imageView.setVisibility(View.GONE);
                    mHolder.videoPlayer.setVisibility(View.VISIBLE);
                    Glide.with(context).load(o.optString("thumbnail")).into(mHolder.videoPlayer.posterImageView);
                } else {
                    RequestBuilder<Drawable> imageRequest = Glide.with(context).asDrawable();
                    imageRequest.load(image);
                    imageRequest.into(mHolder.imageView);
                    mHolder.imageView.setVisibility(View.VISIBLE);
                    mHolder.videoPlayer.setVisibility(View.GONE);
                }

                // Listeners are rebuilt on every successful bind, so taps act on the post and
                // holder now shown.
                mHolder.videoPlayer.posterImageView.setOnClickListener(new PosterClickListener());
                mHolder.saveLayout.setOnClickListener(new SaveClickListener(image, id, mHolder));
                mHolder.likeLayout.setOnClickListener(new LikeClickListener(id, mHolder));
                mHolder.shareLayout.setOnClickListener(new ShareClickListener(image, id, mHolder));
                mHolder.menuButton.setOnClickListener(new MenuClickListener(mHolder, user_id, isFollow, position, id, o));
                mHolder.profileLayout.setOnClickListener(new ProfileClickListener(user_id, isFollow));
                // The adapter position at bind time, used as "pos" in the details screen.
                mHolder.itemView.setOnClickListener(new OpenPostListener(position, user_id));

                // These statics are global for the player. Every bind sets both orientations to portrait.
                Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public class PosterClickListener implements View.OnClickListener {
        public void onClick(View v) {

        }
    }

    /**
     * Hands the encoded URL, the post id and this card's views to SocialApi.downloadItem with the
     * share flag set to false.
     */
    public class SaveClickListener implements View.OnClickListener {

        private String image = "";
        private String id = "";
        VideoAdapter.VideoViewHolder holder;

        public SaveClickListener(String image, String id, VideoAdapter.VideoViewHolder holder) {
            this.image = image;
            this.id = id;
            this.holder = holder;
        }

        public void onClick(View v) {
            SocialApi.downloadItem(context, image, id, holder.saveCountText, holder.saveProgress, holder.downloadButton, false);
        }

    }

    /**
     * Same call as the save listener, but with the flag set to true.
     */
    public class ShareClickListener implements View.OnClickListener {

        private String image = "";
        private String id = "";
        VideoAdapter.VideoViewHolder holder;

        public ShareClickListener(String image, String id, VideoAdapter.VideoViewHolder holder) {
            this.image = image;
            this.id = id;
            this.holder = holder;
        }

        public void onClick(View v) {
            SocialApi.downloadItem(context, image, id, holder.saveCountText, holder.saveProgress, holder.downloadButton, true);
        }

    }

    public class MenuClickListener implements View.OnClickListener {

        public MenuClickListener(final VideoAdapter.VideoViewHolder holder, String user_id, int follow, int position, String id, JSONObject o) {
        }

        public void onClick(View v) {
        }

    }


    public class ProfileClickListener implements View.OnClickListener {

        public ProfileClickListener(String id, int follow) {
        }

        public void onClick(View v) {
        }

    }

    public class LikeClickListener implements View.OnClickListener {

        private String id = "";
        VideoAdapter.VideoViewHolder holder;

        public LikeClickListener(String id, VideoAdapter.VideoViewHolder holder) {
            this.id = id;
            this.holder = holder;
        }

        public void onClick(View v) {
            // With no stored "user_id", userId is "" and the tap does nothing.
            if (!userId.equals("")) {
                SocialApi.likeItem(context, id, holder.likeCountText, holder.likeButton);
            }
        }
    }

    public class OpenPostListener implements View.OnClickListener {

        private final int position;
        private final String user_id;

        public OpenPostListener(final int position, String user_id) {
            this.position = position;
            this.user_id = user_id;
        }

        public void onClick(View v) {
            Intent in = new Intent(context, OpenPostDetailsActivity.class);
            // The flag lets startActivity work even when context is not an Activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("pos", position);
            in.putExtra("name", tabName);
            in.putExtra("id", user_id);
            // Cleared before addAll so the shared list equals videos and "pos" indexes the tapped
            // post.
            SocialApi.jsonItems.clear();
            SocialApi.jsonItems.addAll(videos);
            context.startActivity(in);

        }
    }


    /**
     * Each view is looked up once for each holder, and every later bind reuses the stored fields.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, likeCountText, shareCountText, saveCountText, titleText, timeText;
        public ImageView profileImage, likeButton, menuButton, imageView, downloadButton;
        public JzvdStd videoPlayer;
        public LinearLayout saveLayout, likeLayout, shareLayout;
        public ProgressBar saveProgress;
        public RelativeLayout profileLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like);
            shareCountText = (TextView) itemView.findViewById(R.id.tv_share);
            TextView followingButton = (TextView) itemView.findViewById(R.id.tv_follow);
            saveCountText = (TextView) itemView.findViewById(R.id.tv_save);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            menuButton = (ImageView) itemView.findViewById(R.id.iv_menu);
            downloadButton = (ImageView) itemView.findViewById(R.id.iv_download);
            profileImage = (ImageView) itemView.findViewById(R.id.iv_profile);
            likeButton = (ImageView) itemView.findViewById(R.id.iv_like);
            ImageView iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
            saveLayout = (LinearLayout) itemView.findViewById(R.id.ll_save);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like);
            LinearLayout repostLayout = (LinearLayout) itemView.findViewById(R.id.ll_repost);
            saveProgress = (ProgressBar) itemView.findViewById(R.id.pb_save);
            profileLayout = (RelativeLayout) itemView.findViewById(R.id.rl_profile);
            videoPlayer = itemView.findViewById(R.id.videoPlayer);

        }
    }

}
