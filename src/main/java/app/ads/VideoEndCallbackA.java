/*
 * Video lifecycle callback whose end-of-video handler only calls the base class; the loader
 * argument is ignored.
 */
package app.ads;

import com.google.android.gms.ads.VideoController;

public class VideoEndCallbackA extends VideoController.VideoLifecycleCallbacks {

    public VideoEndCallbackA(NativeAdLoader nativeAdLoader) {
    }


    @Override
    public void onVideoEnd() {
        super.onVideoEnd();

    }
}
