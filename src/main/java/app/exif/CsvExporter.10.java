package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.valtarix.NoteCam.GlobalVariable;
import java.io.File;
import java.util.List;

/**
 * Holds the EXIF tag values of one picture as text, turns them into a readable listing, looks up
 * street addresses for the current location, and serves as the media scanner client for the saved
 * files. All state is held in public fields that the owner fills in before calling the methods.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Both default to empty strings rather than null, so the path joining in
     * onMediaScannerConnected never produces the text "null".
     */
    public String basePath = "";
    public String subFolder = "";
    /**
     * Null means no lookup has succeeded. Otherwise it holds the list from the last successful
     * lookup, which may be empty.
     */
    public List<Address> addresses = null;

    /**
     * Each tag field holds its raw value as text, or null when the tag is absent. A null field
     * produces no line in buildExifText.
     */
    public String flash = null;
    public String focalLength = null;
    public String gpsDateStamp = null;
    public String gpsLatitude = null;
    public String gpsLatitudeRef = null;
    public String gpsLongitude = null;
    public String gpsLongitudeRef = null;
    public double gpsAlt;
    public String gpsAltitude = null;
    public String gpsAltitudeRef = null;
    public String gpsProcessingMethod = null;
    public String gpsTimeStamp = null;
    public String imageLength = null;
    public String imageWidth = null;
    public String make = null;
    public String model = null;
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
    public String digitalZoomRatio = null;
    public String exifVersion = null;
    public String exposureBiasValue = null;
    public String exposureIndex = null;
    public String exposureMode2 = null;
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

    /**
     * These references are assigned by the owner and are not checked for null. buildExifText needs
     * settings, lookUpAddresses needs listener, context and activity, and the scanner callback
     * needs settings2.
     */
    public Activity activity;
    public GlobalVariable settings2;
    public PreviewSettings settings;
    public SettingsListener listener;
    public Context context;
    public TextView coordinateLabel;
    public TextView elevationView;
    public TextView accuracyView;

    /**
     * This must be the same connection this object was registered with as client, since both
     * callbacks call into it.
     */
    public MediaScannerConnection mediaScanner;
    public Dialog dialog;
    public String altFileName;
    public String fileName;
    public String extraFileName;

    /**
     * Builds one "Exif(TAG): value" line, ending in a newline, for each tag field that is not
     * null, in the fixed order below. A null field adds nothing. If every field is null and the
     * zoom ratio is not positive, the result is an empty string. Values are appended exactly as
     * stored, with no quoting or escaping, so a value that holds a newline will split its entry
     * across lines.
     */
    public final String buildExifText() {
        String exifText = "";

        if (flash != null) {
            // The raw flash value is parsed as a decimal integer before it is passed on, so it
            // must hold digits only. A value such as "16" works, while "16.0", an empty string or
            // any other text throws NumberFormatException out of this method and no text is
            // returned at all.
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

        // The output label is EXPOSURE_MODE even though the field name ends in 2, so anything
        // parsing the text must match the label, not the field.
        if (exposureMode2 != null) {
            exifText = exifText + "Exif(EXPOSURE_MODE): " + exposureMode2 + "\n";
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

        // From here through the RW2 entries, the labels keep their ORF_ or RW2_ prefix while the
        // field names drop it. The printed label is what ends up in the output.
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
        // leaves it out. With zoomRatio 2.5F and a zoomLevel of 10, the line reads "Extra
        // Exif(ZOOM_RATIO): 2.5x (10)". The settings object is read here on every call, so it must
        // be assigned before this method runs, even when every tag field is null.
        if (settings.zoomRatio > 0.0F) {
            exifText = exifText + "Extra Exif(ZOOM_RATIO): " + settings.zoomRatio + "x (" + settings.zoomLevel + ")\n";
        }

        return exifText;
    }

    /**
     * Fills addresses with up to five reverse-geocoded results for the listener's current
     * location. Every path that does not reach a successful lookup leaves addresses null. It reads
     * listener, context and activity, so all three must be set before it is called.
     */
    public void lookUpAddresses() {
      // When geocoding is turned off, no network or location is read and addresses ends up null.
      if (listener.useGeocoder) {
        // "connectivity" is the string value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives a null NetworkInfo. In that case, and when the network is
        // present but not connected, no lookup is tried.
        if (networkInfo != null && networkInfo.isConnected()) {
          Double longitude;
          Double latitude;

          try {
            if (listener.location != null) {
              longitude = Double.valueOf(listener.location.getLongitude());
              latitude = Double.valueOf(listener.location.getLatitude());
              Geocoder geocoder = new Geocoder(activity);
              // Asks for at most five matches and blocks the calling thread until the lookup
              // finishes. The result may be an empty list, so a non-null addresses does not
              // guarantee an entry. A latitude outside -90..90, a longitude outside -180..180, or
              // an unavailable service throws, and the catch below turns that into null.
              addresses = geocoder.getFromLocation(latitude.doubleValue(), longitude.doubleValue(), 5);
              // Returning here is what keeps the lookup result from being overwritten by the reset
              // to null below.
              return;
            }
          } catch (Exception exception) {
            // a failed lookup leaves no addresses
          }
        }
      }

      // This is the single reset point for every failure branch. A disabled geocoder, no connected
      // network, a null location or a thrown exception all end here. That means addresses left
      // over from an earlier call never survive a failed one.
      addresses = null;
    }

    /**
     * Called once the scanner connection is up. It queues a scan of the main file and, optionally,
     * the alternate file. It reads settings2, mediaScanner, basePath, subFolder and the file
     * names, so these must be assigned before the connection is opened.
     */
    @Override
    public void onMediaScannerConnected() {
      // The path is built by plain string joining, so basePath and subFolder must each end with a
      // separator. For example, "base/" + "sub/" + "a.jpg" gives "base/sub/a.jpg". If the
      // separator is missing, "base" + "sub" runs together as "basesub". A relative result is
      // resolved against the working directory by getAbsolutePath.
      File file = new File(basePath + subFolder + fileName);

      // A null MIME type lets the scanner infer the type from the file extension, so fileName
      // needs a proper extension to be indexed as an image.
      mediaScanner.scanFile((new StringBuilder()).append(file.getAbsolutePath()).toString(), null);
      // The second file is scanned only when saveAltFile is set. It lives in the same folder as
      // the main file, under altFileName.
      if (settings2.saveAltFile) {
          file = new File(basePath + subFolder + altFileName);
          mediaScanner.scanFile((new StringBuilder()).append(file.getAbsolutePath()).toString(), null);
      }
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
      mediaScanner.disconnect();
    }

}
