/*
 * Shows the signed-in user's profile header and a growing list of their posts, fetched page by
 * page from a POST endpoint through the shared Volley queue. The first visible setMenuVisibility
 * resets paging and calls loadPosts. ProfileResponse appends each page to posts and advances page,
 * and clears hasMore on an empty or failed page. PostsScrollListener calls loadPosts again near
 * the end of the list unless loading is set. On a later start, FavoriteFilterTask rewrites a copy
 * of the list from SocialApi's caches in the background and swaps it in, and the static
 * pendingLoad flag forces a reload from page one.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import cn.jzvd.Jzvd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's own profile, the second page of the post viewer when the post is theirs:
 * the header and a paged list of their posts kept as JSON objects. On restart it reapplies locally
 * cached changes held in SocialApi.
 */
public class FeedFragment extends Fragment  {

    /**
     * Handed to postsAdapter in onCreateView; the fragment only adds to, clears or refills this
     * same list object and then notifies the adapter, never reassigning it.
     */
    public List<JSONObject> posts;
    /**
     * Cleared by the first visible setMenuVisibility, so later visits keep the loaded list instead
     * of fetching page 1 again.
     */
    public boolean firstLoad = true;
    /**
     * Captured in onDetach from the power service. onStart runs the cache filter only when this is
     * true and posts exist, and otherwise sets it true, so the very first start never filters.
     */
    public boolean screenWasOn = false;

    /**
     * Set in onAttach and cleared in onDestroy; the response and error listeners return early
     * while it is null.
     */
    public Activity activity;

    /**
     * Static, so it can be raised without a fragment instance; onStart reads and clears it, then
     * reloads from page 1.
     */
    public static boolean pendingLoad;

    /**
     * Next page to request. It starts at 1 and only ProfileResponse advances it, after a page that
     * added posts.
     */
    public int page = 1;
    /**
     * Cleared by an empty page, a status other than 1 or unparsable JSON; the scroll listener then
     * stops asking, while retry and the reset paths still call loadPosts.
     */
    public boolean hasMore = true;
    /** True while a page is being requested, so scrolling asks for no second one. */
    public boolean loading = false;
    public String userId;

    public LinearLayoutManager layoutManager;
    public RecyclerView postsRecycler;
    public VideoAdapter postsAdapter;
    public ProgressBar loadProgress, dataProgress;
    public LinearLayout retryLayout, noPostLayout;
    public TextView retryText, nameText, followersText, followingText, postsText;
    public ImageView profileImage;


    public FeedFragment() {
        posts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same header and list as the author's profile (UserInfoFragment), without a follow
        // button: this is the user's own page.
        View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
        loadProgress = view.findViewById(R.id.pb_load);
        dataProgress = view.findViewById(R.id.pb_data);
        postsRecycler = view.findViewById(R.id.recycler_post);
        retryLayout = view.findViewById(R.id.ll_retry);
        retryText = view.findViewById(R.id.tv_retrytext);
        noPostLayout = view.findViewById(R.id.ll_nopost);
        nameText = view.findViewById(R.id.tv_name);
        followersText = view.findViewById(R.id.tv_followers);
        followingText = view.findViewById(R.id.tv_followings);
        postsText = view.findViewById(R.id.tv_posts);
        profileImage = view.findViewById(R.id.iv_profile);
        view.findViewById(R.id.tv_follow).setVisibility(View.GONE);

        // Read once per view; ProfileRequest sends this same value as both user_id and
        // login_userid.
        userId = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("user_id", "");
        layoutManager = new LinearLayoutManager(activity);
        postsAdapter = new VideoAdapter(activity, posts, "profile");
        postsRecycler.setLayoutManager(layoutManager);
        postsRecycler.setAdapter(postsAdapter);
        postsRecycler.addOnScrollListener(new PostsScrollListener());
        view.findViewById(R.id.iv_back).setOnClickListener(new BackClickListener());
        view.findViewById(R.id.tv_retry).setOnClickListener(new RetryClickListener());
        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {

            // While this page shows, swiping in the hosting pager is locked, so leaving goes
            // through BackClickListener.
            OpenPostDetailsActivity.viewPager.setScrollDisabled(true);
            OpenPostDetailsActivity.viewPager.invalidate();

            // Only the first visible call resets paging and loads; later ones just lock the pager.
            if (!firstLoad)
                return;

            firstLoad = false;
            page = 1;
            hasMore = true;
            posts.clear();
            postsAdapter.notifyDataSetChanged();
            loadPosts();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        screenWasOn = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isScreenOn();
        // Stops any playing list video when the page leaves, as onDestroy does too.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A denial only shows the toast pointing to settings; a grant needs nothing more here.
            case 202: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, getString(R.string.go_to_settings_and_provide_storage_permission),
                            Toast.LENGTH_SHORT).show();

                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SocialApi.defaultTab = "profile";


        if (screenWasOn && posts.size() > 0) {

            // Filtering runs only if at least one of the three caches holds something; with all of
            // them empty the list stays as loaded.
            if (SocialApi.cachedJson.size() != 0 || SocialApi.paths.size() != 0 || SocialApi.cachedItems.size() != 0) {
                new FavoriteFilterTask(this).execute();
            }
        } else {
            screenWasOn = true;
        }

        // A load asked for while this page was away starts over from the first page.
        if (pendingLoad) {
            pendingLoad = false;
            page = 1;
            hasMore = true;
            posts.clear();
            postsAdapter.notifyDataSetChanged();
            loadPosts();
        }
    }

    /**
     * Requests page number `page` of the user's own posts; the number is appended to the address.
     */
    public void loadPosts() {
        loading = true;
        retryLayout.setVisibility(View.GONE);
        (page == 1 ? loadProgress : dataProgress).setVisibility(View.VISIBLE);
        // With page 3 the address is userInfoUrl followed by "3".
        ProfileRequest request = new ProfileRequest(Request.Method.POST, SocialApi.userInfoUrl + page,
                new ProfileResponse(), new ProfileErrorListener());
        // 8000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 8000 ms
        // before failing.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0F));
        VolleySingleton.getInstance(activity).getRequestQueue().add(request);
    }

    /** POST body: the user is both the profile shown and the one signed in. */
    public class ProfileRequest extends StringRequest {
        public ProfileRequest(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("login_userid", userId);
            params.put("keyword", SocialApi.signatureHash);
            return params;
        }
    }

    public class ProfileResponse implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // A reply that arrives after the page is gone is dropped.
            if (activity == null)
                return;
            // Cleared before parsing, so even a failed reply lets the scroll listener ask again
            // unless hasMore is cleared below.
            loading = false;
            loadProgress.setVisibility(View.GONE);
            dataProgress.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status but 1 is a page with nothing on it: paging ends there.
                if (jsonObject.getInt("status") != 1) {
                    hasMore = false;
                } else {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The header comes from the first page's reply.
                    if (page == 1) {
                        nameText.setText(data.getString("name"));
                        followersText.setText(data.getString("followers"));
                        followingText.setText(data.getString("following"));
                        postsText.setText("Posts (" + data.getString("posts") + ")");
                        Glide.with(activity).load(data.getString("photo")).into(profileImage);
                    }
                    // From page 2 on, only posts_list is read; each entry is appended after the
                    // posts already shown, and page goes up once per non-empty page.
                    JSONArray postsArray = data.getJSONArray("posts_list");
                    if (postsArray.length() == 0) {
                        hasMore = false;
                    } else {
                        for (int i = 0; i < postsArray.length(); i++) {
                            posts.add(postsArray.getJSONObject(i));
                        }
                        page++;
                    }
                    postsAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasMore = false;
            }
            // Runs after every reply, so an empty first page shows the no-posts view and hides the
            // list.
            noPostLayout.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            postsRecycler.setVisibility(posts.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public class ProfileErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (activity == null)
                return;
            // hasMore is left as it was, so scrolling to the end or the retry button asks for the
            // same page again.
            loading = false;
            loadProgress.setVisibility(View.GONE);
            dataProgress.setVisibility(View.GONE);
            // A NoConnectionError shows the connection message; any other failure, a timeout after
            // the retry included, shows the generic retry text.
            String message = activity.getString(error instanceof NoConnectionError ? R.string.connection_check : R.string.retry);
            // With nothing shown yet the retry view takes the page; otherwise the list stays.
            if (posts.isEmpty()) {
                retryText.setText(message);
                retryLayout.setVisibility(View.VISIBLE);
                postsRecycler.setVisibility(View.GONE);
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Asks for the next page when the last post comes into view. */
    public class PostsScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleCount = layoutManager.getChildCount();
            int totalCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Example: with 10 items, first visible at 7 and 3 visible, 3 + 7 >= 10 requests the
            // next page. firstVisibleItemPosition > 0 keeps a list whose top item is still in view
            // from triggering, and loading blocks a second request during a fetch.
            if (hasMore && !loading && visibleCount + firstVisibleItemPosition >= totalCount && firstVisibleItemPosition > 0) {
                loadPosts();
            }
        }
    }

    /** Back returns to the post, the first page of the viewer. */
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((PostFragment2) getParentFragment()).viewPager.setCurrentItem(0);
        }
    }

    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Asks for the page that failed, since page only advances on success.
            loadPosts();
        }
    }

    /**
     * Applies SocialApi's cached removals, replacements and follow states to a snapshot of posts
     * off the main thread, then puts the result on screen 200 ms after finishing.
     */
    public class FavoriteFilterTask extends AsyncTask {
        // The task works on a copy of the shown list, swapped in on the main thread.
        public List<JSONObject> posts = new ArrayList<>(FeedFragment.this.posts);

        public FavoriteFilterTask(FeedFragment feedFragment) {
        }

        @Override
        public Object doInBackground(Object[] voids) {

            // The label lets a removal skip the remaining checks for that post.
            outer:
            for (int i = 0; i < posts.size(); i++) {
                JSONObject post1 = posts.get(i);


                if (SocialApi.cachedItems.size() != 0) {
                    // A post whose id matches any cachedItems entry is dropped, and i is stepped
                    // back so the post now at index i is not skipped.
                    for (int i2 = 0; i2 < SocialApi.cachedItems.size(); i2++) {
                        try {
                            if (post1.getString("id").equals(SocialApi.cachedItems.get(i2).getString("id"))) {
                                posts.remove(i);
                                i--;
                                continue outer;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // A post whose id matches a cachedJson entry is replaced by that cached object,
                // and the follow check below then works on the replacement.
                if (SocialApi.cachedJson.size() != 0) {
                    for (int i2 = 0; i2 < SocialApi.cachedJson.size(); i2++) {
                        JSONObject postLocal = SocialApi.cachedJson.get(i2);
                        try {
                            if (post1.getString("id").equals(postLocal.getString("id"))) {
                                posts.remove(i);
                                posts.add(i, postLocal);
                                post1 = postLocal;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if (SocialApi.paths.size() != 0) {

                    for (int i2 = 0; i2 < SocialApi.paths.size(); i2++) {
                        try {
                            // A path starting with the author's user_id and a slash sets the
                            // follow state: one ending in nfollow gives isFollow 0, any other
                            // gives 1. With user_id 42, "42/nfollow" gives 0. When several paths
                            // match, the last in the list wins.
                            if (SocialApi.paths.get(i2).startsWith(post1.getString("user_id") + "/")) {
                                // The snapshot is a shallow ArrayList copy that shares its
                                // JSONObjects with the shown list, so the post is cloned before
                                // put to leave the shown objects untouched.
                                post1 = new JSONObject(post1.toString());
                                if (SocialApi.paths.get(i2).endsWith("nfollow")) {
                                    post1.put("isFollow", 0);
                                } else {
                                    post1.put("isFollow", 1);
                                }

                                posts.remove(i);
                                posts.add(i, post1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so this Handler posts there and the swap
            // happens 200 ms later.
            new Handler().postDelayed(new DelayedRefreshRunnable(), 200);
            super.onPostExecute((Void) o);
        }

        public class DelayedRefreshRunnable implements Runnable {
            @Override
            public void run() {
                // Refills the fragment's own list rather than assigning the snapshot, keeping the
                // list object the adapter was given.
                FeedFragment.this.posts.clear();
                FeedFragment.this.posts.addAll(posts);
                postsAdapter.notifyDataSetChanged();
            }
        }
    }

}
