/*
 * Maps dctString to 0 and dctBinary to 1, and back.
 */
package obnorix.Base;

public enum TSBDumperContentType {
	dctString, dctBinary;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDumperContentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
