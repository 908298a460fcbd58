/*
 * Runs a connection-accepting loop on a thread. It repeatedly accepts from the socket supplied
 * through setSocket and passes each new socket to the OnNewConnection handler along with a reject
 * flag. If the flag ends up true, it closes and frees that socket. When the loop ends, the
 * listening socket is closed and OnClose is then raised, even if accept or the handler threw.
 * FSocket must be assigned before execute runs, since the loop calls accept on it without a null
 * check. The static create overloads build instances by looking up a
 * create__fpcvirtualclassmethod__ method on the given class through a method pointer.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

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
	public static void fpc_init_typed_consts_helper()
	{
	}

	protected TElSocket FNewSocket;
	protected TElSocket FSocket;
	/**
	 * Handler consulted for each accepted socket; while it is unbound (method.method null), every
	 * accepted connection is rejected.
	 */
	protected TSBSimpleFTPSListenerNewConnectionEvent FOnNewConnection = new TSBSimpleFTPSListenerNewConnectionEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	protected TElSimpleFTPSServer FOwner;
	/**
	 * Reject flag shared with the handler: it is reset to false before each call and read
	 * afterwards to decide whether the new socket gets closed.
	 */
	protected TSBBoolean FReject = new TSBBoolean();
	
	/**
	 * Method pointer yielding a listening thread from a boolean argument; create(Class, boolean)
	 * uses it to reach the matching create__fpcvirtualclassmethod__.
	 */
	public static final class CreateFlagMethod extends MethodPointer
	{
		public final TElSimpleFTPSServerListeningThread invoke(boolean flag)
		{
			return (TElSimpleFTPSServerListeningThread)invokeObjectFunc(new Object[] { flag });
		}
		
		public CreateFlagMethod(Object methodObject, String fpcMethodName, Class<?>[] params)
		{
			super(methodObject, fpcMethodName, params);
		}
		
		public CreateFlagMethod(ClassTypeDescriptor classType)
		{
			super(classType);
		}
		
		public CreateFlagMethod()
		{
			super();
		}
	}
	
	/**
	 * Calls the handler with this thread, the just-accepted socket and FReject; if no handler is
	 * bound it does nothing and FReject keeps its value.
	 */
	public final void doNewConnection()
	{
		TSBSimpleFTPSListenerNewConnectionEvent callable = FOnNewConnection;
		if (callable.method.method != null)
		{
			callable.invoke(this, FNewSocket, FReject);
		}
	}

	/*
	Main loop: accepts incoming connections until the thread is terminated,
	rejecting them when no connection handler is assigned or the handler asks for it.
	*/
	@Override
	public void execute()
	{
		try
		{
			TSBObject newSocketVar = new TSBObject();
			try
			{
				try
				{
					while (!getTerminated())
					{
						FNewSocket = null;
						// The accepted socket comes back through newSocketVar.value; only a
						// non-null result is handled as a new connection.
						FSocket.accept(1, newSocketVar);
						FNewSocket = (TElSocket)newSocketVar.value;
						if (FNewSocket != null)
						{
							TSBBoolean.assign(false).fpcDeepCopy(FReject);
							// With no handler assigned, the flag is forced to true, so the socket
							// is closed and freed just below.
							if (FOnNewConnection.method.method == null)
								TSBBoolean.assign(true).fpcDeepCopy(FReject);
							else
								doNewConnection();

							try
							{
								// Rejected sockets are closed and freed here; accepted ones are
								// left to the handler, and this thread drops its reference at the
								// next pass.
								if (TSBBoolean.assign(FReject))
								{
									FNewSocket.close(true);
									Object[] FNewSocket__temp = new Object[] { FNewSocket };
									SBUtils.freeAndNil(FNewSocket__temp);
									FNewSocket = (TElSocket)FNewSocket__temp[0];
								}
							}
							catch (Exception exception)
							{
								// A failure while closing a rejected socket goes to
								// defaultExceptionHandler; the loop continues unless it returns
								// true, in which case the exception reaches the outer catch.
								if (SBBaseClasses.defaultExceptionHandler(exception))
									throw exception;
							}
						}
						// Brief pause before the next accept and termination check.
						SBThreading.sleep(1);

					}
				}
				finally
				{
					// The listening socket is closed however the loop ends, and before OnClose is
					// raised.
					FSocket.close(true);
				}
			}
			catch (Exception failure)
			{
				if (SBBaseClasses.defaultExceptionHandler(failure))
					throw failure;
			}
			finally
			{
				// OnClose is raised after the listening socket is closed, including when the loop
				// ended with an exception.
				TNotifyEvent callable = FOnClose;
				if (callable.method.method != null)
					callable.invoke(this);
			}
		}
		catch (Throwable undeclared)
		{
			// rethrow lets any throwable leave execute unchanged even though its signature
			// declares none.
			throw rethrow(undeclared);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	public TElSimpleFTPSServerListeningThread(boolean CreateSuspended)
	{
		super(true);
		// No owner here; both event fields are reset to empty pointers by copying into the
		// instances created at declaration.
		FOwner = null;
		new TSBSimpleFTPSListenerNewConnectionEvent().fpcDeepCopy(FOnNewConnection);
		new TNotifyEvent().fpcDeepCopy(FOnClose);
	}

	public TElSimpleFTPSServerListeningThread()
	{
	}

	public TElSimpleFTPSServerListeningThread(TElSimpleFTPSServer Owner)
	{
		super(true);
		FOwner = Owner;
		new TSBSimpleFTPSListenerNewConnectionEvent().fpcDeepCopy(FOnNewConnection);
		new TNotifyEvent().fpcDeepCopy(FOnClose);
	}

	public static TElSimpleFTPSServerListeningThread create(Class classType, TElSimpleFTPSServer Owner)
	{
		CreateServerMethod method = new CreateServerMethod();
		// Looks up create__fpcvirtualclassmethod__ on classType by name and by the (Class,
		// TElSimpleFTPSServer) parameter list, then calls it with Owner.
		new CreateServerMethod(classType, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TElSimpleFTPSServer.class }).fpcDeepCopy(method);
		return method.invoke(Owner);
	}
	
	public static TElSimpleFTPSServerListeningThread create(Class classType, boolean CreateSuspended)
	{
		CreateFlagMethod method = new CreateFlagMethod();
		new CreateFlagMethod(classType, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class }).fpcDeepCopy(method);
		return method.invoke(CreateSuspended);
	}
		
	public static TElSimpleFTPSServerListeningThread create__fpcvirtualclassmethod__(Class classType, TElSimpleFTPSServer Owner)
	{
		return new TElSimpleFTPSServerListeningThread(Owner);
	}
	
	public static TElSimpleFTPSServerListeningThread create__fpcvirtualclassmethod__(Class classType, boolean CreateSuspended)
	{
		return new TElSimpleFTPSServerListeningThread(CreateSuspended);
	}
	
	public static final class CreateServerMethod extends MethodPointer
	{
		public final TElSimpleFTPSServerListeningThread invoke(TElSimpleFTPSServer Owner)
		{
			return (TElSimpleFTPSServerListeningThread)invokeObjectFunc(new Object[] { Owner });
		}
		
		public CreateServerMethod(Object methodObject, String fpcMethodName, Class<?>[] params)
		{
			super(methodObject, fpcMethodName, params);
		}
		
		public CreateServerMethod(ClassTypeDescriptor classType)
		{
			super(classType);
		}
		
		public CreateServerMethod()
		{
			super();
		}
		
	}


	@Override
	public void Destroy()
	{
		// Frees the listening socket through freeAndNil and stores back whatever the array slot
		// holds, before the base destructor runs.
		Object[] FSocket__temp = new Object[] { FSocket };
		SBUtils.freeAndNil(FSocket__temp);
		FSocket = (TElSocket)FSocket__temp[0];
		super.Destroy();
	}

	public TElSocket getSocket()
	{
		return FSocket;
	}

	public void setSocket(TElSocket value)
	{
		FSocket = value;
	}

	public TSBSimpleFTPSListenerNewConnectionEvent getOnNewConnection()
	{
		// Returns a copy, so changing the result does not rebind this thread's handler; use
		// setOnNewConnection for that.
		TSBSimpleFTPSListenerNewConnectionEvent result = new TSBSimpleFTPSListenerNewConnectionEvent();
		FOnNewConnection.fpcDeepCopy(result);
		return result;
	}

	public void setOnNewConnection(TSBSimpleFTPSListenerNewConnectionEvent value)
	{
		// Copies value into the existing field object instead of keeping the caller's reference.
		value.fpcDeepCopy(FOnNewConnection);
	}

	public TNotifyEvent getOnClose()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}

	public void setOnClose(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnClose);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
