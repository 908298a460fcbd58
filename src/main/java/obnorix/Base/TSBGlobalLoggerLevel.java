/*
 * Holds only glmNone, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBGlobalLoggerLevel {
	glmNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBGlobalLoggerLevel fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
