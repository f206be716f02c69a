/*
 * Drives a full-screen camera screen whose shared settings and camera state live in the
 * GlobalVariable application object. onCreate works out the device's natural orientation, builds
 * the orientation listener and checks runtime permissions. Only once every needed permission is
 * granted do loadPreferences, startLocationUpdates and a five-second idle timer start; each later
 * onResume then opens the camera and rebuilds the FrameLayout UI with preview, overlay, buttons
 * and capture dialogs, and onPause releases the camera and writes a subset of settings back.
 * Touches become tap-to-focus or pinch zoom, while the shutter and hardware keys run startCapture,
 * which after an optional countdown geotags the camera parameters and calls takePicture. Helper
 * listeners and dialogs receive this activity and work on its public fields, so those fields are
 * the state they share.
 */
package com.valtarix.NoteCam;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.exif.UpdateChecker;
import app.exif.CameraSettings;
import app.exif.UpdateDialog;
import app.exif.UpdateDialogClickListener;
import app.exif.FloatingActionButton;
import app.exif.MainStaticClickListener;
import app.exif.MainClickListener;
import app.exif.OpenPhotoClickListener;
import app.exif.MainDialogCancelListener;
import app.exif.ExitClickListener;
import app.exif.PermissionRequestListener;
import app.exif.ResourceHolder;
import app.exif.ResultListener;
import app.exif.ConnectionListener;
import app.exif.LocationSettingsListener;
import app.exif.SettingsActivity;
import app.exif.FabToggleListener;
import app.exif.ExitButtonListener;
import app.exif.SettingsButtonListener;
import app.exif.SwitchCameraClickListener;
import app.exif.PreviewSettings;
import app.exif.CsvExporter;
import app.exif.GpsOverlayView;
import b.c.b.a.a.d;
import b.c.b.a.a.u.c;
import b.c.b.a.d.m.e;
import b.c.b.a.g.a.se2;
import b.c.b.a.g.e.t;
import b.c.b.a.h.b_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the camera from onResume to onPause; every view field below is reassigned on each resume
 * that opens the camera, and setContentView swaps in the new layout.
 */
public class MainActivity extends Activity implements LocationListener {

    /**
     * Set in onCreate by casting the application context, so the manifest must name GlobalVariable
     * as the application class or the cast throws; it carries the settings read by loadPreferences
     * plus live camera state such as cameraId, flash modes and flashDelay.
     */
    public GlobalVariable appState;         //Global Variable to share data
    /**
     * Opened from appState.cameraId on each resume after permissions are granted, and left null
     * when Camera.open throws; a null camera makes onResume finish the activity instead of
     * building the UI.
     */
    public Camera camera = null;            //Camera object
    /**
     * Built around camera in onResume; onPause releases its camera and sets both that camera and
     * this field to null, which is why the orientation listener checks for null before touching
     * it.
     */
    public CameraSettings cameraPreview;    //Camera preview class
    /**
     * Created with each preview; onResume seeds it with lastLocation while it has no fix, the
     * location listener pushes every new fix into it, and its running flag follows resume and
     * pause.
     */
    public GpsOverlayView previewOverlay;  //Preview text overlay class

    /**
     * Filled by startLocationUpdates from getLastKnownLocation when useLastKnownLocation is on;
     * with both providers enabled the GPS value replaces the network one because GPS is queried
     * second.
     */
    public Location lastLocation = null;

    /**
     * Only one pair is live at a time: previewMode 0 or 2 uses captureDialog with
     * captureDialogHelper, any other mode uses timerCaptureDialog with timerDialogHelper, and the
     * unused pair is set to null both in onResume and whenever startCapture rebuilds a missing
     * pair.
     */
    public Dialog captureDialog, timerCaptureDialog, menuDialog;

    /**
     * Paired with captureDialog and handed to cameraPreview before each picture taken in the
     * previewMode 0 or 2 path.
     */
    public CsvExporter captureDialogHelper;
    /**
     * Paired with timerCaptureDialog and handed to cameraPreview before each picture taken in the
     * other preview modes.
     */
    public PreviewSettings timerDialogHelper;
    /**
     * Built in onResume with both dialog pairs; while its dirty flag is set, onKeyDown ignores
     * keys and the orientation listener does not rotate.
     */
    public SettingsActivity settingsMenu;

    /**
     * Created in onCreate before any permission path can reach loadPreferences, which calls into
     * it when the stored picture count reaches appState.adPicThreshold; it is also passed to every
     * dialog helper and the settings menu.
     */
    public b.c.b.a.a.j interstitialAd;

    //Buttons and Labels
    public FloatingActionButton baseButton;
    /**
     * The settings, exit, switch camera and flash buttons start INVISIBLE and use margins of 80
     * and 160 to sit in two rows and two columns above baseButton; flashButton's icon follows the
     * current flash mode through applyFlashMode.
     */
    public FloatingActionButton settingsButton;
    public FloatingActionButton exitButton;
    public FloatingActionButton switchCameraButton;
    public FloatingActionButton flashButton;
    /**
     * Its clickable state doubles as a busy flag: startCapture clears it for the countdown, and
     * cycleFlashMode, exitApp and the orientation listener all refuse to act while it is false.
     */
    public FloatingActionButton shutterButton;
    /**
     * Placed top right; it shows thumbnail.png from the app files folder when showThumbnail is on,
     * and is hidden, though still laid out, when showGalleryButton is off.
     */
    public ImageButton thumbnailButton;
    /**
     * Made visible while zooming and hidden again by a delayed handler post two seconds after a
     * pinch ends or after a key zoom.
     */
    public TextView zoomLabel;
    /**
     * A 50 dp target image placed over a tap for two seconds while auto focus runs.
     */
    public ImageView focusIndicator;


    /**
     * Shared debounce timestamp in elapsedRealtime milliseconds: cycleFlashMode waits 300 ms from
     * it, exitApp 1000 ms and startCapture flashDelay plus 1000 ms. Because cycleFlashMode and
     * startCapture both set it, a flash change also delays the next capture: with flashDelay 1000,
     * a capture less than 2000 ms after a flash tap is refused.
     */
    public long lastClickTime = 0;

    /**
     * False until every needed permission is granted; onResume and onPause skip all camera,
     * preference and listener work while it is false.
     */
    public boolean permissionsGranted = false;

    /**
     * Created once in onCreate, enabled in onResume only while appState.orientationLock is 0, and
     * disabled again in onPause and onDestroy.
     */
    public OrientationEventListener orientationListener;
    /**
     * A fresh FrameLayout per resume holding, from bottom to top, the preview, the overlay, the
     * labels and the buttons.
     */
    public FrameLayout rootLayout;
    /**
     * Rotation last applied to the preview: 0, 90 or 270 from the listener, or -1 after onResume
     * so that the first settled reading is always applied.
     */
    public int lastRotation = -1;
    public int pendingRotation = -1; // put in the requested rotation here before bothering the camera with it
    public int stableRotationCount = 0; // the same reading has to come in several times to be sure
    /**
     * 2 when the device's natural orientation is landscape, otherwise 1; the listener compares it
     * with Configuration.ORIENTATION_LANDSCAPE, whose value is also 2, to choose the requested
     * screen orientation.
     */
    public int orientationMode;

    /**
     * Guards the rotation steps inside the orientation listener against re-entry while the preview
     * is being restarted.
     */
    public boolean rotating = false;
    /**
     * Reset to false whenever onResume rebuilds the buttons, matching the four small buttons
     * starting hidden.
     */
    public boolean buttonsExpanded = false;

    public float focusXRatio, focusYRatio;  //Center point of focus indicator.
    /**
     * Large half-transparent number shown over the preview while a self-timer counts down.
     */
    public TextView countdownLabel;
    /**
     * Idle budget in seconds, decremented by CountdownTask on the Timer thread and reset on the
     * main thread, hence volatile; onResume sets 3600 and onPause 600.
     */
    public volatile int countdownSeconds = 3600;
    /**
     * Created whenever permissions become granted and cancelled in onDestroy; its thread runs
     * CountdownTask every five seconds after a first delay of five seconds.
     */
    public Timer countdownTimer;
    /**
     * Built at most once by startLocationUpdates, only when no location provider is enabled and
     * appState.gpsDetect is on; the null check stops a second build on later calls.
     */
    public e apiClient;
    /**
     * Assigned in startLocationUpdates, which every permission-granted path runs before onResume
     * reads provider state from it.
     */
    public LocationManager locationManager;
    /**
     * The listener actually registered for location updates in startLocationUpdates; onDestroy
     * removes it.
     */
    public LocationListener locationListener;
    /**
     * True between onPause and the end of the next onResume; a self-timer that finishes inside
     * that window skips the picture but still restores the shutter button.
     */
    public boolean paused;


    /**
     * touchDownX and touchDownY hold where the gesture started and move along once a drag passes 5
     * px; lastPinchDistance is the finger distance at the last applied zoom step.
     */
    public float touchDownX, touchDownY, lastPinchDistance;
    /**
     * Number of fingers down, set to 1 on ACTION_DOWN, raised and lowered by the pointer events,
     * and reset to 0 on ACTION_UP.
     */
    public int pointerCount = 0;
    /**
     * Stays true only while one finger is down and has moved 5 px or less; ACTION_UP focuses when
     * it is true and treats the gesture as a pinch or drag otherwise.
     */
    public boolean singleTouch = true;

    // Exits the app once the idle counter runs out
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Runs every 5 s and takes 5 from the counter while it is not negative, then exits on
            // the following run. From 3600 it reaches 0 after 720 runs, drops to -5 on run 721 and
            // exits on run 722, about 3610 s; from the 600 that onPause sets it exits after about
            // 610 s.
            if (MainActivity.this.countdownSeconds >= 0)
                MainActivity.this.countdownSeconds -= 5;
            else
                System.exit(0);
        }
    }

    // Switches to the next supported flash mode of the current camera
    public static void cycleFlashMode(MainActivity activity) {
        // The 300 ms gap against lastClickTime filters double taps, and a non-clickable shutter
        // means a capture is in progress, so the flash mode cannot change under it.
        if (SystemClock.elapsedRealtime() - activity.lastClickTime >= 300L && activity.shutterButton.isClickable()) {
            activity.lastClickTime = SystemClock.elapsedRealtime();
            GlobalVariable lAppState = activity.appState;
            // Null flashModes means the current camera's modes are not known yet, and the tap is
            // ignored.
            String[] lFlashModes = lAppState.flashModes;
            if (lFlashModes != null) {
                int[] lFlashModeIndices = lAppState.flashModeIndices;
                int lCameraId = lAppState.cameraId;
                // Steps this camera's index through flashModes and wraps: with three modes, index
                // 2 goes back to 0. Each camera id keeps its own index, so switching cameras keeps
                // each camera's choice.
                if (lFlashModeIndices[lCameraId] >= lFlashModes.length - 1) {
                    lFlashModeIndices[lCameraId] = 0;
                } else {
                    lFlashModeIndices[lCameraId]++;
                }
                // Updates the icon, appState.flashDelay and the preview's flash setting from the
                // new index.
                activity.applyFlashMode();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before any content is set, and here content is only
        // set later, in onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appState = ((GlobalVariable) getApplicationContext());

        se2.b().a(this, null, new c() {});
        interstitialAd = new b.c.b.a.a.j(this);
        interstitialAd.a("ca-app-pub-0000000000000000/0000000000"); // ad unit ID
        interstitialAd.a(new b.c.b.a.a.b_2() {
            @Override
            public void a() {
                // Reload.
                interstitialAd.a(new d.a_2().a());
            }
        });

        // The display rotation and the current configuration together reveal which orientation is
        // natural for the device.
        Display defaultDisplayCopy = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int cDisplayRotation = defaultDisplayCopy.getRotation();
        Configuration activityConfig = getResources().getConfiguration();

        // Rotation 0 or 2 means the device is held in its natural orientation, so a landscape
        // configuration there marks a landscape-natural device; rotation 1 or 3 with a portrait
        // configuration means the same. A phone held sideways has rotation 1 and a landscape
        // configuration, giving 1; a tablet held in its natural position has rotation 0 and
        // landscape, giving 2.
        if(((cDisplayRotation == 0 || cDisplayRotation == 2)
                && activityConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((cDisplayRotation == 1 || cDisplayRotation == 3)
                && activityConfig.orientation == Configuration.ORIENTATION_PORTRAIT))
        { orientationMode = 2; }
        else
        { orientationMode = 1; }

        // Rotates the camera preview and the requested screen orientation once the device orientation has settled.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Check the camera is ready to take a photograph and everything else is in a good state
                if (MainActivity.this.cameraPreview != null && MainActivity.this.settingsMenu != null && MainActivity.this.appState != null && !MainActivity.this.cameraPreview.capturing && !MainActivity.this.settingsMenu.dirty && MainActivity.this.shutterButton.isClickable() && orientation != ORIENTATION_UNKNOWN) {
                    // The gate above keeps the preview still while a picture is taken, while the
                    // settings menu is dirty, and before onResume has built the preview and menu.
                    // Sensor degrees map to rotations only inside 40-degree bands: above 340 or
                    // below 20 gives 0, 70 to 110 gives 270, 250 to 290 gives 90. Readings in the
                    // gaps, upside down included, return without touching the counters.
                    int newRotation;
                    if (orientation > 340 || orientation < 20) {
                        newRotation = 0;
                    } else if (orientation > 70 && orientation < 110) {
                        newRotation = 270;
                    } else if (orientation > 250 && orientation < 290) {
                        newRotation = 90;
                    } else {
                        return;
                    }
                    // Check the requested rotation is actually different
                    if(MainActivity.this.lastRotation!=newRotation) {
                        // is this 'new' rotation different to the last one encountered (we only continue processing if it is a change from last time)
                        if(MainActivity.this.pendingRotation!=newRotation) {
                            // new rotation is different, reset count
                            MainActivity.this.stableRotationCount = 0;
                            // A reading must repeat before it counts. After lastRotation 90, five
                            // readings in a row that all map to 0 go like this: the first sets
                            // pendingRotation to 0 with a count of 0, the next three raise the
                            // count to 3, and the fifth reaches the final branch and rotates.
                            MainActivity.this.pendingRotation = newRotation;
                        } else if(MainActivity.this.stableRotationCount<3) {
                            // got new value again. If counter hasn't reached its threshold, keep going (we require this value to be consistent for a few cycles)
                            MainActivity.this.stableRotationCount++;
                        } else if(!MainActivity.this.rotating&&MainActivity.this.pendingRotation!=MainActivity.this.lastRotation&&MainActivity.this.appState.orientationLock==0) {
                            // rotation has now settled for long enough. We don't rotate in all scenarios, check this is permitted...
                            if (!(MainActivity.this.pendingRotation == 90 && MainActivity.this.lastRotation == 270) && !(MainActivity.this.pendingRotation == 270 && MainActivity.this.lastRotation == 90) && !(MainActivity.this.pendingRotation == 0 && MainActivity.this.lastRotation == 180)) {
                                // A direct jump between 90 and 270 is not applied; pendingRotation
                                // then stays at the opposite value with the count at 3 until a
                                // reading in another band resets it, so the device has to pass
                                // through 0 first.
                                if (!(MainActivity.this.pendingRotation == 180 && MainActivity.this.lastRotation == 0)) {
                                    // Set before lastRotation changes, so readings that arrive
                                    // during the restart fail the !rotating test above.
                                    MainActivity.this.rotating = true;
                                    // store the new rotation now so that the checks we just performed will work to prevent reentry
                                    MainActivity.this.lastRotation = MainActivity.this.pendingRotation;
                                    // check camera situation is good
                                    if (MainActivity.this.camera != null && MainActivity.this.appState.orientationLock == 0 && MainActivity.this.lastRotation != -1) {
                                        // tell the camera preview
                                        MainActivity.this.cameraPreview.rotation = MainActivity.this.lastRotation;
                                        // The preview's own camera field is checked rather than
                                        // this activity's camera, because onPause nulls that field
                                        // when it releases the camera.
                                        if (MainActivity.this.cameraPreview.camera != null) {
                                            MainActivity.this.cameraPreview.camera.stopPreview();
                                            MainActivity.this.cameraPreview.updateOrientation();
                                            MainActivity.this.cameraPreview.camera.startPreview();
                                        }
                                        // Landscape-natural devices map rotation 0 to LANDSCAPE,
                                        // 90 to REVERSE_PORTRAIT and 270 to PORTRAIT;
                                        // portrait-natural devices map 0 to PORTRAIT, 90 to
                                        // LANDSCAPE and 270 to REVERSE_LANDSCAPE. The orientation
                                        // requested here is what onTouchEvent reads back to turn
                                        // tap positions into focus ratios.
                                        if (MainActivity.this.orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                                            if (MainActivity.this.lastRotation == 0) {
                                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                            } else if (MainActivity.this.lastRotation == 90) {
                                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                            } else if (MainActivity.this.lastRotation == 270) {
                                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            }
                                        } else {
                                            if (MainActivity.this.lastRotation == 0) {
                                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            } else if (MainActivity.this.lastRotation == 90) {
                                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                            } else if (MainActivity.this.lastRotation == 270) {
                                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                            }
                                        }
                                        MainActivity.this.rotating = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // Prevent app to sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Its ten-second ticks do nothing; only onFinish matters, clearing FLAG_KEEP_SCREEN_ON ten
        // minutes after this onCreate so the screen may sleep again. A new timer starts with every
        // onCreate, a recreate included.
        new CountDownTimer(10 * 60 * 1000, 10000) { // 10 min
            @Override
            public void onTick(long arg0) {}

            @Override
            public void onFinish() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }.start();

        // Runtime permissions start with Android M; older versions grant them at install, so the
        // else branch further down treats them as granted.
        int lAndroidVersion = Build.VERSION.SDK_INT;

        //Check if all needed permissions were granted
        if (lAndroidVersion >= Build.VERSION_CODES.M) {
            ArrayList<String> lstPermissionsRequired;
            ArrayList<String> lstPermissionsMissing;
            lstPermissionsRequired = new ArrayList();
            lstPermissionsMissing = new ArrayList();

            // The storage permission is only checked below Q; onRequestPermissionsResult applies
            // the same version test when it reads the answer.
            if (lAndroidVersion < Build.VERSION_CODES.Q) {
                //Android 10 remove WRITE_EXTERNAL_STORAGE
                if (AddMissingPermission(lstPermissionsMissing, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { //Write Permission
                    // AddMissingPermission has already put the permission into the missing list;
                    // this only collects its display name when the system says a rationale should
                    // be shown.
                    lstPermissionsRequired.add(getString(R.string.Msg_Permission_Storage));
                }
            }
            if (AddMissingPermission(lstPermissionsMissing, Manifest.permission.CAMERA)) {//Camera Access Permission
                lstPermissionsRequired.add(getString(R.string.Msg_Permission_Camera));
            }
            if (AddMissingPermission(lstPermissionsMissing, Manifest.permission.ACCESS_FINE_LOCATION)) { //Get Coordinate Permission
                lstPermissionsRequired.add(getString(R.string.Msg_Permission_GPS));
            }
            if (AddMissingPermission(lstPermissionsMissing, Manifest.permission.ACCESS_COARSE_LOCATION)) { //Get Coordinate Permission
                lstPermissionsRequired.add(getString(R.string.Msg_Permission_AGPS));
            }
            // lstPermissionsMissing holds every permission not yet granted, lstPermissionsRequired
            // only the names that need a rationale. With any rationale the user first reads a
            // dialog whose button, through PermissionRequestListener, receives the missing list;
            // without one the request goes out directly.
            if (lstPermissionsMissing.size() > 0) {
                // Try request Permissions
                if (lstPermissionsRequired.size() > 0) {
                    int lListIndex;
                    String lMessage;
                    // Joins the names after the declaration text with comma separators: when
                    // camera and GPS both need a rationale, the message is the declaration string,
                    // the camera name, a comma and space, then the GPS name.
                    lMessage = getString(R.string.Msg_Permission_Declare) + lstPermissionsRequired.get(0);
                    for (lListIndex = 1; lListIndex < lstPermissionsRequired.size(); lListIndex++) {
                        lMessage += ", " + lstPermissionsRequired.get(lListIndex);
                    }
                    //Prompt dialog to request permissions
                    DialogInterface.OnClickListener lOCL = new PermissionRequestListener(MainActivity.this, lstPermissionsMissing);
                    // Not cancelable, so the only way out of the dialog is its single button.
                    AlertDialog lDialog = new AlertDialog.Builder(this)
                            .setMessage(lMessage)
                            .setPositiveButton(R.string.Submit_Close, lOCL)
                            .setCancelable(false)
                            .create();
                    lDialog.show();
                } else { // Direct request permissions
                    // Request code 124 must match the case in onRequestPermissionsResult, where
                    // the answer arrives asynchronously; until then permissionsGranted stays false
                    // and onResume does nothing.
                    String[] lRequestedPermissions = new String[lstPermissionsMissing.size()];
                    lstPermissionsMissing.toArray(lRequestedPermissions);
                    requestPermissions(lRequestedPermissions, 124);
                }
            } else {
                // Everything is already granted. loadPreferences runs before startLocationUpdates
                // because the latter reads gpsDetect and useLastKnownLocation from appState; the
                // same three steps appear in the pre-M branch and in onRequestPermissionsResult.
                permissionsGranted = true;
                loadPreferences();
                startLocationUpdates();

                //Set a ticket for idling too much
                countdownTimer = new Timer();
                countdownTimer.schedule(new CountdownTask(), 5000, 5000);

            }


        } else {
            permissionsGranted = true;
            loadPreferences();
            startLocationUpdates();

            //Set a ticket for idling too much
            countdownTimer = new Timer();
            countdownTimer.schedule(new CountdownTask(), 5000, 5000);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Gives a paused app 600 s of idle budget instead of the 3600 s onResume grants, so
        // CountdownTask ends the process about ten minutes after the screen is left unless it
        // resumes.
        countdownSeconds = 600;

        // These objects are created in onResume only after permissions are granted, and the
        // overlay only once the camera has opened.
        if(permissionsGranted) {
            if (previewOverlay != null) previewOverlay.running = false;
            // Disabled only in the case where onResume enabled it, which needs orientationLock 0
            // and a sensor that can detect orientation.
            if (orientationListener.canDetectOrientation() && appState.orientationLock == 0) {
                orientationListener.disable();
            }
            // Releasing here frees the camera for other apps; nulling the preview's camera and
            // this field makes the orientation listener and other checks skip the preview until
            // onResume builds a new one.
            if (cameraPreview != null) {
                //Camera Release
                cameraPreview.camera.release();
                cameraPreview.camera = null;
                cameraPreview = null;
            }
            //Saving Preferences
            savePreferences();
        }

        // Checked when a running self-timer finishes, so no picture is taken after the activity
        // has left the foreground.
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A replaced activity (recreate after the settings menu or a configuration change) stops
        // its idle timer and listeners, so only the new one can end the app or take fixes.
        if (countdownTimer != null) countdownTimer.cancel();
        // locationManager is set by the same startLocationUpdates call that creates
        // locationListener, so it is non-null whenever this runs.
        if (locationListener != null) locationManager.removeUpdates(locationListener);
        // orientationListener is created in onCreate before any permission branch, so it exists
        // here on every path.
        orientationListener.disable();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int lIndex;
        // Every needed permission starts at 0, the value of PERMISSION_GRANTED, and only the
        // permissions in this request overwrite it; one granted earlier, and so left out of the
        // request, keeps counting as granted.
        HashMap<String, Integer> lhashMissingPermission = new HashMap<String, Integer>();

        switch(requestCode) {
            case 124: { //Permission handler
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    lhashMissingPermission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,0);
                }
                lhashMissingPermission.put(Manifest.permission.CAMERA,0);
                lhashMissingPermission.put(Manifest.permission.ACCESS_FINE_LOCATION,0);
                lhashMissingPermission.put(Manifest.permission.ACCESS_COARSE_LOCATION,0);
                for (lIndex=0;lIndex<permissions.length; lIndex++) {
                    lhashMissingPermission.put(permissions[lIndex], grantResults[lIndex]);
                }

                // Any needed permission with a non-zero result, such as PERMISSION_DENIED with
                // value -1, leaves permissionsGranted false and shows a non-cancelable reminder
                // whose only button uses ExitClickListener.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && lhashMissingPermission.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) ||
                        lhashMissingPermission.get(Manifest.permission.CAMERA) != 0 ||
                        lhashMissingPermission.get(Manifest.permission.ACCESS_FINE_LOCATION) != 0 ||
                        lhashMissingPermission.get(Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                    //Some Permissions Not Granted
                    permissionsGranted = false;

                    //Prompt an Alert Dialog to remind user
                    ResourceHolder lResourceHolder = new ResourceHolder(getApplicationContext());
                    AlertDialog.Builder lRemindBuilder = new AlertDialog.Builder(this);
                    lRemindBuilder.setCancelable(false)
                            .setTitle(lResourceHolder.resources.getString(R.string.Msg_Permission_Denied_Title))
                            .setMessage(lResourceHolder.resources.getString(R.string.Msg_Permission_Denied_Description))
                            .setPositiveButton(lResourceHolder.resources.getString(R.string.Submit_Close), new ExitClickListener(lResourceHolder))
                            .create().show();

                } else {
                    // All granted: the same start-up as in onCreate. The onResume that follows the
                    // permission dialog then finds permissionsGranted true and opens the camera.
                    permissionsGranted = true;
                    loadPreferences();
                    startLocationUpdates();

                    //Set a ticket for idling too much
                    countdownTimer = new Timer();
                    countdownTimer.schedule(new CountdownTask(), 5000, 5000);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        lastRotation = -1;
        // Restores the full idle budget of 3600 s each time the screen returns.
        countdownSeconds = 3600;
        // Before the permission answer arrives the rest of this method is skipped, so no content
        // view is set yet.
        if(permissionsGranted) {

            //Check for update
            Calendar lCalendar;
            lCalendar = Calendar.getInstance();
            // UpdateChecker.check runs only once the device clock is past the year in the test.
            if (lCalendar.get(Calendar.YEAR) > 2020)
            {
                UpdateChecker lUpdateChecker = new UpdateChecker(getApplicationContext());
                lUpdateChecker.check(this);
            }
            SharedPreferences lSharedSettings = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // UpdateFlag53 is one counter shared by two one-shot steps: file migration runs while
            // it is at most 1, the message while it is at most 2. From a fresh 0, the first resume
            // migrates and stores 1, then the message step stores 2 and shows; the second resume
            // skips migration, stores 3 and shows again; later resumes do neither.
            appState.updateFlag = lSharedSettings.getInt("UpdateFlag53", 0);
            if (appState.updateFlag <= 1) {
                appState.updateFlag++;
                lSharedSettings.edit().putInt("UpdateFlag53", appState.updateFlag).commit();
                //Move Thumbnail
                File lFile1 = new File(appState.storageDirectory + File.separator + ".thumbnail.png");
                File lFile2;
                // Moves the thumbnail from the user storage folder into app-private storage, where
                // this method later reads thumbnail.png for the thumbnail button; storageDirectory
                // comes from loadPreferences, which ran on every path that sets
                // permissionsGranted.
                if (lFile1.exists() == true) {
                    lFile2 = new File(getFilesDir() + File.separator + "thumbnail.png");
                    int lCount;
                    byte[] lFileBuffer = new byte[1024];

                    try {
                        //Streams close also when the copy fails
                        try (InputStream lInputStream = new FileInputStream(lFile1);
                             OutputStream lOutputStream = new FileOutputStream(lFile2)) {
                            // read returns -1 at end of stream, so the loop copies 1 KB chunks
                            // until then.
                            while ((lCount = lInputStream.read(lFileBuffer)) > 0) {
                                lOutputStream.write(lFileBuffer, 0, lCount);
                            }
                        }
                        //Delete original, only once it is copied whole
                        lFile1 = new File(appState.storageDirectory + File.separator + ".thumbnail.png");
                        // The source is deleted only after the copy loop finishes; an IOException
                        // anywhere skips the delete and keeps the original file.
                        lFile1.delete();
                    } catch (IOException ex) {
                    }
                }

                //Move Central Point
                lFile1 = new File(appState.storageDirectory + File.separator + "center.png");
                // A scaled copy named center_s.png and a full copy named center.png are written to
                // the files folder, after which the source is removed.
                if (lFile1.exists() == true) {
                    try {
                        //Store small one
                        Bitmap b = BitmapFactory.decodeFile(lFile1.getAbsolutePath());
                        int lSize;
                        if (b.getWidth() > b.getHeight()) {
                            lSize = b.getWidth();
                        } else {
                            lSize = b.getHeight();
                        }
                        // Scales so that the longer side becomes 150 px, never enlarging: 600x300
                        // gives a ratio of 0.25 and 150x75, while 100x80 gives 1.5, clamped to 1,
                        // and stays 100x80.
                        double lScaleRatio = 150.0 / lSize;
                        if (lScaleRatio > 1) {
                            lScaleRatio = 1;
                        }

                        int width = (int) (b.getWidth() * (lScaleRatio));
                        int height = (int) (b.getHeight() * (lScaleRatio));
                        // filter false selects nearest-neighbour sampling for the shrink.
                        b = Bitmap.createScaledBitmap(b, width, height, false);

                        lFile2 = new File(getFilesDir() + File.separator + "center_s.png");
                        // createNewFile returns false without error when the file already exists;
                        // the stream below overwrites it either way.
                        lFile2.createNewFile();

                        //Convert bitmap to byte array
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        //write the bytes in file
                        try (FileOutputStream fos = new FileOutputStream(lFile2)) {
                            fos.write(bitmapdata);
                            fos.flush();
                        }
                    } catch (IOException ex) {
                    }

                    // The full-size copy uses the same chunked loop as the thumbnail and removes
                    // the source only after it completes.
                    lFile2 = new File(getFilesDir() + File.separator + "center.png");
                    int lCount;
                    byte[] lFileBuffer = new byte[1024];

                    try {
                        //Streams close also when the copy fails
                        try (InputStream lInputStream = new FileInputStream(lFile1);
                             OutputStream lOutputStream = new FileOutputStream(lFile2)) {
                            while ((lCount = lInputStream.read(lFileBuffer)) > 0) {
                                lOutputStream.write(lFileBuffer, 0, lCount);
                            }
                        }
                        //Delete original, only once it is copied whole
                        lFile1 = new File(appState.storageDirectory + File.separator + "center.png");
                        lFile1.delete();
                    } catch (IOException ex) {
                    }

                }

                //Move Watermark
                lFile1 = new File(appState.storageDirectory + File.separator + "watermark.png");
                // The watermark follows the same pattern: watermark_s.png with the longer side at
                // most 150 px, then a full copy and removal of the source.
                if (lFile1.exists() == true) {
                    try {
                        //Store small one
                        Bitmap b = BitmapFactory.decodeFile(lFile1.getAbsolutePath());
                        int lSize;
                        if (b.getWidth() > b.getHeight()) {
                            lSize = b.getWidth();
                        } else {
                            lSize = b.getHeight();
                        }
                        double lScaleRatio = 150.0 / lSize;
                        if (lScaleRatio > 1) {
                            lScaleRatio = 1;
                        }

                        int width = (int) (b.getWidth() * (lScaleRatio));
                        int height = (int) (b.getHeight() * (lScaleRatio));
                        b = Bitmap.createScaledBitmap(b, width, height, false);

                        lFile2 = new File(getFilesDir() + File.separator + "watermark_s.png");
                        lFile2.createNewFile();

                        //Convert bitmap to byte array
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        //write the bytes in file
                        try (FileOutputStream fos = new FileOutputStream(lFile2)) {
                            fos.write(bitmapdata);
                            fos.flush();
                        }
                    } catch (IOException ex) {
                    }
                    //Move big one
                    lFile2 = new File(getFilesDir() + File.separator + "watermark.png");
                    int lCount;
                    byte[] lFileBuffer = new byte[1024];

                    try {
                        //Streams close also when the copy fails
                        try (InputStream lInputStream = new FileInputStream(lFile1);
                             OutputStream lOutputStream = new FileOutputStream(lFile2)) {
                            while ((lCount = lInputStream.read(lFileBuffer)) > 0) {
                                lOutputStream.write(lFileBuffer, 0, lCount);
                            }
                        }
                        //Delete original, only once it is copied whole
                        lFile1 = new File(appState.storageDirectory + File.separator + "watermark.png");
                        lFile1.delete();
                    } catch (IOException ex) {
                    }

                }
            }

            //Display update message once (Android 10 and above only)
            lSharedSettings = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // The counter is read again because the migration step above may just have raised it.
            appState.updateFlag = lSharedSettings.getInt("UpdateFlag53", 0);
            if (appState.updateFlag <= 2) {
                appState.updateFlag++;
                lSharedSettings.edit().putInt("UpdateFlag53", appState.updateFlag).commit();
                // The counter rises on every version, but the dialog is built only on Q and above,
                // so older devices use up both showings without a message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //Prompt an Alert Dialog to remind user
                    UpdateDialog lUpdateDialog = new UpdateDialog(getApplicationContext());
                    AlertDialog.Builder lRemindBuilder = new AlertDialog.Builder(this);
                    lRemindBuilder.setCancelable(false)
                            .setTitle(lUpdateDialog.resources.getString(R.string.Msg_VersionUpdate_Title))
                            .setMessage(lUpdateDialog.resources.getString(R.string.Msg_VersionUpdate53_DescriptionN))
                            .setPositiveButton(lUpdateDialog.resources.getString(R.string.Submit_Close), new UpdateDialogClickListener(lUpdateDialog))
                            .create().show();
                }
            }


            //Orientation Listener Resume
            if (orientationListener.canDetectOrientation()) {
                // The lock may have changed in settings since onCreate, so the listener is
                // explicitly enabled or disabled on every resume.
                if (appState.orientationLock == 0) {
                    orientationListener.enable();
                } else {
                    orientationListener.disable();
                }
            }

            //Create an instance of Camera
            try {
                // Camera.open throws a RuntimeException when the camera is in use or the id is
                // invalid; the catch shows a toast and leaves camera null, which the null check
                // further down turns into finish.
                camera = Camera.open(appState.cameraId);
            } catch (Exception ex) {
                camera = null;

                Toast.makeText(this, getResources().getString(R.string.ErrorMsg_OpenCamera), Toast.LENGTH_LONG).show();
            }


            if (camera != null) {
                //Create the Preview layout where UI is located
                rootLayout = new FrameLayout(this);
                // A new layout is built on every resume, since onPause dropped the previous
                // preview and its camera.
                rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));


                //Create our Preview view
                cameraPreview = new CameraSettings(this, camera, this);
                rootLayout.addView(cameraPreview);

                //Get GPS Position
                previewOverlay = new GpsOverlayView(this, this);
                // setZOrderOnTop places the overlay's surface above the camera preview surface.
                previewOverlay.setZOrderOnTop(true);
                previewOverlay.running = true;
                rootLayout.addView(previewOverlay);
                // Until a real fix arrives, the overlay starts from lastLocation marked
                // inaccurate; the first fix from the location listener clears inaccurate again.
                if(!previewOverlay.hasGpsFix) {
                    if(appState.useLastKnownLocation)
                    {
                        if(lastLocation != null)
                        {
                            previewOverlay.setLocation(lastLocation, true);
                            previewOverlay.inaccurate = true;
                        }
                    }
                }

                //Create the thumbnail button
                thumbnailButton = new ImageButton(this);
                String sFile = getFilesDir() + File.separator + "thumbnail.png";
                File lFile = new File(sFile);

                // thumbnail.png in the files folder is where the migration above put the old
                // thumbnail; a missing file leaves the button without an image.
                if(lFile.exists() == true && appState.showThumbnail) {
                    Bitmap bitmap = BitmapFactory.decodeFile(lFile.getAbsolutePath());
                    thumbnailButton.setImageBitmap(bitmap);
                }
                // Sizes are dp values multiplied by appState.displayScale from loadPreferences: at
                // density 3 the button is 150 px square. The left, top and right margins are 10
                // raw pixels; only the bottom one is scaled.
                FrameLayout.LayoutParams lLayoutParams1 = new FrameLayout.LayoutParams((int)(50 * appState.displayScale),(int)(50 * appState.displayScale));
                lLayoutParams1.gravity = (Gravity.TOP | Gravity.RIGHT);
                lLayoutParams1.setMargins(10, 10, 10, (int)(10 * appState.displayScale));
                rootLayout.addView(thumbnailButton, lLayoutParams1);

                if(!appState.showGalleryButton)
                {
                    thumbnailButton.setVisibility(View.INVISIBLE);
                }

                //Create the zoom label
                zoomLabel = new TextView(this);
                zoomLabel.setTextColor(Color.WHITE);
                zoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                zoomLabel.setGravity(Gravity.RIGHT);
                // 70 by 100 dp, placed 60 dp down so it sits below the 50 dp thumbnail button.
                FrameLayout.LayoutParams lLayoutParams2 = new FrameLayout.LayoutParams((int)(70 * appState.displayScale), (int)(100 * appState.displayScale));
                lLayoutParams2.gravity = (Gravity.TOP | Gravity.RIGHT);
                lLayoutParams2.setMargins(0, (int)(60 * appState.displayScale), (int)(10 * appState.displayScale), 0);
                rootLayout.addView(zoomLabel, lLayoutParams2);

                //Create the focusIndicator (touchably focus)
                focusIndicator = new ImageView(this);
                focusIndicator.setImageResource(R.mipmap.target);
                // 50 dp square and centred until a tap moves it; onTouchEvent offsets it by 24 dp
                // so its middle lands near the touch point.
                FrameLayout.LayoutParams lLayoutParams3 = new FrameLayout.LayoutParams((int)(50 * appState.displayScale), (int)(50 * appState.displayScale));
                lLayoutParams3.gravity = (Gravity.CENTER);
                focusIndicator.setVisibility(View.INVISIBLE);
                rootLayout.addView(focusIndicator, lLayoutParams3);

                //Countdown label
                countdownLabel = new TextView(this);
                // 0x80FFFFFF is white at half alpha, so the large digits do not hide the preview.
                countdownLabel.setTextColor(0x80FFFFFF);
                countdownLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
                countdownLabel.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams lLayoutParams4 = new FrameLayout.LayoutParams((int)(250 * appState.displayScale), (int)(250 * appState.displayScale));
                lLayoutParams4.gravity = (Gravity.CENTER);
                lLayoutParams4.setMargins(0, 0, 0, (int)(70 * appState.displayScale));
                rootLayout.addView(countdownLabel, lLayoutParams4);

                //Create the Base FAB button
                Drawable lBaseDrawable;
                Drawable lExitDrawable;
                Drawable lSettingDrawable;
                Drawable lSwitchCamDrawable;
                Drawable lFlashDrawable;
                Drawable lShutterDrawable;
                // getDrawable with a theme argument exists from Lollipop; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    lBaseDrawable = getResources().getDrawable(R.mipmap.base1, null);
                    lExitDrawable = getResources().getDrawable(R.mipmap.exit, null);
                    lSettingDrawable = getResources().getDrawable(R.mipmap.setting, null);
                    lSwitchCamDrawable = getResources().getDrawable(R.mipmap.switch_camera, null);
                    lFlashDrawable = getResources().getDrawable(R.mipmap.flash_off, null);
                    lShutterDrawable = getResources().getDrawable(R.mipmap.takepic, null);
                } else {
                    lBaseDrawable = getResources().getDrawable(R.mipmap.base1);
                    lExitDrawable = getResources().getDrawable(R.mipmap.exit);
                    lSettingDrawable = getResources().getDrawable(R.mipmap.setting);
                    lSwitchCamDrawable = getResources().getDrawable(R.mipmap.switch_camera);
                    lFlashDrawable = getResources().getDrawable(R.mipmap.flash_off);
                    lShutterDrawable = getResources().getDrawable(R.mipmap.takepic);
                }
                // Base button in orange, anchored bottom right with no margin; the four small
                // buttons below reuse the builder with margins of 80 and 160 to stack above and
                // beside it.
                FloatingActionButton.FabBuilder lButtonBuilder = new FloatingActionButton.FabBuilder(this);
                lButtonBuilder.drawable = lBaseDrawable;
                lButtonBuilder.color = 0xFFFB9408;
                lButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lButtonBuilder.setMargins(0, 0, 0, 0);
                baseButton = lButtonBuilder.addTo(rootLayout);
                buttonsExpanded = false;

                //Create the Exit FAB button
                lButtonBuilder = new FloatingActionButton.FabBuilder(this);
                lButtonBuilder.drawable = lExitDrawable;
                lButtonBuilder.color = 0xffffffff;
                lButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lButtonBuilder.setMargins(0, 0, 0, 80);
                exitButton = lButtonBuilder.addTo(rootLayout);
                exitButton.setVisibility(View.INVISIBLE);

                //Create the Settings FAB button
                lButtonBuilder = new FloatingActionButton.FabBuilder(this);
                lButtonBuilder.drawable = lSettingDrawable;
                lButtonBuilder.color = 0xffffffff;
                lButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lButtonBuilder.setMargins(0, 0, 80, 80);
                settingsButton = lButtonBuilder.addTo(rootLayout);
                settingsButton.setVisibility(View.INVISIBLE);

                //Create the Switch Cam FAB button
                lButtonBuilder = new FloatingActionButton.FabBuilder(this);
                lButtonBuilder.drawable = lSwitchCamDrawable;
                lButtonBuilder.color = 0xffffffff;
                lButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lButtonBuilder.setMargins(0, 0, 0, 160);
                switchCameraButton = lButtonBuilder.addTo(rootLayout);
                switchCameraButton.setVisibility(View.INVISIBLE);

                //Create the Flash FAB button
                lButtonBuilder = new FloatingActionButton.FabBuilder(this);
                lButtonBuilder.drawable = lFlashDrawable;
                lButtonBuilder.color = 0xffffffff;
                lButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lButtonBuilder.setMargins(0, 0, 80, 160);
                flashButton = lButtonBuilder.addTo(rootLayout);
                flashButton.setVisibility(View.INVISIBLE);

                //Create the Shutter FAB button
                FloatingActionButton.LargeFabBuilder lButtonBuilderL = new FloatingActionButton.LargeFabBuilder(this);
                // The large shutter button is assembled by hand from LargeFabBuilder's layout
                // params instead of addTo; each margin passes through toPixels with the builder's
                // displayScale, and the bottom margin of toPixels(120) lifts it above the base
                // button.
                lButtonBuilderL.drawable = lShutterDrawable;
                lButtonBuilderL.color = 0xffffffff;
                lButtonBuilderL.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lButtonBuilderL.layoutParams.setMargins(lButtonBuilderL.toPixels(0, lButtonBuilderL.displayScale),
                        lButtonBuilderL.toPixels(0, lButtonBuilderL.displayScale),
                        lButtonBuilderL.toPixels(0, lButtonBuilderL.displayScale),
                        lButtonBuilderL.toPixels(120, lButtonBuilderL.displayScale));
                FloatingActionButton lShutterButton = new FloatingActionButton(lButtonBuilderL.context);
                lShutterButton.setFloatingActionButtonColor(lButtonBuilderL.color);
                lShutterButton.setFloatingActionButtonDrawable(lButtonBuilderL.drawable);
                lButtonBuilderL.layoutParams.gravity = lButtonBuilderL.gravity;
                rootLayout.addView(lShutterButton, lButtonBuilderL.layoutParams);
                shutterButton = lShutterButton;
                // An invisible shutter stays clickable in code, so startCapture from hardware keys
                // still finds it usable as a busy flag.
                if(!appState.showShutterButton)
                {
                    shutterButton.setVisibility(View.INVISIBLE);
                }

                //Display the preview
                setContentView(rootLayout);

                //Initialize preview setting dialog
                if (appState.previewMode == 0 || appState.previewMode == 2) {
                    // The dialog pair is chosen by previewMode as loaded; startCapture rebuilds
                    // the other pair if the mode differs when a countdown ends.
                    captureDialog = new Dialog(this);
                    captureDialogHelper = new CsvExporter(captureDialog, getApplicationContext(), previewOverlay, cameraPreview, this, interstitialAd);
                    timerCaptureDialog = null;
                    timerDialogHelper = null;
                } else {
                    captureDialog = null;
                    captureDialogHelper = null;
                    timerCaptureDialog = new Dialog(this);
                    timerDialogHelper = new PreviewSettings(timerCaptureDialog, getApplicationContext(), previewOverlay, cameraPreview, this, interstitialAd);
                }

                //Initialize menu dialog
                menuDialog = new Dialog(this);
                // The settings menu receives both dialog pairs, one of them null, plus the overlay
                // and preview, so it works on the same objects as the capture path.
                settingsMenu = new SettingsActivity(menuDialog, getApplicationContext(), previewOverlay, cameraPreview, this, captureDialog, timerCaptureDialog, captureDialogHelper, timerDialogHelper, interstitialAd);

                //Assign all the listeners
                baseButton.setOnClickListener(new FabToggleListener(this));
                // Every listener receives this activity and acts on its public fields and methods.
                exitButton.setOnClickListener(new ExitButtonListener(this));
                settingsButton.setOnClickListener(new SettingsButtonListener(this));
                switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
                flashButton.setOnClickListener(new MainStaticClickListener(this));
                shutterButton.setOnClickListener(new MainClickListener(this));
                thumbnailButton.setOnClickListener(new OpenPhotoClickListener(this));

                //Dialog Button Listener
                menuDialog.setOnCancelListener(new MainDialogCancelListener(this));

            }
            // With no camera the activity finishes, but the provider check below still runs on the
            // way out.
            if(camera == null)
            {
                //Show "Cannot Open Camera" message then close this activity
                Toast.makeText(this, R.string.ErrorMsg_NoCamera, Toast.LENGTH_LONG).show();
                this.finish();
            }

            //Check if both GPS and Network providers are available
            boolean lGpsProviderAvailable = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ), lNetworkProviderAvailable;

            lNetworkProviderAvailable = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

            // locationProviderState becomes -1 when neither GPS nor network is enabled and 0
            // otherwise, refreshed on each resume since location settings may have changed while
            // away.
            if(lGpsProviderAvailable == false && lNetworkProviderAvailable == false)
            {
                appState.locationProviderState = -1;
            }
            else
            {
                appState.locationProviderState = 0;
            }
            // Cleared last, so a countdown finishing during the rebuild still counts as paused.
            paused = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int lDisplayRotation, lCurrentWidth, lCurrentHeight;
        boolean lFacingFront;
        Camera.CameraInfo lCameraInfo;

        // Masking strips the pointer index, so extra fingers arrive as ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts with one finger; singleTouch was already left true
                // by the previous ACTION_UP.
                pointerCount = 1;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers does not restore singleTouch, so the final
                // ACTION_UP of a pinch takes the zoom branch.
                pointerCount--;
                break;

            case MotionEvent.ACTION_UP:
                //tap to focus
                if (singleTouch) {
                    Camera lCamera = cameraPreview.camera;
                    // A tap does nothing when the preview has no camera or the camera lacks auto
                    // focus; the event is still consumed.
                    if (lCamera == null || !lCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        return true;
                    }

                    // The beep player releases itself on completion, so no reference to it is
                    // kept.
                    if(appState.pictureSound)
                    {
                        MediaPlayer lMediaPlayer;
                        lMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.beep);
                        lMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        lMediaPlayer.start();
                    }

                    focusIndicator.setX(touchDownX - 24 * appState.displayScale);
                    focusIndicator.setY(touchDownY - 24 * appState.displayScale);
                    focusIndicator.setVisibility(View.VISIBLE);
                    Handler lHndlerA = new Handler();
                    lHndlerA.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusIndicator.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                    // The requested orientation is what the orientation listener last set. If none
                    // of the four values below matches, for example before the first rotation,
                    // focusXRatio and focusYRatio keep their previous values.
                    lDisplayRotation = MainActivity.this.getRequestedOrientation();

                    lCurrentWidth = cameraPreview.getWidth();
                    lCurrentHeight = cameraPreview.getHeight();

                    lCameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(appState.cameraId, lCameraInfo);
                    lFacingFront = lCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

                    // The touch is turned into ratios in the camera's frame, swapping axes in
                    // portrait and mirroring for the front camera. Back camera in portrait on a
                    // 1080 by 1920 preview, tapped at x 270, y 480: focusX is 480/1920 = 0.25 and
                    // focusY is (1080-270)/1080 = 0.75.
                    if (lFacingFront) {
                        if(lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            focusXRatio = (float) ((lCurrentHeight - touchDownY) / (float) lCurrentHeight);
                            focusYRatio = (float) ((lCurrentWidth - touchDownX) / (float) lCurrentWidth);
                        }
                        else if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            focusXRatio = (float) ((lCurrentWidth - touchDownX) / (float) lCurrentWidth);
                            focusYRatio = (float) (touchDownY / (float) lCurrentHeight);
                        }
                        else if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            focusXRatio = (float) (touchDownY / (float) lCurrentHeight);
                            focusYRatio = (float) ((touchDownX) / (float) lCurrentWidth);
                        }
                        else if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            focusXRatio = (float) (touchDownX / (float) lCurrentWidth);
                            focusYRatio = (float) ((lCurrentHeight - touchDownY) / (float) lCurrentHeight);
                        }
                    } else {
                        if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            focusXRatio = (float) ((touchDownY / (float) lCurrentHeight));
                            focusYRatio = (float) ((lCurrentWidth - touchDownX) / (float) lCurrentWidth);
                        }
                        else if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            focusXRatio = (float) (touchDownX / (float) lCurrentWidth);
                            focusYRatio = (float) ((touchDownY) / (float) lCurrentHeight);
                        }
                        else if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            focusXRatio = (float) ((lCurrentHeight - touchDownY) / (float) lCurrentHeight);
                            focusYRatio = (float) ((touchDownX) / (float) lCurrentWidth);
                        }
                        else if (lDisplayRotation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            focusXRatio = (float) ((lCurrentWidth - touchDownX) / (float) lCurrentWidth);
                            focusYRatio = (float) ((lCurrentHeight - touchDownY) / (float) lCurrentHeight);
                        }
                    }

                    //Focus and meter around the touched point
                    CameraSettings lPreview = cameraPreview;
                    // The ratios are copied into locals and applied to the preview's current
                    // camera.
                    float lFocusX = focusXRatio;
                    float lFocusY = focusYRatio;
                    Camera lPreviewCamera = lPreview.camera;
                    if (lPreviewCamera != null) {
                        // Any running focus is cancelled before the new areas and FOCUS_MODE_AUTO
                        // are set.
                        lPreviewCamera.cancelAutoFocus();
                        // calculateFocusArea builds the focus rectangle with factor 1.0 and the
                        // metering rectangle with factor 1.5 around the same point.
                        Rect lFocusRect = lPreview.calculateFocusArea(lFocusX, lFocusY, 1.0f);
                        Rect lMeteringRect = lPreview.calculateFocusArea(lFocusX, lFocusY, 1.5f);
                        Camera.Parameters lParameters = lPreview.camera.getParameters();
                        lParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        // Areas are set only when the camera supports at least one; weight 1000 is
                        // the top of Camera.Area's weight range.
                        if (lParameters.getMaxNumFocusAreas() > 0) {
                            ArrayList<Camera.Area> lFocusAreas = new ArrayList<>();
                            lFocusAreas.add(new Camera.Area(lFocusRect, 1000));
                            lParameters.setFocusAreas(lFocusAreas);
                        }
                        if (lParameters.getMaxNumMeteringAreas() > 0) {
                            ArrayList<Camera.Area> lMeteringAreas = new ArrayList<>();
                            lMeteringAreas.add(new Camera.Area(lMeteringRect, 1000));
                            lParameters.setMeteringAreas(lMeteringAreas);
                        }
                        lPreview.camera.setParameters(lParameters);
                        // The preview is passed as the auto focus callback, so the focus result
                        // goes to it.
                        lPreview.camera.autoFocus(lPreview);
                    }
                } else //zoom
                {
                    // End of a pinch or drag: a visible zoom label is hidden two seconds later.
                    if (zoomLabel.getVisibility() == View.VISIBLE)
                    {
                        Handler lHndlerB = new Handler();
                        lHndlerB.postDelayed(new java.lang.Runnable() {
                            @Override
                            public void run() {
                                zoomLabel.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                // Reset so the next gesture starts from a clean single-finger state.
                pointerCount = 0;
                singleTouch = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                // A second finger ends any tap and records the starting distance for pinch zoom.
                singleTouch = false;
                lastPinchDistance = pinchDistance(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Pinch zoom needs two fingers and zoom support. Each 5 px of change in finger
                // distance is one step, truncated: growing by 23 px gives zoomBy(4), shrinking by
                // 12 px gives zoomBy(-2).
                if (pointerCount >= 2 && cameraPreview.zoomSupported) {
                    if (zoomLabel.getVisibility() != View.VISIBLE)
                    {
                        zoomLabel.setVisibility(View.VISIBLE);
                    }

                    float thisPinchDist = pinchDistance(event);
                    if (thisPinchDist >= lastPinchDistance + 5) {
                        // A step is only sent while the zoom is not already at the limit in that
                        // direction; zoomBy clamps any overshoot.
                        if (cameraPreview.zoom < cameraPreview.maxZoom) {
                            zoomBy((int) ((thisPinchDist - lastPinchDistance) / 5), false);
                        }
                    } else if (thisPinchDist <= lastPinchDistance - 5) {
                        if (cameraPreview.zoom > cameraPreview.minZoom) {
                            zoomBy((int) ((thisPinchDist - lastPinchDistance) / 5), false);
                        }
                    } else {
                        // Changes within 5 px leave lastPinchDistance alone, so slow pinches add
                        // up until they pass the threshold.
                        break;
                    }
                    lastPinchDistance = thisPinchDist;
                } else if(singleTouch)
                {
                    // A single finger that moves more than 5 px, summed over both axes, becomes a
                    // drag and no longer focuses on release: 3 px right and 3 px down already
                    // counts, since 3 + 3 = 6.
                    float thisDownX = event.getX();
                    float thisDownY = event.getY();
                    float scrolledX = Math.abs(thisDownX - touchDownX);
                    float scrolledY = Math.abs(thisDownY - touchDownY);
                    if (scrolledX + scrolledY > 5)
                    {
                        touchDownX = thisDownX;
                        touchDownY = thisDownY;
                        singleTouch = false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; the callers use it only with two or more
     * fingers down, since getX(1) needs a second pointer.
     */
    public final float pinchDistance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float)Math.sqrt(y * y + x * x);
    }



    /**
     * Shows flashButton only when the camera offers more than one flash mode; with unknown modes
     * or a single mode there is nothing to cycle, so it gets the unknown icon and stays hidden.
     */
    @SuppressWarnings("deprecation")
    public final void refreshFlashButton() {
        if (appState.flashModes == null) { //error
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
            }
            else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
            }
            flashButton.setVisibility(View.INVISIBLE);

        } else if (appState.flashModes.length > 1) {
            applyFlashMode(); //flash is supported
            flashButton.setVisibility(View.VISIBLE);
        } else { //flash is not supported on this device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
            }
            else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
            }
            flashButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds step to the preview's zoom index, clamps it to minZoom..maxZoom, colours the label and
     * shows the ratio. Touch zoom passes false and leaves hiding to ACTION_UP; volume keys pass
     * true so the label hides two seconds later.
     */
    public void zoomBy(int step, boolean showZoomLabel) {

        if (zoomLabel.getVisibility() != View.VISIBLE)
        {
            zoomLabel.setVisibility(View.VISIBLE);
        }

        cameraPreview.zoom += step;
        if (cameraPreview.zoom > cameraPreview.maxZoom)
        {
            cameraPreview.zoom = cameraPreview.maxZoom;
        }
        else if (cameraPreview.zoom < cameraPreview.minZoom)
        {
            cameraPreview.zoom = cameraPreview.minZoom;
        }

        // The label turns red from two-thirds of maxZoom: with maxZoom 30 the threshold is 20.1,
        // which for whole-number indices means 21 and up.
        if(cameraPreview.zoom >= cameraPreview.maxZoom * 0.67)
        {
            zoomLabel.setTextColor(0xffff0000);
        }
        else
        {
            zoomLabel.setTextColor(0xffffffff);
        }

        float lZoomLevel = cameraPreview.getZoomRatio(cameraPreview.zoom);
        if (lZoomLevel >= 0) {
            // Rounds the ratio to one decimal: 2.345 gives round(23.45) = 23, so the label shows
            // the circled-plus sign then 2.3x. A negative ratio from getZoomRatio leaves the old
            // text.
            zoomLabel.setText(new StringBuilder ("\u2295").append(Math.round(lZoomLevel * 10) / 10.0f).append("x").toString());
        }

        if (showZoomLabel) {
            if (zoomLabel.getVisibility() == View.VISIBLE)
            {
                Handler lHndlerC = new Handler();
                lHndlerC.postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        zoomLabel.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted, but returns true only when the
     * system also says a rationale should be shown, which is false on a first request.
     * checkSelfPermission on Activity needs API 23, matching the only caller inside the M branch.
     */
    public final boolean AddMissingPermission(List<String> pstrPermissionsMissing, String pstrMissingPermission) {
        boolean lbolReturnValue = false;
        if (MainActivity.this.checkSelfPermission(pstrMissingPermission) != PackageManager.PERMISSION_GRANTED) {
            pstrPermissionsMissing.add(pstrMissingPermission);
            if (MainActivity.this.shouldShowRequestPermissionRationale(pstrMissingPermission)) {
                lbolReturnValue = true;
            } else {
                lbolReturnValue = false;
            }
        } else {
            lbolReturnValue = false;
        }

        return lbolReturnValue;
    }

    /**
     * Needs 1000 ms since the last shutter or flash tap and no capture in progress; it then saves
     * preferences and ends the process with System.exit. Otherwise it returns false without
     * touching lastClickTime, and onKeyDown ignores that result.
     */
    public boolean exitApp() {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L && shutterButton.isClickable()) {
            Toast.makeText(getApplicationContext(), R.string.Close_APP, Toast.LENGTH_LONG).show();
            savePreferences();
            System.exit(0);
            return true;
        }
        return false;
    }

    // Shows the icon of the selected flash mode and sets the extra delay it needs before the next capture
    @SuppressWarnings("deprecation")
    public final void applyFlashMode() {
        // Indexes flashModes with this camera's stored index, so flashModes must be non-null,
        // which cycleFlashMode and refreshFlashButton check before calling.
        String lFlashMode = appState.flashModes[appState.flashModeIndices[appState.cameraId]];
        int lDrawableId;
        int lFlashDelay;
        // Each mode picks an icon and an extra delay: off 0 ms, auto, on and torch 1000 ms,
        // red-eye and anything unrecognised 2000 ms. startCapture adds 1000 ms, so with red-eye
        // captures are at least 3000 ms apart.
        if (lFlashMode.equals("off")) {
            lDrawableId = R.mipmap.flash_off;
            lFlashDelay = 0;
        } else if (lFlashMode.equals("auto")) {
            lDrawableId = R.mipmap.flash_auto;
            lFlashDelay = 1000;
        } else if (lFlashMode.equals("on")) {
            lDrawableId = R.mipmap.flash_on;
            lFlashDelay = 1000;
        } else if (lFlashMode.equals("torch")) {
            lDrawableId = R.mipmap.flash_torch;
            lFlashDelay = 1000;
        } else if (lFlashMode.equals("red-eye")) {
            lDrawableId = R.mipmap.flash_redeye;
            lFlashDelay = 2000;
        } else {
            lDrawableId = R.mipmap.unknown;
            lFlashDelay = 2000;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(lDrawableId, null));
        } else {
            flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(lDrawableId));
        }
        appState.flashDelay = lFlashDelay;
        // The preview applies the selected mode to the camera after appState has been updated.
        cameraPreview.refreshFlashMode();
    }

    /**
     * Copies the UserDefault SharedPreferences into appState with defaults for missing keys, and
     * converts settings stored in older forms, writing the converted values back so each
     * conversion runs once.
     */
    public final void loadPreferences() {
        SharedPreferences lSettings = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        // The initial copy keeps the language as loaded; a non-zero choice applies the locale
        // right away, before the date conversion below reads the configuration's country.
        appState.userLanguage = appState.initialUserLanguage = lSettings.getInt("UserLanguage", 0);
        if (appState.userLanguage != 0) {
            updateLocale();
        }
        appState.previewMode = lSettings.getInt("PreviewMode", 0);
        appState.showComment = lSettings.getBoolean("Comment_CheckBox1", true);
        appState.showNoteLabel = lSettings.getBoolean("Comment_Title_CheckBox1", true);
        appState.showComment2 = lSettings.getBoolean("Comment_CheckBox2", true);
        // Thirty saved entries, Comment0 to Comment29, null when never stored; savePreferences
        // writes the same thirty keys.
        for (int lIndex = 0; lIndex < 30; lIndex++) {
            appState.recentEntries[lIndex] = lSettings.getString("Comment" + lIndex, null);
        }
        appState.showLatitude = lSettings.getBoolean("Latitude_CheckBox1", true);
        appState.showLongitude = lSettings.getBoolean("Longitude_CheckBox1", true);
        appState.showAltitude = lSettings.getBoolean("Altitude_CheckBox1", true);
        appState.showAccuracy = lSettings.getBoolean("Accuracy_CheckBox1", true);
        appState.showSaveTime = lSettings.getBoolean("SaveTime_CheckBox1", true);
        // -1 marks a missing split date setting and triggers conversion from the old combined
        // format.
        appState.dateFormatIndex = lSettings.getInt("UserDefault_Date_Spinner", -1);
        appState.weekFormatIndex = lSettings.getInt("UserDefault_Week_Spinner", 0);
        appState.timeSeparator = lSettings.getInt("UserDefault_Split_DateTime_Spinner", 1);
        appState.timeFormatIndex = lSettings.getInt("UserDefault_Time_Spinner", -1);
        appState.timeZoneSeparator = lSettings.getInt("UserDefault_Split_TimeTimezone_Spinner", 3);
        appState.timeZoneFormatIndex = lSettings.getInt("UserDefault_Timezone_Spinner", 0);
        appState.useGpsTime = lSettings.getBoolean("SaveTime_UseGPSTime_CheckBox", false);
        if (appState.dateFormatIndex == -1) {
            //Convert the old combined date/time format setting
            int lOldFormat = lSettings.getInt("SaveTime_Format_Spinner1", -1);
            switch (lOldFormat) {
                case -1: {
                    // With no old setting the date format follows the region. updateLocale may
                    // already have changed the configuration, so a chosen locale of zh-TW reports
                    // country TW and gives date format 1, while the language comes from the
                    // default locale. US and BZ give 2, the listed countries and languages 1, all
                    // others 3, each with time format 2.
                    String country = getResources().getConfiguration().locale.getCountry();
                    String language = Locale.getDefault().getLanguage();
                    if (country.equals("US") || country.equals("BZ")) {
                        appState.dateFormatIndex = 2;
                    } else if (country.equals("CN") || country.equals("TW") || country.equals("HK")
                            || country.equals("JP") || country.equals("KR") || country.equals("KP")
                            || country.equals("HU") || country.equals("IR") || country.equals("LT")
                            || country.equals("MN") || language.equals("zh") || language.equals("ja")
                            || language.equals("ko") || language.equals("hu") || language.equals("lt")
                            || language.equals("mn")) {
                        appState.dateFormatIndex = 1;
                    } else {
                        appState.dateFormatIndex = 3;
                    }
                    appState.timeFormatIndex = 2;
                    break;
                }
                // Old combined values 0 to 19 split into a date and time pair, for example old 4
                // gives date 2 and time 2 and old 14 gives date 1 and time 0; unknown values fall
                // back to date 3 and time 2.
                case 0: appState.dateFormatIndex = 1; appState.timeFormatIndex = 1; break;
                case 1: appState.dateFormatIndex = 2; appState.timeFormatIndex = 1; break;
                case 2: appState.dateFormatIndex = 3; appState.timeFormatIndex = 1; break;
                case 3: appState.dateFormatIndex = 1; appState.timeFormatIndex = 2; break;
                case 4: appState.dateFormatIndex = 2; appState.timeFormatIndex = 2; break;
                case 5: appState.dateFormatIndex = 3; appState.timeFormatIndex = 2; break;
                case 6: appState.dateFormatIndex = 0; appState.timeFormatIndex = 1; break;
                case 7: appState.dateFormatIndex = 0; appState.timeFormatIndex = 2; break;
                case 8: appState.dateFormatIndex = 4; appState.timeFormatIndex = 1; break;
                case 9: appState.dateFormatIndex = 5; appState.timeFormatIndex = 1; break;
                case 10: appState.dateFormatIndex = 6; appState.timeFormatIndex = 1; break;
                case 11: appState.dateFormatIndex = 4; appState.timeFormatIndex = 2; break;
                case 12: appState.dateFormatIndex = 5; appState.timeFormatIndex = 2; break;
                case 13: appState.dateFormatIndex = 6; appState.timeFormatIndex = 2; break;
                case 14: appState.dateFormatIndex = 1; appState.timeFormatIndex = 0; break;
                case 15: appState.dateFormatIndex = 2; appState.timeFormatIndex = 0; break;
                case 16: appState.dateFormatIndex = 3; appState.timeFormatIndex = 0; break;
                case 17: appState.dateFormatIndex = 4; appState.timeFormatIndex = 0; break;
                case 18: appState.dateFormatIndex = 5; appState.timeFormatIndex = 0; break;
                case 19: appState.dateFormatIndex = 6; appState.timeFormatIndex = 0; break;
                default: appState.dateFormatIndex = 3; appState.timeFormatIndex = 2; break;
            }
            // All seven split settings are written together, so the next load finds the date
            // setting present and skips conversion.
            lSettings.edit().putInt("UserDefault_Date_Spinner", appState.dateFormatIndex).putInt("UserDefault_Week_Spinner", appState.weekFormatIndex)
                    .putInt("UserDefault_Split_DateTime_Spinner", appState.timeSeparator).putInt("UserDefault_Time_Spinner", appState.timeFormatIndex)
                    .putInt("UserDefault_Split_TimeTimezone_Spinner", appState.timeZoneSeparator).putInt("UserDefault_Timezone_Spinner", appState.timeZoneFormatIndex)
                    .putBoolean("SaveTime_UseGPSTime_CheckBox", appState.useGpsTime).commit();
        }
        appState.keepOriginalFile = lSettings.getBoolean("OrigionalFile_CheckBox1", false);
        appState.txtFilePerPhoto = lSettings.getBoolean("TxtFile_Photo_CheckBox", false);
        appState.txtFilePerDay = lSettings.getBoolean("TxtFile_Day_CheckBox", false);
        appState.txtFilePerMonth = lSettings.getBoolean("TxtFile_Month_CheckBox", false);
        appState.csvFilePerPhoto = lSettings.getBoolean("CSVFile_Photo_CheckBox", false);
        appState.csvFilePerDay = lSettings.getBoolean("CSVFile_Day_CheckBox", false);
        appState.csvFilePerMonth = lSettings.getBoolean("CSVFile_Month_CheckBox", false);
        appState.csv2FilePerPhoto = lSettings.getBoolean("CSVFile2_Photo_CheckBox", false);
        appState.csv2FilePerDay = lSettings.getBoolean("CSVFile2_Day_CheckBox", false);
        appState.csv2FilePerMonth = lSettings.getBoolean("CSVFile2_Month_CheckBox", false);
        // Default storage is a folder under DCIM on external storage; the Q-and-above fields are
        // loaded only on those versions.
        appState.storageDirectory = lSettings.getString("UserDefault_StorageDirectory",
                Environment.getExternalStorageDirectory() + "/DCIM/NoteCam");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appState.storageDirectoryA10 = lSettings.getString("UserDefault_StorageDirectoryA10", Environment.DIRECTORY_DCIM);
        }
        appState.subDirectoryFormat = lSettings.getInt("Storage_SubDirectory_Format", 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A missing Q-and-above subfolder format is derived from the older format plus one and
            // stored: the default 2 becomes 3.
            appState.subDirectoryFormatA10 = lSettings.getInt("Storage_SubDirectoryA10_Format", -1);
            if (appState.subDirectoryFormatA10 == -1) {
                appState.subDirectoryFormatA10 = appState.subDirectoryFormat + 1;
                lSettings.edit().putInt("Storage_SubDirectoryA10_Format", appState.subDirectoryFormatA10).commit();
            }
            // Remembered URIs and filenames of the day and month text and CSV files, null when
            // none were stored.
            appState.lastDayTextUri = lSettings.getString("FileNameA10_TXT_Day_Uri", null);
            appState.lastDayTextPath = lSettings.getString("FileNameA10_TXT_Day_Filename", null);
            appState.lastMonthTextUri = lSettings.getString("FileNameA10_TXT_Month_Uri", null);
            appState.lastMonthTextPath = lSettings.getString("FileNameA10_TXT_Month_Filename", null);
            appState.csvDayUri = lSettings.getString("FileNameA10_CSV_Day_Uri", null);
            appState.csvDayFilename = lSettings.getString("FileNameA10_CSV_Day_Filename", null);
            appState.csvMonthUri = lSettings.getString("FileNameA10_CSV_Month_Uri", null);
            appState.csvMonthFilename = lSettings.getString("FileNameA10_CSV_Month_Filename", null);
            appState.dayCsvUri = lSettings.getString("FileNameA10_CSV_Scalar_Day_Uri", null);
            appState.dayCsvFileName = lSettings.getString("FileNameA10_CSV_Scalar_Day_Filename", null);
            appState.monthCsvUri = lSettings.getString("FileNameA10_CSV_Scalar_Month_Uri", null);
            appState.monthCsvFileName = lSettings.getString("FileNameA10_CSV_Scalar_Month_Filename", null);
        }
        // A non-zero storage device flag is checked against the volumes present. On Q and above,
        // up to four volume names are copied when the count is not exactly one; exactly one volume
        // warns the user and puts the flag back to 0. Below Q the count is 0 and the flag is kept.
        appState.storageDeviceFlag = lSettings.getInt("Storage_DeviceFlagA10_Format", 0);
        if (appState.storageDeviceFlag > 0) {
            int lVolumeCount;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ArrayList<String> lVolumes = new ArrayList<>(MediaStore.getExternalVolumeNames(this));
                lVolumeCount = lVolumes.size();
                if (lVolumes.size() != 1) {
                    for (int lIndex = 0; lIndex < lVolumes.size() && lIndex < 4; lIndex++) {
                        appState.externalVolumeNames[lIndex] = lVolumes.get(lIndex);
                    }
                }
            } else {
                lVolumeCount = 0;
            }
            if (lVolumeCount == 1) {
                //No SD card any more
                Toast.makeText(this, R.string.ErrorMsg_Storage_SDCard, Toast.LENGTH_LONG).show();
                appState.storageDeviceFlag = 0;
                lSettings.edit().putInt("Storage_DeviceFlagA10_Format", appState.storageDeviceFlag).commit();
            }
        }
        // Sequential file names default to the prefix IMG_, five digits and a counter starting at
        // 1; savePreferences writes the counter back.
        appState.filenameFormat = lSettings.getInt("Storage_Filename_Format", 0);
        appState.counterPrefix = lSettings.getString("Storage_Filename_Sequence_Prefix", "IMG_");
        appState.counterDigits = lSettings.getInt("Storage_Filename_Sequence_Digit", 5);
        appState.counter = lSettings.getInt("Storage_Filename_Sequence_CurrentValue", 1);
        appState.resetCounterInNewFolder = lSettings.getBoolean("Storage_Filename_Sequence_ResetValue", false);
        // A missing crosshair size is derived from the old on/off checkbox, on giving 4 and off 0,
        // and stored.
        appState.crosshairSize = lSettings.getInt("CentralPoint_Spinner1", -1);
        if (appState.crosshairSize == -1) {
            appState.centralPointEnabled = lSettings.getBoolean("CentralPoint_CheckBox1", false);
            if (appState.centralPointEnabled) {
                appState.crosshairSize = 4;
            } else {
                appState.crosshairSize = 0;
            }
            lSettings.edit().putInt("CentralPoint_Spinner1", appState.crosshairSize).commit();
        }
        appState.pictureSound = lSettings.getBoolean("PictureSound_CheckBox1", true);
        // The camera count comes from the device on each load, while the stored per-camera
        // settings below cover ids 0 to 3.
        appState.cameraCount = Camera.getNumberOfCameras();
        appState.cameraId = lSettings.getInt("Camera_ID_Spinner1", 0);
        // -1 for a camera id means no picture size has been chosen for it yet.
        appState.pictureSizeIndex[0] = lSettings.getInt("Camera_SupportedSizes_Spinner1_cid0", -1);
        appState.pictureSizeIndex[1] = lSettings.getInt("Camera_SupportedSizes_Spinner1_cid1", -1);
        appState.pictureSizeIndex[2] = lSettings.getInt("Camera_SupportedSizes_Spinner1_cid2", -1);
        appState.pictureSizeIndex[3] = lSettings.getInt("Camera_SupportedSizes_Spinner1_cid3", -1);
        appState.photoQuality = lSettings.getInt("Camera_PhotoQuality", 90);
        appState.flashModeIndices[0] = lSettings.getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1);
        appState.flashModeIndices[1] = lSettings.getInt("Camera_SupportedFlashModes_Spinner1_cid1", -1);
        appState.flashModeIndices[2] = lSettings.getInt("Camera_SupportedFlashModes_Spinner1_cid2", -1);
        appState.flashModeIndices[3] = lSettings.getInt("Camera_SupportedFlashModes_Spinner1_cid3", -1);
        // Stored flash indices above 1 are lowered to 1 and set flashDelay to 1000, so a saved 3
        // becomes 1; negative values are left as they are.
        for (int lIndex = 0; lIndex < 4; lIndex++) {
            if (appState.flashModeIndices[lIndex] > 1) {
                appState.flashModeIndices[lIndex] = 1;
                appState.flashDelay = 1000;
            }
        }
        appState.showGpsButton = lSettings.getBoolean("CP_GPS_CheckBox", true);
        appState.showGalleryButton = lSettings.getBoolean("CP_Gallery_CheckBox", true);
        appState.showThumbnail = lSettings.getBoolean("CP_Thumbnail_CheckBox", true);
        appState.showShutterButton = lSettings.getBoolean("CP_Shutter_CheckBox", true);
        appState.showCentralPointButton = lSettings.getBoolean("CP_CentralPoint_CheckBox", false);
        appState.showGridButton = lSettings.getBoolean("CP_Grid_CheckBox", false);
        // With the default lock of 1 the orientation listener stays disabled until orientationLock
        // becomes 0; the initial copy keeps the value as loaded.
        appState.orientationLock = appState.initialOrientationLock = lSettings.getInt("Orientation_No_Spinner", 1);
        appState.rotationBugFix = lSettings.getBoolean("Orientation_RotationBug_CheckBox", false);
        appState.uploadRotationBugFix = lSettings.getBoolean("UploadOrientationRotationBug_bool", true);
        appState.textColor = lSettings.getInt("Text_Color", 0);
        appState.textAlpha = lSettings.getInt("Text_Transparency", 10);
        appState.fontStyle = lSettings.getInt("Text_Style", 0);
        appState.fontFamily = lSettings.getInt("Text_FontFamily", 0);
        // An old Text_Size is inverted into Text_Size2 as 14 minus the old value, so the old
        // default 5 becomes 9, the new default; the old key is then set to -9999 so this runs
        // once. Background_Width below follows the same rule.
        if (lSettings.getInt("Text_Size", -9999) != -9999) {
            //Convert the old text size setting
            appState.textSize = 14 - lSettings.getInt("Text_Size", 5);
            lSettings.edit().putInt("Text_Size", -9999).putInt("Text_Size2", appState.textSize).commit();
        } else {
            appState.textSize = lSettings.getInt("Text_Size2", 9);
        }
        appState.textPosition = lSettings.getInt("Text_Position", 6);
        appState.textOutline = lSettings.getInt("Text_Stroke_Width", 0);
        appState.textStrokeColor = lSettings.getInt("Text_Stroke_Color", 4);
        appState.backgroundColor = lSettings.getInt("Background_Color", 4);
        appState.backgroundTransparency = lSettings.getInt("Background_Transparency", 5);
        if (lSettings.getInt("Background_Width", -9999) != -9999) {
            //Convert the old background width setting
            appState.backgroundWidth = 14 - lSettings.getInt("Background_Width", 5);
            lSettings.edit().putInt("Background_Width", -9999).putInt("Background_Width2", appState.backgroundWidth).commit();
        } else {
            appState.backgroundWidth = lSettings.getInt("Background_Width2", 9);
        }
        appState.backgroundHeight = lSettings.getInt("Background_Height", 0);
        appState.textCameraPreview = lSettings.getInt("Text_CameraPreview", 0);
        // Preview text mode 2 is replaced by mode 0 with the GPS button off, and both values are
        // stored.
        if (appState.textCameraPreview == 2) {
            appState.textCameraPreview = 0;
            appState.showGpsButton = false;
            lSettings.edit().putInt("Text_CameraPreview", 0).putBoolean("CP_GPS_CheckBox", false).commit();
        }
        appState.lastPhotoPath = lSettings.getString("LastPhotoPath", "NoPhotoYet");
        appState.baseTextSize = lSettings.getInt("Display_FontSize", 12);
        // A stored density of 0 means none, so the display's current density is used, without
        // storing it.
        appState.displayScale = lSettings.getFloat("Screen_Density", 0.0F);
        if (appState.displayScale == 0.0F) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            appState.displayScale = metrics.density;
        }
        appState.screenSize = lSettings.getFloat("Screen_Size", 0.0F);
        // Diagonal from pixels over dpi: 1080 by 1920 at 480 dpi is 2.25 by 4 inches, and
        // sqrt(5.0625 + 16) is about 4.59.
        if (appState.screenSize == 0.0F) {
            //Screen diagonal in inches
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            double lWidth = metrics.widthPixels;
            double lHeight = metrics.heightPixels;
            double lDpi = metrics.densityDpi;
            appState.screenSize = (float) Math.sqrt(Math.pow(lWidth / lDpi, 2.0) + Math.pow(lHeight / lDpi, 2.0));
        }
        appState.unitSystem = lSettings.getInt("Unit_Format_Spinner1", 0);
        appState.coordinateFormat = lSettings.getInt("GPS_Format_Spinner1", 0);
        appState.coordinateSystem = lSettings.getInt("GPS_System_Spinner1", 0);
        appState.gpsDetect = lSettings.getBoolean("GPS_Detect_CheckBox", false);
        appState.useLastKnownLocation = lSettings.getBoolean("GPS_LastKnown_CheckBox", true);
        // With no stored limit, one is computed from the memory class in MB minus 15, multiplied
        // by the constant, and stored: a memory class of 256 gives 241 times 174762.67, about
        // 42,117,803.
        appState.pictureSizeLimit = lSettings.getInt("Picture_Proposed_Limit", -1);
        if (appState.pictureSizeLimit == -1) {
            ActivityManager lActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            double lMemory = lActivityManager.getMemoryClass() - 15;
            appState.pictureSizeLimit = (int) (lMemory * 174762.67);
            lSettings.edit().putInt("Picture_Proposed_Limit", appState.pictureSizeLimit).commit();
        }
        // Runs on the first load: the version code is stored, and for brands matched by the listed
        // strings, or on Q and above, rotationBugFix is switched on and stored. If the package
        // lookup fails, the version stays -1 and this block runs again next time.
        appState.installVersion = lSettings.getInt("InstallSDKVersion", -1);
        if (appState.installVersion == -1) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                appState.installVersion = packageInfo.versionCode;
                lSettings.edit().putInt("InstallSDKVersion", appState.installVersion).commit();
            } catch (PackageManager.NameNotFoundException ex) {
            }
            //Devices known to rotate pictures wrongly
            String lBrand = Build.BRAND;
            if (lBrand.equalsIgnoreCase("samsung") || lBrand.equalsIgnoreCase("Sony") || lBrand.equalsIgnoreCase("lge")
                    || lBrand.indexOf("P02") != -1 || lBrand.indexOf("ASUS_T00") != -1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appState.rotationBugFix = true;
                lSettings.edit().putBoolean("Orientation_RotationBug_CheckBox", appState.rotationBugFix).commit();
            }
        }
        appState.keepCountDownStatus = lSettings.getBoolean("KeepCountDownStatus", false);
        // Without keep the self-timer lasts the run: GlobalVariable starts it at 0.
        if (appState.keepCountDownStatus) {
            appState.countDownTimer = lSettings.getInt("CountDownTimer", 0);
        }
        appState.debugModeBug1 = lSettings.getBoolean("DebugMode_Bug1_bool", false);
        appState.debugModeBug2 = lSettings.getBoolean("DebugMode_Bug2_bool", false);
        appState.debugModeBug3 = lSettings.getBoolean("DebugMode_Bug3_bool", false);
        appState.volumeKeyZoom = lSettings.getBoolean("Other_VolumeKey2Zoom_bool", false);
        appState.adLastShowTimestamp = lSettings.getLong("Ad_LastShowTimestamp", 0L);
        appState.adPicCount = lSettings.getInt("Ad_PicCount", 0);
        if (appState.adPicCount >= appState.adPicThreshold) {
            interstitialAd.a(new d.a_2().a());
        }
    }

    /**
     * Writes back a subset of settings: the comment and coordinate checkboxes, the thirty entries,
     * last photo path, camera id, per-camera flash indices and the file counter. commit writes
     * synchronously, which matters because exitApp calls this just before System.exit.
     */
    public final void savePreferences() {
        SharedPreferences.Editor lEditor = getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit();
        lEditor.putBoolean("Comment_CheckBox1", appState.showComment)
                .putBoolean("Comment_Title_CheckBox1", appState.showNoteLabel)
                .putBoolean("Comment_CheckBox2", appState.showComment2);
        for (int lIndex = 0; lIndex < 30; lIndex++) {
            lEditor.putString("Comment" + lIndex, appState.recentEntries[lIndex]);
        }
        lEditor.putBoolean("Latitude_CheckBox1", appState.showLatitude)
                .putBoolean("Longitude_CheckBox1", appState.showLongitude)
                .putBoolean("Altitude_CheckBox1", appState.showAltitude)
                .putBoolean("Accuracy_CheckBox1", appState.showAccuracy)
                .putBoolean("SaveTime_CheckBox1", appState.showSaveTime)
                .putString("LastPhotoPath", appState.lastPhotoPath)
                .putInt("Camera_ID_Spinner1", appState.cameraId)
                .putInt("Camera_SupportedFlashModes_Spinner1_cid0", appState.flashModeIndices[0])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid1", appState.flashModeIndices[1])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid2", appState.flashModeIndices[2])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid3", appState.flashModeIndices[3])
                .putInt("Storage_Filename_Sequence_CurrentValue", appState.counter)
                .commit();
    }

    /**
     * Maps appState.userLanguage to a Locale, 0 meaning the device default and any unknown index
     * English, then applies it to both this activity's and the application's resources so strings
     * from either context use it.
     */
    public void updateLocale() {
        Locale locale;
        switch (appState.userLanguage) {
            case 0: locale = Locale.getDefault(); break;
            case 1: locale = new Locale("in"); break;
            case 2: locale = new Locale("de"); break;
            case 3: locale = new Locale("en"); break;
            case 4: locale = new Locale("es"); break;
            case 5: locale = new Locale("fr"); break;
            case 6: locale = new Locale("it"); break;
            case 7: locale = new Locale("nl"); break;
            case 8: locale = new Locale("pt"); break;
            case 9: locale = new Locale("sv"); break;
            case 10: locale = new Locale("vi"); break;
            case 11: locale = new Locale("tr"); break;
            case 12: locale = new Locale("el"); break;
            case 13: locale = new Locale("ru"); break;
            case 14: locale = new Locale("uk"); break;
            case 15: locale = new Locale("ar"); break;
            case 16: locale = new Locale("mr"); break;
            case 17: locale = new Locale("hi"); break;
            case 18: locale = new Locale("bn"); break;
            case 19: locale = new Locale("th"); break;
            case 20: locale = new Locale("ko"); break;
            case 21: locale = new Locale("zh", "TW"); break;
            case 22: locale = new Locale("zh", "HK"); break;
            case 23: locale = new Locale("zh", "CN"); break;
            case 24: locale = new Locale("ja"); break;
            case 25: locale = new Locale("pl"); break;
            case 26: locale = new Locale("my"); break;
            default: locale = new Locale("en"); break;
        }
        appState.locale = locale;
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources appResources = getApplicationContext().getResources();
        Configuration appConfiguration = appResources.getConfiguration();
        appConfiguration.setLocale(locale);
        appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
    }

    /**
     * Returns false only when refused by the gap since lastClickTime, which must reach flashDelay
     * plus 1000 ms: 1000 ms with flash off, 3000 ms with red-eye. The timestamp is updated before
     * the clickable check, so a press while busy restarts the wait and still returns true.
     */
    public boolean startCapture() {
        //Avoid re-entrance too quickly & Avoid multiple clicking when taking pictures
        if (SystemClock.elapsedRealtime() - lastClickTime < appState.flashDelay + 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        //Check if the button is available
        if (shutterButton.isClickable()) {

            //Hide shutter button, we don't want to confuse users.
            shutterButton.setClickable(false);
            // pressed marks the scaled-out state, so the finish scales the button back in only
            // once.
            if (!shutterButton.pressed) {

                // set up animator to animate the fab to 0, set pressed to true after it's gone

                ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 1f, 0f);
                ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 1f, 0f);

                AnimatorSet scaleOut = new AnimatorSet();
                scaleOut.playTogether(scaleOutX, scaleOutY);
                scaleOut.setInterpolator(FloatingActionButton.accelerateInterpolator);
                scaleOut.setDuration(100);
                scaleOut.start();
                shutterButton.pressed = true;
            }

            //Countdown photo
            if(appState.countDownTimer >= 1000) {
                // A self-timer of at least 1000 ms shows the countdown label and beeps once at the
                // start.
                countdownLabel.setVisibility(View.VISIBLE);
                if (appState.pictureSound) {
                    MediaPlayer lMediaPlayer;
                    lMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.beep);
                    lMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    lMediaPlayer.start();
                }
            }
            // The timer runs countDownTimer plus 100 ms with one-second ticks; the extra 100 ms
            // keeps the first tick at the full count, e.g. 3000 gives about 3100 and shows 3, then
            // 2 and 1, where about 2999 would show 2 first. With no self-timer the picture follows
            // after about 100 ms.
            new CountDownTimer(appState.countDownTimer + 100, 1000) {
                @Override
                public void onFinish() {
                    //Countdown end
                    countdownLabel.setVisibility(View.GONE);


                    if(paused == false) {
                        // Each branch first rebuilds its own dialog pair when the other mode's
                        // pair is the live one, then hands the preview the overlay, helper and
                        // thumbnail button, and sets capturing, which the orientation listener
                        // checks before rotating.
                        if (appState.previewMode != 0 && appState.previewMode != 2) {
                            if (timerCaptureDialog == null || timerDialogHelper == null) {
                                captureDialog = null;
                                captureDialogHelper = null;
                                timerCaptureDialog = new Dialog(MainActivity.this);
                                timerDialogHelper = new PreviewSettings(timerCaptureDialog, getApplicationContext(), previewOverlay, cameraPreview, MainActivity.this, interstitialAd);
                            }

                            cameraPreview.overlay = previewOverlay;
                            cameraPreview.timerDialogHelper = timerDialogHelper;
                            cameraPreview.thumbnailButton = thumbnailButton;
                            cameraPreview.capturing = true;

                            //Geotagging
                            if (previewOverlay.hasGpsFix) {
                                // With a fix, the overlay's location goes into the camera's GPS
                                // parameters: altitude 0 when absent, and the timestamp converted
                                // from milliseconds to seconds, left unset when the fix time is 0.
                                Camera.Parameters parameters;

                                parameters = cameraPreview.camera.getParameters();
                                parameters.setGpsLatitude(cameraPreview.overlay.currentLocation.getLatitude());
                                parameters.setGpsLongitude(cameraPreview.overlay.currentLocation.getLongitude());
                                parameters.setGpsProcessingMethod(cameraPreview.overlay.currentLocation.getProvider());
                                parameters.setGpsAltitude(cameraPreview.overlay.currentLocation.hasAltitude()
                                        ? cameraPreview.overlay.currentLocation.getAltitude() : 0);
                                if (cameraPreview.overlay.currentLocation.getTime() != 0) {
                                    parameters.setGpsTimestamp(cameraPreview.overlay.currentLocation.getTime() / 1000);
                                }
                                cameraPreview.camera.setParameters(parameters);
                            }
                            // The shutter callback is passed only when pictureSound is on;
                            // pictureCallback receives the picture either way.
                            if (cameraPreview.appState.pictureSound) {
                                cameraPreview.camera.takePicture(cameraPreview.shutterCallback, null, cameraPreview.pictureCallback);
                            } else {
                                cameraPreview.camera.takePicture(null, null, cameraPreview.pictureCallback);
                            }
                        } else {
                            // Same steps as the timer path, but with the capture dialog pair and
                            // captureDialogHelper.
                            if (captureDialog == null || captureDialogHelper == null) {
                                captureDialog = new Dialog(MainActivity.this);
                                captureDialogHelper = new CsvExporter(captureDialog, getApplicationContext(), previewOverlay, cameraPreview, MainActivity.this, interstitialAd);
                                timerCaptureDialog = null;
                                timerDialogHelper = null;
                            }

                            cameraPreview.overlay = previewOverlay;
                            cameraPreview.captureDialogHelper = captureDialogHelper;
                            cameraPreview.thumbnailButton = thumbnailButton;
                            cameraPreview.capturing = true;

                            //Geotagging
                            if (previewOverlay.hasGpsFix) {
                                Camera.Parameters parameters;

                                parameters = cameraPreview.camera.getParameters();
                                parameters.setGpsLatitude(cameraPreview.overlay.currentLocation.getLatitude());
                                parameters.setGpsLongitude(cameraPreview.overlay.currentLocation.getLongitude());
                                parameters.setGpsProcessingMethod(cameraPreview.overlay.currentLocation.getProvider());
                                parameters.setGpsAltitude(cameraPreview.overlay.currentLocation.hasAltitude()
                                        ? cameraPreview.overlay.currentLocation.getAltitude() : 0);
                                if (cameraPreview.overlay.currentLocation.getTime() != 0) {
                                    parameters.setGpsTimestamp(cameraPreview.overlay.currentLocation.getTime() / 1000);
                                }
                                cameraPreview.camera.setParameters(parameters);
                            }

                            if (cameraPreview.appState.pictureSound) {
                                cameraPreview.camera.takePicture(cameraPreview.shutterCallback, null, cameraPreview.pictureCallback);
                            } else {
                                cameraPreview.camera.takePicture(null, null, cameraPreview.pictureCallback);
                            }
                        }
                    }

                    //release button
                    if (shutterButton.pressed) {

                        // set up animator to make the fab visible/1 while setting pressed
                        // to false after it's been scaled up.

                        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0f, 1f);
                        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0f, 1f);

                        // The button comes back with a 200 ms overshoot scale-in and becomes
                        // clickable again right after takePicture is called, not after the picture
                        // callback has run.
                        AnimatorSet scaleIn = new AnimatorSet();
                        scaleIn.playTogether(scaleInX, scaleInY);
                        scaleIn.setInterpolator(FloatingActionButton.overshootInterpolator);
                        scaleIn.setDuration(200);
                        scaleIn.start();

                        shutterButton.pressed = false;
                    }

                    //Enable shutter button
                    shutterButton.setClickable(true);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, so 2100 ms shows 2.
                    countdownLabel.setText("" + millisUntilFinished / 1000);
                }
            }.start();
        }

        return true;
    }

    /**
     * Fetches the LocationManager, builds apiClient when both providers are off, then registers
     * one listener on each enabled provider and reads the last known position.
     */
    public void startLocationUpdates()
    {
        boolean lGpsProviderAvailable = false, lLastGPSPosition = false, lNetworkProviderAvailable = false;

        locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);

        lGpsProviderAvailable = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        lNetworkProviderAvailable = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );


        // apiClient is built only when both providers are disabled and gpsDetect is on, and only
        // once; ConnectionListener, ResultListener and LocationSettingsListener each receive this
        // activity.
        if(lGpsProviderAvailable == false && lNetworkProviderAvailable == false)
        {
            if(appState.gpsDetect)
            {
                if(apiClient == null)
                {
                    //Ask the user to turn on location services
                    e.a_2 lClientBuilder = new e.a_2(this);
                    b.c.b.a.d.m.a_2 lApi = b.c.b.a.h.a_2.c;
                    Preconditions.checkNotNull(lApi, "Api must not be null");
                    lClientBuilder.g.put(lApi, null);
                    List lScopes = Collections.emptyList();
                    lClientBuilder.b_4.addAll(lScopes);
                    lClientBuilder.a_5.addAll(lScopes);
                    ConnectionListener lConnectionListener = new ConnectionListener(this);
                    Preconditions.checkNotNull(lConnectionListener, "Listener must not be null");
                    lClientBuilder.l.add(lConnectionListener);
                    ResultListener lResultListener = new ResultListener(this);
                    Preconditions.checkNotNull(lResultListener, "Listener must not be null");
                    lClientBuilder.m.add(lResultListener);
                    apiClient = lClientBuilder.a();

                    apiClient.a();

                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.b_4 = 100;
                    LocationRequest.a(30000L);
                    locationRequest.c = 30000L;
                    if (!locationRequest.e) {
                        double lInterval = 30000L;
                        locationRequest.d = (long) (lInterval / 6.0);
                    }
                    LocationRequest.a(5000L);
                    locationRequest.e = true;
                    locationRequest.d = 5000L;
                    ArrayList<LocationRequest> requests = new ArrayList<>();
                    requests.add(locationRequest);
                    b_2 settingsRequest = new b_2(requests, true, false, null);

                    apiClient.a(new t(apiClient, settingsRequest))
                            .a(new LocationSettingsListener(this));
                }
            }
        }


        // Each fix replaces the overlay's location and clears inaccurate, undoing the lastLocation
        // seed that onResume placed.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                previewOverlay.setLocation(location, true);
                previewOverlay.inaccurate = false;
                //Only check for updates when the fix time is after 2021-01-01 UTC
                if(location.getTime() > 1609459200000L)
                {
                    UpdateChecker lUpdateChecker = new UpdateChecker(getApplicationContext());
                    lUpdateChecker.check(MainActivity.this);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Zero minimum time and distance ask for every update. Network is registered first and GPS
        // second with the same listener, so with both enabled fixes from both providers arrive and
        // lastLocation ends with the GPS value.
        if(lNetworkProviderAvailable)
        {
            //Network Provider
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

            lLastGPSPosition = appState.useLastKnownLocation;

            // use the last known network position if wanted
            if(locationManager != null) {
                if (lLastGPSPosition) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        if(lGpsProviderAvailable)
        {
            //GPS Provider
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

            lLastGPSPosition = appState.useLastKnownLocation;

            // use the last known GPS position if wanted
            if(locationManager != null) {
                if (lLastGPSPosition) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }
    }

    /**
     * Keys are ignored while the settings menu is dirty, and returning false lets the system
     * handle them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (settingsMenu.dirty) {
            return false;
        }
        // Volume keys zoom one step when volumeKeyZoom is on and capture otherwise; returning true
        // keeps the system volume from changing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (appState.volumeKeyZoom) {
                zoomBy(1, true);
            } else {
                startCapture();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (appState.volumeKeyZoom) {
                zoomBy(-1, true);
            } else {
                startCapture();
            }
            return true;
        }
        // Media next, media previous, headset hook and camera keys all capture.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            startCapture();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            startCapture();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            startCapture();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            startCapture();
            return true;
        }
        // Back runs exitApp and is always consumed, so the default back handling never finishes
        // the activity, even when exitApp refuses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }


    /**
     * The activity's own callback gives the overlay null, unlike the listener in
     * startLocationUpdates, which passes the fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        previewOverlay.setLocation(null, true);
    }

    /**
     * Provider changes need no action here; onResume rereads provider state each time the screen
     * returns.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
