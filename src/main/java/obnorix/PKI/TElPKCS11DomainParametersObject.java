/*
 * Wraps a PKCS#11 domain parameters object (CKO_DOMAIN_PARAMETERS) and exposes its CKA_KEY_TYPE
 * attribute in two forms: the raw PKCS#11 value, and that value passed through
 * TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType. With FUseCachedProperties off, each getter
 * queries the token through the session handle and object handle. With it on, the getters return
 * fields that readProperties fills. No setters exist, so the attribute is read-only here. The
 * static create methods build instances through invokers bound to the given class and a
 * create__fpcvirtualclassmethod__ overload.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCryptoProvider;

/*  Class for PKCS11 domain parameters objects. */
public class TElPKCS11DomainParametersObject extends TElPKCS11Object {

  /**
   * Cached converted and raw key types. Both start at 0 and change only in readProperties.
   */
  protected int FPropKeyType = 0;
  protected int FPropPKCS11KeyType = 0;

  public TElPKCS11DomainParametersObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties,
		  TElCustomCryptoProvider AProvider) {
	  super(AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider);
  }

  


  @Override
  public Class getClassType() {
	return TElPKCS11DomainParametersObject.class;
  }

/**
	Returns the key type of the domain parameters, converted to the SBB key type.
	
	Type: Integer
	*/
  public final int getKeyType() {
	if (!FUseCachedProperties) {
		// The unsigned-long attribute is cast to int, so only its low 32 bits reach the converter.
		return TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_KEY_TYPE, 0));
	} else {
		return FPropKeyType;
	}
  }


  /**
	Returns the PKCS#11 key type of the domain parameters.
	
	Type: Longword
	*/
  public final long getPKCS11KeyType() {
	if (!FUseCachedProperties) {
		// Live mode returns the full long. The cached field went through an int cast in
		// readProperties and is widened back here with sign extension.
		return TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_KEY_TYPE, 0);
	} else {
		return FPropPKCS11KeyType;
	}
  }


  @Override
public void init() {
	// Fixes the wrapper's object type and its PKCS#11 class, CKO_DOMAIN_PARAMETERS.
	FObjectType = TSBPKCS11ObjectType.otDomainParameters;
	FObjectClass = TPKCS11Constants.CKO_DOMAIN_PARAMETERS;
  }

  @Override
public void load() {
	super.load();
  }

  @Override
public void readProperties() {
	// Base properties are read first. CKA_KEY_TYPE is then fetched twice, once for the converted
	// value and once for the raw value narrowed to int.
	super.readProperties();
	FPropKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_KEY_TYPE, 0));
	FPropPKCS11KeyType = (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_KEY_TYPE, 0);
  }

  public static void fpc_init_typed_consts_helper() {
  }
  public static TElPKCS11DomainParametersObject create(Class cls) {
	CreateMethodInvoker invoker = new CreateMethodInvoker();
	// The invoker is bound to cls and the one-argument create__fpcvirtualclassmethod__ by name and
	// parameter types; fpcDeepCopy moves that binding into the invoker that is then called.
	new CreateMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
	return invoker.invoke();
  }
  public static TElPKCS11DomainParametersObject create__fpcvirtualclassmethod__(Class cls) {
	return new TElPKCS11DomainParametersObject();
  }
  public static TElPKCS11DomainParametersObject create(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession,
		  TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider AProvider) {
	CreateWithHandleMethodInvoker invoker = new CreateWithHandleMethodInvoker();
	// The Class[] must list the seven parameter types of the matching overload, including the
	// leading Class; invoke supplies only the last six.
	new CreateWithHandleMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class,
			long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
	return invoker.invoke(AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider);
  }
  public static TElPKCS11DomainParametersObject create__fpcvirtualclassmethod__(Class cls, TElPKCS11Module AModule,
		  TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider AProvider) {
	return new TElPKCS11DomainParametersObject(AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider);
  }
  public TElPKCS11DomainParametersObject() {
	super();
  }

  static {
	fpc_init_typed_consts_helper();
  }

  /**
   * Typed invoker whose result is cast to TElPKCS11DomainParametersObject; a ClassCastException
   * follows if the bound method returns another type.
   */
  public static final class CreateMethodInvoker extends VirtualClassMethodInvoker {
	public CreateMethodInvoker(MethodRecord record) {
		super(record);
	}

	public CreateMethodInvoker(Object target, String methodName, Class[] paramTypes) {
		super(target, methodName, paramTypes);
	}

	public CreateMethodInvoker() {
	}

	public final TElPKCS11DomainParametersObject invoke() {
		return (TElPKCS11DomainParametersObject) invokeObjectFunc(new Object[0]);
	}
  }

  public static final class CreateWithHandleMethodInvoker extends VirtualClassMethodInvoker {
	public CreateWithHandleMethodInvoker(MethodRecord record) {
		super(record);
	}

	public CreateWithHandleMethodInvoker(Object target, String methodName, Class[] paramTypes) {
		super(target, methodName, paramTypes);
	}

	public CreateWithHandleMethodInvoker() {
	}

	public final TElPKCS11DomainParametersObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle,
			boolean AUseCachedProperties, TElCustomCryptoProvider AProvider) {
		// AHandle and AUseCachedProperties are boxed into the Object array as Long and Boolean.
		return (TElPKCS11DomainParametersObject) invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider});
	}
  }

}
