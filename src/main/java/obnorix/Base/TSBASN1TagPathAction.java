/*
 * The three next-step actions for a tag path handler; reordering the constants changes their ints.
 */
package obnorix.Base;

public enum TSBASN1TagPathAction {
	tpaContinue, tpaSkip, tpaTerminate;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASN1TagPathAction fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
