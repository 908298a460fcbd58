/*
 * Maps fcmCopy, fcmCopyAndDeleteImmediate and fcmCopyAndDeleteOnCompletion to ordinals 0, 1 and 2
 * and back.
 */
package obnorix.Base;

public enum TSBFileCopyMode {
	fcmCopy, fcmCopyAndDeleteImmediate, fcmCopyAndDeleteOnCompletion;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileCopyMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
