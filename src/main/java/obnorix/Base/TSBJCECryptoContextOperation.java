/*
 * Maps seven operations to ordinals 0 to 6, ccoUndefined at 0 through ccoVerifyDetached at 6, and
 * back.
 */
package obnorix.Base;

public enum TSBJCECryptoContextOperation {
	ccoUndefined, ccoMac, ccoHash, ccoDecrypt, ccoEncrypt, ccoSignDetached, ccoVerifyDetached;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJCECryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
