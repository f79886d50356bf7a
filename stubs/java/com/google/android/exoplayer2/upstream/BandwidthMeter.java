// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Type of what AdaptiveTrackSelection.Factory and DefaultDataSourceFactory accept; it measures nothing.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
