package obnorix.Base;

public enum TSBPKCS7ContentType {
	ctSignedData, ctCompressedData, ctEnvelopedData, ctAuthEnvelopedData, ctEncryptedData, ctAuthenticatedData, ctTimestampedData, ctData, ctSignedAndEnvelopedData, ctDigestedData, ctUnknown;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPKCS7ContentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
