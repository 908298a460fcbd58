package signing.ui

import sign.PdfSigner

import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKInvalidParamsException
import com.symedor.signplysdk.data.SignplySDKRenderPDFException
import com.symedor.signplysdk.data.SignplySDKSignPDFException
import com.symedor.signplysdk.presentation.SignplySDKLauncher

import java.io.EOFException
import java.util.concurrent.CancellationException

/**
 * This function handles the PDF signing process within a coroutine.
 * It builds the signing parameters and then attempts to sign the document.
 * If successful, the signing result is passed back through the launcher.
 * On failure, a predefined exception type is reported as is, and any
 * other error is reported wrapped in a SignplySDKSignPDFException.
 */
internal suspend fun SignplySDKLauncher.signPdf() {
    try {
        // Build the signing parameters required by the signing library.
        val signParams = PdfSigner.buildParams(
            signplySDKParams,
            binding.pdfView,
            lastLocation,
            binding.signatureLayout.signatureView,
            binding.signatureWidget.signatureContainer,
            signatureImageBytes,
            widgetPadding,
            this
        )

        // Parameter building sits inside the try too, so its failures reach finishWithError.
        // Catching Throwable also routes errors such as OutOfMemoryError here.
        // Attempt to sign the document with the provided parameters.
        val document = PdfSigner.signDocument(
            signplySDKParams,
            this,
            signParams,
            certificateChain,
            privateKey
        )

        // Set the zero-based page to render by default after signing.
        signplySDKParams.commonProperties.renderDefaultIndexPage = binding.pdfView.pageCount - 1

        // Pass the signing result back to the caller.
        onSigningFinished(document)
    } catch (e: Throwable) {
        // Handle cancellation to ensure it's not mistaken for an error.
        e.printStackTrace()
        // Cancellation is rethrown so the coroutine ends as cancelled instead of being reported as
        // a signing failure.
        if (e is CancellationException) throw e

        // Check for predefined exception types to handle them specifically.
        when (e) {
            is SignplySDKInvalidLicenseException,
            is SignplySDKSignPDFException,
            is SignplySDKRenderPDFException,
            is SignplySDKInvalidParamsException,
            is OutOfMemoryError,
            is EOFException -> finishWithError(e)
            // Any other error is reported wrapped in a generic SignplySDKSignPDFException.
            else -> finishWithError(SignplySDKSignPDFException(e.message))
        }
    }
}
