package obnorix.Office;

/**
 * Kind of an Office Open XML package, in the order SBOffice.openXMLDocumentTypeToString names them (ordinal 3 is the workbook).
 */
public enum TSBOfficeOpenXMLDocumentType {
	xdtUnknown, xdtDocument, xdtDocumentTemplate, xdtSpreadsheet, xdtSpreadsheetTemplate, xdtSpreadsheetBinary, xdtSpreadsheetAddIn, xdtPresentation, xdtPresentationTemplate, xdtPresentationSlideshow, xdtPresentationAddIn;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeOpenXMLDocumentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
