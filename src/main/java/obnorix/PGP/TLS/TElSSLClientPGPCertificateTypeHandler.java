/*
 * Client-side PGP certificate handler that takes all its behaviour from the shared handler and
 * adds only an empty static hook.
 */
package obnorix.PGP.TLS;

public class TElSSLClientPGPCertificateTypeHandler extends TElSSLPGPCertificateTypeHandler	 
{
	
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
}
