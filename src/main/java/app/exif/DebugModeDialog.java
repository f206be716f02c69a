/*
 * Shows the debug mode dialog with three check boxes and, on OK, copies their states into the
 * shared GlobalVariable flags and commits them to the "UserDefault" preferences. Cancel closes the
 * dialog without changing anything.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

public class DebugModeDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable settings;
    public Dialog dialog;
    
    public CheckBox bug1CheckBox, bug2CheckBox, bug3CheckBox;
    public Button okButton, cancelButton;

    /**
     * The caller supplies the Dialog and shows it; the check boxes start in the layout's default
     * state rather than the current flags.
     */
    public DebugModeDialog(final Dialog dialog, final Context context, final Activity activity){
        this.dialog=dialog;
        this.activity = activity;
        resources = context.getResources();
        settings = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_DebugMode));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_debugmode);

		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        bug1CheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Bug1_CheckBox);
        bug2CheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Bug2_CheckBox);
        bug3CheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Bug3_CheckBox);

		//////// Listeners ////////
		okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
	public View.OnClickListener onOkClickListener = new View.OnClickListener(){
		// Settings are updated in memory first, then committed synchronously under the
		// DebugMode_Bug keys, and only then is the dialog dismissed.
		@Override
        public void onClick(View v){
            settings.debugModeBug1 = bug1CheckBox.isChecked();
            settings.debugModeBug2 = bug2CheckBox.isChecked();
            settings.debugModeBug3 = bug3CheckBox.isChecked();
            
            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putBoolean("DebugMode_Bug1_bool",
                settings.debugModeBug1)
                .putBoolean("DebugMode_Bug2_bool",
                settings.debugModeBug2)
                .putBoolean("DebugMode_Bug3_bool",
                settings.debugModeBug3)
                .commit();

			dialog.dismiss();
		}
	};

	public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
		// cancel() leaves the flags and preferences unchanged and runs any cancel listener set on
		// the dialog.
		@Override
        public void onClick(View v){
			dialog.cancel();
		}
    };
}
