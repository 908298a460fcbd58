/*
 * Provides a base processing unit and a factory that creates one by looking up a method by name.
 * create(Class) binds a VirtualClassMethodInvoker to the static create__fpcvirtualclassmethod__ on
 * the given class, calls it and casts the result to this type. The base version of that method
 * returns a new instance, and the base process returns 0 for any list.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElSwSBaseProcessingUnit extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	// override me
	public int process(ArrayList list)
	{
		return 0;
	}

	public final static class ProcessingUnitInvoker extends VirtualClassMethodInvoker
	{
		public ProcessingUnitInvoker(MethodRecord t_)
		{
			super(t_);
		}
		public ProcessingUnitInvoker()
		{
			super();
		}
		public ProcessingUnitInvoker(Object aClass, String methodName, Class argsTypes[])
		{
			super(aClass, methodName, argsTypes);
		}
		public final TElSwSBaseProcessingUnit invoke()
		{
			return (TElSwSBaseProcessingUnit)invokeObjectFunc(new Object[]{});
		}
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord t_)
		{
			super(t_);
		}
		public CreateInvoker()
		{
			super();
		}
		public CreateInvoker(Object aClass, String methodName, Class argsTypes[])
		{
			super(aClass, methodName, argsTypes);
		}
		public final TElSwSBaseProcessingUnit invoke()
		{
			return (TElSwSBaseProcessingUnit)invokeObjectFunc(new Object[]{});
		}
	}

	public static TElSwSBaseProcessingUnit create(Class cls)
	{
		CreateInvoker invoker = new CreateInvoker();
		// The lookup is by method name, so a class passed to create must declare a static
		// create__fpcvirtualclassmethod__ that takes a Class, and its result must be castable to
		// this type.
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElSwSBaseProcessingUnit create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElSwSBaseProcessingUnit();
	}

	public TElSwSBaseProcessingUnit() 
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
