/*
 * Holds only asmPKCS1, so fpcOrdinal always returns 0.
 */
package obnorix.Base;

public enum TSBDCAsyncSignMethod {
	asmPKCS1;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDCAsyncSignMethod fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
