/*
 * Maps jwcNone to 0 and jwcDeflate to 1, and back.
 */
package obnorix.Base;

public enum TSBJWCompression {
	jwcNone, jwcDeflate;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWCompression fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
