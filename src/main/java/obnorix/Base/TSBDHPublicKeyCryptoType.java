/*
 * Maps dhpktRaw to 0 and dhpktPKCS1 to 1, and back.
 */
package obnorix.Base;

public enum TSBDHPublicKeyCryptoType {
	dhpktRaw, dhpktPKCS1;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDHPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
