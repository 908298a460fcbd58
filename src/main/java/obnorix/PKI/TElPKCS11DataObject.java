/*
 * Wraps a PKCS#11 data object (class CKO_DATA) on a token and exposes its application, object ID
 * and value attributes. Each getter works in one of two modes set by FUseCachedProperties. With it
 * off, the getter reads the attribute from the module through the session handle and object handle
 * on every call. With it on, the getter returns a field that readProperties filled. Setters write
 * straight to the token and leave the cached fields unchanged. The static create methods build
 * instances through invokers bound to the given class and a create__fpcvirtualclassmethod__
 * overload.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

/*  Class for PKCS11 Data objects. */
public class TElPKCS11DataObject extends TElPKCS11Object {

  /**
   * Cached attribute values, returned only when FUseCachedProperties is set. They are filled by
   * readProperties and hold Java's default null until it runs.
   */
  protected String FPropApplication;
  protected byte[] FPropObjectID;
  protected byte[] FPropValue;

  public TElPKCS11DataObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties,
		  TElCustomCryptoProvider AProvider) {
	  super(AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider);
  }

  


/**
	Specifies an application identifier for a data object.
	Read this property to obtain an application identifier of a data object. Set this property to assign a new one.
	
	Type: String
	*/
  public final String getApplication() {
	// Live mode queries CKA_APPLICATION on every call and decodes the returned bytes as UTF-8.
	if (!FUseCachedProperties) {
		return SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_APPLICATION, SBUtils.emptyArray()));
	} else {
		return FPropApplication;
	}
  }
  /**
   * The string is encoded as UTF-8, matching the decoding in getApplication. FPropApplication is
   * not touched, so in cached mode getApplication keeps returning the old value until
   * readProperties runs again.
   */
  public final void setApplication(String Value) {
	TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_APPLICATION, SBStrUtils.strToUTF8(Value));
  }


  @Override
public Class getClassType() {
	return TElPKCS11DataObject.class;
  }

  /**
	Returns the value of a data object.
	
	Type: TByteArray
	*/
  public final byte[] getDataObjectValue() {
	if (!FUseCachedProperties) {
		return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_VALUE, SBUtils.emptyArray());
	} else {
		return FPropValue;
	}
  }


/**
	Identifies an object identifier value of a data object.
	Use this property to obtain identifier of an object. Set this property to assign new one.
	
	Type: TByteArray
	*/
  public final byte[] getObjectID() {
	// Starts as an empty array, so in live compatible mode the caller gets zero bytes rather than
	// null. In that case the token is never asked for CKA_OBJECT_ID.
	byte[] Result = new byte[0];
	if (!FUseCachedProperties) {
		if (!FCompatibleMode) {
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_OBJECT_ID, SBUtils.emptyArray());
		}
	} else {
		// Cached mode does not check FCompatibleMode and returns what readProperties stored, which
		// it read without checking that flag.
		Result = FPropObjectID;
	}
	return Result;
  }
  public final void setObjectID(byte[] Value) {
	// In compatible mode the write is skipped without any error or result.
	if (!FCompatibleMode) {
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_OBJECT_ID, Value);
	}
  }


  /**
	Specifies the value of a data object.
	Use this property to obtain a value of a data object. Set this property
	to assign new one. 
	
	Type: TByteArray
	*/
  public final byte[] getValue() {
	// Delegates, so both getters make the same live-or-cached choice for CKA_VALUE.
	return getDataObjectValue();
  }
  public final void setValue(byte[] Value) {
	// Only the token attribute changes; FPropValue keeps its earlier cached contents.
	TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_VALUE, Value);
  }


  @Override
public void init() {
	// Fixes the wrapper's object type and its PKCS#11 class, CKO_DATA.
	FObjectType = TSBPKCS11ObjectType.otData;
	FObjectClass = TPKCS11Constants.CKO_DATA;
  }

  @Override
public void load() {
	super.load();
  }

  @Override
public void readProperties() {
	// Base properties are read first, then each of the three data-object attributes with its own
	// call through the current session handle.
	super.readProperties();
	FPropApplication = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_APPLICATION, SBUtils.emptyArray()));
	FPropObjectID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_OBJECT_ID, SBUtils.emptyArray());
	FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, TPKCS11Constants.CKA_VALUE, SBUtils.emptyArray());
  }

  @Override
public void Destroy() {
	// Cached fields are cleared before the base teardown runs.
	FPropApplication = "";
	// single-element holders act as by-reference arguments for releaseArrays
	byte[][] objectIdRef = new byte[1][];
	ArrayHelper.initElement(objectIdRef, 0);
	objectIdRef[0] = FPropObjectID;
	byte[][] valueRef = new byte[1][];
	ArrayHelper.initElement(valueRef, 0);
	valueRef[0] = FPropValue;
	// Whatever releaseArrays leaves in each holder slot is copied back into the fields, so the
	// fields end up as the release left them.
	SBUtils.releaseArrays(objectIdRef, valueRef);
	FPropObjectID = objectIdRef[0];
	FPropValue = valueRef[0];
	super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }
  public static TElPKCS11DataObject create(Class cls) {
	// An empty invoker receives, through fpcDeepCopy, the binding of a second invoker built from
	// cls, the method name and its parameter list; calling it runs that binding with no arguments.
	CreateMethodInvoker invoker = new CreateMethodInvoker();
	new CreateMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
	return invoker.invoke();
  }
  public static TElPKCS11DataObject create__fpcvirtualclassmethod__(Class cls) {
	return new TElPKCS11DataObject();
  }
  public static TElPKCS11DataObject create(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot,
		  long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider AProvider) {
	// The Class[] must match the parameter list of the seven-argument
	// create__fpcvirtualclassmethod__, including the leading Class. invoke passes only the six
	// remaining arguments.
	CreateWithHandleMethodInvoker invoker = new CreateWithHandleMethodInvoker();
	new CreateWithHandleMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class,
			long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
	return invoker.invoke(AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider);
  }
  public static TElPKCS11DataObject create__fpcvirtualclassmethod__(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession,
		  TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider AProvider) {
	return new TElPKCS11DataObject(AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider);
  }
  public TElPKCS11DataObject() {
	super();
  }

  static {
	fpc_init_typed_consts_helper();
  }

  /**
   * Typed invoker whose result is cast to TElPKCS11DataObject; a ClassCastException follows if the
   * bound method returns another type.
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

	public final TElPKCS11DataObject invoke() {
		return (TElPKCS11DataObject) invokeObjectFunc(new Object[0]);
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

	public final TElPKCS11DataObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle,
			boolean AUseCachedProperties, TElCustomCryptoProvider AProvider) {
		// AHandle and AUseCachedProperties are boxed into the Object array as Long and Boolean.
		return (TElPKCS11DataObject) invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, AUseCachedProperties, AProvider});
	}
  }

}
