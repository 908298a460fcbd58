/*
 * Holds the key material and attributes of a key kept on a smart card, and compares such keys by
 * their algorithm-specific properties. Construction with a provider sets a zero handle, creates
 * fresh EC domain parameters and then calls reset. Destroy calls reset again, frees the domain
 * parameters and releases the stored blobs, domain components and identifiers through single-slot
 * reference arrays before handing over to the base class. The static create method finds a static
 * factory on a chosen class by name and calls it; the factory declared here returns null. equals
 * and matches read the other key's values through getKeyProp and compare them property by property
 * with this key's fields or its own getKeyProp results, and stop comparing further properties once
 * one differs.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;

/**
 * Subclasses must supply dropObject, getPublic and getECKeyBits; the comparison and cleanup logic
 * here reads the protected fields below directly, so subclasses are expected to keep them filled.
 */
public abstract class TElSmartCardCryptoKey extends TElCustomCryptoKey {
    protected TElSmartCardCryptoKeyContainer FKeyContainer;
    protected TElECDomainParameters FECDomainParameters;
    protected boolean FInMemoryPublicKey;
    protected byte[] FPrivateKeyBlob;
    protected byte[] FPublicKeyBlob;
    /**
     * Read directly in the EC branches of equals and matches, while the other branches go through
     * getAlgorithm(), so this field and getAlgorithm() need to agree for the EC case to be
     * reached.
     */
    protected int FAlgorithm;
    protected long FHandle;
    protected boolean FDisposeTokenObject;
    /**
     * Compared byte for byte with the other key's RSA_M and RSA_E properties in both equals and
     * matches; a null field counts as length zero.
     */
    protected byte[] FRSAM;
    protected byte[] FRSAE;
    /**
     * The DSA P, Q, G and Y fields are compared in that order against the other key's DSA_P,
     * DSA_Q, DSA_G and DSA_Y properties.
     */
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAY;
    protected byte[] FIV;
    protected byte[] FKeyID;
    protected byte[] FKeySubject;
    /**
     * Compared by content with the other key's EC_CURVE property; this must match before FECQ is
     * looked at.
     */
    protected byte[] FCurveOID;
    protected byte[] FECQ;
    protected byte[] FECQX;
    protected byte[] FECQY;
    protected byte[] FECD;
    protected boolean FECCompressPoints;
    protected boolean FECHybridPoints;
    protected boolean FRawPublicKey;
    protected byte[] FValue;

    static {
        // Runs once when the class is loaded; initTypedConsts has an empty body here.
        initTypedConsts();
    }

    /**
     * Sets the handle to zero and builds a new domain parameter object before reset runs, so reset
     * operates on an object whose handle and FECDomainParameters are already in place.
     */
    public TElSmartCardCryptoKey(TElCustomCryptoProvider provider) {
        super(provider);
        FHandle = 0;
        FECDomainParameters = new TElECDomainParameters();
        reset();
    }

    /**
     * Neither creates FECDomainParameters nor calls reset, so a key made this way has a null
     * FECDomainParameters, and Destroy then passes a null slot to freeAndNil.
     */
    public TElSmartCardCryptoKey() {
        super();
    }

    // Dispatches to the create__fpcvirtualclassmethod__ implementation of the given class
    public static TElSmartCardCryptoKey create(Class vmtClass, TElCustomCryptoProvider crypto_provider) {
        // The first invoker starts empty; a second one is bound by name to vmtClass's static
        // method taking (Class, TElCustomCryptoProvider), deep-copied into the first, and the call
        // is made through that copy.
        CreateInvoker virtualMethodInvoker = new CreateInvoker();
        new CreateInvoker(vmtClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(virtualMethodInvoker);
        // Only the provider is passed on here; the result is whatever the bound factory returns,
        // so passing this class itself as vmtClass yields null.
        return virtualMethodInvoker.invoke(crypto_provider);
    }

    /**
     * Wraps the reflective call so that callers get a typed TElSmartCardCryptoKey back rather than
     * a plain Object.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object obj, String methodName, Class<?>[] methodSignature) {
            super(obj, methodName, methodSignature);
        }

        public CreateInvoker() {
            super();
        }

        /**
         * The result of invokeObjectFunc is cast to TElSmartCardCryptoKey; a null result passes
         * through unchanged, and any other type raises a ClassCastException.
         */
        public TElSmartCardCryptoKey invoke(TElCustomCryptoProvider crypto_provider) {
            return (TElSmartCardCryptoKey) invokeObjectFunc(new Object[]{crypto_provider});
        }
    }

    /**
     * The factory on this class returns null; create reaches a real instance only when vmtClass
     * declares its own static method under this name.
     */
    public static TElSmartCardCryptoKey create__fpcvirtualclassmethod__(Class vmtClass, TElCustomCryptoProvider crypto_provider) {
        return null;
    }

    public static void initTypedConsts() {
    }

    @Override
    public void Destroy() {
        // reset runs before any field is released, so it still sees the key material as it was.
        reset();
        // freeAndNil takes an Object[] slot so that it can replace the reference; the slot is read
        // back into the field afterwards.
        Object[] domainParamsRef = new Object[]{FECDomainParameters};
        SBUtils.freeAndNil(domainParamsRef);
        FECDomainParameters = (TElECDomainParameters)domainParamsRef[0];
        // Key material is passed by reference so that releaseArrays can clear it
        byte[][] privateKeyBlobRef = new byte[1][];
        ArrayHelper.initElements(privateKeyBlobRef, 0);
        privateKeyBlobRef[0] = FPrivateKeyBlob;
        byte[][] publicKeyBlobRef = new byte[1][];
        ArrayHelper.initElements(publicKeyBlobRef, 0);
        publicKeyBlobRef[0] = FPublicKeyBlob;
        byte[][] rsaMRef = new byte[1][];
        ArrayHelper.initElements(rsaMRef, 0);
        rsaMRef[0] = FRSAM;
        byte[][] rsaERef = new byte[1][];
        ArrayHelper.initElements(rsaERef, 0);
        rsaERef[0] = FRSAE;
        byte[][] dsaPRef = new byte[1][];
        ArrayHelper.initElements(dsaPRef, 0);
        dsaPRef[0] = FDSAP;
        byte[][] dsaQRef = new byte[1][];
        ArrayHelper.initElements(dsaQRef, 0);
        dsaQRef[0] = FDSAQ;
        byte[][] dsaGRef = new byte[1][];
        ArrayHelper.initElements(dsaGRef, 0);
        dsaGRef[0] = FDSAG;
        byte[][] dsaYRef = new byte[1][];
        ArrayHelper.initElements(dsaYRef, 0);
        dsaYRef[0] = FDSAY;
        // First batch: the private and public blobs and the RSA and DSA components. Each field is
        // then reassigned from its slot, so it holds whatever releaseArrays left there.
        SBUtils.releaseArrays(privateKeyBlobRef, publicKeyBlobRef, rsaMRef, rsaERef, dsaPRef, dsaQRef, dsaGRef, dsaYRef);
        FPrivateKeyBlob = privateKeyBlobRef[0];
        FPublicKeyBlob = publicKeyBlobRef[0];
        FRSAM = rsaMRef[0];
        FRSAE = rsaERef[0];
        FDSAP = dsaPRef[0];
        FDSAQ = dsaQRef[0];
        FDSAG = dsaGRef[0];
        FDSAY = dsaYRef[0];
        byte[][] ivRef = new byte[1][];
        ArrayHelper.initElements(ivRef, 0);
        ivRef[0] = FIV;
        byte[][] keyIdRef = new byte[1][];
        ArrayHelper.initElements(keyIdRef, 0);
        keyIdRef[0] = FKeyID;
        byte[][] keySubjectRef = new byte[1][];
        ArrayHelper.initElements(keySubjectRef, 0);
        keySubjectRef[0] = FKeySubject;
        byte[][] curveOidRef = new byte[1][];
        ArrayHelper.initElements(curveOidRef, 0);
        curveOidRef[0] = FCurveOID;
        byte[][] ecQRef = new byte[1][];
        ArrayHelper.initElements(ecQRef, 0);
        ecQRef[0] = FECQ;
        byte[][] ecDRef = new byte[1][];
        ArrayHelper.initElements(ecDRef, 0);
        ecDRef[0] = FECD;
        byte[][] valueRef = new byte[1][];
        ArrayHelper.initElements(valueRef, 0);
        valueRef[0] = FValue;
        // Second batch: IV, key ID, subject, curve OID, EC Q, EC D and the raw value, copied back
        // the same way as the first batch.
        SBUtils.releaseArrays(ivRef, keyIdRef, keySubjectRef, curveOidRef, ecQRef, ecDRef, valueRef);
        FIV = ivRef[0];
        FKeyID = keyIdRef[0];
        FKeySubject = keySubjectRef[0];
        FCurveOID = curveOidRef[0];
        FECQ = ecQRef[0];
        FECD = ecDRef[0];
        FValue = valueRef[0];
        // The base Destroy runs last, after this class has released its own state.
        super.Destroy();
    }

    public abstract void dropObject();

    public abstract TElCustomCryptoKey getPublic();

    @Override
    public boolean equals(TElCustomCryptoKey key, boolean DoAddAllProps, TElCPParameters AdditionalParams) {
        boolean result = false;
        byte[] obj1 = SBUtils.emptyArray();
        byte[] obj2 = SBUtils.emptyArray();
        if (key.getAlgorithm() == getAlgorithm()) {
            // Checked before any property is read: if either key is secret and not exportable, an
            // EElSmartCardCryptoProviderError with code 88107 is thrown instead of a result being
            // returned.
            if (key.getIsSecret() && !key.getIsExportable() || getIsSecret() && !getIsExportable())
                throw new EElSmartCardCryptoProviderError(88107, "Failed to export secret key");
            // Compares MGF algorithm and key format, then modulus, exponent and D, and each step
            // runs only if all earlier ones matched.
            if (getAlgorithm() == 29697) {
                // MGF algorithm and key format properties are compared by content
                boolean mgfSame = SBBufferUtils.compareContent(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))
                        && SBBufferUtils.compareContent(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
                // The modulus is compared only when the MGF and key-format values match;
                // otherwise m stays false and the result is false.
                obj1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
                boolean m = false;
                if (mgfSame) {
                    int sRSAmLen = 0;
                    if (FRSAM != null)
                        sRSAmLen = FRSAM.length;
                    int dRSAmLen = 0;
                    if (obj1 != null)
                        dRSAmLen = obj1.length;
                    // Lengths are compared first and compareMem runs only when they are equal. For
                    // example, with a 256-byte modulus here and 256 bytes from the other key,
                    // compareMem checks all 256 bytes; with 255 bytes from the other key, m is
                    // false without any byte comparison.
                    m = (dRSAmLen == sRSAmLen && 
                            SBBufferUtils.compareMem(FRSAM, 0, obj1, 0, (FRSAM != null) ? FRSAM.length : 0));
                }
                obj1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
                if (m) {
                    int sRSAeLen = 0;
                    if (FRSAE != null)
                        sRSAeLen = FRSAE.length;
                    int dRSAeLen = 0;
                    if (obj1 != null)
                        dRSAeLen = obj1.length;
                    m = (dRSAeLen == sRSAeLen && 
                            SBBufferUtils.compareMem(FRSAE, 0, obj1, 0, (FRSAE != null) ? FRSAE.length : 0));
                }
                // D is obtained through getKeyProp on both keys rather than from a field, so a
                // subclass's getKeyProp decides what this key contributes.
                obj1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
                obj2 = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
                if (m) {
                    int sRSAdLen = 0;
                    if (obj2 != null)
                        sRSAdLen = obj2.length;
                    int dRSAdLen = 0;
                    if (obj1 != null)
                        dRSAdLen = obj1.length;
                    m = (dRSAdLen == sRSAdLen && 
                            SBBufferUtils.compareMem(obj2, 0, obj1, 0, (obj2 != null) ? obj2.length : 0));
                    // result is true only if MGF, key format, M, E and D all matched; any earlier
                    // mismatch leaves m false and sends control to the else branch.
                    result = m;
                } else {
                    result = false;
                } 
            } else if (getAlgorithm() == 29698) {
                byte[] obj3a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                byte[] obj3b = FDSAP;
                int obj3a_len = 0;
                if (obj3a != null)
                    obj3a_len = obj3a.length;
                int obj3b_len = 0;
                if (obj3b != null)
                    obj3b_len = obj3b.length;
                // For example, a 128-byte P on both sides leads to a 128-byte compareMem; a null P
                // on one side and a zero-length P on the other both count as length zero, so
                // compareMem is called with length 0.
                boolean m = (obj3a_len == obj3b_len && 
                        SBBufferUtils.compareMem(obj3b, 0, obj3a, 0, (obj3b != null) ? obj3b.length : 0));
                byte[] obj4a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                if (m) {
                    byte[] obj4b = FDSAQ;
                    int obj4a_len = 0;
                    if (obj4a != null)
                        obj4a_len = obj4a.length;
                    int obj4b_len = 0;
                    if (obj4b != null)
                        obj4b_len = obj4b.length;
                    m = (obj4a_len == obj4b_len && 
                            SBBufferUtils.compareMem(obj4b, 0, obj4a, 0, (obj4b != null) ? obj4b.length : 0));
                } 
                byte[] obj5a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                if (m) {
                    byte[] obj5b = FDSAG;
                    int obj5a_len = 0;
                    if (obj5a != null)
                        obj5a_len = obj5a.length;
                    int obj5b_len = 0;
                    if (obj5b != null)
                        obj5b_len = obj5b.length;
                    m = (obj5a_len == obj5b_len && 
                            SBBufferUtils.compareMem(obj5b, 0, obj5a, 0, (obj5b != null) ? obj5b.length : 0));
                } 
                // X, like RSA D above, is fetched through getKeyProp on both keys.
                byte[] obj6a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
                byte[] obj6b = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
                if (m) {
                    int obj6a_len = 0;
                    if (obj6a != null)
                        obj6a_len = obj6a.length;
                    int obj6b_len = 0;
                    if (obj6b != null)
                        obj6b_len = obj6b.length;
                    m = (obj6a_len == obj6b_len && 
                            SBBufferUtils.compareMem(obj6b, 0, obj6a, 0, (obj6b != null) ? obj6b.length : 0));
                } 
                byte[] obj7a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
                if (m) {
                    byte[] obj7b = FDSAY;
                    int obj7a_len = 0;
                    if (obj7a != null)
                        obj7a_len = obj7a.length;
                    int obj7b_len = 0;
                    if (obj7b != null)
                        obj7b_len = obj7b.length;
                    m = (obj7a_len == obj7b_len && 
                            SBBufferUtils.compareMem(obj7b, 0, obj7a, 0, (obj7b != null) ? obj7b.length : 0));
                } 
                // True only when P, Q, G, X and Y all matched.
                result = m;
            } else if (FAlgorithm == 29701 || FAlgorithm == 29702) {
                byte[] obj3a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
                // The curve OID must match first; a differing curve leaves result false and the
                // point is never read.
                result = SBBufferUtils.compareContent(FCurveOID, obj3a);
                if (result) {
                    byte[] obj4a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                    // The point is compared only when both sides are non-empty. If either is
                    // missing or empty, result keeps the curve outcome, so two keys on the same
                    // curve count as equal when one of them has no stored point.
                    if (obj4a != null && (obj4a != null && obj4a.length > 0) && FECQ != null && (FECQ != null && FECQ.length > 0)) {
                        byte[] obj4b = FECQ;
                        result = SBBufferUtils.compareContent(obj4a, obj4b);
                    } 
                } 
            } 
        } else {
            result = false;
        } 
        return result;
    }

    @Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters AdditionalParams) {
        boolean result = false;
        byte[] obj1 = SBUtils.emptyArray();
        if (key.getAlgorithm() == getAlgorithm()) {
            // MGF algorithm, key format, modulus and exponent must all match; m starts false and
            // stays false if the MGF or key-format check fails.
            if (getAlgorithm() == 29697) {
                // MGF algorithm and key format properties are compared by content
                boolean mgfSame = SBBufferUtils.compareContent(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))
                        && SBBufferUtils.compareContent(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
                // As in equals, the modulus is compared only when the MGF and key-format
                // values match.
                obj1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
                boolean m = false;
                if (mgfSame) {
                    int sRSAmLen = 0;
                    if (FRSAM != null)
                        sRSAmLen = FRSAM.length;
                    int dRSAmLen = 0;
                    if (obj1 != null)
                        dRSAmLen = obj1.length;
                    m = (dRSAmLen == sRSAmLen && 
                            SBBufferUtils.compareMem(FRSAM, 0, obj1, 0, (FRSAM != null) ? FRSAM.length : 0));
                }
                obj1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
                if (m) {
                    int sRSAeLen = 0;
                    if (FRSAE != null)
                        sRSAeLen = FRSAE.length;
                    int dRSAeLen = 0;
                    if (obj1 != null)
                        dRSAeLen = obj1.length;
                    m = (dRSAeLen == sRSAeLen && 
                            SBBufferUtils.compareMem(FRSAE, 0, obj1, 0, (FRSAE != null) ? FRSAE.length : 0));
                    result = m;
                } else {
                    result = false;
                } 
            } else if (getAlgorithm() == 29698) {
                byte[] obj3a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                byte[] obj3b = FDSAP;
                int obj3a_len = 0;
                if (obj3a != null)
                    obj3a_len = obj3a.length;
                int obj3b_len = 0;
                if (obj3b != null)
                    obj3b_len = obj3b.length;
                boolean m = (obj3a_len == obj3b_len && 
                        SBBufferUtils.compareMem(obj3b, 0, obj3a, 0, (obj3b != null) ? obj3b.length : 0));
                byte[] obj4a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                if (m) {
                    byte[] obj4b = FDSAQ;
                    int obj4a_len = 0;
                    if (obj4a != null)
                        obj4a_len = obj4a.length;
                    int obj4b_len = 0;
                    if (obj4b != null)
                        obj4b_len = obj4b.length;
                    m = (obj4a_len == obj4b_len && 
                            SBBufferUtils.compareMem(obj4b, 0, obj4a, 0, (obj4b != null) ? obj4b.length : 0));
                } 
                byte[] obj5a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                if (m) {
                    byte[] obj5b = FDSAG;
                    int obj5a_len = 0;
                    if (obj5a != null)
                        obj5a_len = obj5a.length;
                    int obj5b_len = 0;
                    if (obj5b != null)
                        obj5b_len = obj5b.length;
                    m = (obj5a_len == obj5b_len && 
                            SBBufferUtils.compareMem(obj5b, 0, obj5a, 0, (obj5b != null) ? obj5b.length : 0));
                } 
                // Y follows G directly here; the DSA_X step that equals performs is not part of
                // this comparison.
                byte[] obj7a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
                if (m) {
                    byte[] obj7b = FDSAY;
                    int obj7a_len = 0;
                    if (obj7a != null)
                        obj7a_len = obj7a.length;
                    int obj7b_len = 0;
                    if (obj7b != null)
                        obj7b_len = obj7b.length;
                    m = (obj7a_len == obj7b_len && 
                            SBBufferUtils.compareMem(obj7b, 0, obj7a, 0, (obj7b != null) ? obj7b.length : 0));
                } 
                result = m;
            } else if (FAlgorithm == 29701 || FAlgorithm == 29702) {
                byte[] obj3a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
                result = SBBufferUtils.compareContent(FCurveOID, obj3a);
                if (result) {
                    byte[] obj4a = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                    // An empty or missing point on either side skips this comparison, so a
                    // matching curve alone is enough for true.
                    if (obj4a != null && (obj4a != null && obj4a.length > 0) && FECQ != null && (FECQ != null && FECQ.length > 0)) {
                        byte[] obj4b = FECQ;
                        result = SBBufferUtils.compareContent(obj4a, obj4b);
                    } 
                } 
            } 
        } else {
            result = false;
        } 
        return result;
    }

    /**
     * Left to subclasses; nothing in this class calls it.
     */
    public abstract int getECKeyBits();
}
