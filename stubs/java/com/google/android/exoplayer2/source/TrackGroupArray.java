// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Only a parameter type of ExoPlayer.EventListener.onTracksChanged; the stand-in player never creates one.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
