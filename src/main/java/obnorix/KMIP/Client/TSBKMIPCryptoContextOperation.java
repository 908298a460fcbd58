/*
 * KMIP crypto context operations by ordinal, ccoNone 0 to ccoHash 7; fpcValueOf throws outside
 * that range.
 */
package obnorix.KMIP.Client;

public enum TSBKMIPCryptoContextOperation {
	ccoNone, ccoEncrypt, ccoDecrypt, ccoSign, ccoVerify, ccoSignDetached, ccoVerifyDetached, ccoHash;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPCryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
