package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The preview dialog of preview mode 1 (Full). It does CsvExporter's job with CsvExporter's
 * constructor.
 */
public class PreviewSettings extends CsvExporter {

	public PreviewSettings(Dialog dialog, Context context, GpsOverlayView overlay, CameraSettings settings, Activity activity, b.c.b.a.a.j adController) {
		super(dialog, context, overlay, settings, activity, adController);
	}
}
