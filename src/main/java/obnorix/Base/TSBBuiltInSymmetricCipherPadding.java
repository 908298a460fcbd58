/*
 * Maps cpNone, cpPKCS5 and cpANSIX923 to ordinals 0 to 2 and back through values(); negative or
 * larger numbers throw.
 */
package obnorix.Base;

public enum TSBBuiltInSymmetricCipherPadding {
	cpNone, cpPKCS5, cpANSIX923;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInSymmetricCipherPadding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
