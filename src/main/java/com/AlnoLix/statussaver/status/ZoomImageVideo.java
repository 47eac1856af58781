/*
 * Opens a single media file passed in the intent, either playing it in a Jzvd video player or
 * showing it as a zoomable image loaded with Glide. The file extension of the "Filelist" extra
 * decides which view is used. A separate "image" extra can load another image into the same view,
 * or, when absent, sets a shared placeholder bitmap. Any playing video is released when the
 * activity is destroyed.
 */
package com.AlnoLix.statussaver.status;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.social.SocialApi;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.AlnoLix.statussaver.status.util.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

@SuppressWarnings("FieldCanBeLocal")
public class ZoomImageVideo extends AppCompatActivity {

    public JzvdStd videoPlayer;

    public SharedPreferences preferences;

    public TouchImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image_video);
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        preferences.getBoolean(getString(R.string.purchase_key), false);
        videoPlayer = findViewById(R.id.jzplayer);
        Bundle b = new Bundle();
        b.putString("Page", "Detail Zoom");
        String filelist = getIntent().getStringExtra("Filelist");
        String uid = getIntent().getStringExtra("user_id");
        String img = getIntent().getStringExtra("image");
        Log.d("Data", "list Path-" + filelist);
        try {
            // getSupportActionBar returns null when the theme has no action bar. The resulting
            // exception is caught and only printed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout relativeLayout = findViewById(R.id.rl);
        imageView = findViewById(R.id.image_zoom);

        // Fullscreen playback stays portrait.
        // These are static fields and affect every player in the app from here on.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        if (filelist != null) {
            // The extension check is case-sensitive, so a name ending in ".MP4" goes to the image
            // branch.
            if (filelist.endsWith(".mp4") || filelist.endsWith(".3gp") || filelist.endsWith(".mkv")) {
                Log.d("ASD", "Arrived here---");
                videoPlayer.setVisibility(View.VISIBLE);
                // Sets up normal, non-fullscreen playback of the path with an empty title and
                // starts it at once.
                videoPlayer.setUp(filelist, "", Jzvd.SCREEN_NORMAL);
                videoPlayer.startVideo();

            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).asDrawable();
                // Any other path, including images with extensions not listed above, is handed to
                // Glide, which loads it asynchronously into the touch view.
                requestBuilder.load(filelist);
                requestBuilder.into(imageView);
            }
        }

        // The placeholder is set whenever "image" is missing, even after a Filelist image load was
        // started above. An "image" value with any other extension leaves the view as it is.
        if (img == null) {
            imageView.setImageBitmap(SocialApi.placeholderBitmap);
        } else if (img.endsWith(".jpg") || img.endsWith(".png") || img.endsWith(".gif")) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).asDrawable();
            requestBuilder.load(img);
            requestBuilder.into(imageView);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player so playback does not continue after the screen closes.
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home is handled like back, and the item is still passed on to super afterwards
            // because no value is returned here.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
