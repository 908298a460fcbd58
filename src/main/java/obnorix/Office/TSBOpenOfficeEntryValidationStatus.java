package obnorix.Office;

/**
 * Result of validating one signed entry of an OpenDocument package; ordinal 1 is valid.
 */
public enum TSBOpenOfficeEntryValidationStatus {
	oevsUnknown, oevsValid, oevsInvalidSignature, oevsInvalidDigest, oevsEntryIsMissing;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOpenOfficeEntryValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
