package obnorix.Office;

/**
 * Where an OOXML signature puts the signing certificate: 0 in the signature's KeyInfo, 1 in a certificate part beside it, 2 in a certificate part added to the signed manifest (refused after signing), or nowhere.
 */
public enum TSBOfficeOpenXMLEmbedCertificate {
	ecInSignature, ecInCertificatePart, ecInSignedCertificatePart, ecNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeOpenXMLEmbedCertificate fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
