/*
 * Declares a charset built on TPlASCII that supplies only its factory and its identifying strings:
 * an alias list, a category label, a description and the class name.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlGeorgianAcademy extends TPlASCII
{
	public static  boolean allowSerializationData(Class c) { return TPlASCII.allowSerializationData(c); }
	public static  boolean allowSerializationData__fpcvirtualclassmethod__(Class c) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c); }
	/**
	 * Calls create__fpcvirtualclassmethod__ bound on c through a CreateInvoker copied with
	 * fpcDeepCopy, and returns the result.
	 */
	public static  TPlGeorgianAcademy create(Class c)
	{
		TPlGeorgianAcademy.CreateInvoker invoker = new TPlGeorgianAcademy.CreateInvoker();
		new TPlGeorgianAcademy.CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static  TPlGeorgianAcademy create__fpcvirtualclassmethod__(Class $self)
	{
		return new TPlGeorgianAcademy();
	}
	
	/**
	 * A single alias, so the list holds no comma.
	 */
	@Override
	public String getAliases()
	{
		return "georgian-academy";
	}
	
	/**
	 * Shares its category label with TPlGEOSTD8.
	 */
	@Override
	public String getCategory()
	{
		return "South European";
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlGeorgianAcademy";
	}

	@Override
	public String getDescription()
	{
		return "Georgian (Academy)";
	}

	/**
	 * invoke passes no arguments and casts whatever the bound method returns to
	 * TPlGeorgianAcademy.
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
		
		public final TPlGeorgianAcademy invoke()
		{
			return (TPlGeorgianAcademy)invokeObjectFunc(new Object[] {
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
