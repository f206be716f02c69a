/*
 * Shows the stamp, crosshair and picture-size settings in a caller-supplied Dialog. On OK it
 * copies the controls into the shared GlobalVariable, applies a changed picture size through the
 * CameraSettings callback, and saves everything to the "UserDefault" preferences. The constructor
 * builds two spinner adapters: crosshair sizes 0 to 10, and one label per entry of
 * reference.pictureSizes with a parallel sizeEnabled flag. sizeSelectedListener tracks the last
 * accepted size position in selectedSizeIndex and can push the spinner back to it. Cancel leaves
 * reference and the preferences unchanged.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the photo settings dialog: which fields the stamp shows, the crosshair size and the
 * picture size of the current camera. Choices reach reference only when OK is pressed.
 */
public class PhotoSettingsDialog {
    public Activity activity;
    public Context context;
    public Resources resources;

    /**
     * Receives applyPictureSize and setSaveFontSize when OK finds a new size index for the current
     * camera.
     */
    public CameraSettings callback;
    public GlobalVariable reference;
    public Dialog dialog;

    public CheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox, fifthCheckBox, sixthCheckBox, seventhCheckBox, eighthCheckBox;
    public Spinner optionSpinner, sizeSpinner;
    public Button okButton, cancelButton;

    /**
     * Parallel to reference.pictureSizes and to the size spinner positions; false marks a size the
     * selection listener may refuse.
     */
    public boolean sizeEnabled[];
    /**
     * selectedSizeIndex is the last position the listener accepted and the one it restores on
     * refusal.
     */
    public int selectedSizeIndex = 0, superuserMode = 0;

    public PhotoSettingsDialog(final Dialog dialog, final Context context, final Activity activity, final CameraSettings callback){
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.callback = callback;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Photo));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_photosetting);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        firstCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Comment_CheckBox1);
        secondCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Comment_Title_CheckBox1);
        thirdCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Comment_CheckBox2);
        fourthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Latitude_CheckBox1);
        fifthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Longitude_CheckBox1);
        sixthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Altitude_CheckBox1);
        seventhCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Accuracy_CheckBox1);
        eighthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_SaveTime_CheckBox1);
        optionSpinner = (Spinner) dialog.findViewById(R.id.Dlg_CentralPoint_Spinner1);
        sizeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);

        // Crosshair size: 0 is off, 1 to 10 grow as drawOverlay scales them.
        String[] data1 = new String[11];
        // Index 0 carries the word for off and 1 to 10 their own digits, so the spinner position
        // equals the stored crosshairSize.
        data1[0] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
        for (int i = 1; i < data1.length; i++)
            data1[i] = String.valueOf(i);
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, R.layout.spinner_item, data1);

        // Same labels and enabled rules as CameraSettingDialog.
        String[] data2 = new String[reference.pictureSizes.length];
        sizeEnabled = new boolean[reference.pictureSizes.length];
        for (int i = 0; i < reference.pictureSizes.length; i++) {
            int width = reference.pictureSizes[i].width, height = reference.pictureSizes[i].height;
            sizeEnabled[i] = true;
            // Each label starts as WIDTHxHEIGHT and gets at most one suffix from the chain below;
            // ratios are tested both ways, so 1080x1920 is tagged like 1920x1080, and a size
            // matching no ratio gets no tag.
            data2[i] = width + "x" + height;
            // The first match wins. Outside the pixel limits a size is marked non-recommended but
            // stays enabled; only sizes above 4064256 pixels that are still within
            // pictureSizeLimit are disabled. For example, 320x240 is 76800 pixels, under 289920,
            // so it is non-recommended; 640x480 passes and 640*3 equals 480*4, giving [4:3];
            // 1920x1080 gives 1920*9 = 1080*16 = 17280, so [16:9], provided pictureSizeLimit is at
            // least 2073600.
            if (width * height > reference.pictureSizeLimit || width * height < 289920)
                data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            else if (width * height > 4064256) {
                sizeEnabled[i] = false;
                data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_unprovided) + ")";
            } else if (width == height * 2 || width * 2 == height)
                data2[i] = data2[i] + " [2:1]";
            else if (width * 3 == height * 4 || width * 4 == height * 3)
                data2[i] = data2[i] + " [4:3]";
            else if (width * 9 == height * 16 || width * 16 == height * 9)
                data2[i] = data2[i] + " [16:9]";
            else if (width * 9 == height * 21 || width * 21 == height * 9)
                data2[i] = data2[i] + " [21:9]";
        }
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context, R.layout.spinner_item, data2);

        dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
        dataAdapter2.setDropDownViewResource(R.layout.spinner_item);
        optionSpinner.setAdapter(dataAdapter1);
        sizeSpinner.setAdapter(dataAdapter2);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
        // Only the size spinner has a listener; the crosshair spinner is read once, on OK.
        sizeSpinner.setOnItemSelectedListener(sizeSelectedListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            reference.showComment = firstCheckBox.isChecked();
            reference.showNoteLabel = secondCheckBox.isChecked();
            reference.showComment2 = thirdCheckBox.isChecked();
            reference.showLatitude = fourthCheckBox.isChecked();
            reference.showLongitude = fifthCheckBox.isChecked();
            reference.showAltitude = sixthCheckBox.isChecked();
            reference.showAccuracy = seventhCheckBox.isChecked();
            reference.showSaveTime = eighthCheckBox.isChecked();
            // The position is stored as is, from 0 for off up to 10.
            reference.crosshairSize = optionSpinner.getSelectedItemPosition();

            // As in CameraSettingDialog, the size is applied only when it really changed.
            if (reference.pictureSizeIndex[reference.cameraId] != sizeSpinner.getSelectedItemPosition()) {
                reference.pictureSizeIndex[reference.cameraId] = sizeSpinner.getSelectedItemPosition();
                callback.applyPictureSize();
                callback.setSaveFontSize(reference.pictureSizes[reference.pictureSizeIndex[reference.cameraId]]);
            }

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putBoolean("Comment_CheckBox1", reference.showComment)
                .putBoolean("Comment_Title_CheckBox1", reference.showNoteLabel)
                .putBoolean("Comment_CheckBox2", reference.showComment2)
                .putBoolean("Latitude_CheckBox1", reference.showLatitude)
                .putBoolean("Longitude_CheckBox1", reference.showLongitude)
                .putBoolean("Altitude_CheckBox1", reference.showAltitude)
                .putBoolean("Accuracy_CheckBox1", reference.showAccuracy)
                .putBoolean("SaveTime_CheckBox1", reference.showSaveTime)
                .putInt("CentralPoint_Spinner1", reference.crosshairSize)
                .putInt("Camera_SupportedSizes_Spinner1_cid0", reference.pictureSizeIndex[0])
                .putInt("Camera_SupportedSizes_Spinner1_cid1", reference.pictureSizeIndex[1])
                .putInt("Camera_SupportedSizes_Spinner1_cid2", reference.pictureSizeIndex[2])
                .putInt("Camera_SupportedSizes_Spinner1_cid3", reference.pictureSizeIndex[3])
                .commit();

            // Runs after commit() has written the stamp flags, the crosshair size and the four
            // per-camera size slots 0 to 3, so pictureSizeIndex needs at least four entries.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel() also fires any OnCancelListener on the dialog; nothing chosen here is kept.
            dialog.cancel();
        }
    };

    public AdapterView.OnItemSelectedListener sizeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
            // A disabled entry is refused unless superuserMode is set.
            if (!sizeEnabled[position] && superuserMode < 0){
                // Restores the last accepted position and shows a toast; this happens only when
                // the entry is disabled and superuserMode is below zero, otherwise the position
                // becomes selectedSizeIndex.
                sizeSpinner.setSelection(selectedSizeIndex);
                Toast.makeText(context, resources.getString(R.string.Setting_unprovided_Comment), Toast.LENGTH_LONG).show();
            } else
                selectedSizeIndex = position;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };
}
