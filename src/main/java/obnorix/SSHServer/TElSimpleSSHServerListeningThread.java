/*
 * Runs the main accept loop of the simple SSH server. internalExecute creates a fresh socket, and
 * initSocket configures it from the owner and binds and listens. Each accepted client socket is
 * then offered to the owner's handleNewConnection together with a flag. If the flag comes back
 * true, the loop closes and frees that socket itself. When the loop ends, by termination or by an
 * error, the listening socket is closed and then freed.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;
import obnorix.SSHCommon.EElSSHError;

public class TElSimpleSSHServerListeningThread extends TElCustomSessionThread  {
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected TElSimpleSSHServer FOwner;
	protected TElSocket FSocket;
	public static final class CreateInvoker extends MethodPointer
	{
		public CreateInvoker()
		{
		}
		public CreateInvoker(Object object, String methodName, java.lang.Class[] parameters)
		{
			super(object, methodName, parameters);
		}
		public CreateInvoker(ClassTypeDescriptor type)
		{
			super(type);
		}
		public final TElSimpleSSHServerListeningThread invoke(boolean CreateSuspended) {
			return (TElSimpleSSHServerListeningThread)invokeObjectFunc(new Object[]{CreateSuspended})			;
		}
	}
	public static TElSimpleSSHServerListeningThread create(Class classType , boolean CreateSuspended) {
		// looks up the class-specific factory by name and calls it
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(CreateSuspended);
	}
	public static TElSimpleSSHServerListeningThread create__fpcvirtualclassmethod__(Class classType , boolean CreateSuspended) {
		return new TElSimpleSSHServerListeningThread(CreateSuspended);
	}
	public TElSimpleSSHServerListeningThread(boolean CreateSuspended) {
		super(CreateSuspended);
	}
	public TElSimpleSSHServerListeningThread() {
		super();
	}
	public TElSimpleSSHServer getOwner() {
		return FOwner;
	}
	public TElSocket getSocket() {
		return FSocket;
	}
	/**
	 * Copies host, port, data port range, IPv6 use and dual-stack mode from the owner onto the
	 * listen binding, and only then binds. FOwner and FSocket must be non-null, which
	 * internalExecute ensures by creating the socket first. A non-zero result from either bind or
	 * listen throws EElSSHError.
	 */
	public final void initSocket() {
		FSocket.getListenBinding().setLocalIntfAddress(FOwner.getHost());
		FSocket.getListenBinding().setPort(FOwner.getPort());
		FSocket.getListenBinding().setPortRangeFrom(FOwner.getDataPortRangeFrom());
		FSocket.getListenBinding().setPortRangeTo(FOwner.getDataPortRangeTo());
		FSocket.setUseIPv6(FOwner.getUseIPv6());
		FSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());
		if ((FSocket.bind() != 0))
		{
			throw new EElSSHError("Failed to bind server socket");
		}
		if ((FSocket.listen() != 0))
		{
			throw new EElSSHError("Failed to bind server socket");
		}
	}
	@Override
	public void internalExecute() {
		TSBObject AClient = new TSBObject();
		TSBBoolean AHandled = new TSBBoolean();
		TElSocket ASocket = null;
		// A new socket is created on every run, so a socket given earlier through setSocket is
		// replaced here.
		FSocket = new TElSocket();
		try
		{
			initSocket();
			try
			{
				while ((!getTerminated()))
				{
					FSocket.accept(1, AClient);
					ASocket = ((TElSocket)(AClient.value));
					if ((ASocket != null))
					{
						// The flag is reset before each call so that a true value from the
						// previous connection cannot close this one. A true flag after
						// handleNewConnection makes this loop close and free the client socket. A
						// false flag leaves the socket to whatever the owner did with it.
						TSBBoolean.assign(false).fpcDeepCopy(AHandled);
						FOwner.handleNewConnection(ASocket, AHandled);
						try
						{
							if (TSBBoolean.assign(AHandled))
							{
								ASocket.close(true);
								{
									Object[] ref = {ASocket};
									SBUtils.freeAndNil(ref);
									ASocket = (TElSocket)(ref[0]);
								}
							}
						}
						catch (Exception e0)
						{
							// An exception is swallowed when defaultExceptionHandler returns false
							// and rethrown when it returns true. A rethrow reaches the outer
							// catch, which applies the same test.
							if (!(SBBaseClasses.defaultExceptionHandler(e0)))
								;
							else 
							  {
								throw e0;
							  }
						}
					}
					SBThreading.sleep(1);
				}
			}
			finally
			{
				FSocket.close(true);
			}
		}
		catch (Exception e1)
		{
			// Errors from initSocket and the loop follow the same swallow-or-rethrow rule. In
			// every case the finally frees FSocket, so getSocket gives back the value freeAndNil
			// left.
			if (!(SBBaseClasses.defaultExceptionHandler(e1)))
				;
			else 
			  {
				throw e1;
			  }
		}
		finally
		{
			{
				Object[] ref = {FSocket};
				SBUtils.freeAndNil(ref);
				FSocket = (TElSocket)(ref[0]);
			}
		}
	}
	public void setOwner(TElSimpleSSHServer value) {
		FOwner = value;
	}
	public void setSocket(TElSocket value) {
		FSocket = value;
	}
	static public void fpc_init_typed_consts_helper() {
	}
 }
