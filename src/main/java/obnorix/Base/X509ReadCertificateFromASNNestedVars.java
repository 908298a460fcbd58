package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElX509Certificate.readCertificateFromASN: the certificate whose fields the TBS,
 * RDN, SPKI and signature-algorithm readers fill.
 */
final class X509ReadCertificateFromASNNestedVars extends Copyable {

	public TElX509Certificate self;

	public X509ReadCertificateFromASNNestedVars() { }
}
