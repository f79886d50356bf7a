// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// getUserAgent builds a user-agent string from the app name, its version name and the Android release.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no package information: fall back to "?" below
        }
        if (versionName == null) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE
                + ") ExoPlayerStandIn";
    }
}
