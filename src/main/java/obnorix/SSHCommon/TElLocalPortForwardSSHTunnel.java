package obnorix.SSHCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;

/**
 * Local port forwarding tunnel. Host and Port describe the local listening socket, and ToHost and
 * ToPort describe where accepted connections are sent. ToHost is stored as bytes, and the string
 * accessors convert through SBUtils.
 */
public class TElLocalPortForwardSSHTunnel extends TElCustomSSHTunnel
{
    String FHost;
    int FPort;
    /**
     * Starts as an empty array, so both ToHost getters return empty rather than null until a value
     * is set.
     */
    byte[] FToHost = new byte[0];
    int FToPort;
    public TElLocalPortForwardSSHTunnel()
    {
        super();
    }
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    /**
     * The hostname or IP address to bind to when creating the local listening socket.
     */
    public String getHost()
    {
        String result;
        result = FHost;
        return result;
    }
    /**
     * The port to bind to when creating the local listening socket.
     */
    public int getPort()
    {
        int result;
        result = FPort;
        return result;
    }
    /**
     * The name of the host the connections are forwarded to.
     */
    public final String getToHost()
    {
        String result;
        result = SBUtils.stringOfBytes(FToHost);
        return result;
    }
    /**
     * The name of the host the connections are forwarded to, as bytes.
     */
    public byte[] getToHostB()
    {
        byte[] result = null;
        result = FToHost;
        return result;
    }
    /**
     * The port of the host the connections are forwarded to.
     */
    public int getToPort()
    {
        int result;
        result = FToPort;
        return result;
    }
    /**
     * Opens the tunnel for a connection originating from the given host and port.
     */
    public final void open(EventSender sender, String origHost, int origPort)
    {
        // Reports error 701 when the tunnel is not attached to a list with an SSH class, and 702
        // when it is attached but the connection is not active.
        if ((FTunnelList != null) && (FTunnelList.FSSHClass != null)) {
            if ((((FTunnelList != null) && (FTunnelList.FSSHClass != null) && FTunnelList.FSSHClass.FActive) )) {
                // The SSH class's write lock is held for the whole open, and the outer finally
                // releases it even if internalOpen throws.
                FTunnelList.FSSHClass.FSharedResource.waitToWrite();
                try {
                    // The params object only carries the originating address. It is freed as soon
                    // as internalOpen returns, so anything needed from it must be read before
                    // then.
                    TElLocalPortForwardSSHTunnelParams ps = new TElLocalPortForwardSSHTunnelParams(origHost, origPort);
                    try
                    {

                        internalOpen(sender, ps);
                    }
                    finally {
                        Object[] os = {ps};
                        SBUtils.freeAndNil(os);
                        ps = (TElLocalPortForwardSSHTunnelParams) os[0];
                    }
                }
                finally {
                    FTunnelList.FSSHClass.FSharedResource.done();
                }
            }
            else {
                // connection is not active
                doError(702, sender);
            }
        }
        else {
            // tunnel is not attached to an SSH class
            doError(701, sender);
        }
    }
    public void setHost(String value)
    {
        FHost = value;
    }
    public void setPort(int value)
    {
        FPort = value;
    }
    public final void setToHost(String value)
    {
        FToHost = SBUtils.bytesOfString(value);
    }
    public void setToHostB(byte[] value)
    {
        // Stores the caller's array itself, so later changes to that array show through getToHostB
        // and getToHost.
        FToHost = value;
    }
    public void setToPort(int value)
    {
        FToPort = value;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
