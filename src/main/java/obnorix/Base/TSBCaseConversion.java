/*
 * Maps sccNone, sccLower and sccUpper to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBCaseConversion {
	sccNone, sccLower, sccUpper;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCaseConversion fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
