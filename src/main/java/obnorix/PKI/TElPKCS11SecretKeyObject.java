package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

/**
 * TElPKCS11SecretKeyObject wraps a PKCS#11 secret key object.
 * 
 * TElPKCS11SecretKeyObject corresponds to PKCS#11 structures with CKO_SECRET_KEY class.
 * 
 * See Also
 * 
 *  TElPKCS11KeyObject 
 */
public class TElPKCS11SecretKeyObject extends TElPKCS11KeyObject {

	public static TElPKCS11SecretKeyObject create(Class cls) {
		TElPKCS11SecretKeyObject.CreateNoArgInvoker invoker = new TElPKCS11SecretKeyObject.CreateNoArgInvoker();
		// The invoker is set up to find the method with this name and these parameter types on
		// cls. The name and the Class array must stay in step with the signature of
		// create__fpcvirtualclassmethod__.
		new TElPKCS11SecretKeyObject.CreateNoArgInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPKCS11SecretKeyObject create__fpcvirtualclassmethod__(Class cls) {
		TElPKCS11SecretKeyObject result = new TElPKCS11SecretKeyObject();
		return result;
	}

	public static TElPKCS11SecretKeyObject create(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACreate, TElCustomCryptoProvider ACryptoProvider) {
		TElPKCS11SecretKeyObject.CreateInvoker invoker = new TElPKCS11SecretKeyObject.CreateInvoker();
		// The Class array lists Long.TYPE and Boolean.TYPE, not the wrapper classes, to match the
		// primitive long and boolean parameters of the target method.
		new TElPKCS11SecretKeyObject.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AModule, ASession, ASlot, AHandle, ACreate, ACryptoProvider);
	}

	/**
	 * This is the method the invoker in create resolves; it forwards every argument unchanged to
	 * the constructor.
	 */
	public static TElPKCS11SecretKeyObject create__fpcvirtualclassmethod__(Class cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACreate, TElCustomCryptoProvider ACryptoProvider) {
		TElPKCS11SecretKeyObject result = new TElPKCS11SecretKeyObject(AModule, ASession, ASlot, AHandle, ACreate, ACryptoProvider);
		return result;
	}

	/**
	 *  Description:
	 *  Contains the value of the CKA_ALWAYS_SENSITIVE attribute of the represented object/key.
	 */
	protected boolean FPropAlwaysSensitive;

	/**
	 *  Description:
	 *  Contains the value of the CKA_DECRYPT attribute of the represented object/key.
	 */
	protected boolean FPropCanDecrypt;

	/**
	 *  Description:
	 *  Contains the value of the CKA_ENCRYPT attribute of the represented object/key.
	 */
	protected boolean FPropCanEncrypt;

	/**
	 *  Description:
	 *  Contains the value of the CKA_SIGN attribute of the represented object/key.
	 */
	protected boolean FPropCanSign;

	/**
	 *  Description:
	 *  Contains the value of the CKA_UNWRAP attribute of the represented object/key.
	 */
	protected boolean FPropCanUnwrap;

	/**
	 *  Description:
	 *  Contains the value of the CKA_VERIFY attribute of the represented object/key.
	 */
	protected boolean FPropCanVerify;

	/**
	 *  Description:
	 *  Contains the value of the CKA_WRAP attribute of the represented object/key.
	 */
	protected boolean FPropCanWrap;

	/**
	 *  Description:
	 *  Contains the value of the CKA_CHECK_VALUE attribute of the represented object/key. This is a checksum 
	 * of the key. 
	 */
	protected byte[] FPropChecksum;

	/**
	 *  Description:
	 *  Contains the value of the CKA_EXTRACTABLE attribute of the represented object/key.
	 */
	protected boolean FPropExtractable;

	/**
	 *  Description:
	 *  Contains the value of the CKA_NEVER_EXTRACTABLE attribute of the represented object/key.
	 */
	protected boolean FPropNeverExtractable;

	/**
	 *  Description:
	 *  Contains the value of the CKA_SENSITIVE attribute of the represented object/key.
	 */
	protected boolean FPropSensitive;

	/**
	 *  Description:
	 *  Corresponds to the value of the CKA_TRUSTED attribute of the represented object/key.
	 * 
	 * Remarks:
	 *  In compatible mode the property value is always False.
	 */
	protected boolean FPropTrusted;

	/**
	 *  Description:
	 *  Corresponds to the value of the CKA_WRAP_WITH_TRUSTED attribute of the represented object/key.
	 * 
	 * Remarks:
	 *  In compatible mode the property value is always False.
	 */
	protected boolean FPropWrapWithTrusted;

	/**
	 * The checksum array is released before the base class is torn down, and the field takes
	 * whatever value the release hands back.
	 */
	@Override
	public void Destroy() {
		// the checksum is released through a one-element holder, which hands back the released value
		byte[][] checksumRef = new byte[1][];
		ArrayHelper.initElement(checksumRef, 0);
		checksumRef[0] = FPropChecksum;
		SBUtils.releaseArray(checksumRef);
		FPropChecksum = checksumRef[0];
		super.Destroy();
	}

	/**
	 * Secret keys create no key material here; the override leaves this step empty.
	 */
	@Override
	public void createKeyMaterial() {
	}

	/**
	 * With FUseCachedProperties clear, every getter in this class reads the token, passing false
	 * as the fallback. Otherwise it returns the value stored by the last readProperties.
	 */
	public final boolean getAlwaysSensitive() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false) : FPropAlwaysSensitive;
	}

	public final boolean getCanDecrypt() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false) : FPropCanDecrypt;
	}

	public final boolean getCanEncrypt() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false) : FPropCanEncrypt;
	}

	public final boolean getCanSign() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false) : FPropCanSign;
	}

	public final boolean getCanUnwrap() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false) : FPropCanUnwrap;
	}

	public final boolean getCanVerify() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false) : FPropCanVerify;
	}

	public final boolean getCanWrap() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false) : FPropCanWrap;
	}

	/**
	 * In compatible mode a live read returns a fresh empty array without asking the token.
	 * Otherwise an empty array is the fallback handed to the attribute read.
	 */
	public final byte[] getChecksum() {
		return (!FUseCachedProperties) ? 
			(FCompatibleMode) ? SBUtils.emptyArray() : TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 144L, SBUtils.emptyArray()) : FPropChecksum;
	}

	@Override
	public Class getClassType() {
		return TElPKCS11SecretKeyObject.class;
	}

	public final boolean getExtractable() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false) : FPropExtractable;
	}

	public final boolean getNeverExtractable() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false) : FPropNeverExtractable;
	}

	public final boolean getSensitive() {
		return (!FUseCachedProperties) ? 
			TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false) : FPropSensitive;
	}

	/**
	 * The compatible-mode check sits inside the live branch only. The cached branch relies on
	 * readProperties having already stored false.
	 */
	public final boolean getTrusted() {
		return (!FUseCachedProperties) ? 
			(FCompatibleMode) ? false : TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false) : FPropTrusted;
	}

	public final boolean getWrapWithTrusted() {
		return (!FUseCachedProperties) ? 
			(FCompatibleMode) ? false : TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false) : FPropWrapWithTrusted;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates an instance of TElPKCS11SecretKeyObject class.
	 */
	public TElPKCS11SecretKeyObject() {
		super();
	}

	/**
	 * Creates an instance of TElPKCS11SecretKeyObject class.
	 * @param AModule The PKCS#11 module.
	 * @param ASession The PKCS#11 session.
	 * @param ASlot The slot.
	 * @param AHandle The object handle.
	 * @param ACreate Passed on to the base class constructor.
	 * @param ACryptoProvider The Crypto provider for the object instance.
	 */
	public TElPKCS11SecretKeyObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACreate, TElCustomCryptoProvider ACryptoProvider) {
		super(AModule, ASession, ASlot, AHandle, ACreate, ACryptoProvider);
	}

	@Override
	public void init() {
		// init only sets the object type and class; all attribute reading is left to
		// readProperties.
		this.FObjectType = obnorix.PKI.TSBPKCS11ObjectType.otSecretKey;
		// The PKCS#11 object class for secret keys, CKO_SECRET_KEY, as named in the class
		// description.
		this.FObjectClass = 0x00000004;
	}

	@Override
	public void load() {
		super.load();
	}

	@Override
	public void readProperties() {
		// The base attributes are read first, then the secret-key ones. Each attribute code here
		// must match the one used by the corresponding getter and setter.
		super.readProperties();
		this.FPropSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false);
		this.FPropCanEncrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false);
		this.FPropCanDecrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false);
		this.FPropCanSign = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false);
		this.FPropCanVerify = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false);
		this.FPropCanWrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false);
		this.FPropCanUnwrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false);
		this.FPropExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false);
		this.FPropAlwaysSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false);
		this.FPropNeverExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false);
		// Compatible mode never queries the checksum or the two trusted attributes. Their cached
		// values are pinned to empty and false, so cached and live reads give the same answer in
		// both modes.
		if (!FCompatibleMode) {
			this.FPropChecksum = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 144L, SBUtils.emptyArray());
			this.FPropWrapWithTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false);
			this.FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false);
		} else {
			this.FPropChecksum = SBUtils.emptyArray();
			this.FPropWrapWithTrusted = false;
			this.FPropTrusted = false;
		}
	}

	/**
	 * Setters write straight to the token and never touch the cached FProp fields. While
	 * FUseCachedProperties is set, the matching getter keeps returning the old value until
	 * readProperties runs again.
	 */
	public final void setCanDecrypt(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, Value);
	}

	public final void setCanEncrypt(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, Value);
	}

	public final void setCanSign(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, Value);
	}

	public final void setCanUnwrap(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, Value);
	}

	public final void setCanVerify(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, Value);
	}

	public final void setCanWrap(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, Value);
	}

	public final void setExtractable(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, Value);
	}

	public final void setSensitive(boolean Value) {
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, Value);
	}

	/**
	 * In compatible mode this does nothing, with no error, so a later getTrusted still reports
	 * false.
	 */
	public final void setTrusted(boolean Value) {
		if (!FCompatibleMode) { TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, Value); }
	}

	/**
	 * In compatible mode this does nothing, with no error, so getWrapWithTrusted still reports
	 * false.
	 */
	public final void setWrapWithTrusted(boolean Value) {
		if (!FCompatibleMode) { TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, Value); }
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final static class CreateNoArgInvoker extends VirtualClassMethodInvoker {
		
		public CreateNoArgInvoker(MethodRecord rec) {
			super(rec);
		}

		public CreateNoArgInvoker(Object owner, String methodName, Class[] params) {
			super(owner, methodName, params);
		}

		public CreateNoArgInvoker() {
			super();
		}
		
		/**
		 * The no-argument target takes only the class, so the argument array is empty.
		 */
		public final TElPKCS11SecretKeyObject invoke() {
			return (TElPKCS11SecretKeyObject)invokeObjectFunc(new Object[] { });
		}
	}

	public final static class CreateInvoker extends VirtualClassMethodInvoker {
		
		public CreateInvoker(MethodRecord rec) {
			super(rec);
		}

		public CreateInvoker(Object owner, String methodName, Class[] params) {
			super(owner, methodName, params);
		}

		public CreateInvoker() {
			super();
		}
		
		/**
		 * Arguments are packed in the same order as the Class array passed in create, and the
		 * result is cast to this class.
		 */
		public final TElPKCS11SecretKeyObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACreate, TElCustomCryptoProvider ACryptoProvider) {
			return (TElPKCS11SecretKeyObject)invokeObjectFunc(new Object[] { AModule, ASession, ASlot, AHandle, ACreate, ACryptoProvider });
		}
	}
}
