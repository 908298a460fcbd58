/*
 * Supplies the labels for IBM code page 437 on top of TPlASCII. Four getters return fixed strings,
 * and create builds an instance through a CreateInvoker bound by name to
 * create__fpcvirtualclassmethod__ on the given class.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Adds only names and labels on top of TPlASCII; the conversion table is the resource the
 * table charset loads under its id.
 */
public class TPlCP437 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Four comma-separated aliases with no spaces; here the bare number is third and the
		// cs-prefixed name is last.
		return "ibm437,cp437,437,csPC8CodePage437";
	}

	@Override
	public String getCategory()
	{
		return "United States";
	}

	@Override
	public String getClassNameStr()
	{
		// A literal rather than a reflected name, so a subclass that does not override this still
		// reports TPlCP437.
		return "TPlCP437";
	}

	@Override
	public String getDescription()
	{
		return "United States (IBM-437)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		return TPlASCII.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP437 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		// This invoker serves only to fill cinv through fpcDeepCopy; cinv is the invoker actually
		// called.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		return cinv.invoke();
	}

	public static TPlCP437 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP437();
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

		public final TPlCP437 invoke()
		{
			return (TPlCP437)invokeObjectFunc(new Object[0]);
		}
	}
}
