package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Controls the photo preview dialog. Confirm runs the enabled save and export steps for one
 * capture, and cancel closes the dialog without running them. Because the class is the scanner
 * client, it can be handed to the MediaScannerConnection it opens.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {


	public Context context;
	
	public Resources resources;
	public Activity activity;
	public CameraSettings settings;
	
	public b.c.b.a.a.j adController;
	
	public Dialog dialog;
	public Button okButton, button;
	public EditText noteInput;	
	public Spinner addressSpinner;
	public GlobalVariable settings2;
	
	// Location details
	public TextView latitude1, longitude1, latitudeDecimal, longitudeDecimal; 
	public TextView altitude1, altitudeValue, accuracyValue, saveTimeValue;
	
   public int width, height;
   public Bitmap imageNormal, imageScaled;
   public GpsOverlayView listener;

   public MediaScannerConnection mediaScanner;
   public ImageButton thumbnail;

	public byte[] exifBytes;

	public String basePath = "";
	public String baseName = "";
	
	/* Location parameters */
	public List<Address> addresses = null;	
	/**
	 * Read by the spinner listener: when greater than zero, position addressCount+1 is treated as
	 * a non-address entry, like position 0.
	 */
	public int addressCount = 0;	
	public String cityName, countryName, addressLine, dateText;
	public String fileName, fileNameDefault, fileNameMonth, dayValCsvName, csvName, dayCsvName, altFileName, photoPath;
	public double latitude, longitude, altitude, accuracy, elevation;
	public long captureTime, fixTimeMillis;
    public boolean extendedHistory = false;
	
	public int extraLineIndex = 0;
	public String[] presetLabels = new String[3];
    public boolean adShown = false;

	public String commentText = "";
	
	public String subSecTime, dateTimeDigitized, gpsTimeStamp, gpsProcessingMethod, gpsLatitude, gpsLatitudeRef, gpsLongitude, gpsLongitudeRef;
	public String gpsDateStamp, dateTime, gpsAltitude, gpsAltitudeRef, exposureTime, whiteBalance, orientation, focalLength, flash, make, model, imageWidth, imageLength;
	public String yResolution, yCbCrSubSampling, yCbCrPositioning, yCbCrCoefficients, xResolution, whitePoint, userComment, transferFunction, thumbnailImageWidth, thumbnailImageLength;
	public String subSecTimeOriginal, subSecTimeDigitized, subjectLocation, subjectDistanceRange, subjectDistance, subjectArea, stripOffsets, stripByteCounts, spectralSensitivity, spatialFrequencyResponse;
	public String software, shutterSpeedValue, sharpness, sensingMethod, sceneType, sceneCaptureType, saturation, samplesPerPixel, rowsPerStrip, resolutionUnit;
	public String relatedSoundFile, referenceBlackWhite, primaryChromaticities, planarConfiguration, pixelYDimension, pixelXDimension, photometricInterpretation, oecf, meteringMode, maxApertureValue;
	public String makerNote, lightSource, jpegInterchangeFormatLength, jpegInterchangeFormat, isoSpeedRatings, fNumber, focalPlaneYResolution, focalPlaneXResolution, focalPlaneResolutionUnit, focalLengthIn35mmFilm;
	public String flashEnergy, flashpixVersion, fileSource, exposureProgram, exposureMode, exposureIndex, exposureBiasValue, exifVersion, digitalZoomRatio, deviceSettingDescription;
	public String dateTimeOriginal, customRendered, copyright, contrast, compression, compressedBitsPerPixel, componentsConfiguration, colorSpace, cfaPattern, brightnessValue;
	public String bitsPerSample, artist, apertureValue, imageUniqueId, imageDescription;
	public String gpsTrackRef, gpsTrack, gpsStatus, gpsSpeed, gpsSatellites, gpsMeasureMode, gpsDop, gpsDifferential;
	public String interoperabilityIndex, subfileType, sensorTopBorder, sensorRightBorder, sensorLeftBorder, sensorBottomBorder, jpgFromRaw, iso;
	public String thumbnailImage, previewImageStart, previewImageLength, aspectFrame, newSubfileType, dngVersion, defaultCropSize, xmp;
	public String gpsVersionId, gpsSpeedRef, gpsMapDatum, gpsImgDirection, gpsImgDirectionRef, gpsDestLongitude, gpsDestLongitudeRef;
	public String gpsDestLatitude, gpsDestLatitudeRef, gpsDestDistanceRef, gpsDestDistance, gpsDestBearingRef, gpsDestBearing, gpsAreaInformation;
	public String gainControl;
	
	
	
	/* Set up confirm button click */	
	public View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	String note = noteInput.getText().toString();
	    	
			addRecentEntry(note);
            adShown = false;
            commentText = "";
	    	
	    	// Every EXIF field is cleared before parseExif runs, so a tag missing from this photo
	    	// stays null instead of carrying over the previous capture's value.
	    	subSecTime = null;
	    	dateTimeDigitized = null;
	    	gpsTimeStamp = null;
	    	gpsProcessingMethod = null;
	    	gpsLatitude = null;
	    	gpsLatitudeRef = null;
	    	gpsLongitude = null;
	    	gpsLongitudeRef = null;
	    	gpsDateStamp  = null;
	    	dateTime = null;
	    	gpsAltitude = null;
	    	gpsAltitudeRef = null;
	    	exposureTime = null;
	    	whiteBalance = null;
	    	orientation = null;
	    	focalLength = null;
	    	flash = null;
	    	make = null;
	    	model = null;
	    	imageWidth = null;
	    	imageLength = null;
	    			
	    	yResolution = null;
	    	yCbCrSubSampling = null;
	    	yCbCrPositioning = null;
	    	yCbCrCoefficients = null;
	    	xResolution = null;
	    	whitePoint = null;
	    	userComment = null;
	    	transferFunction = null;
	    	thumbnailImageWidth = null;
	    	thumbnailImageLength  = null;
	    	subSecTimeOriginal = null;
	    	subSecTimeDigitized = null;
	    	subjectLocation = null;
	    	subjectDistanceRange = null;
	    	subjectDistance = null;
	    	subjectArea = null;
	    	stripOffsets  = null;
	    	stripByteCounts  = null;
	    	spectralSensitivity  = null;
	    	spatialFrequencyResponse  = null;
	    	software = null;
	    	shutterSpeedValue = null;
	    	sharpness = null;
	    	sensingMethod = null;
	    	sceneType = null;
	    	sceneCaptureType  = null;
	    	saturation = null;
	    	samplesPerPixel = null;
	    	rowsPerStrip  = null;
	    	resolutionUnit = null;
	    	relatedSoundFile  = null;
	    	referenceBlackWhite  = null;
	    	primaryChromaticities  = null;
	    	planarConfiguration  = null;
	    	pixelYDimension  = null;
	    	pixelXDimension = null;
	    	photometricInterpretation  = null;
	    	oecf = null;
	    	meteringMode = null;
	    	maxApertureValue = null;
	    	makerNote = null;
	    	lightSource = null;
	    	jpegInterchangeFormatLength = null;
	    	jpegInterchangeFormat = null;
	    	isoSpeedRatings  = null;
	    	fNumber = null;
	    	focalPlaneYResolution = null;
	    	focalPlaneXResolution = null;
	    	focalPlaneResolutionUnit = null;
	    	focalLengthIn35mmFilm = null;
	    	flashEnergy = null;
	    	flashpixVersion = null;
	    	fileSource = null;
	    	exposureProgram = null;
	    	exposureMode  = null;
	    	exposureIndex = null;
	    	exposureBiasValue = null;
	    	exifVersion = null;
	    	digitalZoomRatio = null;
	    	deviceSettingDescription = null;
	    	dateTimeOriginal = null;
	    	customRendered = null;
	    	copyright = null;
	    	contrast = null;
	    	compression = null;
	    	compressedBitsPerPixel  = null;
	    	componentsConfiguration = null;
	    	colorSpace = null;
	    	cfaPattern = null;
	    	brightnessValue = null;
	    	bitsPerSample = null;
	    	artist = null;
	    	apertureValue = null;
	    	imageUniqueId = null;
	    	imageDescription = null;
	    	gpsTrackRef = null;
	    	gpsTrack = null;
	    	gpsStatus = null;
	    	gpsSpeed = null;
	    	gpsSatellites = null;
	    	gpsMeasureMode = null;
	    	gpsDop = null;
	    	gpsDifferential = null;
	    	interoperabilityIndex = null;
	    	subfileType = null;
	    	sensorTopBorder = null;
	    	sensorRightBorder = null;
	    	sensorLeftBorder = null;
	    	sensorBottomBorder = null;
	    	jpgFromRaw = null;
	    	iso = null;
	    	thumbnailImage = null;
	    	previewImageStart = null;
	    	previewImageLength = null;
	    	aspectFrame = null;
	    	newSubfileType = null;
	    	dngVersion = null;
	    	defaultCropSize = null;	    	
	    	xmp = null;

	    	gpsVersionId = null;
	    	gpsSpeedRef = null;
	    	gpsMapDatum = null;
	    	gpsImgDirection = null;
	    	gpsImgDirectionRef = null;
	    	gpsDestLongitude = null;
	    	gpsDestLongitudeRef = null;
	    	gpsDestLatitude= null;
	    	gpsDestLatitudeRef = null;
	    	gpsDestDistanceRef = null;
	    	gpsDestDistance = null;
	    	gpsDestBearingRef = null;
	    	gpsDestBearing = null;
	    	gpsAreaInformation = null;
	    	gainControl = null;

    		// The order is fixed: image save, then parseExif, then notes, records and CSVs, so the
    		// writers run after this pass's parseExif call. Its result is kept in adShown.
    		if(settings2.saveImageEnabled)
    			saveImage();
	    	
	    	adShown = parseExif();	    	    

	    	// Each export catches its own IOException and ignores it, so a failing write never
	    	// stops the later exports, the overlay, the thumbnail or the dialog dismissal.
	    	if(settings2.saveTextNote0)
				try {
					saveTextNote(0);
				} catch (IOException e) {

				}

	    	if(settings2.saveTextNote1)
				try {
					saveTextNote(1);
				} catch (IOException e) {
				}
	    	
	    	if(settings2.saveTextNote2)
				try {
					saveTextNote(2);
				} catch (IOException e) {
				}

	    	if(settings2.exportRecord0)
				try {
					exportRecord(0);
				} catch (IOException e) {
				}

			if(settings2.exportRecord1)
				try {
					exportRecord(1);
				} catch (IOException e) {
				}

			if(settings2.exportRecord2)
				try {
					exportRecord(2);
				} catch (IOException e) {
				}

			if(settings2.exportCsv0)
				try {
					exportCsv(0);
				} catch (IOException e) {
				}

			if(settings2.exportCsv1)
				try {
					exportCsv(1);
				} catch (IOException e) {
				}

			if(settings2.exportCsv2)
				try {
					exportCsv(2);
				} catch (IOException e) {
				}
	            
	    	drawOverlay();
	    
	    	// Let the media scanner register the new file on older Android versions
			if (Build.VERSION.SDK_INT < 29) {
				(mediaScanner = new MediaScannerConnection(context, CsvExporter.this)).connect();
			}
	    	
	    	if(settings2.showThumbnail)
	    		loadThumbnail();
	    	
	    	// Cleared on both confirm and cancel, so no path out of the dialog leaves previewOpen
	    	// set.
	    	settings.previewOpen = false;
	    	
	    	//Update picture count for ads
	    	if (settings2.adPicCount >= settings2.adPicThreshold) {//show ad
	    		// Both conditions require the counter to have reached the threshold. Then an ad
	    		// shows once the interval has passed since the last show, e.g. last 1000 and
	    		// interval 600 means captureTime must exceed 1600. It also shows when the stored
	    		// timestamp is later than captureTime, which happens if the clock moved back.
	    		// Without that case, ads could stay blocked until the clock caught up.
	    		if ((captureTime > settings2.adLastShowTimestamp + settings2.adShowInterval || settings2.adLastShowTimestamp > captureTime) && adController.a()) {
		    		adController.b();
		    		// Stamped and persisted only when the ad branch is taken. commit() writes
		    		// synchronously, so the value is stored before the dialog closes.
		    		settings2.adLastShowTimestamp = captureTime;
	                SharedPreferences userDetails = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = userDetails.edit();
	                edit.putLong("Ad_LastShowTimestamp", settings2.adLastShowTimestamp);
	                edit.commit();
	    		}
	    	} else {
	    		// Counts only while below the threshold. Showing an ad never resets the count, so
	    		// after the threshold every capture goes through the interval check.
	    		settings2.adPicCount = settings2.adPicCount + 1;
	               SharedPreferences userDetails = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = userDetails.edit();
	                edit.putInt("Ad_PicCount", settings2.adPicCount);
	                edit.commit();
	    	}
	    	
	    	// Dismissed last, after every save step has run on this thread.
	    	dialog.dismiss();

	     }
	};

	/* Set up cancel button click handler */
	public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	settings.previewOpen = false;
	    	dialog.cancel();
	     }
	};
	
	/* Detect when address selected from dropdown */
	public AdapterView.OnItemSelectedListener onSpinnerSelectedListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {        	
        	// Position 0 and, when addresses exist, the entry just after them are not addresses.
        	// Picking either resets the note to the first preset comment, or to empty if presets
        	// are off. For example, with 3 addresses, positions 1 to 3 copy their text and
        	// positions 0 and 4 reset.
        	if (pos == 0 || (addressCount > 0 && pos == addressCount+1))
        		noteInput.setText(settings2.presetCommentEnabled ? settings2.presetComments[0] : "");       
            else
            	noteInput.setText(addressSpinner.getSelectedItem().toString());
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {    
        }
	};
			
	/**
	 * Sets up the dialog's layout and the view fields, and wires the listeners. The dialog must
	 * not have its content set elsewhere, because every findViewById below depends on
	 * R.layout.preview_standard.
	 */
	public CsvExporter(Dialog dialog, Context context, GpsOverlayView listener, CameraSettings settings, Activity activity, b.c.b.a.a.j adController) {
		
		this.dialog = dialog;
		this.context = context;
		this.listener = listener;
		this.settings = settings;
		this.activity = activity;
		this.adController = adController;		
				
		resources = this.context.getResources();				
		settings2 = ((GlobalVariable) context.getApplicationContext());
		
		dialog.setTitle(resources.getString(R.string.Setting_Photo_Standard));
		// Not cancelable, so back or an outside tap cannot close it. Only the two buttons do, and
		// both clear previewOpen.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.preview_standard);
		dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));		
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK2);
		button = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel2);	
		noteInput = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);
		addressSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);
		
        latitude1 = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView1);
        longitude1 = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView1);
        latitudeDecimal = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
        longitudeDecimal = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
        altitude1 = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView1);
        altitudeValue = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
        accuracyValue = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
        saveTimeValue = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);
        
        okButton.setOnClickListener(onConfirmClickListener);
        button.setOnClickListener(onCancelClickListener);
        addressSpinner.setOnItemSelectedListener(onSpinnerSelectedListener);
        // extendedHistory turns on only if this marker file exists at the root of external
        // storage. Its contents are never read.
        String superuserPath = Environment.getExternalStorageDirectory() + "/AngleCam.superuser";
		File us = new File(superuserPath);
		if (us.exists()) {
			extendedHistory = true;
		}
	}

	/**
	 * Maps an EXIF Flash tag value to readable text. The known values combine bit flags: 0x01
	 * fired, 0x06 return light status, 0x18 mode, 0x20 no flash function, 0x40 red-eye reduction.
	 * For example, 0x59 = 0x40 + 0x18 + 0x01 gives "Auto, Fired, Red-eye reduction".
	 */
	public final String describeFlash(int flashMode) {
        switch (flashMode) {
            case 0x0:
                return "No Flash";
            case 0x1:
                return "Fired";
            case 0x5:
                return "Fired, Return not detected";
            case 0x7:
                return "Fired, Return detected";
            case 0x8:
                return "On, Did not fire";
            case 0x9:
                return "On, Fired";
            case 0xd:
                return "On, Return not detected";
            case 0xf:
                return "On, Return detected";
            case 0x10:
                return "Off, Did not fire";
            case 0x14:
                return "Off, Did not fire, Return not detected";
            case 0x18:
                return "Auto, Did not fire";
            case 0x19:
                return "Auto, Fired";
            case 0x1d:
                return "Auto, Fired, Return not detected";
            case 0x1f:
                return "Auto, Fired, Return detected";
            case 0x20:
                return "No flash function";
            case 0x30:
                return "Off, No flash function";
            case 0x41:
                return "Fired, Red-eye reduction";
            case 0x45:
                return "Fired, Red-eye reduction, Return not detected";
            case 0x47:
                return "Fired, Red-eye reduction, Return detected";
            case 0x49:
                return "On, Red-eye reduction";
            case 0x4d:
                return "On, Red-eye reduction, Return not detected";
            case 0x4f:
                return "On, Red-eye reduction, Return detected";
            case 0x50:
                return "Off, Red-eye reduction";
            case 0x58:
                return "Auto, Did not fire, Red-eye reduction";
            case 0x59:
                return "Auto, Fired, Red-eye reduction";
            case 0x5d:
                return "Auto, Fired, Red-eye reduction, Return not detected";
            case 0x5f:
                return "Auto, Fired, Red-eye reduction, Return detected";
            default:
                // Any value not listed, including other valid flag combinations, comes back as its
                // decimal number, e.g. 0x3 gives "3".
                return flashMode + "";
        }
    }
}
