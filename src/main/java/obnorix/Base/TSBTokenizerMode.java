/*
 * Maps tNext, tAll and tRest to ordinals 0, 1 and 2.
 */
package obnorix.Base;

public enum TSBTokenizerMode {
	tNext, tAll, tRest;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBTokenizerMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
