/*
 * Runs remote port forwarding for an SSH client session. openTunnel builds a
 * TElSSHRemoteTunnelState for a forwarding tunnel, points its remote tunnel's open, close, error
 * and setup callbacks back at this session, records the state in FStates and opens it. Once setup
 * succeeds, each incoming channel reaches onTunnelOpen, which builds a TElSSHForwardedConnection
 * that connects out to the tunnel's destination host and port. sessionConnected opens the owner's
 * auto-open tunnels, and sessionDisconnected terminates every connection, then closes and frees
 * every state. FStatesCS guards FStates, FCS guards tunnel open and close, FConnListCS guards
 * FConnections, and FGuiCS guards FLastFwdTunnel during synchronized events.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TThreadMethod;
import obnorix.SSH.TElRemotePortForwardSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

public class TElSSHRemotePortForwardingSession extends TElSSHForwardingSession 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * onTunnelOpen stored the forwarded connection in the tunnel connection's data slot. Clearing
	 * the slot before connClosed means a second close for the same connection finds null and does
	 * nothing.
	 */
	public final void onTunnelClose(DestructibleObject sender, TElSSHTunnelConnection connection) 
	{
		TElSSHForwardedConnection conn;
		conn = (TElSSHForwardedConnection) connection.getData();
		if (conn != null)
		{
			connection.setData(null);
			conn.connClosed();
		}
	}

	/**
	 * Unlike onTunnelClose, the connection argument itself is cast to the forwarded connection
	 * rather than read from a data slot. A null connection is ignored.
	 */
	public final void onTunnelError(DestructibleObject sender, int errorCode, DestructibleObject connection) 
	{
		TElSSHForwardedConnection cn;
		cn = (TElSSHForwardedConnection) connection;
		if (cn != null)
			cn.connClosed();
	}

	public final void onTunnelOpen(DestructibleObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException 
	{
		TElSSHForwardedConnection conn;
		conn = new TElSSHForwardedConnection(this);
		// The owner's keep-alive period is the default, and the tunnel's value replaces it only
		// when nonzero. For example, an owner value of 30 with a tunnel value of 0 keeps 30, while
		// a tunnel value of 10 gives 10.
		conn.setKeepAlivePeriod(FOwner.getKeepAlivePeriod());

		TElRemotePortForwardSSHTunnel tunnel;
		tunnel = (TElRemotePortForwardSSHTunnel) sender;

		TElSSHTunnelState state;
		state = findStateByTunnel(tunnel);

		TElSSHForwardingTunnel t;
		t = state.FFwdTunnel;
		conn.FTunnel = t;

		// With no forwarding tunnel on the state, cache size, buffer sizes and keep-alive keep the
		// values set above or the connection's own defaults.
		if (t != null)
		{
			conn.setMaxCacheSize(t.getMaxCacheSize());
			conn.setSocketReadBufSize(t.getSocketReadBufSize());
			conn.setSocketWriteBufSize(t.getSocketWriteBufSize());
			
			if (conn.FTunnel.getKeepAlivePeriod() != 0)
				conn.setKeepAlivePeriod(conn.FTunnel.getKeepAlivePeriod());
		}

		conn.setFreeOnTerminate(true);
		conn.setAutoAdjustPriority(FOwner.getAutoAdjustPriority());
		conn.setEstablishSocketConnection(true);
		conn.setHost(tunnel.getToHost());
		conn.setPort(tunnel.getToPort());
		conn.FBoundPort = tunnel.getBoundPort();
		conn.FForwardedHost = tunnel.getHost();
		conn.FForwardedPort = tunnel.getPort();
		conn.FDestHost = tunnel.getToHost();
		conn.FDestPort = tunnel.getToPort();
		conn.setUseOwnerProxySettings(((TElSSHRemotePortForwarding)FOwner).getUseProxySettingsForForwardedConnections());
		// The link runs both ways: the connection holds the tunnel connection, and the tunnel
		// connection's data points back, so onTunnelClose can find it.
		conn.setConnection(connection);
		connection.setData(conn);
		// Registering in the session's list lets sessionDisconnected reach this connection later.
		addConnectionToList(conn);
		if (FOwner != null)
			if (FOwner.FIntercept != null)
				FOwner.FIntercept.channelOpen(conn);
		// The thread is resumed only after every setting, the list registration and the intercept
		// notification are done.
		conn.resume();
	}

	/**
	 * Marking the state inactive keeps internalCloseTunnel from calling close on a tunnel the
	 * server never set up. The non-fatal error is reported, then FNonFatalError is cleared.
	 * Senders with no recorded state are ignored.
	 */
	public final void onTunnelSetupFailed(DestructibleObject sender) 
	{
		TElRemotePortForwardSSHTunnel tunnel;
		tunnel = (TElRemotePortForwardSSHTunnel) sender;
		
		TElSSHTunnelState state;
		state = findStateByTunnel(tunnel);

		if (state != null)
		{
			state.FActive = false;
			onClientNonFatalError(this, 502);
			FNonFatalError = false;
		}
	}

	public final void onTunnelSetupSucceeded(DestructibleObject sender) 
	{
		TElRemotePortForwardSSHTunnel tunnel;
		tunnel = (TElRemotePortForwardSSHTunnel) sender;
		
		TElSSHTunnelState state;
		state = findStateByTunnel(tunnel);
		
		if (state != null)
		{
			state.FActive = true;
			TElSSHForwardingTunnel ft;
			ft = state.FFwdTunnel;
			if (ft != null)
				ft.doTunnelOpened(tunnel.getBoundPort());
			if (FOwner != null)
				if (FOwner.FOnTunnelOpen.method.method != null)
				{
					// FLastFwdTunnel is how doTunnelOpenSync learns which tunnel opened. The lock
					// is held until doSynchronize returns, so another event cannot overwrite the
					// field first.
					FGuiCS.acquire();
					try
					{
						FLastFwdTunnel = state.FFwdTunnel;
						this.doSynchronize(new TThreadMethod(this, "doTunnelOpenSync", new Class[] {  }) );
					}
					finally
					{
						FGuiCS.release();
					}
				}
		}
	}

	public TElSSHRemotePortForwardingSession(TElSSHCustomForwarding parentForwarding) 
	{

		super((TElSSHCustomForwarding) parentForwarding);
	
	}

	public TElSSHRemotePortForwardingSession(boolean createSuspended) 
	{
		super(createSuspended);
	}

	public TElSSHRemotePortForwardingSession() 
	{
	}

	/*
	 Creates an instance through the create__fpcvirtualclassmethod__ of the given class
	*/
	public static TElSSHRemotePortForwardingSession create(Class sessionClass, boolean createSuspended) 
	{
		__fpc_virtualclassmethod_pv_t978 invoker = new __fpc_virtualclassmethod_pv_t978();
		// The invoker is filled by deep-copying a temporary invoker bound to the named static
		// method on sessionClass.
		new __fpc_virtualclassmethod_pv_t978(sessionClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(createSuspended);
	}

	/**
	 * sessionClass is not used here; the result is always this class, created with the given flag.
	 */
	public static TElSSHRemotePortForwardingSession create__fpcvirtualclassmethod__(Class sessionClass, boolean createSuspended) 
	{
		return new TElSSHRemotePortForwardingSession(createSuspended);
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void beforeConnecting() 
	{
	}

	@Override
	public void finalizeSession() 
	{
	}

	/**
	 * Linear scan by reference identity under FStatesCS. It returns the first match, or null when
	 * none matches or the list is empty. Returning inside try still releases the lock through
	 * finally. Every item is cast to TElSSHRemoteTunnelState; openTunnel is the only place in this
	 * class that adds states, and it adds only that type.
	 */
	public final TElSSHTunnelState findStateByTunnel(TElRemotePortForwardSSHTunnel tunnel) 
	{
		TElSSHTunnelState result;
		FStatesCS.acquire();
		try
		{
			result = null;
			int i = 0;
			int stop = FStates.getCount() - 1;
			// When the list is empty, stop is -1, so the loop body never runs.
			if (i <= stop)
				do
				{
					if (((TElSSHRemoteTunnelState)FStates.getItem(i)).FTunnel == tunnel)
					{
						result = (TElSSHRemoteTunnelState)FStates.getItem(i);
						return result;
					}
					i++;
				}   while (i <= stop);
		}
		finally
		{
			FStatesCS.release();
		}
		return result;
	}

	@Override
	public void initialize() 
	{
	}

	/**
	 * The remote tunnel is closed only when it was set up and the owner is still active. Its
	 * connections are closed in either case. The owner's close handler then runs synchronized, and
	 * the forwarding tunnel is told last.
	 */
	@Override
	public void internalCloseTunnel(TElSSHTunnelState state) 
	{
		TElSSHRemoteTunnelState t;
		t = (TElSSHRemoteTunnelState) state;

		FCS.acquire();
		try
		{
			if (t.FActive && (FOwner != null) && FOwner.getActive())
				t.FTunnel.close();

			int i = 0;
			int stop = t.FTunnel.getConnectionCount() - 1;

			if (i <= stop)
				do
				{
					t.FTunnel.getConnectionsIntPrp(i).close(false);
					i++;
				}   while (i <= stop);
		}
		finally
		{
			FCS.release();
		}

		if (FOwner != null)
			if (FOwner.FOnTunnelClose.method.method != null)
			{
				FGuiCS.acquire();
				try
				{
					// As in onTunnelSetupSucceeded, this field carries the tunnel to
					// doTunnelCloseSync while FGuiCS is held.
					FLastFwdTunnel = state.FFwdTunnel;
					this.doSynchronize(new TThreadMethod(this, "doTunnelCloseSync", new Class[] {  }) );
				}
				finally
				{
					FGuiCS.release();
				}
			}

		if (state.FFwdTunnel != null)
			state.FFwdTunnel.doTunnelClosed();
	}

	@Override
	public void openTunnel(TElSSHForwardingTunnel tunnel) 
	{
		TElSSHRemoteTunnelState state;
		state = new TElSSHRemoteTunnelState(tunnel);
		// The callbacks are attached before the state is listed and opened, so no event from the
		// tunnel is missed.
		state.FTunnel.setTunnelList(FTunnelList);
		state.FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[] { DestructibleObject.class, TElSSHTunnelConnection.class}) );
		state.FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[] { DestructibleObject.class, TElSSHTunnelConnection.class}) );
		state.FTunnel.setOnError(new TTunnelErrorEvent(this, "onTunnelError", new Class[] { DestructibleObject.class, int.class, DestructibleObject.class}) );
		state.FTunnel.setOnSetupSucceeded(new TNotifyEvent(this, "onTunnelSetupSucceeded", new Class[] { DestructibleObject.class}) );
		state.FTunnel.setOnSetupFailed(new TNotifyEvent(this, "onTunnelSetupFailed", new Class[] { DestructibleObject.class}) );
		// import_ copies the endpoints onto the new remote tunnel before it is opened.
		state.import_(tunnel);

		// The state must be in FStates before open, because the setup callbacks locate it through
		// findStateByTunnel.
		FStatesCS.acquire();
		try
		{
			FStates.add_2( state );
		}
		finally
		{
			FStatesCS.release();
		}

		FCS.acquire();
		try
		{
			// Opening under FCS serializes it with internalCloseTunnel.
			state.FTunnel.open(null);
		}
		finally
		{
			FCS.release();
		}
	}

	@Override
	public void sessionConnected() 
	{
		int i = 0;
		int stop = FOwner.getTunnelCount() - 1;
		if (i <= stop)
			do
			{
				// Only tunnels flagged for auto-open start with the session; others must be opened
				// explicitly.
				if (FOwner.getTunnels(i).getAutoOpen())
					this.openTunnel(FOwner.getTunnels(i));
				i++;
			}   while (i <= stop);
	}

	/**
	 * Connections are terminated first, passing FFlushCachedData. Then each state is closed and
	 * freed, and the list is cleared. internalCloseTunnel runs while FStatesCS is held and itself
	 * takes FCS and FGuiCS.
	 */
	@Override
	public void sessionDisconnected() 
	{
		FConnListCS.acquire();
		try
		{
			int i = 0;
			int stop = FConnections.getCount() - 1;
			if (i <= stop)
				do
				{
					((TElSSHForwardedConnection)FConnections.getItem(i)).startTermination(FFlushCachedData);
					i++;
				}   while (i <= stop);
		}
		finally
		{
			FConnListCS.release();
		}

		FStatesCS.acquire();
		try
		{
			int i = 0;
			int stop = FStates.getCount() - 1;
			if (i <= stop)
			do
			{
				TElSSHTunnelState state;
				state = (TElSSHTunnelState)FStates.getItem(i);
				internalCloseTunnel(state);

				{
					// freeAndNil takes a one-element array so it can null the reference. The list
					// still holds the freed item until clear runs below.
					Object[] temp_array = new Object[]{ state };
					SBUtils.freeAndNil( temp_array );
					state = (TElSSHTunnelState) temp_array[0];
				}

				i++;
			}   while (i <= stop);

			FStates.clear();
		}
		finally
		{
			FStatesCS.release();
		}
	}

	@Override
	public void socketDisconnected() 
	{
	}

	/**
	 * Typed invoker behind create: invoke boxes createSuspended into the argument array and casts
	 * the returned object to this session class.
	 */
	public static final class __fpc_virtualclassmethod_pv_t978 extends VirtualClassMethodInvoker 
	{
		public __fpc_virtualclassmethod_pv_t978(MethodRecord method) 
		{
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t978(Object owner, String methodName, Class[] argumentTypes) 
		{
			super(owner, methodName, argumentTypes);
		}

		public __fpc_virtualclassmethod_pv_t978() 
		{
		}

		public final TElSSHRemotePortForwardingSession invoke(boolean createSuspended) 
		{
			return (TElSSHRemotePortForwardingSession) invokeObjectFunc(new Object[] { createSuspended });
		}
	}

}
