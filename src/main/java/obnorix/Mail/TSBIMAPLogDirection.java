/*
 * Maps two constants to positions 0 and 1, with imapSent as 0.
 */
package obnorix.Mail;

public enum TSBIMAPLogDirection {
	imapSent, imapReceived;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBIMAPLogDirection fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
