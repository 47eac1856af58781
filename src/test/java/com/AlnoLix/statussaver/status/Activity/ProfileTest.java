/*
 * Robolectric tests of the profile page that sits second in a post viewer's inner pager, run
 * against StandInServer on port 8383. Each test signs in as user 1 through the "myPref"
 * preferences and opens a viewer at a feed position with PostViewerTest.openViewer. It then
 * reaches the profile through openProfile, which taps the post's author picture. The tests check
 * the author's header and follow round trips against the server's own record, title visibility in
 * the author's list, paging in a viewer opened from a profile, the user's own profile, and a
 * failed later page.
 */
package com.AlnoLix.statussaver.status.Activity;

import static com.AlnoLix.statussaver.status.Activity.PostViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mystatus.ui.FeedFragment;
import app.mystatus.ui.PostFragment;
import app.mystatus.ui.PostFragment2;
import app.mystatus.ui.UserInfoFragment;
import app.social.SocialApi;
import app.social.VolleySingleton;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The server is shared by every test in the class, so it starts once; tests that stop it start
     * it again in a finally block so later tests still reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * SocialApi keeps static fields such as paths, cachedItems and defaultTab that the tests read,
     * so they are reset after each test before the next one runs.
     */
    @After
    public void clearSharedState() {
        PostViewerTest.clearSocialApi();
    }

    @Before
    public void signedIn() {
        // commit writes synchronously, so the ids are in place before the screens read them;
        // postWithoutTitleLeavesTheNextRowsTitled calls this method again to switch back from user
        // 5 to user 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("main_lang", "English").commit();
        // MainActivity sets the addresses and the signature before any feed screen.
        SocialApi.computeSignatureHash(RuntimeEnvironment.getApplication());
    }

    /** Taps the author's picture on the current post: the post's second page comes. */
    private static Fragment openProfile(OpenPostDetailsActivity viewer) {
        // The outer pager's current page holds its post and profile as child fragments; the loop
        // keeps the last PostFragment it finds, which is the post whose picture is tapped.
        PostFragment2 current = viewer.getCurrentPostFragment();
        PostFragment post = null;
        for (Fragment f : current.getChildFragmentManager().getFragments()) {
            if (f instanceof PostFragment) post = (PostFragment) f;
        }
        // The click moves the inner pager, and idling the main looper runs that posted work before
        // the page index is checked.
        post.profileImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the inner pager is the profile; page 0 is the post itself.
        assertEquals(1, current.viewPager.getCurrentItem());
        // The first child that is not a PostFragment is returned, so callers cast it to
        // UserInfoFragment for another author or FeedFragment for the signed-in user.
        for (Fragment f : current.getChildFragmentManager().getFragments()) {
            if (!(f instanceof PostFragment)) return f;
        }
        throw new AssertionError("no profile page");
    }

    /**
     * Asks the server directly, as login user 1, for data.isFollow on the first page of the user
     * endpoint; the follow test expects 1 after a follow and 0 after an unfollow.
     */
    private static int serverIsFollow(String userId) throws Exception {
        return PostViewerTest.api("user?page=1", "user_id=" + userId + "&login_userid=1").getJSONObject("data").getInt("isFollow");
    }

    /**
     * The id must name a TextView under root, or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The second page of another user's post is the author's profile: header, posts, follow and unfollow. */
    @Test
    public void authorsProfileFollowAndUnfollow() throws Exception {
        // Position 7 is a post by another user, id 4 in the follow checks below, with five posts.
        OpenPostDetailsActivity viewer = PostViewerTest.openViewer(7);
        Fragment page = openProfile(viewer);
        assertTrue(page instanceof UserInfoFragment);
        UserInfoFragment profile = (UserInfoFragment) page;
        View root = profile.getView();
        // Posts load asynchronously, so the header is checked only once all five have arrived.
        waitFor("the author's posts", () -> profile.posts.size() == 5);
        assertEquals("Karan", text(root, R.id.tv_name));
        assertEquals("Posts (5)", text(root, R.id.tv_posts));
        assertEquals("Follow", text(root, R.id.tv_follow));

        // The first click follows: the label turns to Following when the request returns, the
        // server records isFollow 1 for user 4 and SocialApi.paths records 4/Follow.
        profile.followButton.performClick();
        waitFor("the follow", () -> text(root, R.id.tv_follow).equals("Following"));
        assertEquals(1, serverIsFollow("4"));
        assertTrue(SocialApi.paths.contains("4/Follow"));
        // The second click unfollows, and the label, the server's record and the recorded path all
        // go back.
        profile.followButton.performClick();
        waitFor("the unfollow", () -> text(root, R.id.tv_follow).equals("Follow"));
        assertEquals(0, serverIsFollow("4"));
        assertTrue(SocialApi.paths.contains("4/Unfollow") && !SocialApi.paths.contains("4/Follow"));

        // Back on the profile returns the inner pager to the post, page 0.
        root.findViewById(R.id.iv_back).performClick();
        assertEquals(0, viewer.getCurrentPostFragment().viewPager.getCurrentItem());
    }

    /** An author's post without a title shows none; the posts after it, in the rows it leaves, show theirs. */
    @Test
    public void postWithoutTitleLeavesTheNextRowsTitled() throws Exception {
        // Switches the signed-in user to 5 so the upload below is posted as that user's; no title
        // is typed, so the post has none.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "5").commit();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        UploadActivityTest.pick(upload, UploadActivityTest.picture());
        upload.sendButton.performClick();
        waitFor("Sam's upload", upload::isFinishing);
        // Signs back in as user 1, so the profile opened next is another user's, not the own
        // profile.
        signedIn();
        // Position 1 of #love is Sam's: his profile lists the new post first.
        UserInfoFragment profile = (UserInfoFragment) openProfile(PostViewerTest.openViewer(1));
        RecyclerView list = profile.postsRecycler;
        // Waits for six posts and at least one laid-out row, so row 0 exists before it is checked.
        waitFor("Sam's posts", () -> profile.posts.size() == 6 && list.getChildCount() > 0);
        // Row 0 holds the new untitled post, so its title view must be GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_title).getVisibility());
        // Forty scrolls of 100 px, each idled so recycled rows are rebound; any row after position
        // 0 reusing row 0's view would keep GONE unless binding sets visibility again, and each
        // such row must show its title.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int at = list.getChildAdapterPosition(row);
                if (at > 0) assertEquals("row " + at, View.VISIBLE, row.findViewById(R.id.tv_title).getVisibility());
            }
        }
    }

    /** A viewer opened from an author's profile goes on with that author's next posts. */
    @Test
    public void viewerFromAProfilePagesInTheAuthorsPosts() throws Exception {
        // Position 5 of #love is Ravi's; he has 12 posts, two pages.
        OpenPostDetailsActivity viewer = PostViewerTest.openViewer(5);
        UserInfoFragment profile = (UserInfoFragment) openProfile(viewer);
        // The first page holds 10 of the author's 12 posts; the other two come as a second page.
        waitFor("the author's first page", () -> profile.posts.size() == 10 && profile.postsRecycler.getChildCount() > 0);
        // Tapping the first post starts a new viewer whose intent carries name "user", which makes
        // it page through this author's posts.
        profile.postsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals("user", open.getStringExtra("name"));
        // The new viewer is built from that intent; its viewPager and posts are static fields, so
        // the test reads them through the class.
        Robolectric.buildActivity(OpenPostDetailsActivity.class, open).setup();
        // Item 8 is near the end of the 10 loaded posts, which makes the viewer fetch the next
        // page and bring the total to 12.
        OpenPostDetailsActivity.viewPager.setCurrentItem(8, false);
        waitFor("the author's second page", () -> OpenPostDetailsActivity.posts.size() == 12);
        // Index 10 is the first post of the second page, and its user_id must still be the
        // author's, 2.
        assertEquals("2", OpenPostDetailsActivity.posts.get(10).getString("user_id"));
    }

    /** On the user's own post the second page is their own profile (MyProfileFragment), without a follow button. */
    @Test
    public void ownPostShowsOwnProfile() throws Exception {
        // Position 0 is a post by user 1, the signed-in user, so the second page is a FeedFragment
        // rather than a UserInfoFragment.
        OpenPostDetailsActivity viewer = PostViewerTest.openViewer(0);
        Fragment page = openProfile(viewer);
        assertTrue(page instanceof FeedFragment);
        FeedFragment own = (FeedFragment) page;
        waitFor("the user's own posts", () -> own.posts.size() == 5);
        assertEquals("Asha", text(own.getView(), R.id.tv_name));
        assertEquals(View.GONE, own.getView().findViewById(R.id.tv_follow).getVisibility());
        // With the own profile shown, SocialApi.defaultTab reads "profile".
        assertEquals("profile", SocialApi.defaultTab);

        // Two neighbouring posts removed on another screen both leave the page when the viewer comes back.
        String fourth = own.posts.get(3).getString("id");
        // The viewer is paused and stopped as if another screen covered it; posts 1 and 2 are put
        // in cachedItems as the removed ones, and restarting the viewer makes the page drop them.
        PostViewerTest.viewerController.pause().stop();
        SocialApi.cachedItems.add(own.posts.get(1));
        SocialApi.cachedItems.add(own.posts.get(2));
        PostViewerTest.viewerController.restart().start().resume();
        // The wait idles the looper 100 ms at a time so the posted removals run; five posts less
        // two leaves three, and the old fourth post at index 3 moves to index 1.
        waitFor("the removals", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return own.posts.size() == 3;
        });
        assertEquals(fourth, own.posts.get(1).getString("id"));

        // Paging on in the viewer lets the page holding the user's own profile go.
        OpenPostDetailsActivity.viewPager.setCurrentItem(2, false);
        // Idling lets the outer pager drop pages away from item 2; the own profile fragment must
        // then be neither added nor holding its activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the own profile page is gone", !own.isAdded() && own.getActivity() == null);
    }

    /** A later page of the author's posts that fails hides its spinner, keeps the list and comes with the next scroll. */
    @Test
    public void aFailedLaterPageComesWithTheNextScroll() throws Exception {
        UserInfoFragment profile = (UserInfoFragment) openProfile(PostViewerTest.openViewer(5));
        waitFor("the author's first page", () -> profile.posts.size() == 10 && profile.postsRecycler.getChildCount() > 0);
        // The listener fires when any request on the Volley queue finishes, success or error, so
        // once the server is stopped it marks the failed page request.
        AtomicBoolean failed = new AtomicBoolean();
        VolleySingleton.getInstance(profile.activity).getRequestQueue().addRequestFinishedListener(r -> failed.set(true));
        StandInServer.stop();
        try {
            // Position 9 is the last of the 10 loaded posts, and reaching it asks for the second
            // page.
            profile.postsRecycler.scrollToPosition(9);
            waitFor("the second page to fail", failed::get);
            // After the failure the spinner is hidden and the first 10 posts stay in the list.
            assertEquals(View.GONE, profile.dataProgress.getVisibility());
            assertEquals(10, profile.posts.size());
        } finally {
            // The server is started again even if an assertion failed, so the lines below and
            // later tests can reach it.
            StandInServer.start(8383);
        }
        // Scrolling back to 0 and down to 9 again asks for page two once more; with the server
        // back it succeeds and the list reaches 12.
        profile.postsRecycler.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        profile.postsRecycler.scrollToPosition(9);
        waitFor("the second page", () -> profile.posts.size() == 12);
    }
}
