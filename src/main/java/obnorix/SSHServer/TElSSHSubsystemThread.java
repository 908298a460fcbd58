/*
 * Runs one SSH subsystem handler on its own thread. The constructor takes ownership of the handler
 * and accepts only one whose handlerType ordinal is 0, meaning a synchronous handler. It also
 * makes the handler ask this thread whether to stop, through terminateRequest. execute calls the
 * handler's run and then fires OnTerminateSubsystem. The handler is freed in Destroy, or in the
 * constructor if it is rejected.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.FpcObject;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSSHSubsystemThread extends TElThread
{
	TSSHChannelType FChannelType;
	TElCustomSSHSubsystemHandler FHandler;
	TNotifyEvent FOnTerminateSubsystem = new TNotifyEvent();


	/**
	 * Constructs through a VirtualCreateSuspended pointer bound to cls, passing the suspend flag
	 * on to the invoked method.
	 */
	public static TElSSHSubsystemThread create(Class cls, boolean suspend)
	{
		VirtualCreateSuspended result = new VirtualCreateSuspended();
		new VirtualCreateSuspended(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(result);
		return result.invoke(suspend);
	}

	public static TElSSHSubsystemThread create__fpcvirtualclassmethod__(Class cls, boolean suspend)
	{
		return new TElSSHSubsystemThread(suspend);
	}

	@Override
	public void Destroy()
	{
		// The handler is freed via a one-element array so that freeAndNil can set the reference to
		// null, which is then written back to FHandler.
		Object[] handlerRef = {FHandler};
		SBUtils.freeAndNil(handlerRef);
		FHandler = (TElCustomSSHSubsystemHandler)handlerRef[0];
		super.Destroy();
	}
	@Override
	public void execute()
	{
		// run blocks this thread until the handler finishes. OnTerminateSubsystem fires only when
		// an event method is assigned, and always from this thread.
		FHandler.run();
		if (FOnTerminateSubsystem.method.method != null)
			FOnTerminateSubsystem.invoke(this);
	}
	public TSSHChannelType getChannelType()
	{
		TSSHChannelType result = TSSHChannelType.ctShell;
		result = FChannelType;
		return result;
	}
	public TElCustomSSHSubsystemHandler getHandler()
	{
		return FHandler;
	}
	/**
	 * Returns a copy, so changing the result does not alter the stored event; use
	 * setOnTerminateSubsystem instead.
	 */
	public TNotifyEvent getOnTerminateSubsystem()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnTerminateSubsystem.fpcDeepCopy(result);
		return result;
	}

	public void setChannelType(TSSHChannelType Value)
	{
		FChannelType = Value;
	}

	public void setOnTerminateSubsystem(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnTerminateSubsystem);
	}

	/**
	 * Reports the thread's Terminated flag to the handler through the Terminate out parameter, so
	 * the handler stops once termination is requested.
	 */
	public final void terminateRequest(FpcObject Sender, TSBBoolean Terminate)
	{
		TSBBoolean.assign(getTerminated()).fpcDeepCopy(Terminate);
	}

	public TElSSHSubsystemThread(TElCustomSSHSubsystemHandler hdl, TElSSHTunnelConnection con, boolean suspended)
	{

		FHandler = hdl;
		FChannelType = TSSHChannelType.ctNone;
		// A rejected handler is freed before the exception is thrown, so the caller must not use
		// or free it again.
		if (hdl.handlerType().fpcOrdinal() != 0)
		{
			Object[] handlerRef = {FHandler};
			SBUtils.freeAndNil(handlerRef);
			FHandler = (TElCustomSSHSubsystemHandler)handlerRef[0];
			throw new EElSSHSubsystemHandlerError("Handler must be synchronous");
		};
		FHandler.setOnTerminateRequest(new TSBSSHSubsystemHandlerTerminateRequest(this, "terminateRequest", new Class<?>[]{FpcObject.class, TSBBoolean.class}));
		// With suspended false the thread starts at once. The handler and callback are set up
		// before that, so execute never sees them half-initialized.
		if (!suspended)
		{
			resume();
		};
	}

	public TElSSHSubsystemThread(){}

	public TElSSHSubsystemThread(boolean createSuspended){ super(createSuspended); }

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public static final class VirtualCreateSuspended extends MethodPointer
	{

		public VirtualCreateSuspended(){}
		public VirtualCreateSuspended(Object p1, String p2, Class<?>[] p3) { super(p1, p2, p3); }
		public VirtualCreateSuspended(ClassTypeDescriptor p1) { super(p1); }
		public final TElSSHSubsystemThread invoke(boolean p1)
		{
			return (TElSSHSubsystemThread)invokeObjectFunc(new Object[]{p1});
		}
	}
}
