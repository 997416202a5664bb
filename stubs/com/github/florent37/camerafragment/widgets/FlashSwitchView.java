/*
 * Stand-in for florent37 CameraFragment (com.github.florent37:camerafragment, served only by
 * JitPack): the flash button of the camera controls, an image button that shows the flash mode
 * (image level 0 off, 1 on, 2 auto; activated while the flash is on).
 */
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FlashSwitchView extends ImageButton {
    public FlashSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayFlashOff() {
        setImageLevel(0);
        setActivated(false);
    }

    public void displayFlashOn() {
        setImageLevel(1);
        setActivated(true);
    }

    public void displayFlashAuto() {
        setImageLevel(2);
        setActivated(false);
    }
}
