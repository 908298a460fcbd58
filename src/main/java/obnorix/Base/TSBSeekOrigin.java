/*
 * Maps soFromBeginning, soFromCurrent and soFromEnd to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBSeekOrigin {
	soFromBeginning, soFromCurrent, soFromEnd;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
