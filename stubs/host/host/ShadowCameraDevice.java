// Stands in for the camera device: a Robolectric shadow of android.hardware.Camera (list it in @Config(shadows = ...)).
package host;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Two cameras: id 0 faces back (flash, auto focus, zoom 1x to 4x), id 1 faces front (no flash, fixed
 * focus). Parameters are real Camera.Parameters kept in their flattened form, so getParameters returns a
 * copy and setParameters stores one. takePicture hands the JPEG callback a plain frame of the chosen
 * picture size and JPEG quality with the GPS values of the parameters as EXIF tags. Callbacks are
 * posted to the main looper, and a released camera calls nothing back.
 */
@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowCameraDevice {
    static final String SIZES = "640x480,1280x960,1600x1200,2592x1944,4000x3000";
    /** Colour of every frame. */
    public static final int FRAME_COLOR = 0xFF3C6E8C;

    @RealObject Camera realCamera;
    public int id;
    public String parameters;
    public boolean previewing, released;
    public int displayOrientation;
    public SurfaceHolder previewDisplay;

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= 2)
            throw new RuntimeException("Fail to connect to camera service");
        Camera camera = Shadow.newInstanceOf(Camera.class);
        ShadowCameraDevice shadow = Shadow.extract(camera);
        shadow.id = cameraId;
        StringBuilder p = new StringBuilder("picture-format=jpeg;preview-format=yuv420sp;preview-size=640x480;"
                + "preview-size-values=640x480,1280x720;jpeg-quality=95;rotation=0;max-num-metering-areas=1;"
                + "zoom-supported=true;zoom=0;max-zoom=30;zoom-ratios=");
        for (int i = 0; i <= 30; i++)
            p.append(i == 0 ? "" : ",").append(100 + i * 10);
        if (cameraId == 0) {
            p.append(";picture-size=4000x3000;picture-size-values=").append(SIZES)
                    .append(";flash-mode=off;flash-mode-values=off,auto,on,torch,red-eye")
                    .append(";focus-mode=auto;focus-mode-values=auto,infinity,continuous-picture;max-num-focus-areas=1");
        } else {
            p.append(";picture-size=1600x1200;picture-size-values=640x480,1280x960,1600x1200")
                    .append(";focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0");
        }
        shadow.parameters = p.toString();
        return camera;
    }

    /**
     * Fixed at 2 here; the platform reports however many cameras the device actually has.
     */
    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    @Implementation
    protected String native_getParameters() {
        return parameters;
    }

    @Implementation
    protected void native_setParameters(String flattened) {
        parameters = flattened;
    }

    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        previewDisplay = holder;
    }

    @Implementation
    protected void startPreview() {
        previewing = true;
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
    }

    @Implementation
    protected void release() {
        previewing = false;
        released = true;
    }

    @Implementation
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    /**
     * Always reports success here; on a device the callback receives false when focusing fails.
     */
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        post(() -> callback.onAutoFocus(true, realCamera));
    }

    /**
     * Does nothing here, whereas the platform stops an auto focus in progress. A callback already
     * posted by autoFocus in this stub still arrives.
     */
    @Implementation
    protected void cancelAutoFocus() {
    }

    /**
     * Only the shutter and JPEG callbacks are ever called here. The platform also calls the raw
     * callback, with null data when no raw buffer is available.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // The preview stops while a picture is taken, as on a device.
        previewing = false;
        Camera.Parameters p = realCamera.getParameters();
        byte[] picture = frame(p);
        post(() -> {
            if (shutter != null)
                shutter.onShutter();
            if (jpeg != null)
                jpeg.onPictureTaken(picture, realCamera);
        });
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!released)
                callback.run();
        });
    }

    /** A plain frame of the picture size as JPEG, with the GPS parameters as EXIF tags. */
    static byte[] frame(Camera.Parameters p) {
        Camera.Size size = p.getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, p.getJpegQuality(), out);
        bitmap.recycle();
        if (p.get("gps-latitude") == null)
            return out.toByteArray();
        try {
            File file = File.createTempFile("frame", ".jpg");
            try {
                Files.write(file.toPath(), out.toByteArray());
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setLatLong(Double.parseDouble(p.get("gps-latitude")), Double.parseDouble(p.get("gps-longitude")));
                if (p.get("gps-altitude") != null)
                    exif.setAltitude(Double.parseDouble(p.get("gps-altitude")));
                if (p.get("gps-timestamp") != null) {
                    Date time = new Date(Long.parseLong(p.get("gps-timestamp")) * 1000);
                    exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, utc("yyyy:MM:dd", time));
                    exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, utc("HH:mm:ss", time));
                }
                if (p.get("gps-processing-method") != null)
                    exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, p.get("gps-processing-method"));
                exif.saveAttributes();
                return Files.readAllBytes(file.toPath());
            } finally {
                file.delete();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String utc(String pattern, Date time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }
}
