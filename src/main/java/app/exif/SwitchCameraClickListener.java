package app.exif;

import android.os.SystemClock;
import android.view.View;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.MainActivity;

/**
 * Switch camera button: opens the next camera, with the same 300 ms and shutter guard as the
 * flash button. Only camera ids 0 to 3 are used, as settings are kept for four cameras.
 */
public class SwitchCameraClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public SwitchCameraClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (SystemClock.elapsedRealtime() - activity.lastClickTime >= 300L && activity.shutterButton.isClickable()) {
            activity.lastClickTime = SystemClock.elapsedRealtime();
            GlobalVariable lAppState = activity.appState;
            int lCount = Math.min(lAppState.cameraCount, 4);
            if (lCount > 1) {
                lAppState.cameraId = (lAppState.cameraId + 1) % lCount;
                activity.cameraPreview.switchCamera();
                activity.refreshFlashButton();
            }
        }
    }
}
