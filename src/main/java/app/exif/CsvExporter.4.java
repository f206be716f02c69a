package app.exif;

import a.h.a.a_2;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.NoteCam.GlobalVariable;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Holds one String per EXIF tag, where a null field means writeExifTags passes nothing for that
 * tag. Also serves as the media scanner client for startMediaScan.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Needed for the content resolver on API 29 and above, and for the media scanner connection.
     */
    public Context context;

    public Dialog dialog;

    /**
     * Read only inside the orientation check, so it may be null while orientation is null.
     */
    public GlobalVariable settings2;

    /**
     * Read only when digitalZoomRatio is null.
     */
    public CameraSettings settings;

    public MediaScannerConnection mediaScanner;

    public String addressLine;

    /**
     * Starts as "" rather than null because writeExifTags calls length() on it whenever
     * imageDescription is null.
     */
    public String commentText = "";

    /**
     * Every tag field from here down stays null until assigned. Null is the "not set" marker
     * writeExifTags tests for, so an empty string still counts as set and is written.
     */
    public String dateTime = null;

    public String flash = null;

    public String focalLength = null;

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

    /**
     * Written under the tag name "ExposureMode", so renaming this field does not change the tag.
     */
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

    /**
     * Written as the separate tag "ISO", independent of isoSpeedRatings; both can be set at once
     * and both are written.
     */
    public String iso = null;

    public String jpgFromRaw = null;

    public String sensorBottomBorder = null;

    public String sensorLeftBorder = null;

    public String sensorRightBorder = null;

    public String sensorTopBorder = null;

    public String subfileType = null;

    /**
     * Written under the tag name "Xmp".
     */
    public String xmp = null;

    public TextView elevationView;

    /**
     * Only its text length is read, and that length decides whether the UserComment fallback runs.
     */
    public EditText noteInput;

    public TextView coordinateLabel;

    // Copies the stored tag values into the image's EXIF data; returns false on an I/O error.
    public final boolean writeExifTags(final String imagePath, final Uri imageUri) {
        try {
            final a_2 exif;
            // Stays null on the path-based branch, which is how the close step below knows whether
            // a descriptor was opened.
            ParcelFileDescriptor fileDescriptor = null;
            // On API 29 and above the image is reached through imageUri, opened read-write by the
            // content resolver, and imagePath is ignored. Below that only imagePath is used. Only
            // the argument for the branch the device takes needs to be valid.
            if (Build.VERSION.SDK_INT >= 29) {
                // A Uri that cannot be opened throws FileNotFoundException, which is an
                // IOException, so the method then returns false.
                fileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "rw");
                final FileDescriptor fd = fileDescriptor.getFileDescriptor();
                exif = new a_2(fd);
            } else {
                exif = new a_2(imagePath);
            }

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
            // With skipOrientation true, no Orientation value is passed to exif, whatever
            // orientation holds.
            if (orientation != null && !settings2.skipOrientation) {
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

            // DigitalZoomRatio is the one tag always written. With no stored value it falls back
            // to the string form of settings.zoomRatio, so settings must be non-null whenever
            // digitalZoomRatio is null.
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

            if (exposureMode2 != null) {
                exif.a("ExposureMode", exposureMode2);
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

            // Bearing and its reference are written only as a pair; if either is null, neither is
            // written. The distance, latitude, longitude, speed and track tags below are instead
            // written one by one, each on its own null check.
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

            // Same pairing rule as the destination bearing: direction and its reference go in
            // together or not at all.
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

            // A stored imageDescription wins. Otherwise commentText is used, but only when
            // non-empty, so the default "" writes nothing.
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

            // A stored userComment wins. Otherwise the fallback depends on noteInput holding text,
            // so noteInput must be non-null here whenever userComment is null.
            if (userComment != null) {
                exif.a("UserComment", userComment);
            } else {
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

            // Called once, after every tag has been passed to exif and before the descriptor is
            // closed.
            exif.d();

            // The descriptor is closed only after exif.d() returns, because exif was built on its
            // FileDescriptor and needs it open until then. On API 28 and below it stays null and
            // nothing is closed here.
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }

            return true;
        } catch (final IOException e) {
            // Any IOException, whether from opening the Uri or from exif, ends the method with
            // false. Other exception types, such as a NullPointerException from an unset field
            // this method dereferences, are not caught and reach the caller.
            return false;
        }
    }

    // Doubles quotes and turns line breaks into tabs so the value fits in one CSV field.
    public final String escapeCsv(final String value) {
        // Example: He said "hi", a newline, then ok becomes He said ""hi"" with a tab before ok.
        // Only '\n' is replaced. The result is not wrapped in quotes, so the caller must add the
        // surrounding quotes for the doubled quotes to read as literal ones. A null value throws
        // NullPointerException.
        return value.replace("\"", "\"\"").replace('\n', '\t');
    }

    public void startMediaScan() {
        // Each call builds a fresh connection with this object as the client, so scanner callbacks
        // are delivered to this instance, and any earlier connection held in mediaScanner is
        // replaced. connect() returns before the service is bound, so scans can only start once
        // the connected callback arrives.
        mediaScanner = new MediaScannerConnection(context, this);
        mediaScanner.connect();
    }
}
