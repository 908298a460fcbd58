/*
 * Maps oehStopOnFailure, oehTryAllItems and oehIgnoreErrors to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBOperationErrorHandling {
	oehStopOnFailure, oehTryAllItems, oehIgnoreErrors;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOperationErrorHandling fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
