/*
 * Robolectric tests that drive the status viewer the way a user reaches it. Each test first writes
 * status files into the external status folder, each with its own modification time. It then
 * launches the main activity, taps the first tile of the first tab and builds the viewer from the
 * intent that tap records. One test checks the video page, a swipe to the image page, the download
 * copy and dialog, and both share choosers. The other pinches and drags the zoomable image and
 * reads its matrix. Helpers synthesize touch events and idle the paused main looper so posted work
 * runs before each assertion.
 */
package app.mystatus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.Activity_Singlemedia;
import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.TouchImageView;

import cn.jzvd.Jzvd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import app.social.SocialApi;

/**
 * The status viewer as the statuses page opens it: swipe between statuses, an image in the
 * zoomable view, a video in the player, download, share and share to WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatusViewerTest.MediaScanner.class)
public class StatusViewerTest {

    /** The system's media scanner: reports each file scanned, here without indexing it (no content Uri). */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Completes each scan at once, calling the callback synchronously per path with a null
         * Uri, so code that waits on the scan goes on within the same click; a null callback is
         * skipped.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) callback.onScanCompleted(path, null);
            }
        }
    }

    /**
     * Under the paused looper, main-thread tasks run only when the test idles it, so every gesture
     * or click is followed by this call before its effects are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a small file whose bytes are "status " plus its name, dated age milliseconds in the
     * past; a larger age makes an older status.
     */
    private static File status(String name, long age) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // The return value is ignored, so a folder left by an earlier call is fine.
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("status " + name).getBytes());
        }
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /** Launches the app's main screen, taps the first status of the WhatsApp tab and opens the viewer it asks for. */
    private static Activity_Singlemedia openFirstStatus() throws Exception {
        // Granted before launch so the permission checks in the main activity and the status tab
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatusFragment2 tab = null;
        // Searches the child fragments of the first top-level fragment; if several match, the last
        // wins, and if none matches, tab stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof StatusFragment2 && ((StatusFragment2) f).tabIndex == 0) tab = (StatusFragment2) f;
        }
        RecyclerView rv = tab.recyclerView;
        // The tab's list may fill only after several looper passes and real time passing, so this
        // polls for up to ten seconds; if it stays empty, findViewByPosition returns null and the
        // tap throws.
        long end = System.currentTimeMillis() + 10_000;
        while (rv.getChildCount() == 0 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        View first = rv.getLayoutManager().findViewByPosition(0);
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a tap, not a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Robolectric records started activities instead of launching them, so the viewer is built
        // here from the popped intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the tap opened nothing", open);
        Activity_Singlemedia viewer = Robolectric.buildActivity(Activity_Singlemedia.class, open).setup().get();
        idle();
        return viewer;
    }

    private static SlideFragment page(Activity_Singlemedia viewer, int position) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // Matches on the fragment's own position field rather than on fragment order.
            if (f instanceof SlideFragment && ((SlideFragment) f).position == position) return (SlideFragment) f;
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Fast leftward fling: from 10 px inside the right edge, ten moves of 8% of the width each, 10
     * ms apart, then up at 10%; for a 1000 px pager that runs 990, 910 … 190 and lifts at 100.
     */
    private static void swipeLeft(View pager) {
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 10 - i * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
        idle();
    }

    @Test
    public void viewerPlaysTappedVideoSwipesToImageDownloadsAndShares() throws Exception {
        // Ages 1, 2 and 3 seconds; the asserts below expect clip at position 0 and photo at 1,
        // newest first.
        File clip = status("clip.mp4", 1_000);
        File photo = status("photo.jpg", 2_000);
        status("older.png", 3_000);
        Activity_Singlemedia viewer = openFirstStatus();

        // The tapped status, a video, starts in the player (Robolectric's player gets no surface, so
        // it stays preparing).
        assertEquals(0, viewer.viewPager.getCurrentItem());
        SlideFragment video = page(viewer, 0);
        assertEquals(View.VISIBLE, video.videoView.getVisibility());
        assertEquals(View.GONE, video.imageView.getVisibility());
        assertEquals(clip.getPath(), video.videoView.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.STATE_PREPARING, video.videoView.state);

        // A swipe shows the next status, an image, in the zoomable view; the video stops.
        swipeLeft(viewer.viewPager);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        SlideFragment image = page(viewer, 1);
        assertEquals(photo.getAbsolutePath(), image.path);
        assertEquals(View.VISIBLE, image.imageView.getVisibility());
        assertNotNull(image.imageView.getDrawable());
        assertEquals(View.GONE, image.videoView.getVisibility());
        // The page swiped away is checked too: its player has gone back to the normal state.
        assertEquals(Jzvd.STATE_NORMAL, video.videoView.state);

        // Download copies it into the download folder under a new name and shows the dialog.
        image.downloadButton.performClick();
        idle();
        // listFiles returns null for a missing folder, which fails on the next line; the count of
        // one assumes the folder held nothing before the click.
        File[] saved = new File(SocialApi.downloadDirectory).listFiles();
        assertEquals(1, saved.length);
        // The copy gets a new name but keeps the extension and every byte.
        assertNotEquals(photo.getName(), saved[0].getName());
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved[0].toPath()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.buttonOk));

        // Share and share to WhatsApp hand the file on.
        image.shareButton.performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // This intent must name the messaging app's package and carry the same file Uri.
        image.whatsAppButton.performClick();
        Intent whatsApp = chosen(viewer);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(Uri.fromFile(photo), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The intent handed to the chooser, which must be the only activity started. */
    private static Intent chosen(Activity_Singlemedia viewer) {
        // Pops the recorded chooser intent; the next pop must be null, so each button started
        // exactly one activity.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageZoomsBetweenOneAndThreeTimesAndPansOnlyWithinItself() throws Exception {
        status("photo.jpg", 0);
        // A single status, so it sits at position 0 and shows in the image view.
        TouchImageView view = page(openFirstStatus(), 0).imageView;
        // The fitted scale is the matrix scale before any gesture; zoom levels below are multiples
        // of it.
        float fitted = scaleOf(view);
        assertTrue(view.origWidth > 0);

        // Each pinch widens the span from 40 to 600 px, 15 times, yet the scale ends at 3, so it
        // is capped there.
        pinch(view, 40, 600);
        pinch(view, 40, 600);
        assertEquals(3f, view.saveScale, 0.001f);
        assertEquals(3 * fitted, scaleOf(view), 0.001f);

        // A drag far to the right stops where the image's left edge meets the view's.
        drag(view, 10, 300);
        drag(view, 10, 300);
        drag(view, 10, 300);
        assertEquals(0f, translationX(view), 0.5f);
        // Dragging left clamps where the scaled image's right edge meets the view's: viewWidth
        // minus three times origWidth, e.g. −960 when both are 480.
        drag(view, 300, 10);
        drag(view, 300, 10);
        drag(view, 300, 10);
        assertEquals(view.viewWidth - view.origWidth * 3, translationX(view), 0.5f);

        // Pinching in twice takes the scale down to its floor of 1, back to the fitted matrix.
        pinch(view, 600, 40);
        pinch(view, 600, 40);
        assertEquals(1f, view.saveScale, 0.001f);
        assertEquals(fitted, scaleOf(view), 0.001f);
    }

    private static float scaleOf(TouchImageView view) {
        // getValues fills nine entries in row-major order; MSCALE_X and MTRANS_X index into them.
        float[] m = new float[9];
        view.matrix.getValues(m);
        return m[android.graphics.Matrix.MSCALE_X];
    }

    private static float translationX(TouchImageView view) {
        float[] m = new float[9];
        view.matrix.getValues(m);
        return m[android.graphics.Matrix.MTRANS_X];
    }

    /**
     * One finger: down, a move to the midpoint, a move to the end and up, 10 ms apart.
     */
    private static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Two fingers on a horizontal line through the view's centre, from span to span apart. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_DOWN, cx, cy, fromSpan, 1));
        // The pointer index 1 is shifted into the action's index bits, telling the view that the
        // second finger went down.
        view.dispatchTouchEvent(event(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2));
        for (int i = 1; i <= 10; i++) {
            // The span moves linearly in ten steps; from 40 to 600 each step adds 56, giving 96,
            // 152 … 600.
            view.dispatchTouchEvent(event(down, 10 + i * 10, MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * i / 10, 2));
        }
        // The second finger lifts first, then the last one lifts with a plain ACTION_UP.
        view.dispatchTouchEvent(event(down, 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2));
        view.dispatchTouchEvent(event(down, 130, MotionEvent.ACTION_UP, cx, cy, toSpan, 1));
    }

    /**
     * Pointer 0 sits at cx − span/2 and pointer 1 at cx + span/2 on the same row, so the distance
     * between them equals span.
     */
    private static MotionEvent event(long down, long at, int action, float cx, float cy, float span, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Zero meta and button state, unit precision, device 0, no edge flags, a touchscreen
        // source and no flags.
        return MotionEvent.obtain(down, down + at, action, pointers, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
