package app.exif;

import com.valtarix.NoteCam.MainActivity;

import b.c.b.a.d.m.e;

/**
 * Connection failure listener of the Play services client. Without the client the app goes on
 * with the platform location providers, so a failure is not shown.
 */
public class ResultListener implements e.c_3
{
    public final MainActivity activity;

    public ResultListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(int errorCode)
    {
    }
}
