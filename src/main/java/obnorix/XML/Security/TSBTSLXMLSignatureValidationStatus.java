package obnorix.XML.Security;

/**
 * The outcome of checking a trusted list's XML signature.
 */
public enum TSBTSLXMLSignatureValidationStatus {
	txvsUnknown, txvsValid, txvsInvalidSignature, txvsInvalidReferenceDigest, txvsNoCertificate;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
