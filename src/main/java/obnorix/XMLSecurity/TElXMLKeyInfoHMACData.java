/*
 * Holds HMAC key material for XML key info and owns it: both argument constructors create it and
 * Destroy frees it. setKey swaps the reference without freeing the previous object, and the newly
 * set object is then freed by Destroy. Instances can also be built through the static create
 * methods, which invoke a create__fpcvirtualclassmethod__ overload on the given class via a
 * MethodPointer.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;

public class TElXMLKeyInfoHMACData extends TElXMLKeyInfoData
{
	/**
	 * Owned key; the no-argument constructor leaves it null.
	 */
	protected TElHMACKeyMaterial FKey;

	@Override
	public void Destroy()
	{
		// freeAndNil clears the reference through slot 0, which is copied back before the base
		// cleanup.
		Object[] keyRef = {FKey};
		SBUtils.freeAndNil(keyRef);
		FKey = (TElHMACKeyMaterial)keyRef[0];
		super.Destroy();
	}



   	public TElHMACKeyMaterial getKey()
   	{
   		return FKey;
   	}

   	/**
   	 * Does not free the current key, and the new one becomes owned, so it will be freed in
   	 * Destroy.
   	 */
   	public void setKey(TElHMACKeyMaterial newKey) 
   	{
		FKey = newKey;
	}



	public TElXMLKeyInfoHMACData()
	{
	}
	public TElXMLKeyInfoHMACData(boolean isDataExternal)
	{
		super(isDataExternal);
		// The key material is built with a null argument, not a provider.
		FKey = new TElHMACKeyMaterial(null);
	}
	public TElXMLKeyInfoHMACData(boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
	{
		super(isDataExternal, manager, config);
		// The key uses the same manager and config as the base class.
		FKey = new TElHMACKeyMaterial(manager, config);
	}
	///Virtual Class constructors 
	public static TElXMLKeyInfoHMACData create(Class cls, boolean isDataExternal)
	{
	  // Looks up the (Class, boolean) overload on cls, copies the pointer into temp and invokes it
	  // with the flag.
	  CreateWithFlag temp = new CreateWithFlag();
	  new CreateWithFlag(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(temp);
	  return temp.invoke(isDataExternal);
	}
	
	public static TElXMLKeyInfoHMACData create(Class cls, boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
	{
	  CreateWithProviders temp = new CreateWithProviders();
	  new CreateWithProviders(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(temp);
	  return temp.invoke(isDataExternal, manager, config);
	}
	
	/**
	 * Ignores cls and always returns this class.
	 */
	public static TElXMLKeyInfoHMACData create__fpcvirtualclassmethod__(Class cls, boolean isDataExternal)
	{
	  return new TElXMLKeyInfoHMACData(isDataExternal);
	}
	
	public static TElXMLKeyInfoHMACData create__fpcvirtualclassmethod__(Class cls, boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
	{
	  return new TElXMLKeyInfoHMACData(isDataExternal, manager, config);
	}

	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		TElXMLKeyInfoHMACData.fpc_init_typed_consts_helper();
	}

	static public final class CreateWithFlag extends MethodPointer
	{
		public CreateWithFlag() { }
		public CreateWithFlag(Object ASelf, String AMethodName, Class[] AParamTypes) { super(ASelf, AMethodName, AParamTypes); }
		public CreateWithFlag(ClassTypeDescriptor AClassDescr) { super(AClassDescr); }
	
		public final TElXMLKeyInfoHMACData invoke(boolean isDataExternal)
		{
			Object result = invokeObjectFunc(new Object[]{isDataExternal});
			return (TElXMLKeyInfoHMACData)result;
		}
	}

	static public final class CreateWithProviders extends MethodPointer
	{
		public CreateWithProviders() { }
		public CreateWithProviders(Object ASelf, String AMethodName, Class[] AParamTypes) { super(ASelf, AMethodName, AParamTypes); }
		public CreateWithProviders(ClassTypeDescriptor AClassDescr) { super(AClassDescr); }
	
		public final TElXMLKeyInfoHMACData invoke(boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
		{
			Object result = invokeObjectFunc(new Object[]{isDataExternal, manager, config});
			return (TElXMLKeyInfoHMACData)result;
		}
	}
}
