// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// A BandwidthMeter that measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
