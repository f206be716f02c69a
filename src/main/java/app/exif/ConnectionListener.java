package app.exif;

import android.os.Bundle;

import com.valtarix.NoteCam.MainActivity;

import b.c.b.a.d.m.e;

/**
 * Connection callbacks of the Play services client that asks to turn location on. The settings
 * check is queued at once after connecting, so nothing more happens here.
 */
public class ConnectionListener implements e.b_3
{
    public final MainActivity activity;

    public ConnectionListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(Bundle connectionHint)
    {
    }
}
