/*
 * Runs a subsystem handler on its own thread. The handler must be synchronous: otherwise the
 * constructor frees it and throws. The constructor wires the handler's terminate request to this
 * thread, so the handler can ask whether the thread has been terminated. execute runs the handler
 * to completion and then fires the OnTerminateSubsystem event, and Destroy frees the handler.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHTunnelConnection;

/**
 * The SSH subsystem thread.
 */
public class TElSSHSubsystemThread extends TElThread
{
	TElCustomSSHSubsystemHandler FHandler;
	TSSHChannelType FChannelType;
	TNotifyEvent FOnTerminateSubsystem = new TNotifyEvent();

	public TElSSHSubsystemThread(TElCustomSSHSubsystemHandler Handler, TElSSHTunnelConnection Tunnel, boolean Suspended)
	{
		// The base thread is always created suspended so the handler is set up before it can run;
		// it is resumed at the end only when Suspended is false.
		super(true);
		
		FHandler = Handler;
		FChannelType = TSSHChannelType.ctNone;
		
		// A handler type with a non-zero ordinal is rejected. The handler is passed to freeAndNil
		// before the exception, so the caller must not use it afterwards.
		if (Handler.handlerType().fpcOrdinal() != 0)
		{
			Object[] tempHandler = {FHandler};
			SBUtils.freeAndNil(tempHandler);
			FHandler = (TElCustomSSHSubsystemHandler)tempHandler[0];
			
			throw new EElSSHSubsystemHandlerError("Handler must be synchronous");
		}

		// The callback is bound by method name and signature, so it must keep matching
		// terminateRequest's parameters.
		FHandler.setOnTerminateRequest(new TSBSSHSubsystemHandlerTerminateRequest(this, "terminateRequest", new Class[]{DestructibleObject.class, TSBBoolean.class}));

		if (!Suspended)
			resume();
	}
	
	public final void terminateRequest(DestructibleObject Sender, TSBBoolean Terminate)
	{
		// Copies the thread's terminated state into the caller's Terminate holder, which acts as
		// an out-parameter.
		TSBBoolean.assign(getTerminated()).fpcDeepCopy(Terminate);
	}

	public TElSSHSubsystemThread()
	{
		super();
	}
	
	public TElSSHSubsystemThread(boolean createSuspended)
	{
		super(createSuspended);
	}
	

	/**
	 * Main logic of the thread. Overrides the {@link TElThread} class method.
	 */
	@Override
	public void execute()
	{
		this.FHandler.run();
  		// The event is raised only when a method has been assigned, and only after run returns.
  		if (this.FOnTerminateSubsystem.method.method != null)
    		this.FOnTerminateSubsystem.invoke(this);
	}


	/**
	 * Returns the {@link TSSHChannelType channel type} of a subsystem.
	 */
	public TSSHChannelType getChannelType()
	{
		TSSHChannelType result = TSSHChannelType.ctShell;
		result = this.FChannelType;
		return result;
	}


	/**
	 * A link to the {@link TElCustomSSHSubsystemHandler custom SSH subsystem} running
	 * in the thread.
	 */
	public TElCustomSSHSubsystemHandler getHandler()
	{
		return this.FHandler;
	}


	public TNotifyEvent getOnTerminateSubsystem()
	{
		// The getter returns a copy, so changing the returned event does not change the thread's
		// handler. The setter copies the value in the same way.
		TNotifyEvent result = new TNotifyEvent();
		FOnTerminateSubsystem.fpcDeepCopy(result);
		return result;
	}


	public void setChannelType(TSSHChannelType value)
	{
		FChannelType = value;
	}


	public void setOnTerminateSubsystem(TNotifyEvent value)
	{
		value.fpcDeepCopy(this.FOnTerminateSubsystem);
	}

	@Override
	public void Destroy()
	{
		// The handler is treated as owned by this thread and is freed before the base destructor
		// runs.
		Object[] tempHandler = {FHandler};

		SBUtils.freeAndNil(tempHandler);
		
		FHandler = (TElCustomSSHSubsystemHandler)tempHandler[0];
		super.Destroy();
	}
	
	/**
	 * Creates the thread through the factory resolved by name on aClass, passing the suspended
	 * flag on.
	 */
	public static TElSSHSubsystemThread create(Class aClass, boolean isSuspended)
	{
		TElSSHSubsystemThread instance;
				
		CreateWithFlagInvoker methodInvoker = new CreateWithFlagInvoker();
		new CreateWithFlagInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(methodInvoker);
		
		instance = methodInvoker.invoke(isSuspended);
		return instance;
	}
	
	public static final class CreateWithFlagInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithFlagInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateWithFlagInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		
		public CreateWithFlagInvoker()
		{
			super();
		}
		
		public final TElSSHSubsystemThread invoke(boolean isSuspended)
		{
			return (TElSSHSubsystemThread)invokeObjectFunc(new Object[]{isSuspended});
		}
	}
	
	/**
	 * Uses the constructor that takes only the suspended flag, so no handler is attached.
	 */
	public static TElSSHSubsystemThread create__fpcvirtualclassmethod__(Class registerClass, boolean isSuspended)
	{
			return new TElSSHSubsystemThread(isSuspended);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

}
