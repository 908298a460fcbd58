/*
 * Wraps EdDSA signing and verification around a pluggable crypto provider: an instance is built
 * from an OID or a numeric algorithm code, checked against a fixed set of EdDSA OIDs, then driven
 * through init, update and final calls. signInit or verifyInit checks the key material, gathers
 * the hashed flag and context bytes through adjustContextProps, and opens a provider context in
 * FContext. Each update and final call asks the provider how many bytes it will emit, grows FSpool
 * by that much and lets the provider write there. The final call writes all of FSpool out and
 * hands FContext back to the provider, so a fresh init must open a new context before the next
 * operation. The static create methods reach the constructors indirectly, through invoker classes
 * that look up a method named create__fpcvirtualclassmethod__ on a caller-chosen class.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * getSupportsSigning reports true and getSupportsEncryption false, so only the sign and verify
 * flows below do real work.
 */
public class TElEdDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
    /**
     * Output collected across the update and final calls. It is emptied by signInit and
     * verifyInit, grown by each provider call, and written out whole by signFinal or verifyFinal.
     */
    protected byte[] FSpool;

    /**
     * reset sets this to edvEd25519, and setVariant or loadParameters can overwrite it.
     * adjustContextProps reads its ordinal only when FOID is none of the plain or prehash
     * Ed25519/Ed448 OIDs.
     */
    protected TSBEdDSAAlgorithmVariant FVariant;

    /**
     * Set by initialize once the OID passes the support check. It decides the hashed flag and,
     * through the signature-algorithm lookup, FHashAlg.
     */
    protected byte[] FOID;

    /**
     * Filled only by setContextData, so it stays null until that is called. adjustContextProps
     * passes it to the provider as the EdDSA context property.
     */
    protected byte[] FContextData;

    /**
     * Delegates to the base class static and passes the class argument on unchanged.
     */
    public static boolean isAlgorithmSupported(Class __fpcselftype__, int algorithm)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(__fpcselftype__, algorithm);
    }

    /**
     * Compares the OID by content with six EdDSA OIDs: plain and prehash Ed25519 and Ed448, plus
     * the generic public key and signature OIDs. Any other OID gives false.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __fpcselftype__, byte[] oid)
    {
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED25519_PH) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_ED448_PH) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_PUBLIC_KEY) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_SIGNATURE);
    }

    public static String getName(Class __fpcselftype__)
    {
        return TElPublicKeyCrypto.getName(__fpcselftype__);
    }

    public static String getName__fpcvirtualclassmethod__(Class __fpcselftype__)
    {
        return "EdDSA";
    }

    public static String getDescription(Class __fpcselftype__)
    {
        return TElPublicKeyCrypto.getDescription(__fpcselftype__);
    }

    public static String getDescription__fpcvirtualclassmethod__(Class __fpcselftype__)
    {
        return "Implements EdDSA signing functionality";
    }

    /**
     * Any code outside the seven listed cases falls through the switch and leaves Result false.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __fpcselftype__, int algorithm)
    {
        boolean Result = false;
        // numeric public key and signature algorithm codes handled by this class
        switch (algorithm)
        {
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 29707:
                {
                    Result = true;
                }
                break;
        }
        return Result;
    }

    
    @Override
    public void Destroy()
    {
        
        super.Destroy();
    }

    /**
     * Runs during signInit and verifyInit, after the base class has added its own properties, so
     * the provider context is created with these values.
     */
    @Override
    public void adjustContextProps(TElCPParameters parameters)
    {
        super.adjustContextProps(parameters);
        // A prehash OID makes hashed true regardless of the variant. A plain Ed25519 or Ed448 OID
        // makes it false regardless of the variant. Only the generic OIDs consult FVariant.
        // Examples: FOID = SB_OID_EDDSA_PUBLIC_KEY with a variant of ordinal 2 gives true; the
        // same OID with ordinal 0 gives false.
        boolean hashed = SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519_PH) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448_PH) || ((!SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519)) && (!SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448)) && (FVariant.fpcOrdinal() == 2 || FVariant.fpcOrdinal() == 3));
        parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EDDSA_HASHED_EDDSA), SBCryptoProvUtils.getBufferFromBool(hashed), (byte) 0);
        // Added on every call, even while FContextData is still null, so the provider always
        // receives both properties.
        parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EDDSA_CONTEXT), FContextData, (byte) 0);
    }

    /**
     * Operation ordinals below 3, and ordinal 4, are rejected. Ordinal 3 needs a secret key and
     * returns a size derived from the key length. Higher ordinals pass the key-type check and then
     * report 0.
     */
    @Override
    public int estimateOutputSize(byte[] data, int offset, int count, TSBPublicKeyOperation operation)
    {
        int Result = 0;
        if (operation.fpcOrdinal() < 3 || operation.fpcOrdinal() == 4)
            throw new EElPublicKeyCryptoError("Unsupported operation");
        // The key-type check happens before the operation is examined further, so a wrong key type
        // fails even for operations that would report 0.
        if (!(getKeyMaterial() instanceof TElEdDSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");
        if (operation.fpcOrdinal() == 3)
        {
            if (!FKeyMaterial.getSecretKey())
                throw new EElPublicKeyCryptoError("Bad key material");
        }
        
        if (operation.fpcOrdinal() == 3)
        {
            // The public share is preferred. The secret share is used only when the public share
            // is null or empty.
            byte[] key = ((TElEdDSAKeyMaterial)FKeyMaterial).getPublicShare();
            int keyLength = (key != null) ? key.length : 0;
            if (keyLength == 0)
            {
                // Example: with no public share and a 57-byte secret share, keyLength becomes 57
                // and Result becomes 114.
                key = ((TElEdDSAKeyMaterial)FKeyMaterial).getSecretShare();
                keyLength = (key != null) ? key.length : 0;
            }
            // the signature is twice as long as the key (Ed25519: 32 bytes, Ed448: 57 bytes)
            switch (keyLength)
            {
                case 32:
                    {
                        Result = 64;
                    }
                    break;
                case 57:
                    {
                        Result = 114;
                    }
                    break;
                // Any other length throws, including 0 when both shares are missing.
                default:
                    {
                        throw new EElPublicKeyCryptoError("Bad key material");
                    }
            }
        }
        else
            Result = 0;
        return Result;
    }

    public byte[] getContextData()
    {
        return FContextData;
    }

    @Override
    public boolean getSupportsEncryption()
    {
        boolean Result = false;
        Result = false;
        return Result;
    }

    @Override
    public boolean getSupportsSigning()
    {
        boolean Result = false;
        Result = true;
        return Result;
    }

    public TSBEdDSAAlgorithmVariant getVariant()
    {
        // The initial value is overwritten at once, so the method returns FVariant even when it is
        // null.
        TSBEdDSAAlgorithmVariant Result = TSBEdDSAAlgorithmVariant.edvEd25519;
        Result = FVariant;
        return Result;
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier parameters)
    {
        // Only an EdDSA identifier is accepted. Its variant replaces FVariant and takes effect at
        // the next init.
        if (!(parameters instanceof TElEdDSAAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
        FVariant = ((TElEdDSAAlgorithmIdentifier)parameters).getVariant();
    }

    @Override
    public void reset()
    {
        // The expression evaluates to false, so input is not marked as a hash. It is called last
        // in initialize, and FOID, FSpool and FContextData are left as they were.
        FInputIsHash = (byte) 0 > 0;
        FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier parameters)
    {
        // Throws for every argument, so EdDSA parameters can be loaded but never saved through
        // this class.
        throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    }

    public final void setContextData(byte[] data)
    {
        // While FBusy is set the call is ignored silently, with no exception and no change.
        if (!FBusy)
        {
            // The field keeps a copy of the array. If a context is already open, the new value is
            // also pushed to it at once, so a change between init and final still reaches the
            // provider.
            FContextData = SBBufferUtils.cloneArray(data);
            if (FContext != null)
                FContext.setContextProp((TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EDDSA_CONTEXT)), data);
        }
    }

    @Override
    public void setKeyMaterial(TElPublicKeyMaterial value)
    {
        // Like setContextData, this is a silent no-op while busy. Outside that state, a non-EdDSA
        // key throws.
        if (!FBusy)
        {
            if (!(value instanceof TElEdDSAKeyMaterial))
                throw new EElPublicKeyCryptoError("Bad key material");
            // Whether a secret or a public part is present is not checked here. signInit and
            // verifyInit check that later.
            FKeyMaterial = value;
        }
    }

    /**
     * Unlike the other setters this ignores FBusy. The new variant reaches the provider only at
     * the next init, through adjustContextProps.
     */
    public void setVariant(TSBEdDSAAlgorithmVariant variant)
    {
        FVariant = variant;
    }

    /**
     * Needs an open FContext from signInit. It finishes the signature into FSpool, writes out
     * everything spooled, and releases the context.
     */
    @Override
    public void signFinal()
    {
        byte[] localBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        int size = 0;
        int required = 0;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = localBuf;
        int[] requiredRef = {0};
        // the first call only reports the required output size
        prov.signFinal(FContext, bufRef, 0, requiredRef, null, new TSBProgressFunc(), null);
        required = requiredRef[0];
        // size is the count of bytes already spooled by signUpdate, so the signature is appended
        // after them.
        size = (FSpool != null) ? FSpool.length : 0;
        // Grows FSpool by exactly the reported amount. Example: 0 spooled and 64 required gives a
        // 64-byte buffer.
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + required], false, true);
        bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = FSpool;
        requiredRef = new int[]{required};
        // This second call writes at offset size and returns in requiredRef the count it actually
        // wrote.
        prov.signFinal(FContext, bufRef, size, requiredRef, null, new TSBProgressFunc(), null);
        FSpool = bufRef[0];
        // Trims the buffer to the bytes actually written, in case the provider wrote fewer than it
        // first reported.
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + requiredRef[0]], false, true);
        // Output goes out only here, in one block, so nothing is emitted during the updates.
        writeToOutput(FSpool, 0, (FSpool != null) ? FSpool.length : 0);
        // The context is passed in a one-element array so the provider can replace the reference,
        // and FContext takes whatever it leaves there.
        TElCustomCryptoContext[] FContextW = new TElCustomCryptoContext[]{FContext};
        FContext.getCryptoProvider().releaseCryptoContext(FContextW);
        FContext = FContextW[0];
    }

    @Override
    public void signInit(boolean inputIsHash)
    {
        if (!(FKeyMaterial instanceof TElEdDSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        // Signing needs the secret part. A key holding only a public part fails here, before any
        // context is opened.
        if (!FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");
        // Clears output left over from any earlier operation on this instance.
        FSpool = new byte[0];
        TElCPParameters props = new TElCPParameters();
        try
        {
            adjustContextProps(props);
            // 29707 is the EdDSA algorithm code used by the crypto providers
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29707, props).signInit(29707, FKeyMaterial.FCryptoKey, inputIsHash, props, new TSBProgressFunc(), null);
        }
        finally
        {
            // props is freed in the finally block, so it is released even when provider lookup or
            // signInit throws. FContext then keeps its previous value.
            Object[] Finft = new Object[]{props};
            SBUtils.freeAndNil(Finft);
            props = (TElCPParameters)Finft[0];
        }
    }

    /**
     * Needs the context opened by signInit. It uses the same two-call size negotiation as
     * signFinal, but keeps the output spooled without writing it.
     */
    @Override
    public void signUpdate(byte[] buffer, int offset, int count)
    {
        byte[] localBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        int size = 0;
        int required = 0;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = localBuf;
        int[] requiredRef = {0};
        // the first call only reports the required output size
        prov.signUpdate(FContext, buffer, offset, count, bufRef, 0, requiredRef, null, new TSBProgressFunc(), null);
        required = requiredRef[0];
        size = (FSpool != null) ? FSpool.length : 0;
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + required], false, true);
        bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = FSpool;
        requiredRef = new int[]{required};
        // Writing at offset size keeps bytes from earlier updates in front of the new ones.
        prov.signUpdate(FContext, buffer, offset, count, bufRef, size, requiredRef, null, new TSBProgressFunc(), null);
        FSpool = bufRef[0];
        // Trims to the count actually written, so the next call's size starts right after the real
        // data.
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + requiredRef[0]], false, true);
    }

    /**
     * Finishes verification on the context opened by verifyInit. It maps the provider's return
     * code to a result, writes any spooled output, and releases the context.
     */
    @Override
    public TSBPublicKeyVerificationResult verifyFinal()
    {
        TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
        byte[] localBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        int size = 0;
        int required = 0;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = localBuf;
        int[] requiredRef = {0};
        // the first call only reports the required output size
        int ret = prov.verifyFinal(FContext, bufRef, 0, requiredRef, null, new TSBProgressFunc(), null);
        required = requiredRef[0];
        size = (FSpool != null) ? FSpool.length : 0;
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + required], false, true);
        bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = FSpool;
        requiredRef = new int[]{required};
        ret = prov.verifyFinal(FContext, bufRef, size, requiredRef, null, new TSBProgressFunc(), null);
        FSpool = bufRef[0];
        // Code 0 means success, 1 an invalid signature and 2 a missing key. Every other code
        // becomes pkvrFailure.
        switch (ret)
        {
            case 0:
                result = TSBPublicKeyVerificationResult.pkvrSuccess;
                break;
            case 1:
                result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
                break;
            case 2:
                result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
                break;
            default:
                result = TSBPublicKeyVerificationResult.pkvrFailure;
                break;
        }
        // Spooled output is trimmed and written even when verification did not succeed.
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + requiredRef[0]], false, true);
        writeToOutput(FSpool, 0, (FSpool != null) ? FSpool.length : 0);
        TElCustomCryptoContext[] FContextW = new TElCustomCryptoContext[]{FContext};
        FContext.getCryptoProvider().releaseCryptoContext(FContextW);
        FContext = FContextW[0];
        return result;
    }

    /**
     * Verification needs the public part. The buffer segment given here goes to the provider when
     * the context is created, before any data arrives through verifyUpdate.
     */
    @Override
    public void verifyInit(boolean inputIsHash, byte[] buffer, int offset, int count)
    {
        if (!(FKeyMaterial instanceof TElEdDSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        if (!FKeyMaterial.getPublicKey())
            throw new EElPublicKeyCryptoError("Bad key material");
        FSpool = new byte[0];
        TElCPParameters props = new TElCPParameters();
        try
        {
            adjustContextProps(props);
            // 29707 is the EdDSA algorithm code used by the crypto providers
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29707, props).verifyInit(29707, FKeyMaterial.FCryptoKey, buffer, offset, count, props, new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] Finft = new Object[]{props};
            SBUtils.freeAndNil(Finft);
            props = (TElCPParameters)Finft[0];
        }
    }

    /**
     * Needs the context from verifyInit and uses the same two-call size negotiation, spooling any
     * output the provider emits.
     */
    @Override
    public void verifyUpdate(byte[] buffer, int offset, int count)
    {
        byte[] localBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        int size = 0;
        int required = 0;
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = localBuf;
        int[] requiredRef = {0};
        // the first call only reports the required output size
        prov.verifyUpdate(FContext, buffer, offset, count, bufRef, 0, requiredRef, null, new TSBProgressFunc(), null);
        required = requiredRef[0];
        size = (FSpool != null) ? FSpool.length : 0;
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + required], false, true);
        bufRef = new byte[1][];
        ArrayHelper.initializeArray(bufRef, 0);
        bufRef[0] = FSpool;
        requiredRef = new int[]{required};
        prov.verifyUpdate(FContext, buffer, offset, count, bufRef, size, requiredRef, null, new TSBProgressFunc(), null);
        FSpool = bufRef[0];
        FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[size + requiredRef[0]], false, true);
    }

    /**
     * Builds an invoker for the given class and the method name, deep-copies it into a fresh
     * invoker, and invokes that. The class argument therefore decides which
     * create__fpcvirtualclassmethod__ runs, and a subclass can return its own type.
     */
    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__)
    {
        CreateInvoker invk$create = new CreateInvoker();
        (new CreateInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke();
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__)
    {
        return new TElEdDSAPublicKeyCrypto();
    }

    /**
     * Resolves to initialize(TElCustomCryptoProvider) with a null provider, which selects the
     * plain Ed25519 OID.
     */
    public TElEdDSAPublicKeyCrypto()
    {
        initialize(null);
    }

    /**
     * Forwards with a null manager into the int-and-manager overload, which maps the code to an
     * OID.
     */
    @Override
    public void initialize(int algorithm, TElCustomCryptoProvider prov)
    {
        initialize(algorithm, null, prov);
    }

    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__, int algorithm, TElCustomCryptoProvider prov)
    {
        CreateFromIntInvoker invk$create = new CreateFromIntInvoker();
        (new CreateFromIntInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke(algorithm, prov);
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__, int algorithm, TElCustomCryptoProvider prov)
    {
        return new TElEdDSAPublicKeyCrypto(algorithm, prov);
    }

    public TElEdDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProvider prov)
    {
        initialize(algorithm, null, prov);
    }

    public static boolean isAlgorithmSupported(Class __fpcselftype__, byte[] oid)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(__fpcselftype__, oid);
    }

    @Override
    public void initialize(int algorithm, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        // The code is first looked up as a public key algorithm and then, if that yields null or
        // an empty OID, as a signature algorithm. The resulting OID then goes through the OID
        // support check.
        byte[] Aoid = SBConstants.getOIDByPKAlgorithm(algorithm);
        if ((Aoid == null) || (Aoid.length == 0))
            Aoid = SBConstants.getOIDBySigAlgorithm(algorithm);
        initialize(Aoid, mngr, prov);
    }

    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__, int algorithm, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        CreateFromIntManagerInvoker invk$create = new CreateFromIntManagerInvoker();
        (new CreateFromIntManagerInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke(algorithm, mngr, prov);
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__, int algorithm, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        return new TElEdDSAPublicKeyCrypto(algorithm, mngr, prov);
    }

    public TElEdDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        initialize(algorithm, mngr, prov);
    }

    /**
     * Without an explicit OID, every provider-only or manager-only path uses the plain Ed25519
     * OID.
     */
    @Override
    public void initialize(TElCustomCryptoProvider prov)
    {
        initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519), prov);
    }

    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__, TElCustomCryptoProvider prov)
    {
        CreateFromProviderInvoker invk$create = new CreateFromProviderInvoker();
        (new CreateFromProviderInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke(prov);
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__, TElCustomCryptoProvider prov)
    {
        return new TElEdDSAPublicKeyCrypto(prov);
    }

    public TElEdDSAPublicKeyCrypto(TElCustomCryptoProvider prov)
    {
        initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519), prov);
    }

    @Override
    public void initialize(TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519), mngr, prov);
    }

    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        CreateFromManagerInvoker invk$create = new CreateFromManagerInvoker();
        (new CreateFromManagerInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke(mngr, prov);
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        return new TElEdDSAPublicKeyCrypto(mngr, prov);
    }

    public TElEdDSAPublicKeyCrypto(TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519), mngr, prov);
    }

    @Override
    public void initialize(byte[] oid, TElCustomCryptoProvider prov)
    {
        initialize(oid, null, prov);
    }

    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__, byte[] oid, TElCustomCryptoProvider prov)
    {
        CreateFromBytesInvoker invk$create = new CreateFromBytesInvoker();
        (new CreateFromBytesInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class, TElCustomCryptoProvider.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke(oid, prov);
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__, byte[] oid, TElCustomCryptoProvider prov)
    {
        return new TElEdDSAPublicKeyCrypto(oid, prov);
    }

    public TElEdDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider prov)
    {
        initialize(oid, null, prov);
    }

    /**
     * Every constructor and create path ends here.
     */
    @Override
    public void initialize(byte[] oid, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        // Base initialization comes first, so the support check and the field set-up below run on
        // an already-initialized base object.
        super.initialize(mngr, prov);
        // getClass() is used, so the check is made for the actual runtime class. It goes through
        // the static at the oid overload of isAlgorithmSupported, which delegates to the base
        // class.
        if (!isAlgorithmSupported(getClass(), oid))
            throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(oid)}));
        FOID = oid;
        // The hash algorithm is derived in two steps: OID to signature algorithm, then signature
        // algorithm to hash algorithm.
        FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getSigAlgorithmByOID(oid));
        // reset runs after FOID is stored, so the variant is edvEd25519 after construction for
        // every OID. Prehash OIDs still produce hashed through FOID in adjustContextProps.
        reset();
    }

    public static TElEdDSAPublicKeyCrypto create(Class __fpcselftype__, byte[] oid, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        CreateFromBytesManagerInvoker invk$create = new CreateFromBytesManagerInvoker();
        (new CreateFromBytesManagerInvoker(__fpcselftype__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invk$create);
        return invk$create.invoke(oid, mngr, prov);
    }

    public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcselftype__, byte[] oid, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        return new TElEdDSAPublicKeyCrypto(oid, mngr, prov);
    }

    public TElEdDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
    {
        initialize(oid, mngr, prov);
    }

    /**
     * Typed wrapper used by create(Class, byte[], provider). invoke packs its arguments in the
     * order of the target method's parameters after the class, and casts the result.
     */
    public static final class CreateFromBytesInvoker extends VirtualClassMethodInvoker
    {
        public CreateFromBytesInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateFromBytesInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateFromBytesInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProvider prov)
        {
            // The cast needs the invoked method to return a TElEdDSAPublicKeyCrypto or a subclass
            // of it.
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{oid, prov});
        }

    }

    /**
     * Wrapper for create(Class, int, provider). The int is boxed into the argument array.
     */
    public static final class CreateFromIntInvoker extends VirtualClassMethodInvoker
    {
        public CreateFromIntInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateFromIntInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateFromIntInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProvider prov)
        {
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{algorithm, prov});
        }

    }

    /**
     * Wrapper for create(Class, provider). Its single argument goes through as a one-element
     * array.
     */
    public static final class CreateFromProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateFromProviderInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateFromProviderInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateFromProviderInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke(TElCustomCryptoProvider prov)
        {
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{prov});
        }

    }

    /**
     * Wrapper for create(Class, byte[], manager, provider). The arguments are passed as oid,
     * manager, provider.
     */
    public static final class CreateFromBytesManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateFromBytesManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateFromBytesManagerInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateFromBytesManagerInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
        {
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{oid, mngr, prov});
        }

    }

    /**
     * Wrapper for create(Class, int, manager, provider). The int is boxed, and the order matches
     * the create__fpcvirtualclassmethod__ signature.
     */
    public static final class CreateFromIntManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateFromIntManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateFromIntManagerInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateFromIntManagerInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
        {
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{algorithm, mngr, prov});
        }

    }

    /**
     * Wrapper for create(Class, manager, provider). invoke passes the manager and provider in that
     * order.
     */
    public static final class CreateFromManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateFromManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateFromManagerInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateFromManagerInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager mngr, TElCustomCryptoProvider prov)
        {
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{mngr, prov});
        }

    }

    /**
     * Wrapper for create(Class). invoke passes an empty argument array.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateInvoker(Object inst, String method, Class[] args)
        {
            super(inst, method, args);
        }

        public CreateInvoker()
        {
            
        }

        public final TElEdDSAPublicKeyCrypto invoke()
        {
            return (TElEdDSAPublicKeyCrypto) invokeObjectFunc(new Object []{});
        }

    }

    /**
     * Empty body, invoked once from the static initializer when the class loads, so class loading
     * has no side effects here.
     */
    public static void fpc_init_typed_consts_helper()
    {
        
    }

     static { fpc_init_typed_consts_helper(); }

}
