// Stand-in for the YouTube Android Player API (not the library itself), written for the Tortarix app.
// Why a YouTubePlayerView could not be initialized. The stand-in view always succeeds, so these
// values only exist for OnInitializedListener.onInitializationFailure.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS(false),
    INTERNAL_ERROR(false),
    SERVICE_MISSING(true);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    /** A plain message dialog; requestCode is not used because there is nothing to recover with. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player unavailable: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
