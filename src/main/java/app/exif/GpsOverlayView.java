/*
 * Draws a transparent overlay with an optional grid, an optional centre crosshair and a box of
 * location readings in the lower left corner. setLocation stores each new fix, and on a later fix
 * call it looks up a geoid offset once, by bilinear interpolation in a raw resource. drawOverlay
 * clears the canvas, draws the grid and crosshair, then calls drawInfo, which formats the
 * coordinates in the chosen system and format (UTM through computeUtm) and adds altitude, accuracy
 * and time rows. Paints and scales come from the GlobalVariable settings through initPaints, and
 * drawInfo needs them in place before any frame is drawn. surfaceCreated starts a thread whose run
 * loop repaints while running is true.
 */
package app.exif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valtarix.NoteCam.GlobalVariable;
import com.valtarix.NoteCam.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class GpsOverlayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public Context context;
	public Activity activity;
	public SurfaceHolder surfaceHolder;
	/**
	 * The run loop keeps drawing only while this is true, and it starts out false.
	 */
	public boolean running=false;
	public GlobalVariable globals;
	/**
	 * Set by setLocation together with currentLocation, so drawInfo can rely on currentLocation
	 * being non-null when this is true.
	 */
	public boolean hasGpsFix=false;
	/**
	 * Reused every frame. In UTM mode the slots hold zone, easting and northing. Other formats
	 * fill only slots 0 (latitude) and 1 (longitude).
	 */
	public String[] coordStrings={null, null, null};
	/**
	 * Index 0 holds longitude and index 1 latitude, opposite to the order of the name. Systems 1
	 * and 2 replace the whole array rather than writing into it.
	 */
	public double[] latLonDegrees={0.0, 0.0};
	public SimpleDateFormat timeFormat;
	public Location currentLocation;
	/**
	 * Earlier fix whose timestamp is compared with currentLocation's to detect a fix that is no
	 * longer updating.
	 */
	public Location lastLocation;
	public Paint mainTextPaint;
	/**
	 * Copy of either mainTextPaint or blackTextPaint, picked in initPaints.
	 */
	public Paint activeTextPaint;
	public Paint blackTextPaint;
	public Paint whitePaint;
	public Paint translucentWhitePaint;
	public Paint grayPaint;
	public Paint gridPaint;
	public Paint boldGrayPaint;
	public Paint outlinePaint;
	public Paint secondaryPaint;
	public Paint activeLinePaint;
	public Paint alertPaint;
	public Paint crosshairPaint;
	/**
	 * Frames drawn with an unchanged fix time. setLocation resets it to 0.
	 */
	public long staleCount;
	public int canvasWidth;
	public int canvasHeight;
	/**
	 * When true, drawInfo appends " (!)" to the coordinate text.
	 */
	public boolean inaccurate = false;
	/**
	 * Values below -200 are markers, not offsets: -9999 means not yet looked up, -9998 means the
	 * resource read failed, and -9997 means the result fell outside ±200. drawInfo's test for
	 * greater than -200 keeps the markers from being subtracted.
	 */
	public float geoidHeight=-9999f;
	/**
	 * Product of the two settings as tenths of (value+1). For example, textSize 9 and
	 * backgroundWidth 9 give 1.0, and 4 and 9 give 0.5.
	 */
	public float lineScale;
	public float textScale;
	/**
	 * Vertical scale applied to the row offsets and box height in drawInfo. drawScale scales only
	 * the box width.
	 */
	public float scaleFactor;
	public float drawScale;

	/**
	 * Registers this view as the holder's callback, so surface creation starts the draw thread.
	 * The application context must be a GlobalVariable, or the cast fails.
	 */
	public GpsOverlayView(Context c, Activity a) {
		super(c);
		setFocusable(true);
		
		context=c;
		activity=a;
		surfaceHolder=this.getHolder();
		// A transparent surface format is needed so the areas the overlay clears show what lies
		// behind the view.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		setWillNotDraw(false);
		
		globals=(GlobalVariable)context.getApplicationContext();
		
		timeFormat=new SimpleDateFormat("HH:mm:ss");
		new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		blackTextPaint=new Paint();
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);
		blackTextPaint.setTextSize(globals.baseTextSize*globals.displayScale);
		whitePaint=new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);
		translucentWhitePaint=new Paint();
		translucentWhitePaint.setAntiAlias(true);
		translucentWhitePaint.setColor(Color.WHITE);
		translucentWhitePaint.setAlpha(128);
		grayPaint=new Paint();
		grayPaint.setAntiAlias(true);
		grayPaint.setColor(Color.GRAY);
		gridPaint=new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setAlpha(64);
		boldGrayPaint=new Paint();
		boldGrayPaint.setAntiAlias(true);
		boldGrayPaint.setColor(Color.GRAY);
		boldGrayPaint.setAlpha(192);
		alertPaint=new Paint();
		alertPaint.setAntiAlias(true);
		alertPaint.setColor(Color.RED);
		alertPaint.setTextSize(globals.baseTextSize*globals.displayScale);
		alertPaint.setStrokeWidth(globals.displayScale);
		crosshairPaint=new Paint();
		crosshairPaint.setAntiAlias(true);
		crosshairPaint.setColor(Color.YELLOW);
		crosshairPaint.setStrokeWidth(globals.displayScale);
		
		// Must come after the fixed paints above: initPaints copies blackTextPaint and
		// translucentWhitePaint and resizes alertPaint.
		initPaints();
	}

	/**
	 * The box runs from 82 scaled units above the bottom down to 8 px from it. Up to five rows are
	 * drawn at offsets of 60, 45, 30, 15 and 0 above canvasHeight-10. When the GPS display is off,
	 * only the provider-closed message can appear.
	 */
	public final void drawInfo(Canvas c) {
		if(globals.showGpsButton) {
			// background box, wider while waiting for a fix
			c.drawRect(8,canvasHeight - 82*globals.displayScale*(scaleFactor),8 + (hasGpsFix ? 135 : 200)*globals.displayScale*(drawScale),canvasHeight-8,activeLinePaint);
			// lastLocation is non-null here, because setLocation sets it on its first call, while
			// hasGpsFix is still false.
			if(hasGpsFix) {
				// Any other coordinateSystem value leaves latLonDegrees as the last frame left it.
				if(globals.coordinateSystem==0) {
					latLonDegrees[0]=currentLocation.getLongitude();
					latLonDegrees[1]=currentLocation.getLatitude();
				} else if(globals.coordinateSystem==1) {
					latLonDegrees=GeoTransform.transform(currentLocation.getLongitude(),currentLocation.getLatitude());
				} else if(globals.coordinateSystem==2) {
					double worldMercatorX;
					double worldMercatorY;
					double[] tempMerc=GeoTransform.transform(currentLocation.getLongitude(),currentLocation.getLatitude());
					worldMercatorX=tempMerc[0];
					worldMercatorY=tempMerc[1];
					// Converts the transformed pair to polar form. The variable named lat holds
					// the radius and lon the angle, each nudged by a small sine or cosine term.
					// The pair is then converted back to Cartesian form with fixed offsets added.
					double rho=Math.sqrt(worldMercatorX*worldMercatorX + worldMercatorY*worldMercatorY);
					double sd=2e-5;
					double lat=rho + sd * Math.sin(worldMercatorY * GeoTransform.ANGLE_FACTOR);
					double theta=Math.atan2(worldMercatorY, worldMercatorX);
					double offX=0.0065;
					sd=3e-6;
					double lon=theta + sd * Math.cos(worldMercatorX * GeoTransform.ANGLE_FACTOR);
					double offY=0.006;
					latLonDegrees=new double[]{offX + lat * Math.cos(lon), offY + lat * Math.sin(lon)};
				}
				// computeUtm takes latitude first, hence the swapped indexes. It fills all three
				// coordStrings slots.
				if(globals.coordinateFormat==6) {
					computeUtm(latLonDegrees[1],latLonDegrees[0]);
					if(!inaccurate) {
						c.drawText(this.getResources().getString(R.string.UTM_Zone_s)+": " + coordStrings[0],
								10, canvasHeight-10 - 60*globals.displayScale*(scaleFactor), activeTextPaint);
						c.drawText(this.getResources().getString(R.string.UTM_LatLon_s)+" " + coordStrings[1] + "mE " + coordStrings[2] + "mN",
								10, canvasHeight-10 - 45*globals.displayScale*(scaleFactor), activeTextPaint);
					} else {
						c.drawText(this.getResources().getString(R.string.UTM_Zone_s)+": " + coordStrings[0] + " (!)",
								10, canvasHeight-10 - 60*globals.displayScale*(scaleFactor), activeTextPaint);
						c.drawText(this.getResources().getString(R.string.UTM_LatLon_s)+" " + coordStrings[1] + "mE " + coordStrings[2] + "mN",
								10, canvasHeight-10 - 45*globals.displayScale*(scaleFactor), activeTextPaint);
					}
				} else {
					// A format value with no branch below leaves coordStrings as an earlier frame
					// left them.
					double latitude=latLonDegrees[1];
					double longitude=latLonDegrees[0];
					if(globals.coordinateFormat==0) {
						// Decimal degrees rounded to six places, e.g. 48.11734567 becomes
						// 48.117346.
						coordStrings[0] = "" + (double) Math.round(latitude*1000000d) / 1000000d;
						coordStrings[1] = "" + (double) Math.round(longitude*1000000d) / 1000000d;
					} else if(globals.coordinateFormat==1) {
						// Signed degrees plus decimal minutes to three places. The (int) cast
						// truncates toward zero, so for -48.1173 the fraction's absolute value
						// 0.1173 gives -48° 7.038′.
						if(latitude >= 0.0) coordStrings[0] = "";
						else coordStrings[0] = "-";
						coordStrings[0] += Math.abs((int)latitude) + "\u00b0";
						coordStrings[0] += (float) Math.round(Math.abs(latitude-(double)((int)latitude))*60f * 1000f) / 1000f + "\u2032";
						if(longitude >= 0.0) coordStrings[1] = "";
						else coordStrings[1] = "-";
						coordStrings[1] += Math.abs((int)longitude) + "\u00b0";
						coordStrings[1] += (float) Math.round(Math.abs(longitude-(double)((int)longitude))*60f * 1000f) / 1000f + "\u2032";
					} else if(globals.coordinateFormat==2) {
						if(latitude >= 0.0) coordStrings[0] = "";
						else coordStrings[0] = "-";
						// Rounded to whole seconds first, so that 59.5″ and more carries into the
						// minutes. For 48.1173 this gives 173222″: 48°, 7′ and 2″.
						long latitudeSeconds = Math.round(Math.abs(latitude) * 3600d);
						coordStrings[0] += latitudeSeconds / 3600 + "\u00b0";
						coordStrings[0] += latitudeSeconds / 60 % 60 + "\u2032";
						coordStrings[0] += latitudeSeconds % 60 + "\u2033";
						if(longitude >= 0.0) coordStrings[1] = "";
						else coordStrings[1] = "-";
						long longitudeSeconds = Math.round(Math.abs(longitude) * 3600d);
						coordStrings[1] += longitudeSeconds / 3600 + "\u00b0";
						coordStrings[1] += longitudeSeconds / 60 % 60 + "\u2032";
						coordStrings[1] += longitudeSeconds % 60 + "\u2033";
					} else if(globals.coordinateFormat==3) {
						// Unsigned decimal degrees, unrounded, followed by a hemisphere letter
						// instead of a sign.
						coordStrings[0] = Math.abs(latitude) + "\u00b0";
						if(latitude >= 0.0) coordStrings[0] = coordStrings[0] + "N";
						else coordStrings[0] = coordStrings[0] + "S";
						coordStrings[1] = Math.abs(longitude) + "\u00b0";
						if(longitude >= 0.0) coordStrings[1] = coordStrings[1] + "E";
						else coordStrings[1] = coordStrings[1] + "W";
					} else if(globals.coordinateFormat==4) {
						// Like format 1, but with a hemisphere letter instead of a sign.
						coordStrings[0] = Math.abs((int)latitude) + "\u00b0";
						coordStrings[0] = coordStrings[0] + (float) Math.round(Math.abs(latitude-(double)((int)latitude))*60d*1000d) / 1000f + "\u2032";
						if(latitude >= 0.0) coordStrings[0] = coordStrings[0] + "N";
						else coordStrings[0] = coordStrings[0] + "S";
						coordStrings[1] = Math.abs((int)longitude) + "\u00b0";
						coordStrings[1] = coordStrings[1] + (float) Math.round(Math.abs(longitude-(double)((int)longitude))*60d * 1000f) / 1000f + "\u2032";
						if(longitude >= 0.0) coordStrings[1] = coordStrings[1] + "E";
						else coordStrings[1] = coordStrings[1] + "W";
					} else if(globals.coordinateFormat==5) {
						// Same whole-second rounding as format 2. For -122.4194: 440710″ gives
						// 122°, 7345 % 60 = 25′ and 10″, shown as 122°25′10″W.
						long latitudeSeconds = Math.round(Math.abs(latitude) * 3600d);
						coordStrings[0] = latitudeSeconds / 3600 + "\u00b0";
						coordStrings[0] = coordStrings[0] + latitudeSeconds / 60 % 60 + "\u2032";
						coordStrings[0] = coordStrings[0] + latitudeSeconds % 60 + "\u2033";
						if(latitude >= 0.0) coordStrings[0] = coordStrings[0] + "N";
						else coordStrings[0] = coordStrings[0] + "S";
						long longitudeSeconds = Math.round(Math.abs(longitude) * 3600d);
						coordStrings[1] = longitudeSeconds / 3600 + "\u00b0";
						coordStrings[1] = coordStrings[1] + longitudeSeconds / 60 % 60 + "\u2032";
						coordStrings[1] = coordStrings[1] + longitudeSeconds % 60 + "\u2033";
						if(longitude >= 0.0) coordStrings[1] = coordStrings[1] + "E";
						else coordStrings[1] = coordStrings[1] + "W";
					}
					// Unlike the UTM branch, both the latitude and longitude lines get the marker
					// here.
					if(!inaccurate) {
						c.drawText(this.getResources().getString(R.string.Latitude_s)+": " + coordStrings[0],
								10, canvasHeight-10 - 60*globals.displayScale*(scaleFactor), activeTextPaint);
						c.drawText(this.getResources().getString(R.string.Longitude_s)+": " + coordStrings[1],
								10, canvasHeight-10 - 45*globals.displayScale*(scaleFactor), activeTextPaint);
					} else {
						c.drawText(this.getResources().getString(R.string.Latitude_s)+": " + coordStrings[0] + " (!)",
								10, canvasHeight-10 - 60*globals.displayScale*(scaleFactor), activeTextPaint);
						c.drawText(this.getResources().getString(R.string.Longitude_s)+": " + coordStrings[1] + " (!)",
								10, canvasHeight-10 - 45*globals.displayScale*(scaleFactor), activeTextPaint);
					}
				}
				// A reported altitude of exactly 0 is treated as missing and the row is skipped.
				if(currentLocation.hasAltitude()) {
					if(currentLocation.getAltitude()!=0.0) {
						if(globals.unitSystem==0) {
							// Subtracts the geoid offset only when it holds a real value.
							// Otherwise the raw altitude is shown under the Altitude label instead
							// of Elevation.
							if(geoidHeight>-200f) {
								c.drawText(this.getResources().getString(R.string.Elevation_s)+": " + Math.round((currentLocation.getAltitude()-(double)geoidHeight)*100d)/100d
									+ this.getResources().getString(R.string.Unit_meters),
									10, canvasHeight-10 - 30*globals.displayScale*(scaleFactor), activeTextPaint);
							} else {
								c.drawText(this.getResources().getString(R.string.Altitude_s)+": " + Math.round(currentLocation.getAltitude()*100d)/100d
									+ this.getResources().getString(R.string.Unit_meters),
									10, canvasHeight-10 - 30*globals.displayScale*(scaleFactor), activeTextPaint);
							}
						} else {
							if(geoidHeight>-200f) {
								// Feet with two decimals: altitude 100.0 and offset 47.5 give 5250
								// / 0.3048 = 17224.4, rounded to 17224, so 172.24.
								c.drawText(this.getResources().getString(R.string.Elevation_s)+": " + Math.round((currentLocation.getAltitude()-(double)geoidHeight) * 100d / 0.3048d)/100d
									+ this.getResources().getString(R.string.Unit_feet),
									10, canvasHeight-10 - 30*globals.displayScale*(scaleFactor), activeTextPaint);
							} else {
								c.drawText(this.getResources().getString(R.string.Altitude_s)+": " + Math.round((currentLocation.getAltitude() * 100d) / 0.3048d)/100d
									+ this.getResources().getString(R.string.Unit_feet),
									10, canvasHeight-10 - 30*globals.displayScale*(scaleFactor), activeTextPaint);
							}
						}
					}
				}
				if(currentLocation.hasAccuracy()) {
					if(globals.unitSystem==0) {
						// Two decimals, e.g. 4.567 m becomes 457 hundredths, shown as 4.57.
						c.drawText(this.getResources().getString(R.string.Accuracy_s)+": " + (double) Math.round(currentLocation.getAccuracy()*100f)/100d
								+ this.getResources().getString(R.string.Unit_meters),
								10, canvasHeight-10 - 15*globals.displayScale*(scaleFactor), activeTextPaint);
					} else {
						c.drawText(this.getResources().getString(R.string.Accuracy_s)+": " + (double) Math.round((100f*currentLocation.getAccuracy()) / 0.3048d)/100d
								+ this.getResources().getString(R.string.Unit_feet),
								10, canvasHeight-10 - 15*globals.displayScale*(scaleFactor), activeTextPaint);
					}
				}
				// A fix time of 0 is treated as missing and the time row is skipped.
				if(currentLocation.getTime()!=0) {
					c.drawText(this.getResources().getString(R.string.Time_s)+": " + timeFormat.format(currentLocation.getTime()),
							10, canvasHeight-10, activeTextPaint);
				}
				// mark the fix as stale when its time has not changed for a while
				if(currentLocation.getTime()==lastLocation.getTime()) {
					// Starting from 0, the count reaches 101 after 101 unchanged frames, so the
					// asterisk appears from the 102nd frame. The count then stops growing.
					if(staleCount>100l) c.drawText("*", 5, canvasHeight-10, alertPaint);
					else staleCount+=1l;
				} else {
					// Only the reference fix moves forward here. staleCount is reset only by
					// setLocation.
					lastLocation=currentLocation;
				}
			} else {
				// Provider state -1 gets the closed message. Any other state is shown as still
				// waiting.
				if(globals.locationProviderState!=-1) c.drawText(this.getResources().getString(R.string.GPS_Waiting)+
					"", 10, canvasHeight-10, alertPaint);
				else c.drawText(this.getResources().getString(R.string.GPS_Unopen2)+
					"", 10, canvasHeight-10, alertPaint);
			}
		} else if(globals.locationProviderState==-1) {
			c.drawText(this.getResources().getString(R.string.GPS_Unopen2)+"", 10, canvasHeight-10, alertPaint);
		}
	}
	
	/**
	 * Rebuilds every settings-based paint from scratch, so calling it again after the settings
	 * change replaces them. Setting values index these tables directly: colours 0 to 16, styles 0
	 * to 3, families 0 to 8. A null family makes Typeface.create use the default family.
	 */
	public void initPaints() {
		final int[] IntentColorDefinitions={Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY,
			Color.WHITE, Color.RED, Color.rgb(255, 68, 0), Color.rgb(255, 136, 0), Color.rgb(255, 204, 0),
			Color.YELLOW, Color.rgb(136, 255, 0), Color.GREEN, Color.CYAN, Color.BLUE,
			Color.rgb(136, 0, 255), Color.MAGENTA, Color.rgb(255, 0, 136)};
		final int[] IntentTypefaceStyles={Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC,
			Typeface.BOLD_ITALIC};
		final String[] IntentFontFamilies={null, "monospace", "serif", "sans-serif", "sans-serif-light",
			"sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium"};
		
		lineScale=(float)((double)(globals.textSize+1)*0.1d*(double)(globals.backgroundWidth+1)*0.1d);
		textScale=(float)((double)(globals.textSize+1)*0.1d);
		
		mainTextPaint=new Paint();
		mainTextPaint.setAntiAlias(true);
		mainTextPaint.setColor(IntentColorDefinitions[globals.textColor]);
		// textAlpha runs in tenths, from 0 to 10, mapped onto 0 to 255. For example, 4 gives 102
		// and 10 gives 255.
		mainTextPaint.setAlpha((int)((double)globals.textAlpha*25.5d));
		mainTextPaint.setTextSize(globals.baseTextSize * globals.displayScale * textScale);
		mainTextPaint.setTypeface(Typeface.create(IntentFontFamilies[globals.fontFamily],IntentTypefaceStyles[globals.fontStyle]));

		outlinePaint=new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		// The stroke is 3% of the text size for each outline step. A 30 px text size with
		// textOutline 2 gives a 1.8 px stroke.
		outlinePaint.setStrokeWidth((float)((double)(globals.baseTextSize * globals.displayScale * textScale) * 0.03d * (double)globals.textOutline));
		outlinePaint.setColor(IntentColorDefinitions[globals.textStrokeColor]);
		outlinePaint.setAlpha((int)((double)globals.textAlpha*25.5d));
		outlinePaint.setTextSize(globals.baseTextSize * globals.displayScale * textScale);
		outlinePaint.setTypeface(Typeface.create(IntentFontFamilies[globals.fontFamily],IntentTypefaceStyles[globals.fontStyle]));

		secondaryPaint=new Paint();
		secondaryPaint.setColor(IntentColorDefinitions[globals.backgroundColor]);
		secondaryPaint.setAlpha((int)((double)globals.backgroundTransparency*25.5d));

		// Preview style 1 uses the user's font, colours and scales. Any other value uses black
		// text on translucent white at scale 1.
		if(globals.textCameraPreview==1) {
			// The copy constructor keeps the active paints separate from their sources.
			activeTextPaint=new Paint(mainTextPaint);
			activeLinePaint=new Paint(secondaryPaint);
			drawScale=lineScale;
			scaleFactor=textScale;
		} else {
			activeTextPaint=new Paint(blackTextPaint);
			activeLinePaint=new Paint(translucentWhitePaint);
			drawScale=1f;
			scaleFactor=1f;
		}
		// Both branches give baseTextSize×displayScale×scaleFactor, since scaleFactor is 1 in the
		// second case. alertPaint is resized in place rather than rebuilt.
		if(globals.textCameraPreview==1) alertPaint.setTextSize(globals.baseTextSize * globals.displayScale * scaleFactor);
		else alertPaint.setTextSize(globals.baseTextSize * globals.displayScale);
	}

	// bilinear interpolation in a 0.25 degree grid of offsets stored as shorts in centimeters
	public float geoidOffset(double longitude, double latitude) throws IOException {
		// Longitudes from -180 to 0 become 180 to 360. Anything still outside the range returns
		// -9996, which setLocation then stores as -9997 because it is below -200.
		if(longitude<0.0) longitude+=360.0;
		if(longitude<0.0 || longitude>=360.0 || latitude<-90.0 || latitude>90.0) return -9996f;
		int lat0i, lon0i, lon0iprime;
		double lat0, lon0;
		// Row 0 is 90°N and rows step 0.25° south. Each row is 1440 big-endian shorts, 2880 bytes,
		// covering longitudes 0 to 359.75.
		lat0i=(int)((90.0 - latitude)/0.25);
		// Exactly -90 would give row 720, which has no row below it. With row 719, dy comes out as
		// 1, so the result takes its values from row 720 alone.
		if(latitude<=-90.0) lat0i=719;
		lon0i=(int)(longitude/0.25);
		lon0iprime=lon0i+1;
		// At the last column, the east neighbour is column 0 of the same row, which lies earlier
		// in the file, so the reads below go in a different order.
		if(longitude>=359.75) {
			lon0i=1439;
			lon0iprime=0;
		}
		lat0=90.0 - (double)lat0i*0.25;
		lon0=(double)lon0i*0.25;
		DataInputStream dis;
		// The resource is opened again on every call and read forward only, so the skips and reads
		// must stay in file order.
		dis=new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.elevoffs)));
		double f00, f01, f10, f11;
		if(lon0i<lon0iprime) {
			// For lat 48.1, lon 11.6: row 167 (48.25°N) and column 46 (11.5°), so the reads start
			// at byte (167×1440+46)×2 = 481052.
			dis.skip((lat0i * 1440 + lon0i) * 2);
			f00=(double)dis.readShort()/100d;
			f01=(double)dis.readShort()/100d;
			// 2876 is one row of 2880 bytes minus the 4 just read, landing on the same column one
			// row south.
			dis.skip(2876);
			f10=(double)dis.readShort()/100d;
			f11=(double)dis.readShort()/100d;
		} else {
			// the right neighbour wraps around to the first column
			dis.skip(lat0i * 1440 * 2);
			// Reads column 0, skips to column 1439 of the same row, reads it and then column 0 of
			// the next row, and finally skips to that row's column 1439.
			f01=(double)dis.readShort()/100d;
			dis.skip(2876);
			f00=(double)dis.readShort()/100d;
			f11=(double)dis.readShort()/100d;
			dis.skip(2876);
			f10=(double)dis.readShort()/100d;
		}
		dis.close();
		double dx, dy;
		// dx and dy are fractions from 0 to 1 measured from the cell's north-west corner. In the
		// 48.1/11.6 example, dx = 0.4 and dy = 0.6, giving weights 0.24, 0.16, 0.24 and 0.36.
		dx=(longitude - lon0)/0.25;
		dy=(lat0 - latitude)/0.25;
		return (float)((1d - dx) * (1d - dy) * f00 + (dx * (1d - dy) * f01 + (dx * dy * f11 + (1d - dx) * dy * f10)));
	}
	
	public void setLocation(final Location newloc, final boolean isGpsFix) {
		// Tests the fix state from the previous call, before it is overwritten below. So the first
		// call only seeds lastLocation, and the geoid lookup happens on a later call that follows
		// a fix.
		if(!hasGpsFix) {
			lastLocation=newloc;
		} else if(geoidHeight==-9999f) {
			try {
				geoidHeight=geoidOffset(newloc.getLongitude(), newloc.getLatitude());
				if(geoidHeight>200f || geoidHeight<-200f) geoidHeight=-9997f;
			} catch(IOException e) {
				geoidHeight=-9998f;
			}
		}
		currentLocation=newloc;
		hasGpsFix=isGpsFix;
		staleCount=0l;
	}
	
	public void computeUtm(double lat, double lon) {
		// zone number and latitude band letter
		int lon2=(int) Math.floor(lon/6.0 + 31.0);
		int lat2;
		if(lat<-72) lat2=67;
		else if(lat<-64) lat2=68;
		else if(lat<-56) lat2=69;
		else if(lat<-48) lat2=70;
		else if(lat<-40) lat2=71;
		else if(lat<-32) lat2=72;
		else if(lat<-24) lat2=74;
		else if(lat<-16) lat2=75;
		else if(lat<-8) lat2=76;
		else if(lat<0) lat2=77;
		else if(lat<8) lat2=78;
		else if(lat<16) lat2=80;
		else if(lat<24) lat2=81;
		else if(lat<32) lat2=82;
		else if(lat<40) lat2=83;
		else if(lat<48) lat2=84;
		else if(lat<56) lat2=85;
		else if(lat<64) lat2=86;
		else if(lat<72) lat2=87;
		else lat2=88;
		double U=lat*Math.PI/180.0;
		// Central meridian of the zone in degrees; zone 32 gives 9.
		double h_r=lon2*6 - 183;
		double dLon=lon*Math.PI/180.0 - h_r*Math.PI/180.0;
		double eT=0.0820944379;
		double cos2U=Math.pow(Math.cos(U),2.0);
		// Half the log of (1+x)/(1-x) is atanh(x), with x = sin(dLon)·cos(U).
		double sT=Math.log((Math.sin(dLon)*Math.cos(U) + 1.0)/(1.0 - Math.sin(dLon)*Math.cos(U)))*0.5;
		// easting
		double eastingBase=sT*0.9996*6.39959362E06/Math.pow(cos2U*Math.pow(eT,2.0) + 1.0,0.5);
		double eastingCorr=Math.pow(sT,2.0)*(Math.pow(eT,2.0)/2.0);
		// Adds the 500000 m false easting and rounds to centimetres. The int cast when storing
		// then truncates to whole metres.
		double easting=Math.round(((cos2U*eastingCorr/3.0 + 1.0)*eastingBase + 500000.0)*100.0)*0.01;
		// northing
		double meridianBase=(Math.atan(Math.tan(U)/Math.cos(dLon)) - U)*0.9996*6.399593625E06/Math.sqrt(cos2U*0.006739496742 + 1.0);
		double meridianCorr=Math.pow(sT,2.0)*0.003369748371;
		double meridianTerm=(cos2U*meridianCorr + 1.0)*meridianBase;
		double doubleLat=lat*2.0*Math.PI/180.0;
		double latTerm=Math.sin(doubleLat)/2.0 + U;
		double arcTerm1=(cos2U*Math.sin(doubleLat) + latTerm*3.0)*4.258201531e-05/4.0 + (U - latTerm*0.005054622556);
		double arcTerm2=(cos2U*Math.sin(doubleLat) + latTerm*3.0)*5.0/4.0;
		double arc=(arcTerm1 - (cos2U*(cos2U*Math.sin(doubleLat)) + arcTerm2)*1.674057895e-07/3.0)*6.3970337875500005E06 + meridianTerm;
		// southern bands get a false northing of 10000000 m
		double northing=Math.round((lat2<=77 ? arc + 1E07 : arc)*100.0);
		// For 48.1°N, 11.6°E the zone text is "32U".
		coordStrings[0]=lon2 + String.valueOf((char) lat2);
		coordStrings[1]=""+(int) easting;
		// The northing was rounded in hundredths, so it is scaled back and truncated to whole
		// metres.
		coordStrings[2]=""+(int) (northing*0.01);
	}
	
	public void drawOverlay(Canvas canvas) {
		// Stored for drawInfo, which positions every row from canvasHeight.
		canvasWidth=canvas.getWidth();
		canvasHeight=canvas.getHeight();
		// CLEAR mode wipes the previous frame back to full transparency.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if(globals.showGridButton) {
			// Five lines at sixths of the height. The int arithmetic multiplies before dividing,
			// so a height of 1000 gives 166, 333, 500, 666 and 833.
			canvas.drawLine(0, (int) 1 * canvasHeight / 6, canvasWidth, (int) 1 * canvasHeight / 6, gridPaint);
			canvas.drawLine(0, (int) 2 * canvasHeight / 6, canvasWidth, (int) 2 * canvasHeight / 6, gridPaint);
			canvas.drawLine(0, (int) 3 * canvasHeight / 6, canvasWidth, (int) 3 * canvasHeight / 6, gridPaint);
			canvas.drawLine(0, (int) 4 * canvasHeight / 6, canvasWidth, (int) 4 * canvasHeight / 6, gridPaint);
			canvas.drawLine(0, (int) 5 * canvasHeight / 6, canvasWidth, (int) 5 * canvasHeight / 6, gridPaint);
			// Nine lines at odd eighteenths of the width. A width of 1800 gives 100, 300, and so
			// on up to 1700.
			canvas.drawLine((int) 1 * canvasWidth / 18, 0, (int) 1 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 3 * canvasWidth / 18, 0, (int) 3 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 5 * canvasWidth / 18, 0, (int) 5 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 7 * canvasWidth / 18, 0, (int) 7 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 9 * canvasWidth / 18, 0, (int) 9 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 11 * canvasWidth / 18, 0, (int) 11 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 13 * canvasWidth / 18, 0, (int) 13 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 15 * canvasWidth / 18, 0, (int) 15 * canvasWidth / 18, canvasHeight, gridPaint);
			canvas.drawLine((int) 17 * canvasWidth / 18, 0, (int) 17 * canvasWidth / 18, canvasHeight, gridPaint);
		}
		if(globals.showCentralPointButton) {
			float multFactor=1f;
			int crossHairWidth, crossHairLength;
			float slen2;
			if(globals.crosshairSize>0) {
				// Sizes 1 to 6 scale from 0.25 to 1.5, and sizes 7 to 10 from 2 to 5. Values above
				// 10 keep a factor of 1.
				if(globals.crosshairSize>=1 && globals.crosshairSize<=6) multFactor=globals.crosshairSize*0.25f;
				else if(globals.crosshairSize>=7 && globals.crosshairSize<=10) multFactor=globals.crosshairSize - 5;
				if(canvasWidth>canvasHeight) slen2=canvasWidth;
				else slen2=canvasHeight;
				slen2=slen2*multFactor;
				// On 1920×1080 with size 4: factor 1, length 48 and width 38. Lengths below 24 are
				// raised to 24 with a width of 16.
				crossHairLength=(int) (double) (0.025*(double) slen2);
				crossHairWidth=(int) (double) (0.02*(double) slen2);
				if(crossHairLength < 24) {
					crossHairLength=24;
					crossHairWidth=16;
				}
				// Yellow bars with a thickness of a quarter of the length, under red bars that are
				// 0.96 of the length with a thickness of a quarter of the width. With length 48
				// and width 38, that is 48×12 yellow under 46×8 red.
				canvas.drawRect(canvasWidth/2 - crossHairLength/2, canvasHeight/2 - crossHairLength/8,
					canvasWidth/2 + crossHairLength/2, canvasHeight/2 + crossHairLength/8,
					crosshairPaint);
				canvas.drawRect(canvasWidth/2 - crossHairLength/8, canvasHeight/2 - crossHairLength/2,
					canvasWidth/2 + crossHairLength/8, canvasHeight/2 + crossHairLength/2,
					crosshairPaint);
				canvas.drawRect(canvasWidth/2 - (int) (double) (0.48*(double) crossHairLength), canvasHeight/2 - crossHairWidth/8,
					canvasWidth/2 + (int)(double) (0.48*(double)crossHairLength), canvasHeight/2 + crossHairWidth/8,
					alertPaint);
				canvas.drawRect(canvasWidth/2 - crossHairWidth/8, canvasHeight/2 - (int) (double) (0.48*(double) crossHairLength),
					canvasWidth/2 + crossHairWidth/8, canvasHeight/2 + (int) (double) (0.48*(double) crossHairLength),
					alertPaint);
			} else {
				// Size 0 or less draws a fixed cross with 10-unit arms: yellow edges 1 unit either
				// side of a red centre line, scaled only by displayScale.
				canvas.drawLine(canvasWidth/2 - 10*globals.displayScale*(1f),canvasHeight/2 - 1*globals.displayScale*(1f),
					canvasWidth/2 + 10*globals.displayScale*(1f),canvasHeight/2 - 1*globals.displayScale*(1f),
					crosshairPaint);
				canvas.drawLine(canvasWidth/2 - 10*globals.displayScale*(1f),canvasHeight/2 + 1*globals.displayScale*(1f),
					canvasWidth/2 + 10*globals.displayScale*(1f),canvasHeight/2 + 1*globals.displayScale*(1f),
					crosshairPaint);
				canvas.drawLine(canvasWidth/2 - 10*globals.displayScale*(1f),canvasHeight/2,
					canvasWidth/2 + 10*globals.displayScale*(1f),canvasHeight/2,
					alertPaint);
				canvas.drawLine(canvasWidth/2 - 1*globals.displayScale*(1f),canvasHeight/2 - 10*globals.displayScale*(1f),
					canvasWidth/2 - 1*globals.displayScale*(1f),canvasHeight/2 + 10*globals.displayScale*(1f),
					crosshairPaint);
				canvas.drawLine(canvasWidth/2 + 1*globals.displayScale*(1f),canvasHeight/2 - 10*globals.displayScale*(1f),
					canvasWidth/2 + 1*globals.displayScale*(1f),canvasHeight/2 + 10*globals.displayScale*(1f),
					crosshairPaint);
				canvas.drawLine(canvasWidth/2,canvasHeight/2 - 10*globals.displayScale*(1f),
					canvasWidth/2,canvasHeight/2 + 10*globals.displayScale*(1f),
					alertPaint);
			}
		}
		// Drawn last so the text lies above the grid and crosshair.
		drawInfo(canvas);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surface creation starts a new thread. It returns at once unless running is already
		// true.
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void run() {
		while(running && surfaceHolder!=null) {
			Canvas canvas=null;
			try {
				// An invalid surface skips the frame without locking the canvas.
				if(!surfaceHolder.getSurface().isValid()) continue;
				canvas=surfaceHolder.lockCanvas();
				synchronized(surfaceHolder) {
					if(canvas!=null) drawOverlay(canvas);
				}
			} finally {
				// Posts any canvas that was locked, even if drawing threw, so the surface is not
				// left locked.
				if(canvas!=null) surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
