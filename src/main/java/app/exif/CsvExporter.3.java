package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * Fills the stamp views with GPS, time and note text after a capture,
 * then runs the auto-save steps and the ad check.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient
{
    public boolean adShown = false;
    public int                        extraLineIndex  = 0;
    public long                       captureTime, fixTimeMillis;
    public EditText                   noteInput;
    public TextView                   latitudeView, longitudeView, altitudeLabel,
                                      elevationView, coordinateLabel,
                                      accuracyView, titleView, timeView;
    /**
     * -99999 marks a missing value. It is set when there is no fix or no altitude, and for
     * elevation also when the geoid height is unusable.
     */
    public double                     latitude, longitude,
                                      altitude, elevation,
                                      accuracy;
    public Spinner                    addressSpinner;
    public byte[]                     exifBytes;
    public Context                    context;
    public Activity                   instance;
    /**
     * Up to three stamp lines for timeView. Slot 0 is always used; slots 1 and 2 only when a
     * separator setting of 3 starts a new line.
     */
    public String[]                   presetLabels = new String[3];
    public ImageButton                thumbnailButton;
    public Dialog                     msgNoGps;
    public GpsOverlayView             listener;
    public GlobalVariable             settings2;
    public Resources                  res;
    public b.c.b.a.a.j                adController;
    public String                     folderPath;
    public String                     addressText = "";
    public String                     jpgPath = null;
    public String                     overlaidJpgPath = null;
    public String                     txtPath = null;
    public String                     csvPath = null;
    public String                     xmlPath = null;
    public String                     addressLine = null;
    public String                     overlayNote = null;
    public String                     fileTimestamp = null;
    
    

    /**
     * Runs after a capture. It keeps the JPEG bytes and the thumbnail button, fills the stamp
     * views from the GPS listener and settings2, and in saveMode 2 saves files and runs the ad
     * check.
     */
    public void updateStamp(byte[] jpeg, ImageButton thumbnail)
    {
        exifBytes = jpeg;
        thumbnailButton = thumbnail;
        // File names are generated before any save step below runs.
        generateFileNames();
        
        fixTimeMillis = 0;
        captureTime = 0;
        if (listener.hasGpsFix)
        {
            latitude  = listener.currentLocation.getLatitude();
            longitude = listener.currentLocation.getLongitude();
            accuracy  = listener.currentLocation.getAccuracy();
            fixTimeMillis = listener.currentLocation.getTime();
            
            // coordinateFormat 6 shows UTM. coordStrings[0] is the zone, and [1] and [2] get the
            // mE and mN suffixes. Every other format shows [0] and [1] as latitude and longitude.
            if (settings2.coordinateFormat == 6)
            {
                titleView.setText(context.getResources().getString(R.string.Setting_UTM_Zone));
                latitudeView.setText(listener.coordStrings[0]);
                coordinateLabel.setText(context.getResources().getString(R.string.Setting_UTM_LatLon));
                longitudeView.setText(listener.coordStrings[1] + "mE " + listener.coordStrings[2] + "mN");
            }
            else
            {
                titleView.setText(context.getResources().getString(R.string.Setting_Latitude));
                latitudeView.setText(listener.coordStrings[0]);
                coordinateLabel.setText(context.getResources().getString(R.string.Setting_Longitude));
                longitudeView.setText(listener.coordStrings[1]);
            }
        
            // An altitude of exactly 0 is handled like no altitude. The view is cleared and both
            // values take the -99999 marker.
            if (listener.currentLocation.hasAltitude() == false || listener.currentLocation.getAltitude() == 0)
            {
                elevationView.setText("");
                altitude  = -99999;
                elevation = -99999;
            }
            else
            {
                // Rounds to two decimals: 123.456 becomes round(12345.6) / 100 = 123.46.
                altitude  = Math.round(100.0 * (double) listener.currentLocation.getAltitude())                                 / 100.0;
            
                // A geoid height at or below -200 counts as unknown. Then only the raw altitude is
                // shown, under the Altitude label.
                if (listener.geoidHeight > -200)
                {
                    // Example: an altitude of 123.46 with a geoid height of 30.5 gives 92.96.
                    elevation = Math.round(100.0 * (altitude - (double) listener.geoidHeight)) / 100.0;
                }
                else
                {
                    elevation = -99999;
                }
            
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
                        // Any unitSystem other than 0 converts metres to feet: 92.96 / 0.3048 =
                        // 304.987..., shown as 304.99.
                        elevationView.setText((Math.round(100.0 * (elevation) / 0.3048) / 100.0) + "");
                    }
                    else
                    {
                        altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
                        elevationView.setText((Math.round(100.0 * (altitude) / 0.3048) / 100.0) + "");
                    }
                }
            }
        
            // Rounded to one decimal before the unit check, so 4.56 becomes 4.6. The feet figure
            // is taken from that rounded value: 4.6 / 0.3048 gives 15.1.
            accuracy  = Math.round(10.0 * accuracy) / 10.0;
            if (settings2.unitSystem == 0)
                accuracyView.setText(accuracy  + "");
            else
                accuracyView.setText(Math.round(10.0 * (accuracy) / 0.3048) / 10.0 + "");
            
            // Addresses are looked up only with a fix. populateAddressSpinner runs in both
            // branches.
            lookUpAddresses();
        }
        else
        {
            // Without a fix, every coordinate field takes the -99999 marker and its view is
            // emptied.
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
        
        populateAddressSpinner();
        
        captureTime = Calendar.getInstance().getTimeInMillis(); // Gets the time of capture (right now)
        // GPS time is used only when enabled and this capture had a fix. fixTimeMillis is zeroed
        // at the start so a fix from an earlier call cannot leak in.
        long timestamp = (settings2.useGpsTime && fixTimeMillis != 0) ? fixTimeMillis : captureTime;
        
        // Shared by the date, week and time blocks
        SimpleDateFormat format = null;
        SimpleDateFormat timeZoneFormat = null;
        String dateString = "";
        String weekString = "";
        String timeString = "";
        String timeZoneString = "";
        
        // Format date
        if (0 != settings2.dateFormatIndex)
        {
            try
            {
                // Any index above 37 falls through to the last pattern. In these patterns '' is a
                // literal apostrophe, so ''yy prints an apostrophe before a two-digit year. The
                // shared format variable is reassigned in every block before use, so nothing
                // carries over between blocks.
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
                                                          // If a pattern is rejected, the toast shows and
                                                          // dateString stays empty. The stamp is still
                                                          // assembled, just without the date.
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
                // The remainder picks the weekday style: 1, 4, 7 and so on give EEEEE, 2, 5, 8
                // give E, and multiples of 3 give EEEE. Which group of three the index falls in
                // picks the arrangement further down.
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
        
        // extraLineIndex is the last filled slot of presetLabels. A separator of 3 for time and
        // again for the time zone each move on to a new slot, so it reaches at most 2, the last
        // index of the three-element array.
        extraLineIndex = 0;
        
        // Apply date and week format options
              if (0 == settings2.weekFormatIndex)
            presetLabels[0] = dateString;
        else if (0 == settings2.dateFormatIndex)
            presetLabels[0] = weekString;
        else if (1 == settings2.weekFormatIndex || 2 == settings2.weekFormatIndex || 3 == settings2.weekFormatIndex)
        {
            // Groups of three weekFormatIndex values choose the layout. 1-3 give weekday, space,
            // date; 4-6 add a comma; 7-12 put the date first; 13-18 bracket the weekday after the
            // date. Anything above 18 puts the bracketed weekday first, with a leading space.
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
        
        if (0 != settings2.timeFormatIndex)
        {
            // With no date or weekday, slot 0 holds only an empty string. The time replaces it
            // instead of gaining a leading separator.
            if (0 == settings2.dateFormatIndex && 0 == settings2.weekFormatIndex) // No date or weekday
                presetLabels[0] = timeString;
            else
                {
                // A timeSeparator outside 0 to 4 appends nothing, so the time is dropped from the
                // stamp.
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
            // With nothing else shown, extraLineIndex is still 0, so the zone alone fills slot 0.
            if (0 == settings2.dateFormatIndex && 0 == settings2.weekFormatIndex && 0 == settings2.timeFormatIndex) // No date, weekday, or time
                presetLabels[extraLineIndex] = timeZoneString;
            else
            {
                // The time zone joins whichever slot the time ended on. With the time on its own
                // line, the zone follows it there.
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

        timeView.setText(presetLabels[0]);
        // Slots after the first go on separate lines. With extraLineIndex 0, only slot 0 is shown.
        for (int i = 1; i <= extraLineIndex; i++)
            timeView.append("\n" + presetLabels[i]);
        
        // Dimmed fields use mid grey 0xFF808080 and the others light grey 0xFFDDDDDD, both fully
        // opaque ARGB.
        if (settings2.latitudeDimmed)
            latitudeView.setTextColor(0xFF808080);
        else
            latitudeView.setTextColor(0xFFDDDDDD);
        
        if (settings2.longitudeDimmed)
            longitudeView.setTextColor(0xFF808080);
        else
            longitudeView.setTextColor(0xFFDDDDDD);
        
        if (settings2.altitudeDimmed)
            elevationView.setTextColor(0xFF808080);
        else
            elevationView.setTextColor(0xFFDDDDDD);
        
        if (settings2.accuracyDimmed)
            accuracyView.setTextColor(0xFF808080);
        else
            accuracyView.setTextColor(0xFFDDDDDD);
        
        if (settings2.timeDimmed)
            timeView.setTextColor(0xFF808080);
        else
            timeView.setTextColor(0xFFDDDDDD);
        
        noteInput.setEnabled(settings2.noteEditable);
        // The first stored note is restored when keepNote is set or saveMode is 2. Otherwise the
        // field starts empty.
        if (settings2.keepNote || settings2.saveMode == 2)
            noteInput.setText(settings2.notes[0]);
        else
            noteInput.setText("");
        
        addressSpinner.setEnabled(settings2.noteEditable);
        
        // Only saveMode 2 runs the save chain and the ad check. Any other value just shows
        // msgNoGps.
        if (settings2.saveMode == 2)
        {
            // Save order is the image, then parseExif, then the text notes, records and CSV files.
            // Each of those three comes in raw, address and overlaid variants (0, 1, 2), and the
            // overlay is drawn last.
            if (settings2.autoSaveImage)
                saveImage();
            
            adShown = this.parseExif();
            
            if (settings2.saveRawTextNote)
                saveTextNote(0);
            
            if (settings2.saveAddressTextNote)
                saveTextNote(1);
            
            if (settings2.saveOverlaidTextNote)
                saveTextNote(2);
            
            if (settings2.exportRawRecord)
                exportRecord(0);
            
            if (settings2.exportAddressRecord)
                exportRecord(1);
            
            if (settings2.exportOverlaidRecord)
                exportRecord(2);
            
            if (settings2.exportRawCsv)
                exportCsv(0);
            
            if (settings2.exportAddressCsv)
                exportCsv(1);
            
            if (settings2.exportOverlaidCsv)
                exportCsv(2);
            
            drawOverlay();
            // The media scan runs only below Android 10 (API 29).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                startMediaScan();
            if (settings2.autoLoadThumbnail)
                loadThumbnail();
            
            // Show ad?
            if (settings2.adPicCount < settings2.adPicThreshold)
            {
                // Until adPicThreshold captures are counted, each capture only increments and
                // persists the counter. commit() writes to storage before returning.
                settings2.adPicCount++; // Increment counter
                instance.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Ad_PicCount", settings2.adPicCount).commit();
            }
            else if (((captureTime > settings2.adLastShowTimestamp + settings2.adShowInterval) || (captureTime < settings2.adLastShowTimestamp)) && (adController.a()))
            {
                // Past the threshold, the time test runs first and adController.a() is called only
                // when it passes. A captureTime earlier than the last show, as after the clock is
                // set back, also passes, so a backward clock change cannot hold off the next show
                // indefinitely.
                adController.b();
                // Storing and persisting captureTime restarts the adShowInterval window.
                settings2.adLastShowTimestamp = captureTime;
                instance.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putLong("Ad_LastShowTimestamp", settings2.adLastShowTimestamp).commit();
            }
        }
        else
        {
            msgNoGps.show();
        }
    }
}
