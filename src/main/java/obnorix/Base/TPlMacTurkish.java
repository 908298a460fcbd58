/*
 * Declares a TPlASCII subclass that keeps the inherited conversion and overrides only its name,
 * category, description and alias getters, plus a reflective create path. create(cls) sets up an
 * invoker for create__fpcvirtualclassmethod__ with a single Class parameter, hands it to
 * fpcDeepCopy together with an empty invoker, invokes that invoker and casts the result to this
 * class.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMacTurkish extends TPlASCII
{
	public TPlMacTurkish()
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
	
	
	public static TPlMacTurkish  create__fpcvirtualclassmethod__(Class cls)
	{
	  return new TPlMacTurkish();
	}
 
	
	public static TPlMacTurkish  create(Class cls)
	{
		  CreateInvoker invoker = new CreateInvoker();
		  // target itself is never invoked; only the copy made by fpcDeepCopy runs. Its result is
		  // cast to TPlMacTurkish, so a cls that yields any other type throws ClassCastException.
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
		
		public final TPlMacTurkish invoke()
		{
		  return (TPlMacTurkish) invokeObjectFunc(new Object[0]);
		}
	}

	
	//virtual methods
	 
	@Override
	public String  getClassNameStr()
	{
		return "TPlMacTurkish";
	}
	
	
	public static void  fpc_init_typed_consts_helper()
	{
	}

	
	/**
	 * Loading the class calls only the empty helper above, so nothing else happens here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public  String  getCategory()
	{
		return "South European";
	}

	@Override
	public  String  getDescription()
	{
		return "Turkish (Mac)";
	}

	@Override
	public  String  getAliases()
	{
		// Three aliases in one comma-separated string; the numeric entry is kept as text.
		return "x-mac-turkish,10081,macturkish";
	}
}
