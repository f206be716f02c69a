package app.exif;

import android.app.Dialog;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.widget.EditText;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import common.util.text.helper.StringHelper;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Holds the EXIF tags of one image as strings, filled by parseExif. Each tag field is null until
 * parsed and stays null when the image lacks that tag.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {

    public Dialog dialog;
    public TextView titleView;
    public TextView elevationView;

    public String dateText;
    public double ratio;

    public String dayValCsvName;

    /**
     * Must be non-null before parseExif is called. The ByteArrayInputStream constructor throws
     * NullPointerException on null, and only IOException is caught.
     */
    public byte[] exifBytes;

    public EditText noteInput;

    /**
     * Null means either that parseExif has not run or that the tag is absent from the image. Apart
     * from the altitude pair, each successful parse overwrites every tag field, so values never
     * leak from a previous image.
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
     * Starts as "" rather than null, so readers get empty text when no note was entered.
     */
    public String commentText = "";

    /**
     * Must be set before parseExif. Only useLocation is read here, plus location when useLocation
     * is true.
     */
    public SettingsListener listener;

    /**
     * Needed by parseExif to look up the Note label when a note is present.
     */
    public Resources resources;


    /**
     * Reads the EXIF tags of the image bytes into the fields; returns false if they cannot be read.
     */
    public final boolean parseExif() {
        // Add the note
        if (noteInput.getText().length() > 0) {
            // Runs only for a non-empty note. With an empty note commentText is left as it was: ""
            // on the first call, or the text from an earlier call.
            StringBuilder builder = new StringBuilder();
            // Appends the "Note" resource text followed by ": "
            StringHelper.appendString(resources, com.valtarix.NoteCam.R.string.Note, builder, ": ");
            // For example, if the Note resource reads "Note" and the input is "beach", commentText
            // becomes "Note: beach".
            commentText = builder.append(noteInput.getText()).toString();
        }

        try {
            // Closing a ByteArrayInputStream has no effect, so the stream is left for the garbage
            // collector.
            ByteArrayInputStream stream  = new ByteArrayInputStream(exifBytes);
            ExifInterface   exif = new ExifInterface(stream);

            // Tag names are case-sensitive string literals. ExifInterface returns null for a
            // misspelled name just as for an absent tag, so a typo shows up only as a silently
            // empty field.
            dateTime = exif.getAttribute("DateTime");
            flash = exif.getAttribute("Flash");
            focalLength = exif.getAttribute("FocalLength");
            // Altitude is the only tag gated on the location setting; latitude, longitude and the
            // other GPS tags below are read regardless. If the condition is false, these two
            // fields are not touched, so they keep null on the first call or whatever an earlier
            // call stored. The location is dereferenced only when useLocation is true, because &&
            // short-circuits.
            if ((listener.useLocation) && (listener.location.hasAltitude())) {
                // The value and its reference are read together, so the altitude and its
                // above/below-sea-level flag never come from different states.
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
            // The field name differs from the tag name; this reads the ExposureMode tag.
            exposureMode2 = exif.getAttribute("ExposureMode");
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
            // The tag name is all capitals here, unlike the field name.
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
            // Only the ExifInterface constructor throws IOException, and it runs before any tag
            // field is assigned. On failure every tag field therefore keeps its earlier value, but
            // commentText has already been updated from the note.
            return false;
        }
        // True only means the bytes could be parsed. Any individual tag field may still be null.
        return true;
    }
}
