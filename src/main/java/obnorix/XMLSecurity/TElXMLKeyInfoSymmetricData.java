/*
 * Wraps a symmetric key material object as key info data. Its constructors either pass a crypto
 * provider manager and provider through to the key material or build it without them. The static
 * create methods look up a creator on the given class by name through the nested pointer classes
 * and call it, so passing a subclass lets that subclass decide what is built. Destroy frees
 * whatever key object the field holds at that moment.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricKeyMaterial;

public class TElXMLKeyInfoSymmetricData extends TElXMLKeyInfoData
{
	protected TElSymmetricKeyMaterial FKey;	
	
	/**
	 * Leaves FKey null, so getKey returns null until setKey is called.
	 */
	public TElXMLKeyInfoSymmetricData()
	{
		super();
	}	

	public TElXMLKeyInfoSymmetricData(boolean throwException)
	{
		super(throwException);
		
		FKey = new TElSymmetricKeyMaterial(null);
	}
    
	public TElXMLKeyInfoSymmetricData(boolean throwException
		, TElCustomCryptoProviderManager AManager
		, TElCustomCryptoProvider AProvider)
	{
		super(throwException, AManager, AProvider);
		
		FKey = new TElSymmetricKeyMaterial(AManager, AProvider);
	}      		
	
	/**
	 * Binds a pointer to the static create__fpcvirtualclassmethod__ (Class, boolean) of cls and
	 * invokes it. The result is cast to this type, so the creator that is found must return one.
	 */
	public static TElXMLKeyInfoSymmetricData create(Class cls, boolean throwException)
	{
		TElXMLKeyInfoSymmetricData.CreateFlagPointer m = 
				new TElXMLKeyInfoSymmetricData.CreateFlagPointer();
		
		new TElXMLKeyInfoSymmetricData.CreateFlagPointer(cls,
				"create__fpcvirtualclassmethod__",
				new Class[] {Class.class, boolean.class}).fpcDeepCopy(m);
		
		return m.invoke(throwException);
	}
	
	public static TElXMLKeyInfoSymmetricData create(Class cls, boolean throwException
		, TElCustomCryptoProviderManager AManager
		, TElCustomCryptoProvider AProvider)
	{
		TElXMLKeyInfoSymmetricData.CreateProvidersPointer m = 
				new TElXMLKeyInfoSymmetricData.CreateProvidersPointer();
		
		new TElXMLKeyInfoSymmetricData.CreateProvidersPointer(cls,
				"create__fpcvirtualclassmethod__",
				new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
		
		return m.invoke(throwException, AManager, AProvider);
	}

	/**
	 * Default creator reached through create; cls is not used.
	 */
	public static TElXMLKeyInfoSymmetricData create__fpcvirtualclassmethod__(Class cls, boolean throwException)
	{
		return new TElXMLKeyInfoSymmetricData(throwException);
	}
	
	public static TElXMLKeyInfoSymmetricData create__fpcvirtualclassmethod__(Class cls, boolean throwException
		, TElCustomCryptoProviderManager AManager
		, TElCustomCryptoProvider AProvider)
	{
		return new TElXMLKeyInfoSymmetricData(throwException, AManager, AProvider);
	}	
	
	static public void fpc_init_typed_consts_helper()
	{
		// Do nothing.
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}	
	
	@Override
	public void Destroy()
	{
		// freeAndNil gets the field wrapped in a one-element array so it can replace it, and the
		// result is stored back before the base class is destroyed.
		Object[] keyRef = new Object[] { FKey };
		SBUtils.freeAndNil(keyRef);
		FKey = (TElSymmetricKeyMaterial)keyRef[0];
		
		super.Destroy();
	}
	
	/**
	 * Symmetric key material object.
	 */
	public TElSymmetricKeyMaterial getKey()
	{
		return FKey;
	}
	
	/**
	 * Replaces the held object without freeing the previous one. Only the object held when Destroy
	 * runs is freed there, so the caller stays in charge of any object that was replaced.
	 */
	public void setKey(TElSymmetricKeyMaterial value)
	{
		FKey = value;
	}
	
	/**
	 * Typed pointer for the (Class, boolean) creator: invoke boxes the flag into the argument
	 * array and casts the returned object.
	 */
	public final static class CreateFlagPointer extends MethodPointer
	{
		public CreateFlagPointer()
		{
			super();
		}
		
		public CreateFlagPointer(Object instance, java.lang.String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public CreateFlagPointer(ClassTypeDescriptor typeDescriptor)
		{
			super(typeDescriptor);
		}

		public final TElXMLKeyInfoSymmetricData invoke(boolean throwException)
		{
			return (TElXMLKeyInfoSymmetricData)invokeObjectFunc(new Object[] { new Boolean(throwException) });
		}
	}	
	
	/**
	 * Same as the flag pointer for the four-argument creator; the manager and provider are passed
	 * through unchanged.
	 */
	public final static class CreateProvidersPointer extends MethodPointer
	{
		public CreateProvidersPointer()
		{
			super();
		}
		
		public CreateProvidersPointer(Object instance, java.lang.String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public CreateProvidersPointer(ClassTypeDescriptor typeDescriptor)
		{
			super(typeDescriptor);
		}
		
		public final TElXMLKeyInfoSymmetricData invoke(boolean throwException
			, TElCustomCryptoProviderManager AManager
			, TElCustomCryptoProvider AProvider)
		{
			return (TElXMLKeyInfoSymmetricData)invokeObjectFunc(new Object[] { new Boolean(throwException), AManager, AProvider });
		}
	}			
}
