/*
 * Shows one post of a paged post viewer and drives its interactions. onViewCreated reads the post
 * at pagePosition from the shared OpenPostDetailsActivity.posts list, fills the counters, title
 * and images, and wires click listeners that call SocialApi and Volley for like, save, share,
 * follow, unfollow and report. A post whose media URL ends in .mp4 plays in an ExoPlayer that is
 * built in onViewCreated or onStart and released in onStop; any other post shows as an image.
 * Either kind moves the host pager to the next page on its own: a video when playback ends, an
 * image 3000 ms after it becomes the current page. Follow results are written back into the shared
 * posts list, SocialApi.paths and SocialApi.cachedJson.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.social.SocialApi;
import app.social.VolleySingleton;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;
import com.AlnoLix.statussaver.status.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be attached to an OpenPostDetailsActivity and nested in a PostFragment2, since its
 * listeners cast both, and must carry an arguments bundle with "pos" and optionally "current".
 */
public class PostFragment extends Fragment {
    public String videoUrl;
    public PlayerView playerView;
    public ProgressBar saveProgress, loadingProgress;
    public ImageView backIcon;
    public LinearLayout shareLayout, saveLayout, likeLayout, repostLayout;
    public ImageView likeIcon, saveIcon, profileImage, postImage, menuIcon;
    public TextView titleText, saveText, shareText, likeText;
    public Activity activity;
    public PopupMenu popupMenu;
    public SharedPreferences prefs;
    /**
     * Index into OpenPostDetailsActivity.posts; the next page is always pagePosition + 1.
     */
    public int pagePosition;
    public String currentTab;
    public String userId;
    public SimpleExoPlayer player;
    /**
     * Video position in milliseconds saved by onStop; 0 means play from the start, so
     * preparePlayer seeks only when it is non-zero.
     */
    public long playbackPosition = 0;
    /**
     * One handler and one runnable instance are kept so that removeCallbacks in setPlaying can
     * cancel the exact advance posted earlier.
     */
    public final Handler handler = new Handler();
    public Runnable pageRunnable = new PageAdvanceTask();
    /**
     * Set from the "current" argument; the video branch of onViewCreated clears it after starting
     * playback, so that autoplay happens once.
     */
    public boolean visibleToUser = false;
    public String logTag="__C2763a__#";

    /**
     * Moves the host pager one page on; image posts post it with a 3000 ms delay. The null check
     * skips the move once onDestroy has cleared activity.
     */
    public class PageAdvanceTask implements Runnable {
        @Override
        public void run() {
            // Code to advance to next page
            if (activity != null) {
                // The host must be an OpenPostDetailsActivity, or this cast throws
                // ClassCastException.
                OpenPostDetailsActivity openPostDetailsActivity = (OpenPostDetailsActivity) activity;
                openPostDetailsActivity.scrollToPosition(pagePosition + 1);
                Log.d(logTag, "Set Pager Visible---");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            // Kept until onDestroy sets it back to null; the listeners below use it as their
            // Context.
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "onCreate: C2763a.java");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.adapter_openpost, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the keep-screen-on flag to the host window so the display stays on while posts are
        // viewed.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleText = view.findViewById(R.id.tv_title);
        saveText = view.findViewById(R.id.tv_save);
        shareText = view.findViewById(R.id.tv_share);
        likeText = view.findViewById(R.id.tv_like);

        likeIcon = view.findViewById(R.id.iv_like);
        saveIcon = view.findViewById(R.id.iv_save);
        profileImage = view.findViewById(R.id.iv_profile);
        postImage = view.findViewById(R.id.iv_post);
        backIcon = view.findViewById(R.id.iv_back);
        menuIcon = view.findViewById(R.id.iv_menu);
        saveLayout = view.findViewById(R.id.ll_save);
        likeLayout = view.findViewById(R.id.ll_like);
        repostLayout = view.findViewById(R.id.ll_repost);
        shareLayout = view.findViewById(R.id.ll_share);
        RelativeLayout mainPostLayout = view.findViewById(R.id.rl_mainpost);

        saveProgress = view.findViewById(R.id.pb_save);
        loadingProgress = view.findViewById(R.id.pbLoading);
        playerView = view.findViewById(R.id.full_screen_video);

        // getArguments() must be non-null here; "pos" defaults to 0 and "current" to false.
        pagePosition = getArguments().getInt("pos", 0);
        visibleToUser= getArguments().getBoolean("current",false);
        // pageType is read once, so menus and follow handling use the tab that was active when the
        // view was created.
        currentTab = OpenPostDetailsActivity.pageType;
        Log.d(logTag, "onViewCreated: " + pagePosition);
        // Scrolling is re-enabled each time a page view is created.
        OpenPostDetailsActivity.viewPager.setScrollDisabled(false);
        OpenPostDetailsActivity.viewPager.invalidate();


        // An empty user_id stands for a signed-out user; like, follow, report and repost check for
        // it.
        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");

        // A position past the end of posts leaves the page blank and without any click listeners.
        if (OpenPostDetailsActivity.posts.size() > pagePosition) {
            JSONObject jsonObject = OpenPostDetailsActivity.posts.get(pagePosition);
            // Any missing or mistyped key throws JSONException, which is caught below and skips
            // every step after it, including the click listeners.
            try {
                String title_post = jsonObject.getString("title");
                final String postId = jsonObject.getString("id");
                final String postUserId = jsonObject.getString("user_id");


                // The title stores & and + as the markers :and: and :plus:, so "Rock :and: Roll
                // :plus: more" becomes "Rock & Roll + more". Neither marker holds regex
                // metacharacters, so replaceAll matches them literally.
                title_post = title_post.replaceAll(":and:", "&");
                title_post = title_post.replaceAll(":plus:", "+");

                // The empty-string concatenation turns each int counter into text.
                shareText.setText("" + jsonObject.getInt("shares"));
                likeText.setText("" + jsonObject.getInt("likes"));
                saveText.setText("" + jsonObject.getInt("downloads"));

                boolean titleWellFormed = true;

                // The title is only shown when it has no unpaired surrogate characters
                for (int n = 0; n < title_post.length(); n++) {
                    // A low surrogate must directly follow a high one; a lone low surrogate at
                    // index 0, or one after an ordinary letter, fails the check.
                    if (Character.isLowSurrogate(title_post.charAt(n))) {
                        if (n == 0 || !Character.isHighSurrogate(title_post.charAt(n - 1))) {
                            titleWellFormed = false;
                            break;
                        }
                    } else if (Character.isHighSurrogate(title_post.charAt(n))) {
                        // A high surrogate needs a low one right after it, so a title whose last
                        // char is a high surrogate is rejected. A rejected title leaves tv_title
                        // with whatever text the layout gives it.
                        if (n == title_post.length() - 1 || !Character.isLowSurrogate(title_post.charAt(n + 1))) {
                            titleWellFormed = false;
                            break;
                        }
                    }
                }

                if (titleWellFormed) {
                    titleText.setText(title_post);
                }

                if (currentTab.equals("user")) {
                } else if (currentTab.equals("profile")) {
                }

                // islike 0 shows the empty heart; any other value, for example 1, shows the filled
                // one.
                if (jsonObject.getInt("islike") == 0) {
                    likeIcon.setImageResource(R.drawable.like);
                } else {
                    likeIcon.setImageResource(R.drawable.fill_heart);
                }

                String profile = jsonObject.getString("photo");
                // Only .jpg, jpeg and png endings load: "a.png" and "a.jpeg" pass, while "a.webp"
                // leaves profileImage as the layout set it.
                if (profile.endsWith(".jpg") || profile.endsWith("jpeg") || profile.endsWith("png")) {
                    RequestBuilder<Drawable> req = Glide.with(activity).asDrawable();
                    req.load(profile);
                    req.into(profileImage);
                }
                Log.d(logTag,"Oncreate Child-----"+pagePosition);

                videoUrl = jsonObject.getString("image");
                // Spaces are encoded, so "my clip.mp4" is requested as "my%20clip.mp4"; this
                // encoded value is also what the share and download listeners pass on.
                videoUrl=videoUrl.replace(" ","%20");
                // The ".mp4" suffix is the only thing that separates a video post from an image
                // post. The same test is repeated in setPlaying, onPause and onStart, so all four
                // places must stay in step.
                if (videoUrl.endsWith(".mp4")) {
                    playerView.hideController();
                    // Prepared without autoplay; only a page created with "current" true starts
                    // playing here, others wait for setPlaying(true).
                    preparePlayer(videoUrl, false);
                    if (visibleToUser) {
                        player.setPlayWhenReady(true);
                        visibleToUser = false;
                    }

                    // The spinner and thumbnail cover the player until PlayerEventListener sees it
                    // ready and playing, then hides both.
                    loadingProgress.setVisibility(View.VISIBLE);
                    postImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(jsonObject.getString("thumbnail")).into(postImage);
                } else {
                    postImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(videoUrl).into(postImage);
                    if (visibleToUser) {
                        // An image page that is current advances to the next page after 3000 ms
                        // via pageRunnable.
                        handler.postDelayed(pageRunnable, 3000);
                    }
                }

                backIcon.setOnClickListener(new CloseClickListener());

                likeLayout.setOnClickListener(new LikeClickListener(postId));

                saveLayout.setOnClickListener(new DownloadClickListener(postId));

                shareLayout.setOnClickListener(new ShareClickListener(postId));

                // -1 marks an unknown follow state, for which the menu keeps the follow title from
                // the menu resource.
                int isFollow = -1;
                if (jsonObject.has("isFollow"))
                    isFollow = jsonObject.getInt("isFollow");

                menuIcon.setOnClickListener(new MoreMenuClickListener(postUserId, isFollow, postId));
                profileImage.setOnClickListener(new ProfileTabClickListener());
                repostLayout.setOnClickListener(new RepostClickListener());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the player only when none exists, so repeat calls do nothing until onStop releases
     * it. The url must be non-null, and autoplay sets playWhenReady right after preparing.
     */
    public final void preparePlayer(String url, boolean autoplay) {
        boolean haveStartPosition = playbackPosition != 0;
        if (player == null) {
            Context context = activity;

            player = new SimpleExoPlayer.Builder(context).build();
            playerView.setPlayer(player);

            Uri uri = Uri.parse(url);
            // Streams the file over HTTP with "player" as the user agent string.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("player");
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            MediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);

            // Prepare the player with the source.
            player.prepare(mediaSource, haveStartPosition, false);
            if (autoplay) {
                player.setPlayWhenReady(true);
            }
            // After onStop saved, say, 12000 ms, a rebuilt player resumes from 12000 ms in its
            // current window.
            if (haveStartPosition)
                player.seekTo(player.getCurrentWindowIndex(), playbackPosition);

            player.addListener(new PlayerEventListener());
        }
    }

    /**
     * Swaps the thumbnail for the video once it is actually playing, and moves the pager on when
     * the video ends.
     */
    public class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Both conditions are needed: a player that is ready but paused keeps the thumbnail
            // and spinner showing.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                playerView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                postImage.setVisibility(View.GONE);
            }

            if (playbackState == Player.STATE_ENDED) {

                Log.d(logTag, "Set Pager Ended---");
                // activity is null after onDestroy, so a late end event does not scroll.
                if (activity != null) {
                    OpenPostDetailsActivity openPostDetailsActivity = (OpenPostDetailsActivity) activity;
                    openPostDetailsActivity.scrollToPosition(pagePosition + 1);
                }

            }

        }
    }

    /**
     * Closes the whole host activity, not just this page.
     */
    public class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * The parent fragment must be a PostFragment2; its pager is moved to page index 1.
     */
    public class ProfileTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PostFragment2 postFragment = (PostFragment2) getParentFragment();
            postFragment.viewPager.setCurrentItem(1);
        }
    }

    /**
     * Signed-out users, with an empty stored user_id, get showLoginPrompt.
     */
    public class RepostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = pagePosition;
            if (!prefs.getString("user_id", "").equals("")) {
                JSONObject jsonObject = OpenPostDetailsActivity.posts.get(position);
            } else {
                showLoginPrompt();
            }
        }
    }

    /**
     * Opens the per-post menu. The popup goes into the popupMenu field, which the follow and
     * unfollow response listeners later retitle, so a reply acts on the menu from the most recent
     * click.
     */
    public class MoreMenuClickListener implements View.OnClickListener {
        public final String postUserId;
        public final String postId;
        /**
         * Follow state read from the post when the view was built; used only as the fallback when
         * the post has no isFollow key at click time.
         */
        public final int followState;

        public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // user_id is read again on each menu tap rather than taken from the userId field.
                String arg = prefs.getString("user_id", "");
                switch (item.getItemId()) {
                    case R.id.delete:
                        break;
                    case R.id.follow:
                        if (prefs.getString("user_id", "").equals("")) {
                            showLoginPrompt();
                        } else {
                            // The action follows the item's current title, set in onClick and by
                            // the response listeners: "Follow" in any case sends a follow, any
                            // other title an unfollow.
                            if (popupMenu.getMenu().findItem(R.id.follow).getTitle().toString().equalsIgnoreCase("follow")) {
                                StringRequest postRequestf = new FollowRequest(Request.Method.POST, SocialApi.followUrl, new FollowResponseListener(pagePosition, postUserId), new FollowErrorListener(), postUserId);
                                // Volley retry policy: 8000 ms initial timeout, one retry and
                                // backoff multiplier 1.0, so the retry also waits 8000 ms.
                                postRequestf.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
                                VolleySingleton.getInstance(activity).getRequestQueue().add(postRequestf);
                            } else {
                                StringRequest postRequestf = new UnfollowRequest(Request.Method.POST, SocialApi.unfollowUrl, new UnfollowResponseListener(pagePosition, postUserId), new UnfollowErrorListener(), postUserId);
                                postRequestf.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
                                VolleySingleton.getInstance(activity).getRequestQueue().add(postRequestf);
                            }
                        }

                        break;
                    case R.id.report:
                        if (!arg.equals("")) {
                            // One-element array used as a mutable holder shared by the choice
                            // listener, which writes the picked reason, and the Yes button, which
                            // reads it; "" means nothing was picked.
                            final String[] myString = {""};
                            String[] mArray = getPostFragment().activity.getResources().getStringArray(R.array.report_array);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getPostFragment().activity);
                            builder.setTitle("Select a Group Name");
                            // -1 means no reason is preselected.
                            builder.setSingleChoiceItems(mArray, -1, getPostFragment().new ReportChoiceListener(myString, mArray));
                            builder.setPositiveButton(getPostFragment().getString(R.string.yes), getPostFragment().new ReportDialogClickListener(myString, postId));
                            builder.setNegativeButton(getPostFragment().getString(R.string.cancel), getPostFragment().new DismissClickListener());
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            getPostFragment().showLoginPrompt();
                        }
                        break;
                }
                return true;
            }
        }

        public MoreMenuClickListener(String postUserId, int isFollow, String postId) {
            this.postUserId = postUserId;
            this.followState = isFollow;
            this.postId = postId;
        }

        @Override
        public void onClick(View v) {
            popupMenu = new PopupMenu(activity, menuIcon);
            popupMenu.inflate(R.menu.post_menu);
            // Repost never appears in this menu.
            popupMenu.getMenu().findItem(R.id.repost).setVisible(false);

            // On the viewer's own post only delete is offered; on other posts, follow and report.
            // The id comparison ignores case.
            if (postUserId.equalsIgnoreCase(userId)) {
                popupMenu.getMenu().findItem(R.id.delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.follow).setVisible(false);
                popupMenu.getMenu().findItem(R.id.report).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.follow).setVisible(true);
                popupMenu.getMenu().findItem(R.id.report).setVisible(true);
            }

            // On the user tab follow is hidden even for other authors.
            if (currentTab.equals("user"))
                popupMenu.getMenu().findItem(R.id.follow).setVisible(false);

            // Only 0 gives "Follow". Any other known value gives "Unfollow". The state is read from
            // the post now, as a follow or unfollow reply leaves it there.
            int followState = OpenPostDetailsActivity.posts.get(pagePosition).optInt("isFollow", this.followState);
            if (followState != -1) {
                if (followState == 0)
                    popupMenu.getMenu().findItem(R.id.follow).setTitle("Follow");
                else
                    popupMenu.getMenu().findItem(R.id.follow).setTitle("Unfollow");
            }

            // A new listener is attached to each popup; it reads postUserId and postId from this
            // outer listener.
            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener());
            popupMenu.show();
        }

        /**
         * Lets the inner menu listener reach the enclosing fragment explicitly.
         */
        final PostFragment getPostFragment() {
            return PostFragment.this;
        }
    }

    /**
     * Calls SocialApi.downloadItem with its last flag true and passes shareText as the counter
     * view.
     */
    public class ShareClickListener implements View.OnClickListener {
        public final String postId;

        public ShareClickListener(String postId) {
            this.postId = postId;
        }

        @Override
        public void onClick(View v) {
            SocialApi.downloadItem(activity, videoUrl, postId, shareText, saveProgress, saveIcon, true);
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Share");
        }
    }

    /**
     * Same call as ShareClickListener but with flag false and the download counter saveText; both
     * pass saveProgress and saveIcon.
     */
    public class DownloadClickListener implements View.OnClickListener {
        public final String postId;

        public DownloadClickListener(String postId) {
            this.postId = postId;
        }

        @Override
        public void onClick(View v) {
            SocialApi.downloadItem(activity, videoUrl, postId, saveText, saveProgress, saveIcon, false);
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Download");
        }
    }

    public class LikeClickListener implements View.OnClickListener {
        public final String postId;

        public LikeClickListener(String postId) {
            this.postId = postId;
        }

        @Override
        public void onClick(View v) {
            // userId is the value read in onViewCreated, so an empty string there counts as signed
            // out for the whole life of this view.
            if (!userId.equals("")) {
                SocialApi.likeItem(activity, postId, likeText, likeIcon);
            } else {
                showLoginPrompt();
            }
        }
    }

    /**
     * Called wherever an action needs a signed-in user; it writes a log line.
     */
    public void showLoginPrompt() {
        Log.d(logTag, "m10780r0(): uncomment this");
    }

    /**
     * Volley form POST for following; getParams supplies the body fields.
     */
    public class FollowRequest extends StringRequest {
        public final String followeeId;

        public FollowRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String followeeId) {
            super(method, url, listener, errorListener);
            this.followeeId = followeeId;
        }

        // Form parameters sent with the follow request
        @Override
        public Map<String, String> getParams() {
            HashMap<String, String> map = new HashMap<>();
            // The follower is userId from onViewCreated, the followee is the post's author, and
            // keyword takes SocialApi.signatureHash.
            map.put("user_id", userId);
            map.put("followe_id", followeeId);
            map.put("keyword", SocialApi.signatureHash);
            return map;
        }
    }

    /**
     * A network or server failure shows the retry toast, unless the fragment has already been
     * destroyed.
     */
    public class FollowErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (activity != null)
                Toast.makeText(activity, activity.getString(R.string.retry), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles a follow reply. Only status "1" changes any state; other replies, and text that is
     * not JSON, are dropped after a stack trace.
     */
    public class FollowResponseListener implements Response.Listener<String> {
        public final int postPosition;
        public final String postUserId;

        public FollowResponseListener(int pagePosition, String postUserId) {
            this.postPosition = pagePosition;
            this.postUserId = postUserId;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("1")) {
                    popupMenu.getMenu().getItem(0).setTitle("Unfollow");

                    // Every post in the shared list by the same author as the post at postPosition
                    // gets isFollow 1, so menus opened on those pages later read the new state.
                    // Outside the main tab each such post is also written to SocialApi.cachedJson.
                    for (int i = 0; i < OpenPostDetailsActivity.posts.size(); i++) {
                        JSONObject cachedobj = OpenPostDetailsActivity.posts.get(postPosition);
                        JSONObject cachedposobj = OpenPostDetailsActivity.posts.get(i);
                        if (cachedposobj.getString("user_id").equals(cachedobj.getString("user_id"))) {
                            cachedposobj.put("isFollow", 1);
                            OpenPostDetailsActivity.posts.remove(postPosition);
                            OpenPostDetailsActivity.posts.add(postPosition, cachedobj);
                            if (!currentTab.equals("main"))
                                updateCachedPost(cachedposobj);
                        }
                    }

                    // The unfollow key is dropped before the follow key is added, so after
                    // following author 42 when "42/Unfollow" was stored, only "42/Follow" remains
                    // in SocialApi.paths.
                    String key = postUserId + "/Follow";

                    if (!SocialApi.paths.contains(key)) {
                        if (SocialApi.paths.contains(postUserId + "/Unfollow"))
                            SocialApi.paths.remove(postUserId + "/Unfollow");
                        if (!SocialApi.paths.contains(key))
                            SocialApi.paths.add(key);
                    }
                    Log.d(logTag, "onResponse:C2775l OpenPostDetailsActivity.f7032E.getAdapter().mo5268b() is comment");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same form fields as FollowRequest; the caller passes the unfollow URL.
     */
    public class UnfollowRequest extends StringRequest {
        public final String followeeId;

        public UnfollowRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String followeeId) {
            super(method, url, listener, errorListener);
            this.followeeId = followeeId;
        }

        // Form parameters sent with the unfollow request
        @Override
        public Map<String, String> getParams() {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", userId);
            map.put("followe_id", followeeId);
            map.put("keyword", SocialApi.signatureHash);
            return map;
        }
    }

    /**
     * Same retry toast as FollowErrorListener.
     */
    public class UnfollowErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (activity != null)
                Toast.makeText(activity, activity.getString(R.string.retry), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirror of FollowResponseListener: on status "1" it sets isFollow 0 on each post by the
     * author and retitles the popup to Follow.
     */
    public class UnfollowResponseListener implements Response.Listener<String> {
        public final int postPosition;
        public final String postUserId;

        public UnfollowResponseListener(int pagePosition, String postUserId) {
            this.postPosition = pagePosition;
            this.postUserId = postUserId;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("1")) {
                    popupMenu.getMenu().getItem(0).setTitle("Follow");

                    for (int i = 0; i < OpenPostDetailsActivity.posts.size(); i++) {
                        JSONObject cachedobj = OpenPostDetailsActivity.posts.get(postPosition);
                        JSONObject cachedposobj = OpenPostDetailsActivity.posts.get(i);
                        if (cachedposobj.getString("user_id").equals(cachedobj.getString("user_id"))) {
                            cachedposobj.put("isFollow", 0);
                            OpenPostDetailsActivity.posts.remove(postPosition);
                            OpenPostDetailsActivity.posts.add(postPosition, cachedobj);
                            // Here every tab writes the changed posts to SocialApi.cachedJson, not
                            // only tabs other than main.
                            updateCachedPost(cachedposobj);
                        }
                    }

                    // Drops "<id>/Follow" before adding "<id>/Unfollow", the reverse of the follow
                    // reply.
                    String key = postUserId + "/Unfollow";

                    if (!SocialApi.paths.contains(key)) {
                        if (SocialApi.paths.contains(postUserId + "/Follow"))
                            SocialApi.paths.remove(postUserId + "/Follow");
                        if (!SocialApi.paths.contains(key))
                            SocialApi.paths.add(key);
                    }
                    Log.d(logTag, "onResponse:C2771h  OpenPostDetailsActivity.f7032E.getAdapter().mo5268b()");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts a post into SocialApi.cachedJson by its "id" value. A match is removed and the new
     * object appended, so it moves to the end: with [A, B, C] and a new B the list becomes [A, C,
     * B]. Without a match the post is just appended. A missing "id" throws JSONException to the
     * caller.
     */
    public void updateCachedPost(JSONObject jsonObject) throws JSONException {
        boolean exists = false;
        for (int i = 0; i < SocialApi.cachedJson.size(); i++) {
            JSONObject cachedobj = SocialApi.cachedJson.get(i);
            if (cachedobj.getString("id").equals(jsonObject.getString("id"))) {
                SocialApi.cachedJson.remove(cachedobj);
                SocialApi.cachedJson.add(jsonObject);

                exists = true;
                // Stops at the first match, so only one entry with the same id is replaced, and
                // the loop ends right after the list is changed.
                break;
            }
        }
        if (exists == false) {
            SocialApi.cachedJson.add(jsonObject);
        }
    }

    /**
     * Closes the report dialog without sending anything.
     */
    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Records the tapped reason into the shared holder; tapping another item overwrites it.
     */
    public class ReportChoiceListener implements DialogInterface.OnClickListener {
        public final String[] myString;
        public final String[] mArray;

        public ReportChoiceListener(String[] myString, String[] mArray) {
            this.myString = myString;
            this.mArray = mArray;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            myString[0] = mArray[which];
        }
    }

    /**
     * Yes button of the report dialog: it sends a report with the picked reason, or shows
     * choose_valid when none was picked; the dialog is dismissed in both cases.
     */
    public class ReportDialogClickListener implements DialogInterface.OnClickListener {
        public final String[] myString;
        public final String postId;

        public ReportDialogClickListener(String[] myString, String postId) {
            this.myString = myString;
            this.postId = postId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!myString[0].equals("")) {
                Context context = activity;
                String reason = myString[0];
                // user_id is read fresh from the same "myPref" preferences rather than from the
                // userId field.
                Request<?> reportRequest = new SocialApi.ReportRequest(Request.Method.POST, SocialApi.reportUrl,
                        new SocialApi.ReportResponseListener(context), new SocialApi.ReportErrorListener(context),
                        postId, reason,
                        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("user_id", ""));
                reportRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
                VolleySingleton.getInstance(context).getRequestQueue().add(reportRequest);
            } else {
                Toast.makeText(activity, getString(R.string.choose_valid), Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * Taken as the signal that this page became the visible one, which re-enables pager scrolling.
     * getArguments() must be non-null for the log line.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        Log.d(logTag, "isVisibleToUser: " + visible + " " + getArguments().getInt("pos", 0));
        if (visible) {
            OpenPostDetailsActivity.viewPager.setScrollDisabled(false);
        }
    }

    /**
     * Starts or stops this page: a video plays or pauses, and an image schedules or cancels the
     * 3000 ms advance. A player exists only for .mp4 URLs, so the first branch needs no null check
     * on videoUrl.
     */
    public void setPlaying(boolean value) {
        if (player != null) {
            if (videoUrl.endsWith(".mp4"))
                if (value) {
                    player.setPlayWhenReady(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("Page", "MyChild");
                } else {
                    player.setPlayWhenReady(false);
                }
        }
        // videoUrl is null when onViewCreated never reached it, for example with no post at this
        // position; such a page does nothing here.
        if (videoUrl != null && !videoUrl.endsWith(".mp4")) {
            if (value) {
                // Calling with true twice posts two advances; false removes every pending one.
                handler.postDelayed(pageRunnable, 3000);
            } else {
                handler.removeCallbacks(pageRunnable);
            }
        }
    }
    /**
     * Pauses the video but keeps the player and its position; the player is released in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "Child---onPause--" + pagePosition);
        if (player != null)
            if (videoUrl.endsWith(".mp4")) {
                player.setPlayWhenReady(false);
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A video page whose player onStop released builds it again, and plays on when it is the
        // post page on screen.
        if (player == null && videoUrl != null && videoUrl.endsWith(".mp4"))
            preparePlayer(videoUrl, isMenuVisible() && getParentFragment().isMenuVisible());
    }

    /**
     * Saves the playback position and frees the player, so onStart can rebuild it and resume from
     * the same point.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "Child---onStop--" + pagePosition);
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    /**
     * Clearing activity makes later callbacks, such as the page advance, the player end event and
     * the error toasts, skip their work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

}
