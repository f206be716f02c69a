package app.exif;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a photo's text record and JPEG, through the MediaStore on Q and later or direct file
 * paths before that, and fills the address spinner.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {
    public String basePath = "";
    public String subFolder = "";
    public byte[] exifBytes;
    public int addressCount = 0;

    public Context context;
    public boolean adShown = false;
    public boolean extendedHistory = false;
    public GlobalVariable settings2;
    public ImageButton thumbnailButton;

    public String fileName;
    public String photoPath;
    public String photoFileName;
    public String textFileName;
    public String dayTextFileName;
    public String monthTextFileName;
    public SettingsListener listener;
    public Resources resources;

    public EditText noteInput;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView accuracyView;
    public TextView coordinateLabel;
    public TextView altitudeLabel;
    public TextView timeView;
    public Spinner addressSpinner;
    public Activity activity;
    public double latitude;
    public double longitude;
    public double altitude;
    public String gpsAltitude = null;
    public String gpsAltitudeRef = null;
    public String gpsDestDistance = null;
    public String gpsDestLongitude = null;
    public String gpsDop = null;
    public String gpsMapDatum = null;
    public String gpsSpeedRef = null;
    public String subjectDistance = null;
    public String subSecTimeOriginal = null;
    public String transferFunction = null;
    public String yResolution = null;

    public List<Address> addresses = null;

    /**
     * Adds one block to a text file: fileIndex 0 is the per-photo file, 1 the daily file and any
     * other value the monthly file. Each block starts with a square marker and fileName and ends
     * with a blank line that separates blocks.
     */
    public void saveTextNote(int fileIndex) {
        try {
            String csvString = "";
            csvString += ("\u25A0 ") + fileName + "\n";

            // -99999 marks a coordinate that is not available
            if (settings2.coordinateFormat == 6) {
                // Format 6 writes both view texts on one zone line, then the raw latitude and
                // longitude unless they hold -99999.
                if ((latitudeView.getText().length() > 0) && (longitudeView.getText().length() > 0)) {
                    csvString += resources.getString(R.string.UTM_Zone_s) + ": " + latitudeView.getText() + " " + longitudeView.getText() + "\n";
                    if (latitude != -99999) { csvString += resources.getString(R.string.Latitude) + ": " + latitude + "\n"; }
                    if (longitude != -99999) { csvString += resources.getString(R.string.Longitude) + ": " + longitude + "\n"; }
                }
            } else {
                // The default case writes only the view texts, each on its own when present.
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
                            // Here the views hold GCJ02 values, so they are labelled, and the raw
                            // latitude and longitude follow unlabelled.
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
                    // The elevation line is written only when listener.elevation is above -200.
                    // The WGS altitude is written whenever the elevation view has text, even if
                    // that line is skipped.
                    if (listener.elevation > -200) {
                        csvString += resources.getString(R.string.Elevation) + ": " + elevationView.getText() + " " + resources.getString(R.string.Unit_meters) + "\n";
                    }
                    csvString += resources.getString(R.string.Altitude_WGS) + ": " + altitude + " " + resources.getString(R.string.Unit_meters) + "\n";
                } else {
                    if (listener.elevation > -200) {
                        csvString += resources.getString(R.string.Elevation) + ": " + elevationView.getText() + " " + resources.getString(R.string.Unit_feet) + "\n";
                    }
                    // Metres to feet, rounded to two decimals: 100 m gives 32808.39 after the
                    // first step, which rounds to 32808 and becomes 328.08 ft.
                    csvString += resources.getString(R.string.Altitude_WGS) + ": " + ((double) Math.round(altitude * 100 / 0.3048) / 100) + " " + resources.getString(R.string.Unit_feet) + "\n";
                }
            }
            if (accuracyView.getText().length() > 0) {
                if (settings2.unitSystem == 0) {
                    csvString += resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " " + resources.getString(R.string.Unit_meters) + "\n";
                } else {
                    // The view text is written as it stands; only the unit label changes with
                    // unitSystem, with no conversion here.
                    csvString += resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " " + resources.getString(R.string.Unit_feet) + "\n";
                }
            }
            if (timeView.getText().length() > 0) {
                csvString += resources.getString(R.string.Time) + ": " + timeView.getText() + "\n";
            }
            if (addresses != null) {
                if (!addresses.isEmpty()) {
                    // Only the first line of the first address goes into the text record.
                    String addrLine0 = addresses.get(0).getAddressLine(0);
                    if (addrLine0 != null) { csvString += resources.getString(R.string.Address) + ": " + addrLine0 + "\n"; }
                }
            }
            if (noteInput.getText().length() > 0) {
                csvString += resources.getString(R.string.Note) + ": " + noteInput.getText() + "\n";
            }

            if (adShown) {
                String extra = buildExtraText();
                if (extra != "") {
                    csvString += extra;
                }
            }

            csvString += "\n";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();

                // Reuse the record of the daily or monthly file written last, if it still exists
                Uri contentUri = null;
                // A stored record is reused only when its saved path equals subFolder plus the
                // current day or month file name. A new day, a new month or a changed subFolder
                // therefore starts a new record.
                if ((fileIndex == 1) && (settings2.lastDayTextPath != null) && (settings2.lastDayTextPath.equals(subFolder + dayTextFileName))) {
                    contentUri = Uri.parse(settings2.lastDayTextUri);
                } else if ((fileIndex == 2) && (settings2.lastMonthTextPath != null) && (settings2.lastMonthTextPath.equals(subFolder + monthTextFileName))) {
                    contentUri = Uri.parse(settings2.lastMonthTextUri);
                }
                if (contentUri != null) {
                    Cursor returnCursor = contentResolver.query(contentUri, new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE }, null, null, null);
                    if (returnCursor != null) {
                        // Anything other than exactly one row means the saved record no longer
                        // resolves, so a fresh record is inserted below.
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
                    // Text records live under Downloads/subFolder, so subFolder needs a trailing
                    // separator, as it does in the file paths.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subFolder);
                    Uri collection = null;
                    if (settings2.selectedStorage == 0) {
                        collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    } else {
                        // Index 0 means the primary external volume; other indexes pick a named
                        // volume from storageVolumes.
                        collection = MediaStore.Downloads.getContentUri(settings2.storageVolumes[settings2.selectedStorage]);
                    }
                    if (fileIndex == 0) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, textFileName);
                    } else {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, (fileIndex == 1) ? (dayTextFileName) : (monthTextFileName));
                    }
                    contentUri = contentResolver.insert(collection, values);
                    if (fileIndex == 1) {
                        settings2.lastDayTextPath = subFolder + dayTextFileName;
                        settings2.lastDayTextUri = contentUri.toString();
                        // The path and uri are persisted together so the next run can match the
                        // path and append to the same record. commit() writes synchronously before
                        // the text is written.
                        SharedPreferences f_pref = activity.getSharedPreferences("UserDefault", 0);
                        f_pref.edit().putString("FileNameA10_TXT_Day_Filename", settings2.lastDayTextPath)
                                .putString("FileNameA10_TXT_Day_Uri", settings2.lastDayTextUri).commit();
                    } else if (fileIndex == 2) {
                        settings2.lastMonthTextPath = subFolder + monthTextFileName;
                        settings2.lastMonthTextUri = contentUri.toString();
                        SharedPreferences f_pref = activity.getSharedPreferences("UserDefault", 0);
                        f_pref.edit().putString("FileNameA10_TXT_Month_Filename", settings2.lastMonthTextPath)
                                .putString("FileNameA10_TXT_Month_Uri", settings2.lastMonthTextUri).commit();
                    }
                }
                OutputStream outputStream = null;
                if (contentUri == null) {
                    Toast.makeText(context, "[TXT] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                } else {
                    // Mode "wa" appends, so a reused daily or monthly record keeps growing by one
                    // block per call. For index 0 a new record is always inserted first, so the
                    // block lands in an empty record.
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
                        // Only a completed open returns here; the failure paths fall through after
                        // their toast.
                        return;
                    } else {
                        Toast.makeText(context, "[TXT] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                BufferedWriter out = null;
                if (fileIndex == 0) {
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basePath + subFolder + textFileName), "UTF-8"));
                } else if (fileIndex == 1) {
                    // Daily and monthly files are opened for appending, while the per-photo file
                    // at index 0 is overwritten.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basePath + subFolder + dayTextFileName, true), "UTF-8"));
                } else {
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basePath + subFolder + monthTextFileName, true), "UTF-8"));
                }
                out.write(csvString);
                out.close();
            }
        } catch (Throwable thrown) {
            // Every failure, checked ones included, leaves through sneakyThrow instead of a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes exifBytes unchanged as a JPEG named photoFileName, under DCIM/subFolder on Q and
     * later or under basePath plus subFolder before that.
     */
    public void saveImage() {
        try {
            Uri contentUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, photoFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + subFolder);
                Uri collection = null;
                if (settings2.selectedStorage == 0) {
                    collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    collection = MediaStore.Images.Media.getContentUri(settings2.storageVolumes[settings2.selectedStorage]);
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
                                os.write(exifBytes);
                            } catch (IOException e) {
                                Toast.makeText(context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed write is caught by the inner handler, so this removal covers only
                    // failures that reach this handler, such as opening the stream. It keeps an
                    // empty image record from staying in the MediaStore.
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
                try {
                    // Before Q a failed write is dropped without a message.
                    FileOutputStream fos = new FileOutputStream(basePath + subFolder + photoFileName);
                    fos.write(exifBytes);
                    fos.close();
                } catch (IOException e) {
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the spinner list in this order: the geocoder label, composed addresses, remaining
     * address lines, the history label and up to 10 or 30 past comments. When there are no
     * addresses the list starts at the history label and the selection is left unchanged.
     */
    public void populateAddressSpinner() {
        // addressCount counts only real address entries, not the two labels or history items.
        addressCount = 0;  //Just to be safe, initialize global variable.
        List<String> addressList = new ArrayList<>();
        if (addresses != null) {
            if (!addresses.isEmpty()) {
                String label = "[" + resources.getString(R.string.Address_Geocoder) + "]";
                addressList.add(label);
                Address addr0 = addresses.get(0);
                if (addr0.getCountryName() != null) {
                    // Composed entries need a country plus at least one smaller part. Feature
                    // "Tower", street "Main St", locality "Springfield", postal "12345", admin
                    // area "IL" and country "USA" give "Tower\nMain St\nSpringfield
                    // 12345\nIL\nUSA" here.
                    if ((addr0.getAdminArea() != null) || (addr0.getLocality() != null) || (addr0.getThoroughfare() != null) || (addr0.getFeatureName() != null)) {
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
                        // The += also changes s0, but s0 is reassigned right after, so only the
                        // added string matters.
                        addressList.add(s0 += "\n" + addr0.getCountryName());
                        addressCount++;

                        // Same parts again, from the country down to the feature name
                        if (addr0.getPostalCode() != null) {
                            // The reversed form of the example above is "12345
                            // USA\nIL\nSpringfield\nMain St\nTower".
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
                            boolean b = false;
                            // The scan starts at 1 to skip the geocoder label. Setting i to the
                            // size ends the scan at the first match.
                            for (int i = 1; i < addressList.size(); i++) {
                                if (s.equals(addressList.get(i).toString())) {
                                    b = true;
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

        addressList.add("[" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "]");
        int maxViewItems;
        if (extendedHistory) {
            maxViewItems = 30;
        } else {
            maxViewItems = 10;
        }
        // History stops at the first null entry, which makes the filled entries a prefix of
        // commentHistory. The array must hold at least 30 entries when extendedHistory is set, or
        // a fully filled history reads past its end.
        for (int i = 0; i < maxViewItems; i++) {
            if (settings2.commentHistory[i] != null) {
                addressList.add(settings2.commentHistory[i]);
            } else {
                i = maxViewItems;
            }
        }

        ArrayAdapter<String> a = new ArrayAdapter<>(context, R.layout.spinner_item, addressList);
        a.setDropDownViewResource(R.layout.spinner_item);
        addressSpinner.setAdapter(a);

        if (addressCount > 0) {
            // Position 0 is the geocoder label and positions 1 to addressCount hold the addresses,
            // so this selects the comment-history label just after them. For example, with
            // addressCount 3 the selection is index 4.
            addressSpinner.setSelection(addressCount + 1);
        }
    }

    /**
     * Decodes the photo at full size. A null result from decodeFile leaves the button empty, since
     * the old image is cleared first.
     */
    public void loadThumbnail() {
        File file = new File(photoPath);
        if (file.exists()) {
            thumbnailButton.setImageDrawable(null);
            Bitmap resizedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            thumbnailButton.setImageBitmap(resizedBitmap);
        }
    }
}
