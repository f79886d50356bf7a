// Stand-in for ExoPlayer 2.8/2.9 (not the library itself), written for the Tortarix app.
// Renders and downloads nothing. It records what it was asked to play in public fields (preparedUri,
// playWhenReady, playbackState) and calls its listeners on the main looper as a player would:
// prepare -> onPlayerStateChanged(playWhenReady, STATE_BUFFERING), then STATE_READY;
// stop -> STATE_IDLE; a playWhenReady change -> onPlayerStateChanged(new value, state); release
// sets released and calls no listener after it.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {

    /** The URI of the last prepared source (unwrapped from a LoopingMediaSource); null before prepare. */
    public Uri preparedUri;
    public boolean playWhenReady;
    /** One of the ExoPlayer.STATE_* constants; reaches STATE_READY when the posted callbacks have run. */
    public int playbackState = STATE_IDLE;
    /** Set by release(). */
    public boolean released;

    private final List<ExoPlayer.EventListener> listeners = new ArrayList<ExoPlayer.EventListener>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /** Bumped by prepare and stop so a pending STATE_READY from an older prepare is dropped. */
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void prepare(MediaSource mediaSource) {
        preparedUri = uriOf(mediaSource);
        final int preparing = ++generation;
        playbackState = STATE_BUFFERING;
        postStateChange(STATE_BUFFERING);
        // READY is posted from a later turn of the main loop, so calls made right after prepare
        // (addListener, setPlayWhenReady) are reported while the player is still buffering.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == preparing) {
                            playbackState = STATE_READY;
                            notifyStateChanged(playWhenReady, STATE_READY);
                        }
                    }
                });
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        postStateChange(playbackState);
    }

    public void stop() {
        generation++;
        playbackState = STATE_IDLE;
        postStateChange(STATE_IDLE);
    }

    public void release() {
        released = true;
        generation++;
        listeners.clear();
    }

    /** Reports the current playWhenReady and the given state on the next turn of the main loop. */
    private void postStateChange(final int state) {
        final boolean whenReady = playWhenReady;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                notifyStateChanged(whenReady, state);
            }
        });
    }

    private void notifyStateChanged(boolean whenReady, int state) {
        for (ExoPlayer.EventListener listener : new ArrayList<ExoPlayer.EventListener>(listeners)) {
            listener.onPlayerStateChanged(whenReady, state);
        }
    }

    private static Uri uriOf(MediaSource source) {
        while (source instanceof LoopingMediaSource) {
            source = ((LoopingMediaSource) source).childSource;
        }
        return source instanceof ExtractorMediaSource ? ((ExtractorMediaSource) source).uri : null;
    }
}
