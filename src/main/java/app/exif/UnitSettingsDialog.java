/*
 * Wraps a dialog around a spinner filled from the SetDlg_Languages string array. On OK, the
 * selected position is stored as userLanguage in the shared application object and committed under
 * "UserLanguage" before dismissing; Cancel leaves it unchanged. The spinner position is the stored
 * value itself, so the array has to stay in the index order that the language code expects.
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
import android.widget.Spinner;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the language dialog: 0 follows the system, 1 to 26 are the languages of
 * MainActivity.updateLocale in its order. The language is applied when the settings menu closes.
 */
public class UnitSettingsDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable reference;
    public Dialog dialog;

    public Spinner localeSpinner;
    public Button okButton, cancelButton;

    public UnitSettingsDialog(final Dialog dialog, final Context context, final Activity activity){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        // The cast requires the app's Application class to be GlobalVariable.
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_UserLocale));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_userlocale);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        localeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_UserLanguage_Spinner);

        // The same item layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, resources.getStringArray(R.array.SetDlg_Languages));
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        localeSpinner.setAdapter(dataAdapter);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Position 0 is stored when the user never moves the spinner. Reordering the string
            // array would change what every saved index means.
            reference.userLanguage = localeSpinner.getSelectedItemPosition();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("UserLanguage", reference.userLanguage)
                .commit();

            // dismiss closes the dialog without firing a cancel listener, after the synchronous
            // commit.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel fires any OnCancelListener, as the back key does on this cancelable dialog.
            dialog.cancel();
        }
    };
}
