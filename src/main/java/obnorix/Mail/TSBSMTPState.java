/*
 * Maps two constants to positions 0 and 1, ssPlain first.
 */
package obnorix.Mail;

public enum TSBSMTPState {
	ssPlain, ssEncrypted;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSMTPState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
