/*
 * Opens ZoomImageVideo in Robolectric twice, first with a real 40×30 PNG and then with an empty
 * .mp4, and checks which of its two views each file ends up in. For the picture, the test has to
 * wait for Glide, which decodes on another thread, so it alternates main-looper idling with real
 * sleeps until a drawable appears. For the video, it checks that the JZVD player is shown, is the
 * current one, points at the file and is still preparing. Both files go in a "Status Saver" folder
 * under the emulated external storage, and the static placeholder bitmap is cleared first.
 */
package com.AlnoLix.statussaver.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.jzvd.Jzvd;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.social.SocialApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageVideoTest {

    private static ZoomImageVideo open(File file) {
        // As the saved page opens it: the file's path under "Filelist" and its position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomImageVideo.class)
                .putExtra("Position", 0).putExtra("Filelist", file.getPath());
        // setup() takes the activity through create, start and resume, so its views exist and the
        // intent's extras have been read before the test inspects them.
        return Robolectric.buildActivity(ZoomImageVideo.class, intent).setup().get();
    }

    @Test
    public void showsTheImageZoomableOrPlaysTheVideo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        dir.mkdirs();
        File image = new File(dir, "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);

        // A fresh process: no picture was tapped on the saved page before.
        SocialApi.placeholderBitmap = null;
        ZoomImageVideo viewer = open(image);
        // The deadline stops the loop after ten seconds, so a decode that never arrives ends in
        // the assertNotNull failure instead of a hang.
        long end = System.currentTimeMillis() + 10_000;
        // Glide decodes off the main thread, then sets the picture.
        while ((viewer.imageView.getDrawable() == null || viewer.imageView.getDrawable().getIntrinsicWidth() <= 0)
                && System.currentTimeMillis() < end) {
            // Idling runs what has been posted to the main thread, and the sleep gives Glide's
            // background thread real time to work; either one alone may never see the drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The next check compares 4×height with 3×width and allows a difference of up to 12, so
        // small rounding from fitting is tolerated. At the file's own 40×30 both sides come to
        // 120.
        assertNotNull(viewer.imageView.getDrawable());
        // Fitted to the view, keeping the picture's 4:3 shape.
        assertEquals(4 * viewer.imageView.getDrawable().getIntrinsicHeight(), 3 * viewer.imageView.getDrawable().getIntrinsicWidth(), 12);
        assertEquals(View.GONE, viewer.videoPlayer.getVisibility());

        File video = new File(dir, "clip.mp4");
        // The file is left empty, since the checks below look only at how the player is set up,
        // not at playback.
        assertTrue(video.createNewFile());
        ZoomImageVideo player = open(video);
        assertEquals(View.VISIBLE, player.videoPlayer.getVisibility());
        assertSame(player.videoPlayer, Jzvd.CURRENT_JZVD);
        assertEquals(video.getPath(), player.videoPlayer.jzDataSource.getCurrentUrl());
        // PREPARING means the player has been given the file and has started preparing it, not
        // that it is playing.
        assertEquals(Jzvd.STATE_PREPARING, player.videoPlayer.state);
    }
}
