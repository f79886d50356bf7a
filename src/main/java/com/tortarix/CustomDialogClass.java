/*
 * Title-less dialog that sends the user to the app's store page. Clicking update_now, or txt_dia
 * if that view gets this listener, first tries a market: URI and falls back to the web store page
 * when no activity handles that scheme, then dismisses. Back presses go to the owning activity.
 */
package com.tortarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    TextView updateNow;


    public CustomDialogClass(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the dialog does not cancel itself here; the activity's own back
        // handling decides what happens.
        c.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        updateNow = (TextView) findViewById(R.id.update_now);
        updateNow.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dia:
            case R.id.update_now:
                Uri uri = Uri.parse("market://details?id=com.tortarix");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    c.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                break;
            default:
                break;
        }
        // Runs for every click, including ids the switch ignores, so any click closes the dialog.
        dismiss();
    }
}
