/*
 * Gives constant metadata for IBM-875 Greek and, unlike the single-byte charsets above, extends
 * TPlTableCharset. The create method builds an instance by sending the call through a
 * CreateInvoker to create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP875 extends TPlTableCharset
{
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getAliases()
	{
		// The four aliases are comma-separated with no spaces.
		return "ibm875,ibm-875,cp875,875";
	}

	@Override
	public String getCategory()
	{
		return "South European";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP875";
	}

	@Override
	public String getDescription()
	{
		return "Greek (IBM-875)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		// Delegates to TPlTableCharset, its actual base class, rather than to TPlASCII.
		return TPlTableCharset.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP875 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		// The invoker built from aClass and the method name is deep-copied into cinv, and the copy
		// is the one that is invoked.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		return cinv.invoke();
	}

	public static TPlCP875 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP875();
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

		public final TPlCP875 invoke()
		{
			return (TPlCP875)invokeObjectFunc(new Object[0]);
		}
	}
}
