/*
 * Draws page indicator dots on a plain View. setIndicatorCount changes the number of dots and
 * requests a new layout, because the width depends on the count. selectCurrentPosition only
 * requests a redraw, because the size does not change.
 */
package com.symedor.signply.presentation.utility

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of dots, one per page, the current one filled. */
class CircleIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The radius is 4 dp converted to pixels, so dots look the same size across screen densities.
     */
    private val radius = 4 * resources.displayMetrics.density
    var count = 0
        private set
    var current = 0
        private set

    fun setIndicatorCount(count: Int) {
        this.count = count
        requestLayout()
    }

    fun selectCurrentPosition(position: Int) {
        current = position
        invalidate()
    }

    /**
     * Each dot gets a slot four radii wide and two radii high. For example, 3 dots at density 2
     * give a radius of 8 px, a width of 96 px and a height of 16 px. A count of 0 gives a width of
     * 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension((count * radius * 4).toInt(), (radius * 2).toInt())

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = if (i == current) Color.DKGRAY else Color.LTGRAY
            // Dot i is centered at radius times (4i + 2), the middle of its slot, so with radius 8
            // the centers fall at 16, 48 and 80 px. If current is outside 0 until count, every dot
            // is drawn light.
            canvas.drawCircle(radius * (4 * i + 2), radius, radius, paint)
        }
    }
}
