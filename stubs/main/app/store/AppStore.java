// Stand-in for the app store that UpdateChecker asks. No store is reached: it answers "no newer
// version" unless a test's own call sets one with setLatestVersionCode.
package app.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppStore {
    private static int latestVersionCode = -1;

    public static void setLatestVersionCode(int versionCode) {
        latestVersionCode = versionCode;
    }

    /** The newest version code the store has of a package, -1 when it knows none. */
    public static int latestVersionCode(String packageName) {
        return latestVersionCode;
    }

    /** Starts the store's update flow: its page for the package. */
    public static void startUpdateFlow(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
