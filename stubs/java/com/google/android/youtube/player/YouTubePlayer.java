// Stand-in for the YouTube Android Player API (not the library itself), written for the Tortarix app.
// Plays nothing. It records what it was asked to do in public fields (videoId, playing, style,
// fullscreen, released) and calls its listeners back on the main looper as a player would:
// loadVideo -> onLoading, onLoaded(id), onVideoStarted, onPlaying; cueVideo -> onLoading, onLoaded(id);
// play -> onPlaying; pause -> onPaused.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public class YouTubePlayer {

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    /**
     * This stub's PlayerStyle has only DEFAULT and MINIMAL, while the real API's PlayerStyle also
     * has CHROMELESS, so code that picks that style will not compile against this stub.
     */
    public enum PlayerStyle {
        DEFAULT,
        MINIMAL
    }

    /**
     * Only NOT_PLAYABLE exists here, while the real ErrorReason has many more values, such as
     * network errors and embedding being disabled.
     */
    public enum ErrorReason {
        NOT_PLAYABLE
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason errorReason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /** The id last given to loadVideo or cueVideo; null before either is called. */
    public String videoId;
    /** True after loadVideo or play(), false after cueVideo or pause(). */
    public boolean playing;
    public PlayerStyle style = PlayerStyle.DEFAULT;
    public boolean fullscreen;
    public boolean released;

    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    YouTubePlayer() {
    }

    public void loadVideo(final String id) {
        checkNotReleased();
        videoId = id;
        if (id == null || id.isEmpty()) {
            playing = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    }
                }
            });
            return;
        }
        playing = true;
        // Start and playing are reported together here, and onVideoEnded and onBuffering are never
        // called, unlike a real player, which reports them as playback goes on.
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(id);
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        });
    }

    public void cueVideo(final String id) {
        checkNotReleased();
        videoId = id;
        playing = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(id);
                }
            }
        });
    }

    public void play() {
        checkNotReleased();
        playing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        });
    }

    public void pause() {
        checkNotReleased();
        playing = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        });
    }

    public void setPlayerStyle(PlayerStyle playerStyle) {
        checkNotReleased();
        style = playerStyle;
    }

    public void setFullscreen(boolean fullscreen) {
        checkNotReleased();
        this.fullscreen = fullscreen;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        checkNotReleased();
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        checkNotReleased();
        playbackListener = listener;
    }

    /** Stops playback and drops the listeners; any later call throws IllegalStateException. */
    public void release() {
        released = true;
        playing = false;
        stateListener = null;
        playbackListener = null;
    }

    private void post(final Runnable callback) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callback.run();
                }
            }
        });
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
