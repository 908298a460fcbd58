/*
 * Wraps one provider-held DSA key (FCryptoKey) and exposes its P, Q, G, Y and X values as byte
 * arrays, each read and written as a key property. The load paths (loadPublic, loadSecret,
 * loadFromXML, importPublicKey, loadParameters) parse PEM, ASN.1, XML or raw input and push the
 * values into that key. The save paths (savePublic, saveSecret, saveToXML, exportPublicKey,
 * saveParameters) read the values back out, mostly in two steps: a zero size asks only for the
 * needed length, and a later call fills the buffer. Key generation runs either directly through
 * internalGenerate or on a worker thread started by beginGenerate. FBusy blocks new generation and
 * several setters while that thread is active. The static create methods look up a method by name
 * on the given class through invoker objects, so construction goes through whichever class is
 * passed in.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * FCryptoKey, FProvider, FProviderManager, FBusy, FStoreFormat, FWorkingThread and the async flags
 * are not declared here, so they come from TElPublicKeyMaterial or its ancestors.
 */
public class TElDSAKeyMaterial extends TElPublicKeyMaterial 
{
    static
    {
        // Runs once when the class loads; the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    public TElDSAKeyMaterial()
    {
        // The next statement dereferences FProvider, so this constructor only works if the
        // superclass fills FProvider even when it is given a null provider.
        super(null);

        // 29698 selects the DSA key type
        FCryptoKey = FProvider.createKey(29698, 0, null);
        // Every constructor starts with the FIPS key format and turns strict validation off;
        // setStrictKeyValidation can turn it on later.
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
        // An empty passphrase means saveSecret's PEM branch writes without encryption, because it
        // encrypts only when the passphrase length is above zero.
        FPassphrase = "";
    }

    /**
     * Builds an invoker bound to cls and the method name create__fpcvirtualclassmethod__, copies
     * it into Invoker with fpcDeepCopy, and then calls it, so the instance comes from the class
     * passed in rather than always from this one.
     */
    public static TElDSAKeyMaterial create(Class cls)
    {
        CreateNoArgInvoker Invoker = new CreateNoArgInvoker();
        new CreateNoArgInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(Invoker);
        return Invoker.invoke();
    }

    /**
     * Target that CreateNoArgInvoker finds by name; its parameter list must stay (Class) to match
     * the lookup in create.
     */
    public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(Class cls)
    {
        return new TElDSAKeyMaterial();
    }

    @Override
    public void generate(int Bits)
    {
    // While FBusy is set (between beginGenerate and the end of its worker), the call is dropped
    // silently and no error is raised.
    if (!FBusy)
    internalGenerate(Bits);
    }

    @Override
    public void internalGenerate(int Bits)
    {
    // Passes QBits 0, which internalGenerate sends to the provider unchanged as the DSA_QBITS
    // parameter.
    internalGenerate(Bits, 0);
    }

    /**
     * Read by saveSecret to choose PEM text over raw bytes; reset() clears it, and setPEMEncode
     * ignores changes while FBusy.
     */
    protected boolean FPEMEncode;

    protected TSBDSAKeyFormat FKeyFormat;

    /**
     * Used both to decrypt PEM input in loadSecret and to encrypt PEM output in saveSecret;
     * reset() leaves it unchanged.
     */
    protected String FPassphrase;

    /**
     * Decodes an encoded DSA private key into five caller buffers. Each scratch array is sized
     * from the caller's length, and one-element holders let SBDSA.decodePrivateKey replace both
     * the arrays and the lengths. The lengths are always written back to the caller. The bytes are
     * copied into pOut[0]..xOut[0] at the given offsets only when decoding succeeds.
     */
    public final boolean decodePrivateKey(byte[] buff, int usz, int usz_offset, byte[][] pOut, int pOutOffset, int[] pOutLength, byte[][] qOut, int qOutOffset, int[] qOutLength, byte[][] gOut, int gOutOffset, int[] gOutLength, byte[][] yOut, int yOutOffset, int[] yOutLength, byte[][] xOut, int xOutOffset, int[] xOutLength)
    {
        boolean Result;
        byte[] pResult = new byte[0];
        byte[] qResult = new byte[0];
        byte[] gResult = new byte[0];
        byte[] yResult = new byte[0];
        byte[] xResult = new byte[0];
        // Copies a slice of buff described by usz and usz_offset, so the decoder never works on
        // the caller's array itself.
        byte[] Src = SBBufferUtils.cloneArray(buff, usz, usz_offset);
        pResult = (byte[]) ArrayHelper.resize(pResult, new byte[pOutLength[0]], false, true);
        qResult = (byte[]) ArrayHelper.resize(qResult, new byte[qOutLength[0]], false, true);
        gResult = (byte[]) ArrayHelper.resize(gResult, new byte[gOutLength[0]], false, true);
        yResult = (byte[]) ArrayHelper.resize(yResult, new byte[yOutLength[0]], false, true);
        xResult = (byte[]) ArrayHelper.resize(xResult, new byte[xOutLength[0]], false, true);

        // Each single-slot array serves as a by-reference argument, because the decoder may hand
        // back a different array than the one passed in.
        byte[][] pRef = new byte[1][];
        ArrayHelper.initArrays(pRef, 0);
        pRef[0] = pResult;
        int[] pLen = {pOutLength[0]};
        byte[][] qRef = new byte[1][];
        ArrayHelper.initArrays(qRef, 0);
        qRef[0] = qResult;
        int[] qLen = {qOutLength[0]};
        byte[][] gRef = new byte[1][];
        ArrayHelper.initArrays(gRef, 0);
        gRef[0] = gResult;
        int[] gLen = {gOutLength[0]};
        byte[][] yRef = new byte[1][];
        ArrayHelper.initArrays(yRef, 0);
        yRef[0] = yResult;
        int[] yLen = {yOutLength[0]};
        byte[][] xRef = new byte[1][];
        ArrayHelper.initArrays(xRef, 0);
        xRef[0] = xResult;
        int[] xLen = {xOutLength[0]};

        // The p, q, g, y and x holders are passed in that fixed order; the decoder fills them and
        // updates each length slot.
        Result = SBDSA.decodePrivateKey(Src,pRef,pLen,qRef,qLen,gRef,gLen,yRef,yLen,xRef,xLen);
        // The lengths go back to the caller before the success check, so a caller gets the
        // decoder's reported lengths even when the method returns false.
        pResult = pRef[0]; pOutLength[0] = pLen[0];
        qResult = qRef[0]; qOutLength[0] = qLen[0];
        gResult = gRef[0]; gOutLength[0] = gLen[0];
        yResult = yRef[0]; yOutLength[0] = yLen[0];
        xResult = xRef[0]; xOutLength[0] = xLen[0];

        // On failure the caller's byte buffers stay untouched; only the length slots have changed.
        if (Result)
        {
            SBBufferUtils.sbMove(pResult, 0, pOut[0], pOutOffset, pOutLength[0]);
            SBBufferUtils.sbMove(qResult, 0, qOut[0], qOutOffset, qOutLength[0]);
            SBBufferUtils.sbMove(gResult, 0, gOut[0], gOutOffset, gOutLength[0]);
            SBBufferUtils.sbMove(yResult, 0, yOut[0], yOutOffset, yOutLength[0]);
            SBBufferUtils.sbMove(xResult, 0, xOut[0], xOutOffset, xOutLength[0]);
        }

        // The scratch arrays are released on both the success and the failure paths, after their
        // bytes have been copied out.
        SBUtils.releaseArrays(new byte[][]{pResult},new byte[][]{qResult},new byte[][]{gResult},new byte[][]{yResult},new byte[][]{xResult},true);
        return Result;
    }


    /**
     * Encodes five value slices into one private-key blob in OutBuf[0] at outoffset. The slices go
     * to SBDSA.encodePrivateKey by position as P, Q, G, Y and X, so the third to fifth slices
     * become G, Y and X whatever their offset and size parameter names say. out_sz[0] is the
     * capacity going in and is replaced by the encoder's reported size.
     */
    public final boolean encodePrivateKey(byte[] buff, int p_offset, int p_sz, byte[] buff1, int buff1_offset, int buff1_sz, byte[] buff2, int q_offset, int q_sz, byte[] buff3, int g_offset, int g_sz, byte[] buff4, int x_offset, int x_sz, byte[][] OutBuf, int outoffset, int[] out_sz)
    {
        boolean Result;

        byte[] Tmp = new byte[0];
        byte[] pSrc = SBBufferUtils.cloneArray(buff, p_offset, p_sz);
        byte[] qSrc = SBBufferUtils.cloneArray(buff1, buff1_offset, buff1_sz);
        byte[] gSrc = SBBufferUtils.cloneArray(buff2, q_offset, q_sz);
        byte[] ySrc = SBBufferUtils.cloneArray(buff3, g_offset, g_sz);
        byte[] xSrc = SBBufferUtils.cloneArray(buff4, x_offset, x_sz);
        // The scratch output starts at the caller's capacity. If that capacity is 0, the call can
        // act as a size query: out_sz gets the encoder's length and nothing is copied unless the
        // encoder reports success.
        Tmp = (byte[]) ArrayHelper.resize(Tmp, new byte[out_sz[0]], false, true);

        byte[][] TmpRef = new byte[1][];
        ArrayHelper.initArrays(TmpRef, 0);
        TmpRef[0] = Tmp;
        int[] TmpSize = {out_sz[0]};


        Result = SBDSA.encodePrivateKey(pSrc,qSrc,gSrc,ySrc,xSrc,TmpRef,TmpSize);
        Tmp = TmpRef[0]; out_sz[0] = TmpSize[0];

        // The bytes are copied only on success, using the length the encoder just wrote back into
        // out_sz[0].
        if (Result)
        {
            SBBufferUtils.sbMove(Tmp, 0, OutBuf[0], outoffset, out_sz[0]);
        }

        // Releases the cloned input slices; the Tmp output buffer is not part of this release.
        SBUtils.releaseArrays(new byte[][]{pSrc},new byte[][]{qSrc},new byte[][]{gSrc},new byte[][]{ySrc},new byte[][]{xSrc},true);
        return Result;
    }

/**
 * Compares the key material with another one
     * @param material Key to compare
 */
    @Override
    public boolean equals(TElKeyMaterial material, boolean compareSecrets)
    {
        boolean Result;

        Result = false;
        // Two materials never compare equal if the other is not DSA material or if only one of
        // them holds a public part.
        if (!(material instanceof TElDSAKeyMaterial) || (material.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic()))
        {
            return false;
        }

        // When both sides hold secret parts and secrets are not to be compared, the decision goes
        // to the provider key's own equals with compareSecrets false.
        if (getCryptoKey().getIsSecret() && material.getCryptoKey().getIsSecret() && !compareSecrets)
        {
            Result = getCryptoKey().equals(material.getCryptoKey(),false,null);
        }
        else
        {
            // In every other case only P, Q, G and Y are compared byte by byte; X is never
            // examined here.
            TElDSAKeyMaterial Other = (TElDSAKeyMaterial)material;
            byte[] p = Other.getP();
            byte[] p1 = getP();
            // A null value counts as length 0, and the lengths must match before compareMem runs.
            // For example, a 128-byte P against a 129-byte P gives false at once, because && skips
            // the memory compare.
            Result = ((p != null ? p.length : 0) == (p1 != null ? p1.length : 0)) && SBBufferUtils.compareMem(p1, 0, p, 0, p1 != null ? p1.length : 0);
            byte[] q = Other.getQ();
            byte[] q1 = getQ();
            // Each later check is chained onto Result with &&, so the first mismatch stops every
            // later compareMem call.
            Result = Result && ((q != null ? q.length : 0) == (q1 != null ? q1.length : 0)) && SBBufferUtils.compareMem(q1, 0, q, 0, q1 != null ? q1.length : 0);
            byte[] g = Other.getG();
            byte[] g1 = getG();
            Result = Result && ((g != null ? g.length : 0) == (g1 != null ? g1.length : 0)) && SBBufferUtils.compareMem(g1, 0, g, 0, g1 != null ? g1.length : 0);
            byte[] y = Other.getY();
            byte[] y1 = getY();
            Result = Result && ((y != null ? y.length : 0) == (y1 != null ? y1.length : 0)) && SBBufferUtils.compareMem(y1, 0, y, 0, y1 != null ? y1.length : 0);
        }

        return Result;
    }


    /**
     * Copies P, Q, G and Y out in two steps: pass pOutLength[0] as 0 to learn all four sizes, then
     * call again with buffers at least that large.
     */
    public final void exportPublicKey(byte[][] pOut, int pOutOffset, int[] pOutLength, byte[][] qOut, int qOutOffset, int[] qOutLength, byte[][] gOut, int gOutOffset, int[] gOutLength, byte[][] yOut, int yOutOffset, int[] yOutLength)
    {
        byte[] p;
        byte[] q;
        byte[] g;
        byte[] y;

        p = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
        q = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
        g = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
        y = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
        // Only pOutLength[0] selects the mode. For example, pOutLength 0 with qOutLength 20 still
        // overwrites all four lengths and copies nothing.
        if (pOutLength[0] != 0)
        {
            // Each capacity is checked against the matching value's length, with null values
            // counting as 0; one short buffer makes the whole call throw before anything is
            // copied.
            if ((pOutLength[0] < (p != null ? p.length : 0)) || (qOutLength[0] < (q != null ? q.length : 0)) || (gOutLength[0] < (g != null ? g.length : 0)) || (yOutLength[0] < (y != null ? y.length : 0)))
            {
                throw new EElPublicKeyCryptoError("Output buffer is too small");
            }
        }
        else
        {
            pOutLength[0] = p != null ? p.length : 0;
            qOutLength[0] = q != null ? q.length : 0;
            gOutLength[0] = g != null ? g.length : 0;
            yOutLength[0] = y != null ? y.length : 0;
            return;
        }

        // The lengths are trimmed to the exact value sizes, so the caller learns how many bytes of
        // each buffer were filled.
        pOutLength[0] = p != null ? p.length : 0;
        qOutLength[0] = q != null ? q.length : 0;
        gOutLength[0] = g != null ? g.length : 0;
        yOutLength[0] = y != null ? y.length : 0;
        SBBufferUtils.sbMove(p, 0, pOut[0], pOutOffset, pOutLength[0]);
        SBBufferUtils.sbMove(q, 0, qOut[0], qOutOffset, qOutLength[0]);
        SBBufferUtils.sbMove(g, 0, gOut[0], gOutOffset, gOutLength[0]);
        SBBufferUtils.sbMove(y, 0, yOut[0], yOutOffset, yOutLength[0]);

        // The fetched property arrays are released only on the copy path; the size-query path
        // returns before this point.
        SBUtils.releaseArrays(new byte[][]{p},new byte[][]{q},new byte[][]{g},new byte[][]{y});
    }

/**
 * Defines bit length of the key
 */
    @Override
    public int getBits()
    {
        return FCryptoKey.getBits();
    }

/**
 * Specifies the value of the G parameter.
 */
    public final byte[] getG()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
    }

/**
 * Specifies the hash algorithm
 */
    public final int getHashAlgorithm()
    {
        byte[] s;

        // The hash algorithm is stored on the key as an OID and mapped back to an algorithm
        // constant on every read; setHashAlgorithm does the reverse mapping.
        s = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null);
        return SBConstants.getAlgorithmByOID(s, false);
    }

/**
 * Defines the key data format used by DSA
 */
    public TSBDSAKeyFormat getKeyFormat()
    {
        return FKeyFormat;
    }

/**
 * Specifies the value of the P parameter.
 */
    public final byte[] getP()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
    }

/**
Indicates whether the secret key data should be exported in PEM (Base64) format.
      
     *   Use PEMEncode and Passphrase properties to specify whether the secret key material should be encoded
    using the PEM format when {@link TElKeyMaterial#saveSecret saveSecret} is called.
 */
    public boolean getPEMEncode()
    {
        return FPEMEncode;
    }

/**
Specifies the passphrase to use for PEM encoding and decoding.
      
     *   Use Passphrase and PEMEncode properties to specify whether the secret key material should be encoded
    using the PEM format while calling {@link TElKeyMaterial#saveSecret saveSecret}.
 */
    public String getPassphrase()
    {
        return FPassphrase;
    }

/**
 * Specifies the value of the Q parameter.
 */
    public final byte[] getQ()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
    }

/**
 * Specifies the length in bits of the Q parameter when generating keys.
 */
    public final int getQBits()
    {
        // Decodes the integer stored in the key's DSA_QBITS property; this getter does not read
        // the parameter list that internalGenerate builds.
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null), 0);
    }

/**
 * Specifies whether strict key validation is enabled.
 */
    public final boolean getStrictKeyValidation()
    {
        // Decodes the boolean kept in the key's strict-validation property, which every
        // constructor first sets to false.
        return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), null), false);
    }

/**
 * Defines whether the key material loaded or generated is correct
 */
    @Override
    public boolean getValid()
    {
        return FCryptoKey.getIsValid();
    }

/**
 * Specifies the value of the X parameter.
 */
    public final byte[] getX()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
    }

/**
 * Specifies the value of the Y parameter
 */
    public final byte[] getY()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
    }

    /**
     * Stores clones of the four slices, so the caller may reuse its buffers afterwards. The call
     * always finishes by setting X to an empty array, which replaces any private value left from
     * an earlier load.
     */
    public final void importPublicKey(byte[] P, int P_Offset, int P_Size, byte[] Q, int Q_Offset, int Q_Size, byte[] G, int G_Offset, int G_Size, byte[] Y, int Y_Offset, int Y_Size)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), SBBufferUtils.cloneArray(P, P_Offset, P_Size));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), SBBufferUtils.cloneArray(Q, Q_Offset, Q_Size));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), SBBufferUtils.cloneArray(G, G_Offset, G_Size));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), SBBufferUtils.cloneArray(Y, Y_Offset, Y_Size));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), SBUtils.emptyArray());
    }

    @Override
    public void loadFromXML(String Value)
    {
        byte[][] Params;
        byte[] Encoded = new byte[0];

        // The key is cleared first, so a failed parse below leaves it empty instead of half old
        // and half new.
        clear();

        Params = SBPublicKeyCrypto.parseXmlString(Value, "DSAKeyValue", new String[]{"P", "Q", "G", "Y", "X"});

        // Params must hold exactly five entries, one per requested name; Params[4] (X) is the only
        // entry allowed to be missing or empty.
        if ((Params == null) || (Params.length != 5) || (Params[0] == null) || (Params[0].length == 0) || (Params[1] == null) || (Params[1].length == 0) || (Params[2] == null) || (Params[2].length == 0) || (Params[3] == null) || (Params[3].length == 0))
        {
            throw new EElPublicKeyCryptoError("Invalid XML string");
        }


        if ((Params[4] != null) && (Params[4].length > 0))
        {
            // first call only reports the required size
            byte[][] EncodedRef = new byte[1][];
            ArrayHelper.initArrays(EncodedRef, 0);
            EncodedRef[0] = Encoded;
            int[] EncodedSize = {0};
            // The result of this sizing call is ignored; only EncodedSize matters, and the buffer
            // is resized to it next.
            SBDSA.encodePrivateKey(Params[0],Params[1],Params[2],Params[3],Params[4],EncodedRef,EncodedSize);
            Encoded = (byte[]) ArrayHelper.resize(EncodedRef[0], new byte[EncodedSize[0]], false, true);
            EncodedRef[0] = Encoded;
            // The second call fills the correctly sized buffer, and only its result decides
            // whether the secret is accepted.
            boolean Result = SBDSA.encodePrivateKey(Params[0],Params[1],Params[2],Params[3],Params[4],EncodedRef,EncodedSize);
            Encoded = EncodedRef[0];

            if (!Result)
            {
                throw new EElPublicKeyCryptoError("Invalid secret key");
            }

            // The private part goes in as one encoded blob through importSecret rather than as
            // separate properties.
            FCryptoKey.importSecret(Encoded, 0, EncodedSize[0], null);
            SBUtils.releaseArray(new byte[][]{Encoded});
        }
        else
        {
            // Public-only input goes through importPublicKey, which also empties X.
            importPublicKey(Params[0], 0, Params[0].length, Params[1], 0, Params[1].length, Params[2], 0, Params[2].length, Params[3], 0, Params[3].length);
        }
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier Params)
    {
        // Any identifier that is not DSA is rejected with an exception, even before its algorithm
        // value is checked.
        if (!(Params instanceof TElDSAAlgorithmIdentifier))
        {
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }

        // For any algorithm value other than 4, the call returns without touching the key and
        // raises no error.
        if (Params.getAlgorithm() == 4)
        {
            TElDSAAlgorithmIdentifier dsap = ((TElDSAAlgorithmIdentifier)Params);
            setP(dsap.getP());
            setQ(dsap.getQ());
            setG(dsap.getG());
        }
    }

    /**
     * Accepts either PEM text holding a SubjectPublicKeyInfo structure or raw DER holding a single
     * INTEGER. Both paths reset the key format to FIPS and the store format to raw first.
     */
    @Override
    public void loadPublic(byte[] buff, int Offset, int Size)
    {
        byte[] Y = new byte[0];

        byte[] P = new byte[0];
        byte[] Q = new byte[0];
        byte[] G = new byte[0];
        TElASN1ConstrainedTag Tag;
        byte[] TMP = new byte[0];

        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
        // The PEM path decodes with an empty passphrase, so encrypted public-key PEM is not
        // accepted here.
        if (isPEM(buff, Offset, Size))
        {
            // The input size serves as the upper bound for the decoded DER length; TMPSize passes
            // that capacity in and gets the real length back.
            TMP = (byte[]) ArrayHelper.resize(TMP, new byte[Size], false, true);
            byte[] Src = SBStrUtils.sbCopy(buff, Offset, Size);

            byte[][] TMPRef = new byte[1][];
            ArrayHelper.initArrays(TMPRef, 0);
            TMPRef[0] = TMP;
            int[] TMPSize = {Size};
            String[] HeaderRef = new String[1];
            ArrayHelper.initStrings(HeaderRef, 0);
            HeaderRef[0] = "";
            int Result = SBPEM.decode(Src,TMPRef,"",TMPSize,HeaderRef);
            TMP = TMPRef[0];
            String Header = HeaderRef[0];
            // A nonzero PEM result code is passed into the exception together with the message.
            if (Result != 0)
            {
                throw new EElPublicKeyCryptoError(Result, "Invalid public key");
            }

            // Trims the buffer to the decoded length so the ASN.1 parser sees no trailing bytes.
            TMP = (byte[]) ArrayHelper.resize(TMP, new byte[TMPSize[0]], false, true);
            Tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                if (!Tag.loadFromBuffer(TMP))
                {
                    throw new EElPublicKeyCryptoError("Invalid public key");
                }

                // SubjectPublicKeyInfo: SEQUENCE { SEQUENCE { OID, SEQUENCE { P, Q, G } }, BIT STRING { Y } }
                boolean Valid = false;
                // The ASN.1 tag numbers checked are 48 for SEQUENCE, 3 for BIT STRING, 6 for
                // OBJECT IDENTIFIER and 2 for INTEGER. The outer structure must contain exactly
                // one SEQUENCE with exactly two children.
                if ((Tag.getCount() == 1) && Tag.getField(0).checkType((byte) 48, true)
                        && (((TElASN1ConstrainedTag) Tag.getField(0)).getCount() == 2)
                        && ((TElASN1ConstrainedTag) Tag.getField(0)).getField(0).checkType((byte) 48, true)
                        && ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1).checkType((byte) 3, false))
                {
                    TElASN1ConstrainedTag KeyInfo = (TElASN1ConstrainedTag) Tag.getField(0);
                    TElASN1ConstrainedTag AlgId = (TElASN1ConstrainedTag) KeyInfo.getField(0);
                    // The algorithm identifier must carry the DSA OID and an explicit P, Q, G
                    // parameter SEQUENCE; a key that inherits its parameters from elsewhere is
                    // rejected.
                    if ((AlgId.getCount() == 2) && AlgId.getField(0).checkType((byte) 6, false)
                            && AlgId.getField(1).checkType((byte) 48, true)
                            && SBBufferUtils.compareContent(((TElASN1SimpleTag) AlgId.getField(0)).getContent(), SBConstants.SB_OID_DSA))
                    {
                        TElASN1ConstrainedTag DSAParams = (TElASN1ConstrainedTag) AlgId.getField(1);
                        if ((DSAParams.getCount() == 3) && DSAParams.getField(0).checkType((byte) 2, false)
                                && DSAParams.getField(1).checkType((byte) 2, false)
                                && DSAParams.getField(2).checkType((byte) 2, false))
                        {
                            P = ((TElASN1SimpleTag) DSAParams.getField(0)).getContent();
                            Q = ((TElASN1SimpleTag) DSAParams.getField(1)).getContent();
                            G = ((TElASN1SimpleTag) DSAParams.getField(2)).getContent();
                            Y = ((TElASN1SimpleTag) KeyInfo.getField(1)).getContent();
                            // An empty BIT STRING leaves Valid false, and the code below turns
                            // that into an exception.
                            if ((Y != null) && (Y.length > 0))
                            {
                                // skip the unused-bits octet of the BIT STRING
                                Y = SBBufferUtils.cloneArray(Y, 1, Y.length - 1);
                                // After the first octet is dropped, the BIT STRING content is
                                // itself a DER INTEGER, and this call reads its value bytes out.
                                Y = SBASN1Tree.asn1ReadSimpleValue(Y, new int[]{0});
                                Valid = true;
                            }
                        }
                    }
                }

                if (!Valid)
                {
                    throw new EElPublicKeyCryptoError("Invalid public key");
                }

                // Going through importPublicKey also empties X, so a public key loaded from PEM
                // never keeps an old private value.
                importPublicKey(P, 0, P != null ? P.length : 0, Q, 0, Q != null ? Q.length : 0, G, 0, G != null ? G.length : 0, Y, 0, Y != null ? Y.length : 0);
            }
            finally
            {
                // This cleanup runs on success and on every exception above, releasing the scratch
                // arrays and the header and freeing the ASN.1 tree.
                SBUtils.releaseArrays(new byte[][]{TMP},new byte[][]{P},new byte[][]{Q},new byte[][]{G},new byte[][]{Y});
                SBUtils.releaseArray(new byte[][]{Src});
                SBUtils.releaseString(new String[]{Header});
                Object[] TagRef = new Object[]{Tag};
                SBUtils.freeAndNil(TagRef);
                Tag = (TElASN1ConstrainedTag)TagRef[0];
            }
            // Returns here so the PEM input is not parsed a second time by the raw path below.
            return;
        }

        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The input is copied, so the parser never sees bytes outside the Offset/Size window.
            TMP = (byte[]) ArrayHelper.resize(TMP, new byte[Size], false, true);
            SBBufferUtils.sbMove(buff, Offset, TMP, 0, Size);

            if (!Tag.loadFromBuffer(TMP))
            {
                throw new EElPublicKeyCryptoError("Invalid public key");
            }


            // a raw public key is a single INTEGER holding Y
            if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte) 2, false))
            {
                throw new EElPublicKeyCryptoError("Invalid public key");
            }


            // Only Y is set on this path. P, Q and G keep whatever was loaded before (for example
            // through loadParameters), and X is not cleared as it is on the PEM path.
            Y = ((TElASN1SimpleTag) Tag.getField(0)).getContent();

            FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), Y);
        }
        finally
        {
            Object[] TagRef = new Object[]{Tag};
            SBUtils.freeAndNil(TagRef);
            Tag = (TElASN1ConstrainedTag)TagRef[0];
            SBUtils.releaseArray(new byte[][]{TMP});
        }
    }

    /**
     * Imports the private key from raw bytes or from PEM. The PEM path decrypts with the current
     * FPassphrase, so the passphrase must be set before this call. reset() also turns PEMEncode
     * off, so a later saveSecret writes raw output unless PEMEncode is set again.
     */
    @Override
    public void loadSecret(byte[] buff, int Offset, int Size)
    {
        byte[] TMP = new byte[0];
        byte[] X = new byte[0];
        int XLen;

        reset();
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
        if (!isPEM(buff, Offset, Size))
        {
            // Raw input goes to importSecret unchanged; this method does not interpret its format.
            X = (byte[]) ArrayHelper.resize(X, new byte[Size], false, true);
            SBBufferUtils.sbMove(buff, Offset, X, 0, Size);
        }
        else
        {
            TMP = (byte[]) ArrayHelper.resize(TMP, new byte[Size], false, true);
            SBBufferUtils.sbMove(buff, Offset, TMP, 0, Size);
            int[] XLenRef = {0};
            String[] HeaderRef = new String[1];
            ArrayHelper.initStrings(HeaderRef, 0);
            HeaderRef[0] = "";
            byte[][] XRef = new byte[1][];
            ArrayHelper.initArrays(XRef, 0);
            XRef[0] = X;
            // first call only reports the decoded size
            SBPEM.decode(TMP,XRef,FPassphrase,XLenRef,HeaderRef);
            X = XRef[0];
            XLen = XLenRef[0];
            String Header = HeaderRef[0];
            X = (byte[]) ArrayHelper.resize(X, new byte[XLen], false, true);
            byte[][] XRef2 = new byte[1][];
            ArrayHelper.initArrays(XRef2, 0);
            XRef2[0] = X;
            String[] HeaderRef2 = new String[1];
            ArrayHelper.initStrings(HeaderRef2, 0);
            // The second decode starts with the header the first call returned.
            HeaderRef2[0] = Header;
            int Res = SBPEM.decode(TMP,XRef2,FPassphrase,XLenRef,HeaderRef2);
            // Size is reused to hold the decoded length, so importSecret below reads exactly the
            // decoded bytes and not the PEM text length.
            X = XRef2[0]; Size = XLenRef[0];
            SBUtils.releaseArray(new byte[][]{TMP});
            if (Res == 0)
            {
            }
            else
            if (Res == 7426)
            {
                throw new EElPublicKeyCryptoError("Invalid passphrase");
            }
            else
            {
                throw new EElPublicKeyCryptoError("Invalid PEM data");
            }

        }

        // Both paths end here, with X holding the secret blob and Size its length.
        FCryptoKey.importSecret(X, 0, Size, null);
    }

/**
 * Compares the key material with another one
     * @param material Key to compare
     * @return True if the key material objects match. False otherwise.
 */
    @Override
    public boolean matches(TElKeyMaterial material)
    {
        if (!((material instanceof TElDSAKeyMaterial)))
        {
            return false;
        }

        // Which parts the provider compares to decide a match is up to the provider key, unlike
        // equals, which compares P, Q, G and Y itself when secrets are involved.
        return getCryptoKey().matches(material.getCryptoKey(),null);
    }

    /**
     * Resets only the storage settings; the passphrase and the key values stay as they are.
     */
    public final void reset()
    {
        FPEMEncode = false;
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier Params)
    {
        if (!(Params instanceof TElDSAAlgorithmIdentifier))
        {
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }

        // Like loadParameters, this does nothing for an algorithm value other than 4, after the
        // same type check.
        if (Params.getAlgorithm() == 4)
        {
            TElDSAAlgorithmIdentifier dsap = (TElDSAAlgorithmIdentifier)Params;
            dsap.setP(getP());
            dsap.setQ(getQ());
            dsap.setG(getG());
        }
    }


    /**
     * Writes Y as a single DER INTEGER, the same raw form that loadPublic's non-PEM path reads. A
     * zero Size, a null buff or an empty buff turns the call into a size query that only stores
     * the needed length into Size.
     */
    @Override
    public void savePublic(byte[] buff, int Offset, TSBInteger Size)
    {
        byte[] TMP = new byte[0];
        TElASN1SimpleTag Tag;
        Tag = TElASN1SimpleTag.createInstance();
        try
        {
            // INTEGER
            Tag.setTagId((byte) 2);
            Tag.setContent(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null));
            byte[][] TMPRef = new byte[1][];
            ArrayHelper.initArrays(TMPRef, 0);
            TMPRef[0] = TMP;
            int[] TMPSizeRef = {0};
            // Encodes once into a scratch buffer just to learn the encoded length.
            Tag.saveToBuffer(TMPRef,TMPSizeRef);
            TMP = TMPRef[0];
            int TMPSize = TMPSizeRef[0];

            if (!TSBInteger.equal(Size, 0) && (buff != null) && (buff.length != 0))
            {
                // Throws when the encoded length is above the caller's Size.
                if (!TSBInteger.lower_or_equal(TSBInteger.assign(TMPSize),Size))
                {
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                }

                // With Offset 0 the tag is written straight into buff, and the method returns
                // early, skipping the size update at the end of the try block.
                if (Offset == 0)
                {
                    Tag.saveToBuffer(buff,Size);
                    return;
                }

                TMP = (byte[]) ArrayHelper.resize(TMP, new byte[TMPSize], false, true);
                byte[][] OutRef = new byte[1][];
                ArrayHelper.initArrays(OutRef, 0);
                OutRef[0] = TMP;
                int[] OutSize = {TMPSize};
                // With a nonzero Offset the tag is encoded again into a buffer of the exact size,
                // and then copied into buff at Offset.
                Tag.saveToBuffer(OutRef,OutSize);
                TMP = OutRef[0];
                TMPSize = OutSize[0];

                if (TSBInteger.lower_or_equal(TSBInteger.assign(TMPSize),Size))
                {
                    SBBufferUtils.sbMove(TMP, 0, buff, Offset, TMPSize);
                }

                SBUtils.releaseArray(new byte[][]{TMP});
            }

            // fpcDeepCopy writes the value into the caller's Size object, which serves as the
            // output argument for the encoded length.
            TSBInteger.assign(TMPSize).fpcDeepCopy(Size);
        }
        finally
        {
            Object[] TagRef = new Object[]{Tag};
            SBUtils.freeAndNil(TagRef);
            Tag = (TElASN1SimpleTag)TagRef[0];
        }
    }

    /**
     * Builds the secret bytes according to the store format, then writes them as raw bytes or as
     * PEM. Both output forms use the same two-step convention: a Size of 0 only reports the needed
     * length, and a Size that is too small throws.
     */
    @Override
    public void saveSecret(byte[] buff, int Offset, TSBInteger Size)
    {
        byte[] TMP = new byte[0];
        byte[] TMP1 = new byte[0];
        int TMPSize;

        TElPKCS8PrivateKey Key;

        // store format with ordinal 1 wraps the secret key into a PKCS#8 structure
        if ((FStoreFormat.fpcOrdinal() != 1) || !getSecretKey())
        {
            // With any other store format, or with no secret part, TMP stays empty at this point.
            TMPSize = 0;
        }
        else
        {
            Key = new TElPKCS8PrivateKey();
            Key.setUseNewFeatures(true);
            // Sets the symmetric algorithm constant used by the PKCS#8 writer.
            Key.setSymmetricAlgorithm(28675);
            byte[][] EmptyParams = new byte[0][];
            ArrayHelper.initArrays(EmptyParams, 0);
            byte[][] NewParams = new byte[3][];
            ArrayHelper.initArrays(NewParams, 0);
            byte[][] Params = (byte[][]) ArrayHelper.resize(EmptyParams, NewParams, false, true);
            // P, Q and G are each written as a DER INTEGER (tag 2) and then wrapped in one
            // SEQUENCE, which becomes the algorithm parameters of the PKCS#8 structure.
            Params[0] = SBASN1.writeInteger(getP(), (byte) 2);
            Params[1] = SBASN1.writeInteger(getQ(), (byte) 2);
            Params[2] = SBASN1.writeInteger(getG(), (byte) 2);
            byte[] AlgParams = SBASN1.writeArraySequence(Params);

            Key.setKeyAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
            Key.setKeyAlgorithmParams(AlgParams);
            // The private value X goes into the structure as a DER INTEGER.
            Key.setKeyMaterial(SBASN1.writeInteger(getX(), (byte) 2));
            int[] KeySize = {0};
            // The first save into an empty TMP only reports KeySize; the second save, into a
            // buffer of that size, produces the bytes.
            Key.saveToBuffer(TMP,0,KeySize,FPassphrase,false);
            TMP = (byte[]) ArrayHelper.resize(TMP, new byte[KeySize[0]], false, true);
            Key.saveToBuffer(TMP,0,KeySize,FPassphrase,false);
            TMPSize = KeySize[0];
            TMP = (byte[]) ArrayHelper.resize(TMP, new byte[TMPSize], false, true);
        }

        // With store format ordinal 0, the provider's own export replaces TMP. This runs as a
        // sizing call and then a fill call, with the buffer resized to the reported length between
        // them.
        if (FStoreFormat.fpcOrdinal() == 0)
        {
            byte[][] TMP1Ref = new byte[1][];
            ArrayHelper.initArrays(TMP1Ref, 0);
            TMP1Ref[0] = TMP1;
            int[] TMP1Size = {TMPSize};
            FCryptoKey.exportSecret(TMP1Ref,0,TMP1Size,null);
            TMP1 = TMP1Ref[0];
            byte[][] TMPRef = new byte[1][];
            ArrayHelper.initArrays(TMPRef, 0);
            TMPRef[0] = (byte[]) ArrayHelper.resize(TMP, new byte[TMP1Size[0]], false, true);
            FCryptoKey.exportSecret(TMPRef,0,TMP1Size,null);
            TMP = (byte[]) ArrayHelper.resize(TMPRef[0], new byte[TMP1Size[0]], false, true);
        }

        // Raw output. For example, a 300-byte TMP with Size 256 throws; with Size 512, Size
        // becomes 300 and 300 bytes are copied to buff at Offset.
        if (!getPEMEncode())
        {
            if (!TSBInteger.equal(Size, 0))
            {
                if (TSBInteger.lower(Size,TMP != null ? TMP.length : 0))
                {
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                }


                TSBInteger.assign(TMP != null ? TMP.length : 0).fpcDeepCopy(Size);
                SBBufferUtils.sbMove(TMP, 0, buff, Offset, TSBInteger.assign(Size));
            }
            else
            {
                TSBInteger.assign(TMP != null ? TMP.length : 0).fpcDeepCopy(Size);
            }

        }
        else
        {
            // The PEM output is encrypted only when a non-empty passphrase is set; otherwise it is
            // plain text.
            boolean Encrypt = (FPassphrase != null) && (FPassphrase.length() > 0);
            byte[][] TMP1Ref = new byte[1][];
            ArrayHelper.initArrays(TMP1Ref, 0);
            TMP1Ref[0] = TMP1;
            int[] PEMSize = {0};
            // This first encode only measures the PEM length into PEMSize.
            SBPEM.encode(TMP,TMP1Ref,PEMSize,"DSA PRIVATE KEY",Encrypt,FPassphrase);
            TMP1 = TMP1Ref[0];
            // The real encode runs only when the caller's Size can hold the measured length; its
            // buffer is sized to Size, and Size is then replaced by the actual output length.
            if (TSBInteger.lower_or_equal(TSBInteger.assign(PEMSize[0]),Size))
            {
                byte[][] PEMRef = new byte[1][];
                ArrayHelper.initArrays(PEMRef, 0);
                PEMRef[0] = (byte[]) ArrayHelper.resize(TMP1, new byte[TSBInteger.assign(Size)], false, true);
                int[] OutSize = {Size.value};
                boolean Result = SBPEM.encode(TMP,PEMRef,OutSize,"DSA PRIVATE KEY",Encrypt,FPassphrase);
                byte[] PEM = PEMRef[0];
                Size.value = OutSize[0];

                if (!Result)
                {
                    throw new EElPublicKeyCryptoError("PEM write error");
                }

                SBBufferUtils.sbMove(PEM, 0, buff, Offset, TSBInteger.assign(Size));
                SBUtils.releaseArray(new byte[][]{PEM});
            }
            else
            {
                // Too small and nonzero throws; zero reports PEMSize as the required length.
                if (!TSBInteger.equal(Size, 0))
                {
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                }
                else
                {
                    TSBInteger.assign(PEMSize[0]).fpcDeepCopy(Size);
                }

            }

        }


        // TMP is released on every path that returns normally, after its bytes have been copied or
        // measured.
        SBUtils.releaseArray(new byte[][]{TMP});
    }

/**
 * Saves the key material with the private key into XML string
 */
    @Override
    public String saveToXML(boolean includeSecret)
    {
        String Result;

        // X is written only when includeSecret is true and a secret part exists. A key with
        // neither a usable secret nor a public part gives an empty string, not an empty element.
        if (includeSecret && getSecretKey())
        {
            Result = SBStrUtils.format("<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y><X>%s</X></DSAKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()), SBPublicKeyCrypto.convertToBase64String(getX())});
        }
        else
        {
            if (getPublicKey())
            {
                Result = SBStrUtils.format("<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y></DSAKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY())});
            }
            else
            {
                Result = "";
            }

        }

        return Result;
    }

/**
 * Specifies the value of the G parameter.
 */
    public final void setG(byte[] Value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), Value);
    }

/**
 * Specifies the hash algorithm
 */
    public final void setHashAlgorithm(int Value)
    {
        // Stores the OID for the given hash algorithm constant, which getHashAlgorithm maps back
        // on read.
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(Value));
    }

/**
 * Specifies the value of the P parameter.
 */
    public final void setP(byte[] Value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), Value);
    }

/**
Indicates whether the secret key data should be exported in PEM (Base64) format.
      
     *   Use PEMEncode and Passphrase properties to specify whether the secret key material should be encoded
    using the PEM format when {@link TElKeyMaterial#saveSecret saveSecret} is called.
 */
    public final void setPEMEncode(boolean Value)
    {
        // Changes are dropped silently while a background generation runs; the P, Q, G, X and Y
        // setters have no such guard.
        if (!FBusy)
        FPEMEncode = Value;
    }

/**
Specifies the passphrase to use for PEM encoding and decoding.
      
     *   Use Passphrase and PEMEncode properties to specify whether the secret key material should be encoded
    using the PEM format while calling {@link TElKeyMaterial#saveSecret saveSecret}.
 */
    public final void setPassphrase(String Value)
    {
        // Dropped while FBusy, like setPEMEncode.
        if (!FBusy)
        FPassphrase = Value;
    }

/**
 * Specifies the value of the Q parameter.
 */
    public final void setQ(byte[] Value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), Value);
    }

/**
 * Specifies whether strict key validation is enabled.
 */
    public final void setStrictKeyValidation(boolean Value)
    {
        // Dropped while FBusy; otherwise writes the flag into the key, where it replaces the false
        // value set by the constructor.
        if (!FBusy)
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(Value));
    }

/**
 * Specifies the value of the X parameter.
 */
    public final void setX(byte[] Value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), Value);
    }

/**
 * Specifies the value of the Y parameter
 */
    public final void setY(byte[] Value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), Value);
    }

/**
 * Creates the instance of the class.
     * @param aOwner The crypto provider to be used by key
 */
    public TElDSAKeyMaterial(TElCustomCryptoProvider aOwner)
    {
        super(aOwner);

        // Same setup as the no-argument constructor, but the key is created by the provider the
        // superclass stored for aOwner.
        FCryptoKey = FProvider.createKey(29698, 0, null);
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
        FPassphrase = "";
    }

    /**
     * Same invoker pattern as create(Class), but the looked-up method takes the provider as an
     * extra argument, passed on at invoke time.
     */
    public static TElDSAKeyMaterial create(Class cls, TElCustomCryptoProvider aOwner)
    {
        CreateProviderInvoker Invoker = new CreateProviderInvoker();
        new CreateProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
        return Invoker.invoke(aOwner);
    }

    public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider aOwner)
    {
        return new TElDSAKeyMaterial(aOwner);
    }

    public void generate(int Bits, int QBits)
    {
    if (!FBusy)
    internalGenerate(Bits, QBits);
    }

    /**
     * Generates a key pair of Bits bits, passing QBits to the provider as the DSA_QBITS parameter
     * (0 when called through internalGenerate(int)). When a worker thread exists, progress goes to
     * that thread's progressHandler; otherwise an empty progress function is used.
     */
    public void internalGenerate(int Bits, int QBits)
    {
        TSBProgressFunc ProgressFunc;
        TElCPParameters Parameters;

        ProgressFunc = FWorkingThread == null ? new TSBProgressFunc() : new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler", new Class[]{Long.TYPE,Long.TYPE,DestructibleObject.class,TSBBoolean.class});
        Parameters = new TElCPParameters();
        try
        {
            // The QBits value travels only in this parameter list for the single generate call and
            // is not written into the key's properties here.
            Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS), SBCryptoProvUtils.getBufferFromInteger(QBits), ( byte ) 0);
            FCryptoKey.generate(Bits,Parameters,ProgressFunc,null);
        }
        finally
        {
            // The parameter list is freed in finally, so it does not outlive a generation failure.
            Object[] ParametersRef = new Object[]{Parameters};
            SBUtils.freeAndNil(ParametersRef);
            Parameters = (TElCPParameters)ParametersRef[0];
        }
    }

    /**
     * Adopts an existing key instead of creating one: the material holds aKey itself, so changes
     * made here are visible to every other holder of aKey. Turning strict validation off below
     * also changes that shared key.
     */
    public TElDSAKeyMaterial(TElCustomCryptoKey aKey, TElCustomCryptoProvider aOwner)
    {
        super();
        TElCustomCryptoProvider Owner;

        // reset() runs before the fields are set, so the PEM flag and the formats start at their
        // defaults.
        reset();
        // When no owner is given, the provider comes from the key itself.
        Owner = aOwner == null? aKey.getCryptoProvider() : aOwner;

        FCryptoKey = aKey;
        FProvider = Owner;
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
        FPassphrase = "";
    }

    public static TElDSAKeyMaterial create(Class cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        CreateManagerInvoker Invoker = new CreateManagerInvoker();
        new CreateManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
        return Invoker.invoke(manager,provider);
    }

    public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        return new TElDSAKeyMaterial(manager,provider);
    }

    public TElDSAKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super(manager, provider);

        // The key is created by whatever provider the superclass chose from the manager and
        // provider arguments.
        FCryptoKey = FProvider.createKey(29698, 0, null);
        FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
        FPassphrase = "";
    }

  
    /**
     * Typed wrapper for the (Class, provider) creation method; invoke packs the provider into an
     * argument array and casts the result.
     */
    public static final class CreateProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateProviderInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateProviderInvoker(Object object, String methodName, Class[] parameterTypes)
        {
            super(object, methodName, parameterTypes);
        }

        public CreateProviderInvoker()
        {
            super();
        }

        public final TElDSAKeyMaterial invoke(TElCustomCryptoProvider AOwner)
        {
            return (TElDSAKeyMaterial) invokeObjectFunc(new Object[]{AOwner});
        }
    }

    /**
     * Typed wrapper for the (Class, manager, provider) creation method, used by the matching
     * create overload.
     */
    public static final class CreateManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateManagerInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateManagerInvoker(Object object, String methodName, Class[] parameterTypes)
        {
            super(object, methodName, parameterTypes);
        }

        public CreateManagerInvoker()
        {
            super();
        }

        public final TElDSAKeyMaterial invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElDSAKeyMaterial) invokeObjectFunc(new Object[]{manager,provider});
        }
    }

    /**
     * Typed wrapper for the (Class) creation method; invoke passes an empty argument array.
     */
    public static final class CreateNoArgInvoker extends VirtualClassMethodInvoker
    {
        public CreateNoArgInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateNoArgInvoker(Object object, String methodName, Class[] parameterTypes)
        {
            super(object, methodName, parameterTypes);
        }

        public CreateNoArgInvoker()
        {
            super();
        }

        public final TElDSAKeyMaterial invoke()
        {
            return (TElDSAKeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }

  
    @Override
    public void Destroy()
    {
        // Adds no cleanup of its own; releasing the key is left to the superclass.
        super.Destroy();
    }

  /**
   * Assigns the contents of another key to this key.
   */
    @Override
    public void assign(TElKeyMaterial source)
    {
        TElKeyMaterial Src;

        // Only DSA material can be assigned; any other type throws before anything changes.
        if (!(source instanceof TElDSAKeyMaterial))
        {
            throw new EElPublicKeyCryptoError("Invalid key material type");
        }

        Src = (TElKeyMaterial)source;
        FKeyFormat = ((TElDSAKeyMaterial)Src).FKeyFormat;
        FPassphrase = ((TElDSAKeyMaterial)Src).FPassphrase;
        FPEMEncode = ((TElDSAKeyMaterial)Src).FPEMEncode;

        // The current key is released through a one-slot holder, which lets releaseKey replace the
        // stored reference before a new key takes its place.
        TElCustomCryptoKey[] Keys = new TElCustomCryptoKey[]{FCryptoKey};
        FProvider.releaseKey(Keys);
        FCryptoKey = Keys[0];
        // The source key is cloned through the source key's own provider, so the two materials do
        // not share a key object afterwards.
        FCryptoKey = ((TElDSAKeyMaterial)Src).FCryptoKey.getCryptoProvider().cloneKey(((TElDSAKeyMaterial)Src).FCryptoKey);
        // Provider and manager are taken from the source, so later key creation and release go
        // through the source's provider.
        FProvider = ((TElDSAKeyMaterial)Src).FProvider;
        FProviderManager = ((TElDSAKeyMaterial)Src).FProviderManager;
    }

    public void beginGenerate(int Bits, int QBits)
    {
        // A call while FBusy is ignored. Otherwise the async flags are cleared and FBusy is set
        // before the thread starts, so the generate calls and the guarded setters are blocked
        // while the thread holds Bits and QBits.
        if (!FBusy)
        {
            FAsyncOperationFinished = false;
            FAsyncOperationSucceeded = false;
            FBusy = true;
            FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
            ((TElPublicKeyMaterialWorkingThread)FWorkingThread).setBits(Bits);
            ((TElPublicKeyMaterialWorkingThread)FWorkingThread).setQBits(QBits);
            // The thread frees itself when it ends, so this object does not free FWorkingThread
            // itself.
            FWorkingThread.setFreeOnTerminate(true);
            FWorkingThread.resume();
        }
    }

    @Override
    public void clearPublic()
    {
        FCryptoKey.clearPublic();
    }

    @Override
    public void clearSecret()
    {
        FCryptoKey.clearSecret();
    }

    @Override
    public Object clone()
    {
        // Builds a fresh instance on the same provider. assign then copies the settings and clones
        // the key, so the copy owns a separate key object.
        TElDSAKeyMaterial Result = new TElDSAKeyMaterial(FProvider);
        Result.assign(this);
        return Result;
    }


    /**
     * Empty; the static initializer calls it, so loading the class has no extra effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
