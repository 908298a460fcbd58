/*
 * Holds only pkceNone, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBOAuth2PKCEMode {
	pkceNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOAuth2PKCEMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
