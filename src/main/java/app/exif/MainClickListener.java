/*
 * Forwards every click on the view it is attached to into the activity's startCapture, holding no
 * state of its own.
 */
package app.exif;

import android.view.View;

import com.valtarix.NoteCam.MainActivity;

/**
 * Shutter button: takes a picture.
 */
public class MainClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public MainClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.startCapture();
    }
}
