/*
 * Robolectric tests for the saved page, reached through MainActivity's bottom bar. Each test
 * writes small files with set ages into two folders (Pictures/Status Saver and Status Saver at the
 * storage root), launches the activity, waits until every listed file has a bound row, then drives
 * taps, long presses, dialogs and action-mode items. The tests assert on the page's files list,
 * its selection state, started intents, toasts and what is left on disk. CompletingMediaScanner
 * replaces the media scanner so that multi-file shares can be checked against content Uris. setUp
 * grants storage access and creates the folders before each launch, and tearDown undoes the
 * StrictMode policy that one test installs.
 */
package app.mystatus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.ZoomImageVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.social.SocialApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedStoryFragmentTest.CompletingMediaScanner.class)
public class SavedStoryFragmentTest {

    /** The host's media scanner: Robolectric's records the scan; the device's also reports it done, with the file's content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // A new Handler for each path, each posted in path order, so completions arrive in
                // the order the paths were given.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.parse("content://media/external/file" + path)));
            }
        }
    }

    /**
     * Folder the page lists as its download folder; appFolder is a second folder whose files are
     * merged into the same list.
     */
    private File downloads;
    private File appFolder;
    /**
     * Taken once per test, so the ages passed to make all count back from the same instant.
     */
    private long now;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any launch; the page lists files only when it may read storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Status Saver");
        appFolder = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        downloads.mkdirs();
        appFolder.mkdirs();
        // The device has WhatsApp, so its status folder exists (the statuses page watches it).
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        // The multi-select test calls StrictMode.initVmDefaults, and that VM policy would stay in
        // force for the tests that follow unless it is reset here.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /**
     * Writes three bytes and sets the modification time to now minus ageMs, so a smaller age sorts
     * earlier in the newest-first list. Ages 30000, 20000 and 10000 give the order new, mid, old.
     */
    private File make(File dir, String name, long ageMs) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        f.setLastModified(now - ageMs);
        return f;
    }

    /**
     * Polls for up to ten seconds of wall time. Each round advances the main looper by 20 ms of
     * simulated time and also sleeps 20 ms of real time, so both posted main-thread work and
     * background threads get to run. The final assert fails with a fixed message if the condition
     * never held.
     */
    private static void loopUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Launches the main screen and goes to the saved page with the bottom bar, as a user does. */
    private SavedStoryFragment openSavedPage(MainActivity activity) throws Exception {
        // Selecting the item runs the activity's own navigation handler, which puts the saved page
        // into the fragment manager.
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_video);
        SavedStoryFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedStoryFragment) page = (SavedStoryFragment) f;
        }
        assertNotNull(page);
        final SavedStoryFragment saved = page;
        // Waits for the adapter and for one child per file, so later getChildAt(i) calls match
        // list position i.
        loopUntil(() -> saved.adapter != null && saved.recyclerView.getChildCount() == saved.files.size());
        return saved;
    }

    /**
     * Casts each item to File; any item of another type would throw ClassCastException.
     */
    private static List<String> names(List<Object> files) {
        String[] n = new String[files.size()];
        for (int i = 0; i < n.length; i++) n[i] = ((File) files.get(i)).getName();
        return Arrays.asList(n);
    }

    @Test
    public void savedPageListsNewestFirstOpensSharesAndDeletes() throws Exception {
        // The three files span both folders and have distinct ages, so the asserted order shows
        // that the list is merged and sorted across folders.
        File old = make(downloads, "old.jpg", 30_000);
        make(appFolder, "mid.png", 20_000);
        make(downloads, "new.mp4", 10_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedStoryFragment page = openSavedPage(activity);
        assertEquals(Arrays.asList("new.mp4", "mid.png", "old.jpg"), names(page.files));
        // The video gets the video row, the pictures the picture row.
        assertNotNull(page.recyclerView.getChildAt(0).findViewById(R.id.videoview));
        assertNull(page.recyclerView.getChildAt(1).findViewById(R.id.videoview));

        // A tap on a row opens the viewer with that file, after the interstitial step.
        page.recyclerView.getChildAt(1).findViewById(R.id.main_img).performClick();
        // Polled rather than checked at once, because the start happens only after the
        // interstitial step completes.
        loopUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageVideo.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(appFolder, "mid.png").getPath(), viewer.getStringExtra("Filelist"));

        // The row's share button hands the file on.
        page.recyclerView.getChildAt(0).findViewById(R.id.iv_share).performClick();
        loopUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());

        // The row's delete button asks, then deletes the file.
        page.recyclerView.getChildAt(2).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the file and list checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertEquals(Arrays.asList("new.mp4", "mid.png"), names(page.files));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Aims at the child's centre in list coordinates, since getLeft and getTop are relative to the
     * list. The caller passes the same downTime for DOWN and UP so they form one gesture, and the
     * event is recycled once dispatched.
     */
    private static void press(View child, RecyclerView list, int action, long downTime) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void longPressSelectsThenTapsToggleAndActionsDeleteAndShare() throws Exception {
        File a = make(downloads, "a.jpg", 30_000);
        File b = make(downloads, "b.jpg", 20_000);
        File c = make(downloads, "c.mp4", 10_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedStoryFragment page = openSavedPage(activity);
        RecyclerView list = page.recyclerView;

        // Long press on the second row: selection mode starts with that row selected.
        long down = SystemClock.uptimeMillis();
        // DOWN, then idle past the long-press timeout so the long-press callback fires, then UP
        // with the same down time.
        press(list.getChildAt(1), list, MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        press(list.getChildAt(1), list, MotionEvent.ACTION_UP, down);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.actionMode);
        // selectedPositions holds adapter positions in the order they were selected.
        assertEquals(Arrays.asList(1), page.selectedPositions);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.selet).getVisibility());

        // Later taps toggle rows in and out.
        list.getChildAt(0).findViewById(R.id.main_img).performClick();
        list.getChildAt(2).findViewById(R.id.main_img).performClick();
        list.getChildAt(2).findViewById(R.id.main_img).performClick();
        assertEquals(Arrays.asList(1, 0), page.selectedPositions);
        assertEquals("2", page.actionMode.getTitle());

        // Share hands both files on, as content Uris: the device's policy for the app's target SDK
        // lets no file Uri leave the app.
        StrictMode.initVmDefaults(activity.getApplicationInfo());
        // The item is delivered through the callback the page registered, as a toolbar tap would.
        page.actionCallback.onActionItemClicked(page.actionMode, page.actionMode.getMenu().findItem(R.id.sharem));
        loopUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        // The selection [1, 0] is b.jpg then c.mp4 in the c, b, a order, and the Uris follow the
        // selection order. They are the Uris reported by CompletingMediaScanner.
        assertEquals(Arrays.asList(Uri.parse("content://media/external/file" + b.getPath()), Uri.parse("content://media/external/file" + c.getPath())),
                shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Sharing also ends the selection mode.
        assertNull(page.actionMode);

        // Select again, delete after the confirm: both files go, the list reloads.
        down = SystemClock.uptimeMillis();
        // A new selection: a long press on row 0 (c.mp4) and a tap on row 2 (a.jpg), which leaves
        // b.jpg unselected.
        press(list.getChildAt(0), list, MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        press(list.getChildAt(0), list, MotionEvent.ACTION_UP, down);
        list.getChildAt(2).findViewById(R.id.main_img).performClick();
        page.actionCallback.onActionItemClicked(page.actionMode, page.actionMode.getMenu().findItem(R.id.delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled because the deletion and reload finish after the dialog click.
        loopUntil(() -> page.files.size() == 1);
        assertFalse(c.exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList("b.jpg"), names(page.files));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenFolderBecomesTheDownloadFolderAndIsListed() throws Exception {
        // kept.jpg (10000 ms old) sits in appFolder, before.jpg (5000) in the download folder, and
        // there.mp4 (20000) in a folder that is not listed yet.
        make(appFolder, "kept.jpg", 10_000);
        make(downloads, "before.jpg", 5_000);
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        chosen.mkdirs();
        make(chosen, "there.mp4", 20_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedStoryFragment page = openSavedPage(activity);
        // Only the two listed folders count: before.jpg is newer, so it comes first.
        assertEquals(Arrays.asList("before.jpg", "kept.jpg"), names(page.files));

        // Opens the folder picker, picks the "Chosen" entry by its label's index, then confirms
        // with the positive button.
        page.getView().findViewById(R.id.choose).performClick();
        ShadowAlertDialog root = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        int at = Arrays.asList(root.getItems()).indexOf("Chosen");
        root.clickOnItem(at);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the chosen folder replaces the download folder, before.jpg drops out and there.mp4
        // (20000) sorts after kept.jpg (10000).
        loopUntil(() -> page.files.size() == 2 && !names(page.files).contains("before.jpg"));
        assertEquals(Arrays.asList("kept.jpg", "there.mp4"), names(page.files));
        assertEquals(chosen.getAbsolutePath(), ((TextView) page.getView().findViewById(R.id.path)).getText().toString());

        // The next start keeps the chosen folder.
        SocialApi.downloadDirectory = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(chosen.getAbsolutePath(), SocialApi.downloadDirectory);
    }

    /** A file of no known type in the folder (a ".nomedia" marker) gets a row like the others. */
    @Test
    public void fileOfNoKnownTypeIsListed() throws Exception {
        make(downloads, "a.jpg", 20_000);
        make(downloads, ".nomedia", 10_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedStoryFragment page = openSavedPage(activity);
        // .nomedia is 10000 ms old and a.jpg 20000, so the marker comes first, sorted like any
        // other file.
        assertEquals(Arrays.asList(".nomedia", "a.jpg"), names(page.files));
    }

    @Test
    public void refreshMergesNewFilesInFrontAndDropsGoneOnes() throws Exception {
        File gone = make(downloads, "gone.jpg", 40_000);
        make(downloads, "stay.jpg", 30_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedStoryFragment page = openSavedPage(activity);
        assertEquals(Arrays.asList("stay.jpg", "gone.jpg"), names(page.files));

        // Between the first listing and the refresh, one file goes and one new file appears in
        // each folder.
        gone.delete();
        make(appFolder, "newer.jpg", 10_000);
        make(downloads, "newest.mp4", 1_000);
        // Called directly, as the pull gesture would call it.
        page.onRefresh();
        loopUntil(() -> page.files.size() == 3);
        assertEquals(Arrays.asList("newest.mp4", "newer.jpg", "stay.jpg"), names(page.files));
        // Checks that the adapter's count matches the reloaded list as well as the files field.
        assertEquals(3, page.recyclerView.getAdapter().getItemCount());
    }
}
