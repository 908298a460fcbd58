/*
 * Wraps a public-key object on a PKCS#11 token and exposes its encrypt, verify, wrap and trusted
 * flags plus its subject bytes. Getters read the token live or return values cached by
 * readProperties, depending on FUseCachedProperties. Setters write to the token only.
 * createKeyMaterial produces key material bound to the object's session and key handle. The static
 * create methods build instances reflectively through a class reference.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;

public class TElPKCS11PublicKeyObject extends TElPKCS11KeyObject
{
	/**
	 * Cached copies set only by readProperties and returned by the getters in cached mode.
	 */
	protected boolean FPropCanEncrypt;
	protected boolean FPropCanVerify;
	protected boolean FPropCanVerifyDetached;
	protected boolean FPropCanWrap;
	protected byte[] FPropSubject;
	protected boolean FPropTrusted;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPKCS11PublicKeyObject(TElPKCS11Module AModule,  
		TElPKCS11SessionInfo ASession,  
		TElPKCS11SlotInfo ASlot,  
		long AHandle,  
		boolean AUseCachedProps,  
		TElCustomCryptoProvider AProvider)
	{
		super(AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider);
	}
	
	/**
	 * Casts the reflective no-argument result to this class.
	 */
	public final static class CreateNoArgInvoker extends VirtualClassMethodInvoker
	{
		public CreateNoArgInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateNoArgInvoker(Object instance, String methodName, Class<?>[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		
		public CreateNoArgInvoker()
		{
			super();
		}
		
		public final TElPKCS11PublicKeyObject invoke()
		{
			return (TElPKCS11PublicKeyObject)super.invokeObjectFunc(new Object[]{});
		}
		
	}
	
	/**
	 * The method is looked up by name on cls, then the bound invoker is deep-copied into the empty
	 * one before it is invoked.
	 */
	public static TElPKCS11PublicKeyObject create(Class cls)
	{
		CreateNoArgInvoker invoker, c;
		invoker = new CreateNoArgInvoker();
		c = new CreateNoArgInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		c.fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/**
	 * Ignores cls and returns an instance with no module, session or handle assigned.
	 */
	public static TElPKCS11PublicKeyObject create__fpcvirtualclassmethod__(Class  cls)
	{
		return new TElPKCS11PublicKeyObject();
	}
	
	public final static class CreateArgsInvoker extends VirtualClassMethodInvoker
	{
		public CreateArgsInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateArgsInvoker(Object instance, String methodName, Class<?>[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		
		public CreateArgsInvoker()
		{
			super();
		}
		
		public final TElPKCS11PublicKeyObject invoke(TElPKCS11Module AModule,  TElPKCS11SessionInfo ASession,  TElPKCS11SlotInfo ASlot,  long AHandle,  boolean AUseCachedProps,  TElCustomCryptoProvider AProvider)
		{
			return (TElPKCS11PublicKeyObject)super.invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider});
		}
		
	}
	
	public static TElPKCS11PublicKeyObject create(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProps, TElCustomCryptoProvider AProvider)
	{
		CreateArgsInvoker invoker, c;
		invoker = new CreateArgsInvoker();
		// The parameter types must mirror the method at the bottom of this group, with primitive
		// long and boolean given as Long.TYPE and Boolean.TYPE.
		c = new CreateArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class});
		c.fpcDeepCopy(invoker);
		return invoker.invoke(AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider);
	}
	
	public static TElPKCS11PublicKeyObject create__fpcvirtualclassmethod__(Class  cls, TElPKCS11Module AModule,  TElPKCS11SessionInfo ASession,  TElPKCS11SlotInfo ASlot,  long AHandle,  boolean AUseCachedProps,  TElCustomCryptoProvider AProvider)
	{
		return new TElPKCS11PublicKeyObject(AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider);
	}
	
	// constructor
	
	public TElPKCS11PublicKeyObject()
	{
	}
	
	// class fields initialization
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// The holder array lets releaseArray swap the reference, which is then stored back before
		// the base teardown.
		byte[][] t1 = new byte[1][];
		ArrayHelper.initArray(t1, 0);
		t1[0] = FPropSubject;
		SBUtils.releaseArray(t1);
		FPropSubject = t1[0];
		super.Destroy();
	}

	@Override
	public void createKeyMaterial()
	{
		TElPublicKeyCryptoFactory factory;
		// Frees any previous material so it is not left behind when the material is rebuilt.
		if (FKeyMaterial != null)
		{
			Object[] obj0 = {FKeyMaterial};
			SBUtils.freeAndNil(obj0);
			FKeyMaterial = (TElKeyMaterial)obj0[0];
		}
		// Non-public-key types leave FKeyMaterial null.
		if (SBConstants.isPublicKeyAlgorithm(FKeyType))
		{
			try
			{
				// The factory is freed in finally whether or not createKeyInstance succeeds.
				factory = new TElPublicKeyCryptoFactory(getSuitableCryptoProvider());
				try
				{
					FKeyMaterial = factory.createKeyInstance(FKeyType);
				}
				finally
				{
					Object[] obj1 = {factory};
					SBUtils.freeAndNil(obj1);
					factory = (TElPublicKeyCryptoFactory)obj1[0];
				}
				if (FKeyMaterial != null)
				{
					((TElPublicKeyMaterial)FKeyMaterial).setSessionHandle(FSession.getHandle());
					((TElPublicKeyMaterial)FKeyMaterial).setKeyHandle(FHandle);
				}
			}
			catch (Exception e)
			{
				// Only exceptions for which the default handler returns true propagate; the rest
				// are dropped.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
		}
	}

	public final boolean getCanEncrypt()
	{
		// Returns the cached field in cached mode, otherwise a live token read with false as the
		// default.
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false) : FPropCanEncrypt;
	}

	public final boolean getCanVerify()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L, false) : FPropCanVerify;
	}

	public final boolean getCanVerifyDetached()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false) : FPropCanVerifyDetached;
	}

	public final boolean getCanWrap()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false) : FPropCanWrap;
	}

	@Override
	public Class getClassType()
	{
		return TElPKCS11PublicKeyObject.class;
	}

	public final byte[] getSubject()
	{
		// A live read defaults to SBUtils.emptyArray(); a cached read returns the stored array
		// reference.
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray()) : FPropSubject;
	}

	public final boolean getTrusted()
	{
		// Compatible mode yields false with no token query. readProperties stores the same false,
		// so cached and live results agree.
		return !FUseCachedProperties ? (!FCompatibleMode ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false) : false) : FPropTrusted;
	}

	@Override
	public void init()
	{
		// Sets the type and class code that mark this object as a public key.
		FObjectType = TSBPKCS11ObjectType.otPublicKey;
		FObjectClass = 2L;
	}

	@Override
	public void load()
	{
		super.load();
	}

	@Override
	public void readProperties()
	{
		// The base attributes are read before this class's own attributes.
		super.readProperties();
		FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
		FPropCanEncrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false);
		FPropCanVerify = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L, false);
		FPropCanVerifyDetached = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false);
		FPropCanWrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false);
		// The trusted flag is queried only outside compatible mode and forced to false otherwise.
		FPropTrusted = !FCompatibleMode ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false) : false;
	}

	public final void setCanEncrypt(boolean value)
	{
		// Writes to the token only. In cached mode getCanEncrypt keeps returning the old value
		// until readProperties runs again.
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, value);
	}

	public final void setCanVerify(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L, value);
	}

	public final void setCanVerifyDetached(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, value);
	}

	public final void setCanWrap(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, value);
	}

	public final void setSubject(byte[] value)
	{
		// The value goes straight to the token and is not copied into FPropSubject.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, value);
	}

	public final void setTrusted(boolean value)
	{
		// Does nothing in compatible mode, consistent with getTrusted reporting false there.
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, value);
	}

}
