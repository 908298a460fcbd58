package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * This is a table charset that adds only its factory and its name string to TPlTableCharset.
 */
public class TPlGBKData extends TPlTableCharset
{
	public static  boolean allowSerializationData(Class c) { return TPlTableCharset.allowSerializationData(c); }
	public static  boolean allowSerializationData__fpcvirtualclassmethod__(Class c) { return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c); }
	public static  TPlGBKData create(Class c)
	{
		TPlGBKData.CreateInvoker invoker = new TPlGBKData.CreateInvoker();
		// create__fpcvirtualclassmethod__ is resolved by name on c, so a subclass with its own
		// static version gets that one.
		new TPlGBKData.CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static  TPlGBKData create__fpcvirtualclassmethod__(Class $self)
	{
		return new TPlGBKData();
	}
	
	@Override
	public String getClassNameStr()
	{
		// The name is a literal rather than read by reflection, so it does not follow a class
		// rename.
		return "TPlGBKData";
	}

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
		
		public final TPlGBKData invoke()
		{
			return (TPlGBKData)invokeObjectFunc(new Object[] {
			});
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}

}
