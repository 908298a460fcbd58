/*
 * A certificate list whose createPKIData builds TElXMLCertifiedRole items, using the version it is
 * given.
 */
package obnorix.XML.Security;

public class TElXMLCertifiedRolesList
	extends TElXMLEncapsulatedX509Certificates
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
	
	
	@Override
	public TElXMLEncapsulatedPKIData createPKIData(short version)
	{
		return new TElXMLCertifiedRole(version);
	}

}
