/*
 * Stand-in for fr.ganfra:material-spinner (not served): a plain AppCompatSpinner with the
 * library's error text; the floating label and the drawn underline are left out.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class MaterialSpinner extends AppCompatSpinner {
    private CharSequence error;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CharSequence getError() {
        return error;
    }

    public void setError(CharSequence error) {
        this.error = error;
    }

    public void setError(int resId) {
        setError(getContext().getString(resId));
    }
}
