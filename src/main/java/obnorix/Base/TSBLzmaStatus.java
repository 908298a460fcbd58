/*
 * Holds only LZMA_STATUS_NOT_SPECIFIED, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBLzmaStatus {
	LZMA_STATUS_NOT_SPECIFIED;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLzmaStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
