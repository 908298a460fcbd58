/*
 * Wraps the size from each layout coordinates update in an OnSignatureParentPositioned event for
 * the callback.
 */
package app.pin

import androidx.compose.ui.layout.LayoutCoordinates

class SizeChangedHandler(
  private val callback: (OnSignatureParentPositioned) -> Unit
) : (LayoutCoordinates) -> Unit {
  override fun invoke(coordinates: LayoutCoordinates) {
    callback(OnSignatureParentPositioned(coordinates.size))
  }
}
