/*
 * Maps three constants to positions 0 to 2 and back.
 */
package obnorix.MIME;

public enum TSeekOrigin {
	soBeginning, soCurrent, soEnd;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
