package app.exif;

import android.content.DialogInterface;

import com.valtarix.NoteCam.MainActivity;

/**
 * Settings menu closed: frees keys and rotation again, saves, and builds the activity anew so
 * that language, orientation lock, buttons, overlay style and preview mode take effect (onCreate
 * reloads the preferences the dialogs wrote and onResume rebuilds the screen).
 */
public class MainDialogCancelListener implements DialogInterface.OnCancelListener
{
    public final MainActivity activity;

    public MainDialogCancelListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.settingsMenu.dirty = false;
        activity.savePreferences();
        // loadPreferences applies only a language other than 0, so a change is applied here.
        if (activity.appState.userLanguage != activity.appState.initialUserLanguage) {
            activity.updateLocale();
        }
        activity.recreate();
    }
}
