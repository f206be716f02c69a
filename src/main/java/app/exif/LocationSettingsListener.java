package app.exif;

import com.valtarix.NoteCam.MainActivity;

import b.c.b.a.d.m.k;
import b.c.b.a.h.d;

/**
 * Answer of the location settings check: when location is off, it starts the resolution, the
 * dialog that asks the user to turn location on.
 */
public class LocationSettingsListener implements k<d>
{
    public final MainActivity activity;

    public LocationSettingsListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(d result)
    {
        if (result.a == d.RESOLUTION_REQUIRED) {
            result.a(activity, 1000);
        }
    }
}
