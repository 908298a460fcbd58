/*
 * Gives the DOS Portuguese charset fixed text over TPlASCII, and builds instances through create.
 * create finds create__fpcvirtualclassmethod__ by name on the given class and runs it through a
 * CreateInvoker typed to TPlCP860.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Adds only names and labels on top of TPlASCII; the conversion table is the resource the
 * table charset loads under its id.
 */
public class TPlCP860 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Four entries in one comma-separated string with no spaces between them.
		return "ibm860,cp860,860,csIBM860";
	}

	@Override
	public String getCategory()
	{
		return "Western European";
	}

	@Override
	public String getClassNameStr()
	{
		// Hard-coded, so renaming the class leaves this string unchanged.
		return "TPlCP860";
	}

	@Override
	public String getDescription()
	{
		return "DOS Portuguese (IBM-860)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		return TPlASCII.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP860 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		// Binds the static factory by name and one Class parameter on aClass, then deep-copies
		// that binding into cinv.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		return cinv.invoke();
	}

	public static TPlCP860 create__fpcvirtualclassmethod__(Class aClass)
	{
		// aClass is ignored; each call returns a new instance.
		return new TPlCP860();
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

		public final TPlCP860 invoke()
		{
			return (TPlCP860)invokeObjectFunc(new Object[0]);
		}
	}
}
