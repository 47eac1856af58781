/*
 * Robolectric tests for the tag screen (CategoryPostActivity), run against the local server on
 * port 8383 and driven by polling the main looper through PostViewerTest.waitFor. Each test signs
 * in as user 1 and builds the screen for a tag id, then waits for the first page of 10 posts. It
 * then scrolls, taps or cycles the lifecycle and checks the adapter count, the `posts` list,
 * visibility of the empty, retry and progress views, and the intent handed to
 * OpenPostDetailsActivity. SocialApi's static lists carry changes between the viewer and the list.
 * They are wiped after each test so that no test sees another's leftovers.
 */
package com.AlnoLix.statussaver.status.Activity;

import static com.AlnoLix.statussaver.status.Activity.PostViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.mystatus.ui.PostFragment;
import app.social.SocialApi;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryPostActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 8383 must match the BASE address PostViewerTest's helpers use, since both classes
        // share this server.
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @After
    public void clearSharedState() {
        // SocialApi keeps its lists in static fields that outlive an activity; clearing them after
        // each test keeps handed-over posts and pending removals from leaking into the next one.
        PostViewerTest.clearSocialApi();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a tag's posts as the tags screen's "see all" does. */
    private static ActivityController<CategoryPostActivity> openTag(String catId) {
        // The signed-in user and language are written before the activity is built, because
        // setup() runs create, start and resume at once and the first request goes out during that
        // call.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("main_lang", "English").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPostActivity.class)
                .putExtra("cat_id", catId).putExtra("name", "love");
        return Robolectric.buildActivity(CategoryPostActivity.class, intent).setup();
    }

    /** The tag's list, once its first page shows. */
    private static RecyclerView firstPage(CategoryPostActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_post);
        // Both conditions are needed: an item count of 10 means the data arrived, and a child
        // count above 0 means rows are laid out, without which findViewHolderForAdapterPosition
        // returns null.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        return list;
    }

    /** A tag's posts show and page; a tap opens the post viewer on that post with the list handed over. */
    @Test
    public void tagPostsShowPageAndOpenTheViewer() throws Exception {
        CategoryPostActivity activity = openTag("1").get();
        RecyclerView list = firstPage(activity);
        assertEquals("#love", activity.getSupportActionBar().getTitle());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sunset over the sea", text(first, R.id.tv_title));
        assertEquals("Asha", text(first, R.id.tv_name));
        assertEquals("6", text(first, R.id.tv_share));

        // Scrolling to position 9, the last of the first 10, asks for the next page; a count of 12
        // means the second page added 2 posts.
        list.smoothScrollToPosition(9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        // The third page is empty: paging ends, the list and its views stay.
        list.smoothScrollToPosition(11);
        waitFor("the empty third page", () -> activity.failed);
        // Scrolling away and back to the end gives the screen a second chance to ask for a page;
        // after a one-second idle, page still being 3 shows no request followed the empty one.
        list.smoothScrollBy(0, -200);
        list.smoothScrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no page after the empty one", 3, activity.page);
        assertEquals(12, list.getAdapter().getItemCount());
        // An empty later page must not bring up the no-posts view, which is only for a tag with
        // nothing at all.
        assertEquals(View.GONE, activity.noPostLayout.getVisibility());

        // Tapping the last row (position 11) should start the viewer at pos 11 with name "cat",
        // and put all 12 loaded posts into SocialApi.jsonItems for the viewer to page through.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPostDetailsActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(11, viewer.getIntExtra("pos", -1));
        assertEquals("cat", viewer.getStringExtra("name"));
        assertEquals(12, SocialApi.jsonItems.size());
        assertEquals("1", SocialApi.jsonItems.get(11).getString("id"));
    }

    /** A like and a follow made in the viewer reach the tag's list when it comes back (SocialApi's shared state). */
    @Test
    public void viewerChangesShowInTheListOnReturn() throws Exception {
        ActivityController<CategoryPostActivity> tag = openTag("1");
        CategoryPostActivity activity = tag.get();
        RecyclerView list = firstPage(activity);
        // scrollToPosition plus a 50 ms idle lays the row out so its view holder exists before it
        // is read and clicked.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("1", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_like));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Pausing and stopping the tag screen mimics the viewer covering it; its restart later is
        // what makes it pick up the viewer's changes.
        tag.pause().stop();
        ActivityController<OpenPostDetailsActivity> viewerController =
                Robolectric.buildActivity(OpenPostDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        OpenPostDetailsActivity viewer = viewerController.get();

        // Sam's post: the user takes back a like. Meera's post, the next page: the user follows her.
        PostFragment sams = PostViewerTest.postPage(viewer, 1);
        sams.likeLayout.performClick();
        waitFor("the like's answer", () -> sams.likeText.getText().toString().equals("0"));
        // The follow is made on viewer page 2, which is position 2 of the handed list, the same
        // post that is removed below.
        OpenPostDetailsActivity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        PostViewerTest.postPage(viewer, 2).menuIcon.performClick();
        MenuItem follow = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.follow);
        // The popup menu's listener is called directly, since Robolectric does not render the menu
        // for a tap.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(follow);
        waitFor("the follow's answer", () -> follow.getTitle().toString().equals("Unfollow"));
        viewerController.pause().stop().destroy();
        // Two neighbouring posts were removed on another screen.
        SocialApi.cachedItems.add(activity.posts.get(2));
        SocialApi.cachedItems.add(activity.posts.get(3));
        String fifth = activity.posts.get(4).getString("id");

        tag.restart().start().resume();
        // Each poll idles 100 ms of looper time so posted work on resume can run; getInt's checked
        // JSONException is rethrown as AssertionError because a BooleanSupplier cannot throw it.
        waitFor("the changes applied", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                return activity.posts.get(1).getInt("likes") == 0;
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the list shows the like taken back", "0", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_like));
        assertEquals("both removed posts are gone", fifth, activity.posts.get(2).getString("id"));
        // After the two removals, index 6 holds what was index 8, another post by the author
        // followed on viewer page 2, so the follow must reach posts beyond the one it was made on.
        assertEquals("Meera's later post knows she is followed", 1, activity.posts.get(6).getInt("isFollow"));
        assertEquals("Sam is not followed", 0, activity.posts.get(1).getInt("isFollow"));
    }

    /** A tag with no posts shows the empty view; a failed first load shows the retry view, and retry loads. */
    @Test
    public void emptyTagAndErrorPaths() throws Exception {
        // Tag "99" has no posts on the server, so the first load comes back empty.
        CategoryPostActivity empty = openTag("99").get();
        waitFor("the empty view", () -> empty.noPostLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.recyclerView.getVisibility());

        // Stopping the server makes the first load fail; the finally block restarts it even if the
        // wait times out, so later tests still have a server.
        StandInServer.stop();
        CategoryPostActivity offline;
        try {
            offline = openTag("1").get();
            waitFor("the retry view", () -> offline.retryLayout.getVisibility() == View.VISIBLE);
        } finally {
            StandInServer.start(8383);
        }
        assertEquals("No internet connection. Check it and try again.", offline.retryText.getText().toString());
        assertEquals(View.GONE, offline.recyclerView.getVisibility());
        // The server is running again before the retry tap, so the retry should load the full
        // first page of 10 and hide the retry view.
        offline.retryButton.performClick();
        waitFor("the posts after retry", () -> offline.posts.size() == 10 && offline.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.retryLayout.getVisibility());
    }

    /** A second tag's screen opened over the first and closed: the first still pages in its own tag's posts. */
    @Test
    public void aSecondTagScreenLeavesTheFirstsPaging() throws Exception {
        ActivityController<CategoryPostActivity> firstController = openTag("1");
        CategoryPostActivity first = firstController.get();
        RecyclerView list = firstPage(first);
        // The first screen is paused and stopped as it would be under a second tag screen, which
        // then sets SocialApi's shared tag to its own.
        firstController.pause().stop();
        ActivityController<CategoryPostActivity> second = openTag("2");
        // Tag "2" has 3 posts, so a size of 3 shows the second screen loaded its own tag.
        waitFor("the other tag's posts", () -> second.get().posts.size() == 3);
        second.pause().stop().destroy();
        firstController.restart().start().resume();
        // On resume the first screen must put SocialApi.tagId back to "1"; otherwise the viewer
        // opened from it would page through the other tag.
        assertEquals("the tag its viewer pages in", "1", SocialApi.tagId);
        list.smoothScrollToPosition(9);
        waitFor("the first tag's second page", () -> list.getAdapter().getItemCount() == 12);
        // Index 11 holding id "1" matches the first test's second page, so the paging used tag 1
        // and not tag 2.
        assertEquals("1", first.posts.get(11).getString("id"));
    }

    /** A later page that fails offline hides its spinner, and the next scroll to the end loads it. */
    @Test
    public void aFailedLaterPageLoadsOnTheNextScroll() throws Exception {
        CategoryPostActivity activity = openTag("1").get();
        RecyclerView list = firstPage(activity);
        // With the server down, the request for page 2 fails; the wait needs the error text, an
        // idle list and the progress view gone, so the spinner does not stay after a failure.
        StandInServer.stop();
        try {
            list.smoothScrollToPosition(9);
            waitFor("the failed page's spinner gone", () -> activity.retryText.getText().toString().startsWith("No internet")
                    && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && activity.dataProgress.getVisibility() == View.GONE);
        } finally {
            StandInServer.start(8383);
        }
        // Scrolling up and back to position 9 once the server is up again triggers a fresh request
        // for the same page, which must then add the 2 posts.
        list.smoothScrollBy(0, -200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.smoothScrollToPosition(9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("1", activity.posts.get(11).getString("id"));
    }
}
