/*
 * Event reporting a PDF render failure and whether it came on the first attempt.
 */
package app.pin

data class RenderPdfErrorEvent(
    val error: Throwable,
    val firstAttempt: Boolean
): ViewEvent() {
    /**
     * Logs use the OnRenderPdfError label.
     */
    override fun toString(): String {
        return "OnRenderPdfError(error=$error, firstAttempt=$firstAttempt)"
    }
}
