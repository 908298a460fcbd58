/*
 * Maps pkeBinary to 0 and pkeBase64 to 1, and back.
 */
package obnorix.Base;

public enum TSBPublicKeyCryptoEncoding {
	pkeBinary, pkeBase64;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPublicKeyCryptoEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
