/*
 * Holds only crClose; fpcOrdinal returns 0 and fpcValueOf accepts only 0.
 */
package obnorix.Base;

public enum TSBCloseReason {
	crClose;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCloseReason fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
