/*
 * Draws GpsOverlayView onto a canvas that records every drawText string, and checks the
 * coordinate, UTM, elevation and accuracy lines and the messages shown without a fix. Settings are
 * fields on the application object, changed between draws of the same overlay; setUp fixes
 * displayScale at 1. overlayAt builds an overlay with a fixed location at 600 m altitude and 5 m
 * accuracy.
 */
package app.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import com.valtarix.NoteCam.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The live overlay's own drawing code on a real canvas, read back through the texts it draws. */
@RunWith(RobolectricTestRunner.class)
public class GpsOverlayViewTest {
    /** A canvas that keeps every text drawn on it. */
    static class TextCanvas extends Canvas {
        /**
         * Texts in drawing order; messagesWithoutFix reads the first.
         */
        final List<String> texts = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // Still draws, so the canvas behaves as usual.
            super.drawText(text, x, y, paint);
        }

        String find(String prefix) {
            for (String text : texts) {
                if (text.startsWith(prefix)) return text;
            }
            // Lists every drawn text, so a failure shows what the overlay produced.
            throw new AssertionError("no text starting with " + prefix + " in " + texts);
        }
    }

    GlobalVariable globals;
    Activity activity;

    @Before
    public void setUp() {
        // The application object holds the settings the overlay reads.
        globals = (GlobalVariable) RuntimeEnvironment.getApplication();
        globals.displayScale = 1f;
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** An overlay with a fix at the place; setLocation twice, as the geoid is looked up on the second. */
    GpsOverlayView overlayAt(double lat, double lon) {
        GpsOverlayView overlay = new GpsOverlayView(activity, activity);
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(600.0);
        location.setAccuracy(5f);
        location.setTime(1700000000000L);
        overlay.setLocation(location, true);
        overlay.setLocation(location, true);
        return overlay;
    }

    TextCanvas draw(GpsOverlayView overlay) {
        TextCanvas canvas = new TextCanvas();
        overlay.drawOverlay(canvas);
        return canvas;
    }

    static double number(String text) {
        // Strips the label up to ": " and then everything but digits, dot and minus: "Acc: 16.4
        // ft" gives 16.4.
        return Double.parseDouble(text.replaceAll("^[^:]*: ", "").replaceAll("[^0-9.\\-]", ""));
    }

    @Test
    public void coordinateFormats() {
        GpsOverlayView overlay = overlayAt(48.1173, 11.6);
        TextCanvas canvas = draw(overlay);
        assertEquals("Lat: 48.1173", canvas.find("Lat"));
        assertEquals("Lon: 11.6", canvas.find("Lon"));

        globals.coordinateFormat = 1;
        // Format 1 is degrees and decimal minutes: 0.1173 × 60 = 7.038; for -33.8675, 0.8675 × 60
        // = 52.05.
        assertEquals("Lat: 48°7.038′", draw(overlay).find("Lat"));
        assertEquals("Lat: -33°52.05′", draw(overlayAt(-33.8675, 151.207)).find("Lat"));

        globals.coordinateFormat = 6;
        canvas = draw(overlay);
        // Zone 32 is floor((11.6 + 180) / 6) + 1; band U covers 48° to 56° north.
        assertEquals("Zone: 32U", canvas.find("Zone"));
        assertEquals("UTM 693501mE 5332607mN", canvas.find("UTM"));
    }

    @Test
    public void gcj02ShiftsOnlyInsideChina() {
        // System 1 moves a point inside China by between 0.0005 and 0.01 degrees and leaves one
        // outside unchanged.
        globals.coordinateSystem = 1;
        double beijing = number(draw(overlayAt(39.9087, 116.3975)).find("Lat"));
        assertTrue(Math.abs(beijing - 39.9087) > 0.0005 && Math.abs(beijing - 39.9087) < 0.01);
        assertEquals("Lat: 48.1173", draw(overlayAt(48.1173, 11.6)).find("Lat"));
    }

    @Test
    public void altitudeBecomesElevationInMetresAndFeet() {
        GpsOverlayView overlay = overlayAt(48.1173, 11.6);
        // EGM96 puts the geoid about 45.6 m above the ellipsoid here.
        assertEquals(45.6, overlay.geoidHeight, 0.3);
        String metres = draw(overlay).find("Elev");
        assertTrue(metres, metres.endsWith("m"));
        // Elevation is altitude minus geoid height: 600 − 45.6 = 554.4 m.
        assertEquals(600 - 45.6, number(metres), 0.3);

        globals.unitSystem = 1;
        String feet = draw(overlay).find("Elev");
        assertTrue(feet, feet.endsWith("ft"));
        // In feet, 554.4 / 0.3048 ≈ 1818.9, and accuracy 5 / 0.3048 ≈ 16.40.
        assertEquals((600 - 45.6) / 0.3048, number(feet), 1.0);
        assertEquals(5 / 0.3048, number(draw(overlay).find("Acc")), 0.01);
    }

    @Test
    public void messagesWithoutFix() {
        // With no location set the first text is the waiting message; a provider state of -1 turns
        // it into the GPS-off message.
        GpsOverlayView overlay = new GpsOverlayView(activity, activity);
        assertEquals("Waiting for GPS…", draw(overlay).texts.get(0));
        globals.locationProviderState = -1;
        assertEquals("GPS is off", draw(overlay).texts.get(0));
    }
}
