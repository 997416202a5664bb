/*
 * Stand-in for ExoPlayer's DefaultRenderersFactory (ExoPlayer 2.x is not served): made from a
 * context; there are no renderers here.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
