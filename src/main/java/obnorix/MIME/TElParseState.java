/*
 * Maps ten constants to positions 0 to 9 and back; psEnd, the last, is 9.
 */
package obnorix.MIME;

public enum TElParseState {
	psMain, psFieldValue, psComment, psQuotedString, psParamName, psParamValue, psGroup, psNameAddr, psEncodedWord, psEnd;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElParseState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
