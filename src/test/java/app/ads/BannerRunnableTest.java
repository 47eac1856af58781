/*
 * Checks which banner BannerRunnable puts into a layout for each "ad_show_sequence" type and
 * all-banner counter, and what replaces it once the main looper has run the failed load. Each case
 * writes the prefs, runs a new runnable on a new layout, reads the first child before and after
 * idling, and checks the counter. With "key_is_ad_show" set to "false", no banner is added.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BannerRunnable's choice of banner, with the ad stand-ins (every load fails). */
@RunWith(RobolectricTestRunner.class)
public class BannerRunnableTest {

    /**
     * Looks only at the first child: an empty layout gives "", an AdMob AdView gives "A", and any
     * other view gives "F".
     */
    private static String network(LinearLayout layout) {
        if (layout.getChildCount() == 0) return "";
        return layout.getChildAt(0) instanceof com.google.android.gms.ads.AdView ? "A" : "F";
    }

    @Test
    public void picksTheBannerByTypeAndCounterWithTheFallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These are the activity's default SharedPreferences, which the cases below write and
        // read.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // type, all-banner counter, banner put in, banner after its load failed, counter after
        Object[][] cases = {
                {"1", 0L, "A", "A", 1L}, {"2", 0L, "F", "F", 1L}, {"3", 0L, "A", "F", 2L}, {"4", 0L, "F", "A", 2L},
                {"5", 0L, "A", "F", 2L}, {"5", 1L, "F", "A", 3L}, {"6", 0L, "A", "A", 1L}, {"6", 1L, "F", "F", 2L},
                {"7", 0L, "", "", 0L},
        };
        // Reading a row: type 5 at counter 1 puts in "F", swaps to "A" after idle(), and leaves
        // the counter two higher at 3. Type 6 at counters 0 and 1 alternates between "A" and "F"
        // with no swap and only one step up.
        for (Object[] c : cases) {
            String label = "type " + c[0] + " counter " + c[1];
            // commit() writes synchronously, so run() sees this case's values. The counter is
            // overwritten here, so no case depends on the one before.
            prefs.edit().putString("key_is_ad_show", "true").putString("ad_show_sequence", (String) c[0])
                    .putLong("key_ad_load_count_all_banner", (Long) c[1]).commit();
            LinearLayout layout = new LinearLayout(activity);
            // run() is called on the test thread, so the first assertion sees what it put in
            // before idle() delivers the failed load and any swap.
            new BannerRunnable(activity, layout, BannerAds.BannerType.BANNER_SMALL).run();
            assertEquals(label, c[2], network(layout));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(label, c[3], network(layout));
            assertEquals(label, c[4], prefs.getLong("key_ad_load_count_all_banner", 0));
        }

        prefs.edit().putString("key_is_ad_show", "false").commit();
        LinearLayout layout = new LinearLayout(activity);
        new BannerRunnable(activity, layout, BannerAds.BannerType.BANNER_SMALL).run();
        // No idle is needed here: with ads off, nothing is put in.
        assertEquals(0, layout.getChildCount());
    }
}
