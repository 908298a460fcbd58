package app.pin

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * What the DNIe signing screens send to LauncherViewModel.onEvent.
 */
abstract class SignplySdkDniEvent : ViewEvent() {
    /** The padded area of the PDF screen was laid out with this size. */
    data class UpdatePdfAreaSize(val size: IntSize) : SignplySdkDniEvent()
    /** The signature box was dragged by this delta. */
    data class UpdateBoxOffset(val offset: Offset) : SignplySdkDniEvent()
    /** The signature box was laid out with this size at this position in its parent. */
    data class UpdateBoxPosition(val boxSize: IntSize, val positionInParent: Offset) : SignplySdkDniEvent()
    /** The resize handle was dragged by this delta. */
    data class UpdateBoxSize(val x: Float, val y: Float) : SignplySdkDniEvent()
    /** The signature box was closed. */
    object DismissPinRequest : SignplySdkDniEvent()
}

/** The card reading ended: the reading flags go back to waiting. */
object DialogDismissEvent : SignplySdkDniEvent()
/** The DNIe reading dialog was cancelled. */
object CancelEvent : SignplySdkDniEvent()
/** The PIN dialog was left. */
object RetryEvent : SignplySdkDniEvent()
/** The NFC / PIN information dialog was closed. */
object InfoDialogDismissEvent : SignplySdkDniEvent()
/** The document opened with the password given. */
object HideDocumentPasswordDialog : SignplySdkDniEvent()
/** The document password was confirmed. */
object ConfirmSignEvent : SignplySdkDniEvent()
