/*
 * Drives MainActivity under Robolectric with clicks, key events, touch events and permission
 * results, then checks the views, app state, camera parameters, preferences and started intents
 * that follow. setUp runs before each test: it registers MediaStoreProvider for the "media"
 * authority, gives every MediaPlayer source a 150 ms duration with no preparation delay, and
 * enables the GPS provider. Every test except the permission-refusal test then calls launch. The
 * main looper is paused, so idle(millis) is how a test lets time pass; click guards, countdowns,
 * focus timeouts and the camera's posted callbacks all depend on it. Tests that expect the app to
 * end call assertExits, which turns System.exit into an ExitException.
 */
package com.valtarix.NoteCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.Locale;
import java.util.TimerTask;
import java.util.function.Consumer;

import app.exif.UpdateChecker;
import app.store.AppStore;
import host.MediaStoreProvider;
import host.NoteCamStart;
import host.ShadowCameraDevice;
import host.ShadowPlaceGeocoder;

/** MainActivity itself, with the camera and media store stand-ins, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraDevice.class, ShadowPlaceGeocoder.class})
public class MainActivityTest {
    // Subclasses SecurityException because checkExit may throw only that type out of System.exit.
    // A distinct subclass lets assertExits catch the exit alone and let other security failures
    // through.
    static class ExitException extends SecurityException {
    }

    Application app;
    LocationManager locationManager;
    // Set by launch and kept so a test can pause, resume or destroy the same activity, and can
    // read the rebuilt instance through get() after the activity is recreated.
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Clears the security manager here as well as in the finally of assertExits, so a test
        // that ends abnormally cannot leave System.exit blocked for the next test.
        System.setSecurityManager(null);
    }

    MainActivity launch() {
        // The grant comes before setup. Without it, the activity asks for the permissions with
        // request code 124, as refusedPermissionsShowDenialThatEndsTheApp shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work that was posted during setup. If an alert is still showing afterwards, it is
        // confirmed as a user would confirm it, so each test starts with no dialog open.
        idle(0);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()) {
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return activity;
    }

    static void idle(long millis) {
        // idleFor moves the clock forward by millis and runs each task that falls due along the
        // way. idle then runs whatever is due now, including tasks those tasks posted. With
        // idle(0), only work that is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and asserts that it ends the app through System.exit. */
    static void assertExits(Runnable action) {
        // checkPermission is overridden to do nothing, so installing this manager and removing it
        // again in finally both succeed. Only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException();
            }
        });
        try {
            action.run();
            // Also covers an exit that the action posts to the looper rather than performing
            // inline. fail throws an AssertionError, which the catch below does not take, so a
            // missing exit fails the test.
            idle(0);
            fail("the app did not end");
        } catch (ExitException expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Waits out the capture countdown and the camera, then confirms the preview dialog. */
    String confirmCapture() {
        idle(300);
        // The 300 ms cover the remaining countdown and the JPEG callback that ShadowCameraDevice
        // posts. Only then does the preview dialog open.
        assertTrue(activity.cameraPreview.previewOpen);
        activity.captureDialogHelper.okButton.performClick();
        idle(0);
        // Holds a content Uri string once a photo is saved. Before any capture, the tests expect
        // it to be "NoPhotoYet".
        return activity.appState.lastPhotoPath;
    }

    void assertSavedPhoto(String path) throws Exception {
        // Reads the photo back through MediaStoreProvider.openFile. decodeStream gives null for
        // bytes that are not an image, so an empty or unwritten record fails the assertion.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void refusedPermissionsShowDenialThatEndsTheApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is reported as denied, in the same order as the request.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(124, asked, denied);
        AlertDialog denial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(denial).getTitle().toString());
        assertFalse(activity.permissionsGranted);
        assertExits(() -> denial.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void cameraThatDoesNotOpenEndsTheActivityWithoutACrash() {
        // Camera id 2 lies outside the ids 0 and 1 that ShadowCameraDevice.open accepts, so
        // opening it throws. The test expects the activity to finish rather than crash, and to
        // survive the full pause, stop and destroy afterwards.
        app.getSharedPreferences("UserDefault", 0).edit().putInt("Camera_ID_Spinner1", 2).commit();
        launch();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void oldFilesMoveButOneThatCannotBeCopiedStays() throws Exception {
        java.io.File old = new java.io.File(app.getCacheDir(), "old");
        assertTrue(old.mkdirs());
        java.io.File thumbnail = new java.io.File(old, ".thumbnail.png"), center = new java.io.File(old, "center.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(center)) {
            // PNG is lossless, so the quality argument 0 has no effect on the pixels.
            android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 0, out);
        }
        // The hidden file .thumbnail.png is expected to be copied to the files dir under the name
        // thumbnail.png. That is why the folder created below blocks its copy.
        java.nio.file.Files.copy(center.toPath(), thumbnail.toPath());
        // The copy of the thumbnail cannot be written: a folder holds its name.
        assertTrue(new java.io.File(app.getFilesDir(), "thumbnail.png").mkdirs());
        // Pointing the stored directory at the old folder makes launch move its files into the
        // files dir.
        app.getSharedPreferences("UserDefault", 0).edit().putString("UserDefault_StorageDirectory", old.getPath()).commit();
        launch();
        assertTrue(thumbnail.exists());
        assertFalse(center.exists());
        assertEquals(200, BitmapFactory.decodeFile(new java.io.File(app.getFilesDir(), "center.png").getPath()).getHeight());
        // The 300x200 source gives a center_s.png expected to be 100 pixels high, half the
        // original 200.
        assertEquals(100, BitmapFactory.decodeFile(new java.io.File(app.getFilesDir(), "center_s.png").getPath()).getHeight());
    }

    @Test
    public void updateNoticeShowsOnTwoResumesAndTheStoreIsAskedOncePerRun() {
        // checked is static and may still be set by an earlier test in the same sandbox. Clearing
        // it lets this run's launch perform the check.
        UpdateChecker.checked = false;
        launch();
        // The launch alone starts no activity: the store's version code is still the -1 that the
        // finally below restores.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume();
        idle(0);
        // The notice is expected on the second resume, the one after the first pause/resume cycle.
        // After the third resume it must no longer be showing.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().resume();
        idle(0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A launch plus two pause/resume cycles are expected to leave UpdateFlag53 at 3.
        assertEquals(3, app.getSharedPreferences("UserDefault", 0).getInt("UpdateFlag53", 0));

        AppStore.setLatestVersionCode(1000);
        try {
            // This check runs while checked is still set from the launch, so the higher version
            // code must not open the store.
            new UpdateChecker(app).check(activity);
            assertNull(shadowOf(activity).getNextStartedActivity());
            UpdateChecker.checked = false;
            // With checked cleared, the same version code 1000 makes the checker open the app's
            // market page.
            new UpdateChecker(app).check(activity);
            assertEquals(Uri.parse("market://details?id=com.valtarix.NoteCam"), shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            // Restored in finally, so a failed assertion cannot leave version 1000 in place for
            // later tests.
            AppStore.setLatestVersionCode(-1);
        }
    }

    @Test
    public void shutterButtonAndVolumeKeyTakeSavedPictures() throws Exception {
        launch();
        NoteCamStart.giveFix(locationManager);
        idle(2000);
        // Two seconds pass after the fix before this press. The second capture below also follows
        // a 2000 ms wait.
        activity.shutterButton.performClick();
        String first = confirmCapture();
        assertNotEquals("NoPhotoYet", first);
        assertSavedPhoto(first);
        // The shutter accepts clicks again once the capture is confirmed.
        assertTrue(activity.shutterButton.isClickable());

        idle(2000);
        // With volumeKeyZoom at its launch value, volume up takes a picture and reports the key as
        // handled. pinchAndVolumeKeyZoom sets volumeKeyZoom to true, which turns the same key into
        // a zoom key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        String second = confirmCapture();
        assertNotEquals(first, second);
        assertSavedPhoto(second);
    }

    @Test
    public void baseButtonExpandsAndCollapsesTheGroup() {
        launch();
        View[] group = {activity.exitButton, activity.settingsButton, activity.switchCameraButton};
        // When the group is expanded, its three buttons and the flash button show and the shutter
        // hides; a second press reverses all of them.
        activity.baseButton.performClick();
        for (View button : group) assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.shutterButton.getVisibility());
        activity.baseButton.performClick();
        for (View button : group) assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
    }

    @Test
    public void flashButtonCyclesModesAndIcons() {
        launch();
        activity.baseButton.performClick();
        String[] modes = activity.appState.flashModes;
        // Presses are 400 ms apart, beyond the 300 ms guard. The expected index is step %
        // modes.length, so five modes give 1, 2, 3, 4 and then 0. The last press wraps the cycle
        // back to the first mode.
        for (int step = 1; step <= modes.length; step++) {
            Object icon = activity.flashButton.icon;
            idle(400);
            activity.flashButton.performClick();
            int index = activity.appState.flashModeIndices[0];
            assertEquals(step % modes.length, index);
            assertEquals(modes[index], activity.cameraPreview.camera.getParameters().getFlashMode());
            // Each press must change the icon as well as the camera's flash mode.
            assertNotEquals(icon, activity.flashButton.icon);
        }
        // A second press within 300 ms changes nothing.
        activity.flashButton.performClick();
        assertEquals(0, activity.appState.flashModeIndices[0]);
    }

    @Test
    public void switchCameraOpensCameraOne() {
        launch();
        activity.baseButton.performClick();
        // Waits 400 ms after the base button before the next press, as the flash test does.
        idle(400);
        activity.switchCameraButton.performClick();
        assertEquals(1, activity.appState.cameraId);
        // The shadow records the id it was opened with, which shows the activity really reopened
        // the device rather than only changing appState.
        ShadowCameraDevice camera = org.robolectric.shadow.api.Shadow.extract(activity.cameraPreview.camera);
        assertEquals(1, camera.id);
        // The front camera has no flash: the flash button hides.
        assertNull(activity.appState.flashModes);
        assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
    }

    static MotionEvent pinch(int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at x=100 and pointer 1 at x=100+distance on the same row, so the
            // spacing between the fingers equals distance.
            coords[i].x = 100 + i * distance;
            coords[i].y = 300;
        }
        // Both times are 0, with no meta or button state and unit precision, because only the
        // pointer spacing matters to the zoom.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchAndVolumeKeyZoom() {
        launch();
        activity.appState.volumeKeyZoom = true;
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One step gives zoom index 1. ShadowCameraDevice lists zoom ratios as 100+i*10, so index
        // 1 is 110, shown as 1.1x.
        assertEquals(1, activity.cameraPreview.zoom);
        assertEquals("\u22951.1x", activity.zoomLabel.getText().toString());
        assertEquals(1, activity.cameraPreview.camera.getParameters().getZoom());

        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The second finger goes down with pointer index 1 packed into the action bits, starting
        // 100 apart from the first finger.
        activity.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        activity.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 150));
        // Spreading the fingers from 100 to 150 apart raises the zoom from index 1 to 11. That is
        // ratio 100+11*10 = 210, shown as 2.1x.
        assertEquals(11, activity.cameraPreview.zoom);
        assertEquals("\u22952.1x", activity.zoomLabel.getText().toString());
        // Bringing both pointers together at spacing 0 drives the zoom down to its minimum.
        activity.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 0));
        assertEquals(activity.cameraPreview.minZoom, activity.cameraPreview.zoom);
        // A pinch never focuses.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(View.INVISIBLE, activity.focusIndicator.getVisibility());
    }

    @Test
    public void tapFocusesWithTheIndicator() {
        launch();
        // A single finger down and up at the same point counts as a tap.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 200, 0));
        assertEquals(View.VISIBLE, activity.focusIndicator.getVisibility());
        Camera.Parameters parameters = activity.cameraPreview.camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        // The back camera offers one focus area, and the tap must set exactly one.
        assertEquals(1, parameters.getFocusAreas().size());
        // The indicator must hide again after 2100 ms.
        idle(2100);
        assertEquals(View.INVISIBLE, activity.focusIndicator.getVisibility());
    }

    @Test
    public void settingsButtonOpensTheMenuAndClosingItAppliesAChange() {
        launch();
        activity.settingsButton.performClick();
        assertTrue(activity.menuDialog.isShowing());
        // The menu is marked dirty while it is open, and the rebuilt activity must start clean.
        assertTrue(activity.settingsMenu.dirty);
        // Keys wait while the menu is open.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));

        // Menu position 3 opens the dialog that holds the shutter-button checkbox.
        activity.settingsMenu.itemClickListener.onItemClick(null, null, 3, 0);
        Dialog buttons = ShadowDialog.getLatestDialog();
        ((CheckBox) buttons.findViewById(R.id.Dlg_CP_Shutter_CheckBox)).setChecked(false);
        buttons.findViewById(R.id.Dlg_ButtonOK).performClick();
        activity.menuDialog.cancel();
        idle(0);
        // Closing the menu recreates the activity, so the controller now returns a new instance
        // that carries the saved change.
        MainActivity rebuilt = controller.get();
        assertNotSame(activity, rebuilt);
        assertFalse(rebuilt.settingsMenu.dirty);
        assertEquals(View.INVISIBLE, rebuilt.shutterButton.getVisibility());
    }

    /** Opens menu entry position, lets change set its dialog, presses OK and closes the menu. */
    MainActivity changeAndClose(int position, Consumer<Dialog> change) {
        activity.settingsButton.performClick();
        activity.settingsMenu.itemClickListener.onItemClick(null, null, position, 0);
        Dialog entry = ShadowDialog.getLatestDialog();
        change.accept(entry);
        entry.findViewById(R.id.Dlg_ButtonOK).performClick();
        activity.menuDialog.cancel();
        idle(0);
        // The menu close replaces the activity, so the field is pointed at the new instance for
        // the rest of the test.
        activity = controller.get();
        return activity;
    }

    @Test
    public void closingTheMenuStopsTheReplacedActivity() {
        MainActivity replaced = launch();
        changeAndClose(1, entry -> { });
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so the
            // throw proves the replaced activity cancelled its timer.
            replaced.countdownTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            fail("the replaced activity's idle timer still runs");
        } catch (IllegalStateException expected) {
        }
        // The old activity's listener must be gone and the new one's registered, so exactly one
        // activity receives fixes.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(replaced.locationListener));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity.locationListener));
    }

    @Test
    public void selfTimerWithoutKeepOutlastsCloseAndCountsDown() {
        launch();
        // Menu position 2 is the self-timer dialog; spinner entry 2 sets a 2000 ms countdown.
        changeAndClose(2, entry -> ((Spinner) entry.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1)).setSelection(2));
        assertFalse(activity.appState.keepCountDownStatus);
        assertEquals(2000, activity.appState.countDownTimer);
        idle(2000);
        activity.shutterButton.performClick();
        assertEquals(View.VISIBLE, activity.countdownLabel.getVisibility());
        // After 1000 ms the countdown is still running, so the camera must not have opened the
        // preview yet.
        idle(1000);
        assertFalse(activity.cameraPreview.previewOpen);
        // 1100 ms more brings the total to 2100 ms, past the 2000 ms countdown. confirmCapture
        // then adds its own 300 ms.
        idle(1100);
        assertNotEquals("NoPhotoYet", confirmCapture());
    }

    @Test
    public void systemLanguageComesBackOnClose() {
        launch();
        Locale system = Locale.getDefault();
        // Menu position 7 is the language dialog; spinner entry 6 is expected to select Italian.
        changeAndClose(7, entry -> ((Spinner) entry.findViewById(R.id.Dlg_UserLanguage_Spinner)).setSelection(6));
        assertEquals("it", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Entry 0 must restore the locale captured before the change, on both the activity's and
        // the application's resources.
        changeAndClose(7, entry -> ((Spinner) entry.findViewById(R.id.Dlg_UserLanguage_Spinner)).setSelection(0));
        assertEquals(system, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(system, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void thumbnailButtonOpensTheLastPhoto() {
        launch();
        activity.thumbnailButton.performClick();
        // Nothing starts while no photo has been taken.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.appState.lastPhotoPath = "content://media/external/images/media/7";
        activity.thumbnailButton.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), view.getData());
    }

    @Test
    public void exitButtonAndBackKeyEndTheAppButNotRightAfterAClick() {
        launch();
        idle(2000);
        activity.shutterButton.performClick();
        // Right after a shutter press, exitApp reports false and the app keeps running.
        assertFalse(activity.exitApp());
        confirmCapture();
        // One second after the capture, both the exit button and the back key must end the app.
        idle(1000);
        assertExits(() -> activity.exitButton.performClick());
        assertExits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void locationRequestAsksToTurnLocationOn() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Both providers are off and the GPS check preference is on, so launch is expected to ask
        // for the location settings and mark the provider state -1.
        app.getSharedPreferences("UserDefault", 0).edit().putBoolean("GPS_Detect_CheckBox", true).commit();
        launch();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(-1, activity.appState.locationProviderState);
    }
}
