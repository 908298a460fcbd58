/*
 * KMIP client transports by ordinal: TLS 0, HTTP 1; fpcValueOf maps back.
 */
package obnorix.KMIP.Client;

public enum TSBKMIPCryptoTransportType {
	kcttTLS, kcttHTTP;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPCryptoTransportType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
