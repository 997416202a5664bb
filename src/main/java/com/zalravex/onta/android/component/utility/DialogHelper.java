/*
 * Routes dialog requests through an ordered broadcast with the action "Onta.INTENT_DISPLAYDIALOG".
 * showUpdateWarning sends the intent with a dialog-type extra. Each activity registered through
 * registerReceiver listens with its own DialogReceiver, which aborts the broadcast and builds the
 * matching AlertDialog on that activity. The singleton keeps a map from each activity to its
 * receiver, so unregisterReceiver can remove the same object it registered. An activity must
 * register before a broadcast is sent to show its dialog.
 */
package com.zalravex.onta.android.component.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import id.code.onta.android.R;

import java.util.HashMap;

public class DialogHelper {

    /**
     * Name of the extra that says which DialogType to show; the sender and DialogReceiver must
     * read and write the same key.
     */
    private final String dialogTypeKey = "dialogType";
    /**
     * Registering the same activity twice replaces its map entry, so only the newest receiver can
     * later be found and unregistered.
     */
    private HashMap<Activity, DialogReceiver> receivers = new HashMap<>();
    private static final DialogHelper INSTANCE = new DialogHelper();

    private DialogHelper() {

    }

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the request instead of showing a dialog directly, so it works from any context. If no
     * activity is registered, nothing appears.
     */
    public void showUpdateWarning(Context context) {

        Intent intent = new Intent("Onta.INTENT_DISPLAYDIALOG");
        intent.putExtra(dialogTypeKey, DialogType.updateWarning.name());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * The Yes button opens the store listing and No only dismisses; the dialog is built on
     * whatever context is passed in.
     */
    private void showUpdateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_title))
                .setMessage(context.getString(R.string.update_message))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme needs an installed store app; without one
                            // startActivity throws ActivityNotFoundException, and the catch opens
                            // the https store page instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=id.code.onta.android")));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=id.code.onta.android")));
                        }
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * setCancelable(false) means back or an outside tap cannot dismiss it; only the Ok button
     * closes it.
     */
    private void showErrorDialog(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle("Error");

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void registerReceiver(Activity activity) {
        DialogReceiver dialogReceiver = new DialogReceiver(activity);
        // The RECEIVER_NOT_EXPORTED flag exists only from Tiramisu onward; it keeps broadcasts
        // from other apps out, while older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(dialogReceiver, new IntentFilter("Onta.INTENT_DISPLAYDIALOG"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(dialogReceiver, new IntentFilter("Onta.INTENT_DISPLAYDIALOG"));
        }
        // Kept so unregisterReceiver can pass the exact object that was registered.
        receivers.put(activity, dialogReceiver);
    }

    /**
     * Does nothing for an activity that was never registered or was already removed.
     */
    public void unregisterReceiver(Activity activity) {
        DialogReceiver dialogReceiver = receivers.get(activity);
        if (dialogReceiver != null) {
            activity.unregisterReceiver(dialogReceiver);
            receivers.remove(activity);
        }
    }

    /**
     * The constant names travel as the extra's string value, so renaming one changes what
     * receivers match.
     */
    private enum  DialogType{
        updateWarning,
        error
    }

    /**
     * A non-static inner class, so it can call the helper's private dialog methods.
     */
    private class DialogReceiver extends BroadcastReceiver {

        private Context activity;

        private DialogReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting stops the ordered broadcast from reaching other registered activities, so
            // each request shows one dialog.
            this.abortBroadcast();
            if (DialogType.updateWarning.name().equals(intent.getStringExtra(dialogTypeKey))) {
                // Uses the stored activity, not the callback's context, so the dialog attaches to
                // that activity's window.
                showUpdateDialog(activity);
            }
            else if(DialogType.error.name().equals(intent.getStringExtra(dialogTypeKey))) {
                // The message comes from EXTRA_TEXT; a missing or unknown dialog type shows
                // nothing.
                String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                showErrorDialog(activity, message);
            }
        }
    }
}
