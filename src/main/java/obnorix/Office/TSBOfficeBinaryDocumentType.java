package obnorix.Office;

/**
 * Kind of a binary (compound file) Office document, in the order SBOffice.binaryDocumentTypeToString names them.
 */
public enum TSBOfficeBinaryDocumentType {
	bdtUnknown, bdtDocument, bdtSpreadsheet, bdtPresentation;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeBinaryDocumentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
