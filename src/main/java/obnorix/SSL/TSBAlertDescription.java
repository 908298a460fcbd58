package obnorix.SSL;

/**
 * TLS alert description, in the order of the alert codes that SBSSLCommon.convertSSLError reads
 * from the wire.
 */
public enum TSBAlertDescription {
  adCloseNotify, adUnexpectedMessage, adBadRecordMac, adDecryptionFailed, adRecordOverflow,
  adDecompressionFailure, adHandshakeFailure, adNoCertificate, adBadCertificate,
  adUnsupportedCertificate, adCertificateRevoked, adCertificateExpired, adCertificateUnknown,
  adIllegalParameter, adUnknownCa, adAccessDenied, adDecodeError, adDecryptError,
  adExportRestriction, adProtocolVersion, adInsufficientSecurity, adInternalError,
  adInappropriateFallback, adUserCanceled, adNoRenegotiation, adUnsupportedExtension,
  adCertificateUnobtainable, adUnrecognizedName, adBadCertificateStatusResponse,
  adBadCertificateHashValue, adUnknownPSKIdentity;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
