/*
 * Shows six check boxes in a caller-supplied Dialog that decide which buttons and marks appear on
 * the camera screen: GPS, gallery, thumbnail, shutter, central point and grid. On OK each box goes
 * into its show flag on the shared GlobalVariable and then into the "UserDefault" preferences
 * under a CP_ key, before the dialog is dismissed. Cancel leaves both untouched.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the camera preview dialog: which buttons and marks the camera screen shows. The screen is
 * rebuilt on the next resume, so OK only stores the choices.
 */
public class OtherSettingsDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    public CheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox, fifthCheckBox, sixthCheckBox;
    public Button okButton, cancelButton;

    /**
     * setContentView comes before the lookups, which would otherwise return null; the listener
     * fields exist before this body runs, as field initialisers run first.
     */
    public OtherSettingsDialog(final Dialog dialog, final Context context, final Activity activity){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_CameraPreview));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_camerapreview);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        // The box each field holds here fixes which show flag it feeds in the OK handler.
        firstCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_GPS_CheckBox);
        secondCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Gallery_CheckBox);
        thirdCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Thumbnail_CheckBox);
        fourthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Shutter_CheckBox);
        fifthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_CentralPoint_CheckBox);
        sixthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Grid_CheckBox);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Flags are copied in memory first, so the preferences written below mirror reference
            // exactly.
            reference.showGpsButton = firstCheckBox.isChecked();
            reference.showGalleryButton = secondCheckBox.isChecked();
            reference.showThumbnail = thirdCheckBox.isChecked();
            reference.showShutterButton = fourthCheckBox.isChecked();
            reference.showCentralPointButton = fifthCheckBox.isChecked();
            reference.showGridButton = sixthCheckBox.isChecked();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putBoolean("CP_GPS_CheckBox", reference.showGpsButton)
                .putBoolean("CP_Gallery_CheckBox", reference.showGalleryButton)
                .putBoolean("CP_Thumbnail_CheckBox", reference.showThumbnail)
                .putBoolean("CP_Shutter_CheckBox", reference.showShutterButton)
                .putBoolean("CP_CentralPoint_CheckBox", reference.showCentralPointButton)
                .putBoolean("CP_Grid_CheckBox", reference.showGridButton)
                .commit();

            // Dismissed after commit() has stored the six keys synchronously.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel() fires any cancel listener on the dialog and stores nothing.
            dialog.cancel();
        }
    };
}
