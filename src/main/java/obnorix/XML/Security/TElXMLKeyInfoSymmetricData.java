/*
 * Wraps a symmetric key material object as key info data and frees it in Destroy. Instances come
 * from the constructors or from the static create methods, which reach the matching constructor
 * through a named-method invoker bound to a class.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricKeyMaterial;

public class TElXMLKeyInfoSymmetricData extends TElXMLKeyInfoData
{

/**
 * Created by the argument-taking constructors and freed in Destroy; setKey only swaps the
 * reference, so the caller decides what becomes of the replaced object.
 */
protected TElSymmetricKeyMaterial FKey;

static
{
	fpc_init_typed_consts_helper();
}

public TElSymmetricKeyMaterial getKey() { return FKey; }
public void setKey(TElSymmetricKeyMaterial Value) { FKey = Value; }

public TElXMLKeyInfoSymmetricData(boolean RaiseExceptions)
{
	super(RaiseExceptions);
	// With no provider manager or provider given, the key material is created with a null
	// argument.
	FKey = new TElSymmetricKeyMaterial(null);
}
/**
 * create invokes this by name; its parameter types must match the Class array listed there.
 */
public static TElXMLKeyInfoSymmetricData create__fpcvirtualclassmethod__(Class cls, boolean RaiseExceptions) {
	return new TElXMLKeyInfoSymmetricData(RaiseExceptions);
}

/**
 * Builds an invoker for cls and the named method, copies it into a new invoker and calls it,
 * returning the result cast to this type.
 */
public static TElXMLKeyInfoSymmetricData create(Class cls, boolean RaiseExceptions) {
	CreateInvoker231 invoker = new CreateInvoker231();
	new CreateInvoker231(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(invoker);
	return invoker.invoke(RaiseExceptions);
}


public TElXMLKeyInfoSymmetricData()
{
	super();
}

public TElXMLKeyInfoSymmetricData(boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
{
	super(RaiseExceptions, AManager, AProvider);
	// The same manager and provider go to both the base class and the key material.
	FKey = new TElSymmetricKeyMaterial(AManager, AProvider);
}
public static TElXMLKeyInfoSymmetricData create__fpcvirtualclassmethod__(Class cls, boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
	return new TElXMLKeyInfoSymmetricData(RaiseExceptions, AManager, AProvider);
}

/**
 * Works like the one-argument create, but the invoker is built with four parameter types and
 * forwards the manager and provider.
 */
public static TElXMLKeyInfoSymmetricData create(Class cls, boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
	CreateInvoker241 invoker = new CreateInvoker241();
	new CreateInvoker241(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
	return invoker.invoke(RaiseExceptions, AManager, AProvider);
}


public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy() 
{
	// freeAndNil takes the key in a holder, and its result is written back before the base class
	// is destroyed.
	Object[] key_ = {FKey};
	SBUtils.freeAndNil(key_);
	FKey = (TElSymmetricKeyMaterial) key_[0];

	super.Destroy();
}

public final static class CreateInvoker231 extends VirtualClassMethodInvoker {
	
	public CreateInvoker231(MethodRecord method)
	{
		super(method);
	}

	public CreateInvoker231(Object o, String name, Class[] paramTypes)
	{
		super(o, name, paramTypes);
	}

	public CreateInvoker231()
	{
	}

	/**
	 * Boxes the flag and casts the generic invoker result.
	 */
	public TElXMLKeyInfoSymmetricData invoke (boolean RaiseExceptions) 
	{
		return (TElXMLKeyInfoSymmetricData) this.invokeObjectFunc(new Object[] {Boolean.valueOf(RaiseExceptions)});
	}
	
}

public final static class CreateInvoker241 extends VirtualClassMethodInvoker {
	
	public CreateInvoker241(MethodRecord method)
	{
		super(method);
	}

	public CreateInvoker241(Object o, String name, Class[] paramTypes)
	{
		super(o, name, paramTypes);
	}

	public CreateInvoker241()
	{
	}

	public TElXMLKeyInfoSymmetricData invoke (boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
		return (TElXMLKeyInfoSymmetricData) this.invokeObjectFunc(new Object[] {Boolean.valueOf(RaiseExceptions), AManager, AProvider});
	}
	
}

}
