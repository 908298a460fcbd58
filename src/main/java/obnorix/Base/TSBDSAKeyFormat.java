/*
 * Holds only dsaFIPS, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBDSAKeyFormat {
	dsaFIPS;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDSAKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
