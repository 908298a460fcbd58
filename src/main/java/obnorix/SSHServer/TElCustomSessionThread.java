/*
 * Base for session threads: execute runs internalExecute, then fires OnSessionTerminate, then
 * calls cleanup. Each later step sits in a finally block, so it still runs when an earlier one
 * throws. create resolves a static create__fpcvirtualclassmethod__ on the given class by
 * reflection, and the version declared here returns null.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;

public abstract class TElCustomSessionThread extends TElThread
{

	protected TNotifyEvent FOnSessionTerminate = new TNotifyEvent();

	public TElCustomSessionThread()
	{
		super();
	}

	public abstract void internalExecute();

	public void cleanup()
	{

	}


	@Override
	public void execute()
	{
		try
		{
			internalExecute();
		}
		finally
		{
			try
			{
				// The getter returns a copy each time, so the handler is copied twice, once for
				// the check and once to invoke it.
				if (getOnSessionTerminate().method.method != null)
				{
					getOnSessionTerminate().invoke(this);
				}
			}
			finally
			{
				cleanup();
			}
		}
	}

	public TNotifyEvent getOnSessionTerminate()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnSessionTerminate.fpcDeepCopy(result);
		return result;
	}

	public void setOnSessionTerminate(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnSessionTerminate);
	}


	public static final class CreateWithSuspended extends MethodPointer
	{
		public CreateWithSuspended()
		{
		}

		public CreateWithSuspended(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateWithSuspended(ClassTypeDescriptor source)
		{
			super(source);
		}

		public final TElCustomSessionThread invoke(boolean suspended)
		{
			return (TElCustomSessionThread) invokeObjectFunc(new Object[]{ suspended });
		}
	}

	/**
	 * Returns null, so create called with this class yields no thread.
	 */
	public static TElCustomSessionThread create__fpcvirtualclassmethod__(Class _self, boolean suspended)
	{
		return null;
	}

	public TElCustomSessionThread(boolean suspended)
	{
		super(suspended);
	}

	// Dispatches to the virtual constructor of the given class
	public static TElCustomSessionThread create(Class cls, boolean suspended)
	{
		CreateWithSuspended vmtMethod = new CreateWithSuspended();
		CreateWithSuspended vmtMethodMP = new CreateWithSuspended(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class });
		vmtMethodMP.fpcDeepCopy(vmtMethod);
		return vmtMethod.invoke(suspended);
	}

	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

}
