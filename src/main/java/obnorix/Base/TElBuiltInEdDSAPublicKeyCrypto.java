/*
 * Signs and verifies messages with EdDSA, choosing between the 32-byte-key and 57-byte-key
 * routines of SBEdDSA from the length of the key's public part. A call sequence runs signInit or
 * verifyInit first, then any number of signUpdate or verifyUpdate calls, then signFinal or
 * verifyFinal. The init methods validate the key against FOID, FHashEdDSA, FInputIsHash and
 * FContextData, and create FHashFunction when prehash mode is on and the input is not already a
 * digest. The update methods either append input to FSpool or feed it to FHashFunction. The final
 * methods turn FSpool or the finished digest into a signature or a verdict. The static create
 * overloads build instances by dispatching through invoker objects to the matching
 * create__fpcvirtualclassmethod__ method.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInEdDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
    /**
     * Optional context bytes handed to the ctx, ed448 and prehash routines; validateKeyAndSettings
     * rejects more than 255 bytes, and reset leaves this field untouched.
     */
    protected byte[] FContextData;
    /**
     * Selects prehash mode; it is set by the OID constructor for the two _PH OIDs or by
     * setHashEdDSA, and reset clears it.
     */
    protected boolean FHashEdDSA;
    /**
     * Exists only between an init call and the matching final call, and only when FHashEdDSA is
     * set and FInputIsHash is not; each final method finishes it and frees it.
     */
    protected TElBuiltInHashFunction FHashFunction;
    /**
     * Signature to check, stored by verifyInit; verifyFinal treats any length other than 64
     * (32-byte key) or 114 (57-byte key) as a failed verification.
     */
    protected byte[] FSignature;
    /**
     * Holds either the whole message or a caller-supplied digest, depending on the mode; the init
     * methods empty it.
     */
    protected byte[] FSpool;
    /**
     * Empty means no variant is pinned, and key length alone then decides; otherwise it must be
     * one of the four EdDSA OIDs tested by isAlgorithmSupported__fpcvirtualclassmethod__.
     */
    protected byte[] FOID;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInEdDSAPublicKeyCrypto()
    {
        super();
        // reset puts every field in its start state; the other constructors set their own fields
        // only after this call, so reset cannot undo them.
        this.reset();
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord _r) { super(_r); }

        public CreateInvoker(Object _owner, String _methodName, Class[] _classParams) { super(_owner, _methodName, _classParams); }

        public CreateInvoker() { }

        public final TElBuiltInEdDSAPublicKeyCrypto invoke()
        {
            return (TElBuiltInEdDSAPublicKeyCrypto)invokeObjectFunc(new Object[0]);
        }
    }

    public static TElBuiltInEdDSAPublicKeyCrypto create(Class c)
    {
        // The second invoker is bound to class c, the method name and this overload's parameter
        // types; fpcDeepCopy links it with createRef, so invoke runs the
        // create__fpcvirtualclassmethod__ found through c rather than a fixed constructor.
        CreateInvoker createRef = new CreateInvoker();
        CreateInvoker createRefCopy = new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        createRefCopy.fpcDeepCopy(createRef);
        return createRef.invoke();
    }

    public static TElBuiltInEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class c)
    {
        return new TElBuiltInEdDSAPublicKeyCrypto();
    }

    public static boolean isAlgorithmSupported(Class c, int algorithm)
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, algorithm);
    }

    public TElBuiltInEdDSAPublicKeyCrypto(int algorithm)
    {
        super();
        this.reset();
        // The check runs after reset, so a rejected value still leaves a fully reset object behind
        // the exception.
        if (!this.isAlgorithmSupported(this.getClass(), algorithm))
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
    }

    public static final class CreateIntInvoker extends VirtualClassMethodInvoker
    {
        public CreateIntInvoker(MethodRecord _r) { super(_r); }

        public CreateIntInvoker(Object _owner, String _methodName, Class[] _classParams) { super(_owner, _methodName, _classParams); }

        public CreateIntInvoker() { }

        public final TElBuiltInEdDSAPublicKeyCrypto invoke(int algorithm)
        {
            return (TElBuiltInEdDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{algorithm});
        }
    }

    public static TElBuiltInEdDSAPublicKeyCrypto create(Class c, int algorithm)
    {
        CreateIntInvoker createRef = new CreateIntInvoker();
        CreateIntInvoker createRefCopy = new CreateIntInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE});
        createRefCopy.fpcDeepCopy(createRef);
        return createRef.invoke(algorithm);
    }

    public static TElBuiltInEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class c, int algorithm)
    {
        return new TElBuiltInEdDSAPublicKeyCrypto(algorithm);
    }

    public static boolean isAlgorithmSupported(Class c, byte[] oid)
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, oid);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, byte[] oid)
    {
        // Accepts exactly the four listed OIDs, the plain and _PH forms for ED25519 and ED448; any
        // other OID returns false.
        return (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519)) || (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519_PH)) || (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448)) || (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448_PH));
    }

    public TElBuiltInEdDSAPublicKeyCrypto(byte[] oid)
    {
        super();
        this.reset();
        // FOID is assigned before the support check, and the later check on the _PH OIDs turns on
        // prehash mode, so a _PH OID needs no separate setHashEdDSA(true) call.
        FOID = SBBufferUtils.cloneArray(oid);
        if (!this.isAlgorithmSupported(this.getClass(), oid))
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519_PH) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448_PH))
            FHashEdDSA = true;
    }

    public static final class CreateBytesInvoker extends VirtualClassMethodInvoker
    {
        public CreateBytesInvoker(MethodRecord _r) { super(_r); }

        public CreateBytesInvoker(Object _owner, String _methodName, Class[] _classParams) { super(_owner, _methodName, _classParams); }

        public CreateBytesInvoker() { }

        public final TElBuiltInEdDSAPublicKeyCrypto invoke(byte[] oid)
        {
            return (TElBuiltInEdDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{oid});
        }
    }

    public static TElBuiltInEdDSAPublicKeyCrypto create(Class c, byte[] oid)
    {
        CreateBytesInvoker createRef = new CreateBytesInvoker();
        CreateBytesInvoker createRefCopy = new CreateBytesInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class});
        createRefCopy.fpcDeepCopy(createRef);
        return createRef.invoke(oid);
    }

    public static TElBuiltInEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class c, byte[] oid)
    {
        return new TElBuiltInEdDSAPublicKeyCrypto(oid);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static String getDescription(Class c)
    {
        return TElBuiltInPublicKeyCrypto.getDescription(c);
    }

    public static String getDescription__fpcvirtualclassmethod__(Class c)
    {
        return "Implements EdDSA signing functionality";
    }

    public static String getName(Class c)
    {
        return TElBuiltInPublicKeyCrypto.getName(c);
    }

    public static String getName__fpcvirtualclassmethod__(Class c)
    {
        return "EdDSA";
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, int algorithm)
    {
        // The int form accepts only this one value, the same value setKeyMaterial demands from a
        // key's getAlgorithm.
        return algorithm == 29707;
    }

    @Override
    public void Destroy()
    {
        // Each buffer goes into a one-element holder so releaseArray can swap the reference, and
        // whatever it leaves in the holder is written back to the field.
        byte[][] tmpHole_0 = new byte[1][];
        ArrayHelper.initArray(tmpHole_0, 0);
        tmpHole_0[0] = FOID;
        SBUtils.releaseArray(tmpHole_0);
        FOID = tmpHole_0[0];
        byte[][] tmpHole_1 = new byte[1][];
        ArrayHelper.initArray(tmpHole_1, 0);
        tmpHole_1[0] = FSpool;
        SBUtils.releaseArray(tmpHole_1);
        FSpool = tmpHole_1[0];
        byte[][] tmpHole_2 = new byte[1][];
        ArrayHelper.initArray(tmpHole_2, 0);
        tmpHole_2[0] = FSignature;
        SBUtils.releaseArray(tmpHole_2);
        FSignature = tmpHole_2[0];
        if (FHashFunction != null)
        {
            Object[] tmpHole_3 = new Object[1];
            tmpHole_3[0] = FHashFunction;
            SBUtils.freeAndNil(tmpHole_3);
            FHashFunction = (TElBuiltInHashFunction)tmpHole_3[0];
        }
        super.Destroy();
    }

    @Override
    public long estimateOutputSize(byte[] input, long ind, long inputSize, TSBBuiltInPublicKeyOperation op)
    {
        long result;
        // unsigned comparison: operations with ordinal 0 or 1 are rejected
        if ((op.fpcOrdinal() ^ 0x80000000) < -2147483646)
            throw new EElBuiltInCryptoProviderError(88067,
                    "Unsupported operation");
        // For ordinal 4 the estimate is 0 and no key is read; for ordinals 2 and 3 the estimate
        // comes from the secret key length.
        if (op.fpcOrdinal() != 4)
        {
            // Ordinal 2 additionally requires secret key material; ordinal 3 skips this test but
            // still reads the secret-key property below.
            if (op.fpcOrdinal() == 2 && !FKeyMaterial.getIsSecret())
                throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
            byte[] keySecret = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), null);
            // A 32-byte secret key yields 64 and a 57-byte one yields 114; a missing key counts as
            // length 0 and is rejected.
            switch ((keySecret != null) ? (keySecret.length) : (0))
            {
                case 32:
                    result = 64; break;
                case 57:
                    result = 114; break;
                default:
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
            }
        }
        else
            result = 0;
        return result;
    }

    public byte[] getContextData()
    {
        return FContextData;
    }

    public boolean getHashEdDSA()
    {
        return FHashEdDSA;
    }

    @Override
    public boolean getSupportsEncryption()
    {
        return false;
    }

    @Override
    public boolean getSupportsSigning()
    {
        return true;
    }

    public final int getUsedHashFunction()
    {
        // The _PH OIDs decide first; without one, the public key length picks the same two values,
        // 32 bytes giving 28934 and 57 giving 28956, and any other length gives 32767.
        if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519_PH))
            return 28934;
        else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448_PH))
            return 28956;
        {
            byte[] keyPublic = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
            switch ((keyPublic != null) ? (keyPublic.length) : (0))
            {
                case 57:
                    return 28956;
                case 32:
                    return 28934;
                default:
                    return 32767;
            }
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        // Clearing FOID and FHashEdDSA here means a reset after OID construction drops the pinned
        // variant, and validation then falls back to checking key length alone.
        FSpool = new byte[0];
        FOID = SBUtils.emptyArray();
        FInputIsHash = false;
        FHashEdDSA = false;
        if (FHashFunction != null)
        {
            Object[] tmpHole_0 = new Object[1];
            tmpHole_0[0] = FHashFunction;
            SBUtils.freeAndNil(tmpHole_0);
            FHashFunction = (TElBuiltInHashFunction)tmpHole_0[0];
        }
    }

    public void setContextData(byte[] value)
    {
        // Stores the caller's array reference as is; the 255-byte limit is enforced only when an
        // init method runs validateKeyAndSettings.
        FContextData = value;
    }

    public void setHashEdDSA(boolean value)
    {
        FHashEdDSA = value;
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey value)
    {
        // Only keys whose getAlgorithm equals 29707 are accepted; anything else is rejected before
        // FKeyMaterial changes.
        if (value.getAlgorithm() != 29707)
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        FKeyMaterial = value;
    }

    @Override
    public void signFinal(byte[][] output, int output_pos, int[] outsize)
    {
        byte[] keyPublic = new byte[0];
        byte[] keySecret = new byte[0];
        byte[] signature = new byte[0];
        byte[] digest = new byte[0];
        try
        {
            // When FFinished is already set, signing is skipped and only the copy of FOutput below
            // runs, so a second call returns the same signature.
            if (!FFinished)
            {
                keyPublic = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
                keySecret = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), null);
                // The secret and public parts must have equal length, so both are 32 or both are
                // 57; a missing part counts as length 0.
                if (((keySecret != null) ? (keySecret.length) : (0)) != ((keyPublic != null) ? (keyPublic.length) : (0)))
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                if (!FHashEdDSA)
                {
                    if (((keyPublic != null) ? (keyPublic.length) : (0)) == 32)
                    {

                        signature = (byte[])ArrayHelper.resizeArray(signature, new byte[64], false, true);
                        // A non-empty context selects ed25519ctx_Sign, while an empty or null one
                        // selects plain ed25519_Sign; ed448_Sign always receives FContextData,
                        // even when it is empty.
                        if ((FContextData != null) && (FContextData.length != 0))
                            SBEdDSA.ed25519ctx_Sign(FSpool, 0, (((FSpool != null)) ? (FSpool.length) : (0)), FContextData, keyPublic, keySecret, signature);
                        else
                            SBEdDSA.ed25519_Sign(FSpool, 0, (((FSpool != null)) ? (FSpool.length) : (0)), keyPublic, keySecret, signature);
                    }
                    else if (((keyPublic != null) ? (keyPublic.length) : (0)) == 57)
                    {

                        signature = (byte[])ArrayHelper.resizeArray(signature, new byte[114], false, true);
                        SBEdDSA.ed448_Sign(FSpool, 0, (((FSpool != null)) ? (FSpool.length) : (0)), FContextData, keyPublic, keySecret, signature);
                    }
                    else
                        throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                }
                else
                {
                    // The digest either comes from finishing the running hash, which is then freed
                    // so it cannot be reused, or is taken as the raw bytes the caller supplied
                    // through signUpdate.
                    if (!FInputIsHash)
                    {
                        digest = FHashFunction.finish();
                        Object[] tmpHole_8 = new Object[1];
                        tmpHole_8[0] = FHashFunction;
                        SBUtils.freeAndNil(tmpHole_8);
                        FHashFunction = (TElBuiltInHashFunction)tmpHole_8[0];
                    }
                    else
                    {
                        digest = (byte[])ArrayHelper.resizeArray(digest, new byte[(((FSpool != null)) ? (FSpool.length) : (0))], false, true);
                        SBBufferUtils.sbMove(FSpool, 0, digest, 0, (((digest != null)) ? (digest.length) : (0)));
                    }
                    if (((keyPublic != null) ? (keyPublic.length) : (0)) == 32)
                    {

                        signature = (byte[])ArrayHelper.resizeArray(signature, new byte[64], false, true);
                        // The prehash routines are passed the digest together with the constant
                        // flag true, the context and both key parts; the output buffer was sized
                        // to 64 bytes just above.
                        SBEdDSA.ed25519ph_Sign(digest, 0, (((digest != null)) ? (digest.length) : (0)), true,
                                FContextData, keyPublic, keySecret, signature);
                    }
                    else if (((keyPublic != null) ? (keyPublic.length) : (0)) == 57)
                    {

                        signature = (byte[])ArrayHelper.resizeArray(signature, new byte[114], false, true);
                        SBEdDSA.ed448ph_Sign(digest, 0, (((digest != null)) ? (digest.length) : (0)), true,
                                FContextData, keyPublic, keySecret, signature);
                    }
                    else
                        throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                }
                // An empty signature after the routine returns is reported as a signing failure
                // rather than being written out.
                if ((signature == null) || (signature.length == 0))
                    throw new EElBuiltInCryptoProviderError("Signing failed");
                // The signature goes through writeToOutput, and FOutput is what is copied out
                // below when the output is not a stream.
                this.writeToOutput(signature, 0, (((signature != null)) ? (signature.length) : (0)));
                FFinished = true;
            }
            if (!FOutputIsStream)
            {

                // An empty or null output[0] acts as a size query: only outsize[0] is set, to the
                // length of FOutput.
                if ((output[0] != null) && (output[0].length != 0))
                {
                    // outsize[0] is the capacity on entry and the written length on return; for
                    // example, with a 64-byte FOutput a capacity of 100 writes 64 bytes and sets
                    // 64, while a capacity of 50 throws.
                    if ((((FOutput != null)) ? (FOutput.length) : (0)) > outsize[0])
                        throw new EElBuiltInCryptoProviderError(88080,
                                "Buffer too small");
                    outsize[0] = (((FOutput != null)) ? (FOutput.length) : (0));
                    SBBufferUtils.sbMove(FOutput, 0, output[0], output_pos, outsize[0]);
                }
                else
                    outsize[0] = (((FOutput != null)) ? (FOutput.length) : (0));
            }
        }
        finally
        {
            // Key copies, the signature and the digest are released in the finally block, so they
            // are dropped on both success and error.
            byte[][] tmpHole_5 = new byte[1][];
            ArrayHelper.initArray(tmpHole_5, 0);
            tmpHole_5[0] = keyPublic;
            SBUtils.releaseArray(tmpHole_5);
            keyPublic = tmpHole_5[0];
            byte[][] tmpHole_6 = new byte[1][];
            ArrayHelper.initArray(tmpHole_6, 0);
            tmpHole_6[0] = keySecret;
            SBUtils.releaseArray(tmpHole_6);
            keySecret = tmpHole_6[0];
            byte[][] tmpHole_7 = new byte[1][];
            ArrayHelper.initArray(tmpHole_7, 0);
            tmpHole_7[0] = signature;
            SBUtils.releaseArray(tmpHole_7);
            signature = tmpHole_7[0];
            byte[][] tmpHole_8 = new byte[1][];
            ArrayHelper.initArray(tmpHole_8, 0);
            tmpHole_8[0] = digest;
            SBUtils.releaseArray(tmpHole_8);
            digest = tmpHole_8[0];
        }
    }

    @Override
    public void signInit(boolean preprocess)
    {
        // Signing needs both the public and the secret parts; null key material is rejected before
        // either property is read.
        if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic() || !FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        // The spool is emptied before validation, so a failed init still discards input left over
        // from an earlier run.
        FSpool = new byte[0];
        this.validateKeyAndSettings();
        // The hash object is created only after validation succeeds, and getUsedHashFunction picks
        // its algorithm from FOID or the key length.
        if (this.getHashEdDSA() && !FInputIsHash)
            FHashFunction = new TElBuiltInHashFunction(this.getUsedHashFunction(), FHardwareCryptoUsePolicy, null,
                    null);
    }

    @Override
    public void signUpdate(byte[] input, int input_pos, int inputSize)
    {
        if (!FHashEdDSA || FInputIsHash)
        {
            // Growth example: with 10 bytes spooled and inputSize 5, FSpool becomes 15 bytes long
            // and the new bytes are moved in at offset 10.
            int oldLen = ((FSpool != null)) ? (FSpool.length) : (0);
            FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[oldLen + inputSize], false, true);
            SBBufferUtils.sbMove(input, input_pos, FSpool, oldLen, inputSize);
        }
        else
            FHashFunction.update(input, input_pos, inputSize);
    }

    public final void validateKeyAndSettings()
    {
        byte[] keyPublic = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
        // With a pinned OID, the key length must match that variant, and the plain or _PH form
        // must agree with the mode flags.
        if (FOID != null && FOID.length > 0)
        {
            if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519))
            {
                if (((keyPublic != null) ? (keyPublic.length) : (0)) != 32)
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                // Plain OIDs forbid both prehash mode and caller-supplied digests.
                if (FInputIsHash || FHashEdDSA)
                    throw new EElBuiltInCryptoProviderError(88077,
                            "Invalid property value");
            }
            else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519_PH))
            {
                if (((keyPublic != null) ? (keyPublic.length) : (0)) != 32)
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                // _PH OIDs require prehash mode; FInputIsHash may be either value here.
                if (!FHashEdDSA)
                    throw new EElBuiltInCryptoProviderError(88077,
                            "Invalid property value");
            }
            else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448))
            {
                if (((keyPublic != null) ? (keyPublic.length) : (0)) != 57)
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                if (FInputIsHash || FHashEdDSA)
                    throw new EElBuiltInCryptoProviderError(88077,
                            "Invalid property value");
            }
            else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448_PH))
            {
                if (((keyPublic != null) ? (keyPublic.length) : (0)) != 57)
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                if (!FHashEdDSA)
                    throw new EElBuiltInCryptoProviderError(88077,
                            "Invalid property value");
            }
        }
        else
        {

            // Without an OID, any 32- or 57-byte public key passes, but a caller-supplied digest
            // is allowed only in prehash mode.
            if (((keyPublic != null) ? (keyPublic.length) : (0)) != 32 &&
                    ((keyPublic != null) ? (keyPublic.length) : (0)) != 57)
                throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
            if (!FHashEdDSA && FInputIsHash)
                throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
        // A context is limited to 255 bytes whatever the variant; a null or empty context passes
        // this check.
        if ((FContextData != null) && (FContextData.length > 255))
            throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
    }

    @Override
    public int verifyFinal()
    {
        boolean result;
        byte[] keyPublic = new byte[0];
        byte[] digest = new byte[0];
        // This check sits outside the try block, so nothing has been read yet if it throws.
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        try
        {
            keyPublic = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
            if (!FHashEdDSA)
            {
                if (((keyPublic != null) ? (keyPublic.length) : (0)) == 32)
                {
                    // A signature of the wrong length returns 1 without calling the verifier; the
                    // finally block still runs on this early return.
                    if ((FSignature == null) || (FSignature.length != 64))
                        return 1;
                    // Context handling mirrors signFinal: the ctx routine is used only when the
                    // context is non-empty, and ed448 always receives FContextData.
                    if ((FContextData != null) && (FContextData.length != 0))
                        result = (SBEdDSA.ed25519ctx_Verify(FSpool, 0, (((FSpool != null)) ? (FSpool.length) : (0)),
                                FContextData, keyPublic, FSignature));
                    else
                        result = (SBEdDSA.ed25519_Verify(FSpool, 0, (((FSpool != null)) ? (FSpool.length) : (0)), keyPublic,
                                FSignature));
                }
                else if (((keyPublic != null) ? (keyPublic.length) : (0)) == 57)
                {
                    if ((FSignature == null) || (FSignature.length != 114))
                        return 1;
                    result = (SBEdDSA.ed448_Verify(FSpool, 0, (((FSpool != null)) ? (FSpool.length) : (0)), FContextData,
                            keyPublic, FSignature));
                }
                else
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
            }
            else
            {
                // The digest comes from the same two sources as in signFinal, and a finished
                // FHashFunction is freed here as well.
                if (!FInputIsHash)
                {
                    digest = FHashFunction.finish();
                    Object[] tmpHole_2 = new Object[1];
                    tmpHole_2[0] = FHashFunction;
                    SBUtils.freeAndNil(tmpHole_2);
                    FHashFunction = (TElBuiltInHashFunction)tmpHole_2[0];
                }
                else
                {
                    digest = (byte[])ArrayHelper.resizeArray(digest, new byte[(((FSpool != null)) ? (FSpool.length) : (0))], false, true);
                    SBBufferUtils.sbMove(FSpool, 0, digest, 0, (((digest != null)) ? (digest.length) : (0)));
                }
                if (((keyPublic != null) ? (keyPublic.length) : (0)) == 32)
                {
                    if ((FSignature == null) || (FSignature.length != 64))
                        return 1;
                    result = (SBEdDSA.ed25519ph_Verify(digest, 0, (((digest != null)) ? (digest.length) : (0)), true,
                            FContextData, keyPublic, FSignature));
                }
                else if (((keyPublic != null) ? (keyPublic.length) : (0)) == 57)
                {
                    if ((FSignature == null) || (FSignature.length != 114))
                        return 1;
                    result = (SBEdDSA.ed448ph_Verify(digest, 0, (((digest != null)) ? (digest.length) : (0)), true,
                            FContextData, keyPublic, FSignature));
                }
                else
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
            }
            // Returns 0 for a valid signature and 1 for an invalid one; unusable key material
            // throws instead of returning.
            return result ? 0 : 1;
        }
        finally
        {
            byte[][] tmpHole_0 = new byte[1][];
            ArrayHelper.initArray(tmpHole_0, 0);
            tmpHole_0[0] = keyPublic;
            SBUtils.releaseArray(tmpHole_0);
            keyPublic = tmpHole_0[0];
            byte[][] tmpHole_1 = new byte[1][];
            ArrayHelper.initArray(tmpHole_1, 0);
            tmpHole_1[0] = digest;
            SBUtils.releaseArray(tmpHole_1);
            digest = tmpHole_1[0];
        }
    }

    @Override
    public void verifyInit(boolean preprocess, byte[] signature, int signature_pos, int signatureSize)
    {
        byte[] buf = new byte[0];
        // Verification needs only the public part of the key.
        if ((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        try
        {
            FSpool = new byte[0];
            // The signature is moved into a scratch buffer and from there into FSignature; the
            // scratch buffer is released in the finally block.
            buf = (byte[])ArrayHelper.resizeArray(buf, new byte[signatureSize], false, true);
            SBBufferUtils.sbMove(signature, signature_pos, buf, 0, signatureSize);
            FSignature = (byte[])ArrayHelper.resizeArray(FSignature, new byte[signatureSize], false, true);
            SBBufferUtils.sbMove(buf, 0, FSignature, 0, signatureSize);
            this.validateKeyAndSettings();
            // As in signInit, the hash object is created only after validation, and only when
            // prehash mode is on and the input is not already a digest.
            if (this.getHashEdDSA() && !FInputIsHash)
                FHashFunction = new TElBuiltInHashFunction(this.getUsedHashFunction(), FHardwareCryptoUsePolicy, null,
                        null);
        }
        finally
        {
            byte[][] tmpHole_0 = new byte[1][];
            ArrayHelper.initArray(tmpHole_0, 0);
            tmpHole_0[0] = buf;
            SBUtils.releaseArray(tmpHole_0);
            buf = tmpHole_0[0];
        }
    }

    @Override
    public void verifyUpdate(byte[] input, int input_pos, int inputSize)
    {
        // Uses the same routing as signUpdate: the input is appended to FSpool in plain mode or
        // when the caller supplies a digest, and is otherwise fed to the running hash.
        if (!FHashEdDSA || FInputIsHash)
        {
            int oldLen = ((FSpool != null)) ? (FSpool.length) : (0);
            FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[oldLen + inputSize], false, true);
            SBBufferUtils.sbMove(input, input_pos, FSpool, oldLen, inputSize);
        }
        else
            FHashFunction.update(input, input_pos, inputSize);
    }

    @Override
    public void writeToOutput(byte[] output, int output_pos, int outputLen)
    {
        // Adds no behavior and simply defers to the base class's writeToOutput.
        super.writeToOutput(output, output_pos, outputLen);
    }
}
