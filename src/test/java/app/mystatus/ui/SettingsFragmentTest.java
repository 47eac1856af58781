/*
 * Robolectric tests for the settings page. openSettings creates the WhatsApp status folder, grants
 * storage access, launches MainActivity and switches to the settings tab; it stores the activity
 * in a field that nextStarted reads, so it must run first, and calling it again replaces that
 * activity. The first test drives the chat buttons, cache clearing, link rows, sharing, the
 * service switch and the ads switch, and checks started intents, services, preferences and toasts.
 * The second test runs the phone-number checks on both chat buttons.
 */
package app.mystatus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.push.FileObserverService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;

    /** Launches the main screen and goes to the settings page with the bottom bar, as a user does. */
    private SettingsFragment openSettings() {
        // The device has WhatsApp, so its status folder exists (the statuses page watches it).
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        // Idles so the fragment transaction started by the bottom bar commits before the fragments
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) return (SettingsFragment) f;
        }
        throw new AssertionError("no settings page");
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsOpenChatsClearCacheStartLinksAndSwitchTheService() throws Exception {
        SettingsFragment page = openSettings();
        View v = page.getView();
        ShadowApplication app = shadowOf(activity.getApplication());

        // The device's country (US) is preselected: +1 goes before the number.
        page.phoneInput.setText("2025550123");
        v.findViewById(R.id.button).performClick();
        Intent chat = nextStarted();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("12025550123@s.whatsapp.net", chat.getStringExtra("jid"));
        v.findViewById(R.id.buttonB).performClick();
        Intent business = nextStarted();
        assertEquals("com.whatsapp.w4b", business.getComponent().getPackageName());
        assertEquals("12025550123@s.whatsapp.net", business.getStringExtra("jid"));

        // The file sits in a subfolder of the cache dir, so the assert shows that clearing also
        // removes nested files.
        File cached = new File(activity.getCacheDir(), "thumbs/a.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        v.findViewById(R.id.lin_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        // Each link row starts an activity, and its data string is compared with the address it
        // should open.
        v.findViewById(R.id.priv).performClick();
        assertEquals("https://example.com/privacy", nextStarted().getDataString());
        v.findViewById(R.id.rate_bt).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), nextStarted().getDataString());
        v.findViewById(R.id.share_bt).performClick();
        // Sharing starts a chooser; the send intent inside it carries text ending with the app's
        // package name.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        // The switch stores its state as "on" or "off" under "service" in the private preferences
        // file named after the package.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        page.serviceSwitch.performClick();
        assertEquals("on", prefs.getString("service", null));
        // The shadow application records started and stopped services, so the switch can be
        // checked without running the service.
        Intent started = app.getNextStartedService();
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());
        assertEquals("foregroundservice.action.startforeground", started.getAction());
        page.serviceSwitch.performClick();
        assertEquals("off", prefs.getString("service", null));
        assertEquals(FileObserverService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        // The ads switch keeps its choice for the next time the page opens.
        page.adsSwitch.performClick();
        // openSettings launches a new activity, so a checked switch there must come from stored
        // state.
        assertTrue(openSettings().adsSwitch.isChecked());
    }

    @Test
    public void phoneNumberChecksShowTheirErrorsAndOpenNoChat() {
        SettingsFragment page = openSettings();
        // The same three checks run for the normal and the business chat button.
        for (int button : new int[]{R.id.button, R.id.buttonB}) {
            // Clears the error left by the previous round, so each assert sees a fresh one.
            page.phoneInput.setError(null);
            page.phoneInput.setText("");
            page.getView().findViewById(button).performClick();
            assertEquals("Enter a phone number", page.phoneInput.getError().toString());
            assertNull(nextStarted());

            // Sixteen digits are rejected; the fifteen-digit case below passes, which puts the
            // limit at fifteen.
            page.phoneInput.setText("1234567890123456");
            page.getView().findViewById(button).performClick();
            assertEquals("The number is too long", page.phoneInput.getError().toString());
            assertNull(nextStarted());

            // Fifteen digits are still a number.
            page.phoneInput.setError(null);
            page.phoneInput.setText("123456789012345");
            page.getView().findViewById(button).performClick();
            assertNull(page.phoneInput.getError());
            assertNotNull(nextStarted());
        }

        // No country code captured: the toast, and no chat.
        page.countryCode = "";
        page.getView().findViewById(R.id.button).performClick();
        assertEquals("Select a country code", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
