/*
 * Toggles the main activity's group of extra buttons on each click, flipping
 * activity.buttonsExpanded and swapping the base button's icon and colour. Expanding shows the
 * exit, settings, camera-switch and flash buttons and refreshes the flash button. Collapsing hides
 * those four buttons again. The listener keeps no state of its own and reads and writes only
 * fields of the MainActivity passed in.
 */
package app.exif;

import android.os.Build;
import android.view.View;

import com.valtarix.NoteCam.MainActivity;
import com.valtarix.NoteCam.R;

public class FabToggleListener implements View.OnClickListener
{
    public final MainActivity activity;

    public FabToggleListener(final MainActivity activity)
    {
        this.activity = activity;
    }
 
    @Override
    public void onClick(View v)
    {
    	// The current value of buttonsExpanded picks the branch, and each branch stores the
    	// opposite value first, so consecutive clicks alternate between expanding and collapsing.
    	if (activity.buttonsExpanded == false)
    	{
    		activity.buttonsExpanded = true;
        	// getDrawable(int, Theme) exists only from API 21 (Lollipop), so older releases use
        	// the one-argument form. Passing null applies no theme.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        	{
        		activity.baseButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base2, null));
        	}
        	else
        	{
        		activity.baseButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base2));
        	}

        	activity.baseButton.setFloatingActionButtonColor(0xFF4285F4);
        	activity.exitButton.setVisibility(View.VISIBLE);
        	activity.settingsButton.setVisibility(View.VISIBLE);
        	activity.switchCameraButton.setVisibility(View.VISIBLE);
        	activity.flashButton.setVisibility(View.VISIBLE);
            // The flash button is refreshed only after it has been made visible.
            activity.refreshFlashButton();

    		// When showShutterButton is set, the shutter is hidden while expanded and
    		// shown again on collapse. Otherwise its visibility is never touched.
    		if (activity.appState.showShutterButton == true) {activity.shutterButton.setVisibility(View.INVISIBLE);}

    		// Returning here keeps the collapse steps below from undoing the expansion in the same
    		// click.
    		return;
    	}

    	activity.buttonsExpanded = false;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	{
    		activity.baseButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base1, null));
    	}
    	else
    	{
    		activity.baseButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base1));
    	}

    	activity.baseButton.setFloatingActionButtonColor(0xFFFB9408);
        activity.exitButton.setVisibility(View.INVISIBLE);
        activity.settingsButton.setVisibility(View.INVISIBLE);
        activity.switchCameraButton.setVisibility(View.INVISIBLE);
        activity.flashButton.setVisibility(View.INVISIBLE);

    	if (activity.appState.showShutterButton == true) {activity.shutterButton.setVisibility(View.VISIBLE);}
    }
}
