/*
 * Shows one user's profile header and a paged list of their posts, and lets the logged-in user
 * follow or unfollow them. loadPosts sends a Volley POST for page pageno; ProfileResponse fills
 * the header from page 1 and appends posts to the list VideoAdapter shows, and
 * ProfileErrorListener shows a retry screen or a toast. PostsScrollListener asks for the next page
 * at the list's end, gated by the shared flags loading, endReached and firstPage. The first load
 * runs in onCreateView when isFromAct is set, otherwise on the first setMenuVisibility(true).
 * Follow and unfollow replies update followStatus and SocialApi.paths.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.VideoAdapter;
import app.social.SocialApi;
import app.social.VolleySingleton;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;
import com.AlnoLix.statussaver.status.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import cn.jzvd.Jzvd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends Fragment {
    /**
     * Profile being shown, read from the "id" argument; it goes out as user_id in the profile
     * request but as followe_id in follow and unfollow requests.
     */
    public String userId;
    /**
     * Lets setMenuVisibility start the first load only the first time the page becomes visible;
     * later visibility changes keep the loaded list.
     */
    public boolean firstLoad = true;
    public ImageView backImage;
    /**
     * Set in onAttach and cleared in onDestroy; each response handler that touches views checks it
     * for null, so replies arriving after destroy change nothing.
     */
    public Activity activity;
    public CircularImageView profileImage;
    public ProgressBar dataProgress;
    public ProgressBar loadProgress;
    public TextView nameText;
    public TextView followersText;
    public TextView followingText;
    public TextView postsText;
    public TextView followButton;
    public TextView retryText;
    public LinearLayout noPostLayout;
    public LinearLayout retryLayout;
    public CoordinatorLayout appBarLayout;
    public TextView retryButton;
    public LinearLayout followersLayout;

    /**
     * 0 means the shown user is not followed; set from isFollow on page 1 and flipped by
     * successful follow or unfollow replies, it decides which request a tap on followButton sends.
     */
    public int followStatus;
    /**
     * Empty when no "user_id" is stored, in which case taps on followButton send nothing.
     */
    public String loginUserId;
    public SharedPreferences preferences;
    public LinearLayoutManager layoutManager;
    public RecyclerView postsRecycler;
    public VideoAdapter postsAdapter;
    /**
     * Created once per fragment and handed to VideoAdapter in onCreateView, so appending here and
     * calling notifyDataSetChanged is how new posts reach the screen.
     */
    public List<JSONObject> posts;


    /**
     * endReached stops paging after an empty page or a non-1 status; loading starts true so no
     * scroll can request a page before the first reply, and is true while a request runs;
     * firstPage picks full retry screen or toast on failure.
     */
    public boolean endReached = false;
    public boolean loading = true;
    public boolean firstPage = true;
    public LinearLayout followingsLayout;
    public int pageno=1;

    public UserInfoFragment() {
        // Required empty public constructor
        posts = new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Context)
            activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_userinfo, null);
        appBarLayout = view.findViewById(R.id.appbar_layout_activity);
        SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.nestedview);
        dataProgress =  view.findViewById(R.id.pb_data);
        loadProgress =  view.findViewById(R.id.pb_load);
        postsRecycler =  view.findViewById(R.id.recycler_post);
        followButton =  view.findViewById(R.id.tv_follow);
        nameText =  view.findViewById(R.id.tv_name);
        followersText = view.findViewById(R.id.tv_followers);
        followingText = view.findViewById(R.id.tv_followings);
        postsText = view.findViewById(R.id.tv_posts);
        retryButton = view.findViewById(R.id.tv_retry);
        retryText = view.findViewById(R.id.tv_retrytext);
        profileImage = view.findViewById(R.id.iv_profile);
        backImage = view.findViewById(R.id.iv_back);
        followersLayout = view.findViewById(R.id.ll_followers);
        followingsLayout = view.findViewById(R.id.ll_followings);
        retryLayout = view.findViewById(R.id.ll_retry);
        noPostLayout = view.findViewById(R.id.ll_nopost);

        layoutManager = new LinearLayoutManager(activity);
        postsAdapter = new VideoAdapter(activity, posts, "user");
        postsRecycler.setLayoutManager(layoutManager);
        postsRecycler.setAdapter(postsAdapter);
        // The arguments must carry "id", "name" and "isFromAct"; "name" is shown at once until
        // page 1 replaces it with the server's value.
        preferences = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        loginUserId = preferences.getString("user_id", "");
        userId = getArguments().getString("id");
        nameText.setText(getArguments().getString("name"));
        // Hosted directly by an activity, the fragment loads now; otherwise it waits for
        // setMenuVisibility(true), which also resets the paging flags first.
        boolean isFromAct = getArguments().getBoolean("isFromAct");
        if (isFromAct)
            loadPosts();
        backImage.setOnClickListener(new BackClickListener(isFromAct));
        postsRecycler.addOnScrollListener(new PostsScrollListener());



        followButton.setOnClickListener(new FollowClickListener());
        followingsLayout.setOnClickListener(new NoOpFollowingClickListener());
        followersLayout.setOnClickListener(new NoOpClickListener());
        retryButton.setOnClickListener(new RetryClickListener());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so any Volley reply still pending finds null and leaves the destroyed views
        // alone.
        activity = null;
        // Releases all Jzvd video players so playback does not outlive the fragment.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from pausing playback is only printed, so onPause always completes.
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial of request code 202 is handled, by a toast pointing the user to the
        // settings for storage permission; grants and other codes do nothing here.
        if (requestCode == 202

                && grantResults != null && grantResults.length > 0

                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, getString(R.string.go_to_settings_and_provide_storage_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isScreenOn;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        isScreenOn = powerManager.isScreenOn();

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible) {
            OpenPostDetailsActivity.viewPager.setScrollDisabled(true);
            OpenPostDetailsActivity.viewPager.invalidate();
            Log.v("tag", "savdfhgajfh---" + firstLoad);
            // First visibility only: resets paging exactly as RetryClickListener does, hides the
            // retry screen and the list behind the spinner, and requests page 1.
            if (firstLoad) {
                firstLoad = false;
                pageno = 1;
                firstPage = true;
                endReached = false;

                loadProgress.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                postsRecycler.setVisibility(View.GONE);
                loadPosts();
            }


        } else {
            try {
                Jzvd.goOnPlayOnPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void loadPosts() {
        // The page number is appended to the base URL, so page 3 requests userInfoUrl followed by
        // "3"; the ids go in the POST body built by ProfileRequest.getParams.
        String url = SocialApi.userInfoUrl + pageno;
        loadProgress.setVisibility(View.VISIBLE);


        // Request a string response from the provided URL.
        ProfileRequest jsObjRequest = new ProfileRequest(Request.Method.POST,
                url, new ProfileResponse(), new ProfileErrorListener());
        // 8000 ms first timeout and one retry; Volley adds the timeout times the 1.0 multiplier
        // before retrying, so the second attempt waits 16000 ms before the error listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                1, 1.0F));

        VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Volley takes the POST form body from getParams when it sends the request, so the current
     * userId and loginUserId are read at that moment.
     */
    public class ProfileRequest extends StringRequest {
        public ProfileRequest(int requestMethod, String url,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(requestMethod, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams(){

            Map<String, String> params = new HashMap<>();

            params.put("user_id", userId);
            params.put("login_userid", loginUserId);
            params.put("keyword", SocialApi.signatureHash);
            return params;
        }
    }

    /**
     * Runs for every page's reply, but only page 1 touches the header.
     */
    public class ProfileResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            if (activity != null) {
                // Spinners, the no-post view and the list are reset before parsing, so each
                // outcome below only has to show what differs.
                dataProgress.setVisibility(View.GONE);
                loadProgress.setVisibility(View.GONE);
                noPostLayout.setVisibility(View.GONE);
                postsRecycler.setVisibility(View.VISIBLE);

                appBarLayout.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // Clearing loading lets PostsScrollListener request the next page once
                        // this one is shown.
                        loading = false;
                        JSONObject object = jsonObject.getJSONObject("data");


                        if (pageno == 1) {
                            nameText.setText(object.getString("name"));
                            followersText.setText(object.getString("followers"));
                            followingText.setText(object.getString("following"));
                            postsText.setText("Posts ("
                                    + object.getString("posts") + ")");

                            // 0 sets the Follow label; any other value loads the photo as a bitmap
                            // when it ends in .jpg or .png and the activity is not finishing, and
                            // only 1 sets the Following label, so other values keep the previous
                            // label.
                            followStatus = object.getInt("isFollow");
                            if (followStatus == 0)
                                followButton.setText(activity.getString(R.string.follow));
                            else {
                                // The thumbnail is only loaded when the user is not followed yet
                                String image = object.getString("photo");
                                if (!activity.isFinishing()) {
                                    if (image.endsWith(".jpg") || image.endsWith(".png"))
                                        Glide.with(activity).asBitmap().load(image)
                                                .into(profileImage);
                                }
                                if (followStatus == 1)
                                    followButton.setText(activity.getString(R.string.following));
                            }


                            // Whatever isFollow was, the photo URL is then loaded into
                            // profileImage once more, without the extension or isFinishing checks.
                            String image = object.getString("photo");
                            Glide.with(activity).load(image).into(profileImage);
                        }

                        // A missing posts_list throws JSONException; an empty one ends paging
                        // through both endReached and loading, and on the first page swaps the
                        // list for the no-post view.
                        JSONArray postsArray = object.getJSONArray("posts_list");
                        if (postsArray.length() == 0) {
                            endReached = true;
                            loading = true;
                            if (firstPage) {
                                noPostLayout.setVisibility(View.VISIBLE);
                                postsRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            for (int i = 0; i < postsArray.length(); i++) {
                                posts.add(postsArray.getJSONObject(i));
                            }
                        }

                        postsAdapter.notifyDataSetChanged();
                    } else {
                        // A status other than 1 stops paging; only a first-page failure swaps the
                        // header and list for the retry screen, later pages keep what is shown.
                        if (firstPage) {
                            retryLayout.setVisibility(View.VISIBLE);
                            appBarLayout.setVisibility(View.GONE);
                        }
                        endReached = true;
                        loading = true;
                    }

                    // Reached only when parsing succeeded, so a parse failure leaves firstPage as
                    // it was.
                    firstPage = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse failure loading is left true, which blocks further scroll
                    // paging; only on the first page is the retry screen shown.
                    loading = true;
                    if (firstPage) {
                        retryLayout.setVisibility(View.VISIBLE);
                        appBarLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public class ProfileErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (activity != null) {
                // NoConnectionError gets the connection-check text, every other error the generic
                // retry text; that text then appears on the retry screen or in the toast.
                if (error instanceof NoConnectionError)
                    retryText.setText(activity.getString(R.string.connection_check));
                else
                    retryText.setText(activity.getString(R.string.retry));
                // On the first page this keeps the scroll listener from requesting again; only
                // RetryClickListener restarts loading.
                loading = true;
                loadProgress.setVisibility(View.GONE);
                dataProgress.setVisibility(View.GONE);
                if (firstPage) {
                    retryLayout.setVisibility(View.VISIBLE);
                    appBarLayout.setVisibility(View.GONE);
                } else {
                    // A later page that failed keeps the list; the next scroll to the end asks
                    // for it again.
                    Toast.makeText(activity, retryText.getText(), Toast.LENGTH_SHORT).show();
                    // Undoes the scroll listener's increment: a failed page 3 puts pageno back to
                    // 2, so the next increment asks for 3 again.
                    pageno--;
                    loading = false;
                }
            }
        }
    }

    /**
     * loading is set true before loadPosts so the many onScrolled calls of one fling start only
     * one request.
     */
    public class PostsScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleCount = layoutManager.getChildCount();
            int totalCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // All five checks must pass: not at the end, no request running, last item visible,
            // list scrolled past its first item, layout knows every adapter item. Example: 10
            // posts, first visible 7, 3 rows on screen gives 10 >= 10 and requests the next page;
            // a list that fits on screen keeps first visible at 0, so this listener never asks for
            // page 2.
            if (!endReached)
                if (!loading)
                    if ((visibleCount + firstVisibleItemPosition) >= totalCount)
                        if (firstVisibleItemPosition > 0)
                            if (totalCount >= postsAdapter.getItemCount())
                            {
                                dataProgress.setVisibility(firstPage ? View.GONE : View.VISIBLE);
                                pageno++;
                                loading = true;
                                loadPosts();
                            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    /**
     * From an activity host, back finishes that activity; otherwise the parent must be a
     * PostFragment2, whose viewPager is moved to page 0.
     */
    public class BackClickListener implements View.OnClickListener {
        public final boolean fromActivity;

        public BackClickListener(boolean isFromAct) {
            fromActivity = isFromAct;
        }

        @Override
        public void onClick(View view) {
            if (!fromActivity) {
                ((PostFragment2) getParentFragment()).viewPager.setCurrentItem(0);
            } else
                activity.finish();
        }
    }

    public class NoOpClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    public class NoOpFollowingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Does nothing without a stored login id; otherwise followStatus 0 sends a follow request and
     * any other value an unfollow, both with the profile request's 8000 ms, one-retry policy.
     */
    public class FollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!loginUserId.equals(""))
                if (followStatus == 0) {
                    FollowRequest jsObjRequest = new FollowRequest(Request.Method.POST,
                            SocialApi.followUrl, new FollowResponse(), new FollowErrorListener());
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                            1, 1.0F));


                    VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
                } else {
                    UnfollowRequest jsObjRequest = new UnfollowRequest(Request.Method.POST,
                            SocialApi.unfollowUrl, new UnfollowResponse(), new UnfollowErrorListener());
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                            1, 1.0F));


                    VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
                }
        }
    }

    /**
     * Same reset as the first visibility in setMenuVisibility; the list stays hidden behind
     * loadProgress until ProfileResponse shows it again.
     */
    public class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            pageno = 1;
            firstPage = true;
            endReached = false;

            loadProgress.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            postsRecycler.setVisibility(View.GONE);
            loadPosts();
        }
    }

    /**
     * Here the logged-in user goes out as user_id and the shown user as followe_id, the reverse of
     * ProfileRequest's user_id.
     */
    public class FollowRequest extends StringRequest {
        public FollowRequest(int requestMethod, String url,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(requestMethod, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {

            Map<String, String> params = new HashMap<>();
            params.put("user_id", loginUserId);
            params.put("followe_id", userId);
            params.put("keyword", SocialApi.signatureHash);
            return params;
        }
    }

    /**
     * On status "1" the button shows Following and followStatus becomes 1; other statuses and
     * parse errors leave both unchanged.
     */
    public class FollowResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            if (activity != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        followButton.setText(activity.getString(R.string.following));
                        followStatus = 1;
                        // Records the change in SocialApi.paths: with "42/Unfollow" stored,
                        // following user 42 removes it and adds "42/Follow"; if "42/Follow" is
                        // already stored nothing is changed.
                        String url = userId + "/Follow";
                        if (!SocialApi.paths.contains(url)) {
                            if (SocialApi.paths.contains(userId + "/Unfollow"))
                                SocialApi.paths.remove(userId + "/Unfollow");
                            else if (SocialApi.paths.contains(url))
                                return;
                            SocialApi.paths.add(url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failures are dropped, so the label and followStatus keep their old values.
     */
    public class FollowErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    /**
     * Handles the unfollow reply; it is paired with UnfollowRequest.
     */
    public class UnfollowResponse implements Response.Listener<String> {

        /**
         * On status "1" the button shows Follow again and followStatus becomes 0; the paths
         * bookkeeping below mirrors FollowResponse with the two suffixes swapped.
         */
        @Override
        public void onResponse(String response) {
            if (activity != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        followButton.setText(activity.getString(R.string.follow));
                        followStatus = 0;
                        // Example: with "42/Follow" stored, unfollowing user 42 removes it and
                        // adds "42/Unfollow".
                        String url = userId + "/Unfollow";
                        if (!SocialApi.paths.contains(url)) {
                            if (SocialApi.paths.contains(userId + "/Follow"))
                                SocialApi.paths.remove(userId + "/Follow");
                            else if (SocialApi.paths.contains(url))
                                return;
                            SocialApi.paths.add(url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class UnfollowErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Same body as FollowRequest; only the URL passed in differs.
     */
    public class UnfollowRequest extends StringRequest {
        public UnfollowRequest(int requestMethod, String url,
                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(requestMethod, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams(){

            Map<String, String> params = new HashMap<>();
            params.put("user_id", loginUserId);
            params.put("followe_id", userId);
            params.put("keyword", SocialApi.signatureHash);
            return params;
        }
    }
}
