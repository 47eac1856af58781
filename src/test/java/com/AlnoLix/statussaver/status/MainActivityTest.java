/*
 * Builds MainActivity fresh in each test with no server running, idles the main looper in 500 ms
 * steps so posted and delayed work runs, and writes the ad settings through ads before the
 * activity reads them. The exit-dialog case table checks which ad helper each sequence value
 * creates.
 */
package com.AlnoLix.statussaver.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.LoadingDialog;

/** The main screen: its pager and bottom bar, its options menu, and Back's interstitial and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // The device has WhatsApp, so its status folder exists (Robolectric's FileObserver needs it).
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
    }

    /**
     * commit writes synchronously, so the next Back reads the new values; the case-table test
     * rewrites them before each Back.
     */
    private static void ads(String show, String sequence) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_is_ad_show", show).putString("ad_show_sequence", sequence).commit();
    }

    /**
     * 500 ms of looper time is enough for delayed work, such as the interstitial load failing, to
     * run before the checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void bottomBarAndPagerStayInStepAndTheMenuShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Tapping the video tab moves the pager to page 2; the pager moves checked next must in
        // turn select the matching tab.
        activity.bottomNavigation.findViewById(R.id.navigation_video).performClick();
        idle();
        assertEquals(2, activity.viewPager.getCurrentItem());

        activity.viewPager.setCurrentItem(3); // a swipe to the last page
        idle();
        assertEquals(R.id.navigation_settings, activity.bottomNavigation.getSelectedItemId());
        activity.viewPager.setCurrentItem(1);
        idle();
        assertEquals(R.id.navigation_saver, activity.bottomNavigation.getSelectedItemId());

        // The toolbar is found by appcompat's action_bar id, and its menu must hold the
        // change-language item.
        Toolbar appBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(appBar.getMenu().findItem(R.id.nav_change_language));
    }

    @Test
    public void backRunsTheInterstitialThenTheExitDialogCancelsClosesAndExits() {
        // Ads on with sequence 1, so Back first loads an interstitial behind a LoadingDialog
        // before the exit dialog.
        ads("true", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog); // the interstitial loads
        idle(); // ... fails with no fill, and the flow goes on to the exit dialog
        Dialog exit = ShadowDialog.getLatestDialog();
        // exitDialog is one instance, shown again on each later Back.
        assertSame(activity.exitDialog, exit);
        assertTrue(exit.isShowing());
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.fl_ad_placeholder)).getChildCount()); // no ad fills

        // Cancel and close both dismiss the dialog and leave the activity running; only tv_exit
        // finishes it.
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        activity.onBackPressed();
        idle();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.iv_close).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        exit.findViewById(R.id.tv_exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogFillsItsSlotByTheSequenceWithTheFallbacksOf3And4() {
        // sequence, NativeAdLoader used, FbNativeAdLoader used
        Object[][] cases = {
                {"1", true, false}, {"3", true, true}, {"2", false, true}, {"4", true, true},
                {"5", false, true}, {"", false, true},
        };
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For example "3" creates both helpers, "1" only exitAdHelper, and "2", "5" and "" only
        // exitNativeAdHelper.
        for (Object[] c : cases) {
            ads("true", (String) c[0]);
            // Both helpers are nulled before each Back, so a non-null value proves this round
            // created it.
            activity.exitAdHelper = null;
            activity.exitNativeAdHelper = null;
            activity.onBackPressed();
            idle();
            assertTrue("sequence " + c[0], activity.exitDialog.isShowing());
            assertEquals("sequence " + c[0], c[1], activity.exitAdHelper != null);
            assertEquals("sequence " + c[0], c[2], activity.exitNativeAdHelper != null);
            // Cancel closes the dialog so the next round's Back opens it again.
            activity.exitDialog.findViewById(R.id.tv_cancel).performClick();
        }
    }
}
