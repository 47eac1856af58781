package app.ads2;

import com.AlnoLix.statussaver.status.SplashActivity;

/**
 * Wraps openMainActivity so it can be passed where a Runnable is expected.
 */
public class NavigateToMainRunnable implements Runnable {
    public final SplashActivity activity;

    public NavigateToMainRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity.openMainActivity(activity);
    }
}
