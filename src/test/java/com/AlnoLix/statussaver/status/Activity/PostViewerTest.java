/*
 * Robolectric tests for the post viewer (OpenPostDetailsActivity) and its pages, run against the
 * server on port 8383. Most tests open the viewer the way a user would: they build the tag #love
 * screen, tap a row and build the viewer from the intent that tap started. The feed tests instead
 * fill SocialApi.jsonItems themselves and pass a "main" intent. The tests then find a page's
 * PostFragment inside its PostFragment2 and either press its views or drive the viewer's timers
 * with looper idles. Results are checked on screen and, through api and serverPost, against the
 * server's own data. The static helpers here (waitFor, clearSocialApi, postPage) are also used by
 * CategoryPostActivityTest.
 */
package com.AlnoLix.statussaver.status.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.mystatus.ui.PostFragment;
import app.mystatus.ui.PostFragment2;
import app.social.SocialApi;
import app.social.VolleySingleton;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PostViewerTest {

    /**
     * Port 8383 must stay in step with the StandInServer.start calls in both test classes.
     */
    private static final String BASE = "http://127.0.0.1:8383/";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @After
    public void clearSharedState() {
        clearSocialApi();
    }

    /** SocialApi's shared state outlives a test: leave none of it to the next. */
    static void clearSocialApi() {
        // These four static collections are what the list and viewer screens hand to each other;
        // all four are emptied so a test starts with nothing handed over or pending.
        SocialApi.cachedJson.clear();
        SocialApi.paths.clear();
        SocialApi.cachedItems.clear();
        SocialApi.jsonItems.clear();
    }

    @Before
    public void signedIn() {
        // Runs before every test, so each activity built later finds a signed-in user 1 and the
        // English language.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("main_lang", "English").commit();
        // What MainActivity sets up before any feed screen: the download folder, the addresses and the signature.
        SocialApi.downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Status Saver";
        // The signature hash computed here is what api sends as "keyword", so direct server calls
        // carry the same value the app's own requests do.
        SocialApi.computeSignatureHash(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls the condition until it holds or 10 s of wall time pass, then fails with the given
     * label. Each round runs the main looper's queued tasks, so callbacks posted from network
     * threads are delivered, then sleeps 20 ms so those threads can answer. A condition that never
     * holds therefore costs about 500 rounds before the AssertionError.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The controller of the viewer that openViewer opened last. */
    static ActivityController<OpenPostDetailsActivity> viewerController;

    /** Opens the tag #love's posts and taps the post at this position: the viewer opens on it. */
    static OpenPostDetailsActivity openViewer(int position) throws Exception {
        // The tag screen built here stays alive and is not paused, because only the viewer's
        // intent is needed from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPostActivity.class)
                .putExtra("cat_id", "1").putExtra("name", "love");
        CategoryPostActivity tag = Robolectric.buildActivity(CategoryPostActivity.class, intent).setup().get();
        RecyclerView list = tag.findViewById(R.id.recycler_post);
        waitFor("the tag's posts", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // The position must be one of the first page's 10 posts, since only that page is waited
        // for; scrolling and a 50 ms idle lay the row out so its view holder is not null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = shadowOf(tag).getNextStartedActivity();
        viewerController = Robolectric.buildActivity(OpenPostDetailsActivity.class, open).setup();
        return viewerController.get();
    }

    /** The post page (PostFragment) of the viewer's page at this position. */
    static PostFragment postPage(OpenPostDetailsActivity viewer, int position) {
        // Each viewer page is a PostFragment2 whose "parent" argument is its position, and its
        // PostFragment is a child of it. The result is null when no page at that position has been
        // created yet.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostFragment2 && f.getArguments().getInt("parent") == position) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof PostFragment) return (PostFragment) child;
                }
            }
        }
        return null;
    }

    /** The post as the server now has it, seen by user 1 (from its author's profile). */
    static JSONObject serverPost(String authorId, String postId) throws Exception {
        // Only page 1 of the author's profile is read, so the post must be among that page's
        // posts; the request is made as user 1, so fields like islike and isFollow are user 1's
        // view.
        JSONArray posts = api("user?page=1", "user_id=" + authorId + "&login_userid=1").getJSONObject("data").getJSONArray("posts_list");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("id").equals(postId)) return posts.getJSONObject(i);
        }
        throw new AssertionError("no post " + postId);
    }

    static JSONObject api(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the form as its body. Only the
        // signature hash is URL-encoded, so callers must pass values that need no encoding. The
        // response body is parsed as one JSON object, and the connection is closed even if parsing
        // fails.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&keyword=" + URLEncoder.encode(SocialApi.signatureHash, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try {
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** An image page moves on after 3 s; near the end the next page loads; a video plays through and moves on. */
    @Test
    public void imagesMoveOnVideoPlaysAndTheNextPageLoads() throws Exception {
        // The stand-in player plays through MediaPlayer; Robolectric's needs to know the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + "media/v1.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 100));
        // Position 7 is the eighth of the first page's 10 posts, an image page near the end of the
        // list.
        OpenPostDetailsActivity viewer = openViewer(7);
        assertEquals(7, OpenPostDetailsActivity.viewPager.getCurrentItem());
        assertEquals("My rules my life", text(postPage(viewer, 7).titleText));

        // An idle of 2900 ms keeps the page at 7; 200 ms more brings the total to 3100 ms, past
        // the 3 s image timer, so it turns to 8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(7, OpenPostDetailsActivity.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("an image page moves on after 3 s", 8, OpenPostDetailsActivity.viewPager.getCurrentItem());
        // Page 8 of 10 is near the end: the tag's second page comes.
        waitFor("the next page", () -> OpenPostDetailsActivity.viewPager.getAdapter().getCount() == 12);
        assertEquals("3", OpenPostDetailsActivity.posts.get(10).getString("id"));

        // Another 3100 ms moves on from image page 8 to page 9, which holds the video registered
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(9, OpenPostDetailsActivity.viewPager.getCurrentItem());
        PostFragment video = postPage(viewer, 9);
        // The 200 ms idle passes the 100 ms preparation delay given to the registered media, so
        // playback has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("the video shows once it plays", View.VISIBLE, video.playerView.getVisibility());
        assertEquals(View.GONE, video.postImage.getVisibility());
        assertTrue(video.player.getCurrentPosition() > 0);
        // 2000 ms is the registered video's full duration; once it ends, the viewer should move to
        // page 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("the video played through and moved on", 10, OpenPostDetailsActivity.viewPager.getCurrentItem());
    }

    /** A finger drag up over the middle of a post page, from 85% to 15% of the height, turns to the next post. */
    @Test
    public void aDragUpTurnsThePage() throws Exception {
        openViewer(7);
        View pager = OpenPostDetailsActivity.viewPager;
        long t = SystemClock.uptimeMillis();
        // The drag runs down the horizontal middle of the pager, as the method's comment
        // describes.
        float x = pager.getWidth() / 2f, h = pager.getHeight();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.85f, 0));
        // Ten moves of 7% each take y from 85% to 85 − 70 = 15% of the height, 20 ms apart, ending
        // with ACTION_UP at 220 ms and 15%.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, h * (0.85f - 0.07f * i), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, h * 0.15f, 0));
        assertEquals(8, OpenPostDetailsActivity.viewPager.getCurrentItem());
    }

    /** Like (and like again), download and share change the counts on the server and on the page. */
    @Test
    public void likeDownloadAndShareCount() throws Exception {
        OpenPostDetailsActivity viewer = openViewer(7);
        PostFragment page = postPage(viewer, 7);
        // Post 8 by author 4 starts liked by user 1, so the first tap is an unlike that shows
        // likes − 1, and the second tap brings back the original count.
        JSONObject before = serverPost("4", "8");
        assertEquals(1, before.getInt("islike"));
        String likes = before.getString("likes"), unliked = String.valueOf(before.getInt("likes") - 1);
        String downloads = String.valueOf(before.getInt("downloads") + 1), shares = String.valueOf(before.getInt("shares") + 1);

        page.likeLayout.performClick();
        waitFor("the unlike", () -> text(page.likeText).equals(unliked));
        assertEquals(0, serverPost("4", "8").getInt("islike"));
        page.likeLayout.performClick();
        waitFor("the like", () -> text(page.likeText).equals(likes));
        assertEquals(1, serverPost("4", "8").getInt("islike"));
        // The last entry of cachedJson should be this post with islike 1, left for the list
        // screens to pick up when they return.
        assertEquals("the changed post waits for the lists", 1, SocialApi.cachedJson.get(SocialApi.cachedJson.size() - 1).getInt("islike"));

        page.saveLayout.performClick();
        waitFor("the download count", () -> text(page.saveText).equals(downloads));
        assertEquals(downloads, serverPost("4", "8").getString("downloads"));
        // The download writes p8.png into the directory set in signedIn; a non-zero length shows
        // the file was really written.
        assertTrue("the file is saved", new File(SocialApi.downloadDirectory, "p8.png").length() > 0);

        page.shareLayout.performClick();
        waitFor("the share count", () -> text(page.shareText).equals(shares));
        assertEquals(shares, serverPost("4", "8").getString("shares"));
    }

    /**
     * Opens the page's popup menu, checks that it shows, and returns its follow item, whose title
     * the tests read to tell Follow from Unfollow.
     */
    private static MenuItem openMenu(PostFragment page) {
        page.menuIcon.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        return menu.getMenu().findItem(R.id.follow);
    }

    /** Follow from a post's menu, unfollow from a later post of the same author; report with a chosen reason. */
    @Test
    public void followUnfollowAndReportFromTheMenu() throws Exception {
        OpenPostDetailsActivity viewer = openViewer(7);
        PostFragment page = postPage(viewer, 7);
        MenuItem follow = openMenu(page);
        assertEquals("Follow", follow.getTitle().toString());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(follow);
        waitFor("the follow", () -> follow.getTitle().toString().equals("Unfollow"));
        assertEquals(1, serverPost("4", "8").getInt("isFollow"));
        // SocialApi.paths records follow changes by author id and action, which is how other
        // screens learn of them.
        assertTrue(SocialApi.paths.contains("4/Follow"));

        // Another post of Karan's, built after the follow, offers the unfollow.
        OpenPostDetailsActivity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem unfollow = openMenu(postPage(viewer, 4));
        assertEquals("Unfollow", unfollow.getTitle().toString());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(unfollow);
        waitFor("the unfollow", () -> unfollow.getTitle().toString().equals("Follow"));
        assertEquals(0, serverPost("4", "8").getInt("isFollow"));
        // After the unfollow, the record for author 4 must be "4/Unfollow" alone, so the earlier
        // "4/Follow" is expected to be gone, not kept beside it.
        assertTrue(SocialApi.paths.contains("4/Unfollow") && !SocialApi.paths.contains("4/Follow"));

        // Report: confirming with no reason sends nothing; a chosen reason reaches the server.
        openMenu(postPage(viewer, 4));
        MenuItem report = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.report);
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(report);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button with no reason chosen should only show the "Choose a
        // reason" toast and send nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose a reason", ShadowToast.getTextOfLatestToast());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(report);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem(2) chooses the third reason in the dialog's list before confirming, and the
        // server's answer then shows as the "Reported" toast.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the server's answer", () -> "Reported".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the viewer as the feed's list does ("main"), on position 7 of the feed's first page. */
    private static ActivityController<OpenPostDetailsActivity> openFromFeed(JSONArray feedPage) throws Exception {
        // Filling jsonItems by hand stands in for the feed list handing its posts over; pos 7,
        // name "main" and page 1 are the extras that list's tap would send.
        SocialApi.jsonItems.clear();
        for (int i = 0; i < feedPage.length(); i++) SocialApi.jsonItems.add(feedPage.getJSONObject(i));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenPostDetailsActivity.class)
                .putExtra("pos", 7).putExtra("name", "main").putExtra("page", 1);
        return Robolectric.buildActivity(OpenPostDetailsActivity.class, intent).setup();
    }

    /** From the feed the next page is the feed's; after a search it is the search's, and its empty page adds nothing. */
    @Test
    public void feedPagesFollowTheFeedsSearch() throws Exception {
        // The feed's first page is fetched straight from the server with the same form the app
        // sends.
        JSONArray feedPage = api("posts?page=1", "user_id=1&languges=English&categories_id=21").getJSONArray("data");
        SocialApi.searchText = "";
        ActivityController<OpenPostDetailsActivity> plain = openFromFeed(feedPage);
        // 3100 ms passes the 3 s timer on image page 7, so the viewer reaches page 8 and asks for
        // the feed's next page; 20 posts means that page brought 10 more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitFor("the feed's second page", () -> OpenPostDetailsActivity.posts.size() == 20);
        plain.pause().stop().destroy();

        // The feed's search box holds "day" (MyStatusFragment's search sets it).
        SocialApi.searchText = "day";
        ActivityController<OpenPostDetailsActivity> search = openFromFeed(feedPage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(8, OpenPostDetailsActivity.viewPager.getCurrentItem());
        // With search "day" the next page comes back empty; hasRequestError marks that, and the
        // post count staying 10 shows nothing was added.
        waitFor("the search's empty second page", () -> search.get().hasRequestError);
        assertEquals(10, OpenPostDetailsActivity.posts.size());
        search.pause().stop().destroy();
        SocialApi.searchText = "";
    }

    /** Two neighbouring posts removed on another screen both leave the viewer when it comes back, and the pager keeps up. */
    @Test
    public void postsRemovedElsewhereLeaveTheViewerOnReturn() throws Exception {
        // Opening at position 0 keeps the removed posts at indices 1 and 2 ahead of the current
        // page.
        openViewer(0);
        int before = OpenPostDetailsActivity.posts.size();
        String fourth = OpenPostDetailsActivity.posts.get(3).getString("id");
        viewerController.pause().stop();
        // Marking indices 1 and 2 as removed while the viewer is stopped means that on return the
        // post at old index 3 should sit at index 1.
        SocialApi.cachedItems.add(OpenPostDetailsActivity.posts.get(1));
        SocialApi.cachedItems.add(OpenPostDetailsActivity.posts.get(2));
        viewerController.restart().start().resume();
        waitFor("the removals", () -> OpenPostDetailsActivity.posts.size() == before - 2);
        assertEquals(fourth, OpenPostDetailsActivity.posts.get(1).getString("id"));
        // Turning to page 1 and reading it back checks that the pager's adapter count shrank with
        // the list instead of pointing past its end.
        OpenPostDetailsActivity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, OpenPostDetailsActivity.viewPager.getCurrentItem());
    }

    /** Back on a viewer with no post page (its handed list lost, as after the app was restored) closes it. */
    @Test
    public void backWithNoPostPageCloses() {
        // The intent has no pos, and jsonItems was emptied after the previous test, so the viewer
        // opens with no post page at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenPostDetailsActivity.class).putExtra("name", "main");
        OpenPostDetailsActivity viewer = Robolectric.buildActivity(OpenPostDetailsActivity.class, intent).setup().get();
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    /** The menu opened again on the post just followed offers the unfollow, and sends it. */
    @Test
    public void theMenuAfterAFollowOffersTheUnfollow() throws Exception {
        // The follow and the check that follows it happen on the same page's menu, so the menu
        // must be rebuilt from the follow's new state each time it opens.
        PostFragment page = postPage(openViewer(7), 7);
        MenuItem follow = openMenu(page);
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(follow);
        waitFor("the follow", () -> follow.getTitle().toString().equals("Unfollow"));
        MenuItem again = openMenu(page);
        assertEquals("Unfollow", again.getTitle().toString());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(again);
        waitFor("the unfollow", () -> again.getTitle().toString().equals("Follow"));
        assertEquals(0, serverPost("4", "8").getInt("isFollow"));
    }

    /** A follow that fails after the user has paged away from its post does nothing more. */
    @Test
    public void aFollowFailingAfterItsPageWentIsDropped() throws Exception {
        OpenPostDetailsActivity viewer = openViewer(7);
        PostFragment page = postPage(viewer, 7);
        MenuItem follow = openMenu(page);
        AtomicBoolean done = new AtomicBoolean();
        // Volley reports a request as finished whether it succeeded or failed, so this flag tells
        // when the failed follow has come back.
        VolleySingleton.getInstance(viewer).getRequestQueue().addRequestFinishedListener(r -> done.set(true));
        StandInServer.stop();
        try {
            shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(follow);
            // Jumping to page 4 without smooth scrolling removes page 7, and a null activity field
            // confirms it is detached before the failure arrives; the test passes if that late
            // failure throws nothing.
            OpenPostDetailsActivity.viewPager.setCurrentItem(4, false);
            assertTrue("the post's page is gone", page.activity == null);
            waitFor("the failed follow", done::get);
        } finally {
            StandInServer.start(8383);
        }
    }

    /** A video page left for the background plays on, from where it was, when the app comes back. */
    @Test
    public void aVideoPlaysOnAfterTheBackground() throws Exception {
        // The registered video at v2.mp4 lasts 5000 ms, so 500 ms of play leaves it well short of
        // its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + "media/v2.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 100));
        SocialApi.searchText = "";
        ActivityController<OpenPostDetailsActivity> viewer = openFromFeed(api("posts?page=1", "user_id=1&languges=English&categories_id=21").getJSONArray("data"));
        // Page 6 of the feed's first page is the video post for v2.mp4; a 500 ms idle lets it
        // prepare and start playing.
        OpenPostDetailsActivity.viewPager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PostFragment video = postPage(viewer.get(), 6);
        assertTrue(video.player.getCurrentPosition() > 0);
        viewer.pause().stop();
        // playbackPosition read after the stop is where the page says it stopped; playback on
        // return must move past it, not begin again at zero.
        long stoppedAt = video.playbackPosition;
        viewer.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("the video plays on", video.player != null && video.player.getCurrentPosition() > stoppedAt);
    }
}
