/*
 * Attaches fixed alias, category, name and description strings for IBM-864 Arabic to the TPlASCII
 * base. Objects come from create, which reaches create__fpcvirtualclassmethod__ by name through a
 * CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP864 extends TPlASCII
{
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getAliases()
	{
		// The comma-separated aliases contain no spaces, and each entry is matched as a separate
		// name.
		return "dos-864,ibm864,csIBM864,cp864,864";
	}

	@Override
	public String getCategory()
	{
		return "Arabic";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP864";
	}

	@Override
	public String getDescription()
	{
		return "DOS Arabic (IBM-864)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		return TPlASCII.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP864 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		// The invoker is bound to aClass and the one-Class signature, then its state is
		// deep-copied into cinv, and cinv makes the call.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		return cinv.invoke();
	}

	public static TPlCP864 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP864();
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

		public final TPlCP864 invoke()
		{
			// invoke passes an empty argument array and casts the returned object to TPlCP864.
			return (TPlCP864)invokeObjectFunc(new Object[0]);
		}
	}
}
