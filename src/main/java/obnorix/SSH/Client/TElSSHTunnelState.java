/*
 * Records the settings a tunnel was opened with: forwarded and destination endpoints, IPv6 and
 * proxy flags. It also keeps its forwarding tunnel, bound port and active flag. import_ takes
 * those settings from a forwarding tunnel, and matches compares against one.
 */
package obnorix.SSH.Client;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSHTunnelState extends TSBBaseObject  
{
	protected String FForwardedHost;
	protected int FForwardedPort;
	protected boolean FForwardedUseIPv6;
	protected String FDestHost;
	protected int FDestPort;
	protected boolean FDestUseIPv6;
	protected boolean FUseProxySettingsForForwardedConnections;
	protected TElSSHForwardingTunnel FFwdTunnel;
	protected int FBoundPort;
	protected boolean FActive;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * A new state has no bound port (0) and is inactive until its setup is reported.
	 */
	public TElSSHTunnelState(TElSSHForwardingTunnel fwdTunnel) 
	{

		super();
		FFwdTunnel = fwdTunnel;
		FBoundPort = 0;
		FActive = false;
	
	}

	public TElSSHTunnelState() 
	{
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	/**
	 * Only the settings fields are copied. FFwdTunnel, FBoundPort and FActive are left as they
	 * are.
	 */
	public void import_(TElSSHForwardingTunnel fwdTunnel) 
	{
		FForwardedHost = fwdTunnel.getForwardedHost();
		FForwardedPort = fwdTunnel.getForwardedPort();
		FDestHost = fwdTunnel.getDestHost();
		FDestPort = fwdTunnel.getDestPort();
		FDestUseIPv6 = fwdTunnel.getDestUseIPv6();
		FForwardedUseIPv6 = fwdTunnel.getForwardedUseIPv6();
		FUseProxySettingsForForwardedConnections = fwdTunnel.getUseProxySettingsForForwardedConnections();
	}

	/*
	 <b>Matches</b> checks whether the tunnel state matches the state of a tunnel.
	*/
	public boolean matches(TElSSHForwardingTunnel tn) 
	{
		boolean result;
		// Only hosts and ports are compared; the IPv6 and proxy flags are ignored. Two tunnels
		// that differ only in those flags therefore match. compareStr returning 0 means the
		// strings are equal.
		result = (SBStrUtils.compareStr(FForwardedHost, tn.getForwardedHost()) == 0) && (tn.getForwardedPort() == FForwardedPort) && (SBStrUtils.compareStr(FDestHost, tn.getDestHost()) == 0) && (tn.getDestPort() == FDestPort);
		return result;
	}

}
