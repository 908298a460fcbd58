/*
 * A single stream access mode, so fpcValueOf accepts only 0.
 */
package obnorix.Base;

public enum TSBASN1StreamAccess {
	saStoreStream;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASN1StreamAccess fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
