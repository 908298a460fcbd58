/*
 * Maps four constants to positions 0 to 3 and back; fpcValueOf(4) throws
 * ArrayIndexOutOfBoundsException.
 */
package obnorix.MIME;

public enum TElHeaderEncoding {
	heAutoDetect, he8bit, heBase64, heQuotedPrintable;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElHeaderEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
