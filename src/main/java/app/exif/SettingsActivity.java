/*
 * Builds the settings menu inside a supplied Dialog: the constructor fills it with a 13-row list
 * of titles, descriptions and platform icons, and wires up the close button and a row click
 * handler. Clicking a row creates a fresh Dialog on the given activity and wraps it in the
 * settings dialog type chosen by the row position. The handler copies the current stored values
 * into that dialog's widgets, then shows it. The objects passed to the constructor are kept in
 * fields and handed on to those sub-dialogs, so every sub-dialog works against the same shared
 * state.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration user interface.
 *
 */
public class SettingsActivity extends ListActivity
{
	/** Dialog instance. */
	public Dialog dialog;

	/** Context information. */
	public Context context;

	/** GPS overlay of the preview. */
	public GpsOverlayView overlay;

	public boolean dirty = false;

	/** Resource information. */
    public Resources resources;

	/** Global settings and variables. */
	public GlobalVariable globalVars;

	/** Shortcut. */
	public CameraSettings cameraPreview;

	/** Closes dialog interface. */
	public Button closeButton;

	/** Settings list. */
	public ListView settingsList;

	/** List entries. */
	public java.util.List<Map<String, Object>> items;

	/** Shortcut. */
	public Activity activity;

	/** Shortcut. */
	public Dialog secondaryDialog;

	/** Shortcut. */
	public Dialog tertiaryDialog;

	/** Shortcut. */
	public CsvExporter captureDialogHelper;

	/** Shortcut. */
	public PreviewSettings previewSettings;

	/** Shortcut. */
	public b.c.b.a.a.j interstitialAd;

	/**
	 * Instantiates properties.
	 *
	 * @param dialog - dialog instance.
	 * @param context - context information.
	 * @param overlay - the GPS overlay.
	 * @param cameraPreview - shortcut.
	 * @param activity - shortcut.
	*/
	public SettingsActivity(Dialog dialog, Context context, GpsOverlayView overlay, CameraSettings cameraPreview, Activity activity, Dialog secondaryDialog, Dialog tertiaryDialog, CsvExporter captureDialogHelper, PreviewSettings previewSettings, b.c.b.a.a.j interstitialAd)
    {
	    int index;
	    String text[];
	    String comment[];
	    int icon[];
	    HashMap<String, Object> item;
	    SimpleAdapter adapter;

    	// The arguments are stored first because the two listener objects read these fields later,
    	// at click time, when they build sub-dialogs.
    	this.dialog = dialog;
    	this.context = context;
    	this.overlay = overlay;
    	this.cameraPreview = cameraPreview;
    	this.activity = activity;
    	this.secondaryDialog = secondaryDialog;
    	this.tertiaryDialog = tertiaryDialog;
    	this.captureDialogHelper = captureDialogHelper;
    	this.previewSettings = previewSettings;
    	this.interstitialAd = interstitialAd;

    	//load resource information
        resources = context.getResources();

    	//shortcut
    	globalVars = (GlobalVariable)context.getApplicationContext();

    	// The title comes from string resources, so it follows the app's locale. A cancelable
    	// dialog closes on the back key through cancel() rather than a plain dismiss.
    	dialog.setTitle(resources.getString(R.string.Setting_User));
		dialog.setCancelable(true);
       	// The content view must be set before the findViewById lookups below, which search this
       	// layout and would return null without it.
       	dialog.setContentView(R.layout.dialog_setting);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		closeButton = (Button)dialog.findViewById(R.id.ButtonClose);

        settingsList = (ListView)dialog.findViewById(R.id.ListView1);
        // The adapter is built on this list, so the order of rows added here is the position that
        // itemClickListener receives.
        items = new java.util.ArrayList<Map<String, Object>>();

        // Rows come from three parallel arrays: entry i of text, comment and icon together form
        // row i, and row i is handled by case i of the click switch. A new row therefore needs an
        // entry in all three arrays, a raised loop bound and a matching case.
        text = new String[]{
        		resources.getString(R.string.Setting_Photo),
        		resources.getString(R.string.Setting_Preview),
        		resources.getString(R.string.Setting_Camera),
        		resources.getString(R.string.Setting_CameraPreview),
        		resources.getString(R.string.Setting_Storage),
        		resources.getString(R.string.Setting_Text),
        		resources.getString(R.string.Setting_Orientation),
        		resources.getString(R.string.Setting_UserLocale),
        		resources.getString(R.string.Setting_Format_UnitType),
        		resources.getString(R.string.Setting_Format_GPSCoordinates),
        		resources.getString(R.string.Setting_Format_DateTime),
        		resources.getString(R.string.Setting_Other),
        		resources.getString(R.string.Setting_DebugMode)
		};

        comment = new String[]{
        		resources.getString(R.string.Setting_Photo_Description),
        		resources.getString(R.string.Setting_Preview_Description),
        		resources.getString(R.string.Setting_Camera_Description),
        		resources.getString(R.string.Setting_CameraPreview_Description),
        		resources.getString(R.string.Setting_Storage_Description),
        		resources.getString(R.string.Setting_Text_Description),
        		resources.getString(R.string.Setting_Orientation_Description),
        		resources.getString(R.string.Setting_UserLocale_Description),
        		resources.getString(R.string.Setting_Format_UnitType_Description),
        		resources.getString(R.string.Setting_Format_GPSCoordinates_Description),
        		resources.getString(R.string.Setting_Format_DateTime_Description),
        		resources.getString(R.string.Setting_Other_Description),
        		resources.getString(R.string.Setting_DebugMode_Description)
		};

        // Rows 8, 9 and 10 share the same agenda icon.
        icon = new int[] {
        		android.R.drawable.ic_menu_gallery,
        		android.R.drawable.ic_menu_crop,
        		android.R.drawable.ic_menu_camera,
        		android.R.drawable.ic_menu_view,
        		android.R.drawable.ic_menu_save,
        		android.R.drawable.ic_menu_edit,
        		android.R.drawable.ic_menu_rotate,
        		android.R.drawable.ic_menu_sort_alphabetically,
        		android.R.drawable.ic_menu_agenda,
        		android.R.drawable.ic_menu_agenda,
        		android.R.drawable.ic_menu_agenda,
        		android.R.drawable.ic_menu_more,
        		android.R.drawable.ic_menu_info_details
		};

		// The bound 13 equals the length of each array. A smaller value would drop trailing rows,
		// and a larger one would throw ArrayIndexOutOfBoundsException.
		for (index=0; index < 13; index++)
		{
			// Each row is its own map whose keys are the column names that the adapter maps to
			// views.
			item = new HashMap<String, Object>();
			item.put("Icon_ImageView", icon[index]);
			item.put("Title_TextView", text[index]);
			item.put("Comment_TextView", comment[index]);
			items.add(item);
		}

		// SimpleAdapter pairs the key array with the id array by position, so Icon_ImageView,
		// Title_TextView and Comment_TextView each fill the view of the same name in every
		// inflated row. An Integer value bound to an ImageView is used as an image resource id.
		adapter = new SimpleAdapter(context,
				items, R.layout.dialog_setting_list_item, new String[]
				{"Icon_ImageView", "Title_TextView", "Comment_TextView"}, new int[]
				{R.id.Icon_ImageView, R.id.Title_TextView, R.id.Comment_TextView});

        settingsList.setAdapter(adapter);
        settingsList.setTextFilterEnabled(true);
        // Both listener fields are already set here, because Java runs field initializers before
        // the constructor body.
        settingsList.setOnItemClickListener(itemClickListener);
		closeButton.setOnClickListener(cancelClickListener);
    }

	/**
	 * Configures the 'Cancel' button 'click' behavior.
	 *
	 */
	public View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
	    //Closes the settings dialog.
	    @Override
	    public void onClick(View v)
	    {
	    	// cancel() rather than dismiss() also runs any cancel listener set on this dialog
	    	// before closing it.
	    	dialog.cancel();
	    }
	};

	/**
	 * Implements ListView's 'ItemOnClick' behavior.
	 *
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {
	    	Dialog d;
	    	PhotoSettingsDialog photoDialog;
	        PreviewModeDialog previewDialog;
	    	CameraSettingDialog cameraDialog;
	    	LegacyStorageSettingsDialog legacyStorageDialog;
	    	StorageSettingsDialog storageDialog;
	    	OtherSettingsDialog otherDialog;
	    	FormatSettingsDialog formatDialog;
	    	OrientationDialog orientationDialog;
	    	UnitSettingsDialog unitDialog;
	    	UnitTypeDialog unitTypeDialog;
	    	GpsFormatDialog coordinateDialog;
	    	CoordinateSettingsDialog customCoordinateDialog;
	    	OtherSettingsDialog2 optionsDialog;
	    	DebugModeDialog debugModeDialog;

	    	//creates a generic dialog instance
	    	d = new Dialog(activity);

	    	//configures the event listener
	    	d.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				// This listener is installed on every sub-dialog but only acts when the clicked
				// row was 2. Because position is final, the anonymous class can capture the
				// clicked row.
				@Override
				public void onCancel(DialogInterface dialog)
				{
					//if the camera setting dialog is cancelled, see if the camera selection has been modified
					if (position == 2 && globalVars.cameraId != globalVars.lastCameraId)
					{
						globalVars.cameraId = globalVars.lastCameraId;
						cameraPreview.switchCamera();
					}
				}
	    	});

	    	//loads the corresponding information for each dialog
        	switch (position)
        	{
        		// Any other position leaves the new Dialog unshown.
        		default:
        			break;

        		// Each case follows the same pattern: wrap d in a sub-dialog, copy the stored
        		// values from its settings object into its widgets, then call show(). Because the
        		// values are copied in before show(), the dialog appears already filled.
        		case 0:
    				//shows the specified dialog
    				photoDialog = new PhotoSettingsDialog(d, context, activity, cameraPreview);
    				photoDialog.firstCheckBox.setChecked(photoDialog.reference.showComment);
    				photoDialog.secondCheckBox.setChecked(photoDialog.reference.showNoteLabel);
    				photoDialog.thirdCheckBox.setChecked(photoDialog.reference.showComment2);
    				photoDialog.fourthCheckBox.setChecked(photoDialog.reference.showLatitude);
    				photoDialog.fifthCheckBox.setChecked(photoDialog.reference.showLongitude);
    				photoDialog.sixthCheckBox.setChecked(photoDialog.reference.showAltitude);
    				photoDialog.seventhCheckBox.setChecked(photoDialog.reference.showAccuracy);
    				photoDialog.eighthCheckBox.setChecked(photoDialog.reference.showSaveTime);
    				// crosshairSize is used directly as the spinner position, so a value of 2
    				// selects the third entry.
    				photoDialog.optionSpinner.setSelection(photoDialog.reference.crosshairSize);
    				// pictureSizeIndex holds one size index per camera, indexed by cameraId. For
    				// example, with cameraId 1 both the spinner and selectedSizeIndex take
    				// pictureSizeIndex[1].
    				photoDialog.sizeSpinner.setSelection(photoDialog.reference.pictureSizeIndex[photoDialog.reference.cameraId]);
    				photoDialog.selectedSizeIndex = photoDialog.reference.pictureSizeIndex[photoDialog.reference.cameraId];
    				// superuserMode stays -1 unless a file named AngleCam.superuser exists at the
    				// root of external storage, in which case it becomes 1. The same check appears
    				// in several cases below.
    				photoDialog.superuserMode = -1;
    				if ((new File(Environment.getExternalStorageDirectory() + "/AngleCam.superuser")).exists() == true) {photoDialog.superuserMode = 1;}
    				photoDialog.dialog.show();
    				break;

        		case 1:
	        		//shows the specified dialog
    				previewDialog = new PreviewModeDialog(d, context, activity, overlay, cameraPreview, secondaryDialog, tertiaryDialog, captureDialogHelper, previewSettings, interstitialAd);
					// The name field shows the first recent entry, so recentEntries needs at least
					// one element.
					previewDialog.nameText.setText(previewDialog.previewState.recentEntries[0]);
					// previewMode 0 selects Standard and 1 selects Full. Any other value, such as
					// 2 or -1, selects Quick.
					if (previewDialog.previewState.previewMode == 0) {previewDialog.modeGroup.check(R.id.Dlg_PreviewMode_Standard_RadioButton);}
					else if (previewDialog.previewState.previewMode == 1) {previewDialog.modeGroup.check(R.id.Dlg_PreviewMode_Full_RadioButton);}
					else {previewDialog.modeGroup.check(R.id.Dlg_PreviewMode_Quick_RadioButton);}
	        		previewDialog.dialog.show();
	        		break;

        		case 2:
	        		//shows the specified dialog
    				cameraDialog = new CameraSettingDialog(d, context, activity, cameraPreview);
					// Records the camera index at opening in settings.lastCameraId before
					// showing the dialog. The cancel handler restores globalVars.cameraId from
					// globalVars.lastCameraId when the two differ.
					int cameraIndex = cameraDialog.settings.lastCameraId = cameraDialog.settings.cameraId;
					// After the chained assignment, cameraIndex equals cameraId, so the spinner
					// position is the camera id: camera 1 selects the second entry.
					cameraDialog.cameraIdSpinner.setSelection(cameraIndex);
					cameraDialog.sizeSpinner.setSelection(cameraDialog.settings.pictureSizeIndex[cameraDialog.settings.cameraId]);
					cameraDialog.selectedSizeIndex = cameraDialog.settings.pictureSizeIndex[cameraDialog.settings.cameraId];
					// Quality maps to a spinner position in steps of ten from 100 downward, using
					// integer division: 100 gives 0, 90 gives 1, and 75 gives (100-75)/10 = 2.
					cameraDialog.photoQualitySpinner.setSelection((100 - cameraDialog.settings.photoQuality) / 10);
					// Flash mode, like picture size, is stored per camera and read at the current
					// cameraId.
					cameraDialog.flashModeSpinner.setSelection(cameraDialog.settings.flashModeIndices[cameraDialog.settings.cameraId]);
					cameraDialog.pictureSoundCheckBox.setChecked(cameraDialog.settings.pictureSound);
					
					//set countdown
					//Millisec to Sec
					int delaySec = (int) (cameraDialog.settings.countDownTimer / 1000);
					int min1 = 0;
					int min2 = 3;
					// The spinner positions implied here are 0..3 for 0 to 3 seconds, then 4, 5, 6
					// and 7 for 5, 10, 15 and 20 seconds. For example, 10000 ms gives 10 seconds
					// and selects position 5. Any other value above 3, such as 7, falls back to
					// position 0.
					if(delaySec <= min2)
					{
						cameraDialog.countdownSpinner.setSelection(delaySec);
					}
					else
					{
						if(delaySec == 5)
						{
							cameraDialog.countdownSpinner.setSelection(min2 + 1);
						}
						else if(delaySec == 10)
						{
							cameraDialog.countdownSpinner.setSelection(min2 + 1 + 1);
						}
						else if(delaySec == 15)
						{
							cameraDialog.countdownSpinner.setSelection(min2 + 1 + 1 + 1);
						}
						else if(delaySec == 20)
						{
							cameraDialog.countdownSpinner.setSelection(min2 + 1 + 1 + 1 + 1);
						}
						else
						{
							//set default
							cameraDialog.countdownSpinner.setSelection(min1);
						}
					}

					cameraDialog.keepCountdownCheckBox.setChecked(cameraDialog.settings.keepCountDownStatus);
					// sizeOffset uses the same file check as superuserMode, -1 by default and 1
					// when the file exists.
					cameraDialog.sizeOffset = -1;
					if ((new File(Environment.getExternalStorageDirectory() + "/AngleCam.superuser")).exists() == true) {cameraDialog.sizeOffset = 1;}
					cameraDialog.dialog.show();
					break;

        		case 3:
        			//shows the specified dialog
    				otherDialog = new OtherSettingsDialog(d, context, activity);
    				// The six display flags are copied to the six checkboxes in a fixed order, so
    				// adding a flag means adding a checkbox in the same place.
    				otherDialog.firstCheckBox.setChecked(otherDialog.reference.showGpsButton);
    				otherDialog.secondCheckBox.setChecked(otherDialog.reference.showGalleryButton);
    				otherDialog.thirdCheckBox.setChecked(otherDialog.reference.showThumbnail);
    				otherDialog.fourthCheckBox.setChecked(otherDialog.reference.showShutterButton);
    				otherDialog.fifthCheckBox.setChecked(otherDialog.reference.showCentralPointButton);
    				otherDialog.sixthCheckBox.setChecked(otherDialog.reference.showGridButton);
    				otherDialog.dialog.show();
    				break;

        		case 4:
        			// Android 10 (API 29, Q) and later get StorageSettingsDialog, with a format
        			// spinner and a fifth subdirectory option. Older releases get
        			// LegacyStorageSettingsDialog, which has a path field instead.
        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            		{
	        			//shows the specified dialog
	    				storageDialog = new StorageSettingsDialog(d, context, activity);
	    				// A stored flag at or past formatCount would be an invalid spinner
	    				// position, so it is reset to 0 and written back to the UserDefault
	    				// preferences before the spinner is set. commit() writes synchronously.
	    				// For example, with formatCount 2 a flag of 3 becomes 0.
	    				if (storageDialog.reference.storageDeviceFlag >= storageDialog.formatCount)
	    				{
	    					storageDialog.reference.storageDeviceFlag = 0;
	    					storageDialog.context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Storage_DeviceFlagA10_Format", storageDialog.reference.storageDeviceFlag).commit();
        				}

	    				storageDialog.formatSpinner.setSelection(storageDialog.reference.storageDeviceFlag);
	    				// The ten checkboxes follow a fixed order: keep original, then TXT, CSV
	    				// and second CSV, each per photo, per day and per month.
	    				storageDialog.firstCheckBox.setChecked(storageDialog.reference.keepOriginalFile);
	    				storageDialog.secondCheckBox.setChecked(storageDialog.reference.txtFilePerPhoto);
	    				storageDialog.thirdCheckBox.setChecked(storageDialog.reference.txtFilePerDay);
	    				storageDialog.fourthCheckBox.setChecked(storageDialog.reference.txtFilePerMonth);
	    				storageDialog.fifthCheckBox.setChecked(storageDialog.reference.csvFilePerPhoto);
	    				storageDialog.sixthCheckBox.setChecked(storageDialog.reference.csvFilePerDay);
	    				storageDialog.seventhCheckBox.setChecked(storageDialog.reference.csvFilePerMonth);
	    				storageDialog.eighthCheckBox.setChecked(storageDialog.reference.csv2FilePerPhoto);
	    				storageDialog.ninthCheckBox.setChecked(storageDialog.reference.csv2FilePerDay);
	    				storageDialog.tenthCheckBox.setChecked(storageDialog.reference.csv2FilePerMonth);
	    				// A subDirectoryFormatA10 outside 0..4 leaves every choice button unchecked.
	    				if (storageDialog.reference.subDirectoryFormatA10 == 0) {storageDialog.firstChoiceButton.setChecked(true);}
	    				else if (storageDialog.reference.subDirectoryFormatA10 == 1) {storageDialog.secondChoiceButton.setChecked(true);}
	    				else if (storageDialog.reference.subDirectoryFormatA10 == 2) {storageDialog.thirdChoiceButton.setChecked(true);}
	    				else if (storageDialog.reference.subDirectoryFormatA10 == 3) {storageDialog.fourthChoiceButton.setChecked(true);}
	    				else if (storageDialog.reference.subDirectoryFormatA10 == 4) {storageDialog.fifthChoiceButton.setChecked(true);}
						// Custom mode 1 alone enables the custom fields. A filenameFormat outside 0..2
						// leaves their enabled state as the dialog set it.
						if (storageDialog.reference.filenameFormat == 0) {storageDialog.firstModeButton.setChecked(true); storageDialog.customTextField.setEnabled(false); storageDialog.customFirstField.setEnabled(false); storageDialog.customSecondField.setEnabled(false); storageDialog.customCheckBox.setEnabled(false);}
						else if (storageDialog.reference.filenameFormat == 1) {storageDialog.secondModeButton.setChecked(true); storageDialog.customTextField.setEnabled(true); storageDialog.customFirstField.setEnabled(true); storageDialog.customSecondField.setEnabled(true); storageDialog.customCheckBox.setEnabled(true);}
						else if (storageDialog.reference.filenameFormat == 2) {storageDialog.thirdModeButton.setChecked(true); storageDialog.customTextField.setEnabled(false); storageDialog.customFirstField.setEnabled(false); storageDialog.customSecondField.setEnabled(false); storageDialog.customCheckBox.setEnabled(false);}
						// The counter digits and counter value are numbers shown as text, so a
						// digit count of 4 shows as "4".
						storageDialog.customTextField.setText(storageDialog.reference.counterPrefix);
						storageDialog.customFirstField.setText(String.valueOf(storageDialog.reference.counterDigits));
						storageDialog.customSecondField.setText(String.valueOf(storageDialog.reference.counter));
						storageDialog.customCheckBox.setChecked(storageDialog.reference.resetCounterInNewFolder);
				    	// pendingIndex is cleared to -1 just before the dialog is shown.
				    	storageDialog.pendingIndex = -1;
	    				storageDialog.dialog.show();
		            }
        			else
        			{
	        			//shows the specified dialog
	    				legacyStorageDialog = new LegacyStorageSettingsDialog(d, context, activity);
	    				// The legacy dialog takes the same ten flags in the same checkbox order as
	    				// the Q branch.
	    				legacyStorageDialog.firstCheckBox.setChecked(legacyStorageDialog.reference.keepOriginalFile);
	    				legacyStorageDialog.secondCheckBox.setChecked(legacyStorageDialog.reference.txtFilePerPhoto);
	    				legacyStorageDialog.thirdCheckBox.setChecked(legacyStorageDialog.reference.txtFilePerDay);
	    				legacyStorageDialog.fourthCheckBox.setChecked(legacyStorageDialog.reference.txtFilePerMonth);
	    				legacyStorageDialog.fifthCheckBox.setChecked(legacyStorageDialog.reference.csvFilePerPhoto);
	    				legacyStorageDialog.sixthCheckBox.setChecked(legacyStorageDialog.reference.csvFilePerDay);
	    				legacyStorageDialog.seventhCheckBox.setChecked(legacyStorageDialog.reference.csvFilePerMonth);
	    				legacyStorageDialog.eighthCheckBox.setChecked(legacyStorageDialog.reference.csv2FilePerPhoto);
	    				legacyStorageDialog.ninthCheckBox.setChecked(legacyStorageDialog.reference.csv2FilePerDay);
	    				legacyStorageDialog.tenthCheckBox.setChecked(legacyStorageDialog.reference.csv2FilePerMonth);
	    				// A subDirectoryFormat outside 0..3 leaves every choice button unchecked.
	    				if (legacyStorageDialog.reference.subDirectoryFormat == 0) {legacyStorageDialog.firstChoiceButton.setChecked(true);}
	    				else if (legacyStorageDialog.reference.subDirectoryFormat == 1) {legacyStorageDialog.secondChoiceButton.setChecked(true);}
	    				else if (legacyStorageDialog.reference.subDirectoryFormat == 2) {legacyStorageDialog.thirdChoiceButton.setChecked(true);}
	    				else if (legacyStorageDialog.reference.subDirectoryFormat == 3) {legacyStorageDialog.fourthChoiceButton.setChecked(true);}
						// As in the Q branch, only filename mode 1 enables the custom counter
						// fields.
						if (legacyStorageDialog.reference.filenameFormat == 0) {legacyStorageDialog.firstModeButton.setChecked(true); legacyStorageDialog.customTextField.setEnabled(false); legacyStorageDialog.customFirstField.setEnabled(false); legacyStorageDialog.customSecondField.setEnabled(false); legacyStorageDialog.customCheckBox.setEnabled(false);}
						else if (legacyStorageDialog.reference.filenameFormat == 1) {legacyStorageDialog.secondModeButton.setChecked(true); legacyStorageDialog.customTextField.setEnabled(true); legacyStorageDialog.customFirstField.setEnabled(true); legacyStorageDialog.customSecondField.setEnabled(true); legacyStorageDialog.customCheckBox.setEnabled(true);}
						else if (legacyStorageDialog.reference.filenameFormat == 2) {legacyStorageDialog.thirdModeButton.setChecked(true); legacyStorageDialog.customTextField.setEnabled(false); legacyStorageDialog.customFirstField.setEnabled(false); legacyStorageDialog.customSecondField.setEnabled(false); legacyStorageDialog.customCheckBox.setEnabled(false);}
						legacyStorageDialog.customTextField.setText(legacyStorageDialog.reference.counterPrefix);
						legacyStorageDialog.customFirstField.setText(String.valueOf(legacyStorageDialog.reference.counterDigits));
						legacyStorageDialog.customSecondField.setText(String.valueOf(legacyStorageDialog.reference.counter));
						legacyStorageDialog.customCheckBox.setChecked(legacyStorageDialog.reference.resetCounterInNewFolder);
						// The storage path is resolved in order: the dialog's own value if already
						// set, then reference.storageDirectory, then DCIM/NoteCam under external
						// storage.
						if (legacyStorageDialog.storagePath == null) {legacyStorageDialog.storagePath = legacyStorageDialog.reference.storageDirectory; if (legacyStorageDialog.storagePath == null) {legacyStorageDialog.storagePath = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";}}
						// The path is displayed with a trailing slash.
						legacyStorageDialog.pathText.setText(legacyStorageDialog.storagePath + "/");
						legacyStorageDialog.superuserMode = -1;
						if ((new File(Environment.getExternalStorageDirectory() + "/AngleCam.superuser")).exists() == true) {legacyStorageDialog.superuserMode = 1;}
	    				legacyStorageDialog.dialog.show();
        			}

    				break;

        		case 5:
    				//shows the specified dialog
    				formatDialog = new FormatSettingsDialog(d, context, activity, overlay);
    				// Every stored format value is used directly as a spinner position, so each
    				// value must stay within its spinner's entry count.
    				formatDialog.firstSpinner.setSelection(formatDialog.reference.textColor);
    				formatDialog.secondSpinner.setSelection(formatDialog.reference.textAlpha);
    				formatDialog.thirdSpinner.setSelection(formatDialog.reference.fontStyle);
    				formatDialog.fourthSpinner.setSelection(formatDialog.reference.fontFamily);
    				formatDialog.fifthSpinner.setSelection(formatDialog.reference.textSize);
    				formatDialog.sixthSpinner.setSelection(formatDialog.reference.textPosition);
    				formatDialog.seventhSpinner.setSelection(formatDialog.reference.textOutline);
    				formatDialog.eighthSpinner.setSelection(formatDialog.reference.textStrokeColor);
					formatDialog.ninthSpinner.setSelection(formatDialog.reference.backgroundColor);


					formatDialog.tenthSpinner.setSelection(formatDialog.reference.backgroundTransparency);
					formatDialog.eleventhSpinner.setSelection(formatDialog.reference.backgroundWidth);
					formatDialog.twelfthSpinner.setSelection(formatDialog.reference.backgroundHeight);
					formatDialog.thirteenthSpinner.setSelection(formatDialog.reference.textCameraPreview);

					// The opening values of text size, text position and background width are
					// recorded on the dialog after its spinners have been set.
					formatDialog.initialFifthSelection = formatDialog.reference.textSize;
					formatDialog.initialSixthSelection = formatDialog.reference.textPosition;
					formatDialog.initialEleventhSelection = formatDialog.reference.backgroundWidth;
					formatDialog.superuserMode = -1;
					// Same superuser file check as the photo and camera cases.
					if ((new File(Environment.getExternalStorageDirectory() + "/AngleCam.superuser")).exists() == true) {formatDialog.superuserMode = 1;}
    				formatDialog.dialog.show();
    				break;

    				//orientation mode
        		case 6:
        			orientationDialog = new OrientationDialog(d, context, activity, cameraPreview);
    				orientationDialog.orientationSpinner.setSelection(orientationDialog.reference.orientationLock);
    				// Unlike the format dialog, the opening orientation lock is recorded on the
    				// settings object itself, not on the dialog.
    				orientationDialog.reference.initialOrientationLock = orientationDialog.reference.orientationLock;
    				orientationDialog.firstCheckBox.setChecked(orientationDialog.reference.rotationBugFix);
    				orientationDialog.secondCheckBox.setChecked(orientationDialog.reference.uploadRotationBugFix);
    				orientationDialog.dialog.show();
    				break;

    				//user locale
        		case 7:
        			unitDialog = new UnitSettingsDialog(d, context, activity);
    				unitDialog.localeSpinner.setSelection(unitDialog.reference.userLanguage);
    				// The opening language is recorded on the settings object, in the same way as
    				// the orientation lock.
    				unitDialog.reference.initialUserLanguage = unitDialog.reference.userLanguage;
    				unitDialog.dialog.show();
    				break;

    				//unit type
        		case 8:
        			unitTypeDialog = new UnitTypeDialog(d, context, activity);
        			// Any unitSystem other than 0 selects the second button.
        			if (unitTypeDialog.reference.unitSystem == 0) {unitTypeDialog.firstUnitButton.setChecked(true);}
        			else {unitTypeDialog.secondUnitButton.setChecked(true);}
        			unitTypeDialog.dialog.show();
        			break;

	    			//GPS format
        		case 9:
        			coordinateDialog = new GpsFormatDialog(d, context, activity);
        			// A coordinateFormat outside 0..6 falls back to the first button.
        			if (coordinateDialog.reference.coordinateFormat == 0) {coordinateDialog.firstFormatButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateFormat == 1) {coordinateDialog.secondFormatButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateFormat == 2) {coordinateDialog.thirdFormatButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateFormat == 3) {coordinateDialog.fourthFormatButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateFormat == 4) {coordinateDialog.fifthFormatButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateFormat == 5) {coordinateDialog.sixthFormatButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateFormat == 6) {coordinateDialog.seventhFormatButton.setChecked(true);}
        			else {coordinateDialog.firstFormatButton.setChecked(true);}

        			// A coordinateSystem outside 0..2 falls back to the first button.
        			if (coordinateDialog.reference.coordinateSystem == 0) {coordinateDialog.firstStyleButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateSystem == 1) {coordinateDialog.secondStyleButton.setChecked(true);}
        			else if (coordinateDialog.reference.coordinateSystem == 2) {coordinateDialog.thirdStyleButton.setChecked(true);}
        			else {coordinateDialog.firstStyleButton.setChecked(true);}

        			// The same two GPS flags are also shown by the options dialog in row 11, so
        			// both dialogs present one pair of stored values.
        			coordinateDialog.firstCheckBox.setChecked(coordinateDialog.reference.gpsDetect);
        			coordinateDialog.secondCheckBox.setChecked(coordinateDialog.reference.useLastKnownLocation);
        			coordinateDialog.dialog.show();
        			break;


        		case 10:
        			customCoordinateDialog = new CoordinateSettingsDialog(d, context, activity, overlay);
        			// Unlike the other rows, this dialog fills its own widgets and shows itself
        			// through showDialog().
        			customCoordinateDialog.showDialog();
    				break;


        		case 11:
        			//options
        			optionsDialog = new OtherSettingsDialog2(d, context, activity);
        			// gpsDetect and useLastKnownLocation are the same flags shown in the GPS
        			// format dialog of row 9.
        			optionsDialog.firstCheckBox.setChecked(optionsDialog.reference.gpsDetect);
        			optionsDialog.secondCheckBox.setChecked(optionsDialog.reference.useLastKnownLocation);
        			optionsDialog.thirdCheckBox.setChecked(optionsDialog.reference.volumeKeyZoom);


        			optionsDialog.dialog.show();
        			break;

        		case 12:
        			//debug mode
        			debugModeDialog= new DebugModeDialog(d, context, activity);
        			// Each of the three debug flags maps to its own checkbox.
        			debugModeDialog.bug1CheckBox.setChecked(debugModeDialog.settings.debugModeBug1);
        			debugModeDialog.bug2CheckBox.setChecked(debugModeDialog.settings.debugModeBug2);
        			debugModeDialog.bug3CheckBox.setChecked(debugModeDialog.settings.debugModeBug3);
        			debugModeDialog.dialog.show();
        			break;

        	}
        }
    };
}
