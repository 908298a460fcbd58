/*
 * Maps fifteen constants to positions 0 to 14 and back, by declaration order.
 */
package obnorix.MIME;

public enum TElOnAssembleState {
	astBefore, astAfter, astHeaderBefore, astHeaderAfter, astAddressFieldBefore, astAddressFieldItem, astAddressFieldAfter, astHeaderFieldsBefore, astHeaderFieldItem, astHeaderFieldsAfter, astBodyBefore, astBodyAfterFirstBoundary, astBodyPartBefore, astBodyPartAfter, astBodyAfter;

	public final int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Indexes the array values() returns, so fpcValueOf(4) gives astAddressFieldBefore and 15
	 * throws.
	 */
	public static TElOnAssembleState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
