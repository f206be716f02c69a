/*
 * Wraps a dialog supplied by the caller around a three-way radio group for the preview mode. The
 * constructor sets the layout, styles the window, looks up the widgets and binds the two button
 * listeners. The OK listener maps the checked button to 0, 1 or 2, puts that value in the shared
 * application object and commits it to the "UserDefault" preferences before dismissing. Cancel
 * leaves previewMode as it was.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Builds the preview mode dialog: Standard (0), Full (1) or Quick (2) saving. nameText shows the
 * latest note, the one Quick mode reuses. MainActivity rebuilds its capture helpers when the mode
 * has changed, so OK only stores the mode.
 */
public class PreviewModeDialog {
    public Activity activity;
    public Resources resources;

    public GlobalVariable previewState;
    public Dialog dialog;

    public RadioGroup modeGroup;
    public TextView nameText;
    public Button okButton, cancelButton;

    public PreviewModeDialog(final Dialog dialog, final Context context, final Activity activity, GpsOverlayView overlay, CameraSettings cameraPreview, Dialog secondaryDialog, Dialog tertiaryDialog, CsvExporter captureDialogHelper, PreviewSettings previewSettings, b.c.b.a.a.j interstitialAd){
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        // The cast only succeeds when the app's Application class is GlobalVariable; otherwise it
        // throws ClassCastException here.
        previewState = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Preview));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_previewmode);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // These lookups must come after setContentView, since before it the dialog has no views
        // and each lookup would return null.
        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        modeGroup = (RadioGroup) dialog.findViewById(R.id.Dlg_PreviewMode_RadioGroup);
        nameText = (TextView) dialog.findViewById(R.id.Dlg_PreviewMode_Note_TextView);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        // Both listeners are field initializers, which run before the constructor body, so they
        // are already non-null when bound here.
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // If no button is checked, getCheckedRadioButtonId returns -1, so neither test matches
            // and the mode falls to 0.
            if (modeGroup.getCheckedRadioButtonId() == R.id.Dlg_PreviewMode_Full_RadioButton)
                previewState.previewMode = 1;
            else if (modeGroup.getCheckedRadioButtonId() == R.id.Dlg_PreviewMode_Quick_RadioButton)
                previewState.previewMode = 2;
            else
                previewState.previewMode = 0;

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("PreviewMode", previewState.previewMode)
                .commit();

            // dismiss closes without firing any cancel listener, while the Cancel button goes
            // through cancel instead.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // cancel runs any OnCancelListener and then dismisses, the same path as the back key
            // because the dialog is cancelable.
            dialog.cancel();
        }
    };
}
