// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Wraps another source to be played in a loop; it only holds the wrapped source.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {

    /** The wrapped source. */
    public final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }
}
