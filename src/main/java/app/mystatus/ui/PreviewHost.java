/*
 * Receives the intent a status item wants to open and stores it on the saved-files fragment. It
 * then shows an interstitial through the app controller, whose close callback starts that intent.
 * If no controller instance exists, the intent is started at once.
 */
package app.mystatus.ui;

import android.content.Intent;
import android.util.Log;

import com.AlnoLix.statussaver.status.util.AppController;

import app.main.StatusAdapter;

public class PreviewHost implements StatusAdapter.ViewerCallback {

    private final SavedStoryFragment.FileLoadTask task;

    PreviewHost(SavedStoryFragment.FileLoadTask task) {
        this.task = task;
    }

    @Override
    public void onIntentReady(Intent intent) {
        task.outer.pendingIntent = intent;
        if (AppController.getInstance() != null) {
            Log.d(task.outer.logTag, "ShowAd:AppController not null ");
            AppController.getInstance().getComponent().showAd(task.outer.getActivity(), new AdCloseCallback(task.outer));
        } else {
            Log.d(task.outer.logTag, "ShowAd:AppController null");
            task.outer.startPendingActivity();
        }
    }
}
