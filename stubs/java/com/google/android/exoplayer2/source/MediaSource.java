// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Marker for what SimpleExoPlayer.prepare accepts (ExtractorMediaSource, LoopingMediaSource).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
