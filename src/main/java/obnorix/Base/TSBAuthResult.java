/*
 * Authentication outcome; arFailure is 0 and arSuccess is 1 in fpcOrdinal.
 */
package obnorix.Base;

public enum TSBAuthResult {
	arFailure, arSuccess;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBAuthResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
