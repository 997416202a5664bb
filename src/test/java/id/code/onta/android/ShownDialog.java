package id.code.onta.android;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the user reads in the alert dialog on screen (DialogUtils.showError and the like).
 */
public final class ShownDialog {
    private ShownDialog() {
    }

    /** The message of the latest alert dialog while it is showing, else null. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }
}
