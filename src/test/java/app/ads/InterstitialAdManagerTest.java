/*
 * Drives the InterstitialAdManager held by the AppController instance through show(). show()
 * writes the type and the all-interstitials counter, calls showAd, and drains the main looper. It
 * then rebuilds the order of network loads from the log lines under tag "_ad_config_". Because the
 * manager is shared, its admobAd and progressDialog carry over between calls in a test, and each
 * call resets the prefs and the finish count. The cases check the load order for each type, that
 * the callback runs exactly once, the counter afterwards, and that the dialog is closed. They also
 * check that the flow finishes at once with ads off or no network, and that a closed AdMob ad
 * moves the counters.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.AlnoLix.statussaver.status.util.AppController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.ads2.AdPrefs;

/** The interstitial flow of AppController's InterstitialAdManager, with the ad stand-ins (every load fails). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private Activity activity;
    private SharedPreferences prefs;
    private InterstitialAdManager manager;
    /**
     * Counts calls of the completion callback. show() sets it back to zero; the other tests keep
     * counting from whatever is already there.
     */
    private int finished;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The same manager object comes back from the application instance, so its state persists
        // across showAd calls.
        manager = AppController.getInstance().getComponent();
    }

    /** Runs one flow; returns the networks it loaded from, in order ("A" AdMob, "F" Facebook). */
    private String show(String type, long allInterCount) {
        prefs.edit().putString("key_is_ad_show", "true").putString("ad_show_sequence", type)
                .putLong("key_ad_load_count_all_inter", allInterCount).commit();
        // Clearing the log first means only this flow's load lines are counted.
        ShadowLog.clear();
        finished = 0;
        manager.showAd(activity, () -> finished++);
        // Runs the queued failed loads and their fallbacks, so the flow has ended before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> loads = new ArrayList<>();
        // Only messages with these prefixes count. For example, type 3 logs an AdMob load and then
        // a Facebook load, giving "AF".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("_ad_config_")) {
            if (item.msg.startsWith("LoadAdmob_inter_ad")) loads.add("A");
            if (item.msg.startsWith("LoadFb_inter_ad")) loads.add("F");
        }
        return String.join("", loads);
    }

    @Test
    public void picksTheNetworkByTypeAndCounterFallsBackAndAlwaysFinishes() {
        // type, all-interstitials counter before, loads, counter after
        Object[][] cases = {
                {"1", 0L, "A", 0L}, {"2", 0L, "F", 0L}, {"3", 0L, "AF", 0L}, {"4", 0L, "FA", 0L},
                {"5", 0L, "AF", 0L}, {"5", 1L, "FA", 1L}, {"6", 0L, "A", 1L}, {"6", 1L, "F", 2L},
                {"7", 0L, "", 0L},
        };
        // Unlike the banner counter, only type 6 moves this counter, by one per flow (1 → 2 at
        // counter 1). Type 5 reads it only to choose which network goes first.
        for (Object[] c : cases) {
            String label = "type " + c[0] + " counter " + c[1];
            assertEquals(label, c[2], show((String) c[0], (Long) c[1]));
            // Exactly one callback, even when every network has failed.
            assertEquals(label, 1, finished);
            assertEquals(label, c[3], prefs.getLong("key_ad_load_count_all_inter", 0));
            assertFalse(label, manager.progressDialog.isShowing());
        }
    }

    @Test
    public void finishesAtOnceWithAdsOffOrNoNetwork() {
        prefs.edit().putString("key_is_ad_show", "false").putString("ad_show_sequence", "1").commit();
        // No idle before the check: with ads off, the callback has run before showAd returns.
        manager.showAd(activity, () -> finished++);
        assertEquals(1, finished);

        prefs.edit().putString("key_is_ad_show", "true").commit();
        // With no active network, the flow finishes at once and leaves no progress dialog showing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.showAd(activity, () -> finished++);
        assertEquals(2, finished);
        assertFalse(manager.progressDialog.isShowing());
    }

    @Test
    public void aClosedAdMobAdCountsAndTheNextIdAndTypeRotate() {
        // Live mode with two AdMob interstitial ids, so the chosen id shows which way the counter
        // moves.
        prefs.edit().putString("key_is_live_mode", "true").putString("admob_inter", "i1,i2").commit();
        // Type 5 at counter 0 loads "AF", and both loads fail; finished is now 1 and the AdMob
        // counter is still 0, so the id is "i1".
        show("5", 0);
        assertEquals("i1", AdPrefs.getAdMobInterId(activity));

        // The close adds a second callback on top of the one from the failed flow, which is why
        // finished reaches 2.
        manager.admobAd.getAdListener().onAdClosed(); // as the SDK reports a shown ad's close
        assertEquals(2, finished);
        // The AdMob counter moves from 0 to 1, which selects the second stored id.
        assertEquals(1, prefs.getLong("key_ad_load_count_ad_mob_inter", 0));
        assertEquals("i2", AdPrefs.getAdMobInterId(activity));
        // The close also raised the all-interstitials counter from 0 to 1, and an odd value puts
        // Facebook first for type 5.
        assertEquals("FA", show("5", prefs.getLong("key_ad_load_count_all_inter", 0))); // type 5 now starts with Facebook
    }
}
