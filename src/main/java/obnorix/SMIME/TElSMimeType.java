/*
 * Signed, encrypted, both or unknown, as enum values converted to and from ordinals.
 */
package obnorix.SMIME;

public enum TElSMimeType {
	smtUnknown, smtSignOnly, smtCryptOnly, smtSignAndCrypt;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElSMimeType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
