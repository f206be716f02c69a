package app.exif;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the resources for the one-time update notice.
 */
public class UpdateDialog
{
    public Resources resources;

    public UpdateDialog(Context context)
    {
        resources = context.getResources();
    }
}
