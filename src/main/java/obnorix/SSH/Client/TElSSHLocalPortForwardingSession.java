/*
 * Runs the client side of local port forwarding: when the session connects, each tunnel marked for
 * auto-open gets a local tunnel state. That state's open, close and error events are wired back to
 * this session, and a listening thread is started; the caller waits until the thread listens,
 * fails or times out. Each accepted socket becomes a forwarded connection that copies the tunnel's
 * addresses and buffer settings, is registered and started, and, unless dynamic forwarding is
 * used, is opened over the SSH tunnel while FCS is held. Events for the owner pass through shared
 * FLast* fields while FGuiCS is held and run through doSynchronize, so results are read back from
 * those fields once the call returns. On disconnect every connection is told to terminate, and
 * every tunnel state is closed, freed and removed.
 */
package obnorix.SSH.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TThreadMethod;
import obnorix.SSH.TElLocalPortForwardSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

public class TElSSHLocalPortForwardingSession extends TElSSHForwardingSession {
    /**
     * Carry the SOCKS auth-method choice between doConnectionSocksAuthMethodChoose and its Sync
     * method; they only hold meaningful values while FGuiCS is held around that pair.
     */
    int FLastAuthMethod;
    int[] FLastAuthMethods;

    public TElSSHLocalPortForwardingSession(TElSSHCustomForwarding AOwner) {
        super(AOwner);
    }

    /**
     * Called for each accepted client socket; Sender must be a TElSSHLPFListeningThread whose
     * FState is a TElSSHLocalTunnelState, or the casts below throw.
     */
    public final void onServerThreadAccept(DestructibleObject Sender, TElSocket Accepted) {
        TElSSHLPFListeningThread T = null;
        TElSSHLocalTunnelState s;
        TElSSHForwardingTunnel ft = null;
        TElLocalPortForwardSSHTunnel lt = null;
        TElSSHForwardedConnection conn = new TElSSHForwardedConnection(this);
        conn.setFreeOnTerminate(true);
        conn.setAutoAdjustPriority(FOwner.FAutoAdjustPriority);
        conn.setKeepAlivePeriod(FOwner.getKeepAlivePeriod());
        conn.setSocket(Accepted);
        Accepted.setUseIPv6(FOwner.getUseIPv6());
        T = (TElSSHLPFListeningThread) (Sender);
        s = (TElSSHLocalTunnelState) (T.FState);
        ft = s.FFwdTunnel;
        conn.FTunnel = ft;
        // A nonzero per-tunnel keep-alive period replaces the owner's period set above; zero keeps
        // the owner's value.
        if (ft != null && ft.getKeepAlivePeriod() != 0)
            conn.setKeepAlivePeriod(conn.FTunnel.getKeepAlivePeriod());

        if (s.FFwdTunnel != null) {
            conn.setMaxCacheSize(s.FFwdTunnel.getMaxCacheSize());
            conn.setSocketReadBufSize(s.FFwdTunnel.getSocketReadBufSize());
            conn.setSocketWriteBufSize(s.FFwdTunnel.getSocketWriteBufSize());
        }

        lt = s.FTunnel;
        conn.FForwardedHost = s.FForwardedHost;
        conn.FForwardedPort = s.FForwardedPort;
        conn.FDestHost = s.FDestHost;
        conn.FDestPort = s.FDestPort;
        conn.FBoundPort = T.FBoundPort;
        conn.FForwardedUsingIPv6 = T.FUsingIPv6;
        conn.FUseDynamicForwarding = s.FFwdTunnel.FUseDynamicForwarding;
        // The resolve flag is deep-copied into the connection's own TSBBoolean, so later changes
        // on the tunnel do not affect this connection.
        TSBBoolean.assign(s.FFwdTunnel.FResolveDynamicForwardingAddresses).fpcDeepCopy(conn.FResolveDynamicForwardingAddresses);
        conn.FDynForwardingTunnel = lt;

        // The connection is listed and started before the tunnel is opened, so sessionDisconnected
        // can reach it even if the open below fails.
        addConnectionToList(conn);
        conn.resume();

        // With dynamic forwarding no tunnel is opened here; the connection instead holds lt as
        // FDynForwardingTunnel.
        if (!conn.FUseDynamicForwarding) {
            FCS.acquire();
            try {
                //locked!!!
                if (!((TElSSHLocalPortForwarding) FOwner).getReportRealClientLocationToServer()) {
                    lt.open(conn);
                }
                else {
                    lt.open(conn, Accepted.getAddress(), Accepted.getPort());
                }
            } finally {
                FCS.release();
            }
        }

    }

    /**
     * Runs once the listening thread is bound: passes the bound port to the forwarding tunnel's
     * opened notification and records whether the listener uses IPv6.
     */
    public final void onServerThreadListeningStarted(DestructibleObject Sender) {
        TElSSHLPFListeningThread T = null;
        TElSSHTunnelState s = null;
        T = (TElSSHLPFListeningThread) (Sender);
        s = (TElSSHLocalTunnelState) (T.FState);
        if (s != null) {
            if (s.FFwdTunnel != null) {
                s.FFwdTunnel.doTunnelOpened(T.FBoundPort);
                s.FFwdTunnel.FUsingIPv6 = T.FUsingIPv6;            
            }
        }
    }

    /**
     * The FActive check makes the close notifications fire at most once per activation; the
     * finally clears s.FThread, which stopListeningThread polls, so that wait ends even if a
     * handler throws.
     */
    public final void onServerThreadTerminate(DestructibleObject Sender) {
        TElSSHLPFListeningThread T = null;
        TElSSHLocalTunnelState s = null;
        T = (TElSSHLPFListeningThread) (Sender);
        s = (TElSSHLocalTunnelState) (T.FState);
        try {
            if (s.FActive) {
                s.FActive = false;

                if (FOwner != null && FOwner.FOnTunnelClose.method.method != null) {
                    FGuiCS.acquire();
                    try {
                        // locked!!!
                        FLastFwdTunnel = s.FFwdTunnel;
                        // FLastFwdTunnel is the hand-off to doTunnelCloseSync, so FGuiCS is held
                        // across both the assignment and doSynchronize to keep another thread from
                        // overwriting it.
                        doSynchronize(new TThreadMethod(this, "doTunnelCloseSync", new Class[0]));
                    } finally {
                        FGuiCS.release();
                    }
                }

                if (s.FFwdTunnel != null)
                    s.FFwdTunnel.doTunnelClosed();
            }
        } finally {
            s.FThread = null;
        }
    }

    /**
     * The forwarded connection is detached from the tunnel connection before closing, so a
     * repeated close event finds null data and does nothing.
     */
    public final void onTunnelClose(DestructibleObject Sender, TElSSHTunnelConnection Conn) {
        TElSSHForwardedConnection conn = (TElSSHForwardedConnection) (Conn.getData());
        if (conn != null) {
            Conn.setData(null);
            conn.connClosed();
        }
    }

    /**
     * Here Data is the forwarded connection itself; the error code is reported before the
     * connection is closed.
     */
    public final void onTunnelError(DestructibleObject Sender, int ErrorCode, DestructibleObject Data) {
        TElSSHForwardedConnection conn = (TElSSHForwardedConnection) (Data);
        if (conn != null) {
            onConnectionError(conn, ErrorCode);
            conn.connClosed();
        }
    }

    /**
     * Links the forwarded connection to its SSH tunnel connection, then tells the owner's
     * intercept, if one is set, that the channel opened.
     */
    public final void onTunnelOpen(DestructibleObject Sender, TElSSHTunnelConnection Conn) throws ClassNotFoundException {
        TElSSHForwardedConnection conn = (TElSSHForwardedConnection) (Conn.getData());
        conn.setConnection(Conn);
        if (FOwner != null && FOwner.FIntercept != null)
            FOwner.FIntercept.channelOpen((TElSSHForwardedConnection) (Conn.getData()));
    }

    @Override
    public void initialize() {
    }

    @Override
    public void beforeConnecting() {
        super.beforeConnecting();
    }

    @Override
    public void sessionConnected() {

        int i;
        TElSSHForwardingTunnel t = null;
        // Only tunnels with AutoOpen set are opened on connect; the others stay closed until
        // openTunnel is called for them.
        for (i = 0; i < FOwner.getTunnelCount(); i++) {
            if (FOwner.getTunnels(i).getAutoOpen()) {
                t = FOwner.getTunnels(i);
                openTunnel(t);
            }
        }
    }

    @Override
    public void sessionDisconnected() {
        TElSSHTunnelState t = null;

        // Connections are told to terminate first, each passed FFlushCachedData, before the tunnel
        // states behind them are closed.
        FConnListCS.acquire();
        try {
            int i;
            TElSSHForwardedConnection conn = null;
            for (i = 0; i <= FConnections.getCount() - 1; i++) {
                conn = (TElSSHForwardedConnection) (FConnections.getItem(i));
                conn.startTermination(FFlushCachedData);
            }
            ;
        } finally {
            FConnListCS.release();
        }

        // Each state is closed (listener stopped, tunnel connections closed) and then freed;
        // FStates is cleared only after the loop so indexes stay stable during it.
        FStatesCS.acquire();
        try {
            int i;
            t = null;
            for (i = 0; i <= FStates.getCount() - 1; i++) {
                t = (TElSSHTunnelState) (FStates.getItem(i));
                internalCloseTunnel(t);
                // freeAndNil works on an array slot, so the state is wrapped in a one-element
                // array and the cleared slot is read back.
                Object[] os = {t};
                SBUtils.freeAndNil(os);
                t = (TElSSHTunnelState) os[0];
            }
            ;
            FStates.clear();
        } finally {
            FStatesCS.release();
        }
    }

    @Override
    public void socketDisconnected() {
    }

    @Override
    public void openTunnel(TElSSHForwardingTunnel tunnel) {
        // The state is added to FStates before its listener starts, so it is still closed on
        // disconnect if starting fails; FActive becomes true only if startListeningThread returns
        // normally.
        TElSSHLocalTunnelState state = null;
        state = new TElSSHLocalTunnelState(tunnel);

        state.FTunnel.setTunnelList(FTunnelList);
        state.FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[] {DestructibleObject.class, TElSSHTunnelConnection.class}));
        state.FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[] {DestructibleObject.class, TElSSHTunnelConnection.class}));
        state.FTunnel.setOnError(new TTunnelErrorEvent(this, "onTunnelError", new Class[] {DestructibleObject.class, int.class, DestructibleObject.class}));
        state.import_(tunnel);

        FStatesCS.acquire();
        try {
            FStates.add(state);
        } finally {
            FStatesCS.release();
        }
        try {
            startListeningThread(state);
            state.FActive = true;
        } catch (Exception e) {
            // If the default handler asks for a rethrow the exception propagates; otherwise it is
            // reported as non-fatal and both non-fatal fields are reset so the next wait starts
            // clean.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            onClientNonFatalError(this, FLastNonFatalError);            
            FNonFatalError = false;
            FLastNonFatalError = 0;
        }
    }

    @Override
    public void finalizeSession() {
    }

    @Override
    public void internalCloseTunnel(TElSSHTunnelState state) {
        // Stops the listener first so no new connections arrive, then closes each of the tunnel's
        // connections with close(false) while FCS is held.
        TElSSHLocalTunnelState s = null;
        int i;

        s = (TElSSHLocalTunnelState) (state);

        if (s.FThread != null)
            stopListeningThread(s);

        FCS.acquire();
        try {
            //locked
            for (i = 0; i <= s.FTunnel.getConnectionCount() - 1; i++) {
                s.FTunnel.getConnectionsIntPrp(i).close(false);
            }
            ;
        } finally {
            FCS.release();
        }
    }

    /**
     * Polls every 10 ms until the thread reports listening, FError or FNonFatalError is set, or,
     * when Timeout > 0, Timeout ms pass; with a Timeout of 5000 that is roughly 500 polls before
     * the thread is stopped.
     */
    public final void startListeningThread(TElSSHLocalTunnelState state) {
        TElSSHLPFListeningThread T = null;

        int StartTime = 0;
        int Timeout = 0;

        T = new TElSSHLPFListeningThread(this, state.FForwardedHost, state.FForwardedPort, state.FForwardedUseIPv6);
        T.setOnAccept(new TSBSSHLPFAcceptEvent(this, "onServerThreadAccept", new Class[] {DestructibleObject.class, TElSocket.class}));
        T.setOnListeningStarted(new TNotifyEvent(this, "onServerThreadListeningStarted", new Class[] {DestructibleObject.class}));
        T.FState = state;
        T.setFreeOnTerminate(true);
        // FThread is set before resume because stopListeningThread waits on it and
        // onServerThreadTerminate clears it.
        state.FThread = T;

        Timeout = FOwner.getSocketTimeout();
        StartTime = ((int) (SBDateUtils.getTickCount()));

        T.resume();
        // Resets the code left by any earlier error so that only one raised during this wait is
        // reported.
        FLastNonFatalError = 0;
        while (!(FError || FNonFatalError) && !T.FListeningStarted) {
            SBThreading.sleep(10);
            if (Timeout > 0)
              if ((((int) (SBDateUtils.getTickCount())) - StartTime) > Timeout) {
                stopListeningThread(state);
                break;
              }
        }
        // A non-fatal error raised during the wait becomes an exception, which openTunnel catches
        // and reports.
        if (FNonFatalError) {
            FNonFatalError = false;
            throw new EElSSHForwardingError("Listen error");
        }

        // The open notification runs through doTunnelOpenSync with FLastFwdTunnel as hand-off,
        // guarded by FGuiCS like the close path.
        if (FOwner != null && FOwner.FOnTunnelOpen.method.method != null) {
            FGuiCS.acquire();
            try {
                FLastFwdTunnel = state.FFwdTunnel;
                doSynchronize(new TThreadMethod(this, "doTunnelOpenSync", new Class[0]));
            } finally {
                FGuiCS.release();
            }
        }
    }

    public final void stopListeningThread(TElSSHLocalTunnelState state) {
        // Blocks, polling every 100 ms, until onServerThreadTerminate sets state.FThread to null.
        if (state.FThread != null) {
            state.FThread.terminate();
            while (state.FThread != null)
                SBThreading.sleep(100);
        }
    }

    /**
     * Asks the owner's SOCKS-connect handler whether to allow Host:Port; values travel through
     * FLast* fields under FGuiCS, and Allow is refreshed from FLastBool afterwards. Without a
     * handler Allow is left as passed in.
     */
    public final void doConnectionSocksConnect(TElSSHForwardedConnection Conn, String Host, int Port, TSBBoolean Allow) {
        if (((TElSSHLocalPortForwarding) FOwner).FOnConnectionSocksConnect.method.method != null) {
            FGuiCS.acquire();
            try {
                // locked!!!
                FLastConn = Conn;
                FLastStr1 = Host;
                FLastInt = Port;
                Allow.fpcDeepCopy(FLastBool);
                doSynchronize(new TThreadMethod(this, "doConnectionSocksConnectSync", new Class[0]));
                FLastBool.fpcDeepCopy(Allow);
            } finally {
                FGuiCS.release();
            }
        }
    }

    public final void doConnectionSocksConnectSync() {
        ((TElSSHLocalPortForwarding) FOwner).FOnConnectionSocksConnect.invoke(FOwner, FLastConn, FLastStr1, FLastInt, FLastBool);
    }

    /**
     * Same hand-off for SOCKS name and password; the password is copied into a new TSBString and
     * stored in FLastStr2 for the Sync method.
     */
    public final void doConnectionSocksAuthPassword(TElSSHForwardedConnection Conn, String Name, String Password, TSBBoolean Allow) {
        TSBString lpass = null;
        if (((TElSSHLocalPortForwarding) FOwner).FOnConnectionSocksAuthPassword.method.method != null) {
            FGuiCS.acquire();
            try {
                // locked!!!
                FLastConn = Conn;
                FLastStr1 = Name;
                lpass = new TSBString();
                TSBString.assign(Password).fpcDeepCopy(lpass);
                lpass.fpcDeepCopy(FLastStr2);
                Allow.fpcDeepCopy(FLastBool);
                doSynchronize(new TThreadMethod(this, "doConnectionSocksAuthPasswordSync", new Class[0]));
                FLastBool.fpcDeepCopy(Allow);
            } finally {
                FGuiCS.release();
            }
        }
    }

    public final void doConnectionSocksAuthPasswordSync() {
        ((TElSSHLocalPortForwarding) FOwner).FOnConnectionSocksAuthPassword.invoke(FOwner, FLastConn, FLastStr1, TSBString.assign(FLastStr2), FLastBool);
    }

    /**
     * ChosenAuthMethod is a one-element in/out array. For methods {0, 2} with chosen 0, a handler
     * that picks 2 leaves ChosenAuthMethod[0] as 2; a null AuthMethods gives an empty list.
     */
    public final void doConnectionSocksAuthMethodChoose(TElSSHForwardedConnection Conn, int[] AuthMethods, int[] ChosenAuthMethod, TSBBoolean Ok) {
        int i;
        int len = (AuthMethods != null ? AuthMethods.length : 0);
        int[] ams = new int[len];
        ArrayHelper.copy(AuthMethods, ams);
        if (((TElSSHLocalPortForwarding) FOwner).FOnConnectionSocksAuthMethodChoose.method.method != null) {
            FGuiCS.acquire();
            try {
                // locked!!!
                FLastConn = Conn;
                // FLastAuthMethods is resized to exactly len, so no entries from an earlier,
                // longer list remain.
                FLastAuthMethods = (int[])ArrayHelper.setLength(FLastAuthMethods, new int[len], false, true);
                for (i = 0; i <= (FLastAuthMethods != null ? FLastAuthMethods.length : 0) - 1; i++) {
                    FLastAuthMethods[i] = ams[i];
                }
                ;
                FLastAuthMethod = ChosenAuthMethod[0];
                Ok.fpcDeepCopy(FLastBool);
                doSynchronize(new TThreadMethod(this, "doConnectionSocksAuthMethodChooseSync", new Class[0]));
                ChosenAuthMethod[0] = FLastAuthMethod;
                FLastBool.fpcDeepCopy(Ok);
            } finally {
                FGuiCS.release();
            }
        }
    }

    public final void doConnectionSocksAuthMethodChooseSync() {
        // The chosen method is wrapped in an array because the handler returns it through an int[]
        // out-parameter.
        int[] chosen = new int[] {FLastAuthMethod};
        ((TElSSHLocalPortForwarding) FOwner).FOnConnectionSocksAuthMethodChoose.invoke(FOwner, FLastConn, FLastAuthMethods, chosen, FLastBool);
        FLastAuthMethod = chosen[0];
    }

    // Dispatches to the virtual class constructor of the given class.
    public static TElSSHLocalPortForwardingSession create(Class cls, boolean createInstance) {
        // An invoker bound to cls and the static creator name is built and deep-copied into the
        // empty one, then invoked with the flag.
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(invoker);
        return invoker.invoke(createInstance);
    }

    /**
     * Ignores cls and always builds this class through the flag constructor.
     */
    public static TElSSHLocalPortForwardingSession create__fpcvirtualclassmethod__(Class cls, boolean createInstance) {
        return new TElSSHLocalPortForwardingSession(createInstance);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSSHLocalPortForwardingSession(boolean createInstance) {
        super(createInstance);
    }

    public TElSSHLocalPortForwardingSession() {
        super();
    }

    static { fpc_init_typed_consts_helper(); }

    //- inner classes ----------------------------------------------------------
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object h, String n, Class[] ts) {
            super(h, n, ts);
        }

        public CreateInvoker() {
            super();
        }

        public final TElSSHLocalPortForwardingSession invoke(boolean createInstance) {
            // Boxes the flag into the argument array and casts the returned object to the session
            // type.
            return (TElSSHLocalPortForwardingSession)invokeObjectFunc(new Object[] {createInstance});
        }
    }
}
