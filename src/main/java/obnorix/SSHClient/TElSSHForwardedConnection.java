/*
 * Relays bytes in both directions between a TCP socket and an SSH tunnel channel, each connection
 * on its own thread. Bytes read from the socket queue in a channel buffer and go out through the
 * tunnel connection's sendData. Bytes arriving from the channel through onConnectionData queue in
 * a socket buffer and are written to the socket. An intercept from the owning forwarding component
 * can take over either direction in place of the buffers. The execute loop optionally connects or
 * SOCKS-negotiates the socket first, then pumps data, closes one side once the other has closed
 * and drained, sends keep-alives, and throttles itself when idle.
 */
package obnorix.SSHClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.EElDNSSECError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDNSKeyNeededEvent;
import obnorix.Base.TSBDNSKeyValidateEvent;
import obnorix.Base.TSBDNSResolveEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSocksAuthMethodChooseEvent;
import obnorix.Base.TSBSocksAuthPasswordEvent;
import obnorix.Base.TSBSocksConnectEvent;
import obnorix.Base.TThreadMethod;
import obnorix.SSHCommon.TElLocalPortForwardSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHDataEvent;

/**
 * Runs on its own thread through execute, while setConnection, onConnectionData, connClosed and
 * startTermination can be called from other threads; FCS and FSharedResource guard the state those
 * calls share with the loop.
 */
public class TElSSHForwardedConnection extends TElThread {
    /**
     * Owning session; its own owner supplies the socket, proxy and DNS settings, the priority and
     * the intercept, and its FCS and FGuiCS locks are taken around channel calls and
     * GUI-synchronized events.
     */
    TElSSHForwardingSession FOwner;

    /**
     * Whether the thread connects the destination socket when it starts.
     */
    boolean FEstablishSocketConnection;

    /**
     * The destination host name or address.
     */
    String FHost;

    /**
     * The destination port number.
     */
    int FPort;

    /**
     * Indicates whether the owner's proxy settings are applied to the
     * destination socket.
     */
    boolean FUseOwnerProxySettings;

    /**
     * The SSH tunnel connection.
     */
    TElSSHTunnelConnection FConnection;

    /**
     * The buffer for data, waiting to be sent to channel.
     */
    byte[] FChannelBuffer;

    /**
     * Number of bytes, stored in the FChannelBuffer.
     */
    int FChannelBufferLen;

    /**
     * The buffer for data, received from the channel and waiting to be sent to the socket.
     */
    byte[] FSocketBuffer;

    /**
     * <c>true</c> if FSocketBuffer is empty.
     */
    boolean FSocketBufferEmpty;

    /**
     * The number of bytes received from the socket.
     */
    long FReceivedFromSocket;

    /**
     * The number of bytes received from the channel.
     */
    long FReceivedFromChannel;

    /**
     * The number of bytes sent to the socket.
     */
    long FSentToSocket;

    /**
     * The number of bytes sent to the channel.
     */
    long FSentToChannel;

    /**
     * Indicates current socket state.
     */
    TSBSSHForwardingSocketState FSocketState;

    /**
     * Indicates current channel state.
     */
    TSBSSHForwardingChannelState FChannelState;

    /**
     * Set when termination of the connection has been requested.
     */
    boolean FTerminating;

    /**
     * The destination socket.
     */
    TElSocket FSocket;

    /**
     * The primary synchronization object.
     */
    TElCriticalSection FCS;

    /**
     * A secondary synchronization object.
     */
    TElSharedResource FSharedResource;

    /**
     * The destination host name or address.
     */
    String FDestHost;

    /**
     * The destination port number.
     */
    int FDestPort;

    /**
     * <c>True</c> if connected to a destination host using IPv6.
     */
    boolean FDestUsingIPv6;

    /**
     * Destination host requested by the SOCKS client during dynamic forwarding.
     */
    String FDynDestHost;

    /**
     * Destination port requested by the SOCKS client during dynamic forwarding.
     */
    int FDynDestPort;

    /**
     * Indicates whether to flush the accumulated data before closing the
     * connection.
     */
    boolean FFlushCachedData;

    /**
     * Returned by getBoundPort; nothing in this class assigns it.
     */
    int FBoundPort;

    /**
     * Returned by getForwardedHost; nothing in this class assigns it.
     */
    String FForwardedHost;

    /**
     * Returned by getForwardedPort; nothing in this class assigns it.
     */
    int FForwardedPort;

    /**
     * Returned by getForwardedUsingIPv6; nothing in this class assigns it.
     */
    boolean FForwardedUsingIPv6;

    /**
     * The tunnel object to which the connection was assigned.
     */
    TElSSHForwardingTunnel FTunnel;

    /**
     * If set to <c>True</c>, the thread sleeps longer the longer the connection
     * stays idle.
     */
    boolean FAutoAdjustPriority;

    /**
     * The keep-alive period for the tunnel.
     */
    int FKeepAlivePeriod;

    /**
     * Indicates whether to use dynamic forwarding.
     */
    boolean FUseDynamicForwarding;

    /**
     * The local tunnel used for dynamic forwarding.
     */
    TElLocalPortForwardSSHTunnel FDynForwardingTunnel;

    /**
     * Receive buffer size for the underlying socket.
     */
    int FSocketReadBufSize;

    /**
     * Send buffer size for the underlying socket.
     */
    int FSocketWriteBufSize;

    /**
     * Maximum amount of channel data to cache before reading from the socket pauses.
     */
    int FMaxCacheSize;

    /**
     * Exit status of the connection executed command.
     */
    int FExitStatus;

    /**
     * Exit signal of the connection executed command.
     */
    String FExitSignal;

    /**
     * Exit message of the connection executed command.
     */
    String FExitMessage;

    /**
     * Miscellaneous data associated with a forwarded connection.
     */
    EventSender FData;

    /**
     * A copy of this flag, made with TSBBoolean.assign, is what performSocksNegotiation hands to
     * socksAccept.
     */
    TSBBoolean FResolveDynamicForwardingAddresses = new TSBBoolean();

    @Override
    public void Destroy() {
        if (FSocket != null) {
            Object[] tempVar0 = {
                FSocket
            };
            SBUtils.freeAndNil(tempVar0);
            FSocket = (TElSocket) (tempVar0[0]);
        }
        Object[] tempVar1 = {
            FCS
        };
        SBUtils.freeAndNil(tempVar1);
        FCS = (TElCriticalSection) (tempVar1[0]);
        Object[] tempVar2 = {
            FSharedResource
        };
        SBUtils.freeAndNil(tempVar2);
        FSharedResource = (TElSharedResource) (tempVar2[0]);
        super.Destroy();
    }

    /**
     * Closing only asks the thread to terminate. The actual shutdown of the socket and the channel
     * happens at the end of execute.
     */
    public final void close() {
        terminate();
    }

    /**
     * Called when the tunnel channel has closed. Under FCS it marks the channel closed and
     * installs an empty data handler so no more bytes reach onConnectionData. It copies the exit
     * status, signal and message before dropping the connection reference, because they can no
     * longer be read afterwards. Finally it tells the intercept, if there is one.
     */
    public final void connClosed() {
        FCS.acquire();
        try {
            TSBSSHForwardingChannelState tempVar0 = TSBSSHForwardingChannelState.fcsClosed;
            FChannelState = tempVar0;
            if (FConnection != null) {
                FConnection.setOnData(new TSSHDataEvent());
                FExitStatus = FConnection.getExitStatus();
                FExitSignal = FConnection.getExitSignal();
                FExitMessage = FConnection.getExitMessage();
            }
            FConnection = null;
            TElSSHForwardingIntercept intercept;
            intercept = getIntercept();
            if (intercept != null)
                intercept.channelClose(this);
        } finally {
            FCS.release();
        }
    }

    /**
     * Applies only when the owner is a local port forwarding session whose own owner is a
     * TElSSHLocalPortForwarding and a dynamic tunnel is set. It opens that tunnel to the host and
     * port that socksConnect recorded, so it must run after performSocksNegotiation. When the
     * owner asks to report the real client location, the accepted socket's remote address and port
     * go to the server as well.
     */
    public final void connectLocalTunnel() {
        if ((FOwner instanceof TElSSHLocalPortForwardingSession) && (FOwner.FOwner instanceof TElSSHLocalPortForwarding) && (FDynForwardingTunnel != null)) {
            FOwner.FCS.acquire();
            try {
                FDynForwardingTunnel.setToHost(FDynDestHost);
                FDynForwardingTunnel.setToPort(FDynDestPort);
                if (!((TElSSHLocalPortForwarding) (FOwner.FOwner)).getReportRealClientLocationToServer())
                    FDynForwardingTunnel.open(this);
                else {
                    String host = FSocket.getRemoteIPAddress();
                    int port = FSocket.getPort();
                    FDynForwardingTunnel.open(this, host, port);
                }
            } finally {
                FOwner.FCS.release();
            }
        }
    }

    /**
     * All settings must be applied before FSocket.connect. DNS settings are copied and enabled
     * only when the owner uses DNS, and SOCKS and web-tunnel proxy settings only when
     * FUseOwnerProxySettings is set.
     */
    public final void connectViaSocket() {
        FSocket.setAddress(FHost);
        FSocket.setPort(FPort);
        FSocket.applySettings(FOwner.FOwner.getSocketSettings());
        FSocket.setUseIPv6(FOwner.FOwner.getDestUseIPv6());
        if (FOwner.FOwner.FDestUseDNS) {
            FSocket.getDNS().assign(FOwner.FOwner.getDNS());
            FSocket.getDNS().setEnabled(true);
        }
        if (FUseOwnerProxySettings) {
            FSocket.setUseSocks(FOwner.FOwner.getUseSocks());
            FSocket.setSocksAuthentication(FOwner.FOwner.getSocksAuthentication());
            FSocket.setSocksPassword(FOwner.FOwner.getSocksPassword());
            FSocket.setSocksUserCode(FOwner.FOwner.getSocksUserCode());
            FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
            FSocket.setSocksResolveAddress(FOwner.FOwner.getSocksResolveAddress());
            FSocket.setSocksServer(FOwner.FOwner.getSocksServer());
            FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
            FSocket.setSocksVersion(FOwner.FOwner.getSocksVersion());
            FSocket.setSocksUseIPv6(FOwner.FOwner.getSocksUseIPv6());
            FSocket.setUseWebTunneling(FOwner.FOwner.getUseWebTunneling());
            FSocket.setWebTunnelAddress(FOwner.FOwner.getWebTunnelAddress());
            FSocket.setWebTunnelPort(FOwner.FOwner.getWebTunnelPort());
            FSocket.setWebTunnelAuthentication(FOwner.FOwner.getWebTunnelAuthentication());
            FSocket.setWebTunnelUserId(FOwner.FOwner.getWebTunnelUserId());
            FSocket.setWebTunnelPassword(FOwner.FOwner.getWebTunnelPassword());
            FSocket.getWebTunnelRequestHeaders().assign(FOwner.FOwner.getWebTunnelRequestHeaders());
        }
        int res;
        // A non-zero result from connect is turned into an EElSSHForwardingError whose message
        // carries the code. The state, IPv6 and intercept updates below then run only after a
        // successful connect.
        res = FSocket.connect(FOwner.FOwner.getSocketTimeout());
        if (res != 0)
            throw new EElSSHForwardingError(SBStrUtils.format("SSH connection error (%d)", new Object[] { res }));
        TSBSSHForwardingSocketState tempVar0 = TSBSSHForwardingSocketState.fssActive;
        FSocketState = tempVar0;
        FDestUsingIPv6 = FSocket.getUsingIPv6();
        // Mirrors the address family that was actually used into the assigned tunnel, if any.
        if (FTunnel != null) {
            FTunnel.FUsingIPv6 = FDestUsingIPv6;
        }
        TElSSHForwardingIntercept intercept;
        intercept = getIntercept();
        if (intercept != null)
            intercept.socketOpen(this);
    }

    /**
     * Data handler that setConnection installs on the tunnel connection. Under FCS the bytes go
     * either to the intercept or to the end of the socket buffer, and a null array counts as zero
     * bytes. The received counter grows by dataLen, which is left at 0 on the intercept path.
     */
    public final void onConnectionData(EventSender sender, byte[] data) {
        FCS.acquire();
        try {
            TElSSHForwardingIntercept intercept;
            intercept = getIntercept();
            int dataLen = 0;
            if (intercept != null)
                intercept.channelRead(this, data);
            else {
                dataLen = data != null ? data.length : 0;
                writeToSocketBuffer(data, 0, dataLen);
            }
            FReceivedFromChannel += dataLen;
        } finally {
            FCS.release();
        }
    }

    /**
     * Runs only if the DNS error handler is assigned. The error code is staged in the owner's
     * shared FLastInt under FGuiCS before doSynchronize.
     */
    public final void onDNSError(int errorCode) {
        if (FOwner.FOwner.FOnDNSError.method.method != null) {
            FOwner.FGuiCS.acquire();
            try {
                FOwner.FLastInt = errorCode;
                FOwner.doSynchronize(new TThreadMethod(FOwner, "", new Class[0]));
            } finally {
                FOwner.FGuiCS.release();
            }
        }
    }

    /**
     * The key tag and algorithm are widened to unsigned values, so a tag of (short)-1 becomes
     * 65535 and an algorithm of (byte)-1 becomes 255. The arguments are staged in the owner's
     * shared FLast* fields under FGuiCS, doDNSKeyNeeded runs through doSynchronize, and the
     * handler's record and found flag are copied back into the caller's array slot and TSBBoolean.
     * The lock keeps other connections from overwriting the staged fields meanwhile.
     */
    public final void onDNSKeyNeeded(EventSender sender, String domainName, short keyTag, byte algorithm, TElDNSPublicKeyRecord[] keyRecord, TSBBoolean keyFound) {
        int keyTagCopy;
        keyTagCopy = 65535 & keyTag;
        int algorithmCopy;
        algorithmCopy = algorithm & 255;
        if (FOwner.FOwner.onDNSKeyNeededAssigned()) {
            FOwner.FGuiCS.acquire();
            try {
                FOwner.FLastStr1 = domainName;
                FOwner.FLastInt = keyTagCopy;
                FOwner.FLastInt2 = algorithmCopy;
                FOwner.FLastObj = keyRecord[0];
                keyFound.fpcDeepCopy(FOwner.FLastBool);
                FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSKeyNeeded", new Class[0]));
                keyRecord[0] = (TElDNSPublicKeyRecord) (FOwner.FLastObj);
                FOwner.FLastBool.fpcDeepCopy(keyFound);
            } finally {
                FOwner.FGuiCS.release();
            }
        }
    }

    /**
     * Same staging pattern as onDNSKeyNeeded. The record and the incoming valid flag go into the
     * owner's fields, doDNSKeyValidate runs synchronized, and the resulting flag is copied back
     * into valid.
     */
    public final void onDNSKeyValidate(EventSender sender, TElDNSPublicKeyRecord keyRecord, TSBBoolean valid) {
        if (FOwner.FOwner.onDNSKeyValidateAssigned()) {
            FOwner.FGuiCS.acquire();
            try {
                FOwner.FLastObj = keyRecord;
                valid.fpcDeepCopy(FOwner.FLastBool);
                FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSKeyValidate", new Class[0]));
                FOwner.FLastBool.fpcDeepCopy(valid);
            } finally {
                FOwner.FGuiCS.release();
            }
        }
    }

    /**
     * Widens rrclass to 0..255, so (byte)-1 becomes 255, and stages the query arguments in the
     * owner's shared fields under FGuiCS, but only when a resolve handler is assigned.
     */
    public final void onDNSResolve(EventSender sender, String domainName, TElDNSResourceRecordSet rrset, int rrtype, byte rrclass) {
        int rrclassLocal;
        rrclassLocal = rrclass & 255;
        if (FOwner.FOwner.onDNSResolveAssigned()) {
            FOwner.FGuiCS.acquire();
            try {
                FOwner.FLastStr1 = domainName;
                FOwner.FLastObj = rrset;
                FOwner.FLastInt = rrtype;
                FOwner.FLastInt2 = rrclassLocal;
                FOwner.doSynchronize(new TThreadMethod(FOwner, "", new Class[0]));
            } finally {
                FOwner.FGuiCS.release();
            }
        }
    }

    /**
     * Adopts an already created socket, for example an accepted one, and derives FSocketState from
     * its state. A socket state of 4 maps to fssActive, 6 maps to fssEstablishing, and any other
     * value maps to fssClosed.
     */
    public final void setSocket(TElSocket socket) {
        FCS.acquire();
        try {
            FSocket = socket;
            if (FSocket.getState() == 4) {
                TSBSSHForwardingSocketState tempVar0 = TSBSSHForwardingSocketState.fssActive;
                FSocketState = tempVar0;
            } else if (FSocket.getState() == 6) {
                TSBSSHForwardingSocketState tempVar1 = TSBSSHForwardingSocketState.fssEstablishing;
                FSocketState = tempVar1;
            } else {
                TSBSSHForwardingSocketState tempVar2 = TSBSSHForwardingSocketState.fssClosed;
                FSocketState = tempVar2;
            }
        } finally {
            FCS.release();
        }
    }

    /**
     * Takes bytes from the front of the channel buffer without locking. It copies min(count,
     * FChannelBufferLen) bytes and shifts the rest of the array down. For example, with 10 queued
     * bytes and count 4 it returns 4 and leaves 6 at the front with FChannelBufferLen 6. The array
     * keeps its capacity, so only FChannelBufferLen says how many bytes are valid.
     */
    public final int readFromChannelBuffer(byte[] buffer, int offset, int count) {
        int bytesRead;
        bytesRead = (int) SBUtils.min((long) count, (long) FChannelBufferLen);
        SBUtils.sbMove(FChannelBuffer, 0, buffer, offset, bytesRead);
        SBUtils.sbMove(FChannelBuffer, bytesRead, FChannelBuffer, 0, (FChannelBuffer != null ? FChannelBuffer.length : 0) - bytesRead);
        FChannelBufferLen -= bytesRead;
        return bytesRead;
    }

    /**
     * Unlike the channel buffer, the socket buffer's array length is its fill level. It copies
     * min(count, length) bytes, shifts the rest down and shrinks the array to what remains. With
     * 10 bytes and count 4 it returns 4, leaving a 6-byte array and the empty flag false. With
     * count 16 it returns 10, leaving a 0-length array and the flag true.
     */
    public final int readFromSocketBuffer(byte[] buffer, int offset, int count) {
        int bytesRead;
        FSharedResource.waitToRead();
        try {
            bytesRead = (int) SBUtils.min((long) count, FSocketBuffer != null ? FSocketBuffer.length : 0);
            SBUtils.sbMove(FSocketBuffer, 0, buffer, offset, bytesRead);
            SBUtils.sbMove(FSocketBuffer, bytesRead, FSocketBuffer, 0, (FSocketBuffer != null ? FSocketBuffer.length : 0) - bytesRead);
            FSocketBuffer = (byte[]) ArrayHelper.resizeArray(FSocketBuffer, new byte[(FSocketBuffer != null ? FSocketBuffer.length : 0) - bytesRead], false, true);
            if ((FSocketBuffer != null ? FSocketBuffer.length : 0) != 0)
                FSocketBufferEmpty = false;
            else
                FSocketBufferEmpty = true;
        } finally {
            FSharedResource.done();
        }
        return bytesRead;
    }

    /**
     * Attaches the tunnel connection and binds its data event to onConnectionData by method name
     * and parameter types, so that signature must stay in step with this call. The channel is then
     * marked fcsActive, all under FCS.
     */
    public final void setConnection(TElSSHTunnelConnection value) throws ClassNotFoundException {
        FCS.acquire();
        try {
            FConnection = value;
            value.setOnData(new TSSHDataEvent(this, "onConnectionData", new Class[]{
                EventSender.class,
                byte[].class
            }));
            TSBSSHForwardingChannelState tempVar0 = TSBSSHForwardingChannelState.fcsActive;
            FChannelState = tempVar0;
        } finally {
            FCS.release();
        }
    }

    /**
     * Performs the SOCKS server handshake on the accepted socket, using the owner's socket
     * timeout. The three callbacks below choose the auth method, check the password and approve
     * the connect request. Any throwable, checked or not, passes out unchanged through rethrow.
     */
    public final void performSocksNegotiation() {
        try {
            FSocket.socksAccept(FOwner.FOwner.getSocketTimeout(), new TSBSocksAuthMethodChooseEvent(this, "socksAuthMethodChoose", new Class[]{
                EventSender.class,
                int[].class,
                int[].class,
                TSBBoolean.class
            }), new TSBSocksAuthPasswordEvent(this, "socksAuthPassword", new Class[]{
                EventSender.class,
                String.class,
                String.class,
                TSBBoolean.class
            }), new TSBSocksConnectEvent(this, "socksConnect", new Class[]{
                EventSender.class,
                String.class,
                int.class,
                TSBBoolean.class
            }), true, TSBBoolean.assign(FResolveDynamicForwardingAddresses));
        } catch (Throwable __ex) {
            throw rethrow(__ex);
        }
    }

    /**
     * The offered methods are copied before they are passed on. If the owner is not a local port
     * forwarding session, the negotiation is cancelled. Otherwise the session decides, and its
     * chosen mode is carried back through a one-element array into authMode[0].
     */
    public final void socksAuthMethodChoose(EventSender sender, int[] methods, int[] authMode, TSBBoolean cancel) {
        int[] methodsCopy;
        methodsCopy = new int[methods != null ? methods.length : 0];
        ArrayHelper.copyArray(methods, methodsCopy);
        if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
            TSBBoolean.assign(true).fpcDeepCopy(cancel);
        else {
            TElSSHLocalPortForwardingSession session = ((TElSSHLocalPortForwardingSession) (FOwner));
            int[] authModeTemp = {authMode[0]};
            session.doConnectionSocksAuthMethodChoose(this, methodsCopy, authModeTemp, cancel);
            authMode[0] = authModeTemp[0];
        }
    }

    /**
     * If the owner is not a local port forwarding session, the credentials are refused; otherwise
     * the session decides.
     */
    public final void socksAuthPassword(EventSender sender, String userName, String password, TSBBoolean approved) {
        if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
            TSBBoolean.assign(false).fpcDeepCopy(approved);
        else
            ((TElSSHLocalPortForwardingSession) (FOwner)).doConnectionSocksAuthPassword(this, userName, password, approved);
    }

    /**
     * The requested destination is stored before approval is decided, because connectLocalTunnel
     * later opens the tunnel to FDynDestHost and FDynDestPort. If the owner is not a local port
     * forwarding session, the request is refused.
     */
    public final void socksConnect(EventSender sender, String address, int port, TSBBoolean approved) {
        FDynDestHost = address;
        FDynDestPort = port;
        if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
            TSBBoolean.assign(false).fpcDeepCopy(approved);
        else
            ((TElSSHLocalPortForwardingSession) (FOwner)).doConnectionSocksConnect(this, address, port, approved);
    }

    /**
     * Sets both flags under FCS, the same lock execute takes to read them each pass. Passing flush
     * as false lets the loop close the socket while the socket buffer still holds data.
     */
    public final void startTermination(boolean flush) {
        FCS.acquire();
        try {
            FFlushCachedData = flush;
            FTerminating = true;
        } finally {
            FCS.release();
        }
    }

    /**
     * Appends to the channel buffer and grows the array to exactly bufferLen + count only when it
     * is too small; it never shrinks here. For example, with 6 valid bytes in a 10-byte array,
     * writing 8 resizes it to 14 and sets the length to 14.
     */
    public final void writeToChannelBuffer(byte[] buffer, int offset, int count) {
        int bufferLen;
        bufferLen = FChannelBufferLen;

        if (bufferLen + count > (FChannelBuffer != null ? FChannelBuffer.length : 0))
            FChannelBuffer = (byte[]) ArrayHelper.resizeArray(FChannelBuffer, new byte[(bufferLen + count)], false, true);
        SBUtils.sbMove(buffer, offset, FChannelBuffer, bufferLen, count);
        FChannelBufferLen += count;
    }

    /**
     * Appends under the shared resource's write lock and grows the array by exactly count bytes on
     * every call. The array length therefore always equals the number of pending bytes.
     */
    public final void writeToSocketBuffer(byte[] buffer, int offset, int count) {
        int bufLen;
        FSharedResource.waitToWrite();
        try {
            bufLen = FSocketBuffer != null ? FSocketBuffer.length : 0;
            FSocketBuffer = (byte[]) ArrayHelper.resizeArray(FSocketBuffer, new byte[bufLen + count], false, true);
            SBUtils.sbMove(buffer, offset, FSocketBuffer, bufLen, count);
            FSocketBufferEmpty = false;
        } finally {
            FSharedResource.done();
        }
    }

    /**
     * Unlike the owner constructor, this one creates neither the locks nor the buffers.
     */
    public TElSSHForwardedConnection() {
        super();
    }

    /**
     * The only constructor shown that allocates the locks and buffers and sets the defaults. Both
     * states start as establishing, both buffers start empty, and the buffer and cache sizes come
     * from the SBSSHForwarding defaults. It passes true to the same base constructor parameter
     * that the boolean constructor names CreateSuspended.
     */
    public TElSSHForwardedConnection(TElSSHForwardingSession AOwner) {
        super(true);
        FOwner = AOwner;
        FSharedResource = new TElSharedResource();
        FChannelBuffer = new byte[(0)];
        FChannelBufferLen = 0;
        FSocketBuffer = new byte[(0)];
        FSocketBufferEmpty = true;
        FReceivedFromSocket = 0;
        FReceivedFromChannel = 0;
        FSentToSocket = 0;
        FSentToChannel = 0;
        TSBSSHForwardingSocketState tempVar0 = TSBSSHForwardingSocketState.fssEstablishing;
        FSocketState = tempVar0;
        TSBSSHForwardingChannelState tempVar1 = TSBSSHForwardingChannelState.fcsEstablishing;
        FChannelState = tempVar1;
        FCS = new TElCriticalSection();
        FEstablishSocketConnection = false;
        FHost = "";
        FPort = 0;
        FUseOwnerProxySettings = false;
        FAutoAdjustPriority = true;
        FKeepAlivePeriod = 0;
        FFlushCachedData = true;
        FTerminating = false;
        FUseDynamicForwarding = false;
        FDynForwardingTunnel = null;
        FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
        FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
        FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
        FExitStatus = 0;
        FExitSignal = "";
        FExitMessage = "";
    }

    /**
     * Follows the chain from this connection to the session and then to the session's owner. It
     * returns that owner's FIntercept, or null when either link is missing.
     */
    public final TElSSHForwardingIntercept getIntercept() {
        TElSSHForwardingIntercept result;
        result = null;
        if (FOwner != null)
            if (FOwner.FOwner != null)
                result = FOwner.FOwner.FIntercept;
            else
                result = null;
        else
            result = null;
        return result;
    }

    @Override
    public void execute() {
        try {
            // Holder shared with the static socketClose, carrying this connection and the last
            // intercept looked up.
            $SBSSHForwarding$$_fpc_nestedvars$1031 locals;
            locals = new $SBSSHForwarding$$_fpc_nestedvars$1031();
            byte[] buffer = new byte[0];
            byte[] socketBuffer = new byte[0];
            int socketDataPos, socketDataLen;
            int count = 0;
            int idleCount;
            int minSleepTime, minIdleCount;
            int currentTime, lastActivityTime, lastKASentTime;
            boolean result;
            boolean socketConnected;
            boolean canSend;
            boolean dropCachedData;
            int idx;
            int toSend;
            int sendPos, sent;
            int stallCount;
            locals.$hiddenIntercept = null;
            locals.$self = this;

            // An outbound connection is made only when requested and a non-empty host is set. The
            // socket is created here and its DNS events are wired to this object before
            // connectViaSocket runs.
            if (FEstablishSocketConnection && (FHost == null ? 0 : FHost.length()) > 0) {
                FSocket = new TElSocket();
                socketConnected = false;
                try {
                    FSocket.setSocketType(0);
                    FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(locals.$self, "onDNSKeyNeeded", new Class[]{
                        EventSender.class,
                        String.class,
                        short.class,
                        byte.class,
                        TElDNSPublicKeyRecord[].class,
                        TSBBoolean.class
                    }));
                    FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(locals.$self, "onDNSKeyValidate", new Class[]{
                        EventSender.class,
                        TElDNSPublicKeyRecord.class,
                        TSBBoolean.class
                    }));
                    FSocket.setOnDNSResolve(new TSBDNSResolveEvent(locals.$self, "", new Class[]{
                        EventSender.class,
                        String.class,
                        TElDNSResourceRecordSet.class,
                        int.class,
                        byte.class
                    }));
                    connectViaSocket();
                    socketConnected = true;
                } catch (EElDNSSECError E) {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSSHForwarding", "TElSSHForwardedConnection", "Execute", E);
                    onDNSError(E.getErrorCode());
                } catch (Exception __ex) {
                    if (SBBaseClasses.defaultExceptionHandler(__ex)) {
                        throw __ex;
                    }
                }
                // If the connect did not complete, both sides are marked closed before the pump
                // loop starts.
                if (!socketConnected) {
                    TSBSSHForwardingSocketState tempVar0 = TSBSSHForwardingSocketState.fssClosed;
                    locals.$self.FSocketState = tempVar0;
                    TSBSSHForwardingChannelState tempVar1 = TSBSSHForwardingChannelState.fcsClosed;
                    locals.$self.FChannelState = tempVar1;
                }
            }

            // For dynamic forwarding the accepted socket first completes SOCKS negotiation, then
            // the local tunnel opens to the requested target. A failure that
            // defaultExceptionHandler does not rethrow marks both sides closed.
            if (locals.$self.FUseDynamicForwarding) {
                try {
                    locals.$self.performSocksNegotiation();
                    locals.$self.connectLocalTunnel();
                } catch (Exception __ex) {
                    if (SBBaseClasses.defaultExceptionHandler(__ex)) {
                        throw __ex;
                    }
                    TSBSSHForwardingSocketState tempVar2 = TSBSSHForwardingSocketState.fssClosed;
                    locals.$self.FSocketState = tempVar2;
                    TSBSSHForwardingChannelState tempVar3 = TSBSSHForwardingChannelState.fcsClosed;
                    locals.$self.FChannelState = tempVar3;
                }
            }
            minSleepTime = 0;
            minIdleCount = 0;
            {
                // Priority ordinal 0 gives minIdleCount 1000 and ordinal 1 gives 2000, both with a
                // 10 ms minSleepTime. Any other ordinal leaves both values at 0, so the bottom of
                // the loop calls sleep(0) on every pass.
                idx = locals.$self.FOwner.FOwner.FPriority.fpcOrdinal();
                if (idx >= 0) {
                    switch(idx) {
                        case 0:
                            {
                                minIdleCount = 1000;
                                minSleepTime = 10;
                                break;
                            }
                        case 1:
                            {
                                minIdleCount = 2000;
                                minSleepTime = 10;
                                break;
                            }
                    }
                }
            }
            // buffer, sized by FSocketReadBufSize, receives socket data and also carries chunks
            // drained from the channel buffer. socketBuffer, sized by FSocketWriteBufSize, stages
            // bytes taken from the socket buffer for sending. Changing the size fields after this
            // point has no effect on a running loop.
            buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[locals.$self.FSocketReadBufSize], false, true);
            socketBuffer = (byte[]) ArrayHelper.resizeArray(socketBuffer, new byte[locals.$self.FSocketWriteBufSize], false, true);
            // Tick counts are truncated to int. The keep-alive and idle checks below subtract
            // these values.
            currentTime = (int) SBUtils.getTickCount();
            lastKASentTime = currentTime;
            lastActivityTime = currentTime;
            idleCount = 0;
            socketDataPos = 0;
            socketDataLen = 0;
            // socketDataPos and socketDataLen survive across passes, so a partly sent staging
            // chunk continues on a later pass before more is taken from the socket buffer.
            do {
                if (locals.$self.getTerminated() || (((locals.$self.FSocketState.fpcOrdinal() == 3) && (locals.$self.FChannelState.fpcOrdinal() == 3)))) break;
                result = false;
                // The socket is serviced only when its tracked state ordinal is 1 and the socket
                // itself reports state 4.
                if ((locals.$self.FSocketState.fpcOrdinal() == 1) && (locals.$self.FSocket.getState() == 4)) {
                    try {
                        // Reading data from the destination socket
                        if ((locals.$self.FMaxCacheSize > locals.$self.FChannelBufferLen) && locals.$self.FSocket.canReceive(0)) {
                            // receive takes the buffer by reference so it can return a different
                            // array, which is then read back.
                            byte[][] bufferRef = new byte[1][];
                            ArrayHelper.initElement(bufferRef, 0);
                            bufferRef[0] = buffer;
                            int[] countRef = new int[1];
                            locals.$self.FSocket.receive(bufferRef, buffer != null ? buffer.length : 0, countRef);
                            buffer = bufferRef[0];
                            count = countRef[0];
                            // A receive of zero or fewer bytes is treated as the peer closing. The
                            // socket is marked closed, closed, and reported to the intercept.
                            if (count <= 0) {
                                locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
                                locals.$self.FSocket.close(true);
                                socketClose(locals);
                            } else {
                                // With an intercept the received bytes go to it as a copy of
                                // exactly count bytes; without one they queue for the channel.
                                locals.Intercept = locals.$self.getIntercept();
                                if (locals.Intercept != null)
                                    locals.Intercept.socketRead(locals.$self, SBUtils.cloneArray(buffer, 0, count));
                                else
                                    locals.$self.writeToChannelBuffer(buffer, 0, count);
                            }
                            locals.$self.FReceivedFromSocket += count;
                            result = true;
                        }
                        //sending data into the socket
                        if ((socketDataPos < socketDataLen) || !locals.$self.FSocketBufferEmpty) {
                            do {
                                // The staging array is refilled only after everything staged has
                                // been sent. readFromSocketBuffer removes the bytes from the
                                // shared buffer at this point, so unsent bytes live only in
                                // socketBuffer until they are written.
                                if (socketDataLen <= socketDataPos) {
                                    count = locals.$self.readFromSocketBuffer(socketBuffer, 0, socketBuffer != null ? socketBuffer.length : 0);
                                    socketDataLen = count;
                                    socketDataPos = 0;
                                }
                                if (socketDataLen > socketDataPos) {
                                    count = socketDataLen - socketDataPos;
                                    toSend = count;
                                    sendPos = socketDataPos;
                                    stallCount = 0;
                                    // Each attempt waits up to 100 ms for the socket to accept
                                    // data, and otherwise sleeps 100 ms and counts a stall. After
                                    // more than 10 stalls in a row the pass gives up, leaving the
                                    // remainder staged from socketDataPos for a later pass.
                                    do {
                                        if (toSend <= 0) break;
                                        if (locals.$self.FSocket.canSend(100)) {
                                            int[] sentRef = new int[1];
                                            locals.$self.FSocket.send(socketBuffer, sendPos, toSend, sentRef);
                                            sent = sentRef[0];
                                            // A send of zero or fewer bytes is treated as the
                                            // socket failing: it is marked closed, closed, and
                                            // reported to the intercept.
                                            if (sent <= 0) {
                                                locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
                                                locals.$self.FSocket.close(true);
                                                socketClose(locals);
                                                break;
                                            }
                                            sendPos += sent;
                                            toSend -= sent;
                                            locals.$self.FSentToSocket += sent;
                                            socketDataPos += sent;
                                        } else {
                                            SBThreading.sleep(100);
                                            stallCount++;
                                        }
                                        if (stallCount > 10) break;
                                    } while (true);
                                    result = true;
                                }
                            } while ((locals.$self.FSocketState.fpcOrdinal() == 1) && (locals.$self.FSocket.getState() == 4) && (count != 0) && (locals.$self.FChannelBufferLen <= 0));
                        }
                    } catch (Exception __ex) {
                        //transmission errors
                        if (SBBaseClasses.defaultExceptionHandler(__ex)) {
                            throw __ex;
                        }
                        locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
                        socketClose(locals);
                        result = true;
                    }
                }
                //send data
                if ((locals.$self.FChannelState.fpcOrdinal() == 1) && (locals.$self.FChannelBufferLen > 0)) {
                // try sending in a blocking manner
                    locals.$self.FOwner.FCS.acquire();
                    try {
                        if ((locals.$self.FConnection != null) && locals.$self.FConnection.canSend())
                            canSend = true;
                        else
                            canSend = false;
                    } finally {
                        locals.$self.FOwner.FCS.release();
                    }
                    if (canSend) {
                        // Drains the channel buffer in chunks no larger than buffer until a read
                        // returns 0. Each chunk is retried until sendData accepts it, the thread
                        // is terminated, or the channel state ordinal leaves 1, sleeping
                        // minSleepTime between tries. FSentToChannel grows only for chunks
                        // actually passed to sendData.
                        do {
                            count = locals.$self.readFromChannelBuffer(buffer, 0, buffer != null ? buffer.length : 0);
                            if (count > 0) {
                                sent = 0;
                                do {
                                    if ((sent != 0) || (locals.$self.getTerminated()) || (locals.$self.FChannelState.fpcOrdinal() != 1)) break;
                                    locals.$self.FOwner.FCS.acquire();
                                    try {
                                        if ((locals.$self.FConnection != null) && (locals.$self.FChannelState.fpcOrdinal() == 1)) {
                                            locals.$self.FConnection.sendData(buffer, 0, count);
                                            sent = 1;
                                        }
                                    } finally {
                                        locals.$self.FOwner.FCS.release();
                                    }
                                    if (sent == 0)
                                        SBThreading.sleep(minSleepTime);
                                } while (true);
                                if (sent != 0)
                                    locals.$self.FSentToChannel += count;
                                result = true;
                            }
                        } while (count != 0);
                    }
                }
                // The termination flags are read under FCS because startTermination writes them
                // from another thread.
                locals.$self.FCS.acquire();
                try {
                    if (locals.$self.FTerminating && (!locals.$self.FFlushCachedData))
                        dropCachedData = true;
                    else
                        dropCachedData = false;
                } finally {
                    locals.$self.FCS.release();
                }
                //disconnect
                if ((locals.$self.FSocketState.fpcOrdinal() == 1) && ((locals.$self.FChannelState.fpcOrdinal() == 2) || (locals.$self.FChannelState.fpcOrdinal() == 3)) && ((locals.$self.FSocketBuffer != null ? locals.$self.FSocketBuffer.length : 0) == 0 || dropCachedData)) {
                    locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosing;
                    locals.$self.FSocket.close(true);
                    socketClose(locals);
                    result = true;
                } else if ((locals.$self.FChannelState.fpcOrdinal() == 1) && ((locals.$self.FSocketState.fpcOrdinal() == 2) || (locals.$self.FSocketState.fpcOrdinal() == 3)) && (locals.$self.FChannelBufferLen == 0)) {
                    locals.$self.FOwner.FCS.acquire();
                    try {
                        if (locals.$self.FConnection != null) {
                            locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
                            locals.$self.FConnection.close(true);
                        }
                    } finally {
                        locals.$self.FOwner.FCS.release();
                    }
                    result = true;
                } else if ((locals.$self.FSocketState.fpcOrdinal() == 2) && (locals.$self.FSocket.getState() != 4)) {
                    locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
                    socketClose(locals);
                    result = true;
                }
                //sending keep-alive requests
                currentTime = (int) SBUtils.getTickCount();
                if (!result) {
                    if ((locals.$self.getKeepAlivePeriod() > 0) && (currentTime - lastKASentTime > locals.$self.getKeepAlivePeriod()) && (locals.$self.FChannelState.fpcOrdinal() == 1)) {
                        locals.$self.FOwner.FCS.acquire();
                        try {
                            locals.$self.FOwner.FClient.sendKeepAlive(locals.$self.FConnection);
                        } finally {
                            locals.$self.FOwner.FCS.release();
                        }
                        lastKASentTime = (int) SBUtils.getTickCount();
                    }
                } else {
                    // Any activity refreshes the connection with the owner and restarts both the
                    // idle and the keep-alive clocks.
                    locals.$self.FOwner.refreshConnection(locals.$self);
                    lastActivityTime = currentTime;
                    lastKASentTime = currentTime;
                }
                //Thinking if should sleep
                if (!result) {
                    // On an idle pass the table is scanned from index 3 down to 0. The loop sleeps
                    // for the period of the first index whose threshold the idle time exceeds, and
                    // then stops scanning. Both times are compared as unsigned 32-bit values, so a
                    // negative difference skips the sleep.
                    if (locals.$self.FAutoAdjustPriority) {
                        idx = 4;
                        do {
                            idx--;
                            if (((currentTime & 4294967295L) - (lastActivityTime & 4294967295L) > (inactivityThresholds[idx] & 4294967295L))) {
                                SBThreading.sleep(inactivitySleepPeriods[idx]);
                                break;
                            }
                        } while (!(idx <= 0));
                    }
                }
                // The owner gets a callback on every pass, whether or not data moved.
                locals.$self.FOwner.doConnectionWork(locals.$self);
                idleCount++;
                // With minIdleCount 1000, idleCount must reach 1001 before the 10 ms sleep runs
                // and the counter resets. With minIdleCount 0, the loop sleeps minSleepTime on
                // every pass.
                if ((minIdleCount == 0) || (minIdleCount < idleCount)) {
                    SBThreading.sleep(minSleepTime);
                    idleCount = 0;
                }
            } while (true);
            // On termination, a socket that is still ordinal 1 is closed, and a channel that is
            // still ordinal 1 is closed with false. Elsewhere the loop closes the channel with
            // true.
            if (locals.$self.getTerminated()) {
                if (locals.$self.FSocketState.fpcOrdinal() == 1) {
                    locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosing;
                    locals.$self.FSocket.close(true);
                    socketClose(locals);
                }
                if (locals.$self.FChannelState.fpcOrdinal() == 1) {
                    locals.$self.FOwner.FCS.acquire();
                    try {
                        if (locals.$self.FConnection != null) {
                            locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
                            locals.$self.FConnection.close(false);
                        }
                    } finally {
                        locals.$self.FOwner.FCS.release();
                    }
                }
            }
            // Detaching the data handler under FCS stops further channel bytes from reaching this
            // object before it leaves the owner's list.
            locals.$self.FCS.acquire();
            try {
                if (locals.$self.FConnection != null)
                    locals.$self.FConnection.setOnData(new TSSHDataEvent());
            } finally {
                locals.$self.FCS.release();
            }
            // Removal from the owner's list is the last step of the thread's work.
            locals.$self.FOwner.removeConnectionFromList(locals.$self);
        } catch (Throwable __ex) {
            throw rethrow(__ex);
        }
    }

    /**
     * Passes the flag to TElThread only and allocates none of the locks or buffers.
     */
    public TElSSHForwardedConnection(boolean CreateSuspended) {
        super(CreateSuspended);
    }

    public void setHost(String value) {
        FHost = value;
    }

    public void setPort(int value) {
        FPort = value;
    }

    public void setUseOwnerProxySettings(boolean value) {
        FUseOwnerProxySettings = value;
    }

    public void setEstablishSocketConnection(boolean value) {
        FEstablishSocketConnection = value;
    }

    public boolean getEstablishSocketConnection() {
        return FEstablishSocketConnection;
    }

    public String getHost() {
        return FHost;
    }

    public int getPort() {
        return FPort;
    }

    public TElSSHTunnelConnection getConnection() {
        return FConnection;
    }

    public TSBSSHForwardingSocketState getSocketState() {
        return FSocketState;
    }

    public TSBSSHForwardingChannelState getChannelState() {
        return FChannelState;
    }

    public TElSocket getSocket() {
        return FSocket;
    }

    public long getReceivedFromSocket() {
        return FReceivedFromSocket;
    }

    public long getReceivedFromChannel() {
        return FReceivedFromChannel;
    }

    public long getSentToChannel() {
        return FSentToChannel;
    }

    public long getSentToSocket() {
        return FSentToSocket;
    }

    public boolean getUseOwnerProxySettings() {
        return FUseOwnerProxySettings;
    }

    public boolean getAutoAdjustPriority() {
        return FAutoAdjustPriority;
    }

    public void setAutoAdjustPriority(boolean value) {
        FAutoAdjustPriority = value;
    }

    public int getKeepAlivePeriod() {
        return FKeepAlivePeriod;
    }

    /**
     * Compared in execute against differences of SBUtils.getTickCount values; 0 or less disables
     * keep-alives.
     */
    public void setKeepAlivePeriod(int value) {
        FKeepAlivePeriod = value;
    }

    public int getSocketReadBufSize() {
        return FSocketReadBufSize;
    }

    /**
     * Read only once, when execute sizes its receive buffer before the loop.
     */
    public void setSocketReadBufSize(int value) {
        FSocketReadBufSize = value;
    }

    public int getSocketWriteBufSize() {
        return FSocketWriteBufSize;
    }

    /**
     * Read only once, when execute sizes its send staging buffer before the loop.
     */
    public void setSocketWriteBufSize(int value) {
        FSocketWriteBufSize = value;
    }

    public int getMaxCacheSize() {
        return FMaxCacheSize;
    }

    /**
     * Read on every pass. Socket reads pause while FChannelBufferLen is at or above this value.
     */
    public void setMaxCacheSize(int value) {
        FMaxCacheSize = value;
    }

    public int getBoundPort() {
        return FBoundPort;
    }

    public String getForwardedHost() {
        return FForwardedHost;
    }

    public int getForwardedPort() {
        return FForwardedPort;
    }

    public boolean getDestUsingIPv6() {
        return FDestUsingIPv6;
    }

    public boolean getForwardedUsingIPv6() {
        return FForwardedUsingIPv6;
    }

    public String getDestHost() {
        return FDestHost;
    }

    public int getDestPort() {
        return FDestPort;
    }

    public int getExitStatus() {
        return FExitStatus;
    }

    public String getExitSignal() {
        return FExitSignal;
    }

    public String getExitMessage() {
        return FExitMessage;
    }

    public EventSender getData() {
        return FData;
    }

    public void setData(EventSender value) {
        FData = value;
    }

    /**
     * Four entries, scanned by execute from index 3 down to 0 against the idle time; each entry
     * pairs with the sleep period at the same index.
     */
    static int[] inactivityThresholds = new int[4];

    static int[] inactivitySleepPeriods = new int[4];

    static {
        ArrayHelper.fillArray(4, "", inactivityThresholds);
        ArrayHelper.fillArray(4, "", inactivitySleepPeriods);
    }

    /**
     * Builds a method pointer to create__fpcvirtualclassmethod__ on the given class and invokes it
     * with createSuspended. The instance comes from whatever that class's method of that name
     * returns.
     */
    public static TElSSHForwardedConnection create(Class classType, boolean createSuspended) {
        TElSSHForwardedConnection.VirtualClassMethod tempVar0 = new TElSSHForwardedConnection.VirtualClassMethod();
        new TElSSHForwardedConnection.VirtualClassMethod(classType, "create__fpcvirtualclassmethod__", new Class[]{
            java.lang.Class.class,
            boolean.class
        }).fpcDeepCopy(tempVar0);
        return tempVar0.invoke(createSuspended);
    }

    /**
     * Backs create for this class itself, using the boolean constructor, which allocates no locks
     * or buffers.
     */
    public static TElSSHForwardedConnection create__fpcvirtualclassmethod__(Class classType, boolean createSuspended) {
        return new TElSSHForwardedConnection(createSuspended);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Static so that execute can call it through the locals holder. It stores the current
     * intercept in locals and notifies it of the socket close; it does not close the socket
     * itself.
     */
    public static final void socketClose($SBSSHForwarding$$_fpc_nestedvars$1031 locals) {
        TElSSHForwardingIntercept Intercept;
        Intercept = locals.$self.getIntercept();
        locals.Intercept = Intercept;
        if (Intercept != null)
            Intercept.socketClose(locals.$self);
    }

    // Lets checked exceptions pass through methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Typed wrapper over MethodPointer, used by create to call a construction method chosen by
     * class.
     */
    public static final class VirtualClassMethod extends MethodPointer {

        public VirtualClassMethod() {
        }

        public VirtualClassMethod(Object pObject, String pMethodName, Class[] argArray) {
            super(pObject, pMethodName, argArray);
        }

        public VirtualClassMethod(ClassTypeDescriptor pClassTypeDescriptor) {
            super(pClassTypeDescriptor);
        }

        /**
         * Boxes createSuspended into the argument array and casts the returned object to this
         * class.
         */
        public final TElSSHForwardedConnection invoke(boolean createSuspended) {
            return (TElSSHForwardedConnection) (this.invokeObjectFunc(new Object[] {createSuspended}));
        }
    }
}
