package obnorix.Office;

/**
 * Kind of an OpenDocument package, in the order SBOffice.openDocumentTypeToString names them.
 */
public enum TSBOpenOfficeDocumentType {
	odtUnknown, odtText, odtTextTemplate, odtTextMaster, odtTextWeb, odtSpreadsheet, odtSpreadsheetTemplate, odtDrawing, odtDrawingTemplate, odtPresentation, odtPresentationTemplate, odtChart, odtChartTemplate, odtImage, odtImageTemplate, odtFormula, odtFormulaTemplate, odtDatabase;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOpenOfficeDocumentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
