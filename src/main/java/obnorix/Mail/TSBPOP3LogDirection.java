/*
 * Maps two constants to positions 0 and 1 and back.
 */
package obnorix.Mail;

public enum TSBPOP3LogDirection {
	popSent, popReceived;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPOP3LogDirection fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
