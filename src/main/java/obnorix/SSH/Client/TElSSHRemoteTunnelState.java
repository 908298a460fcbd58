/*
 * Binds a forwarding tunnel's state to a TElRemotePortForwardSSHTunnel that the tunnel constructor
 * creates and Destroy frees. import_ fills the base fields, then pushes the forwarded and
 * destination endpoints and the default-bind flag onto that remote tunnel.
 */
package obnorix.SSH.Client;

import obnorix.Base.SBUtils;
import obnorix.SSH.TElRemotePortForwardSSHTunnel;

public class TElSSHRemoteTunnelState extends TElSSHTunnelState  
{
	protected TElRemotePortForwardSSHTunnel FTunnel;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHRemoteTunnelState(TElSSHForwardingTunnel fwdTunnel) 
	{

		super(fwdTunnel);
		FTunnel = new TElRemotePortForwardSSHTunnel();
	
	}

	/**
	 * This constructor leaves FTunnel null.
	 */
	public TElSSHRemoteTunnelState() 
	{
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{
		// Object destructor method.
		{
			Object []  temp_array  = new Object[]{ FTunnel };
			SBUtils.freeAndNil( temp_array );
			FTunnel = (TElRemotePortForwardSSHTunnel) temp_array[0];
		}
		super.Destroy();
	}

	@Override
	public void import_(TElSSHForwardingTunnel fwdTunnel) 
	{
		super.import_(fwdTunnel);
		// These values are read straight from the forwarding tunnel's fields, while the base
		// import_ uses its getters.
		FTunnel.setHost(fwdTunnel.FForwardedHost);
		FTunnel.setPort(fwdTunnel.FForwardedPort);
		FTunnel.setToHost(fwdTunnel.FDestHost);
		FTunnel.setToPort(fwdTunnel.FDestPort);
		FTunnel.setUseDefaultBindAddress(fwdTunnel.getUseDefaultBindAddress());
	}

}
