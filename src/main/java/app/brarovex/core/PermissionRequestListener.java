/*
 * Dialog button handler that asks the system for every permission in
 * MainActivity.requiredPermissions, using request code 1, which comes back to the activity's
 * permission result callback.
 */
package app.brarovex.core;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.valrorio.brarovex.MainActivity;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PermissionRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] permissions = MainActivity.requiredPermissions;
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

}
