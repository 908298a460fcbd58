package biodata

import android.net.Uri
import model.ImageFormat

/**
 * Only inputUri is var, so it can be repointed between successive signatures of one file.
 * Parameters without defaults must always be passed. The generated equals and hashCode compare
 * signatureImage by array reference, not by content.
 */
data class SignRequest(
    /**
     * This is the current signed file. Matters in the case that you want to make multiples signatures to one file.
     */
    var inputUri: Uri,
    /**
     * DocumentUri: Location where you want your final document to be saved (including file name and
     * extension). Use the android method context.contentResolver.openOutputStream(...) for this.
     */
    val outputUri: Uri,
    /**
     * Reason (optional): Why do you sign this document ?
     */
    val reason: String = "",
    /**
     * Location (optional): Where did you perform the signature
     */
    val location: String? = null,
    /**
     * ContactInfo (optional): Do you want to add some contact info ? Your company mail, the location
     * of your company, your own mail ?
     */
    val contactInfo: String? = null,
    /**
     * AuthorName (optional): With what name do you want to sign this document ? If you leave this blank, the
     * library will retrieve automatically your name, using the CommonName field, which
     * is located in the certificate's bag attributes
     */
    val authorName: String = "",

    /**
     * DocumentPassword: If your document is password protected (aka you cannot open it without entering
     * a password). Keep this blank if your document doesn't have a password.
     */
    val documentPassword: String?,
    /**
     * SignatureImage: The image of your signature. Can be PNG or JPEG. Can contain transparency (PNG
     * only).
     */
    val signatureImage: ByteArray?,
    /**
     * SignatureImageType: PNG or JPEG
     */
    val signatureImageType: ImageFormat = ImageFormat.JPEG,
    /**
     * WidgetHeight, Width, OffsetX, OffsetY and IndexPage: For these fields, we use PDFBox conventions.
     * - OffsetX and OffsetY starts from the bottom left of the page
     * - Page index starts at 0
     */
    val widgetHeight: Int,
    val widgetWidth: Int,
    val widgetOffsetX: Int,
    val widgetOffsetY: Int,
    val widgetIndexPage: Int,
    /**
     * Specify the name of the field and the signature appears only the field specified.
     * If null, the signature is appended to the document.
     */
    val emptySignatureFieldName: String? = null,
    /**
     * Enables the signature to be drawn on each page of the PDF document, or only on the specified page.
     */
    val showOnAllPages: Boolean = false,
    /**
     *  draw custom text under the signature image
     */
    val customText: List<SignatureCustomText?> = listOf(),

    val biometric: EssBiometric = EssBiometric(),
    /**
     * Advanced Settings.
     * See [SignatureAdvanced] properties for more information
     */
    val advanced: SignatureAdvanced,

    /**
     * Android Certificate, used for the signature.
     * See [EssCertificate] properties for more information
     */
    val certificate: EssCertificate?,
    /**
     * Document reference. This is used to identify your transaction
     */
    val reference: String? = null,

    val licenseUser: String,
    val licenseCompany: String
) {

    /**
     * Replaces the generated toString so the label reads EssSign and the image appears as its
     * bytes.
     */
    override fun toString(): String {
        // contentToString lists every image byte, for example [1, 2] for a two-byte image, and
        // prints null when signatureImage is null. Nested values print through their own toString,
        // so advanced shows as EssSignatureAdvanced(...).
        return "EssSign(inputUri=$inputUri, outputUri=$outputUri, reason=$reason, location=$location, " +
            "contactInfo=$contactInfo, authorName=$authorName, documentPassword=$documentPassword, " +
            "signatureImage=${signatureImage.contentToString()}, signatureImageType=$signatureImageType, " +
            "widgetHeight=$widgetHeight, widgetWidth=$widgetWidth, widgetOffsetX=$widgetOffsetX, " +
            "widgetOffsetY=$widgetOffsetY, widgetIndexPage=$widgetIndexPage, " +
            "emptySignatureFieldName=$emptySignatureFieldName, showOnAllPages=$showOnAllPages, " +
            "customText=$customText, biometric=$biometric, advanced=$advanced, certificate=$certificate, " +
            "reference=$reference, licenseUser=$licenseUser, licenseCompany=$licenseCompany)"
    }
}
