/*
 * Lists three authentication orders; fpcOrdinal and fpcValueOf map each constant to and from its
 * zero-based position.
 */
package obnorix.SSH;

public enum TSBSSHAuthOrder {
	aoDefault, aoKbdIntLast, aoCustom;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHAuthOrder fpcValueOf(int ordinal) {
		// values() is indexed directly, so an ordinal outside 0..2 throws
		// ArrayIndexOutOfBoundsException; reordering the constants changes every number.
		return values()[ordinal];
	}
}
