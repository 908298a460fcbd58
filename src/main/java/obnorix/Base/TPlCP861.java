/*
 * Supplies the fixed metadata strings for the IBM-861 charset and inherits all other behaviour
 * from TPlASCII. Callers obtain instances through create, which dispatches by name to
 * create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP861 extends TPlASCII
{
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getAliases()
	{
		// The aliases form one comma-separated list with no spaces, so any new alias must be
		// appended the same way.
		return "ibm861,cp-is,ibm-861,cp861,861,csIBM861";
	}

	@Override
	public String getCategory()
	{
		return "Central European";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP861";
	}

	@Override
	public String getDescription()
	{
		return "Icelandic (IBM-861)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		return TPlASCII.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP861 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		// A temporary invoker bound to aClass and the method name is deep-copied into cinv, and
		// cinv then runs the call.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		return cinv.invoke();
	}

	public static TPlCP861 create__fpcvirtualclassmethod__(Class aClass)
	{
		// The class argument is ignored, so every call returns a new TPlCP861.
		return new TPlCP861();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker()
		{
		}

		public CreateInvoker(Object aClass, String name, Class<?>[] types)
		{
			super(aClass, name, types);
		}

		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public final TPlCP861 invoke()
		{
			return (TPlCP861)invokeObjectFunc(new Object[0]);
		}
	}
}
