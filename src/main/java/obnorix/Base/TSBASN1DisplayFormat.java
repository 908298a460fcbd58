package obnorix.Base;

/**
 * How saveToString lists a tag tree: one line a tag with its offset, depth, header length, length,
 * primitive or constructed, and its indented name, in the asn1parse style.
 */
public enum TSBASN1DisplayFormat {
	adfAsn1Parse;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASN1DisplayFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
