/*
 * Maps sftUnknown, sftFile, sftDirectory and sftSymLink to ordinals 0 to 3 and back.
 */
package obnorix.Base;

public enum TSBFileType {
	sftUnknown, sftFile, sftDirectory, sftSymLink;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
