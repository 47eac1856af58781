package app.mystatus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.AlnoLix.statussaver.status.Activity.CategoryPostActivity;
import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;

import app.social.SocialApi;
import app.social.VolleySingleton;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyStatusFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyStatusFragment feed;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The feed's search and pending changes live in static fields: each test starts and ends as a fresh process. */
    @Before
    @After
    public void forgetSearch() {
        MyStatusFragment.isSearchActive = false;
        SocialApi.searchText = "";
        SocialApi.cachedJson.clear();
    }

    @Before
    public void signIn() {
        // The device has WhatsApp, so its status folder exists (the status page watches it), and
        // the user has granted the storage permission.
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        prefs().edit().putString("user_id", "1").apply();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Launches the main screen and taps the feed's tab in the bottom bar. */
    private void openFeed() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.navigation_saver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyStatusFragment) feed = (MyStatusFragment) f;
        }
        assertNotNull(feed);
    }

    private void tapLanguage(String name) {
        for (int i = 0; i < feed.rv_language.getChildCount(); i++) {
            TextView t = feed.rv_language.getChildAt(i).findViewById(R.id.tv_tag);
            if (t.getText().toString().equals(name)) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no language " + name);
    }

    private String title(int position) throws Exception {
        return feed.postListAdapter.items.get(position).getString("title");
    }

    private int shown() {
        return feed.recyclerView.getAdapter().getItemCount();
    }

    private void scrollToEnd() {
        feed.recyclerView.scrollToPosition(shown() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languagesPagingTagsAndSearch() throws Exception {
        // Ads on, as the splash stores the served settings: a tap on a tag goes through the interstitial.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_is_ad_show", "true").putString("ad_show_sequence", "1").apply();
        openFeed();
        // No language saved yet: the picker is shown.
        assertEquals(View.VISIBLE, feed.languageLayout.getVisibility());
        tapLanguage("English");
        feed.go.performClick();
        assertEquals("English", prefs().getString("main_lang", ""));
        waitFor("first page", () -> shown() == 10);
        assertEquals(View.GONE, feed.languageLayout.getVisibility());
        assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
        assertEquals("Sunset over the sea", title(0));

        // Scrolling to the end loads the next page.
        scrollToEnd();
        waitFor("second page", () -> shown() == 20);
        assertEquals("Good morning sunshine", title(19));

        // The top tags row opens a tag's posts.
        waitFor("top tags", () -> feed.catRec.getChildCount() > 0);
        assertEquals(View.VISIBLE, feed.cardCategory.getVisibility());
        feed.catRec.getChildAt(0).performClick();
        waitFor("tag posts", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("cat_id"));
        // "See all" hands the tags screen the tags' names for its search.
        feed.ll_seeall.performClick();
        assertEquals("#love", shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("string_array").get(0));

        // A search of three letters or more shows the server's results; the viewer's next pages
        // search the same text.
        feed.edtSear.setText("mo");
        assertFalse(MyStatusFragment.isSearchActive);
        feed.edtSear.setText("mor");
        waitFor("search results", () -> shown() == 2);
        assertEquals("Morning coffee", title(0));
        assertEquals("Good morning sunshine", title(1));
        assertEquals("mor", SocialApi.searchText);
    }

    @Test
    public void anErrorShowsTheRetryViewAndRetryLoadsAgain() throws Exception {
        prefs().edit().putString("main_lang", "English").apply();
        StandInServer.stop();
        try {
            openFeed();
            waitFor("retry view", () -> feed.retryLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, feed.recyclerView.getVisibility());
            assertEquals(activity.getString(R.string.connection_check), feed.tv_retrytext.getText().toString());
            assertFalse(feed.isLoadingMore);
        } finally {
            StandInServer.start(8383);
        }
        feed.tv_retry.performClick();
        waitFor("first page after retry", () -> shown() == 10);
        assertEquals(View.GONE, feed.retryLayout.getVisibility());
        assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
        waitFor("top tags after retry", () -> feed.cardCategory.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pagingStopsAtTheEmptyPageAndALaterFailureKeepsTheList() throws Exception {
        prefs().edit().putString("main_lang", "English").apply();
        openFeed();
        waitFor("first page and top tags", () -> shown() == 10 && feed.catRec.getAdapter() != null);
        scrollToEnd();
        waitFor("second page", () -> shown() == 20);

        // The third page is empty: paging stops, the list stays.
        scrollToEnd();
        waitFor("empty page", () -> feed.isLoadFailed);
        assertFalse(feed.isLoadingMore);
        assertEquals(20, shown());
        assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
        assertEquals(View.GONE, feed.ll_nopost.getVisibility());
        feed.recyclerView.scrollToPosition(0);
        scrollToEnd();
        assertFalse("no request after the empty page", feed.isLoadingMore);
        assertEquals(3, feed.page);

        // Pull to refresh (at the top of the list) starts again from the first page.
        feed.recyclerView.scrollToPosition(0);
        feed.onRefresh();
        assertFalse(feed.isLoadFailed);
        waitFor("refreshed first page", () -> !feed.isLoadingMore && shown() == 10 && !feed.swipeRefreshLayout.isRefreshing());
        assertEquals("Sunset over the sea", title(0));

        // A later page that fails keeps the list and shows no retry view.
        StandInServer.stop();
        try {
            scrollToEnd();
            waitFor("failed second page", () -> feed.page == 2 && !feed.isLoadingMore);
            assertEquals(10, shown());
            assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
            assertEquals(View.GONE, feed.retryLayout.getVisibility());
            // The failed page is not skipped: scrolling asks for no page after it.
            feed.recyclerView.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            scrollToEnd();
            assertEquals(2, feed.page);
        } finally {
            StandInServer.start(8383);
        }
    }

    @Test
    public void emptyPagesShowTheNoPostsView() throws Exception {
        openFeed();
        waitFor("top tags", () -> feed.catRec.getAdapter() != null);
        // With no language saved, a search sends the same fields as the feed and finds posts in
        // every language.
        feed.edtSear.setText("khush");
        waitFor("search results", () -> shown() == 1);
        assertEquals("Khush raho", title(0));
        feed.edtSear.setText("nothing like this");
        waitFor("empty search", () -> feed.ll_nopost.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed.recyclerView.getVisibility());
        assertEquals(0, shown());

        // Clearing the search goes back to the feed; a language without posts shows the no-posts view.
        feed.edtSear.setText("");
        assertEquals("", SocialApi.searchText);
        waitFor("the feed again", () -> shown() == 10);
        feed.iv_lang.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapLanguage("Tamil");
        feed.go.performClick();
        waitFor("empty first page", () -> feed.ll_nopost.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed.retryLayout.getVisibility());
        assertEquals(0, shown());
    }

    @Test
    public void changesMadeOnOtherScreensShowOnReturn() throws Exception {
        prefs().edit().putString("main_lang", "English").apply();
        openFeed();
        waitFor("first page", () -> shown() == 10);
        controller.pause().stop();
        // The post viewer counted a download of the first post.
        JSONObject changed = new JSONObject(feed.statuses.get(0).toString()).put("downloads", 99);
        SocialApi.cachePost(changed);
        // Its author was followed, and the next two posts were removed.
        SocialApi.paths.add(changed.getString("user_id") + "/Follow");
        SocialApi.cachedItems.add(feed.statuses.get(1));
        SocialApi.cachedItems.add(feed.statuses.get(2));
        String fourth = feed.statuses.get(3).getString("id");
        controller.restart().resume();
        waitFor("changes applied", () -> SocialApi.cachedJson.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        View first = feed.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("99", ((TextView) first.findViewById(R.id.tv_save)).getText().toString());
        assertEquals(1, feed.statuses.get(0).getInt("isFollow"));
        assertEquals(8, shown());
        assertEquals(fourth, feed.statuses.get(1).getString("id"));
    }

    /** A search typed on before the last one answered shows only the latest text's results. */
    @Test
    public void onlyTheLatestSearchShows() throws Exception {
        prefs().edit().putString("main_lang", "English").apply();
        openFeed();
        waitFor("first page and top tags", () -> shown() == 10 && feed.catRec.getAdapter() != null);
        AtomicInteger finished = new AtomicInteger();
        VolleySingleton.getInstance(activity).getRequestQueue().addRequestFinishedListener(r -> finished.incrementAndGet());
        feed.edtSear.setText("mor");
        feed.edtSear.setText("morning c");
        waitFor("both searches", () -> finished.get() == 2);
        assertEquals(1, shown());
        assertEquals("Morning coffee", title(0));
    }
}
