package app.pdfsign

import android.content.Context
import android.util.Log
import biodata.SignRequest
import obnorix.Base.TElX509Certificate
import obnorix.Base.TElX509CertificateValidator
import app.crypto.support.DestructibleObject
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler
import obnorix.PDF.AdES.TSBPDFCertValidatorPreparedEvent
import obnorix.PDF.EElPDFParseError
import obnorix.PDF.TElPDFDocument
import obnorix.PDF.TElPDFSignature

/**
 * Signs essSign.inputUri into essSign.outputUri (PAdES, through the library); sign() runs
 * signPdf (SignPdfLambda.kt). sign.PdfSigner and app/pin call it DocumentSigner / PdfSigner.
 */
class PdfSigner(val context: Context, val essSign: SignRequest) {

    /** Set once signPdf has retried after an OutOfMemoryError. */
    internal var signingDone = false

    /** Base64 of the certificate that encrypts the biometric data when the request gives none. */
    internal val encodedConfig: String = ""

    /** Leaves the validator the handler prepared as it is. */
    internal val certValidatorCallback = TSBPDFCertValidatorPreparedEvent.Callback {
            _: DestructibleObject?, validator: TElX509CertificateValidator?, _: TElX509Certificate? -> validator }

    suspend fun sign() = signPdf()

    /** A file that does not parse is not signed: the output stays empty and the caller reports it. */
    internal fun protectPdfCopy(e: EElPDFParseError, request: SignRequest) {
        Log.e("PdfSigner", "Cannot parse ${request.inputUri}", e)
    }

    internal fun createSignatureField(doc: TElPDFDocument, request: SignRequest): TElPDFSignature =
        doc.getSignatureEntry(doc.addSignature()).apply {
            authorName = request.authorName
            reason = request.reason
            request.location?.let { location = it }
            request.contactInfo?.let { contactInfo = it }
            request.emptySignatureFieldName?.let { signatureName = it }
        }

    internal fun createSecurityHandler(request: SignRequest) = TElPDFAdvancedPublicKeySecurityHandler()

    internal fun addSignatureTexts(sig: TElPDFSignature, request: SignRequest) {}

    internal fun configureTimestamp(request: SignRequest, handler: TElPDFAdvancedPublicKeySecurityHandler) {}
}
