/*
 * Runs one forwarded TCP session: the thread wraps the socket it was given and the tunnel
 * connection set through setConnection in a built-in TCP forwarding subsystem handler and runs
 * that handler until run returns. The handler polls onHandlerTerminateCheck, so terminating this
 * thread asks the handler to stop.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHTunnelConnection;

public class  TElSimpleSSHServerForwardingSessionThread extends  TElCustomSessionThread 
{
	
	protected  TElSSHTunnelConnection FConnection;
	protected  TElBuiltinServerTCPForwardingSSHSubsystemHandler FHandler;
	protected  TElSocket FSocket;
	public  TElSimpleSSHServerForwardingSessionThread(boolean createSuspended) {
		super(createSuspended);
	}
	
	public static TElSimpleSSHServerForwardingSessionThread create(Class fpcvirtualclassmethodcls, boolean createSuspended) {
		Creator fpcvirtualclassmethodo = new Creator();
		new Creator(fpcvirtualclassmethodcls,"create__fpcvirtualclassmethod__", new Class[]{Class.class,boolean.class}).fpcDeepCopy(fpcvirtualclassmethodo);
		return fpcvirtualclassmethodo.invoke(createSuspended);
	}
	
	// Resolved by name through the Creator in create()
	public static TElSimpleSSHServerForwardingSessionThread create__fpcvirtualclassmethod__(Class fpcvirtualclassmethodcls, boolean createSuspended) {
		return new TElSimpleSSHServerForwardingSessionThread(createSuspended);
	}
	
	/**
	 * Typed invoker used by create to reach the (Class, boolean) overload and cast its result to
	 * this thread type.
	 */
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
		
		public final TElSimpleSSHServerForwardingSessionThread invoke(boolean createSuspended) {
			return (TElSimpleSSHServerForwardingSessionThread)invokeObjectFunc(new Object[]{createSuspended});
		}
	}
	
	
	/**
	 * Leaves socket and connection unset; both are needed before internalExecute runs.
	 */
	public TElSimpleSSHServerForwardingSessionThread() {
	
	}
	/**
	 * Created suspended; the thread takes ownership of socket, which cleanup frees.
	 */
	public TElSimpleSSHServerForwardingSessionThread(TElSocket socket) {
		super(true);
		
		FSocket = socket;
		
	}
	
	public  void Destroy() {
		super.Destroy();
	}

	public  void cleanup() {
		
		{Object[] rni = {FSocket}; SBUtils.freeAndNil(rni); FSocket = (TElSocket)rni[0];}
		
		super.cleanup();
	}

	/**
	 * Copies the thread's terminated flag into abort, so the handler stops once this thread is
	 * asked to terminate.
	 */
	public final  void onHandlerTerminateCheck(DestructibleObject sender, TSBBoolean abort) {
		TSBBoolean.assign(getTerminated()).fpcDeepCopy(abort);
	}
	
	
	
	public  TElSSHTunnelConnection getConnection() {
		return FConnection;
	}

	public  TElBuiltinServerTCPForwardingSSHSubsystemHandler getHandler() {
		return FHandler;
	}

	public  TElSocket getSocket() {
		return FSocket;
	}

	public  void internalExecute() {
		// FConnection must already be set through setConnection, since the handler is built around
		// it and handed FSocket next.
		FHandler = new TElBuiltinServerTCPForwardingSSHSubsystemHandler(FConnection, true);
		FHandler.setSocket(FSocket);
		try {
			FHandler.setOnTerminateRequest(new TSBSSHSubsystemHandlerTerminateRequest(this, "onHandlerTerminateCheck", new Class[]{DestructibleObject.class, TSBBoolean.class}));
			FHandler.run();
		}
		finally {
			// The handler is freed whether run returns or throws.
			FHandler.Free();
		}
	}
	
	public  void setConnection(TElSSHTunnelConnection v) {
		FConnection = v;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	static {
		fpc_init_typed_consts_helper();
	}

}
