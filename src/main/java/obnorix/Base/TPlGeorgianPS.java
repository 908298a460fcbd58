/*
 * Describes a single-byte charset built on TPlASCII. It adds only its alias, category and
 * description strings, plus a create path that goes through a nested invoker instead of calling
 * the constructor directly. All conversion behaviour comes from the superclass.
 */
package obnorix.Base;

public class TPlGeorgianPS extends TPlASCII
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
	 * Builds an invoker for aClassType and the method create__fpcvirtualclassmethod__, which takes
	 * one Class. It deep-copies that invoker into the empty _self and returns invoke's result.
	 * invoke casts the result to TPlGeorgianPS, so any other object throws ClassCastException.
	 */
	public static obnorix.Base.TPlGeorgianPS create(java.lang.Class aClassType)
	{
		obnorix.Base.TPlGeorgianPS result = null;
	__fpc_virtualclassmethod_pv_t13 _self=  new __fpc_virtualclassmethod_pv_t13();
	(new __fpc_virtualclassmethod_pv_t13(aClassType,"create__fpcvirtualclassmethod__",new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_self);
	result = _self.invoke();
		return result;
	}
	
	public static obnorix.Base.TPlGeorgianPS create__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return new TPlGeorgianPS();
	}
	
    public String getAliases()
	{
		return "georgian-ps";
	}
	
	public String getCategory()
	{
		return "South European";
	}
	
	public String getDescription()
	{
		return "Georgian (PS)";
	}
	
	public String getClassNameStr()
	{
		return "TPlGeorgianPS";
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
		
		public final TPlGeorgianPS invoke()
		{
			return (TPlGeorgianPS)invokeObjectFunc(new java.lang.Object[0]);
		}
	
	}
	
	/**
	 * Runs when the class is first initialised; the helper it calls is empty here.
	 */
	static 
{
	fpc_init_typed_consts_helper();
}
}
