/*
 * Supplies the names for a charset whose behaviour comes entirely from TPlASCII: five
 * comma-separated aliases, a category and a description. Creation goes through create, which uses
 * the nested invoker to call create__fpcvirtualclassmethod__ and so the no-argument constructor.
 */
package obnorix.Base;

public class TPlISO_8859_13 extends TPlASCII
{
	public static boolean allowSerializationData(java.lang.Class aClassType)
	{
		return TPlASCII.allowSerializationData(aClassType);
	}
	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClassArg1);
	}
	
	/**
	 * invoke is called on _self, the target of fpcDeepCopy, not on the invoker built in the line
	 * below. The returned object is cast to TPlISO_8859_13.
	 */
	public static obnorix.Base.TPlISO_8859_13 create(java.lang.Class aClassType)
	{
		obnorix.Base.TPlISO_8859_13 result = null;
	__fpc_virtualclassmethod_pv_t13 _self=  new __fpc_virtualclassmethod_pv_t13();
	(new __fpc_virtualclassmethod_pv_t13(aClassType,"create__fpcvirtualclassmethod__",new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_self);
	result = _self.invoke();
		return result;
	}
	
	public static obnorix.Base.TPlISO_8859_13 create__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return new TPlISO_8859_13();
	}
	
    /**
     * Each alias is one comma-separated item, with no spaces around the commas.
     */
    public String getAliases()
	{
		return "iso-8859-13,iso_8859-13:1998,iso_8859-13,latin7,l7";
	}
	
	public String getCategory()
	{
		return "Central European";
	}
	
	public String getDescription()
	{
		return "Baltic (ISO-8859-13)";
	}
	
	public String getClassNameStr()
	{
		return "";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static final class __fpc_virtualclassmethod_pv_t13 extends app.crypto.support.VirtualClassMethodInvoker
	{
	
		public __fpc_virtualclassmethod_pv_t13(app.crypto.support.MethodRecord aMethodRecord)
		{
			super(aMethodRecord);
		}
		
		public __fpc_virtualclassmethod_pv_t13(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		
		public __fpc_virtualclassmethod_pv_t13()
		{
		
		}
		
		public final TPlISO_8859_13 invoke()
		{
			return (TPlISO_8859_13)invokeObjectFunc(new java.lang.Object[0]);
		}
	
	}
	
	/**
	 * Loading the class runs the empty helper.
	 */
	static 
{
	fpc_init_typed_consts_helper();
}
}
