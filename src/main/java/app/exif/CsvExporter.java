/*
 * Turns one captured JPEG into a stamped photo plus its side files. updateStamp takes the bytes,
 * picks the file names and fills the preview dialog from the GPS overlay and the formatted time.
 * After that, either the confirm listener or, in previewMode 2, updateStamp itself runs these
 * steps in order: saveImage, parseExif, the TXT and CSV exports, drawOverlay, the media scan and
 * the thumbnail load. The steps share state only through public fields: file names, numbers that
 * use -99999 as a no-value marker, the dialog's views, exifBytes and one String per EXIF tag.
 * drawOverlay must come last, because it clears exifBytes and writes the parsed tags back.
 */
package app.exif;

import a.h.a.a_2;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.exifinterface.media.ExifInterface;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.StringHelper;

/**
 * Acts as its own MediaScannerConnectionClient, so the object that queues scans in
 * onMediaScannerConnected also decides when to disconnect in onScanCompleted. All working state
 * sits in public fields that the owner and every method read and write directly. A value set for
 * one photo therefore stays until the next updateStamp, parseExif or confirm click replaces it.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {


	/**
	 * Used for toasts, the content resolver, the files directory and the connectivity service. It
	 * also backs the spinner adapter and each MediaScannerConnection.
	 */
	public Context context;
	
	/**
	 * Taken from context in the constructor. Every label, unit name and CSV header is looked up
	 * here at write time, so exported headers follow the current locale's strings.
	 */
	public Resources resources;
    /**
     * These references are assigned by the owner and are not checked for null. buildExtraText needs
     * settings, lookUpAddresses needs overlay, context and activity, and the scanner callback
     * needs settings2.
     */
	public Activity activity;
	/**
	 * Read for rotation, zoomRatio and zoom. previewOpen is set to false by both dialog buttons
	 * and at the end of the confirm path.
	 */
	public CameraSettings settings;
	
	/**
	 * Only a() and b() are called, in the ad step at the end of a capture. b() runs only when a()
	 * returns true and the interval test also passes.
	 */
	public b.c.b.a.a.j adController;
	
	/**
	 * The preview dialog. The constructor gives it its layout and then looks up every view field
	 * inside it, so the views exist only after construction and all of them belong to this one
	 * dialog.
	 */
	public Dialog dialog;
	/**
	 * okButton runs onConfirmClickListener and button runs onCancelClickListener. The dialog is
	 * not cancelable, so these two buttons are the only ways the preview ends.
	 */
	public Button okButton, button;
	/**
	 * Holds the note text. The exports, writeExifTags and drawOverlay test this field's own length
	 * rather than commentText, so it must keep the note until drawOverlay has run. The confirm
	 * path never clears it.
	 */
	public EditText noteInput;	
	/**
	 * Its items come from populateAddressSpinner in a fixed order. onSpinnerSelectedListener
	 * relies on that order to tell the two label items apart from real entries.
	 */
	public Spinner addressSpinner;
	/**
	 * The application object, cast to GlobalVariable in the constructor. It holds the user
	 * options, the file counters, the stored MediaStore Uris and names, the ad counters and
	 * recentEntries. Values that must survive a restart are also written to the UserDefault
	 * preferences wherever they change.
	 */
	public GlobalVariable settings2;
	
	// Location details
    public TextView latitudeLabel;
    public TextView messageView;
    /**
     * Shows presetLabels[0] and, on further lines, each slot up to presetLabels[extraLineIndex].
     * The TXT, CSV and stamp outputs print this text as the time, and an empty text leaves the
     * time out of all of them.
     */
    public TextView timeView;
    /**
     * Holds coordStrings[0] from the overlay. That is the UTM zone when coordinateFormat is 6 and
     * the latitude otherwise. Empty text, set when there is no GPS position, drops the latitude
     * from every output.
     */
    public TextView latitudeView;
    /**
     * Holds coordStrings[1]. With coordinateFormat 6 it instead holds the easting and northing as
     * one text, with mE and mN suffixes. Empty text drops the longitude from every output.
     */
    public TextView longitudeView;
    public TextView altitudeLabel;
    public TextView longitudeLabel;
    /**
     * Empty when there is no GPS position or the altitude is missing or zero. Otherwise it holds
     * the elevation if one could be derived, else the raw altitude, rounded to two decimals in
     * meters or feet.
     */
    public TextView elevationView;
    public TextView uElevation;
    /**
     * Accuracy rounded to one decimal, in meters or feet, as set in updateStamp. It is empty when
     * there is no GPS position.
     */
    public TextView accuracyView;
    public TextView uLocation;
	
    /**
     * Working size for drawOverlay. It is set from the decoded bitmap, set again after a rotation,
     * and finally overwritten with the thumbnail's size, so after drawOverlay it no longer
     * describes the photo.
     */
    public int newWidth = 0;
    public int newHeight = 0;
    /**
     * bitmap_src is the decoded, possibly rotated capture, and bitmap_dst is the copy the stamp is
     * drawn onto. drawOverlay recycles both before it returns, so neither may be drawn or read
     * afterwards.
     */
    public Bitmap bitmap_src;
    public Bitmap bitmap_dst;
    /**
     * Must be set before parseExif. Only hasGpsFix is read here, plus currentLocation when hasGpsFix
     * is true.
     */
   public GpsOverlayView overlay;

   /**
    * A new connection is created for each scan, either by startMediaScan or inline in the confirm
    * listener. The callbacks always use the instance stored here last.
    */
   public MediaScannerConnection mediaScanner;
    /**
     * Set by updateStamp. loadThumbnail puts the PNG from thumbnailPath onto this button.
     */
    public ImageButton thumbnailButton;

	/**
	 * The captured JPEG as passed to updateStamp. saveImage writes these bytes unchanged,
	 * parseExif reads the tags from them and drawOverlay decodes them. drawOverlay then sets the
	 * field to null, so saveImage and parseExif must run before it.
	 */
	public byte[] exifBytes;

	/**
	 * Storage root ending in a slash, assigned only before Q, from settings2.storageDirectory or
	 * from the DCIM fallback. Paths are built as basePath + subFolder + name with no separator
	 * added, so subFolder, when not empty, also ends in a slash.
	 */
	public String basePath = "";
    public String subFolder = "";
	
	/* Location parameters */
	public List<Address> addresses = null;	
	/**
	 * Count of spinner items added after the geocoder label. populateAddressSpinner resets and
	 * fills it, and the listener uses it to find the history label at index addressCount + 1, for
	 * example index 3 when two address entries were added.
	 */
	public int addressCount = 0;	
    /**
     * The per-photo names share one stem, w, from generateFileNames. With counterPrefix P,
     * counterDigits 4 and the counter at 7, the stem is P0007, which gives P0007.jpg,
     * P0007_Original.jpg, P0007.txt, P0007.csv and P0007_val.csv.
     */
    public String fileName;
    public String altFileName;
    public String textFileName;
    /**
     * The day and month names use only the date stem. Every photo taken that day or month
     * therefore appends to the same TXT or CSV file instead of making a new one.
     */
    public String dayTextFileName;
    public String monthTextFileName;
    /**
     * Always thumbnail.png in the app's files directory, on every API level. drawOverlay writes it
     * and loadThumbnail reads it, so each capture replaces the previous thumbnail.
     */
    public String thumbnailPath;
    /**
     * csvName and its day and month forms are used by exportRecord, and the _val names by
     * exportCsv, so the two CSV exports never write into the same file.
     */
    public String csvName;
    public String dayCsvName;
    public String monthCsvName;
    public String valCsvName;
    public String dayValCsvName;
    public String monthValCsvName;
    public String extraFileName;
    public String pendingPath = null;
    public String pendingName = null;
    public String pendingAddress = null;
    public String pendingNote = null;
    public String                     folderPath;
    public String                     addressText = "";
    public String                     jpgPath = null;
    public String                     overlaidJpgPath = null;
    public String                     txtPath = null;
    public String                     csvPath = null;
    public String                     xmlPath = null;
    public String                     overlayNote = null;
    public String                     fileTimestamp = null;
    public String timeText = null;
    public String noteText = null;
    public String latitudeText = null;
    public String longitudeText = null;
    public String elevationText = null;
    public String accuracyText = null;
    public String utmText = null;
    /**
     * latitude through accuracy use -99999 as the no-value marker. updateStamp sets the marker
     * when a value is unavailable, and every export compares against it before writing a number.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    public double elevation;
    public double accuracy;
    public double ratio;
    /**
     * Wall-clock milliseconds, taken in updateStamp after the address lookup. It is the photo's
     * timestamp when GPS time is not used, and it is also the clock for the ad interval check.
     */
    public long captureTime;
    /**
     * Time reported by the overlay's location, or 0 when there is no position. A value of 0 also
     * stops useGpsTime from taking effect, so the capture time is used and the stamp is labeled as
     * plain time.
     */
    public long fixTimeMillis;
    /**
     * Set in the constructor when a marker file exists in the external storage root. It raises the
     * number of past notes shown in the spinner from 10 to 30.
     */
    public boolean extendedHistory = false;
	
	/**
	 * Index of the last filled presetLabels slot, from 0 to 2. Each separator set to 3 moves the
	 * time or the timezone into a new slot, and drawOverlay reserves extraLineIndex + 1 lines for
	 * the time.
	 */
	public int extraLineIndex = 0;
	/**
	 * Lines of the time text. Slot 0 holds the date, the weekday and anything appended to them;
	 * slots 1 and 2 take the time or the timezone when their separator is 3.
	 */
	public String[] presetLabels = new String[3];
    /**
     * Holds the result of parseExif despite its name. True makes saveTextNote append the EXIF text
     * block and makes drawOverlay write the tags back into the saved photo.
     */
    public boolean adShown = false;

    /**
     * Starts as "" rather than null because writeExifTags calls length() on it whenever
     * imageDescription is null.
     * Starts as "" rather than null, so readers get empty text when no note was entered.
     */
	public String commentText = "";
	
    /**
     * Every tag field from here down stays null until assigned. Null is the "not set" marker
     * writeExifTags tests for, so an empty string still counts as set and is written.
     * Null means either that parseExif has not run or that the tag is absent from the image. Apart
     * from the altitude pair, each successful parse overwrites every tag field, so values never
     * leak from a previous image.
     * Each tag field holds its raw value as text, or null when the tag is absent. A null field
     * produces no line in buildExtraText.
     */
    public String dateTime = null;

    /**
     * Kept as the tag's raw text. buildExtraText parses it with Integer.valueOf before passing it
     * to describeFlash, so it has to be decimal digits.
     */
    public String flash = null;

    public String focalLength = null;

    /**
     * Unlike the other tags, parseExif refreshes this pair only when the overlay has a position
     * with an altitude. Otherwise the pair keeps what it held, which after a confirm click is
     * null.
     */
    public String gpsAltitude = null;

    public String gpsAltitudeRef = null;

    public String gpsDateStamp = null;

    public String gpsLatitude = null;

    public String gpsLatitudeRef = null;

    public String gpsLongitude = null;

    public String gpsLongitudeRef = null;

    public String gpsProcessingMethod = null;

    public String gpsTimeStamp = null;

    public String imageLength = null;

    public String imageWidth = null;

    public String make = null;

    public String model = null;

    /**
     * With rotationBugFix set, drawOverlay rotates the pixels itself and writeExifTags leaves this
     * tag out.
     */
    public String orientation = null;

    public String whiteBalance = null;

    public String exposureTime = null;

    public String fNumber = null;

    public String isoSpeedRatings = null;

    public String dateTimeDigitized = null;

    public String subSecTime = null;

    public String subSecTimeDigitized = null;

    public String subSecTimeOriginal = null;

    public String apertureValue = null;

    public String artist = null;

    public String bitsPerSample = null;

    public String brightnessValue = null;

    public String cfaPattern = null;

    public String colorSpace = null;

    public String componentsConfiguration = null;

    public String compressedBitsPerPixel = null;

    public String compression = null;

    public String contrast = null;

    public String copyright = null;

    public String customRendered = null;

    public String dateTimeOriginal = null;

    public String deviceSettingDescription = null;

    /**
     * When null, writeExifTags passes settings.zoomRatio as text instead, so DigitalZoomRatio is
     * handed to exif on every write.
     */
    public String digitalZoomRatio = null;

    public String exifVersion = null;

    public String exposureBiasValue = null;

    public String exposureIndex = null;

    public String exposureMode = null;

    public String exposureProgram = null;

    public String fileSource = null;

    public String flashpixVersion = null;

    public String flashEnergy = null;

    public String focalLengthIn35mmFilm = null;

    public String focalPlaneResolutionUnit = null;

    public String focalPlaneXResolution = null;

    public String focalPlaneYResolution = null;

    public String gainControl = null;

    public String gpsAreaInformation = null;

    /**
     * Passed only together with gpsDestBearingRef: if either is null, writeExifTags passes
     * neither. gpsImgDirection and its ref follow the same rule.
     */
    public String gpsDestBearing = null;

    public String gpsDestBearingRef = null;

    public String gpsDestDistance = null;

    public String gpsDestDistanceRef = null;

    public String gpsDestLatitude = null;

    public String gpsDestLatitudeRef = null;

    public String gpsDestLongitude = null;

    public String gpsDestLongitudeRef = null;

    public String gpsDifferential = null;

    public String gpsDop = null;

    public String gpsImgDirection = null;

    public String gpsImgDirectionRef = null;

    public String gpsMapDatum = null;

    public String gpsMeasureMode = null;

    public String gpsSatellites = null;

    public String gpsSpeed = null;

    public String gpsSpeedRef = null;

    public String gpsStatus = null;

    public String gpsTrack = null;

    public String gpsTrackRef = null;

    public String gpsVersionId = null;

    /**
     * When null, writeExifTags passes commentText instead, provided a note was entered.
     */
    public String imageDescription = null;

    public String imageUniqueId = null;

    public String interoperabilityIndex = null;

    public String jpegInterchangeFormat = null;

    public String jpegInterchangeFormatLength = null;

    public String lightSource = null;

    public String makerNote = null;

    public String maxApertureValue = null;

    public String meteringMode = null;

    public String oecf = null;

    public String photometricInterpretation = null;

    public String pixelXDimension = null;

    public String pixelYDimension = null;

    public String planarConfiguration = null;

    public String primaryChromaticities = null;

    public String referenceBlackWhite = null;

    public String relatedSoundFile = null;

    public String resolutionUnit = null;

    public String rowsPerStrip = null;

    public String samplesPerPixel = null;

    public String saturation = null;

    public String sceneCaptureType = null;

    public String sceneType = null;

    public String sensingMethod = null;

    public String sharpness = null;

    public String shutterSpeedValue = null;

    public String software = null;

    public String spatialFrequencyResponse = null;

    public String spectralSensitivity = null;

    public String stripByteCounts = null;

    public String stripOffsets = null;

    public String subjectArea = null;

    public String subjectDistance = null;

    public String subjectDistanceRange = null;

    public String subjectLocation = null;

    public String thumbnailImageLength = null;

    public String thumbnailImageWidth = null;

    public String transferFunction = null;

    /**
     * When null, writeExifTags passes commentText instead, provided noteInput has text.
     */
    public String userComment = null;

    public String whitePoint = null;

    public String xResolution = null;

    public String yCbCrCoefficients = null;

    public String yCbCrPositioning = null;

    public String yCbCrSubSampling = null;

    public String yResolution = null;

    public String defaultCropSize = null;

    public String dngVersion = null;

    public String newSubfileType = null;

    public String aspectFrame = null;

    public String previewImageLength = null;

    public String previewImageStart = null;

    public String thumbnailImage = null;

    public String iso = null;

    public String jpgFromRaw = null;

    public String sensorBottomBorder = null;

    public String sensorLeftBorder = null;

    public String sensorRightBorder = null;

    public String sensorTopBorder = null;

    public String subfileType = null;

    public String xmp = null;

    public String exifLatitude = null;
    public String exifLatitudeRef = null;
    public String exifLongitude = null;
    public String exifLongitudeRef = null;
    public String exifAltitude = null;
    public String exifAltitudeRef = null;
    public String exifTimeStamp = null;
    public String exifDateStamp = null;
    public String exifProcessingMethod = null;
    public String exifMake = null;
    public String exifModel = null;
    public String exifDateTime = null;
    public String exifDescription = null;
    public String exifUserComment = null;
    public String exifSoftware = null;
    public double gpsAlt;
	
	
	/* Set up confirm button click */	
	public View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
	    // Saves the photo from the dialog. The note goes into the history and every tag field is
	    // cleared. Then these steps run in order: the original copy, the EXIF read, the enabled
	    // TXT and CSV exports, the stamped photo, the media scan and the thumbnail. Finally the ad
	    // counter is updated and the dialog closes.
	    public void onClick(View v) {
	    	// Read here only for the history. The later steps read noteInput again, so they all
	    	// see the note as it stands now.
	    	String note = noteInput.getText().toString();
	    	
			// Runs first so the note becomes recentEntries[0]. The spinner and the next dialog
			// restore it from there when showComment2 is set.
			addRecentEntry(note);
            adShown = false;
            // Cleared here and rebuilt by parseExif, so a note from an earlier photo never reaches
            // this photo's EXIF.
            commentText = "";
	    	
	    	// Every tag field is cleared before parsing, so a tag missing from this capture, or a
	    	// failed parse, leaves null rather than the previous photo's value. Clearing
	    	// gpsAltitude and gpsAltitudeRef matters most, because parseExif skips those two when
	    	// the position has no altitude.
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

    		// The unstamped copy must be written before drawOverlay, which sets exifBytes to null.
    		if(settings2.keepOriginalFile)
    			saveImage();
	    	
	    	// The result decides both whether the TXT note gets the EXIF block and whether
	    	// drawOverlay writes the tags into the stamped photo.
	    	adShown = parseExif();	    	    

	    	// Each export catches its own IOException and reports it, so a failing write never
	    	// stops the later exports, the overlay, the thumbnail or the dialog dismissal.
	    	if(settings2.txtFilePerPhoto)
				try {
					saveTextNote(0);
				} catch (IOException e) {
					Toast.makeText(context, "[TXT] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

	    	if(settings2.txtFilePerDay)
				try {
					saveTextNote(1);
				} catch (IOException e) {
					Toast.makeText(context, "[TXT] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
	    	
	    	if(settings2.txtFilePerMonth)
				try {
					saveTextNote(2);
				} catch (IOException e) {
					Toast.makeText(context, "[TXT] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

	    	if(settings2.csvFilePerPhoto)
				try {
					exportRecord(0);
				} catch (IOException e) {
					Toast.makeText(context, "[CSV] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			if(settings2.csvFilePerDay)
				try {
					exportRecord(1);
				} catch (IOException e) {
					Toast.makeText(context, "[CSV] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			if(settings2.csvFilePerMonth)
				try {
					exportRecord(2);
				} catch (IOException e) {
					Toast.makeText(context, "[CSV] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			if(settings2.csv2FilePerPhoto)
				try {
					exportCsv(0);
				} catch (IOException e) {
					Toast.makeText(context, "[CSV] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			if(settings2.csv2FilePerDay)
				try {
					exportCsv(1);
				} catch (IOException e) {
					Toast.makeText(context, "[CSV] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			if(settings2.csv2FilePerMonth)
				try {
					exportCsv(2);
				} catch (IOException e) {
					Toast.makeText(context, "[CSV] " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
	            
	    	// Runs after every export. It decodes exifBytes, writes the stamped JPEG and the
	    	// thumbnail, then clears exifBytes and recycles its bitmaps.
	    	drawOverlay();
	    
	    	// Let the media scanner register the new file on older Android versions
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				(mediaScanner = new MediaScannerConnection(context, CsvExporter.this)).connect();
			}
	    	
	    	// Must come after drawOverlay, which is what writes the PNG at thumbnailPath.
	    	if(settings2.showThumbnail)
	    		loadThumbnail();
	    	
	    	// Cleared here and in the cancel listener, the two ways this dialog ends.
	    	settings.previewOpen = false;
	    	
	    	//Update picture count for ads
	    	if (settings2.adPicCount >= settings2.adPicThreshold) {//show ad
	    		// Once adPicCount has reached adPicThreshold, b() runs only if a() returns true
	    		// and either adShowInterval has passed since the last show or the stored time lies
	    		// after captureTime. For example, with an interval of 600000 and a last show at
	    		// 1000000, a capture at 1700000 passes and one at 1500000 does not.
	    		if ((captureTime > settings2.adLastShowTimestamp + settings2.adShowInterval || settings2.adLastShowTimestamp > captureTime) && adController.a()) {
		    		adController.b();
		    		// Stored both in memory and in preferences, so the interval still applies
		    		// after a restart.
		    		settings2.adLastShowTimestamp = captureTime;
	                SharedPreferences userDetails = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = userDetails.edit();
	                edit.putLong("Ad_LastShowTimestamp", settings2.adLastShowTimestamp);
	                edit.commit();
	    		}
	    	} else {
	    		// Below the threshold the photo is only counted and the count saved, so no ad
	    		// check happens until enough photos have been taken.
	    		settings2.adPicCount = settings2.adPicCount + 1;
	               SharedPreferences userDetails = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = userDetails.edit();
	                edit.putInt("Ad_PicCount", settings2.adPicCount);
	                edit.commit();
	    	}
	    	
	    	// Closed only after every save step above has finished.
	    	dialog.dismiss();

	     }
	};

	/* Set up cancel button click handler */
	public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
	    // Closes the preview without saving anything. The note, the history and the tag fields
	    // stay as they were.
	    public void onClick(View v) {
	    	settings.previewOpen = false;
	    	dialog.cancel();
	     }
	};
	
	/* Detect when address selected from dropdown */
	public AdapterView.OnItemSelectedListener onSpinnerSelectedListener = new AdapterView.OnItemSelectedListener(){
        // Index 0 is the geocoder label, or the history label when there are no results, and index
        // addressCount + 1 is the history label. Picking either restores the last note when
        // showComment2 is set and clears the field otherwise. Any other item copies its own text
        // into the note. With addressCount 2, items 1 and 2 are addresses, item 3 is the history
        // label and items 4 onward are past notes.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {        	
        	if (pos == 0 || (addressCount > 0 && pos == addressCount+1))
        		noteInput.setText(settings2.showComment2 ? settings2.recentEntries[0] : "");       
            else
            	noteInput.setText(addressSpinner.getSelectedItem().toString());
            
        }

        // Nothing to do; the note keeps its current text.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {    
        }
	};
			
	/**
	 * Builds the dialog and wires its views and listeners. Only the passed references, the
	 * resources and the views are set here. exifBytes, thumbnailButton and the file names come
	 * later from updateStamp, which must run before any save step.
	 */
	public CsvExporter(Dialog dialog, Context context, GpsOverlayView overlay, CameraSettings settings, Activity activity, b.c.b.a.a.j adController) {
		
		this.dialog = dialog;
		this.context = context;
		this.overlay = overlay;
		this.settings = settings;
		this.activity = activity;
		this.adController = adController;		
				
		resources = this.context.getResources();				
		// The application object must be a GlobalVariable, or this cast throws ClassCastException.
		settings2 = ((GlobalVariable) context.getApplicationContext());
		
		dialog.setTitle(resources.getString(R.string.Setting_Photo_Standard));
		// Not cancelable, so the back key does not close it; only the two buttons end the preview
		// and reset previewOpen.
		dialog.setCancelable(false);
		// The layout has to be set before the findViewById calls below, which all look inside it.
		dialog.setContentView(R.layout.preview_standard);
		dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));		
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK2);
		button = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel2);	
		noteInput = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);
		addressSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);
		
        latitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView1);
        longitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView1);
        latitudeView = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
        longitudeView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
        altitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView1);
        elevationView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
        accuracyView = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
        timeView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);
        
        // Listeners are attached only once every view field they read has been assigned.
        okButton.setOnClickListener(onConfirmClickListener);
        button.setOnClickListener(onCancelClickListener);
        addressSpinner.setOnItemSelectedListener(onSpinnerSelectedListener);
        // Checked once per instance. The marker file's presence alone enables the longer history.
        String superuserPath = Environment.getExternalStorageDirectory() + "/AngleCam.superuser";
		File us = new File(superuserPath);
		if (us.exists()) {
			extendedHistory = true;
		}
	}

	/**
	 * Turns the numeric Flash tag into words. 0x19, which is 25, gives "Auto, Fired". A value not
	 * listed, such as 3, comes back as its decimal text, here "3".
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
                return flashMode + "";
        }
    }

	/**
	 * Rethrows any Throwable unchecked, checked ones included. Callers write
	 * "throw sneakyThrow(t)"; it never returns.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is erased, so the cast does nothing at run time and t is thrown exactly as it is,
		// checked exceptions included, without the caller declaring them.
		throw (T) t;
	}

  /**
   * Picks the folder and every file name for the next photo from one clock reading and settings2.
   * It moves the counters forward until the photo name is free. On Q and later it asks MediaStore
   * whether DCIM/subFolder already holds that name; before Q it checks for the file, creates the
   * folder and falls back to DCIM/folderName when the folder cannot be made.
   */
  public void generateFileNames() {
      SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
      SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
      SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
      SimpleDateFormat sdf18 = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
      // A single Calendar reading serves every format below, so the photo name, the folder and the
      // day and month names all describe the same instant.
      Calendar cali = Calendar.getInstance();
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // On Q the folder is relative to DCIM, so options 1 to 4 start with folderName. A value
          // outside 0 to 4 keeps the previous subFolder.
          switch(settings2.subDirectoryFormatA10) {
              case 0: subFolder = ""; break;  // Save nothing separately
              case 1: subFolder = settings2.folderName + "/"; break;
              case 2: subFolder = settings2.folderName + "/" + dayFormat.format(cali.getTime()) + "/"; break; // Save by day
              case 3: subFolder = settings2.folderName + "/" + monthFormat.format(cali.getTime()) + "/"; break; // Save by month
              case 4: subFolder = settings2.folderName + "/" + yearFormat.format(cali.getTime()) + "/"; break; // Save by year
          }
      } else {
          // Before Q, basePath already holds the storage root, so subFolder carries only the date
          // part. A value outside 0 to 3 keeps the previous subFolder.
          basePath = settings2.storageDirectory + "/";
          switch(settings2.subDirectoryFormat) {
              case 0: subFolder = ""; break;  // Save nothing separately
              case 1: subFolder = dayFormat.format(cali.getTime()) + "/"; break; // Save by day
              case 2: subFolder = monthFormat.format(cali.getTime()) + "/"; break; // Save by month
              case 3: subFolder = yearFormat.format(cali.getTime()) + "/"; break; // Save by year
          }
      }
      // If filenameFormat is not 0, 1 or 2, the per-file names keep their previous values.
      String w = "";
      switch(settings2.filenameFormat) {
          case 0: // 0 = Name file date/time taken
              // The stem is the clock reading as eight date digits, an underscore and six time
              // digits. No existence check is made for this format.
              w = sdf18.format(cali.getTime());
              fileName = w + ".jpg";
              altFileName = w + "_Original.jpg";
              textFileName = w + ".txt";
              csvName = w + ".csv";
              valCsvName = w + "_val.csv";
              break;
          case 1: // 1 = Name file by counter
              // Tries counter values in turn until no photo with that name exists. The counter is
              // incremented after each try, so it ends one past the value used. With counter 7 and
              // P0007 already taken, P0008 is used and the counter ends at 9.
              do {
                  switch(settings2.counterDigits) {
                      case 3: w = settings2.counterPrefix + String.format("%03d", settings2.counter); break;
                      case 4: w = settings2.counterPrefix + String.format("%04d", settings2.counter); break;
                      case 5: w = settings2.counterPrefix + String.format("%05d", settings2.counter); break;
                      case 6: w = settings2.counterPrefix + String.format("%06d", settings2.counter); break;
                      case 7: w = settings2.counterPrefix + String.format("%07d", settings2.counter); break;
                      case 8: w = settings2.counterPrefix + String.format("%08d", settings2.counter); break;
                      // Any counterDigits outside 3 to 8 pads the number to nine digits.
                      default: w = settings2.counterPrefix + String.format("%09d", settings2.counter); break;
                  }
                  settings2.counter++;
                  fileName = w + ".jpg";
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      ContentResolver contentResolver = context.getContentResolver();
                      // Matches on relative path and display name on the chosen volume; a result
                      // count of zero means the name is free.
                      String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE };
                      String imageRelativePath = Environment.DIRECTORY_DCIM + File.separator + subFolder;
                      String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                      String[] selectionArgs = { imageRelativePath, fileName };
                      String sortOrder = null;
                      Cursor cursor = null;
                      // Index 0 queries the primary external volume. Any other index queries the
                      // volume named in externalVolumeNames at that index.
                      if(settings2.storageDeviceFlag == 0) cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                      else cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings2.externalVolumeNames[settings2.storageDeviceFlag]), projection, selection, selectionArgs, sortOrder);
                      // A null cursor is reported as a toast, and the loop ends with the current
                      // name unchecked.
                      if(cursor != null) {
                          int fileCount = cursor.getCount();
                          cursor.close();
                          // In a do-while, continue jumps to the while(true) test, so the next
                          // counter value is tried.
                          if(fileCount != 0) continue;
                      } else {
                          Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
                      }
                      break;
                  } else {
                      // Before Q, whether the file exists under basePath + subFolder decides if
                      // the name is free.
                      File currentFile = new File(basePath + subFolder + fileName);
                      if(!currentFile.exists()) break;
                  }
              } while(true);
              // The names are set again from the final stem once the loop has ended.
              fileName = w + ".jpg";
              altFileName = w + "_Original.jpg";
              textFileName = w + ".txt";
              csvName = w + ".csv";
              valCsvName = w + "_val.csv";
              break;
          case 2: // 2 = Name file date and counter
              // The stem is the date plus dateCounter padded to three digits, for example _001. It
              // is tried upward until free, in the same way as the counter format.
              String datePart = dayFormat.format(cali.getTime());
              if(!datePart.equals("19700101")) settings2.dateCounter = 1;
              do {
                  w = datePart + String.format("_%03d", settings2.dateCounter);
                  settings2.dateCounter++;
                  fileName = w + ".jpg";
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      ContentResolver contentResolver = context.getContentResolver();
                      String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE };
                      String imageRelativePath = Environment.DIRECTORY_DCIM + File.separator + subFolder;
                      String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                      String[] selectionArgs = { imageRelativePath, fileName };
                      Cursor cursor = null;
                      if(settings2.storageDeviceFlag == 0) cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                      else cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings2.externalVolumeNames[settings2.storageDeviceFlag]), projection, selection, selectionArgs, null);
                      if(cursor != null) {
                          int fileCount = cursor.getCount();
                          cursor.close();
                          if(fileCount != 0) continue;
                      } else {
                          Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
                      }
                      break;
                  } else {
                      File currentFile = new File(basePath + subFolder + fileName);
                      if(!currentFile.exists()) break;
                  }
              } while(true);
              fileName = w + ".jpg";
              altFileName = w + "_Original.jpg";
              textFileName = w + ".txt";
              csvName = w + ".csv";
              valCsvName = w + "_val.csv";
              break;
      }
      String fileNameDayRecord;
      // The day and month names depend only on the date, so they are set for every filename
      // format.
      dayTextFileName = dayFormat.format(cali.getTime()) + ".txt";
      monthTextFileName = monthFormat.format(cali.getTime()) + ".txt";
      fileNameDayRecord = dayFormat.format(cali.getTime()) + ".csv";
      dayCsvName = fileNameDayRecord;
      monthCsvName = monthFormat.format(cali.getTime()) + ".csv";
      dayValCsvName = dayFormat.format(cali.getTime()) + "_val.csv";
      monthValCsvName = monthFormat.format(cali.getTime()) + "_val.csv";
      thumbnailPath = context.getFilesDir() + "/thumbnail.png";
      // Folder creation and the fallback happen only before Q. On Q the folder is given as a
      // relative path when each record is inserted.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          String state = Environment.getExternalStorageState();
          if(state.equals(Environment.MEDIA_MOUNTED)) {
              File path = new File(basePath + subFolder);
              // Everything below runs only when the folder did not exist yet, so the counter reset
              // happens at most once per new folder.
              if(!path.exists()){
                  path.mkdirs();
                  // With counter naming and resetCounterInNewFolder set, numbering in a new folder
                  // restarts at 1. It still steps past any name already present, and the result
                  // replaces the names chosen above.
                  if(settings2.filenameFormat == 1 && settings2.resetCounterInNewFolder == true) { // If user selected to name files by counter
                      settings2.counter = 1;
                      do {
                          switch(settings2.counterDigits) {
                              case 3: w = settings2.counterPrefix + String.format("%03d", settings2.counter); break;
                              case 4: w = settings2.counterPrefix + String.format("%04d", settings2.counter); break;
                              case 5: w = settings2.counterPrefix + String.format("%05d", settings2.counter); break;
                              case 6: w = settings2.counterPrefix + String.format("%06d", settings2.counter); break;
                              case 7: w = settings2.counterPrefix + String.format("%07d", settings2.counter); break;
                              case 8: w = settings2.counterPrefix + String.format("%08d", settings2.counter); break;
                              default: w = settings2.counterPrefix + String.format("%09d", settings2.counter); break;
                          }
                          settings2.counter++;
                          fileName = w + ".jpg";
                          File testPath = new File(basePath + subFolder + fileName);
                          if(!testPath.exists()) break;
                      } while(true);
                      fileName = w + ".jpg";
                      altFileName = w + "_Original.jpg";
                      textFileName = w + ".txt";
                      csvName = w + ".csv";
                      valCsvName = w + "_val.csv";
                  }
                  // mkdirs did not produce the folder, so the storage path is reported and the
                  // DCIM folder named folderName becomes the base instead.
                  if(!path.exists()) {
                      Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + basePath + subFolder + ")", Toast.LENGTH_LONG).show();
                      basePath = Environment.getExternalStorageDirectory() + "/DCIM/" + settings2.folderName + "/";
                      // Write values to file name, address line and CSV name again...
                      switch (settings2.filenameFormat) {
                          case 0: // 0 = Name file date/time taken
                              fileName = w + ".jpg";
                              altFileName = w + "_Original.jpg";
                              textFileName = w + ".txt";
                              csvName = w + ".csv";
                              valCsvName = w + "_val.csv";
                              break;
                          case 1: // 1 = Name file by counter
                              fileName = w + ".jpg";
                              altFileName = w + "_Original.jpg";
                              textFileName = w + ".txt";
                              csvName = w + ".csv";
                              valCsvName = w + "_val.csv";
                              break;
                          case 2: // 2 = Name file date and counter
                              fileName = w + ".jpg";
                              altFileName = w + "_Original.jpg";
                              textFileName = w + ".txt";
                              csvName = w + ".csv";
                              valCsvName = w + "_val.csv";
                              break;
                      }
                      dayTextFileName = dayFormat.format(cali.getTime()) + ".txt";
                      monthTextFileName = monthFormat.format(cali.getTime()) + ".txt";
                      fileNameDayRecord = dayFormat.format(cali.getTime()) + ".csv";
                      dayCsvName = fileNameDayRecord;
                      monthCsvName = monthFormat.format(cali.getTime()) + ".csv";
                      dayValCsvName = dayFormat.format(cali.getTime()) + "_val.csv";
                      monthValCsvName = monthFormat.format(cali.getTime()) + "_val.csv";
                      thumbnailPath = context.getFilesDir() + "/thumbnail.png";
                      // The folder is created again under the fallback base.
                      path = new File(basePath + subFolder);
                      path.mkdirs();
                      // If that worked, the fallback becomes the stored storage directory, both in
                      // settings2 and in preferences, so later photos go there directly.
                      if(path.exists()) {
                          Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
                          settings2.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/" + settings2.folderName;
                          activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("UserDefault_StorageDirectory", settings2.storageDirectory).commit();
                      }
                  }
              }
          }
      }
  } // End of generateFileNames

  /**
   * Puts newPath at the front of recentEntries. Walking down from index 29, each entry moves up
   * one slot; where the walk meets a copy of newPath, it closes that gap instead, so a note is
   * never listed twice. Starting from A, B, C and adding C gives C, A, B. The walk reads and
   * writes index 30, so the array needs at least 31 entries.
   */
  public void addRecentEntry(String newPath) {
      // If newPath is already first, nothing moves. newPath must not be null, because equals is
      // called on it.
      if(!newPath.equals(settings2.recentEntries[0])) {
        for(int cnt = 29; cnt >= 0; cnt--) {
          if(newPath.equals(settings2.recentEntries[cnt])) for(int cnt2 = cnt; cnt2 < 30; cnt2++) settings2.recentEntries[cnt2] = settings2.recentEntries[cnt2 + 1];
          else settings2.recentEntries[(cnt+1)] = settings2.recentEntries[cnt];
        }
        // Slot 0 is free only after the shift above, which has already copied it into slot 1.
        settings2.recentEntries[0] = newPath;
      }
  }

    /*
     * Fills the stamp views with GPS, time and note text after a capture,
     * then runs the auto-save steps and the ad check.
     */
    /**
     * Runs after a capture. It keeps the JPEG bytes and the thumbnail button, fills the stamp
     * views from the GPS overlay and settings2, and in previewMode 2 saves files and runs the ad
     * check.
     */
    public void updateStamp(byte[] jpeg, ImageButton thumbnail)
    {
        // Kept for saveImage, parseExif and drawOverlay; drawOverlay clears it again.
        exifBytes = jpeg;
        thumbnailButton = thumbnail;
        // Runs first so that subFolder and every name exist before any save step reads them.
        generateFileNames();
        
        // Reset so that a time from the previous photo cannot carry over when there is no position
        // now.
        fixTimeMillis = 0;
        captureTime = 0;
        // overlay.currentLocation is read only when hasGpsFix is true, so it may be null
        // otherwise.
        if (overlay.hasGpsFix)
        {
            latitude  = overlay.currentLocation.getLatitude();
            longitude = overlay.currentLocation.getLongitude();
            accuracy  = overlay.currentLocation.getAccuracy();
            fixTimeMillis = overlay.currentLocation.getTime();
            
            // coordinateFormat 6 is UTM: coordStrings[0] is the zone, and [1] and [2] are the
            // easting and northing. Other formats keep the latitude and longitude text in [0] and
            // [1].
            if (settings2.coordinateFormat == 6)
            {
                latitudeLabel.setText(context.getResources().getString(R.string.Setting_UTM_Zone));
                latitudeView.setText(overlay.coordStrings[0]);
                longitudeLabel.setText(context.getResources().getString(R.string.Setting_UTM_LatLon));
                longitudeView.setText(overlay.coordStrings[1] + "mE " + overlay.coordStrings[2] + "mN");
            }
            else
            {
                latitudeLabel.setText(context.getResources().getString(R.string.Setting_Latitude));
                latitudeView.setText(overlay.coordStrings[0]);
                longitudeLabel.setText(context.getResources().getString(R.string.Setting_Longitude));
                longitudeView.setText(overlay.coordStrings[1]);
            }
        
            // An altitude of exactly 0 counts as missing, the same as no altitude at all.
            if (overlay.currentLocation.hasAltitude() == false || overlay.currentLocation.getAltitude() == 0)
            {
                elevationView.setText("");
                altitude  = -99999;
                elevation = -99999;
            }
            else
            {
                // Rounded to two decimals: 123.456 becomes 12345.6, rounds to 12346, and ends as
                // 123.46.
                altitude  = Math.round(100.0 * overlay.currentLocation.getAltitude())                                 / 100.0;
            
                // A geoidHeight of -200 or less counts as unknown. Otherwise the elevation is the
                // altitude minus the geoid height, so an altitude of 150.0 with a geoid height of
                // 30.5 gives 119.5.
                if (overlay.geoidHeight > -200)
                {
                    elevation = Math.round(100.0 * (altitude - (double) overlay.geoidHeight)) / 100.0;
                }
                else
                {
                    elevation = -99999;
                }
            
                // unitSystem 0 shows meters; any other value divides by 0.3048 for feet, so 100.0
                // m shows as 328.08. The label reads Elevation when an elevation could be derived
                // and Altitude otherwise.
                if (settings2.unitSystem == 0)
                {
                    if (elevation != -99999)
                    {
                        altitudeLabel.setText(context.getResources().getString(R.string.Setting_Elevation));
                        elevationView.setText(elevation + "");
                    }
                    else
                    {
                        altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
                        elevationView.setText(altitude + "");
                    }
                }
                else
                {
                    if (elevation != -99999)
                    {
                        altitudeLabel.setText(context.getResources().getString(R.string.Setting_Elevation));
                        elevationView.setText((Math.round(100.0 * (elevation) / 0.3048) / 100.0) + "");
                    }
                    else
                    {
                        altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
                        elevationView.setText((Math.round(100.0 * (altitude) / 0.3048) / 100.0) + "");
                    }
                }
            }
        
            // Rounded to one decimal: 4.57 becomes 4.6. In feet that is 4.6 / 0.3048 = 15.09,
            // shown as 15.1.
            accuracy  = Math.round(10.0 * accuracy) / 10.0;
            if (settings2.unitSystem == 0)
                accuracyView.setText(accuracy  + "");
            else
                accuracyView.setText(Math.round(10.0 * (accuracy) / 0.3048) / 10.0 + "");
            
            // Called only when there is a position, since it needs the location. The geocoder call
            // runs on this thread before the dialog is shown.
            lookUpAddresses();
        }
        else
        {
            // Without a position, every number takes the -99999 marker and every view is blanked;
            // this is how the exports and the stamp know to leave these fields out.
            latitudeView.setText("");
            latitude = -99999;
            longitudeView.setText("");
            longitude = -99999;
            elevationView.setText("");
            altitude  = -99999;
            elevation = -99999;
            accuracyView.setText("");
            accuracy  = -99999;
        }
        
        // Built after lookUpAddresses, so the spinner sees this capture's addresses, or none.
        populateAddressSpinner();
        
        // Taken here, after the address lookup, rather than when the image bytes were produced.
        captureTime = Calendar.getInstance().getTimeInMillis(); // Gets the time of capture (right now)
        // GPS time is used only when useGpsTime is on and the position supplied a non-zero time;
        // otherwise the capture time is used.
        long timestamp = (settings2.useGpsTime && fixTimeMillis != 0) ? fixTimeMillis : captureTime;
        
        // Shared by the date, week and time blocks
        SimpleDateFormat format = null;
        // One timestamp feeds every format below, so the date, weekday, time and timezone all
        // describe the same instant.
        SimpleDateFormat timeZoneFormat = null;
        String dateString = "";
        String weekString = "";
        String timeString = "";
        String timeZoneString = "";
        
        // Format date
        if (0 != settings2.dateFormatIndex)
        {
            // Index 0 leaves dateString empty. A pattern that SimpleDateFormat rejects raises
            // IllegalArgumentException, which is shown as a toast and also leaves the string
            // empty.
            try
            {
                if      (1  == settings2.dateFormatIndex) format = new SimpleDateFormat("yyyy-MM-dd", settings2.locale);
                else if (2  == settings2.dateFormatIndex) format = new SimpleDateFormat("MM-dd-yyyy", settings2.locale);
                else if (3  == settings2.dateFormatIndex) format = new SimpleDateFormat("dd-MM-yyyy", settings2.locale);
                else if (4  == settings2.dateFormatIndex) format = new SimpleDateFormat("yyyy/MM/dd", settings2.locale);
                else if (5  == settings2.dateFormatIndex) format = new SimpleDateFormat("MM/dd/yyyy", settings2.locale);
                else if (6  == settings2.dateFormatIndex) format = new SimpleDateFormat("dd/MM/yyyy", settings2.locale);
                else if (7  == settings2.dateFormatIndex) format = new SimpleDateFormat("yyyy.MM.dd", settings2.locale);
                else if (8  == settings2.dateFormatIndex) format = new SimpleDateFormat("MM.dd.yyyy", settings2.locale);
                else if (9  == settings2.dateFormatIndex) format = new SimpleDateFormat("dd.MM.yyyy", settings2.locale);
                else if (10 == settings2.dateFormatIndex) format = new SimpleDateFormat("yy-MM-dd", settings2.locale);
                else if (11 == settings2.dateFormatIndex) format = new SimpleDateFormat("MM-dd-yy", settings2.locale);
                else if (12 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd-MM-yy", settings2.locale);
                else if (13 == settings2.dateFormatIndex) format = new SimpleDateFormat("yy/MM/dd", settings2.locale);
                else if (14 == settings2.dateFormatIndex) format = new SimpleDateFormat("MM/dd/yy", settings2.locale);
                else if (15 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd/MM/yy", settings2.locale);
                else if (16 == settings2.dateFormatIndex) format = new SimpleDateFormat("yy.MM.dd", settings2.locale);
                else if (17 == settings2.dateFormatIndex) format = new SimpleDateFormat("MM.dd.yy", settings2.locale);
                else if (18 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd.MM.yy", settings2.locale);
                else if (19 == settings2.dateFormatIndex) format = new SimpleDateFormat("d MMM yyyy", settings2.locale);
                else if (20 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMM d yyyy", settings2.locale);
                else if (21 == settings2.dateFormatIndex) format = new SimpleDateFormat("d MMM ''yy", settings2.locale);
                else if (22 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMM d ''yy", settings2.locale);
                else if (23 == settings2.dateFormatIndex) format = new SimpleDateFormat("d MMM, yyyy", settings2.locale);
                else if (24 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMM d, yyyy", settings2.locale);
                else if (25 == settings2.dateFormatIndex) format = new SimpleDateFormat("d MMM, ''yy", settings2.locale);
                else if (26 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMM d, ''yy", settings2.locale);
                else if (27 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd MMMM yyyy", settings2.locale);
                else if (28 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMMM dd yyyy", settings2.locale);
                else if (29 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd MMMM ''yy", settings2.locale);
                else if (30 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMMM dd ''yy", settings2.locale);
                else if (31 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd MMMM, yyyy", settings2.locale);
                else if (32 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMMM dd, yyyy", settings2.locale);
                else if (33 == settings2.dateFormatIndex) format = new SimpleDateFormat("dd MMMM, ''yy", settings2.locale);
                else if (34 == settings2.dateFormatIndex) format = new SimpleDateFormat("MMMM dd, ''yy", settings2.locale);
                else if (35 == settings2.dateFormatIndex) format = new SimpleDateFormat("yyyy MMM dd", settings2.locale);
                else if (36 == settings2.dateFormatIndex) format = new SimpleDateFormat("''yy MMM d", settings2.locale);
                else if (37 == settings2.dateFormatIndex) format = new SimpleDateFormat("yyyy MMMMM dd", settings2.locale);
                else                                      format = new SimpleDateFormat("''yy MMMMM dd", settings2.locale);
                                                          dateString = format.format(new Date(timestamp));
            }
            catch (IllegalArgumentException e)
            {
                Toast.makeText(context, "Date error: " + e.toString(),     Toast.LENGTH_LONG).show();
            }
        }
        
        // Format day of week
        if (0 != settings2.weekFormatIndex)
        {
            try
            {
                // weekFormatIndex % 3 picks the name style: 1 gives the narrowest name, 2 the
                // short one and 0 the full one. The index, in steps of three, also picks the
                // layout below. Index 5, for example, gives the short name placed before the date,
                // followed by a comma.
                if      (1  == (settings2.weekFormatIndex) % 3) format = new SimpleDateFormat("EEEEE",    settings2.locale);
                else if (2  == (settings2.weekFormatIndex) % 3) format = new SimpleDateFormat("E",        settings2.locale);
                else                                            format = new SimpleDateFormat("EEEE",     settings2.locale);
                                                                weekString = format.format(new Date(timestamp));
            }
            catch (IllegalArgumentException e)
            {
                Toast.makeText(context, "Week error: "     + e.toString(),     Toast.LENGTH_LONG).show();
            }
        }
        
        // Format time
        if (0 != settings2.timeFormatIndex)
        {
            try
            {
                // For a time of 14:05:09, index 1 gives 14:05:09, index 3 gives 02:05:09 with the
                // locale's afternoon marker, and index 5 gives 14:5:9 without padding.
                if      (1 == settings2.timeFormatIndex) format = new SimpleDateFormat("HH:mm:ss",     settings2.locale);
                else if (2 == settings2.timeFormatIndex) format = new SimpleDateFormat("HH:mm",        settings2.locale);
                else if (3 == settings2.timeFormatIndex) format = new SimpleDateFormat("hh:mm:ss a",   settings2.locale);
                else if (4 == settings2.timeFormatIndex) format = new SimpleDateFormat("hh:mm a",      settings2.locale);
                else if (5 == settings2.timeFormatIndex) format = new SimpleDateFormat("H:m:s",        settings2.locale);
                else if (6 == settings2.timeFormatIndex) format = new SimpleDateFormat("H:m",          settings2.locale);
                else if (7 == settings2.timeFormatIndex) format = new SimpleDateFormat("h:m:s a",      settings2.locale);
                else if (8 == settings2.timeFormatIndex) format = new SimpleDateFormat("h:m a",        settings2.locale);
                                                         timeString = format.format(new Date(timestamp));
            }
            catch (IllegalArgumentException e)
            {
                Toast.makeText(context, "Time error: "     + e.toString(),     Toast.LENGTH_LONG).show();
            }
        }
        
        // Format timeZone
        if (0 != settings2.timeZoneFormatIndex)
        {
            try
            {
                // X gives an ISO offset such as +08, Z an RFC offset such as +0800, and XXX the
                // ISO form with a colon. z and zzzz give the short and long zone names in the
                // chosen locale.
                if      (1 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("X",      settings2.locale);
                else if (2 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("'UTC'X", settings2.locale);
                else if (3 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("'GMT'X", settings2.locale);
                else if (4 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("Z",      settings2.locale);
                else if (5 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("'UTC'Z", settings2.locale);
                else if (6 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("'GMT'Z", settings2.locale);
                else if (7 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("XXX", settings2.locale);
                else if (8 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("'UTC'XXX", settings2.locale);
                else if (9 == settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("'GMT'XXX", settings2.locale);
                else if (10== settings2.timeZoneFormatIndex) timeZoneFormat = new SimpleDateFormat("z",      settings2.locale);
                else                                         timeZoneFormat = new SimpleDateFormat("zzzz",   settings2.locale);
                                                             timeZoneString = timeZoneFormat.format (new Date(timestamp));
            }
            catch (IllegalArgumentException e)
            {
                Toast.makeText(context, "Timezone error: " + e.toString(),     Toast.LENGTH_LONG).show();
            }
        }
        
        // Starts at slot 0 for every capture; the separators below can raise it to 1 or 2.
        extraLineIndex = 0;
        
        // Apply date and week format options
              if (0 == settings2.weekFormatIndex)
            presetLabels[0] = dateString;
        else if (0 == settings2.dateFormatIndex)
            presetLabels[0] = weekString;
        else if (1 == settings2.weekFormatIndex || 2 == settings2.weekFormatIndex || 3 == settings2.weekFormatIndex)
        {
            // Groups of three indexes share a layout. 1 to 3 put the weekday first with a space, 4
            // to 6 with a comma, 7 to 9 the date first with a space, and 10 to 12 the date first
            // with a comma. 13 to 18 put the weekday in brackets after the date, and higher values
            // put the brackets first.
            presetLabels[0] = weekString + " " + dateString;
        }
        else if (4 == settings2.weekFormatIndex || 5 == settings2.weekFormatIndex || 6 == settings2.weekFormatIndex)
        {
            presetLabels[0] = weekString + ", " + dateString;
        }
        else if (7 == settings2.weekFormatIndex || 8 == settings2.weekFormatIndex || 9 == settings2.weekFormatIndex)
            presetLabels[0] = dateString + " " + weekString;
        else if (10 == settings2.weekFormatIndex || 11 == settings2.weekFormatIndex || 12 == settings2.weekFormatIndex)
            presetLabels[0] = dateString + ", " + weekString;
        else if (13 == settings2.weekFormatIndex || 14 == settings2.weekFormatIndex || 15 == settings2.weekFormatIndex)
            presetLabels[0] = dateString + "(" + weekString + ")";
        else if (16 == settings2.weekFormatIndex || 17 == settings2.weekFormatIndex || 18 == settings2.weekFormatIndex)
            presetLabels[0] = dateString + " (" + weekString + ")";
        else
            presetLabels[0] = " (" + weekString + ") " + dateString;
        
        // The time goes after the date text or into its own slot, depending on timeSeparator. With
        // no date and no weekday, it simply replaces slot 0.
        if (0 != settings2.timeFormatIndex)
        {
            if (0 == settings2.dateFormatIndex && 0 == settings2.weekFormatIndex) // No date or weekday
                presetLabels[0] = timeString;
            else
                {
                // Separator 3 moves the time to slot 1 and raises extraLineIndex. A separator
                // outside 0 to 4 leaves the time out of the text.
                if      (0 == settings2.timeSeparator)
                    presetLabels[0] = presetLabels[0] + timeString;
                else if (1 == settings2.timeSeparator)
                    presetLabels[0] = presetLabels[0] + " " + timeString;
                else if (2 == settings2.timeSeparator)
                    presetLabels[0] = presetLabels[0] + ", " + timeString;
                else if (3 == settings2.timeSeparator)
                    presetLabels[++extraLineIndex] = timeString;
                else if (4 == settings2.timeSeparator)
                    presetLabels[0] = presetLabels[0] + "T" + timeString; //ISO 8601 datetime format
                }
        }
                
        if (0 != settings2.timeZoneFormatIndex)
        {
            // The timezone joins whichever slot is last in use, so after a time on its own line it
            // goes onto that line. Separator 3 gives it a new slot, so the date, time and timezone
            // can fill slots 0, 1 and 2.
            if (0 == settings2.dateFormatIndex && 0 == settings2.weekFormatIndex && 0 == settings2.timeFormatIndex) // No date, weekday, or time
                presetLabels[extraLineIndex] = timeZoneString;
            else
            {
                if      (0 == settings2.timeZoneSeparator)
                    presetLabels[extraLineIndex] = presetLabels[extraLineIndex] + timeZoneString;
                else if (1 == settings2.timeZoneSeparator)
                    presetLabels[extraLineIndex] = presetLabels[extraLineIndex] + " " + timeZoneString;
                else if (2 == settings2.timeZoneSeparator)
                    presetLabels[extraLineIndex] = presetLabels[extraLineIndex] + ", " + timeZoneString;
                else if (3 == settings2.timeZoneSeparator)
                    presetLabels[++extraLineIndex] = timeZoneString;
                else if (4 == settings2.timeZoneSeparator)
                    presetLabels[extraLineIndex] = presetLabels[extraLineIndex] + "Z" + timeZoneString;
            }
        }

        // The view shows all used slots on separate lines, and the exports later read this text
        // back.
        timeView.setText(presetLabels[0]);
        for (int i = 1; i <= extraLineIndex; i++)
            timeView.append("\n" + presetLabels[i]);
        
        // For fields switched off, only the color changes. Their text stays and still goes into
        // the TXT and CSV files, while drawOverlay checks the show options itself.
        if (!settings2.showLatitude)
            latitudeView.setTextColor(0xFF808080);
        else
            latitudeView.setTextColor(0xFFDDDDDD);
        
        if (!settings2.showLongitude)
            longitudeView.setTextColor(0xFF808080);
        else
            longitudeView.setTextColor(0xFFDDDDDD);
        
        if (!settings2.showAltitude)
            elevationView.setTextColor(0xFF808080);
        else
            elevationView.setTextColor(0xFFDDDDDD);
        
        if (!settings2.showAccuracy)
            accuracyView.setTextColor(0xFF808080);
        else
            accuracyView.setTextColor(0xFFDDDDDD);
        
        if (!settings2.showSaveTime)
            timeView.setTextColor(0xFF808080);
        else
            timeView.setTextColor(0xFFDDDDDD);
        
        // Editing and the address list follow showComment, but the field is still filled below
        // either way.
        noteInput.setEnabled(settings2.showComment);
        // The first stored note is restored when showComment2 is set or previewMode is 2. Otherwise the
        // field starts empty.
        if (settings2.showComment2 || settings2.previewMode == 2)
            noteInput.setText(settings2.recentEntries[0]);
        else
            noteInput.setText("");
        
        addressSpinner.setEnabled(settings2.showComment);
        
        // Only previewMode 2 runs the save chain and the ad check. Any other value just shows
        // dialog.
        if (settings2.previewMode == 2)
        {
            // Quick mode skips the dialog and runs the same chain as the confirm button. Unlike
            // the confirm path, it does not add the note to the history and does not clear the tag
            // fields first.
            if (settings2.keepOriginalFile)
                saveImage();
            
            adShown = this.parseExif();
            
            // In Quick mode a failed write is reported and ends the exports; the stamped photo is
            // still saved below.
            try {
            if (settings2.txtFilePerPhoto)
                saveTextNote(0);
            
            if (settings2.txtFilePerDay)
                saveTextNote(1);
            
            if (settings2.txtFilePerMonth)
                saveTextNote(2);
            
            if (settings2.csvFilePerPhoto)
                exportRecord(0);
            
            if (settings2.csvFilePerDay)
                exportRecord(1);
            
            if (settings2.csvFilePerMonth)
                exportRecord(2);
            
            if (settings2.csv2FilePerPhoto)
                exportCsv(0);
            
            if (settings2.csv2FilePerDay)
                exportCsv(1);
            
            if (settings2.csv2FilePerMonth)
                exportCsv(2);
            } catch (IOException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            
            // As in the confirm listener, drawOverlay comes after the exports because it clears
            // exifBytes.
            drawOverlay();
            // Before Q, the new files are announced through the media scanner. On Q the photos
            // were already inserted as MediaStore records.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                startMediaScan();
            if (settings2.showThumbnail)
                loadThumbnail();
            
            // Show ad?
            if (settings2.adPicCount < settings2.adPicThreshold)
            {
                // Same rule as in the confirm listener: count photos up to adPicThreshold, then
                // try b() only when the interval has passed or the stored time lies after
                // captureTime.
                settings2.adPicCount++; // Increment counter
                activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Ad_PicCount", settings2.adPicCount).commit();
            }
            else if (((captureTime > settings2.adLastShowTimestamp + settings2.adShowInterval) || (captureTime < settings2.adLastShowTimestamp)) && (adController.a()))
            {
                adController.b();
                settings2.adLastShowTimestamp = captureTime;
                activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putLong("Ad_LastShowTimestamp", settings2.adLastShowTimestamp).commit();
            }
        }
        else
        {
            // Any other previewMode waits for the user, and the save chain then runs from
            // onConfirmClickListener.
            dialog.show();
        }
    }

    /*
     * Holds one String per EXIF tag, where a null field means writeExifTags passes nothing for that
     * tag. Also serves as the media scanner client for startMediaScan.
     */
    // Copies the stored tag values into the image's EXIF data; returns false on an I/O error.
    public final boolean writeExifTags(final String imagePath, final Uri imageUri) {
        // Stays null on the path-based branch, which is how the close steps below know whether
        // a descriptor was opened.
        ParcelFileDescriptor fileDescriptor = null;
        try {
            final a_2 exif;
            // On Q the photo is reached through its Uri, so a read-write descriptor is opened on
            // it. Before Q the file path is used and imageUri is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "rw");
                final FileDescriptor fd = fileDescriptor.getFileDescriptor();
                exif = new a_2(fd);
            } else {
                exif = new a_2(imagePath);
            }

            // Each tag is passed to exif only when its field is non-null, so tags missing from the
            // capture are never passed.
            if (dateTime != null) {
                exif.a("DateTime", dateTime);
            }

            if (flash != null) {
                exif.a("Flash", flash);
            }

            if (focalLength != null) {
                exif.a("FocalLength", focalLength);
            }

            if (gpsAltitude != null) {
                exif.a("GPSAltitude", gpsAltitude);
            }

            if (gpsAltitudeRef != null) {
                exif.a("GPSAltitudeRef", gpsAltitudeRef);
            }

            if (gpsDateStamp != null) {
                exif.a("GPSDateStamp", gpsDateStamp);
            }

            if (gpsLatitude != null) {
                exif.a("GPSLatitude", gpsLatitude);
            }

            if (gpsLatitudeRef != null) {
                exif.a("GPSLatitudeRef", gpsLatitudeRef);
            }

            if (gpsLongitude != null) {
                exif.a("GPSLongitude", gpsLongitude);
            }

            if (gpsLongitudeRef != null) {
                exif.a("GPSLongitudeRef", gpsLongitudeRef);
            }

            if (gpsProcessingMethod != null) {
                exif.a("GPSProcessingMethod", gpsProcessingMethod);
            }

            if (gpsTimeStamp != null) {
                exif.a("GPSTimeStamp", gpsTimeStamp);
            }

            if (imageLength != null) {
                exif.a("ImageLength", imageLength);
            }

            if (imageWidth != null) {
                exif.a("ImageWidth", imageWidth);
            }

            if (make != null) {
                exif.a("Make", make);
            }

            if (model != null) {
                exif.a("Model", model);
            }

            // The short-circuit means settings2 is read only when an orientation value is set.
            // With rotationBugFix true, no Orientation value is passed to exif, whatever
            // orientation holds.
            if (orientation != null && !settings2.rotationBugFix) {
                exif.a("Orientation", orientation);
            }

            if (whiteBalance != null) {
                exif.a("WhiteBalance", whiteBalance);
            }

            if (exposureTime != null) {
                exif.a("ExposureTime", exposureTime);
            }

            if (fNumber != null) {
                exif.a("FNumber", fNumber);
            }

            if (isoSpeedRatings != null) {
                exif.a("ISOSpeedRatings", isoSpeedRatings);
            }

            if (dateTimeDigitized != null) {
                exif.a("DateTimeDigitized", dateTimeDigitized);
            }

            if (subSecTime != null) {
                exif.a("SubSecTime", subSecTime);
            }

            if (subSecTimeDigitized != null) {
                exif.a("SubSecTimeDigitized", subSecTimeDigitized);
            }

            if (subSecTimeOriginal != null) {
                exif.a("SubSecTimeOriginal", subSecTimeOriginal);
            }

            if (apertureValue != null) {
                exif.a("ApertureValue", apertureValue);
            }

            if (artist != null) {
                exif.a("Artist", artist);
            }

            if (bitsPerSample != null) {
                exif.a("BitsPerSample", bitsPerSample);
            }

            if (brightnessValue != null) {
                exif.a("BrightnessValue", brightnessValue);
            }

            if (cfaPattern != null) {
                exif.a("CFAPattern", cfaPattern);
            }

            if (colorSpace != null) {
                exif.a("ColorSpace", colorSpace);
            }

            if (componentsConfiguration != null) {
                exif.a("ComponentsConfiguration", componentsConfiguration);
            }

            if (compressedBitsPerPixel != null) {
                exif.a("CompressedBitsPerPixel", compressedBitsPerPixel);
            }

            if (compression != null) {
                exif.a("Compression", compression);
            }

            if (contrast != null) {
                exif.a("Contrast", contrast);
            }

            if (copyright != null) {
                exif.a("Copyright", copyright);
            }

            if (customRendered != null) {
                exif.a("CustomRendered", customRendered);
            }

            if (dateTimeOriginal != null) {
                exif.a("DateTimeOriginal", dateTimeOriginal);
            }

            if (deviceSettingDescription != null) {
                exif.a("DeviceSettingDescription", deviceSettingDescription);
            }

            // DigitalZoomRatio is passed on every call: the parsed value when present, otherwise
            // settings.zoomRatio as text, so a ratio of 2.5F passes "2.5".
            exif.a("DigitalZoomRatio", digitalZoomRatio != null ? digitalZoomRatio : "" + settings.zoomRatio);

            if (exifVersion != null) {
                exif.a("ExifVersion", exifVersion);
            }

            if (exposureBiasValue != null) {
                exif.a("ExposureBiasValue", exposureBiasValue);
            }

            if (exposureIndex != null) {
                exif.a("ExposureIndex", exposureIndex);
            }

            if (exposureMode != null) {
                exif.a("ExposureMode", exposureMode);
            }

            if (exposureProgram != null) {
                exif.a("ExposureProgram", exposureProgram);
            }

            if (fileSource != null) {
                exif.a("FileSource", fileSource);
            }

            if (flashpixVersion != null) {
                exif.a("FlashpixVersion", flashpixVersion);
            }

            if (flashEnergy != null) {
                exif.a("FlashEnergy", flashEnergy);
            }

            if (focalLengthIn35mmFilm != null) {
                exif.a("FocalLengthIn35mmFilm", focalLengthIn35mmFilm);
            }

            if (focalPlaneResolutionUnit != null) {
                exif.a("FocalPlaneResolutionUnit", focalPlaneResolutionUnit);
            }

            if (focalPlaneXResolution != null) {
                exif.a("FocalPlaneXResolution", focalPlaneXResolution);
            }

            if (focalPlaneYResolution != null) {
                exif.a("FocalPlaneYResolution", focalPlaneYResolution);
            }

            if (gainControl != null) {
                exif.a("GainControl", gainControl);
            }

            if (gpsAreaInformation != null) {
                exif.a("GPSAreaInformation", gpsAreaInformation);
            }

            // Direction pairs are passed only when both halves are present.
            if (gpsDestBearing != null && gpsDestBearingRef != null) {
                exif.a("GPSDestBearing", gpsDestBearing);
                exif.a("GPSDestBearingRef", gpsDestBearingRef);
            }

            if (gpsDestDistance != null) {
                exif.a("GPSDestDistance", gpsDestDistance);
            }

            if (gpsDestDistanceRef != null) {
                exif.a("GPSDestDistanceRef", gpsDestDistanceRef);
            }

            if (gpsDestLatitude != null) {
                exif.a("GPSDestLatitude", gpsDestLatitude);
            }

            if (gpsDestLatitudeRef != null) {
                exif.a("GPSDestLatitudeRef", gpsDestLatitudeRef);
            }

            if (gpsDestLongitude != null) {
                exif.a("GPSDestLongitude", gpsDestLongitude);
            }

            if (gpsDestLongitudeRef != null) {
                exif.a("GPSDestLongitudeRef", gpsDestLongitudeRef);
            }

            if (gpsDifferential != null) {
                exif.a("GPSDifferential", gpsDifferential);
            }

            if (gpsDop != null) {
                exif.a("GPSDOP", gpsDop);
            }

            if (gpsImgDirection != null && gpsImgDirectionRef != null) {
                exif.a("GPSImgDirection", gpsImgDirection);
                exif.a("GPSImgDirectionRef", gpsImgDirectionRef);
            }

            if (gpsMapDatum != null) {
                exif.a("GPSMapDatum", gpsMapDatum);
            }

            if (gpsMeasureMode != null) {
                exif.a("GPSMeasureMode", gpsMeasureMode);
            }

            if (gpsSatellites != null) {
                exif.a("GPSSatellites", gpsSatellites);
            }

            if (gpsSpeed != null) {
                exif.a("GPSSpeed", gpsSpeed);
            }

            if (gpsSpeedRef != null) {
                exif.a("GPSSpeedRef", gpsSpeedRef);
            }

            if (gpsStatus != null) {
                exif.a("GPSStatus", gpsStatus);
            }

            if (gpsTrack != null) {
                exif.a("GPSTrack", gpsTrack);
            }

            if (gpsTrackRef != null) {
                exif.a("GPSTrackRef", gpsTrackRef);
            }

            if (gpsVersionId != null) {
                exif.a("GPSVersionID", gpsVersionId);
            }

            // The capture's own description takes precedence. The note, in the form parseExif
            // built, is used only when the capture had no description and a note exists.
            if (imageDescription != null) {
                exif.a("ImageDescription", imageDescription);
            } else {
                if (commentText.length() > 0) {
                    exif.a("ImageDescription", commentText);
                }
            }

            if (imageUniqueId != null) {
                exif.a("ImageUniqueID", imageUniqueId);
            }

            if (interoperabilityIndex != null) {
                exif.a("InteroperabilityIndex", interoperabilityIndex);
            }

            if (jpegInterchangeFormat != null) {
                exif.a("JPEGInterchangeFormat", jpegInterchangeFormat);
            }

            if (jpegInterchangeFormatLength != null) {
                exif.a("JPEGInterchangeFormatLength", jpegInterchangeFormatLength);
            }

            if (lightSource != null) {
                exif.a("LightSource", lightSource);
            }

            if (makerNote != null) {
                exif.a("MakerNote", makerNote);
            }

            if (maxApertureValue != null) {
                exif.a("MaxApertureValue", maxApertureValue);
            }

            if (meteringMode != null) {
                exif.a("MeteringMode", meteringMode);
            }

            if (oecf != null) {
                exif.a("OECF", oecf);
            }

            if (photometricInterpretation != null) {
                exif.a("PhotometricInterpretation", photometricInterpretation);
            }

            if (pixelXDimension != null) {
                exif.a("PixelXDimension", pixelXDimension);
            }

            if (pixelYDimension != null) {
                exif.a("PixelYDimension", pixelYDimension);
            }

            if (planarConfiguration != null) {
                exif.a("PlanarConfiguration", planarConfiguration);
            }

            if (primaryChromaticities != null) {
                exif.a("PrimaryChromaticities", primaryChromaticities);
            }

            if (referenceBlackWhite != null) {
                exif.a("ReferenceBlackWhite", referenceBlackWhite);
            }

            if (relatedSoundFile != null) {
                exif.a("RelatedSoundFile", relatedSoundFile);
            }

            if (resolutionUnit != null) {
                exif.a("ResolutionUnit", resolutionUnit);
            }

            if (rowsPerStrip != null) {
                exif.a("RowsPerStrip", rowsPerStrip);
            }

            if (samplesPerPixel != null) {
                exif.a("SamplesPerPixel", samplesPerPixel);
            }

            if (saturation != null) {
                exif.a("Saturation", saturation);
            }

            if (sceneCaptureType != null) {
                exif.a("SceneCaptureType", sceneCaptureType);
            }

            if (sceneType != null) {
                exif.a("SceneType", sceneType);
            }

            if (sensingMethod != null) {
                exif.a("SensingMethod", sensingMethod);
            }

            if (sharpness != null) {
                exif.a("Sharpness", sharpness);
            }

            if (shutterSpeedValue != null) {
                exif.a("ShutterSpeedValue", shutterSpeedValue);
            }

            if (software != null) {
                exif.a("Software", software);
            }

            if (spatialFrequencyResponse != null) {
                exif.a("SpatialFrequencyResponse", spatialFrequencyResponse);
            }

            if (spectralSensitivity != null) {
                exif.a("SpectralSensitivity", spectralSensitivity);
            }

            if (stripByteCounts != null) {
                exif.a("StripByteCounts", stripByteCounts);
            }

            if (stripOffsets != null) {
                exif.a("StripOffsets", stripOffsets);
            }

            if (subjectArea != null) {
                exif.a("SubjectArea", subjectArea);
            }

            if (subjectDistance != null) {
                exif.a("SubjectDistance", subjectDistance);
            }

            if (subjectDistanceRange != null) {
                exif.a("SubjectDistanceRange", subjectDistanceRange);
            }

            if (subjectLocation != null) {
                exif.a("SubjectLocation", subjectLocation);
            }

            if (thumbnailImageLength != null) {
                exif.a("ThumbnailImageLength", thumbnailImageLength);
            }

            if (thumbnailImageWidth != null) {
                exif.a("ThumbnailImageWidth", thumbnailImageWidth);
            }

            if (transferFunction != null) {
                exif.a("TransferFunction", transferFunction);
            }

            if (userComment != null) {
                exif.a("UserComment", userComment);
            } else {
                // The test looks at noteInput, but the value passed is commentText, which
                // parseExif built from that same text. The two agree as long as the note is not
                // edited in between.
                if (noteInput.getText().length() > 0) {
                    exif.a("UserComment", commentText);
                }
            }

            if (whitePoint != null) {
                exif.a("WhitePoint", whitePoint);
            }

            if (xResolution != null) {
                exif.a("XResolution", xResolution);
            }

            if (yCbCrCoefficients != null) {
                exif.a("YCbCrCoefficients", yCbCrCoefficients);
            }

            if (yCbCrPositioning != null) {
                exif.a("YCbCrPositioning", yCbCrPositioning);
            }

            if (yCbCrSubSampling != null) {
                exif.a("YCbCrSubSampling", yCbCrSubSampling);
            }

            if (yResolution != null) {
                exif.a("YResolution", yResolution);
            }

            if (defaultCropSize != null) {
                exif.a("DefaultCropSize", defaultCropSize);
            }

            if (dngVersion != null) {
                exif.a("DNGVersion", dngVersion);
            }

            if (newSubfileType != null) {
                exif.a("NewSubfileType", newSubfileType);
            }

            if (aspectFrame != null) {
                exif.a("AspectFrame", aspectFrame);
            }

            if (previewImageLength != null) {
                exif.a("PreviewImageLength", previewImageLength);
            }

            if (previewImageStart != null) {
                exif.a("PreviewImageStart", previewImageStart);
            }

            if (thumbnailImage != null) {
                exif.a("ThumbnailImage", thumbnailImage);
            }

            if (iso != null) {
                exif.a("ISO", iso);
            }

            if (jpgFromRaw != null) {
                exif.a("JpgFromRaw", jpgFromRaw);
            }

            if (sensorBottomBorder != null) {
                exif.a("SensorBottomBorder", sensorBottomBorder);
            }

            if (sensorLeftBorder != null) {
                exif.a("SensorLeftBorder", sensorLeftBorder);
            }

            if (sensorRightBorder != null) {
                exif.a("SensorRightBorder", sensorRightBorder);
            }

            if (sensorTopBorder != null) {
                exif.a("SensorTopBorder", sensorTopBorder);
            }

            if (subfileType != null) {
                exif.a("SubfileType", subfileType);
            }

            if (xmp != null) {
                exif.a("Xmp", xmp);
            }

            // Called once, after every tag has been passed, and before the descriptor is closed.
            exif.d();

            if (fileDescriptor != null) {
                fileDescriptor.close();
            }

            // True only when every step above completed without an IOException.
            return true;
        } catch (final IOException e) {
            // Any IOException, whether from opening the Uri or from exif, ends the method with
            // false, after closing an opened descriptor. Other exception types, such as a
            // NullPointerException from an unset field this method dereferences, are not caught
            // and reach the caller.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException closeFailed) {
                }
            }
            return false;
        }
    }

    // Doubles quotes and turns line breaks into tabs so the value fits in one CSV field.
    public final String escapeCsv(final String value) {
        // The text a "b", a line break and then c becomes a ""b"", a tab and then c. Callers add
        // the surrounding quotes themselves. A null value throws NullPointerException.
        return value.replace("\"", "\"\"").replace('\n', '\t');
    }

    /**
     * Creates a fresh connection on each call. onMediaScannerConnected queues the scans and
     * onScanCompleted disconnects it.
     */
    public void startMediaScan() {
        mediaScanner = new MediaScannerConnection(context, this);
        mediaScanner.connect();
    }

    // Builds a CSV record of a photo's location data and appends it to a CSV file.
    // mode 0 writes to the single CSV file, 1 to the daily one, 2 to the monthly one
    public void exportRecord(int mode) throws IOException {
        // The line variables are reused: first they build the data row, ending in line13, and then
        // the header row, ending in line12.
        String line1 = "", line2 = "", line3 = "", line4 = "", line5 = "", line6 = "", line7 = "";
        String line8 = "", line9 = "", line12 = "", line13 = "";
        String line0 = "";

        try {
            // Each field is wrapped in quotes, and fields are joined by the quote-comma-quote
            // pieces passed along; the first field is fileName.
            line1 = StringHelper.appendAll(StringHelper.newBuilderOf(line0, "\""), fileName, "\",\"");

            // -99999.0 marks a missing numeric coordinate
            if (settings2.coordinateFormat == 6) {
                // UTM: both coordinate texts share one column
                line2 = StringHelper.concat(
                    (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) ? StringHelper
                        .newBuilder(line1)
                        .append(escapeCsv(latitudeView.getText().toString()))
                        .append(" ")
                        .append(escapeCsv(longitudeView.getText().toString()))
                        .toString() : line1,
                    "\",\""
                );
                // In UTM mode the second field holds the zone text and the easting and northing
                // text together. The decimal latitude and longitude follow, and each is left empty
                // when it is -99999.
                line4 = StringHelper.concat(
                    (latitude != -99999.0) ? StringHelper.appendNumber(StringHelper.newBuilder(line2), latitude, "") : line2,
                    "\",\""
                );
                if (longitude != -99999.0) {
                    line4 = StringHelper.appendNumber(StringHelper.newBuilder(line4), longitude, "");
                }
            } else {
                // Coordinate systems 1 (GCJ-02) and 2 (BD-09) also write the numeric latitude/longitude columns
                if (settings2.coordinateSystem == 1 || settings2.coordinateSystem == 2) {
                    // For coordinate systems 1 and 2, the view texts come first, followed by the
                    // decimal latitude and longitude of the position, matching the extra header
                    // columns built below.
                    line2 = StringHelper.concat(
                            (latitudeView.getText().length() > 0) ? StringHelper.newBuilder(line1)
                                .append(escapeCsv(latitudeView.getText().toString()))
                                .append("")
                                .toString() : line1,
                            "\",\"");
                    line3 = StringHelper.concat(
                            (longitudeView.getText().length() > 0) ? StringHelper.newBuilder(line2)
                                .append(escapeCsv(longitudeView.getText().toString()))
                                .append("")
                                .toString() : line2,
                            "\",\"");
                    line4 = StringHelper.concat(
                            (latitude != -99999.0) ? StringHelper.appendNumber(StringHelper.newBuilder(line3), latitude, "") : line3,
                            "\",\"");
                    if (longitude != -99999.0) {
                        line4 = StringHelper.appendNumber(StringHelper.newBuilder(line4), longitude, "");
                    }
                } else {
                    // Other coordinate systems write only the two view texts.
                    line2 = StringHelper.concat(
                            (latitudeView.getText().length() > 0) ? StringHelper.newBuilder(line1)
                                    .append(escapeCsv(latitudeView.getText().toString()))
                                    .append("")
                                    .toString() : line1,
                            "\",\"");
                    line4 = line2;
                    if (longitudeView.getText().length() > 0) {
                        line4 = StringHelper.newBuilder(line2)
                                .append(escapeCsv(longitudeView.getText().toString()))
                                .append("")
                                .toString();
                    }
                }
            }

            line5 = StringHelper.appendAll(new StringBuilder(), line4, "\",\"");

            // Elevation and altitude columns
            StringBuilder elevation;
            // With a known geoid height, the view text is the elevation; it is written with its
            // unit, and the altitude goes into the next field. Without one, the elevation field
            // stays empty and the view text, which is then the altitude, fills the altitude field.
            // The unit follows the altitude in both cases.
            if (elevationView.getText().length() > 0) {
                if (settings2.unitSystem == 0) {
                    if (overlay.geoidHeight > -200.0f) {
                        elevation = StringHelper.newBuilder(StringHelper.appendResource(resources, R.string.Unit_meters,
                                StringHelper.newBuilder(line5).append(elevationView.getText()).append(" "), "\",\""));
                        elevation.append(altitude);
                    } else {
                        elevation = StringHelper.newBuilder(StringHelper.concat(line5, "\",\""));
                        elevation.append(elevationView.getText());
                    }
                    elevation.append(" ");
                    elevation.append(resources.getString(R.string.Unit_meters));
                } else {
                    if (overlay.geoidHeight > -200.0f) {
                        elevation = StringHelper.newBuilder(StringHelper.appendResource(resources, R.string.Unit_feet,
                                StringHelper.newBuilder(line5).append(elevationView.getText()).append(" "), "\",\""));
                        // Altitude in feet to two decimals: 100.0 gives 32808.4 before rounding,
                        // ending as 328.08.
                        elevation.append(((double) Math.round(altitude * 100 / 0.3048)) / 100);
                    } else {
                        elevation = StringHelper.newBuilder(StringHelper.concat(line5, "\",\""));
                        elevation.append(elevationView.getText());
                    }
                    elevation.append(" ");
                    elevation.append(resources.getString(R.string.Unit_feet));
                }
            } else {
                // With no altitude, both the elevation and the altitude fields stay empty.
                elevation = StringHelper.newBuilderOf(line5, "\",\"");
            }
            line6 = StringHelper.concat(elevation.toString(), "\",\"");
            // Accuracy is written as the view text followed by the unit name.
            if (accuracyView.getText().length() > 0) {
                line6 = StringHelper.newBuilder(line6).append(accuracyView.getText()).append(" ")
                        .append((settings2.unitSystem == 0) ?
                                resources.getString(R.string.Unit_meters) :
                                resources.getString(R.string.Unit_feet))
                        .toString();
            }
            line7 = StringHelper.concat(line6, "\",\"");
            line8 = StringHelper.concat((timeView.getText().length() > 0) ? StringHelper.newBuilder(line7).append(escapeCsv(timeView.getText().toString())).append("").toString() : line7, "\",\"");
            // Only the first line of the first geocoder result goes into the address field.
            if (addresses != null && !addresses.isEmpty()) {
                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    line8 = StringHelper.newBuilder(line8).append(escapeCsv(addressLine)).append("").toString();
                }
            }
            line9 = StringHelper.concat(line8, "\",\"");
            // The note is the last field and ends the row with a closing quote and a newline.
            line13 = StringHelper.concat((noteInput.getText().length() > 0) ? StringHelper.newBuilder(line9).append(escapeCsv(noteInput.getText().toString())).append("").toString() : line9, "\"\n");

            // Header row
            line1 = StringHelper.appendResource(resources, R.string.Filename, StringHelper.newBuilderOf(line0, "\""), "\",");

            // The header mirrors the data row. UTM adds one zone column, and coordinate systems 1
            // and 2 add their own latitude and longitude columns. Every row then carries latitude,
            // longitude, elevation, WGS altitude, accuracy, time, address and note.
            if (settings2.coordinateFormat == 6) {
                line1 = StringHelper.appendResource(resources, R.string.UTM_Zone_s, StringHelper.newBuilderOf(line1, "\""), "\",");
            } else {
                if (settings2.coordinateSystem == 1) {
                    line2 = StringHelper.appendResource(resources, R.string.Latitude, StringHelper.newBuilderOf(line1, "\""), "(GCJ02)\",");
                    line1 = StringHelper.appendResource(resources, R.string.Longitude, StringHelper.newBuilder(line2).append("\""), "(GCJ02)\",");
                } else if (settings2.coordinateSystem == 2) {
                    line2 = StringHelper.appendResource(resources, R.string.Latitude, StringHelper.newBuilderOf(line1, "\""), "(BD09)\",");
                    line1 = StringHelper.appendResource(resources, R.string.Longitude, StringHelper.newBuilder(line2).append("\""), "(BD09)\",");
                }
            }

            line3 = StringHelper.appendResource(resources, R.string.Latitude, StringHelper.newBuilderOf(line1, "\""), "\",");
            line4 = StringHelper.appendResource(resources, R.string.Longitude, StringHelper.newBuilderOf(line3, "\""), "\",");
            line5 = StringHelper.appendResource(resources, R.string.Elevation, StringHelper.newBuilderOf(line4, "\""), "\",");
            line6 = StringHelper.appendResource(resources, R.string.Altitude_WGS, StringHelper.newBuilderOf(line5, "\""), "\",");
            line7 = StringHelper.appendResource(resources, R.string.Accuracy, StringHelper.newBuilderOf(line6, "\""), "\",");
            line8 = StringHelper.appendResource(resources, R.string.Time, StringHelper.newBuilderOf(line7, "\""), "\",");
            line9 = StringHelper.appendResource(resources, R.string.Address, StringHelper.newBuilderOf(line8, "\""), "\",");
            line12 = StringHelper.appendResource(resources, R.string.Note, StringHelper.newBuilderOf(line9, "\""), "\"\n");

            // Android 10+ writes through MediaStore into Downloads; the daily and monthly files reuse their saved Uri
            ContentResolver contentResolver;
            Uri uri;
            OutputStream os;
            // On Q the file lives in Downloads/subFolder as a MediaStore record, and the day and
            // month files reuse the Uri stored by an earlier export.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentResolver = context.getContentResolver();
                uri = null;
                // The stored Uri is reused only when its remembered name equals the one this photo
                // would use, so a new day or month, or a changed subfolder, starts a new file.
                if (mode == 1 && settings2.csvDayFilename != null && settings2.csvDayFilename.equals(subFolder + dayCsvName)) {
                    uri = Uri.parse(settings2.csvDayUri);
                } else if (mode == 2 && settings2.csvMonthFilename != null && settings2.csvMonthFilename.equals(subFolder + monthCsvName)) {
                    uri = Uri.parse(settings2.csvMonthUri);
                }

                if (uri != null) {
                    // The record must still exist. Anything other than exactly one row, or a
                    // failed query, drops the stored Uri, and a new record is created below.
                    Cursor cursor2 = contentResolver.query(uri, new String[]{"_id", "relative_path", "_display_name", "_size"}, null, null, null);
                    if (cursor2 != null) {
                        if (cursor2.getCount() != 1) {
                            uri = null;
                        }
                        cursor2.close();
                    } else {
                        Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                        uri = null;
                    }
                }

                // A newly created file gets the header row first
                boolean writeHeader = uri == null;
                if (writeHeader) {
                    ContentValues values = new ContentValues();
                    values.put("mime_type", "text/csv");
                    values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + File.separator + subFolder);
                    Uri collectionUri = (settings2.storageDeviceFlag == 0)
                            ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                            : MediaStore.Downloads.getContentUri(settings2.externalVolumeNames[settings2.storageDeviceFlag]);

                    String displayName;
                    // Per-photo mode always creates a new record, since no Uri is stored for it.
                    if (mode == 0) {
                        displayName = csvName;
                    } else if (mode == 1) {
                        displayName = dayCsvName;
                    } else {
                        displayName = monthCsvName;
                    }
                    values.put("_display_name", displayName);

                    // insert returns null on failure; that is reported below and nothing is
                    // written.
                    uri = contentResolver.insert(collectionUri, values);

                    // The new Uri and its name are kept in memory and in preferences, so later
                    // photos append to the same file, even after a restart.
                    if (mode == 1 && uri != null) {
                        settings2.csvDayFilename = subFolder + dayCsvName;
                        settings2.csvDayUri = uri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                                .edit()
                                .putString("FileNameA10_CSV_Day_Filename", settings2.csvDayFilename)
                                .putString("FileNameA10_CSV_Day_Uri", settings2.csvDayUri)
                                .commit();
                    } else if (mode == 2 && uri != null) {
                        settings2.csvMonthFilename = subFolder + monthCsvName;
                        settings2.csvMonthUri = uri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                                .edit()
                                .putString("FileNameA10_CSV_Month_Filename", settings2.csvMonthFilename)
                                .putString("FileNameA10_CSV_Month_Uri", settings2.csvMonthUri)
                                .commit();
                    }
                }

                if (uri == null) {
                    Toast.makeText(context, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                } else {
                    // Mode wa appends, so rows accumulate in a reused file and the header goes
                    // only into a new one.
                    os = contentResolver.openOutputStream(uri, "wa");
                    if (os != null) {
                        try {
                            try {
                                if (writeHeader) {
                                    os.write(line12.getBytes(StandardCharsets.UTF_8));
                                }
                                os.write(line13.getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e) {
                                Toast.makeText(context, "[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();
                            }
                        } finally {
                            try {
                                os.flush();
                                os.close();
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        Toast.makeText(context, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Before Q the file is addressed by its path.
                String currentFilePath = "";
                if (mode == 0) {
                    // The parts are joined with no separator, so basePath and subFolder must each
                    // end with one. If the directory does not exist, opening the stream throws and
                    // the exception leaves through sneakyThrow.
                    currentFilePath = basePath + subFolder + csvName;
                } else if (mode == 1) {
                    currentFilePath = basePath + subFolder + dayCsvName;
                } else {
                    currentFilePath = basePath + subFolder + monthCsvName;
                }

                File finalFile = new File(currentFilePath);
                BufferedWriter bw = null;
                try {
                    // An existing file is opened for appending and gets no header; a new file gets
                    // the header first.
                    if (finalFile.exists()) {
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFilePath, true), "UTF-8"));
                    } else {
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFilePath), "UTF-8"));
                        bw.write(line12);
                    }
                    bw.write(line13);
                } finally {
                    if (bw != null) bw.close();
                }

            }
        } catch (Throwable e) {
            // Any Throwable, checked or not, is rethrown unchanged, so callers see the original
            // exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * Appends one row of plain values to the _val file for the photo (CsvMode 0), the day (1) or
     * the month (2). Unlike exportRecord, it writes the numbers from the fields and converts them
     * to feet itself when unitSystem is not 0. It also adds the timestamp in milliseconds and puts
     * the units in the header instead of the cells.
     */
    public void exportCsv(int CsvMode) throws IOException {
        try {
            String contentForWrite = "";
            String column;
            contentForWrite += "\"";
            // The row is built by plain concatenation, with each field closed by quote, comma,
            // quote. With latitude and longitude format and no position, time, address or note,
            // the row is "P0007.jpg" followed by nine empty quoted fields.
            contentForWrite += fileName + "\",\"";

            column = "";
            // In UTM mode the three columns come from coordStrings, or stay empty when the
            // northing text is missing, so the column count still equals the header's.
            if (settings2.coordinateFormat ==6){ //UTM format
                if (overlay.coordStrings[2]!=null && overlay.coordStrings[2].length()>0) {   //If UTM coordinate exists
                    column += overlay.coordStrings[0];
                    column += "\",\"";
                    column += overlay.coordStrings[1];
                    column += "\",\"";
                    column += overlay.coordStrings[2];
                    column += "\",\"";
                }else{
                    column += "\",\"\",\"\",\"";
                }
            }
            else {  //Latitude&Longitude format
                // Coordinate systems 1 and 2 add the two view texts as extra columns before the
                // decimal values. Other systems have no extra columns, in the row or in the
                // header.
                if (settings2.coordinateSystem ==1||settings2.coordinateSystem ==2) {     //If latitude&longitude are in GCJ-02&BD-09 format
                    if (latitudeView.getText().length() > 0) {
                        column += escapeCsv(latitudeView.getText().toString());
                        column += "";
                    }
                    column += "\",\"";
                    if (longitudeView.getText().length() > 0) {
                        column += escapeCsv(longitudeView.getText().toString());
                        column += "";
                    }
                    column += "\",\"";
                }
            }
            // A decimal value is written only when its view has text and the value is not -99999.
            if (latitudeView.getText().length() > 0 && (latitude != -99999)) {
                column += latitude;
                column += "";
            }
            column += "\",\"";
            if (longitudeView.getText().length() > 0 && (longitude != -99999)) {
                column += longitude;
                column += "";
            }
            column += "\",\"";
            if (elevationView.getText().length() > 0 && (elevation != -99999)) {
                if (settings2.unitSystem == 0) {
                    column += elevation;
                } else {
                    // Feet to two decimals: 119.5 m gives 39206.03 before rounding, ending as
                    // 392.06.
                    column += (Double) (Math.round(elevation * 100.0 / 0.3048) / 100.0);
                }
                column += "";
            }
            column += "\",\"";
            if (elevationView.getText().length() > 0 && (altitude != -99999)) {
                if (settings2.unitSystem == 0) {
                    column += altitude;
                } else {
                    column += (Double) (Math.round(altitude * 100.0 / 0.3048) / 100.0);
                }
                column += "";
            }
            column += "\",\"";
            if (accuracyView.getText().length() > 0 && (accuracy != -99999)) {
                if (settings2.unitSystem == 0) {
                    column += accuracy;
                } else {
                    // Accuracy in feet to one decimal: 4.6 m gives 15.1.
                    column += (Double) (Math.round(accuracy * 10.0 / 0.3048) / 10.0);
                }
                column += "";
            }
            column += "\",\"";
            if (timeView.getText().length() > 0) {
                // The milliseconds column holds the same instant the time text was formatted from.
                if (settings2.useGpsTime && fixTimeMillis!=0) {
                    column += fixTimeMillis;
                }else {
                    column += captureTime;
                }
                column += "";
            }
            column += "\",\"";
            if (timeView.getText().length() > 0) {
                column += escapeCsv(timeView.getText().toString());
                column += "";
            }
            column += "\",\"";
            // The first line of the first result, as in exportRecord.
            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);
                String a = address.getAddressLine(0);
                if (a != null) {
                    column += escapeCsv(a);
                    column += "";
                }
            }
            column += "\",\"";
            if (noteInput.getText().length() > 0) {
                column += escapeCsv(noteInput.getText().toString());
                column += "";
            }
            column += "\"\n";
            contentForWrite += column;

            // The header has ten columns for plain latitude and longitude, twelve for coordinate
            // systems 1 and 2, and thirteen for UTM, matching the row above.
            String header = "";
            header += "\"";
            header += resources.getString(R.string.Filename) + "\",\"";
            if (settings2.coordinateFormat ==6){ //UTM format
                header += resources.getString(R.string.UTM_Zone) + "\",\"";
                header += resources.getString(R.string.UTM_Easting) + "\",\"";
                header += resources.getString(R.string.UTM_Northing) + "\",\"";
            }
            else {  //Latitude&Longitude format
                if (settings2.coordinateSystem==1) {     //If latitude&longitude are in GCJ-02 format
                    header += resources.getString(R.string.Latitude) + "(GCJ02)\",\"";
                    header += resources.getString(R.string.Longitude) + "(GCJ02)\",\"";
                }
                else if (settings2.coordinateSystem==2) { //If latitude&longitude are in BD-09 format
                    header += resources.getString(R.string.Latitude) + "(BD09)\",\"";
                    header += resources.getString(R.string.Longitude) + "(BD09)\",\"";
                }
            }
            header += resources.getString(R.string.Latitude) + "\",\"";
            header += resources.getString(R.string.Longitude) + "\",\"";
            if (settings2.unitSystem == 0) {
                header += resources.getString(R.string.Elevation) + " [" + resources.getString(R.string.Unit_meters) + "]\",\"";
                header += resources.getString(R.string.Altitude_WGS) + " [" + resources.getString(R.string.Unit_meters) + "]\",\"";
                header += resources.getString(R.string.Accuracy) + " [" + resources.getString(R.string.Unit_meters) + "]\",\"";
            } else {
                header += resources.getString(R.string.Elevation) + " [" + resources.getString(R.string.Unit_feet) + "]\",\"";
                header += resources.getString(R.string.Altitude_WGS) + " [" + resources.getString(R.string.Unit_feet) + "]\",\"";
                header += resources.getString(R.string.Accuracy) + " [" + resources.getString(R.string.Unit_feet) + "]\",\"";
            }
            header += resources.getString(R.string.Time) + " [Long]\",\"";
            header += resources.getString(R.string.Time) + "\",\"";
            header += resources.getString(R.string.Address) + "\",\"";
            header += resources.getString(R.string.Note) + "\"\n";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.context.getContentResolver();
                Uri checkuri;
                // isReplace ends true only when a stored Uri was found and still exists. Otherwise
                // a new record is created and isWriteNeedHeader makes the header go first.
                boolean isReplace = true;
                boolean isWriteNeedHeader = false;
                checkuri = null;
                // As in exportRecord, the day or month Uri is reused only while the stored name
                // matches this photo's name.
                if (CsvMode == 1 && settings2.dayCsvFileName != null && settings2.dayCsvFileName.equals(subFolder + dayValCsvName)) {
                    checkuri = Uri.parse(settings2.dayCsvUri);
                }
                else if (CsvMode == 2 && settings2.monthCsvFileName != null && settings2.monthCsvFileName.equals(subFolder + monthValCsvName)){
                    checkuri = Uri.parse(settings2.monthCsvUri);
                }
                if (checkuri != null) {
                    // Check if the file exists and is valid.
                    final String[] projection = new String[]{MediaStore.Downloads._ID, MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.SIZE};
                    Uri outputmediauri = null;
                    Cursor cursor = this.context.getContentResolver().query(checkuri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() == 1) { //found
                            outputmediauri = checkuri;
                            isReplace = true;
                        }
                        cursor.close();
                    } else {
                        Toast.makeText(this.context,"Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                    if (outputmediauri == null){
                        isReplace = false;
                    }
                }
                else
                    isReplace = false;
                if (isReplace==false) {// If this is a new file
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
                    values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subFolder);
                    int storageDest = settings2.storageDeviceFlag;
                    Uri location;
                    if(storageDest == 0) {
                        location = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    }
                    else {
                        location = MediaStore.Downloads.getContentUri(settings2.externalVolumeNames[storageDest]);
                    }
                    if (CsvMode == 0) {
                        values.put(MediaStore.Downloads.DISPLAY_NAME, valCsvName);
                    }else if (CsvMode == 1) {
                        values.put(MediaStore.Downloads.DISPLAY_NAME, dayValCsvName);
                    }else {
                        values.put(MediaStore.Downloads.DISPLAY_NAME, monthValCsvName);
                    }
                    // insert may return null; that case is reported just below and nothing is
                    // written.
                    checkuri = resolver.insert(location, values);
                    // The new Uri and name are saved in memory and in preferences, so later
                    // exports append to the same day file, even after a restart. Nothing is
                    // stored when insert returned null.
                    if (CsvMode == 1 && checkuri != null) {
                        settings2.dayCsvFileName = subFolder + dayValCsvName;
                        settings2.dayCsvUri = checkuri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Day_Filename", settings2.dayCsvFileName)
                                .putString("FileNameA10_CSV_Scalar_Day_Uri", settings2.dayCsvUri)
                                .commit();
                    }
                    else if (CsvMode == 2 && checkuri != null) {
                        settings2.monthCsvFileName = subFolder + monthValCsvName;
                        settings2.monthCsvUri = checkuri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Month_Filename", settings2.monthCsvFileName)
                                .putString("FileNameA10_CSV_Scalar_Month_Uri", settings2.monthCsvUri)
                                .commit();
                    }
                    isWriteNeedHeader = true;
                }
                if (checkuri == null) {
                    Toast.makeText(this.context,"[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    // Returns without writing, so a failed insert loses only this row.
                    return;
                }
                // Mode wa appends to the record, after the header when the record is new.
                OutputStream outputStream = resolver.openOutputStream(checkuri, "wa");
                if (outputStream != null) {
                    try {
                        if (isWriteNeedHeader)
                            outputStream.write(header.getBytes(StandardCharsets.UTF_8));
                        outputStream.write(contentForWrite.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        Toast.makeText(this.context,"[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();
                    } finally {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }else {
                    Toast.makeText(this.context,"[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Before Q the path is chosen by CsvMode. An existing file gets the row appended,
                // and a new file gets the header first.
                String filename = (CsvMode==0)?(basePath+subFolder+valCsvName):((CsvMode==1)?(basePath+subFolder + dayValCsvName):(basePath+subFolder + monthValCsvName));

                File file = new File(filename);
                BufferedWriter bw = null;
                try {
                    if (file.exists()) {
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, true), "UTF-8"));
                    } else {
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
                        bw.write(header);
                    }
                    bw.write(contentForWrite);
                } finally {
                    if (bw != null) bw.close();
                }
            }
        } catch (Throwable thrown) {
            // Rethrown unchanged through sneakyThrow, checked exceptions included.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the EXIF tags of the image bytes into the fields; returns false if they cannot be read.
     */
    public final boolean parseExif() {
        // Add the note. An empty note leaves commentText empty, so no earlier image's note is
        // carried over.
        commentText = "";
        // commentText carries the Note label before the text, and writeExifTags passes it in this
        // form.
        if (noteInput.getText().length() > 0) {
            StringBuilder builder = new StringBuilder();
            // Appends the "Note" resource text followed by ": "
            StringHelper.appendResource(resources, com.valtarix.NoteCam.R.string.Note, builder, ": ");
            commentText = builder.append(noteInput.getText()).toString();
        }

        try {
            // Reads from the bytes in memory, so no file is opened here. exifBytes must be set: a
            // null array throws NullPointerException, which is not caught here.
            ByteArrayInputStream stream  = new ByteArrayInputStream(exifBytes);
            ExifInterface   exif = new ExifInterface(stream);

            // getAttribute returns null for a tag the image lacks, so each field holds either the
            // tag's text or null, which writeExifTags and buildExtraText both treat as absent.
            dateTime = exif.getAttribute("DateTime");
            flash = exif.getAttribute("Flash");
            focalLength = exif.getAttribute("FocalLength");
            // Altitude is the only tag gated on the location setting; latitude, longitude and the
            // other GPS tags below are read regardless. If the condition is false, these two
            // fields are not touched, so they keep null on the first call or whatever an earlier
            // call stored. The location is dereferenced only when hasGpsFix is true, because &&
            // short-circuits.
            if ((overlay.hasGpsFix) && (overlay.currentLocation.hasAltitude())) {
                gpsAltitude = exif.getAttribute("GPSAltitude");
                gpsAltitudeRef = exif.getAttribute("GPSAltitudeRef");
            }
            gpsDateStamp = exif.getAttribute("GPSDateStamp");
            gpsLatitude = exif.getAttribute("GPSLatitude");
            gpsLatitudeRef = exif.getAttribute("GPSLatitudeRef");
            gpsLongitude = exif.getAttribute("GPSLongitude");
            gpsLongitudeRef = exif.getAttribute("GPSLongitudeRef");
            gpsProcessingMethod = exif.getAttribute("GPSProcessingMethod");
            gpsTimeStamp = exif.getAttribute("GPSTimeStamp");
            imageLength = exif.getAttribute("ImageLength");
            imageWidth = exif.getAttribute("ImageWidth");
            make = exif.getAttribute("Make");
            model = exif.getAttribute("Model");
            orientation = exif.getAttribute("Orientation");
            whiteBalance = exif.getAttribute("WhiteBalance");

            exposureTime = exif.getAttribute("ExposureTime");
            fNumber = exif.getAttribute("FNumber");
            isoSpeedRatings = exif.getAttribute("ISOSpeedRatings");
            dateTimeDigitized = exif.getAttribute("DateTimeDigitized");
            subSecTime = exif.getAttribute("SubSecTime");
            subSecTimeDigitized = exif.getAttribute("SubSecTimeDigitized");

            subSecTimeOriginal = exif.getAttribute("SubSecTimeOriginal");

            apertureValue = exif.getAttribute("ApertureValue");
            artist = exif.getAttribute("Artist");
            bitsPerSample = exif.getAttribute("BitsPerSample");
            brightnessValue = exif.getAttribute("BrightnessValue");
            cfaPattern = exif.getAttribute("CFAPattern");
            colorSpace = exif.getAttribute("ColorSpace");
            componentsConfiguration = exif.getAttribute("ComponentsConfiguration");
            compressedBitsPerPixel = exif.getAttribute("CompressedBitsPerPixel");
            compression = exif.getAttribute("Compression");
            contrast = exif.getAttribute("Contrast");
            copyright = exif.getAttribute("Copyright");
            customRendered = exif.getAttribute("CustomRendered");
            dateTimeOriginal = exif.getAttribute("DateTimeOriginal");
            deviceSettingDescription = exif.getAttribute("DeviceSettingDescription");
            digitalZoomRatio = exif.getAttribute("DigitalZoomRatio");
            exifVersion = exif.getAttribute("ExifVersion");
            exposureBiasValue = exif.getAttribute("ExposureBiasValue");
            exposureIndex = exif.getAttribute("ExposureIndex");
            exposureMode = exif.getAttribute("ExposureMode");
            exposureProgram = exif.getAttribute("ExposureProgram");
            fileSource = exif.getAttribute("FileSource");
            flashpixVersion = exif.getAttribute("FlashpixVersion");
            flashEnergy = exif.getAttribute("FlashEnergy");
            focalLengthIn35mmFilm = exif.getAttribute("FocalLengthIn35mmFilm");
            focalPlaneResolutionUnit = exif.getAttribute("FocalPlaneResolutionUnit");
            focalPlaneXResolution = exif.getAttribute("FocalPlaneXResolution");
            focalPlaneYResolution = exif.getAttribute("FocalPlaneYResolution");
            gainControl = exif.getAttribute("GainControl");
            gpsAreaInformation = exif.getAttribute("GPSAreaInformation");
            gpsDestBearing = exif.getAttribute("GPSDestBearing");
            gpsDestBearingRef = exif.getAttribute("GPSDestBearingRef");
            gpsDestDistance = exif.getAttribute("GPSDestDistance");
            gpsDestDistanceRef = exif.getAttribute("GPSDestDistanceRef");
            gpsDestLatitude = exif.getAttribute("GPSDestLatitude");
            gpsDestLatitudeRef = exif.getAttribute("GPSDestLatitudeRef");
            gpsDestLongitude = exif.getAttribute("GPSDestLongitude");
            gpsDestLongitudeRef = exif.getAttribute("GPSDestLongitudeRef");
            gpsDifferential = exif.getAttribute("GPSDifferential");
            gpsDop = exif.getAttribute("GPSDOP");
            gpsImgDirection = exif.getAttribute("GPSImgDirection");
            gpsImgDirectionRef = exif.getAttribute("GPSImgDirectionRef");
            gpsMapDatum = exif.getAttribute("GPSMapDatum");
            gpsMeasureMode = exif.getAttribute("GPSMeasureMode");
            gpsSatellites = exif.getAttribute("GPSSatellites");
            gpsSpeed = exif.getAttribute("GPSSpeed");
            gpsSpeedRef = exif.getAttribute("GPSSpeedRef");
            gpsStatus = exif.getAttribute("GPSStatus");
            gpsTrack = exif.getAttribute("GPSTrack");
            gpsTrackRef = exif.getAttribute("GPSTrackRef");
            gpsVersionId = exif.getAttribute("GPSVersionID");

            imageDescription = exif.getAttribute("ImageDescription");
            imageUniqueId = exif.getAttribute("ImageUniqueID");
            interoperabilityIndex = exif.getAttribute("InteroperabilityIndex");
            jpegInterchangeFormat = exif.getAttribute("JPEGInterchangeFormat");
            jpegInterchangeFormatLength = exif.getAttribute("JPEGInterchangeFormatLength");
            lightSource = exif.getAttribute("LightSource");
            makerNote = exif.getAttribute("MakerNote");
            maxApertureValue = exif.getAttribute("MaxApertureValue");
            meteringMode = exif.getAttribute("MeteringMode");
            oecf = exif.getAttribute("OECF");
            photometricInterpretation = exif.getAttribute("PhotometricInterpretation");
            pixelXDimension = exif.getAttribute("PixelXDimension");
            pixelYDimension = exif.getAttribute("PixelYDimension");
            planarConfiguration = exif.getAttribute("PlanarConfiguration");
            primaryChromaticities = exif.getAttribute("PrimaryChromaticities");
            referenceBlackWhite = exif.getAttribute("ReferenceBlackWhite");
            relatedSoundFile = exif.getAttribute("RelatedSoundFile");
            resolutionUnit = exif.getAttribute("ResolutionUnit");
            rowsPerStrip = exif.getAttribute("RowsPerStrip");
            samplesPerPixel = exif.getAttribute("SamplesPerPixel");
            saturation = exif.getAttribute("Saturation");
            sceneCaptureType = exif.getAttribute("SceneCaptureType");
            sceneType = exif.getAttribute("SceneType");
            sensingMethod = exif.getAttribute("SensingMethod");
            sharpness = exif.getAttribute("Sharpness");
            shutterSpeedValue = exif.getAttribute("ShutterSpeedValue");
            software = exif.getAttribute("Software");
            spatialFrequencyResponse = exif.getAttribute("SpatialFrequencyResponse");
            spectralSensitivity = exif.getAttribute("SpectralSensitivity");
            stripByteCounts = exif.getAttribute("StripByteCounts");
            stripOffsets = exif.getAttribute("StripOffsets");
            subjectArea = exif.getAttribute("SubjectArea");
            subjectDistance = exif.getAttribute("SubjectDistance");
            subjectDistanceRange = exif.getAttribute("SubjectDistanceRange");
            subjectLocation = exif.getAttribute("SubjectLocation");
            thumbnailImageLength = exif.getAttribute("ThumbnailImageLength");
            thumbnailImageWidth = exif.getAttribute("ThumbnailImageWidth");
            transferFunction = exif.getAttribute("TransferFunction");
            userComment = exif.getAttribute("UserComment");
            whitePoint = exif.getAttribute("WhitePoint");
            xResolution = exif.getAttribute("XResolution");
            yCbCrCoefficients = exif.getAttribute("YCbCrCoefficients");
            yCbCrPositioning = exif.getAttribute("YCbCrPositioning");
            yCbCrSubSampling = exif.getAttribute("YCbCrSubSampling");
            yResolution = exif.getAttribute("YResolution");

            defaultCropSize = exif.getAttribute("DefaultCropSize");
            dngVersion = exif.getAttribute("DNGVersion");
            newSubfileType = exif.getAttribute("NewSubfileType");

            aspectFrame = exif.getAttribute("AspectFrame");
            previewImageLength = exif.getAttribute("PreviewImageLength");
            previewImageStart = exif.getAttribute("PreviewImageStart");
            thumbnailImage = exif.getAttribute("ThumbnailImage");
            iso = exif.getAttribute("ISO");
            jpgFromRaw = exif.getAttribute("JpgFromRaw");
            sensorBottomBorder = exif.getAttribute("SensorBottomBorder");
            sensorLeftBorder = exif.getAttribute("SensorLeftBorder");
            sensorRightBorder = exif.getAttribute("SensorRightBorder");
            sensorTopBorder = exif.getAttribute("SensorTopBorder");
            subfileType = exif.getAttribute("SubfileType");
            xmp = exif.getAttribute("Xmp");
        }
        catch (IOException e) {
            // Only the ExifInterface constructor can throw IOException here, and it runs before
            // any field is assigned, so a false result means every tag field still holds its
            // earlier value.
            return false;
        }
        return true;
    }

    /**
     * Decodes exifBytes, optionally rotates it, and draws the crosshair, text box and watermark.
     * It then saves a JPEG, builds a bordered square thumbnail and frees the bitmaps. exifBytes
     * must hold decodable image bytes, because a null result from decodeByteArray fails at
     * getWidth. Any Throwable is passed to sneakyThrow and the result is thrown.
     */
    public void drawOverlay() {
        try {
            // Copies are made so that the size changes below leave the overlay's own paints
            // untouched.
            Paint textPaint = new Paint(this.overlay.mainTextPaint);

            // text_size is textScale times fontSize; for example, 1.5 times 20 gives 30.
            float text_size = (float) (this.overlay.textScale * this.settings2.fontSize);
            textPaint.setTextSize(text_size);
            Paint outlinePaint = new Paint(this.overlay.outlinePaint);
            outlinePaint.setTextSize((float) (this.overlay.textScale * this.settings2.fontSize));
            Paint backgroundPaint = new Paint(this.overlay.secondaryPaint);
            Paint watermarkPaint = new Paint();
            watermarkPaint.setAntiAlias(true);
            watermarkPaint.setColor(-45056);
            // The watermark uses fontSize times 1.2, truncated to a whole number, so 25 gives 30.
            // It is bold sans serif, skewed, with a shadow radius of one tenth of fontSize.
            watermarkPaint.setTextSize((float) ((int) (((double) this.settings2.fontSize) * 1.2d)));
            watermarkPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
            watermarkPaint.setTextSkewX(-0.25f);
            watermarkPaint.setShadowLayer((float) (((double) this.settings2.fontSize) * 0.1d), 0.0f, 0.0f, -16776961);
            Paint redPaint = new Paint();
            redPaint.setAntiAlias(true);
            redPaint.setColor(-65536);
            Paint yellowPaint = new Paint();
            yellowPaint.setAntiAlias(true);
            yellowPaint.setColor(-256);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(this.exifBytes, 0, this.exifBytes.length);
            this.bitmap_src = decodeByteArray;
            this.newWidth = decodeByteArray.getWidth();
            this.newHeight = this.bitmap_src.getHeight();
            // The pixels are turned only with rotationBugFix set and a non-zero rotation. A 90
            // degree turn swaps width and height, so both are read again.
            if (this.settings2.rotationBugFix && this.settings.rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) this.settings.rotation);
                this.bitmap_src = Bitmap.createBitmap(this.bitmap_src, 0, 0, this.newWidth, this.newHeight, matrix, true);
                this.newWidth = this.bitmap_src.getWidth();
                this.newHeight = this.bitmap_src.getHeight();
            }
            // A new bitmap in the source's pixel config; the source is copied onto it and the
            // stamp is drawn over it.
            this.bitmap_dst = Bitmap.createBitmap(this.newWidth, this.newHeight, this.bitmap_src.getConfig());
            Canvas canvas = new Canvas(this.bitmap_dst);
            canvas.drawBitmap(this.bitmap_src, 0.0f, 0.0f, null);
            // Crosshair in the middle of the picture: a yellow cross with a thinner red cross on top
            if (this.settings2.crosshairSize > 0) {
                // The crosshair scales with the longer side. crosshairSize 1 to 6 gives a scale of
                // 0.25 to 1.5, 7 to 10 gives 2 to 5, and any other positive value gives 1. On a
                // 4000 by 3000 picture with size 4, the scale is 1.0, so the arms are 100 and the
                // inner length is 80.
                int max = Math.max(this.newWidth, this.newHeight);
                float scale = 1.0f;
                if (this.settings2.crosshairSize >= 1 && this.settings2.crosshairSize <= 6) {
                    scale = 0.25f * ((float) this.settings2.crosshairSize);
                } else if (this.settings2.crosshairSize >= 7 && this.settings2.crosshairSize <= 10) {
                    scale = ((float) (this.settings2.crosshairSize - 5)) * 1.0f;
                }
                double crossLength = (double) (((float) max) * scale);
                int armLength = (int) (crossLength * 0.025d);
                int innerLength = (int) (crossLength * 0.02d);
                // Small results are raised to a minimum of 24 for the arms and 16 for the inner
                // bars, so the cross stays visible on small pictures.
                if (armLength < 24) {
                    innerLength = 16;
                    armLength = 24;
                }
                // Each yellow bar is armLength long and a quarter of it thick, centered on the
                // picture; with arms of 100, a bar spans 100 by 24.
                canvas.drawRect((float) ((this.newWidth / 2) - (armLength / 2)), (float) ((this.newHeight / 2) - (armLength / 8)), (float) ((this.newWidth / 2) + (armLength / 2)), (float) (this.newHeight / 2 + (armLength / 8)), yellowPaint);
                canvas.drawRect((float) ((this.newWidth / 2) - (armLength / 8)), (float) ((this.newHeight / 2) - (armLength / 2)), (float) ((this.newWidth / 2) + (armLength / 8)), (float) ((this.newHeight / 2) + (armLength / 2)), yellowPaint);
                // The red bars are 0.96 of the arm length long and a quarter of innerLength thick,
                // so they lie within the yellow ones; with arms of 100 and an inner length of 80,
                // they span 96 by 20.
                int innerLeft = (this.newWidth / 2) - ((int) (((double) armLength) * 0.48d));
                int innerRight = (this.newWidth / 2) + ((int) (((double) armLength) * 0.48d));
                int innerTop = (this.newHeight / 2) - (innerLength / 8);
                int innerBottom = (this.newHeight / 2) + (innerLength / 8);
                canvas.drawRect((float) innerLeft, (float) innerTop, (float) innerRight, (float) innerBottom, redPaint);
                canvas.drawRect((float) ((this.newWidth / 2) - (innerLength / 8)), (float) ((this.newHeight / 2) - ((int) (((double) armLength) * 0.48d))), (float) ((this.newWidth / 2) + (innerLength / 8)), (float) ((this.newHeight / 2) + ((int) (((double) armLength) * 0.48d))), redPaint);
            }
            // Every visible field reserves one line, and time reserves extraLineIndex + 1 lines. The
            // drawing blocks below must follow this count exactly, field for field, because each
            // one decrements lines before it draws. When the count runs out, the last line drawn
            // lands at lines = 0.
            int lines = ((this.settings2.showLatitude && this.latitudeView.getText().length() > 0) ? 1 : 0) + ((this.settings2.showLongitude && this.longitudeView.getText().length() > 0) ? 1 : 0) + ((this.settings2.showAltitude && this.elevationView.getText().length() > 0) ? 1 : 0) + ((this.settings2.showAccuracy && this.accuracyView.getText().length() > 0) ? 1 : 0) + ((this.settings2.showSaveTime && this.timeView.getText().length() > 0) ? this.extraLineIndex + 1 : 0);
            // A non-zero noteLineCount reserves exactly that many lines; 0 reserves one line per
            // note line, at most three.
            if (this.settings2.showComment && this.noteInput.getText().length() > 0) {
                if (this.settings2.noteLineCount != 0) {
                    lines += this.settings2.noteLineCount;
                } else {
                    String[] noteLines = this.noteInput.getText().toString().split("\n");
                    if (noteLines.length >= 3) {
                        lines += 3;
                    } else {
                        lines += noteLines.length;
                    }
                }
            }
            // The width grows with backgroundWidth + 1, so 0 still gives a box. Each step is 13.5 *
            // text_size with GPS time and 12 * text_size without it. For example, text_size 40 and
            // backgroundWidth 9 give 490 px, or 550 px with GPS time.
            float box_width = this.settings2.useGpsTime ? (float) ((((double) text_size) * 13.5d * ((double) (this.settings2.backgroundWidth + 1))) * 0.1d + 10.0d) : (float) (((double) (12.0f * text_size * ((float) (this.settings2.backgroundWidth + 1)))) * 0.1d + 10.0d);
            // Each line takes text_size + 3 pixels, plus 8 pixels of padding, so five lines at
            // size 40 give 223 pixels.
            float box_height = ((float) lines) * (text_size + 3.0f) + 8.0f;
            float text_y;
            float text_x;
            // Positions 0-2 top, 3-5 middle, 6-8 bottom; each row left, center, right
            switch (this.settings2.textPosition) {
                // text_y is the bottom edge of the box. Top positions place it box_height + 8
                // down, middle ones center the box vertically, and bottom ones put it 5 pixels
                // above the picture's bottom. Position 6 and unknown values take the default,
                // bottom left.
                case 0:
                    text_x = 8.0f;
                    text_y = box_height + 8.0f;
                    break;
                case 1:
                    text_x = (((float) this.newWidth) - box_width) / 2.0f;
                    text_y = box_height + 8.0f;
                    break;
                case 2:
                    text_x = ((float) (this.newWidth - 8)) - box_width;
                    text_y = box_height + 8.0f;
                    break;
                case 3:
                    text_x = 8.0f;
                    text_y = (((float) this.newHeight) + box_height) / 2.0f;
                    break;
                case 4:
                    text_x = (((float) this.newWidth) - box_width) / 2.0f;
                    text_y = (((float) this.newHeight) + box_height) / 2.0f;
                    break;
                case 5:
                    text_x = ((float) (this.newWidth - 8)) - box_width;
                    text_y = (((float) this.newHeight) + box_height) / 2.0f;
                    break;
                case 7:
                    text_x = (((float) this.newWidth) - box_width) / 2.0f;
                    text_y = (float) (this.newHeight - 5);
                    break;
                case 8:
                    text_x = ((float) (this.newWidth - 8)) - box_width;
                    text_y = (float) (this.newHeight - 5);
                    break;
                default:
                    text_x = 8.0f;
                    text_y = (float) (this.newHeight - 5);
                    break;
            }
            // text_x is held at 8 or more and text_y at most 5 above the bottom. A box larger than
            // the picture can still run past its right or top edge.
            if (((float) 8) > text_x) {
                text_x = 8.0f;
            }
            if (text_y > ((float) this.newHeight) - ((float) 5)) {
                text_y = ((float) this.newHeight) - ((float) 5);
            }
            // The box spans box_height up from text_y, and all text below is drawn inside it.
            canvas.drawRect(text_x, text_y - box_height, text_x + box_width, text_y, backgroundPaint);
            // Each entry first decrements lines and then draws at text_y - (lines * (text_size +
            // 3) + 10), so the first entry is the highest. With text_y 1000, text_size 40 and
            // three lines, the entries land at 904, 947 and 990.
            if (this.settings2.showLatitude && this.latitudeView.getText().length() > 0) {
                lines--;
                if (this.settings2.coordinateFormat == 6) {
                    // The outline is drawn first so that the fill drawn with textPaint lies on top
                    // of it; textOutline 0 skips the outline.
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.UTM_Zone_s) + ": " + this.latitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.UTM_Zone_s) + ": " + this.latitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Latitude_s) + ": " + this.latitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Latitude_s) + ": " + this.latitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings2.showLongitude && this.longitudeView.getText().length() > 0) {
                lines--;
                if (this.settings2.coordinateFormat == 6) {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.UTM_LatLon_s) + " " + this.longitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.UTM_LatLon_s) + " " + this.longitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Longitude_s) + ": " + this.longitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Longitude_s) + ": " + this.longitudeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings2.showAltitude && this.elevationView.getText().length() > 0) {
                lines--;
                // -99999.0 marks a missing elevation, so the GPS altitude is shown instead
                if (this.settings2.unitSystem == 0) {
                    // Only the label and the unit suffix depend on altitude and unitSystem. The
                    // number is the text of elevationView as it stands. Any unitSystem other than 0
                    // uses feet.
                    if (this.elevation != -99999.0d) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else if (this.elevation != -99999.0d) {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.elevationView.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings2.showAccuracy && this.accuracyView.getText().length() > 0) {
                lines--;
                if (this.settings2.unitSystem == 0) {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.accuracyView.getText() + this.resources.getString(R.string.Unit_meters), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.accuracyView.getText() + this.resources.getString(R.string.Unit_meters), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.accuracyView.getText() + this.resources.getString(R.string.Unit_feet), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.accuracyView.getText() + this.resources.getString(R.string.Unit_feet), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            // The time blocks step lines down once more for each extra line they draw, using up
            // the extraLineIndex + 1 lines reserved for them.
            if (this.settings2.showSaveTime && this.timeView.getText().length() > 0) {
                lines--;
                // extraLineIndex 0 draws timeView on one line. Value 1 draws two lines from presetLabels[0] and
                // presetLabels[1]. Any other value draws three lines from presetLabels[0], presetLabels[1] and
                // presetLabels[2]. This matches the extraLineIndex + 1 lines reserved above.
                if (this.extraLineIndex == 0) {
                    // The GPS label needs both useGpsTime and a non-zero fixTimeMillis. Without a
                    // fix, the time is labeled as plain time.
                    if (this.settings2.useGpsTime && this.fixTimeMillis != 0) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.timeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.timeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.timeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.timeView.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else if (this.extraLineIndex == 1) {
                    // With timeSeparator 3, presetLabels holds the date and time. Otherwise it holds the
                    // time and the timezone.
                    if (this.settings2.timeSeparator == 3) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        lines--;
                        if (this.settings2.useGpsTime && this.fixTimeMillis != 0) {
                            if (this.settings2.textOutline > 0) {
                                canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                            }
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        } else {
                            if (this.settings2.textOutline > 0) {
                                canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                            }
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        }
                    } else if (this.settings2.useGpsTime && this.fixTimeMillis != 0) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        lines--;
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        lines--;
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else {
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.presetLabels[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    lines--;
                    if (this.settings2.useGpsTime && this.fixTimeMillis != 0) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.presetLabels[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                    lines--;
                    if (this.settings2.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.presetLabels[2], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.presetLabels[2], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            // The note uses the lines left over after the other fields.
            if (this.settings2.showComment && this.noteInput.getText().length() > 0) {
                lines--;
                // noteLineCount 1 draws the whole note text in a single drawText call, line breaks
                // included.
                if (this.settings2.noteLineCount == 1) {
                    if (this.settings2.showNoteLabel) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + this.noteInput.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + this.noteInput.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText("" + this.noteInput.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText("" + this.noteInput.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else {
                    // A note that is exactly the number 3.1415926535 is shown as the pi sign
                    String[] noteLines = this.noteInput.getText().toString().equals(String.valueOf(3.1415926535d)) ? "\u03c0".split("\n") : this.noteInput.getText().toString().split("\n");
                    if (this.settings2.showNoteLabel) {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings2.textOutline > 0) {
                            canvas.drawText(noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                    // Each further note line steps down one line while reserved lines remain.
                    for (int lineIndex = 1; lineIndex < noteLines.length; lineIndex++) {
                        lines--;
                        // When lines reaches 0, this is the last reserved line. A five-line note
                        // with three lines reserved draws its first two lines separately and then
                        // lines three to five together.
                        if (lines > 0) {
                            if (this.settings2.showNoteLabel) {
                                if (this.settings2.textOutline > 0) {
                                    canvas.drawText(" " + noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                                }
                                canvas.drawText(" " + noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                            } else {
                                if (this.settings2.textOutline > 0) {
                                    canvas.drawText(noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                                }
                                canvas.drawText(noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                            }
                        } else {
                            // Out of reserved lines: the remaining note lines are joined into the last one
                            String rest = "";
                            if (this.settings2.showNoteLabel) {
                                rest = " ";
                            }
                            while (lineIndex < noteLines.length) {
                                rest = rest + noteLines[lineIndex] + " ";
                                lineIndex++;
                            }
                            if (this.settings2.textOutline > 0) {
                                canvas.drawText(rest, text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                            }
                            canvas.drawText(rest, text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        }
                    }
                }
            }
            // The watermark is drawn on every photo, fontSize times 13 from the right edge and
            // half of fontSize above the bottom.
            canvas.drawText("Powered by NoteCam", (float) (this.newWidth - (this.settings2.fontSize * 13)), (float) (this.newHeight - (this.settings2.fontSize / 2)), watermarkPaint);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // photoQuality is the JPEG quality passed to compress. The whole JPEG is held in
            // memory before it is written.
            this.bitmap_dst.compress(Bitmap.CompressFormat.JPEG, this.settings2.photoQuality, byteArrayOutputStream);
            // From API 29 the picture goes through MediaStore into DCIM/subFolder. storageDeviceFlag 0
            // uses the primary external volume, and any other index uses that entry of
            // externalVolumeNames as the volume name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = this.context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // On Q the stamped photo gets its own record, named fileName, in DCIM/subFolder.
                contentValues.put("_display_name", this.fileName);
                contentValues.put("mime_type", "image/jpeg");
                contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + this.subFolder);
                OutputStream outputStream = null;
                Uri imageUri = null;
                try {
                    imageUri = contentResolver.insert(this.settings2.storageDeviceFlag == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.getContentUri(this.settings2.externalVolumeNames[this.settings2.storageDeviceFlag]), contentValues);
                    if (imageUri == null) {
                        // A null insert only shows a toast. imageUri stays null, so no tags are
                        // written and lastPhotoPath keeps its previous value.
                        Toast.makeText(this.context, "Failed to create new MediaStore record. [Com]", 1).show();
                    } else {
                        outputStream = contentResolver.openOutputStream(imageUri, "w");
                        if (outputStream == null) {
                            Toast.makeText(this.context, "Failed to get output stream. [Com]", 1).show();
                        } else {
                            try {
                                outputStream.write(byteArrayOutputStream.toByteArray());
                                // lastPhotoPath holds the content URI string here. On older APIs
                                // it holds a file path.
                                this.settings2.lastPhotoPath = imageUri.toString();
                            } catch (IOException e) {
                                Toast.makeText(this.context, "Error in Stream.write. [Com]", 0).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    if (imageUri != null) {
                        // An IOException after the insert removes the record, so no empty image
                        // entry remains.
                        contentResolver.delete(imageUri, null, null);
                    }
                    Toast.makeText(this.context, "Error #15 [Com]", 0).show();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Runs after the finally block above has closed the stream. writeExifTags opens
                // the record again by its Uri, and only when parsing succeeded.
                if (this.adShown && imageUri != null) {
                    writeExifTags((String) null, imageUri);
                }
            } else {
                try {
                    // basePath, subFolder and fileName are joined with no separator, so basePath and
                    // subFolder must already end with one.
                    FileOutputStream fileOutputStream = new FileOutputStream(this.basePath + this.subFolder + this.fileName);
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    fileOutputStream.close();
                } catch (IOException e) {
                }
                // Set even when the write above failed, and then used as the file that
                // writeExifTags opens.
                this.settings2.lastPhotoPath = this.basePath + this.subFolder + this.fileName;
                if (this.adShown) {
                    writeExifTags(this.settings2.lastPhotoPath, (Uri) null);
                }
            }
            // Square thumbnail cut from the middle of the annotated picture
            float widthScale = ((float) ((int) (this.settings2.displayScale * 50.0f))) / ((float) this.newWidth);
            float heightScale = ((float) ((int) (this.settings2.displayScale * 50.0f))) / ((float) this.newHeight);
            Matrix thumbMatrix = new Matrix();
            int cropX;
            int cropY;
            int cropWidth;
            int cropHeight;
            // A widthScale at least as large as heightScale means a portrait or square picture,
            // which is cropped at top and bottom.
            if (widthScale >= heightScale) {
                thumbMatrix.postScale(widthScale, widthScale);
                cropWidth = this.newWidth;
                cropY = (this.newHeight - this.newWidth) / 2;
                cropHeight = this.newHeight - (cropY * 2);
                cropX = 0;
            } else {
                thumbMatrix.postScale(heightScale, heightScale);
                cropHeight = this.newHeight;
                cropX = (this.newWidth - this.newHeight) / 2;
                cropY = 0;
                cropWidth = this.newWidth - (cropX * 2);
            }
            Bitmap thumbnail = Bitmap.createBitmap(this.bitmap_dst, cropX, cropY, cropWidth, cropHeight, thumbMatrix, true);
            Canvas thumbCanvas = new Canvas(thumbnail);
            // From here on, newWidth and newHeight hold the thumbnail size, which the border uses.
            this.newWidth = thumbnail.getWidth();
            this.newHeight = thumbnail.getHeight();
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(false);
            borderPaint.setColor(-1996488705);
            // The border runs along all four edges and is displayScale pixels wide.
            borderPaint.setStrokeWidth(this.settings2.displayScale);
            thumbCanvas.drawLine(0.0f, 0.0f, (float) this.newWidth, 0.0f, borderPaint);
            thumbCanvas.drawLine((float) this.newWidth, 0.0f, (float) this.newWidth, (float) this.newHeight, borderPaint);
            thumbCanvas.drawLine(0.0f, (float) this.newHeight, (float) this.newWidth, (float) this.newHeight, borderPaint);
            thumbCanvas.drawLine(0.0f, 0.0f, 0.0f, (float) this.newHeight, borderPaint);
            thumbCanvas.setBitmap(thumbnail);
            // The PNG is written only with showThumbnail set, but the thumbnail bitmap is built
            // either way and then recycled.
            if (this.settings2.showThumbnail) {
                ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
                // PNG is lossless, so photoQuality has no effect on this output. The thumbnail is
                // written to thumbnailPath as a plain file on every API level.
                thumbnail.compress(Bitmap.CompressFormat.PNG, this.settings2.photoQuality, thumbnailStream);
                try {
                    FileOutputStream thumbnailFile = new FileOutputStream(this.thumbnailPath);
                    thumbnailFile.write(thumbnailStream.toByteArray());
                    thumbnailFile.close();
                } catch (IOException e) {
                }
            }
            // All three bitmaps are released here. The fields keep referring to recycled bitmaps
            // until the next call.
            this.bitmap_src.recycle();
            this.bitmap_dst.recycle();
            thumbnail.recycle();
            // Clearing exifBytes means a second call fails at exifBytes.length unless new image
            // bytes are set first.
            this.exifBytes = null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds a plain-text block for the photo. It writes the block to the photo's own TXT file
     * (fileIndex 0) or appends it to the day (1) or month (2) file. Each line is a label and a
     * value taken from the views, so units and formats match what the dialog showed. The block
     * ends with an empty line that separates photos.
     */
    public void saveTextNote(int fileIndex) throws IOException {
        try {
            String csvString = "";
            // Each block starts with a square mark, a space and the photo name, for example the
            // mark followed by P0007.jpg.
            csvString += ("\u25A0 ") + fileName + "\n";

            // -99999 marks a coordinate that is not available
            if (settings2.coordinateFormat == 6) {
                // In UTM mode the zone line holds both view texts, followed by the decimal
                // latitude and longitude when they are known.
                if ((latitudeView.getText().length() > 0) && (longitudeView.getText().length() > 0)) {
                    csvString += resources.getString(R.string.UTM_Zone_s) + ": " + latitudeView.getText() + " " + longitudeView.getText() + "\n";
                    if (latitude != -99999) { csvString += resources.getString(R.string.Latitude) + ": " + latitude + "\n"; }
                    if (longitude != -99999) { csvString += resources.getString(R.string.Longitude) + ": " + longitude + "\n"; }
                }
            } else {
                // Coordinate systems 1 and 2 list the view texts with their system tag and then
                // the decimal position, and only when both views have text. Other systems list
                // just the two view texts.
                switch (settings2.coordinateSystem) {
                    default:
                        if (latitudeView.getText().length() > 0) {
                            csvString += resources.getString(R.string.Latitude) + ": " + latitudeView.getText() + "\n";
                        }
                        if (longitudeView.getText().length() > 0) {
                            csvString += resources.getString(R.string.Longitude) + ": " + longitudeView.getText() + "\n";
                        }
                        break;
                    case 1:
                        if ((latitudeView.getText().length() > 0) && (longitudeView.getText().length() > 0)) {
                            csvString += resources.getString(R.string.Latitude) + "(GCJ02): " + latitudeView.getText() + "\n";
                            csvString += resources.getString(R.string.Longitude) + "(GCJ02): " + longitudeView.getText() + "\n";
                            if (latitude != -99999) { csvString += resources.getString(R.string.Latitude) + ": " + latitude + "\n"; }
                            if (longitude != -99999) { csvString += resources.getString(R.string.Longitude) + ": " + longitude + "\n"; }
                        }
                        break;
                    case 2:
                        if ((latitudeView.getText().length() > 0) && (longitudeView.getText().length() > 0)) {
                            csvString += resources.getString(R.string.Latitude) + "(BD09): " + latitudeView.getText() + "\n";
                            csvString += resources.getString(R.string.Longitude) + "(BD09): " + longitudeView.getText() + "\n";
                            if (latitude != -99999) { csvString += resources.getString(R.string.Latitude) + ": " + latitude + "\n"; }
                            if (longitude != -99999) { csvString += resources.getString(R.string.Longitude) + ": " + longitude + "\n"; }
                        }
                        break;
                }
            }

            if (elevationView.getText().length() > 0) {
                if (settings2.unitSystem == 0) {
                    // The elevation line is written only when overlay.geoidHeight is above -200.
                    // The WGS altitude is written whenever the elevation view has text, even if
                    // that line is skipped.
                    if (overlay.geoidHeight > -200) {
                        csvString += resources.getString(R.string.Elevation) + ": " + elevationView.getText() + " " + resources.getString(R.string.Unit_meters) + "\n";
                    }
                    csvString += resources.getString(R.string.Altitude_WGS) + ": " + altitude + " " + resources.getString(R.string.Unit_meters) + "\n";
                } else {
                    if (overlay.geoidHeight > -200) {
                        csvString += resources.getString(R.string.Elevation) + ": " + elevationView.getText() + " " + resources.getString(R.string.Unit_feet) + "\n";
                    }
                    // Feet to two decimals, as in exportRecord: 100.0 m gives 328.08.
                    csvString += resources.getString(R.string.Altitude_WGS) + ": " + ((double) Math.round(altitude * 100 / 0.3048) / 100) + " " + resources.getString(R.string.Unit_feet) + "\n";
                }
            }
            if (accuracyView.getText().length() > 0) {
                if (settings2.unitSystem == 0) {
                    csvString += resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " " + resources.getString(R.string.Unit_meters) + "\n";
                } else {
                    csvString += resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " " + resources.getString(R.string.Unit_feet) + "\n";
                }
            }
            if (timeView.getText().length() > 0) {
                csvString += resources.getString(R.string.Time) + ": " + timeView.getText() + "\n";
            }
            if (addresses != null) {
                if (!addresses.isEmpty()) {
                    String addrLine0 = addresses.get(0).getAddressLine(0);
                    if (addrLine0 != null) { csvString += resources.getString(R.string.Address) + ": " + addrLine0 + "\n"; }
                }
            }
            if (noteInput.getText().length() > 0) {
                csvString += resources.getString(R.string.Note) + ": " + noteInput.getText() + "\n";
            }

            // The EXIF block is added only when parseExif succeeded for this capture.
            if (adShown) {
                String extra = buildExtraText();
                if (extra != "") {
                    csvString += extra;
                }
            }

            // Closes the block with an empty line, so appended blocks stay apart.
            csvString += "\n";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();

                // Reuse the record of the daily or monthly file written last, if it still exists
                Uri contentUri = null;
                // The day or month record is reused only while its remembered name matches.
                // Otherwise, or when its query does not return exactly one row, a new record is
                // inserted.
                if ((fileIndex == 1) && (settings2.lastDayTextPath != null) && (settings2.lastDayTextPath.equals(subFolder + dayTextFileName))) {
                    contentUri = Uri.parse(settings2.lastDayTextUri);
                } else if ((fileIndex == 2) && (settings2.lastMonthTextPath != null) && (settings2.lastMonthTextPath.equals(subFolder + monthTextFileName))) {
                    contentUri = Uri.parse(settings2.lastMonthTextUri);
                }
                if (contentUri != null) {
                    Cursor returnCursor = contentResolver.query(contentUri, new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE }, null, null, null);
                    if (returnCursor != null) {
                        if (returnCursor.getCount() != 1) {
                            contentUri = null;
                        }
                        returnCursor.close();
                    } else {
                        contentUri = null;
                        Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }

                if (contentUri == null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subFolder);
                    Uri collection = null;
                    if (settings2.storageDeviceFlag == 0) {
                        collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    } else {
                        // Index 0 means the primary external volume; other indexes pick a named
                        // volume from externalVolumeNames.
                        collection = MediaStore.Downloads.getContentUri(settings2.externalVolumeNames[settings2.storageDeviceFlag]);
                    }
                    if (fileIndex == 0) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, textFileName);
                    } else {
                        // Day and month files take the date-based names.
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, (fileIndex == 1) ? (dayTextFileName) : (monthTextFileName));
                    }
                    contentUri = contentResolver.insert(collection, values);
                    // Nothing is stored when insert returned null.
                    if (fileIndex == 1 && contentUri != null) {
                        // Remembered in memory and in preferences, so the next photo of the day
                        // finds this record.
                        settings2.lastDayTextPath = subFolder + dayTextFileName;
                        settings2.lastDayTextUri = contentUri.toString();
                        SharedPreferences f_pref = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
                        f_pref.edit().putString("FileNameA10_TXT_Day_Filename", settings2.lastDayTextPath)
                                .putString("FileNameA10_TXT_Day_Uri", settings2.lastDayTextUri).commit();
                    } else if (fileIndex == 2 && contentUri != null) {
                        settings2.lastMonthTextPath = subFolder + monthTextFileName;
                        settings2.lastMonthTextUri = contentUri.toString();
                        SharedPreferences f_pref = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
                        f_pref.edit().putString("FileNameA10_TXT_Month_Filename", settings2.lastMonthTextPath)
                                .putString("FileNameA10_TXT_Month_Uri", settings2.lastMonthTextUri).commit();
                    }
                }
                OutputStream outputStream = null;
                if (contentUri == null) {
                    Toast.makeText(context, "[TXT] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                } else {
                    // Opens in mode wa, which appends, so a reused day or month file keeps its
                    // earlier blocks.
                    outputStream = contentResolver.openOutputStream(contentUri, "wa");
                    if (outputStream != null) {
                        try {
                            outputStream.write(csvString.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException ioe) {
                            Toast.makeText(context, "[TXT] Error in OutputStream.write", Toast.LENGTH_SHORT).show();
                        } finally {
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        // Returns after the write attempt; a write error is only reported as a
                        // toast.
                        return;
                    } else {
                        Toast.makeText(context, "[TXT] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                BufferedWriter out = null;
                if (fileIndex == 0) {
                    // The per-photo file is created or overwritten, while day and month files are
                    // opened for appending. None of the three gets a header.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basePath + subFolder + textFileName), "UTF-8"));
                } else if (fileIndex == 1) {
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basePath + subFolder + dayTextFileName, true), "UTF-8"));
                } else {
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basePath + subFolder + monthTextFileName, true), "UTF-8"));
                }
                try {
                    out.write(csvString);
                } finally {
                    out.close();
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked ones included, leaves through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes exifBytes unchanged as a JPEG named altFileName, under DCIM/subFolder on Q and
     * later or under basePath plus subFolder before that.
     */
    public void saveImage() {
        try {
            Uri contentUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, altFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + subFolder);
                Uri collection = null;
                if (settings2.storageDeviceFlag == 0) {
                    collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    collection = MediaStore.Images.Media.getContentUri(settings2.externalVolumeNames[settings2.storageDeviceFlag]);
                }
                OutputStream os = null;
                try {
                    contentUri = contentResolver.insert(collection, values);
                    if (contentUri == null) {
                        Toast.makeText(context, "Failed to create new MediaStore record. [Orig.]", Toast.LENGTH_LONG).show();
                    } else {
                        os = contentResolver.openOutputStream(contentUri, "w");
                        if (os == null) {
                            Toast.makeText(context, "Failed to get output stream. [Orig.]", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // The bytes go out unchanged, with the capture's own EXIF data and
                                // without the stamp.
                                os.write(exifBytes);
                            } catch (IOException e) {
                                // A partly written image record is removed, as below.
                                contentResolver.delete(contentUri, null, null);
                                Toast.makeText(context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed write is caught by the inner handler, which removes the record
                    // itself. This removal covers failures such as opening the stream, so that no
                    // empty image record stays in the MediaStore.
                    if (contentUri != null) {
                        contentResolver.delete(contentUri, null, null); // if we were unable to create the file, clean up the original MediaStore record
                    }
                    Toast.makeText(context, "Error 15 [Orig.]", Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                // Before Q a failed write is reported as on Q, and the file is closed either way.
                try (FileOutputStream fos = new FileOutputStream(basePath + subFolder + altFileName)) {
                    // basePath, subFolder and altFileName were joined with no separator; the
                    // try-with-resources block closes the stream either way.
                    fos.write(exifBytes);
                } catch (IOException e) {
                    Toast.makeText(context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds the spinner list in this order: a geocoder label, then two composed address entries
     * when enough parts are known, then every distinct address line of the results, then the
     * history label and up to 10 or 30 past notes. addressCount counts the address entries so that
     * the listener can find the history label.
     */
    public void populateAddressSpinner() {
        // Reset on every call, because it is incremented once for each address entry added below.
        addressCount = 0;  //Just to be safe, initialize global variable.
        List<String> addressList = new ArrayList<>();
        if (addresses != null) {
            if (!addresses.isEmpty()) {
                // The label is added only when there is at least one result, which places the
                // history label at index addressCount + 1.
                String label = "[" + resources.getString(R.string.Address_Geocoder) + "]";
                addressList.add(label);
                Address addr0 = addresses.get(0);
                if (addr0.getCountryName() != null) {
                    // A composed entry needs the country and at least one of admin area, locality,
                    // thoroughfare or feature name.
                    if ((addr0.getAdminArea() != null) || (addr0.getLocality() != null) || (addr0.getThoroughfare() != null) || (addr0.getFeatureName() != null)) {
                        // lineAdded decides whether a line break comes before the next part, so no
                        // entry starts with an empty line.
                        String s0 = "";  //Don't set to null.
                        boolean lineAdded = false;
                        if (addr0.getFeatureName() != null) {
                            s0 += addr0.getFeatureName();
                            lineAdded = true;
                        }
                        if (addr0.getThoroughfare() != null) {
                            if (lineAdded) {
                                s0 += "\n";
                            } else {
                                lineAdded = true;
                            }
                            s0 += addr0.getThoroughfare();
                        }
                        if (addr0.getLocality() != null) {
                            if (lineAdded) {
                                s0 += "\n";
                            } else {
                                lineAdded = true;
                            }
                            s0 += addr0.getLocality();
                            if (addr0.getPostalCode() != null) {
                                s0 += " " + addr0.getPostalCode();
                            }
                        }
                        if (addr0.getAdminArea() != null) {
                            if (lineAdded) {
                                s0 += "\n";
                            }
                            s0 += addr0.getAdminArea();
                        }
                        // The first entry runs from the feature name down to the country, one part
                        // per line, with the postal code after the locality.
                        addressList.add(s0 += "\n" + addr0.getCountryName());
                        addressCount++;

                        // Same parts again, from the country down to the feature name
                        if (addr0.getPostalCode() != null) {
                            // The second entry reverses that order: postal code and country first,
                            // then admin area, locality, thoroughfare and feature name.
                            s0 = addr0.getPostalCode() + " " + addr0.getCountryName();
                        } else {
                            s0 = addr0.getCountryName();
                        }
                        if (addr0.getAdminArea() != null) {
                            s0 += "\n" + addr0.getAdminArea();
                        }
                        if (addr0.getLocality() != null) {
                            s0 += "\n" + addr0.getLocality();
                        }
                        if (addr0.getThoroughfare() != null) {
                            s0 += "\n" + addr0.getThoroughfare();
                        }
                        if (addr0.getFeatureName() != null) {
                            s0 += "\n" + addr0.getFeatureName();
                        }
                        addressList.add(s0);
                        addressCount++;
                    }
                }

                // Add every address line that is not in the list yet
                for (int a = 0; a < addresses.size(); a++) {
                    Address addrA = addresses.get(a);
                    for (int line = 0; line <= addrA.getMaxAddressLineIndex(); line++) {
                        String s = addrA.getAddressLine(line);
                        if (s != null) {
                            // Items from index 1 on, including the composed entries, are compared,
                            // so a line that appears in several results is listed once.
                            boolean b = false;
                            for (int i = 1; i < addressList.size(); i++) {
                                if (s.equals(addressList.get(i).toString())) {
                                    b = true;
                                    // Setting i to the size ends the search after the first match.
                                    i = addressList.size();
                                }
                            }
                            if (!b) {
                                addressList.add(s);
                                addressCount++;
                            }
                        }
                    }
                }
            }
        }

        // Added even when there are no addresses, in which case it is item 0.
        addressList.add("[" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "]");
        int maxViewItems;
        if (extendedHistory) {
            maxViewItems = 30;
        } else {
            maxViewItems = 10;
        }
        // History stops at the first null entry, which makes the filled entries a prefix of
        // recentEntries. The array must hold at least 30 entries when extendedHistory is set, or
        // a fully filled history reads past its end.
        for (int i = 0; i < maxViewItems; i++) {
            if (settings2.recentEntries[i] != null) {
                addressList.add(settings2.recentEntries[i]);
            } else {
                i = maxViewItems;
            }
        }

        // Uses the same item layout for the closed spinner and its drop-down.
        ArrayAdapter<String> a = new ArrayAdapter<>(context, R.layout.spinner_item, addressList);
        a.setDropDownViewResource(R.layout.spinner_item);
        addressSpinner.setAdapter(a);

        // With address entries, the history label is preselected; without any, the spinner keeps
        // its first item.
        if (addressCount > 0) {
            addressSpinner.setSelection(addressCount + 1);
        }
    }

    /**
     * Shows the PNG that drawOverlay wrote at thumbnailPath; when the file is missing, the button
     * keeps its image. The drawable is cleared first, and decodeFile returns null for a file it
     * cannot read, which leaves the button empty.
     */
    public void loadThumbnail() {
        File file = new File(thumbnailPath);
        if (file.exists()) {
            thumbnailButton.setImageDrawable(null);
            Bitmap resizedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            thumbnailButton.setImageBitmap(resizedBitmap);
        }
    }

    /**
     * Lists each non-null tag field as a line of the form Exif(NAME): value, in a fixed order, for
     * the TXT note. With only make and model set, the text is two lines, plus a zoom line when
     * zoomRatio is positive. With nothing set and no zoom, the result is the empty string.
     */
    public final String buildExtraText() {
        String exifText = "";

        if (flash != null) {
            // flash must be decimal digits, or Integer.valueOf throws NumberFormatException; 25,
            // for example, becomes Auto, Fired.
            exifText = exifText + "Exif(FLASH): " + describeFlash(Integer.valueOf(flash).intValue()) + "\n";
        }

        if (focalLength != null) {
            exifText = exifText + "Exif(FOCAL_LENGTH): " + focalLength + "\n";
        }

        if (gpsLatitude != null) {
            exifText = exifText + "Exif(GPS_LATITUDE): " + gpsLatitude + "\n";
        }

        if (gpsLatitudeRef != null) {
            exifText = exifText + "Exif(GPS_LATITUDE_REF): " + gpsLatitudeRef + "\n";
        }

        if (gpsLongitude != null) {
            exifText = exifText + "Exif(GPS_LONGITUDE): " + gpsLongitude + "\n";
        }

        if (gpsLongitudeRef != null) {
            exifText = exifText + "Exif(GPS_LONGITUDE_REF): " + gpsLongitudeRef + "\n";
        }

        if (gpsAltitude != null) {
            exifText = exifText + "Exif(GPS_ALTITUDE): " + gpsAltitude + "\n";
        }

        if (gpsAltitudeRef != null) {
            exifText = exifText + "Exif(GPS_ALTITUDE_REF): " + gpsAltitudeRef + "\n";
        }

        if (gpsProcessingMethod != null) {
            exifText = exifText + "Exif(GPS_PROCESSING_METHOD): " + gpsProcessingMethod + "\n";
        }

        if (gpsDateStamp != null) {
            exifText = exifText + "Exif(GPS_DATESTAMP): " + gpsDateStamp + "\n";
        }

        if (gpsTimeStamp != null) {
            exifText = exifText + "Exif(GPS_TIMESTAMP): " + gpsTimeStamp + "\n";
        }

        if (imageLength != null) {
            exifText = exifText + "Exif(IMAGE_LENGTH): " + imageLength + "\n";
        }

        if (imageWidth != null) {
            exifText = exifText + "Exif(IMAGE_WIDTH): " + imageWidth + "\n";
        }

        if (make != null) {
            exifText = exifText + "Exif(MAKE): " + make + "\n";
        }

        if (model != null) {
            exifText = exifText + "Exif(MODEL): " + model + "\n";
        }

        if (orientation != null) {
            exifText = exifText + "Exif(ORIENTATION): " + orientation + "\n";
        }

        if (whiteBalance != null) {
            exifText = exifText + "Exif(WHITE_BALANCE): " + whiteBalance + "\n";
        }

        if (exposureTime != null) {
            exifText = exifText + "Exif(EXPOSURE_TIME): " + exposureTime + "\n";
        }

        if (fNumber != null) {
            exifText = exifText + "Exif(F_NUMBER): " + fNumber + "\n";
        }

        if (isoSpeedRatings != null) {
            exifText = exifText + "Exif(ISO_SPEED_RATINGS): " + isoSpeedRatings + "\n";
        }

        if (dateTimeDigitized != null) {
            exifText = exifText + "Exif(DATETIME_DIGITIZED): " + dateTimeDigitized + "\n";
        }

        if (subSecTime != null) {
            exifText = exifText + "Exif(SUBSEC_TIME): " + subSecTime + "\n";
        }

        if (subSecTimeDigitized != null) {
            exifText = exifText + "Exif(SUBSEC_TIME_DIGITIZED): " + subSecTimeDigitized + "\n";
        }

        if (subSecTimeOriginal != null) {
            exifText = exifText + "Exif(SUBSEC_TIME_ORIGINAL): " + subSecTimeOriginal + "\n";
        }

        if (apertureValue != null) {
            exifText = exifText + "Exif(APERTURE_VALUE): " + apertureValue + "\n";
        }

        if (artist != null) {
            exifText = exifText + "Exif(ARTIST): " + artist + "\n";
        }

        if (bitsPerSample != null) {
            exifText = exifText + "Exif(BITS_PER_SAMPLE): " + bitsPerSample + "\n";
        }

        if (brightnessValue != null) {
            exifText = exifText + "Exif(BRIGHTNESS_VALUE): " + brightnessValue + "\n";
        }

        if (cfaPattern != null) {
            exifText = exifText + "Exif(CFA_PATTERN): " + cfaPattern + "\n";
        }

        if (colorSpace != null) {
            exifText = exifText + "Exif(COLOR_SPACE): " + colorSpace + "\n";
        }

        if (componentsConfiguration != null) {
            exifText = exifText + "Exif(COMPONENTS_CONFIGURATION): " + componentsConfiguration + "\n";
        }

        if (compressedBitsPerPixel != null) {
            exifText = exifText + "Exif(COMPRESSED_BITS_PER_PIXEL): " + compressedBitsPerPixel + "\n";
        }

        if (compression != null) {
            exifText = exifText + "Exif(COMPRESSION): " + compression + "\n";
        }

        if (contrast != null) {
            exifText = exifText + "Exif(CONTRAST): " + contrast + "\n";
        }

        if (copyright != null) {
            exifText = exifText + "Exif(COPYRIGHT): " + copyright + "\n";
        }

        if (customRendered != null) {
            exifText = exifText + "Exif(CUSTOM_RENDERED): " + customRendered + "\n";
        }

        if (dateTimeOriginal != null) {
            exifText = exifText + "Exif(DATETIME_ORIGINAL): " + dateTimeOriginal + "\n";
        }

        if (deviceSettingDescription != null) {
            exifText = exifText + "Exif(DEVICE_SETTING_DESCRIPTION): " + deviceSettingDescription + "\n";
        }

        if (digitalZoomRatio != null) {
            exifText = exifText + "Exif(DIGITAL_ZOOM_RATIO): " + digitalZoomRatio + "\n";
        }

        if (exifVersion != null) {
            exifText = exifText + "Exif(EXIF_VERSION): " + exifVersion + "\n";
        }

        if (exposureBiasValue != null) {
            exifText = exifText + "Exif(EXPOSURE_BIAS_VALUE): " + exposureBiasValue + "\n";
        }

        if (exposureIndex != null) {
            exifText = exifText + "Exif(EXPOSURE_INDEX): " + exposureIndex + "\n";
        }

        if (exposureMode != null) {
            exifText = exifText + "Exif(EXPOSURE_MODE): " + exposureMode + "\n";
        }

        if (exposureProgram != null) {
            exifText = exifText + "Exif(EXPOSURE_PROGRAM): " + exposureProgram + "\n";
        }

        if (fileSource != null) {
            exifText = exifText + "Exif(FILE_SOURCE): " + fileSource + "\n";
        }

        if (flashpixVersion != null) {
            exifText = exifText + "Exif(FLASHPIX_VERSION): " + flashpixVersion + "\n";
        }

        if (flashEnergy != null) {
            exifText = exifText + "Exif(FLASH_ENERGY): " + flashEnergy + "\n";
        }

        if (focalLengthIn35mmFilm != null) {
            exifText = exifText + "Exif(FOCAL_LENGTH_IN_35MM_FILM): " + focalLengthIn35mmFilm + "\n";
        }

        if (focalPlaneResolutionUnit != null) {
            exifText = exifText + "Exif(FOCAL_PLANE_RESOLUTION_UNIT): " + focalPlaneResolutionUnit + "\n";
        }

        if (focalPlaneXResolution != null) {
            exifText = exifText + "Exif(FOCAL_PLANE_X_RESOLUTION): " + focalPlaneXResolution + "\n";
        }

        if (focalPlaneYResolution != null) {
            exifText = exifText + "Exif(FOCAL_PLANE_Y_RESOLUTION): " + focalPlaneYResolution + "\n";
        }

        if (gainControl != null) {
            exifText = exifText + "Exif(GAIN_CONTROL): " + gainControl + "\n";
        }

        if (gpsAreaInformation != null) {
            exifText = exifText + "Exif(GPS_AREA_INFORMATION): " + gpsAreaInformation + "\n";
        }

        if (gpsDestBearing != null) {
            exifText = exifText + "Exif(GPS_DEST_BEARING): " + gpsDestBearing + "\n";
        }

        if (gpsDestBearingRef != null) {
            exifText = exifText + "Exif(GPS_DEST_BEARING_REF): " + gpsDestBearingRef + "\n";
        }

        if (gpsDestDistance != null) {
            exifText = exifText + "Exif(GPS_DEST_DISTANCE): " + gpsDestDistance + "\n";
        }

        if (gpsDestDistanceRef != null) {
            exifText = exifText + "Exif(GPS_DEST_DISTANCE_REF): " + gpsDestDistanceRef + "\n";
        }

        if (gpsDestLatitude != null) {
            exifText = exifText + "Exif(GPS_DEST_LATITUDE): " + gpsDestLatitude + "\n";
        }

        if (gpsDestLatitudeRef != null) {
            exifText = exifText + "Exif(GPS_DEST_LATITUDE_REF): " + gpsDestLatitudeRef + "\n";
        }

        if (gpsDestLongitude != null) {
            exifText = exifText + "Exif(GPS_DEST_LONGITUDE): " + gpsDestLongitude + "\n";
        }

        if (gpsDestLongitudeRef != null) {
            exifText = exifText + "Exif(GPS_DEST_LONGITUDE_REF): " + gpsDestLongitudeRef + "\n";
        }

        if (gpsDifferential != null) {
            exifText = exifText + "Exif(GPS_DIFFERENTIAL): " + gpsDifferential + "\n";
        }

        if (gpsDop != null) {
            exifText = exifText + "Exif(GPS_DOP): " + gpsDop + "\n";
        }

        if (gpsImgDirection != null) {
            exifText = exifText + "Exif(GPS_IMG_DIRECTION): " + gpsImgDirection + "\n";
        }

        if (gpsImgDirectionRef != null) {
            exifText = exifText + "Exif(GPS_IMG_DIRECTION_REF): " + gpsImgDirectionRef + "\n";
        }

        if (gpsMapDatum != null) {
            exifText = exifText + "Exif(GPS_MAP_DATUM): " + gpsMapDatum + "\n";
        }

        if (gpsMeasureMode != null) {
            exifText = exifText + "Exif(GPS_MEASURE_MODE): " + gpsMeasureMode + "\n";
        }

        if (gpsSatellites != null) {
            exifText = exifText + "Exif(GPS_SATELLITES): " + gpsSatellites + "\n";
        }

        if (gpsSpeed != null) {
            exifText = exifText + "Exif(GPS_SPEED): " + gpsSpeed + "\n";
        }

        if (gpsSpeedRef != null) {
            exifText = exifText + "Exif(GPS_SPEED_REF): " + gpsSpeedRef + "\n";
        }

        if (gpsStatus != null) {
            exifText = exifText + "Exif(GPS_STATUS): " + gpsStatus + "\n";
        }

        if (gpsTrack != null) {
            exifText = exifText + "Exif(GPS_TRACK): " + gpsTrack + "\n";
        }

        if (gpsTrackRef != null) {
            exifText = exifText + "Exif(GPS_TRACK_REF): " + gpsTrackRef + "\n";
        }

        if (gpsVersionId != null) {
            exifText = exifText + "Exif(GPS_VERSION_ID): " + gpsVersionId + "\n";
        }

        if (imageDescription != null) {
            exifText = exifText + "Exif(IMAGE_DESCRIPTION): " + imageDescription + "\n";
        }

        if (imageUniqueId != null) {
            exifText = exifText + "Exif(IMAGE_UNIQUE_ID): " + imageUniqueId + "\n";
        }

        if (interoperabilityIndex != null) {
            exifText = exifText + "Exif(INTEROPERABILITY_INDEX): " + interoperabilityIndex + "\n";
        }

        if (jpegInterchangeFormat != null) {
            exifText = exifText + "Exif(JPEG_INTERCHANGE_FORMAT): " + jpegInterchangeFormat + "\n";
        }

        if (jpegInterchangeFormatLength != null) {
            exifText = exifText + "Exif(JPEG_INTERCHANGE_FORMAT_LENGTH): " + jpegInterchangeFormatLength + "\n";
        }

        if (lightSource != null) {
            exifText = exifText + "Exif(LIGHT_SOURCE): " + lightSource + "\n";
        }

        if (makerNote != null) {
            exifText = exifText + "Exif(MAKER_NOTE): " + makerNote + "\n";
        }

        if (maxApertureValue != null) {
            exifText = exifText + "Exif(MAX_APERTURE_VALUE): " + maxApertureValue + "\n";
        }

        if (meteringMode != null) {
            exifText = exifText + "Exif(METERING_MODE): " + meteringMode + "\n";
        }

        if (oecf != null) {
            exifText = exifText + "Exif(OECF): " + oecf + "\n";
        }

        if (photometricInterpretation != null) {
            exifText = exifText + "Exif(PHOTOMETRIC_INTERPRETATION): " + photometricInterpretation + "\n";
        }

        if (pixelXDimension != null) {
            exifText = exifText + "Exif(PIXEL_X_DIMENSION): " + pixelXDimension + "\n";
        }

        if (pixelYDimension != null) {
            exifText = exifText + "Exif(PIXEL_Y_DIMENSION): " + pixelYDimension + "\n";
        }

        if (planarConfiguration != null) {
            exifText = exifText + "Exif(PLANAR_CONFIGURATION): " + planarConfiguration + "\n";
        }

        if (primaryChromaticities != null) {
            exifText = exifText + "Exif(PRIMARY_CHROMATICITIES): " + primaryChromaticities + "\n";
        }

        if (referenceBlackWhite != null) {
            exifText = exifText + "Exif(REFERENCE_BLACK_WHITE): " + referenceBlackWhite + "\n";
        }

        if (relatedSoundFile != null) {
            exifText = exifText + "Exif(RELATED_SOUND_FILE): " + relatedSoundFile + "\n";
        }

        if (resolutionUnit != null) {
            exifText = exifText + "Exif(RESOLUTION_UNIT): " + resolutionUnit + "\n";
        }

        if (rowsPerStrip != null) {
            exifText = exifText + "Exif(ROWS_PER_STRIP): " + rowsPerStrip + "\n";
        }

        if (samplesPerPixel != null) {
            exifText = exifText + "Exif(SAMPLES_PER_PIXEL): " + samplesPerPixel + "\n";
        }

        if (saturation != null) {
            exifText = exifText + "Exif(SATURATION): " + saturation + "\n";
        }

        if (sceneCaptureType != null) {
            exifText = exifText + "Exif(SCENE_CAPTURE_TYPE): " + sceneCaptureType + "\n";
        }

        if (sceneType != null) {
            exifText = exifText + "Exif(SCENE_TYPE): " + sceneType + "\n";
        }

        if (sensingMethod != null) {
            exifText = exifText + "Exif(SENSING_METHOD): " + sensingMethod + "\n";
        }

        if (sharpness != null) {
            exifText = exifText + "Exif(SHARPNESS): " + sharpness + "\n";
        }

        if (shutterSpeedValue != null) {
            exifText = exifText + "Exif(SHUTTER_SPEED_VALUE): " + shutterSpeedValue + "\n";
        }

        if (software != null) {
            exifText = exifText + "Exif(SOFTWARE): " + software + "\n";
        }

        if (spatialFrequencyResponse != null) {
            exifText = exifText + "Exif(SPATIAL_FREQUENCY_RESPONSE): " + spatialFrequencyResponse + "\n";
        }

        if (spectralSensitivity != null) {
            exifText = exifText + "Exif(SPECTRAL_SENSITIVITY): " + spectralSensitivity + "\n";
        }

        if (stripByteCounts != null) {
            exifText = exifText + "Exif(STRIP_BYTE_COUNTS): " + stripByteCounts + "\n";
        }

        if (stripOffsets != null) {
            exifText = exifText + "Exif(STRIP_OFFSETS): " + stripOffsets + "\n";
        }

        if (subjectArea != null) {
            exifText = exifText + "Exif(SUBJECT_AREA): " + subjectArea + "\n";
        }

        if (subjectDistance != null) {
            exifText = exifText + "Exif(SUBJECT_DISTANCE): " + subjectDistance + "\n";
        }

        if (subjectDistanceRange != null) {
            exifText = exifText + "Exif(SUBJECT_DISTANCE_RANGE): " + subjectDistanceRange + "\n";
        }

        if (subjectLocation != null) {
            exifText = exifText + "Exif(SUBJECT_LOCATION): " + subjectLocation + "\n";
        }

        if (thumbnailImageLength != null) {
            exifText = exifText + "Exif(THUMBNAIL_IMAGE_LENGTH): " + thumbnailImageLength + "\n";
        }

        if (thumbnailImageWidth != null) {
            exifText = exifText + "Exif(THUMBNAIL_IMAGE_WIDTH): " + thumbnailImageWidth + "\n";
        }

        if (transferFunction != null) {
            exifText = exifText + "Exif(TRANSFER_FUNCTION): " + transferFunction + "\n";
        }

        if (userComment != null) {
            exifText = exifText + "Exif(USER_COMMENT): " + userComment + "\n";
        }

        if (whitePoint != null) {
            exifText = exifText + "Exif(WHITE_POINT): " + whitePoint + "\n";
        }

        if (xResolution != null) {
            exifText = exifText + "Exif(X_RESOLUTION): " + xResolution + "\n";
        }

        if (yCbCrCoefficients != null) {
            exifText = exifText + "Exif(Y_CB_CR_COEFFICIENTS): " + yCbCrCoefficients + "\n";
        }

        if (yCbCrPositioning != null) {
            exifText = exifText + "Exif(Y_CB_CR_POSITIONING): " + yCbCrPositioning + "\n";
        }

        if (yCbCrSubSampling != null) {
            exifText = exifText + "Exif(Y_CB_CR_SUB_SAMPLING): " + yCbCrSubSampling + "\n";
        }

        if (yResolution != null) {
            exifText = exifText + "Exif(Y_RESOLUTION): " + yResolution + "\n";
        }

        if (defaultCropSize != null) {
            exifText = exifText + "Exif(DEFAULT_CROP_SIZE): " + defaultCropSize + "\n";
        }

        if (dngVersion != null) {
            exifText = exifText + "Exif(DNG_VERSION): " + dngVersion + "\n";
        }

        if (newSubfileType != null) {
            exifText = exifText + "Exif(NEW_SUBFILE_TYPE): " + newSubfileType + "\n";
        }

        // From here on, the raw-format tags are labeled with an ORF or RW2 prefix in this text.
        if (aspectFrame != null) {
            exifText = exifText + "Exif(ORF_ASPECT_FRAME): " + aspectFrame + "\n";
        }

        if (previewImageLength != null) {
            exifText = exifText + "Exif(ORF_PREVIEW_IMAGE_LENGTH): " + previewImageLength + "\n";
        }

        if (previewImageStart != null) {
            exifText = exifText + "Exif(ORF_PREVIEW_IMAGE_START): " + previewImageStart + "\n";
        }

        if (thumbnailImage != null) {
            exifText = exifText + "Exif(ORF_THUMBNAIL_IMAGE): " + thumbnailImage + "\n";
        }

        if (iso != null) {
            exifText = exifText + "Exif(RW2_ISO): " + iso + "\n";
        }

        if (jpgFromRaw != null) {
            exifText = exifText + "Exif(RW2_JPG_FROM_RAW): " + jpgFromRaw + "\n";
        }

        if (sensorBottomBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_BOTTOM_BORDER): " + sensorBottomBorder + "\n";
        }

        if (sensorLeftBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_LEFT_BORDER): " + sensorLeftBorder + "\n";
        }

        if (sensorRightBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_RIGHT_BORDER): " + sensorRightBorder + "\n";
        }

        if (sensorTopBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_TOP_BORDER): " + sensorTopBorder + "\n";
        }

        if (subfileType != null) {
            exifText = exifText + "Exif(SUBFILE_TYPE): " + subfileType + "\n";
        }

        if (xmp != null) {
            exifText = exifText + "Exif(XMP): " + xmp + "\n";
        }

        // The zoom line is added only for a strictly positive ratio, so zero or a negative value
        // leaves it out. With zoomRatio 2.5F and a zoom of 10, the line reads "Extra
        // Exif(ZOOM_RATIO): 2.5x (10)". The settings object is read here on every call, so it must
        // be assigned before this method runs, even when every tag field is null.
        if (settings.zoomRatio > 0.0F) {
            exifText = exifText + "Extra Exif(ZOOM_RATIO): " + settings.zoomRatio + "x (" + settings.zoom + ")\n";
        }

        return exifText;
    }

    /**
     * Fills addresses with up to five reverse-geocoded results for the overlay's current
     * location. Every path that does not reach a successful lookup leaves addresses null. It reads
     * overlay, context and activity, so all three must be set before it is called.
     */
    public void lookUpAddresses() {
      // Needs a GPS position and a connected active network; if either is missing, addresses ends
      // up null.
      if (overlay.hasGpsFix) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
          Double longitude;
          Double latitude;

          try {
            if (overlay.currentLocation != null) {
              longitude = Double.valueOf(overlay.currentLocation.getLongitude());
              latitude = Double.valueOf(overlay.currentLocation.getLatitude());
              Geocoder geocoder = new Geocoder(activity);
              // At most five results. The early return keeps them, including an empty list when
              // the geocoder found nothing.
              addresses = geocoder.getFromLocation(latitude.doubleValue(), longitude.doubleValue(), 5);
              return;
            }
          } catch (Exception exception) {
            // a failed lookup leaves no addresses
          }
        }
      }

      // Reached when there is no position, no network, no location object, or the lookup threw.
      addresses = null;
    }

    /**
     * Queues the stamped photo at basePath + subFolder + fileName. This path is built from
     * basePath, which is set only before Q, and only the pre-Q paths start a scan.
     */
    @Override
    public void onMediaScannerConnected() {
      File file = new File(basePath + subFolder + fileName);

      mediaScanner.scanFile((new StringBuilder()).append(file.getAbsolutePath()).toString(), null);
      // The second file is scanned only when keepOriginalFile is set. It lives in the same folder as
      // the main file, under altFileName.
      if (settings2.keepOriginalFile) {
          file = new File(basePath + subFolder + altFileName);
          mediaScanner.scanFile((new StringBuilder()).append(file.getAbsolutePath()).toString(), null);
      }
    }

    /**
     * Without keepOriginalFile, the single scan disconnects as soon as it completes; with it, only
     * the scan whose path ends in altFileName disconnects.
     */
    @Override
    public void onScanCompleted(String s, Uri uri) {
      // With keepOriginalFile two scans are queued, and the altFileName one completes last.
      if (!settings2.keepOriginalFile || s.endsWith(altFileName))
          mediaScanner.disconnect();
    }

}
