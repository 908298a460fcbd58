/*
 * Subclasses certificate extensions without adding members; its static initializer calls an empty
 * helper.
 */
package obnorix.Base;

class THackElCertificateExtensions extends TElCertificateExtensions
{
	static{
		fpc_init_typed_consts_helper();
	}
	
	public THackElCertificateExtensions()
	{
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
