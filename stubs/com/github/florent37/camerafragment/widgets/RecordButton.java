/*
 * Stand-in for florent37 CameraFragment (com.github.florent37:camerafragment, served only by
 * JitPack): the capture button of the camera controls, a plain image button.
 */
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RecordButton extends ImageButton {
    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
