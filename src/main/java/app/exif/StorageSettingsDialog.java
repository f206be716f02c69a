/*
 * Builds the storage dialog and fills its volume spinner from MediaStore's external volume names,
 * with the primary volume moved to the front and the list cut to four entries. The widgets are
 * only looked up here; their checked states come from whoever shows the dialog. On OK, every
 * widget's state is copied into the shared GlobalVariable, the two numeric counter fields are
 * parsed, and all values are committed to "UserDefault" in one editor before dismissing. The
 * counter-mode radio button switches the four counter widgets on and off.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

import java.util.ArrayList;

/**
 * Builds the storage dialog of Android 10 and later: the storage volume, the files written for
 * each photo, the sub-folder under DCIM and the file naming. Choices reach reference only when OK
 * is pressed.
 */
public class StorageSettingsDialog {
    public Activity activity;
    public Context context;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    public Spinner formatSpinner;
    public CheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox, fifthCheckBox, sixthCheckBox, seventhCheckBox, eighthCheckBox, ninthCheckBox, tenthCheckBox;
    public RadioButton firstChoiceButton, secondChoiceButton, thirdChoiceButton, fourthChoiceButton, fifthChoiceButton;
    public RadioButton firstModeButton, secondModeButton, thirdModeButton;
    public EditText customTextField, customFirstField, customSecondField;
    public CheckBox customCheckBox;
    public Button okButton, cancelButton;

    /** Storage volumes: index 0 is the primary one, then the others, at most four. */
    public String[] volumeNames;
    /**
     * Count of spinner entries and volumeNames slots, from 1 to 4. It is never 0, because the
     * primary volume is always inserted, and it is never above the four slots of
     * externalVolumeNames.
     */
    public int formatCount;
    /** SettingsActivity resets it to -1 on opening. */
    public int pendingIndex = -1;

    public StorageSettingsDialog(final Dialog dialog, final Context context, final Activity activity){
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        resources = context.getResources();
        // The cast requires the app's Application class to be GlobalVariable.
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Storage));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_storagesetting);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        // This spinner lists storage volumes, and its selected position becomes storageDeviceFlag
        // on OK.
        formatSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Storage_Device_Spinner);
        firstCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_OrigionalFile_CheckBox1);
        secondCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_TxtFile_Photo_CheckBox);
        thirdCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_TxtFile_Day_CheckBox);
        fourthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_TxtFile_Month_CheckBox);
        fifthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile_Photo_CheckBox);
        sixthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile_Day_CheckBox);
        seventhCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile_Month_CheckBox);
        eighthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile2_Photo_CheckBox);
        ninthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile2_Day_CheckBox);
        tenthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile2_Month_CheckBox);
        firstChoiceButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDirectory_None);
        secondChoiceButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDirectory_Folder);
        thirdChoiceButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDirectory_Day);
        fourthChoiceButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDirectory_Month);
        fifthChoiceButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDirectory_Year);
        firstModeButton = (RadioButton) dialog.findViewById(R.id.Dlg_Filename_RadioButton0);
        secondModeButton = (RadioButton) dialog.findViewById(R.id.Dlg_Filename_RadioButton1);
        thirdModeButton = (RadioButton) dialog.findViewById(R.id.Dlg_Filename_RadioButton2);
        customTextField = (EditText) dialog.findViewById(R.id.Dlg_Filename_Sequence_Prefix);
        customFirstField = (EditText) dialog.findViewById(R.id.Dlg_Filename_Sequence_Digit);
        customSecondField = (EditText) dialog.findViewById(R.id.Dlg_Filename_Sequence_CurrentValue);
        // All lookups depend on the layout set above, so setContentView must stay before them.
        customCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Filename_Sequence_ResetValue);

        // CsvExporter reads storageDeviceFlag 0 as the primary volume, so it comes first.
        ArrayList<String> volumes = new ArrayList<String>(MediaStore.getExternalVolumeNames(context));
        // The list is built from a set, so there is at most one copy to remove; if the primary
        // volume is absent, remove does nothing and add still puts it first. For example, [sd1,
        // primary, sd2] becomes [primary, sd1, sd2].
        volumes.remove(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        volumes.add(0, MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // With six volumes, only the first four after reordering are shown and stored, so the
        // primary volume is never the one dropped.
        formatCount = Math.min(volumes.size(), 4);
        volumeNames = new String[formatCount];
        String[] data1 = new String[formatCount];
        for (int i = 0; i < formatCount; i++) {
            volumeNames[i] = volumes.get(i);
            // Slot 0 gets the internal-storage label, and every other slot gets the SD card label
            // followed by its volume name in parentheses.
            data1[i] = i == 0 ? resources.getString(R.string.SetDlg_Storage_Internal) : resources.getString(R.string.SetDlg_Storage_SDCard) + " (" + volumeNames[i] + ")";
        }
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, R.layout.spinner_item, data1);
        // The same item layout is used for the closed spinner and for its drop-down rows.
        dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
        formatSpinner.setAdapter(dataAdapter1);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
        // A RadioButton's listener fires both when it is checked and when it is unchecked, so this
        // one listener follows the counter mode on and off. It fires only on changes, so the
        // fields' state when the dialog opens is not set by it.
        secondModeButton.setOnCheckedChangeListener(counterModeListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Spinner positions and volumeNames were filled by the same loop, so position i names
            // volumeNames[i]; with nothing chosen, the position stays 0, the primary volume.
            reference.storageDeviceFlag = formatSpinner.getSelectedItemPosition();
            // Only the first formatCount slots are written; any higher slots keep what they held
            // before.
            for (int i = 0; i < formatCount; i++)
                reference.externalVolumeNames[i] = volumeNames[i];
            reference.keepOriginalFile = firstCheckBox.isChecked();
            reference.txtFilePerPhoto = secondCheckBox.isChecked();
            reference.txtFilePerDay = thirdCheckBox.isChecked();
            reference.txtFilePerMonth = fourthCheckBox.isChecked();
            reference.csvFilePerPhoto = fifthCheckBox.isChecked();
            reference.csvFilePerDay = sixthCheckBox.isChecked();
            reference.csvFilePerMonth = seventhCheckBox.isChecked();
            reference.csv2FilePerPhoto = eighthCheckBox.isChecked();
            reference.csv2FilePerDay = ninthCheckBox.isChecked();
            reference.csv2FilePerMonth = tenthCheckBox.isChecked();
            // If no sub-folder button is checked, no branch runs and subDirectoryFormatA10 keeps
            // its previous value, which is -1 by default.
            if (firstChoiceButton.isChecked()) reference.subDirectoryFormatA10 = 0;
            else if (secondChoiceButton.isChecked()) reference.subDirectoryFormatA10 = 1;
            else if (thirdChoiceButton.isChecked()) reference.subDirectoryFormatA10 = 2;
            else if (fourthChoiceButton.isChecked()) reference.subDirectoryFormatA10 = 3;
            else if (fifthChoiceButton.isChecked()) reference.subDirectoryFormatA10 = 4;
            // The same rule holds here: with no filename button checked, filenameFormat keeps its
            // previous value.
            if (firstModeButton.isChecked()) reference.filenameFormat = 0;
            else if (secondModeButton.isChecked()) reference.filenameFormat = 1;
            else if (thirdModeButton.isChecked()) reference.filenameFormat = 2;
            // The prefix is stored exactly as typed, including an empty string.
            reference.counterPrefix = customTextField.getText().toString();
            // A field that is not a number keeps the stored value.
            try { reference.counterDigits = Integer.parseInt(customFirstField.getText().toString().trim()); } catch (NumberFormatException e) {}
            try { reference.counter = Integer.parseInt(customSecondField.getText().toString().trim()); } catch (NumberFormatException e) {}
            // The whole set of keys is written through one editor, so the single commit saves them
            // together and synchronously.
            reference.resetCounterInNewFolder = customCheckBox.isChecked();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Storage_DeviceFlagA10_Format", reference.storageDeviceFlag)
                .putBoolean("OrigionalFile_CheckBox1", reference.keepOriginalFile)
                .putBoolean("TxtFile_Photo_CheckBox", reference.txtFilePerPhoto)
                .putBoolean("TxtFile_Day_CheckBox", reference.txtFilePerDay)
                .putBoolean("TxtFile_Month_CheckBox", reference.txtFilePerMonth)
                .putBoolean("CSVFile_Photo_CheckBox", reference.csvFilePerPhoto)
                .putBoolean("CSVFile_Day_CheckBox", reference.csvFilePerDay)
                .putBoolean("CSVFile_Month_CheckBox", reference.csvFilePerMonth)
                .putBoolean("CSVFile2_Photo_CheckBox", reference.csv2FilePerPhoto)
                .putBoolean("CSVFile2_Day_CheckBox", reference.csv2FilePerDay)
                .putBoolean("CSVFile2_Month_CheckBox", reference.csv2FilePerMonth)
                .putInt("Storage_SubDirectoryA10_Format", reference.subDirectoryFormatA10)
                .putInt("Storage_Filename_Format", reference.filenameFormat)
                .putString("Storage_Filename_Sequence_Prefix", reference.counterPrefix)
                .putInt("Storage_Filename_Sequence_Digit", reference.counterDigits)
                .putInt("Storage_Filename_Sequence_CurrentValue", reference.counter)
                .putBoolean("Storage_Filename_Sequence_ResetValue", reference.resetCounterInNewFolder)
                .commit();

            // The dialog closes only after the commit has returned.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Nothing in reference has been touched at this point, so cancelling drops every
            // change made in the dialog.
            dialog.cancel();
        }
    };

    /** Only the counter mode (1) uses the counter fields. */
    public CompoundButton.OnCheckedChangeListener counterModeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked){
            // Each of the four counter widgets is enabled exactly when the counter-mode button is
            // checked.
            customTextField.setEnabled(checked);
            customFirstField.setEnabled(checked);
            customSecondField.setEnabled(checked);
            customCheckBox.setEnabled(checked);
        }
    };
}
