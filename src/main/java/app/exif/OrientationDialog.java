/*
 * Shows the orientation settings in a caller-supplied Dialog: a spinner filled from the
 * SetDlg_Orientations string array and two check boxes. On OK the spinner position and both boxes
 * go into the shared GlobalVariable and then into the "UserDefault" preferences, after which the
 * dialog is dismissed. Cancel changes nothing.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the orientation dialog: follow the sensor (0) or keep the screen fixed (1), and the two
 * rotation work-arounds. The screen is rebuilt on the next resume, so OK only stores the choices.
 */
public class OrientationDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    public Spinner orientationSpinner;
    public CheckBox firstCheckBox, secondCheckBox;
    public Button okButton, cancelButton;

    /**
     * The layout must be set before the views are looked up; the listener fields are already
     * initialised when this body runs.
     */
    public OrientationDialog(final Dialog dialog, final Context context, final Activity activity, final CameraSettings callback){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Orientation));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_orientation);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        orientationSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Orientation_No_Spinner);
        firstCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Orientation_RotationBug_CheckBox);
        secondCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_UploadOrientationRotationBug_CheckBox);

        // The order of the string array defines the stored values, since OK saves the selected
        // position, not the label.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, resources.getStringArray(R.array.SetDlg_Orientations));
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        orientationSpinner.setAdapter(dataAdapter);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The position is stored as is, 0 to follow the sensor and 1 to keep the screen fixed,
            // matching the order of the string array.
            reference.orientationLock = orientationSpinner.getSelectedItemPosition();
            reference.rotationBugFix = firstCheckBox.isChecked();
            reference.uploadRotationBugFix = secondCheckBox.isChecked();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Orientation_No_Spinner", reference.orientationLock)
                .putBoolean("Orientation_RotationBug_CheckBox", reference.rotationBugFix)
                .putBoolean("UploadOrientationRotationBug_bool", reference.uploadRotationBugFix)
                .commit();

            // Dismissed only after commit() has written the three keys synchronously.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel() so any cancel listener set on this dialog runs; nothing is stored.
            dialog.cancel();
        }
    };
}
