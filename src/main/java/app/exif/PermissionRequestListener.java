package app.exif;

import android.content.DialogInterface;

import com.valtarix.NoteCam.MainActivity;

import java.util.List;

/**
 * Button of the permission rationale dialog: asks for the missing permissions with request code
 * 124, which onRequestPermissionsResult handles.
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;
    public final List<String> permissions;

    public PermissionRequestListener(final MainActivity activity, final List<String> permissions)
    {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.requestPermissions(permissions.toArray(new String[0]), 124);
    }
}
