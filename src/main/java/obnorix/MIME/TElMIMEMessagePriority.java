/*
 * Maps five constants to positions 0 to 4, so fpcValueOf(2) gives mpNormal.
 */
package obnorix.MIME;

public enum TElMIMEMessagePriority {
	mpLowest, mpLow, mpNormal, mpHigh, mpHighest;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElMIMEMessagePriority fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
