/*
 * Two key information kinds, convertible to and from their ordinal integers.
 */
package obnorix.KMIP;

public enum TSBKMIPKeyInformationType {
	kitEncryption, kitMACSignature;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPKeyInformationType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
