package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds the output names for one capture. generateFileNames fills every name field from a single
 * timestamp, so they all share the same stem and date parts.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {
  public Context context = null;
  public Activity activity = null;
  public Dialog dialog = null;
  public Resources resources;
  public GlobalVariable settings2;
  public TextView titleView;
  public TextView messageView;
  public String basePath = "";
  public String subFolder = "";
  public String fileName;
  public String altFileName;
  public String addressLine;
  public String cityName;
  public String countryName;
  public String photoPath;
  public String csvName;
  public String dayCsvName;
  public String fileNameMonth;
  public String fileNameDefault;
  public String dayValCsvName;
  public String monthValCsvName;
  public String pendingPath = null;
  public String pendingName = null;
  public String pendingAddress = null;
  public String pendingNote = null;

  public void generateFileNames() {
      SimpleDateFormat sdf20 = new SimpleDateFormat("yyyy");
      SimpleDateFormat sdf21 = new SimpleDateFormat("yyyyMM");
      SimpleDateFormat sdf22 = new SimpleDateFormat("yyyyMMdd");
      SimpleDateFormat sdf18 = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
      Calendar cali = Calendar.getInstance();
      // On Q and later, basePath is left as is and subFolder is relative to DCIM, with folderName
      // inside it. Before Q, basePath comes from storageDirectory and subFolder holds only the
      // date part. A mode value outside the listed cases keeps subFolder from the previous call.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          switch(settings2.subFolderMode) {
              case 0: subFolder = ""; break;  // Save nothing separately
              case 1: subFolder = settings2.folderName + "/"; break;
              case 2: subFolder = settings2.folderName + "/" + sdf22.format(cali.getTime()) + "/"; break; // Save by day
              case 3: subFolder = settings2.folderName + "/" + sdf21.format(cali.getTime()) + "/"; break; // Save by month
              case 4: subFolder = settings2.folderName + "/" + sdf20.format(cali.getTime()) + "/"; break; // Save by year
          }
      } else {
          basePath = settings2.storageDirectory + "/";
          switch(settings2.legacySubFolderMode) {
              case 0: subFolder = ""; break;  // Save nothing separately
              case 1: subFolder = sdf22.format(cali.getTime()) + "/"; break; // Save by day
              case 2: subFolder = sdf21.format(cali.getTime()) + "/"; break; // Save by month
              case 3: subFolder = sdf20.format(cali.getTime()) + "/"; break; // Save by year
          }
      }
      // If fileNameMode is not 0, 1 or 2, the per-file names keep their previous values.
      String w = "";
      switch(settings2.fileNameMode) {
          case 0: // 0 = Name file date/time taken
              w = sdf18.format(cali.getTime());
              fileName = w + ".jpg";
              altFileName = w + "_Original.jpg";
              addressLine = w + ".txt";
              csvName = w + ".csv";
              fileNameDefault = w + "_val.csv";
              break;
          case 1: // 1 = Name file by counter
              // Example: prefix "IMG", counterDigits 4 and counter 7 give "IMG0007". That yields
              // IMG0007.jpg, IMG0007_Original.jpg, IMG0007.txt, IMG0007.csv and IMG0007_val.csv. A
              // counterDigits value outside 3 to 8 pads to 9 digits.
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
                  // The counter is bumped before the existence check. After the loop it points one
                  // past the name taken, so the next call starts probing from there.
                  settings2.counter++;
                  fileName = w + ".jpg";
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      ContentResolver contentResolver = context.getContentResolver();
                      String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE };
                      // RELATIVE_PATH is compared exactly. subFolder is either empty or ends in
                      // "/", which gives "DCIM/" or for example "DCIM/MyFolder/".
                      String imageRelativePath = Environment.DIRECTORY_DCIM + File.separator + subFolder;
                      String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                      String[] selectionArgs = { imageRelativePath, fileName };
                      String sortOrder = null;
                      Cursor cursor = null;
                      // Index 0 queries the primary external volume. Any other index queries the
                      // volume named in storageVolumeNames at that index.
                      if(settings2.storageVolumeIndex == 0) cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                      else cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings2.storageVolumeNames[settings2.storageVolumeIndex]), projection, selection, selectionArgs, sortOrder);
                      if(cursor != null) {
                          int fileCount = cursor.getCount();
                          cursor.close();
                          // Inside do-while(true), continue goes back to the condition, so the
                          // next counter value is tried. A null cursor shows a toast and keeps the
                          // current name.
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
              addressLine = w + ".txt";
              csvName = w + ".csv";
              fileNameDefault = w + "_val.csv";
              break;
          case 2: // 2 = Name file date and counter
              String datePart = sdf22.format(cali.getTime());
              // dateCounter restarts at 1 on every call unless the formatted date is "19700101".
              // The probe loop below then skips names already on disk.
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
                      if(settings2.storageVolumeIndex == 0) cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                      else cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings2.storageVolumeNames[settings2.storageVolumeIndex]), projection, selection, selectionArgs, null);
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
              addressLine = w + ".txt";
              csvName = w + ".csv";
              fileNameDefault = w + "_val.csv";
              break;
      }
      String fileNameDayRecord;
      // These day and month names use only the date, so every capture on the same day or month
      // shares them.
      cityName = sdf22.format(cali.getTime()) + ".txt";
      countryName = sdf21.format(cali.getTime()) + ".txt";
      fileNameDayRecord = sdf22.format(cali.getTime()) + ".csv";
      dayCsvName = fileNameDayRecord;
      fileNameMonth = sdf21.format(cali.getTime()) + ".csv";
      dayValCsvName = sdf22.format(cali.getTime()) + "_val.csv";
      monthValCsvName = sdf21.format(cali.getTime()) + "_val.csv";
      // The thumbnail always goes to app-private storage, whatever storage location is chosen.
      photoPath = context.getFilesDir() + "/thumbnail.png";
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          String state = Environment.getExternalStorageState();
          if(state.equals(Environment.MEDIA_MOUNTED)) {
              File path = new File(basePath + subFolder);
              // Folder setup and the counter reset only run when the folder does not exist yet. An
              // existing folder is used as is.
              if(!path.exists()){
                  path.mkdirs();
                  // The folder was just created, so numbering restarts at 1. It is probed again
                  // against that folder.
                  if(settings2.fileNameMode == 1 && settings2.resetCounterInNewFolder == true) { // If user selected to name files by counter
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
                      addressLine = w + ".txt";
                      csvName = w + ".csv";
                      fileNameDefault = w + "_val.csv";
                  }
                  // mkdirs failed. Fall back to DCIM/folderName on primary external storage and
                  // try once more with the same subFolder.
                  if(!path.exists()) {
                      Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + basePath + subFolder + ")", Toast.LENGTH_LONG).show();
                      basePath = Environment.getExternalStorageDirectory() + "/DCIM/" + settings2.folderName + "/";
                      // Write values to file name, address line and CSV name again...
                      switch (settings2.fileNameMode) {
                          case 0: // 0 = Name file date/time taken
                              fileName = w + ".jpg";
                              altFileName = w + "_Original.jpg";
                              addressLine = w + ".txt";
                              csvName = w + ".csv";
                              fileNameDefault = w + "_val.csv";
                              break;
                          case 1: // 1 = Name file by counter
                              fileName = w + ".jpg";
                              altFileName = w + "_Original.jpg";
                              addressLine = w + ".txt";
                              csvName = w + ".csv";
                              fileNameDefault = w + "_val.csv";
                              break;
                          case 2: // 2 = Name file date and counter
                              fileName = w + ".jpg";
                              altFileName = w + "_Original.jpg";
                              addressLine = w + ".txt";
                              csvName = w + ".csv";
                              fileNameDefault = w + "_val.csv";
                              break;
                      }
                      cityName = sdf22.format(cali.getTime()) + ".txt";
                      countryName = sdf21.format(cali.getTime()) + ".txt";
                      fileNameDayRecord = sdf22.format(cali.getTime()) + ".csv";
                      dayCsvName = fileNameDayRecord;
                      fileNameMonth = sdf21.format(cali.getTime()) + ".csv";
                      dayValCsvName = sdf22.format(cali.getTime()) + "_val.csv";
                      monthValCsvName = sdf21.format(cali.getTime()) + "_val.csv";
                      photoPath = context.getFilesDir() + "/thumbnail.png";
                      // path must be rebuilt because basePath changed. The old File still points
                      // at the failed location.
                      path = new File(basePath + subFolder);
                      path.mkdirs();
                      if(path.exists()) {
                          Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
                          // The fallback worked, so it becomes the stored directory and later
                          // calls use it. commit() writes synchronously before continuing.
                          settings2.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/" + settings2.folderName;
                          activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("UserDefault_StorageDirectory", settings2.storageDirectory).commit();
                      }
                  }
              }
          }
      }
  } // End of generateFileNames

  /**
   * Moves newPath to the front of the recent list. The loop reads and writes index 30, so
   * recentEntries needs at least 31 slots. A null newPath throws here.
   */
  public void addRecentEntry(String newPath) {
      // When newPath is already first, nothing changes.
      if(!newPath.equals(settings2.recentEntries[0])) {
        for(int cnt = 29; cnt >= 0; cnt--) {
          if(newPath.equals(settings2.recentEntries[cnt])) for(int cnt2 = cnt; cnt2 < 30; cnt2++) settings2.recentEntries[cnt2] = settings2.recentEntries[cnt2 + 1];
          else settings2.recentEntries[(cnt+1)] = settings2.recentEntries[cnt];
        }
        settings2.recentEntries[0] = newPath;
      }
  }
}
