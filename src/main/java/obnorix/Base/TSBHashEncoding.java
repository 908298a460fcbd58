/*
 * Holds only heBinary, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBHashEncoding {
	heBinary;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBHashEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
