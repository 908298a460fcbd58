/*
 * Screen entry point that passes its arguments to the PDF launcher screen.
 */
package app.pin

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.symedor.pdfium.pdfviewer.PDFView

/**
 * Adds nothing of its own; the padding is passed to the launcher screen unchanged.
 */
@Composable
fun PdfPinScreenWrapper(
    pdfView: PDFView,
    state: SignplySdkDniState,
    paddingValues: PaddingValues,
    onAction: (ViewEvent) -> Unit,
) {
    // Pasamos directamente los paddings a la pantalla
    SignplySdkDniLauncherScreen(pdfView, state, paddingValues, onAction)
}
