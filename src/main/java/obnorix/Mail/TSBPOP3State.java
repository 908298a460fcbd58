/*
 * Maps two constants to positions 0 and 1; other values throw.
 */
package obnorix.Mail;

public enum TSBPOP3State {
	popAuthorization, popTransaction;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPOP3State fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
