/*
 * Lets the user choose how the photo's date, weekday, time and time zone are written, and whether
 * GPS time is used. The constructor binds the dialog's spinners and buttons. showDialog has to be
 * called afterwards to fill every spinner with examples formatted at the current moment and to
 * select the indices stored in the shared GlobalVariable. OK copies each spinner position back
 * into GlobalVariable and commits them to the "UserDefault" preferences. Cancel leaves both as
 * they were. Because examples puts the "none" entry first, a stored index n always means pattern
 * n-1 of its array.
 */
package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the date and time dialog. Each choice is labelled with what CsvExporter.updateStamp
 * stamps for it at the current time; index 0 leaves the part out.
 */
public class CoordinateSettingsDialog {
    /** Patterns of dateFormatIndex 1 to 38, as updateStamp formats them. */
    public static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "MM-dd-yyyy", "dd-MM-yyyy", "yyyy/MM/dd", "MM/dd/yyyy",
            "dd/MM/yyyy", "yyyy.MM.dd", "MM.dd.yyyy", "dd.MM.yyyy", "yy-MM-dd", "MM-dd-yy", "dd-MM-yy", "yy/MM/dd",
            "MM/dd/yy", "dd/MM/yy", "yy.MM.dd", "MM.dd.yy", "dd.MM.yy", "d MMM yyyy", "MMM d yyyy", "d MMM ''yy",
            "MMM d ''yy", "d MMM, yyyy", "MMM d, yyyy", "d MMM, ''yy", "MMM d, ''yy", "dd MMMM yyyy", "MMMM dd yyyy",
            "dd MMMM ''yy", "MMMM dd ''yy", "dd MMMM, yyyy", "MMMM dd, yyyy", "dd MMMM, ''yy", "MMMM dd, ''yy",
            "yyyy MMM dd", "''yy MMM d", "yyyy MMMMM dd", "''yy MMMMM dd"};
    /** Patterns of timeFormatIndex 1 to 8. */
    public static final String[] TIME_PATTERNS = {"HH:mm:ss", "HH:mm", "hh:mm:ss a", "hh:mm a", "H:m:s", "H:m", "h:m:s a", "h:m a"};
    /** Patterns of timeZoneFormatIndex 1 to 11. */
    public static final String[] ZONE_PATTERNS = {"X", "'UTC'X", "'GMT'X", "Z", "'UTC'Z", "'GMT'Z", "XXX", "'UTC'XXX", "'GMT'XXX", "z", "zzzz"};

    public Activity activity;
    public Context context;
    public Resources resources;

    /**
     * Application object shared across the app; it holds the stored indices, the locale used for
     * every example and the GPS time flag.
     */
    public GlobalVariable reference;
    public Dialog dialog;

    public Spinner dateSpinner, weekSpinner, dateTimeSeparatorSpinner, timeSpinner, timeZoneSeparatorSpinner, timeZoneSpinner;
    public CheckBox gpsTimeCheckBox;
    public Button okButton, cancelButton;

    /**
     * Only binds views and listeners; the spinners stay empty until showDialog fills them.
     */
    public CoordinateSettingsDialog(final Dialog dialog, final Context context, final Activity activity, final GpsOverlayView overlay){
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        resources = context.getResources();
        reference = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Format_DateTime));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_datetime);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        dateSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Date_Spinner);
        weekSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Week_Spinner);
        dateTimeSeparatorSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Split_DateTime_Spinner);
        timeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Time_Spinner);
        timeZoneSeparatorSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Split_TimeTimezone_Spinner);
        timeZoneSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Timezone_Spinner);
        gpsTimeCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_SaveTime_UseGPSTime_CheckBox);

        //////// Listeners ////////
        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    /** Fills the spinners with examples and the stored choices, then shows the dialog. */
    public void showDialog() {
        // One Date feeds every example, so all spinners show the same moment.
        Date now = new Date();
        String none = resources.getString(R.string.SetDlg_None);
        // The date shown inside the weekday examples follows the stored date choice. When that
        // choice is 0 ("none") or out of range, it falls back to item 1, so for example index 0
        // shows the "yyyy-MM-dd" date next to each weekday.
        String[] dates = examples(DATE_PATTERNS, now, none);
        // Weekday index: the remainder by 3 picks the style (1 narrow, 2 short, 0 full), each
        // group of three an arrangement around the date, as updateStamp builds it.
        String date = dates[reference.dateFormatIndex > 0 && reference.dateFormatIndex < dates.length ? reference.dateFormatIndex : 1];
        // Holds "none" plus 21 entries: seven arrangements, each in three weekday styles. For
        // example, i = 5 gives (5-1)/3 = 1, the "week, date" arrangement, and 5 % 3 = 2, the short
        // "E" style. Entries 19 to 21 all fall to the default case.
        String[] weeks = new String[22];
        weeks[0] = none;
        for (int i = 1; i < weeks.length; i++) {
            String week = new SimpleDateFormat(i % 3 == 1 ? "EEEEE" : i % 3 == 2 ? "E" : "EEEE", reference.locale).format(now);
            switch ((i - 1) / 3) {
                case 0: weeks[i] = week + " " + date; break;
                case 1: weeks[i] = week + ", " + date; break;
                case 2: weeks[i] = date + " " + week; break;
                case 3: weeks[i] = date + ", " + week; break;
                case 4: weeks[i] = date + "(" + week + ")"; break;
                case 5: weeks[i] = date + " (" + week + ")"; break;
                default: weeks[i] = " (" + week + ") " + date; break;
            }
        }
        // A stored index outside a list's range is not applied, so that spinner stays on its first
        // item, "none".
        setItems(dateSpinner, dates, reference.dateFormatIndex);
        setItems(weekSpinner, weeks, reference.weekFormatIndex);
        // The separator lists come from resources rather than patterns, so they have no "none"
        // entry added in code.
        setItems(dateTimeSeparatorSpinner, resources.getStringArray(R.array.SetDlg_DateTimeSeparators), reference.timeSeparator);
        setItems(timeSpinner, examples(TIME_PATTERNS, now, none), reference.timeFormatIndex);
        setItems(timeZoneSeparatorSpinner, resources.getStringArray(R.array.SetDlg_TimeZoneSeparators), reference.timeZoneSeparator);
        setItems(timeZoneSpinner, examples(ZONE_PATTERNS, now, none), reference.timeZoneFormatIndex);
        gpsTimeCheckBox.setChecked(reference.useGpsTime);
        dialog.show();
    }

    /** none, then each pattern applied to the time. */
    public String[] examples(String[] patterns, Date time, String none) {
        String[] items = new String[patterns.length + 1];
        items[0] = none;
        for (int i = 0; i < patterns.length; i++)
            items[i + 1] = new SimpleDateFormat(patterns[i], reference.locale).format(time);
        return items;
    }

    /**
     * Builds a fresh adapter on each call, so reopening the dialog replaces the old examples. It
     * selects only when 0 <= selection < items.length.
     */
    public void setItems(Spinner spinner, String[] items, int selection) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, items);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);
        if (selection >= 0 && selection < items.length)
            spinner.setSelection(selection);
    }

    // Define Listeners
    public View.OnClickListener onOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Positions are stored as they are, so the order of each list must match the index
            // meaning that the stamp code reads.
            reference.dateFormatIndex = dateSpinner.getSelectedItemPosition();
            reference.weekFormatIndex = weekSpinner.getSelectedItemPosition();
            reference.timeSeparator = dateTimeSeparatorSpinner.getSelectedItemPosition();
            reference.timeFormatIndex = timeSpinner.getSelectedItemPosition();
            reference.timeZoneSeparator = timeZoneSeparatorSpinner.getSelectedItemPosition();
            reference.timeZoneFormatIndex = timeZoneSpinner.getSelectedItemPosition();
            // All seven values go into GlobalVariable first; the chained edit below then writes
            // them under their preference keys. commit writes synchronously before the dialog
            // closes.
            reference.useGpsTime = gpsTimeCheckBox.isChecked();

            //Write to file
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("UserDefault_Date_Spinner", reference.dateFormatIndex)
                .putInt("UserDefault_Week_Spinner", reference.weekFormatIndex)
                .putInt("UserDefault_Split_DateTime_Spinner", reference.timeSeparator)
                .putInt("UserDefault_Time_Spinner", reference.timeFormatIndex)
                .putInt("UserDefault_Split_TimeTimezone_Spinner", reference.timeZoneSeparator)
                .putInt("UserDefault_Timezone_Spinner", reference.timeZoneFormatIndex)
                .putBoolean("SaveTime_UseGPSTime_CheckBox", reference.useGpsTime)
                .commit();

            // Dismiss rather than cancel, so an OnCancelListener on the dialog is not run when OK
            // is pressed.
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Nothing is stored. The next showDialog rebuilds the spinners from the values kept in
            // GlobalVariable, so the discarded choices do not reappear.
            dialog.cancel();
        }
    };
}
