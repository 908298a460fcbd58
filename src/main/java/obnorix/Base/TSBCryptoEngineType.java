/*
 * Holds only cetDefault; any number but 0 makes fpcValueOf throw.
 */
package obnorix.Base;

public enum TSBCryptoEngineType {
	cetDefault;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCryptoEngineType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
