/*
 * Maps pmDefault, pmOpenSSH and pmSSL to ordinals 0, 1 and 2.
 */
package obnorix.Base;

public enum TSBPoly1305Mode {
	pmDefault, pmOpenSSH, pmSSL;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPoly1305Mode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
