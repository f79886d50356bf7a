// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Holds the user agent and bandwidth meter it was given; nothing is ever downloaded.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    private final String userAgent;
    private final BandwidthMeter bandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
