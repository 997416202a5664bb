/*
 * Stand-in for ExoPlayer's MediaItem (ExoPlayer 2.x is not served): the address of what a player
 * plays.
 */
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {

    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(Uri.parse(uri));
    }
}
