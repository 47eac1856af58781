/*
 * Tests FileObserverService, which can be started either by the settings switch or by an intent
 * with the start action. It posts foreground notification 101, counts statuses moved into
 * WhatsApp's .Statuses folder, and after ten seconds retitles the notification with the counts.
 * When "download" is "yes", it also copies each status into SocialApi.downloadDirectory. The tests
 * create each move on disk themselves and then hand MOVED_TO to the observer by calling onEvent
 * directly. Time is advanced by idling the main looper. The static imageCount and videoCount are
 * shared by all tests, so setUp zeroes them.
 */
package com.AlnoLix.statussaver.status.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.mystatus.ui.SettingsFragment;
import app.social.SocialApi;

import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FileObserverServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private File statuses;
    private File incoming;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the preferences file the tests write "download" and "service" to before starting
        // the service.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Writing a file here first and then renaming it into .Statuses means a status arrives
        // whole, as a move, rather than being created in place.
        incoming = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/incoming");
        incoming.mkdirs();
        // The counts are kept for the life of the process; each test is a new one.
        FileObserverService.imageCount = 0;
        FileObserverService.videoCount = 0;
    }

    /** WhatsApp moves a received status into the folder; the kernel reports MOVED_TO with its name
     *  (Robolectric's FileObserver reports a move as CREATE, so the test hands the event on). */
    private void statusArrives(FileObserverService service, String name) throws Exception {
        File src = new File(incoming, name);
        Files.write(src.toPath(), name.getBytes());
        assertTrue(src.renameTo(new File(statuses, name)));
        // The event carries only the file's name, which is relative to the watched folder.
        service.observer.onEvent(FileObserver.MOVED_TO, name);
    }

    private static CharSequence title(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // If nothing is posted under the id, getNotification gives null and reading extras fails,
        // so this is called only after notification 101 exists.
        return shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    private static void tenSecondsPass() {
        // Runs every main-looper task due within ten seconds; the retitled notification shows up
        // only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void switchStartsTheServiceThatWatchesCountsNotifiesAndSaves() throws Exception {
        // Set to "yes" so that the arriving status is copied; the second test sets nothing and
        // shows that nothing is saved.
        prefs.edit().putString("download", "yes").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        // Runs the pending fragment transaction, so SettingsFragment is attached before the list
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) settings = (SettingsFragment) f;
        }
        // If the tab switch did not add the fragment, settings is still null here and the click
        // throws.
        settings.serviceSwitch.performClick();
        // Under Robolectric the switch only records the start request, so the test builds the
        // service from that recorded intent itself.
        Intent start = shadowOf(app).getNextStartedService();

        // The host starts the service with the switch's intent.
        ServiceController<FileObserverService> controller = Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1);
        FileObserverService service = controller.get();
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Watching for new statuses", title(101));

        statusArrives(service, "photo.jpg");
        tenSecondsPass();
        assertEquals("You have 1 Image Status available.", title(101));
        // The content check works because statusArrives writes each file's own name as its bytes.
        File saved = new File(SocialApi.downloadDirectory, "photo.jpg");
        assertArrayEquals("photo.jpg".getBytes(), Files.readAllBytes(saved.toPath()));

        // Switched off: the host stops it, and it does not come back.
        settings.serviceSwitch.performClick();
        assertEquals(FileObserverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopService is only recorded here, so the test runs the destroy itself.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Contrast destroyedWhileSwitchedOnItIsStartedAgain, where destroy queues a new start;
        // here none is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void countsMp4AsVideoAndTheRestAsImagesCopiesOnlyWhenAskedAndIgnoresOtherEvents() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), "Saved");
        // The folder does not exist yet, so if it is still missing later, no copy was made.
        SocialApi.downloadDirectory = downloads.getPath();
        Intent start = new Intent(app, FileObserverService.class).setAction("foregroundservice.action.startforeground");
        FileObserverService service = Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1).get();

        statusArrives(service, "clip.mp4");
        tenSecondsPass();
        assertEquals("You have 1 Video Status available.", title(101));

        // Worked count: a.jpg and b.gif are both moved in and both count as images, since anything
        // that is not .mp4 does. CREATE c.jpg and DELETE a.jpg are ignored. With the earlier
        // clip.mp4, that gives 2 images and 1 video, because counts add up across checks.
        statusArrives(service, "a.jpg");
        statusArrives(service, "b.gif");
        service.observer.onEvent(FileObserver.CREATE, "c.jpg");
        service.observer.onEvent(FileObserver.DELETE, "a.jpg");
        tenSecondsPass();
        assertEquals("You have 2 Image and 1 Video Status available.", title(101));
        // "download" is not "yes": nothing is saved.
        assertFalse(downloads.exists());

        // Nothing new: the notification stays as it was.
        tenSecondsPass();
        // With no new events, another ten seconds leaves the title as it was.
        assertEquals("You have 2 Image and 1 Video Status available.", title(101));
    }

    @Test
    public void destroyedWhileSwitchedOnItIsStartedAgain() {
        // "on" makes the service ask to be started again when it is destroyed.
        prefs.edit().putString("service", "on").apply();
        Intent start = new Intent(app, FileObserverService.class).setAction("foregroundservice.action.startforeground");
        Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1).destroy();
        // Runs whatever the destroy posted to the main looper before the started services are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(FileObserverService.class.getName(), again.getComponent().getClassName());
        assertEquals("foregroundservice.action.startforeground", again.getAction());
    }

    @Test
    public void theStopActionStopsItAndADestroyedServiceNotifiesNoMore() throws Exception {
        Intent start = new Intent(app, FileObserverService.class).setAction("foregroundservice.action.startforeground");
        ServiceController<FileObserverService> controller = Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1);
        // A second start command, with startId 2, carries the stop action to the same instance.
        controller.withIntent(new Intent(start).setAction("foregroundservice.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // This service is destroyed before anything arrives, yet its observer is still fed an
        // event afterwards.
        FileObserverService service = Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1).destroy().get();
        statusArrives(service, "late.jpg");
        tenSecondsPass();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After ten seconds, no notification 101 exists at all, so a destroyed service posts
        // nothing for a late status.
        assertNull(shadowOf(nm).getNotification(101));
    }
}
