/*
 * Holds only dhRaw, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBDHKeyFormat {
	dhRaw;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDHKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
