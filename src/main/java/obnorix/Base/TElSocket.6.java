package obnorix.Base;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.spi.AbstractSelectableChannel;

public class TElSocket extends TSBBaseObject 
{
    protected String FAddress;
    protected boolean FAutoAdjustBuffersSize;
    protected String FBoundAddress;
    protected int FBoundPort;
    protected String FDestHost;
    protected String FDestIP;
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected int FPort;
    protected int FSocksAuthentication;
    protected String FSocksPassword;
    protected int FSocksPort;
    protected boolean FSocksResolveAddress;
    protected String FSocksServer;
    protected boolean FSocksUseIPv6;
    protected String FSocksUserCode;
    protected boolean FUseNagle;
    protected boolean FUseSocks;
    protected boolean FUseWebTunneling;
    protected String FWebTunnelAddress;
    protected int FWebTunnelAuthentication;
    protected String FWebTunnelPassword;
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
    protected Socket FSocket = null;
    protected DatagramSocket FDgrSocket = null;
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;
    protected int FSktType = 0;
    protected int FState = 0;
    protected int FSocksVersion;
    protected boolean FShuttingDown;
    protected TElClientSocketBinding FLocalBinding;
    protected TElClientSocketBinding FListenBinding;
    public int LastNetError;
    protected TElDNSSettings FDNS;
    protected TElStringList FWebTunnelRequestHeaders;
    protected int FMinBufferSize;
    protected int FMaxBufferSize;
    protected double FBuffersAdjustStep;
    protected int FAutoRecvBufferSize;
    protected int FAutoSendBufferSize;
    protected int FRecvBufferSize;
    protected int FSendBufferSize;

    public final int sendTo(byte[] buf, int offset, int count, int[] bytesSent, String addr, short port, int sockType) {
        try
        {
            int Result = 0;
            InetAddress addr_obj = null;
            DatagramPacket req_obj = null;
            int port_num = 0;
            String intf_addr = null;
            String old_addr;
            // The short port is signed, so masking restores 0..65535; for example (short)-1
            // becomes 65535 and (short)0x8000 becomes 32768.
            port_num = (int)(((int)(port) & (int)(65535)));
            // Stays -1 unless a send succeeds or a bind failure replaces it with LastNetError.
            Result = -1;
            // Runs once; break is used to leave early on a bind failure.
            do
            {
                // In state 4 the datagram goes through send(), and addr and port are not used.
                if (getState() != 4)
                {
                    // Bind to the local interface first if one is set.
                    intf_addr = FLocalBinding.getLocalIntfAddress();
                    if ((!SBStrUtils.stringIsEmpty(intf_addr))  && (getState() != 3))
                    {
                        // FAddress is put back in the finally block, so after binding it holds its
                        // earlier value whether bind succeeds, fails or throws.
                        old_addr = FAddress;
                        try
                        {
                            Result = bind(true, false);
                            if (Result != 0)
                            {
                                // On a failed bind nothing is sent, and the result is the last
                                // network error code.
                                bytesSent[0] = 0;
                                Result = LastNetError;
                                break;
                            }
                        }
                        finally
                        {
                            FAddress = old_addr;
                        }
                    }
                    // Outside state 0, addr takes precedence and FAddress is the fallback. The
                    // resolved family must match FUsingIPv6.
                    if (getState() != 0)
                    {
                        if (!SBStrUtils.stringIsEmpty(addr)) 
                            addr_obj = SBSocket.resolveHostName(addr, FUsingIPv6);
                        else
                            addr_obj = SBSocket.resolveHostName(FAddress, FUsingIPv6);
                        if (addr_obj == null)
                            throw new EElSocketError(96260, "Invalid address");
                        else
                        {
                            // A family mismatch either way is rejected before any packet is built.
                            if ((FUsingIPv6  && !SBSocket.isIPv6Address(addr_obj)) || (!FUsingIPv6  && SBSocket.isIPv6Address(addr_obj)))
                                throw new EElSocketError(96262, "Socket handle is IPv6 and could not be used with IPv4 address");
                        }
                    } else
                    {
                        // In state 0 the target comes from FAddress through the DNS settings, and
                        // the socket is initialised for the resolved family.
                        addr_obj = FDNS.resolveHostName(FAddress, FUseIPv6);
                        if (addr_obj == null)
                            throw new EElSocketError(96260, "Invalid address");
                        else
                        {
                            if (!SBSocket.isIPv6Address(addr_obj))
                            {
                                // An IPv4 result always initialises with IPv4; an IPv6 result uses
                                // the FUseIPv6 flag.
                                if (init(false) != 0)
                                {
                                    throw new EElSocketError(96259, "Not a socket");
                                }
                            } else
                            {
                                if (init(FUseIPv6) != 0)
                                {
                                    throw new EElSocketError(96259, "Not a socket");
                                }
                            }
                        }
                    }
                    // Only count bytes starting at offset are sent.
                    req_obj = new DatagramPacket(SBUtils.byteArrayToJByteArray(buf), offset, count, addr_obj, port_num);
                    try
                    {
                        // Blocking mode makes send() wait until the datagram is handed to the
                        // system, rather than possibly sending nothing.
                        FDgrSocket.getChannel().configureBlocking(true);
                        FDgrSocket.send(req_obj);
                        // The packet length equals count, so a successful send reports the whole
                        // buffer slice.
                        bytesSent[0] = req_obj.getLength();
                        Result = 0;
                        // In state 2 the local port and address are assigned by the first send, so
                        // they are recorded here. FUsingIPv6 is only ever switched on here, never
                        // off.
                        if (FState == 2)
                        {
                            FBoundPort = FDgrSocket.getLocalPort();
                            FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                            if (SBSocket.isIPv6Address(FDgrSocket.getLocalAddress()))
                                FUsingIPv6 = true;
                        }
                    }
                    catch (Exception _ex)
                    {
                        // The default handler decides whether to rethrow. If it does not, the call
                        // returns -1 with bytesSent untouched.
                        if (SBBaseClasses.defaultExceptionHandler(_ex))
                            throw _ex;
                        else
                            Result = -1;
                    }
                } else
                {
                    // A separate one-element array is passed to send(), and its result is copied
                    // back.
                    int[] sent = { bytesSent[0] };
                    Result = send(buf, offset, count, sent);
                    bytesSent[0] = sent[0];
                }
            }
            while (false);
            return Result;
        }
        catch (Throwable undeclared$)
        {
            // Checked exceptions are rethrown without being declared.
            throw rethrow$(undeclared$);
        }
    }

    public final void setAddress(String newValue) {
        // Allowed only in states 0, 2 and 3.
        if (FState != 0 && FState != 2 && FState != 3)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "SetAddress");
        // Surrounding whitespace is trimmed, and internationalised host names are stored in their
        // ASCII form.
        FAddress = SBPunycode.toASCII(SBStrUtils.stringTrim(newValue));
    }

    public void setAutoAdjustBuffersSize(boolean newValue) {
        FAutoAdjustBuffersSize = newValue;
    }

    public void setBuffersAdjustStep(double newValue) {
        FBuffersAdjustStep = newValue;
    }

    public final void setDNS(TElDNSSettings newValue) {
        FDNS.assign(newValue);
    }

    public final void setDestination(String newValue) {
        InetAddress addr;
        // Dest host or IP may be already set.
        if (SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP))
        {
            try
            {
                addr = InetAddress.getByName(newValue);
                String addrByName = addr.getHostName();
                String addrByIP = addr.getHostAddress();
                // If the host name equals the address text, the input is taken as an IP address.
                // Any other name that resolves is kept as a host name, and so is a name that fails
                // to resolve.
                if (SBStrUtils.stringEquals(addrByName, addrByIP))
                    FDestIP = addrByIP;
                else
                    FDestHost = newValue;
            }
            catch (UnknownHostException _ex)
            {
                FDestHost = newValue;
            }
        }
    }

    public final void setDestination(String host, InetAddress ip) {
        if (SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP))
        {
            // ip is used only when host did not already produce an IP.
            setDestination(host);
            if (ip != null)
            {
                if (SBStrUtils.stringIsEmpty(FDestIP))
                    FDestIP = ip.getHostAddress();
            }
        }
    }

    public void setIncomingSpeedLimit(int newValue) {
        FIncomingSpeedLimit = newValue;
    }

    public final void setListenBinding(TElClientSocketBinding newValue) {
        FListenBinding.assign(newValue);
    }

    public final void setLocalBinding(TElClientSocketBinding newValue) {
        FLocalBinding.assign(newValue);
    }

    public void setMaxBufferSize(int newValue) {
        FMaxBufferSize = newValue;
    }

    public void setMinBufferSize(int newValue) {
        FMinBufferSize = newValue;
    }

    public final void setNonBlocking() {
        try
        {
            // Does nothing when there is no stream socket or it has no channel.
            if (FSocket != null) 
            {
                AbstractSelectableChannel ch = FSocket.getChannel();
                if (ch != null)
                    ch.configureBlocking(false);
            }
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public void setOnDNSError(TSBDNSErrorEvent value) {
        value.fpcDeepCopy(this.FOnDNSError);
    }

    public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value) {
        value.fpcDeepCopy(this.FOnDNSKeyNeeded);
    }

    public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value) {
        value.fpcDeepCopy(this.FOnDNSKeyValidate);
    }

    public void setOnDNSResolve(TSBDNSResolveEvent value) {
        value.fpcDeepCopy(this.FOnDNSResolve);
    }

    public final void setOutgoingLocalBinding(TElClientSocketBinding newValue) {
        setLocalBinding(newValue);
    }

    public void setOutgoingSpeedLimit(int newValue) {
        FOutgoingSpeedLimit = newValue;
    }

    public final void setPort(int newValue) {
        // Allowed only in states 0, 2 and 3.
        if (FState != 0 && FState != 2 && FState != 3)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "SetPort");

        FPort = newValue;
    }

    public void setRecvBufferSize(int newValue) {
        FRecvBufferSize = newValue;
    }

    public void setSendBufferSize(int newValue) {
        FSendBufferSize = newValue;
    }

    public final void setSocketRecvBufferSize(int value) {
        try
        {
            try
            {
                // A null FSocket or a rejected size goes to the default handler.
                FSocket.setReceiveBufferSize(value);
            }
            catch (Exception _ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(_ex))
                    throw _ex;
            }
            // The size is recorded even when the handler swallowed a failure.
            FAutoRecvBufferSize = value;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public final void setSocketSendBufferSize(int value) {
        try
        {
            try
            {
                FSocket.setSendBufferSize(value);
            }
            catch (Exception _ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(_ex))
                    throw _ex;
            }
            FAutoSendBufferSize = value;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public final void setSocketType(int newValue) {
        // Setting the current type again is allowed in any state; changing it is allowed only in
        // state 0.
        if (FSktType != newValue)
        {
            if (FState != 0)
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "SetSocketType");
            else
                FSktType = newValue;
        }
    }

    public void setSocksAuthentication(int newValue) {
        FSocksAuthentication = newValue;
    }

    public void setSocksPassword(String newValue) {
        FSocksPassword = newValue;
    }

    public void setSocksPort(int newValue) {
        FSocksPort = newValue;
    }

    public void setSocksResolveAddress(boolean newValue) {
        FSocksResolveAddress = newValue;
    }

    public void setSocksServer(String newValue) {
        FSocksServer = newValue;
    }

    public void setSocksUseIPv6(boolean newValue) {
        FSocksUseIPv6 = newValue;
    }

    public void setSocksUserCode(String newValue) {
        FSocksUserCode = newValue;
    }

    public void setSocksVersion(int newValue) {
        FSocksVersion = newValue;
    }

    public void setUseIPv6(boolean newValue) {
        FUseIPv6 = newValue;
    }

    public void setUseNagle(boolean newValue) {
        FUseNagle = newValue;
    }

    public final void setUseSocks(boolean newValue) {
        FUseSocks = newValue;
        // SOCKS and web tunnelling are mutually exclusive. The mutual calls pass false, so the
        // recursion stops after one step.
        if (newValue)
            setUseWebTunneling(false);

    }

    public final void setUseWebTunneling(boolean newValue) {
        FUseWebTunneling = newValue;
        if (newValue)
            setUseSocks(false);

    }

    public final void setWebTunnelAddress(String newValue) {
        FWebTunnelAddress = SBPunycode.toASCII(newValue);
    }

    public void setWebTunnelAuthentication(int newValue) {
        FWebTunnelAuthentication = newValue;
    }

    public void setWebTunnelPassword(String newValue) {
        FWebTunnelPassword = newValue;
    }

    public void setWebTunnelPort(int newValue) {
        FWebTunnelPort = newValue;
    }

    public final void setWebTunnelRequestHeaders(TElStringList newValue) {
        FWebTunnelRequestHeaders.assign(newValue);
    }

    public void setWebTunnelUserId(String newValue) {
        FWebTunnelUserId = newValue;
    }

    public final void shutdownSocket() {
        shutdownSocket(TElShutdownDirection.sdSendAndReceive);
    }

    public final void shutdownSocket(TElShutdownDirection direction) {
        try
        {
            // Only the first call acts. FShuttingDown is set before shutting down and is never
            // reset here, so a later call with another direction, or a retry after a failure, does
            // nothing.
            if (!FShuttingDown && FSocket != null)
            {
                FShuttingDown = true;
                try
                {
                    // Ordinals: 0 = receive, 1 = send, 2 = both.
                    if (direction.fpcOrdinal() == 0 || direction.fpcOrdinal() == 2)
                        FSocket.shutdownInput();

                    if (direction.fpcOrdinal() == 1 || direction.fpcOrdinal() == 2)
                        FSocket.shutdownOutput();

                }
                catch (Exception _ex)
                {
                    if (SBBaseClasses.defaultExceptionHandler(_ex))
                        throw _ex;
                }
            }
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

}
