/*
 * In live mode, each AdPrefs id getter reads a comma list from the default prefs and picks the
 * entry given by its counter, wrapping past the end. For example, "i1,i2,i3" with an interstitial
 * counter of 4 wraps to index 1, "i2". A single-entry list such as "n1" returns that entry at any
 * count. When "key_is_live_mode" is missing or "false", the getters return the string resources'
 * ids even though lists are stored.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.AlnoLix.statussaver.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AdPrefs: stored ids in live mode, rotating by their counters; otherwise the ids of the string resources. */
@RunWith(RobolectricTestRunner.class)
public class AdPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same default prefs whose lists and counters AdPrefs reads.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Joins all six getters in a fixed order, so one comparison covers every id.
     */
    private String ids() {
        return String.join(" ", AdPrefs.getAdMobBannerId(context), AdPrefs.getAdMobInterId(context),
                AdPrefs.getFbBannerId(context), AdPrefs.getFbRectangleId(context), AdPrefs.getFbInterId(context),
                AdPrefs.getFbNativeId(context));
    }

    @Test
    public void liveModeRotatesTheStoredIdsByTheirCounters() {
        prefs.edit().putString("key_is_live_mode", "true").putString("admob_banner", "b1,b2")
                .putString("admob_inter", "i1,i2,i3").putString("fb_banner", "fb1,fb2").putString("fb_rectangle", "r1,r2")
                .putString("fb_inter", "fi1,fi2").putString("fb_native", "n1").commit();
        // With all counters at zero, each list gives its first entry.
        assertEquals("b1 i1 fb1 r1 fi1 n1", ids());

        AdPrefs.incrementAdMobBannerCount(context);
        AdPrefs.incrementFbBannerCount(context);
        AdPrefs.incrementFbRectangleCount(context);
        // The interstitial manager counts the closed interstitials under these keys.
        prefs.edit().putLong("key_ad_load_count_ad_mob_inter", 4).putLong("key_ad_load_count_fb_inter", 1).commit();
        // Counts of 1 move the two-entry lists to their second ids. The interstitial counter of 4
        // over three ids also gives the second, and the native id stays "n1".
        assertEquals("b2 i2 fb2 r2 fi2 n1", ids());

        AdPrefs.incrementAdMobBannerCount(context);
        // A count of 2 over two ids wraps back to the first.
        assertEquals("b1", AdPrefs.getAdMobBannerId(context));
    }

    @Test
    public void otherwiseTheIdsComeFromTheResources() {
        // The lists are stored but live mode is never set.
        prefs.edit().putString("admob_banner", "b1").putString("admob_inter", "i1").putString("fb_banner", "fb1")
                .putString("fb_rectangle", "r1").putString("fb_inter", "fi1").putString("fb_native", "n1").commit();
        String expected = String.join(" ", context.getString(R.string.google_banner_ad_id),
                context.getString(R.string.google_interstitial_ad_id), context.getString(R.string.fb_banner_id),
                context.getString(R.string.fb_rectangle_id), context.getString(R.string.fb_inter),
                context.getString(R.string.fb_native));
        assertEquals(expected, ids());
        // Setting it to "false" gives the same result as leaving it unset.
        prefs.edit().putString("key_is_live_mode", "false").commit();
        assertEquals(expected, ids());
    }
}
