/*
 * Captures a handwritten signature: touch events are smoothed into a path drawn live over an
 * off-screen bitmap that keeps finished strokes, while every in-bounds touch sample is also stored
 * as a timestamped point. The first stored point starts a once-per-second timer that calls a
 * max-time listener once capture has run longer than Ctes.MAX_TIME_SIGNED_VIEW_SIGNATURE, and each
 * stored point reports the running count to a min-points listener. clear() wipes drawing, points
 * and timer; endSignature() stops the timer and records the end time. onDraw and touch_up rely on
 * the bitmap and canvas created in onSizeChanged.
 */
package com.symedor.signply.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Util.Point;
import com.symedor.signply.Util.UtilPreference;

import java.util.ArrayList;

public class SignatureView extends View {
    private final String TAG = SignatureView.class.getName();

    private Paint mPaint;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private float mX, mY;
    /**
     * Minimum movement in pixels along either axis before a move event extends the path; smaller
     * jitter is ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private int width, height;
    private Handler handlerTime;
    private Runnable taskTime;
    private ArrayList<Point> points = new ArrayList<Point>();
    /**
     * Set from the first stored point until clear() or endSignature(); the timer reports only
     * while it is true.
     */
    private boolean onSigned = false;
    private long startCapture;
    private long endCapture;
    private int penColor;
    private float penWidth;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        penColor = UtilPreference.getPreferenceInt(context, "signature-capture-pen-color", Ctes.DEFAULT_PEN_COLOR);
        // The preference is read as an int and widened to float; setPenWidth can later apply
        // fractional widths.
        penWidth = UtilPreference.getPreferenceInt(context, "signature-capture-pen-width", Ctes.DEFAULT_PEN_WIDTH);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(penColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(penWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        // A resize replaces the bitmap with a blank one, so strokes drawn before the size change
        // are lost.
        if (mBitmap != null) {
            mBitmap.recycle();
        }

        if (mCanvas != null) {
            mCanvas = null;
        }

        try {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError oome) {
            // Under memory pressure fall back to a 16-bit format without alpha, which needs half
            // the bytes per pixel.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        }

        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Ctes.WIDGET_BACKGROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Committed strokes come from the bitmap; the stroke still being drawn is painted on top
        // from mPath.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint, with the last sample as control point: from (10,10) to
            // (12,15), dy is 5 which is at least 4, so the curve ends at (11,12.5).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        mPath.lineTo(mX, mY);
        // Commits the finished stroke into the bitmap, then empties mPath so onDraw does not paint
        // it a second time.
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float pressure = event.getPressure();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }

        // Runs for every event type, including down, up and any action the switch ignores, so each
        // event yields a sample with its pressure and wall-clock time.
        addPoint(new Point(x, y, pressure, System.currentTimeMillis()));

        return true;
    }

    public void addPoint(Point point) {
        // Samples outside 0..width by 0..height, for example when a finger slides off the view,
        // are dropped and not reported to the listener.
        if(point.getX() < 0 || point.getX() > width ||
                point.getY() < 0 || point.getY() > height) {
            // No añadimos el punto porque se ha salido de los bordes

        } else {
            // Only a sample arriving at an empty list starts the timer and sets startCapture;
            // after endSignature, further samples restart neither unless clear() has emptied the
            // list.
            if(points.size() == 0) {
                startCapture = point.getTimestamp();

                onSigned = true;
                runHandlerTime();
            }

            points.add(point);

            if(listenerMinPointsOK != null) {
                listenerMinPointsOK.onMinPointsOK(this, points.size());
            }
        }
    }

    private void timeExceeded() {
        // Checked on every one-second tick, so the listener is called again on each tick while the
        // limit stays exceeded.
        if(onSigned && System.currentTimeMillis() - startCapture > Ctes.MAX_TIME_SIGNED_VIEW_SIGNATURE) {
            if(listenerMaxTime != null) {
                listenerMaxTime.onMaxTime(this);
            }
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void clear() {
        onSigned = false;

        if(mBitmap != null) {
            // Erasing in place keeps the same bitmap and canvas, unlike a resize.
            mBitmap.eraseColor(Ctes.WIDGET_BACKGROUND);
        }

        if(points != null) {
            points.clear();
        }

        clearHandlerTime();

        if(listenerMinPointsOK != null) {
            // Reports zero so a listener gating on the point count resets.
            listenerMinPointsOK.onMinPointsOK(this, 0);
        }

        invalidate();
        System.gc();
    }

    private void runHandlerTime() {
        // A Handler built without a Looper binds to the calling thread's looper, which for touch
        // input is the UI thread.
        handlerTime = new Handler();
        taskTime = new Runnable() {
            @Override
            public void run() {
                timeExceeded();

                if(handlerTime != null) {
                    // Reposts itself every 1000 ms; removing the callbacks in clearHandlerTime
                    // breaks the chain.
                    handlerTime.postDelayed(this, 1000);
                }
            }
        };
        handlerTime.post(taskTime);
    }

    public void clearHandlerTime() {
        if (handlerTime != null) {
            handlerTime.removeCallbacks(taskTime);
            // Nulling handlerTime also stops a tick already running from reposting, because run()
            // checks it before posting.
            taskTime = null;
            handlerTime = null;
        }
    }

    public void endSignature() {
        onSigned = false;
        clearHandlerTime();

        // Points stay in the list, so getPoints and getStartCapture still describe the finished
        // signature.
        endCapture = System.currentTimeMillis();
    }

    public interface OnMinPointsOKListener {
        void onMinPointsOK(View view, int number);
    }
    private OnMinPointsOKListener listenerMinPointsOK;
    public void setOnMinPointsOKListener(OnMinPointsOKListener listenerMinPointsOK) {
        this.listenerMinPointsOK = listenerMinPointsOK;
    }

    public interface OnMaxTimeListener {
        void onMaxTime(View view);
    }
    private OnMaxTimeListener listenerMaxTime;
    public void setOnMaxTimeListener(OnMaxTimeListener listenerMaxTime) {
        this.listenerMaxTime = listenerMaxTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mBitmapPaint != null) {
            mBitmap = null;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mCanvas != null) {
            mCanvas = null;
        }

        if (mPaint != null) {
            mPaint = null;
        }

        if (mPath != null) {
            mPath = null;
        }

        if(points != null) {
            points.clear();
            points = null;
        }

        clearHandlerTime();

        if(listenerMinPointsOK != null) {
            listenerMinPointsOK = null;
        }

        if(listenerMaxTime != null) {
            listenerMaxTime = null;
        }
    }

    public int getWidthSV() {
        return width;
    }

    public int getHeightSV() {
        return height;
    }

    public ArrayList<Point> getPoints() {
        // Returns the live list, not a copy; it becomes null after the view is detached.
        return points;
    }

    public long getStartCapture() {
        return startCapture;
    }

    public long getEndCapture() {
        return endCapture;
    }

    public void setPenColor(int penColor) {
        if(mPaint != null) {
            // Only the paint changes: strokes already committed to the bitmap keep their colour,
            // while the stroke in progress is repainted with the new one.
            mPaint.setColor(penColor);
        }
        this.penColor = penColor;
    }

    public void setPenWidth(float penWidth) {
        if(mPaint != null) {
            mPaint.setStrokeWidth(penWidth);
        }
        this.penWidth = penWidth;
    }
}
