/*
 * Holds one GOST R 34.10-2001 elliptic-curve key for the built-in provider: a private scalar in
 * FD, a public point split into FQX and FQY, a joined point FQ built on demand, and three
 * parameter-set OIDs, the first of which drives the TElECDomainParameters used for curve math.
 * Setters and import paths go through setKeyProp and loadParamset, and both clear the validity
 * that getIsValid caches. FQX, FQY and FD are held in the reverse byte order of the raw blobs, so
 * setKeyProp, getKeyProp and the raw import and export paths each reverse on the way in or out.
 * For exports, size carries the capacity in and the written or needed length out: in raw form a
 * short capacity gets the needed length back, while in standard form only a capacity of 0 does and
 * any other short capacity throws.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInGOST34102001CryptoKey extends TElBuiltInCryptoKey {

    static {
        // Runs the empty static hook declared below once at class load; it sets nothing.
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates the domain-parameter object before calling reset, because reset calls loadParamset,
     * which writes the default curve OID into that object; the key starts with no public or secret
     * part.
     */
    public TElBuiltInGOST34102001CryptoKey(TElCustomCryptoProvider provider) {
        super(provider);
        FDomainParameters = new TElECDomainParameters();
        reset();
    }

    /**
     * Creates a fresh key pair on the current curve. Pairs from cpParameters are applied first
     * through setKeyProp, so a caller can choose the curve before generation. Both presence flags
     * and the cached validity are cleared before any work, so a failure leaves the key reporting
     * no public and no secret part.
     */
    @Override
    public void generate(int bits, TElCPParameters cpParameters, TSBProgressFunc progressFunc, DestructibleObject relatedObject) {
        ProgressFuncCopy.copyProgressFunc(progressFunc);
        if (cpParameters != null) {
            // Applies each OID/value pair in index order; the do-while runs only when the count is
            // at least one, e.g. a count of 3 gives lastIndex 2 and visits indices 0, 1 and 2.
            int lastIndex = cpParameters.getCount() - 1;
            if (lastIndex >= 0) {
                int index = -1;
                do {
                    index = index + 1;
                    setKeyProp(cpParameters.getOID(index), cpParameters.getValue(index));
                } while (lastIndex > index);
            }

        }
        FPublicKey = false;
        FSecretKey = false;
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
        // Generation needs a named parameter set; a null or empty FParamSet is rejected before the
        // curve parameters are read.
        if (FParamSet == null || (int) FParamSet.length == 0) {
            throw new EElBuiltInCryptoProviderError(88077, "Invalid elliptic curve domain parameters");
        }
        // the first call only reports the required buffer sizes
        byte[][] D = new byte[][]{FD};
        // The out-parameters are one-element arrays, so the callee can hand back lengths and,
        // through D, QX and QY, replacement buffers; DLen is not passed to the first call and
        // stays 0 until the sizes come back.
        int[] DLen = new int[1];
        int[] DSize = {0};
        byte[][] QX = new byte[][]{FQX};
        int[] QXLen = {0};
        byte[][] QY = new byte[][]{FQY};
        int[] QYLen = {0};
        SBGOST341001.generate(
                FDomainParameters.getA(),
                FDomainParameters.getB(),
                FDomainParameters.getX(),
                FDomainParameters.getY(),
                FDomainParameters.getN(),
                FDomainParameters.getP(),
                FDomainParameters.getField(),
                D,
                DSize,
                QX,
                QXLen,
                QY,
                QYLen
        );
        // The callee may have replaced the arrays held in the wrapper slots, so the fields are
        // reloaded from them before resizing.
        FD = D[0];
        FQX = QX[0];
        FQY = QY[0];
        // The reported private-key size moves into DLen, the slot the second call uses as both
        // input capacity and output length.
        DLen[0] = DSize[0];
        // Each buffer is resized to its reported length, e.g. reports of 32, 32 and 32 give three
        // 32-byte buffers for the second call to fill.
        FD = (byte[]) ArrayHelper.setLength(FD, new byte[DSize[0]], false, true);
        FQX = (byte[]) ArrayHelper.setLength(FQX, new byte[QXLen[0]], false, true);
        FQY = (byte[]) ArrayHelper.setLength(FQY, new byte[QYLen[0]], false, true);
        // New wrappers are needed because the fields now point to the resized arrays, not to the
        // arrays held in the first call's slots.
        D = new byte[][]{FD};
        QX = new byte[][]{FQX};
        QY = new byte[][]{FQY};
        boolean generationResult = SBGOST341001.generate(
                FDomainParameters.getA(),
                FDomainParameters.getB(),
                FDomainParameters.getX(),
                FDomainParameters.getY(),
                FDomainParameters.getN(),
                FDomainParameters.getP(),
                FDomainParameters.getField(),
                D,
                DLen,
                QX,
                QXLen,
                QY,
                QYLen
        );
        FD = D[0];
        FQX = QX[0];
        FQY = QY[0];
        // A false result throws before the flags are set, so both parts stay reported absent even
        // though FD, FQX and FQY may hold partial output.
        if (!generationResult)
            throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
        // The second call's lengths may be shorter than the capacities it was offered, so each
        // buffer is trimmed to the length actually written.
        FD = (byte[]) ArrayHelper.setLength(FD, new byte[DLen[0]], false, true);
        FQX = (byte[]) ArrayHelper.setLength(FQX, new byte[QXLen[0]], false, true);
        FQY = (byte[]) ArrayHelper.setLength(FQY, new byte[QYLen[0]], false, true);

        // FQ is emptied rather than built here; reading the Q property through getKeyProp rebuilds
        // it from FQX and FQY.
        FQ = new byte[0];
        FPublicKey = true;
        FSecretKey = true;
    }

    /**
     * Leaves every field at its Java default: there is no provider, no domain-parameter object and
     * no reset, so the arrays are null and the flags false until something assigns them.
     */
    public TElBuiltInGOST34102001CryptoKey() {
    }

    /**
     * Builds the key through class-level dispatch. A VirtualCreateInvoker is bound to the static
     * method named create__fpcvirtualclassmethod__ on cls, with a (Class, TElCustomCryptoProvider)
     * signature. It is copied into a blank invoker with fpcDeepCopy and then invoked with the
     * provider.
     */
    public static TElBuiltInGOST34102001CryptoKey create(Class cls, TElCustomCryptoProvider cryptoProvider) {
        VirtualCreateInvoker invoker = new VirtualCreateInvoker();
        new VirtualCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(cryptoProvider);
    }

    /**
     * Default target of create's dispatch; the cls argument is not read, and the result is always
     * an instance of exactly this class.
     */
    public static TElBuiltInGOST34102001CryptoKey create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider cryptoProvider) {
        return new TElBuiltInGOST34102001CryptoKey(cryptoProvider);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Frees the domain-parameter object through a one-element array so the helper can clear the
     * slot, stores back whatever the helper left there, and then lets the base class finish
     * teardown.
     */
    @Override
    public void Destroy() {
        Object[] domainParametersRef = {FDomainParameters};
        SBUtils.freeAndNil(domainParametersRef);
        FDomainParameters = (TElECDomainParameters) domainParametersRef[0];
        super.Destroy();
    }

    /**
     * Goes through reset, so clearing the public part also empties FD, drops the secret flag and
     * restores the default parameter sets.
     */
    @Override
    public void clearPublic() {
        reset();
    }

    /**
     * Drops only the private scalar; FQX, FQY and the parameter sets are kept. The validity cache
     * is cleared because getIsValid's answer depends on whether a secret part is present.
     */
    @Override
    public void clearSecret() {
        FD = SBUtils.emptyArray();
        FSecretKey = false;
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
    }

    /**
     * Builds a new key on the same provider and fills each array field through
     * SBBufferUtils.cloneArray. The constructor has already loaded the default curve, so
     * loadParamset is called again with the copied parameter set to bring the copy's domain
     * parameters in line with it. The cached validity is carried over unchanged.
     */
    @Override
    public TElCustomCryptoKey clone(TElCPParameters cpParameters) {
        TElCustomCryptoKey copyKey = (TElCustomCryptoKey) new TElBuiltInGOST34102001CryptoKey(FCryptoProvider);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FD = SBBufferUtils.cloneArray(FD);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FQ = SBBufferUtils.cloneArray(FQ);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FQX = SBBufferUtils.cloneArray(FQX);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FQY = SBBufferUtils.cloneArray(FQY);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FSecretKey = FSecretKey;
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FPublicKey = FPublicKey;
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FParamSet = SBBufferUtils.cloneArray(FParamSet);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).loadParamset(((TElBuiltInGOST34102001CryptoKey) copyKey).FParamSet);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FDigestParamSet = SBBufferUtils.cloneArray(FDigestParamSet);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FEncryptionParamSet = SBBufferUtils.cloneArray(FEncryptionParamSet);
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FKeyValidityIsCached = FKeyValidityIsCached;
        ((TElBuiltInGOST34102001CryptoKey) copyKey).FCachedKeyValidity = FCachedKeyValidity;
        return copyKey;
    }

    /**
     * Starts from a full clone and strips the private scalar, so the result keeps the public
     * point, the parameter sets and the public flag, with FSecretKey false and its validity cache
     * cleared.
     */
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters cpParameters) {
        TElCustomCryptoKey result = clone(cpParameters);
        ((TElBuiltInGOST34102001CryptoKey) result).clearSecret();
        return result;
    }

    /**
     * Compares against another key with the same algorithm id, reading D, QX, QY and the three
     * parameter sets through that key's getKeyProp. Each value must match in length before
     * compareMem is asked to compare bytes, so keys whose lengths differ never reach compareMem.
     * Results are chained with &&, so after the first failing check the later compares are
     * skipped, but every getKeyProp call still runs. A different algorithm id returns false at
     * once.
     */
    @Override
    public boolean equals(TElCustomCryptoKey cryptoKey, boolean useMask, TElCPParameters cpParameters) {
        boolean result = false;
        int key1Len = 0;
        int key2Len = 0;
        byte[] keyProp = new byte[0];
        try {
            result = false;
            if (cryptoKey.getAlgorithm() != getAlgorithm()) {
                return result;
            } else {
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
                key1Len = FD != null ? FD.length : 0;
                key2Len = keyProp != null ? keyProp.length : 0;
                result = key1Len == key2Len && SBBufferUtils.compareMem(FD, 0, keyProp, 0,
                        FD != null ? FD.length : 0);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
                key1Len = FQX != null ? FQX.length : 0;
                key2Len = keyProp != null ? keyProp.length : 0;
                result = result && key1Len == key2Len && SBBufferUtils.compareMem(FQX, 0, keyProp, 0,
                        FQX != null ? FQX.length : 0);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
                key1Len = FQY != null ? FQY.length : 0;
                key2Len = keyProp != null ? keyProp.length : 0;
                result = result && key1Len == key2Len && SBBufferUtils.compareMem(FQY, 0, keyProp, 0,
                        FQY != null ? FQY.length : 0);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
                // Parameter sets are compared whole by compareContent, with the other key's value
                // first and no separate length check.
                result = result && SBBufferUtils.compareContent(keyProp, FParamSet);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
                result = result && SBBufferUtils.compareContent(keyProp, FDigestParamSet);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
                result = result && SBBufferUtils.compareContent(keyProp, FEncryptionParamSet);
                return result;
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{keyProp});
        }
    }

    /**
     * Writes the public point into keyBLOB[0] at off. Without the standard-format flag the blob is
     * reversed QX followed by reversed QY, which is the same byte layout setKeyProp accepts for Q.
     * With the flag the blob is an ASN.1 SEQUENCE holding the algorithm identifier, the three
     * parameter-set OIDs and Q.
     */
    @Override
    public void exportPublic(byte[][] keyBLOB, int off, int[] size, TElCPParameters cpParameters) {
        byte[] QX = new byte[0];
        byte[] QY = new byte[0];
        byte[] X = new byte[0];
        TElASN1ConstrainedTag seq = null;

        try {
            if (!SBCryptoProvUtils.getBoolParameter(cpParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
                // With no public part nothing is written and the reported size is 0.
                if (!FPublicKey) {
                    size[0] = 0;
                } else {
                    QX = SBBufferUtils.getReverseByteArray(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null));
                    QY = SBBufferUtils.getReverseByteArray(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null));
                    // Raw path: if the joined coordinates fit, they are built in X and copied out.
                    // Otherwise only the needed length is reported and keyBLOB is left untouched,
                    // e.g. 32-byte coordinates with a capacity of 40 report 64.
                    if (((QY != null ? QY.length : 0) + (QX != null ? QX.length : 0)) <= size[0]) {
                        X = (byte[]) ArrayHelper.setLength(X, new byte[(QX != null ? QX.length : 0) + (QY != null ? QY.length : 0)], false, true);
                        SBBufferUtils.sbMove(QX, 0, X, 0, QX != null ? QX.length : 0);
                        SBBufferUtils.sbMove(QY, 0, X, QX != null ? QX.length : 0, QY != null ? QY.length : 0);
                        size[0] = X != null ? X.length : 0;
                        SBBufferUtils.sbMove(X, 0, keyBLOB[0], off, size[0]);
                    } else {
                        size[0] = (QX != null ? QX.length : 0) + (QY != null ? QY.length : 0);
                    }
                }
            } else {
                // Called for its side effect: reading the Q property rebuilds FQ from FQX and FQY,
                // so the size estimate below sees the current point.
                getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                // The estimate is the sum of the content lengths plus 0x50 (80) extra bytes, e.g.
                // a 64-byte Q with parameter sets of 9, 9 and 9 bytes gives 64 + 27 + 80 = 171.
                int maxLen = (FQ != null ? FQ.length : 0) + (FParamSet != null ? FParamSet.length : 0) + (FDigestParamSet != null ? FDigestParamSet.length : 0) + (FEncryptionParamSet != null ? FEncryptionParamSet.length : 0) + 0x50;
                // Only a capacity of 0 is treated as a size query and answered with the estimate;
                // any other capacity below the estimate throws.
                if (size[0] < maxLen) {
                    if (size[0] != 0) {
                        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                    }
                    size[0] = maxLen;
                } else {
                    // Builds an outer SEQUENCE holding three elements in order. The first is a
                    // SEQUENCE with the GOST R 34.10-2001 algorithm identifier and empty
                    // parameters. The second is a SEQUENCE of three OIDs: the curve, digest and
                    // encryption parameter sets. The third is an OCTET STRING with Q. importPublic
                    // checks for exactly this shape.
                    seq = new TElASN1ConstrainedTag();
                    try {
                        seq.setTagId((byte) 48);
                        // addField(true) is paired with a cast to TElASN1ConstrainedTag for nested
                        // children and addField(false) with TElASN1SimpleTag for leaves; the
                        // returned index is used to fetch the child for filling.
                        TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
                        tag.setTagId((byte) 48);
                        SBPKCS7Utils.saveAlgorithmIdentifier(tag, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001), SBUtils.emptyArray(), (byte) 0,
                                true);
                        tag = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
                        tag.setTagId((byte) 48);
                        TElASN1SimpleTag tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                        tag2.setTagId((byte) 6);
                        tag2.setContent(FParamSet);
                        tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                        tag2.setTagId((byte) 6);
                        tag2.setContent(FDigestParamSet);
                        tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                        tag2.setTagId((byte) 6);
                        tag2.setContent(FEncryptionParamSet);
                        tag2 = (TElASN1SimpleTag) seq.getField(seq.addField(false));
                        tag2.setTagId((byte) 4);
                        tag2.setContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null));
                        byte[][] buffer = new byte[][]{keyBLOB[0]};
                        int[] bufferSize = {size[0]};
                        // saveToBuffer writes through a wrapper slot and reports the encoded
                        // length in bufferSize; both are copied back before a failure becomes an
                        // exception, so size holds the callee's figure even on the throwing path.
                        boolean saved = seq.saveToBuffer(buffer, bufferSize);
                        keyBLOB[0] = buffer[0];
                        size[0] = bufferSize[0];
                        if (!saved) {
                            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                        }
                    } finally {
                        // The ASN.1 tree is freed whether or not encoding succeeded.
                        Object[] seqRef = {seq};
                        SBUtils.freeAndNil(seqRef);
                        seq = (TElASN1ConstrainedTag) seqRef[0];
                    }
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{QX});
            SBUtils.releaseArray(new byte[][]{QY});
            SBUtils.releaseArray(new byte[][]{X});
        }
    }

    /**
     * Writes the private scalar, mirroring exportPublic. The raw form is FD reversed. The standard
     * form is the public layout with a fourth element, an OCTET STRING holding FD in its stored
     * order. Without a secret part the reported size is 0.
     */
    @Override
    public void exportSecret(byte[][] keyBLOB, int off, int[] size, TElCPParameters cpParameters) {
        byte[] D = new byte[0];

        try {
            if (!FSecretKey) {
                size[0] = 0;
            } else if (!SBCryptoProvUtils.getBoolParameter(cpParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
                D = SBBufferUtils.getReverseByteArray(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null));
                int length = D != null ? D.length : 0;
                // e.g. a 32-byte D with a capacity of 16 reports 32 and writes nothing; with a
                // capacity of 32 or more it writes 32 bytes at off.
                if (length <= size[0]) {
                    size[0] = D != null ? D.length : 0;
                    SBBufferUtils.sbMove(D, 0, keyBLOB[0], off, size[0]);
                } else {
                    size[0] = D != null ? D.length : 0;
                }
            } else {
                int maxLen = 0;
                TElASN1ConstrainedTag seq = null;
                // Rebuilds FQ as exportPublic does, because the standard blob carries the public
                // point alongside the private one.
                getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                // Same estimate as the public export, plus the length of FD.
                maxLen =
                        (FD != null ? FD.length : 0) + (FParamSet != null ? FParamSet.length : 0) + (FQ != null ? FQ.length : 0) + (FDigestParamSet != null ? FDigestParamSet.length : 0) + (FEncryptionParamSet != null ? FEncryptionParamSet.length : 0) + 0x50;
                if (size[0] < maxLen) {
                    if (size[0] != 0) {
                        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                    }
                    size[0] = maxLen;
                } else {
                    seq = new TElASN1ConstrainedTag();
                    try {
                        seq.setTagId((byte) 48);
                        TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
                        tag.setTagId((byte) 48);
                        SBPKCS7Utils.saveAlgorithmIdentifier(tag, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001), SBUtils.emptyArray(), (byte) 0,
                                true);
                        tag = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
                        tag.setTagId((byte) 48);
                        TElASN1SimpleTag tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                        tag2.setTagId((byte) 6);
                        tag2.setContent(FParamSet);
                        tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                        tag2.setTagId((byte) 6);
                        tag2.setContent(FDigestParamSet);
                        tag2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                        tag2.setTagId((byte) 6);
                        tag2.setContent(FEncryptionParamSet);
                        tag2 = (TElASN1SimpleTag) seq.getField(seq.addField(false));
                        tag2.setTagId((byte) 4);
                        tag2.setContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null));
                        // D is written as FD holds it, without the reversal the raw path applies;
                        // importSecret stores this element back without reversing, so the two stay
                        // consistent.
                        tag2 = (TElASN1SimpleTag) seq.getField(seq.addField(false));
                        tag2.setTagId((byte) 4);
                        tag2.setContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null));
                        byte[][] buffer = new byte[][]{keyBLOB[0]};
                        int[] bufferSize = {size[0]};
                        boolean saved = seq.saveToBuffer(buffer, bufferSize);
                        keyBLOB[0] = buffer[0];
                        size[0] = bufferSize[0];
                        if (!saved) {
                            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                        }
                    } finally {
                        Object[] seqRef = {seq};
                        SBUtils.freeAndNil(seqRef);
                        seq = (TElASN1ConstrainedTag) seqRef[0];
                    }
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{D});
        }
    }

    /**
     * Fixed algorithm identifier; equals and matches reject any key whose getAlgorithm differs.
     */
    @Override
    public int getAlgorithm() {
        return 29706;
    }

    /**
     * The reported size is fixed and does not change with the loaded parameter set.
     */
    @Override
    public int getBits() {
        return 512;
    }

    /**
     * Exportability and persistence are constant answers, independent of the key's state.
     */
    @Override
    public boolean getIsExportable() {
        return true;
    }

    @Override
    public boolean getIsPersistent() {
        return false;
    }

    /**
     * Set by setKeyProp once both coordinates are present, and by a successful generate; cleared
     * by reset, by importPublic and at the start of generate.
     */
    @Override
    public boolean getIsPublic() {
        return FPublicKey;
    }

    /**
     * Set whenever D is assigned through setKeyProp, even to an empty buffer, and by a successful
     * generate; cleared by clearSecret, reset and the start of generate.
     */
    @Override
    public boolean getIsSecret() {
        return FSecretKey;
    }

    /**
     * Computes validity once and caches it until the next setKeyProp, loadParamset, import, clear,
     * reset or generate. The domain parameters must pass check. A present public part needs
     * non-empty FQX and FQY, and a present secret part needs a non-empty FD. Then
     * SBECCommon.validateKey receives the domain, D, QX and QY. A key with neither part still
     * reaches validateKey with whatever arrays it holds.
     */
    @Override
    public boolean getIsValid() {
        boolean result = false;
        if (!FKeyValidityIsCached) {
            result = FDomainParameters.check();
            if (result) {
                if (FPublicKey) {
                    if (result) {
                        result = FQX != null && (int) FQX.length > 0 && FQY != null && (int) FQY.length > 0;
                    }
                }
                if (FSecretKey) {
                    if (result) {
                        result = FD != null && (int) FD.length > 0;
                    }
                }
                if (result) {
                    // Inside this branch result is already true, so the expression takes whatever
                    // value validateKey returns.
                    result = !result || !result || SBECCommon.validateKey(FDomainParameters, FD, FQX, FQY);
                }
            }
            FCachedKeyValidity = result;
            FKeyValidityIsCached = true;
        } else {
            result = FCachedKeyValidity;
        }
        return result;
    }

    /**
     * No container backs this key, so null is returned.
     */
    @Override
    public TElCustomCryptoKeyContainer getKeyContainer() {
        return null;
    }

    /**
     * Returns a property selected by id, mostly as a cloneArray result rather than the stored
     * array itself; unknown ids fall through to the base class. The domain values P, A, B, N, X
     * and Y come back as an empty array when unset, never null.
     */
    @Override
    public byte[] getKeyProp(byte[] id, byte[] buff) {
        byte[] result = new byte[0];
        byte[] X = new byte[0];
        byte[] Y = new byte[0];
        if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
            // With no stored parameter set, the caller's buff is handed back unchanged as a
            // default.
            if (FParamSet != null && (int) FParamSet.length > 0) {
                result = SBBufferUtils.cloneArray(FParamSet);
            } else {
                result = buff;
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getCurve());
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_FIELD)) {
            // Only a field value of 24832 maps to an OID; any other field value gives an empty
            // array.
            if (FDomainParameters.getField() == 24832) {
                result = (TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM));
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getField());
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS)) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldBits());
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS)) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getSubgroupBits());
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_QX)) {
            result = SBBufferUtils.cloneArray(FQX);
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_QY)) {
            result = SBBufferUtils.cloneArray(FQY);
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_Q)) {
            // Reading Q has a side effect: FQ is resized to the combined coordinate length and
            // refilled, undoing the reversal setKeyProp applied. So a Q set earlier comes back
            // byte for byte, e.g. input a0..a31 b0..b31 is stored as FQX a31..a0 and FQY b31..b0
            // and is read back as a0..a31 b0..b31.
            FQ = ((byte[]) ArrayHelper
                    .setLength(FQ, new byte[(FQY != null ? FQY.length : 0) + (FQX != null ? FQX.length : 0)], false, true));
            // QX and QY are reversed before being joined into Q
            X = SBBufferUtils.getReverseByteArray(FQX);
            Y = SBBufferUtils.getReverseByteArray(FQY);
            SBBufferUtils.sbMove(X, 0, FQ, 0, X != null ? X.length : 0);
            SBBufferUtils.sbMove(Y, 0, FQ, X != null ? X.length : 0, Y != null ? Y.length : 0);
            result = SBBufferUtils.cloneArray(FQ);
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_D)) {
            result = SBBufferUtils.cloneArray(FD);
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_P)) {
            if (FDomainParameters.getP() != null && (int) FDomainParameters.getP().length > 0) {
                result = SBBufferUtils.cloneArray(FDomainParameters.getP());
            } else {
                result = new byte[0];
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_A)) {
            if (FDomainParameters.getA() != null && (int) FDomainParameters.getA().length > 0) {
                result = SBBufferUtils.cloneArray(FDomainParameters.getA());
            } else {
                result = new byte[0];
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_B)) {
            if (FDomainParameters.getB() != null && (int) FDomainParameters.getB().length > 0) {
                result = SBBufferUtils.cloneArray(FDomainParameters.getB());
            } else {
                result = new byte[0];
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_N)) {
            if (FDomainParameters.getN() != null && (int) FDomainParameters.getN().length > 0) {
                result = SBBufferUtils.cloneArray(FDomainParameters.getN());
            } else {
                result = new byte[0];
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_X)) {
            if (FDomainParameters.getX() != null && (int) FDomainParameters.getX().length > 0) {
                result = SBBufferUtils.cloneArray(FDomainParameters.getX());
            } else {
                result = new byte[0];
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_Y)) {
            if (FDomainParameters.getY() != null && (int) FDomainParameters.getY().length > 0) {
                result = SBBufferUtils.cloneArray(FDomainParameters.getY());
            } else {
                result = new byte[0];
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET)) {
            result = SBBufferUtils.cloneArray(FParamSet);
        } else if (SBBufferUtils
                .compareContent(id,
                        SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET)) {
            result = SBBufferUtils.cloneArray(FDigestParamSet);
        } else if (SBBufferUtils
                .compareContent(
                        id,
                        SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET)) {
            result = SBBufferUtils.cloneArray(FEncryptionParamSet);
        } else {
            result = super.getKeyProp(id, buff);
        }
        // The temporaries are released on every path; outside the Q branch they are still the
        // empty arrays created above.
        SBUtils.releaseArray(new byte[][]{X});
        SBUtils.releaseArray(new byte[][]{Y});
        return result;
    }

    /**
     * Replaces the public point from size bytes of keyBLOB starting at off. cpParameters are
     * applied first, and then FQ, FQX, FQY and the public flag are cleared. So a point given among
     * the parameters does not survive, while parameter sets given there stay unless the standard
     * blob replaces them.
     */
    @Override
    public void importPublic(byte[] keyBLOB, int off, int size, TElCPParameters cpParameters) {
        byte[] Q = new byte[0];
        byte[] X = new byte[0];
        byte[] R = new byte[0];
        TElASN1ConstrainedTag seq = null;

        try {
            if (cpParameters != null) {
                int lastIndex = cpParameters.getCount() - 1;
                if (lastIndex >= 0) {
                    int index = -1;
                    do {
                        index++;
                        setKeyProp(cpParameters.getOID(index), cpParameters.getValue(index));
                    } while (lastIndex > index);
                }

            }
            FQ = new byte[0];
            FQX = new byte[0];
            FQY = new byte[0];
            FPublicKey = false;
            FKeyValidityIsCached = false;
            FCachedKeyValidity = false;
            if (!SBCryptoProvUtils.getBoolParameter(cpParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
                // Copies exactly size bytes out of the caller's buffer; setKeyProp then rejects
                // any length other than 64, including size 0.
                Q = (byte[]) ArrayHelper.setLength(Q, new byte[size], false, true);
                SBBufferUtils.sbMove(keyBLOB, off, Q, 0, size);
                setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), Q);
            } else {
                seq = new TElASN1ConstrainedTag();
                try {
                    if (!seq.loadFromBuffer(keyBLOB, off, size))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    // The blob must decode as exactly one top-level element, and that element must
                    // be a SEQUENCE; any other count is refused.
                    if (seq.getCount() != 1 || !seq.getField(0).checkType((byte) 48, true))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    // getting SEQUENCE { SubjectPublicKeyInfo }
                    TElASN1ConstrainedTag keyInfo = (TElASN1ConstrainedTag) seq.getField(0);
                    // The expected children are the algorithm SEQUENCE, the parameter-set SEQUENCE
                    // and an OCTET STRING for Q, matching the layout exportPublic builds.
                    if (keyInfo.getCount() != 3 || !keyInfo.getField(0).checkType((byte) 48, true) ||
                            !keyInfo.getField(1).checkType((byte) 48, true) ||
                            !keyInfo.getField(2).checkType((byte) 4, false))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    // process info about algorithm
                    byte[][] algorithmOid = new byte[][]{R};
                    boolean algIdErr = (SBPKCS7Utils.processAlgorithmIdentifier(keyInfo.getField(0),
                            algorithmOid, new byte[][]{X}, false) != 0);
                    if (algIdErr) {
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    }
                    // A well-formed identifier carrying another algorithm OID gets a distinct
                    // unsupported-format error rather than the invalid-material one.
                    if (!SBBufferUtils.compareContent(algorithmOid[0], SBConstants.SB_OID_GOST_R3410_2001))
                        throw new EElBuiltInCryptoProviderError(88085, "Unsupported key format");
                    if (((TElASN1ConstrainedTag) (keyInfo.getField(1))).getCount() != 3
                            || !((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(0).checkType((byte) 6, false) ||
                            !((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(1).checkType((byte) 6, false) ||
                            !((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(2).checkType((byte) 6, false))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    // loadParamset runs before FParamSet is assigned, so an OID outside the
                    // accepted curves throws while FParamSet still holds its earlier value.
                    loadParamset(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(0)).getContent());
                    FParamSet = SBBufferUtils.cloneArray(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(0)).getContent());
                    // The digest and encryption OIDs are not checked against any list; any content
                    // in an OID-tagged element is taken.
                    FDigestParamSet = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(1)).getContent();
                    FEncryptionParamSet = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(2)).getContent();
                    // extracting Q
                    setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), ((TElASN1SimpleTag) keyInfo.getField(2)).getContent());
                } finally {
                    Object[] seqRef = {seq};
                    SBUtils.freeAndNil(seqRef);
                    seq = (TElASN1ConstrainedTag) seqRef[0];
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{Q});
        }
    }

    /**
     * Replaces the private scalar. cpParameters are applied and then clearSecret runs, so a D
     * passed among the parameters is dropped. In raw form, size bytes are reversed into FD. In
     * standard form the public point and parameter sets are also reloaded from the blob.
     */
    @Override
    public void importSecret(byte[] keyBLOB, int off, int size, TElCPParameters cpParameters) {
        byte[] D = new byte[0];
        byte[] X = new byte[0];
        byte[] R = new byte[0];
        TElASN1ConstrainedTag seq = null;

        try {
            if (cpParameters != null) {
                int lastIndex = cpParameters.getCount() - 1;
                if (lastIndex >= 0) {
                    int index = -1;
                    do {
                        index++;
                        setKeyProp(cpParameters.getOID(index), cpParameters.getValue(index));
                    } while (lastIndex > index);
                }

            }
            clearSecret();
            if (!SBCryptoProvUtils.getBoolParameter(cpParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
                D = (byte[]) ArrayHelper.setLength(D, new byte[size], false, true);
                // With size 0 setKeyProp is skipped, so FSecretKey stays false and no error is
                // raised.
                if (size > 0) {
                    SBBufferUtils.sbMove(keyBLOB, off, D, 0, size);
                    setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), SBBufferUtils.getReverseByteArray(D));
                }
            } else {
                seq = new TElASN1ConstrainedTag();
                try {
                    if (!seq.loadFromBuffer(keyBLOB, off, size))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    if (seq.getCount() != 1 || !seq.getField(0).checkType((byte) 48, true))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    // getting the inner key SEQUENCE
                    TElASN1ConstrainedTag keyInfo = (TElASN1ConstrainedTag) seq.getField(0);
                    // Four children are expected here: the three of the public layout plus a
                    // second OCTET STRING holding D.
                    if (keyInfo.getCount() != 4 || !keyInfo.getField(0).checkType((byte) 48, true) ||
                            !keyInfo.getField(1).checkType((byte) 48, true) ||
                            !keyInfo.getField(2).checkType((byte) 4, false) ||
                            !keyInfo.getField(3).checkType((byte) 4, false))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    // process info about algorithm
                    byte[][] algorithmOid = new byte[][]{R};
                    boolean algIdErr = (SBPKCS7Utils.processAlgorithmIdentifier(keyInfo.getField(0),
                            algorithmOid, new byte[][]{X}, false) != 0);
                    if (algIdErr) {
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    }
                    if (!SBBufferUtils.compareContent(algorithmOid[0], SBConstants.SB_OID_GOST_R3410_2001))
                        throw new EElBuiltInCryptoProviderError(88085, "Unsupported key format");
                    if (((TElASN1ConstrainedTag) (keyInfo.getField(1))).getCount() != 3
                            || !((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(0).checkType((byte) 6, false) ||
                            !((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(1).checkType((byte) 6, false) ||
                            !((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(2).checkType((byte) 6, false))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    loadParamset(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(0)).getContent());
                    FParamSet = SBBufferUtils.cloneArray(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(0)).getContent());
                    FDigestParamSet = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(1)).getContent();
                    FEncryptionParamSet = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyInfo.getField(1))).getField(2)).getContent();
                    // extracting Q
                    setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), ((TElASN1SimpleTag) keyInfo.getField(2)).getContent());
                    // extracting D
                    setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), ((TElASN1SimpleTag) keyInfo.getField(3)).getContent());
                } finally {
                    Object[] seqRef = {seq};
                    SBUtils.freeAndNil(seqRef);
                    seq = (TElASN1ConstrainedTag) seqRef[0];
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{D});
        }
    }

    /**
     * Accepts only the six GOST curve OIDs listed and points the domain parameters at the given
     * one; anything else throws. It never touches FParamSet, so each caller assigns that field
     * itself. The validity cache is cleared even when it throws.
     */
    public final void loadParamset(byte[] paramSet) {
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
        if (SBBufferUtils.compareContent(paramSet,
                SBConstants.SB_OID_EC_GOST_CP_TEST)
                || SBBufferUtils.compareContent(paramSet,
                SBConstants.SB_OID_EC_GOST_CP_A)
                || SBBufferUtils.compareContent(paramSet,
                SBConstants.SB_OID_EC_GOST_CP_B)
                || SBBufferUtils.compareContent(paramSet,
                SBConstants.SB_OID_EC_GOST_CP_C)
                || SBBufferUtils.compareContent(paramSet,
                SBConstants.SB_OID_EC_GOST_CP_XCHA)
                || SBBufferUtils.compareContent(paramSet,
                SBConstants.SB_OID_EC_GOST_CP_XCHB)) {
            FDomainParameters.setCurveOID(paramSet);
        } else {
            throw new EElCryptoKeyError(88077, "Invalid property value");
        }
    }

    /**
     * Works like equals but without D: two keys match when the algorithm id, both public
     * coordinates and all three parameter sets agree. So a clonePublic copy matches the full key
     * it came from.
     */
    @Override
    public boolean matches(TElCustomCryptoKey cryptoKey, TElCPParameters cpParameters) {
        byte[] keyProp = new byte[0];
        try {
            boolean result = false;
            if (cryptoKey.getAlgorithm() != getAlgorithm()) {
                return result;
            } else {
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
                int key1Len = FQX != null ? FQX.length : 0;
                int key2Len = keyProp != null ? keyProp.length : 0;
                result = (key1Len == key2Len && SBBufferUtils.compareMem(FQX, 0, keyProp, 0,
                        FQX != null ? FQX.length : 0));
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
                key1Len = FQY != null ? FQY.length : 0;
                key2Len = keyProp != null ? keyProp.length : 0;
                result = result && key1Len == key2Len && SBBufferUtils.compareMem(FQY, 0, keyProp, 0,
                        FQY != null ? FQY.length : 0);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
                result = result && SBBufferUtils.compareContent(keyProp, FParamSet);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
                result = result && SBBufferUtils.compareContent(keyProp, FDigestParamSet);
                keyProp = cryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
                result = result && SBBufferUtils.compareContent(keyProp, FEncryptionParamSet);
                return result;
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{keyProp});
        }
    }

    /**
     * Returns the key to its starting state: an empty point and scalar, the CP_A curve OID, the CP
     * digest and CP_A encryption parameter-set OIDs, and no parts present.
     */
    @Override
    public void reset() {
        super.reset();
        FQ = new byte[0];
        FQX = new byte[0];
        FQY = new byte[0];
        FD = new byte[0];
        FParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_A);
        loadParamset(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_A));
        FDigestParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        FEncryptionParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
        FPublicKey = false;
        FSecretKey = false;
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;
    }

    /**
     * Stores one property by id and clears the validity cache first, for every id, including ids
     * passed on to the base class. Both the EC_CURVE id and the GOST parameter-set id set
     * FParamSet and load the curve through loadParamset.
     */
    @Override
    public void setKeyProp(byte[] id, byte[] buff) {
        FKeyValidityIsCached = false;
        FCachedKeyValidity = false;

        if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
            FParamSet = SBBufferUtils.cloneArray(buff);
            loadParamset(FParamSet);
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_QX)) {
            // The public flag turns on only when the other coordinate is already non-empty, so
            // setting QX and then QY, or the reverse, marks the key public after the second call.
            // Setting a coordinate to empty never turns the flag off.
            FQX = SBBufferUtils.cloneArray(buff);
            if (FQY != null && (int) FQY.length > 0) {
                FPublicKey = true;
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_QY)) {
            FQY = SBBufferUtils.cloneArray(buff);
            if (FQX != null && (int) FQX.length > 0) {
                FPublicKey = true;
            }
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_Q)) {
            // Q must be exactly 64 bytes; it is halved with >>> 1, giving 32 bytes for each
            // coordinate, and FQ keeps the bytes in the order given.
            if (buff == null || (int) buff.length != 64) {
                throw new EElCryptoKeyError(88077, "Invalid property value");
            }
            FQ = ((byte[]) ArrayHelper
                    .setLength(FQ, new byte[(buff != null ? buff.length : 0)], false, true));
            FQX = ((byte[]) ArrayHelper
                    .setLength(FQX, new byte[((buff != null ? buff.length : 0) >>> 1)], false, true));
            FQY = ((byte[]) ArrayHelper
                    .setLength(FQY, new byte[((buff != null ? buff.length : 0) >>> 1)], false, true));
            // Q is split into its QX and QY halves, which are then reversed
            SBBufferUtils.sbMove(buff, 0, FQ, 0, buff != null ? buff.length : 0);
            SBBufferUtils.sbMove(buff, 0, FQX, 0, FQX != null ? FQX.length : 0);
            SBBufferUtils.sbMove(buff, FQX != null ? FQX.length : 0, FQY, 0, FQY != null ? FQY.length : 0);
            FQX = SBBufferUtils.getReverseByteArray(FQX);
            FQY = SBBufferUtils.getReverseByteArray(FQY);
            FPublicKey = true;
        } else if (SBBufferUtils.compareContent(id,
                SBCryptoProv.SB_KEYPROP_EC_D)) {
            // Any buffer sets the secret flag, including an empty one.
            FD = SBBufferUtils.cloneArray(buff);
            FSecretKey = true;
        } else if (SBBufferUtils
                .compareContent(id,
                        SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET)) {
            FParamSet = SBBufferUtils.cloneArray(buff);
            loadParamset(FParamSet);
        } else if (SBBufferUtils
                .compareContent(id,
                        SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET)) {
            FDigestParamSet = SBBufferUtils.cloneArray(buff);
        } else if (SBBufferUtils
                .compareContent(
                        id,
                        SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET)) {
            FEncryptionParamSet = SBBufferUtils.cloneArray(buff);
        } else {
            super.setKeyProp(id, buff);
        }
    }

    /**
     * OID of the curve parameter set; each assignment in this class is paired with a loadParamset
     * call so FDomainParameters follows it.
     */
    byte[] FParamSet;
    /**
     * Digest and encryption parameter-set OIDs are stored, compared and exported, but no curve
     * computation in this class reads them.
     */
    byte[] FDigestParamSet;
    byte[] FEncryptionParamSet;
    /**
     * Validity cache: FCachedKeyValidity holds meaning only while FKeyValidityIsCached is true.
     */
    boolean FKeyValidityIsCached;
    boolean FCachedKeyValidity;
    /**
     * Curve parameters loaded from FParamSet; created in the provider constructor and freed in
     * Destroy.
     */
    TElECDomainParameters FDomainParameters;
    /**
     * Public point coordinates and private scalar, held in the reverse byte order of the raw
     * blobs.
     */
    byte[] FQX;
    byte[] FQY;
    byte[] FD;
    /**
     * Joined point, rebuilt from FQX and FQY each time the Q property is read; it may be empty or
     * out of date in between.
     */
    byte[] FQ;
    /**
     * Presence flags for the public and secret parts, returned by getIsPublic and getIsSecret.
     */
    boolean FPublicKey;
    boolean FSecretKey;

    /**
     * Typed wrapper used by create: invoke passes the provider as the single argument and casts
     * the returned object to this key class.
     */
    public static final class VirtualCreateInvoker extends VirtualClassMethodInvoker {
        public VirtualCreateInvoker(MethodRecord method) {
            super(method);
        }

        public VirtualCreateInvoker(Object o, String s, Class[] aClasses) {
            super(o, s, aClasses);
        }

        public VirtualCreateInvoker() {
        }

        public final TElBuiltInGOST34102001CryptoKey invoke(TElCustomCryptoProvider cryptoProvider) {
            return (TElBuiltInGOST34102001CryptoKey) invokeObjectFunc(new Object[]{cryptoProvider});
        }
    }
}
