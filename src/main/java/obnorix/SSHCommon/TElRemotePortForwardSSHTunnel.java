package obnorix.SSHCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;

/**
 * Remote port forwarding tunnel. Host and Port are the listening address that is requested, ToHost
 * and ToPort are the destination, and BoundPort records the port actually bound once it is set
 * through setBoundPort.
 */
public class TElRemotePortForwardSSHTunnel extends TElCustomSSHTunnel
{
    int FBoundPort;
    String FHost;
    int FRemotePort;
    byte[] FToHost = new byte[0];
    int FToPort;
    boolean FUseDefaultBindAddress;
    TNotifyEvent FOnSetupFailed = new TNotifyEvent();
    TNotifyEvent FOnSetupSucceeded = new TNotifyEvent();
    public TElRemotePortForwardSSHTunnel()
    {
        super();
        // BoundPort stays 0 until setBoundPort is called. The default bind address is used unless
        // it is switched off.
        FBoundPort = 0;
        FUseDefaultBindAddress = true;
    }
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    /**
     * Closes the tunnel without destroying it.
     */
    public final void close()
    {
        // Uses the same 701 and 702 errors as open, but with a null sender.
        if ((FTunnelList != null) && (FTunnelList.FSSHClass != null)) {
            if ((((FTunnelList != null) && (FTunnelList.FSSHClass != null) && FTunnelList.FSSHClass.FActive) )) {
                FTunnelList.FSSHClass.FSharedResource.waitToWrite();
                try {
                    // cancelTunnel runs under the write lock. The tunnel object is not destroyed
                    // here, so it can be opened again.
                    FTunnelList.FSSHClass.cancelTunnel(this);
                }
                finally {
                    FTunnelList.FSSHClass.FSharedResource.done();
                }
            }
            else {
                // connection is not active
                doError(702, null);
            }
        }
        else {
            // tunnel is not attached to an SSH class
            doError(701, null);
        }
    }
    public final void doSetupFailed()
    {
        // Fires only when a handler is assigned, and passes this tunnel as the sender.
        if (FOnSetupFailed.method.method != null) {
            FOnSetupFailed.invoke(this);
        }
    }
    public final void doSetupSucceeded()
    {
        if (FOnSetupSucceeded.method.method != null) {
            FOnSetupSucceeded.invoke(this);
        }
    }
    /**
     * Returns the port actually bound for the tunnel.
     */
    public int getBoundPort()
    {
        int result;
        result = FBoundPort;
        return result;
    }
    /**
     * Returns tunnel's host name.
     */
    public String getHost()
    {
        String result;
        result = FHost;
        return result;
    }
    /**
     * Returns a copy of the handler triggered when the tunnel setup fails.
     */
    public TNotifyEvent getOnSetupFailed()
    {
        // Returns a deep copy, so editing the result does not change the tunnel's handler. Use
        // setOnSetupFailed to change it.
        TNotifyEvent result = new TNotifyEvent();

        FOnSetupFailed.fpcDeepCopy(result);
        return result;
    }
    /**
     * Returns a copy of the handler triggered when the tunnel setup succeeds.
     */
    public TNotifyEvent getOnSetupSucceeded()
    {
        TNotifyEvent result = new TNotifyEvent();

        FOnSetupSucceeded.fpcDeepCopy(result);
        return result;
    }
    /**
     * Returns the listening port number.
     */
    public int getPort()
    {
        int result;
        // Returns the requested listening port, not the bound one. See getBoundPort for that.
        result = FRemotePort;
        return result;
    }
    /**
     * The name of the host that the tunnel will redirect connections to.
     */
    public final String getToHost()
    {
        String result;
        result = SBUtils.stringOfBytes(FToHost);
        return result;
    }
    /**
     * The name of the host that the tunnel will redirect connections to, as bytes.
     */
    public byte[] getToHostB()
    {
        byte[] result = null;
        result = FToHost;
        return result;
    }
    /**
     * The port of the host that the tunnel will redirect connections to.
     */
    public int getToPort()
    {
        int result;
        result = FToPort;
        return result;
    }
    /**
     * Returns true if the default address is used for remote binding.
     */
    public boolean getUseDefaultBindAddress()
    {
        boolean result;
        result = FUseDefaultBindAddress;
        return result;
    }
    public void setBoundPort(int value)
    {
        FBoundPort = value;
    }
    public void setHost(String value)
    {
        FHost = value;
    }
    public void setOnSetupFailed(TNotifyEvent __value)
    {
        // Copies into the existing field object, so __value must not be null. Later changes to
        // __value do not affect the tunnel.
        __value.fpcDeepCopy(FOnSetupFailed);
    }
    public void setOnSetupSucceeded(TNotifyEvent __value)
    {
        __value.fpcDeepCopy(FOnSetupSucceeded);
    }
    /**
     * Sets the listening port number.
     */
    public void setPort(int value)
    {
        FRemotePort = value;
    }
    public final void setToHost(String value)
    {
        FToHost = SBUtils.bytesOfString(value);
    }
    public void setToHostB(byte[] value)
    {
        FToHost = value;
    }
    public void setToPort(int value)
    {
        FToPort = value;
    }
    public void setUseDefaultBindAddress(boolean value)
    {
        FUseDefaultBindAddress = value;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
