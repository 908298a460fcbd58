/*
 * Orders the levels as ddlNone 0, ddlError 1, ddlWarning 2, ddlDebug 3 and ddlTrace 4.
 */
package obnorix.Base;

public enum TSBDumperDetailLevel {
	ddlNone, ddlError, ddlWarning, ddlDebug, ddlTrace;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDumperDetailLevel fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
