/*
 * Holds the signing screen's whole UI state as one immutable value. Code in this package replaces
 * it through copy, so each change sets only the fields it names. Fields are grouped by dialog:
 * info, PIN entry, document password, signature box placement and DNIe signing progress. The
 * remaining PIN retry count stays null until a value is set.
 */
package app.pin

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

data class SignplySdkDniState(
    val showInfoDialog: Boolean = false,

    val insertPinDialog: Boolean = false,
    val insertPinDialogValue: String = "",
    val insertPinDialogRemainingRetries: Int? = null,

    val showDocumentPasswordDialog: Boolean = false,
    val documentPassword: String = "",
    val attemptsDocumentPassword: Int = 0,

    val showSignatureBox: Boolean = false,
    val signatureBoxPosition: Offset = Offset.Zero,
    val signatureBoxSize: IntSize = IntSize(300, 200), // Default size
    val signatureBoxOffset: Offset = Offset.Zero,
    val signatureParentSize: IntSize = IntSize.Zero,

    val signWithDniDialog: Boolean = false,
    val waitForDni: Boolean = true,
    val readingDni: Boolean = false,
    val signing: Boolean = false,
    val signWithDniDialogError: String = "",
    val signWithDniDialogShowRetry: Boolean = false,
) {
    /** The signature box's drag offset from the centre, in pixels. */
    val offsetX: Float get() = signatureBoxOffset.x
    /**
     * Vertical counterpart of offsetX, read from the same offset.
     */
    val offsetY: Float get() = signatureBoxOffset.y
}
