/*
 * Carries an X.509 certificate out of a certificate-retrieval event as a public field, together
 * with a ReleaseObj flag.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;

public class TElXAdESRetrieveCertificateEventParams extends DestructibleObject
{
	public boolean ReleaseObj;

	public TElX509Certificate Certificate;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// Nothing.
	}
}
