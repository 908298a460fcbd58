/*
 * Supplies the labels for Windows code page 1255 on top of TPlASCII. The getters return constant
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
public class TPlCP1255 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Three comma-separated aliases, no spaces, with the numeric form last.
		return "windows-1255,cp1255,1255";
	}

	@Override
	public String getCategory()
	{
		return "South-West Asian";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP1255";
	}

	@Override
	public String getDescription()
	{
		return "Hebrew (Windows-1255)";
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

	public static TPlCP1255 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		// invoke passes an empty argument array and casts the result, so a target returning
		// another type fails here with ClassCastException.
		return cinv.invoke();
	}

	public static TPlCP1255 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP1255();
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

		public final TPlCP1255 invoke()
		{
			return (TPlCP1255)invokeObjectFunc(new Object[0]);
		}
	}
}
