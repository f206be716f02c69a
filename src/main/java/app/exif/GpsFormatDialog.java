/*
 * Dialog for the coordinate format, the datum and two location flags. The constructor binds seven
 * format and three datum radio buttons, two check boxes and the OK and cancel buttons. OK writes
 * the checked choices into GlobalVariable and commits them to the "UserDefault" preferences.
 * Cancel leaves everything unchanged.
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
import android.widget.RadioButton;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the GPS coordinates dialog: the coordinate format (0 to 5 latitude/longitude styles, 6
 * UTM), the datum (0 WGS-84, 1 GCJ-02, 2 BD-09) and the two location options.
 */
public class GpsFormatDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    /**
     * The order of these buttons gives the stored value: format buttons 0 to 6, and datum buttons
     * 0 to 2.
     */
    public RadioButton firstFormatButton, secondFormatButton, thirdFormatButton, fourthFormatButton, fifthFormatButton, sixthFormatButton, seventhFormatButton;
    public RadioButton firstStyleButton, secondStyleButton, thirdStyleButton;
    public CheckBox firstCheckBox, secondCheckBox;
    public Button okButton, cancelButton;

    public GpsFormatDialog(final Dialog dialog, final Context context, final Activity activity){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Format_GPSCoordinates));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_gpsformat);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        firstFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton0);
        secondFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton1);
        thirdFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton2);
        fourthFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton3);
        fifthFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton4);
        sixthFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton5);
        seventhFormatButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_Format_RadioButton6);
        firstStyleButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_System_RadioButton0);
        secondStyleButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_System_RadioButton1);
        thirdStyleButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPS_System_RadioButton2);
        firstCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GPS_Detect_CheckBox);
        secondCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GPS_LastKnown_CheckBox);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each button's array position becomes the stored value. If no button of a group is
            // checked, the old value is kept; if several are checked, the last one wins. For
            // example, with the third datum button checked, coordinateSystem becomes 2 (BD-09).
            RadioButton[] formats = {firstFormatButton, secondFormatButton, thirdFormatButton, fourthFormatButton, fifthFormatButton, sixthFormatButton, seventhFormatButton};
            RadioButton[] styles = {firstStyleButton, secondStyleButton, thirdStyleButton};
            for (int i = 0; i < formats.length; i++)
                if (formats[i].isChecked()) reference.coordinateFormat = i;
            for (int i = 0; i < styles.length; i++)
                if (styles[i].isChecked()) reference.coordinateSystem = i;
            // The first check box is the location detection option and the second the
            // last-known-location option; both are stored as booleans.
            reference.gpsDetect = firstCheckBox.isChecked();
            reference.useLastKnownLocation = secondCheckBox.isChecked();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("GPS_Format_Spinner1", reference.coordinateFormat)
                .putInt("GPS_System_Spinner1", reference.coordinateSystem)
                .putBoolean("GPS_Detect_CheckBox", reference.gpsDetect)
                .putBoolean("GPS_LastKnown_CheckBox", reference.useLastKnownLocation)
                .commit();

            // Dismiss rather than cancel, so an OnCancelListener on the dialog does not run after
            // saving.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The radio and check states are discarded without touching GlobalVariable or the
            // preferences.
            dialog.cancel();
        }
    };
}
