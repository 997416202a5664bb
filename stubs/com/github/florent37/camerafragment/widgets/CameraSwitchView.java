/*
 * Stand-in for florent37 CameraFragment (com.github.florent37:camerafragment, served only by
 * JitPack): the front/back camera switch button of the camera controls, a plain image button.
 */
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CameraSwitchView extends ImageButton {
    public CameraSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
