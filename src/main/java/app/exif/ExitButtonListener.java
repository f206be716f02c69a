/*
 * Click listener that passes a tap on its view to MainActivity.exitApp, which decides what happens
 * next.
 */
package app.exif;

import android.view.View;

import com.valtarix.NoteCam.MainActivity;

/**
 * Exit button: ends the app, unless exitApp refuses.
 */
public class ExitButtonListener implements View.OnClickListener
{
    public final MainActivity activity;

    public ExitButtonListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.exitApp();
    }
}
