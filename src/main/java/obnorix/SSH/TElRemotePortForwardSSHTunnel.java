/*
 * Holds the settings of a remote port forwarding tunnel (host, remote port, destination host and
 * port, bound port and bind-address choice) and its setup callbacks. close reports 701 when there
 * is no tunnel list or SSH object and 702 when that object is inactive; otherwise it cancels this
 * tunnel while holding the object's shared resource for writing. doSetupSucceeded and
 * doSetupFailed fire the matching handler only when a method is assigned. Handlers go in and out
 * by deep copy, so callers never hold the stored event objects.
 */
package obnorix.SSH;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;

public class TElRemotePortForwardSSHTunnel extends TElCustomSSHTunnel
{
 	String FHost;
	int FRemotePort;
	byte[] FToHost;
	int FToPort;
	TNotifyEvent FOnSetupSucceeded;
	TNotifyEvent FOnSetupFailed;
	int FBoundPort;
	boolean FUseDefaultBindAddress;

	public final void close()
	{
		if (FTunnelList == null || FTunnelList.FSSHClass == null)
		{
			doError(701, null);
			return;
		}
		
		if (!(FTunnelList == null || FTunnelList.FSSHClass == null || FTunnelList.FSSHClass.FActive))
		{
			doError(702, null);
			return;
		}
		
		// cancelTunnel runs under the write lock, which the finally releases even if the cancel
		// throws.
		FTunnelList.FSSHClass.FSharedResource.waitToWrite();
		try
		{
			FTunnelList.FSSHClass.cancelTunnel(this);
		}
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.done();
		}
	}
	
	public final void doSetupFailed()
	{
		// Both event objects are created in the constructor, so only the assigned method needs
		// checking before invoking.
		if (FOnSetupFailed.method.method != null)
			FOnSetupFailed.invoke(this);
	}
	
	public final void doSetupSucceeded()
	{
		if (FOnSetupSucceeded.method.method != null)
			FOnSetupSucceeded.invoke(this);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	public int getBoundPort()
	{
		return FBoundPort;
	}
	public String getHost()
	{
		return FHost;
	}
	public TNotifyEvent getOnSetupFailed()
	{
		// Returns a copy, so changing the result does not change the stored handler; use
		// setOnSetupFailed for that.
		TNotifyEvent result = new TNotifyEvent();
		FOnSetupFailed.fpcDeepCopy(result);
		return result;
	}
	public TNotifyEvent getOnSetupSucceeded()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnSetupSucceeded.fpcDeepCopy(result);
		return result;
	}
	public int getPort()
	{
		return FRemotePort;
	}
	public final String getToHost()
	{
		return SBUtils.stringOfBytes(FToHost);
	}
	public byte[] getToHostB()
	{
		return FToHost;
	}
	public int getToPort()
	{
		return FToPort;
	}
	public boolean getUseDefaultBindAddress()
	{
		return FUseDefaultBindAddress;
	}
	public void setBoundPort(int Value)
	{
		FBoundPort = Value;
	}
	public void setHost(String Value)
	{
		FHost = Value;
	}
	public void setOnSetupFailed(TNotifyEvent Value)
	{
		// Copies Value into the existing event object rather than replacing it, so Value must not
		// be null.
		Value.fpcDeepCopy(FOnSetupFailed);
	}
	public void setOnSetupSucceeded(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnSetupSucceeded);
	}
	public void setPort(int Value)
	{
		FRemotePort = Value;
	}
	public final void setToHost(String Value)
	{
		FToHost = SBUtils.bytesOfString(Value);
	}
	public void setToHostB(byte[] Value)
	{
		FToHost = Value;
	}
	public void setToPort(int Value)
	{
		FToPort = Value;
	}
	public void setUseDefaultBindAddress(boolean Value)
	{
		FUseDefaultBindAddress = Value;
	}
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElRemotePortForwardSSHTunnel()
	{
		super();
		FOnSetupSucceeded = new TNotifyEvent();
		FOnSetupFailed = new TNotifyEvent();
		FToHost = new byte[] {  };
		FBoundPort = 0;
		// By default the bound port is 0 and the default bind address is used until the setter
		// changes it.
		FUseDefaultBindAddress = true;
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
}
