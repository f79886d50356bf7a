// Stand-in for the YouTube Android Player API (not the library itself), written for the Tortarix app.
// A plain Activity that screens holding a YouTubePlayerView extend; it adds nothing.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
