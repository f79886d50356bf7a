// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// An empty FrameLayout usable in layout XML; it renders nothing and records the player it was
// given. Like the real controller it holds a pause button: if the app's resources declare the id
// "exo_pause", an empty ImageView with that id is added as a child, and clicking it sets
// playWhenReady to false on the attached player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    /** The player given to setPlayer; null before it. */
    public SimpleExoPlayer player;

    private ImageView pauseButton;

    public PlayerView(Context context) {
        super(context);
        addPauseButton(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPauseButton(context);
    }

    public void setUseController(boolean useController) {
        if (pauseButton != null) {
            pauseButton.setVisibility(useController ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowBuffering(boolean showBuffering) {
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    private void addPauseButton(Context context) {
        int id = context.getResources().getIdentifier("exo_pause", "id", context.getPackageName());
        if (id == 0) {
            return;
        }
        pauseButton = new ImageView(context);
        pauseButton.setId(id);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }
        });
        addView(pauseButton);
    }
}
