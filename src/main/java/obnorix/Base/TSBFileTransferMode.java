/*
 * Maps seven transfer modes to ordinals 0 to 6, ftmOverwrite at 0 and ftmRenameExistingTarget at
 * 6; fpcValueOf(7) throws.
 */
package obnorix.Base;

public enum TSBFileTransferMode {
	ftmOverwrite, ftmSkip, ftmAppendToEnd, ftmResume, ftmOverwriteIfDiffSize, ftmSaveWithNewName, ftmRenameExistingTarget;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileTransferMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
