/*
 * Turns layout position callbacks into drag events.
 */
package app.pin

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

/**
 * Meant to be passed as a layout-position callback.
 */
class PositionInParentListener(private val onPositioned: (ViewEvent) -> Unit): ((LayoutCoordinates) -> Unit) {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // The position is relative to the parent layout, not to the window.
        onPositioned.invoke(OnSignatureDragged(layoutCoordinates.positionInParent()))
    }
}
