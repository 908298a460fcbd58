/*
 * Holds a DSA key for the built-in provider as separate byte arrays (P, Q, G, Y, X) plus the
 * encoded private-key blob, with flags saying whether the public and secret halves are present.
 * Keys enter through importPublic, importSecret, setKeyProp or generate, and leave through
 * exportPublic, exportSecret and getKeyProp. Decoding and generation use two passes: a first call
 * with zero sizes reports each component's length, the arrays are resized, and a second call fills
 * them. Every method that changes key material clears the cached validity result, so getIsValid
 * recomputes it on the next call. prepareForSigning opens an asynchronous computation token that
 * Destroy, reset and cancelPreparation free.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInDSACryptoKey extends TElBuiltInCryptoKey
{

    /**
     * Encoded private key as imported by importSecret or built by generate; exportSecret copies it
     * out unchanged, and clonePublic and reset empty it.
     */
    byte[] FKeyBlob;

    /**
     * Domain parameter returned and set through the DSA_P property; its byte length times eight is
     * the key size reported by getBits.
     */
    byte[] FP;

    /**
     * Domain parameter for the DSA_Q property; its trimmed length drives the default hash choice
     * in getKeyProp.
     */
    byte[] FQ;

    byte[] FG;

    byte[] FY;

    /**
     * Secret component; empty whenever the key holds no secret half, as set by clearSecret and
     * reset.
     */
    byte[] FX;

    /**
     * True once P, Q, G and Y are all present; setKeyProp recomputes it after every property
     * write.
     */
    boolean FPublicKey;

    /**
     * True once P, Q, G and X are all present; getIsValid uses it to decide whether the secret
     * half is checked too.
     */
    boolean FSecretKey;

    /**
     * Passed to SBDSA.isValidKey as its strictness flag; changing it through setKeyProp clears the
     * validity cache.
     */
    boolean FStrictKeyValidation;

    /**
     * Zero means no hash has been chosen yet; getKeyProp then derives one from the size of Q and
     * stores it here.
     */
    int FHashAlgorithm;

    /**
     * Asynchronous signing computation opened by prepareForSigning; non-null means the key is
     * prepared, and a second preparation is refused.
     */
    TElPublicKeyComputationToken FToken;

    /**
     * Stores the inverse of the keepPrepared argument given to prepareForSigning.
     */
    boolean FReleaseToken;

    /**
     * Cache flag for getIsValid; every mutator resets it so a changed key is checked again.
     */
    boolean FKeyValidityIsCached;

    boolean FCachedKeyValidity;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // The token is freed before the base class is destroyed; freeAndNil also leaves FToken
        // null through the holder array.
        if (FToken != null)
        {
            {
                Object[] copyHolder = new Object[1];
                copyHolder[0] = FToken;
                SBUtils.freeAndNil(copyHolder);
                FToken = ((TElPublicKeyComputationToken)copyHolder[0]);
            };
        }

        super.Destroy();
    }

    @Override
    public boolean asyncOperationFinished()
    {
        // With no token there is nothing pending, so the answer is false rather than an error.
        return (FToken == null) ? false : FToken.getFinished();
    }

    @Override
    public void cancelPreparation() throws InterruptedException
    {
        if (FToken != null)
        {
            // Cancellation and release are split so the token is freed and FToken cleared even if
            // cancel throws.
            try
            {
                FToken.cancel();
            }
            finally
            {
                {
                    Object[] copyHolder = new Object[1];
                    copyHolder[0] = FToken;
                    SBUtils.freeAndNil(copyHolder);
                    FToken = ((TElPublicKeyComputationToken)copyHolder[0]);
                };
            }
        }
    }

    @Override
    public void clearPublic()
    {
        // Clearing the public half empties the entire key, including the secret half and the
        // token, because reset clears every field.
        reset();
    }

    @Override
    public void clearSecret()
    {
        // Only the secret part is dropped; P, Q, G and Y stay, so the key remains usable as a
        // public key.
        FX = SBUtils.emptyArray();
        FSecretKey = false;
        // The secret half took part in the last validity check, so the cached result must be
        // discarded.
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
    }

    @Override
    public TElCustomCryptoKey clone(TElCPParameters parameters)
    {
        // Each array is copied so the clone and this key never share buffers; FToken is not
        // carried over, so the clone starts unprepared.
        TElBuiltInDSACryptoKey dSACryptoKey = new TElBuiltInDSACryptoKey(FCryptoProvider);
        dSACryptoKey.FKeyBlob = SBBufferUtils.cloneArray(FKeyBlob);
        dSACryptoKey.FP = SBBufferUtils.cloneArray(FP);
        dSACryptoKey.FQ = SBBufferUtils.cloneArray(FQ);
        dSACryptoKey.FG = SBBufferUtils.cloneArray(FG);
        dSACryptoKey.FY = SBBufferUtils.cloneArray(FY);
        dSACryptoKey.FX = SBBufferUtils.cloneArray(FX);
        dSACryptoKey.FPublicKey = FPublicKey;
        dSACryptoKey.FSecretKey = FSecretKey;
        dSACryptoKey.FHashAlgorithm = FHashAlgorithm;
        dSACryptoKey.FStrictKeyValidation = FStrictKeyValidation;
        dSACryptoKey.FKeyValidityIsCached = FKeyValidityIsCached;
        dSACryptoKey.FCachedKeyValidity = FCachedKeyValidity;
        return dSACryptoKey;
    }

    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
    {
        // Builds the full copy first, then strips X and the encoded blob, since the blob contains
        // the secret component.
        TElCustomCryptoKey result = clone(parameters);
        ((TElBuiltInDSACryptoKey)result).clearSecret();
        ((TElBuiltInDSACryptoKey)result).FKeyBlob = SBUtils.emptyArray();
        return result;
    }

    @Override
    public boolean equals(TElCustomCryptoKey key, boolean includeSecret, TElCPParameters parameters)
    {
        // Each fetched property overwrites value; the finally block releases whichever array was
        // fetched last, including on early return.
        byte[] value = new byte[0];
        try
        {
            // Keys of different algorithms are never equal, so no property is queried from them.
            if (key.getAlgorithm() != getAlgorithm())
                return false;
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
            // P is compared without a prior length check, unlike Q, G, X and Y, which must match
            // in length before their bytes are compared.
            boolean result = SBBufferUtils.compareMem(FP, 0, value, 1, (FP != null) ? FP.length : 0);
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
            result = result && (((value != null) ? value.length : 0) == ((FQ != null) ? FQ.length : 0)) && SBBufferUtils.compareMem(FQ, 0, value, 1, (FQ != null) ? FQ.length : 0);
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
            result = result && (((value != null) ? value.length : 0) == ((FG != null) ? FG.length : 0)) && SBBufferUtils.compareMem(FG, 0, value, 1, (FG != null) ? FG.length : 0);
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
            // X is compared even when includeSecret is false; with two public-only keys both X
            // arrays are empty, lengths match at zero and the check passes.
            result = result && (((value != null) ? value.length : 0) == ((FX != null) ? FX.length : 0)) && SBBufferUtils.compareMem(FX, 0, value, 0, (FX != null) ? FX.length : 0);
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
            result = result && (((value != null) ? value.length : 0) == ((FY != null) ? FY.length : 0)) && SBBufferUtils.compareMem(FY, 0, value, 0, (FY != null) ? FY.length : 0);
            return result;
        }
        finally
        {
            {
                byte[][] copyHolder = new byte[1][];
                ArrayHelper.initArray(copyHolder, 0);
                copyHolder[0] = value;
                SBUtils.releaseArray(copyHolder);
            };
        }
    }

    @Override
    public void exportPublic(byte[][] buffer, int offset, int[] length, TElCPParameters parameters)
    {
        // Without the standard-format flag the output is a bare ASN.1 INTEGER holding Y; with it,
        // a SubjectPublicKeyInfo-style structure carrying P, Q and G as well.
        if (!SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
        {
            byte[] value = SBUtils.emptyArray();
            TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
            try
            {
                // Tag 2 is the ASN.1 INTEGER type.
                tag.setTagId((byte)2);
                tag.setContent(FY);
                {
                    byte[][] copyHolder = new byte[1][];
                    ArrayHelper.initArray(copyHolder, 0);
                    copyHolder[0] = value;
                    int[] copyHolder1 = new int[1];
                    copyHolder1[0] = 0;
                    // This first save starts from an empty buffer with size 0, so it only reports
                    // in the size holder how many bytes the encoding needs.
                    tag.saveToBuffer(copyHolder, copyHolder1);
                    value = copyHolder[0];
                    int requiredLength = copyHolder1[0];
                    // The caller uses length[0] both ways: 0 asks for the required size, any other
                    // value smaller than needed is an error, and a large enough value receives the
                    // data.
                    if (length[0] < requiredLength)
                    {
                        if (length[0] != 0)
                            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                        else
                            length[0] = requiredLength;
                    }
                    else
                    {
                        // The scratch buffer is grown to the required size so the second save can
                        // encode into it.
                        value = (byte[])ArrayHelper.resizeArray(value, new byte[requiredLength], false, true);
                        {
                            byte[][] copyHolder2 = new byte[1][];
                            ArrayHelper.initArray(copyHolder2, 0);
                            copyHolder2[0] = value;
                            int[] copyHolder3 = new int[1];
                            copyHolder3[0] = length[0];
                            tag.saveToBuffer(copyHolder2, copyHolder3);
                            value = copyHolder2[0];
                            length[0] = copyHolder3[0];
                        };
                        // length[0] now holds the bytes actually written by the second save, so
                        // only those are copied to the caller's buffer at offset.
                        SBBufferUtils.sbMove(value, 0, buffer[0], offset, length[0]);
                    }
                }
            }
            finally
            {
                {
                    Object[] copyHolder = new Object[1];
                    copyHolder[0] = tag;
                    SBUtils.freeAndNil(copyHolder);
                    tag = ((TElASN1SimpleTag)copyHolder[0]);
                };
                {
                    byte[][] copyHolder = new byte[1][];
                    ArrayHelper.initArray(copyHolder, 0);
                    copyHolder[0] = value;
                    SBUtils.releaseArray(copyHolder);
                };
            }
        }
        else
        {
            // The standard form's size is estimated as the sum of the component lengths plus 80
            // bytes for ASN.1 headers and the algorithm identifier; for example 128+20+128+128
            // bytes of P, Q, G and Y give 484.
            int requiredLength = 0;
            requiredLength += (FQ != null) ? FQ.length : 0;
            requiredLength += (FP != null) ? FP.length : 0;
            requiredLength += (FG != null) ? FG.length : 0;
            requiredLength += (FY != null) ? FY.length : 0;
            // Since this is an estimate, a caller must use the length returned after export, not
            // the queried value, as the real size.
            requiredLength += 80;
            if (length[0] < requiredLength)
            {
                if (length[0] != 0)
                    throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                else
                    length[0] = requiredLength;
            }
            else
            {
                TElASN1ConstrainedTag do2 =
                    TElASN1ConstrainedTag.createInstance();
                try
                {
                    // Tag 48 is an ASN.1 SEQUENCE: an outer sequence holding the algorithm
                    // identifier sequence and the key bit string.
                    do2.setTagId((byte)48);
                    TElASN1ConstrainedTag info = (TElASN1ConstrainedTag)do2.getField(do2.addField(true));
                    info.setTagId((byte)48);
                    TElASN1SimpleTag obj = (TElASN1SimpleTag)info.getField(info.addField(false));
                    // Tag 6 is an OBJECT IDENTIFIER; it holds the DSA algorithm OID.
                    obj.setTagId((byte)6);
                    obj.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
                    TElASN1ConstrainedTag param = (TElASN1ConstrainedTag)info.getField(info.addField(true));
                    param.setTagId((byte)48);
                    // The parameter sequence holds P, Q and G as three INTEGERs, in that order,
                    // which importPublic expects when reading this form back.
                    TElASN1SimpleTag field = (TElASN1SimpleTag)param.getField(param.addField(false));
                    field.setTagId((byte)2);
                    field.setContent(SBBufferUtils.cloneArray(FP));
                    field = (TElASN1SimpleTag)param.getField(param.addField(false));
                    field.setTagId((byte)2);
                    field.setContent(SBBufferUtils.cloneArray(FQ));
                    field = (TElASN1SimpleTag)param.getField(param.addField(false));
                    field.setTagId((byte)2);
                    field.setContent(SBBufferUtils.cloneArray(FG));
                    field = (TElASN1SimpleTag)do2.getField(do2.addField(false));
                    // Tag 3 is a BIT STRING; its content starts with a zero unused-bits octet
                    // followed by Y encoded as an INTEGER.
                    field.setTagId((byte)3);
                    field.setContent(SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)0), SBBufferUtils.cloneArray(SBASN1Tree.formatAttributeValue(2, FY))));
                    {
                        byte[][] copyHolder = new byte[1][];
                        ArrayHelper.initArray(copyHolder, 0);
                        // The encoder writes into a fresh array of the caller's declared size, and
                        // the resulting length is passed on to the copy below.
                        copyHolder[0] = new byte[length[0]];
                        int[] copyHolder1 = new int[1];
                        copyHolder1[0] = length[0];
                        do2.saveToBuffer(copyHolder, copyHolder1);
                        length[0] = copyHolder1[0];
                        SBBufferUtils.sbMove(copyHolder[0], 0, buffer[0], offset, length[0]);
                    };
                }
                finally
                {
                    {
                        Object[] copyHolder = new Object[1];
                        copyHolder[0] = do2;
                        SBUtils.freeAndNil(copyHolder);
                        do2 = ((TElASN1ConstrainedTag)copyHolder[0]);
                    };
                }
            }
        }
    }

    @Override
    public void exportSecret(byte[][] buffer, int offset, int[] length, TElCPParameters parameters)
    {
        // Follows the same length protocol as exportPublic: 0 asks for the blob size, a large
        // enough buffer receives the blob, and a nonzero buffer that is too small is an error.
        if (length[0] != 0)
        {
            if (((FKeyBlob != null) ? FKeyBlob.length : 0) <= length[0])
            {
                // length[0] is reduced to the blob size so the caller learns how many bytes were
                // copied.
                length[0] = (FKeyBlob != null) ? FKeyBlob.length : 0;
                SBBufferUtils.sbMove(FKeyBlob, 0, buffer[0], offset, (FKeyBlob != null) ? FKeyBlob.length : 0);
            }
            else
                throw new EElCryptoKeyError(88080, "Buffer too small");
        }
        else
            length[0] = (FKeyBlob != null) ? FKeyBlob.length : 0;
    }

    @Override
    public int getAlgorithm()
    {
        return 29698;
    }

    @Override
    public int getBits()
    {
        // Key size is the byte length of P times eight; for example a 128-byte P reports 1024
        // bits, and an untrimmed leading zero byte would add eight bits.
        return ((FP != null) ? FP.length : 0) << 3;
    }

    @Override
    public boolean getIsExportable()
    {
        return true;
    }

    @Override
    public boolean getIsPersistent()
    {
        return false;
    }

    @Override
    public boolean getIsPublic()
    {
        return FPublicKey;
    }

    @Override
    public boolean getIsSecret()
    {
        return FSecretKey;
    }

    @Override
    public boolean getIsValid()
    {
        // The check runs at most once per key state; mutators clear FKeyValidityIsCached so the
        // next call recomputes.
        if (!FKeyValidityIsCached)
        {
            // The second-to-last argument to isValidKey follows FSecretKey, so X is checked only
            // when the secret half is present.
            FCachedKeyValidity =
                (FSecretKey) ?
                    SBDSA.isValidKey(FP, FQ, FG, FY, FX, true, FStrictKeyValidation) :
                    SBDSA.isValidKey(FP, FQ, FG, FY, FX, false, FStrictKeyValidation);
            FKeyValidityIsCached = true;
        }

        return FCachedKeyValidity;
    }

    @Override
    public TElCustomCryptoKeyContainer getKeyContainer()
    {
        return null;
    }

    @Override
    public byte[] getKeyProp(byte[] propertyID, byte[] prevResult)
    {
        byte[] result;
        if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION))
        {
            result = SBCryptoProvUtils.getBufferFromBool(FStrictKeyValidation);
        }
        else
        {
            if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
            {
                // The choice is made only once and stored, so later changes to Q through
                // setKeyProp do not change it unless the hash algorithm is cleared.
                if (FHashAlgorithm == 0)
                {
                    // pick the hash algorithm matching the size of Q
                    byte[] trimmedQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
                    // Q is trimmed first so leading zero bytes do not inflate its bit count; a
                    // 20-byte Q gives 160 bits and selects 28929, a 28-byte Q gives 224 and
                    // selects 28935, a 32-byte Q gives 256 and selects 28932.
                    int items = ((trimmedQ != null) ? trimmedQ.length : 0) << 3;
                    FHashAlgorithm =
                        (items > 160) ?
                            (items > 224) ? (items > 256) ? (items > 384) ? 28934 : 28933 : 28932 : 28935 :
                            28929;
                }

                // The stored constant is converted to its OID, so callers see the OID form that
                // setKeyProp also accepts.
                result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
            }
            else
            {
                // Component values are returned as copies, so a caller that changes the result
                // does not change the key.
                if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_P))
                    result = SBBufferUtils.cloneArray(FP);
                else
                    if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_Q))
                        result = SBBufferUtils.cloneArray(FQ);
                    else
                        if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_G))
                            result = SBBufferUtils.cloneArray(FG);
                        else
                            if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_X))
                                result = SBBufferUtils.cloneArray(FX);
                            else
                                if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_Y))
                                    result = SBBufferUtils.cloneArray(FY);
                                else
                                    if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
                                        result = SBCryptoProvUtils.getBufferFromInteger(((FQ != null) ? FQ.length : 0) << 3);
                                    else
                                        result = super.getKeyProp(propertyID, prevResult);

            }

        }

        return result;
    }

    @Override
    public void importPublic(byte[] buffer, int offset, int length, TElCPParameters parameters)
    {
        // result accumulates each structural check of the standard form; no field is assigned
        // until all checks have passed.
        boolean result;
        byte[] p = new byte[0];
        byte[] q = new byte[0];
        byte[] g = new byte[0];
        byte[] y = new byte[0];

        // The cache is cleared before parsing, so it is cleared even if the input is rejected.
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
        if (!SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
        {
            TElASN1ConstrainedTag do2 =
                TElASN1ConstrainedTag.createInstance();
            try
            {
                // The plain form must be exactly one INTEGER; only Y is replaced, and P, Q, G and
                // the public and secret flags are left as they were.
                if (!(do2.loadFromBuffer(buffer, offset, length) && (do2.getCount() == 1) && do2.getField(0).checkType((byte)2, false)))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");
                FY = ((TElASN1SimpleTag)do2.getField(0)).getContent();
            }
            finally
            {
                {
                    Object[] copyHolder = new Object[1];
                    copyHolder[0] = do2;
                    SBUtils.freeAndNil(copyHolder);
                    do2 = ((TElASN1ConstrainedTag)copyHolder[0]);
                };
            }
        }
        else
        {
            TElASN1ConstrainedTag do2 =
                TElASN1ConstrainedTag.createInstance();
            try
            {
                if (!do2.loadFromBuffer(buffer, offset, length))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");
                // Expects an outer SEQUENCE holding exactly two items: an algorithm SEQUENCE and a
                // BIT STRING.
                result =
                    (do2.getCount() == 1) && do2.getField(0).checkType((byte)48, true) && (((TElASN1ConstrainedTag)do2.getField(0)).getCount() == 2) &&
                        ((TElASN1ConstrainedTag)do2.getField(0)).getField(0).checkType((byte)48, true) && ((TElASN1ConstrainedTag)do2.getField(0)).getField(1).checkType((byte)3, false);
                if (result)
                {
                    TElASN1ConstrainedTag par = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)do2.getField(0)).getField(0);
                    // The algorithm sequence must hold the DSA OID followed by a parameter
                    // SEQUENCE; any other OID rejects the key.
                    result =
                        (par.getCount() == 2) && par.getField(0).checkType((byte)6, false) && par.getField(1).checkType((byte)48, true) && SBBufferUtils.compareContent(((TElASN1SimpleTag)par.getField(0)).getContent(), SBConstants.SB_OID_DSA);
                    if (result)
                    {
                        par = (TElASN1ConstrainedTag)par.getField(1);
                        result =
                            (par.getCount() == 3) && par.getField(0).checkType((byte)2, false) && par.getField(1).checkType((byte)2, false) && par.getField(2).checkType((byte)2, false);
                        if (result)
                        {
                            p = ((TElASN1SimpleTag)par.getField(0)).getContent();
                            q = ((TElASN1SimpleTag)par.getField(1)).getContent();
                            g = ((TElASN1SimpleTag)par.getField(2)).getContent();
                            y = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)do2.getField(0)).getField(1)).getContent();
                            // An empty BIT STRING is rejected, because the next step removes its
                            // first octet.
                            result = (y != null) && (y.length > 0);
                            if (result)
                                // skip the leading unused-bits octet of the BIT STRING
                                y = SBASN1Tree.asn1ReadSimpleValue(SBBufferUtils.cloneArray(y, 1, y.length - 1), new int[]{ 0 });
                        }
                    }
                }

                if (!result)
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

                // All four values are committed together, so a malformed input throws before any
                // of them changes.
                FP = p;
                FQ = q;
                FG = g;
                FY = y;
                FPublicKey = true;
            }
            finally
            {
                {
                    Object[] copyHolder = new Object[1];
                    copyHolder[0] = do2;
                    SBUtils.freeAndNil(copyHolder);
                    do2 = ((TElASN1ConstrainedTag)copyHolder[0]);
                };
            }
        }
    }

    @Override
    public void importSecret(byte[] buffer, int offset, int length, TElCPParameters parameters)
    {
        byte[] keyBlob = new byte[0];
        int pSize;
        int qSize;
        int gSize;
        int ySize;
        int xSize;
        try
        {
            FKeyValidityIsCached = false;
            FCachedKeyValidity = false;
            // The input range is copied first so both decoding passes and the final blob copy work
            // on the same bytes.
            keyBlob = SBBufferUtils.cloneArray(buffer, offset, length);
            // first pass only reports the sizes of the key components
            {
                byte[][] refVar = new byte[1][];
                ArrayHelper.initArray(refVar, 0);
                refVar[0] = FP;
                int[] copyHolder3 = new int[1];
                copyHolder3[0] = 0;
                byte[][] copyHolder4 = new byte[1][];
                ArrayHelper.initArray(copyHolder4, 0);
                copyHolder4[0] = FQ;
                int[] copyHolder5 = new int[1];
                copyHolder5[0] = 0;
                byte[][] copyHolder6 = new byte[1][];
                ArrayHelper.initArray(copyHolder6, 0);
                copyHolder6[0] = FG;
                int[] copyHolder7 = new int[1];
                copyHolder7[0] = 0;
                byte[][] copyHolder8 = new byte[1][];
                ArrayHelper.initArray(copyHolder8, 0);
                copyHolder8[0] = FY;
                int[] copyHolder9 = new int[1];
                copyHolder9[0] = 0;
                byte[][] copyHolder10 = new byte[1][];
                ArrayHelper.initArray(copyHolder10, 0);
                copyHolder10[0] = FX;
                int[] copyHolder11 = new int[1];
                copyHolder11[0] = 0;
                // Called with all sizes 0, the decoder fills only the size holders; the component
                // fields may already be replaced here, before the sizes are validated.
                SBDSA.decodePrivateKey(keyBlob, refVar, copyHolder3, copyHolder4, copyHolder5, copyHolder6, copyHolder7, copyHolder8, copyHolder9, copyHolder10, copyHolder11);
                FP = refVar[0];
                pSize = copyHolder3[0];
                FQ = copyHolder4[0];
                qSize = copyHolder5[0];
                FG = copyHolder6[0];
                gSize = copyHolder7[0];
                FY = copyHolder8[0];
                ySize = copyHolder9[0];
                FX = copyHolder10[0];
                xSize = copyHolder11[0];
            };
            // A zero size for any of the five components means the blob did not hold a complete
            // private key.
            if ((pSize <= 0) || (qSize <= 0) || (gSize <= 0) || (ySize <= 0) || (xSize <= 0))
                throw new EElCryptoKeyError(88070, "Invalid secret key");

            // Each array is resized to the size just reported so the second pass has room to write
            // into it.
            FP = (byte[])ArrayHelper.resizeArray(FP, new byte[pSize], false, true);
            FQ = (byte[])ArrayHelper.resizeArray(FQ, new byte[qSize], false, true);
            FG = (byte[])ArrayHelper.resizeArray(FG, new byte[gSize], false, true);
            FY = (byte[])ArrayHelper.resizeArray(FY, new byte[ySize], false, true);
            FX = (byte[])ArrayHelper.resizeArray(FX, new byte[xSize], false, true);
            {
                byte[][] refVar = new byte[1][];
                ArrayHelper.initArray(refVar, 0);
                refVar[0] = FP;
                int[] copyHolder3 = new int[1];
                copyHolder3[0] = pSize;
                byte[][] copyHolder4 = new byte[1][];
                ArrayHelper.initArray(copyHolder4, 0);
                copyHolder4[0] = FQ;
                int[] copyHolder5 = new int[1];
                copyHolder5[0] = qSize;
                byte[][] copyHolder6 = new byte[1][];
                ArrayHelper.initArray(copyHolder6, 0);
                copyHolder6[0] = FG;
                int[] copyHolder7 = new int[1];
                copyHolder7[0] = gSize;
                byte[][] copyHolder8 = new byte[1][];
                ArrayHelper.initArray(copyHolder8, 0);
                copyHolder8[0] = FY;
                int[] copyHolder9 = new int[1];
                copyHolder9[0] = ySize;
                byte[][] copyHolder10 = new byte[1][];
                ArrayHelper.initArray(copyHolder10, 0);
                copyHolder10[0] = FX;
                int[] copyHolder11 = new int[1];
                copyHolder11[0] = xSize;
                // The second pass decodes into the sized arrays; its return value, not the sizes,
                // decides whether the blob was valid.
                boolean decoded = SBDSA.decodePrivateKey(keyBlob, refVar, copyHolder3, copyHolder4, copyHolder5, copyHolder6, copyHolder7, copyHolder8, copyHolder9, copyHolder10, copyHolder11);
                FP = refVar[0];
                FQ = copyHolder4[0];
                FG = copyHolder6[0];
                FY = copyHolder8[0];
                FX = copyHolder10[0];
                if (!decoded)
                    throw new EElCryptoKeyError(88070, "Invalid secret key");

            };
            FPublicKey = true;
            FSecretKey = true;
            // The original encoding is kept as FKeyBlob so exportSecret returns exactly what was
            // imported.
            FKeyBlob = (byte[])ArrayHelper.resizeArray(FKeyBlob, new byte[length], false, true);
            SBBufferUtils.sbMove(keyBlob, 0, FKeyBlob, 0, (FKeyBlob != null) ? FKeyBlob.length : 0);
            // Components are trimmed only after the blob is stored, so trimming does not change
            // the exported encoding.
            trimParams();
        }
        finally
        {
            {
                // The working copy of the input holds secret material, so it is released on both
                // success and failure.
                byte[][] copyHolder = new byte[1][];
                ArrayHelper.initArray(copyHolder, 0);
                copyHolder[0] = keyBlob;
                SBUtils.releaseArray(copyHolder);
            };
        }
    }

    @Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters)
    {
        byte[] value = new byte[0];
        try
        {
            // Only keys of the same algorithm can share domain parameters.
            if (key.getAlgorithm() != getAlgorithm())
                return false;
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
            // Only P, Q and G are compared, so two keys with different Y and X still match when
            // they share domain parameters.
            boolean result = SBBufferUtils.compareMem(FP, 0, value, 1, (FP != null) ? FP.length : 0);
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
            result = result && (((value != null) ? value.length : 0) == ((FQ != null) ? FQ.length : 0)) && SBBufferUtils.compareMem(FQ, 0, value, 1, (FQ != null) ? FQ.length : 0);
            value = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
            result = result && (((value != null) ? value.length : 0) == ((FG != null) ? FG.length : 0)) && SBBufferUtils.compareMem(FG, 0, value, 1, (FG != null) ? FG.length : 0);
            return result;
        }
        finally
        {
            {
                byte[][] copyHolder = new byte[1][];
                ArrayHelper.initArray(copyHolder, 0);
                copyHolder[0] = value;
                SBUtils.releaseArray(copyHolder);
            };
        }
    }

    @Override
    public void prepareForSigning(boolean keepPrepared)
    {
        // A key can hold only one pending signing computation at a time.
        if (FToken != null)
        {
            throw new EElBuiltInCryptoProviderError(88096, "Key is already prepared");
        }

        // A maximum of 0 disables the check; otherwise a P longer in bits than the provider allows
        // is refused before any work starts.
        if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < getBits()))
        {
            throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
        }

        // Each big-integer holder is created before the try block so the finally block can always
        // destroy all three.
        TLInt P = null;
        TLInt[] pHolder = new TLInt[1];
        pHolder[0] = null;
        SBMath.lCreate(pHolder);
        P = pHolder[0];
        TLInt Q = null;
        TLInt[] qHolder = new TLInt[1];
        qHolder[0] = null;
        SBMath.lCreate(qHolder);
        Q = qHolder[0];
        TLInt G = null;
        TLInt[] gHolder = new TLInt[1];
        gHolder[0] = null;
        SBMath.lCreate(gHolder);
        G = gHolder[0];
        try
        {
            {
                TLInt[] copyHolder12 = new TLInt[1];
                copyHolder12[0] = P;
                // P, Q and G are converted from their byte arrays into big integers for the
                // asynchronous calculator.
                SBMath.pointerToLInt(copyHolder12, FP, 0, (FP != null) ? FP.length : 0);
                P = copyHolder12[0];
            };
            {
                TLInt[] copyHolder12 = new TLInt[1];
                copyHolder12[0] = Q;
                SBMath.pointerToLInt(copyHolder12, FQ, 0, (FQ != null) ? FQ.length : 0);
                Q = copyHolder12[0];
            };
            {
                TLInt[] copyHolder12 = new TLInt[1];
                copyHolder12[0] = G;
                SBMath.pointerToLInt(copyHolder12, FG, 0, (FG != null) ? FG.length : 0);
                G = copyHolder12[0];
            };
            // The calculator starts the signing computation from the domain parameters alone; Y
            // and X are not passed here.
            FToken = SBPKIAsync.getGlobalAsyncCalculator().beginDSASigning(P, Q, G);
            FReleaseToken = !keepPrepared;
        }
        finally
        {
            // The big integers are destroyed once the token has been created, and also when
            // creation throws.
            SBMath.lDestroy(new TLInt[]{ P });
            SBMath.lDestroy(new TLInt[]{ Q });
            SBMath.lDestroy(new TLInt[]{ G });
        }
    }

    @Override
    public void reset()
    {
        // The base class is reset first, then every component goes back to an empty array rather
        // than null, which the constructor that takes a provider relies on.
        super.reset();
        FPublicKey = false;
        FSecretKey = false;
        FKeyBlob = new byte[0];
        FY = new byte[0];
        FX = new byte[0];
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
        FStrictKeyValidation = false;
        FHashAlgorithm = 0;
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
        // Any prepared signing computation is freed too, since it was built from parameters that
        // no longer exist.
        if (FToken != null)
        {
            {
                Object[] copyHolder = new Object[1];
                copyHolder[0] = FToken;
                SBUtils.freeAndNil(copyHolder);
                FToken = ((TElPublicKeyComputationToken)copyHolder[0]);
            };
        }
    }

    @Override
    public void setKeyProp(byte[] propertyID, byte[] propertyValue)
    {
        // The cache is cleared up front, so it is cleared even when the write below throws for a
        // read-only or unknown property.
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
        if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION))
            FStrictKeyValidation = SBCryptoProvUtils.getBoolFromBuffer(propertyValue, false);
        else
            if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
                FHashAlgorithm = SBConstants.getHashAlgorithmByOID(propertyValue);
            else
                if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_P))
                    FP = SBBufferUtils.cloneArray(propertyValue);
                else
                    if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_Q))
                        FQ = SBBufferUtils.cloneArray(propertyValue);
                    else
                        if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_G))
                            FG = SBBufferUtils.cloneArray(propertyValue);
                        else
                            if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_X))
                                FX = SBBufferUtils.cloneArray(propertyValue);
                            else
                                if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_Y))
                                    FY = SBBufferUtils.cloneArray(propertyValue);
                                else
                                    if (SBBufferUtils.compareContent(propertyID, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
                                        throw new EElBuiltInCryptoProviderError(88091, "Cannot modify read-only property");
                                    else
                                        super.setKeyProp(propertyID, propertyValue);

        // After each write the public flag is recomputed: it needs P, Q, G and Y all non-empty, so
        // setting P, Q, G and Y one at a time turns the flag on only after the last of them.
        if (((FP != null) && (FP.length > 0)) && ((FQ != null) && (FQ.length > 0)) && ((FG != null) && (FG.length > 0)) && ((FY != null) && (FY.length > 0)))
            FPublicKey = true;
        else
            FPublicKey = false;

        // The secret flag needs P, Q, G and X, so a key can count as secret while Y is still
        // empty.
        if (((FP != null) && (FP.length > 0)) && ((FQ != null) && (FQ.length > 0)) && ((FG != null) && (FG.length > 0)) && ((FX != null) && (FX.length > 0)))
            FSecretKey = true;
        else
            FSecretKey = false;

    }

    /**
     * Passes each component through SBCryptoProvBuiltInPKI.trimParam; X is trimmed only when
     * present, so a public-only key keeps its empty X.
     */
    public final void trimParams()
    {
        FP = SBCryptoProvBuiltInPKI.trimParam(FP);
        FQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
        FG = SBCryptoProvBuiltInPKI.trimParam(FG);
        FY = SBCryptoProvBuiltInPKI.trimParam(FY);
        if ((FX != null) && (FX.length > 0))
            FX = SBCryptoProvBuiltInPKI.trimParam(FX);
    }

    /**
     * Calls reset so every array starts empty rather than null.
     */
    public TElBuiltInDSACryptoKey(TElCustomCryptoProvider AProvider)
    {
        super(AProvider);
        reset();
    }

    /**
     * This constructor skips reset, leaving every array null; the null checks throughout this
     * class cover keys built this way.
     */
    public TElBuiltInDSACryptoKey()
    {
    }

    /**
     * Generates a new key pair with a P of bitsCount bits and a Q of BitsQ bits, then builds the
     * encoded private-key blob that exportSecret returns.
     */
    public final void generate(int bitsCount, int BitsQ)
    {
        boolean result;
        int pSize;
        int qSize;
        int gSize;
        int ySize;
        int xSize;
        // Same size limit as prepareForSigning, checked against the requested size before any
        // generation work.
        if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < bitsCount))
        {
            throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
        }

        // Both flags are cleared first, so if generation throws the key reports neither half as
        // present.
        FPublicKey = false;
        FSecretKey = false;
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
        // platform generation is used unless it is unsupported and rolling back to the built-in generator is allowed
        boolean externalGeneration =
            (FCryptoProvider instanceof TElBuiltInCryptoProvider) && ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() && (SBDSA.externalGenerationSupported() || !((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration());
        // first pass only reports the sizes of the key components
        {
            byte[][] copyHolder = new byte[1][];
            ArrayHelper.initArray(copyHolder, 0);
            copyHolder[0] = FP;
            int[] sizeHolder = new int[1];
            sizeHolder[0] = 0;
            byte[][] copyHolder1 = new byte[1][];
            ArrayHelper.initArray(copyHolder1, 0);
            copyHolder1[0] = FQ;
            int[] copyHolder2 = new int[1];
            copyHolder2[0] = 0;
            byte[][] copyHolder3 = new byte[1][];
            ArrayHelper.initArray(copyHolder3, 0);
            copyHolder3[0] = FG;
            int[] copyHolder4 = new int[1];
            copyHolder4[0] = 0;
            byte[][] copyHolder5 = new byte[1][];
            ArrayHelper.initArray(copyHolder5, 0);
            copyHolder5[0] = FY;
            int[] copyHolder6 = new int[1];
            copyHolder6[0] = 0;
            byte[][] copyHolder7 = new byte[1][];
            ArrayHelper.initArray(copyHolder7, 0);
            copyHolder7[0] = FX;
            int[] copyHolder8 = new int[1];
            copyHolder8[0] = 0;
            // This call passes zero sizes, so it only reports the component lengths; the same
            // generator is used in both passes so the reported sizes match.
            if (externalGeneration)
                SBDSA.externalGenerateEx(bitsCount, BitsQ, copyHolder, sizeHolder, copyHolder1, copyHolder2, copyHolder3, copyHolder4, copyHolder5, copyHolder6, copyHolder7, copyHolder8, new TSBMathProgressFunc(), null);
            else
                SBDSA.generateEx(bitsCount, BitsQ, copyHolder, sizeHolder, copyHolder1, copyHolder2, copyHolder3, copyHolder4, copyHolder5, copyHolder6, copyHolder7, copyHolder8, new TSBMathProgressFunc(), null);
            FP = copyHolder[0];
            pSize = sizeHolder[0];
            FQ = copyHolder1[0];
            qSize = copyHolder2[0];
            FG = copyHolder3[0];
            gSize = copyHolder4[0];
            FY = copyHolder5[0];
            ySize = copyHolder6[0];
            FX = copyHolder7[0];
            xSize = copyHolder8[0];
        };
        // Arrays are sized from the first pass so the second pass can write the generated values.
        FP = (byte[])ArrayHelper.resizeArray(FP, new byte[pSize], false, true);
        FQ = (byte[])ArrayHelper.resizeArray(FQ, new byte[qSize], false, true);
        FG = (byte[])ArrayHelper.resizeArray(FG, new byte[gSize], false, true);
        FY = (byte[])ArrayHelper.resizeArray(FY, new byte[ySize], false, true);
        FX = (byte[])ArrayHelper.resizeArray(FX, new byte[xSize], false, true);
        {
            byte[][] copyHolder = new byte[1][];
            ArrayHelper.initArray(copyHolder, 0);
            copyHolder[0] = FP;
            int[] sizeHolder = new int[1];
            sizeHolder[0] = pSize;
            byte[][] copyHolder1 = new byte[1][];
            ArrayHelper.initArray(copyHolder1, 0);
            copyHolder1[0] = FQ;
            int[] copyHolder2 = new int[1];
            copyHolder2[0] = qSize;
            byte[][] copyHolder3 = new byte[1][];
            ArrayHelper.initArray(copyHolder3, 0);
            copyHolder3[0] = FG;
            int[] copyHolder4 = new int[1];
            copyHolder4[0] = gSize;
            byte[][] copyHolder5 = new byte[1][];
            ArrayHelper.initArray(copyHolder5, 0);
            copyHolder5[0] = FY;
            int[] copyHolder6 = new int[1];
            copyHolder6[0] = ySize;
            byte[][] copyHolder7 = new byte[1][];
            ArrayHelper.initArray(copyHolder7, 0);
            copyHolder7[0] = FX;
            int[] copyHolder8 = new int[1];
            copyHolder8[0] = xSize;
            if (externalGeneration)
                result = SBDSA.externalGenerateEx(bitsCount, BitsQ, copyHolder, sizeHolder, copyHolder1, copyHolder2, copyHolder3, copyHolder4, copyHolder5, copyHolder6, copyHolder7, copyHolder8, new TSBMathProgressFunc(), null);
            else
                result = SBDSA.generateEx(bitsCount, BitsQ, copyHolder, sizeHolder, copyHolder1, copyHolder2, copyHolder3, copyHolder4, copyHolder5, copyHolder6, copyHolder7, copyHolder8, new TSBMathProgressFunc(), null);
            FP = copyHolder[0];
            pSize = sizeHolder[0];
            FQ = copyHolder1[0];
            qSize = copyHolder2[0];
            FG = copyHolder3[0];
            gSize = copyHolder4[0];
            FY = copyHolder5[0];
            ySize = copyHolder6[0];
            FX = copyHolder7[0];
            xSize = copyHolder8[0];
        };
        // Only the second pass's result is checked; the first pass is a size query.
        if (!result)
            throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");

        int[] blobSize = new int[1];
        {
            byte[][] refVar = new byte[1][];
            ArrayHelper.initArray(refVar, 0);
            refVar[0] = FKeyBlob;
            int[] sizeHolder = new int[1];
            sizeHolder[0] = 0;
            // The blob is encoded in two passes too: a zero size first obtains the required
            // length, then the sized array is filled.
            SBDSA.encodePrivateKey(FP, FQ, FG, FY, FX, refVar, sizeHolder);
            FKeyBlob = refVar[0];
            blobSize[0] = sizeHolder[0];
        };
        FKeyBlob = (byte[])ArrayHelper.resizeArray(FKeyBlob, new byte[blobSize[0]], false, true);
        {
            byte[][] refVar = new byte[1][];
            ArrayHelper.initArray(refVar, 0);
            refVar[0] = FKeyBlob;
            SBDSA.encodePrivateKey(FP, FQ, FG, FY, FX, refVar, blobSize);
            FKeyBlob = refVar[0];
        };
        // The components and the blob are resized again to the sizes the second passes returned,
        // dropping any unused tail.
        FP = (byte[])ArrayHelper.resizeArray(FP, new byte[pSize], false, true);
        FQ = (byte[])ArrayHelper.resizeArray(FQ, new byte[qSize], false, true);
        FG = (byte[])ArrayHelper.resizeArray(FG, new byte[gSize], false, true);
        FY = (byte[])ArrayHelper.resizeArray(FY, new byte[ySize], false, true);
        FX = (byte[])ArrayHelper.resizeArray(FX, new byte[xSize], false, true);
        FKeyBlob = (byte[])ArrayHelper.resizeArray(FKeyBlob, new byte[blobSize[0]], false, true);
        FSecretKey = true;
        FPublicKey = true;
    }

    @Override
    public void generate(int bitsCount, TElCPParameters parameters, TSBProgressFunc onProgress, DestructibleObject onProgressRec)
    {
        // The progress callback is copied, but both generate paths below are given a fresh
        // progress function and null rather than onProgress.
        ProgressFuncCopy.copyProgressFunc(onProgress);
        if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < bitsCount))
            throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

        int qBits = 0;
        // An explicit DSA_QBITS entry in parameters takes priority over every other source of Q
        // size; only the first such entry is used.
        if (parameters != null)
        {
            int count = parameters.getCount();
            for (int k = 0; k < count; k++)
            {
                if (SBBufferUtils.compareContent(parameters.getOID(k), SBCryptoProv.SB_KEYPROP_DSA_QBITS))
                {
                    qBits = SBCryptoProvUtils.getIntegerPropFromBuffer(parameters.getValue(k), 0);
                    break;
                }
            }
        }

        // Q size implied by the configured hash algorithm
        int i = 0;
        // Next in priority is the Q size implied by the configured hash constant, for example
        // 28932 gives 256 bits; an unlisted or zero constant leaves i at 0.
        if (FHashAlgorithm == 28929)
            i = 160;
        else
            if (FHashAlgorithm == 28935)
                i = 224;
            else
                if (FHashAlgorithm == 28932)
                    i = 256;
                else
                    if (FHashAlgorithm == 28933)
                        i = 384;
                    else
                        if (FHashAlgorithm == 28934)
                            i = 512;

        if (qBits == 0)
            qBits = i;

        // With no Q size from parameters or the hash, it follows from the P size: up to 1024 bits
        // gives 160, up to 3072 gives 256, up to 8192 gives 384, and larger gives 512; for example
        // 2048 gives 256 and 4096 gives 384.
        if (qBits == 0)
            if (bitsCount > 1024)
                if (bitsCount > 2048)
                    if (bitsCount > 3072)
                        if (bitsCount <= 8192)
                            qBits = 384;
                        else
                            qBits = 512;

                    else
                        qBits = 256;

                else
                    qBits = 256;

            else
                qBits = 160;

        generate(bitsCount, qBits);
    }

    /**
     * Builds an invoker bound to the method create__fpcvirtualclassmethod__ on class c, copies it
     * into a fresh invoker and calls that with the provider, so the class passed in decides which
     * factory method runs.
     */
    public static TElBuiltInDSACryptoKey create(Class c, TElCustomCryptoProvider provider)
    {
        __fpc_virtualclassmethod_pv_t935 invoker = new __fpc_virtualclassmethod_pv_t935();
        new __fpc_virtualclassmethod_pv_t935(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
        return invoker.invoke(provider);
    }

    /**
     * Default factory for this class; the provider-taking constructor makes the new key start
     * empty instead of null.
     */
    public static TElBuiltInDSACryptoKey create__fpcvirtualclassmethod__(Class c, TElCustomCryptoProvider provider)
    {
        return new TElBuiltInDSACryptoKey(provider);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Typed wrapper around VirtualClassMethodInvoker that exposes the factory call with a provider
     * argument and casts its result to this key class.
     */
    public static final class __fpc_virtualclassmethod_pv_t935 extends VirtualClassMethodInvoker
    {
        public __fpc_virtualclassmethod_pv_t935(MethodRecord method)
        {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t935(Object o, String s, Class[] cs)
        {
            super(o, s, cs);
        }

        public __fpc_virtualclassmethod_pv_t935()
        {
        }

        public final TElBuiltInDSACryptoKey invoke(TElCustomCryptoProvider provider)
        {
            // The provider is the only argument passed to the bound method, and the result is cast
            // to this class, so the target must return an instance of it.
            return (TElBuiltInDSACryptoKey)invokeObjectFunc(new Object[]{ provider });
        }
    }

}
