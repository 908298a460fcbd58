/*
 * Touch listener that drags a view with the finger and clamps its position to the container's
 * bounds, widened by padding on every side.
 */
package displayunits

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Drags the touched view, keeping it inside the area of containerWidth x containerHeight less
 * the padding on each side.
 */
class SignatureDragListener(
    private val containerWidth: Int,
    private val containerHeight: Int,
    private val padding: Int
) : View.OnTouchListener {
    private var dX = 0f
    private var dY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stores the offset from the finger to the view's corner in screen coordinates, so
                // the view moves with the finger instead of jumping to it.
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // The allowed x range is -padding to containerWidth - width + padding. For
                // example, a container of 1000, a view of 300 and padding of 20 give -20 to 720.
                // The maxOf below keeps the range valid when the view is wider than the container.
                val maxX = (containerWidth - view.width + padding).toFloat()
                val maxY = (containerHeight - view.height + padding).toFloat()
                view.x = (event.rawX + dX).coerceIn(-padding.toFloat(), maxOf(-padding.toFloat(), maxX))
                view.y = (event.rawY + dY).coerceIn(-padding.toFloat(), maxOf(-padding.toFloat(), maxY))
            }
            else -> return false
        }
        return true
    }
}
