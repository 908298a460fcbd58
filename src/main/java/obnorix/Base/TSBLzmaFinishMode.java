/*
 * Maps LZMA_FINISH_ANY to 0 and LZMA_FINISH_END to 1, and back.
 */
package obnorix.Base;

public enum TSBLzmaFinishMode {
	LZMA_FINISH_ANY, LZMA_FINISH_END;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLzmaFinishMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
