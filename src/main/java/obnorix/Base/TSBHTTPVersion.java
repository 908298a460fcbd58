/*
 * Maps hvHTTP10 to 0 and hvHTTP11 to 1, and back.
 */
package obnorix.Base;

public enum TSBHTTPVersion {
	hvHTTP10, hvHTTP11;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBHTTPVersion fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
