// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Only a parameter type of VideoRendererEventListener callbacks; the stand-in player never creates one.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {

    private DecoderCounters() {
    }
}
