/*
 * Holds the settings of a local port forwarding tunnel: a host and port, plus a destination host
 * (kept as bytes) and a destination port. open first checks that a tunnel list with an SSH object
 * exists and that this object is active. It then holds the object's shared resource for writing
 * while it passes a temporary params object to internalOpen, and frees that params object
 * afterwards.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElLocalPortForwardSSHTunnel extends TElCustomSSHTunnel
{
 	String FHost;
	int FPort;
	byte[] FToHost;
	int FToPort;

	public final void open(DestructibleObject sender, String AHost, int APort)
	{
		// Reports 701 and stops when there is no tunnel list or the list has no SSH object.
		if (FTunnelList == null || FTunnelList.FSSHClass == null)
		{
			doError(701, sender);
			return;
		}
		
		// Reached only with a non-null SSH object, so this reports 702 exactly when that object is
		// not active.
		if (!(FTunnelList == null || FTunnelList.FSSHClass == null || FTunnelList.FSSHClass.FActive))
		{
			doError(702, sender);
			return;
		}

		// The write lock is released in the outer finally, so it is released even when building
		// the params or internalOpen throws.
		FTunnelList.FSSHClass.FSharedResource.waitToWrite();
		try
		{
			TElLocalPortForwardSSHTunnelParams Params = new TElLocalPortForwardSSHTunnelParams(AHost, APort);
			try
			{
				internalOpen(sender, Params);
			}
			finally
			{
				Object[] tempVar0 = new Object[] {  Params  };
				SBUtils.freeAndNil(tempVar0);
				Params = (TElLocalPortForwardSSHTunnelParams)tempVar0[0];
			}
		}
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.done();
		}
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	public String getHost()
	{
		return FHost;
	}
	public int getPort()
	{
		return FPort;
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
	public void setHost(String Value)
	{
		FHost = Value;
	}
	public void setPort(int Value)
	{
		FPort = Value;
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
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElLocalPortForwardSSHTunnel()
	{
		super();
		// The destination host starts as an empty array rather than null.
		FToHost = new byte[] {  };
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
}
