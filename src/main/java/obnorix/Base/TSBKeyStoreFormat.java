/*
 * Maps ksfRaw to 0 and ksfPKCS8 to 1, and back.
 */
package obnorix.Base;

public enum TSBKeyStoreFormat {
	ksfRaw, ksfPKCS8;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKeyStoreFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
