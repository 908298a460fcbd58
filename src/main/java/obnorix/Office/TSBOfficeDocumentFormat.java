package obnorix.Office;

/**
 * Format of an Office document; the ordinals are the ones SBOffice.documentFormatToString and the handlers' format checks use.
 */
public enum TSBOfficeDocumentFormat {
	dfUnknown, dfBinary, dfOpenXML, dfOpenXPS, dfOpenDocument;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeDocumentFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
