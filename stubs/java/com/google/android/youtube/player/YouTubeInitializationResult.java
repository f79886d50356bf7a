// Stand-in for the YouTube Android Player API (not the library itself), written for the Tortarix app.
// Why a YouTubePlayerView could not be initialized. The stand-in view always succeeds, so the enum
// has no values; it only exists for OnInitializedListener.onInitializationFailure.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    ;

    public boolean isUserRecoverableError() {
        return false;
    }

    /** A plain message dialog; requestCode is not used because there is nothing to recover with. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player unavailable: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
