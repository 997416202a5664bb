package id.code.onta.android;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the user reads in the alert dialogs on screen (DialogUtils.showError and the like).
 */
public final class ShownDialog {
    private ShownDialog() {
    }

    /** The showing dialog with this message, else null. */
    public static Dialog withMessage(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && message.equals(messageOf(dialog))) return dialog;
        }
        return null;
    }

    private static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }
}
