/*
 * Maps itIssuerAndSerialNumber to 0 and itSubjectKeyIdentifier to 1, and back.
 */
package obnorix.Base;

public enum TSBPKCS7IssuerType {
	itIssuerAndSerialNumber, itSubjectKeyIdentifier;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPKCS7IssuerType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
