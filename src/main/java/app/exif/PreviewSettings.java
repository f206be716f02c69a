package app.exif;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The preview dialog of preview mode 1 (Full). It does CsvExporter's job with CsvExporter's
 * constructor.
 */
public class PreviewSettings extends CsvExporter {

	public PreviewSettings(Dialog dialog, Context context, GpsOverlayView listener, CameraSettings settings, Activity activity, b.c.b.a.a.j adController) {
		super(dialog, context, listener, settings, activity, adController);
	}
}
