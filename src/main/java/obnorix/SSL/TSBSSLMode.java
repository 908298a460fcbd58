/*
 * Three SSL modes, converted to and from their declaration position.
 */
package obnorix.SSL;

public enum TSBSSLMode {
	smNone, smImplicit, smExplicit;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSLMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
