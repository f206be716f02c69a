/*
 * Builds and runs the camera settings dialog, writing choices into the shared GlobalVariable and
 * the "UserDefault" preferences. The constructor fills five spinners from the current camera's
 * picture sizes and flash modes plus fixed quality and countdown lists, then attaches the
 * listeners. Picking another camera writes settings.cameraId, calls callback.switchCamera(), and
 * rebuilds the size and flash lists for it. Pressing OK copies every control into settings, calls
 * back into CameraSettings where the size or flash mode changed, and commits the values before
 * dismissing. The size and camera listeners share sizeEnabled and selectedSizeIndex, which must
 * stay index-aligned with the size spinner's adapter.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

/**
 * Wraps a Dialog passed in by the caller rather than extending Dialog, so the caller creates the
 * Dialog and calls show() itself.
 */
public class CameraSettingDialog {
    public Activity activity;
    public Context context;
    public Resources resources;

    /**
     * Receives applyPictureSize, setSaveFontSize, refreshFlashMode, switchCamera and
     * refreshCameraSettings calls when the user changes the matching setting.
     */
    public CameraSettings callback;
    /**
     * The application object cast to GlobalVariable; both the source of the lists and the place
     * where chosen values are stored.
     */
    public GlobalVariable settings;
    public Dialog dialog;
    
    public CheckBox keepCountdownCheckBox, pictureSoundCheckBox;
    public Spinner countdownSpinner, cameraIdSpinner, sizeSpinner, photoQualitySpinner, flashModeSpinner;
    public Button okButton, cancelButton;

    /**
     * One flag per entry of the size spinner, false where the size is shown as unprovided; it is
     * rebuilt whenever the size adapter is.
     */
    public boolean sizeEnabled[];
    /**
     * selectedSizeIndex is the last accepted size position, used to jump back when a disabled size
     * is picked; the jump also needs sizeOffset below zero.
     */
    public int selectedSizeIndex = 0, sizeOffset = 0;

    /**
     * Sets up the view tree and adapters; it reads settings.cameraCount, pictureSizes,
     * pictureSizeLimit and flashModes, so these must be filled for the current camera before the
     * dialog is built.
     */
    public CameraSettingDialog(final Dialog dialog, final Context context, final Activity activity, final CameraSettings callback){
        this.dialog=dialog;
        this.activity = activity;
        this.context = context;
        this.callback = callback;
        resources = context.getResources();
        settings = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Camera));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_camerasetting);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
		cameraIdSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1);
        sizeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
        photoQualitySpinner = (Spinner) dialog.findViewById(R.id.Dlg_PhotoQuality_Spinner1);
        flashModeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1);
        countdownSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1);
        keepCountdownCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox);
        pictureSoundCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_PictureSound_CheckBox1);

        //add items
        // At most four cameras are offered, as the per-camera settings hold four.
        String[] data1 = new String[Math.min(settings.cameraCount, 4)];
        // Labels are resource strings: the first two cameras have their own strings, later ones
        // get Camera_No plus the 1-based number, so i = 2 shows Camera_No followed by 3.
        for (int i=0; i < settings.cameraCount && i < 4 ; i++ ){
            if (i == 0)
                data1[i] = resources.getString(R.string.Camera_No_1);
            else if (i == 1)
                data1[i] = resources.getString(R.string.Camera_No_2);
            else
                data1[i] = resources.getString(R.string.Camera_No) + (i+1);
        }

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, R.layout.spinner_item, data1);


        // Each label is "widthxheight" plus a note chosen from the pixel count, with sizeEnabled
        // kept at the same index as the label.
        String[] data2 = new String[settings.pictureSizes.length];
        sizeEnabled = new boolean[settings.pictureSizes.length];
        for (int i=0;i<settings.pictureSizes.length;i++) {
            sizeEnabled[i] = true;
            data2[i] = settings.pictureSizes[i].width + "x" + settings.pictureSizes[i].height;
            // The pictureSizeLimit test runs first. So a size above both pictureSizeLimit and 4064256
            // is only marked non-recommended and stays enabled. Only sizes inside the other limits
            // can be disabled.
            if (settings.pictureSizes[i].width * settings.pictureSizes[i].height > settings.pictureSizeLimit)
                data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")"; //too big
            else if (settings.pictureSizes[i].width * settings.pictureSizes[i].height < 289920) //too small
                data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            else if (settings.pictureSizes[i].width * settings.pictureSizes[i].height > 4064256) { //disable sizes above this pixel count
                sizeEnabled[i] = false;
                data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_unprovided) + ")";
            } else {
                // Each ratio is tested by cross-multiplying in both orientations, so 1600x1200
                // gives 1600*3 = 4800 and 1200*4 = 4800 and is tagged [4:3]; 1920x1080 gives
                // 1920*9 = 17280 = 1080*16 and is tagged [16:9]. A size that matches no listed
                // ratio gets no tag.
                if (settings.pictureSizes[i].width * 1 == settings.pictureSizes[i].height * 2 || settings.pictureSizes[i].width * 2 == settings.pictureSizes[i].height * 1){
                    data2[i] = data2[i] + " [2:1]";
                } else if (settings.pictureSizes[i].width * 3 == settings.pictureSizes[i].height * 4 || settings.pictureSizes[i].width * 4 == settings.pictureSizes[i].height * 3){
                    data2[i] = data2[i] + " [4:3]";
                } else if (settings.pictureSizes[i].width * 9 == settings.pictureSizes[i].height * 16 || settings.pictureSizes[i].width * 16 == settings.pictureSizes[i].height * 9){
                    data2[i] = data2[i] + " [16:9]";
                } else if (settings.pictureSizes[i].width * 9 == settings.pictureSizes[i].height * 21 || settings.pictureSizes[i].width * 21 == settings.pictureSizes[i].height * 9){
                    data2[i] = data2[i] + " [21:9]";
                }
            }
        }
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context, R.layout.spinner_item, data2);
        
        // Position i means a quality of 100 - 10*i, so the six entries run 100%, 90% and so on
        // down to 50%; the OK handler uses the same formula to turn the position back into a
        // number.
        String[] data3 = new String[6]; //only 100%~50%
        for (int i = 0; i < data3.length; i++) {
            data3[i] = (100 - i * 10) + "%";
        }
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(context, R.layout.spinner_item, data3);

        String[] data4;
        // A null flashModes gives a single placeholder entry and a disabled spinner, which is also
        // why the OK handler skips flash settings in that case.
        if (settings.flashModes != null) {
            data4 = new String[settings.flashModes.length];
            for (int i = 0; i < settings.flashModes.length; i++) {
                if(settings.flashModes[i].equals("off"))
                    data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
                else if(settings.flashModes[i].equals("auto"))
                    data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
                else if(settings.flashModes[i].equals("on"))
                    data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
                else if(settings.flashModes[i].equals("torch"))
                    data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
                else if(settings.flashModes[i].equals("red-eye"))
                    data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
            }
            flashModeSpinner.setEnabled(true);
        } else {
            data4 = new String[1];
            data4[0] = resources.getString(R.string.Setting_SupportedFlashModes_NoFlash);
            flashModeSpinner.setEnabled(false);
        }
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(context, R.layout.spinner_item, data4);

        //Countdown timer choices
        String[] data5 = new String[8];
        // Position 0 reuses the flash "off" string to mean no countdown; positions 1 to 7 are 1,
        // 2, 3, 5, 10, 15 and 20 seconds, matching the millisecond mapping in the OK handler.
        data5[0] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
        data5[1] = "1" + " " + resources.getString(R.string.Setting_CountDownTimer_Second);
        data5[2] = "2" + " " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
        data5[3] = "3" + " " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
        data5[4] = "5" + " " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
        data5[5] = "10" + " " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
        data5[6] = "15" + " " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
        data5[7] = "20" + " " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(context, R.layout.spinner_item, data5);
        
        //Specify the layout to use when the list of choices appears
        dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
        dataAdapter2.setDropDownViewResource(R.layout.spinner_item);
        dataAdapter3.setDropDownViewResource(R.layout.spinner_item);
        dataAdapter4.setDropDownViewResource(R.layout.spinner_item);
        dataAdapter5.setDropDownViewResource(R.layout.spinner_item);

        // Apply the adapter to the spinner
        cameraIdSpinner.setAdapter(dataAdapter1);
        sizeSpinner.setAdapter(dataAdapter2);
        photoQualitySpinner.setAdapter(dataAdapter3);
        flashModeSpinner.setAdapter(dataAdapter4);
        countdownSpinner.setAdapter(dataAdapter5);

		//////// Listeners ////////
		okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
        cameraIdSpinner.setOnItemSelectedListener(cameraIdSelectedListener);
        sizeSpinner.setOnItemSelectedListener(sizeSelectedListener);
	}

    // Define Listeners
	public View.OnClickListener onOkClickListener = new View.OnClickListener(){
		// Copies each control into settings, calling back only for a size or flash change, then
		// saves to preferences and closes the dialog.
		@Override
		public void onClick(View v) {
            //Setting save
            if (settings.lastCameraId != settings.cameraId)
                settings.lastCameraId = settings.cameraId;

            // Compares against the stored index for the current camera so applyPictureSize and
            // setSaveFontSize run only when the size really changed; setSaveFontSize gets the size
            // object at the new index.
            if (settings.pictureSizeIndex[settings.cameraId] != sizeSpinner.getSelectedItemPosition()) {
                settings.pictureSizeIndex[settings.cameraId] = sizeSpinner.getSelectedItemPosition();
                callback.applyPictureSize();
                callback.setSaveFontSize(settings.pictureSizes[settings.pictureSizeIndex[settings.cameraId]]);
            }

            // Inverse of the quality list: position 3 gives 100 - 30 = 70.
            settings.photoQuality = 100 - photoQualitySpinner.getSelectedItemPosition()*10;

            // Flash settings are left alone when the camera reports no modes, since the spinner
            // then holds only the placeholder.
            if (settings.flashModes != null)
                if (settings.flashModeIndices[settings.cameraId] != flashModeSpinner.getSelectedItemPosition()) {
                    settings.flashModeIndices[settings.cameraId] = flashModeSpinner.getSelectedItemPosition();
                    callback.refreshFlashMode();
                    
                    // The delay is chosen by list position, not by mode name: position 0 gives 0
                    // ms, position 1 gives 1000 ms and any later position 2000 ms.
                    if(settings.flashModeIndices[settings.cameraId] == 0)
                        settings.flashDelay = 0;
                    else if(settings.flashModeIndices[settings.cameraId] == 1)
                        settings.flashDelay = 1000;
                    else
                        settings.flashDelay = 2000;
                    }

            settings.pictureSound = pictureSoundCheckBox.isChecked();
            
            // Positions 0 to 3 map to that many seconds in milliseconds (position 2 gives 2000);
            // later positions use fixed values, so position 5 gives 10000 ms for the 10 second
            // entry.
            int tempSelectedItemPosition = countdownSpinner.getSelectedItemPosition();
            if (tempSelectedItemPosition <= 3)
                settings.countDownTimer = tempSelectedItemPosition * 1000;
            else if (tempSelectedItemPosition == 4)
                settings.countDownTimer = 5000;
            else if (tempSelectedItemPosition == 5)
                settings.countDownTimer = 10000;
            else if (tempSelectedItemPosition == 6)
                settings.countDownTimer = 15000;
            else if (tempSelectedItemPosition == 7)
                settings.countDownTimer = 20000;
            
            settings.keepCountDownStatus = keepCountdownCheckBox.isChecked();
            
            //Write to file
            SharedPreferences sp = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // pictureSizeIndex and flashModeIndices must hold at least four entries, one for each
            // stored camera id 0 to 3. commit() writes synchronously before the dialog closes.
            sp.edit().putInt("Camera_ID_Spinner1",
                settings.cameraId)
                .putInt("Camera_SupportedSizes_Spinner1_cid0",
                settings.pictureSizeIndex[0])
                .putInt("Camera_SupportedSizes_Spinner1_cid1",
                settings.pictureSizeIndex[1])
                .putInt("Camera_SupportedSizes_Spinner1_cid2",
                settings.pictureSizeIndex[2])
                .putInt("Camera_SupportedSizes_Spinner1_cid3",
                settings.pictureSizeIndex[3])
                .putInt("Camera_PhotoQuality",
                settings.photoQuality)
                .putInt("Camera_SupportedFlashModes_Spinner1_cid0",
                settings.flashModeIndices[0])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid1",
                settings.flashModeIndices[1])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid2",
                settings.flashModeIndices[2])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid3",
                settings.flashModeIndices[3])
                .putBoolean("KeepCountDownStatus",
                settings.keepCountDownStatus)
                .putBoolean("PictureSound_CheckBox1",
                settings.pictureSound)
                .commit();
            // The countdown is written to preferences only when keepCountDownStatus is checked, in
            // a second commit after the first one has finished.
            if (settings.keepCountDownStatus)
				sp.edit().putInt("CountDownTimer", settings.countDownTimer).commit();

			// dismiss() rather than cancel(), so a cancel listener set on the dialog does not run
			// after a save.
			dialog.dismiss();
		}
	};

	public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
		// Closes without touching settings or preferences; cancel() also runs any cancel listener
		// set on the dialog.
		@Override
        public void onClick(View v){
			dialog.cancel();
		}
    };

    /**
     * Runs whenever the camera spinner's selection is set, and does work only if the position
     * differs from settings.cameraId.
     */
    public AdapterView.OnItemSelectedListener cameraIdSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
            // The position is written to settings.cameraId before switchCamera() is called, and
            // the lists below are built after that call returns, so they read pictureSizes and
            // flashModes as that call leaves them.
            if (settings.cameraId != cameraIdSpinner.getSelectedItemPosition()) {
                settings.cameraId = cameraIdSpinner.getSelectedItemPosition();
                callback.switchCamera();
                
                // Same labelling and sizeEnabled rules as in the constructor; both copies must be
                // changed together to keep the two lists consistent.
                String[] data2 = new String[settings.pictureSizes.length];
                sizeEnabled = new boolean[settings.pictureSizes.length];
                for (int i=0;i<settings.pictureSizes.length;i++) {
                    sizeEnabled[i] = true; //initialize boolean array
                    data2[i] = settings.pictureSizes[i].width + "x" + settings.pictureSizes[i].height;
                    if (settings.pictureSizes[i].width * settings.pictureSizes[i].height > settings.pictureSizeLimit)
                        data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")"; //too big
                    else if (settings.pictureSizes[i].width * settings.pictureSizes[i].height < 289920) //too small
                        data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")";
                    else if (settings.pictureSizes[i].width * settings.pictureSizes[i].height > 4064256) {//disable sizes above this pixel count
                        sizeEnabled[i] = false;
                        data2[i] = data2[i] + " (" + resources.getString(R.string.Setting_unprovided) + ")";
                    } else {
                        if (settings.pictureSizes[i].width * 1 == settings.pictureSizes[i].height * 2 || settings.pictureSizes[i].width * 2 == settings.pictureSizes[i].height * 1){
                            data2[i] = data2[i] + " [2:1]";
                        } else if (settings.pictureSizes[i].width * 3 == settings.pictureSizes[i].height * 4 || settings.pictureSizes[i].width * 4 == settings.pictureSizes[i].height * 3){
                            data2[i] = data2[i] + " [4:3]";
                        } else if (settings.pictureSizes[i].width * 9 == settings.pictureSizes[i].height * 16 || settings.pictureSizes[i].width * 16 == settings.pictureSizes[i].height * 9){
                            data2[i] = data2[i] + " [16:9]";
                        } else if (settings.pictureSizes[i].width * 9 == settings.pictureSizes[i].height * 21 || settings.pictureSizes[i].width * 21 == settings.pictureSizes[i].height * 9){
                            data2[i] = data2[i] + " [21:9]";
                        }
                    }
                }
                // The new adapter is built from the selected item's view context rather than the
                // stored context field.
                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, data2);

                String[] data4;
                if (settings.flashModes != null) {
                    data4 = new String[settings.flashModes.length];
                    for (int i = 0; i < settings.flashModes.length; i++) {
                        if(settings.flashModes[i].equals("off"))
                            data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
                        else if(settings.flashModes[i].equals("auto"))
                            data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
                        else if(settings.flashModes[i].equals("on"))
                            data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
                        else if(settings.flashModes[i].equals("torch"))
                            data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
                        else if(settings.flashModes[i].equals("red-eye"))
                            data4[i] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
                    }
                    flashModeSpinner.setEnabled(true);
                } else {
                    data4 = new String[1];
                    data4[0] = resources.getString(R.string.Setting_SupportedFlashModes_NoFlash);
                    flashModeSpinner.setEnabled(false);
                }
                ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, data4);

                dataAdapter2.setDropDownViewResource(R.layout.spinner_item);
                dataAdapter4.setDropDownViewResource(R.layout.spinner_item);
                sizeSpinner.setAdapter(dataAdapter2);
                flashModeSpinner.setAdapter(dataAdapter4);
                
                // Restores each spinner to the index stored for the newly chosen camera; the size
                // selection also passes through sizeSelectedListener, which updates
                // selectedSizeIndex.
                sizeSpinner.setSelection(settings.pictureSizeIndex[settings.cameraId]);
                flashModeSpinner.setSelection(settings.flashModeIndices[settings.cameraId]);

                // Called last, after settings.cameraId and both spinners reflect the new camera.
                callback.refreshCameraSettings();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Relies on sizeEnabled having one entry for each position of the current size adapter.
     */
    public AdapterView.OnItemSelectedListener sizeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
            // A disabled size is rejected only when sizeOffset is below zero; the spinner then
            // returns to selectedSizeIndex and a toast explains why. Otherwise the position
            // becomes the new selectedSizeIndex.
            if (!sizeEnabled[position] && sizeOffset < 0){
                sizeSpinner.setSelection(selectedSizeIndex);
                Toast.makeText(context, resources.getString(R.string.Setting_unprovided_Comment), Toast.LENGTH_LONG).show();
            } else
                selectedSizeIndex = position;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };
}
