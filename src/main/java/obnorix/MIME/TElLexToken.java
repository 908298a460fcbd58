/*
 * Maps five constants to positions 0 to 4 and back, in declaration order.
 */
package obnorix.MIME;

public enum TElLexToken {
	ltChar, ltCRLF, ltSpace, ltTab, ltEos;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElLexToken fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
