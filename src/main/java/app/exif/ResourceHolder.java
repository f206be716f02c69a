package app.exif;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the resources for the permission denial dialog.
 */
public class ResourceHolder
{
    public Resources resources;

    public ResourceHolder(Context context)
    {
        resources = context.getResources();
    }
}
