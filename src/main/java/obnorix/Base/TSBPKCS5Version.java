/*
 * Maps sbP5v1 to 0 and sbP5v2 to 1, and back.
 */
package obnorix.Base;

public enum TSBPKCS5Version {
	sbP5v1, sbP5v2;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPKCS5Version fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
