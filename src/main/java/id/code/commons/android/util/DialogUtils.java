/*
 * Shows error alerts and non-cancelable progress dialogs, and dismisses dialogs. Error display and
 * dismissal are posted to the context's main looper, so they can be called from background
 * threads. The progress helpers show the dialog immediately, so they must run on the UI thread.
 * Callers keep the returned ProgressDialog and later pass it to dismissDialog.
 */
package id.code.commons.android.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import id.code.commons.android.R;

public class DialogUtils {

    public static void showError(final Context context, final String errorMsg) {
        // Because the alert is posted, it appears after the current message finishes, even when
        // the call is made on the UI thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(errorMsg)
						.setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public static void showError(Context context, int resId) {
        showError(context, context.getString(resId));
    }

    public static ProgressDialog showProgressDialog(Context context){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.loading));
        pd.setIndeterminate(true);
        // Not cancelable, so only a dismiss call closes it.
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

	public static ProgressDialog showProgressDialog(Context context, int resId){
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(context.getString(resId));
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.show();
		return pd;
	}

    public static ProgressDialog showHorizontalProgressDialog(Context context){
        ProgressDialog pd = new ProgressDialog(context);
        // Horizontal and determinate; the caller updates progress on the returned dialog.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(context.getString(R.string.loading));
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

	public static void dismissDialog(final Dialog dialog) {
		if (dialog != null){
			// Null is ignored; dismissal is posted to the dialog context's main looper, so it
			// happens on the UI thread.
			new Handler(dialog.getContext().getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

}
