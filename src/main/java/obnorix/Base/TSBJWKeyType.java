/*
 * Maps jwkUnknown, jwkEllipticCurve, jwkOctetSequence and jwkRSA to ordinals 0 to 3 and back.
 */
package obnorix.Base;

public enum TSBJWKeyType {
	jwkUnknown, jwkEllipticCurve, jwkOctetSequence, jwkRSA;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWKeyType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
