/*
 * Maps mstPublicKey to 0 and mstMAC to 1, and back.
 */
package obnorix.Base;

public enum TSBMessageSignatureType {
	mstPublicKey, mstMAC;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBMessageSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
