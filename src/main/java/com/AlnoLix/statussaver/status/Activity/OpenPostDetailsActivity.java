/*
 * Shows a vertically paged list of posts that starts from the items handed over in
 * SocialApi.jsonItems and grows by fetching numbered pages from the server. onCreate copies those
 * items into the static posts list, works out the current page and builds the pager, and for a
 * "cat1" list it reloads from page 1. PageChangeListener calls loadPosts near the end of each
 * 10-post page, and PostResponseListener appends the results and refreshes pagerAdapter. When the
 * activity comes back after onStop with the screen on, PostFilterTask reworks a copy of the list
 * against SocialApi's cached removals, replacements and follow changes, then swaps it in.
 * pageType, read from the intent's "name" extra, picks the URL, the request body and the response
 * shape.
 */
package com.AlnoLix.statussaver.status.Activity;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.AlnoLix.statussaver.status.Adapter.VerticalViewPager;
import com.AlnoLix.statussaver.status.R;

import app.main.TabPagerAdapter;
import app.mystatus.ui.PostFragment2;
import app.social.SocialApi;
import app.social.VolleySingleton;

import cn.jzvd.Jzvd;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPostDetailsActivity extends AppCompatActivity {


    /**
     * Static, so the inner classes reach the pager, page type and list through the class name, and
     * the list outlives a single activity instance.
     */
    public static VerticalViewPager viewPager;
    public static String pageType;
    public static List<JSONObject> posts =new ArrayList();
    public TabPagerAdapter pagerAdapter;
    /**
     * False until the first onResume. After that, onStop records whether the screen was on, and
     * onResume uses this to decide whether to run PostFilterTask.
     */
    private boolean wasScreenOn = false;
    public boolean hasRequestError;
    public boolean isDataLoaded;
    /**
     * Read from the "pos" extra; it is given to the adapter and used as the first selected item.
     */
    private int initialPosition;
    public String profileUserId;
    public SharedPreferences prefs;
    /**
     * The number of the last page asked for. It is raised before each load by onPageSelected and
     * lowered again by PostErrorListener.
     */
    public int page=1;
    public String userId;

    @Override
    public void onBackPressed() {
        // If the visible post's inner pager shows its second page, back returns it to the first
        // page instead of closing the activity.
        PostFragment2 currentPostFragment = getCurrentPostFragment();
        if (currentPostFragment != null && currentPostFragment.viewPager.getCurrentItem() == 1) {
            currentPostFragment.viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void scrollToPosition(int i) {
        // The Handler is bound to the calling thread's looper, so the scroll runs after the
        // message being handled now has finished.
        new Handler().post(new ScrollToItemRunnable(i));
    }

    public PostFragment2 getCurrentPostFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The first visible PostFragment2 among the manager's fragments wins; null means none
            // is showing.
            if (fragment != null && fragment.getUserVisibleHint() && (fragment instanceof PostFragment2)) {
                return (PostFragment2) fragment;
            }
        }
        return null;
    }

    public void setupViewPager() {
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), initialPosition);
        viewPager.setAdapter(pagerAdapter);
        // A factor of 6 stretches the page-change animation to six times its normal length.
        viewPager.setScrollDurationFactor(6.0d);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_open_post_details);
        // The static list may still hold an earlier instance's posts, so it is cleared first.
        // Clearing jsonItems afterwards means the handover is used only once.
        posts.clear();
        posts.addAll(SocialApi.jsonItems);
        SocialApi.jsonItems.clear();

        pageType = getIntent().getStringExtra("name");
        initialPosition = getIntent().getIntExtra("pos", 0);
        // Pages hold 10 posts each
        page=(posts.size()-1)/10+1;
        // The page count rounds up: 25 posts give (25-1)/10+1 = 3, and an empty list gives -1/10,
        // which truncates to 0, so the page is 1.
        Log.d("ASD","Data Load Oncreate Open------"+posts.size());


        setupViewPager();
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        // The "name" extra must be present, because pageType.equals would throw on null.
        if (pageType.equals("user")) {
            profileUserId = getIntent().getStringExtra("id");
        }
        // A "cat1" list ignores the computed page and fetches page 1; its response clears the
        // handed-over posts before adding new ones.
        if (pageType.equals("cat1")) {
            page=1;
            loadPosts();
        }
        // This runs after setupViewPager, so the adapter is already attached when the first item
        // is chosen.
        viewPager.setCurrentItem(initialPosition);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        View rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(rootView));
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // Filtering is skipped on the first resume, when there are no posts, or when all three
        // SocialApi caches are empty. It also does not run when the screen was off at onStop; that
        // case only sets the flag back to true.
        if (!wasScreenOn || posts.size() <= 0|| (SocialApi.cachedJson.size()==0 && SocialApi.paths.size()==0 &&SocialApi.cachedItems.size()==0)) {
            wasScreenOn = true;
        } else {
            new PostFilterTask(this, null).execute(new Void[0]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Captured on every stop, so the next onResume can tell whether the screen was on when the
        // activity left view.
        wasScreenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    // Applies cached removals, replacements and follow-state changes to the loaded posts
    public class PostFilterTask extends AsyncTask<Void, Void, Void> {
        // The task works on a copy of the shown list, swapped in on the main thread.
        public List<JSONObject> posts = new ArrayList<>(OpenPostDetailsActivity.posts);

        public PostFilterTask(OpenPostDetailsActivity openPostDetailsActivity, OpenPostDetailsActivity.PageChangeListener pageChangeListener) {
        }

        /**
         * This runs on the main thread, so the static list and the adapter change together there,
         * never while the background loop is running.
         */
        public void onPostExecute(Void voidR) {
            OpenPostDetailsActivity.posts.clear();
            OpenPostDetailsActivity.posts.addAll(posts);
            pagerAdapter.notifyDataSetChanged();
        }

        public Void doInBackground(Void... voidArr) {

            // The label lets a removed post skip its replacement and follow checks. The i-- keeps
            // the index on the element that has shifted into the freed slot.
            outer:
            for (int i = 0; i < posts.size(); i++) {
                JSONObject post = posts.get(i);
                if (SocialApi.cachedItems.size() != 0) {
                    for (int i2 = 0; i2 < SocialApi.cachedItems.size(); i2++) {
                        try {
                            if (post.getString("id").equals(SocialApi.cachedItems.get(i2).getString("id"))) {
                                posts.remove(i);
                                i--;
                                continue outer;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Each post whose id matches a cached entry is replaced by that entry. post is
                // reassigned so that the follow check below works on the replacement.
                if (SocialApi.cachedJson.size() != 0) {
                    for (int i3 = 0; i3 < SocialApi.cachedJson.size(); i3++) {
                        JSONObject cachedPost = SocialApi.cachedJson.get(i3);
                        try {
                            if (post.getString("id").equals(cachedPost.getString("id"))) {
                                posts.remove(i);
                                posts.add(i, cachedPost);
                                post = cachedPost;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (SocialApi.paths.size() != 0) {
                    for (int i4 = 0; i4 < SocialApi.paths.size(); i4++) {
                        try {
                            // A path applies to a post when it starts with the post's user_id
                            // followed by "/". A path ending in "nfollow" sets isFollow to 0 and
                            // any other sets it to 1. Matching paths are applied in order, so the
                            // last one decides. Copying through toString leaves the earlier
                            // object, which may be a cached entry, unmodified.
                            if (SocialApi.paths.get(i4).startsWith(post.getString("user_id") + "/")) {
                                post = new JSONObject(post.toString());
                                if (SocialApi.paths.get(i4).endsWith("nfollow")) {
                                    post.put("isFollow", 0);
                                } else {
                                    post.put("isFollow", 1);
                                }
                                posts.remove(i);
                                posts.add(i, post);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // Load the next page when nearing the end of the list
        if (posts.size() < i+3) {
                if ((i+2) % 10 == 0) {
                    page++;
                    isDataLoaded=true;
                    loadPosts();
                    Log.d("ASD",i+"-Load data called-----------"+page);
                }
            }
        }

    }

    public class ScrollToItemRunnable implements Runnable {
        public final int position;

        public ScrollToItemRunnable(int i) {
            this.position = i;
        }

        public void run() {
            // The static pager may not be set yet, for example when this runs before
            // setupViewPager.
            if (OpenPostDetailsActivity.viewPager != null) {
                OpenPostDetailsActivity.viewPager.setScrollDurationFactor(6.0d);
                Log.d("ASD", "Runnable Set current item : " + this.position);
                OpenPostDetailsActivity.viewPager.setCurrentItem(this.position, true);
                OpenPostDetailsActivity.viewPager.setScrollDurationFactor(6.0d);
            }
        }
    }

    // Re-hides the system UI when the visible frame shrinks, e.g. when the keyboard opens
    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final View rootView;

        public KeyboardLayoutListener(View view) {
            this.rootView = view;
        }

        public void onGlobalLayout() {
            Rect rect = new Rect();
            this.rootView.getWindowVisibleDisplayFrame(rect);
            // The keyboard is taken to be open when the root view is more than 100 pixels taller
            // than the visible frame.
            if (this.rootView.getRootView().getHeight() - (rect.bottom - rect.top) > 100) {
                OpenPostDetailsActivity.this.hideSystemUi();
            }
        }
    }


    public void loadPosts() {
        String baseUrl="";
        // The main list uses the search URL only when the search text is not blank after trimming.
        // For any other page type the base stays empty.
        if (pageType.equals("main")) {
            if (SocialApi.searchText.trim().equals("")) {
                baseUrl = SocialApi.itemsUrl;
            } else {
                baseUrl = SocialApi.searchMainUrl;
            }
        } else if (pageType.equals("profile") || pageType.equals("user")) {
            baseUrl = SocialApi.userInfoUrl;
        } else if (pageType.equals("cat") || pageType.equals("cat1")) {
            baseUrl = SocialApi.itemsByTagUrl;
        }
        Log.d("ASD","Data Load View Open------"+page);
        // The URL is the base address with the page number appended, such as base + "3". Method 1
        // is a POST, so its body comes from getParams().
        PostListRequest jsonRequest = new PostListRequest(Request.Method.POST, baseUrl+page, new PostResponseListener(), new PostErrorListener());
        // Each attempt waits 8000 ms, with Volley's default retry count and backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).getRequestQueue().add(jsonRequest);
    }

    public class PostErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The flag is cleared on a network or timeout failure after the retry, and the page
            // counter goes back so the same page is asked for again.
            isDataLoaded = false;
            page--;
        }
    }


    public class PostResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Set on every reply, including one whose status is not 1 or that fails to parse.
            isDataLoaded = true;

            try {
                JSONObject object = new JSONObject(response);
                // Only status 1 is treated as success; any other status, or a parse failure, sets
                // hasRequestError and leaves the list unchanged.
                if (object.getInt("status") == 1) {
                    if (pageType.equals("main") || pageType.equals("cat") || pageType.equals("cat1")) {
                        // For main and category lists, "data" is itself the array of posts.
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Only the first page of a "cat1" list replaces the posts handed over;
                        // every other page is appended, as in the branch below.
                        if (pageType.equals("cat1") && page == 1) {
                            posts.clear();
                            pagerAdapter.notifyDataSetChanged();
                        }
                        ArrayList arrayList = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.getJSONObject(i));
                        }
                        posts.addAll(arrayList);
                        pagerAdapter.notifyDataSetChanged();
                        pageType.equals("cat1");
                    } else {
                        // For profile and user lists, the posts sit under data.posts_list.
                        JSONArray jsonArray2 = object.getJSONObject("data").getJSONArray("posts_list");
                        if (pageType.equals("cat1") && page == 1) {
                            posts.clear();
                            pagerAdapter.notifyDataSetChanged();
                        }
                        ArrayList arrayList2 = new ArrayList();
                        for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
                            arrayList2.add(jsonArray2.getJSONObject(i2));
                        }
                        posts.addAll(arrayList2);
                        pagerAdapter.notifyDataSetChanged();
                        pageType.equals("cat1");
                    }
                } else {
                    hasRequestError = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasRequestError = true;
            }
        }
    }


    public class PostListRequest extends StringRequest {
        public PostListRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            HashMap hashMap = new HashMap();
            // These values are read each time Volley builds the body, so they reflect the
            // preferences and SocialApi state at send time.
            hashMap.put("languges", prefs.getString("main_lang",""));
            hashMap.put("keyword", SocialApi.signatureHash);
            if (OpenPostDetailsActivity.pageType.equals("main")) {
                hashMap.put("user_id", userId);
                if (SocialApi.searchText.trim().equals("")) {
                    // Without search text, the main list asks for a fixed category id; with text,
                    // it sends the search title instead.
                    hashMap.put("categories_id", "21");
                } else {
                    hashMap.put("searchtittle", SocialApi.searchText);
                }
            }
            if (OpenPostDetailsActivity.pageType.equals("cat") || OpenPostDetailsActivity.pageType.equals("cat1")) {
                hashMap.put("user_id", userId);
                // Category pages send SocialApi.tagId as the category id, the same value read in
                // onPageSelected.
                hashMap.put("imgcat_id", SocialApi.tagId);
            }
            // A map keeps one value per key, so the put below replaces any earlier user_id. A
            // "user" list sends the viewed profile's id, and every other type sends the logged-in
            // id.
            String postsUserId = userId;
            if (OpenPostDetailsActivity.pageType.equals("user")) {
                postsUserId = profileUserId;
            }
            hashMap.put("user_id", postsUserId);
            hashMap.put("login_userid", userId);
            return hashMap;
        }
    }

}
