// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Only a parameter type of listener callbacks here; the stand-in player never creates one.
package com.google.android.exoplayer2;

public final class Format {

    private Format() {
    }
}
