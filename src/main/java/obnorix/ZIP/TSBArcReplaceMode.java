package obnorix.ZIP;

/**
 * What an archive writer does with an entry that is already in the archive: ordinal 0 replaces it, 1 keeps it.
 */
public enum TSBArcReplaceMode {
	armAlways, armNever;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBArcReplaceMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
