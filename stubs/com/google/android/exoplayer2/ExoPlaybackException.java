/*
 * Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer 2.x is not served).
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
