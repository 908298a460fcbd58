package obnorix.Office;

/**
 * Result of validating one signed OOXML part; ordinal 1 is valid.
 */
public enum TSBOfficeOpenXMLPartValidationStatus {
	pvsUnknown, pvsValid, pvsInvalidSignature, pvsInvalidDigest, pvsInvalidContentType, pvsPartIsMissing;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeOpenXMLPartValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
