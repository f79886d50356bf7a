// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Only its nested Factory type is used, as the argument of DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
