package com.zalravex.onta.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * Plays one timeline video: initPlayer builds an ExoPlayer for the media url, draws it on the
 * given surface, hands it to the control view and prepares it. Playing starts only when the caller
 * sets play-when-ready.
 */
public class VideoPlayerHelper {

    private final Context context;
    /** The container type of the media ("MP4"), read from the post. */
    private final String type;
    private final String url;
    /** The caller's main-thread handler; the player reports on its own looper. */
    private final Handler handler;
    private final SurfaceView videoSurface;
    private final PlayerControlView controlView;
    private SimpleExoPlayer player;

    public VideoPlayerHelper(Context context, String type, String url, Handler handler,
                             SurfaceView videoSurface, PlayerControlView controlView) {
        this.context = context;
        this.type = type;
        this.url = url;
        this.handler = handler;
        this.videoSurface = videoSurface;
        this.controlView = controlView;
    }

    /** Builds and prepares the player; a second call keeps the first player. */
    public void initPlayer() {
        if (player != null) return;
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).build();
        player.setVideoSurfaceView(videoSurface);
        controlView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    /** Null until initPlayer runs. */
    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
