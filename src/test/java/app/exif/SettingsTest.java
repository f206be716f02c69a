/*
 * Opens each settings dialog through the settings menu's item click listener, edits its views and
 * presses OK or Cancel. OK must copy the values into the application object and into the
 * "UserDefault" preferences; Cancel must leave both untouched. Menu positions 0 to 12 are opened,
 * with 10, the date and time dialog, checked by stamping a small JPEG and matching the time text
 * it produces. Each dialog is taken as the latest shown after the main looper idles.
 */
package app.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import host.ShadowCameraDevice;

/** Opens each settings entry the way the menu does, changes a value and presses OK or Cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraDevice.class})
public class SettingsTest {
    MainActivity activity;
    GlobalVariable app;
    SharedPreferences prefs;
    // Dialog opened last by open(), used by view() and press().
    Dialog dialog;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (GlobalVariable) activity.getApplicationContext();
        prefs = activity.getSharedPreferences("UserDefault", 0);
    }

    /** Opens menu entry position and returns its dialog. */
    void open(int position) {
        // Only the position is meaningful; parent and view are null and the id 0.
        activity.settingsMenu.itemClickListener.onItemClick(null, null, position, 0);
        // Lets the dialog shown from the click appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    <T> T view(int id) {
        // Unchecked cast: the assignment picks T, and a wrong type throws ClassCastException
        // there.
        return (T) dialog.findViewById(id);
    }

    void press(int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both OK and Cancel must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void photoPreviewCameraAndButtonsDialogsStoreTheirValues() {
        open(0);
        assertTrue(((CheckBox) view(R.id.Dlg_Latitude_CheckBox1)).isChecked());
        ((CheckBox) view(R.id.Dlg_Latitude_CheckBox1)).setChecked(false);
        ((Spinner) view(R.id.Dlg_CentralPoint_Spinner1)).setSelection(7);
        press(R.id.Dlg_ButtonOK);
        assertFalse(app.showLatitude);
        assertEquals(7, app.crosshairSize);
        assertFalse(prefs.getBoolean("Latitude_CheckBox1", true));
        assertEquals(7, prefs.getInt("CentralPoint_Spinner1", -1));

        open(1);
        ((RadioButton) view(R.id.Dlg_PreviewMode_Quick_RadioButton)).setChecked(true);
        press(R.id.Dlg_ButtonOK);
        assertEquals(2, app.previewMode);
        assertEquals(2, prefs.getInt("PreviewMode", -1));

        open(2);
        ((Spinner) view(R.id.Dlg_PhotoQuality_Spinner1)).setSelection(3);
        ((CheckBox) view(R.id.Dlg_PictureSound_CheckBox1)).setChecked(false);
        press(R.id.Dlg_ButtonOK);
        assertEquals(70, app.photoQuality);
        assertFalse(app.pictureSound);
        assertEquals(70, prefs.getInt("Camera_PhotoQuality", -1));
        assertFalse(prefs.getBoolean("PictureSound_CheckBox1", true));

        open(3);
        ((CheckBox) view(R.id.Dlg_CP_Grid_CheckBox)).setChecked(true);
        press(R.id.Dlg_ButtonOK);
        assertTrue(app.showGridButton);
        assertTrue(prefs.getBoolean("CP_Grid_CheckBox", false));
    }

    @Test
    public void cameraDialogOffersAtMostFourCameras() {
        // With five cameras reported, the spinner still offers four, and each drop-down row must
        // build without throwing.
        app.cameraCount = 5;
        open(2);
        Spinner cameras = view(R.id.Dlg_Camera_ID_Spinner1);
        assertEquals(4, cameras.getAdapter().getCount());
        for (int i = 0; i < 4; i++)
            cameras.getAdapter().getDropDownView(i, null, cameras);
    }

    @Test
    public void pictureSizeMarkedNotAvailableIsRefused() {
        // Sizes above 4064256 pixels but within the memory limit are not available: 2592x1944.
        app.pictureSizeLimit = 6000000;
        open(0);
        Spinner sizes = view(R.id.Dlg_Camera_SupportedSizes_Spinner1);
        int before = sizes.getSelectedItemPosition();
        // Cleared so the latest toast must come from this selection.
        ShadowToast.reset();
        sizes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Setting_unprovided_Comment), ShadowToast.getTextOfLatestToast());
        // The refused choice is undone, and OK keeps the earlier index for the current camera.
        assertEquals(before, sizes.getSelectedItemPosition());
        press(R.id.Dlg_ButtonOK);
        assertEquals(before, app.pictureSizeIndex[app.cameraId]);
    }

    @Test
    public void storageTextOrientationLanguageUnitsGpsOtherAndDebugDialogsStoreTheirValues() {
        open(4);
        ((CheckBox) view(R.id.Dlg_CSVFile_Day_CheckBox)).setChecked(true);
        ((RadioButton) view(R.id.Dlg_SubDirectory_Year)).setChecked(true);
        ((RadioButton) view(R.id.Dlg_Filename_RadioButton1)).setChecked(true);
        // Choosing filename format 1 enables the digit-count field.
        assertTrue(((EditText) view(R.id.Dlg_Filename_Sequence_Digit)).isEnabled());
        ((EditText) view(R.id.Dlg_Filename_Sequence_Digit)).setText("6");
        press(R.id.Dlg_ButtonOK);
        assertTrue(app.csvFilePerDay);
        assertEquals(4, app.subDirectoryFormatA10);
        assertEquals(1, app.filenameFormat);
        assertEquals(6, app.counterDigits);
        assertTrue(prefs.getBoolean("CSVFile_Day_CheckBox", false));
        assertEquals(4, prefs.getInt("Storage_SubDirectoryA10_Format", -1));
        assertEquals(1, prefs.getInt("Storage_Filename_Format", -1));
        assertEquals(6, prefs.getInt("Storage_Filename_Sequence_Digit", -1));

        open(5);
        ((Spinner) view(R.id.Dlg_Text_Color_Spinner)).setSelection(5);
        ((Spinner) view(R.id.Dlg_Text_Position_Spinner)).setSelection(2);
        press(R.id.Dlg_ButtonOK);
        assertEquals(5, app.textColor);
        assertEquals(2, app.textPosition);
        assertEquals(5, prefs.getInt("Text_Color", -1));
        assertEquals(2, prefs.getInt("Text_Position", -1));

        open(6);
        ((Spinner) view(R.id.Dlg_Orientation_No_Spinner)).setSelection(0);
        press(R.id.Dlg_ButtonOK);
        assertEquals(0, app.orientationLock);
        assertEquals(0, prefs.getInt("Orientation_No_Spinner", -1));

        open(7);
        ((Spinner) view(R.id.Dlg_UserLanguage_Spinner)).setSelection(2);
        press(R.id.Dlg_ButtonOK);
        assertEquals(2, app.userLanguage);
        assertEquals(2, prefs.getInt("UserLanguage", -1));

        open(8);
        ((RadioButton) view(R.id.Dlg_Unit_Feet_RadioButton)).setChecked(true);
        press(R.id.Dlg_ButtonOK);
        assertEquals(1, app.unitSystem);
        assertEquals(1, prefs.getInt("Unit_Format_Spinner1", -1));

        open(9);
        ((RadioButton) view(R.id.Dlg_GPS_Format_RadioButton6)).setChecked(true);
        ((RadioButton) view(R.id.Dlg_GPS_System_RadioButton1)).setChecked(true);
        press(R.id.Dlg_ButtonOK);
        assertEquals(6, app.coordinateFormat);
        assertEquals(1, app.coordinateSystem);
        assertEquals(6, prefs.getInt("GPS_Format_Spinner1", -1));
        assertEquals(1, prefs.getInt("GPS_System_Spinner1", -1));

        open(11);
        ((CheckBox) view(R.id.Dlg_Other_VolumeKey2Zoom_CheckBox)).setChecked(true);
        press(R.id.Dlg_ButtonOK);
        assertTrue(app.volumeKeyZoom);
        assertTrue(prefs.getBoolean("Other_VolumeKey2Zoom_bool", false));

        open(12);
        ((CheckBox) view(R.id.Dlg_DebugMode_Bug2_CheckBox)).setChecked(true);
        press(R.id.Dlg_ButtonOK);
        assertTrue(app.debugModeBug2);
        assertTrue(prefs.getBoolean("DebugMode_Bug2_bool", false));
    }

    @Test
    public void cancelChangesNothing() {
        // Quality as it was before the dialogs, to compare after cancelling.
        int quality = app.photoQuality;
        open(2);
        ((Spinner) view(R.id.Dlg_PhotoQuality_Spinner1)).setSelection(5);
        press(R.id.Dlg_ButtonCancel);
        open(8);
        ((RadioButton) view(R.id.Dlg_Unit_Feet_RadioButton)).setChecked(true);
        press(R.id.Dlg_ButtonCancel);
        assertEquals(quality, app.photoQuality);
        assertEquals(0, app.unitSystem);
        // No key was ever written, since only OK saves.
        assertFalse(prefs.contains("Camera_PhotoQuality"));
        assertFalse(prefs.contains("Unit_Format_Spinner1"));
    }

    @Test
    public void dateTimeChoiceChangesTheStampedTime() {
        open(10);
        ((Spinner) view(R.id.Dlg_Date_Spinner)).setSelection(1);
        ((Spinner) view(R.id.Dlg_Week_Spinner)).setSelection(0);
        ((Spinner) view(R.id.Dlg_Split_DateTime_Spinner)).setSelection(4);
        ((Spinner) view(R.id.Dlg_Time_Spinner)).setSelection(1);
        ((Spinner) view(R.id.Dlg_Timezone_Spinner)).setSelection(0);
        press(R.id.Dlg_ButtonOK);
        assertEquals(1, prefs.getInt("UserDefault_Date_Spinner", -1));
        assertEquals(4, prefs.getInt("UserDefault_Split_DateTime_Spinner", -1));
        assertEquals(1, app.timeFormatIndex);
        assertTrue(stampedTime(), stampedTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));

        open(10);
        ((Spinner) view(R.id.Dlg_Date_Spinner)).setSelection(0);
        ((Spinner) view(R.id.Dlg_Time_Spinner)).setSelection(4);
        press(R.id.Dlg_ButtonOK);
        assertEquals(0, prefs.getInt("UserDefault_Date_Spinner", -1));
        assertTrue(stampedTime(), stampedTime().matches("\\d\\d:\\d\\d \\S+"));
    }

    /** The time text that a capture stamps. */
    String stampedTime() {
        // The stamp reflects the current time, so callers only match its pattern. A 64 × 48 JPEG
        // at quality 90 is enough input for updateStamp.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.captureDialogHelper.updateStamp(jpeg.toByteArray(), activity.thumbnailButton);
        return activity.captureDialogHelper.timeView.getText().toString();
    }
}
