/*
 * Declares a charset built on TPlASCII that supplies only its factory and its identifying strings:
 * a comma-separated alias list, a category label, a description and the class name.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlGEOSTD8 extends TPlASCII
{
	public static  boolean allowSerializationData(Class c) { return TPlASCII.allowSerializationData(c); }
	public static  boolean allowSerializationData__fpcvirtualclassmethod__(Class c) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c); }
	/**
	 * Calls create__fpcvirtualclassmethod__ bound on c through a CreateInvoker copied with
	 * fpcDeepCopy, and returns the result.
	 */
	public static  TPlGEOSTD8 create(Class c)
	{
		TPlGEOSTD8.CreateInvoker invoker = new TPlGEOSTD8.CreateInvoker();
		new TPlGEOSTD8.CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static  TPlGEOSTD8 create__fpcvirtualclassmethod__(Class $self)
	{
		return new TPlGEOSTD8();
	}
	
	/**
	 * Two aliases, separated by a comma with no space.
	 */
	@Override
	public String getAliases()
	{
		return "geostd8,geo8-gov";
	}
	
	@Override
	public String getCategory()
	{
		return "South European";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlGEOSTD8";
	}

	@Override
	public String getDescription()
	{
		return "Georgian (GEOSTD8)";
	}

	/**
	 * invoke passes no arguments and casts whatever the bound method returns to TPlGEOSTD8.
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
		
		public final TPlGEOSTD8 invoke()
		{
			return (TPlGEOSTD8)invokeObjectFunc(new Object[] {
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
