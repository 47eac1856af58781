// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): the Player interface, with
// only the playback states and the listener callback that the project uses.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Receives the player's state changes on the main thread. */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
