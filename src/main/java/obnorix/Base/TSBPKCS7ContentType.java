/*
 * Maps eleven content types to ordinals 0 to 10, ctData at 0 and ctUnknown last at 10;
 * fpcValueOf(11) throws ArrayIndexOutOfBoundsException.
 */
package obnorix.Base;

public enum TSBPKCS7ContentType {
	ctData, ctSignedData, ctEnvelopedData, ctSignedAndEnvelopedData, ctDigestedData, ctEncryptedData, ctAuthenticatedData, ctCompressedData, ctTimestampedData, ctAuthEnvelopedData, ctUnknown;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPKCS7ContentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
