// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Base type handed to ExoPlayerFactory.newSimpleInstance; it selects nothing.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
