/*
 * Wraps a private-key object on a PKCS#11 token, addressed through a module, a session handle and
 * the object handle, and exposes its usage and protection flags plus its subject bytes. Each
 * getter either queries the token on every call or returns a copy cached by readProperties, chosen
 * by FUseCachedProperties. Setters write to the token and never touch the cached copies.
 * createKeyMaterial builds a key-material object that carries the same session and key handle. The
 * static create methods build instances through an invoker looked up on a class reference.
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

public class TElPKCS11PrivateKeyObject extends TElPKCS11KeyObject
{
	/**
	 * Cached attribute values, filled only by readProperties; a getter returns its field only
	 * while FUseCachedProperties is set, otherwise it reads the token afresh.
	 */
	protected boolean FPropAlwaysAuthenticate;
	protected boolean FPropAlwaysSensitive;
	protected boolean FPropCanDecrypt;
	protected boolean FPropCanSign;
	protected boolean FPropCanSignDetached;
	protected boolean FPropCanUnwrap;
	protected boolean FPropExtractable;
	protected boolean FPropNeverExtractable;
	protected boolean FPropSensitive;
	/**
	 * Subject bytes from the token; released in Destroy.
	 */
	protected byte[] FPropSubject;
	protected boolean FPropWrapWithTrusted;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPKCS11PrivateKeyObject(TElPKCS11Module AModule,  
		TElPKCS11SessionInfo ASession,  
		TElPKCS11SlotInfo ASlot,  
		long AHandle,  
		boolean AUseCachedProps,  
		TElCustomCryptoProvider AProvider)
	{
		super(AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider);
	}
	
	/**
	 * Typed wrapper around VirtualClassMethodInvoker that casts the object returned by the
	 * reflective call to this class.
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
		
		public final TElPKCS11PrivateKeyObject invoke()
		{
			return (TElPKCS11PrivateKeyObject)super.invokeObjectFunc(new Object[]{});
		}
		
	}
	
	/**
	 * The invoker is built against cls by method name and parameter types, then deep-copied into
	 * the empty invoker that is actually called.
	 */
	public static TElPKCS11PrivateKeyObject create(Class cls)
	{
		CreateNoArgInvoker invoker, c;
		invoker = new CreateNoArgInvoker();
		c = new CreateNoArgInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		c.fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/**
	 * Lookup target for create(Class); cls is ignored and the no-argument constructor runs, so no
	 * module, session or handle is set.
	 */
	public static TElPKCS11PrivateKeyObject create__fpcvirtualclassmethod__(Class  cls)
	{
		return new TElPKCS11PrivateKeyObject();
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
		
		public final TElPKCS11PrivateKeyObject invoke(TElPKCS11Module AModule,  TElPKCS11SessionInfo ASession,  TElPKCS11SlotInfo ASlot,  long AHandle,  boolean AUseCachedProps,  TElCustomCryptoProvider AProvider)
		{
			return (TElPKCS11PrivateKeyObject)super.invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider});
		}
		
	}
	
	public static TElPKCS11PrivateKeyObject create(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProps, TElCustomCryptoProvider AProvider)
	{
		CreateArgsInvoker invoker, c;
		invoker = new CreateArgsInvoker();
		// This type list must match the signature of the method below exactly, including Long.TYPE
		// and Boolean.TYPE for the primitive long and boolean, or the name lookup will not find
		// it.
		c = new CreateArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class});
		c.fpcDeepCopy(invoker);
		return invoker.invoke(AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider);
	}
	
	public static TElPKCS11PrivateKeyObject create__fpcvirtualclassmethod__(Class  cls, TElPKCS11Module AModule,  TElPKCS11SessionInfo ASession,  TElPKCS11SlotInfo ASlot,  long AHandle,  boolean AUseCachedProps,  TElCustomCryptoProvider AProvider)
	{
		return new TElPKCS11PrivateKeyObject(AModule, ASession, ASlot, AHandle, AUseCachedProps, AProvider);
	}
	
	// constructor
	
	public TElPKCS11PrivateKeyObject()
	{
	}
	
	// class fields initialization
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// The one-element holder lets SBUtils.releaseArray replace the array reference, and the
		// result is written back to FPropSubject.
		byte[][] t1 = new byte[1][];
		ArrayHelper.initArray(t1, 0);
		t1[0] = FPropSubject;
		SBUtils.releaseArray(t1);
		FPropSubject = t1[0];
		// Runs after this class's own field is released, so the base teardown comes last.
		super.Destroy();
	}

	@Override
	public void createKeyMaterial()
	{
		TElPublicKeyCryptoFactory factory;
		// Any earlier material is freed before a new one is made, so repeated calls do not keep
		// the old instance.
		if (FKeyMaterial != null)
		{
			Object[] obj0 = {FKeyMaterial};
			SBUtils.freeAndNil(obj0);
			FKeyMaterial = (TElKeyMaterial)obj0[0];
		}
		// For a key type that is not a public-key algorithm nothing is created, and FKeyMaterial
		// stays null after the free above.
		if (SBConstants.isPublicKeyAlgorithm(FKeyType))
		{
			try
			{
				// The factory lives only for this call and is freed in the finally block even when
				// createKeyInstance throws.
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
				// Binding is skipped when the factory returned no instance. Otherwise the material
				// gets this object's session handle and key handle.
				if (FKeyMaterial != null)
				{
					((TElPublicKeyMaterial)FKeyMaterial).setSessionHandle(FSession.getHandle());
					((TElPublicKeyMaterial)FKeyMaterial).setKeyHandle(FHandle);
				}
			}
			catch (Exception e)
			{
				// Exceptions are swallowed unless SBBaseClasses.defaultExceptionHandler returns
				// true, in which case they are rethrown.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
		}
	}

	public final boolean getAlwaysAuthenticate()
	{
		// Three outcomes: cached mode returns the stored field, compatible mode returns false
		// without querying, and otherwise the token is asked with false as the default.
		// readProperties stores false in compatible mode, so both paths agree there.
		return !FUseCachedProperties ? (!FCompatibleMode ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 514L, false) : false) : FPropAlwaysAuthenticate;
	}

	public final boolean getAlwaysSensitive()
	{
		// Same pattern as the other flags: a live token read defaulting to false, or the cached
		// field. A setter call is not seen here in cached mode until readProperties runs again.
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false) : FPropAlwaysSensitive;
	}

	public final boolean getCanDecrypt()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false) : FPropCanDecrypt;
	}

	public final boolean getCanSign()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 265L, false) : FPropCanSign;
	}

	public final boolean getCanSignDetached()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false) : FPropCanSignDetached;
	}

	public final boolean getCanUnwrap()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false) : FPropCanUnwrap;
	}

	@Override
	public Class getClassType()
	{
		return TElPKCS11PrivateKeyObject.class;
	}

	public final boolean getExtractable()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false) : FPropExtractable;
	}

	public final boolean getNeverExtractable()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false) : FPropNeverExtractable;
	}

	public final boolean getSensitive()
	{
		return !FUseCachedProperties ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false) : FPropSensitive;
	}

	public final byte[] getSubject()
	{
		// A live read falls back to SBUtils.emptyArray() when no value is returned. The cached
		// path returns the stored array itself, not a copy.
		return !FUseCachedProperties ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray()) : FPropSubject;
	}

	public final boolean getWrapWithTrusted()
	{
		// Like getAlwaysAuthenticate, this reports false in compatible mode without a token query.
		return !FUseCachedProperties ? (!FCompatibleMode ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false) : false) : FPropWrapWithTrusted;
	}

	@Override
	public void init()
	{
		// Fixes the object type and class code that identify this object as a private key.
		FObjectType = TSBPKCS11ObjectType.otPrivateKey;
		FObjectClass = 3L;
	}

	@Override
	public void load()
	{
		// Adds no behaviour of its own; the base class does the loading.
		super.load();
	}

	@Override
	public void readProperties()
	{
		// The base class reads the shared key attributes first, then this class reads its own, all
		// through the same session and object handle.
		super.readProperties();
		FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
		FPropSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false);
		FPropCanDecrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false);
		FPropCanSign = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 265L, false);
		FPropCanSignDetached = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false);
		FPropCanUnwrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false);
		FPropExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false);
		FPropAlwaysSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false);
		FPropNeverExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false);
		// Two attributes are queried only outside compatible mode. In compatible mode they are
		// forced to false, so the cached getters match the live ones.
		if (!FCompatibleMode)
		{
			FPropWrapWithTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false);
			FPropAlwaysAuthenticate = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 514L, false);
		}
		else
		{
			FPropWrapWithTrusted = false;
			FPropAlwaysAuthenticate = false;
		}
	}

	public final void setAlwaysAuthenticate(boolean value)
	{
		// In compatible mode the call silently does nothing, matching the getter, which then
		// reports false.
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 514L, value);
	}

	public final void setCanDecrypt(boolean value)
	{
		// The write goes to the token only. The cached FPropCanDecrypt keeps its old value until
		// readProperties is called again.
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, value);
	}

	public final void setCanSign(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 265L, value);
	}

	public final void setCanSignDetached(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, value);
	}

	public final void setCanUnwrap(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, value);
	}

	public final void setExtractable(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, value);
	}

	public final void setSensitive(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, value);
	}

	/**
	 * The array is passed through to the token and is not stored in FPropSubject.
	 */
	public final void setSubject(byte[] value)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, value);
	}

	public final void setWrapWithTrusted(boolean value)
	{
		// Ignored in compatible mode, like setAlwaysAuthenticate.
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, value);
	}

}
