/*
 * Dialog for the thirteen style settings of the stamp text and its background box. The constructor
 * binds the spinners and fills them with fixed option lists: colours, font styles, families,
 * positions and preview styles come from resources, while percentages and numbers are built in
 * code. It also wires both buttons. OK copies each spinner position into GlobalVariable and
 * commits it under its own "UserDefault" key. Only then does it have the overlay rebuild its
 * paints and redraw. Cancel changes nothing.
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
 * Builds the text style dialog for the photo stamp and the overlay. The spinner ranges are those
 * GpsOverlayView.initPaints and CsvExporter.drawOverlay read. OK stores the choices and rebuilds
 * the overlay's paints.
 */
public class FormatSettingsDialog {
    public Activity activity;
    public Resources resources;

    public GpsOverlayView overlay;
    public GlobalVariable reference;
    public Dialog dialog;

    /**
     * Spinners in the order OK reads them: text colour, opacity, style, family, size, position,
     * outline width, outline colour, box colour, box opacity, box width, box height and camera
     * preview style.
     */
    public Spinner firstSpinner, secondSpinner, thirdSpinner, fourthSpinner, fifthSpinner, sixthSpinner, seventhSpinner,
            eighthSpinner, ninthSpinner, tenthSpinner, eleventhSpinner, twelfthSpinner, thirteenthSpinner;
    public Button okButton, cancelButton;

    /** Text size, position and box width as they were on opening. */
    public int initialFifthSelection, initialSixthSelection, initialEleventhSelection;
    public int superuserMode = 0;

    /**
     * overlay is kept so that OK can refresh it. activity serves as the adapter context and as the
     * preferences owner.
     */
    public FormatSettingsDialog(final Dialog dialog, final Context context, final Activity activity, final GpsOverlayView overlay){
        this.dialog = dialog;
        this.activity = activity;
        this.overlay = overlay;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Text));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_textformat);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        firstSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Color_Spinner);
        secondSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Transparency_Spinner);
        thirdSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Style_Spinner);
        fourthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_FontFamily_Spinner);
        fifthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Size_Spinner);
        sixthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Position_Spinner);
        seventhSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Stroke_Width_Spinner);
        eighthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Stroke_Color_Spinner);
        ninthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Color_Spinner);
        tenthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Transparency_Spinner);
        eleventhSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Width_Spinner);
        twelfthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Height_Spinner);
        thirteenthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_CameraPreview_Spinner);

        // Opacity levels 0..10 in steps of 10 %, size levels 0..14 where level 9 is 100 %, and
        // outline widths and box heights 0..10.
        String[] levels = new String[11], sizes = new String[15], numbers = new String[11];
        // A single loop of 15 steps fills all three arrays; only the first 11 steps also fill
        // levels and numbers. For example, i = 9 writes "100%" into sizes, "90%" into levels and
        // "9" into numbers.
        for (int i = 0; i < sizes.length; i++) {
            if (i < levels.length) {
                levels[i] = (i * 10) + "%";
                numbers[i] = String.valueOf(i);
            }
            sizes[i] = ((i + 1) * 10) + "%";
        }
        // Text, outline and box colours share one list, so an index means the same colour in all
        // three settings.
        String[] colors = resources.getStringArray(R.array.SetDlg_Colors);
        setItems(firstSpinner, colors);
        // Text and box opacity share the 0..100 % levels list.
        setItems(secondSpinner, levels);
        setItems(thirdSpinner, resources.getStringArray(R.array.SetDlg_FontStyles));
        setItems(fourthSpinner, resources.getStringArray(R.array.SetDlg_FontFamilies));
        setItems(fifthSpinner, sizes);
        setItems(sixthSpinner, resources.getStringArray(R.array.SetDlg_Positions));
        setItems(seventhSpinner, numbers);
        setItems(eighthSpinner, colors);
        setItems(ninthSpinner, colors);
        setItems(tenthSpinner, levels);
        // Box width reuses the size percentages, so its levels are read the same way as text size
        // levels.
        setItems(eleventhSpinner, sizes);
        // Box height uses the same 0..10 counts as the outline width.
        setItems(twelfthSpinner, numbers);
        setItems(thirteenthSpinner, resources.getStringArray(R.array.SetDlg_CameraPreviewStyles));

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    /**
     * Sets only the items; no selection is made, so the spinner starts at position 0.
     */
    public void setItems(Spinner spinner, String[] items) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, items);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each position is stored as it is. Its meaning comes from the order of the fixed list
            // built in the constructor, so reordering a list changes what saved values mean.
            reference.textColor = firstSpinner.getSelectedItemPosition();
            reference.textAlpha = secondSpinner.getSelectedItemPosition();
            reference.fontStyle = thirdSpinner.getSelectedItemPosition();
            reference.fontFamily = fourthSpinner.getSelectedItemPosition();
            reference.textSize = fifthSpinner.getSelectedItemPosition();
            reference.textPosition = sixthSpinner.getSelectedItemPosition();
            reference.textOutline = seventhSpinner.getSelectedItemPosition();
            reference.textStrokeColor = eighthSpinner.getSelectedItemPosition();
            reference.backgroundColor = ninthSpinner.getSelectedItemPosition();
            reference.backgroundTransparency = tenthSpinner.getSelectedItemPosition();
            reference.backgroundWidth = eleventhSpinner.getSelectedItemPosition();
            reference.backgroundHeight = twelfthSpinner.getSelectedItemPosition();
            reference.textCameraPreview = thirteenthSpinner.getSelectedItemPosition();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Text_Color", reference.textColor)
                .putInt("Text_Transparency", reference.textAlpha)
                .putInt("Text_Style", reference.fontStyle)
                .putInt("Text_FontFamily", reference.fontFamily)
                .putInt("Text_Size2", reference.textSize)
                .putInt("Text_Position", reference.textPosition)
                .putInt("Text_Stroke_Width", reference.textOutline)
                .putInt("Text_Stroke_Color", reference.textStrokeColor)
                .putInt("Background_Color", reference.backgroundColor)
                .putInt("Background_Transparency", reference.backgroundTransparency)
                .putInt("Background_Width2", reference.backgroundWidth)
                .putInt("Background_Height", reference.backgroundHeight)
                .putInt("Text_CameraPreview", reference.textCameraPreview)
                .commit();

            // Must run after the assignments above, because the paints are built from these
            // GlobalVariable values. invalidate then asks the overlay to redraw with them.
            overlay.initPaints();
            overlay.invalidate();
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Neither GlobalVariable nor the preferences change, and the overlay keeps its current
            // paints.
            dialog.cancel();
        }
    };
}
