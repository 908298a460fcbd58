/*
 * Runs GOST R 34.10-2001 signing, verification, encryption and decryption through a crypto
 * provider, as streamed Init, Update and Final steps over GOST key material. Each Init fills a
 * parameter set through adjustContextProps, picks a provider and keeps the returned context in
 * FContext. Each Update and Final call the provider twice, once to learn the output size and once
 * to append output to the FSpool buffer. Each Final then releases the context, so an Init must
 * come before its Updates and Final. The static create methods build instances through invoker
 * classes bound by name and parameter types to the create__fpcvirtualclassmethod__ overloads.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElGOST2001PublicKeyCrypto extends TElPublicKeyCrypto {
    /**
     * Set by setUKM, cleared to an empty array by reset, or read back from the context by
     * saveContextProps. adjustContextProps sends it to the provider only when it is non-null and
     * non-empty.
     */
    protected byte[] FUKM;
    /**
     * Has the same lifecycle as FUKM, under the ephemeral-key context property. getEphemeralKey
     * returns this array itself.
     */
    protected byte[] FEphemeralKey;
    /**
     * Has the same lifecycle as FUKM, under the CEK MAC context property.
     */
    protected byte[] FCEKMAC;

    /**
     * Output buffer for the current operation. Every Init empties it, and each Update and Final
     * extend it by the bytes the provider wrote. signFinal, encryptFinal and decryptFinal then
     * pass it to writeToOutput in one call.
     */
    protected byte[] FSpool;

    public TElGOST2001PublicKeyCrypto() {
        // Passes a null provider, so construction goes through the one-provider initialize, which
        // selects algorithm 29706 and sets the hash algorithm.
        this.initialize(null);
    }

    /**
     * Builds an invoker bound to cls, the method name and the parameter types, and passes it to
     * fpcDeepCopy with the empty invoker as the target. The result of that empty invoker's invoke
     * is returned, already cast to this class.
     */
    public static TElGOST2001PublicKeyCrypto create(Class cls) {
        final CreateDefaultInvoker invoker = new CreateDefaultInvoker();
        new CreateDefaultInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}
        ).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Reached through the default create. It ignores cls and returns a fresh instance with the
     * default algorithm.
     */
    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls) {
        return new TElGOST2001PublicKeyCrypto();
    }

    public static boolean isAlgorithmSupported(Class cls, int algorithm) {
        // Hands the runtime class on to the base-class check.
        return TElPublicKeyCrypto.isAlgorithmSupported(cls, algorithm);
    }

    @Override
    public void initialize(int algorithm, TElCustomCryptoProvider provider) {
        // super is needed here because this class's initialize(TElCustomCryptoProvider) calls back
        // into this method, so a virtual call would recurse without end.
        super.initialize(provider);
        // The check gets the runtime class rather than this class. An unsupported code throws
        // after the base initialization has already run.
        if (!isAlgorithmSupported(this.getClass(), algorithm))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

        // Each successful initialize path sets the hash algorithm to 28940, and reset does too.
        // adjustContextProps turns this code into an OID property.
        FHashAlg = 28940;
    }

    public TElGOST2001PublicKeyCrypto(int algorithm, TElCustomCryptoProvider provider) {
        // Routes through the overridable initialize, so a subclass override runs during
        // construction.
        this.initialize(algorithm, provider);
    }

    public static TElGOST2001PublicKeyCrypto create(Class cls, int algorithm, TElCustomCryptoProvider provider) {
        final CreateByAlgorithmInvoker invoker = new CreateByAlgorithmInvoker();
        new CreateByAlgorithmInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProvider.class}
        ).fpcDeepCopy(invoker);
        // The algorithm is autoboxed into the argument array that the invoker builds.
        return invoker.invoke(algorithm, provider);
    }

    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TElCustomCryptoProvider provider) {
        // The invoked target. It ignores cls and builds the instance through the matching
        // constructor.
        return new TElGOST2001PublicKeyCrypto(algorithm, provider);
    }

    public static boolean isAlgorithmSupported(Class cls, byte[] algorithmOID) {
        return TElPublicKeyCrypto.isAlgorithmSupported(cls, algorithmOID);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID) {
        // Converts the OID to an algorithm code, then applies the integer isAlgorithmSupported to
        // that code.
        return isAlgorithmSupported(cls, SBConstants.getAlgorithmByOID(algorithmOID, false));
    }

    @Override
    public void initialize(int algorithm, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        // As in the provider-only variant, super prevents a loop through
        // initialize(TElCustomCryptoProviderManager, TElCustomCryptoProvider), which calls back
        // into this method.
        super.initialize(provManager, prov);
        if (!isAlgorithmSupported(this.getClass(), algorithm))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

        // The hash algorithm is set only after the support check passes.
        FHashAlg = 28940;
    }

    public TElGOST2001PublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        this.initialize(algorithm, provManager, prov);
    }

    public static TElGOST2001PublicKeyCrypto create(Class cls, int algorithm, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        final CreateByAlgorithmWithManagerInvoker invoker = new CreateByAlgorithmWithManagerInvoker();
        new CreateByAlgorithmWithManagerInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}
        ).fpcDeepCopy(invoker);
        return invoker.invoke(algorithm, provManager, prov);
    }

    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        return new TElGOST2001PublicKeyCrypto(algorithm, provManager, prov);
    }

    @Override
    public void initialize(TElCustomCryptoProvider prov) {
        // Default-algorithm path. It redirects with 29706, so the support check and the hash setup
        // in initialize(int, provider) both run.
        initialize(29706, prov);
    }

    public TElGOST2001PublicKeyCrypto(TElCustomCryptoProvider prov) {
        // Calls initialize without this., but it still resolves to the overridable instance
        // method.
        initialize(29706, prov);
    }

    public static TElGOST2001PublicKeyCrypto create(Class cls, TElCustomCryptoProvider prov) {
        final CreateWithProviderInvoker invoker = new CreateWithProviderInvoker();
        new CreateWithProviderInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class}
        ).fpcDeepCopy(invoker);
        return invoker.invoke(prov);
    }

    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider prov) {
        return new TElGOST2001PublicKeyCrypto(prov);
    }

    @Override
    public void initialize(TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        // Manager form of the default-algorithm path, again with 29706.
        initialize(29706, provManager, prov);
    }

    public TElGOST2001PublicKeyCrypto(TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        initialize(29706, provManager, prov);
    }

    public static TElGOST2001PublicKeyCrypto create(Class cls, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        final CreateWithManagerInvoker invoker = new CreateWithManagerInvoker();
        new CreateWithManagerInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}
        ).fpcDeepCopy(invoker);
        return invoker.invoke(provManager, prov);
    }

    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        return new TElGOST2001PublicKeyCrypto(provManager, prov);
    }

    @Override
    public void initialize(byte[] algorithmOID, TElCustomCryptoProvider prov) {
        // Base setup happens before the OID check, as in the integer form.
        super.initialize(prov);
        // The OID form of isAlgorithmSupported maps the OID before checking it.
        if (!isAlgorithmSupported(this.getClass(), algorithmOID))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

        FHashAlg = 28940;
    }

    public TElGOST2001PublicKeyCrypto(byte[] algorithmOID, TElCustomCryptoProvider prov) {
        this.initialize(algorithmOID, prov);
    }

    public static TElGOST2001PublicKeyCrypto create(Class cls, byte[] algorithmOID, TElCustomCryptoProvider prov) {
        final CreateByOidInvoker invoker = new CreateByOidInvoker();
        // The byte-array class fills the OID slot of the parameter types, so the invoker can pick
        // the OID overload over the integer one.
        Class<?> classByte = byte[].class;
        new CreateByOidInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, classByte, TElCustomCryptoProvider.class}
        ).fpcDeepCopy(invoker);
        return invoker.invoke(algorithmOID, prov);
    }

    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TElCustomCryptoProvider prov) {
        return new TElGOST2001PublicKeyCrypto(algorithmOID, prov);
    }

    @Override
    public void initialize(byte[] algorithmOID, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        // Calls the base manager initialize directly, which avoids the default-algorithm override.
        super.initialize(provManager, prov);
        if (!isAlgorithmSupported(this.getClass(), algorithmOID))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

        FHashAlg = 28940;
    }

    public TElGOST2001PublicKeyCrypto(byte[] algorithmOID, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        this.initialize(algorithmOID, provManager, prov);
    }

    public static TElGOST2001PublicKeyCrypto create(Class cls, byte[] algorithmOID, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        final CreateByOidWithManagerInvoker invoker = new CreateByOidWithManagerInvoker();
        Class<?> classByte = byte[].class;
        new CreateByOidWithManagerInvoker(
                cls,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, classByte, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}
        ).fpcDeepCopy(invoker);
        return invoker.invoke(algorithmOID, provManager, prov);
    }

    public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
        return new TElGOST2001PublicKeyCrypto(algorithmOID, provManager, prov);
    }

    public static String getDescription(Class cls) {
        // Forwards the runtime class to the base-class lookup.
        return TElPublicKeyCrypto.getDescription(cls);
    }

    /**
     * Returns this class's fixed description text.
     */
    public static String getDescription__fpcvirtualclassmethod__(Class cls) {
        return "Implements GOST 34.10-2001 digital signature and key derivation operations.";
    }

    public static String getName(Class cls) {
        return TElPublicKeyCrypto.getName(cls);
    }

    /**
     * Returns this class's fixed display name.
     */
    public static String getName__fpcvirtualclassmethod__(Class cls) {
        return "GOST R 34.10-2001";
    }

    /**
     * Accepts exactly three codes: 24, 26 and 29706. Every Init passes 29706 to the provider
     * whichever of these was accepted at construction.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm) {
        return ((algorithm == 26) || ((algorithm == 24)) || (algorithm == 29706));
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void adjustContextProps(TElCPParameters Props) {
        // The base properties go in first, then this class's GOST properties.
        super.adjustContextProps(Props);
        // Always adds the hash algorithm as the OID derived from FHashAlg.
        Props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte) 0);
        // The optional values are added only when non-empty, so after reset the provider receives
        // none of the three.
        if (FUKM != null && FUKM.length > 0) {
            Props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM), FUKM, (byte) 0);
        }

        if (FEphemeralKey != null && FEphemeralKey.length > 0) {
            Props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY), FEphemeralKey, (byte) 0);
        }

        if (FCEKMAC != null && FCEKMAC.length > 0) {
            Props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC), FCEKMAC, (byte) 0);
        }
    }

    @Override
    public void decryptFinal() {

        TSBProgressFunc ProgressFunc;
        if (FWorkingThread == null) {
            ProgressFunc = new TSBProgressFunc();
        } else {
            ProgressFunc = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread) FWorkingThread, "progressHandler", new Class[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class});
        }

        byte[] buf = null;
        int bufSize = 0;
        buf = new byte[0];
        // Needs the context that decryptInit left in FContext.
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] lpvBuffer = new byte[1][];
        ArrayHelper.initElements(lpvBuffer, 0);
        lpvBuffer[0] = buf;
        int[] lpdwSize = new int[1];
        lpdwSize[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.decryptFinal(FContext, lpvBuffer, 0, lpdwSize, null, new TSBProgressFunc(), null);
        // lpdwSize now holds the size the provider reports for the final output.
        bufSize = (int) lpdwSize[0];
        // A null spool counts as length 0, so new output then starts at offset 0.
        int spoolLength = FSpool != null ? FSpool.length : 0;
        // Grows FSpool by the reported size. For example, 40 spooled bytes and a reported 32 give
        // a 72-byte buffer, and the final output is written from offset 40.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext context = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        // The second pass writes after the bytes already spooled. spoolSize goes in as the free
        // room, and its returned value is then used as the count of bytes written.
        provider.decryptFinal(context, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        // The provider returns the buffer through the one-element holder, so FSpool is reread from
        // it.
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];
        // Trims the spool to the bytes actually produced. Continuing the example, 20 written bytes
        // leave 60.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        // Writes the whole spool, including all decryptUpdate output, in one call. Nothing reaches
        // the output during the Updates.
        writeToOutput(FSpool, 0, spoolLength + bufSize);
        TElCustomCryptoProvider releaseProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
        contexts[0] = FContext;
        // The context goes in a one-element array, and FContext takes whatever the release leaves
        // in it.
        releaseProvider.releaseCryptoContext(contexts);
        FContext = contexts[0];
    }

    @Override
    public void decryptInit() {
        // Decryption accepts only GOST key material.
        if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");


        // Decryption requires the secret part of the key.
        if ((!FKeyMaterial.getSecretKey()))
            throw new EElPublicKeyCryptoError("Bad key material");


        // Starts a fresh spool so output from an earlier operation is not carried over.
        FSpool = new byte[0];
        // The parameter set lives only for provider selection and context creation.
        TElCPParameters props = new TElCPParameters();
        try {
            adjustContextProps(props);
            // The provider is chosen from the populated parameters, the decrypt operation and
            // algorithm 29706.
            TElCustomCryptoProvider cryptoProvider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29706, props);
            // The returned context is kept for decryptUpdate and decryptFinal.
            FContext = cryptoProvider.decryptInit(29706, 0, FKeyMaterial.FCryptoKey, props, new TSBProgressFunc(), null);
        } finally {
            // freeAndNil takes the reference in a one-element array, and props is reread from it.
            // The finally block runs even when selection or init throws.
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElCPParameters) propsRef[0];
        }
    }

    @Override
    public void decryptUpdate(byte[] buf, int offset, int len) {
        int bufSize = 0;
        byte[] buffer = new byte[0];
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] sizeBuffer = new byte[1][];
        ArrayHelper.initElements(sizeBuffer, 0);
        sizeBuffer[0] = buffer;
        int[] sizeOut = new int[1];
        sizeOut[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.decryptUpdate(context, buf, offset, len, sizeBuffer, 0, sizeOut, null, new TSBProgressFunc(), null);
        bufSize = (int) sizeOut[0];
        int spoolLength = FSpool != null ? FSpool.length : 0;
        // Grows FSpool to the old length plus the reported size.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext spoolContext = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        // Writes this chunk's output after the earlier spooled bytes.
        provider.decryptUpdate(spoolContext, buf, offset, len, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];
        // Trims to the bytes actually written, so the next call appends after exactly that many.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
    }

    @Override
    public void encryptFinal() {
        TSBProgressFunc ProgressFunc;
        if (FWorkingThread == null) {
            ProgressFunc = new TSBProgressFunc();
        } else {
            ProgressFunc = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread) FWorkingThread, "progressHandler", new Class[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class});
        }

        byte[] buf = null;
        int bufSize = 0;
        buf = new byte[0];
        // Needs the context from encryptInit.
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] lpvBuffer = new byte[1][];
        ArrayHelper.initElements(lpvBuffer, 0);
        lpvBuffer[0] = buf;
        int[] lpdwSize = new int[1];
        lpdwSize[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.encryptFinal(FContext, lpvBuffer, 0, lpdwSize, null, new TSBProgressFunc(), null);
        bufSize = (int) lpdwSize[0];
        int spoolLength = FSpool != null ? FSpool.length : 0;
        // The spool grows by the size reported for the last block.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);

        TElCustomCryptoContext context = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        // The final encryption output is written at the end of the spool.
        provider.encryptFinal(context, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        // Writes everything spooled since encryptInit in one call.
        writeToOutput(FSpool, 0, spoolLength + bufSize);
        // Must run before the release below. saveContextProps reads FUKM, FEphemeralKey and
        // FCEKMAC from FContext, and the release replaces FContext.
        saveContextProps();
        TElCustomCryptoProvider releaseProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
        contexts[0] = FContext;
        releaseProvider.releaseCryptoContext(contexts);
        FContext = contexts[0];
    }

    @Override
    public void encryptInit() {
        // Encryption also accepts only GOST key material.
        if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");


        // Encryption, too, requires the secret part of the key.
        if ((!FKeyMaterial.getSecretKey()))
            throw new EElPublicKeyCryptoError("Bad key material");


        FSpool = new byte[0];
        TElCPParameters props = new TElCPParameters();
        try {
            // Any values set earlier through setUKM, setEphemeralKey or setCEKMAC reach the
            // provider here.
            adjustContextProps(props);
            TElCustomCryptoProvider cryptoProvider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29706, props);
            // Requests algorithm 29706 whichever algorithm the instance was created with.
            FContext = cryptoProvider.encryptInit(29706, 0, FKeyMaterial.FCryptoKey, props, new TSBProgressFunc(), null);
        } finally {
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElCPParameters) propsRef[0];
        }
    }

    @Override
    public void encryptUpdate(byte[] buf, int offset, int len) {
        int bufSize = 0;
        byte[] buffer = new byte[0];
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] sizeBuffer = new byte[1][];
        ArrayHelper.initElements(sizeBuffer, 0);
        sizeBuffer[0] = buffer;
        int[] sizeOut = new int[1];
        sizeOut[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.encryptUpdate(context, buf, offset, len, sizeBuffer, 0, sizeOut, null, new TSBProgressFunc(), null);
        bufSize = (int) sizeOut[0];
        int spoolLength = FSpool != null ? FSpool.length : 0;
        // Grows FSpool by the size reported for this chunk.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext spoolContext = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        provider.encryptUpdate(spoolContext, buf, offset, len, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];
        // Leaves FSpool exactly as long as the output spooled so far.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
    }

    @Override
    public int estimateOutputSize(byte[] input, int offset, int len, TSBPublicKeyOperation operation) {
        if (!(getKeyMaterial() instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");


        switch (operation.fpcOrdinal()) {
            case 3:
                return 64;
            case 4:
                return 0;
            case 0:
            case 1:
                return 32;
            default:
                throw new EElPublicKeyCryptoError("Unsupported operation");
        }

    }

    public byte[] getCEKMAC() {
        // Returns the stored array itself, so changes the caller makes to it change this object's
        // state.
        return FCEKMAC;
    }

    public byte[] getEphemeralKey() {
        return FEphemeralKey;
    }

    @Override
    public boolean getSupportsEncryption() {
        // Always true. Key-material checks happen in the Init methods instead.
        return true;
    }

    @Override
    public boolean getSupportsSigning() {
        return true;
    }

    public byte[] getUKM() {
        return FUKM;
    }

    @Override
    public void reset() {
        // Restores the defaults: input treated as a hash, binary encoding for both input and
        // output, and hash algorithm 28940.
        FInputIsHash = true;
        FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FOutputEncoding = FInputEncoding;
        FHashAlg = 28940;
        // Uses empty arrays rather than null, which adjustContextProps skips in the same way.
        FUKM = new byte[0];
        FEphemeralKey = new byte[0];
        FCEKMAC = new byte[0];
    }

    @Override
    public void saveContextProps() {
        // Requires a live FContext, so it has to be called before the context is released.
        super.saveContextProps();
        // The value read from the context replaces whatever was set before encryption.
        FUKM = SBBufferUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST3410_UKM), null));
        FEphemeralKey = SBBufferUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY), null));
        FCEKMAC = SBBufferUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC), null));
    }

    public final void setCEKMAC(byte[] value) {
        // Stores value through SBBufferUtils.cloneArray. The next Init's adjustContextProps sends
        // it to the provider, so set it before that Init.
        FCEKMAC = SBBufferUtils.cloneArray(value);
    }

    public final void setEphemeralKey(byte[] value) {
        FEphemeralKey = SBBufferUtils.cloneArray(value);
    }

    @Override
    public void setKeyMaterial(TElPublicKeyMaterial material) {
        // While FBusy is set the call returns at once, with no type check and no change of key.
        if (FBusy)
            return;

        // A null material also fails this test and throws.
        if (!(material instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");

        FKeyMaterial = material;
    }

    public final void setUKM(byte[] value) {
        FUKM = SBBufferUtils.cloneArray(value);
    }

    @Override
    public void signFinal() {
        byte[] buf = null;
        int bufSize = 0;
        buf = new byte[0];
        // Needs the context from signInit.
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] lpvBuffer = new byte[1][];
        ArrayHelper.initElements(lpvBuffer, 0);
        lpvBuffer[0] = buf;
        int[] lpdwSize = new int[1];
        lpdwSize[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.signFinal(FContext, lpvBuffer, 0, lpdwSize, null, new TSBProgressFunc(), null);
        bufSize = (int) lpdwSize[0];

        int spoolLength = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext context = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        provider.signFinal(context, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];

        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        // Writes the trimmed spool's own length, which after the resize equals spoolLength plus
        // bufSize.
        writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);

        TElCustomCryptoProvider releaseProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
        contexts[0] = FContext;
        releaseProvider.releaseCryptoContext(contexts);
        // FContext is reread from the holder after the release.
        FContext = contexts[0];
    }

    @Override
    public void signInit(boolean detached) {
        TSBPublicKeyOperation operation = TSBPublicKeyOperation.pkoEncrypt;
        // Unlike encryptInit and decryptInit, only null is rejected here, not a key of the wrong
        // type.
        if (FKeyMaterial == null)
            throw new EElPublicKeyCryptoError("Bad key material");


        // Signing requires the secret part of the key.
        if ((!FKeyMaterial.getSecretKey()))
            throw new EElPublicKeyCryptoError("Bad key material");


        FSpool = new byte[0];
        TElCPParameters props = new TElCPParameters();
        try {
            adjustContextProps(props);
            TElCustomCryptoProvider cryptoProvider = getSuitableCryptoProvider(!detached ? TSBPublicKeyOperation.pkoSign : TSBPublicKeyOperation.pkoSignDetached, 29706, props);
            // The provider gets the key's FCryptoKey, the detached flag and the filled parameters.
            FContext = cryptoProvider.signInit(29706, FKeyMaterial.FCryptoKey, detached, props, new TSBProgressFunc(), null);
        } finally {
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElCPParameters) propsRef[0];
        }
    }

    @Override
    public void signUpdate(byte[] buf, int offset, int len) {
        int bufSize = 0;
        byte[] buffer = new byte[0];
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] sizeBuffer = new byte[1][];
        ArrayHelper.initElements(sizeBuffer, 0);
        sizeBuffer[0] = buffer;
        int[] sizeOut = new int[1];
        sizeOut[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.signUpdate(context, buf, offset, len, sizeBuffer, 0, sizeOut, null, new TSBProgressFunc(), null);
        bufSize = (int) sizeOut[0];

        int spoolLength = FSpool != null ? FSpool.length : 0;
        // Appends room for the reported output after the existing spool.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext spoolContext = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        provider.signUpdate(spoolContext, buf, offset, len, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];

        // Trims the spool to what the provider actually wrote.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
    }

    @Override
    public TSBPublicKeyVerificationResult verifyFinal() {

        byte[] buf = null;
        int bufSize = 0;
        // This default is always replaced by the switch below.
        TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
        buf = new byte[0];
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] lpvBuffer = new byte[1][];
        ArrayHelper.initElements(lpvBuffer, 0);
        lpvBuffer[0] = buf;
        int[] lpdwSize = new int[1];
        lpdwSize[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.verifyFinal(FContext, lpvBuffer, 0, lpdwSize, null, new TSBProgressFunc(), null);
        bufSize = (int) lpdwSize[0];

        int spoolLength = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext context = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        // Only the second call's return value is used as the verification status.
        int status = provider.verifyFinal(context, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];

        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);

        // Status 0, 1 and 2 map to success, invalid signature and key not found. Any other code
        // maps to a failure result.
        switch (status) {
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

        }

        // The release runs on every status path before the result is returned.
        TElCustomCryptoProvider releaseProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[1];
        contexts[0] = FContext;
        releaseProvider.releaseCryptoContext(contexts);
        FContext = contexts[0];
        return result;
    }

    @Override
    public void verifyInit(boolean detached, byte[] codedHashAlg, int codedHashAlgSize, int outSize) {

        TSBPublicKeyOperation operation = TSBPublicKeyOperation.pkoEncrypt;
        if (FKeyMaterial == null)
            throw new EElPublicKeyCryptoError("Bad key material");


        // Verification needs only the public part of the key.
        if ((!FKeyMaterial.getPublicKey()))
            throw new EElPublicKeyCryptoError("Bad key material");


        FSpool = new byte[0];
        TElCPParameters props = new TElCPParameters();
        try {
            adjustContextProps(props);
            // detached selects pkoVerifyDetached instead of pkoVerify when choosing the provider.
            TElCustomCryptoProvider cryptoProvider = getSuitableCryptoProvider(!detached ? TSBPublicKeyOperation.pkoVerify : TSBPublicKeyOperation.pkoVerifyDetached, 29706, props);
            FContext = cryptoProvider.verifyInit(29706, FKeyMaterial.FCryptoKey, codedHashAlg, codedHashAlgSize, outSize, props, new TSBProgressFunc(), null);
        } finally {
            Object[] propsRef = {props};
            SBUtils.freeAndNil(propsRef);
            props = (TElCPParameters) propsRef[0];
        }
    }

    @Override
    public void verifyUpdate(byte[] buf, int offset, int len) {
        int bufSize = 0;
        byte[] buffer = new byte[0];
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        TElCustomCryptoContext context = FContext;
        byte[][] sizeBuffer = new byte[1][];
        ArrayHelper.initElements(sizeBuffer, 0);
        sizeBuffer[0] = buffer;
        int[] sizeOut = new int[1];
        sizeOut[0] = bufSize;
        // first pass with an empty buffer; the returned size is used to grow FSpool
        provider.verifyUpdate(context, buf, offset, len, sizeBuffer, 0, sizeOut, null, new TSBProgressFunc(), null);
        bufSize = (int) sizeOut[0];

        int spoolLength = FSpool != null ? FSpool.length : 0;
        // Makes room after the existing spool for the size this chunk reports.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
        TElCustomCryptoContext spoolContext = FContext;
        byte[][] spoolBuffer = new byte[1][];
        ArrayHelper.initElements(spoolBuffer, 0);
        spoolBuffer[0] = FSpool;
        int[] spoolSize = new int[1];
        spoolSize[0] = bufSize;
        provider.verifyUpdate(spoolContext, buf, offset, len, spoolBuffer, spoolLength, spoolSize, null, new TSBProgressFunc(), null);
        FSpool = spoolBuffer[0];
        bufSize = (int) spoolSize[0];

        // Cuts FSpool back to the bytes the provider really produced.
        FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolLength + bufSize], false, true);
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker for the algorithm-and-provider create. In
     * create, the no-argument constructor makes the empty fpcDeepCopy target, and the
     * three-argument constructor binds the class, method name and parameter types.
     */
    public static final class CreateByAlgorithmInvoker extends VirtualClassMethodInvoker {
        public CreateByAlgorithmInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateByAlgorithmInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateByAlgorithmInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke(int algorithm, TElCustomCryptoProvider provider) {
            // The int is autoboxed to Integer to match the Integer.TYPE slot in the parameter
            // types create supplies.
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm, provider});
        }
    }

    /**
     * Invoker for the create that takes an algorithm code, a provider manager and a provider.
     */
    public static final class CreateByAlgorithmWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateByAlgorithmWithManagerInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateByAlgorithmWithManagerInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateByAlgorithmWithManagerInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke(int algorithm, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
            // Arguments go in the same order as the parameter types after the leading Class.
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm, provManager, prov});
        }
    }

    /**
     * Invoker for the create that takes an OID and a provider.
     */
    public static final class CreateByOidInvoker extends VirtualClassMethodInvoker {
        public CreateByOidInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateByOidInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateByOidInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke(byte[] algorithmOID, TElCustomCryptoProvider prov) {
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{algorithmOID, prov});
        }
    }

    /**
     * Invoker for the OID, manager and provider create.
     */
    public static final class CreateByOidWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateByOidWithManagerInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateByOidWithManagerInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateByOidWithManagerInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke(byte[] algorithmOID, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{algorithmOID, provManager, prov});
        }
    }

    /**
     * Invoker for the parameterless create, whose only declared parameter type is the Class.
     */
    public static final class CreateDefaultInvoker extends VirtualClassMethodInvoker {
        public CreateDefaultInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateDefaultInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateDefaultInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke() {
            // Supplies an empty argument array, since the bound overload needs nothing beyond the
            // class.
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Invoker for the create that takes a provider manager and a provider with the default
     * algorithm.
     */
    public static final class CreateWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateWithManagerInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateWithManagerInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateWithManagerInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke(TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider prov) {
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{provManager, prov});
        }
    }

    /**
     * Invoker for the create that takes only a provider, with the default algorithm.
     */
    public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker {
        public CreateWithProviderInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateWithProviderInvoker(Object base, String methodName, Class<?>[] paramTypes) {
            super(base, methodName, paramTypes);
        }

        public CreateWithProviderInvoker() {
        }

        public final TElGOST2001PublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
            return (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{provider});
        }
    }

    static {
        // Runs fpc_init_typed_consts_helper once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
