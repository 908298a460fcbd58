package app.pin

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detects drag gestures and forwards each drag amount as [OnSignatureRescaled]
 */
suspend fun PointerInputScope.DragGestureCoroutine(
    onDrag: (ViewEvent) -> Unit
) = detectDragGestures{ change, dragAmount ->
    change.consume()
    // dragAmount is the delta since the previous drag event, not a running total.
    onDrag.invoke(OnSignatureRescaled(dragAmount))
}
