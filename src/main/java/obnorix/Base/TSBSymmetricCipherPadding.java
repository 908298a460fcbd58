/*
 * Maps cpNone, cpPKCS5 and cpANSIX923 to ordinals 0 to 2, in the same order as
 * TSBBuiltInSymmetricCipherPadding.
 */
package obnorix.Base;

public enum TSBSymmetricCipherPadding {
	cpNone, cpPKCS5, cpANSIX923;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSymmetricCipherPadding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
