package obnorix.Office;

/**
 * Result of validating an OOXML signature. Ordinal 1 is valid and 3 a bad signature value (another certificate is tried); parts are still validated for ordinals 1, 4 and 7.
 */
public enum TSBOfficeOpenXMLSignatureValidationStatus {
	svsUnknown, svsValid, svsNoCertificate, svsInvalidSignature, svsInvalidReferenceDigest, svsInvalidPackageObjectReferenceDigest, svsInvalidApplicationObjectReferenceDigest, svsValidButNotParts;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeOpenXMLSignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
