/*
 * Stand-in for ExoPlayer's Timeline (ExoPlayer 2.x is not served): a type only, as the app's
 * listeners receive it and do not read it.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
