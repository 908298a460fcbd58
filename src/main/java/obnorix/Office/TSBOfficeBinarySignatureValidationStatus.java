package obnorix.Office;

/**
 * Result of validating a binary Office signature. Ordinal 1 is valid and 3 a bad signature value (another certificate is tried); entries are still validated for ordinals 1, 4 and 7.
 */
public enum TSBOfficeBinarySignatureValidationStatus {
	bsvsUnknown, bsvsValid, bsvsNoCertificate, bsvsInvalidSignature, bsvsInvalidReferenceDigest, bsvsInvalidPackageObjectReferenceDigest, bsvsInvalidApplicationObjectReferenceDigest, bsvsValidButNotEntries;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeBinarySignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
