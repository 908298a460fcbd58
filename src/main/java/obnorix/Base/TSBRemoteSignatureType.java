/*
 * Holds only rstPKCS1, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBRemoteSignatureType {
	rstPKCS1;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBRemoteSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
