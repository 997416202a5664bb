/*
 * Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer 2.x is not served): a type only, as the
 * app's listeners receive it and do not read it.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
