/*
 * Abstract base for a key that holds an IV, a mode, a 64-bit handle and raw key bytes, and that
 * can read and write properties and attributes of a key stored in a container file. The static
 * create looks up a class-level factory named create__fpcvirtualclassmethod__ on the given class
 * and calls it with the provider, so the class passed in decides what gets built. Property and
 * attribute access goes through FContext to the innermost encapsulated element, and only an
 * unprotected element is read or changed. Operations a built-in key does not support throw
 * provider errors, while update, persistentiate and commit do nothing.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElBuiltInCryptoKey extends TElCustomCryptoKey 
{
	/**
	 * Invoker for a class-level factory whose result is cast to TElBuiltInCryptoKey.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord rec) { super(rec);  }
		public CreateInvoker(Object methodVMT, String methodName, Class[] argTypes)  { super(methodVMT, methodName, argTypes);  }
		public CreateInvoker() {  }
		/**
		 * The provider is the only argument passed; the cast throws at runtime if the resolved
		 * method returns another type.
		 */
		public final TElBuiltInCryptoKey invoke(TElCustomCryptoProvider provider) 
		{
			return (TElBuiltInCryptoKey)invokeObjectFunc(new Object[] {provider});
		}
	}

	protected byte[] FIV;
	protected int FMode;
	/**
	 * Numeric handle; getKeyHandle turns it into a string and reset sets it to 0.
	 */
	protected long FHandle;
	protected byte[] FValue;

	/**
	 * Link to the container object; getKeyAttribute and setKeyAttribute cast and use it without a
	 * null test, so it must be set before they are called.
	 */
	protected DestructibleObject FContext;
	protected TElCustomCryptoKeyContainer FKeyContainer;

	static {
		fpc_init_typed_consts_helper();
	}

  /**
   * An invoker bound to classType, the method name and its two-parameter signature is deep-copied
   * into the empty invoker, which then runs with provider; the base factory below returns null, so
   * the result comes from whatever version classType resolves to.
   */
  public static TElBuiltInCryptoKey create(Class classType, TElCustomCryptoProvider provider)
  {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(provider); 
  }
  
  public static TElBuiltInCryptoKey create__fpcvirtualclassmethod__(Class classType, TElCustomCryptoProvider provider)
  {
    return null; 
  }
  
  public  TElBuiltInCryptoKey(TElCustomCryptoProvider provider) 
	{
		super(provider);
	}

  public TElBuiltInCryptoKey()    
  {
  }

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public  void Destroy() 
	{
		// releaseArray takes a one-element holder so it can replace the reference, and the
		// returned entry is written back; FIV and FValue are handled before super.Destroy runs.
		byte[][] tempBArray0 = new byte[1][];
		ArrayHelper.initElements(tempBArray0, 0);
		tempBArray0[0] = FIV;
		SBUtils.releaseArray(tempBArray0);
		FIV = tempBArray0[0];
		byte[][] tempBArray1 = new byte[1][];
		ArrayHelper.initElements(tempBArray1, 0);
		tempBArray1[0] = FValue;
		SBUtils.releaseArray(tempBArray1);
		FValue = tempBArray1[0];
		super.Destroy();
	}

	@Override
	public byte[] getIV() 
	{
		return FIV;
	}

	/**
	 * Only the handle is cleared; IV, mode and value keep their contents.
	 */
	@Override
	public void reset()
	{
			FHandle = 0;
	}

	@Override
	public void setIV(byte[] value) 
	{
			// Stores what cloneArray returns rather than the caller's array, while getIV hands
			// back the stored array itself.
			FIV = SBBufferUtils.cloneArray(value);
	}

	@Override
	public String getKeyHandle()
	{
		return SBCryptoProvUtils.getStringFromInt64(FHandle);
	}

	@Override
	public int getMode() 
	{
		return FMode;
	}

	@Override
	public void setMode(int Value) 
	{
			FMode = Value;
	}

	@Override
	public byte[] getValue() 
	{
		return FValue;
	}

	@Override
	public void setValue(byte[] Value) 
	{
			FValue = SBBufferUtils.cloneArray(Value);
	}

	@Override
	public byte[] getKeyProp(byte[] propID, byte[] defValue)
	{
		byte[] result = defValue;

		if (FContext != null)
			{
				TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = ((TElBuiltInCryptoKeyContainerObjectContext)FContext).FObject.getInnermostElement();
				if (e != null && e.getIsUnprotected())
				{
					if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_ID))
						result = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).getID();
					else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_LABEL))
						result = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).getObjLabel();
					else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_SUBJECT))
						result = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).getSubject();
					else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_ISSUER))
						result = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).getIssuer();
				}
			}

		return result;
	}

	@Override
	public void setKeyProp(byte[] propID, byte[] value)
	{
			if (FContext != null)
			{
				TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = ((TElBuiltInCryptoKeyContainerObjectContext)FContext).FObject.getInnermostElement();
				if (e == null || !e.getIsUnprotected())
					throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");

				if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_ID))
					((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).setID(SBBufferUtils.cloneArray(value));
				else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_LABEL))
					((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).setObjLabel(SBBufferUtils.cloneArray(value));
				else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_SUBJECT))
					((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).setSubject(SBBufferUtils.cloneArray(value));
				else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_ISSUER))
					((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e).setIssuer(SBBufferUtils.cloneArray(value));
			}
	}

	@Override
	public byte[] getKeyAttribute(byte[] id, TSBBoolean found, byte[] defValue)
	{
		byte[] result = defValue;
		// found is set to false by deep-copying into the caller's holder, so it works as an out
		// parameter and stays false unless the id is located.
		TSBBoolean.assign(false).fpcDeepCopy(found);

		TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = ((TElBuiltInCryptoKeyContainerObjectContext)FContext).FObject.getInnermostElement();
		if (e != null && e.getIsUnprotected())
		{
			int index = e.getAttributes().indexOf(id);
			if (index >= 0)
			{
				result = e.getAttributes().getValue(index);
				TSBBoolean.assign(true).fpcDeepCopy(found);
			}
		}

		return result;
	}

	@Override
	public  void setKeyAttribute(byte[] id, byte[] value, boolean useAsProperty)
	{
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = ((TElBuiltInCryptoKeyContainerObjectContext)FContext).FObject.getInnermostElement();
		if (e != null && e.getIsUnprotected())
		{
			int index = e.getAttributes().indexOf(id);
			if (index < 0)
				e.getAttributes().add(id, value, (byte)0);
			else
				e.getAttributes().setValue(index, value);
		}
	}

	@Override
	public void update(TElCPParameters parameters) 
	{

	}

	@Override
	public void persistentiate(TElCPParameters parameters) 
	{

	}

	@Override
	public void changeAlgorithm(int algorithm)  
	{
		// the algorithm of a built-in crypto key object cannot be changed
		throw new EElCryptoProviderError(88089, "The algorithm cannot be changed");
	}

	@Override
    public void commit(TElCPParameters parameters) 
	{
		// no direct commitment
	}

	@Override
	public boolean asyncOperationFinished() 
	{
		return false;
	}

	@Override
	public void cancelPreparation() throws InterruptedException
	{
	}

	@Override
    public void prepareForEncryption(boolean requirePublic) 
    {
        throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");    
    }

	@Override
    public void prepareForSigning(boolean requirePublic)  
    {
        throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");    
    }

	@Override
	public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters) 
	{
		throw new EElBuiltInCryptoProviderError(88068, "Method not implemented");
	}


	@Override
	public boolean equals(TElCustomCryptoKey key, boolean algorithmMatch, TElCPParameters parameters) 
	{
		throw new EElBuiltInCryptoProviderError(88068, "Method not implemented");
	}
}
