/*
 * Maps coNone, coEncryption and coDecryption to ordinals 0 to 2 and back, so fpcValueOf(0) yields
 * coNone.
 */
package obnorix.Base;

public enum TSBBuiltInSymmetricCryptoOperation {
	coNone, coEncryption, coDecryption;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInSymmetricCryptoOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
