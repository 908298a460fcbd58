package obnorix.Office;

/**
 * Result of validating one signed entry of a binary Office document; ordinal 1 is valid.
 */
public enum TSBOfficeBinaryEntryValidationStatus {
	bevsUnknown, bevsValid, bevsInvalidSignature, bevsInvalidDigest, bevsEntryIsMissing, bevsEntryNotSigned;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeBinaryEntryValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
