/*
 * Holds only ksloSmaller, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBKeySizeLookupOption {
	ksloSmaller;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKeySizeLookupOption fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
