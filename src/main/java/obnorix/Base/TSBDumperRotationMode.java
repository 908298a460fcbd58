/*
 * Holds only drmNoRotation, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBDumperRotationMode {
	drmNoRotation;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDumperRotationMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
