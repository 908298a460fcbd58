package obnorix.Office;

/**
 * Result of validating an OpenDocument signature. Ordinal 1 is valid and 3 a bad signature value (another certificate is tried); entries are still validated for ordinals 1, 4 and 5.
 */
public enum TSBOpenOfficeSignatureValidationStatus {
	osvsUnknown, osvsValid, osvsNoCertificate, osvsInvalidSignature, osvsInvalidReferenceDigest, osvsValidButNotEntries;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOpenOfficeSignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
