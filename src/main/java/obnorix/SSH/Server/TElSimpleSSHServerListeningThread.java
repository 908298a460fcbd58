/*
 * Runs the main accept loop of TElSimpleSSHServer: each run creates a fresh socket, binds and
 * listens with the owner's host, port, data port range, IPv6 and dual-stack settings, and passes
 * each accepted connection to the owner's handleNewConnection. The owner is told when listening
 * starts, when it stops, and when the thread finishes, the last even if binding fails. FOwner must
 * be set before the thread runs.
 */
package obnorix.SSH.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;
import obnorix.SSH.EElSSHError;

public class  TElSimpleSSHServerListeningThread extends  TElCustomSessionThread 
{
	
	protected  TElSimpleSSHServer FOwner;
	protected  TElSocket FSocket;
	public  TElSimpleSSHServerListeningThread(boolean createSuspended) {
		super(createSuspended);
	}
	
	public static TElSimpleSSHServerListeningThread create(Class fpcvirtualclassmethodcls, boolean createSuspended) {
		Creator fpcvirtualclassmethodo = new Creator();
		new Creator(fpcvirtualclassmethodcls,"create__fpcvirtualclassmethod__", new Class[]{Class.class,boolean.class}).fpcDeepCopy(fpcvirtualclassmethodo);
		return fpcvirtualclassmethodo.invoke(createSuspended);
	}
	
	// Resolved by name through the Creator in create()
	public static TElSimpleSSHServerListeningThread create__fpcvirtualclassmethod__(Class fpcvirtualclassmethodcls, boolean createSuspended) {
		return new TElSimpleSSHServerListeningThread(createSuspended);
	}
	
	public static final class Creator
		extends VirtualClassMethodInvoker
	{
		public Creator(MethodRecord fpcvirtualclassmethodo) {
			super(fpcvirtualclassmethodo);
		}
		
		public Creator(Object vmiOrClass,String vmiName,Class[] argTypes) {
			super(vmiOrClass,vmiName,argTypes);
		}
		
		public Creator() {
		}
		
		public final TElSimpleSSHServerListeningThread invoke(boolean createSuspended) {
			return (TElSimpleSSHServerListeningThread)invokeObjectFunc(new Object[]{createSuspended});
		}
	}
	
	
	public TElSimpleSSHServerListeningThread() {
	
	}
	
	public  TElSimpleSSHServer getOwner() {
		return FOwner;
	}

	public  TElSocket getSocket() {
		return FSocket;
	}

	/**
	 * Copies binding settings from the owner into the listen binding before binding; bind and
	 * listen failures raise the same EElSSHError.
	 */
	public final  void initSocket() {
		FSocket.getListenBinding().setLocalIntfAddress(FOwner.getHost());
		FSocket.getListenBinding().setPort(FOwner.getPort());
		FSocket.getListenBinding().setPortRangeFrom(FOwner.getDataPortRangeFrom());
		FSocket.getListenBinding().setPortRangeTo(FOwner.getDataPortRangeTo());
		FSocket.setUseIPv6(FOwner.getUseIPv6());
		FSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());
		int result = FSocket.bind();
		if (result != 0)
			throw new EElSSHError(96274, "Failed to bind server socket");
		result = FSocket.listen();
		if (result != 0)
			throw new EElSSHError(96274, "Failed to bind server socket");
	}
	
	public  void internalExecute() {
		TElSocket connection = null;
		
		TSBObject pinfo = new TSBObject();
		TSBBoolean allow = new TSBBoolean();
		
		// Replaces any socket given through setSocket; this socket is freed in the final block
		// below.
		FSocket = new TElSocket();
		try {
			initSocket();
			try {
				// Reported after bind, with the address and port the socket actually bound.
				FOwner.handleListeningStarted(FSocket.getBoundAddress(), FSocket.getBoundPort());
				while (!getTerminated()) {
					try {
						FSocket.accept(1, pinfo);
						connection = (TElSocket)pinfo.value;
					}
					catch (Exception e) {
						// Rethrows when defaultExceptionHandler returns true; otherwise the
						// iteration goes on with no connection.
						if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
						connection = null;
					}

					if (connection != null) {
						// allow is reset to false for each connection before the owner's handler
						// sets it.
						TSBBoolean.assign(false).fpcDeepCopy(allow);
						FOwner.handleNewConnection(connection, allow);
						try {
							if (TSBBoolean.assign(allow)) {
								connection.close(true);
								{Object[] rni = {connection}; SBUtils.freeAndNil(rni); connection = (TElSocket)rni[0];}
							}
						}
						catch (Exception e1) {
							// Errors from this block are filtered the same way, so one connection
							// does not end the loop unless the handler returns true.
							if (SBBaseClasses.defaultExceptionHandler(e1, "")) throw e1;
						}

					}
					SBThreading.sleep(1);
				}
			}
			finally {
				// Close and the stopped notice run once listening has started, even when the loop
				// exits by exception.
				FSocket.close(true);
				FOwner.handleListeningStopped(FSocket.getBoundAddress(), FSocket.getBoundPort());
			}
		}
		catch (Exception e2) {
			if (SBBaseClasses.defaultExceptionHandler(e2, "")) throw e2;
		}
		finally {
			{Object[] rni = {FSocket}; SBUtils.freeAndNil(rni); FSocket = (TElSocket)rni[0];}
			// Runs in every case, including when initSocket throws, so the owner learns that the
			// thread has ended.
			FOwner.handleListeningThreadTerminate();
		}
	}
	
	public  void setOwner(TElSimpleSSHServer v) {
		FOwner = v;
	}

	public  void setSocket(TElSocket v) {
		FSocket = v;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	static {
		fpc_init_typed_consts_helper();
	}

}
