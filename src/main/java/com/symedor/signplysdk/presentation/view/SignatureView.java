/*
 * Renders finger strokes onto an off-screen white bitmap and records each touch sample inside the
 * view's bounds as a biometric point. onSizeChanged must run before any touch or draw, because it
 * creates the bitmap and canvas those methods use and sets the width and height for the bounds
 * check. While a stroke is in progress, its path is drawn live over the bitmap; when the finger
 * lifts, the path is baked into the bitmap and reset. The first recorded point sets the capture
 * start time. After each added point a listener, if set, gets the new count.
 */
package com.symedor.signplysdk.presentation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symedor.signplysdk.data.ESSBiometricDataPoint;

import listener.MinPointsOKListener;

import java.util.ArrayList;

public class SignatureView extends View {

    public Bitmap    bitmap;
    public Canvas    canvas;
    /**
     * Holds ESSBiometricDataPoint objects in touch order; getPoints hands out this same list.
     */
    public ArrayList points    = new ArrayList<>();
    /**
     * Set to true when the first in-bounds point is recorded.
     */
    public boolean   started   = false;
    public int       penColor  = Color.parseColor("#000000"); //Negro
    public float     penWidth  = 10f;

    /**
     * Wall-clock milliseconds of the first recorded point.
     */
    public long startCapture;
    public long endCapture;

    public Path path;
    public Paint strokePaint;
    public final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

    /**
     * Last position that extended the path; it becomes the control point of the next curve
     * segment.
     */
    public float lastX, lastY;

    /**
     * Set only in onSizeChanged; before that both are 0, so only a touch at exactly (0,0) passes
     * the bounds check.
     */
    public int width;
    public int height;

    //Listener al que se notifica el número de puntos capturados.
    public MinPointsOKListener onMinPointsOKListener;

    public SignatureView(Context context, AttributeSet attrs){
        super(context, attrs);

        //Settings sobre el Path
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(penColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(penWidth);
        path = new Path();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap b) {
        bitmap = b;
    }

    public long getEndCapture() {
        return endCapture;
    }

    public int getHeightSV(){
        return height;
    }

    public ArrayList<ESSBiometricDataPoint> getPoints(){
        return points;
    }

    public long getStartCapture() {
        return startCapture;
    }

    public int getWidthSV(){
        return width;
    }

    /**
     * Se usa para darle un color al trazo. Valor por defecto: #000000
     * @param hexColor, puede ser en formato: #000000 o bien #f77d77
     */
    public void setHexPenColor(String hexColor){
        if( strokePaint != null && hexColor != null ) {
            //Settings sobre el Path
            try{
                // parseColor throws on an unrecognised string; the empty catch then leaves both
                // the paint and penColor unchanged.
                int color = Color.parseColor(hexColor);
                strokePaint.setColor(color);
                this.penColor = color;
            } catch(Exception e){}
        }
    }

    /** Se usa para darle el grosor al trazo. Valor por defecto: 10f
     *
     * @param penWidth float indicando el grosor de la firma.
     */
    public void setPenWidth(Float penWidth){

        if( strokePaint != null && penWidth != null ) {

            // Width is clamped to 1..100; for example 0.5 becomes 1 and 150 becomes 100.
            if( penWidth < 1 ){ penWidth = 1f; }
            if( penWidth > 100 ){ penWidth = 100f; }

            //Settings sobre el Path
            strokePaint.setStrokeWidth(penWidth);
            this.penWidth = penWidth;
        }
    }

    /** Define el listener al que se notifica el número de puntos capturados cada vez que se añade uno.
     *
     * @param onMinPointsOKListener listener a notificar, o null.
     */
    public void setOnMinPointsOKListener(MinPointsOKListener onMinPointsOKListener) {
        this.onMinPointsOKListener = onMinPointsOKListener;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if( bitmapPaint != null ){
            bitmap = null;
        }

        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        if(canvas != null){ canvas = null; }
        if(strokePaint != null){ strokePaint = null; }
        if(path != null){ path = null; }
        if(points != null){ points.clear(); points = null; }
        if(onMinPointsOKListener != null){ onMinPointsOKListener = null; }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Committed strokes come from the bitmap and the in-progress path is drawn over them;
        // after ACTION_UP the path is empty.
        canvas.drawBitmap( bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, strokePaint);

    }

    @Override
    public final void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        this.width = width;
        this.height = height;
        // A new white bitmap replaces the old one on each resize, so drawn strokes are lost while
        // the points list is kept.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#FFFFFF") );
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float pressure = event.getPressure();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke starts a fresh path; earlier strokes survive only in the bitmap.
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Moves under 4 px on both axes add nothing to the drawing, though the point is
                // still recorded below. Otherwise the curve ends at the midpoint; last (10,10) and
                // new (20,14) add a quad to (15,12).
                if (dx >= 4 || dy >= 4 ) {
                    path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Ends the path at the last accepted position, bakes it into the bitmap, then
                // clears it for the next stroke.
                path.lineTo(lastX, lastY);
                canvas.drawPath(path, strokePaint);
                path.reset();
                invalidate();
                break;
        }

        // A point is built for every event, including actions the switch ignores, stamped with
        // wall-clock milliseconds.
        ESSBiometricDataPoint point = new ESSBiometricDataPoint(x, y, pressure, System.currentTimeMillis());

        // Bounds are inclusive; a touch outside the view still draws but is not recorded.
        if(point.getX() >= 0 && point.getX() <= width && point.getY() >= 0 && point.getY() <= height) {

            // An empty list means this is the first accepted point, so it fixes the capture start.
            if(points.size() == 0){
                startCapture = point.getTimestamp();
                started=true;
            }

            points.add(point);

            if(onMinPointsOKListener != null ){
                onMinPointsOKListener.onPointCountChanged(points.size());
            }
        }

        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }

}
