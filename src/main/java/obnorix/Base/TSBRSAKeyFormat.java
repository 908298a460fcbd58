/*
 * Maps rsaPKCS1, rsaPSS and rsaOAEP to ordinals 0 to 2; rsaPSS is 1 here but 2 in
 * TSBBuiltInRSACryptoKeyFormat.
 */
package obnorix.Base;

public enum TSBRSAKeyFormat {
	rsaPKCS1, rsaPSS, rsaOAEP;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBRSAKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
