package obnorix.PKI;

import support.ArrayHelper;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

/**
 * A key held through a PKCS#11 session: FHandle is the working object (private, secret or public),
 * FPubHandle an associated public key object, and FSessionHandle the session that holds them.
 */
class TElPKCS11CryptoKey extends TElCustomCryptoKey {
    protected int FAlgorithm;
    protected long FHandle;
    protected long FPubHandle;
    protected long FSessionHandle;
    protected boolean FInMemoryPublicKey;
    protected byte[] FPublicKeyBlob;
    protected byte[] FCurveOID;
    protected byte[] FECQ;
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAY;

    public final TElPKCS11SessionInfo getSession() {
        TElPKCS11SessionInfo result = null;
        TElPKCS11Module m = null;
        m = getModule();

        // This is a linear search by handle; an empty session list or no match ends in error
        // 88104.
        for (int i = 0, ub = m.getSessionCount() - 1; i <= ub; i++) {
            if (m.getSession(i).getHandle() == FSessionHandle) {
                result = m.getSession(i);
                break;
            }
        }
        if (result == null) {
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        }

        return result;
    }

    public final TElCustomCryptoKey getPublic() {
        TElCustomCryptoKey result;

        result = null;
        // This branch handles a blob kept by a delayed import. It creates a non-persistent object
        // now, points FHandle at it and returns this same key rather than a new one.
        if (FInMemoryPublicKey) {
            TElCPParameters parameters = new TElCPParameters();
            try {
                parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION),
                        SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
                parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
                        SBCryptoProvUtils.getBufferFromBool(false), (byte) 0);
                // A null blob is imported with size 0.
                importPublic(FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0, parameters);
                FHandle = FPubHandle;
            } finally {
                Object[] Temp = new Object[]{parameters};
                SBUtils.freeAndNil(Temp);
                parameters = (TElCPParameters) Temp[0];
            }
            result = this;
        } else if (FHandle != 0) {
            TElPKCS11SessionInfo session = getSession();
            // public key object acquired separately for a private key; released below
            TElPKCS11Object o = null;
            TElPKCS11Object pubKey;

            TElPKCS11Object k = session.acquireObject(FHandle);
            try {
                if (k instanceof TElPKCS11PublicKeyObject) {
                    pubKey = k;
                } else if (k instanceof TElPKCS11PrivateKeyObject) {
                    if (((TElPKCS11PrivateKeyObject) k).getSubject() != null && ((TElPKCS11PrivateKeyObject) k).getSubject().length > 0) {
                        o = session.acquireObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, ((TElPKCS11PrivateKeyObject) k).getSubject(), ((TElPKCS11PrivateKeyObject) k).getKeyID());
                    } else if (((TElPKCS11PrivateKeyObject) k).getKeyID() != null && ((TElPKCS11PrivateKeyObject) k).getKeyID().length > 0) {
                        o = session.acquireObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, ((TElPKCS11PrivateKeyObject) k).getSubject(), ((TElPKCS11PrivateKeyObject) k).getKeyID());
                    } else if (FPubHandle != 0) {
                        o = session.acquireObject(FPubHandle);
                    }
                    pubKey = o;
                } else {
                    throw new EElPKCS11CryptoProviderError(88102, "Object is not a private key");
                }
                if (pubKey != null) {
                    result = getCryptoProvider().createKey(FAlgorithm, 0, null);
                    if (result != null) {
                        ((TElPKCS11CryptoKey) result).setKeyProp(
                                TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                SBCryptoProvUtils.getBufferFromInt64(pubKey.getHandle()));
                    }
                }
            } finally {
                // Both objects are released even when the type check throws; o stays null unless a
                // lookup ran.
                session.releaseObject(new TElPKCS11Object[]{k});
                session.releaseObject(new TElPKCS11Object[]{o});
            }
        } else if (FPubHandle != 0) {
            FHandle = FPubHandle;
            result = this;
        }

        // The result is null when neither handle is set and no blob is pending.
        return result;
    }

    @Override
    public byte[] getValue() {

        byte[] result;
        if (!(SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm))) {
            throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }

        // A key with no object handle yields an empty array rather than an error.
        if (FHandle == 0) {
            result = SBUtils.emptyArray();
        } else {
            TElPKCS11SecretKeyObject k = null;

            TElPKCS11Object o = getSession().acquireObject(FHandle);
            try {
                if (o instanceof TElPKCS11SecretKeyObject) {
                    k = (TElPKCS11SecretKeyObject) o;
                } else {
                    throw new EElPKCS11CryptoProviderError(88102, "Object is not a secret key");
                }

                // 17 = CKA_VALUE
                result = SBBufferUtils.cloneArray(k.getAttribute(17L));
            } finally {
                // The attribute is read inside the try, so the value is taken before the object is
                // released.
                getSession().releaseObject(new TElPKCS11Object[]{o});
            }
        }

        return result;
    }

    @Override
    public void importPublic(byte[] buffer, int offset, int size, TElCPParameters parameters) {
        TElPKCS11AttributeList pubAttrs;
        boolean persistent;
        boolean forceCreate;
        TElPKCS11SessionInfo session;
        byte[] modulusVal = new byte[0];
        byte[] publicExponentVal = new byte[0];
        byte[] algIdVal = new byte[0];
        int modulusLen;
        int publicExponentLen;
        int i;

        SBUtils.emptyArray();
        // A size of 0 leaves an empty blob.
        byte[] blob = (byte[]) ArrayHelper.resizeArray(FPublicKeyBlob, new byte[size], false, true);
        FPublicKeyBlob = blob;
        // The blob is replaced and the public values refreshed before the existing-handle check,
        // so even a call that throws with error 88079 leaves the new blob stored.
        SBBufferUtils.sbMove(buffer, offset, blob, 0, blob != null ? blob.length : 0);
        refreshPublicKeyValues();
        if (FPubHandle != 0) {
            throw new EElPKCS11CryptoProviderError(88079, "Cannot import public key to an existing key object");
        }
        session = getSession();
        persistent = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
        forceCreate = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION), false);
        // A token object is created here only when the key is persistent, creation is forced, or
        // delayed import is off. Otherwise only the blob is kept, and getPublic later creates a
        // session object from it.
        if (persistent || !(((TElPKCS11CryptoProviderOptions) (((TElPKCS11CryptoProvider) FCryptoProvider).getOptions())).FDelayedPublicKeyImport) || forceCreate) {
            pubAttrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getAnsiCPaddingMode());
            try {
                byte[] bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
                // The PKCS#11-specific label wins and the generic label is the fallback; no
                // CKA_LABEL is sent when both are empty.
                if (bytes1 == null || bytes1.length == 0) {
                    bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
                }
                if (bytes1 != null && bytes1.length > 0) {
                    pubAttrs.add(3L, bytes1); // CKA_LABEL
                }
                bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
                if (bytes1 == null || bytes1.length == 0) {
                    bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                }
                // With no ID supplied, one is generated only when AutoGenerateKeyIDs is on;
                // otherwise CKA_ID is omitted.
                if (bytes1 == null || bytes1.length == 0) {
                    if (FCryptoProvider.getOptions().getAutoGenerateKeyIDs()) {
                        bytes1 = ((TElPKCS11CryptoProvider) FCryptoProvider).generateKeyID();
                    }
                }
                if (bytes1 != null && bytes1.length > 0) {
                    pubAttrs.add(258L, bytes1); // CKA_ID
                }
                byte[] buf = SBBufferUtils.cloneArray(buffer, offset, size);
                switch (FAlgorithm) {
                    case 29697: { // RSA
                        pubAttrs.add(256L, 0L); // CKA_KEY_TYPE = CKK_RSA
                        // first pass only obtains the component sizes
                        byte[][] modulusRef = new byte[1][];
                        ArrayHelper.resetElement(modulusRef, 0);
                        modulusRef[0] = modulusVal;
                        int[] modulusLenRef = new int[1];
                        int[] modulusSizeRef = {0};
                        byte[][] exponentRef = new byte[1][];
                        ArrayHelper.resetElement(exponentRef, 0);
                        exponentRef[0] = publicExponentVal;
                        int[] exponentSizeRef = {0};
                        byte[][] algIdRef = new byte[1][];
                        ArrayHelper.resetElement(algIdRef, 0);
                        algIdRef[0] = algIdVal;
                        // The first pass uses empty buffers and zero sizes; it reports the modulus
                        // and exponent lengths used to size the buffers for the second pass.
                        SBRSA.decodePublicKey(buf, modulusRef, modulusSizeRef, exponentRef, exponentSizeRef, algIdRef, true);
                        modulusVal = modulusRef[0];
                        modulusLen = modulusSizeRef[0];
                        publicExponentVal = exponentRef[0];
                        publicExponentLen = exponentSizeRef[0];
                        algIdVal = algIdRef[0];
                        byte[] newModulus = new byte[modulusLen];
                        modulusLenRef[0] = modulusLen;
                        modulusVal = (byte[]) ArrayHelper.resizeArray(modulusVal, newModulus, false, true);
                        publicExponentVal = (byte[]) ArrayHelper.resizeArray(publicExponentVal, new byte[publicExponentLen], false, true);
                        byte[][] modulusRef2 = new byte[1][];
                        ArrayHelper.resetElement(modulusRef2, 0);
                        modulusRef2[0] = modulusVal;
                        byte[][] exponentRef2 = new byte[1][];
                        ArrayHelper.resetElement(exponentRef2, 0);
                        exponentRef2[0] = publicExponentVal;
                        int[] exponentLenRef = {publicExponentLen};
                        byte[][] algIdRef2 = new byte[1][];
                        ArrayHelper.resetElement(algIdRef2, 0);
                        algIdRef2[0] = algIdVal;
                        // The second pass fills the sized buffers, and the lengths it returns
                        // bound the bytes handed to truncateZeros.
                        SBRSA.decodePublicKey(buf, modulusRef2, modulusLenRef, exponentRef2, exponentLenRef, algIdRef2, true);
                        modulusVal = modulusRef2[0];
                        modulusLen = modulusLenRef[0];
                        publicExponentVal = exponentRef2[0];
                        publicExponentLen = exponentLenRef[0];
                        byte[] modulus = SBCryptoProvPKCS11.truncateZeros(modulusVal, modulusLen);
                        byte[] publicExponent = SBCryptoProvPKCS11.truncateZeros(publicExponentVal, publicExponentLen);
                        pubAttrs.add(288L, modulus); // CKA_MODULUS
                        pubAttrs.add(290L, publicExponent); // CKA_PUBLIC_EXPONENT
                        // Only RSA keys get CKA_ENCRYPT; every key type gets CKA_VERIFY below.
                        pubAttrs.add(260L, true); // CKA_ENCRYPT
                        break;
                    }
                    case 29698: { // DSA
                        if (parameters != null) {
                            // Every supplied property is applied to this key before the blob is
                            // handled. The do-while runs i from 0 to count-1 and is skipped for an
                            // empty list.
                            int ubp = parameters.getCount() - 1;
                            i = -1;
                            if (ubp >= 0) {
                                do {
                                    i++;
                                    byte[] ca0 = parameters.getOID(i);
                                    byte[] ca1 = parameters.getValue(i);
                                    setKeyProp(ca0, ca1);
                                } while (ubp > i);
                            }
                        }
                        // The blob is unwrapped from its ASN.1 encoding to obtain Y.
                        byte[] dsaY = SBASN1Tree.unformatAttributeValue(SBBufferUtils.cloneArray(buffer, offset, size), new int[1]);
                        setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), dsaY);
                        pubAttrs.add(256L, 1L); // CKA_KEY_TYPE = CKK_DSA
                        // The fields are read after the setKeyProp calls, so they hold what those
                        // calls stored. P, Q and G come only from the parameters, never from the
                        // blob.
                        pubAttrs.add(304L, FDSAP); // CKA_PRIME
                        pubAttrs.add(305L, FDSAQ); // CKA_SUBPRIME
                        pubAttrs.add(306L, FDSAG); // CKA_BASE
                        pubAttrs.add(17L, FDSAY); // CKA_VALUE
                        break;
                    }

                    case 29701:
                    case 29702: { // EC
                        if (parameters != null) {
                            int ubp = parameters.getCount() - 1;
                            i = -1;
                            if (ubp >= 0) {
                                do {
                                    i++;
                                    byte[] ca0 = parameters.getOID(i);
                                    byte[] ca1 = parameters.getValue(i);
                                    setKeyProp(ca0, ca1);
                                } while (ubp > i);
                            }
                        }
                        byte[] buffer1 = SBBufferUtils.cloneArray(buffer, offset, size);
                        // The EC blob is stored as Q unchanged, while CKA_EC_POINT gets FECQ
                        // wrapped as an ASN.1 OCTET STRING (tag 4).
                        setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), buffer1);
                        byte[] tba = SBASN1Tree.formatAttributeValue(4, FECQ);
                        pubAttrs.add(256L, 3L); // CKA_KEY_TYPE = CKK_EC
                        pubAttrs.add(384L, normalizeCurveOID(FCurveOID)); // CKA_EC_PARAMS
                        pubAttrs.add(385L, tba); // CKA_EC_POINT
                        break;
                    }
                    default: {
                        // Any other algorithm fails here; pubAttrs is still freed by the outer
                        // finally.
                        throw new EElPKCS11CryptoProviderError(88085, "Unsupported public key format");
                    }
                }

                pubAttrs.add(266L, true); // CKA_VERIFY

                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, pubAttrs, null);

                ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                try {
                    // Object creation runs inside the provider's critical section.
                    FPubHandle = session.getObject(session.addObject(TSBPKCS11ObjectType.otPublicKey, persistent, false, true, pubAttrs)).getHandle();
                } finally {
                    ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                }

                // The flag is cleared only after the object was created; if creation throws, it is
                // left as it was.
                FInMemoryPublicKey = false;

            } finally {
                Object[] Temp = new Object[]{pubAttrs};
                SBUtils.freeAndNil(Temp);
                pubAttrs = (TElPKCS11AttributeList) Temp[0];
            }
        } else {
            FInMemoryPublicKey = true;
        }
    }
}
