package app.exif;

import android.content.DialogInterface;

/**
 * Button of the permission denial dialog: the app cannot work without the permissions, so it
 * ends.
 */
public class ExitClickListener implements DialogInterface.OnClickListener
{
    public final ResourceHolder holder;

    public ExitClickListener(final ResourceHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        System.exit(0);
    }
}
