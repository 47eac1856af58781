package app.ads2;

import com.AlnoLix.statussaver.status.SplashActivity;

/**
 * Holds the splash activity it was created for.
 */
public class ConfigResponseListener implements g.c.e.b {
    public final SplashActivity activity;

    public ConfigResponseListener(SplashActivity activity) {
        this.activity = activity;
    }
}
