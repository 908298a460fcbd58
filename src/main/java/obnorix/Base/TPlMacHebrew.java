/*
 * Defines a charset type that inherits every conversion method from TPlASCII and overrides only
 * its metadata getters and its creation helpers. create(cls) sets up an invoker for
 * create__fpcvirtualclassmethod__ with one Class parameter type, copies target into a fresh
 * invoker, invokes it, and casts the result. The category string is "Hebrew" rather than a
 * regional group name.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacHebrew extends TPlASCII
{
	public TPlMacHebrew()
	{
		super();
	
	}

	
	//virtual class methods

	public static boolean allowSerializationData(Class CI)
	{
		return TPlASCII.allowSerializationData(CI);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class CI)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(CI);
	}
	
	
	public static TPlMacHebrew  create__fpcvirtualclassmethod__(Class cls)
	{
	  return new TPlMacHebrew();
	}
 
	
	public static TPlMacHebrew  create(Class cls)
	{
		  CreateInvoker invoker = new CreateInvoker();
		  // The result is cast to TPlMacHebrew inside invoke, so cls must yield this class or a
		  // subclass. The copy into invoker must come before invoke, which runs on invoker and not
		  // on target.
		  CreateInvoker target = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		  target.fpcDeepCopy(invoker);
		  return invoker.invoke();
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{

		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public CreateInvoker()
		{
			super();
		}
		
		public final TPlMacHebrew invoke()
		{
		  return (TPlMacHebrew) invokeObjectFunc(new Object[0]);
		}
	}

	
	//virtual methods
	 
	@Override
	public String  getClassNameStr()
	{
		return "TPlMacHebrew";
	}
	
	
	public static void  fpc_init_typed_consts_helper()
	{
	}

	
	/**
	 * Loading this class only triggers the empty helper above.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public  String  getCategory()
	{
		return "Hebrew";
	}

	@Override
	public  String  getDescription()
	{
		return "Hebrew (Mac)";
	}

	@Override
	public  String  getAliases()
	{
		// Returns a single comma-separated string with three aliases.
		return "x-mac-hebrew,10005,machebrew";
	}
}
