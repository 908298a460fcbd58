/*
 * Holds only skeBinary, so fpcValueOf accepts 0 and nothing else.
 */
package obnorix.Base;

public enum TSBSymmetricCryptoEncoding {
	skeBinary;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSymmetricCryptoEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
