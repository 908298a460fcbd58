/*
 * Built-in crypto context operations; ccoUndefined is ordinal 1, not 0, so fpcValueOf(0) gives
 * ccoEncrypt.
 */
package obnorix.Base;

public enum TSBBuiltInCryptoContextOperation {
	ccoEncrypt, ccoUndefined, ccoHash, ccoDecrypt, ccoSignDetached, ccoSign, ccoVerifyDetached, ccoVerify;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInCryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
