/*
 * Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer 2.x is not served): a type only, as the
 * app's listeners receive it and do not read it.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
