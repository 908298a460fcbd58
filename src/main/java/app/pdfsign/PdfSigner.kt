package app.pdfsign

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import biodata.SignRequest
import obnorix.Base.SBASN1
import obnorix.Base.TElMemoryCertStorage
import obnorix.Base.TElX509Certificate
import obnorix.Base.TElX509CertificateValidator
import app.crypto.support.DestructibleObject
import obnorix.HTTP.Client.TElHTTPSClient
import obnorix.HTTP.Client.TElHTTPTSPClient
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler
import obnorix.PDF.AdES.TSBPDFBeforeSignEvent
import obnorix.PDF.AdES.TSBPDFCertValidatorPreparedEvent
import obnorix.PDF.EElPDFParseError
import obnorix.PDF.SBPDF
import obnorix.PDF.TElPDFDocument
import obnorix.PDF.TElPDFPasswordSecurityHandler
import obnorix.PDF.TElPDFSignature
import obnorix.PDF.TSBPDFImageType
import obnorix.PDF.TSBPDFWidgetBackgroundPosition
import obnorix.PDF.TSBPDFWidgetBackgroundStyle
import org.bouncycastle.asn1.ASN1ObjectIdentifier

/**
 * Signs essSign.inputUri into essSign.outputUri (PAdES, through the library); sign() runs
 * signPdf (SignPdf.kt). sign.PdfSigner and app/pin call it DocumentSigner / PdfSigner.
 */
class PdfSigner(val context: Context, val essSign: SignRequest) {

    init {
        // The PDF unit's handler registry, which the PAdES unit joins when it loads, as the library's
        // PDF users set it up before the first document.
        SBPDF.initialize()
        // and the password handler that signPdf's encrypted documents open with, registered again
        // as the library's own set-up does
        SBPDF.unregisterSecurityHandler(TElPDFPasswordSecurityHandler::class.java)
        SBPDF.registerSecurityHandler(TElPDFPasswordSecurityHandler::class.java)
    }

    /** Set once signPdf has retried after an OutOfMemoryError. */
    internal var retriedAfterOutOfMemory = false

    /**
     * Base64 of the certificate that encrypts the biometric data when the request gives none: this
     * build's own (RSA 2048, "CN=Security biometric data encryption", made with openssl; public part only).
     */
    internal val defaultEncryptionCertificate: String = "MIIDETCCAfmgAwIBAgIBATANBgkqhkiG9w0BAQsFADAtMSswKQYDVQQDDCJTZWN1cml0eSBiaW9tZXRyaWMgZGF0YSBlbmNyeXB0aW9uMB4XDTI1MDEwMTAwMDAwMFoXDTQ1MDEwMTAwMDAwMFowLTErMCkGA1UEAwwiU2VjdXJpdHkgYmlvbWV0cmljIGRhdGEgZW5jcnlwdGlvbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKXdKShxtLze7n1IpG4gBwKZRLwq19oCZRvMSW3cGjHHapd8Kp5rD72M0NAk9MsfhteeWt1eFzrNt3DYzp7kzUwr9QXRY7MkUbuRH8ZE0/aAnlcQU22LbPePjaQz1OuQPcG3Tu6/6OCwDwVNmpCs+FJdhIa4UCBZBdw1zsFJEhmNRm2U3Jv1bQk8rIjSLYkXkRaEHHjVM9+9G7sIRLfGwvB8Er/7mfVR9GEIixx/kvb5t5QoPZJvdb2i7ppNwlMd3aIgxG/y4BZej17EZg5pgt5H3+PCRO5XQNHZMU5bItz8cgSACROAny1zcXw0Pj3BfaiVTmMakQntos/z8q/Hgy8CAwEAAaM8MDowCQYDVR0TBAIwADAOBgNVHQ8BAf8EBAMCBSAwHQYDVR0OBBYEFDk/iD4+yUfbFInV2bMhJCrHaA45MA0GCSqGSIb3DQEBCwUAA4IBAQBMCe2ksdZzghnEvZOTfLAxaTzX2txc8dBQfKM7y6hSO3FatB3X3q35uYazVfJQOLY+wUg5dTSx2a2nMftv4o606KIl+XucNU/XadfKhHrPQkmQ92KvWVImIwzbj5FZTbFM08+iw1RJsJF0bMh/oiJdWgVs9yJuuJQwiaY/ksn3JbIeN2RZRVeDWRpyNq5De4ZLE0Ro2gYexD8q7ySBRI/4EWAZrkeIQZnqUdqpTuJ4N38N6rN5E4rtipHGVusQQr86o3YCGfrj5TKHiLyrvkuV5QkQeqTxHnm/u/I8/TrQU7hUP9HC4LbiM2+ZI8NKR8MSpeH0wnSRbbZ5Qnf1JQxp"

    /** Leaves the validator the handler prepared as it is. */
    internal val certValidatorCallback = TSBPDFCertValidatorPreparedEvent.Callback {
            _: DestructibleObject?, validator: TElX509CertificateValidator?, _: TElX509Certificate? -> validator }

    suspend fun sign() = signPdf()

    /** A file that does not parse is not signed: the output stays empty and the caller reports it. */
    internal fun protectPdfCopy(e: EElPDFParseError, request: SignRequest) {
        Log.e("PdfSigner", "Cannot parse ${request.inputUri}", e)
    }

    /** The field shows the drawn signature's image (JPEG) in the request's rectangle on its page. */
    internal fun createSignatureField(doc: TElPDFDocument, request: SignRequest): TElPDFSignature =
        doc.getSignatureEntry(doc.addSignature()).apply {
            authorName = request.authorName
            reason = request.reason
            request.location?.let { location = it }
            request.contactInfo?.let { contactInfo = it }
            request.emptySignatureFieldName?.let { signatureName = it }
            page = request.widgetIndexPage
            widgetProps.apply {
                autoPos = false
                autoSize = false
                offsetX = request.widgetOffsetX
                offsetY = request.widgetOffsetY
                width = request.widgetWidth
                height = request.widgetHeight
                showOnAllPages = request.showOnAllPages
                request.signatureImage?.let { image ->
                    val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeByteArray(image, 0, image.size, size)
                    background.apply { data = image; imageType = TSBPDFImageType.pitJPEG; width = size.outWidth; height = size.outHeight }
                    backgroundStyle = TSBPDFWidgetBackgroundStyle.pbsCustom
                    autoStretchBackground = true
                }
            }
        }

    /**
     * Signs with the request's certificate and key (the chain's first certificate, or the P12's), and
     * puts the encoded biometric data in the signature as two signed attributes.
     */
    internal fun createSecurityHandler(request: SignRequest) = TElPDFAdvancedPublicKeySecurityHandler().apply {
        certStorage = TElMemoryCertStorage().apply {
            request.certificate?.run {
                userCertificate?.forEachIndexed { i, cert ->
                    add(TElX509Certificate().apply { fromX509Certificate(cert, if (i == 0) userCertificatePrivateKey else null) }, true)
                }
                signingCertificate?.let { loadFromBufferPFX(it, signingCertificatePassword ?: "") }
            }
        }
        autoCollectRevocationInfo = request.advanced.isLtvActivated
        request.biometric.bioData?.takeIf { it.encryptedData != null }?.let { bio ->
            setOnBeforeSign(TSBPDFBeforeSignEvent(TSBPDFBeforeSignEvent.Callback { _, cms ->
                cms.getSignature(0).customSignedAttributes.apply {
                    for ((oid, value) in listOf(BIODATA_PUBLIC_OID to bio.compressedData, BIODATA_PRIVATE_OID to bio.encryptedData)) {
                        count += 1
                        setAttribute(count - 1, ASN1ObjectIdentifier(oid).encoded.let { it.copyOfRange(2, it.size) })
                        getValue(count - 1).add(SBASN1.writeOctetString(value!!.toByteArray()))
                    }
                }
            }))
        }
    }

    /**
     * The custom texts go under the image, one line each from the widget's bottom, in place of the
     * library's default captions, which would print at the same place; the image takes the box above them.
     */
    internal fun addSignatureTexts(sig: TElPDFSignature, request: SignRequest) {
        var y = 0.0
        sig.widgetProps.hideDefaultText = request.customText.any { it != null }
        request.customText.filterNotNull().asReversed().forEach {
            sig.widgetProps.customText.add(it.text, 2.0, y + 2.0, it.size)
            y += it.size
        }
        if (y > 0) sig.widgetProps.apply {
            autoStretchBackground = false
            backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCustom
            backgroundOffsetY = y + 2.0
            stretchX = widthReal
            stretchY = heightReal - y - 2.0
        }
    }

    internal fun configureTimestamp(request: SignRequest, handler: TElPDFAdvancedPublicKeySecurityHandler) {
        if (!request.advanced.isTspActivated) return
        handler.tspClient = TElHTTPTSPClient().apply {
            url = request.advanced.tspUrl ?: ""
            httpClient = TElHTTPSClient().apply {
                request.advanced.tspUsername?.let { requestParameters.username = it }
                request.advanced.tspPassword?.let { requestParameters.password = it }
            }
        }
    }

    companion object {
        /** This build's attribute names (UUID-based OIDs, X.667) for the public and the encrypted biometric data. */
        const val BIODATA_PUBLIC_OID = "2.25.305065025368475232032129968818860581521"
        const val BIODATA_PRIVATE_OID = "2.25.157351195907924309585082457680958620207"
    }
}
