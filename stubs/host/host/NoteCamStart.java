// The start: runs NoteCam in its host (Robolectric on SDK 35) with the stand-ins of stubs/, grants the
// permissions, gives a GPS fix, launches MainActivity through create, start and resume, saves a picture of
// the screen to target/screen.png and prints what the overlay shows.
// Run: mvn -q test -Dtest=NoteCamStart -Dsurefire.failIfNoSpecifiedTests=false
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.valtarix.NoteCam.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraDevice.class, ShadowPlaceGeocoder.class}, qualifiers = "w360dp-h640dp-hdpi")
public class NoteCamStart {
    /** Keeps every text the overlay draws. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    /**
     * Delivers a GPS fix in Munich to the app's location listener twice: the overlay looks the
     * geoid up on the second one.
     */
    public static void giveFix(LocationManager locationManager) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1373);
        fix.setLongitude(11.5755);
        fix.setAltitude(565.0);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The host's audio device: MediaPlayer.create gives null unless the media are described.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The one-time update notice: close it as a user would.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()) {
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        giveFix(locationManager);

        View root = activity.rootLayout;
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap views = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap overlay = Bitmap.createBitmap(activity.previewOverlay.getWidth(), activity.previewOverlay.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(views));
        TextCanvas overlayCanvas = new TextCanvas(overlay);
        activity.previewOverlay.drawOverlay(overlayCanvas);
        // The camera preview surface shows no frames in the host: it is black under the buttons.
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(views, 0, 0, null);
        int[] at = new int[2];
        activity.previewOverlay.getLocationInWindow(at);
        canvas.drawBitmap(overlay, at[0], at[1], null);

        File png = new File("target", "screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("NoteCam is running; the screen is in " + png.getAbsolutePath());
        System.out.println("The overlay shows:");
        for (String text : overlayCanvas.texts) {
            System.out.println("  " + text);
        }
    }
}
