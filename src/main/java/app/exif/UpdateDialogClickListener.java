/*
 * Closes the notice dialog whenever any of its buttons is pressed.
 */
package app.exif;

import android.content.DialogInterface;

/**
 * Button of the update notice: closes it.
 */
public class UpdateDialogClickListener implements DialogInterface.OnClickListener
{
    public final UpdateDialog updateDialog;

    public UpdateDialogClickListener(final UpdateDialog updateDialog)
    {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Dismisses the dialog passed in, whatever the value of which.
        dialog.dismiss();
    }
}
