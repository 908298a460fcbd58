/*
 * Runs a supplied function on a thread: execute, the thread body, passes FParams to FThreadFunc.
 * The static create builds instances through the virtual class-method invoker, so the class passed
 * in decides which create__fpcvirtualclassmethod__ runs.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElLZFindThread extends TElThread 
{
	THREAD_FUNC_TYPE FThreadFunc;
	Object FParams;


	public static void fpc_init_typed_consts_helper()
	{
	}
	public TElLZFindThread()
	{
		super();
	}

	@Override public void execute()
	{
		FThreadFunc.invoke(FParams);
	}
	/**
	 * Hands CreateSuspended to the base thread constructor, then stores the function and its
	 * argument for execute.
	 */
	public TElLZFindThread(THREAD_FUNC_TYPE ThreadFunc, Object Params, boolean CreateSuspended)
	{
		this(CreateSuspended);
		FThreadFunc = ThreadFunc;
		FParams = Params;
	}

	/**
	 * Class instancing routine
	 * @param c object class for the instance being created
	 * @param create the standard Costructor call argument
	 * @return created instance of @code(TElThread) inherited class
	 */
	public static TElLZFindThread create(Class c, boolean create)
	{
		// Binds an invoker to the static create__fpcvirtualclassmethod__ with (Class, boolean)
		// parameters on c, copies it into Invoker, and calls it with the flag.
		CreateInvoker Invoker = new CreateInvoker();
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(create);
	}

	/**
	 * Constructor
	 * @param CreateSuspended the standard Costructor call argument
	 */
	public TElLZFindThread(boolean CreateSuspended)
	{
		super(CreateSuspended);
	}

	public static TElLZFindThread create__fpcvirtualclassmethod__(Class entityClass, boolean CreateSuspended)
	{
		TElLZFindThread result;
		result = new TElLZFindThread(CreateSuspended);
		return result;
	}
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public final TElLZFindThread invoke(boolean CreateSuspended)
		{
			return (TElLZFindThread)invokeObjectFunc(new Object[] {CreateSuspended} );
		}
		public CreateInvoker(MethodRecord mr)
		{
			super(mr);
		}

		public CreateInvoker(Object aObject, String virtualClassMethodPointer, Class[] parameters)
		{
			super(aObject, virtualClassMethodPointer, parameters);
		}

		public CreateInvoker()
		{
		}

	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
