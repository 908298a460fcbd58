/*
 * Runs one SSH client session on its own thread for a forwarding owner. It copies the owner's
 * settings into an SSH client and a socket, connects, and then feeds socket data to the client
 * until the session ends. Client and socket callbacks arrive in the onClient* and onDNS* handlers.
 * Each handler stores its arguments in the shared FLast* fields under FGuiCS and runs a matching
 * do* method, which forwards them to the owner's event and copies any out-parameters back
 * afterwards. FCS serializes client work between the session thread and callers such as
 * renegotiateCiphers and scheduleSpecialMessage, while FConnListCS and FStatesCS guard the
 * forwarded-connection list and the tunnel states. The owner constructor must run before execute,
 * and Destroy waits until the connection list is empty before it frees any member.
 */
package obnorix.SSH.Client;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElDNSSECError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDNSKeyNeededEvent;
import obnorix.Base.TSBDNSKeyValidateEvent;
import obnorix.Base.TSBDNSResolveEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Base.TThreadMethod;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElSSHTunnelList;
import obnorix.SSH.TElShellSSHTunnel;
import obnorix.SSH.TSSHAuthenticationAttemptEvent;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationKeyboardEvent;
import obnorix.SSH.TSSHAuthenticationStartEvent;
import obnorix.SSH.TSSHBannerEvent;
import obnorix.SSH.TSSHCloseConnectionEvent;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TSSHKexInitReceivedEvent;
import obnorix.SSH.TSSHKeyValidateEvent;
import obnorix.SSH.TSSHPasswordChangeRequestEvent;
import obnorix.SSH.TSSHPrivateKeyNeededEvent;
import obnorix.SSH.TSSHReceiveEvent;
import obnorix.SSH.TSSHSendEvent;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

public class TElSSHForwardingSession extends TElThread
{
    /**
     * Wraps a method pointer to a static factory, so that create can build an instance through
     * whatever class it is handed.
     */
    public static final class VirtualClassMethod extends MethodPointer
    {
        public VirtualClassMethod()
        {
        }

        public VirtualClassMethod(final Object instance, final String methodName, final Class<?>[] paramTypes)
        {
            super(instance, methodName, paramTypes);
        }

        public VirtualClassMethod(final ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        /**
         * Passes the suspended flag as the single argument and casts the result. A target that
         * returns something other than a session fails here with a ClassCastException.
         */
        public final TElSSHForwardingSession invoke(boolean suspended)
        {
            return (TElSSHForwardingSession)this.invokeObjectFunc(new Object[]{suspended});
        }
    }

    /**
     * Reset to zero at the start of every execute run.
     */
    protected int FChannelCount;

    protected String FDestHost;

    protected int FDestPort;

    /**
     * Fatal-failure flag. Client close, reported client errors, failed sends or receives, the
     * session timeout and closeTunnel all set it, and the handshake and main loops in execute stop
     * once it is true.
     */
    protected boolean FError;

    protected int FForwardedPort;

    protected int FLastNonFatalError;

    /**
     * Set by onClientNonFatalError when an owner error handler is assigned, and cleared when
     * execute starts. Unlike FError, it does not stop any loop.
     */
    protected boolean FNonFatalError;

    protected String FPassword;

    protected String FUsername;

    /**
     * Four authentication-type keys filled by the static initializer. setupSSHClient copies the
     * owner's priority for each of these keys into the client.
     */
    static int [] authTypeConsts;

    /**
     * Scratch slots shared by the callback handlers and the do* methods. A handler writes them and
     * runs its do* method while holding FGuiCS, so values from two threads cannot interleave
     * between the write and the read.
     */
    boolean [] FLastBits;

    TElSSHForwardedConnection FLastConn;

    TElSSHForwardingTunnel FLastFwdTunnel;

    int FLastInt, FLastInt2;

    TElSSHKey FLastKey;

    EventSender FLastObj;

    String FLastStr1;

    TElStringList FLastStrList1, FLastStrList2;

    /**
     * Stored and returned through the setOnConnection* and getOnConnection* accessors. The
     * notification paths in this class fire the owner's connection events instead of these.
     */
    protected TSBSSHConnectionEvent FOnConnectionChange = new TSBSSHConnectionEvent();

    protected TSBSSHConnectionEvent FOnConnectionOpen = new TSBSSHConnectionEvent();

    protected TSBSSHConnectionEvent FOnConnectionRemove = new TSBSSHConnectionEvent();

    TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();

    TSSHSendEvent FOnSend = new TSSHSendEvent();

    protected TElSSHTunnelList FTunnelList;

    byte [] FLastBuf1, FLastBuf2;

    /**
     * Allocated up front because handlers deep-copy values into and out of these holders instead
     * of replacing the references.
     */
    TSBBoolean FLastBool = new TSBBoolean();

    TSBString FLastStr2 = new TSBString();

    protected TElSSHClient FClient;

    protected TElSocket FSocket;

    /**
     * Tick of the last successful send or receive, first set at construction. Keep-alive and
     * inactivity checks in execute measure elapsed time from it.
     */
    protected int FLastActivityTick;

    /**
     * Serializes every owner notification and protects the FLast* scratch fields while a do*
     * method reads them.
     */
    protected TElCriticalSection FGuiCS;

    /**
     * Guards client calls in the main loop and in renegotiateCiphers, and also guards the
     * scheduled-message list.
     */
    protected TElCriticalSection FCS;

    /**
     * Guards FConnections. addConnectionToList and removeConnectionFromList take it before FGuiCS,
     * so the nesting order is FConnListCS, then FGuiCS.
     */
    protected TElCriticalSection FConnListCS;

    protected TElSSHCustomForwarding FOwner;

    /**
     * Forwarded connections currently registered. Destroy spins until this list is empty.
     */
    ArrayList FConnections;

    /**
     * TElSSHTunnelState entries guarded by FStatesCS. closeTunnel removes and frees entries, and
     * activeTunnelsExist scans their FActive flags.
     */
    ArrayList FStates;

    TElCriticalSection FStatesCS;

    /**
     * Filled from the client when a keyboard-interactive prompt arrives and an owner handler is
     * assigned. Both this and FKbdIntInstruction start as empty strings.
     */
    protected String FKbdIntName;

    protected String FKbdIntInstruction;

    protected boolean FFlushCachedData;

    /**
     * When this is true and the socket still reports state 4 at shutdown, execute closes the
     * socket with the negation of FCloseWait. Otherwise it closes with true.
     */
    protected boolean FCloseCalled;

    protected boolean FCloseWait;

    /**
     * Opened after the handshake only when the owner's FEstablishShellChannel is set.
     * closeShellChannel closes it when the main loop ends.
     */
    TElShellSSHTunnel FShellTunnel;

    /**
     * Queued by scheduleSpecialMessage under FCS from any thread. The main loop drains and frees
     * the queue on its next pass.
     */
    ArrayList FScheduledSpecialMessages;

    static
    {
        // Fills the four-entry authTypeConsts table once, when the class loads. setupSSHClient
        // reads exactly these four entries.
        ArrayHelper.loadIntArray("", authTypeConsts = new int[4], 4);
        fpc_init_typed_consts_helper();
    }

    public TElSSHForwardingSession()
    {
    }

    public TElSSHForwardingSession(boolean suspended)
    {
      super(suspended);
    }

    /**
     * Copies a pointer to the factory named on cls into a fresh VirtualClassMethod and invokes it
     * with the suspended flag. The class passed in therefore decides which factory runs and which
     * instance type comes back.
     */
    public static TElSSHForwardingSession create(Class cls, boolean suspended)
    {
        VirtualClassMethod virtMethod = new VirtualClassMethod();
        new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(virtMethod);
        return virtMethod.invoke(suspended);
    }

    /**
     * Ignores cls and builds a plain session with the given suspended flag.
     */
    public static TElSSHForwardingSession create__fpcvirtualclassmethod__(Class cls, boolean suspended)
    {
        return new TElSSHForwardingSession(suspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Creates the thread suspended, so execute cannot start before this setup is done. FOwner must
     * be assigned before setupSSHClient runs, because that method reads the owner's configuration.
     * Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public TElSSHForwardingSession(TElSSHCustomForwarding owner)
    {
        super(true);

        try
        {
        FTunnelList = new TElSSHTunnelList();
        FClient = new TElSSHClient();

        FClient.setTunnelList(FTunnelList);
        // Each client event is bound to a handler in this class by method name and parameter
        // types. Every name and type list here must match a handler declared below.
        FClient.setOnKeyValidate(new TSSHKeyValidateEvent(this,"onClientKeyValidate", new Class<?>[]{EventSender.class,TElSSHKey.class,TSBBoolean.class}));
        FClient.setOnAuthenticationSuccess(new TNotifyEvent(this,"onClientAuthSuccess", new Class<?>[]{EventSender.class}));
        FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this,"onClientAuthKeyboard", new Class<?>[]{EventSender.class,TElStringList.class,boolean[].class,TElStringList.class}));
        FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this,"onClientAuthFailed", new Class<?>[]{EventSender.class,int.class}));
        FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this,"onClientAuthStart", new Class<?>[]{EventSender.class,int.class}));
        FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this,"onClientAuthAttempt", new Class<?>[]{EventSender.class,int.class,EventSender.class}));
        FClient.setOnBanner(new TSSHBannerEvent(this,"onClientBanner", new Class<?>[]{EventSender.class,byte[].class,byte[].class}));
        FClient.setOnSend(new TSSHSendEvent(this,"onClientSend", new Class<?>[]{EventSender.class,byte[].class}));
        FClient.setOnReceive(new TSSHReceiveEvent(this,"onClientReceive", new Class<?>[]{EventSender.class,byte[].class,int.class,TSBInteger.class}));
        FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this,"onClientClose", new Class<?>[]{EventSender.class}));
        FClient.setOnError(new TSSHErrorEvent(this,"onClientError", new Class<?>[]{EventSender.class,int.class}));
        FClient.setOnDebugData(new TSSHDataEvent(this,"onClientDebugData", new Class<?>[]{EventSender.class,byte[].class}));
        FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this,"onClientPrivateKeyNeeded", new Class<?>[]{EventSender.class,TElSSHKey.class,TSBBoolean.class}));
        FClient.setOnCiphersNegotiated(new TNotifyEvent(this,"onClientCiphersNegotiated", new Class<?>[]{EventSender.class}));
        FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this,"onClientPasswordChangeRequest", new Class<?>[]{EventSender.class,String.class,TSBString.class,TSBBoolean.class}));
        FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this,"onClientKexInitReceived", new Class<?>[]{EventSender.class,TElStringList.class}));

        // The session decides for itself when to end, through closeTunnel and the owner's
        // FCloseIfNoActiveTunnels. Client-side locking is turned off; this class wraps its
        // main-loop and public client calls in FCS instead.
        FClient.setCloseIfNoActiveTunnels(false);
        FClient.setThreadSafe(false);

        FSocket = new TElSocket();
        // Only the socket type and the owner's speed limits are set here. Address, proxy and
        // tunneling settings are applied later in connectViaSocket, just before connecting.
        FSocket.setSocketType(0);
        FSocket.setIncomingSpeedLimit(owner.getIncomingSpeedLimit());
        FSocket.setOutgoingSpeedLimit(owner.getOutgoingSpeedLimit());
        // Socket DNS callbacks go to the onDNS* handlers, which relay them to the owner under
        // FGuiCS.
        FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this,"onDNSKeyNeeded", new Class<?>[]{EventSender.class,String.class,short.class,byte.class,TElDNSPublicKeyRecord[].class,TSBBoolean.class}));
        FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this,"onDNSKeyValidate", new Class<?>[]{EventSender.class,TElDNSPublicKeyRecord.class,TSBBoolean.class}));
        FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this,"onDNSResolve", new Class<?>[]{EventSender.class,String.class,TElDNSResourceRecordSet.class,int.class,byte.class}));

        // The activity clock starts at construction, and execute never resets it. The first
        // keep-alive or inactivity check therefore counts from when the session object was built.
        FLastActivityTick = (int) SBUtils.getTickCount();
        FGuiCS = new TElCriticalSection();
        FCS = new TElCriticalSection();
        FConnListCS = new TElCriticalSection();
        FOwner = owner;
        FConnections = new ArrayList();

        FStates = new ArrayList();

        FStatesCS = new TElCriticalSection();
        FKbdIntName = "";
        FKbdIntInstruction = "";
        FFlushCachedData = true;
        FCloseCalled = false;
        FCloseWait = true;
        FShellTunnel = new TElShellSSHTunnel();
        FScheduledSpecialMessages = new ArrayList();
        // setupSSHClient needs both FOwner and FClient to exist. The initialize hook runs last, so
        // an override sees a fully configured client.
        setupSSHClient();
        initialize();
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Empties the special-message queue, then busy-waits with sleep(0) until every forwarded
     * connection has gone through removeConnectionFromList. finalizeSession runs before any member
     * is freed. Each freeAndNil call gets a one-element array so it can clear the slot, and the
     * field is then reassigned from that slot. The critical sections are freed after every object
     * that was used under them.
     */
    @Override
    public void Destroy()
    {
        this.clearScheduledSpecialMessages();
        while (FConnections.getCount() > 0)
           SBThreading.sleep(0);

        finalizeSession();

        Object[] ref;
        ref = new Object[]{FScheduledSpecialMessages};
        SBUtils.freeAndNil(ref);
        FScheduledSpecialMessages = (ArrayList) ref[0];
        ref = new Object[]{FConnections};
        SBUtils.freeAndNil(ref);
        FConnections = (ArrayList) ref[0];
        ref = new Object[]{FStates};
        SBUtils.freeAndNil(ref);
        FStates = (ArrayList) ref[0];
        ref = new Object[]{FStatesCS};
        SBUtils.freeAndNil(ref);
        FStatesCS = (TElCriticalSection) ref[0];
        ref = new Object[]{FTunnelList};
        SBUtils.freeAndNil(ref);
        FTunnelList = (TElSSHTunnelList) ref[0];
        ref = new Object[]{FClient};
        SBUtils.freeAndNil(ref);
        FClient = (TElSSHClient) ref[0];
        ref = new Object[]{FSocket};
        SBUtils.freeAndNil(ref);
        FSocket = (TElSocket) ref[0];
        ref = new Object[]{FShellTunnel};
        SBUtils.freeAndNil(ref);
        FShellTunnel = (TElShellSSHTunnel) ref[0];
        ref = new Object[]{FConnListCS};
        SBUtils.freeAndNil(ref);
        FConnListCS = (TElCriticalSection) ref[0];
        ref = new Object[]{FGuiCS};
        SBUtils.freeAndNil(ref);
        FGuiCS = (TElCriticalSection) ref[0];
        ref = new Object[]{FCS};
        SBUtils.freeAndNil(ref);
        FCS = (TElCriticalSection) ref[0];
        super.Destroy();
    }

    /**
     * Scans the states under FStatesCS and returns true at the first active one. The early return
     * inside try still releases the lock through finally. An empty list gives false.
     */
    public final boolean activeTunnelsExist()
    {
        boolean result;
        FStatesCS.acquire();
        try
        {
            result = false;
            int count;
            count = FStates.getCount();
            for (int i = 0, last = count - 1; i <= last; i++)
            { 

                if (((TElSSHTunnelState)FStates.getItem(i)).FActive)
                {
                   result = true;
                   return result;
                }
            }
        }
        finally
        {
            FStatesCS.release();
        }

        return result;
    }

    /**
     * Registers the connection and, when the owner's OnConnectionOpen is assigned, passes the
     * connection through FLastConn to doConnectionOpenSync. The owner's handler runs while
     * FConnListCS is still held, so the list stays locked during the notification.
     */
    public final void addConnectionToList(TElSSHForwardedConnection connection)
    {
        FConnListCS.acquire();
        try
        {
            FConnections.add(connection);
            if (FOwner.FOnConnectionOpen.method.method != null)
            {
                FGuiCS.acquire();
                try
                {
                    FLastConn = connection;

                    TThreadMethod m;
                    m = new TThreadMethod(this,"doConnectionOpenSync", new Class<?>[]{});
                    doSynchronize(m);
                }
                finally
                {
                    FGuiCS.release();
                }
            }
        }
        finally
        {
            FConnListCS.release();
        }
    }

    /**
     * The first step of execute. The owner's handler receives the live client and socket, but
     * connectViaSocket then overwrites every socket property it sets with the owner's values.
     */
    public void beforeConnecting()
    {
        if (FOwner != null && FOwner.FOnBeforeConnecting.method.method != null)
        {
            FGuiCS.acquire();
            try
            {

                TThreadMethod m;
                m = new TThreadMethod(this,"doBeforeConnecting", new Class<?>[]{});
                doSynchronize(m);
            }
            finally
            {
                FGuiCS.release();
            }
        }
    }

    /**
     * Frees every queued message and then empties the list, all under FCS. Destroy calls it, and
     * so does the main loop after each drain.
     */
    public final void clearScheduledSpecialMessages()
    {
        FCS.acquire();
        try
        {
            int lastIndex;
            lastIndex = FScheduledSpecialMessages.getCount() - 1;
            for (int i = 0, last = lastIndex; i <= last; i++)
                ((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(i)).Free();
            FScheduledSpecialMessages.clear();
        }
        finally
        {
            FCS.release();
        }
    }

    /**
     * Closes only the first connection of the shell tunnel. It does nothing when the shell channel
     * was never opened or has no connection.
     */
    public final void closeShellChannel()
    {
        if (FShellTunnel.getConnectionCount() > 0)
           FShellTunnel.getConnectionsIntPrp(0).close(false);
    }

    /**
     * Finds and removes the first matching state under FStatesCS, then closes it after releasing
     * the lock, so internalCloseTunnel never runs with FStatesCS held. The state's FFwdTunnel is
     * cleared before the state is freed. When no state matches, nothing happens.
     */
    public void closeTunnel(TElSSHForwardingTunnel tunnel)
    {
        TElSSHTunnelState state;
        FStatesCS.acquire();
        try
        {
            state = null;
            int stateIndex = -1;
            int lastIndex;
            lastIndex = FStates.getCount() - 1;
            for (int i = 0, last = lastIndex; i <= last; i++)
            { 

                if (((TElSSHTunnelState)FStates.getItem(i)).matches(tunnel))
                {
                   state = ((TElSSHTunnelState)FStates.getItem(i));
                   stateIndex = i;
                   break;
                }
            }
            if (stateIndex >= 0)
               FStates.removeAt(stateIndex);
        }
        finally
        {
            FStatesCS.release();
        }
        if (state != null)
        {
           internalCloseTunnel(state);
           state.FFwdTunnel = null;
           Object[] ref = {state};
           SBUtils.freeAndNil(ref);
           state = (TElSSHTunnelState) ref[0];
           // When the last active tunnel is gone and the owner asks to close in that case, setting
           // FError makes the main loop in execute exit.
           if (!activeTunnelsExist() && FOwner.FCloseIfNoActiveTunnels)
              FError = true;
        }
    }

    /**
     * Copies the owner's endpoint, DNS, SOCKS, web-tunneling and socket settings into FSocket, and
     * calls knockOpen with the address before connecting with the owner's socket timeout. A
     * non-zero result becomes an EElSSHForwardingError that carries the code. For example, ecode 5
     * gives "SSH connection error (5)".
     */
    public final void connectViaSocket()
    {
        FSocket.setAddress(FOwner.getAddress());
        FSocket.setPort(FOwner.getPort());
        FSocket.setUseIPv6(FOwner.getUseIPv6());
        FSocket.getDNS().assign(FOwner.getDNS());
        FSocket.setUseSocks(FOwner.getUseSocks());
        FSocket.setSocksAuthentication(FOwner.getSocksAuthentication());
        FSocket.setSocksPassword(FOwner.getSocksPassword());
        FSocket.setSocksUserCode(FOwner.getSocksUserCode());
        FSocket.setSocksPort(FOwner.getSocksPort());
        FSocket.setSocksResolveAddress(FOwner.getSocksResolveAddress());
        FSocket.setSocksServer(FOwner.getSocksServer());
        FSocket.setSocksPort(FOwner.getSocksPort());
        FSocket.setSocksVersion(FOwner.getSocksVersion());
        FSocket.setSocksUseIPv6(FOwner.getSocksUseIPv6());
        
        FSocket.setUseWebTunneling(FOwner.getUseWebTunneling());
        FSocket.setWebTunnelAddress(FOwner.getWebTunnelAddress());
        FSocket.setWebTunnelPort(FOwner.getWebTunnelPort());
        FSocket.setWebTunnelAuthentication(FOwner.getWebTunnelAuthentication());
        FSocket.setWebTunnelUserId(FOwner.getWebTunnelUserId());
        FSocket.setWebTunnelPassword(FOwner.getWebTunnelPassword());
        FSocket.getWebTunnelRequestHeaders().assign(FOwner.getWebTunnelRequestHeaders());
        
        FSocket.applySettings(FOwner.getSocketSettings());

        // Paired with the knockClose call in the cleanup of execute, which receives the same
        // socket address.
        FOwner.knockOpen(FSocket.getAddress());
        int ecode;
        ecode = FSocket.connect(FOwner.getSocketTimeout());
        if (ecode != 0)
           throw new EElSSHForwardingError(SBStrUtils.format("SSH connection error (%d)", new Object[]{Integer.valueOf(ecode)}));
    }

    /**
     * Called right after the handshake loop, before the success check. The owner therefore
     * receives the server key and server software name even when the session then fails. The
     * client's key is copied into the holder built around the owner's FServerKey.
     */
    public final void copyNegotiationInfo()
    {
        TSBObject k;
        k = new TSBObject();
        if (FOwner != null)
        {
           TSBObject.assign((Object)FOwner.FServerKey).fpcDeepCopy(k);
           FClient.getServerKey().copy(k);
           String s;
           s = FClient.getServerSoftwareName();
           FOwner.FServerSoftwareName = s;
        }
    }

    /**
     * Runs only after the handshake has succeeded. It copies the negotiated algorithm identifiers
     * for each direction and the protocol version into the owner's fields.
     */
    public final void copySessionInfo()
    {
        short c;
        if (FOwner != null)
        {
           c = FClient.getKexAlgorithm();
           FOwner.FKexAlgorithm = c;
           c = FClient.getCompressionAlgorithmClientToServer();
           FOwner.FCompressionAlgorithmCS = c;
           c = FClient.getCompressionAlgorithmServerToClient();
           FOwner.FCompressionAlgorithmSC = c;
           c = FClient.getEncryptionAlgorithmClientToServer();
           FOwner.FEncryptionAlgorithmCS = c;
           c = FClient.getEncryptionAlgorithmServerToClient();
           FOwner.FEncryptionAlgorithmSC = c;
           c = FClient.getMacAlgorithmClientToServer();
           FOwner.FMacAlgorithmCS = c;
           c = FClient.getMacAlgorithmServerToClient();
           FOwner.FMacAlgorithmSC = c;
           c = FClient.getPublicKeyAlgorithm();
           FOwner.FPublicKeyAlgorithm = c;
           c = FClient.getVersion();
           FOwner.FVersion = c;
        }
    }

    /**
     * This method and the other do* methods run inside doSynchronize and read only the FLast*
     * fields that the scheduling handler set. Calling one any other way sends whatever values the
     * last handler left behind.
     */
    public final void doAuthAttempt()
    {
        FOwner.FOnAuthenticationAttempt.invoke(FOwner, FLastInt, (app.crypto.support.DestructibleObject) FLastObj);
    }

    public final void doAuthFailed()
    {
        FOwner.FOnAuthenticationFailed.invoke(FOwner, FLastInt);
    }

    public final void doAuthKeyboard()
    {
        FOwner.FOnAuthenticationKeyboard.invoke(FOwner, FLastStrList1, FLastBits, FLastStrList2);
    }

    public final void doAuthStart()
    {
        FOwner.FOnAuthenticationStart.invoke(FOwner, FLastInt);
    }

    public final void doAuthSuccess()
    {
        FOwner.FOnAuthenticationSuccess.invoke(FOwner);
    }

    public final void doBanner()
    {
        FOwner.FOnBanner.invoke(FOwner, FLastBuf1, FLastBuf2);
    }

    /**
     * Hands the owner the live client and socket objects, not copies, before any connection
     * attempt.
     */
    public final void doBeforeConnecting()
    {
        FOwner.FOnBeforeConnecting.invoke(FOwner, FClient, FSocket);
    }

    public final void doCiphersNegotiated()
    {
        FOwner.FOnCiphersNegotiated.invoke(FOwner);
    }

    public final void doClose()
    {
        FOwner.FOnClose.invoke(FOwner);
    }

    public final void doConnectionChangeSync()
    {
        FOwner.FOnConnectionChange.invoke(FOwner, FLastConn);
    }

    public final void doConnectionCloseSync()
    {
        FOwner.FOnConnectionClose.invoke(FOwner, FLastConn);
    }

    /**
     * Passes this session as the sender, whereas the other do* methods pass FOwner.
     */
    public final void doConnectionError()
    {
        FOwner.FOnConnectionError.invoke(this, FLastConn, FLastInt);
    }

    public final void doConnectionOpenSync()
    {
        FOwner.FOnConnectionOpen.invoke(FOwner, FLastConn);
    }

    /**
     * Fires the owner's OnConnectionWork directly on the calling thread, without FGuiCS or the
     * FLast* fields. It is skipped when no handler is assigned.
     */
    public final void doConnectionWork(TElSSHForwardedConnection connection)
    {
        TSBSSHConnectionEvent e;
        e = FOwner.FOnConnectionWork;
        if (e.method.method != null)
           e.invoke(this, connection);
    }

    public final void doConnectionsRefreshSync()
    {
        FOwner.FOnConnectionsRefresh.invoke(FOwner);
    }

    public final void doDNSError()
    {
        FOwner.FOnDNSError.invoke(FOwner, FLastInt);
    }

    /**
     * Narrows the widened values back. For example, key tag 65535 stored in FLastInt becomes
     * (short)-1, and 253 in FLastInt2 becomes (byte)-3, which restores the original bits. The
     * record is wrapped in a one-element array so the owner can replace it.
     */
    public final void doDNSKeyNeeded()
    {
        TElDNSPublicKeyRecord[] records;
        TElDNSPublicKeyRecord record = (TElDNSPublicKeyRecord)FLastObj;
        FOwner.triggerDNSKeyNeeded(FLastStr1, (short)(FLastInt & 0xFFFF), (byte)(FLastInt2 & 0xFF), 
            records = new TElDNSPublicKeyRecord[]{record}, FLastBool);
        // Reads the slot back, so a record the owner substituted reaches onDNSKeyNeeded.
        FLastObj = records[0];
    }

    public final void doDNSKeyValidate()
    {
        FOwner.triggerDNSKeyValidate((TElDNSPublicKeyRecord)FLastObj, FLastBool);
    }

    public final void doDNSResolve()
    {
        FOwner.triggerDNSResolve(FLastStr1, (TElDNSResourceRecordSet)FLastObj, FLastInt, (byte)(FLastInt2 & 0xFF));
    }

    public final void doDebugData()
    {
        FOwner.FOnDebugData.invoke(FOwner, FLastBuf1);
    }

    public final void doError()
    {
        FOwner.triggerOnError(FLastInt, true, true);
    }

    public final void doKexInitReceived()
    {
        FOwner.FOnKexInitReceived.invoke(FOwner, FLastStrList1);
    }

    public final void doKeyValidate()
    {
        FOwner.FOnKeyValidate.invoke(FOwner, FLastKey, FLastBool);
    }

    public final void doOpen()
    {
        FOwner.FOnOpen.invoke(FOwner);
    }

    public final void doPasswordChangeRequest()
    {
        FOwner.FOnPasswordChangeRequest.invoke(FOwner, FLastStr1, FLastStr2, FLastBool);
    }

    public final void doPrivateKeyNeeded()
    {
        FOwner.FOnPrivateKeyNeeded.invoke(FOwner, FLastKey, FLastBool);
    }

    /**
     * Copies the method pointer and invokes the copy right away on the calling thread, unlike
     * mySynchronize, which goes through the thread's synchronize. Every caller in this class holds
     * FGuiCS around the call.
     */
    public final void doSynchronize(TThreadMethod method)
    {
        TThreadMethod m;
        m = new TThreadMethod();
        method.fpcDeepCopy(m);
        m.invoke();
    }

    public final void doTunnelCloseSync()
    {
        FOwner.FOnTunnelClose.invoke(FOwner, FLastFwdTunnel);
    }

    public final void doTunnelOpenSync()
    {
        FOwner.FOnTunnelOpen.invoke(FOwner, FLastFwdTunnel);
    }

    /**
     * Drives the whole session: pre-connect hook, socket connect, handshake loop, session setup
     * and then the main pump loop. Nested finally blocks then run, in order: the disconnect hooks,
     * client and socket shutdown, owner termination, and OnClose. The outer catch lets
     * defaultExceptionHandler decide whether an exception leaves the thread or is swallowed.
     */
    @Override
    public void execute()
    {
        int tickCount;
        try
        {
            try
            {
                beforeConnecting();
                // The flags are reset on each run, so state from an earlier run cannot end this
                // one early.
                FError = false;
                FNonFatalError = false;
                FChannelCount = 0;
                try
                {
                   connectViaSocket();
                }
                catch (EElDNSSECError e)
                {
                   // A DNSSEC failure is reported through the DNS error path rather than the
                   // generic client error, then rethrown so that the remaining steps are skipped.
                   onDNSError(e.getErrorCode());
                   doDNSError();
                   throw e;
                }
                catch (Exception e)
                {
                   // Any other connect failure is reported with one fixed code through
                   // onClientError, which sets FError only when an owner error handler is
                   // assigned. The exception is then rethrown.
                   onClientError(this, 24577);
                   throw e;
                }

                // Marks the start of the handshake for the FSessionTimeout check.
                tickCount = (int) SBUtils.getTickCount();
                FClient.open();

                if (FClient.getObfuscateHandshake())
                   FClient.dataAvailable();

                // Each pass waits up to the owner's socket timeout for incoming data. When
                // FSessionTimeout is zero, continue skips the timeout check. For example, with
                // FSessionTimeout 15000 and 15001 ms elapsed, compareUnsigned gives a positive
                // result and FError ends the loop.
                while (!FClient.getActive() && !FError && !getTerminated())
                {
                   if (FSocket.canReceive(FOwner.getSocketTimeout()))
                      FClient.dataAvailable();

                   if (FOwner.FSessionTimeout == 0)
                      continue;

                   // tick differences and periods are compared as unsigned values
                   if (Integer.compareUnsigned(SBUtils.tickDiff(tickCount, (int) SBUtils.getTickCount()), FOwner.FSessionTimeout) > 0)
                      FError = true;
                }
                copyNegotiationInfo();
                // Reached on timeout, client close, reported error or thread termination. The
                // thrown error is caught by the outer handler after the cleanup blocks have run.
                if (FError || !FClient.getActive())
                   throw new EElSSHForwardingError("SSH connection failed");

                copySessionInfo();
                if (FOwner.FEstablishShellChannel)
                   openShellChannel();

                try
                {
                    // The sessionConnected hook runs before the owner's OnOpen notification.
                    sessionConnected();
                    if (FOwner.FOnOpen.method.method != null)
                    {
                        FGuiCS.acquire();
                        try
                        {

                            TThreadMethod m;
                            m = new TThreadMethod(this,"doOpen", new Class<?>[]{});
                            doSynchronize(m);
                        }
                        finally
                        {
                            FGuiCS.release();
                        }
                    }
                    try
                    {
                        // Runs while the client is active, the socket reports state 4 and FError
                        // is clear, and it checks for termination on every pass. When idle, each
                        // pass waits up to 500 ms, so keep-alive, the special-message queue and
                        // inactivity are checked at roughly that interval.
                        while (FClient.getActive() && FSocket.getState() == 4 && !FError)
                        {

                           if (getTerminated())
                              break;
                           if (FSocket.canReceive(500))
                           {
                               FCS.acquire();
                               try
                               {
                                  FClient.dataAvailable();
                               }
                               finally
                               {
                                  FCS.release();
                               }
                           }
                           // For example, with a period of 30000 and 30001 ms since the last
                           // activity, compareUnsigned(30000, 30001) is negative, so an ignore
                           // message is sent under FCS. A period of zero disables keep-alive.
                           if (FOwner.FGlobalKeepAlivePeriod > 0)
                           {
                              tickCount = SBUtils.tickDiff(FLastActivityTick, (int) SBUtils.getTickCount());
                              if (Integer.compareUnsigned(FOwner.FGlobalKeepAlivePeriod, tickCount) < 0)
                              { 
                                  
                                  FCS.acquire();
                                  try
                                  {
                                     FClient.sendIgnore();
                                  }
                                  finally
                                  {
                                     FCS.release();
                                  }
                              }
                           }
                           // The count is read without the lock and the queue is drained under
                           // FCS. Only code 2 is acted on: it sends an ignore message with the
                           // stored data, and null data gives length 0. Other codes are dropped.
                           // The finally block clears the queue even when a send throws.
                           if (FScheduledSpecialMessages.getCount() > 0)
                           { 
                               
                               FCS.acquire();
                               try
                               {
                                   int lastIndex;
                                   lastIndex = FScheduledSpecialMessages.getCount() - 1;
                                   for (int i = 0, last = lastIndex; i <= last; i++)
                                   { 

                                      switch (((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(i)).FCode)
                                      {
                                          case 2: FClient.sendIgnore(((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(i)).FData, 0, ((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(i)).FData != null ? ((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(i)).FData.length : 0); break;
                                      }
                                   }
                               }
                               finally
                               {
                                   try
                                   {
                                       clearScheduledSpecialMessages();
                                   }
                                   finally
                                   {
                                       FCS.release();
                                   }
                               }
                           }
                           // Leaves the loop once nothing has been sent or received for longer
                           // than FInactivityPeriod. A value of zero disables this check.
                           if (FOwner.FInactivityPeriod > 0)
                           {
                               tickCount = SBUtils.tickDiff(FLastActivityTick, (int) SBUtils.getTickCount());
                               if (Integer.compareUnsigned(FOwner.FInactivityPeriod, tickCount) < 0)
                                  break;
                           }
                        }
                    }
                    finally
                    {
                        // These hooks run on every exit from the main loop, including exits by
                        // exception.
                        sessionDisconnected();
                        closeShellChannel();
                    }
                }
                finally
                {
                    // The client is closed only if it is still active. The socket close argument
                    // depends on FCloseCalled and FCloseWait, as described at those fields.
                    if (FClient.getActive())
                       FClient.close(true);
                    if (FCloseCalled && FSocket.getState() == 4)
                       FSocket.close(!FCloseWait);
                    else
                       FSocket.close(true);
                    FOwner.knockClose(FSocket.getAddress());
                    socketDisconnected();
                }
            }
            finally
            {
                // Runs on every exit path, including a failed connect, so the owner always learns
                // that the session ended. OnClose fires only when a handler is assigned.
                if (FOwner != null)
                {
                    FOwner.onSessionTerminate(this);
                    if (FOwner.FOnClose.method.method != null)
                    {
                        FGuiCS.acquire();
                        try
                        {

                            TThreadMethod m;
                            m = new TThreadMethod(this,"doClose", new Class<?>[]{});
                            doSynchronize(m);
                        }
                        finally
                        {
                            FGuiCS.release();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
           // A false result from defaultExceptionHandler swallows the exception, and the thread
           // ends without rethrowing it.
           if (SBBaseClasses.defaultExceptionHandler(e))
              throw e;
        }
    }

    /**
     * Called from Destroy once the connection list has drained and before any member is freed. It
     * does nothing here.
     */
    public void finalizeSession()
    {
    }

    public String getDestHost()
    {
        return FDestHost;
    }

    public int getDestPort()
    {
        return FDestPort;
    }

    public int getForwardedPort()
    {
        return FForwardedPort;
    }

    /**
     * Returns a deep copy, so changing the returned event does not change the stored one. The
     * other getOn* accessors work the same way.
     */
    public TSBSSHConnectionEvent getOnConnectionChange()
    {
        TSBSSHConnectionEvent result;
        result = new TSBSSHConnectionEvent();
        FOnConnectionChange.fpcDeepCopy(result);
        return result;
    }

    public TSBSSHConnectionEvent getOnConnectionOpen()
    {
        TSBSSHConnectionEvent result;
        result = new TSBSSHConnectionEvent();
        FOnConnectionOpen.fpcDeepCopy(result);
        return result;
    }

    public TSBSSHConnectionEvent getOnConnectionRemove()
    {
        TSBSSHConnectionEvent result;
        result = new TSBSSHConnectionEvent();
        FOnConnectionRemove.fpcDeepCopy(result);
        return result;
    }

    public TSSHReceiveEvent getOnReceive()
    {
        TSSHReceiveEvent result;
        result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public TSSHSendEvent getOnSend()
    {
        TSSHSendEvent result;
        result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public String getPassword()
    {
        return FPassword;
    }

    public String getUsername()
    {
        return FUsername;
    }

    /**
     * Called last in the owner constructor, after setupSSHClient. It does nothing here.
     */
    public void initialize()
    {
    }

    /**
     * Called by closeTunnel after the state has been removed and FStatesCS released. It does
     * nothing here.
     */
    public void internalCloseTunnel(TElSSHTunnelState state)
    {
    }

    /**
     * Copies the method pointer and hands the copy to the thread's inherited synchronize, instead
     * of invoking it directly as doSynchronize does.
     */
    public final void mySynchronize(TThreadMethod method)
    {
        TThreadMethod m;
        m = new TThreadMethod();
        method.fpcDeepCopy(m);
        synchronize(m);
    }

    /**
     * Shared handler pattern: skip the call when the owner event is unassigned, take FGuiCS, store
     * the arguments in FLast* fields, then run the do* method by name. Nothing is recorded when no
     * handler is assigned.
     */
    public final void onClientAuthAttempt(EventSender sender, int authType, EventSender authParam)
    {
        if (FOwner.FOnAuthenticationAttempt.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastInt = authType;
               FLastObj = authParam;
               doSynchronize(new TThreadMethod(this,"doAuthAttempt", new Class<?>[]{}));
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    public final void onClientAuthFailed(EventSender sender, int authType)
    {
        if (FOwner.FOnAuthenticationFailed.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastInt = authType;
               doSynchronize(new TThreadMethod(this,"doAuthFailed", new Class<?>[]{}));
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * The echo flags are copied into a new array before the handler check, and a null echo gives
     * an empty array. The prompts and responses lists are passed as the same objects, so the
     * client reads back whatever responses the owner's handler fills in.
     */
    public final void onClientAuthKeyboard(EventSender sender, TElStringList prompts, boolean [] echo, TElStringList responses)
    {
        boolean [] bits;
        bits = new boolean[echo != null ? echo.length : 0];
        ArrayHelper.copyArray(echo, bits);
        if (FOwner.FOnAuthenticationKeyboard.method.method != null)
        {
            FKbdIntName = FClient.getKbdIntName();
            FKbdIntInstruction = FClient.getKbdIntInstruction();

            FGuiCS.acquire();
            try
            {
               FLastStrList1 = prompts;
               FLastStrList2 = responses;
               FLastBits = bits;

               TThreadMethod m;
               m = new TThreadMethod(this,"doAuthKeyboard", new Class<?>[]{});
               doSynchronize(m);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    public final void onClientAuthStart(EventSender sender, int authType)
    {
        if (FOwner.FOnAuthenticationStart.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastInt = authType;
               doSynchronize(new TThreadMethod(this,"doAuthStart", new Class<?>[]{}));
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    public final void onClientAuthSuccess(EventSender sender)
    {
        if (FOwner.FOnAuthenticationSuccess.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               doSynchronize(new TThreadMethod(this,"doAuthSuccess", new Class<?>[]{}));
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * The text and language buffers are cloned, so the owner receives its own copies rather than
     * the client's arrays.
     */
    public final void onClientBanner(EventSender sender, byte [] text, byte [] language)
    {
        if (FOwner.FOnBanner.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastBuf1 = SBUtils.cloneArray(text);
               FLastBuf2 = SBUtils.cloneArray(language);
               doSynchronize(new TThreadMethod(this,"doBanner", new Class<?>[]{}));
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    public final void onClientCiphersNegotiated(EventSender sender)
    {
        if (FOwner.FOnCiphersNegotiated.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
                doSynchronize(new TThreadMethod(this,"doCiphersNegotiated", new Class<?>[]{}));
            }
            finally
            {
                FGuiCS.release();
            }
        }
    }

    /**
     * Any client-side close ends both loops in execute through FError.
     */
    public final void onClientClose(EventSender sender)
    {
        FError = true;
    }

    public final void onClientDebugData(EventSender sender, byte [] data)
    {
        if (FOwner.FOnDebugData.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
                FLastBuf1 = SBUtils.cloneArray(data);
                doSynchronize(new TThreadMethod(this,"doDebugData", new Class<?>[]{}));
            }
            finally
            {
                FGuiCS.release();
            }
        }
    }

    /**
     * FError is set only when an owner error handler is assigned, and only after that handler
     * returns.
     */
    public final void onClientError(EventSender sender, int errorCode)
    {
        if (FOwner.onErrorAssigned())
        { 
            
            FGuiCS.acquire();
            try
            {
               FLastInt = errorCode;
               TThreadMethod m;
               m = new TThreadMethod(this,"doError", new Class<?>[]{});
               doSynchronize(m);
            }
            finally
            {
               FGuiCS.release();
            }
            FError = true;
        }
    }

    public final void onClientKexInitReceived(EventSender sender, TElStringList list)
    {
        if (FOwner.FOnKexInitReceived.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastStrList1 = list;
               doSynchronize(new TThreadMethod(this,"doKexInitReceived", new Class<?>[]{}));
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * Records the server software name before validation, so the owner sees it even without a key
     * handler. The validate flag is copied in before the handler and back out after it, which
     * returns the owner's decision to the client. With no handler, validate stays unchanged.
     */
    public final void onClientKeyValidate(EventSender sender, TElSSHKey key, TSBBoolean validate)
    {
        if (FOwner != null)
        {
            String s;
            s = FClient.getServerSoftwareName();
            FOwner.FServerSoftwareName = s;
        }
        if (FOwner.FOnKeyValidate.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastKey = key;
               validate.fpcDeepCopy(FLastBool);
               doSynchronize(new TThreadMethod(this,"doKeyValidate", new Class<?>[]{}));
               FLastBool.fpcDeepCopy(validate);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * Same path as onClientError, but it sets FNonFatalError instead, so the session keeps
     * running.
     */
    public final void onClientNonFatalError(EventSender sender, int errorCode)
    {
        if (FOwner.onErrorAssigned())
        { 
            
            FGuiCS.acquire();
            try
            {
               FLastInt = errorCode;
               TThreadMethod m;
               m = new TThreadMethod(this,"doError", new Class<?>[]{});
               doSynchronize(m);
            }
            finally
            {
               FGuiCS.release();
            }
            FNonFatalError = true;
        }
    }

    /**
     * The new password and the cancel flag are copied into holders before the handler and back out
     * after it. This is how the owner's answer reaches the client.
     */
    public final void onClientPasswordChangeRequest(EventSender sender, String prompt, TSBString newPassword, TSBBoolean cancel)
    {
        if (FOwner.FOnPasswordChangeRequest.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastStr1 = prompt;
               newPassword.fpcDeepCopy(FLastStr2);
               cancel.fpcDeepCopy(FLastBool);
               doSynchronize(new TThreadMethod(this,"doPasswordChangeRequest", new Class<?>[]{}));
               FLastStr2.fpcDeepCopy(newPassword);
               FLastBool.fpcDeepCopy(cancel);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * The skip flag travels to the owner and back through FLastBool. The key object is passed as
     * is, so the handler can fill it in.
     */
    public final void onClientPrivateKeyNeeded(EventSender sender, TElSSHKey key, TSBBoolean skip)
    {
        if (FOwner.FOnPrivateKeyNeeded.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
               FLastKey = key;
               skip.fpcDeepCopy(FLastBool);
               doSynchronize(new TThreadMethod(this,"doPrivateKeyNeeded", new Class<?>[]{}));
               FLastBool.fpcDeepCopy(skip);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * written is reset to 0 first. A non-zero socket result sets FError, and so does a zero-byte
     * read. The activity tick is refreshed after any receive that returns zero, even when no bytes
     * arrived. An exception either propagates, as defaultExceptionHandler decides, or sets FError.
     */
    public final void onClientReceive(EventSender sender, byte [] buffer, int maxSize, TSBInteger written)
    {
        TSBInteger.assign(0).fpcDeepCopy(written);
        try
        {
            if (FSocket.receive(buffer, maxSize, written) != 0)
               FError = true;
            else
            {
                if (TSBInteger.equal(written, 0))
                {
                    FError = true;
                }
                FLastActivityTick =  (int) SBUtils.getTickCount();
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            else
                FError = true;
        }
    }

    /**
     * Sends only while the socket reports state 4; otherwise the buffer is discarded. The loop
     * waits up to 200 ms per readiness check and retries with sleep(0) until the socket can send.
     * For example, a 100-byte buffer with 60 bytes sent leaves offset 60 and length 40 for the
     * next send. A send of 0 bytes sets FError and stops the loop.
     */
    public final void onClientSend(EventSender sender, byte [] buffer)
    {
        int sent;
        try
        {
            if (FSocket.getState() == 4)
            {
               int length;
               if (buffer != null)
                  length = buffer.length;
               else
                  length = 0;
               sent = 0;
               int offset = 0;
               while (length > 0)
               {
                  if (!FSocket.canSend(200))
                  {
                     SBThreading.sleep(0);
                     continue;
                  }
                  int[] sentRef = {sent};
                  FSocket.send(buffer, offset, length, sentRef);
                  sent = sentRef[0];
                  if (sent == 0)
                  {
                     FError = true;
                     break;
                  }
                  offset = offset + sent;
                  length -= sent;
               }
               FLastActivityTick =  (int) SBUtils.getTickCount();
            }
        }
        catch (Exception e)
        {
           if (SBBaseClasses.defaultExceptionHandler(e))
              throw e;
           else
              FError = true;
        }
    }

    /**
     * Checks the owner's event through its getter. The connection and error code travel in
     * FLastConn and FLastInt.
     */
    public final void onConnectionError(TElSSHForwardedConnection connection, int errorCode)
    {
        if (FOwner.getOnConnectionError().method.method != null)
        {
            FGuiCS.acquire();
            try
            {
                FLastConn = connection;
                FLastInt = errorCode;
                TThreadMethod m;
                m = new TThreadMethod(this,"doConnectionError", new Class<?>[]{});
                doSynchronize(m);
            }
            finally
            {
                FGuiCS.release();
            }
        }
    }

    /**
     * When the owner's DNS error event is assigned, the code is stored in FLastInt under FGuiCS.
     * The connect path in execute then calls doDNSError, which reads that value.
     */
    public final void onDNSError(int errorCode)
    {
        if (FOwner.FOnDNSError.method.method != null)
        {
            FGuiCS.acquire();
            try
            {
                FLastInt = errorCode;

                TThreadMethod m;
                m = new TThreadMethod(this,"", new Class<?>[]{});
                doSynchronize(m);
            }
            finally
            {
                FGuiCS.release();
            }
        }
    }

    /**
     * Widens the signed values so they keep their unsigned meaning. For example, key tag (short)-1
     * becomes 65535 and algorithm (byte)-3 becomes 253. records must have at least one slot. Its
     * first element and the trusted flag are copied back after the owner's handler runs.
     */
    public final void onDNSKeyNeeded(EventSender sender, String domain, short keyTag, byte algorithm, TElDNSPublicKeyRecord [] records, TSBBoolean trusted)
    {
        int tc, ta;
        tc = keyTag & 0xFFFF;
        ta = algorithm & 0xFF;
        if (FOwner.onDNSKeyNeededAssigned())
        {
            FGuiCS.acquire();
            try
            {
               FLastStr1 = domain;
               FLastInt = tc;
               FLastInt2 = ta;
               FLastObj = records[0];
               trusted.fpcDeepCopy(FLastBool);
               doSynchronize(new TThreadMethod(this,"doDNSKeyNeeded", new Class<?>[]{}));
               records[0] = (TElDNSPublicKeyRecord)FLastObj;
               FLastBool.fpcDeepCopy(trusted);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * The valid flag is copied into FLastBool before the owner's handler and back out after it, so
     * the owner's verdict reaches the socket.
     */
    public final void onDNSKeyValidate(EventSender sender, TElDNSPublicKeyRecord key, TSBBoolean valid)
    {
        if (FOwner.onDNSKeyValidateAssigned())
        {
            FGuiCS.acquire();
            try
            {
               FLastObj = key;
               valid.fpcDeepCopy(FLastBool);

               TThreadMethod m;
               m = new TThreadMethod(this,"doDNSKeyValidate", new Class<?>[]{});
               doSynchronize(m);
               FLastBool.fpcDeepCopy(valid);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * The security byte is widened with & 0xFF before it is stored, so a negative byte is kept as
     * a value from 0 to 255.
     */
    public final void onDNSResolve(EventSender sender, String host, TElDNSResourceRecordSet response, int resultCode, byte security)
    {
        int i;
        i = security & 0xFF;
        if (FOwner.onDNSResolveAssigned())
        {
            FGuiCS.acquire();
            try
            {
               FLastStr1 = host;
               FLastObj = response;
               FLastInt = resultCode;
               FLastInt2 = i;

               TThreadMethod m;
               m = new TThreadMethod(this,"", new Class<?>[]{});
               doSynchronize(m);
            }
            finally
            {
               FGuiCS.release();
            }
        }
    }

    /**
     * Bound to the shell tunnel in openShellChannel; it does nothing here. The same holds for the
     * shell tunnel's error and open handlers below.
     */
    public final void onShellTunnelClose(EventSender sender, TElSSHTunnelConnection connection)
    {
    }

    public final void onShellTunnelError(EventSender sender, int errorCode, EventSender data)
    {
    }

    public final void onShellTunnelOpen(EventSender sender, TElSSHTunnelConnection connection)
    {
    }

    /**
     * Attaches the shell tunnel to the same tunnel list the client uses, binds its events to this
     * session's shell handlers, and opens it with no data argument.
     */
    public final void openShellChannel()
    {
        FShellTunnel.setTunnelList(FTunnelList);
        FShellTunnel.setOnOpen(new TTunnelEvent(this,"onShellTunnelOpen", new Class<?>[]{EventSender.class,TElSSHTunnelConnection.class}));
        FShellTunnel.setOnClose(new TTunnelEvent(this,"onShellTunnelClose", new Class<?>[]{EventSender.class,TElSSHTunnelConnection.class}));
        FShellTunnel.setOnError(new TTunnelErrorEvent(this,"onShellTunnelError", new Class<?>[]{EventSender.class,int.class,EventSender.class}));
        FShellTunnel.open(null);
    }

    /**
     * Does nothing here.
     */
    public void openTunnel(TElSSHForwardingTunnel tunnel)
    {
    }

    /**
     * Notifies the owner's OnConnectionChange through FLastConn, only when a handler is assigned.
     */
    public final void refreshConnection(TElSSHForwardedConnection connection)
    {
        if (FOwner.FOnConnectionChange.method.method != null)
        {
           FGuiCS.acquire();
           try
           {
              FLastConn = connection;
              doSynchronize(new TThreadMethod(this,"doConnectionChangeSync", new Class<?>[]{}));
           }
           finally
           {
              FGuiCS.release();
           }
        }
    }

    public final void refreshConnectionList()
    {
    }

    /**
     * The owner hears about the closing connection while it is still in the list, and only then is
     * it removed. That removal is what lets the wait loop in Destroy finish.
     */
    public final void removeConnectionFromList(TElSSHForwardedConnection connection)
    {
        FConnListCS.acquire();
        try
        {
            if (FOwner.FOnConnectionClose.method.method != null)
            { 
                
                FGuiCS.acquire();
                try
                {
                    FLastConn = connection;
                    TThreadMethod m;
                    m = new TThreadMethod(this,"doConnectionCloseSync", new Class<?>[]{});
                    doSynchronize(m);
                }
                finally
                {
                    FGuiCS.release();
                }
            }
            FConnections.remove(connection);
        }
        finally
        {
            FConnListCS.release();
        }
    }

    /**
     * Runs under FCS so the renegotiation cannot overlap with the main loop's dataAvailable or
     * keep-alive calls.
     */
    public final void renegotiateCiphers()
    {
        FCS.acquire();
        try
        {
           FClient.renegotiateCiphers();
        }
        finally
        {
           FCS.release();
        }
    }

    /**
     * Queues the message under FCS. The main loop sends it on its next pass, and only code 2 is
     * transmitted. The data, offset and size go to the message constructor.
     */
    public final void scheduleSpecialMessage(int code, byte [] data, int offset, int size)
    {
        FCS.acquire();
        try
        {
            FScheduledSpecialMessages.add(new TElSSHScheduledSpecialMessage(code, data, offset, size));
        }
        finally
        {
            FCS.release();
        }
    }

    public void sessionConnected()
    {
    }

    public void sessionDisconnected()
    {
    }

    /**
     * Goes straight to the client, so it overrides the attempt count that setupSSHClient copied
     * from the owner.
     */
    public final void setAuthAttempts(int attempts)
    {
        FClient.setAuthAttempts(attempts);
    }

    public void setDestHost(String host)
    {
        FDestHost = host;
    }

    public void setDestPort(int port)
    {
        FDestPort = port;
    }

    public void setForwardedPort(int port)
    {
        FForwardedPort = port;
    }

    public void setOnConnectionChange(TSBSSHConnectionEvent event)
    {
        event.fpcDeepCopy(FOnConnectionChange);
    }

    public void setOnConnectionOpen(TSBSSHConnectionEvent event)
    {
        event.fpcDeepCopy(FOnConnectionOpen);
    }

    public void setOnConnectionRemove(TSBSSHConnectionEvent event)
    {
        event.fpcDeepCopy(FOnConnectionRemove);
    }

    public void setOnReceive(TSSHReceiveEvent event)
    {
        event.fpcDeepCopy(FOnReceive);
    }

    public void setOnSend(TSSHSendEvent event)
    {
        event.fpcDeepCopy(FOnSend);
    }

    /**
     * Goes straight to the client and leaves FPassword unchanged. setUsername below treats
     * FUsername the same way.
     */
    public final void setPassword(String password)
    {
        FClient.setPassword(password);
    }

    public final void setUsername(String username)
    {
        FClient.setUserName(username);
    }

    /**
     * Each loop copies the enable flag and the priority for every index of one algorithm family
     * from the owner to the client. The ranges are 0..36 for encryption (37 entries), 0..2 for
     * compression, 0..40 for public key, 0..28 for key exchange and 0..20 for MAC.
     */
    public final void setupSSHClient()
    { 
        for (int n = 0; n < 36 + 1; n++)
        { 
            
            FClient.setEncryptionAlgorithm((short)n, FOwner.getEncryptionAlgorithm((short)n));
            FClient.setEncryptionAlgorithmPriorities((short)n, FOwner.getEncryptionAlgorithmPriority((short)n));
        }
        for (int n = 0; n < 2 + 1; n++)
        { 
            
            FClient.setCompressionAlgorithm((short)n, FOwner.getCompressionAlgorithm((short)n));
            FClient.setCompressionAlgorithmPriorities((short)n, FOwner.getCompressionAlgorithmPriority((short)n));
        }
        for (int n = 0; n < 40 + 1; n++)
        { 
            
            FClient.setPublicKeyAlgorithm((short)n, FOwner.getPublicKeyAlgorithm((short)n));
            FClient.setPublicKeyAlgorithmPriorities((short)n, FOwner.getPublicKeyAlgorithmPriority((short)n));
        }
        for (int n = 0; n < 28 + 1; n++)
        { 
            
            FClient.setKexAlgorithm((short)n, FOwner.getKexAlgorithm((short)n));
            FClient.setKexAlgorithmPriorities((short)n, FOwner.getKexAlgorithmPriority((short)n));
        }
        for (int n = 0; n < 20 + 1; n++)
        { 
            
            FClient.setMACAlgorithm((short)n, FOwner.getMACAlgorithm((short)n));
            FClient.setMacAlgorithmPriorities((short)n, FOwner.getMACAlgorithmPriority((short)n));
        }
        FClient.setKeyStorage(FOwner.getKeyStorage());
        FClient.setAuthenticationTypes(FOwner.getAuthenticationTypes());
        FClient.setVersions(FOwner.getVersions());
        FClient.setClientUserName(FOwner.getClientUsername());
        FClient.setClientHostName(FOwner.getClientHostname());
        FClient.setUserName(FOwner.getUsername());
        FClient.setPassword(FOwner.getPassword());
        FClient.setSoftwareName(FOwner.getSoftwareName());
        FClient.setForceCompression(FOwner.getForceCompression());
        FClient.setCompressionLevel(FOwner.getCompressionLevel());
        FClient.setAutoAdjustCiphers(FOwner.getAutoAdjustCiphers());
        FClient.setCloseIfNoActiveTunnels(false);
        FClient.setUseUTF8(FOwner.getUseUTF8());
        FClient.setRequestPasswordChange(FOwner.getRequestPasswordChange());
        FClient.setAuthAttempts(FOwner.getAuthAttempts());
        FClient.setSSHAuthOrder(FOwner.FSSHAuthOrder);
        FClient.setTrustedKeys(FOwner.FTrustedKeys);
        FClient.setCryptoProviderManager(FOwner.FCryptoProviderManager);
        FClient.setDefaultWindowSize(FOwner.FDefaultWindowSize);
        FClient.setMinWindowSize(FOwner.FMinWindowSize);
        FClient.setMaxSSHPacketSize(FOwner.FMaxSSHPacketSize);
        FClient.setCertAuthMode(FOwner.FCertAuthMode);
        FClient.setObfuscateHandshake(FOwner.getObfuscateHandshake());
        FClient.setObfuscationPassword(FOwner.getObfuscationPassword());

        // Walks the four authTypeConsts entries and copies the owner's priority for each
        // authentication type.
        for (int n = 0; n < 3 + 1; n++)
            FClient.setAuthTypePriorities(authTypeConsts[n], FOwner.getAuthTypePrioritiesInt(authTypeConsts[n]));
    }

    /**
     * Called from execute after the client and socket are closed and knockClose has run. It does
     * nothing here.
     */
    public void socketDisconnected()
    {
    }

    // rethrows checked exceptions (e.g. from Class.forName) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

} // class TElSSHForwardingSession
