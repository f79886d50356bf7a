// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Error type passed to ExoPlayer.EventListener.onPlayerError; the stand-in player never raises one.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    private ExoPlaybackException() {
    }
}
