package obnorix.Office;

/**
 * Calculation mode a workbook's calcPr element gives.
 */
public enum TSBOfficeWorkbookCalculationMode {
	wcmUnknown, wcmManual, wcmAuto, wcmAutoNoTable, wcmFullCalculationOnLoad;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeWorkbookCalculationMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
