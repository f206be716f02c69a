/*
 * Each click hands the activity to the static MainActivity.cycleFlashMode to move to the next
 * flash mode; the listener keeps no state.
 */
package app.exif;

import android.view.View;

import com.valtarix.NoteCam.MainActivity;

/**
 * Flash button: switches to the next flash mode.
 */
public class MainStaticClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public MainStaticClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MainActivity.cycleFlashMode(activity);
    }
}
