package app.exif;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.valtarix.NoteCam.MainActivity;

import java.io.File;

/**
 * Thumbnail button: opens the last saved photo in a viewer. lastPhotoPath holds a content Uri
 * from Android 10 on and a file path before; "NoPhotoYet" means there is nothing to open.
 */
public class OpenPhotoClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public OpenPhotoClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String lPath = activity.appState.lastPhotoPath;
        if (lPath == null || lPath.equals("NoPhotoYet")) {
            return;
        }
        Uri lUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lUri = Uri.parse(lPath);
        } else {
            lUri = Uri.fromFile(new File(lPath));
        }
        Intent lIntent = new Intent(Intent.ACTION_VIEW);
        lIntent.setDataAndType(lUri, "image/*");
        lIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(lIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
