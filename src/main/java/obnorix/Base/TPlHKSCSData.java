/*
 * Extends TPlTableCharset with nothing of its own beyond construction. The serialization checks
 * forward to the superclass, and create reaches the plain constructor through a nested invoker.
 * All conversion comes from TPlTableCharset.
 */
package obnorix.Base;

public class TPlHKSCSData extends TPlTableCharset
{
	public static boolean allowSerializationData(java.lang.Class aClassType)
	{
		return TPlTableCharset.allowSerializationData(aClassType);
	}
	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(aClassArg1);
	}
	
	/**
	 * Resolves the creator by name. An invoker naming aClassType and
	 * create__fpcvirtualclassmethod__, with a single Class parameter, is deep-copied into _self.
	 * invoke then casts what it returns to TPlHKSCSData.
	 */
	public static obnorix.Base.TPlHKSCSData create(java.lang.Class aClassType)
	{
		obnorix.Base.TPlHKSCSData result = null;
	__fpc_virtualclassmethod_pv_t10 _self=  new __fpc_virtualclassmethod_pv_t10();
	(new __fpc_virtualclassmethod_pv_t10(aClassType,"create__fpcvirtualclassmethod__",new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_self);
	result = _self.invoke();
		return result;
	}
	
	public static obnorix.Base.TPlHKSCSData create__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return new TPlHKSCSData();
	}
	
    public String getClassNameStr()
	{
		return "";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static final class __fpc_virtualclassmethod_pv_t10 extends app.crypto.support.VirtualClassMethodInvoker
	{
	
		public __fpc_virtualclassmethod_pv_t10(app.crypto.support.MethodRecord aMethodRecord)
		{
			super(aMethodRecord);
		}
		
		public __fpc_virtualclassmethod_pv_t10(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		
		public __fpc_virtualclassmethod_pv_t10()
		{
		
		}
		
		public final TPlHKSCSData invoke()
		{
			return (TPlHKSCSData)invokeObjectFunc(new java.lang.Object[0]);
		}
	
	}
	
	/**
	 * Static initialisation only calls the empty typed-constant helper.
	 */
	static 
{
	fpc_init_typed_consts_helper();
}
}
