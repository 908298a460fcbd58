/*
 * Maps sixteen constants to positions 0 to 15; the last, pstDecode, sits at 15.
 */
package obnorix.MIME;

public enum TElOnParseState {
	pstBefore, pstAfter, pstHeaderBefore, pstHeaderAfter, pstAddressFieldBefore, pstAddressFieldItem, pstAddressFieldAfter, pstHeaderFieldsBefore, pstHeaderFieldItem, pstHeaderFieldsAfter, pstBodyBefore, pstBodyAfterFirstBoundary, pstBodyPartBefore, pstBodyPartAfter, pstBodyAfter, pstDecode;

	public final int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * values() builds a new array on each call; 16 or a negative value throws.
	 */
	public static TElOnParseState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
