/*
 * Supplies the labels for IBM code page 855 on top of TPlASCII. The getters return constant
 * strings, and create reaches create__fpcvirtualclassmethod__ on the given class through a
 * CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Adds only names and labels on top of TPlASCII; the conversion table is the resource the
 * table charset loads under its id.
 */
public class TPlCP855 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Four comma-separated aliases, no spaces, with the numeric form third and a cs-prefixed
		// name last.
		return "ibm855,cp855,855,csIBM855";
	}

	@Override
	public String getCategory()
	{
		return "Cyrillic";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP855";
	}

	@Override
	public String getDescription()
	{
		return "DOS Cyrillic (IBM-855)";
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

	public static TPlCP855 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		// invoke passes an empty argument array and casts the result, so a target returning
		// another type fails here with ClassCastException.
		return cinv.invoke();
	}

	public static TPlCP855 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP855();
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

		public final TPlCP855 invoke()
		{
			return (TPlCP855)invokeObjectFunc(new Object[0]);
		}
	}
}
