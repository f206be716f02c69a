/*
 * Shows three check boxes in a caller-supplied Dialog: ask to turn location on, use the last known
 * location, and zoom with the volume keys. On OK each box is copied to the shared GlobalVariable
 * and saved to the "UserDefault" preferences before the dialog is dismissed. Cancel keeps the old
 * values.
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
 * Builds the other options dialog: ask to turn on location, use the last known location, and
 * zoom with the volume keys instead of shooting.
 */
public class OtherSettingsDialog2 {
    public Activity activity;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    public CheckBox firstCheckBox, secondCheckBox, thirdCheckBox;
    public Button okButton, cancelButton;

    /**
     * The layout is set before the lookups; the listener fields are already built when this body
     * runs.
     */
    public OtherSettingsDialog2(final Dialog dialog, final Context context, final Activity activity){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Other));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_other);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        firstCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GPS_Detect_CheckBox);
        secondCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GPS_LastKnown_CheckBox);
        thirdCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Other_VolumeKey2Zoom_CheckBox);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // reference is updated first, so the preferences written next hold exactly these
            // values.
            reference.gpsDetect = firstCheckBox.isChecked();
            reference.useLastKnownLocation = secondCheckBox.isChecked();
            reference.volumeKeyZoom = thirdCheckBox.isChecked();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putBoolean("GPS_Detect_CheckBox", reference.gpsDetect)
                .putBoolean("GPS_LastKnown_CheckBox", reference.useLastKnownLocation)
                .putBoolean("Other_VolumeKey2Zoom_bool", reference.volumeKeyZoom)
                .commit();

            // Dismissed only after commit() has written the three keys synchronously.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel() rather than dismiss(), so a cancel listener on this dialog still runs.
            dialog.cancel();
        }
    };
}
