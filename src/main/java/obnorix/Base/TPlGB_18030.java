/*
 * Defines the GB-18030 charset as a mixed charset built from five component charsets, each paired
 * by index with a shift value. The static block fills both tables when the class loads.
 * getCharsetClass, getCharsetShift and getCharsetsCount expose the tables to TPlMixedCharset, and
 * create reaches the factory through the reflective invoker.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlGB_18030 extends TPlMixedCharset
{

	/**
	 * Component charset classes in index order; an index outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Class<? extends TPlCharset> [] getCharsetClass$$297$GB_18030Charsets;
	
	/**
	 * Shift values, indexed the same way as the class table.
	 */
	static int[] getCharsetShift$$299$GB_18030Shifts;
	
		@Override
		public Class  getCharsetClass(int index) {
		return getCharsetClass$$297$GB_18030Charsets[index];
		}
		@Override
		public int getCharsetShift(int index) {
			return getCharsetShift$$299$GB_18030Shifts[index];
		}
	
		@Override
		public int getCharsetsCount() {
			// Must equal the length of both tables.
			return 5;
		}

	@Override
	public String getCategory() {
		return "Chinese";
	}

	@Override
	public String getAliases() {
		return "";
	}

	@Override
	public String getClassNameStr() {
		return "";
	}

	@Override
	public String getDescription() {
		return "Chinese Simplified (GB-18030)";
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object receiver, String methodName,
				@SuppressWarnings("rawtypes") Class[] paramTypes) {
			super(receiver, methodName, paramTypes);
		}

		public CreateInvoker() {
		}

		public final TPlGB_18030 invoke() {
			return (TPlGB_18030) this.invokeObjectFunc(new Object[0]);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static TPlGB_18030 create(Class type) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(type, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TPlGB_18030 create__fpcvirtualclassmethod__(
			Class self) {
		return new TPlGB_18030();
	}
	
	public static boolean allowSerializationData(Class self) {
		return TPlMixedCharset.allowSerializationData(self);
	}
	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class self) {
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(self);
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	static {  
		// The five entries here match getCharsetsCount.
		getCharsetClass$$297$GB_18030Charsets = new Class[] { 
			TPlASCII.class, TPlGB_18030Data.class, TPlGBKData.class, TPlGB_2312.class, TPlGB_18030Code.class
		};
		getCharsetShift$$299$GB_18030Shifts = new int[5];
		// fills the shift table from its packed string form
		ArrayHelper.unpackInts("", getCharsetShift$$299$GB_18030Shifts, 5);

		fpc_init_typed_consts_helper();
	}

}
