package obnorix.SSL;

/**
 * The TLS 1.3 message an extension may travel in. The set constants of the extension classes count
 * the messages in this order: ClientHello with EncryptedExtensions, with HelloRetryRequest, or
 * with CertificateRequest and Certificate.
 */
public enum TSBSSLExtensionDisposition {
  tedClientHello, tedServerHello, tedEncryptedExtensions, tedCertificate, tedCertificateRequest,
  tedHelloRetryRequest, tedUnknown;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
