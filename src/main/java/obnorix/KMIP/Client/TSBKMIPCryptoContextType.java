/*
 * KMIP crypto context kinds by ordinal, 0 to 4; fpcValueOf throws beyond them.
 */
package obnorix.KMIP.Client;

public enum TSBKMIPCryptoContextType {
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash, cctHMAC;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPCryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
