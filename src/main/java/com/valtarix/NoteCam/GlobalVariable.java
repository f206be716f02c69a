/*
 * Android creates one Application instance per process, so every cast of getApplicationContext()
 * reaches this same object, and a dialog's write is seen by other screens at once. Values written
 * only here are lost when the process ends; the dialogs also commit theirs to preferences. The
 * initializers give the values used until stored settings overwrite them.
 */
package com.valtarix.NoteCam;

import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;

import java.util.Locale;

/**
 * Application object that holds every setting and shared run-time value, one field each. The
 * activities and dialogs reach it through getApplicationContext(); MainActivity.loadPreferences
 * fills it from the "UserDefault" preferences.
 */
public class GlobalVariable extends Application {
    // Photo and preview
    public int previewMode = 0;
    public boolean showComment = true;
    public boolean showNoteLabel = true;
    public boolean showComment2 = true;
    /**
     * Thirty-one slots, each null until filled.
     */
    public String[] recentEntries = new String[31];
    public boolean showLatitude = true;
    public boolean showLongitude = true;
    public boolean showAltitude = true;
    public boolean showAccuracy = true;
    public boolean showSaveTime = true;

    // Date and time format
    public int dateFormatIndex = -1;
    public int weekFormatIndex = 0;
    public int timeSeparator = 1;
    public int timeFormatIndex = -1;
    public int timeZoneSeparator = 3;
    public int timeZoneFormatIndex = 0;
    public boolean useGpsTime = false;

    // Files written for each photo
    public boolean keepOriginalFile = false;
    public boolean txtFilePerPhoto = false;
    public boolean txtFilePerDay = false;
    public boolean txtFilePerMonth = false;
    public boolean csvFilePerPhoto = false;
    public boolean csvFilePerDay = false;
    public boolean csvFilePerMonth = false;
    public boolean csv2FilePerPhoto = false;
    public boolean csv2FilePerDay = false;
    public boolean csv2FilePerMonth = false;

    // Camera preview buttons
    public boolean showThumbnail = true;
    public boolean showGpsButton = true;
    public boolean showGalleryButton = true;
    public boolean showShutterButton = true;
    public boolean showCentralPointButton = false;
    public boolean showGridButton = false;
    public int crosshairSize = -1;
    public boolean centralPointEnabled = false;

    // Orientation, language, units and location
    public int orientationLock = 1;
    /**
     * This field has no initializer, so it holds 0 until assigned; initialUserLanguage is the
     * same.
     */
    public int initialOrientationLock;
    public boolean rotationBugFix = false;
    public boolean uploadRotationBugFix = true;
    public int userLanguage = 0;
    public int initialUserLanguage;
    public int unitSystem = 0;
    public int coordinateFormat = 0;
    public int coordinateSystem = 0;
    public boolean gpsDetect = false;
    public boolean useLastKnownLocation = true;
    public boolean volumeKeyZoom = false;
    public boolean debugModeBug1 = false;
    public boolean debugModeBug2 = false;
    public boolean debugModeBug3 = false;

    // Camera
    public int cameraId = 0;
    public int lastCameraId;
    /**
     * One slot per camera id from 0 to 3, which is why SwitchCameraClickListener never goes past
     * four cameras; flashModeIndices follows the same layout.
     */
    public int[] pictureSizeIndex = {-1, -1, -1, -1};
    public int photoQuality = 90;
    public int[] flashModeIndices = {-1, -1, -1, -1};
    /**
     * Stays null until assigned.
     */
    public String[] flashModes = null;
    public int flashDelay = 0;
    public boolean pictureSound = true;
    public int countDownTimer = 0;
    public boolean keepCountDownStatus = false;
    /**
     * Holds 0 until assigned, and with a count of 0 or 1 the switch-camera button does nothing.
     */
    public int cameraCount;
    public int pictureSizeLimit = -1;
    public Camera.Size[] pictureSizes;

    // Storage
    public String storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
    public String storageDirectoryA10 = Environment.DIRECTORY_DCIM;
    public String folderName = "NoteCam";
    public int subDirectoryFormat = 2;
    /**
     * -1 remains after OK in the storage dialog if none of its sub-folder buttons is checked.
     */
    public int subDirectoryFormatA10 = -1;
    public int storageDeviceFlag = 0;
    /**
     * StorageSettingsDialog fills the first formatCount slots on OK, and unfilled slots stay null.
     */
    public String[] externalVolumeNames = new String[4];
    public int filenameFormat = 0;
    public String counterPrefix = "IMG_";
    /**
     * Default of 5 digits, replaced by whatever integer the storage dialog parses, with no range
     * check.
     */
    public int counterDigits = 5;
    public int counter = 1;
    public boolean resetCounterInNewFolder = false;
    public int dateCounter;
    public String lastDayTextUri = null;
    public String lastDayTextPath = null;
    public String lastMonthTextUri = null;
    public String lastMonthTextPath = null;
    public String csvDayUri = null;
    public String csvDayFilename = null;
    public String csvMonthUri = null;
    public String csvMonthFilename = null;
    public String dayCsvUri = null;
    public String dayCsvFileName = null;
    public String monthCsvUri = null;
    public String monthCsvFileName = null;
    public String lastPhotoPath = "NoPhotoYet";

    // Screen and text style
    public float displayScale = 0.0F;
    public float screenSize = 0.0F;
    public int baseTextSize = 12;
    public int fontSize;
    public int noteLineCount;
    public int textColor = 0;
    public int textAlpha = 10;
    public int fontStyle = 0;
    public int fontFamily = 0;
    public int textSize = 9;
    public int textPosition = 6;
    public int textOutline = 0;
    public int textStrokeColor = 4;
    public int backgroundColor = 4;
    public int backgroundTransparency = 5;
    public int backgroundWidth = 9;
    public int backgroundHeight = 0;
    public int textCameraPreview = 0;
    public Locale locale = Locale.getDefault();
    public int locationProviderState = 0;

    // Version and ads
    public int updateFlag = 0;
    /**
     * -1 until an install version is stored.
     */
    public int installVersion = -1;
    public int adPicCount = 0;
    /** Pictures taken before interstitial ads start. */
    public int adPicThreshold = 10;
    /**
     * Starts at 0 and works with adShowInterval below, whose 600000 ms is ten minutes.
     */
    public long adLastShowTimestamp = 0L;
    /** Least time between two interstitial ads, in ms. */
    public long adShowInterval = 600000L;
}
