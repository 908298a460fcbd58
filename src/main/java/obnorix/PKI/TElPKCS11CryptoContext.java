/*
 * Adapts a PKCS#11 token to the generic crypto-context interface for one algorithm, mode, key and
 * operation. Both full constructors end by calling init, which classifies the algorithm, applies
 * the caller's properties through setContextProp, and builds a native mechanism struct laid out
 * for the module's platform. init then acquires a provider session and calls prepareOperation.
 * prepareOperation chooses the mechanism code, its parameter and the key handle to use; for
 * operation ordinals 5 and 6 with unhashed input, it instead picks a combined token mechanism or
 * opens a separate hash context. Destroy releases what prepareOperation acquired, and its finally
 * block releases the provider session. The block-size, digest-size, key-size and mode setters
 * throw, setPadding does nothing, and clone always throws.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TSBProgressFunc;

class TElPKCS11CryptoContext extends TElCustomCryptoContext
{
    /**
     * Chosen once in init from the algorithm family; prepareOperation branches on its ordinal.
     */
    protected TSBPKCS11CryptoContextType FContextType;
    protected int FHashAlgorithm;
    /**
     * Separate hash context, opened only when no combined mechanism is chosen for ordinals 5 and
     * 6; Destroy hands it back to its own provider.
     */
    protected TElCustomCryptoContext FHashContext;
    protected byte[] FHashFuncOID;
    protected boolean FInputIsHash;
    /**
     * Private copy of the mechanism parameter bytes; FMechanismParameterPin holds the native
     * buffer that FMechanism.pParameter points to, and Destroy frees it.
     */
    protected byte[] FMechanismParameter;
    protected JNI.Pointer FMechanismParameterPin;
    protected byte[] FSignSource;
    protected byte[] FSignature;
    protected byte[] FSpool;
    protected boolean FUseOAEP;
    protected boolean FUsePSS;
    /**
     * May be swapped by prepareOperation for the key's public half; FReleaseKeyObject then records
     * that this object must be released by Destroy.
     */
    protected TElCustomCryptoKey FKey;
    protected int FAlgorithm;
    protected TSBPKCS11CryptoContextOperation FOperation;
    /**
     * Starts as the provider's handle and is replaced in init by the handle of the session
     * acquired there; getSession looks sessions up by this value.
     */
    protected long FSessionHandle;
    protected boolean FUseAlgorithmPrefix;
    /**
     * Token handle actually passed to the mechanism; it can differ from the key's own handle when
     * a temporary symmetric copy is made, in which case FReleaseKeyHandle is true and Destroy
     * removes that object.
     */
    protected long FActualKeyHandle;
    protected boolean FReleaseKeyHandle;
    protected boolean FReleaseKeyObject;
    protected boolean FOperationDone;
    protected int FOperationResult;
    /**
     * Stays -1 unless prepareOperation selects a combined mechanism, in which case it holds that
     * mechanism's code.
     */
    protected int FSpecSignMechanism;
    /**
     * Native CK_MECHANISM image; it is null until init creates it, so prepareOperation must not
     * run before that.
     */
    protected SB_CK_MECHANISM FMechanism;
    protected int FMode;

    /// <summary>
    /// Returns a reference to the PKCS#11 module associated with the context.
    /// </summary>
    /// <returns>The PKCS#11 module associated with the context.</returns>
    public static final TElPKCS11Module getModuleFromProvider(final PKCS11ContextScopeA scope) {
        TElCustomCryptoProvider customCryptoProvider;
        TElPKCS11Module module;
        TElPKCS11CryptoProvider provider;

        // A provider of another type, or one without a module, both end in the same "module not
        // found" error below.
        customCryptoProvider = scope.owner.FProvider;
        if ((customCryptoProvider instanceof TElPKCS11CryptoProvider)) 
            provider = (TElPKCS11CryptoProvider)customCryptoProvider;
        else 
            provider = null;
        if (provider != null) {
            if (provider.FModule != null) 
                module = provider.FModule;
            else 
                module = null;
        } else 
            module = null;
        if (module == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        return module;
    }

    /// <summary>
    /// Searches for suitable algorithms supported by the session's slot.
    /// </summary>
    /// <param name="pAlgorithm">Requested algorithm.</param>
    /// <param name="pHashAlgorithm">Requested hash algorithm.</param>
    /// <param name="pAlgorithmInfo">The algorithm information for the requested algorithm.</param>
    /// <param name="pSignAlgorithmInfo">The algorithm information for the corresponding signature algorithm.</param>
    public static final void findSignatureAlgorithms(final PKCS11ContextScopeB scope, int pAlgorithm, int pHashAlgorithm, TElPKCS11AlgorithmInfo[] pAlgorithmInfo, TElPKCS11AlgorithmInfo[] pSignAlgorithmInfo) {
        int i;
        TElPKCS11SessionInfo session;
        int vAlgorithm;
        int vSignAlgorithm;
        int vIndex;

        // Resolves the session directly through the module; a missing session is an error rather
        // than a null result.
        session = ((TElPKCS11CryptoProvider)scope.owner.FProvider).FModule.getSessionByHandle(scope.owner.FSessionHandle);
        if (session == null)
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        // Both outputs are reset first, so a caller sees null for any algorithm the slot does not
        // list.
        pAlgorithmInfo[0] = null;
        pSignAlgorithmInfo[0] = null;
        // Looks up the plain algorithm entry; a negative index means the converter has no entry
        // and the slot scan is skipped.
        vAlgorithm = SBPKCS11Base.pkcs11AlgorithmConverter().find(pAlgorithm, 0, 4, true);
        if (vAlgorithm >= 0) {
            vIndex = session.getSlot().getSupportedPKCS11MechanismCount() - 1;
            for (i = 0; i <= vIndex; i++) {
                // Linear scan of the slot's mechanism list; the first match is taken and the loop
                // stops.
                if (session.getSlot().getSupportedPKCS11Mechanism(i) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vAlgorithm).getMechanism()) {
                    pAlgorithmInfo[0] = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vAlgorithm);
                    break;
                }
            }
        }
        // Looks up the combined entry for this algorithm together with the context's
        // FHashAlgorithm, then checks the slot lists its mechanism.
        vSignAlgorithm = SBPKCS11Base.pkcs11AlgorithmConverter().findSignatureAlgorithmInfo(pAlgorithm, scope.owner.FHashAlgorithm);
        if (vSignAlgorithm >= 0) {
            vIndex = session.getSlot().getSupportedPKCS11MechanismCount() - 1;
            for (i = 0; i <= vIndex; i++) {
                if (session.getSlot().getSupportedPKCS11Mechanism(i) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vSignAlgorithm).getMechanism()) {
                    pSignAlgorithmInfo[0] = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vSignAlgorithm);
                    return;
                }
            }
        }
    }

    /**
     * Releases in a fixed order: temporary key object, swapped-in key object, hash context, pinned
     * parameter buffer, mechanism struct. The finally block releases the session even if one of
     * these steps throws.
     */
    @Override
    public void Destroy()
    {
        try
        {
            // Only true when prepareOperation created a temporary key copy, so the caller's own
            // key object on the token is never removed here.
            if (FReleaseKeyHandle)
                getSession().removeObjectByHandle(FActualKeyHandle);
            if (FReleaseKeyObject && (FKey != null))
            {
                // Single-element arrays act as by-reference arguments, so the release call can
                // reset the reference and the field receives that result.
                TElCustomCryptoKey[] pKey;
                pKey = new TElCustomCryptoKey[1];
                pKey[0] = FKey;
                FKey.getCryptoProvider().releaseKey(pKey);
                FKey = pKey[0];
            }
            if (FHashContext != null && FHashContext.getCryptoProvider() != null)
            {
                TElCustomCryptoContext[] pCtx;
                pCtx = new TElCustomCryptoContext[1];
                pCtx[0] = FHashContext;
                FHashContext.getCryptoProvider().releaseCryptoContext(pCtx);
                FHashContext = pCtx[0];
            }
            if (FMechanismParameterPin != null)
                FMechanismParameterPin.free();
            if (FMechanism != null)
            {
                Object[] varMechanism;
                varMechanism = new Object[1];
                varMechanism[0] = FMechanism;
                SBUtils.freeAndNil(varMechanism);
                FMechanism = (SB_CK_MECHANISM)varMechanism[0];
            }
        }
        finally
        { ((TElPKCS11CryptoProvider)FProvider).releaseSession(); }
        super.Destroy();
    }

    /**
     * Contexts hold a session, a native mechanism and possibly temporary key objects, so copying
     * is refused.
     */
    @Override
    public TElCustomCryptoContext clone(TElCPParameters cpParameters) {
        throw new EElPKCS11CryptoProviderError(88093, "Cannot clone a context");
    }

    /**
     * Key bits divided by eight plus one byte, e.g. a 2048-bit key gives 256 + 1 = 257; with no
     * key the result is 1.
     */
    @Override
    public long estimateOutputSize(long inputSize) {
        long result;
        result = (getKeySize() >>> 3) + 1;
        return result;
    }

    @Override
    public int getAlgorithm() {
        int result;
        result = FAlgorithm;
        return result;
    }

    @Override
    public int getAlgorithmClass() {
        int result;
        result = FProvider.getAlgorithmClass(FAlgorithm);
        return result;
    }

    @Override
    public int getBlockSize() {
        throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
    }

    @Override
    public byte[] getContextProp(byte[] oid, byte[] defaultValue) {
        byte[] result;
        // Each recognised OID maps to one field, and an unrecognised OID returns defaultValue
        // unchanged.
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
            result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
            result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
            result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
            result = SBBufferUtils.cloneArray(FHashFuncOID);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)) {
            // OAEP is tested before PSS, and with neither flag set the PKCS#1 scheme is reported;
            // setContextProp never sets both flags together.
            if (FUseOAEP)
                result = TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP);
            else 
            if (FUsePSS)
                result = TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS);
            else 
                result = TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_PKCS1);
        } else 
            result = defaultValue;
        return result;
    }

    @Override
    public int getDigestSize() {
        throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
    }

    @Override
    public int getKeySize() {
        int result;
        // A context without a key reports a size of zero instead of failing.
        if (FKey == null)
            result = 0;
        else 
            result = FKey.getBits();
        return result;
    }

    /**
     * Always reports 0; the mode passed to the constructor is kept in FMode and used only by
     * prepareOperation.
     */
    @Override
    public int getMode() {
        int result;
        result = 0;
        return result;
    }

    @Override
    public int getPadding() {
        int result;
        result = 0;
        return result;
    }

    /// <summary>
    /// Returns a reference to the session associated with the context.
    /// </summary>
    /// <returns>The session associated with the context.</returns>
    public final TElPKCS11SessionInfo getSession() {
        TElPKCS11SessionInfo result;
        TElPKCS11Module vModule;
        TElPKCS11SessionInfo vSession;
        int i;
        // The scope object carries this context into the static module lookup.
        PKCS11ContextScopeA scope = new PKCS11ContextScopeA();
        scope.owner = this;

        vModule = TElPKCS11CryptoContext.getModuleFromProvider(scope);
        vSession = null;
        i = 0;
        // Linear search over the module's sessions by handle; the first session whose handle
        // matches is returned.
        while (i < vModule.getSessionCount()){
            if (vModule.getSession(i).getHandle() == scope.owner.FSessionHandle)
            {
                vSession = vModule.getSession(i);
                break;
            } 
            i++;
        }
        // Throws when no session with FSessionHandle exists, for example after the provider has
        // closed it.
        if (vSession == null)
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        result = vSession;
        return result;
    }

    /// <summary>
    /// Returns the function code for the hash function used with the context.
    /// </summary>
    /// <returns>The function code for the hash function used with the context.</returns>
    public final int getUsedHashFunction() {
        int result;
        result = FHashAlgorithm;
        return result;
    }

    /// <summary>
    /// Returns the OID of the hash function used with the context.
    /// </summary>
    /// <returns>The OID of the hash function used with the context.</returns>
    public final byte[] getUsedHashFunctionOID() {
        byte[] result;
        // An explicitly set non-empty OID wins and is returned as a copy; otherwise the OID is
        // derived from FHashAlgorithm.
        if ((FHashFuncOID != null) && (FHashFuncOID.length > 0))
            result = SBBufferUtils.cloneArray(FHashFuncOID);
        else 
            result = SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
        return result;
    }

    /// <summary>
    /// Initializes the object.
    /// </summary>
    /// <param name="pCPParameters">SBCryptoProvider-compatible parameters of newly created contexts.</param>
    public final void init(TElCPParameters pCPParameters) {
        int i;

        // Tests run in this order, so an algorithm matching several families gets the first type;
        // anything else is cctUndefined.
        if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
            FContextType = TSBPKCS11CryptoContextType.cctPKICrypto;
        else 
        if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
            FContextType = TSBPKCS11CryptoContextType.cctSymCrypto;
        else 
        if (SBConstants.isHashAlgorithm(FAlgorithm))
            FContextType = TSBPKCS11CryptoContextType.cctHash;
        else 
        if (SBConstants.isMACAlgorithm(FAlgorithm))
            FContextType = TSBPKCS11CryptoContextType.cctHMAC;
        else 
            FContextType = TSBPKCS11CryptoContextType.cctUndefined;
        // Properties are applied before prepareOperation because it reads FInputIsHash and
        // FHashAlgorithm; an empty parameter list skips the loop because the upper bound is -1.
        if (pCPParameters != null)
        {
            i = pCPParameters.getCount() - 1;
            if (i >= 0) {
                int upperBound = i;
                i = 0;
                do {
                    setContextProp(pCPParameters.getOID(i), pCPParameters.getValue(i));
                    i++;
                } while (!(i > upperBound));
            }
        } 
        // The struct is sized with the module's alignment, pointer size, long size and padding
        // mode so its layout matches what the native library expects.
        FMechanism = new SB_CK_MECHANISM(((TElPKCS11CryptoProvider)FProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider)FProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider)FProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider)FProvider).FModule.getAnsiCPaddingMode());
        FHashContext = null;
        ((TElPKCS11CryptoProvider)FProvider).acquireSession();
        FSessionHandle = getSession().getHandle();
        // Runs last because it writes into FMechanism and depends on the session and the
        // properties set above.
        prepareOperation();
    }

    /// <summary>
    /// Prepares the crypto operation.
    /// </summary>
    public final void prepareOperation() {
        int vIndex;
        TElPKCS11AlgorithmInfo vSignAlgorithm;
        TElPKCS11AlgorithmInfo vAlgorithmInfo;
        PKCS11ContextScopeB scope = new PKCS11ContextScopeB();
        scope.owner = this;

        // Ordinals 5 and 6 with unhashed input return inside this block; with FInputIsHash set
        // they fall through to the else branch below and return without touching the mechanism.
        if ((FOperation.fpcOrdinal() == 5) || (FOperation.fpcOrdinal() == 6))
        {
            if (!FInputIsHash)
            {
                TElPKCS11AlgorithmInfo[] varAlgorithmInfo;
                varAlgorithmInfo = new TElPKCS11AlgorithmInfo[1];
                TElPKCS11AlgorithmInfo[] varSignAlgorithm;
                varSignAlgorithm = new TElPKCS11AlgorithmInfo[1];
                findSignatureAlgorithms(scope, FAlgorithm, FHashAlgorithm, varAlgorithmInfo, varSignAlgorithm);
                vAlgorithmInfo = varAlgorithmInfo[0];
                vSignAlgorithm = varSignAlgorithm[0];

                // Trying to optimize operation: use a combined hash-and-sign mechanism if available.
                if (((TElPKCS11CryptoProviderOptions)scope.owner.FProvider.getOptions()).FForceUseForIndirectHashingOperations && (vSignAlgorithm != null) || (vAlgorithmInfo == null) && (vSignAlgorithm != null)) 
                {
                    FSpecSignMechanism = (int)vSignAlgorithm.getMechanism();
                }

                // A chosen combined mechanism means no separate hash context is needed.
                if (FSpecSignMechanism != -1) 
                    return;

                // Otherwise the data is hashed separately.
                FHashContext = ((TElPKCS11CryptoProvider)FProvider).returnCryptoProviderManager().getSuitableProvider(7, FHashAlgorithm, 0, null, null).hashInit(FHashAlgorithm, null, null, new TSBProgressFunc(), null);
                return;
            }
        }

        if (((FOperation.fpcOrdinal() == 1) || (FOperation.fpcOrdinal() == 2)) && (FContextType.fpcOrdinal() == 1))
        {
            // The last argument is true only for modes 0 and 2; an index below zero means the
            // algorithm and mode pair cannot be mapped.
            vIndex = SBPKCS11Base.pkcs11AlgorithmConverter().find(FAlgorithm, FMode, 1, (FMode == 0) || (FMode == 2));
            if (vIndex < 0)
                throw new EElPKCS11CryptoProviderError(88081, scope.owner.getAlgorithm(), "Unsupported algorithm (%d)", scope.owner.getAlgorithm());
            vAlgorithmInfo = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vIndex);
            // Keys that are not generic secrets are used through their own handle and are never
            // removed by Destroy.
            if (!((TElPKCS11CryptoKey)FKey).isGenericSecret())
            {
                FActualKeyHandle = ((TElPKCS11CryptoKey)FKey).FHandle;
                FReleaseKeyHandle = false;
            }
            else 
            {
                // Generic secret keys are replaced by a temporary key of the requested algorithm.
                FActualKeyHandle = ((TElPKCS11CryptoKey)FKey).createRealSymmetricKeyCopy(FAlgorithm, FMode);
                FReleaseKeyHandle = true;
            }
            FMechanism.mechanism = vAlgorithmInfo.getMechanism();
            // Algorithm entries with mode 2 take the key's IV as the mechanism parameter; the
            // early return keeps the final lines from clearing it.
            if (vAlgorithmInfo.getMode() == 2)
            {
                setMechanismParameter(((TElPKCS11CryptoKey)FKey).getIV());
                FMechanism.pParameter = FMechanismParameterPin;
                // A null parameter array gives length 0, although setMechanismParameter always
                // stores a copied array.
                FMechanism.ulParameterLen = (FMechanismParameter != null)?FMechanismParameter.length:0;
                return;
            }
        } else 
        if (((FOperation.fpcOrdinal() == 1) || (FOperation.fpcOrdinal() == 2)) && (FContextType.fpcOrdinal() == 2))
        {
            // For ordinal 1 the key's public half is preferred when it exists; for ordinal 2 this
            // branch leaves FActualKeyHandle unchanged.
            if (FOperation.fpcOrdinal() == 1)
            {
                TElCustomCryptoKey customKey;
                customKey = ((TElPKCS11CryptoKey)FKey).getPublic();
                if (customKey == null)
                    customKey = FKey;
                // The public key is a separate object, so it is flagged for release in Destroy.
                if (FKey != customKey)
                {
                    FKey = customKey;
                    FReleaseKeyObject = true;
                } 
                FActualKeyHandle = ((TElPKCS11CryptoKey)customKey).FHandle;
                FReleaseKeyHandle = false;
            } 
            vIndex = SBPKCS11Base.pkcs11AlgorithmConverter().find(FAlgorithm, FMode, 1, false);
            if (vIndex < 0)
                throw new EElPKCS11CryptoProviderError(88081, scope.owner.getAlgorithm(), "Unsupported algorithm (%d)", scope.owner.getAlgorithm());
            FMechanism.mechanism = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vIndex).getMechanism();
        } else 
        {
            // Any other operation ordinal leaves the mechanism and key handle untouched.
            if (FOperation.fpcOrdinal() != 7)
                return;
            vIndex = SBPKCS11Base.pkcs11AlgorithmConverter().find(FAlgorithm, 0, 7, false);
            if (vIndex < 0)
                throw new EElPKCS11CryptoProviderError(88081, scope.owner.getAlgorithm(), "Unsupported algorithm (%d)", scope.owner.getAlgorithm());
            FMechanism.mechanism = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(vIndex).getMechanism();
            FMechanism.ulParameterLen = 0;
            FMechanism.pParameter = SBDynStruct.nullPtr();
            // Non-MAC algorithms use the mechanism with no key handle set here.
            if (!SBConstants.isMACAlgorithm(FAlgorithm))
                return;
            // For MAC algorithms only a generic secret key's own handle is used; any other key
            // leaves the handle at 0.
            if (!((TElPKCS11CryptoKey)FKey).isGenericSecret())
                FActualKeyHandle = 0;
            else 
                FActualKeyHandle = ((TElPKCS11CryptoKey)FKey).FHandle;
            FReleaseKeyHandle = false;
            return;
        }
        // Shared tail for the symmetric branches without an IV and for the public-key branch:
        // these mechanisms carry no parameter.
        FMechanism.pParameter = SBDynStruct.nullPtr();
        FMechanism.ulParameterLen = 0;
    }

    @Override
    public void setBlockSize(int value) {
        throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
    }

    @Override
    public void setContextProp(byte[] oid, byte[] value) {
        // Unrecognised OIDs are ignored, so init can pass through parameters meant for other
        // contexts.
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
            FHashAlgorithm = SBConstants.getAlgorithmByOID(value, false);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
            FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
            FHashFuncOID = SBBufferUtils.cloneArray(value);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
            FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else 
        if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
        {
            // Each scheme leaves at most one of FUseOAEP and FUsePSS set; any other value throws
            // and leaves both flags unchanged.
            if (SBBufferUtils.compareContent(value, SBCryptoProvPKCS11.SB_ALGSCHEME_PKCS1))
            {
                FUseOAEP = false;
                FUsePSS = false;
            } else 
            if (SBBufferUtils.compareContent(value, SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP))
            {
                FUseOAEP = true;
                FUsePSS = false;
            } else 
            if (SBBufferUtils.compareContent(value, SBCryptoProvPKCS11.SB_ALGSCHEME_PSS))
            {
                FUseOAEP = false;
                FUsePSS = true;
            } else 
                throw new EElPKCS11CryptoProviderError(88083, "Unsupported property value (%s)", SBBufferUtils.binaryToString(value));
        } 
    }

    @Override
    public void setDigestSize(int value) {
        throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
    }

    @Override
    public void setKeySize(int value) {
        throw new EElPKCS11CryptoProviderError(88091, "Cannot modify read-only property");
    }

    /// <summary>
    /// Sets the mechanism parameter.
    /// </summary>
    /// <param name="pValue">The mechanism parameter.</param>
    public final void setMechanismParameter(byte[] pValue) {
        // The previous native buffer is freed before replacement, so repeated calls keep only one
        // pinned copy.
        if (FMechanismParameterPin != null)
            FMechanismParameterPin.free();
        // A null input becomes a zero-length copy, so FMechanismParameter is never null after this
        // call.
        FMechanismParameter = SBBufferUtils.cloneArray(pValue,0,(pValue != null)?pValue.length:0);
        FMechanismParameterPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FMechanismParameter));
    }

    @Override
    public void setMode(int value) {
        // Unlike the other refusing setters, this error carries no numeric code.
        throw new EElPKCS11CryptoProviderError("Cannot modify read-only property");
    }

    /**
     * Padding changes are accepted and ignored; getPadding always reports 0.
     */
    @Override
    public void setPadding(int value) {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Leaves every field at its default and does not call init, so no session, mechanism or key
     * handle is set up.
     */
    public TElPKCS11CryptoContext()
    {
    }

    public TElPKCS11CryptoContext(int pAlgorithm,
            int pMode,
            final TElCustomCryptoKey pKey,
            TSBPKCS11CryptoContextOperation pOperation,
            final TElCustomCryptoProvider pProvider,
            final TElCPParameters pCPParameters)
    {
        // These fields must be set before init because init and prepareOperation read them.
        FKey = pKey;
        FAlgorithm = pAlgorithm;
        FOperation = pOperation;
        FProvider = pProvider;
        // This provider handle is provisional; init replaces it. All fields read by
        // prepareOperation, including FSpecSignMechanism = -1, must be set before init. FMode is
        // taken from pMode.
        FSessionHandle = ((TElPKCS11CryptoProvider)pProvider).FSessionHandle;
        FMode = pMode;
        FUseAlgorithmPrefix = true;
        FActualKeyHandle = 0;
        FReleaseKeyHandle = false;
        FReleaseKeyObject = false;
        FOperationDone = false;
        FOperationResult = -1;
        FSpecSignMechanism = -1;
        FMechanism = null;
        init(pCPParameters);
    }

    public TElPKCS11CryptoContext( byte[] pOID,
            final byte[] pPars,
            int pMode,
            final TElCustomCryptoKey pKey,
            TSBPKCS11CryptoContextOperation pOperation,
            final TElCustomCryptoProvider pProvider,
            final TElCPParameters pCPParameters
            )
    {
        int vAlgorithm;
        // The algorithm code is resolved from the OID first; everything after this matches the
        // constructor that takes an algorithm code.
        vAlgorithm =SBConstants.getAlgorithmByOID(pOID, true);
        FKey = pKey;
        FAlgorithm = vAlgorithm;
        FOperation = pOperation;
        FProvider = pProvider;
        FSessionHandle = ((TElPKCS11CryptoProvider)pProvider).FSessionHandle;
        FMode = pMode;
        FUseAlgorithmPrefix = true;
        // Initializing new properties.
        FActualKeyHandle = 0;
        FReleaseKeyHandle = false;
        FReleaseKeyObject = false;
        FOperationDone = false;
        FOperationResult = -1;
        FSpecSignMechanism = -1;
        FMechanism = null;
        init(pCPParameters);
    }
}
