/*
 * Maps each target mode to its ordinal and back, with 0 internal and 1 external.
 */
package obnorix.Office;

/**
 * TargetMode of an OOXML relationship.
 */
public enum TSBOfficeOpenXMLTargetMode {
	tmInternal, tmExternal;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeOpenXMLTargetMode fpcValueOf(int ordinal) {
		// Any ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
