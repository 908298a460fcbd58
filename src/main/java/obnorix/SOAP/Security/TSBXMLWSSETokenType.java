package obnorix.SOAP.Security;

/**
 * The value type of a WS-Security binary security token (X.509v3 certificate, PKIPath or PKCS#7).
 */
public enum TSBXMLWSSETokenType {
	wttUnknown, wttX509v3, wttX509PKIPathv1, wttPKCS7;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
