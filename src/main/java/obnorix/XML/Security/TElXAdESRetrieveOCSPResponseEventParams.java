/*
 * Carries an OCSP response out of an OCSP-retrieval event as a public field, together with a
 * ReleaseObj flag.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElOCSPResponse;

public class TElXAdESRetrieveOCSPResponseEventParams extends DestructibleObject
{
	public boolean ReleaseObj;

	public TElOCSPResponse OCSPResponse;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// Nothing.
	}
}
