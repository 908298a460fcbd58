/*
 * Maps four constants to positions 0 to 3; capaBoth, the last, is 3.
 */
package obnorix.Mail;

public enum TSBPOP3AutoCAPAMode {
	capaNone, capaAfterGreeting, capaAfterLogin, capaBoth;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPOP3AutoCAPAMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
