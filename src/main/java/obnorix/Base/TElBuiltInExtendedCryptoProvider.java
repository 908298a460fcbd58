/*
 * Built-in crypto provider variant whose symmetric crypto factory can also register IDEA, and
 * which reports its own shared default instance. The static create overloads, with or without
 * options, look up create__fpcvirtualclassmethod__ on the class given, copy a matching invoker and
 * call it, and that method runs the corresponding constructor. setAsDefault defers to the base
 * class, while setAsDefault__fpcvirtualclassmethod__ registers this class through doSetAsDefault.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInExtendedCryptoProvider extends TElBuiltInCryptoProvider
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() { }
	public TElBuiltInExtendedCryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super(options);
	}

	public TElBuiltInExtendedCryptoProvider()
	{
	}

	/**
	 * Dispatches to the options overload of create__fpcvirtualclassmethod__ on SelfClass, passing
	 * Options through the invoker.
	 */
	public static TElBuiltInExtendedCryptoProvider create(Class SelfClass, TElCustomCryptoProviderOptions Options)
	{
	    CreateWithOptionsInvoker invoker__ = new CreateWithOptionsInvoker();
	    new CreateWithOptionsInvoker(SelfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(invoker__);
	    return invoker__.invoke(Options);
	}

	public static TElBuiltInExtendedCryptoProvider create__fpcvirtualclassmethod__(Class SelfClass, TElCustomCryptoProviderOptions Options)
	{
		return new TElBuiltInExtendedCryptoProvider(Options);
	}

	/**
	 * The no-options path: it looks up the single-parameter create__fpcvirtualclassmethod__ and
	 * builds the provider with the no-argument constructor.
	 */
	public static  TElBuiltInExtendedCryptoProvider create(Class SelfClass)
	{
	    CreateInvoker invoker__ = new CreateInvoker();
	    new CreateInvoker(SelfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker__);
	    return invoker__.invoke();
	}
	
	public static  TElBuiltInExtendedCryptoProvider create__fpcvirtualclassmethod__(Class SelfClass)
	{
		return new TElBuiltInExtendedCryptoProvider();
	}

	public DestructibleObject createSymmetricCryptoFactory()
	{
		// The factory's hardware use policy is read from the options, which are cast to
		// TElBuiltInCryptoProviderOptions.
		return new TElBuiltInExtendedSymmetricCryptoFactory(((TElBuiltInCryptoProviderOptions)FOptions).getHardwareCryptoUsePolicy());
	}

	public static void setAsDefault(Class SelfClass)
	{
		TElBuiltInCryptoProvider.setAsDefault(SelfClass);
	}
	
	/**
	 * Registers TElBuiltInExtendedCryptoProvider itself with doSetAsDefault, together with the
	 * class passed in.
	 */
	public static void setAsDefault__fpcvirtualclassmethod__(Class SelfClass)
	{
		TElCustomCryptoProvider.doSetAsDefault(SelfClass, TElBuiltInExtendedCryptoProvider.class);
	}

	public  TElCustomCryptoProvider getDefaultInstance()
	{
		// Returns the shared instance from SBCryptoProvBuiltInEx rather than the base built-in
		// one.
		return SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
	}
	
    /**
     * Invoker for the no-argument factory; invoke passes an empty argument array and casts the
     * result.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord methodRecord) {super(methodRecord);}
        public CreateInvoker(Object self, String methodName, Class[] methodParams) 
        { 
            super(self, methodName, methodParams);
        }
        public CreateInvoker() {}
        public final TElBuiltInExtendedCryptoProvider invoke()
        {
            return (TElBuiltInExtendedCryptoProvider)invokeObjectFunc(new Object[]{});
        }
    }
    
    /**
     * Invoker for the options factory; invoke passes Options as the single argument.
     */
    public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker
    {
        public CreateWithOptionsInvoker(MethodRecord methodRecord) {super(methodRecord);}
        public CreateWithOptionsInvoker(Object self, String methodName, Class[] methodParams) 
        { 
            super(self, methodName, methodParams);
        }
        public CreateWithOptionsInvoker() {}
        public final TElBuiltInExtendedCryptoProvider invoke(TElCustomCryptoProviderOptions Options)
        {
            return (TElBuiltInExtendedCryptoProvider)invokeObjectFunc(new Object[]{Options});
        }
    }
}
