// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DataSource, not served here): only its
// Factory type, which media source factories take.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
