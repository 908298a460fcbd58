/*
 * Maps sfsoBegin, sfsoCurrent and sfsoEnd to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBFileSeekOrigin {
	sfsoBegin, sfsoCurrent, sfsoEnd;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
