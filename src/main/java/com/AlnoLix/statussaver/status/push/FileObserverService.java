/*
 * Runs as a foreground service that watches a fixed status folder under external storage for files
 * moved into it. It counts each such file as a video or an image, may copy it to the download
 * directory, and every 10000 ms refreshes its ongoing notification with the totals. onStartCommand
 * starts or stops this work by intent action. StatusFileObserver writes lastFileName and the
 * static counters on the observer's thread, and NotificationRunnable reads them and clears
 * lastFileName on the handler's thread, so those shared fields are volatile. When the "service"
 * preference is "on", onDestroy and onTaskRemoved register RestartReceiver and broadcast
 * "RestartService".
 */
package com.AlnoLix.statussaver.status.push;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.social.SocialApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileObserverService extends Service {
    /**
     * Static totals, incremented once per moved-in file and never reset in this class, so the
     * notification shows a count that keeps growing while the process lives.
     */
    public static volatile int videoCount;
    public static volatile int imageCount;
    public SharedPreferences prefs;
    public RestartReceiver restartReceiver;
    public NotificationManager notificationManager;
    public FileObserver observer;
    /**
     * Bound to the thread that constructs the service, so NotificationRunnable runs there and not
     * on the observer's thread.
     */
    public final Handler handler = new Handler();

    /**
     * Non-null means a file arrived since the last refresh; the runnable builds a notification
     * only then and resets this to null.
     */
    public volatile String lastFileName = null;

    public FileObserverService() {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ASDD", "-----serivece started");
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // After a START_STICKY restart the intent is null, and then nothing is started or stopped.
        if (intent != null) {
            String action = intent.getAction();

            if (action.equals("foregroundservice.action.startforeground")) {
                Log.v("tagsa", "service on1");
                // The folder is watched only with read permission; the polling loop and the
                // foreground notification below start either way.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Stops any earlier watcher so that a repeated start action leaves one active
                    // observer.
                    if (observer != null) {
                        observer.stopWatching();
                    }
                    observer = new StatusFileObserver(path + "/WhatsApp/Media/.Statuses");

                    if (observer != null) {
                        observer.startWatching();
                    }
                }

                // Starts a 10000 ms polling loop that updates the foreground notification when new
                // files have appeared; a repeated start replaces the running loop.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new NotificationRunnable(handler), 10000);

                // Below API 26 this builder, without a channel, is used; from API 26 on, the
                // "notify_001" channel is created and a builder bound to it takes its place.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(FileObserverService.this, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "notify_001";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.channel_title_notify), NotificationManager.IMPORTANCE_DEFAULT);
                    // No channel sound, plus defaults cleared below, keep the ongoing notification
                    // quiet.
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);

                    builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                }
                builder.setSmallIcon(R.drawable.ic_noty, 1);


                // Tapping opens MainActivity with the extra "buzz"; CLEAR_TOP with SINGLE_TOP
                // brings back an existing MainActivity, removing activities above it, instead of
                // starting another.
                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle b = new Bundle();
                b.putString("buzz", "buzz");
                notificationIntent.putExtras(b);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
                builder.setContentTitle(getString(R.string.notify_title));
                builder.setContentText(getString(R.string.you_notify_new_status));
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = 0;
                // NotificationRunnable also uses id 101, so its later startForeground calls
                // replace this notification instead of adding one.
                startForeground(101, notification);
            } else if (action.equals("foregroundservice.action.stopforeground")) {
                // The receiver is registered only in onDestroy or onTaskRemoved; unregistering it
                // when it was not registered throws, which is ignored.
                try {
                    unregisterReceiver(restartReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Removes the notification and ends the service, which leads to onDestroy and its
                // restart check.
                stopForeground(true);
                stopSelf();
            }
        }
        // Asks the system to recreate the service after it is killed, and then it delivers a null
        // intent.
        return START_STICKY;
    }

    /**
     * Creates the parent folders and the target file first, then copies all of src into dst;
     * failures to open or copy are dropped without notice; an opened source is closed.
     */
    public void copyFile(File src, File dst) {

        // dst must have a parent path; mkdirs creates every missing level of it.
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileChannel inChannel = null;
        FileChannel outChannel;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();

            try {
                // Copies from position 0 up to the size the source has at this moment; bytes
                // appended later are left out.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
            } catch (Throwable th) {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }

        } catch (Exception e) {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One receiver per service instance, so the one that onDestroy or onTaskRemoved registers
        // is the same object the stop action unregisters.
        restartReceiver = new RestartReceiver();
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending NotificationRunnable so it stops posting itself again once the
        // service is gone.
        handler.removeCallbacksAndMessages(null);
        if (observer != null) {
            observer.stopWatching();
        }
        // With the default "off", a restart happens only after something has stored "on" under
        // "service".
        if (prefs.getString("service", "off").equals("on")) {
            registerReceiver(restartReceiver, new IntentFilter("RestartService"));
            sendBroadcast(new Intent("RestartService"));
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (prefs.getString("service", "off").equals("on")) {
            registerReceiver(restartReceiver, new IntentFilter("RestartService"));
            sendBroadcast(new Intent("RestartService"));
        }
    }

    /**
     * Watches one directory; onEvent runs on the observer's own thread, with path relative to that
     * directory.
     */
    public class StatusFileObserver extends FileObserver {
        public StatusFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            // path can be null for events on the watched directory itself; those are ignored.
            if (path != null) {
                Log.d("FILEOBSERVER_EVENT", "Event with id " + Integer.toHexString(event) + " happened " + path);

                // 0x80 is MOVED_TO: a new status file appeared
                if (event == FileObserver.MOVED_TO) {
                    lastFileName = path;

                    // Only the exact, case-sensitive ".mp4" suffix counts as video; "a.jpg" or
                    // "b.MP4" count as images.
                    if (path.endsWith(".mp4")) {
                        videoCount++;
                    } else {
                        imageCount++;
                    }

                    // The copy runs on the observer thread, so a large file delays the handling of
                    // later events; the double slash in the source path resolves to one separator
                    // in File.
                    if (prefs.getString("download", "no").equals("yes")) {
                        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File src = new File(storagePath + "//WhatsApp/Media/.Statuses/" + path);
                        File destination = new File(SocialApi.downloadDirectory + File.separator + path);
                        try {
                            copyFile(src, destination);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Posts itself again every 10000 ms on the given handler until its callbacks are removed, and
     * updates the notification only on runs where a file has arrived.
     */
    public class NotificationRunnable implements Runnable {
        public final Handler handler;

        public NotificationRunnable(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (lastFileName != null) {
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(getApplicationContext(), null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "notify_001";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.channel_title_notify), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setSound(null, null);
                    notificationChannel.setVibrationPattern(null);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder1 = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                }

                builder1.setContentTitle(getString(R.string.new_status_tit));

                // The title depends on which totals are non-zero: 3 images and 0 videos give "You
                // have 3 Image Status available.", and 2 images with 1 video give the combined
                // sentence.
                if (videoCount == 0 && imageCount != 0) {
                    builder1.setContentTitle("You have " + imageCount + " Image Status available.");
                } else if (videoCount != 0 && imageCount == 0) {
                    builder1.setContentTitle("You have " + videoCount + " Video Status available.");
                } else {
                    builder1.setContentTitle("You have " + imageCount + " Image and " + videoCount + " Video Status available.");
                }

                builder1.setSmallIcon(R.drawable.ic_noty, 1);

                Intent notificationIntent1 = new Intent(getApplicationContext(), MainActivity.class);

                Bundle b = new Bundle();
                b.putString("buzz", "buzz");

                notificationIntent1.putExtras(b);

                notificationIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent1 = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent1, 0);
                builder1.setContentIntent(pendingIntent1);
                Notification notification1 = builder1.build();
                notification1.flags |= Notification.FLAG_AUTO_CANCEL;
                notification1.defaults = 0;
                // The same id 101 replaces the foreground notification in place.
                startForeground(101, notification1);
                // Clearing it here means a file that arrives later sets it again and brings on the
                // next refresh.
                lastFileName = null;

            }

            // Posted after the check, so the loop goes on whether or not a refresh happened.
            handler.postDelayed(this, 10000);
        }
    }

}
