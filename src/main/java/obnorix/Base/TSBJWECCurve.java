/*
 * Maps seven curves to ordinals 0 to 6, with jwecUnknown at 0 and jwecBP512R1 at 6.
 */
package obnorix.Base;

public enum TSBJWECCurve {
	jwecUnknown, jwecP256, jwecP384, jwecP521, jwecBP256R1, jwecBP384R1, jwecBP512R1;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWECCurve fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
