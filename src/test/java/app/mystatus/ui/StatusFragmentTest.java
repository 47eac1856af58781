/*
 * Robolectric tests for the statuses page. setUp always creates the WhatsApp status folder, and
 * helpers write status files with set ages and content "status <name>" into any folder under the
 * storage root. Each test grants permissions, launches MainActivity, and finds the page and its
 * per-folder StatusFragment2 tabs by title. Helpers then drive touches, a pull gesture and
 * action-mode items, and poll the main looper until the grid's adapter items and bound cells
 * match. Assertions read the adapter's items, the tab's selection state, started intents, dialogs,
 * toasts, and files on disk.
 */
package app.mystatus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.Activity_Singlemedia;
import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LoadingDialog;
import app.main.MixedListAdapter;
import app.social.SocialApi;

/**
 * The statuses page as MainActivity shows it (its first page): the folder tabs, each a grid of its
 * folder's statuses newest first, the permission panel, pull to refresh, the WhatsApp button, a tap
 * that opens the viewer, and the multi-select actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatusViewerTest.MediaScanner.class)
public class StatusFragmentTest {

    /**
     * The application whose permissions, package manager and strings the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private File statuses;
    private long now;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        // Created in every test, so the WhatsApp tab always has a folder, even an empty one.
        statuses = new File(root, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        now = System.currentTimeMillis();
    }

    /**
     * Creates the folder if needed and writes "status <name>", so a saved copy can be compared
     * byte for byte. The modification time is set to now minus age, so age 0 is the newest.
     */
    private File status(File folder, String name, long age) throws IOException {
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("status " + name).getBytes());
        }
        f.setLastModified(now - age);
        return f;
    }

    /**
     * Left out of the permission test until the user allows access there.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails as soon as ten seconds have passed without the condition holding. Idles once more
     * after it holds, so work posted by the last step also runs.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume; the idle below runs the
        // fragment work it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static StatusFragment statusPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StatusFragment) return (StatusFragment) f;
        }
        throw new AssertionError("no statuses page");
    }

    /**
     * Matches each child fragment's title field; throws if no tab has that title.
     */
    private static StatusFragment2 tab(MainActivity activity, String title) {
        for (Fragment f : statusPage(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof StatusFragment2 && title.equals(((StatusFragment2) f).title)) return (StatusFragment2) f;
        }
        throw new AssertionError("no tab " + title);
    }

    private static List<String> tabTitles(StatusFragment page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.tabLayout.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" rather than failing.
            titles.add(String.valueOf(page.tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Waits until the grid shows these files, in this order, and fails with what it shows. */
    private static void assertGrid(StatusFragment2 tab, String... names) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!shown(tab).equals(List.of(names)) || tab.recyclerView.getChildCount() != names.length) {
            assertTrue("grid shows " + shown(tab) + " in " + tab.recyclerView.getChildCount() + " cells",
                    System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static List<String> shown(StatusFragment2 tab) {
        List<String> names = new ArrayList<>();
        if (tab.recyclerView.getAdapter() == null) return names;
        // Reads the adapter's items list directly and casts each to File, so the names reflect the
        // data, not the drawn cells.
        for (Object item : ((MixedListAdapter) tab.recyclerView.getAdapter()).items) {
            names.add(((File) item).getName());
        }
        return names;
    }

    private static void touch(RecyclerView rv, int position, boolean longPress) {
        // The position must be laid out on screen; otherwise the layout manager returns no view to
        // touch.
        View child = rv.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Idles 200 ms past the long-press timeout before UP, so the long press fires instead
            // of a click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long-press handling posted by the UP event.
        idle();
    }

    private static boolean marked(RecyclerView rv, int position) {
        // A cell counts as selected when its mark view is visible.
        return rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.selet).getVisibility() == View.VISIBLE;
    }

    @Test
    public void statusesPageShowsFolderTabsAndNewestFirstGrid() throws Exception {
        status(statuses, "old.jpg", 60_000);
        status(statuses, "new.mp4", 1_000);
        // The .nomedia file and the subfolder are in the status folder, but the grid below lists
        // only the two media files.
        status(statuses, ".nomedia", 0);
        new File(statuses, "folder").mkdirs();
        // A second existing status folder gives a second tab.
        status(new File(root, "WhatsApp Business/Media/.Statuses"), "biz.jpg", 0);
        grant();

        MainActivity activity = launch();
        StatusFragment page = statusPage(activity);
        assertEquals(List.of(SocialApi.whatsAppName, SocialApi.waBusinessName), tabTitles(page));
        StatusFragment2 tab = tab(activity, SocialApi.whatsAppName);
        assertGrid(tab, "new.mp4", "old.jpg");
        // Cell 0 is new.mp4, and its play icon is visible.
        assertEquals(View.VISIBLE, tab.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.pl_icon).getVisibility());
        assertEquals(View.GONE, tab.permissionLayout.getVisibility());

        // Pull to refresh: a status that arrived meanwhile shows on top.
        status(statuses, "newer.png", 0);
        pull(tab);
        assertGrid(tab, "newer.png", "new.mp4", "old.jpg");
        assertFalse(tab.swipeRefresh.isRefreshing());

        // The WhatsApp button opens WhatsApp.
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers a launcher activity for the package, so the button's launch intent resolves to
        // this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wa);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wa, launcher);
        page.getView().findViewById(R.id.wa).performClick();
        assertEquals(wa, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private static void pull(StatusFragment2 tab) throws Exception {
        View v = tab.swipeRefresh;
        float x = v.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN at y=10, MOVE in 20-pixel steps to y=600, then UP at 600: one long downward drag on
        // the refresh layout.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 600, 0));
        // The spinner's animation reports the refresh when it ends. Robolectric draws no frames,
        // so the test ends it as the last frame would.
        View spinner = tab.swipeRefresh.getChildAt(1);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        idle();
    }

    @Test
    public void tapOpensViewerAndLongPressSelectsForSaveShareDelete() throws Exception {
        File a = status(statuses, "a.jpg", 3_000);
        File b = status(statuses, "b.mp4", 2_000);
        File c = status(statuses, "c.jpg", 1_000);
        grant();
        // Interstitials on, as the splash stores them from the ad settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_is_ad_show", "true").putString("ad_show_sequence", "1").commit();
        MainActivity activity = launch();
        StatusFragment2 tab = tab(activity, SocialApi.whatsAppName);
        assertGrid(tab, "c.jpg", "b.mp4", "a.jpg");
        RecyclerView rv = tab.recyclerView;

        // A tap opens the viewer at that status, with the folder's paths, after the interstitial step
        // (the ad manager's progress dialog; no ad fills).
        touch(rv, 1, false);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The loading dialog from the interstitial step is the latest one and is already closed
        // when the viewer starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Singlemedia.class.getName(), open.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), open.getStringExtra("path"));
        assertEquals(1, open.getIntExtra("Position", -1));
        assertEquals(List.of(c.getAbsolutePath(), b.getAbsolutePath(), a.getAbsolutePath()), open.getStringArrayListExtra("filesls"));

        // A long press starts the selection; save copies the selected files into the download folder.
        touch(rv, 0, true);
        touch(rv, 2, false);
        assertNotNull(tab.actionMode);
        tab.selectionCallback.onActionItemClicked(tab.actionMode, tab.menu.findItem(R.id.downloadm));
        assertEquals("status c.jpg", read(new File(SocialApi.downloadDirectory, "c.jpg")));
        assertEquals("status a.jpg", read(new File(SocialApi.downloadDirectory, "a.jpg")));
        assertFalse(new File(SocialApi.downloadDirectory, "b.mp4").exists());
        assertEquals(app.getString(R.string.img_vid_saved), ShadowToast.getTextOfLatestToast());
        // Saving ends the selection mode.
        assertEquals(null, tab.actionMode);

        // Share hands the selected files on.
        touch(rv, 1, true);
        tab.selectionCallback.onActionItemClicked(tab.actionMode, tab.menu.findItem(R.id.sharem));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(List.of(Uri.fromFile(b)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Delete asks first; "no" keeps the files, "yes" deletes them and the grid follows.
        touch(rv, 0, true);
        touch(rv, 1, false);
        tab.selectionCallback.onActionItemClicked(tab.actionMode, tab.menu.findItem(R.id.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // After "no" the files stay and the mode stays, so delete is chosen again with the same
        // selection.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(c.exists() && b.exists());
        tab.selectionCallback.onActionItemClicked(tab.actionMode, tab.menu.findItem(R.id.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(c.exists() || b.exists());
        assertTrue(a.exists());
        assertGrid(tab, "a.jpg");
        assertEquals(app.getString(R.string.img_vid_deleted), ShadowToast.getTextOfLatestToast());

        // Deleting the last status empties the grid and shows the hint.
        touch(rv, 0, true);
        tab.selectionCallback.onActionItemClicked(tab.actionMode, tab.menu.findItem(R.id.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.exists());
        // No names given: waits for an empty grid before the hint is checked.
        assertGrid(tab);
        assertEquals(View.VISIBLE, tab.emptyHintLayout.getVisibility());
    }

    @Test
    public void permissionPanelAsksForStorageAndGoesOnceAllowed() throws Exception {
        // No grant here, so the tab shows the panel and sets no adapter.
        status(statuses, "a.jpg", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        StatusFragment2 tab = tab(activity, SocialApi.whatsAppName);
        assertEquals(View.VISIBLE, tab.permissionLayout.getVisibility());
        assertEquals(null, tab.recyclerView.getAdapter());

        // The panel's button asks for storage.
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        tab.getView().findViewById(R.id.grant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(before, request);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS),
                List.of(request.requestedPermissions));

        // The user allows it in the system's dialog; the app comes back to the front and lists.
        grant();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Pause then resume stands for the app coming back to the front, after which the tab lists
        // the folder.
        controller.pause().resume();
        assertGrid(tab, "a.jpg");
        assertEquals(View.GONE, tab.permissionLayout.getVisibility());
    }

    @Test
    public void oneTabPerExistingFolderEachListingItsOwnFolder() throws Exception {
        // Five more folder layouts, each holding one status, each expected to give its own tab.
        status(new File(root, "WhatsApp Business/Media/.Statuses"), "biz.jpg", 0);
        status(new File(root, "parallel_lite/0/WhatsApp/Media/.Statuses"), "lite.jpg", 0);
        status(new File(root, "parallel_intl/0/WhatsApp/Media/.Statuses"), "intl.jpg", 0);
        status(new File(root, "GBWhatsApp/Media/.Statuses"), "gb.jpg", 0);
        status(new File(root, "DualApp/WhatsApp/Media/.Statuses"), "dual.jpg", 0);
        grant();
        MainActivity activity = launch();

        // WhatsApp's tab comes first, then the others in the order asserted here.
        assertEquals(List.of(SocialApi.whatsAppName, SocialApi.waBusinessName, SocialApi.parallelLiteName,
                SocialApi.parallelLiteLabel, SocialApi.gbWhatsAppName, SocialApi.dualWhatsAppLabel),
                tabTitles(statusPage(activity)));
        assertGrid(tab(activity, SocialApi.waBusinessName), "biz.jpg");
        assertGrid(tab(activity, SocialApi.parallelLiteName), "lite.jpg");
        assertGrid(tab(activity, SocialApi.parallelLiteLabel), "intl.jpg");
        assertGrid(tab(activity, SocialApi.gbWhatsAppName), "gb.jpg");
        assertGrid(tab(activity, SocialApi.dualWhatsAppLabel), "dual.jpg");
        // WhatsApp's tab is always there; its empty folder shows the hint.
        StatusFragment2 wa = tab(activity, SocialApi.whatsAppName);
        // With its folder empty, the WhatsApp tab shows the hint and sets no adapter.
        waitFor(() -> wa.emptyHintLayout.getVisibility() == View.VISIBLE);
        assertEquals(null, wa.recyclerView.getAdapter());
    }

    @Test
    public void statusMovedIntoTheFolderIsMergedOnTopAndGoneOnesDropped() throws Exception {
        status(statuses, "b.jpg", 2_000);
        File c = status(statuses, "c.jpg", 3_000);
        grant();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StatusFragment2 tab = tab(activity, SocialApi.whatsAppName);
        // b.jpg is 2000 ms old and c.jpg 3000, so b.jpg comes first.
        assertGrid(tab, "b.jpg", "c.jpg");

        c.delete();
        status(statuses, "a.mp4", 1_000);
        // The system reports the move into the watched folder (Robolectric's observer reports none).
        Thread mover = new Thread(() -> tab.observer.onEvent(FileObserver.MOVED_TO, "a.mp4"));
        mover.start();
        mover.join();
        // The reload reads the folder again, so the deleted c.jpg is gone and a.mp4 is on top.
        assertGrid(tab, "a.mp4", "b.jpg");

        // A move reported once the user has left the app finds no screen to reload, and no crash.
        controller.pause().stop().destroy();
        // Delivered on the test thread after destroy; the test passes only if this throws nothing.
        tab.observer.onEvent(FileObserver.MOVED_TO, "d.jpg");
    }

    @Test
    public void savingAStatusThatIsGoneShowsTheErrorNotSaved() throws Exception {
        File a = status(statuses, "a.jpg", 1_000);
        grant();
        StatusFragment2 tab = tab(launch(), SocialApi.whatsAppName);
        assertGrid(tab, "a.jpg");
        // WhatsApp removes the expired status while the grid still lists it.
        touch(tab.recyclerView, 0, true);
        // The file is deleted after it was selected, so the save finds nothing to copy.
        a.delete();
        tab.selectionCallback.onActionItemClicked(tab.actionMode, tab.menu.findItem(R.id.downloadm));
        assertEquals(app.getString(R.string.retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionTogglesWithTapsAndEndsWhenTheTabIsLeft() throws Exception {
        status(statuses, "a.jpg", 3_000);
        status(statuses, "b.jpg", 2_000);
        status(statuses, "c.jpg", 1_000);
        status(new File(root, "GBWhatsApp/Media/.Statuses"), "gb.jpg", 0);
        grant();
        MainActivity activity = launch();
        StatusFragment2 tab = tab(activity, SocialApi.whatsAppName);
        assertGrid(tab, "c.jpg", "b.jpg", "a.jpg");
        RecyclerView rv = tab.recyclerView;

        touch(rv, 0, true);
        // The mode's title is the number of selected cells.
        assertEquals("1", String.valueOf(tab.actionMode.getTitle()));
        touch(rv, 2, false);
        assertEquals("2", String.valueOf(tab.actionMode.getTitle()));
        assertTrue(marked(rv, 0) && !marked(rv, 1) && marked(rv, 2));
        touch(rv, 0, false);
        assertEquals("1", String.valueOf(tab.actionMode.getTitle()));
        assertTrue(!marked(rv, 0) && marked(rv, 2));
        // Down to none selected, the mode stays and taps keep toggling instead of opening.
        touch(rv, 2, false);
        // At zero the title is empty, but the mode stays.
        assertEquals("", String.valueOf(tab.actionMode.getTitle()));
        touch(rv, 1, false);
        // Cell 1 was selected by the tap and no viewer was started.
        assertEquals(List.of(1), tab.selectedPositions);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Leaving the tab ends the selection and clears the marks.
        statusPage(activity).tabLayout.getTabAt(1).select();
        idle();
        assertEquals(null, tab.actionMode);
        assertFalse(marked(rv, 1));
    }

    private static String read(File f) throws IOException {
        // Decodes with the platform charset; the written content is plain ASCII.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
