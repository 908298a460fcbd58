/*
 * Supplies the labels for Windows code page 1251 on top of TPlASCII. The getters return constant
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
public class TPlCP1251 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Four comma-separated aliases, no spaces, with the numeric form last.
		return "windows-1251,cp1251,x-cp1251,1251";
	}

	@Override
	public String getCategory()
	{
		return "Cyrillic";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP1251";
	}

	@Override
	public String getDescription()
	{
		return "Cyrillic (Windows-1251)";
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

	public static TPlCP1251 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		// invoke passes an empty argument array and casts the result, so a target returning
		// another type fails here with ClassCastException.
		return cinv.invoke();
	}

	public static TPlCP1251 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP1251();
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

		public final TPlCP1251 invoke()
		{
			return (TPlCP1251)invokeObjectFunc(new Object[0]);
		}
	}
}
