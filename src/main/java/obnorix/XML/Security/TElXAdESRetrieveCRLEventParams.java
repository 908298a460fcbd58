/*
 * Carries a CRL out of a CRL-retrieval event as a public field, together with a ReleaseObj flag.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElAbstractCRL;

public class TElXAdESRetrieveCRLEventParams extends DestructibleObject
{
	public boolean ReleaseObj;

	public TElAbstractCRL CRL;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// Nothing.
	}
}
