/*
 * Runs a loop that accepts incoming connections on the listening socket given through setSocket
 * and hands each one to the new-connection handler, which may reject it by setting FReject. A
 * rejected socket is closed and freed on the spot, and every socket is rejected when no handler is
 * set. The loop repeats until the thread is terminated. On exit it closes the listening socket,
 * reports the bound address and port to the owning server, then fires the close handler. Instances
 * come from create, which dispatches through cls to create__fpcvirtualclassmethod__.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;

public class TElSimpleFTPSServerListeningThread extends TElThread 
{
	protected TSBSimpleFTPSListenerNewConnectionEvent FOnNewConnection;

	protected TNotifyEvent FOnClose;

	protected TElSimpleFTPSServer FOwner;

	protected TElSocket FSocket;

	protected TElSocket FNewSocket;

	/**
	 * Shared holder reset to false for each accepted socket; the handler writes into it and the
	 * loop reads it afterwards to decide whether to close that socket.
	 */
	protected TSBBoolean FReject;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSimpleFTPSServerListeningThread() 
	{
		this.FOnNewConnection =  new TSBSimpleFTPSListenerNewConnectionEvent();
		this.FOnClose =  new TNotifyEvent();
		this.FReject =  new TSBBoolean();
	}

	public TElSimpleFTPSServerListeningThread(final TElSimpleFTPSServer server) 
	{
		super(true);
		this.FOnNewConnection =  new TSBSimpleFTPSListenerNewConnectionEvent();
		this.FOnClose =  new TNotifyEvent();
		this.FReject =  new TSBBoolean();
		this.FOwner = server;
		// Copying fresh, empty events over the fields leaves both handlers unassigned until
		// setOnNewConnection or setOnClose is called.
		new TSBSimpleFTPSListenerNewConnectionEvent().fpcDeepCopy(this.FOnNewConnection);
		new obnorix.Base.TNotifyEvent().fpcDeepCopy(this.FOnClose);
	}

	public TElSimpleFTPSServerListeningThread(boolean dummy) 
	{
		super(true);
		this.FOnNewConnection =  new TSBSimpleFTPSListenerNewConnectionEvent();
		this.FOnClose =  new TNotifyEvent();
		this.FReject =  new TSBBoolean();
		this.FOwner = null;
		new TSBSimpleFTPSListenerNewConnectionEvent().fpcDeepCopy(this.FOnNewConnection);
		new obnorix.Base.TNotifyEvent().fpcDeepCopy(this.FOnClose);
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on cls by name and the (Class, TElSimpleFTPSServer)
	 * parameter types, copies that binding into m and calls it, so the object comes from whichever
	 * class cls names.
	 */
	public static TElSimpleFTPSServerListeningThread create(Class cls, final TElSimpleFTPSServer server)
	{
		CreateServerInvoker m = new TElSimpleFTPSServerListeningThread.CreateServerInvoker();
		new TElSimpleFTPSServerListeningThread.CreateServerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElSimpleFTPSServer.class }).fpcDeepCopy(m);
		return m.invoke(server);
	}

	public static TElSimpleFTPSServerListeningThread create__fpcvirtualclassmethod__(Class cls, final TElSimpleFTPSServer server)
	{
		return new TElSimpleFTPSServerListeningThread(server);
	}

	public static TElSimpleFTPSServerListeningThread create(Class cls, boolean dummy)
	{
		CreateFlagInvoker m = new TElSimpleFTPSServerListeningThread.CreateFlagInvoker();
		new TElSimpleFTPSServerListeningThread.CreateFlagInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class }).fpcDeepCopy(m);
		return m.invoke(dummy);
	}

	public static TElSimpleFTPSServerListeningThread create__fpcvirtualclassmethod__(Class cls, boolean dummy)
	{
		return new TElSimpleFTPSServerListeningThread(dummy);
	}

	public static final class CreateServerInvoker extends VirtualClassMethodInvoker
	{
		public CreateServerInvoker() 
		{
		}

		public CreateServerInvoker(Object cls, String name, Class[] types) 
		{
			super(cls, name, types);
		}

		public CreateServerInvoker(MethodRecord method) 
		{
			super(method);
		}

		public final TElSimpleFTPSServerListeningThread invoke(final TElSimpleFTPSServer server)
		{
			return (TElSimpleFTPSServerListeningThread)invokeObjectFunc(new Object[]{ server });
		}

	};

	public static final class CreateFlagInvoker extends VirtualClassMethodInvoker
	{
		public CreateFlagInvoker() 
		{
		}

		public CreateFlagInvoker(Object cls, String name, Class[] types) 
		{
			super(cls, name, types);
		}

		public CreateFlagInvoker(MethodRecord method) 
		{
			super(method);
		}

		public final TElSimpleFTPSServerListeningThread invoke(boolean dummy)
		{
			return (TElSimpleFTPSServerListeningThread)invokeObjectFunc(new Object[]{ dummy });
		}

	};

	@Override
	public void Destroy()
	{
		// freeAndNil works on an array element, so the field is wrapped in a one-element array and
		// read back afterwards to pick up the cleared reference.
		Object[] sockets = { FSocket };
		SBUtils.freeAndNil(sockets);
		FSocket = (TElSocket)sockets[0];
		super.Destroy();
	}

	@Override
	public void execute()
	{
		TSBObject socketHolder = new TSBObject();
		try
		{
			try
			{
				try
				{
					while ( (!getTerminated() ) )
					{
						// Cleared each pass so a socket from an earlier pass is never offered to
						// the handler again.
						FNewSocket = null;
						try
						{
							FSocket.accept(1, socketHolder);
							FNewSocket = (TElSocket)socketHolder.value;
						}
						catch (Exception le)
						{
							// A failed accept is rethrown only when defaultExceptionHandler
							// returns true; otherwise the pass counts as having no new connection.
							if (SBBaseClasses.defaultExceptionHandler(le, "")) throw le;
							FNewSocket = null;
						}
						if ( FNewSocket != null)
						{
							// Each new socket starts as accepted, so a rejection from an earlier
							// connection does not carry over.
							TSBBoolean.assign(false).fpcDeepCopy(FReject);
							if ( (FOnNewConnection.method.method == null) )
							{
								// without a handler every incoming connection is rejected
								TSBBoolean.assign(true).fpcDeepCopy(FReject);
							}
							else
							{
								doNewConnection();
							}
							try
							{
								// A rejected socket is closed and freed here; an accepted one is
								// left alone and only dropped from FNewSocket at the start of the
								// next pass.
								if (TSBBoolean.assign(FReject))
								{
									FNewSocket.close(true);
									Object[] sockets = { FNewSocket };
									SBUtils.freeAndNil(sockets);
									FNewSocket = (TElSocket)sockets[0];
								}
							}
							catch (Exception le)
							{
								if (SBBaseClasses.defaultExceptionHandler(le, "")) throw le;
							}
						}
						SBThreading.sleep(1);
					}
				}
				finally
				{
					// Runs however the loop ends: the listening socket is closed and the owner is
					// told its bound address and port.
					FSocket.close(true);
					FOwner.handleListeningStopped(this, FSocket.getBoundAddress(), FSocket.getBoundPort());
				}
			}
			catch (Exception le)
			{
				if (SBBaseClasses.defaultExceptionHandler(le, "")) throw le;
			}
		}
		finally
		{
			// Sits in the outer finally, so the close handler fires even when an exception
			// propagates out of the loop or the shutdown steps.
			if ( (FOnClose.method.method != null) )
			{
				TNotifyEvent e = FOnClose;
				e.invoke(this);
			}
		}
	}

	/**
	 * Passes this thread, the accepted socket and the FReject holder itself, so whatever the
	 * handler stores in FReject is what execute checks next.
	 */
	public final void doNewConnection()
	{
		TSBSimpleFTPSListenerNewConnectionEvent e = FOnNewConnection;
		if (e.method.method != null)
		{
			e.invoke(this, FNewSocket, FReject);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TSBSimpleFTPSListenerNewConnectionEvent getOnNewConnection()
	{
		// Returns a new event into which the stored handler is copied with fpcDeepCopy, rather
		// than the field itself.
		TSBSimpleFTPSListenerNewConnectionEvent result =  new TSBSimpleFTPSListenerNewConnectionEvent() ;
		FOnNewConnection.fpcDeepCopy(  result );
		return result;
	}

	public TNotifyEvent getOnClose()
	{
		TNotifyEvent result =  new TNotifyEvent() ;
		FOnClose.fpcDeepCopy(  result );
		return result;
	}

	public TElSocket getSocket()
	{
		return FSocket;
	}

	public void setOnNewConnection(TSBSimpleFTPSListenerNewConnectionEvent value)
	{
		value.fpcDeepCopy(FOnNewConnection);
	}

	public void setOnClose(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnClose);
	}

	public void setSocket(TElSocket value)
	{
		FSocket = value;
	}

}
