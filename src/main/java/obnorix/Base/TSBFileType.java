package obnorix.Base;

public enum TSBFileType {
	sftDirectory, sftFile, sftUnknown, sftSymLink;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
