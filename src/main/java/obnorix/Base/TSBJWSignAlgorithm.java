/*
 * Maps seventeen algorithms to ordinals 0 to 16; jwsalUnknown is 0 while jwsalNone is last at 16,
 * so the two have different numbers.
 */
package obnorix.Base;

public enum TSBJWSignAlgorithm {
	jwsalUnknown, jwsalHS256, jwsalHS384, jwsalHS512, jwsalRS256, jwsalRS384, jwsalRS512, jwsalES256, jwsalES384, jwsalES512, jwsalPS256, jwsalPS384, jwsalPS512, jwsalBP256R1, jwsalBP384R1, jwsalBP512R1, jwsalNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWSignAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
