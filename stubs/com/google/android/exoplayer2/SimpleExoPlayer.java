// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SimpleExoPlayer, not served here): hands playback
// on to android.media.MediaPlayer and tells its listeners, on the thread that prepared it, STATE_BUFFERING
// while the media is being prepared, STATE_READY (3) once it can play, STATE_ENDED (4) when it has played
// through, and STATE_IDLE after an error. Only the members the project calls are here.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final String TAG = "SimpleExoPlayer";

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    private final Context context;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    protected SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Shows the video on the given surface (PlayerView hands its own surface here). */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(hasValidSurface() ? holder : null);
        }
    }

    /**
     * Reads the source's media into a new MediaPlayer. resetPosition starts it from 0; otherwise it
     * starts where the last seekTo put it. resetState has nothing to clear here.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseMediaPlayer();
        if (resetPosition) {
            positionMs = 0;
        }
        // Only a ProgressiveMediaSource is accepted, and any other MediaSource fails this cast
        // with ClassCastException; ExoPlayer prepares any MediaSource.
        ProgressiveMediaSource source = (ProgressiveMediaSource) mediaSource;
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(player -> {
            if (player != mediaPlayer) {
                return;
            }
            prepared = true;
            if (positionMs > 0) {
                player.seekTo((int) positionMs);
            }
            if (playWhenReady) {
                player.start();
            }
            setPlaybackState(STATE_READY);
        });
        mp.setOnCompletionListener(player -> {
            if (player == mediaPlayer && prepared) {
                positionMs = player.getDuration();
                setPlaybackState(STATE_ENDED);
            }
        });
        // ExoPlayer also reports a failure through onPlayerError; here the error is only logged
        // and turned into STATE_IDLE.
        mp.setOnErrorListener((player, what, extra) -> {
            Log.w(TAG, "playback error " + what + "/" + extra + " for " + source.uri);
            if (player == mediaPlayer) {
                prepared = false;
                setPlaybackState(STATE_IDLE);
            }
            return true;
        });
        try {
            Map<String, String> headers = new HashMap<>();
            // Of the factory, only a DefaultHttpDataSourceFactory's user agent reaches the
            // request, as a header; MediaPlayer reads the media itself rather than going through
            // the factory as ExoPlayer does.
            if (source.dataSourceFactory instanceof DefaultHttpDataSourceFactory) {
                headers.put("User-Agent", ((DefaultHttpDataSourceFactory) source.dataSourceFactory).userAgent);
            }
            mp.setDataSource(context, source.uri, headers);
            if (hasValidSurface()) {
                mp.setDisplay(surfaceHolder);
            }
            setPlaybackState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + source.uri, e);
            setPlaybackState(STATE_IDLE);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * This is fixed at 0, where ExoPlayer returns the index of the window being played.
     */
    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getCurrentPosition() {
        if (prepared && playbackState == STATE_READY) {
            return mediaPlayer.getCurrentPosition();
        }
        return positionMs;
    }

    /**
     * windowIndex is ignored, while ExoPlayer seeks into that window of its timeline.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.positionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                setPlaybackState(STATE_READY);
            }
        }
    }

    public void release() {
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private boolean hasValidSurface() {
        return surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (prepared && playbackState == STATE_READY) {
                positionMs = mediaPlayer.getCurrentPosition();
            }
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            mp.release();
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
