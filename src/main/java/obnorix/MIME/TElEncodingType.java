/*
 * Maps three constants to positions 0 to 2 and back, by declaration order.
 */
package obnorix.MIME;

public enum TElEncodingType {
	etNotEncoded, etQuotedPrintable, etBase64;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElEncodingType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
