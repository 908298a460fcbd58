/*
 * Supplies the labels for IBM code page 424 on top of TPlASCII. The getters return constant
 * strings, and create reaches create__fpcvirtualclassmethod__ on the given class through a
 * CreateInvoker instead of calling the constructor directly.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Adds only names and labels on top of TPlASCII; the conversion table is the resource the
 * table charset loads under its id.
 */
public class TPlCP424 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Five comma-separated aliases with no spaces, including an ebcdic- and a cs-prefixed
		// form; the bare number is last.
		return "ibm424,cp424,ebcdic-cp-he,csIBM424,424";
	}

	@Override
	public String getCategory()
	{
		return "South-West Asian";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP424";
	}

	@Override
	public String getDescription()
	{
		return "IBM EBCDIC Israel (Hebrew)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		// Static methods are hidden, not overridden, so this redeclaration makes the call through
		// this class name give TPlASCII's answer unchanged.
		return TPlASCII.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP424 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		// invoke passes an empty argument array and casts the result, so a target returning
		// another type fails here with ClassCastException.
		return cinv.invoke();
	}

	public static TPlCP424 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP424();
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

		public final TPlCP424 invoke()
		{
			return (TPlCP424)invokeObjectFunc(new Object[0]);
		}
	}
}
