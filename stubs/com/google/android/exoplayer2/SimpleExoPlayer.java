/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer 2.x is not served): a player that holds its
 * state (media, surface, play-when-ready, repeat mode, playback state, released) and tells its
 * listeners of changes; it decodes and draws nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private SurfaceView surfaceView;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private int playbackState = STATE_IDLE;
    private boolean released;

    protected SimpleExoPlayer(Builder builder) {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
            this(context);
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public SurfaceView getVideoSurfaceView() {
        return surfaceView;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    /** With a media item set, the player becomes ready (nothing is buffered here). */
    public void prepare() {
        if (released || mediaItem == null) return;
        setState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Playing means ready and asked to play. */
    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (released || this.repeatMode == repeatMode) return;
        this.repeatMode = repeatMode;
        for (EventListener l : listeners) l.onRepeatModeChanged(repeatMode);
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** Frees the player: it goes idle, stops playing and forgets its surface and listeners. */
    @Override
    public void release() {
        if (released) return;
        playWhenReady = false;
        setState(STATE_IDLE);
        released = true;
        surfaceView = null;
        listeners.clear();
    }

    public boolean isReleased() {
        return released;
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
