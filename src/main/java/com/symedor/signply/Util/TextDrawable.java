/*
 * Draws a fixed string as a Drawable, in white, anti-aliased, 14sp text. The intrinsic size comes
 * from the paint's measured width and font height. draw places the text at the left edge of the
 * bounds, with its descent resting on the bottom edge.
 */
package com.symedor.signply.Util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Texto blanco dibujable (rótulo de la acción al deslizar un elemento de la lista). */
public class TextDrawable extends Drawable {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public TextDrawable(Resources res, String text) {
        this.text = text;
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, res.getDisplayMetrics()));
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The baseline sits one descent above the bottom, so descenders end exactly at
        // bounds.bottom.
        canvas.drawText(text, b.left, b.bottom - paint.descent(), paint);
    }

    @Override
    public int getIntrinsicWidth() { return (int) paint.measureText(text); }

    @Override
    public int getIntrinsicHeight() { return (int) (paint.descent() - paint.ascent()); }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
