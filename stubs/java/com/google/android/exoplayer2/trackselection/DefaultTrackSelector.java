// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// A TrackSelector that keeps its TrackSelection.Factory and selects nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
