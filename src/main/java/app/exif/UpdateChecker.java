package app.exif;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.store.AppStore;

/**
 * Asks the app store whether a newer version of this app exists and, if so, starts the store's
 * update flow. It is called on every resume and every fix, so it asks once per run.
 */
public class UpdateChecker
{
    public static boolean checked = false;

    public final Context context;

    public UpdateChecker(Context context)
    {
        this.context = context;
    }

    public void check(Activity activity)
    {
        if (checked) {
            return;
        }
        checked = true;
        try {
            PackageInfo lInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (AppStore.latestVersionCode(context.getPackageName()) > lInfo.versionCode) {
                AppStore.startUpdateFlow(activity, context.getPackageName());
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
    }
}
