/*
 * Wraps a dialog around two radio buttons for the distance unit. On OK, the choice is mapped to
 * unitSystem in the shared application object and committed under "Unit_Format_Spinner1" in
 * "UserDefault" before dismissing. Cancel leaves the stored unit alone.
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
import android.widget.RadioButton;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the units dialog: metres (0) or feet (1).
 */
public class UnitTypeDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    public RadioButton firstUnitButton, secondUnitButton;
    public Button okButton, cancelButton;

    public UnitTypeDialog(final Dialog dialog, final Context context, final Activity activity){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        // The cast requires the app's Application class to be GlobalVariable.
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Format_UnitType));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_unittype);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        // These lookups depend on the layout set above and return null without it.
        firstUnitButton = (RadioButton) dialog.findViewById(R.id.Dlg_Unit_Meters_RadioButton);
        secondUnitButton = (RadioButton) dialog.findViewById(R.id.Dlg_Unit_Feet_RadioButton);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Only the feet button is tested, so the metres button checked and neither button
            // checked both give 0.
            reference.unitSystem = secondUnitButton.isChecked() ? 1 : 0;

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Unit_Format_Spinner1", reference.unitSystem)
                .commit();

            // The dialog closes after the preference has been written synchronously.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel fires any cancel listener and then dismisses, leaving unitSystem untouched.
            dialog.cancel();
        }
    };
}
