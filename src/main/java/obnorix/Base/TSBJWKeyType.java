package obnorix.Base;

public enum TSBJWKeyType {
	jwkUnknown, jwkOctetSequence, jwkRSA, jwkEllipticCurve;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWKeyType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
