package obnorix.Base;

public enum TSBBuiltInRSAPublicKeyCryptoType {
	rsapktSSL3, rsapktOAEP, rsapktPSS, rsapktPKCS1;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInRSAPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
