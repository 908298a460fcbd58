package obnorix.PKI;

import runtime.ArrayHelper;
import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TSBMathProgressFunc;

/**
 * Key whose material lives on a PKCS#11 token. The generate methods set FHandle to the private key
 * object, FPubHandle to the public key object, and FSessionHandle to the session that created
 * them.
 */
class TElPKCS11CryptoKey extends TElCustomCryptoKey {
    protected int FAlgorithm;
    protected byte[] FCurveOID;
    protected byte[] FKeyID;
    protected byte[] FKeySubject;
    protected long FPubHandle;
    protected long FHandle;
    protected long FSessionHandle;

    /**
     * Builds the DSA domain parameters p, q and g in software, then has the token create the key
     * pair from them with CKM_DSA_KEY_PAIR_GEN. The key fields change only after the native call
     * succeeds, so a failure leaves this key as it was. Every throwable leaves through rethrow$.
     */
    public final void generateDSA(int size, long sessionHandle, TElCPParameters parameters) {
        try {
            byte[] p = new byte[0];
            byte[] q = new byte[0];
            byte[] g = new byte[0];
            byte[] y = new byte[0];
            byte[] x = new byte[0];
            // If parameters is null or lacks the property, this is false and the new handles are
            // recorded with the session.
            boolean unmanagedMode = parameters == null ? false
                    : SBCryptoProvUtils.getBoolFromBuffer(
                            parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),
                            false);
            TElPKCS11Module module = getModule();
            byte[][] args_p = new byte[1][];
            ArrayHelper.clearElement(args_p, 0);
            args_p[0] = p;
            int[] len_p = new int[1];
            // On the first pass the length of p comes back in query_p, not len_p. len_p is filled
            // only just before the second pass.
            int[] query_p = {0};
            byte[][] args_q = new byte[1][];
            ArrayHelper.clearElement(args_q, 0);
            args_q[0] = q;
            int[] len_q = {0};
            byte[][] args_g = new byte[1][];
            ArrayHelper.clearElement(args_g, 0);
            args_g[0] = g;
            int[] len_g = {0};
            byte[][] args_y = new byte[1][];
            ArrayHelper.clearElement(args_y, 0);
            args_y[0] = y;
            int[] len_y = {0};
            byte[][] args_x = new byte[1][];
            ArrayHelper.clearElement(args_x, 0);
            args_x[0] = x;
            int[] len_x = {0};
            // the first pass with empty buffers obtains the buffer lengths
            SBDSA.generateEx(size, 160, args_p, query_p, args_q, len_q, args_g, len_g, args_y, len_y, args_x, len_x,
                    new TSBMathProgressFunc(), null);
            byte[] p1 = args_p[0];
            int size_p = query_p[0];
            byte[] q1 = args_q[0];
            int size_q = len_q[0];
            byte[] g1 = args_g[0];
            int size_g = len_g[0];
            byte[] y1 = args_y[0];
            int size_y = len_y[0];
            byte[] x1 = args_x[0];
            int size_x = len_x[0];
            byte[] p_buf = new byte[size_p];
            // The second-pass buffers are sized from the first-pass lengths. Both passes pass the
            // same size and 160, so the reported lengths should agree.
            len_p[0] = size_p;
            byte[] p2 = (byte[]) ArrayHelper.copyArray(p1, p_buf, false, true);
            byte[] q2 = (byte[]) ArrayHelper.copyArray(q1, new byte[size_q], false, true);
            byte[] g2 = (byte[]) ArrayHelper.copyArray(g1, new byte[size_g], false, true);
            byte[] y2 = (byte[]) ArrayHelper.copyArray(y1, new byte[size_y], false, true);
            byte[] x2 = (byte[]) ArrayHelper.copyArray(x1, new byte[size_x], false, true);
            byte[][] args_p2 = new byte[1][];
            ArrayHelper.clearElement(args_p2, 0);
            args_p2[0] = p2;
            byte[][] args_q2 = new byte[1][];
            ArrayHelper.clearElement(args_q2, 0);
            args_q2[0] = q2;
            int[] len_q2 = {size_q};
            byte[][] args_g2 = new byte[1][];
            ArrayHelper.clearElement(args_g2, 0);
            args_g2[0] = g2;
            int[] len_g2 = {size_g};
            byte[][] args_y2 = new byte[1][];
            ArrayHelper.clearElement(args_y2, 0);
            args_y2[0] = y2;
            int[] len_y2 = {size_y};
            byte[][] args_x2 = new byte[1][];
            ArrayHelper.clearElement(args_x2, 0);
            args_x2[0] = x2;
            int[] len_x2 = {size_x};
            TSBMathProgressFunc progressFunc = new TSBMathProgressFunc();
            SBDSA.generateEx(size, 160, args_p2, len_p, args_q2, len_q2, args_g2, len_g2, args_y2, len_y2, args_x2, len_x2,
                    progressFunc, null);
            // Each result is trimmed to the length returned by the second pass, which may be
            // shorter than the buffer handed in.
            byte[] p3 = args_p2[0];
            int size_p2 = len_p[0];
            byte[] q3 = args_q2[0];
            int size_q2 = len_q2[0];
            byte[] g3 = args_g2[0];
            int size_g2 = len_g2[0];
            byte[] y3 = args_y2[0];
            int size_y2 = len_y2[0];
            byte[] x3 = args_x2[0];
            int size_x2 = len_x2[0];
            byte[] p_out = (byte[]) ArrayHelper.copyArray(p3, new byte[size_p2], false, true);
            byte[] q_out = (byte[]) ArrayHelper.copyArray(q3, new byte[size_q2], false, true);
            byte[] g_out = (byte[]) ArrayHelper.copyArray(g3, new byte[size_g2], false, true);
            byte[] y_out = (byte[]) ArrayHelper.copyArray(y3, new byte[size_y2], false, true);
            byte[] x_out = (byte[]) ArrayHelper.copyArray(x3, new byte[size_x2], false, true);
            // The mechanism and both attribute lists use the module's alignment, pointer size,
            // long size and padding mode. This way the native library reads them as its own C
            // structures.
            SB_CK_MECHANISM mechanism = new SB_CK_MECHANISM(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList pub_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList priv_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            try {
                // CKM_DSA_KEY_PAIR_GEN
                mechanism.mechanism = 16L;
                mechanism.pParameter = SBDynStruct.nullPtr();
                mechanism.ulParameterLen = 0L;
                JNI.Pointer mech = mechanism.getPointer();
                // public key template: token, private, no encrypt, verify, no wrap, domain parameters
                pub_list.add(1L, true);
                pub_list.add(2L, true);
                pub_list.add(260L, false);
                pub_list.add(266L, true);
                pub_list.add(262L, false);
                // CKA_PRIME, CKA_SUBPRIME and CKA_BASE. Only the domain parameters are sent, and
                // the token creates the key values itself.
                pub_list.add(304L, p_out);
                pub_list.add(305L, q_out);
                pub_list.add(306L, g_out);
                // private key template: token, private, sensitive, no decrypt, sign, no unwrap
                priv_list.add(1L, true);
                priv_list.add(2L, true);
                priv_list.add(259L, true);
                priv_list.add(261L, false);
                priv_list.add(264L, true);
                priv_list.add(263L, false);
                // CKA_ID and CKA_SUBJECT are added only when non-empty. Both halves get the same
                // value, so the pair can be matched by it.
                byte[] keyID = FKeyID;
                if (keyID != null && keyID.length > 0) {
                    pub_list.add(258L, keyID);
                    priv_list.add(258L, FKeyID);
                }
                byte[] keySubject = FKeySubject;
                if (keySubject != null && keySubject.length > 0) {
                    pub_list.add(257L, keySubject);
                    priv_list.add(257L, FKeySubject);
                }
                // This runs after the default template is built and before serialization. Whatever
                // it leaves in the lists is what the token receives.
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, pub_list, priv_list);
                int[] pub_len_holder = {0};
                // Serializing into null only measures the needed size. The second call writes into
                // a native buffer of exactly that size.
                pub_list.serialize(null, pub_len_holder);
                int pub_len = pub_len_holder[0];
                int[] priv_len_holder = {0};
                priv_list.serialize(null, priv_len_holder);
                int priv_len = priv_len_holder[0];
                long pub_handle;
                long priv_handle;
                // These native buffers must stay valid until c_GenerateKeyPair returns. They are
                // freed in finally blocks, in reverse order of allocation.
                JNI.Pointer pub_attrs = JNI.Pointer.getInstance(pub_len);
                try {
                    pub_list.serialize(pub_attrs, new int[]{pub_len});
                    JNI.Pointer priv_attrs = JNI.Pointer.getInstance(priv_len);
                    try {
                        priv_list.serialize(priv_attrs, new int[]{priv_len});
                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                        try {
                            long hlibrary = module.getHLib();
                            long hlibrary2 = module.getHLib();
                            long pub_count = pub_list.getCount();
                            long priv_count = priv_list.getCount();
                            long[] pub_key = new long[1];
                            pub_key[0] = 0L;
                            long[] priv_key = new long[]{0L};
                            long error = SBPKCS11Base.c_GenerateKeyPair(hlibrary2,
                                    sessionHandle,
                                    mech,
                                    pub_attrs,
                                    pub_count,
                                    priv_attrs,
                                    priv_count,
                                    pub_key,
                                    priv_key);
                            // The handles are copied before the error check. If pkcs11CheckError
                            // throws, they are dropped and no field is assigned.
                            pub_handle = pub_key[0];
                            priv_handle = priv_key[0];
                            SBPKCS11Base.pkcs11CheckError(hlibrary, 59, error);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        priv_attrs.free();
                    }
                } finally {
                    pub_attrs.free();
                }
                FAlgorithm = 29698;
                FHandle = priv_handle;
                FPubHandle = pub_handle;
                FSessionHandle = sessionHandle;
                // In managed mode both handles are recorded with the session info. If no session
                // info is found for the handle, nothing is recorded.
                if (!unmanagedMode) {
                    TElPKCS11SessionInfo sessionInfo = module.getSessionByHandle(sessionHandle);
                    if (sessionInfo != null) {
                        sessionInfo.addGeneratedObject(pub_handle);
                        sessionInfo.addGeneratedObject(priv_handle);
                    }
                }
                // Called only after the handle and session fields hold the new pair.
                reloadPublicKeyInfo();
            } finally {
                // freeAndNil takes a one-element array as a by-reference slot, and reading it back
                // stores the cleared reference. This runs whether or not generation succeeded.
                Object[] args_pub = {pub_list};
                SBUtils.freeAndNil(args_pub);
                pub_list = (TElPKCS11AttributeList) args_pub[0];
                Object[] args_priv = {priv_list};
                SBUtils.freeAndNil(args_priv);
                priv_list = (TElPKCS11AttributeList) args_priv[0];
                Object[] args_mech = {mechanism};
                SBUtils.freeAndNil(args_mech);
                mechanism = (SB_CK_MECHANISM) args_mech[0];
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The token generates the whole pair with CKM_EC_KEY_PAIR_GEN, using the curve passed as
     * CKA_EC_PARAMS. Failure, locking and session-recording rules are the same as in generateDSA.
     */
    public final void generateECDSA(byte[] curveOID, long sessionHandle, TElCPParameters parameters) {
        try {
            byte[] emptyArray2 = new byte[0];
            // If parameters is null or lacks the property, this is false and the new handles are
            // recorded with the session.
            boolean unmanagedMode = parameters == null ? false
                    : SBCryptoProvUtils.getBoolFromBuffer(
                            parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),
                            false);
            TElPKCS11Module module = getModule();
            SB_CK_MECHANISM mechanism = new SB_CK_MECHANISM(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList pub_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList priv_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            try {
                // CKM_EC_KEY_PAIR_GEN
                mechanism.mechanism = 4160L;
                mechanism.pParameter = SBDynStruct.nullPtr();
                mechanism.ulParameterLen = 0L;
                JNI.Pointer mech = mechanism.getPointer();
                // public key template: token, private, verify, curve parameters
                pub_list.add(1L, true);
                pub_list.add(2L, true);
                pub_list.add(266L, true);
                // CKA_EC_PARAMS, taken from normalizeCurveOID rather than the raw curveOID
                // argument.
                pub_list.add(384L, normalizeCurveOID(curveOID));
                // private key template: token, private, sensitive, sign
                priv_list.add(1L, true);
                priv_list.add(2L, true);
                priv_list.add(259L, true);
                priv_list.add(264L, true);
                byte[] keyID = FKeyID;
                if (keyID != null && keyID.length > 0) {
                    pub_list.add(258L, keyID);
                    priv_list.add(258L, FKeyID);
                }
                byte[] keySubject = FKeySubject;
                if (keySubject != null && keySubject.length > 0) {
                    pub_list.add(257L, keySubject);
                    priv_list.add(257L, FKeySubject);
                }
                // This runs after the default template is built and before serialization, so its
                // changes reach the token.
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, pub_list, priv_list);
                int[] pub_len_holder = {0};
                pub_list.serialize(null, pub_len_holder);
                int pub_len = pub_len_holder[0];
                int[] priv_len_holder = {0};
                priv_list.serialize(null, priv_len_holder);
                int priv_len = priv_len_holder[0];
                long pub_handle;
                long priv_handle;
                // This native buffer must outlive c_GenerateKeyPair, and the finally blocks free
                // both buffers in reverse order of allocation.
                JNI.Pointer pub_attrs = JNI.Pointer.getInstance(pub_len);
                try {
                    pub_list.serialize(pub_attrs, new int[]{pub_len});
                    JNI.Pointer priv_attrs = JNI.Pointer.getInstance(priv_len);
                    try {
                        priv_list.serialize(priv_attrs, new int[]{priv_len});
                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                        try {
                            long hlibrary = module.getHLib();
                            long hlibrary2 = module.getHLib();
                            long pub_count = pub_list.getCount();
                            long priv_count = priv_list.getCount();
                            long[] pub_key = new long[1];
                            pub_key[0] = 0L;
                            long[] priv_key = new long[]{0L};
                            long err = SBPKCS11Base.c_GenerateKeyPair(hlibrary2,
                                    sessionHandle,
                                    mech,
                                    pub_attrs,
                                    pub_count,
                                    priv_attrs,
                                    priv_count,
                                    pub_key,
                                    priv_key);
                            // The handles are copied before the error check, so a failing call
                            // assigns no key field.
                            pub_handle = pub_key[0];
                            priv_handle = priv_key[0];
                            SBPKCS11Base.pkcs11CheckError(hlibrary, 59, err);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        priv_attrs.free();
                    }
                } finally {
                    pub_attrs.free();
                }
                FAlgorithm = 29702;
                FHandle = priv_handle;
                FPubHandle = pub_handle;
                FSessionHandle = sessionHandle;
                FCurveOID = SBBufferUtils.cloneArray(emptyArray2);
                // In managed mode both handles are recorded with the session info. If no session
                // info is found, nothing is recorded.
                if (!unmanagedMode) {
                    TElPKCS11SessionInfo sessionInfo = module.getSessionByHandle(sessionHandle);
                    if (sessionInfo != null) {
                        sessionInfo.addGeneratedObject(pub_handle);
                        sessionInfo.addGeneratedObject(priv_handle);
                    }
                }
                reloadPublicKeyInfo();
            } finally {
                // One-element arrays act as by-reference slots for freeAndNil. This runs on both
                // success and failure.
                Object[] args_pub = {pub_list};
                SBUtils.freeAndNil(args_pub);
                pub_list = (TElPKCS11AttributeList) args_pub[0];
                Object[] args_priv = {priv_list};
                SBUtils.freeAndNil(args_priv);
                priv_list = (TElPKCS11AttributeList) args_priv[0];
                Object[] args_mech = {mechanism};
                SBUtils.freeAndNil(args_mech);
                mechanism = (SB_CK_MECHANISM) args_mech[0];
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
