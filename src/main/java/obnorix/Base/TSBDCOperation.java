/*
 * Maps dcUnknown, dcRawSign and dcPKCS7Sign to ordinals 0 to 2, with dcUnknown first.
 */
package obnorix.Base;

public enum TSBDCOperation {
	dcUnknown, dcRawSign, dcPKCS7Sign;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDCOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
