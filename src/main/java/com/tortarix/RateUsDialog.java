/*
 * Shows a rating prompt whose positive button or fifth star writes a "DISABLED" flag into the
 * "apprater" preferences, opens the app's store listing and closes the dialog. The negative button
 * only closes it. The host activity supplies both the preferences and the context used to start
 * the store intent.
 */
package com.tortarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class RateUsDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Used instead of the dialog's own context for preferences and for launching the store.
     */
    private Activity activity;
    public Dialog d;
    private TextView negative, positive;
    private ImageView fifthStar;


    public RateUsDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_us_dialog);

        positive = (TextView) findViewById(R.id.rate_us_positive);
        negative = (TextView) findViewById(R.id.rate_us_negative);
        fifthStar = (ImageView) findViewById(R.id.fifth_star);

        // The dialog itself handles all three views, so onClick tells them apart by id.
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        fifthStar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Both the positive button and the fifth star take the same path.
            case R.id.rate_us_positive:
            case R.id.fifth_star:

                // commit() writes DISABLED synchronously, before the store opens.
                SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("DISABLED", true);
                editor.commit();

                final String url = "market://details?id=com.tortarix";
                // go to Play Store
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Runs when no app handles the market scheme, falling back to the web listing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                // Closes the dialog after the store has been launched.
                dismiss();
                break;
            case R.id.rate_us_negative:
                dismiss();
            default:
                dismiss();
                break;
        }

    }
}
