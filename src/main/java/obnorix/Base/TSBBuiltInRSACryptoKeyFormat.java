/*
 * Maps rsaPKCS1, rsaOAEP and rsaPSS to ordinals 0 to 2 and back; any other number makes fpcValueOf
 * throw ArrayIndexOutOfBoundsException.
 */
package obnorix.Base;

public enum TSBBuiltInRSACryptoKeyFormat {
	rsaPKCS1, rsaOAEP, rsaPSS;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInRSACryptoKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
