/*
 * Video lifecycle callback attached to custom-template video ads; its end handler only calls the
 * base class, and the loader argument is unused.
 */
package app.ads;

import com.google.android.gms.ads.VideoController;

public class VideoEndCallbackB extends VideoController.VideoLifecycleCallbacks {

    public VideoEndCallbackB(NativeAdLoader nativeAdLoader) {
    }


    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
