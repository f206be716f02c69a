package app.exif;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.MainActivity;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview surface. It holds the open camera, applies the picture size, flash, zoom and
 * orientation settings to it, and hands each picture to the preview dialog helpers.
 */
@SuppressWarnings("deprecation")
public class CameraSettings extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    public Camera camera;
    public MainActivity activity;
    public GlobalVariable appState;
    public GpsOverlayView overlay;
    public PreviewSettings timerDialogHelper;
    public CsvExporter captureDialogHelper;
    public ImageButton thumbnailButton;

    /** Display rotation in degrees (0, 90, 180 or 270), set by the orientation listener. */
    public int rotation = 0;
    /** Set from the shutter until the picture has been handed on. */
    public boolean capturing = false;
    /** Set while the preview dialog of a picture is open. */
    public boolean previewOpen = false;

    public boolean zoomSupported = false;
    public int zoom = 0, minZoom = 0, maxZoom = 0;
    /** Ratio of the current zoom, e.g. 2.5 for 250; 0 when the camera has no zoom. */
    public float zoomRatio = 0;

    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // Passing a callback is enough; the system plays the shutter sound.
        }
    };

    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Mode 1 (Full) goes to the PreviewSettings helper, modes 0 and 2 to the CsvExporter
            // one. Mode 2 saves at once, so only modes 0 and 1 open the dialog.
            if (appState.previewMode == 1) {
                previewOpen = true;
                timerDialogHelper.updateStamp(data, thumbnailButton);
            } else {
                if (appState.previewMode == 0)
                    previewOpen = true;
                captureDialogHelper.updateStamp(data, thumbnailButton);
            }
            // Geotags belong to one picture; the shutter sets them again only with a live fix.
            Camera.Parameters parameters = camera.getParameters();
            parameters.removeGpsData();
            camera.setParameters(parameters);
            // The camera stops its preview after a picture.
            camera.startPreview();
            capturing = false;
        }
    };

    public CameraSettings(MainActivity context, Camera camera, MainActivity activity) {
        super(context);
        this.camera = camera;
        this.activity = activity;
        appState = (GlobalVariable) context.getApplicationContext();
        getHolder().addCallback(this);

        readCameraLists();
        refreshCameraSettings();
        updateOrientation();
    }

    // Fills the camera count, picture sizes and flash modes of the open camera and gives unset
    // (-1) indices a value.
    private void readCameraLists() {
        appState.cameraCount = Camera.getNumberOfCameras();
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        appState.pictureSizes = sizes.toArray(new Camera.Size[0]);
        List<String> flashModes = parameters.getSupportedFlashModes();
        appState.flashModes = flashModes == null ? null : flashModes.toArray(new String[0]);

        // The largest size within both the memory limit and the 4064256 pixels the camera dialog
        // offers; the smallest when none fits.
        if (appState.pictureSizeIndex[appState.cameraId] == -1) {
            int best = -1, smallest = 0;
            for (int i = 0; i < appState.pictureSizes.length; i++) {
                int area = appState.pictureSizes[i].width * appState.pictureSizes[i].height;
                if (area < appState.pictureSizes[smallest].width * appState.pictureSizes[smallest].height)
                    smallest = i;
                if (area <= appState.pictureSizeLimit && area <= 4064256
                        && (best == -1 || area > appState.pictureSizes[best].width * appState.pictureSizes[best].height))
                    best = i;
            }
            appState.pictureSizeIndex[appState.cameraId] = best != -1 ? best : smallest;
        }
        if (appState.flashModeIndices[appState.cameraId] == -1)
            appState.flashModeIndices[appState.cameraId] = 0;
    }

    /** Applies picture size, flash and stamp font size, and reads the zoom range of the camera. */
    public void refreshCameraSettings() {
        applyPictureSize();
        refreshFlashMode();
        setSaveFontSize(appState.pictureSizes[appState.pictureSizeIndex[appState.cameraId]]);

        Camera.Parameters parameters = camera.getParameters();
        zoomSupported = parameters.isZoomSupported();
        minZoom = 0;
        maxZoom = zoomSupported ? parameters.getMaxZoom() : 0;
        zoom = parameters.getZoom();
        zoomRatio = zoomSupported ? parameters.getZoomRatios().get(zoom) / 100f : 0;
    }

    /** Reopens the camera cameraId in place of the current one and restarts the preview. */
    public void switchCamera() {
        camera.stopPreview();
        camera.release();
        camera = Camera.open(appState.cameraId);
        activity.camera = camera;

        readCameraLists();
        refreshCameraSettings();
        updateOrientation();
        startPreview(getHolder());
    }

    /** Turns the preview and the saved picture to the display rotation. */
    public void updateOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(appState.cameraId, info);
        int pictureRotation, displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its turn counts the other way.
            pictureRotation = (info.orientation + rotation) % 360;
            displayOrientation = (360 - pictureRotation) % 360;
        } else {
            pictureRotation = (info.orientation - rotation + 360) % 360;
            displayOrientation = pictureRotation;
        }
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(pictureRotation);
        camera.setParameters(parameters);
    }

    /**
     * Area around the point (x, y), given as 0..1 ratios of the frame, in the camera's -1000..1000
     * coordinates. Its side is a tenth of the frame times coefficient; it is moved, not cut, to
     * stay inside. For example (0.5, 0.5, 1.0) gives (-100, -100, 100, 100).
     */
    public Rect calculateFocusArea(float x, float y, float coefficient) {
        int size = (int) (200 * coefficient);
        int left = Math.max(-1000, Math.min((int) (x * 2000 - 1000) - size / 2, 1000 - size));
        int top = Math.max(-1000, Math.min((int) (y * 2000 - 1000) - size / 2, 1000 - size));
        return new Rect(left, top, left + size, top + size);
    }

    /** Sets zoom step zoom on the camera and returns its ratio (e.g. 2.5), negative when unknown. */
    public float getZoomRatio(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return -1;
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        List<Integer> ratios = parameters.getZoomRatios();
        if (ratios == null)
            return -1;
        zoomRatio = ratios.get(zoom) / 100f;
        return zoomRatio;
    }

    /** Sets the chosen flash mode of the current camera, if it has any. */
    public void refreshFlashMode() {
        if (appState.flashModes != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(appState.flashModes[appState.flashModeIndices[appState.cameraId]]);
            camera.setParameters(parameters);
        }
    }

    /** Sets the chosen picture size and the JPEG quality on the camera. */
    public void applyPictureSize() {
        Camera.Size size = appState.pictureSizes[appState.pictureSizeIndex[appState.cameraId]];
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureSize(size.width, size.height);
        parameters.setJpegQuality(appState.photoQuality);
        camera.setParameters(parameters);
    }

    /** Stamp text size in pixels: a thirtieth of the shorter side, 16 for 640x480. */
    public void setSaveFontSize(Camera.Size size) {
        appState.fontSize = Math.min(size.width, size.height) / 30;
    }

    // Camera apps ignore a failed setPreviewDisplay; the preview then stays dark.
    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null)
            startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera is dropped in onPause, while the surface may still report changes.
        if (camera != null) {
            camera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // MainActivity releases the camera in onPause.
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // MainActivity shows and hides the focus indicator itself.
    }
}
