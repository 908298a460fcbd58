/*
 * Maps four constants to positions 0 to 3; reordering them changes every stored number.
 */
package obnorix.MIME;

public enum TElDataEnc {
	de7Bit, de8Bit, deBase64, deQuotedPrintable;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElDataEnc fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
