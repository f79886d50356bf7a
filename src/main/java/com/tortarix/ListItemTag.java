package com.tortarix;

import android.view.View;

/**
 * Tag kept on a video row's view: the YouTube id that a click on the row plays.
 */
public class ListItemTag {

    String videoID;

    static void setTag(View view) {
        view.setTag(new ListItemTag());
    }
}
