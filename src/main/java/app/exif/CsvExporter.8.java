package app.exif;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws the note and location overlay onto a captured picture and saves the result together with a
 * thumbnail.
 */
public class CsvExporter implements MediaScannerConnection.MediaScannerConnectionClient {
    public Dialog uNumberFormat;
    public TextView uLatitude;
    public TextView uLongitude;
    public TextView uAltitude;
    public TextView uElevation;
    public TextView uAccuracy;
    public TextView uTime;
    public Bitmap bitmap_src;
    public String gpsMapDatum = null;
    public Resources resources;
    public Context context;
    public Bitmap bitmap_dst;
    public CameraSettings settingsB;
    public byte[] exif_data;
    public int newWidth = 0;
    public int newHeight = 0;
    public TextView uLocation;
    public EditText uNote;
    public SettingsListener globalSettings;
    public GlobalVariable settings;
    public double altitude;
    public long time_fix_GPS;
    public String fileName;
    public String thumbFileName;
    public String path = "";
    public String subfolder = "";
    public int extra_line = 0;
    public String[] format = new String[3];
    public boolean adShown = false;
    public String statusText = "";
    public String exifLatitude = null;
    public String exifLatitudeRef = null;
    public String exifLongitude = null;
    public String exifLongitudeRef = null;
    public String exifAltitude = null;
    public String exifAltitudeRef = null;
    public String exifTimeStamp = null;
    public String exifDateStamp = null;
    public String exifProcessingMethod = null;
    public String exifMake = null;
    public String exifModel = null;
    public String exifDateTime = null;
    public String exifDescription = null;
    public String exifUserComment = null;
    public String exifSoftware = null;

    /**
     * Decodes exif_data, optionally rotates it, and draws the crosshair, text box and watermark.
     * It then saves a JPEG, builds a bordered square thumbnail and frees the bitmaps. exif_data
     * must hold decodable image bytes, because a null result from decodeByteArray fails at
     * getWidth. Any Throwable is passed to sneakyThrow and the result is thrown.
     */
    public void drawOverlay() {
        try {
            Paint textPaint = new Paint(this.globalSettings.textPaint);

            // For example, textScale 2 and fontSize 20 give a 40 px text size.
            float text_size = (float) (this.globalSettings.textScale * this.settings.fontSize);
            textPaint.setTextSize(text_size);
            Paint outlinePaint = new Paint(this.globalSettings.outlinePaint);
            outlinePaint.setTextSize((float) (this.globalSettings.textScale * this.settings.fontSize));
            Paint backgroundPaint = new Paint(this.globalSettings.backgroundPaint);
            Paint watermarkPaint = new Paint();
            watermarkPaint.setAntiAlias(true);
            watermarkPaint.setColor(-45056);
            // The watermark size is truncated to an int. For example, fontSize 25 gives 30.
            watermarkPaint.setTextSize((float) ((int) (((double) this.settings.fontSize) * 1.2d)));
            watermarkPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
            watermarkPaint.setTextSkewX(-0.25f);
            watermarkPaint.setShadowLayer((float) (((double) this.settings.fontSize) * 0.1d), 0.0f, 0.0f, -16776961);
            Paint redPaint = new Paint();
            redPaint.setAntiAlias(true);
            redPaint.setColor(-65536);
            Paint yellowPaint = new Paint();
            yellowPaint.setAntiAlias(true);
            yellowPaint.setColor(-256);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(this.exif_data, 0, this.exif_data.length);
            this.bitmap_src = decodeByteArray;
            this.newWidth = decodeByteArray.getWidth();
            this.newHeight = this.bitmap_src.getHeight();
            // A 90 or 270 degree turn swaps the sides, so the size is read again. For example,
            // 4000x3000 turned by 90 gives 3000x4000.
            if (this.settings.autoRotate && this.settingsB.rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) this.settingsB.rotation);
                this.bitmap_src = Bitmap.createBitmap(this.bitmap_src, 0, 0, this.newWidth, this.newHeight, matrix, true);
                this.newWidth = this.bitmap_src.getWidth();
                this.newHeight = this.bitmap_src.getHeight();
            }
            // The overlay is drawn onto a copy with the source's config, with the source placed at
            // the origin.
            this.bitmap_dst = Bitmap.createBitmap(this.newWidth, this.newHeight, this.bitmap_src.getConfig());
            Canvas canvas = new Canvas(this.bitmap_dst);
            canvas.drawBitmap(this.bitmap_src, 0.0f, 0.0f, null);
            // Crosshair in the middle of the picture: a yellow cross with a thinner red cross on top
            if (this.settings.crosshairSize > 0) {
                int max = Math.max(this.newWidth, this.newHeight);
                float scale = 1.0f;
                if (this.settings.crosshairSize >= 1 && this.settings.crosshairSize <= 6) {
                    scale = 0.25f * ((float) this.settings.crosshairSize);
                } else if (this.settings.crosshairSize >= 7 && this.settings.crosshairSize <= 10) {
                    scale = ((float) (this.settings.crosshairSize - 5)) * 1.0f;
                }
                // crosshairSize 1-6 gives a scale of 0.25 to 1.5, and 7-10 gives 2 to 5. Any value
                // above 10 keeps 1.0. For example, a 4000 px long side at size 4 gives crossLength
                // 4000, an arm of 100 and an inner length of 80.
                double crossLength = (double) (((float) max) * scale);
                int armLength = (int) (crossLength * 0.025d);
                int innerLength = (int) (crossLength * 0.02d);
                // Small pictures and small sizes fall back to a 24 px arm and a 16 px inner
                // length, so the cross stays visible.
                if (armLength < 24) {
                    innerLength = 16;
                    armLength = 24;
                }
                // The yellow bars are armLength long and about armLength / 4 thick. The red bars
                // on top are 0.96 * armLength long and innerLength / 4 thick, so a yellow rim
                // shows around them. The crosshair is drawn before the text box, so the box covers
                // it wherever they overlap.
                canvas.drawRect((float) ((this.newWidth / 2) - (armLength / 2)), (float) ((this.newHeight / 2) - (armLength / 8)), (float) ((this.newWidth / 2) + (armLength / 2)), (float) (this.newHeight / 2 + (armLength / 8)), yellowPaint);
                canvas.drawRect((float) ((this.newWidth / 2) - (armLength / 8)), (float) ((this.newHeight / 2) - (armLength / 2)), (float) ((this.newWidth / 2) + (armLength / 8)), (float) ((this.newHeight / 2) + (armLength / 2)), yellowPaint);
                int innerLeft = (this.newWidth / 2) - ((int) (((double) armLength) * 0.48d));
                int innerRight = (this.newWidth / 2) + ((int) (((double) armLength) * 0.48d));
                int innerTop = (this.newHeight / 2) - (innerLength / 8);
                int innerBottom = (this.newHeight / 2) + (innerLength / 8);
                canvas.drawRect((float) innerLeft, (float) innerTop, (float) innerRight, (float) innerBottom, redPaint);
                canvas.drawRect((float) ((this.newWidth / 2) - (innerLength / 8)), (float) ((this.newHeight / 2) - ((int) (((double) armLength) * 0.48d))), (float) ((this.newWidth / 2) + (innerLength / 8)), (float) ((this.newHeight / 2) + ((int) (((double) armLength) * 0.48d))), redPaint);
            }
            // Every visible field reserves one line, and time reserves extra_line + 1 lines. The
            // drawing blocks below must follow this count exactly, field for field, because each
            // one decrements lines before it draws. When the count runs out, the last line drawn
            // lands at lines = 0.
            int lines = ((this.settings.showLatitude && this.uLatitude.getText().length() > 0) ? 1 : 0) + ((this.settings.showLongitude && this.uLongitude.getText().length() > 0) ? 1 : 0) + ((this.settings.showAltitude && this.uAltitude.getText().length() > 0) ? 1 : 0) + ((this.settings.showAccuracy && this.uAccuracy.getText().length() > 0) ? 1 : 0) + ((this.settings.showTime && this.uTime.getText().length() > 0) ? this.extra_line + 1 : 0);
            if (this.settings.showNote && this.uNote.getText().length() > 0) {
                // A non-zero noteLineCount reserves exactly that many lines. With 0, the note's
                // own line count is used, capped at 3.
                if (this.settings.noteLineCount != 0) {
                    lines += this.settings.noteLineCount;
                } else {
                    String[] noteLines = this.uNote.getText().toString().split("\n");
                    if (noteLines.length >= 3) {
                        lines += 3;
                    } else {
                        lines += noteLines.length;
                    }
                }
            }
            // The width grows with overlayWidth + 1, so 0 still gives a box. Each step is 13.5 *
            // text_size with GPS time and 12 * text_size without it. For example, text_size 40 and
            // overlayWidth 9 give 490 px, or 550 px with GPS time.
            float box_width = this.settings.useGpsTime ? (float) ((((double) text_size) * 13.5d * ((double) (this.settings.overlayWidth + 1))) * 0.1d + 10.0d) : (float) (((double) (12.0f * text_size * ((float) (this.settings.overlayWidth + 1)))) * 0.1d + 10.0d);
            // Each line takes text_size + 3 px, plus an 8 px margin in total.
            float box_height = ((float) lines) * (text_size + 3.0f) + 8.0f;
            // text_y is the bottom edge of the background box. The top rows set it to box_height +
            // 8 so that the box's top sits 8 px below the picture's top.
            float text_y;
            float text_x;
            // Positions 0-2 top, 3-5 middle, 6-8 bottom; each row left, center, right
            switch (this.settings.overlayPosition) {
                case 0:
                    text_x = 8.0f;
                    text_y = box_height + 8.0f;
                    break;
                case 1:
                    text_x = (((float) this.newWidth) - box_width) / 2.0f;
                    text_y = box_height + 8.0f;
                    break;
                case 2:
                    text_x = ((float) (this.newWidth - 8)) - box_width;
                    text_y = box_height + 8.0f;
                    break;
                case 3:
                    text_x = 8.0f;
                    text_y = (((float) this.newHeight) + box_height) / 2.0f;
                    break;
                case 4:
                    text_x = (((float) this.newWidth) - box_width) / 2.0f;
                    text_y = (((float) this.newHeight) + box_height) / 2.0f;
                    break;
                case 5:
                    text_x = ((float) (this.newWidth - 8)) - box_width;
                    text_y = (((float) this.newHeight) + box_height) / 2.0f;
                    break;
                case 7:
                    text_x = (((float) this.newWidth) - box_width) / 2.0f;
                    text_y = (float) (this.newHeight - 5);
                    break;
                case 8:
                    text_x = ((float) (this.newWidth - 8)) - box_width;
                    text_y = (float) (this.newHeight - 5);
                    break;
                // Position 6 (bottom left) and any value outside 0-8 end up here.
                default:
                    text_x = 8.0f;
                    text_y = (float) (this.newHeight - 5);
                    break;
            }
            // Centered and right-aligned boxes that are wider than the picture would start at a
            // negative x. They are pinned 8 px from the left edge instead.
            if (((float) 8) > text_x) {
                text_x = 8.0f;
            }
            // Only the bottom edge is kept inside the picture, 5 px above it.
            if (text_y > ((float) this.newHeight) - ((float) 5)) {
                text_y = ((float) this.newHeight) - ((float) 5);
            }
            canvas.drawRect(text_x, text_y - box_height, text_x + box_width, text_y, backgroundPaint);
            // Each text line's baseline is text_y - (lines * (text_size + 3) + 10). For example,
            // with text_size 40 and 3 lines the box is 3 * 43 + 8 = 137 high, and the baselines
            // fall at text_y - 96, text_y - 53 and text_y - 10.
            if (this.settings.showLatitude && this.uLatitude.getText().length() > 0) {
                lines--;
                // With coordinateFormat 6 the two coordinate views are labeled as UTM zone and UTM
                // coordinates instead of latitude and longitude.
                if (this.settings.coordinateFormat == 6) {
                    // The outline text is drawn first so that the fill text drawn over it stays on
                    // top. Every field below repeats this order.
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.UTM_Zone_s) + ": " + this.uLatitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.UTM_Zone_s) + ": " + this.uLatitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Latitude_s) + ": " + this.uLatitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Latitude_s) + ": " + this.uLatitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings.showLongitude && this.uLongitude.getText().length() > 0) {
                lines--;
                if (this.settings.coordinateFormat == 6) {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.UTM_LatLon_s) + " " + this.uLongitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.UTM_LatLon_s) + " " + this.uLongitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Longitude_s) + ": " + this.uLongitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Longitude_s) + ": " + this.uLongitude.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings.showAltitude && this.uAltitude.getText().length() > 0) {
                lines--;
                // -99999.0 marks a missing elevation, so the GPS altitude is shown instead
                if (this.settings.unitSystem == 0) {
                    // Only the label and the unit suffix depend on altitude and unitSystem. The
                    // number is the text of uAltitude as it stands. Any unitSystem other than 0
                    // uses feet.
                    if (this.altitude != -99999.0d) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_meters), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else if (this.altitude != -99999.0d) {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Elevation_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Altitude_s) + ": " + this.uAltitude.getText() + this.resources.getString(R.string.Unit_feet), 2.0f + text_x, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings.showAccuracy && this.uAccuracy.getText().length() > 0) {
                lines--;
                if (this.settings.unitSystem == 0) {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.uAccuracy.getText() + this.resources.getString(R.string.Unit_meters), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.uAccuracy.getText() + this.resources.getString(R.string.Unit_meters), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                } else {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.uAccuracy.getText() + this.resources.getString(R.string.Unit_feet), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Accuracy_s) + ": " + this.uAccuracy.getText() + this.resources.getString(R.string.Unit_feet), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings.showTime && this.uTime.getText().length() > 0) {
                lines--;
                // extra_line 0 draws uTime on one line. Value 1 draws two lines from format[0] and
                // format[1]. Any other value draws three lines from format[0], format[1] and
                // format[2]. This matches the extra_line + 1 lines reserved above.
                if (this.extra_line == 0) {
                    // The GPS label needs both useGpsTime and a non-zero time_fix_GPS. Without a
                    // fix, the time is labeled as plain time.
                    if (this.settings.useGpsTime && this.time_fix_GPS != 0) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.uTime.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.uTime.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.uTime.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.uTime.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else if (this.extra_line == 1) {
                    // With dateFormat 4, format holds the date and time. Otherwise it holds the
                    // time and the timezone.
                    if (this.settings.dateFormat == 4) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        lines--;
                        if (this.settings.useGpsTime && this.time_fix_GPS != 0) {
                            if (this.settings.textOutline > 0) {
                                canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                            }
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        } else {
                            if (this.settings.textOutline > 0) {
                                canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                            }
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        }
                    } else if (this.settings.useGpsTime && this.time_fix_GPS != 0) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        lines--;
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        lines--;
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else {
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Date_s) + ": " + this.format[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    lines--;
                    if (this.settings.useGpsTime && this.time_fix_GPS != 0) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s_GPS) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Time_s) + ": " + this.format[1], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                    lines--;
                    if (this.settings.textOutline > 0) {
                        canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.format[2], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                    }
                    canvas.drawText(this.resources.getString(R.string.Timezone_s) + ": " + this.format[2], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                }
            }
            if (this.settings.showNote && this.uNote.getText().length() > 0) {
                lines--;
                // With noteLineCount 1 the whole note goes into one drawText call. Canvas.drawText
                // does not break at newlines, so a multi-line note stays on one row.
                if (this.settings.noteLineCount == 1) {
                    if (this.settings.showNoteLabel) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + this.uNote.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + this.uNote.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText("" + this.uNote.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText("" + this.uNote.getText(), text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                } else {
                    // A note that is exactly the number 3.1415926535 is shown as the pi sign
                    String[] noteLines = this.uNote.getText().toString().equals(String.valueOf(3.1415926535d)) ? "\u03c0".split("\n") : this.uNote.getText().toString().split("\n");
                    if (this.settings.showNoteLabel) {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(this.resources.getString(R.string.Note_s) + ": " + noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    } else {
                        if (this.settings.textOutline > 0) {
                            canvas.drawText(noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                        }
                        canvas.drawText(noteLines[0], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                    }
                    // Continuation lines use the reserved lines that are left. When lines reaches
                    // 0, every remaining note line is joined with spaces onto that last line. For
                    // example, with 3 reserved lines and a 5-line note, the third drawn line reads
                    // "l3 l4 l5 ".
                    for (int lineIndex = 1; lineIndex < noteLines.length; lineIndex++) {
                        lines--;
                        // If noteLineCount is larger than the note's real line count, the extra
                        // reserved lines are left blank at the bottom of the box, under the note.
                        if (lines > 0) {
                            // With the label shown, continuation lines get a leading space.
                            if (this.settings.showNoteLabel) {
                                if (this.settings.textOutline > 0) {
                                    canvas.drawText(" " + noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                                }
                                canvas.drawText(" " + noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                            } else {
                                if (this.settings.textOutline > 0) {
                                    canvas.drawText(noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                                }
                                canvas.drawText(noteLines[lineIndex], text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                            }
                        } else {
                            // Out of reserved lines: the remaining note lines are joined into the last one
                            String rest = "";
                            if (this.settings.showNoteLabel) {
                                rest = " ";
                            }
                            while (lineIndex < noteLines.length) {
                                rest = rest + noteLines[lineIndex] + " ";
                                lineIndex++;
                            }
                            if (this.settings.textOutline > 0) {
                                canvas.drawText(rest, text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), outlinePaint);
                            }
                            canvas.drawText(rest, text_x + 2.0f, text_y - ((((float) lines) * (text_size + 3.0f)) + 10.0f), textPaint);
                        }
                    }
                }
            }
            // The watermark uses fontSize and not text_size, so textScale does not move or resize
            // it. For example, fontSize 20 places it 260 px in from the right and 10 px above the
            // bottom.
            canvas.drawText("Powered by NoteCam", (float) (this.newWidth - (this.settings.fontSize * 13)), (float) (this.newHeight - (this.settings.fontSize / 2)), watermarkPaint);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The JPEG is compressed once and the same bytes serve either save path.
            this.bitmap_dst.compress(Bitmap.CompressFormat.JPEG, this.settings.jpegQuality, byteArrayOutputStream);
            // From API 29 the picture goes through MediaStore into DCIM/subfolder. storageIndex 0
            // uses the primary external volume, and any other index uses that entry of
            // storageVolumes as the volume name.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver contentResolver = this.context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", this.fileName);
                contentValues.put("mime_type", "image/jpeg");
                contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + this.subfolder);
                OutputStream outputStream = null;
                Uri imageUri = null;
                try {
                    imageUri = contentResolver.insert(this.settings.storageIndex == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.getContentUri(this.settings.storageVolumes[this.settings.storageIndex]), contentValues);
                    if (imageUri == null) {
                        Toast.makeText(this.context, "Failed to create new MediaStore record. [Com]", 1).show();
                    } else {
                        outputStream = contentResolver.openOutputStream(imageUri, "w");
                        if (outputStream == null) {
                            Toast.makeText(this.context, "Failed to get output stream. [Com]", 1).show();
                        } else {
                            try {
                                outputStream.write(byteArrayOutputStream.toByteArray());
                                // lastSavedPath holds the content URI string here. On older APIs
                                // it holds a file path.
                                this.settings.lastSavedPath = imageUri.toString();
                            } catch (IOException e) {
                                Toast.makeText(this.context, "Error in Stream.write. [Com]", 0).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Only an IOException from insert or openOutputStream removes the inserted
                    // record.
                    if (imageUri != null) {
                        contentResolver.delete(imageUri, null, null);
                    }
                    Toast.makeText(this.context, "Error #15 [Com]", 0).show();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // This call runs after the finally block has closed the stream, so the tags are
                // written into the finished image. It only runs when the MediaStore record exists.
                if (this.adShown && imageUri != null) {
                    writeExifTags((String) null, imageUri);
                }
            } else {
                try {
                    // path, subfolder and fileName are joined with no separator, so path and
                    // subfolder must already end with one.
                    FileOutputStream fileOutputStream = new FileOutputStream(this.path + this.subfolder + this.fileName);
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    fileOutputStream.close();
                } catch (IOException e) {
                }
                this.settings.lastSavedPath = this.path + this.subfolder + this.fileName;
                if (this.adShown) {
                    writeExifTags(this.settings.lastSavedPath, (Uri) null);
                }
            }
            // Square thumbnail cut from the middle of the annotated picture
            float widthScale = ((float) ((int) (this.settings.density * 50.0f))) / ((float) this.newWidth);
            // The target side is density * 50, truncated to an int before the division.
            float heightScale = ((float) ((int) (this.settings.density * 50.0f))) / ((float) this.newHeight);
            Matrix thumbMatrix = new Matrix();
            int cropX;
            int cropY;
            int cropWidth;
            int cropHeight;
            // When widthScale is the larger scale, the picture is no wider than it is tall, so a
            // centered square is cropped vertically. For example, with density 3 the target is 150
            // px; a 3000x4000 picture crops at cropY 500 to 3000x3000 and is scaled to 150x150. If
            // the size difference is odd, the crop comes out one pixel longer on the uncropped
            // side.
            if (widthScale >= heightScale) {
                thumbMatrix.postScale(widthScale, widthScale);
                cropWidth = this.newWidth;
                cropY = (this.newHeight - this.newWidth) / 2;
                cropHeight = this.newHeight - (cropY * 2);
                cropX = 0;
            } else {
                thumbMatrix.postScale(heightScale, heightScale);
                cropHeight = this.newHeight;
                cropX = (this.newWidth - this.newHeight) / 2;
                cropY = 0;
                cropWidth = this.newWidth - (cropX * 2);
            }
            Bitmap thumbnail = Bitmap.createBitmap(this.bitmap_dst, cropX, cropY, cropWidth, cropHeight, thumbMatrix, true);
            Canvas thumbCanvas = new Canvas(thumbnail);
            // From here on, newWidth and newHeight describe the thumbnail and no longer the saved
            // picture.
            this.newWidth = thumbnail.getWidth();
            this.newHeight = thumbnail.getHeight();
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(false);
            borderPaint.setColor(-1996488705);
            // The border is one density unit wide and is drawn along all four edges of the
            // thumbnail.
            borderPaint.setStrokeWidth(this.settings.density);
            thumbCanvas.drawLine(0.0f, 0.0f, (float) this.newWidth, 0.0f, borderPaint);
            thumbCanvas.drawLine((float) this.newWidth, 0.0f, (float) this.newWidth, (float) this.newHeight, borderPaint);
            thumbCanvas.drawLine(0.0f, (float) this.newHeight, (float) this.newWidth, (float) this.newHeight, borderPaint);
            thumbCanvas.drawLine(0.0f, 0.0f, 0.0f, (float) this.newHeight, borderPaint);
            thumbCanvas.setBitmap(thumbnail);
            if (this.settings.saveThumbnail) {
                ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
                // PNG is lossless, so jpegQuality has no effect on this output. The thumbnail is
                // written to thumbFileName as a plain file on every API level.
                thumbnail.compress(Bitmap.CompressFormat.PNG, this.settings.jpegQuality, thumbnailStream);
                try {
                    FileOutputStream thumbnailFile = new FileOutputStream(this.thumbFileName);
                    thumbnailFile.write(thumbnailStream.toByteArray());
                    thumbnailFile.close();
                } catch (IOException e) {
                }
            }
            // After this, bitmap_src and bitmap_dst still point at recycled bitmaps and must not
            // be drawn again.
            this.bitmap_src.recycle();
            this.bitmap_dst.recycle();
            thumbnail.recycle();
            // Clearing exif_data means a second call fails at exif_data.length unless new image
            // bytes are set first.
            this.exif_data = null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

}
