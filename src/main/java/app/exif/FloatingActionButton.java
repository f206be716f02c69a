/*
 * Draws a circular button with a drop shadow and a centred bitmap icon, and dims it while a finger
 * is down. The icon must be set through setFloatingActionButtonDrawable before the first draw,
 * since onDraw reads its size. FabBuilder converts a fixed dp size and margins to pixels and adds
 * a new button to a FrameLayout; LargeFabBuilder computes the same kind of layout for a larger
 * size.
 */
package app.exif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class FloatingActionButton extends View {
    public Paint shadowPaint;
    public Bitmap icon;
    public Paint bitmapPaint;
    public boolean pressed = false;
    public static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    public FloatingActionButton(Context context) {
        super(context);
        initPaint(Color.WHITE);
    }

    public void initPaint(int colorValue) {
        setWillNotDraw(false);
        // Software layer type (value 1) so the shadow layer set on shadowPaint is drawn; Paint(1)
        // enables anti-aliasing for the circle and icon.
        setLayerType(1, null);
        shadowPaint = new Paint(1);
        shadowPaint.setColor(colorValue);
        shadowPaint.setStyle(Paint.Style.FILL);
        // Shadow with blur radius 10 and a 3.5 px downward offset in translucent black; changing
        // the colour rebuilds both paints through this method.
        shadowPaint.setShadowLayer(10, 0, 3.5f, Color.argb(100, 0, 0, 0));
        bitmapPaint = new Paint(1);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        setClickable(true);

        // getWidth()/2 is integer division before widening, so a 161 px view gives a centre of 80,
        // not 80.5.
        float centerX = getWidth()/2;
        float centerY = getHeight()/2;

        // The radius is width/2.6, smaller than half the width, so the blurred shadow fits inside
        // the view: a 160 px view gives a radius of about 61.5 px.
        canvas.drawCircle(centerX, centerY, (float) (getWidth()/2.6), shadowPaint);

        // Centres the icon in the view; the icon's pixel size is used as is, with no scaling.
        canvas.drawBitmap(icon, (getWidth()-icon.getWidth())/2, (getHeight()-icon.getHeight())/2, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dims to 60% alpha on press and restores full alpha on release; returning super's result
        // keeps normal click handling.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            setAlpha(1f);
        }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.6f);
        }
        return super.onTouchEvent(event);
    }

    public void setFloatingActionButtonColor(int colorValue){
        initPaint(colorValue);
    }

    public void setFloatingActionButtonDrawable(Drawable drawable){
        // Only a BitmapDrawable is accepted; any other Drawable type makes the cast throw
        // ClassCastException.
        icon = ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }


    public static class FabBuilder {

        public final Activity activity;
        /**
         * Bottom-right by default; the field is copied into layoutParams again in addTo, so
         * changes made after construction take effect.
         */
        public int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        public int color = Color.WHITE;
        public Drawable drawable;
        public int sizePx = 0;
        public float density = 0;
        public FrameLayout.LayoutParams layoutParams;

        public FabBuilder(final Activity activity) {
            density = activity.getResources().getDisplayMetrics().density;
            // The button is 80 dp square, converted once here with the density read from the
            // activity.
            sizePx = toPixels(80, density);//= controlling size of button
            layoutParams = new FrameLayout.LayoutParams(sizePx, sizePx);
            layoutParams.gravity = gravity;
            this.activity = activity;
        }

        /**
         * Rounds dp to the nearest pixel by adding 0.5 before truncating: 80 dp at density 2.625
         * is 210.0 + 0.5 = 210.5, giving 210.
         */
        public final int toPixels(int dpSize, float density) {
            return (int)(dpSize * density + 0.5f);
        }

        /**
         * Margins are given in dp and converted here; returns the builder so calls can be chained.
         */
        public FabBuilder setMargins(int left, int top, int right, int bottom) {
            layoutParams.setMargins(toPixels(left, density), toPixels(top, density),
                    toPixels(right, density), toPixels(bottom, density));
            return this;
        }

        /**
         * Each call adds a new button but reuses this builder's single layoutParams object, so all
         * buttons added by one builder share margins and size.
         */
        public FloatingActionButton addTo(FrameLayout layout) {
            FloatingActionButton btn = new FloatingActionButton(activity);
            btn.setFloatingActionButtonColor(color);
            btn.setFloatingActionButtonDrawable(drawable);
            layoutParams.gravity=gravity;
            layout.addView(btn, layoutParams);

            return btn;
        }
    }


    public static class LargeFabBuilder {

        public final Activity context;
        public int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        public int color = Color.WHITE;
        public Drawable drawable;
        public int sizePx = 0;
        public float displayScale = 0;
        public FrameLayout.LayoutParams layoutParams;

        public LargeFabBuilder(final Activity activity) {
            displayScale = activity.getResources().getDisplayMetrics().density;
            // Same conversion as FabBuilder but 100 dp, so density 2 gives 200 px.
            sizePx = toPixels(100, displayScale);//=controlling size of button
            layoutParams = new FrameLayout.LayoutParams(sizePx, sizePx);
            layoutParams.gravity = gravity;
            this.context = activity;
        }

        public final int toPixels(int dpSize, float density) {
            return (int)(dpSize * density + 0.5f);
        }
    }
}
