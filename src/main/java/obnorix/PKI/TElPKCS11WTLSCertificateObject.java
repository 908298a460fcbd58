/*
 * Represents a WTLS certificate held on a PKCS#11 token and exposes its issuer, subject, value,
 * URL and two public key hashes. Each getter either reads the attribute live through
 * TElPKCS11Utils.getBufferTypeAttribute, falling back to an empty array, or returns a field that
 * readProperties filled, depending on the inherited FUseCachedProperties flag. The static create
 * methods route construction through invoker objects to create__fpcvirtualclassmethod__ on the
 * class passed in. Destroy releases the cached buffers before handing over to the base class.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11WTLSCertificateObject extends TElPKCS11CertificateObject
{
static
{
	fpc_init_typed_consts_helper();
}

public static  TElPKCS11WTLSCertificateObject create__fpcvirtualclassmethod__(Class cls)
{
	TElPKCS11WTLSCertificateObject result;
	result = new TElPKCS11WTLSCertificateObject();
	return result;
}

// Dispatches to create__fpcvirtualclassmethod__ of the class passed in.
public static TElPKCS11WTLSCertificateObject create(Class cls)
{
	// An empty invoker receives, through fpcDeepCopy, the setup of one bound to cls and the named
	// method, and the call is then made through it.
	CreateInvoker invoker = new CreateInvoker();
	new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
			.fpcDeepCopy(invoker);
	return invoker.invoke();
}

public static  TElPKCS11WTLSCertificateObject create__fpcvirtualclassmethod__(Class cls,
		TElPKCS11Module module,
		TElPKCS11SessionInfo session,
		TElPKCS11SlotInfo slot,
		long handle,
		boolean useCachedProperties,
		TElCustomCryptoProvider provider)
{
	TElPKCS11WTLSCertificateObject result;
	result =
	new TElPKCS11WTLSCertificateObject(module, session, slot, handle,
	useCachedProperties,
	provider);
	return result;
}

// Dispatches to create__fpcvirtualclassmethod__ of the class passed in.
public static TElPKCS11WTLSCertificateObject create(Class cls,
		TElPKCS11Module module,
		TElPKCS11SessionInfo session,
		TElPKCS11SlotInfo slot,
		long handle,
		boolean useCachedProperties,
		TElCustomCryptoProvider provider)
{
	CreateWithArgsInvoker invoker = new CreateWithArgsInvoker();
	// The parameter type list mirrors the seven-argument create__fpcvirtualclassmethod__ overload;
	// invoke passes the six values after cls in the same order.
	new CreateWithArgsInvoker(cls, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class,
			long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
	return invoker.invoke(module, session, slot, handle, useCachedProperties, provider);
}
/**
 * Cached copies of the token attributes, filled by readProperties and returned by the getters when
 * FUseCachedProperties is set.
 */
protected byte[] FPropIssuer;
protected byte[] FPropIssuerPublicKeyHash;
protected byte[] FPropSubject;
protected byte[] FPropSubjectPublicKeyHash;
protected String FPropURL;
protected byte[] FPropValue;

@Override
public void Destroy()
{
// Each buffer goes into a one-element array so that releaseArrays can work on it, and each field
// then takes whatever reference releaseArrays left in its slot.
byte [][] tmpVar_Arg0;
byte [][] tmpVar_Arg1;
byte [][] tmpVar_Arg2;
byte [][] tmpVar_Arg3;
byte [][] tmpVar_Arg4;
  tmpVar_Arg0 = new byte[1][];
  ArrayHelper.fillEmpty(tmpVar_Arg0, 0);
  tmpVar_Arg0[0] = FPropSubject;
  tmpVar_Arg1 = new byte[1][];
  ArrayHelper.fillEmpty(tmpVar_Arg1, 0);
  tmpVar_Arg1[0] = FPropIssuer;
  tmpVar_Arg2 = new byte[1][];
  ArrayHelper.fillEmpty(tmpVar_Arg2, 0);
  tmpVar_Arg2[0] = FPropValue;
  tmpVar_Arg3 = new byte[1][];
  ArrayHelper.fillEmpty(tmpVar_Arg3, 0);
  tmpVar_Arg3[0] = FPropSubjectPublicKeyHash;
  tmpVar_Arg4 = new byte[1][];
  ArrayHelper.fillEmpty(tmpVar_Arg4, 0);
  tmpVar_Arg4[0] = FPropIssuerPublicKeyHash;
  SBUtils.releaseArrays(tmpVar_Arg0,tmpVar_Arg1,tmpVar_Arg2,tmpVar_Arg3,tmpVar_Arg4);
  FPropSubject = tmpVar_Arg0[0];
  FPropIssuer = tmpVar_Arg1[0];
  FPropValue = tmpVar_Arg2[0];
  FPropSubjectPublicKeyHash = tmpVar_Arg3[0];
  FPropIssuerPublicKeyHash = tmpVar_Arg4[0];

  // The URL is a String and is simply cleared; super.Destroy runs last, after these buffers are
  // released.
  FPropURL = "";
  super.Destroy();
}

@Override
public Class getClassType() { return TElPKCS11WTLSCertificateObject.class; }


public TElPKCS11WTLSCertificateObject()
{
	super();
}

public TElPKCS11WTLSCertificateObject(TElPKCS11Module module,
		TElPKCS11SessionInfo session,
		TElPKCS11SlotInfo slot,
		long handle,
		boolean useCachedProperties,
		TElCustomCryptoProvider provider)
{
	super(module, session, slot, handle, useCachedProperties, provider);
}

public static void
fpc_init_typed_consts_helper()
{
}

public final byte[]
getIssuer()
{
	byte[] result;
	// Without caching, each call is a native round trip for attribute 129 and returns an empty
	// array if the read fails quietly; with caching it returns FPropIssuer as last read.
	if (!FUseCachedProperties)
	{
		result =
		TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
		FModule, FSession.getHandle(), 
				FHandle, 129, SBUtils.emptyArray());
	}
	else
	{
		result = FPropIssuer;
	}
	return result;
}

public final byte[]
getIssuerPublicKeyHash()
{
	byte[] result;
	if (!FUseCachedProperties)
	{
		// Same live-or-cached choice as getIssuer, here for attribute 139.
		result =
		TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
		FModule, FSession.getHandle(), 
				FHandle, 139, SBUtils.emptyArray());
	}
	else
	{
		result = FPropIssuerPublicKeyHash;
	}
	return result;
}

public final byte[]
getSubject()
{
	byte[] result;
	if (!FUseCachedProperties)
	{
		// Same live-or-cached choice, for attribute 257.
		result =
		TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
		FModule, FSession.getHandle(), 
				FHandle, 257, SBUtils.emptyArray());
	}
	else
	{
		result = FPropSubject;
	}
	return result;
}

public final byte[]
getSubjectPublicKeyHash()
{
	byte[] result;
	if (!FUseCachedProperties)
	{
		// Same live-or-cached choice, for attribute 138.
		result =
		TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
		FModule, FSession.getHandle(), 
				FHandle, 138, SBUtils.emptyArray());
	}
	else
	{
		result = FPropSubjectPublicKeyHash;
	}
	return result;
}

public final String
getURL()
{
	String result;
	if (!FUseCachedProperties)
	{
		// The attribute bytes are decoded as UTF-8, as readProperties also does, so the live and
		// cached paths agree.
		result =
		SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
			FModule, FSession.getHandle(), 
				FHandle, 137, SBUtils.emptyArray()));
	}
	else
	{
		result = FPropURL;
	}
	return result;
}

public final byte[]
getValue()
{
	byte[] result;
	if (!FUseCachedProperties)
	{
		// Same live-or-cached choice, for attribute 17.
		result =
		TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
		FModule, FSession.getHandle(), 
				FHandle, 17, SBUtils.emptyArray());
	}
	else
	{
		result = FPropValue;
	}
	return result;
}

@Override
public void init()
{
	// Overrides the base init to tag the instance as a WTLS certificate with object class 1.
	FObjectType = TSBPKCS11ObjectType.otWTLSCertificate;
	FObjectClass = 1;
}

@Override
public void load()
{
	super.load();
}

@Override
public void readProperties()
{
	// Base properties are read first; each field is then fetched with the same attribute code its
	// getter uses, so cached and live results match at the time of reading.
	super.readProperties();
	FPropSubject =
	TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
	FModule, FSession.getHandle(), 
			FHandle, 257, SBUtils.emptyArray());
	FPropIssuer =
	TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
	FModule, FSession.getHandle(), 
			FHandle, 129, SBUtils.emptyArray());
	FPropValue =
	TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
	FModule, FSession.getHandle(), 
			FHandle, 17, SBUtils.emptyArray());
	FPropURL =
	SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
		FModule, FSession.getHandle(), 
			FHandle, 137, SBUtils.emptyArray()));
	FPropSubjectPublicKeyHash =
	TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
	FModule, FSession.getHandle(), 
			FHandle, 138, SBUtils.emptyArray());
	FPropIssuerPublicKeyHash =
	TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, 
	FModule, FSession.getHandle(), 
			FHandle, 139, SBUtils.emptyArray());
}

public final void
setIssuer(byte[] value)
{
	// Writes attribute 129 on the token directly; FPropIssuer is left as is, so with caching on,
	// getIssuer keeps returning the earlier value until readProperties runs again.
	TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), 
			FHandle, 129, value);
}

/**
 * Invoker for the no-argument factory; invoke casts the result of invokeObjectFunc to this class.
 */
public static final class CreateInvoker extends VirtualClassMethodInvoker
{
	public CreateInvoker(MethodRecord method)
	{
		super(method);
	}

	public CreateInvoker(Object target, String methodName, Class[] paramTypes)
	{
		super(target, methodName, paramTypes);
	}

	public CreateInvoker()
	{
	}

	public final TElPKCS11WTLSCertificateObject invoke()
	{
		return (TElPKCS11WTLSCertificateObject) invokeObjectFunc(new Object[0]);
	}
}

/**
 * Invoker for the six-argument factory; invoke boxes the values into an Object array in parameter
 * order.
 */
public static final class CreateWithArgsInvoker extends VirtualClassMethodInvoker
{
	public CreateWithArgsInvoker(MethodRecord method)
	{
		super(method);
	}

	public CreateWithArgsInvoker(Object target, String methodName, Class[] paramTypes)
	{
		super(target, methodName, paramTypes);
	}

	public CreateWithArgsInvoker()
	{
	}

	public final TElPKCS11WTLSCertificateObject invoke(TElPKCS11Module module,
			TElPKCS11SessionInfo session,
			TElPKCS11SlotInfo slot,
			long handle,
			boolean useCachedProperties,
			TElCustomCryptoProvider provider)
	{
		return (TElPKCS11WTLSCertificateObject) invokeObjectFunc(
				new Object[]{module, session, slot, handle, useCachedProperties, provider});
	}
}
}
