/*
 * Drives the main activity under Robolectric through whole captures and checks what ends up in the
 * media store. setUp registers the media provider, grants camera and location permissions, enables
 * GPS, starts the activity, dismisses any startup notice, gives a location fix and draws one
 * overlay frame. Tests then set fields on the shared app state, shoot, and confirm or cancel
 * through the capture dialog, or skip it in quick mode. Results are read back by walking the files
 * under the provider's root, by opening lastPhotoPath through the content resolver, and from
 * toasts. The main looper is idled between steps so posted work has run before each assertion.
 */
package app.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import androidx.exifinterface.media.ExifInterface;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.MainActivity;
import com.valtarix.NoteCam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.MediaStoreProvider;
import host.NoteCamStart;
import host.ShadowCameraDevice;
import host.ShadowPlaceGeocoder;

/** A picture from the camera stand-in through CameraSettings and CsvExporter into the media store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraDevice.class, ShadowPlaceGeocoder.class})
public class CaptureTest {
    // Note typed into the dialog; tests look for it in the text, CSV and EXIF output and in the
    // history.
    static final String NOTE = "Bridge 7";
    Application app;
    // Registered for the "media" authority, so the app's content resolver inserts land here and
    // files() walks its root.
    MediaStoreProvider store;
    MainActivity activity;
    // Settings and results the activity reads and writes during a capture; tests change its fields
    // before shooting.
    GlobalVariable state;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must be registered before the activity is built so that any save it makes reaches this
        // provider.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Any media the app plays reports a 150 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Granted before the activity starts so that no permission request interrupts setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what startup posted, so a notice dialog is already showing when it is looked up.
        idle(0);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking positive closes the notice, so it is not mistaken for a capture dialog or left
        // covering one.
        if (notice != null && notice.isShowing())
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NoteCamStart.giveFix(locationManager);
        // On a device the overlay draws on its surface's own thread; here one frame is drawn.
        activity.previewOverlay.drawOverlay(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
        // Read after setup, from the same object the activity uses, so writes here reach the
        // capture code.
        state = activity.appState;
    }

    static void idle(long millis) {
        // idleFor advances the clock by millis and runs tasks that fall due; idle() then drains
        // what is due now. idle(0) only drains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the shutter and waits for the camera to hand on its picture. */
    void shoot() {
        // Advances 1.1 s first so that delayed startup work has run before the shutter is pressed.
        idle(1100);
        // Fails the test at once if the activity refuses to start a capture.
        assertTrue(activity.startCapture());
        idle(300);
    }

    /** Takes a picture and confirms the preview dialog with the note. */
    void shootAndConfirm(String note) {
        shoot();
        // In the default preview mode the dialog must be open before the note can be typed.
        assertTrue(activity.cameraPreview.previewOpen);
        activity.captureDialogHelper.noteInput.setText(note);
        activity.captureDialogHelper.okButton.performClick();
        // Lets the save work posted by the OK click run before the caller inspects files.
        idle(0);
    }

    List<File> files() throws Exception {
        // Returns an empty list when the root does not exist yet, as before any save. Files.walk
        // also yields directories, hence the filter; order is not fixed.
        List<File> found = new ArrayList<>();
        if (store.root().exists())
            Files.walk(store.root().toPath()).filter(Files::isRegularFile).forEach(p -> found.add(p.toFile()));
        return found;
    }

    /** The one stored file whose name ends in suffix. */
    File file(String suffix) throws Exception {
        // A zero or second match fails with the full listing. Callers prefix the separator to pin
        // a whole name: "/IMG_00001.jpg" does not match "XIMG_00001.jpg".
        List<File> found = new ArrayList<>();
        for (File f : files())
            if (f.getPath().endsWith(suffix))
                found.add(f);
        assertEquals("files ending in " + suffix + " among " + files(), 1, found.size());
        return found.get(0);
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    byte[] lastPhoto() throws Exception {
        // lastPhotoPath holds a content URI string, so the stamped photo is read through the
        // resolver rather than as a file.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(state.lastPhotoPath))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void confirmSavesPhotosNotesRecordsAndHistory() throws Exception {
        // Turns on every record kind plus keeping the unstamped original, so one confirmation must
        // produce all of them.
        state.keepOriginalFile = true;
        state.txtFilePerPhoto = state.txtFilePerDay = state.csvFilePerPhoto = state.csvFilePerDay = true;
        shootAndConfirm(NOTE);
        assertFalse(activity.cameraPreview.previewOpen);
        assertFalse(activity.cameraPreview.capturing);

        // Both the stamped and the original image are expected at the camera's configured picture
        // size.
        Camera.Size size = activity.cameraPreview.camera.getParameters().getPictureSize();
        Bitmap original = BitmapFactory.decodeFile(file("_Original.jpg").getPath());
        byte[] photo = lastPhoto();
        Bitmap stamped = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(size.width, stamped.getWidth());
        assertEquals(size.height, stamped.getHeight());
        assertEquals(size.width, original.getWidth());
        // Text position 6 puts the box in the bottom left corner.
        assertNotEquals(original.getPixel(12, size.height - 12), stamped.getPixel(12, size.height - 12));

        // Coordinates are read from the stamped bytes' EXIF and compared within 1e-4 degrees.
        double[] latLong = new ExifInterface(new java.io.ByteArrayInputStream(photo)).getLatLong();
        assertEquals(48.1373, latLong[0], 1e-4);
        assertEquals(11.5755, latLong[1], 1e-4);

        assertTrue(new File(app.getFilesDir(), "thumbnail.png").exists());
        assertTrue(activity.thumbnailButton.getDrawable() != null);

        // The stem is the original's name minus "_Original.jpg"; per-photo records share it, while
        // day records are named by date alone, so a separator is prefixed to match only those.
        String stem = file("_Original.jpg").getName().replace("_Original.jpg", "");
        for (String record : new String[]{stem + ".txt", stem + ".csv", File.separator + day() + ".txt", File.separator + day() + ".csv"}) {
            String written = text(file(record));
            assertTrue(record + ": " + written, written.contains(NOTE) && written.contains("48.1373") && written.contains("11.5755"));
        }
        // Index 0 of the history holds the newest note.
        assertEquals(NOTE, state.recentEntries[0]);
    }

    @Test
    public void geocoderAddressIsPickedAndRecorded() throws Exception {
        // Item 0 is a bracketed heading from resources and item 3 the geocoder address; picking it
        // copies the address into the note field.
        state.txtFilePerPhoto = state.csvFilePerPhoto = true;
        shoot();
        Spinner spinner = activity.captureDialogHelper.addressSpinner;
        assertEquals("[" + app.getString(R.string.Address_Geocoder) + "]", spinner.getItemAtPosition(0));
        String address = "Marienplatz 8, 80331 Munich, Germany";
        assertEquals(address, spinner.getItemAtPosition(3));
        spinner.setSelection(3);
        idle(0);
        assertEquals(address, activity.captureDialogHelper.noteInput.getText().toString());
        activity.captureDialogHelper.okButton.performClick();
        idle(0);
        assertTrue(text(file(".txt")).contains(address));
        // The address appears in two adjacent quoted CSV fields.
        assertTrue(text(file(".csv")).contains("\"" + address + "\",\"" + address + "\""));
    }

    static String day() {
        // Today's date as eight digits, year then month then day, the name of the day records.
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    }

    @Test
    public void cancelSavesNothing() throws Exception {
        // Even with the original kept and per-photo records on, cancelling must write no file.
        state.keepOriginalFile = state.txtFilePerPhoto = state.csvFilePerPhoto = true;
        shoot();
        activity.captureDialogHelper.noteInput.setText(NOTE);
        // The helper's field named button is the one that dismisses without saving.
        activity.captureDialogHelper.button.performClick();
        idle(0);
        assertFalse(activity.cameraPreview.previewOpen);
        assertEquals(new ArrayList<File>(), files());
        // The path keeps its initial value and the history stays empty.
        assertEquals("NoPhotoYet", state.lastPhotoPath);
        assertEquals(null, state.recentEntries[0]);
    }

    @Test
    public void quickModeSavesWithoutTheDialog() throws Exception {
        // Mode 2 saves without any dialog, taking the note from recentEntries[0].
        state.previewMode = 2;
        state.recentEntries[0] = NOTE;
        state.txtFilePerPhoto = true;
        shoot();
        assertFalse(activity.captureDialog.isShowing());
        assertFalse(activity.cameraPreview.previewOpen);
        assertNotEquals("NoPhotoYet", state.lastPhotoPath);
        assertTrue(text(file(".txt")).contains(NOTE));
        // The note goes into EXIF ImageDescription as "Note: " plus the note; an empty note leaves
        // the attribute out.
        assertEquals("Note: " + NOTE, new ExifInterface(new java.io.ByteArrayInputStream(lastPhoto())).getAttribute("ImageDescription"));
        // With the note emptied the next photo carries none.
        state.recentEntries[0] = "";
        shoot();
        assertEquals(null, new ExifInterface(new java.io.ByteArrayInputStream(lastPhoto())).getAttribute("ImageDescription"));
    }

    @Test
    public void counterNamesFollowOneAnother() throws Exception {
        // Format 1 names files IMG_ plus five counter digits, so two shots give IMG_00001 and
        // IMG_00002 and leave the counter at 3.
        state.filenameFormat = 1;
        shootAndConfirm(NOTE);
        shootAndConfirm(NOTE);
        file(File.separator + "IMG_00001.jpg");
        file(File.separator + "IMG_00002.jpg");
        assertEquals(3, state.counter);
    }

    @Test
    public void fullModeConfirmsInItsOwnDialog() throws Exception {
        // Mode 1 confirms in the timer dialog, through its own helper's OK button.
        state.previewMode = 1;
        shoot();
        assertTrue(activity.cameraPreview.previewOpen);
        assertTrue(activity.timerCaptureDialog.isShowing());
        activity.timerDialogHelper.okButton.performClick();
        idle(0);
        assertFalse(activity.cameraPreview.previewOpen);
        assertNotEquals("NoPhotoYet", state.lastPhotoPath);
    }

    @Test
    public void dailyRecordsGrowAndStartAgainWhenRemoved() throws Exception {
        state.txtFilePerDay = state.csvFilePerDay = true;
        shootAndConfirm("first");
        shootAndConfirm("second");
        String notes = text(file(File.separator + day() + ".txt"));
        assertTrue(notes, notes.contains("first") && notes.contains("second"));
        File csv = file(File.separator + day() + ".csv");
        // Two confirmations give a header plus two rows; split drops the trailing empty piece.
        String[] rows = text(csv).split("\n");
        assertEquals(text(csv), 3, rows.length);
        // Once the file is deleted, the next photo starts a new one with the same header and a
        // single row.
        assertTrue(csv.delete());
        shootAndConfirm("third");
        String[] again = text(file(File.separator + day() + ".csv")).split("\n");
        assertEquals(2, again.length);
        assertEquals(rows[0], again[0]);
        assertTrue(again[1].contains("third"));
    }

    @Test
    public void rotatedDeviceTurnsThePhoto() throws Exception {
        // With the fix on and a rotation of 90, width and height of the stamped photo are swapped
        // against the camera's picture size.
        state.rotationBugFix = true;
        activity.cameraPreview.rotation = 90;
        activity.cameraPreview.updateOrientation();
        shootAndConfirm(NOTE);
        byte[] photo = lastPhoto();
        Bitmap stamped = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        Camera.Size size = activity.cameraPreview.camera.getParameters().getPictureSize();
        assertEquals(size.height, stamped.getWidth());
        assertEquals(size.width, stamped.getHeight());
    }

    @Test
    public void frontCameraPicture() throws Exception {
        // Camera id 1 takes its size from pictureSizeIndex[1], and the position still reaches the
        // EXIF.
        state.cameraId = 1;
        activity.cameraPreview.switchCamera();
        shootAndConfirm(NOTE);
        byte[] photo = lastPhoto();
        Bitmap stamped = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(state.pictureSizes[state.pictureSizeIndex[1]].width, stamped.getWidth());
        assertEquals(48.1373, new ExifInterface(new java.io.ByteArrayInputStream(photo)).getLatLong()[0], 1e-4);
    }

    @Test
    public void counterSkipsNamesTaken() throws Exception {
        state.filenameFormat = 1;
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_display_name", "IMG_00001.jpg");
        // day().substring(0, 6) is year and month, the subfolder the first counter name would go
        // to; taking IMG_00001.jpg there pushes the shot to IMG_00002.jpg.
        values.put("relative_path", "DCIM/NoteCam/" + day().substring(0, 6) + "/");
        app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shootAndConfirm(NOTE);
        file(File.separator + "IMG_00002.jpg");
    }

    @Test
    public void dateCounterNamesFollowOneAnother() throws Exception {
        // Format 2 names by date plus a three-digit counter, giving _001 then _002.
        state.filenameFormat = 2;
        shootAndConfirm(NOTE);
        shootAndConfirm(NOTE);
        file(File.separator + day() + "_001.jpg");
        file(File.separator + day() + "_002.jpg");
    }

    @Test
    public void photoWithoutFixCarriesNoOldPosition() throws Exception {
        shootAndConfirm(NOTE);
        // The first shot had a fix; clearing it must keep its position out of the second photo's
        // EXIF and out of the text record, enabled only for that second shot.
        activity.previewOverlay.hasGpsFix = false;
        state.txtFilePerPhoto = true;
        shootAndConfirm(NOTE);
        byte[] photo = lastPhoto();
        assertEquals(null, new ExifInterface(new java.io.ByteArrayInputStream(photo)).getLatLong());
        assertFalse(text(file(".txt")).contains("48.1373"));
    }

    /** Fields of one CSV line whose fields are quoted, with quotes doubled inside. */
    static List<String> fields(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Inside quotes a doubled quote adds one quote; i++ skips its partner.
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append(c);
                i++;
            } else if (c == '"') {
                // Any other quote only toggles quoting and is dropped from the field.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field has no trailing comma, so it is added after the loop; n commas give n + 1
        // fields.
        fields.add(field.toString());
        return fields;
    }

    @Test
    public void csvRowsMatchTheirHeaders() throws Exception {
        state.filenameFormat = 1;
        // Per-photo CSV and the _val CSV are both checked for each combination of coordinate
        // format, coordinate system and fix.
        state.csvFilePerPhoto = state.csv2FilePerPhoto = true;
        int n = 0;
        // format, system, fix
        for (int[] c : new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 1, 0}, {0, 2, 1}, {6, 0, 1}, {6, 0, 0}}) {
            int format = c[0], system = c[1];
            boolean fix = c[2] == 1;
            state.coordinateFormat = format;
            state.coordinateSystem = system;
            activity.previewOverlay.hasGpsFix = fix;
            // Redraws the overlay after changing format, system and fix, before the shot.
            activity.previewOverlay.drawOverlay(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
            // Quotes and a comma in the note test the CSV quoting.
            String note = "a \"b\", c";
            shootAndConfirm(note);
            // n follows the counter, so the k-th shot is IMG_0000k.
            String stem = String.format("IMG_%05d", ++n);
            for (String name : new String[]{stem + ".csv", stem + "_val.csv"}) {
                // trim drops the final line break; the pattern splits on LF or CRLF.
                String[] lines = text(file(File.separator + name)).trim().split("\\r?\\n");
                String where = name + " format " + format + " system " + system + " fix " + fix + ":\n" + String.join("\n", lines);
                assertEquals(where, 2, lines.length);
                // Header and row must split into the same number of fields in every case.
                assertEquals(where, fields(lines[0]).size(), fields(lines[1]).size());
                assertTrue(where, fields(lines[1]).contains(note));
            }
        }
    }

    /** A media store that refuses new downloads, as a full or missing volume does. */
    public static class NoDownloads extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return uri.getPathSegments().get(1).equals("downloads") ? null : super.insert(uri, values);
        }
    }

    @Test
    public void refusedRecordsLeaveThePhotoAndSaySo() throws Exception {
        // Registered after setUp's provider, this one answers for the "media" authority in this
        // test.
        Robolectric.setupContentProvider(NoDownloads.class, "media");
        state.txtFilePerDay = state.csvFilePerDay = state.csv2FilePerDay = true;
        shootAndConfirm(NOTE);
        assertFalse(activity.captureDialog.isShowing());
        assertNotEquals("NoPhotoYet", state.lastPhotoPath);
        // The photo is still saved and the dialog closed; each refused record kind shows its own
        // toast.
        assertTrue(ShadowToast.showedToast("[TXT] Failed to create new MediaStore record."));
        assertTrue(ShadowToast.showedToast("[CSV] Failed to create new MediaStore record."));
    }
}
