/*
 * Asks the user for one runtime permission and reports the outcome to a PermissionListener.
 * requestPermission stores the dialog title and request code, then either reports a grant at once,
 * shows a rationale first or asks the system directly. The host must pass
 * onRequestPermissionsResult and onActivityResult through with the same code. When the system will
 * no longer prompt after a denial, the app settings screen is opened and the permission is checked
 * again on return. A RationaleListener may take over the rationale step; otherwise a built-in
 * dialog is shown.
 */
package id.code.commons.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionRequester
{
    private final Activity activity;
    private final PermissionListener permissionListener;
    private final RationaleListener rationaleListener;
    private final String permission;
    private final int messageResource;
    /**
     * Set by requestPermission, which must run before the result methods can match a code or show
     * titled dialogs.
     */
    private int titleResource, requestCode;

    public int getMessageResource()
    {
        return messageResource;
    }

    public int getTitleResource()
    {
        return titleResource;
    }

    public PermissionRequester(Activity activity, PermissionListener listener, RationaleListener rationaleListener, String permission, int messageResource)
    {
        // A null listener becomes an adapter whose onPermissionShowRationale returns false, so the
        // built-in rationale dialog is used.
        if (rationaleListener == null) rationaleListener = new PermissionAdapter()
        {
        };
        this.rationaleListener = rationaleListener;
        this.messageResource = messageResource;
        this.permission = permission;
        this.activity = activity;
        this.permissionListener = listener;
    }

    public void requestPermission(int titleResource, int requestCode)
    {
        this.titleResource = titleResource;
        this.requestCode = requestCode;
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
        {
            // Already granted: the listener is called synchronously, before requestPermission
            // returns.
            permissionListener.onPermissionGranted(this);
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        {
            // Returning true means the listener showed its own rationale and must call
            // launchPermissionRequest itself. False falls back to a non-cancelable dialog whose OK
            // button starts the request.
            if (!rationaleListener.onPermissionShowRationale(this))
            {
                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setMessage(messageResource)
                        .setTitle(titleResource)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                launchPermissionRequest();
                            }
                        })
                        .show();
            }
        }
        else launchPermissionRequest();
    }

    public void launchPermissionRequest()
    {
        // Only one permission is requested, so the result carries a single grant entry.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == this.requestCode)
        {
            // Only the first grant result is checked, which matches the single permission
            // requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                permissionListener.onPermissionGranted(this);
            else
            {
                // A denial with no rationale to show means the system will not ask again. The user
                // is sent to the app settings before onPermissionDenied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                {
                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle(titleResource)
                            .setMessage(messageResource)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    // Settings is started with the same request code, so the
                                    // activity's onActivityResult can route the return back here.
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }).show();
                }
                else permissionListener.onPermissionDenied(this);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == this.requestCode)
        {
            // Checks the permission again after returning from settings. If it is still denied,
            // the listener is told instead of asking again.
            if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
                permissionListener.onPermissionGranted(this);
            else permissionListener.onPermissionDenied(this);
        }
    }

    public interface RationaleListener
    {
        /**
         * Return true to take over the rationale UI, false to use the default dialog.
         */
        boolean onPermissionShowRationale(PermissionRequester sender);
    }

    public interface PermissionListener
    {
        void onPermissionGranted(PermissionRequester sender);

        void onPermissionDenied(PermissionRequester sender);
    }

    /**
     * Gives empty versions of every callback so callers override only what they need; the
     * rationale default returns false.
     */
    @SuppressWarnings("WeakerAccess") public abstract static class PermissionAdapter implements PermissionListener, RationaleListener
    {
        @Override
        public void onPermissionGranted(PermissionRequester sender)
        {
        }

        @Override
        public void onPermissionDenied(PermissionRequester sender)
        {
        }

        @Override
        public boolean onPermissionShowRationale(PermissionRequester sender)
        {
            return false;
        }
    }
}
