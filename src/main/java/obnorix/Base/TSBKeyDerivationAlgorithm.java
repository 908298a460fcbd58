/*
 * Holds only kdaPKCS5v2, so fpcValueOf accepts 0 and nothing else.
 */
package obnorix.Base;

public enum TSBKeyDerivationAlgorithm {
	kdaPKCS5v2;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKeyDerivationAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
