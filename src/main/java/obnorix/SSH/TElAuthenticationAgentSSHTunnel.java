/*
 * Adds no members of its own beyond an empty static hook; all tunnel behaviour comes from
 * TElCustomSSHTunnel.
 */
package obnorix.SSH;

/**
 * Provides Authentication Agent forwarding services.
 */
public class TElAuthenticationAgentSSHTunnel extends TElCustomSSHTunnel
{
	
	static
	{
	    fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
    
	}



}
