package obnorix.PDF;

/**
 * The signature value a public-key handler writes: a raw PKCS#1 signature with the certificate chain (adbe.x509.rsa_sha1), or a PKCS#7 message.
 */
public enum TSBPDFPublicKeySignatureType
{
	pstX509RSASHA1,
	pstPKCS7SHA1;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
