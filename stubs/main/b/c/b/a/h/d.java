// Stand-in for Google Play services' LocationSettingsResult: its status code, and the resolution
// that asks the user to turn location on (here the platform's location settings screen).
package b.c.b.a.h;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class d {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    public final int a;

    public d(int statusCode) {
        a = statusCode;
    }

    /** Starts the resolution for a result with the given request code. */
    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
