/*
 * Holds only tdDefault, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBTraceDestination {
	tdDefault;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBTraceDestination fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
