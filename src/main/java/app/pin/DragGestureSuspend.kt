/*
 * Sends each drag delta on to the caller as an OnSignatureOffsetChanged event.
 */
package app.pin

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.DragGestureSuspend(
  onDrag: (OnSignatureOffsetChanged) -> Unit
) {
  detectDragGestures { change, dragAmount ->
    change.consume()
    onDrag(OnSignatureOffsetChanged(dragAmount))
  }
}
