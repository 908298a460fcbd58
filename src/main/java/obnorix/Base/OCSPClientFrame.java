/*
 * Holds a TElOCSPClient reference and two certificate fields, Cert and savedCert, all public.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class OCSPClientFrame extends Copyable {
	public TElOCSPClient client;
	public TElX509Certificate Cert;
	public TElX509Certificate savedCert;

	public OCSPClientFrame() {}
}
