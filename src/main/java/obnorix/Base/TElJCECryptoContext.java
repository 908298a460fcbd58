/*
 * Wraps one JCE engine (a Cipher, Signature, MessageDigest or Mac) behind the provider-neutral
 * crypto context interface, selected from a numeric algorithm code or from an OID. The
 * constructors store the provider and call init. init resets the context's state, reads any hash
 * OID parameters, builds the engine for the algorithm's class, records the context type, and then
 * replays every parameter through setContextProp. The getters branch on FContextType and throw
 * when a context type lacks the requested property, while most setters refuse changes. Public key
 * contexts can later be switched between hashing signatures and signing of pre-hashed input
 * through the input-is-hash property.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

/**
 * Each instance serves one algorithm; init is public, and calling it again re-targets the object
 * and rebuilds the fields it assigns.
 */
class TElJCECryptoContext extends TElCustomCryptoContext {
    /**
     * Used by symmetric contexts, and for RSA only by public key contexts, where it holds a PKCS#1
     * RSA cipher; init does not assign it for DSA, hash or MAC contexts.
     */
    protected Cipher FCipher;

    /**
     * Says which engine field is live: getBlockSize, getDigestSize and estimateOutputSize check it
     * before touching FCipher, FHashFunction or FMac.
     */
    protected TSBJCECryptoContextType FContextType;

    /**
     * True when the chosen signature name contains RSA; it decides whether FCipher is built and
     * which NONEwith signature the input-is-hash property selects.
     */
    protected boolean FRSA;

    protected Signature FSignature;

    /**
     * When true, FSignature is a NONEwith variant that takes data the caller has already hashed.
     */
    protected boolean FInputIsHash;

    /**
     * Numeric algorithm code; init and initForPublicKeyAlgorithm branch on it to pick the JCE
     * transformation name.
     */
    protected int FAlgorithm;

    protected int FMode;

    protected MessageDigest FHashFunction;

    protected Mac FMac;

    protected boolean FUseAlgorithmPrefix;

    /**
     * Cast from the key given to init, which rejects keys of any other class; may be null.
     */
    protected TElJCECryptoKey FKey;

    protected TElCPParameters FParams;

    /**
     * Hash OID for RSA signatures: it defaults to SHA-1, may come from parameters, and is
     * overwritten with a fixed hash for algorithms whose signature name already names one.
     */
    protected byte[] FHashOID;

    /**
     * Set to ccoHash or ccoMac for those context types, and left ccoUndefined otherwise.
     */
    protected TSBJCECryptoContextOperation FOperation;

    protected byte[] FSpool;

    /**
     * Reset to an empty array by init.
     */
    protected byte[] FBuf;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElJCECryptoContext() {
    }

    public TElJCECryptoContext(int algorithm, int mode, TElCustomCryptoKey key, TElCustomCryptoProvider provider,
            TElCPParameters parameters) {
        // FProvider must be set before init runs, because init rejects any provider that is not a
        // TElJCECryptoProvider and every engine lookup reads its JCE provider.
        FProvider = provider;
        init(algorithm, mode, key, parameters);
    }

    public TElJCECryptoContext(byte[] oid, byte[] oidParams, int mode, TElCustomCryptoKey key, TElCustomCryptoProvider provider,
            TElCPParameters parameters) {
        int algorithm;
        FProvider = provider;
        // Maps the OID to the numeric algorithm code that init expects.
        algorithm = SBConstants.getAlgorithmByOID(oid, true);
        // 32767: no algorithm is known for this OID
        if (algorithm == 32767) {
            throw new EElJCECryptoProviderError(
                    SBStrUtils.format("Unsupported algorithm (%s)", new Object [] { SBStrUtils.oidToStr(oid) }));
        }

        init(algorithm, mode, key, parameters);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Drops the engine and key references before the base class runs its own cleanup.
        FCipher = null;
        FSignature = null;
        FHashFunction = null;
        FMac = null;
        FKey = null;
        super.Destroy();
    }

    public final void checkKeyLength(TElCustomCryptoKey key) {
        // A limit of zero or below disables the check. Otherwise the bound is inclusive: with a
        // limit of 2048, a 2048-bit key passes and a 4096-bit key throws.
        if (FProvider != null && FProvider.getOptions().getMaxPublicKeySize() > 0) {
            if (FProvider.getOptions().getMaxPublicKeySize() < key.getBits()) {
                throw new EElJCECryptoProviderError("Public key is too long");
            }
        }
    }

    @Override
    public TElCustomCryptoContext clone(TElCPParameters parameters) {
        // Cloning is always refused, whatever parameters are passed.
        throw new EElJCECryptoProviderError("Cannot clone a context");
    }

    @Override
    public long estimateOutputSize(long inputSize) {
        int result = 0;
        // Cipher contexts ask the JCE cipher to size the output for the given input. Hash and MAC
        // contexts return their fixed output length regardless of input, for example 32 for
        // SHA-256 or 64 for HmacSHA512.
        if (FContextType == TSBJCECryptoContextType.cctSymCrypto
                || FContextType == TSBJCECryptoContextType.cctPKICrypto) {
            result = FCipher.getOutputSize((int) (inputSize));
        } else if (FContextType == TSBJCECryptoContextType.cctHash) {
            result = FHashFunction.getDigestLength();
        } else if (FContextType == TSBJCECryptoContextType.cctMac) {
            result = FMac.getMacLength();
        } else {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        return result;
    }

    @Override
    public int getAlgorithm() {
        return FAlgorithm;
    }

    @Override
    public int getAlgorithmClass() {
        int result = 0;
        // Classification is left to the provider; this context only supplies its algorithm code.
        result = FProvider.getAlgorithmClass(FAlgorithm);
        return result;
    }

    @Override
    public int getBlockSize() {
        int result = 0;
        if (FContextType != TSBJCECryptoContextType.cctSymCrypto) {
            throw new EElJCECryptoProviderError("Not a symmetric cipher context");
        }

        // Reported by the JCE cipher, for example 16 for AES and 8 for DES, DESede and Blowfish.
        result = FCipher.getBlockSize();
        return result;
    }

    @Override
    public byte[] getContextProp(byte[] propertyId, byte[] defaultValue) {
        // An unknown property ID falls through and returns defaultValue unchanged.
        byte[] result = defaultValue;
        if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)) {
            // Unlike setContextProp, which ignores this property on other contexts, reading it
            // outside a public key context throws.
            if (FContextType != TSBJCECryptoContextType.cctPKICrypto) {
                throw new EElJCECryptoProviderError("Not a public key operation context");
            }

            result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
        } else if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)) {
            result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
        } else if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)
                || SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)) {
            // Both hash property IDs report the same FHashOID field.
            result = FHashOID;
        }

        return result;
    }

    @Override
    public int getDigestSize() {
        int result = 0;
        // MAC contexts count as hash contexts here; cipher and public key contexts throw.
        if (FContextType == TSBJCECryptoContextType.cctHash) {
            result = FHashFunction.getDigestLength();
        } else if (FContextType == TSBJCECryptoContextType.cctMac) {
            result = FMac.getMacLength();
        } else {
            throw new EElJCECryptoProviderError("Not a hash context");
        }

        return result;
    }

    @Override
    public int getKeySize() {
        int result = 0;
        byte[] keyData = null;
        // For symmetric keys the size comes from the encoded secret key bytes, so a 16-byte AES
        // key gives 16 << 3 = 128 bits, and a key with no encoding gives 0.
        if (FContextType == TSBJCECryptoContextType.cctSymCrypto && FKey != null) {
            keyData = FKey.getSecretKey().getEncoded();
            if (keyData != null) {
                result = keyData.length;
            }

            result = result << 3 /* *8 */;
        } else if (FContextType == TSBJCECryptoContextType.cctPKICrypto && FKey != null) {
            switch ((int)(getAlgorithm())) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // initForPublicKeyAlgorithm maps these codes to RSA signature names, so the
                    // public key is cast to RSAPublicKey and its modulus length is the size.
                    result = ((RSAPublicKey) (FKey.getPublicKey())).getModulus().bitLength();
                    break;

                case 4:
                case 5:
                case 29698:
                    // initForPublicKeyAlgorithm maps these codes to SHA1withDSA; the size is the
                    // bit length of the DSA prime p.
                    result = ((DSAPublicKey) (FKey.getPublicKey())).getParams().getP().bitLength();
                    break;

                case 8:
                case 9:
                case 10:
                case 29697:
                    {
                        result = ((RSAPublicKey) (FKey.getPublicKey())).getModulus().bitLength();
                        break;
                    }

                default:
                    // unknown public key algorithm: size stays 0
                    return result;
            }
        }

        return result;
    }

    @Override
    public int getMode() {
        int result = 0;
        if (FContextType != TSBJCECryptoContextType.cctSymCrypto) {
            throw new EElJCECryptoProviderError("Not a symmetric cipher context");
        }

        // RC4 is a stream cipher, all other supported ciphers run in CBC mode
        result = FAlgorithm == 28673 ? 0 : 2;
        return result;
    }

    @Override
    public int getPadding() {
        int result = 0;
        if (FContextType != TSBJCECryptoContextType.cctSymCrypto) {
            throw new EElJCECryptoProviderError("Not a symmetric cipher context");
        }

        // Always zero: every symmetric transformation built in init uses NoPadding or is ARCFOUR,
        // and setPadding accepts only this value.
        result = 0;
        return result;
    }

    public final void init(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters) {
        try {
            String cipherName;
            String hashName;

            // A null key passes this check, but a non-null key must be a JCE key and the provider
            // must be the JCE provider class, because the casts below rely on both.
            if (!(FProvider instanceof TElJCECryptoProvider) || key != null && !(key instanceof TElJCECryptoKey)) {
                throw new EElJCECryptoProviderError("Invalid cryptographic provider");
            }

            // The type, operation, flag and hash fields are reset first, so a repeated init starts
            // from these defaults rather than from the previous algorithm's settings.
            FBuf = new byte[0];

            FContextType = TSBJCECryptoContextType.cctUndefined;
            FOperation = TSBJCECryptoContextOperation.ccoUndefined;
            FInputIsHash = false;
            FRSA = false;
            // SHA-1 is the default hash OID for RSA algorithms that take their hash from FHashOID,
            // unless the parameters name another.
            FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1);
            FUseAlgorithmPrefix = true;
            FKey = (TElJCECryptoKey) (key);

            FAlgorithm = algorithm;
            FMode = mode;
            FParams = parameters;

            // Hash OIDs are read before the engine is built because initForPublicKeyAlgorithm
            // consults FHashOID. Empty values are skipped, and when both properties are present
            // the hash-algorithm value wins because it is applied second.
            if (parameters != null) {
                byte[] aValue = null;
                aValue = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID));
                if (aValue != null && aValue.length > 0) {
                    FHashOID = aValue;
                }

                aValue = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
                if (aValue != null && aValue.length > 0) {
                    FHashOID = aValue;
                }

            }

            // The class checks run in the order symmetric, public key, MAC, hash; an algorithm
            // accepted by none of them throws.
            if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
                switch (algorithm) {
                    case 28673:
                        cipherName = "ARCFOUR";
                        break;
                    case 28674:
                        cipherName = "DES/CBC/NoPadding";
                        break;
                    case 28675:
                        cipherName = "DESede/CBC/NoPadding";
                        break;
                    case 28677:
                    case 28678:
                    case 28679:
                        cipherName = "AES/CBC/NoPadding";
                        break;
                    case 28688:
                        cipherName = "Blowfish/CBC/NoPadding";
                        break;
                    default:
                        throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { algorithm }));

                }
                FContextType = TSBJCECryptoContextType.cctSymCrypto;
                // With no JCE provider configured on the provider object, the platform's default
                // lookup is used; otherwise the lookup is pinned to that provider. Every engine
                // built below makes the same choice.
                FCipher = ((TElJCECryptoProvider) FProvider).getJCEProvider() == null ? Cipher.getInstance(cipherName)
                    : Cipher.getInstance(cipherName, ((TElJCECryptoProvider) FProvider).getJCEProvider());
            } else if (SBConstants.isPublicKeyAlgorithm(algorithm)) {
                // The context type is set only after the signature engine is built, so a failure
                // there leaves the context cctUndefined.
                initForPublicKeyAlgorithm();
                FContextType = TSBJCECryptoContextType.cctPKICrypto;
            } else if (SBConstants.isMACAlgorithm(algorithm)) {
                switch (algorithm) {
                    case 29446:
                        hashName = "HmacMD5";
                        break;
                    case 29441:
                        hashName = "HmacSHA1";
                        break;
                    case 29443:
                        hashName = "HmacSHA256";
                        break;
                    case 29444:
                        hashName = "HmacSHA384";
                        break;
                    case 29445:
                        hashName = "HmacSHA512";
                        break;
                    default:
                        throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { algorithm }));

                }
                FMac = ((TElJCECryptoProvider) FProvider).getJCEProvider() == null ? Mac.getInstance(hashName)
                    : Mac.getInstance(hashName, ((TElJCECryptoProvider) FProvider).getJCEProvider());
                FContextType = TSBJCECryptoContextType.cctMac;
                FOperation = TSBJCECryptoContextOperation.ccoMac;
            } else if (SBConstants.isHashAlgorithm(algorithm)) {
                switch (algorithm) {
                    case 28931:
                        hashName = "MD2";
                        break;
                    case 28930:
                        hashName = "MD5";
                        break;
                    case 28929:
                        hashName = "SHA1";
                        break;
                    case 28932:
                        hashName = "SHA-256";
                        break;
                    case 28933:
                        hashName = "SHA-384";
                        break;
                    case 28934:
                        hashName = "SHA-512";
                        break;
                    default:
                        throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { algorithm }));

                }
                FHashFunction = ((TElJCECryptoProvider) FProvider).getJCEProvider() == null ? MessageDigest.getInstance(hashName)
                        : MessageDigest.getInstance(hashName, ((TElJCECryptoProvider) FProvider).getJCEProvider());
                FContextType = TSBJCECryptoContextType.cctHash;
                FOperation = TSBJCECryptoContextOperation.ccoHash;
            } else {
                throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { algorithm }));
            }

            if (parameters != null) {
                // Replays every parameter through setContextProp now that FContextType is set, so
                // an input-is-hash entry can swap FSignature to a NONEwith variant. Hash OID
                // entries are applied again here, after the signature was built, so they change
                // FSignature only if a later input-is-hash false entry rebuilds it.
                for (int i = 0, last = parameters.getCount() - 1; i <= last; i++) {
                    setContextProp(parameters.getOID(i), parameters.getValue(i));
                }

            }
        } catch (Throwable e) {
            // Checked JCE exceptions such as NoSuchAlgorithmException propagate unchanged, without
            // being wrapped.
            throw rethrow(e);
        }

    }

    public final void initForPublicKeyAlgorithm() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Enforces the provider's public key size limit on every build, including rebuilds
        // triggered by setContextProp.
        checkKeyLength(FKey);
        String cipherName;
        switch ((int)(FAlgorithm)) {
            case 0:
            case 29697:
                // RSA with the hash function given by FHashOID
                if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_MD2)) {
                    cipherName = "MD2withRSA";
                } else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_MD5)) {
                    cipherName = "MD5withRSA";
                } else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA1)) {
                    cipherName = "SHA1withRSA";
                } else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA256)) {
                    cipherName = "SHA256withRSA";
                } else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA384)) {
                    cipherName = "SHA384withRSA";
                } else if (SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA512)) {
                    cipherName = "SHA512withRSA";
                } else {
                    throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { getAlgorithm() }));
                }
                break;
            // These codes fix the hash, so FHashOID is overwritten to match the signature name,
            // and later reads of the hash property report that hash.
            case 3:
                cipherName = "SHA1withRSA";
                FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1);
                break;
            case 8:
                cipherName = "SHA256withRSA";
                FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256);
                break;
            case 4:
            case 5:
            case 29698:
                cipherName = "SHA1withDSA";
                // DSA pairs only with SHA-1 here, so, for example, a SHA-256 hash parameter makes
                // a DSA init throw.
                if (!SBBufferUtils.compareContent(FHashOID, SBConstants.SB_OID_SHA1)) {
                    throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { FAlgorithm }));
                }

                break;
            case 2:
                cipherName = "MD5withRSA";
                FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_MD5);
                break;
            case 1:
                cipherName = "MD2withRSA";
                FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_MD2);
                break;
            case 9:
                cipherName = "SHA384withRSA";
                FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384);
                break;
            case 10:
                cipherName = "SHA512withRSA";
                FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512);
                break;
            default:
                {
                    throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object [] { FAlgorithm }));
                }

        }
        if (((TElJCECryptoProvider) FProvider).getJCEProvider() == null) {
            FSignature = Signature.getInstance(cipherName);
        } else {
            FSignature = Signature.getInstance(cipherName, ((TElJCECryptoProvider) FProvider).getJCEProvider());
        }

        // FRSA is set when pos places "RSA" past position 1 of the name. That holds for each RSA
        // name above, where "RSA" follows a hash prefix such as SHA1with; SHA1withDSA contains no
        // "RSA".
        if (ArrayHelper.pos("RSA", cipherName) > 1) {
            FRSA = true;
        } else {
            FRSA = false;
        }

        // RSA contexts also get an RSA cipher with PKCS#1 padding in ECB form; DSA contexts get
        // none.
        if (FRSA) {
            if (((TElJCECryptoProvider) FProvider).getJCEProvider() == null) {
                FCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                FCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", ((TElJCECryptoProvider) FProvider).getJCEProvider());
            }

        }

    }

    @Override
    public void setBlockSize(int value) {
        throw new EElJCECryptoProviderError("Cannot change read-only property");
    }

    @Override
    public void setContextProp(byte[] propertyId, byte[] value) {
        try {
            if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)) {
                // only public key contexts take this property; others ignore it
                if (FContextType == TSBJCECryptoContextType.cctPKICrypto) {
                    // Turning the flag off rebuilds the hashing signature and re-checks the key
                    // length. Turning it on selects a NONEwith signature for caller-supplied
                    // hashes, choosing RSA or DSA by FRSA.
                    FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
                    if (!FInputIsHash) {
                        initForPublicKeyAlgorithm();
                    } else {
                        String cipherName;
                        if (!FRSA) {
                            cipherName = "NONEwithDSA";
                        } else {
                            cipherName = "NONEwithRSA";
                        }
                        if (((TElJCECryptoProvider) FProvider).getJCEProvider() == null) {
                            FSignature = Signature.getInstance(cipherName);
                        } else {
                            FSignature = Signature.getInstance(cipherName, ((TElJCECryptoProvider) FProvider).getJCEProvider());
                        }

                    }
                }
            } else if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)) {
                FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, true);
            } else if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)) {
                // Only the stored OID changes; the existing FSignature keeps its hash until
                // initForPublicKeyAlgorithm runs again.
                FHashOID = SBStrUtils.sbCopy(value);
            } else if (SBBufferUtils.compareContent(propertyId, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)) {
                FHashOID = SBStrUtils.sbCopy(value);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    @Override
    public void setDigestSize(int value) {
        throw new EElJCECryptoProviderError("Cannot change read-only property");
    }

    @Override
    public void setKeySize(int value) {
        throw new EElJCECryptoProviderError("Cannot change read-only property");
    }

    @Override
    public void setMode(int value) {
        throw new EElJCECryptoProviderError("Cannot change read-only property");
    }

    @Override
    public void setPadding(int value) {
        if (FContextType != TSBJCECryptoContextType.cctSymCrypto) {
            throw new EElJCECryptoProviderError("Not a symmetric cipher context");
        }

        // Only padding 0 is accepted, which matches getPadding and the NoPadding or ARCFOUR
        // ciphers built in init.
        if (value != 0) {
            throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
        }

    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable is
        // thrown unchanged. Callers write "throw rethrow(e)" so that the compiler sees the branch
        // end.
        throw (T) thrown;
    }

}
