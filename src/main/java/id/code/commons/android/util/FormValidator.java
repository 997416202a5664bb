package id.code.commons.android.util;

import android.support.design.widget.Snackbar;
import android.view.View;

import id.code.commons.android.view.ValidatedField;

public class FormValidator
{
    public static boolean validateMatching(ValidatedField field, ValidatedField matched, int messageId)
    {
        // On a mismatch both fields get the same error message.
        if (!field.getText().equals(matched.getText()))
        {
            field.setError(messageId);
            matched.setError(messageId);
            return false;
        }
        return true;
    }

    public static boolean validateAll(ValidatedField[] fields, View parentView)
    {
        return validateAll(fields, parentView, true);
    }

    /**
     * Stops at the first field that fails. It shows that field's error in a Snackbar when
     * parentView is non-null and focuses the field if it is a View. Fields whose isRequired()
     * returns false are skipped.
     */
    public static boolean validateAll(ValidatedField[] fields, View parentView, boolean requestFocus)
    {
        for (ValidatedField field : fields)
        {
            if (field.isRequired() && !field.validate(true))
            {
                if (parentView != null)
                    Snackbar.make(parentView, field.getError(), Snackbar.LENGTH_SHORT).show();
                if (field instanceof View && requestFocus)
                {
                    ViewUtils.requestFocusInScroll(((View) field));
                }
                return false;
            }
        }
        return true;
    }
}
