/*
 * Defines a Korean charset that combines three component charsets, with the component classes and
 * their per-index shifts held in parallel static arrays. getCharsetsCount, getCharsetClass and
 * getCharsetShift expose those arrays by index. The shift values are filled once when the class
 * loads, and instances are created through create and a CreateInvoker.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCP949 extends TPlMixedCharset
{

	/**
	 * Indexes 0 to 2 line up with the same positions in charsetShifts, so the two arrays must be
	 * reordered together.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[] {
		TPlKS_X_1001.class,
		TPlUHC.class,
		TPlISO_8859_1.class,
	};

	/**
	 * Allocated as zeros and filled in the static initializer, so it is complete once class
	 * initialization ends.
	 */
	static int[] charsetShifts = new int[3];

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getAliases()
	{
		return "ks_c_5601-1987,csKSC56011987,iso-ir-149,korean,ks_c_5601,ks_c_5601_1987,ks_c_5601-1989,KSC_5601,KSC5601,cp949,949";
	}

	@Override
	public String getCategory()
	{
		return "Korean";
	}

	@Override
	public Class getCharsetClass(int index)
	{
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException because the array is
		// indexed directly.
		return charsetClasses[index];
	}

	@Override
	public int getCharsetShift(int index)
	{
		return charsetShifts[index];
	}

	@Override
	public int getCharsetsCount()
	{
		// Hard-coded to 3, so this value must stay equal to the length of both arrays if a
		// component is added or removed.
		return 3;
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlCP949";
	}

	@Override
	public String getDescription()
	{
		return "Korean (CP949)";
	}

	public static boolean allowSerializationData(Class aClass)
	{
		return TPlMixedCharset.allowSerializationData(aClass);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class aClass)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(aClass);
	}

	public static TPlCP949 create(Class aClass)
	{
		CreateInvoker cinv = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(cinv);
		// The invoker for create__fpcvirtualclassmethod__ is deep-copied into cinv, and cinv makes
		// the call and casts the result.
		return cinv.invoke();
	}

	public static TPlCP949 create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TPlCP949();
	}

	/**
	 * Static field initializers run before this block, so charsetShifts already holds a
	 * three-element array when it is filled, and the count 3 passed here must match that length.
	 */
	static
	{
		// fills the shift table from its packed form
		ArrayHelper.unpackInts("\0\u0080\0\0\0\0", charsetShifts, 3);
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

		public final TPlCP949 invoke()
		{
			return (TPlCP949)invokeObjectFunc(new Object[0]);
		}
	}
}
