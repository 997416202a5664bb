/*
 * Stand-in for CustomToggleButton (me.rishabhkhanna:customtogglebutton, served by no registry): a
 * plain ToggleButton. The app calls one setup method with its activity before use; its real name
 * is not known, so it is named for what it takes.
 */
package me.rishabhkhanna.customtogglebutton;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {

    public CustomToggleButton(Context context) {
        super(context);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ties the button to the activity that shows it; the plain button needs nothing from it. */
    public void setActivity(Activity activity) {
    }
}
