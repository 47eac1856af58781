package com.AlnoLix.statussaver.status.adclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.AlnoLix.statussaver.status.util.AppController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** AppController's AppOpenManager: it loads an app-open ad when the process comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    private static long loads() {
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(l -> l.msg.equals("Can not show ad.")).count();
    }

    @Test
    public void loadsOnTheProcessFirstStartAndWithNoActivityCurrent() {
        AppController app = AppController.getInstance();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_is_app_open_ad_show", "true").commit();
        // The host's part: Android installs the manifest's lifecycle-process provider, Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, loads());

        // A manager started while the process is in the foreground hears ON_START at once, with no
        // activity current to it.
        new AppOpenManager(app);
        assertEquals(2, loads());

        // Leaves the process in the background for the tests after this one.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
