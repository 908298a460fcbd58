/*
 * Exposes the key attributes of a PKCS#11 token object, addressed by module, session handle and
 * object handle, through getters and setters. Each getter reads its attribute from the token on
 * every call unless cached properties are in use, in which case it returns a field filled by
 * readProperties. Setters always write to the token and leave the cached fields untouched, so in
 * cached mode a getter keeps returning the old value until readProperties runs again. In
 * compatible mode start and end dates are neither read nor written and come back as
 * dateTimeFromOADate(0). Instances are built through the create methods, which dispatch via an
 * invoker to the static create__fpcvirtualclassmethod__ methods.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElKeyMaterial;

public class TElPKCS11KeyObject extends TElPKCS11Object {
    static {
        TElPKCS11KeyObject.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    protected int FKeyType;
    protected Date FPropEndDate;
    protected int FPropKeyType;
    protected Date FPropStartDate;
    protected TElKeyMaterial FKeyMaterial;
    protected int FPropPKCS11KeyType;
    protected byte[] FPropKeyID;
    protected boolean FPropDerive;
    protected boolean FPropLocal;

    /**
     * Builds a CreateNoArgsCall bound to type and the static method
     * create__fpcvirtualclassmethod__, then invokes it; the cast inside invoke means the method
     * reached must return a TElPKCS11KeyObject or subclass, otherwise a ClassCastException is
     * thrown.
     */
    public static TElPKCS11KeyObject create(Class type) {
        CreateNoArgsCall call = new CreateNoArgsCall();
        // The invoker built from type is deep-copied into call; call, not the temporary, is the
        // one that runs.
        new CreateNoArgsCall(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(call);
        return call.invoke();
    }

    /**
     * Returns a plain instance whose key fields keep Java defaults; createKeyMaterial is not
     * called here.
     */
    public static TElPKCS11KeyObject create__fpcvirtualclassmethod__(Class type) {
        return new TElPKCS11KeyObject();
    }

    /**
     * Same dispatch as the no-argument create, with the six arguments forwarded in order to the
     * matching create__fpcvirtualclassmethod__ overload.
     */
    public static TElPKCS11KeyObject create(Class type, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider ACryptoProvider) {
        CreateArgsCall call = new CreateArgsCall();
        new CreateArgsCall(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(call);
        return call.invoke(AModule, ASession, ASlot, AHandle, AUseCachedProperties, ACryptoProvider);
    }

    public static TElPKCS11KeyObject create__fpcvirtualclassmethod__(Class type, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider ACryptoProvider) {
        return new TElPKCS11KeyObject(AModule, ASession, ASlot, AHandle, AUseCachedProperties, ACryptoProvider);
    }

    public TElPKCS11KeyObject() {
        // fpc virtual class constructor

    }

    @Override
    public void Destroy() {
        // Dropping the reference means a later getKeyMaterial call runs createKeyMaterial again.
        FKeyMaterial = null;

        // releaseArray receives the key ID through a one-element holder so it can replace the
        // reference; the field is read back from slot 0 afterwards.
        byte[][] keyIdHolder = new byte[1][];
        ArrayHelper.fill(keyIdHolder, 0);
        keyIdHolder[0] = FPropKeyID;
        SBUtils.releaseArray(keyIdHolder);
        FPropKeyID = keyIdHolder[0];
        super.Destroy();
    }

    /**
     * Hands every argument to the base constructor; the key-specific cached fields are filled only
     * when readProperties runs.
     */
    public TElPKCS11KeyObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider ACryptoProvider) {
        super(AModule, ASession, ASlot, AHandle, AUseCachedProperties, ACryptoProvider);
    }

    /**
     * Reads CKA_DERIVE live unless cached properties are in use; in cached mode the value is the
     * one captured by the last readProperties, even if setDerive ran since.
     */
    public final boolean getDerive() {
        boolean result;

        if (!FUseCachedProperties) {
            // 268 = CKA_DERIVE
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 268L, false);
        } else
            result = FPropDerive;

        return result;
    }

    public final Date getEndDate() {
        Date result;

        if (!FUseCachedProperties) {
            // In compatible mode no token call is made and the fixed date dateTimeFromOADate(0) is
            // returned.
            if (!FCompatibleMode) {
                // 273 = CKA_END_DATE
                result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 273L, SBDateUtils.dateTimeFromOADate(0));
            } else
                result = SBDateUtils.dateTimeFromOADate(0);
        } else
            result = FPropEndDate;

        return result;
    }

    public final byte[] getKeyID() {
        byte[] result;

        if (!FUseCachedProperties) {
            // 258 = CKA_ID
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, SBUtils.emptyArray());
        } else
            result = FPropKeyID;

        return result;
    }

    /**
     * Does nothing here and is not final; getKeyMaterial relies on it to fill FKeyMaterial, so in
     * this class the material stays null unless another path sets the field.
     */
    public void createKeyMaterial() {
    }

    public final TElKeyMaterial getKeyMaterial() {
        TElKeyMaterial result;

        // Lazy creation: createKeyMaterial runs only while FKeyMaterial is null, so once the field
        // is set the same object is returned on each call.
        if (FKeyMaterial == null) {
            createKeyMaterial();
        }
        result = FKeyMaterial;

        return result;
    }

    /**
     * The raw CKA_KEY_TYPE value is cast to int and converted with
     * convertPKCS11KeyTypeToSBBKeyType; getPKCS11KeyType returns the same attribute without
     * conversion.
     */
    public final int getKeyType() {
        int result;

        if (!FUseCachedProperties) {
            // 256 = CKA_KEY_TYPE
            result = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L));
        } else
            result = FPropKeyType;

        return result;
    }

    public final boolean getLocal() {
        boolean result;

        if (!FUseCachedProperties) {
            // 355 = CKA_LOCAL
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 355L, false);
        } else
            result = FPropLocal;

        return result;
    }

    public final long getPKCS11KeyType() {
        long result;

        // Reads the same attribute 256 as getKeyType but skips the conversion; the cached value
        // was stored as an int and is widened back to long here.
        if (!FUseCachedProperties) {
            result = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L);
        } else
            result = FPropPKCS11KeyType;

        return result;
    }

    public final Date getStartDate() {
        Date result;

        if (!FUseCachedProperties) {
            if (!FCompatibleMode) {
                // 272 = CKA_START_DATE
                result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 272L, SBDateUtils.dateTimeFromOADate(0));
            } else
                result = SBDateUtils.dateTimeFromOADate(0);
        } else
            result = FPropStartDate;

        return result;
    }

    @Override
    public void init() {
        // Overrides the base init without calling super.init, so only these two values are set
        // here.
        FObjectType = TSBPKCS11ObjectType.otUnknown;
        FObjectClass = 0xFFFFFFFFL;
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public void readProperties() {
        // Base properties are read first; then each key attribute is fetched from the token and
        // stored, replacing values from any earlier call.
        super.readProperties();
        FPropKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L));

        // Attribute 256 is fetched a second time and kept raw, so the converted and unconverted
        // key types come from separate reads.
        FPropPKCS11KeyType = (int) TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L);
        FPropKeyID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, SBUtils.emptyArray());

        // Compatible mode makes no date calls and stores the fixed date in both fields, matching
        // what the live getters return in that mode.
        if (!FCompatibleMode) {
            FPropStartDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 272L, SBDateUtils.dateTimeFromOADate(0));
            FPropEndDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 273L, SBDateUtils.dateTimeFromOADate(0));
        } else {
            FPropStartDate = SBDateUtils.dateTimeFromOADate(0);
            FPropEndDate = SBDateUtils.dateTimeFromOADate(0);
        }

        FPropDerive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 268L, false);
        FPropLocal = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 355L, false);
    }

    public final void setDerive(boolean AValue) {
        // Writes straight to the token; like the other setters it leaves the cached field as it
        // was.
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 268L, AValue);
    }

    public final void setEndDate(Date AValue) {
        // In compatible mode the value is dropped without any token call.
        if (!FCompatibleMode) {
            TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 273L, AValue);
        }
    }

    public final void setKeyID(byte[] AValue) {
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, AValue);
    }

    public final void setStartDate(Date AValue) {
        if (!FCompatibleMode) {
            TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 272L, AValue);
        }
    }

    @Override
    public Class getClassType() {
        // Not derived from getClass(), so a subclass that does not override it reports
        // TElPKCS11KeyObject.
        return TElPKCS11KeyObject.class;
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker whose invoke passes an empty argument array and
     * casts the result to TElPKCS11KeyObject.
     */
    public static final class CreateNoArgsCall extends VirtualClassMethodInvoker {
        public CreateNoArgsCall(MethodRecord apcSource) {
            super(apcSource);
        }

        public CreateNoArgsCall(Object AObject, String AMethodName, Class[] ACallParameters) {
            super(AObject, AMethodName, ACallParameters);
        }

        public CreateNoArgsCall() {
        }

        public final TElPKCS11KeyObject invoke() {
            return (TElPKCS11KeyObject) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Typed wrapper whose invoke packs the six arguments into an Object array in create's
     * parameter order, boxing AHandle as Long and AUseCachedProperties as Boolean.
     */
    public static final class CreateArgsCall extends VirtualClassMethodInvoker {
        public CreateArgsCall(MethodRecord apcSource) {
            super(apcSource);
        }

        public CreateArgsCall(Object AObject, String AMethodName, Class[] ACallParameters) {
            super(AObject, AMethodName, ACallParameters);
        }

        public CreateArgsCall() {
        }

        public final TElPKCS11KeyObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean AUseCachedProperties, TElCustomCryptoProvider ACryptoProvider) {
            return (TElPKCS11KeyObject) invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, AUseCachedProperties, ACryptoProvider});
        }
    }

}
