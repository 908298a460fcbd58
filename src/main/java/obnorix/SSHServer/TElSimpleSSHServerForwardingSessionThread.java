/*
 * Runs one forwarded TCP connection on its own thread. The accepted socket and the tunnel
 * connection are wrapped in a built-in TCP forwarding subsystem handler, which runs until it
 * stops. While running, the handler asks onHandlerTerminateCheck whether to stop, and that answer
 * is this thread's terminated flag, so terminating the thread asks the handler to finish.
 * setConnection must be called before the thread executes, since the handler is built from
 * FConnection. The socket passed to the constructor is freed in cleanup.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSimpleSSHServerForwardingSessionThread extends TElCustomSessionThread  {
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected TElSSHTunnelConnection FConnection;
	protected TElBuiltinServerTCPForwardingSSHSubsystemHandler FHandler;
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
		public final TElSimpleSSHServerForwardingSessionThread invoke(boolean CreateSuspended) {
			return (TElSimpleSSHServerForwardingSessionThread)invokeObjectFunc(new Object[]{CreateSuspended})			;
		}
	}
	public static TElSimpleSSHServerForwardingSessionThread create(Class classType , boolean CreateSuspended) {
		// looks up the class-specific factory by name and calls it
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(CreateSuspended);
	}
	public static TElSimpleSSHServerForwardingSessionThread create__fpcvirtualclassmethod__(Class classType , boolean CreateSuspended) {
		return new TElSimpleSSHServerForwardingSessionThread(CreateSuspended);
	}
	@Override
	public void Destroy() {
		super.Destroy();
	}
	@Override
	public void cleanup() {
		{
			Object[] ref = {FSocket};
			SBUtils.freeAndNil(ref);
			FSocket = (TElSocket)(ref[0]);
		}
		super.cleanup();
	}
	public TElSimpleSSHServerForwardingSessionThread(boolean CreateSuspended) {
		super(CreateSuspended);
	}
	public TElSimpleSSHServerForwardingSessionThread() {
		super();
	}
	/**
	 * Creates the thread suspended and takes the accepted socket, which cleanup later frees.
	 */
	public TElSimpleSSHServerForwardingSessionThread(TElSocket ASocket) {
		super(true);
		FSocket = ASocket;
	}
	public TElSSHTunnelConnection getConnection() {
		return FConnection;
	}
	public TElBuiltinServerTCPForwardingSSHSubsystemHandler getHandler() {
		return FHandler;
	}
	public TElSocket getSocket() {
		return FSocket;
	}
	@Override
	public void internalExecute() {
		// A new handler is built on each run, and the finally frees it even when run throws.
		FHandler = new TElBuiltinServerTCPForwardingSSHSubsystemHandler(FConnection, true);
		FHandler.setSocket(FSocket);
		try
		{
			// The terminate request is wired before run starts, so the handler can poll it from
			// its first step.
			FHandler.setOnTerminateRequest( new TSBSSHSubsystemHandlerTerminateRequest(this, "onHandlerTerminateCheck", new Class[]{EventSender.class,TSBBoolean.class}));
			FHandler.run();
		}
		finally
		{
			FHandler.Free();
		}
	}
	/**
	 * The answer is copied into the caller's Cancel object rather than assigned to the parameter,
	 * which is what makes it visible to the handler. It is true once this thread is terminated.
	 */
	public final void onHandlerTerminateCheck(EventSender Sender, TSBBoolean Cancel) {
		TSBBoolean.assign(getTerminated()).fpcDeepCopy(Cancel);
	}
	public void setConnection(TElSSHTunnelConnection value) {
		FConnection = value;
	}
	static public void fpc_init_typed_consts_helper()
	{
	}
 }
