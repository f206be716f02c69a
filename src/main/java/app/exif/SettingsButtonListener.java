package app.exif;

import android.view.View;

import com.valtarix.NoteCam.MainActivity;

/**
 * Settings button: opens the settings menu. While the menu is open, dirty keeps keys and the
 * orientation listener away from the camera.
 */
public class SettingsButtonListener implements View.OnClickListener
{
    public final MainActivity activity;

    public SettingsButtonListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.settingsMenu.dirty = true;
        activity.menuDialog.show();
    }
}
