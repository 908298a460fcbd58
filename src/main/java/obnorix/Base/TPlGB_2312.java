/*
 * Declares a table-driven charset that adds to TPlTableCharset only its own factory and the class
 * name TPlGB_2312.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlGB_2312 extends TPlTableCharset
{
	public static  boolean allowSerializationData(Class c) { return TPlTableCharset.allowSerializationData(c); }
	public static  boolean allowSerializationData__fpcvirtualclassmethod__(Class c) { return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c); }
	/**
	 * Calls create__fpcvirtualclassmethod__ bound on c through a CreateInvoker copied with
	 * fpcDeepCopy, and returns the result.
	 */
	public static  TPlGB_2312 create(Class c)
	{
		TPlGB_2312.CreateInvoker invoker = new TPlGB_2312.CreateInvoker();
		new TPlGB_2312.CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static  TPlGB_2312 create__fpcvirtualclassmethod__(Class $self)
	{
		return new TPlGB_2312();
	}
	
	@Override
	public String getClassNameStr()
	{
		return "TPlGB_2312";
	}

	/**
	 * invoke passes no arguments and casts whatever the bound method returns to TPlGB_2312.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] parameterSignature)
		{
			super(instance, methodName, parameterSignature);
		}
		
		public CreateInvoker()
		{
		
		}
		
		public final TPlGB_2312 invoke()
		{
			return (TPlGB_2312)invokeObjectFunc(new Object[] {
			});
		}
	}

	/**
	 * The helper run at class load has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}

}
