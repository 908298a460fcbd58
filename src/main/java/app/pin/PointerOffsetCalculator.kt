/*
 * Reads the state's signature box offset on each call and rounds each axis to an integer, so 12.5
 * becomes 13 and 12.4 becomes 12.
 */
package app.pin

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class PointerOffsetCalculator(
  private val state: LauncherState
) : (Density) -> IntOffset {
  override fun invoke(density: Density): IntOffset {
    return IntOffset(
      x = state.signatureBoxOffset.x.roundToInt(),
      y = state.signatureBoxOffset.y.roundToInt()
    )
  }
}
