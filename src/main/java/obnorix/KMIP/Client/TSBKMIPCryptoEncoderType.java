/*
 * KMIP message encodings by ordinal: TTLV 0, XML 1, JSON 2; fpcValueOf maps back.
 */
package obnorix.KMIP.Client;

public enum TSBKMIPCryptoEncoderType {
	kcetTTLV, kcetXML, kcetJSON;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPCryptoEncoderType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
