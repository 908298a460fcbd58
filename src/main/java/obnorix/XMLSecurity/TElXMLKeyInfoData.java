/*
 * Base for key-info data items, keeping a resource-ownership flag and a crypto provider manager
 * reference that the constructors set. The static create methods look up a method named
 * create__fpcvirtualclassmethod__ on the class passed in through a MethodPointer, so that class
 * chooses which factory runs. Subclasses reach both fields directly. Destroy drops the manager
 * reference before the base cleanup.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;

public class TElXMLKeyInfoData extends TElXMLKeyInfoItem 
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Class constructor
	 * 
	 */
	
    public TElXMLKeyInfoData()
    {
        // FOwnResources and FCryptoProviderManager keep their Java defaults, false and null.
        super();
    }

    public TElXMLKeyInfoData(boolean AOwnResources)
    {
        super();
        this.FOwnResources = AOwnResources;
        // Without a provider manager argument the reference is explicitly null.
        this.FCryptoProviderManager = null;
    }

    public TElXMLKeyInfoData(boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        super();
        this.FOwnResources = AOwnResources;
        this.FCryptoProviderManager = AProviderManager;
    }

    public static TElXMLKeyInfoData create(Class AClass, boolean AOwnResources)
    {
        // An empty invoker receives a deep copy of a pointer bound by name and parameter types to
        // AClass's factory, then calls it with the flag.
        __fpc_virtualclassmethod_pv_t168 invoker = new __fpc_virtualclassmethod_pv_t168();
        new __fpc_virtualclassmethod_pv_t168(AClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AOwnResources);
    }

    public static TElXMLKeyInfoData create(Class AClass, boolean AOwnResources,
            TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        // Same lookup as above with the provider manager and provider added to both the parameter
        // types and the call.
        __fpc_virtualclassmethod_pv_t178 invoker = new __fpc_virtualclassmethod_pv_t178();
        new __fpc_virtualclassmethod_pv_t178(AClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class,
                TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AOwnResources, AProviderManager, ACryptoProvider);
    }

    /**
     * AClass is not read; it only matches the parameter list that create looks up.
     */
    public static TElXMLKeyInfoData create__fpcvirtualclassmethod__(Class AClass, boolean AOwnResources)
    {
        return new TElXMLKeyInfoData(AOwnResources);
    }

    public static TElXMLKeyInfoData create__fpcvirtualclassmethod__(Class AClass, boolean AOwnResources,
            TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        return new TElXMLKeyInfoData(AOwnResources, AProviderManager, ACryptoProvider);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

	/**
	 * Class destructor
	 *  
	 */
	@Override
	public void Destroy()
	{
		// Only the reference is dropped; the manager object itself is not freed here.
		this.FCryptoProviderManager = null;
		
		super.Destroy();
	}
	
	/**
	 * Flag allowing to control resources ownership. 
	 *
	 */
	protected boolean FOwnResources;
	
	/**
	 * Plain accessors; setOwnResources changes only the flag that subclasses read as
	 * FOwnResources.
	 */
	public boolean getOwnResources()
	{
		return FOwnResources;
	}

	public void setOwnResources(boolean value)
	{
		FOwnResources = value;
	}

	/**
	 * Reference to the crypto provider manager
	 *
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Invoker for the one-flag create: invoke wraps the flag in an argument array and casts the
     * returned object.
     */
    public static final class __fpc_virtualclassmethod_pv_t168 extends MethodPointer
    {
        public __fpc_virtualclassmethod_pv_t168()
        {
        }

        public __fpc_virtualclassmethod_pv_t168(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t168(ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        public final TElXMLKeyInfoData invoke(boolean AOwnResources)
        {
            return (TElXMLKeyInfoData) invokeObjectFunc(new Object[]{AOwnResources});
        }
    }

    /**
     * Invoker for the provider-taking create; the three arguments are passed in declaration order.
     */
    public static final class __fpc_virtualclassmethod_pv_t178 extends MethodPointer
    {
        public __fpc_virtualclassmethod_pv_t178()
        {
        }

        public __fpc_virtualclassmethod_pv_t178(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t178(ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        public final TElXMLKeyInfoData invoke(boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager,
                TElCustomCryptoProvider ACryptoProvider)
        {
            return (TElXMLKeyInfoData) invokeObjectFunc(new Object[]{AOwnResources, AProviderManager, ACryptoProvider});
        }
    }
}
