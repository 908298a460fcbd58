package obnorix.Base;

public enum TSBFileSeekOrigin {
	sfsoEnd, sfsoBegin;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
