/*
 * Supplies a TPlASCII-derived charset whose only changes are its fixed category, description,
 * alias list and class-name string. Instances come from the constructor or from create(cls), which
 * sets up an invoker for create__fpcvirtualclassmethod__, deep-copies it into a fresh invoker and
 * casts the invoker's result. This class has the longest alias list of this group.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacRoman extends TPlASCII
{
	public TPlMacRoman()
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
	
	
	public static TPlMacRoman  create__fpcvirtualclassmethod__(Class cls)
	{
	  return new TPlMacRoman();
	}
 
	
	public static TPlMacRoman  create(Class cls)
	{
		  CreateInvoker invoker = new CreateInvoker();
		  // Order matters: fpcDeepCopy must receive invoker before invoker.invoke runs. If cls
		  // resolves to a method whose result is not a TPlMacRoman, the cast in invoke throws
		  // ClassCastException.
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
		
		public final TPlMacRoman invoke()
		{
		  return (TPlMacRoman) invokeObjectFunc(new Object[0]);
		}
	}

	
	//virtual methods
	 
	@Override
	public String  getClassNameStr()
	{
		return "TPlMacRoman";
	}
	
	
	public static void  fpc_init_typed_consts_helper()
	{
	}

	
	/**
	 * The helper's body is empty, so this static block has no effect beyond the call itself.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public  String  getCategory()
	{
		return "Western European";
	}

	@Override
	public  String  getDescription()
	{
		return "Roman (Mac)";
	}

	@Override
	public  String  getAliases()
	{
		// Seven aliases in one comma-separated string, one of them purely numeric.
		return "macintosh,x-mac-roman,csMacintosh,mac,macroman,applemac,10000";
	}
}
