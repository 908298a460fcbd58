/*
 * Carries the host and port passed to a local tunnel's open call into internalOpen; the
 * no-argument constructor leaves them null and zero.
 */
package obnorix.SSH;

public class TElLocalPortForwardSSHTunnelParams extends TElCustomSSHTunnelParams
{
 	String FOrigHost;
	int FOrigPort;

	
	public String getOrigHost()
	{
		return FOrigHost;
	}
	public int getOrigPort()
	{
		return FOrigPort;
	}
	
	public TElLocalPortForwardSSHTunnelParams(String AOrigHost, int AOrigPort)
	{
		super();
		FOrigHost = AOrigHost;
		FOrigPort = AOrigPort;
	}
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElLocalPortForwardSSHTunnelParams()
	{
		super();
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
}
