/*
 * Decides when to show a rate-us dialog, keeping a launch count and a reference time in the
 * apprater SharedPreferences. Each app_launched call increments the count and shows the dialog
 * once five days have passed since the stored time, then restarts that wait. A true DISABLED entry
 * makes both entry points return early. isFirstLaunch is static state set by both initPrefs and
 * app_launched.
 */
package com.tortarix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class AppRater {
	private final static String APP_TITLE = "Tortarix";// App Name
	private final static String APP_PNAME = "com.tortarix";// Package Name

	private final static int DAYS_UNTIL_PROMPT = 5;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches
	
	private final static int CUSTOM_COLOR = 0xFFFFFF;//0xRRGGBB
	
	private static final String DISABLED = "DISABLED";
	private static final String ISAPPRATELASTSHOWN = "appRateDialogShown";

	/**
	 * Sets isFirstLaunch from whether a first-launch time is already stored, where 0 means none.
	 */
	public static void initPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

		if (prefs.getBoolean(DISABLED, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// When tracking starts in already updated versions
		isFirstLaunch = false;
		if (dateFirstLaunch == 0) {
			isFirstLaunch = true;
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		}
	}

	private static AlertDialog mAlertDialog;
	private static boolean mAlertDialogDisplaying;
	private static boolean isFirstLaunch;
	private static boolean isShown;

	public static boolean app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean(DISABLED, false)) {
			return false;
		}

		isShown = false;

		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong("launch_count", prefs.getLong("launch_count", 0) + 1);

		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		isFirstLaunch = false;
		if (dateFirstLaunch == 0) {
			isFirstLaunch = true;
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}

		// The wait is 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which fits in an int. Once it has
		// passed, the stored time moves to now, so the next prompt waits another five days.
		if (System.currentTimeMillis() >= dateFirstLaunch
				+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
			editor.putBoolean(ISAPPRATELASTSHOWN, true);
			editor.putLong("date_firstlaunch", System.currentTimeMillis());

			if (!prefs.getBoolean(DISABLED, false)) {
				showRateDialog(context);
				isShown = true;
			}
		}

		// commit writes the new count, time and flag synchronously before the result is returned.
		editor.commit();

		return isShown;
	}

	public static void showRateDialog(final Context context) {
		// The cast requires the caller to pass a MainActivity; any other context throws
		// ClassCastException.
		RateUsDialog rateUsDialog = new RateUsDialog((MainActivity) context);
		// A fully transparent background, so only the dialog's own layout is visible.
		rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		rateUsDialog.show();
	}
}
