/*
 * Configures the ISO-2022 handling of TPlCustomISO_2022Charset for four charsets in three groups,
 * supplying only tables. These are the charset classes, each charset's group, and the designation,
 * shift and single-shift byte strings taken from SBChSCJK. Indexes line up across these lookups,
 * so charset i has class charsetClasses[i] and group charsetGroups[i].
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TPlISO_2022_CN extends obnorix.Base.TPlCustomISO_2022Charset
{
	public static boolean allowSerializationData(java.lang.Class aClassType)
	{
		return TPlCustomISO_2022Charset.allowSerializationData(aClassType);
	}
	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(aClassArg1);
	}
	
	public static obnorix.Base.TPlISO_2022_CN create(java.lang.Class aClassType)
	{
		obnorix.Base.TPlISO_2022_CN result = null;
	__fpc_virtualclassmethod_pv_t338 _self=  new __fpc_virtualclassmethod_pv_t338();
	(new __fpc_virtualclassmethod_pv_t338(aClassType,"create__fpcvirtualclassmethod__",new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_self);
	result = _self.invoke();
		return result;
	}
	
	public static obnorix.Base.TPlISO_2022_CN create__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return new TPlISO_2022_CN();
	}
	
    public String getAliases()
	{
		return "iso-2022-cn";
	}
	
	public String getCategory()
	{
		return "Chinese";
	}
	
	public byte[] getCharsetDesignationString(int index)
	{
		byte[] result = null;
		result = TByteArrayConst.assign_2(SBChSCJK.ISO_2022_CNDesignations[index]);
		return result;
	}
	
	public int getCharsetsCount()
	{
		return 4;
	}
	
	public java.lang.Class getCharsetClass(int charsetIndex)
	{
		return charsetClasses[charsetIndex];
	}
	
	public String getDescription()
	{
		return "Chinese Simplified (ISO-2022-CN)";
	}
	
	/**
	 * Maps a charset index to its group through charsetGroups. With {0, 1, 1, 2}, index 2
	 * (TPlCNS_11643_1) shares group 1 with TPlGB_2312, and index 3 is alone in group 2. Indexes
	 * outside 0..3 throw ArrayIndexOutOfBoundsException.
	 */
	public int getCharsetGroup(int charsetIndex)
	{
		return charsetGroups[charsetIndex];
	}
	
	/**
	 * Three groups, matching the distinct values 0, 1 and 2 in charsetGroups.
	 */
	public int getGroupsCount()
	{
		return 3;
	}
	
	public byte[] getGroupShiftString(int shiftIndex)
	{
		byte[] result = null;
		result = TByteArrayConst.assign_2(SBChSCJK.ISO_2022_CNShifts[shiftIndex]);
		return result;
	}
	
	public byte[] getGroupSingleShiftString(int shiftIndex)
	{
		byte[] result = null;
		result = TByteArrayConst.assign_2(SBChSCJK.ISO_2022_CNSingleShifts[shiftIndex]);
		return result;
	}
	
	public String getClassNameStr()
	{
		return "";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The order here fixes the charset indexes used by getCharsetClass and getCharsetGroup; there
	 * are four entries to match getCharsetsCount.
	 */
	static java.lang.Class<? extends obnorix.Base.TPlCharset>[] charsetClasses = new java.lang.Class[]{TPlASCII.class, TPlGB_2312.class, TPlCNS_11643_1.class, TPlCNS_11643_2.class};
	static int[] charsetGroups = {0, 1, 1, 2};
	public static final class __fpc_virtualclassmethod_pv_t338 extends app.crypto.support.VirtualClassMethodInvoker
	{
	
		public __fpc_virtualclassmethod_pv_t338(app.crypto.support.MethodRecord aMethodRecord)
		{
			super(aMethodRecord);
		}
		
		public __fpc_virtualclassmethod_pv_t338(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		
		public __fpc_virtualclassmethod_pv_t338()
		{
		
		}
		
		public final TPlISO_2022_CN invoke()
		{
			return (TPlISO_2022_CN)invokeObjectFunc(new java.lang.Object[0]);
		}
	
	}
	
	/**
	 * This runs after the field initialisers above, so charsetGroups already holds its four
	 * elements when unpackInts receives it with length 4.
	 */
	static 
{
	// fills the charset group table from its packed form
	ArrayHelper.unpackInts("", charsetGroups, 4);
	fpc_init_typed_consts_helper();
}
}
