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

import app.util.StringHelper;

// Builds a CSV record of a photo's location data and appends it to a CSV file.
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {

    public Context context;
    public Activity activity;
    public Resources resources;
    public app.exif.SettingsListener listener;
    public GlobalVariable settings2;

    public String basePath = "";
    public String subFolder = "";
    public String fileName;
    public String csvName;
    public String dayCsvName;
    public String dateText;

    public double latitude;
    public double longitude;
    public double altitude;

    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView accuracyView;
    public TextView coordinateLabel;
    public TextView altitudeLabel;
    public TextView timeView;
    public EditText noteInput;
    public List<Address> addresses = null;

    public String gpsAltitude = null;
    public String gpsAltitudeRef = null;
    public String gpsDestLongitude = null;
    public String gpsMapDatum = null;
    public String gpsSpeedRef = null;
    public String subSecTimeOriginal = null;
    public String xResolution = null;
    public String yResolution = null;

    // mode 0 writes to the single CSV file, 1 to the daily one, 2 to the monthly one
    public void writeCsv(int mode) {
        // The data row is built first and ends in line13. The same variables are then reused for
        // the header row, which ends in line12. Each header branch must therefore produce as many
        // columns as its matching data branch.
        String line1 = "", line2 = "", line3 = "", line4 = "", line5 = "", line6 = "", line7 = "";
        String line8 = "", line9 = "", line12 = "", line13 = "";
        String line0 = "";

        try {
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
                // Latitude and longitude get separate columns. A missing value leaves its column
                // empty, but the separator is still written.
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
                    line2 = StringHelper.concat(
                            (latitudeView.getText().length() > 0) ? StringHelper.newBuilder(line1)
                                    .append(escapeCsv(latitudeView.getText().toString()))
                                    .append("")
                                    .toString() : line1,
                            "\",\"");
                    // The longitude text goes straight after the separator that ends line2. This
                    // yields two text columns, matching the plain Latitude and Longitude headers.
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
            if (elevationView.getText().length() > 0) {
                if (settings2.unitSystem == 0) {
                    if (listener.altitudeReading > -200.0f) {
                        // With an altitude reading above -200, the elevation text fills the
                        // elevation column and the numeric altitude fills the altitude column.
                        // Otherwise the elevation column stays empty and the text moves to the
                        // altitude column, so the column count never changes.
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
                    if (listener.altitudeReading > -200.0f) {
                        elevation = StringHelper.newBuilder(StringHelper.appendResource(resources, R.string.Unit_feet,
                                StringHelper.newBuilder(line5).append(elevationView.getText()).append(" "), "\",\""));
                        // Metres are converted to feet and rounded to two decimals. For example,
                        // 100 m gives round(32808.4) / 100 = 328.08.
                        elevation.append(((double) Math.round(altitude * 100 / 0.3048)) / 100);
                    } else {
                        elevation = StringHelper.newBuilder(StringHelper.concat(line5, "\",\""));
                        elevation.append(elevationView.getText());
                    }
                    elevation.append(" ");
                    elevation.append(resources.getString(R.string.Unit_feet));
                }
            } else {
                // Without elevation text, both the elevation and altitude columns are left empty.
                elevation = StringHelper.newBuilderOf(line5, "\",\"");
            }
            line6 = StringHelper.concat(elevation.toString(), "\",\"");
            if (accuracyView.getText().length() > 0) {
                // The accuracy unit follows unitSystem, just like the elevation units.
                line6 = StringHelper.newBuilder(line6).append(accuracyView.getText()).append(" ")
                        .append((settings2.unitSystem == 0) ?
                                resources.getString(R.string.Unit_meters) :
                                resources.getString(R.string.Unit_feet))
                        .toString();
            }
            line7 = StringHelper.concat(line6, "\",\"");
            line8 = StringHelper.concat((timeView.getText().length() > 0) ? StringHelper.newBuilder(line7).append(escapeCsv(timeView.getText().toString())).append("").toString() : line7, "\",\"");
            // Only the first line of the first address is written. A null or empty list, or a null
            // line, leaves the column empty.
            if (addresses != null && !addresses.isEmpty()) {
                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    line8 = StringHelper.newBuilder(line8).append(escapeCsv(addressLine)).append("").toString();
                }
            }
            line9 = StringHelper.concat(line8, "\",\"");
            line13 = StringHelper.concat((noteInput.getText().length() > 0) ? StringHelper.newBuilder(line9).append(escapeCsv(noteInput.getText().toString())).append("").toString() : line9, "\"\n");

            // Header row
            line1 = StringHelper.appendResource(resources, R.string.Filename, StringHelper.newBuilderOf(line0, "\""), "\",");

            if (settings2.coordinateFormat == 6) {
                // UTM adds one zone column before Latitude and Longitude, matching the combined
                // text column of the data row.
                line1 = StringHelper.appendResource(resources, R.string.UTM_Zone_s, StringHelper.newBuilderOf(line1, "\""), "\",");
            } else {
                if (settings2.coordinateSystem == 1) {
                    // GCJ-02 and BD-09 add two tagged columns before the plain Latitude and
                    // Longitude columns, matching the text columns written ahead of the numeric
                    // ones.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentResolver = context.getContentResolver();
                uri = null;
                // The saved Uri is tied to the stored folder and file name, so a different
                // subFolder or day name leads to a new file. Mode 0 never looks up a saved Uri, so
                // every call inserts a new record.
                if (mode == 1 && settings2.csvDayFilename != null && settings2.csvDayFilename.equals(subFolder + dayCsvName)) {
                    uri = Uri.parse(settings2.csvDayUri);
                } else if (mode == 2 && settings2.csvMonthFilename != null && settings2.csvMonthFilename.equals(subFolder + dateText)) {
                    uri = Uri.parse(settings2.csvMonthUri);
                }

                if (uri != null) {
                    Cursor cursor2 = contentResolver.query(uri, new String[]{"_id", "relative_path", "_display_name", "_size"}, null, null, null);
                    if (cursor2 != null) {
                        // A saved Uri is kept only while its query returns exactly one row. Any
                        // other count falls back to inserting a new record, so a file removed
                        // outside the app is started again with a header.
                        if (cursor2.getCount() != 1) {
                            uri = null;
                        }
                        cursor2.close();
                    } else {
                        // A null cursor is reported but is not fatal, because a new record is
                        // inserted instead.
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
                    Uri collectionUri = (settings2.downloadVolumeIndex == 0)
                            ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                            : MediaStore.Downloads.getContentUri(settings2.volumeNames[settings2.downloadVolumeIndex]);

                    String displayName;
                    if (mode == 0) {
                        displayName = csvName;
                    } else if (mode == 1) {
                        displayName = dayCsvName;
                    } else {
                        // Any mode other than 0 or 1 is treated as monthly.
                        displayName = dateText;
                    }
                    values.put("_display_name", displayName);

                    uri = contentResolver.insert(collectionUri, values);

                    // The name and Uri are saved with commit() so that later calls, including
                    // after a restart, append to the same file instead of inserting another
                    // record. Nothing is stored when insert returned null.
                    if (mode == 1 && uri != null) {
                        settings2.csvDayFilename = subFolder + dayCsvName;
                        settings2.csvDayUri = uri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                                .edit()
                                .putString("FileNameA10_CSV_Day_Filename", settings2.csvDayFilename)
                                .putString("FileNameA10_CSV_Day_Uri", settings2.csvDayUri)
                                .commit();
                    } else if (mode == 2 && uri != null) {
                        settings2.csvMonthFilename = subFolder + dateText;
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
                    // The "wa" mode appends, so rows already in a reused record are kept.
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
                            // Flush and close run even after a failed write. Errors while closing
                            // are ignored.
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
                String currentFilePath = "";
                if (mode == 0) {
                    // The parts are joined with no separator, so basePath and subFolder must each
                    // end with one. If the directory does not exist, opening the stream throws and
                    // the exception leaves through rethrow.
                    currentFilePath = basePath + subFolder + csvName;
                } else if (mode == 1) {
                    currentFilePath = basePath + subFolder + dayCsvName;
                } else {
                    currentFilePath = basePath + subFolder + dateText;
                }

                File finalFile = new File(currentFilePath);
                BufferedWriter bw;
                // An existing file is appended to, while a new file gets the header row first.
                if (finalFile.exists()) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFilePath, true), "UTF-8"));
                } else {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFilePath), "UTF-8"));
                    bw.write(line12);
                }
                bw.write(line13);
                bw.close();

            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

}
