/*
 * Drives an RSA operation through a crypto provider in init, update and final steps for
 * encryption, decryption, signing and verification. An instance's scheme (PKCS1, PSS or OAEP) and
 * its signing and encryption flags come from an OID or an algorithm number given at
 * initialization. Scheme settings such as salt size, MGF, trailer field and label live in fields.
 * Setters push them into a live context, and getters read them back when no operation is busy.
 * Each init call turns the fields into a property list with adjustContextProps, picks a provider
 * and stores the context in FContext, which the update and final calls then use. Update calls
 * collect provider output in FSpool, and encrypt, decrypt and sign finals write that output out
 * and release the context. The static create overloads look up the matching
 * create__fpcvirtualclassmethod__ method through typed invoker classes, and that method runs the
 * matching constructor.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The constructors route through overridable initialize overloads. A subclass that overrides
 * initialize therefore takes part in construction too.
 */
public class TElRSAPublicKeyCrypto extends TElPublicKeyCrypto
{
    /**
     * Builds a CreateDefault invoker bound to the method named create__fpcvirtualclassmethod__
     * that takes one Class argument, looked up through clazz. It then calls that method, and the
     * invoker casts the result to this type.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz)
    {
        CreateDefault invoker = new CreateDefault();
        // The invoker built with clazz is deep-copied into the empty invoker declared above, and
        // invoke then runs on that copy.
        new CreateDefault(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }
    /**
     * Ignores clazz and returns an instance built by the no-argument constructor, which sets it up
     * for the plain RSA encryption OID.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz)
    {
        return new TElRSAPublicKeyCrypto();
    }

    /**
     * Hands the check to the base class's static dispatch together with the given class.
     */
    public static boolean isAlgorithmSupported(Class clazz, int algorithm)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(clazz, algorithm);
    }

    /**
     * Accepts numeric ids in four closed ranges plus one single value. For example 10 is accepted
     * (7..12), 5 is rejected (between 3 and 7), and 29697 is accepted. 29697 is also the algorithm
     * id that every init method in this class passes to the provider.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class clazz, int algorithm)
    {
        return (algorithm >= 0 && algorithm <= 3) ||
                (algorithm >= 7 && algorithm <= 12) ||
                (algorithm >= 48 && algorithm <= 51) ||
                (algorithm >= 62 && algorithm <= 69) ||
                (algorithm == 29697);
    }

    /**
     * Hands the OID check to the base class's static dispatch together with the given class.
     */
    public static boolean isAlgorithmSupported(Class clazz, byte[] OID)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(clazz, OID);
    }

    /**
     * Compares the OID byte by byte against each listed constant and stops at the first match. The
     * PSS and OAEP OIDs are accepted here, and initialize maps them to their own schemes rather
     * than to PKCS1.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class clazz, byte[] OID)
    {
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD2_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD5_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA224_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA256_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA384_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA512_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAPSS) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAOAEP) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160);
    }

    /**
     * Selects the padding scheme. adjustContextProps, estimateOutputSize and setCryptoType branch
     * on its ordinal.
     */
    protected TSBRSAPublicKeyCryptoType FCryptoType;
    /**
     * Holds the label text. Only setStrLabel sends it to a context that already exists, and
     * getStrLabel refreshes it from the context when idle.
     */
    protected String FStrLabel;
    /**
     * Sent to the provider as the hash function OID property. Every initialize path and reset set
     * it back to an empty array.
     */
    protected byte[] FHashFuncOID;
    /**
     * The OID the instance was set up with. It is taken from the argument or looked up from an
     * algorithm number.
     */
    protected byte[] FOID;
    /**
     * Checked by encryptInit and decryptInit before any context is created.
     */
    protected boolean FSupportsEncryption;
    /**
     * Checked by signInit and verifyInit before any context is created.
     */
    protected boolean FSupportsSigning;
    /**
     * reset sets it to true. It goes into every init's property list as a boolean buffer.
     */
    protected boolean FUseAlgorithmPrefix;
    /**
     * Collects provider output for the current operation. Each init empties it, each update
     * appends to it, and encrypt, decrypt and sign finals write all of it out.
     */
    protected byte[] FSpool;
    /**
     * Zero means not set. adjustContextProps adds the salt property only when this is nonzero and
     * the scheme is PSS.
     */
    protected int FSaltSize;
    /**
     * An algorithm number, turned into an OID when sent to the provider. Zero means not set and
     * leaves the property out of the PSS property list.
     */
    protected int FMGFAlgorithm;
    /**
     * Zero means not set. A nonzero value is sent as an integer buffer only for the PSS scheme.
     */
    protected int FTrailerField;

    static
    {
        // Calls a helper whose body is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * initialize(null) ends in initialize(RSA encryption OID, null, null), so a default instance
     * uses PKCS1 and may both sign and encrypt.
     */
    public TElRSAPublicKeyCrypto()
    {
        super();

        initialize(null);
    }
    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Adds this class's properties after the base class's own, on the same list.
     */
    @Override
    public void adjustContextProps(TElCPParameters ctxprops)
    {
        // Base properties go in first, so the RSA entries come after them in the list.
        super.adjustContextProps(ctxprops);

        // The prefix flag and the hash function OID are added for every scheme, including an empty
        // OID when none was set.
        ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix), (byte) 0);
        ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), FHashFuncOID, (byte) 0);

        // Ordinal 3 sends only this fixed hash algorithm OID and adds no scheme property at all.
        if (FCryptoType.fpcOrdinal() == 3) { // SSL3-style hashing
            ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TByteArrayConst.assign_2(SBConstants.SB_OID_SSL3), (byte) 0);
        } else {
            // The hash algorithm OID comes from FHashAlg, which the initialize overloads and
            // loadParameters set.
            ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte) 0);

            // The scheme constant goes with the crypto type. For example, a PSS instance with salt
            // size 32 and zero trailer and MGF gets the PSS scheme plus a salt size property only.
            if (FCryptoType.fpcOrdinal() == TSBRSAPublicKeyCryptoType.rsapktOAEP.fpcOrdinal())
                ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP), (byte) 0);
            else if (FCryptoType.fpcOrdinal() == TSBRSAPublicKeyCryptoType.rsapktPKCS1.fpcOrdinal())
                ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1), (byte) 0);
            else if (FCryptoType.fpcOrdinal() == TSBRSAPublicKeyCryptoType.rsapktPSS.fpcOrdinal())
            {
                // The three optional PSS values below are each added only when nonzero. Otherwise
                // the provider's own value is used.
                ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBPublicKeyCrypto.SB_ALGSCHEME_PSS), (byte) 0);

                if (FSaltSize != 0)
                    ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize), (byte) 0);
                if (FTrailerField != 0)
                    ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(FTrailerField), (byte) 0);
                if (FMGFAlgorithm != 0)
                    ctxprops.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm), (byte) 0);
            }
        }
    }

    /**
     * Uses the same two-pass call as the update methods to fetch the last output. It then writes
     * the whole spool, including bytes collected by earlier decryptUpdate calls, and releases the
     * context. decryptInit has to run again before the next decryption.
     */
    @Override
    public void decryptFinal()
    {
        TSBProgressFunc pf = new TSBProgressFunc();
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;

        if (FWorkingThread == null)
            new TSBProgressFunc().fpcDeepCopy(pf);
        else
            new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class}).fpcDeepCopy(pf);

        // FContext must have been set by decryptInit, or this call fails.
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();

        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // Passing an empty buffer at offset 0 asks only for the size. The provider puts the byte
        // count it needs into writtenRef[0].
        prov.decryptFinal(FContext, outbufRef, 0, writtenRef, null, new TSBProgressFunc(), null);

        // The provider's required size becomes the amount to make room for.
        toread = writtenRef[0];

        // The current spool length is the offset where the provider will append. A null spool
        // counts as length 0.
        written = (FSpool != null ? FSpool.length : 0);
        // Makes the spool the existing length plus the reported size. For example, 0 bytes already
        // held and 256 reported gives 256.
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);

        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // Second pass: the provider writes into the spool starting at the offset written and
        // reports in toreadRef the count it actually produced.
        prov.decryptFinal(FContext, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        // The provider may replace the array in the slot, so the field is read back from it.
        FSpool = spoolRef[0];
        // For example, 0 + 245 gives 245 bytes of real output in a 256-byte spool.
        written += toreadRef[0];

        // Trims the spool to the bytes actually produced, so the unused space from the size
        // estimate is never written out.
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);
        writeToOutput(FSpool, 0, written);
        // The context goes in through a one-element array so the provider can replace or clear the
        // reference, and FContext is then read back from it.
        TElCustomCryptoContext[] contextRef = {FContext};
        FContext.getCryptoProvider().releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    }

    /**
     * Runs three checks in order, each throwing the same error type: the instance must allow
     * encryption, the key material must be RSA, and that key must hold a secret part.
     */
    @Override
    public void decryptInit()
    {
        if (!FSupportsEncryption)
            throw new EElPublicKeyCryptoError("Unsupported operation");
        if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        if (!FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");

        // Empties the spool so output left from an earlier operation is not written again.
        FSpool = new byte[0];
        TElCPParameters ctxprops = new TElCPParameters();
        try
        {
            adjustContextProps(ctxprops);
            // Picks a provider able to decrypt with algorithm 29697 under these properties and
            // opens the context with the key's crypto key. The properties are built first so they
            // affect both the choice and the context.
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29697, ctxprops).decryptInit(29697, 0, FKeyMaterial.FCryptoKey, ctxprops, new TSBProgressFunc(), null);
        }
        finally
        {
            // Frees the property list through a reference slot inside finally, so it is released
            // even when provider lookup or init throws.
            Object[] ctxpropsRef = {ctxprops};
            SBUtils.freeAndNil(ctxpropsRef);
            ctxprops = (TElCPParameters) ctxpropsRef[0];
        }
    }

    /**
     * Unwraps an encrypted key with this instance's key material. The algorithm OID passed along
     * is derived from the crypto key's own algorithm. The result comes back as symmetric key
     * material without going through FContext or the spool.
     */
    @Override
    public TElKeyMaterial decryptKey(byte[] encrypted_key, int encrypted_key_offset, int encrypted_key_size, byte[] oaep_param, byte[] alg_scheme)
    {
        TElSymmetricKeyMaterial result = null;
        TElCustomCryptoKey cask = null;

        // getSuitableCryptoProvider gets null properties here, unlike the init methods, so
        // adjustContextProps settings do not take part.
        cask = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecryptKey, 29697, null).decryptKey(encrypted_key, encrypted_key_offset, encrypted_key_size, oaep_param, alg_scheme, getKeyMaterial().FCryptoKey, SBConstants.getOIDByAlgorithm(getKeyMaterial().FCryptoKey.getAlgorithm()), SBUtils.emptyArray(), null, new TSBProgressFunc(), null);
        // only algorithm classes 1 and 2 are accepted
        if ((cask.getCryptoProvider().getAlgorithmClass(cask.getAlgorithm()) - 1 ^ 0x80000000) >= -2147483646) {
            // The key the provider returned is released before throwing, so a rejected key does
            // not stay allocated.
            cask.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{cask});
            throw new EElPublicKeyCryptoError("Unsupported key material");
        }

        // Wraps the provider key as symmetric key material with a null second argument.
        result = new TElSymmetricKeyMaterial(cask, null);

        return result;
    }

    /**
     * Feeds one chunk to the provider and appends any output to the spool without writing it out.
     * decryptFinal later writes the whole spool at once.
     */
    @Override
    public void decryptUpdate(byte[] inbuf, int inoffset, int inbufSize)
    {
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;
        TElCustomCryptoProvider prov = null;

        prov = FContext.getCryptoProvider();
        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // Size query: an empty buffer at offset 0 makes the provider report the number of bytes it
        // would produce for this input.
        prov.decryptUpdate(FContext, inbuf, inoffset, inbufSize, outbufRef, 0, writtenRef, null, new TSBProgressFunc(), null);
        toread = writtenRef[0];
        // Output is appended after whatever earlier updates left in the spool.
        written = (FSpool != null? FSpool.length : 0);

        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);

        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // The same input range is passed again, now with room in the spool, so the provider writes
        // for real at the offset written.
        prov.decryptUpdate(FContext, inbuf, inoffset, inbufSize, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        written += toreadRef[0];

        // Trims the spool to the real length. The next update's offset then starts right after the
        // real output, not after the unused reserved space.
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);
    }

    /**
     * Same two-pass fetch as decryptFinal. It writes the whole spool, including output from
     * earlier encryptUpdate calls, and then releases the context.
     */
    @Override
    public void encryptFinal()
    {
        TSBProgressFunc pf = new TSBProgressFunc();
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;
        TElCustomCryptoProvider prov = null;

        if (FWorkingThread == null)
            new TSBProgressFunc().fpcDeepCopy(pf);
        else
            new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class}).fpcDeepCopy(pf);
        
        prov = FContext.getCryptoProvider();
        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // outbuf.length is 0 here, so this is the same size-only query that decryptFinal makes
        // with a literal 0 offset.
        prov.encryptFinal(FContext, outbufRef, outbuf.length, writtenRef, null, new TSBProgressFunc(), null);
        toread = writtenRef[0];
        written = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);

        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // Writes the final bytes at the end of what the update calls collected.
        prov.encryptFinal(FContext, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        written += toreadRef[0];
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);
        // The output sink receives everything from offset 0 up to the trimmed length.
        writeToOutput(FSpool, 0, written);
        TElCustomCryptoContext[] contextRef = {FContext};
        FContext.getCryptoProvider().releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    }

    /**
     * Unlike decryptInit, this checks the key type first and does not require a secret key part,
     * since encryption needs only the public part.
     */
    @Override
    public void encryptInit()
    {
        if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        if (!FSupportsEncryption)
            throw new EElPublicKeyCryptoError("Unsupported operation");

        FSpool = new byte[0];
        TElCPParameters ctxprops = new TElCPParameters();
        try
        {
            adjustContextProps(ctxprops);
            // Opens an encryption context with algorithm 29697 on the provider chosen for that
            // operation under the built properties.
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29697, ctxprops).encryptInit(29697, 0, FKeyMaterial.FCryptoKey, ctxprops, new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] ctxpropsRef = {ctxprops};
            SBUtils.freeAndNil(ctxpropsRef);
            ctxprops = (TElCPParameters) ctxpropsRef[0];
        }
    }

    /**
     * Appends provider output for this chunk to the spool, using the same size-query-then-write
     * steps as decryptUpdate.
     */
    @Override
    public void encryptUpdate(byte[] inbuf, int inoffset, int inbufSize)
    {
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;
        TElCustomCryptoProvider prov = null;

        prov = FContext.getCryptoProvider();
        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // The size query passes outbuf.length, which is 0, so the provider only fills in
        // writtenRef.
        prov.encryptUpdate(FContext, inbuf, inoffset, inbufSize, outbufRef, outbuf.length, writtenRef, null, new TSBProgressFunc(), null);

        toread = writtenRef[0];
        written = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);
        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // Writes at the current spool end. toreadRef[0] is replaced with the count actually
        // written.
        prov.encryptUpdate(FContext, inbuf, inoffset, inbufSize, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        written += toreadRef[0];
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);
    }

    /**
     * Checks the scheme and the input length, then returns the key's byte length as the output
     * size for every operation that passes the checks.
     */
    @Override
    public int estimateOutputSize(byte[] input, int inoffset, int inbufSize, TSBPublicKeyOperation operation)
    {
        int result = 0;

        switch (operation.fpcOrdinal())
        {
            // Operation ordinals 2 and 4 throw below for the PKCS1 and PSS schemes. OAEP and
            // ordinal 3 fall through to the other checks.
            case 2:
            case 4:
                if ((this.getCryptoType().fpcOrdinal() == TSBRSAPublicKeyCryptoType.rsapktPKCS1.fpcOrdinal())
                        || (this.getCryptoType().fpcOrdinal() == TSBRSAPublicKeyCryptoType.rsapktPSS.fpcOrdinal()))
                    throw new EElPublicKeyCryptoError("Only detached signatures are supported");
                break;
        }

        if (!(this.getKeyMaterial() instanceof TElRSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        // For operation ordinals 0 and 1, the input may be at most the key size in whole bytes. A
        // 2048-bit key allows 256 bytes and a 2047-bit key allows 255.
        if ((operation.fpcOrdinal() < 2) &&
                (this.getKeyMaterial().getBits() >>> 3 < inbufSize))
            throw new EElPublicKeyCryptoError("Input is too long");

        // For operation ordinal 2 with hashed input, 11 more bytes are kept free. For example, a
        // 2048-bit key accepts hashes of up to 245 bytes.
        if ((operation.fpcOrdinal() == 2) &&
                (getInputIsHash()) &&
                ((this.getKeyMaterial().getBits() >>> 3) - 11 < inbufSize))
            throw new EElPublicKeyCryptoError("Input is too long");

        // Rounds the bit count up to whole bytes: 2048 bits gives 256 and 2047 bits also gives
        // 256, unlike the rounded-down checks above.
        result = this.getKeyMaterial().getBits() + 7 >>> 3;

        return result;
    }

    public TSBRSAPublicKeyCryptoType getCryptoType()
    {
        // The PKCS1 default is overwritten at once, so the field's value is what is returned.
        TSBRSAPublicKeyCryptoType _resul = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
        _resul = FCryptoType;
        return _resul;
    }

    /**
     * Returns the field itself, which every initialize path sets to an empty array unless
     * setHashFuncOID is called.
     */
    public byte[] getHashFuncOID()
    {
        return FHashFuncOID;
    }

    /**
     * When idle with a live context, reads the MGF OID from the context, turns it into an
     * algorithm number, stores it in the field and returns it. Otherwise it returns the value set
     * last. A getter call can therefore change FMGFAlgorithm.
     */
    public final int getMGFAlgorithm()
    {
        int _resul = 0;
        _resul = FMGFAlgorithm;
        if (!FBusy && (FContext != null))
        {
            _resul = SBConstants.getAlgorithmByOID(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), null), false);
            FMGFAlgorithm = _resul;
        }
        return _resul;
    }

    /**
     * Same read-through as getMGFAlgorithm. The context's salt size buffer is parsed as an integer
     * with 0 as the fallback and stored back into FSaltSize.
     */
    public final int getSaltSize()
    {
        int _resul = 0;
        _resul = FSaltSize;

        if (!FBusy && (FContext != null))
        {
            _resul = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SALT_SIZE), null), 0 );
            FSaltSize = _resul;
        }
        return _resul;
    }

    /**
     * When idle with a context, the label comes from the context's byte property turned into a
     * string, and it replaces FStrLabel.
     */
    public final String getStrLabel()
    {
        String _resul = null;
        _resul = FStrLabel;
        if (!FBusy && (FContext != null))
        {
            _resul = SBUtils.stringOfBytes(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_STR_LABEL), null));
            FStrLabel = _resul;
        }
        return _resul;
    }

    @Override
    public boolean getSupportsEncryption()
    {
        boolean _resul = false;
        _resul = FSupportsEncryption;
        return _resul;
    }

    @Override
    public boolean getSupportsSigning()
    {
        boolean _resul = false;
        _resul = FSupportsSigning;
        return _resul;
    }

    /**
     * When idle with a context, the trailer field is parsed from the context's integer buffer with
     * 0 as the fallback. The result is cached in FTrailerField and returned.
     */
    public final int getTrailerField()
    {
        int _resul = 0;

        _resul = FTrailerField;
        if (!FBusy && (FContext != null))
        {
            _resul = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), null), 0 );
            FTrailerField = _resul;
        }
        return _resul;
    }

    public boolean getUseAlgorithmPrefix()
    {
        boolean _resul = false;
        _resul = FUseAlgorithmPrefix;
        return _resul;
    }

    /**
     * Same as the default constructor except that the given provider is passed to initialize.
     */
    public TElRSAPublicKeyCrypto(TElCustomCryptoProvider provider)
    {
        super();

        initialize(provider);
    }

    /**
     * Finds the create__fpcvirtualclassmethod__ method that takes a Class and a provider through
     * clazz, then runs it with the provider.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz, TElCustomCryptoProvider provider)
    {
        CreateFromProvider invoker = new CreateFromProvider();
        new CreateFromProvider(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(provider);
    }
    /**
     * Ignores clazz and builds the instance through the provider constructor.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, TElCustomCryptoProvider provider)
    {
        return new TElRSAPublicKeyCrypto(provider);
    }
    /**
     * Defaults to the plain RSA encryption OID, which selects PKCS1 with both capabilities. The
     * OID-based initialize then runs with no manager.
     */
    @Override
    public void initialize(TElCustomCryptoProvider provider)
    {
        initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), provider);

        FHashFuncOID = SBUtils.emptyArray();
    }
    
    /**
     * Passes both the manager and the provider on to initialize with the default RSA encryption
     * OID.
     */
    public TElRSAPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super();
        
        initialize(manager, provider);
    }
    
    /**
     * The parameter classes given here must match the target method's signature, since the lookup
     * is by name and parameter types.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        CreateFromManagerProvider invoker = new CreateFromManagerProvider();
        new CreateFromManagerProvider(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(manager, provider);
    }
    /**
     * Ignores clazz and builds the instance through the manager-and-provider constructor.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        return new TElRSAPublicKeyCrypto(manager, provider);
    }
    
    @Override
    public void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        // Passes the default OID on to the three-argument OID initialize, which sets up the scheme
        // and flags.
        initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), manager, provider);
        FHashFuncOID = SBUtils.emptyArray();
    }

    /**
     * Sets the instance up from a caller-supplied OID with no manager. An OID that matches none of
     * the listed ones makes the constructor throw.
     */
    public TElRSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider provider)
    {
        super();

        initialize(OID, null, provider);
    }
    /**
     * byte[].class stands for the OID parameter in the signature used to find the virtual
     * counterpart.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz, byte[] OID, TElCustomCryptoProvider provider)
    {
        CreateFromBytesAndProvider invoker = new CreateFromBytesAndProvider();
        Class byteArrayClass = byte[].class;
        Class[] methodparams = {Class.class, byteArrayClass, TElCustomCryptoProvider.class};
        new CreateFromBytesAndProvider(clazz, "create__fpcvirtualclassmethod__", methodparams).fpcDeepCopy(invoker);
        return invoker.invoke(OID, provider);
    }
    /**
     * Ignores clazz and builds the instance through the OID-and-provider constructor.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, byte[] OID, TElCustomCryptoProvider provider)
    {
        return new TElRSAPublicKeyCrypto(OID, provider);
    }
    /**
     * Routes to the three-argument form with a null manager.
     */
    @Override
    public void initialize(byte[] OID, TElCustomCryptoProvider provider)
    {
        initialize(OID, null, provider);
    }
    
    /**
     * Full OID-based constructor: the OID picks the scheme, while the manager and provider are
     * stored by the base class.
     */
    public TElRSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super();
        
        initialize(OID, manager, provider);
    }

    /**
     * Looks up the four-parameter create__fpcvirtualclassmethod__ through clazz and runs it with
     * the OID, manager and provider in signature order.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz, byte[] OID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        CreateFromBytesManagerProvider invoker = new CreateFromBytesManagerProvider();
        Class byteArrayClass = byte[].class;
        Class[] methodparams = {Class.class, byteArrayClass, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
        new CreateFromBytesManagerProvider(clazz, "create__fpcvirtualclassmethod__", methodparams).fpcDeepCopy(invoker);
        return invoker.invoke(OID, manager, provider);
    }
    /**
     * Ignores clazz and builds the instance through the full OID constructor.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, byte[] OID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        return new TElRSAPublicKeyCrypto(OID, manager, provider);
    }
    
    /**
     * The base initialize runs first and reset then clears every setting, so the OID alone decides
     * the scheme and flags. Any OID in the long list gives PKCS1 with both flags. The PSS OID
     * gives signing only and the OAEP OID gives encryption only. Any other OID throws after reset
     * and after FOID has already been set.
     */
    @Override
    public void initialize(byte[] OID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super.initialize(manager, provider);

        reset();

        FHashFuncOID = SBUtils.emptyArray();
        FOID = OID;
        FSaltSize = 0;
        FMGFAlgorithm = 0;
        FTrailerField = 0;
        // The OIDs are compared byte by byte, so two arrays with the same content match even if
        // they are different objects.
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD2_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD5_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSA) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA224_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA256_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA384_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA512_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160))
        {
            FSupportsSigning = true;
            FSupportsEncryption = true;
            FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
        }
        else if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAPSS))
        {
            FSupportsSigning = true;
            FSupportsEncryption = false;
            FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
        }
        else if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAOAEP))
        {
            FSupportsSigning = false;
            FSupportsEncryption = true;
            FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
        }
        else
        {
            // The message includes the OID in text form so the rejected value can be seen.
            throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(OID)}));
        }
        // The hash algorithm comes from the OID's signature algorithm number, so for example a
        // SHA-256-with-RSA OID sets the matching hash for signing.
        FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getAlgorithmByOID(OID, false));
    }

    /**
     * Sets the instance up from a numeric algorithm id, with a manager and provider for the base
     * class.
     */
    public TElRSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super();

        initialize( algorithm, manager, provider);
    }
    /**
     * Finds the create__fpcvirtualclassmethod__ method that takes int, manager and provider
     * through clazz and runs it with those values.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        CreateFromAlgorithmManagerProvider invoker = new CreateFromAlgorithmManagerProvider();
        new CreateFromAlgorithmManagerProvider(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(algorithm, manager, provider);
    }
    /**
     * Ignores clazz and builds the instance from the algorithm number, manager and provider.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        return new TElRSAPublicKeyCrypto(algorithm, manager, provider);
    }

    /**
     * Sets the scheme from a numeric id. Ids in the bit set give PKCS1, with the OID looked up as
     * a public-key algorithm and then as a signature algorithm. Id 11 gives PSS and id 12 gives
     * OAEP. Any other id leaves FOID empty and throws.
     */
    @Override
    public void initialize(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super.initialize(manager, provider);

        reset();

        FHashFuncOID = SBUtils.emptyArray();
        FOID = SBUtils.emptyArray();

        // The id is tested for membership in the bit set that setOf builds from the string.
        if (ArrayHelper.setOf("\uf1e4\0\u4000\uf003\ufc00").get(algorithm))
        {
            FSupportsSigning = true;
            FSupportsEncryption = true;
            FOID = SBConstants.getOIDByPKAlgorithm(algorithm);
            // The signature algorithm table is tried only when the public-key lookup gives null or
            // an empty OID.
            if ((FOID == null) || (FOID.length == 0))
                FOID = SBConstants.getOIDBySigAlgorithm(algorithm);
            FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
        }
        else if (algorithm == 11)
        {
            FSupportsSigning = true;
            FSupportsEncryption = false;
            FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS);
            FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
        }
        else if (algorithm == 12)
        {
            FSupportsSigning = false;
            FSupportsEncryption = true;
            FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP);
            FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
        }

        // FOID is still empty when no branch matched, or when both lookups gave an empty OID.
        // Either way the id is rejected here.
        if ((SBBufferUtils.compareContent(FOID, SBUtils.emptyArray())))
            throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %d",  new Object[]{algorithm}));

        // Derives the hash from the algorithm number itself rather than from FOID.
        FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(algorithm);
    }

    /**
     * Two-argument form that passes a null manager on to the algorithm-based initialize.
     */
    public TElRSAPublicKeyCrypto(int algorithm, TElCustomCryptoProvider provider)
    {
        super();

        initialize( algorithm, null, provider);
    }
    /**
     * Finds the create__fpcvirtualclassmethod__ method that takes a Class, an int and a provider
     * through clazz and runs it.
     */
    public static TElRSAPublicKeyCrypto create(Class clazz, int algorithm, TElCustomCryptoProvider provider)
    {
        CreateFromAlgorithmAndProvider invoker = new CreateFromAlgorithmAndProvider();
        new CreateFromAlgorithmAndProvider(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(algorithm, provider);
    }
    /**
     * Ignores clazz and builds the instance from the algorithm number and provider.
     */
    public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, int algorithm, TElCustomCryptoProvider provider)
    {
        return new TElRSAPublicKeyCrypto(algorithm, provider);
    }
    /**
     * Routes to the three-argument algorithm initialize with a null manager.
     */
    @Override
    public void initialize(int algorithm, TElCustomCryptoProvider provider)
    {
        initialize(algorithm, null, provider);
    }

    /**
     * Typed wrapper that runs the no-argument creator and casts its result.
     */
    public static final class CreateDefault extends VirtualClassMethodInvoker 
    {
        public CreateDefault() {
            super();
        }
        public CreateDefault(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateDefault(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The argument array leaves out the Class parameter listed in the lookup signature, so it
         * is empty here.
         */
        public final TElRSAPublicKeyCrypto invoke() {
            return (TElRSAPublicKeyCrypto)invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Typed wrapper that passes one provider to the creator it was built for.
     */
    public static final class CreateFromProvider extends VirtualClassMethodInvoker 
    {
        public CreateFromProvider() {
            super();
        }
        public CreateFromProvider(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateFromProvider(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The provider is the single element of the argument array and matches the second entry of
         * the lookup signature.
         */
        public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
            return (TElRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{provider});
        }
    }
    
    /**
     * Typed wrapper for the creator that takes a manager and a provider.
     */
    public static final class CreateFromManagerProvider extends VirtualClassMethodInvoker
    {
        public CreateFromManagerProvider() {
            super();
        }
        public CreateFromManagerProvider(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateFromManagerProvider(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The arguments go in the same order as the signature given at lookup: manager first, then
         * provider.
         */
        public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{manager, provider});
        }
    }

    /**
     * Typed wrapper for the creator that takes an OID and a provider.
     */
    public static final class CreateFromBytesAndProvider extends VirtualClassMethodInvoker 
    {
        public CreateFromBytesAndProvider() {
            super();
        }
        public CreateFromBytesAndProvider(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateFromBytesAndProvider(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The OID array goes in as one element and is not spread into separate arguments.
         */
        public final TElRSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider provider) {
            return (TElRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{OID, provider});
        }
    }
    
    /**
     * Typed wrapper for the creator that takes an OID, a manager and a provider.
     */
    public static final class CreateFromBytesManagerProvider extends VirtualClassMethodInvoker 
    {
        public CreateFromBytesManagerProvider() {
            super();
        }
        public CreateFromBytesManagerProvider(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateFromBytesManagerProvider(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The element order must match the Class array built in create: OID, manager, provider.
         */
        public final TElRSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{OID, manager, provider});
        }
    }
    
    /**
     * Typed wrapper for the creator that takes an algorithm number and a provider.
     */
    public static final class CreateFromAlgorithmAndProvider extends VirtualClassMethodInvoker 
    {
        public CreateFromAlgorithmAndProvider() {
            super();
        }
        public CreateFromAlgorithmAndProvider(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateFromAlgorithmAndProvider(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The int algorithm is boxed into the Object array before the call.
         */
        public final TElRSAPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProvider provider) {
            return (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm, provider});
        }
    }
    
    /**
     * Typed wrapper for the creator that takes an algorithm number, a manager and a provider.
     */
    public static final class CreateFromAlgorithmManagerProvider extends VirtualClassMethodInvoker
    {
        public CreateFromAlgorithmManagerProvider() {
            super();
        }
        public CreateFromAlgorithmManagerProvider(Object obj, java.lang.String methodname, Class[] methodparams) {
            super(obj, methodname, methodparams);
        }
        public CreateFromAlgorithmManagerProvider(MethodRecord methodrec) {
            super(methodrec);
        }
        /**
         * The boxed algorithm comes first, then the manager and provider, in the order of the
         * lookup signature.
         */
        public final TElRSAPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm, manager, provider});
        }
    }
    
    
    /**
     * Copies settings from an algorithm identifier through the setters, so they are ignored while
     * busy and sent into a live context. A plain RSA identifier supplies only the hash. OAEP adds
     * label and MGF, and PSS adds salt, trailer and MGF. Any other identifier type throws.
     */
    @Override
    public void loadParameters(TElAlgorithmIdentifier algid)
    {
        if (algid instanceof TElRSAAlgorithmIdentifier)
            setHashAlgorithm(((TElRSAAlgorithmIdentifier)algid).getHashAlgorithm());
        else if (algid instanceof TElRSAOAEPAlgorithmIdentifier) 
        {
            setHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier)algid).getHashAlgorithm());
            setStrLabel(((TElRSAOAEPAlgorithmIdentifier)algid).getStrLabel());
            setMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier)algid).getMGF());
        }
        else if (algid instanceof TElRSAPSSAlgorithmIdentifier)
        {
            setHashAlgorithm(((TElRSAPSSAlgorithmIdentifier)algid).getHashAlgorithm());
            setSaltSize(((TElRSAPSSAlgorithmIdentifier)algid).getSaltSize());
            setTrailerField(((TElRSAPSSAlgorithmIdentifier)algid).getTrailerField());
            setMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier)algid).getMGF());
        }
        else
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    }

    /**
     * Sets the flags and scheme settings back to their defaults: no capabilities, PKCS1, prefix
     * on, binary encodings and zero or empty values. FOID, FHashAlg and the key material are left
     * untouched.
     */
    @Override
    public void reset()
    {
        FSupportsEncryption = false;
        FSupportsSigning = false;
        FInputIsHash = false;
        FUseAlgorithmPrefix = true;
        FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
        FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        // The output encoding is set equal to the input encoding, which was just set to binary.
        FOutputEncoding = FInputEncoding;
        FHashFuncOID = SBUtils.emptyArray();
        FSaltSize = 0;
        FMGFAlgorithm = 0;
        FTrailerField = 0;
        FStrLabel = "";
    }

    /**
     * Reverse of loadParameters. The values come from the getters, so when idle with a context the
     * live context values are written and also cached in the fields.
     */
    @Override
    public void saveParameters(TElAlgorithmIdentifier algid)
    {
        if (algid instanceof TElRSAAlgorithmIdentifier)
            ((TElRSAAlgorithmIdentifier)algid).setHashAlgorithm(getHashAlgorithm());
        else if (algid instanceof TElRSAOAEPAlgorithmIdentifier)
        {
            ((TElRSAOAEPAlgorithmIdentifier)algid).setHashAlgorithm(getHashAlgorithm());
            ((TElRSAOAEPAlgorithmIdentifier)algid).setStrLabel(getStrLabel());
            ((TElRSAOAEPAlgorithmIdentifier)algid).setMGF(getMGFAlgorithm());
        }
        else if (algid instanceof TElRSAPSSAlgorithmIdentifier)
        {
            ((TElRSAPSSAlgorithmIdentifier)algid).setHashAlgorithm(getHashAlgorithm());
            ((TElRSAPSSAlgorithmIdentifier)algid).setSaltSize(getSaltSize());
            ((TElRSAPSSAlgorithmIdentifier)algid).setTrailerField(getTrailerField());
            ((TElRSAPSSAlgorithmIdentifier)algid).setMGF(getMGFAlgorithm());
        }
        else
        {
            // Any identifier type other than the three RSA ones is rejected, so nothing is
            // written.
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
        }
    }

    /**
     * Ignored while busy. Otherwise it turns both capabilities back on, then removes signing for
     * OAEP or encryption for PSS. When a context exists, it also updates the hash algorithm for
     * ordinal 3 and the scheme property for ordinals 0 to 2. For example, setting PSS gives
     * signing only and the scheme property PSS.
     */
    public final void setCryptoType(TSBRSAPublicKeyCryptoType value)
    {
        if (!FBusy)
        {
            FCryptoType = value;

            FSupportsEncryption = true;
            FSupportsSigning = true;

            switch (value.fpcOrdinal ())
            {
                case 3: // SSL3-style hashing
                    // Ordinal 3 changes only the context's hash algorithm. The second switch has
                    // no case for it, so the scheme property is left as it was.
                    if (FContext != null)
                        FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TByteArrayConst.assign_2(SBConstants.SB_OID_SSL3));
                    break;
                case 1: // rsapktOAEP
                    FSupportsSigning = false;
                    break;
                case 2: // rsapktPSS
                    FSupportsEncryption = false;
                    break;
            }
            // The scheme property is written only to a live context. A later init picks up the new
            // type through adjustContextProps anyway.
            if (FContext != null)
            {
                switch (FCryptoType.fpcOrdinal ())
                {
                    case 1: // rsapktOAEP
                        FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP));
                        break;
                    case 2: // rsapktPSS
                        FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBPublicKeyCrypto.SB_ALGSCHEME_PSS));
                        break;
                    case 0: // rsapktPKCS1
                        FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1));
                        break;

                }
            }
        }

    }

    /**
     * Ignored while busy. The field takes the result of cloneArray, while the live context
     * receives the value exactly as passed.
     */
    public final void setHashFuncOID(byte[] value)
    {
        if (!FBusy)
        {
            FHashFuncOID = SBBufferUtils.cloneArray(value);
            if (FContext != null)
                FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), value);
        }
    }

    /**
     * Ignored while busy. Otherwise non-RSA material is rejected before assignment, so
     * FKeyMaterial keeps its previous value when this throws.
     */
    @Override
    public void setKeyMaterial(TElPublicKeyMaterial value)
    {
        if (!FBusy)
        {
            if (!(value instanceof TElRSAKeyMaterial))
                throw new EElPublicKeyCryptoError("Bad key material");
            FKeyMaterial = value;
        }
    }

    /**
     * Ignored while busy. The number is stored as given and sent to a live context as the OID
     * looked up for it.
     */
    public final void setMGFAlgorithm(int value)
    {
        if (!FBusy)
        {
            FMGFAlgorithm = value;

            if (FContext != null)
            {
                FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm)) ;
            }
        }
    }

    /**
     * Ignored while busy. The salt size is stored and, when a context exists, sent to it as an
     * integer buffer.
     */
    public final void setSaltSize(int value)
    {
        if (!FBusy)
        {
            FSaltSize = value;

            if (FContext != null)
            {
                FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize));
            }
        }
    }

    /**
     * Ignored while busy. The label text is stored and sent to a live context as the bytes that
     * bytesOfString produces.
     */
    public final void setStrLabel(String value)
    {
        if (!FBusy)
        {
            FStrLabel = value;

            if (FContext != null)
            {
                FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_STR_LABEL), SBUtils.bytesOfString(FStrLabel));
            }
        }
    }

    /**
     * Ignored while busy. A live context receives the trailer field as an integer buffer.
     */
    public final void setTrailerField(int value)
    {
        if (!FBusy)
        {
            FTrailerField = value;

            if (FContext != null)
            {
                FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(FTrailerField));
            }
        }
    }

    /**
     * Ignored while busy. The boolean is stored and sent to a live context as a boolean buffer.
     */
    public final void setUseAlgorithmPrefix(boolean value)
    {
        if (!FBusy)
        {
            FUseAlgorithmPrefix = value;

            if (FContext != null)
            {
                FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(value));
            }
        }
    }

    /**
     * Fetches the signature with the two-pass call, writes the whole spool from offset 0 and
     * releases the context. signInit has to run again before the next signature.
     */
    @Override
    public void signFinal()
    {
        TSBProgressFunc pf = new TSBProgressFunc();
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;

        if (FWorkingThread == null)
            new TSBProgressFunc().fpcDeepCopy(pf);
        else
            new TSBProgressFunc((TElPublicKeyCryptoWorkingThread) FWorkingThread, "progressHandler", new Class[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class}).fpcDeepCopy(pf);
        
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // Size query with an empty buffer. The required signature length comes back in
        // writtenRef[0].
        prov.signFinal(FContext, outbufRef, outbuf.length, writtenRef, null, new TSBProgressFunc(), null);

        toread = writtenRef[0];
        written = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);

        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // Writes the signature after any bytes that signUpdate calls put in the spool.
        prov.signFinal(FContext, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        written += toreadRef[0];
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);

        // The output sink receives the trimmed spool.
        writeToOutput(FSpool, 0, written);
        TElCustomCryptoContext[] contextRef = {FContext};
        FContext.getCryptoProvider().releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    }

    /**
     * Checks run in order: signing must be allowed, the key material must be RSA, a secret key
     * part must exist, and only then is a non-detached request refused. Each check throws the same
     * error type.
     */
    @Override
    public void signInit(boolean detached)
    {
        if (!FSupportsSigning)
            throw new EElPublicKeyCryptoError("Unsupported operation");
        if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        if (!FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");

        // only detached signatures supported
        if (!detached)
            throw new EElPublicKeyCryptoError("Only detached signatures are supported");

        FSpool = new byte[0];
        TElCPParameters ctxprops = new TElCPParameters();
        try
        {
            adjustContextProps(ctxprops);
            // Opens a signing context with the detached flag, on the provider chosen for detached
            // signing with algorithm 29697 and the built properties.
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29697, ctxprops).signInit(29697, FKeyMaterial.FCryptoKey, detached, ctxprops, new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] ctxpropsRef = {ctxprops};
            SBUtils.freeAndNil(ctxpropsRef);
            ctxprops = (TElCPParameters) ctxpropsRef[0];
        }
    }

    /**
     * Passes one chunk of data to the signing context. Any output is appended to the spool with
     * the same size-query-then-write steps as the other update methods.
     */
    @Override
    public void signUpdate(byte[] inbuf, int inoffset, int inbufSize)
    {
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;
        TElCustomCryptoProvider prov = null;

        prov = FContext.getCryptoProvider();
        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // The empty buffer and its zero length make this a size query only.
        prov.signUpdate(FContext, inbuf, inoffset, inbufSize, outbufRef, outbuf.length, writtenRef, null, new TSBProgressFunc(), null);

        toread = writtenRef[0];
        written = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);

        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // The same input is passed a second time, and the provider writes any output at the
        // current spool end.
        prov.signUpdate(FContext, inbuf, inoffset, inbufSize, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        written += toreadRef[0];
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);
    }

    /**
     * Runs the two-pass final call and maps the second call's return code to a result. 0 means
     * success, 1 an invalid signature, 2 key not found, and any other value failure. The context
     * is released afterwards, so verifyInit has to run again before the next check.
     */
    @Override
    public TSBPublicKeyVerificationResult verifyFinal()
    {
        TSBPublicKeyVerificationResult _resul = TSBPublicKeyVerificationResult.pkvrSuccess;

        TSBProgressFunc pf = new TSBProgressFunc();
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;
        int verval = 0;

        if (FWorkingThread == null)
            new TSBProgressFunc().fpcDeepCopy(pf);
        else
            new TSBProgressFunc((TElPublicKeyCryptoWorkingThread) FWorkingThread, "progressHandler", new Class[]{long.class, long.class, DestructibleObject.class, TSBBoolean.class}).fpcDeepCopy(pf);

        TElCustomCryptoProvider prov = FContext.getCryptoProvider();

        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // Size query: the provider reports how many bytes the final step would produce.
        prov.verifyFinal(FContext, outbufRef, outbuf.length, writtenRef, null, new TSBProgressFunc(), null);

        toread = writtenRef[0];
        written = FSpool != null ? FSpool.length : 0;

        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);
        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        // The return value of this second call, not any output bytes, decides the verification
        // result.
        verval = prov.verifyFinal(FContext, spoolRef, written, new int[]{toread}, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        switch (verval)
        {
            case 0:
                _resul = TSBPublicKeyVerificationResult.pkvrSuccess;
                break;
            case 1:
                _resul = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
                break;
            case 2:
                _resul = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
                break;
            default:
                _resul = TSBPublicKeyVerificationResult.pkvrFailure;
                break;
        }
        // When FHashAlg holds 32767 it is replaced by getHashAlgorithm()'s value, which is read
        // while the context is still open.
        if (FHashAlg == 32767)
            FHashAlg = getHashAlgorithm();

        // The context goes in through a reference slot and FContext is read back, so it holds
        // whatever the provider left there.
        TElCustomCryptoContext[] contextRef = {FContext};
        FContext.getCryptoProvider().releaseCryptoContext(contextRef);
        FContext = contextRef[0];
        return _resul;
    }

    /**
     * Requires RSA material with a public part and an instance that allows signing. The signature
     * bytes are passed when the context is opened, so the update calls carry only the signed data.
     */
    @Override
    public void verifyInit(boolean detached, byte[] sig, int sigoffset, int sigsize)
    {
        if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        if (!FKeyMaterial.getPublicKey())
            throw new EElPublicKeyCryptoError("Bad key material");
        if (!FSupportsSigning)
            throw new EElPublicKeyCryptoError("Unsupported operation");

        FSpool = new byte[0];
        TElCPParameters ctxprops = new TElCPParameters();
        try
        {
            adjustContextProps(ctxprops);
            // Opens a detached verification context with algorithm 29697, passing the signature
            // range exactly as the caller gave it.
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29697, ctxprops).verifyInit(29697, FKeyMaterial.FCryptoKey, sig, sigoffset, sigsize, ctxprops, new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] ctxpropsRef = {ctxprops};
            SBUtils.freeAndNil(ctxpropsRef);
            ctxprops = (TElCPParameters) ctxpropsRef[0];
        }
    }

    /**
     * Feeds one chunk of signed data to the verification context. Any output is appended to the
     * spool in the same two passes as the other update methods.
     */
    @Override
    public void verifyUpdate(byte[] inbuf, int inoffset, int inbufSize)
    {
        byte[] outbuf = new byte[0];
        int toread = 0;
        int written = 0;
        TElCustomCryptoProvider prov = null;

        prov = FContext.getCryptoProvider();
        // first call only reports the output size
        byte[][] outbufRef = new byte[1][];
        ArrayHelper.initArrayElements(outbufRef, 0);
        outbufRef[0] = outbuf;
        int[] writtenRef = {written};
        // A zero-length buffer makes this a size query only.
        prov.verifyUpdate(FContext, inbuf, inoffset, inbufSize, outbufRef, outbuf.length, writtenRef, null, new TSBProgressFunc(), null);

        toread = writtenRef[0];
        written = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written + toread], false, true);

        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initArrayElements(spoolRef, 0);
        spoolRef[0] = FSpool;
        int[] toreadRef = {toread};
        // The second pass writes at the current spool end and replaces toreadRef[0] with the real
        // count.
        prov.verifyUpdate(FContext, inbuf, inoffset, inbufSize, spoolRef, written, toreadRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        written += toreadRef[0];
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[written], false, true);
    }

    /**
     * Its body is empty. It is called once from the static initializer when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Hands the description lookup to the base class's static dispatch with the given class.
     */
    public static String getDescription(Class clazz)
    {
        return TElPublicKeyCrypto.getDescription(clazz);
    }

    /**
     * Returns a fixed description whatever class is passed.
     */
    public static String getDescription__fpcvirtualclassmethod__(Class clazz)
    {
        return "Implements base RSA encrypting and signing functionality";
    }

    /**
     * Hands the name lookup to the base class's static dispatch with the given class.
     */
    public static String getName(Class clazz)
    {
        return TElPublicKeyCrypto.getName(clazz);
    }

    /**
     * Returns the fixed name "RSA" whatever class is passed.
     */
    public static String getName__fpcvirtualclassmethod__(Class clazz)
    {
        return "RSA";
    }
}
