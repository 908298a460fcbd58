/*
 * KMIP object kinds by ordinal, cotUnknown last at 5; fpcValueOf throws for other numbers.
 */
package obnorix.KMIP.Client;

public enum TSBKMIPCryptoObjectType {
	cotSymKey, cotPubKey, cotPrivKey, cotCert, cotData, cotUnknown;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPCryptoObjectType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
