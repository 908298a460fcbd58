/*
 * Maps rsapktPKCS1, rsapktOAEP, rsapktPSS and rsapktSSL3 to ordinals 0 to 3 and back;
 * fpcValueOf(4) throws ArrayIndexOutOfBoundsException.
 */
package obnorix.Base;

public enum TSBBuiltInRSAPublicKeyCryptoType {
	rsapktPKCS1, rsapktOAEP, rsapktPSS, rsapktSSL3;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInRSAPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
