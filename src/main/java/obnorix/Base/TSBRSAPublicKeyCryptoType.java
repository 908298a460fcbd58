/*
 * Maps rsapktPKCS1, rsapktOAEP and rsapktPSS to ordinals 0 to 2; unlike
 * TSBBuiltInRSAPublicKeyCryptoType, it has no rsapktSSL3.
 */
package obnorix.Base;

public enum TSBRSAPublicKeyCryptoType {
	rsapktPKCS1, rsapktOAEP, rsapktPSS;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBRSAPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
