/*
 * Gives the visual Hebrew charset fixed text over TPlASCII, and builds instances through create.
 * create finds create__fpcvirtualclassmethod__ by name on the given class and runs it through a
 * CreateInvoker typed to TPlISO_8859_8.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Adds only names and labels on top of TPlASCII; the conversion table is the resource the
 * table charset loads under its id.
 */
public class TPlISO_8859_8 extends TPlASCII
{
	@Override
	public String getAliases()
	{
		// Seven entries in one comma-separated string with no spaces; none of them matches an
		// entry of TPlISO_8859_8i.
		return "iso-8859-8,ISO_8859-8,ISO_8859-8:1988,iso-ir-138,hebrew,csISOLatinHebrew,28598";
	}

	@Override
	public String getCategory()
	{
		return "South-West Asian";
	}

	@Override
	public String getClassNameStr()
	{
		// Hard-coded, so renaming the class leaves this string unchanged.
		return "TPlISO_8859_8";
	}

	@Override
	public String getDescription()
	{
		return "Hebrew (ISO-8859-8 Visual)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		return TPlASCII.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlISO_8859_8 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		// Binds the static factory by name and one Class parameter on aClass, then deep-copies
		// that binding into cinv.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		return cinv.invoke();
	}

	public static TPlISO_8859_8 create__fpcvirtualclassmethod__(Class aClass)
	{
		// aClass is ignored; each call returns a new instance.
		return new TPlISO_8859_8();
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

		public final TPlISO_8859_8 invoke()
		{
			return (TPlISO_8859_8)invokeObjectFunc(new Object[0]);
		}
	}
}
