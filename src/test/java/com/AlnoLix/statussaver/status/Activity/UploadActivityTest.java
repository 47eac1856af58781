/*
 * Robolectric tests of UploadActivity against StandInServer on port 8383. One test picks a picture
 * from the feed's upload button, sends it with a title and finds it first in the feed after a
 * refresh. The other checks that sending with no file, no signed-in user or no server leaves the
 * screen open with a failure message. Before each test the setup clears the feed's static search
 * flag, creates the WhatsApp status folder, grants the storage and accounts permissions and signs
 * in as user 1. pick and picture are package helpers that ProfileTest also calls.
 */
package com.AlnoLix.statussaver.status.Activity;

import static com.AlnoLix.statussaver.status.Activity.PostViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;

import app.mystatus.ui.MyStatusFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void signIn() {
        // A fresh process: no search is active on the feed.
        MyStatusFragment.isSearchActive = false;
        // The device has WhatsApp, so its status folder exists (the status page watches it), and
        // the user has granted the storage permission.
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        // apply writes to disk later but updates the in-memory preferences at once, so the
        // activity reads user 1 straight away.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("main_lang", "English").apply();
    }

    /**
     * Returns "" while the adapter has no items, so a wait can poll it before any post has loaded;
     * optString also gives "" for a post without a title.
     */
    private static String title(MyStatusFragment feed, int position) {
        return feed.postListAdapter.items.isEmpty() ? "" : feed.postListAdapter.items.get(position).optString("title");
    }

    /** Picks the file as the system's picker would hand it back. */
    static void pick(UploadActivity upload, File file) {
        // The pick button must start an ACTION_GET_CONTENT request for a result; the test answers
        // it with RESULT_OK and the file's Uri as the data, as a picker would.
        upload.pickButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Copies the PNG from stubs/server/data/media into the public Pictures folder as beach.png,
     * creating the folder first; Files.copy fails if that file already exists.
     */
    static File picture() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png");
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/data/media/p3.png"), file.toPath());
        return file;
    }

    @Test
    public void anUploadFromTheFeedShowsInTheFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the saver tab shows the feed; after idling, it is found among the activity's
        // fragments.
        main.findViewById(R.id.navigation_saver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyStatusFragment feed = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyStatusFragment) feed = (MyStatusFragment) f;
        }
        assertNotNull(feed);
        // An effectively final copy of feed, so the lambdas below can use it.
        MyStatusFragment page = feed;
        // The feed's first page holds 10 posts.
        waitFor("first page", () -> page.postListAdapter.getItemCount() == 10);

        // The upload button must start UploadActivity; the test builds that activity from the same
        // intent.
        feed.fb_upload.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), opened.getComponent().getClassName());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, opened).setup().get();
        pick(upload, picture());
        // The picked file's name is shown in fileText.
        assertEquals("beach.png", upload.fileText.getText().toString());
        upload.titleEdit.setText("Day at the beach");
        upload.sendButton.performClick();
        // The activity finishes once the upload succeeds, and its last toast is upload_done.
        waitFor("upload", upload::isFinishing);
        assertEquals(upload.getString(R.string.upload_done), ShadowToast.getTextOfLatestToast());

        // Back on the feed, a pull to refresh shows the new post first.
        feed.onRefresh();
        waitFor("the new post", () -> title(page, 0).equals("Day at the beach"));
        assertTrue(page.postListAdapter.items.get(0).getString("image").endsWith(".png"));
    }

    @Test
    public void noFileNoServerOrNoSignInPostsNothing() throws Exception {
        // With no file picked, send only toasts upload_no_file: no progress shown, the button
        // stays enabled and the screen stays open.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        upload.titleEdit.setText("Nothing picked");
        upload.sendButton.performClick();
        assertEquals(upload.getString(R.string.upload_no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upload.sendProgress.getVisibility());
        assertTrue(upload.sendButton.isEnabled());
        assertFalse(upload.isFinishing());

        // The server refuses an upload with no signed-in user, and cannot be reached when stopped:
        // the screen says the upload failed and stays.
        pick(upload, picture());
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "").apply();
        upload.sendButton.performClick();
        // Sending disables the button at once; it is enabled again when the request ends, which is
        // what the waits poll for.
        assertFalse(upload.sendButton.isEnabled());
        waitFor("refusal", upload.sendButton::isEnabled);
        assertEquals(upload.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        StandInServer.stop();
        try {
            // Clears the earlier failure toast, so the next check proves that a new one was shown.
            ShadowToast.reset();
            upload.sendButton.performClick();
            waitFor("error", upload.sendButton::isEnabled);
            assertEquals(upload.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, upload.sendProgress.getVisibility());
            assertFalse(upload.isFinishing());
        } finally {
            // The server is started again even if an assertion failed, so later tests still reach
            // it.
            StandInServer.start(8383);
        }
    }
}
