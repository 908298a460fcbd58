/*
 * Subclass of TPlASCII that returns fixed strings for its description, category, aliases and class
 * name. The static allowSerializationData methods defer to TPlASCII. create looks up the static
 * create__fpcvirtualclassmethod__ by name on the given class and calls it through a CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

// Charset handler for the ARMSCII-8 encoding
public class TPlARMSCII_8 extends TPlASCII
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getDescription()
	{
		return "Armenian (ARMSCII-8)";
	}

	@Override
	public String getCategory()
	{
		return "South European";
	}

	@Override
	public String getAliases()
	{
		return "armscii-8";
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker whose invoke passes an empty argument array and casts the result to
	 * TPlARMSCII_8. A result of another type throws ClassCastException.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public TPlARMSCII_8 invoke()
		{
			Object params[] = {};
			return (TPlARMSCII_8) invokeObjectFunc(params);
		}

		public CreateInvoker(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}

		public CreateInvoker()
		{
		}
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class classType)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(classType);
	}

	public static TPlARMSCII_8 create__fpcvirtualclassmethod__(Class classType)
	{
		// classType is ignored, and each call returns a new TPlARMSCII_8.
		return new TPlARMSCII_8();
	}

	public static TPlARMSCII_8 create(Class classType)
	{
		final CreateInvoker invoker = new CreateInvoker();
		// The method is found by its string name and a single Class parameter. Renaming
		// create__fpcvirtualclassmethod__ breaks this lookup. The found record is copied into
		// invoker before the call.
		new CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static boolean allowSerializationData(Class classType)
	{
		return TPlASCII.allowSerializationData(classType);
	}

	@Override
	public String getClassNameStr()
	{
		// This is a literal rather than a value read through reflection, so a subclass that does
		// not override it reports this name.
		return "TPlARMSCII_8";
	}
}
