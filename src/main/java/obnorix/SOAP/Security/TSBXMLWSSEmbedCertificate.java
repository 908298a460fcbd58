package obnorix.SOAP.Security;

/**
 * Where a WS-Security signature puts the signing certificate.
 */
public enum TSBXMLWSSEmbedCertificate {
	wecNone, wecInSignature, wecInBinarySecurityToken, wecInSignedBinarySecurityToken, wecInBinarySecurityTokenAndSignature;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
