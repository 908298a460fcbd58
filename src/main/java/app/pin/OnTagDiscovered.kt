/*
 * Bundles the detected NFC tag with the parameters, context and PDF view that a signing run needs,
 * as one event value.
 */
package app.pin

import android.content.Context
import android.nfc.Tag
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.signplysdkdni.data.SignplySdkDniParams

data class OnTagDiscovered(
    val tag: Tag,
    val params: SignplySdkDniParams,
    val context: Context,
    val pdfView: PDFView
): SignplySdkDniEvent()
