package app.exif;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {
    public TextView titleView;
    public Activity activity;
    public Button button;
    public TextView timeView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeLabel;
    public TextView coordinateLabel;
    public TextView elevationView;
    public TextView accuracyView;
    public EditText noteInput;
    public Context context;
    public Resources resources;
    public String fileName;
    public double latitude;
    public double longitude;
    public double altitude;
    public double elevation;
    public double accuracy;
    public long captureTime;
    public long fixTimeMillis;
    public SettingsListener listener;
    public GlobalVariable globalVariable;
    public String fileNameDefault;
    public String dayValCsvName;
    public String fileNameMonth;

    public String basePath = "";
    public String subFolder = "";
    public List<Address> addresses = null;
    public String dateText = null;
    public String timeText = null;
    public String addressText = null;
    public String noteText = null;
    public String latitudeText = null;
    public String longitudeText = null;
    public String elevationText = null;
    public String accuracyText = null;
    public String utmText = null;

    public void exportCsv(int CsvMode) {
        try {
            String contentForWrite = "";
            String column;
            contentForWrite += "\"";
            contentForWrite += fileName + "\",\"";

            column = "";
            // Every field is wrapped in quotes and joined by "," so each branch must emit the same
            // number of separators as the header has columns. Here the UTM branch fills the three
            // columns for zone, easting and northing.
            if (globalVariable.coordinateFormat ==6){ //UTM format
                if (listener.utmCoordinates[2]!=null && listener.utmCoordinates[2].length()>0) {   //If UTM coordinate exists
                    column += listener.utmCoordinates[0];
                    column += "\",\"";
                    column += listener.utmCoordinates[1];
                    column += "\",\"";
                    column += listener.utmCoordinates[2];
                    column += "\",\"";
                }else{
                    // With no UTM result, three empty quoted fields still go out so the later
                    // columns stay aligned with the header.
                    column += "\",\"\",\"\",\"";
                }
            }
            else {  //Latitude&Longitude format
                // The extra converted columns appear only for coordinate systems 1 and 2, matching
                // the header built below. Other systems add no columns here.
                if (globalVariable.coordinateSystem ==1||globalVariable.coordinateSystem ==2) {     //If latitude&longitude are in GCJ-02&BD-09 format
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
            // -99999 marks a missing value. The field is left empty, but its separator is still
            // written.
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
                if (globalVariable.unitSystem == 0) {
                    column += elevation;
                } else {
                    // Meters are converted to feet and rounded to two decimals, e.g. 100 m gives
                    // round(32808.39...) / 100 = 328.08.
                    column += (Double) (Math.round(elevation * 100.0 / 0.3048) / 100.0);
                }
                column += "";
            }
            column += "\",\"";
            if (elevationView.getText().length() > 0 && (altitude != -99999)) {
                if (globalVariable.unitSystem == 0) {
                    column += altitude;
                } else {
                    column += (Double) (Math.round(altitude * 100.0 / 0.3048) / 100.0);
                }
                column += "";
            }
            column += "\",\"";
            if (accuracyView.getText().length() > 0 && (accuracy != -99999)) {
                if (globalVariable.unitSystem == 0) {
                    column += accuracy;
                } else {
                    // Accuracy keeps one decimal in feet, e.g. 5 m gives round(164.04) / 10 =
                    // 16.4.
                    column += (Double) (Math.round(accuracy * 10.0 / 0.3048) / 10.0);
                }
                column += "";
            }
            column += "\",\"";
            if (timeView.getText().length() > 0) {
                // A fix time of 0 means none was recorded, so the capture time is used instead.
                if (globalVariable.useFixTime && fixTimeMillis!=0) {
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
            // Only the first address line of the first result is exported. A null or empty list
            // leaves the field blank.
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
            // The closing quote and newline end the single row this call appends.
            column += "\"\n";
            contentForWrite += column;

            // The column order here must match the row built above, including the conditional
            // coordinate columns.
            String header = "";
            header += "\"";
            header += resources.getString(R.string.Filename) + "\",\"";
            if (globalVariable.coordinateFormat ==6){ //UTM format
                header += resources.getString(R.string.UTM_Zone) + "\",\"";
                header += resources.getString(R.string.UTM_Easting) + "\",\"";
                header += resources.getString(R.string.UTM_Northing) + "\",\"";
            }
            else {  //Latitude&Longitude format
                if (globalVariable.coordinateSystem==1) {     //If latitude&longitude are in GCJ-02 format
                    header += resources.getString(R.string.Latitude) + "(GCJ02)\",\"";
                    header += resources.getString(R.string.Longitude) + "(GCJ02)\",\"";
                }
                else if (globalVariable.coordinateSystem==2) { //If latitude&longitude are in BD-09 format
                    header += resources.getString(R.string.Latitude) + "(BD09)\",\"";
                    header += resources.getString(R.string.Longitude) + "(BD09)\",\"";
                }
            }
            header += resources.getString(R.string.Latitude) + "\",\"";
            header += resources.getString(R.string.Longitude) + "\",\"";
            if (globalVariable.unitSystem == 0) {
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
                boolean isReplace = true;
                boolean isWriteNeedHeader = false;
                checkuri = null;
                // The stored day or month Uri is reused only when its saved name equals the
                // current subfolder plus file name. A new day, month or folder starts a new
                // record. Mode 0 never reuses one.
                if (CsvMode == 1 && globalVariable.dayCsvFileName != null && globalVariable.dayCsvFileName.equals(subFolder + dayValCsvName)) {
                    checkuri = Uri.parse(globalVariable.dayCsvUri);
                }
                else if (CsvMode == 2 && globalVariable.monthCsvFileName != null && globalVariable.monthCsvFileName.equals(subFolder + fileNameMonth)){
                    checkuri = Uri.parse(globalVariable.monthCsvUri);
                }
                if (checkuri != null) {
                    // Check if the file exists and is valid.
                    final String[] projection = new String[]{MediaStore.Downloads._ID, MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.SIZE};
                    Uri outputmediauri = null;
                    Cursor cursor = this.context.getContentResolver().query(checkuri, projection, null, null, null);
                    if (cursor != null) {
                        // A single matching row means the saved record still exists. Otherwise the
                        // export falls through to creating a new record.
                        if (cursor.getCount() == 1) { //found
                            outputmediauri = checkuri;
                            isReplace = true;
                        }
                        cursor.close();
                    } else {
                        // A null cursor is reported, and a new record is then created.
                        Toast.makeText(this.context,"Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                    if (outputmediauri == null){
                        isReplace = false;
                    }
                }
                else
                    isReplace = false;
                // A new record also means the header has to be written first.
                if (isReplace==false) {// If this is a new file
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
                    values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subFolder);
                    int storageDest = globalVariable.storageIndex;
                    Uri location;
                    // Storage index 0 is the primary external volume. Other indices select a named
                    // volume from the stored list.
                    if(storageDest == 0) {
                        location = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    }
                    else {
                        location = MediaStore.Downloads.getContentUri(globalVariable.storageVolumeNames[storageDest]);
                    }
                    if (CsvMode == 0) {
                        values.put(MediaStore.Downloads.DISPLAY_NAME, fileNameDefault);
                    }else if (CsvMode == 1) {
                        values.put(MediaStore.Downloads.DISPLAY_NAME, dayValCsvName);
                    }else {
                        values.put(MediaStore.Downloads.DISPLAY_NAME, fileNameMonth);
                    }
                    checkuri = resolver.insert(location, values);
                    // The new Uri and name are saved in memory and in preferences, so later
                    // exports append to the same day file, even after a restart.
                    if (CsvMode == 1) {
                        globalVariable.dayCsvFileName = subFolder + dayValCsvName;
                        globalVariable.dayCsvUri = checkuri.toString();
                        activity.getSharedPreferences("UserDefault", 0).edit()
                                .putString("FileNameA10_CSV_Scalar_Day_Filename", globalVariable.dayCsvFileName)
                                .putString("FileNameA10_CSV_Scalar_Day_Uri", globalVariable.dayCsvUri)
                                .commit();
                    }
                    else if (CsvMode == 2) {
                        // Same as for the day file, for the month file.
                        globalVariable.monthCsvFileName = subFolder + fileNameMonth;
                        globalVariable.monthCsvUri = checkuri.toString();
                        activity.getSharedPreferences("UserDefault", 0).edit()
                                .putString("FileNameA10_CSV_Scalar_Month_Filename", globalVariable.monthCsvFileName)
                                .putString("FileNameA10_CSV_Scalar_Month_Uri", globalVariable.monthCsvUri)
                                .commit();
                    }
                    isWriteNeedHeader = true;
                }
                if (checkuri == null) {
                    Toast.makeText(this.context,"[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Mode "wa" appends, so rows from earlier exports are kept.
                OutputStream outputStream = resolver.openOutputStream(checkuri, "wa");
                if (outputStream != null) {
                    try {
                        if (isWriteNeedHeader)
                            outputStream.write(header.getBytes(StandardCharsets.UTF_8));
                        outputStream.write(contentForWrite.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        Toast.makeText(this.context,"[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();
                    } finally {
                        // The stream is closed even after a write error. Close failures are
                        // ignored because the write outcome has already been reported.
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
                // Mode 0 uses the default name, mode 1 the day name and any other mode the month
                // name. Each is placed under basePath plus subFolder.
                String filename = (CsvMode==0)?(basePath+subFolder+fileNameDefault):((CsvMode==1)?(basePath+subFolder + dayValCsvName):(basePath+subFolder + fileNameMonth));

                File file = new File(filename);
                BufferedWriter bw;
                // Before Q the file's existence decides everything. An existing file is opened for
                // appending without a header. A missing file is created and gets the header first.
                if (file.exists()) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, true), "UTF-8"));
                } else {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
                    bw.write(header);
                }
                bw.write(contentForWrite);
                bw.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
