package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElBuiltInSymmetricCrypto extends DestructibleObject {
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected TElCustomCryptoKey FKeyMaterial;
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected boolean FCTRLittleEndian;
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    protected int FKeySize;
    protected int FBlockSize;
    protected TSBBuiltInSymmetricCipherPadding FPadding;
    protected long FPayloadSize;
    protected long FAssociatedDataSize;
    protected byte[] FNonce;
    protected int FTagSize;
    protected long FAEADPSize;
    protected long FAEADASize;
    protected boolean FAssociatedData;
    protected byte[] FAEADY;
    protected byte[] FAEADCtr0;
    protected byte[] FTail;
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected byte[] FOCBLa;
    protected byte[] FOCBLd;
    protected byte[] FOCBOffset;
    protected byte[] FOCBSum;
    protected byte[] FOCBChecksum;

    /**
     * Completes the current encryption. It emits any buffered tail bytes plus the tag for the
     * authenticated modes, or the padded last block for padding modes. Without an output buffer,
     * only the required length is stored in outLen. A completed finish resets FOperation to
     * coNone.
     */
    public void finalizeEncryption(byte[][] outBuf, int outOffset, int[] outLen) {
        try {
            byte[] pt = new byte[0];
            byte[] tmp = new byte[0];
            try {
                byte[] x = SBUtils.emptyArray();
                // A cipher that reports itself as a stream cipher keeps no tail, so there is
                // nothing to emit.
                if (getIsStreamCipher()) {
                    outLen[0] = 0;
                } else if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
                    // In modes 3 and 4 the leftover tail is dropped and nothing is written.
                    FTail = new byte[0];
                    outLen[0] = 0;
                } else if (FMode.fpcOrdinal() == 6) {
                    int sz = FTagSize;
                    // Tail bytes count toward the output only when they are payload, not
                    // associated data.
                    if (!FAssociatedData) {
                        byte[] ta = FTail;
                        sz = sz + (ta == null ? 0 : ta.length);
                    }
                    // without an output buffer only the required output length is reported
                    if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                        if (sz != 0) {
                            outLen[0] = sz;
                        } else {
                            outLen[0] = 1;
                        }
                    } else {
                        byte[] t = FTail;
                        int len = 0;
                        if (t != null) {
                            len = t.length;
                        }
                        if (len > 0) {
                            FTail = (byte[]) ArrayHelper.resize(t, new byte[16], false, true);
                            pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                            // The tail is zero-filled from index len to 15. When len is 16 nothing
                            // is cleared.
                            if (len <= 15) {
                                int i = len - 1;
                                do {
                                    i++;
                                    FTail[i] = 0;
                                } while (i < 15);
                            }
                            if (!FAssociatedData) {
                                int[] w0 = new int[1];
                                int[] w1 = new int[1];
                                int[] w2 = new int[1];
                                int[] w3 = new int[1];
                                // The keystream for the final partial block comes from the current
                                // counter words IV0..IV3.
                                w0[0] = FGCMCtx.IV0;
                                w1[0] = FGCMCtx.IV1;
                                w2[0] = FGCMCtx.IV2;
                                w3[0] = FGCMCtx.IV3;
                                encryptBlock16(w0, w1, w2, w3);
                                uIntsToBlock16(w0[0], w1[0], w2[0], w3[0], pt);
                                {
                                    int i = len - 1;
                                    if (i >= 0) {
                                        int j = -1;
                                        do {
                                            j++;
                                            FTail[j] = (byte) (FTail[j] ^ pt[j]);
                                        } while (j < i);
                                    }
                                }
                                SBBufferUtils.sbMove(FTail, 0, outBuf[0], outOffset, len);
                                if (len <= 15) {
                                    int i = len - 1;
                                    do {
                                        i++;
                                        FTail[i] = 0;
                                    } while (i < 15);
                                }
                                ghashUpdate(FTail);
                            } else {
                                ghashUpdate(FTail);
                                len = 0;
                            }
                        } else {
                            len = 0;
                        }
                        pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[16], false, true);
                        // GHASH's final length block counts bits, so the byte totals are
                        // multiplied by 8 here, e.g. 20 payload bytes become 160. The context
                        // fields are overwritten, so this step must run only once per operation.
                        FGCMCtx.ASize = (FGCMCtx.ASize << 3);
                        FGCMCtx.PSize = (FGCMCtx.PSize << 3);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.ASize, pt, 0);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, pt, 8);
                        // The last GHASH input is len(A) || len(C), each a 64-bit big-endian value
                        // in one 16-byte block.
                        ghashUpdate(pt);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, tmp, 0);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, tmp, 8);
                        byte[][] holder = new byte[1][];
                        ArrayHelper.initArray(holder, 0);
                        holder[0] = pt;
                        // Encrypting the initial counter block (Ctr0/Ctr1) gives the mask that
                        // turns the GHASH result into the tag.
                        encryptBlockArr(tmp, holder);
                        pt = holder[0];
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, tmp, 0);
                        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, tmp, 8);
                        {
                            int i = 15;
                            int j = -1;
                            do {
                                j++;
                                tmp[j] = (byte) (tmp[j] ^ pt[j]);
                            } while (j < i);
                        }
                        // The tag is the full 16-byte value; only the first FTagSize bytes are
                        // emitted, placed right after any final ciphertext bytes.
                        SBBufferUtils.sbMove(tmp, 0, outBuf[0], outOffset + len, FTagSize);
                        outLen[0] = len + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                } else if (FMode.fpcOrdinal() == 5) {
                    // This mode needs the declared associated-data and payload sizes to have been
                    // supplied exactly before the tag can be made; otherwise error 88100 is
                    // raised.
                    if (FAssociatedDataSize != FAEADASize || FPayloadSize != FAEADPSize) {
                        throw new EElBuiltInCryptoProviderError(88100, "Invalid input block size");
                    }
                    int sz = FTagSize;
                    if (!FAssociatedData) {
                        sz = sz + (FTail == null ? 0 : FTail.length);
                    }
                    if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                        if (sz != 0) {
                            outLen[0] = sz;
                        } else {
                            outLen[0] = 1;
                        }
                    } else {
                        byte[] t = FTail;
                        int tl;
                        if (t != null && t.length > 0) {
                            tl = t.length;
                            FTail = (byte[]) ArrayHelper.resize(t, new byte[16], false, true);
                            pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                            {
                                // The tail is zero-filled from its length up to FBlockSize before
                                // it goes through FInternalEncryptFunction.
                                int i = FBlockSize - 1;
                                if (i >= tl) {
                                    int j = tl - 1;
                                    do {
                                        j++;
                                        FTail[j] = 0;
                                    } while (i > j);
                                }
                            }
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initArray(holder, 0);
                            holder[0] = pt;
                            FInternalEncryptFunction.invoke(FTail, 0, holder, 0, FBlockSize);
                            pt = holder[0];
                            // Output is written only if the tail is payload. A leftover
                            // associated-data tail is processed but produces no output bytes.
                            if (!FAssociatedData) {
                                SBBufferUtils.sbMove(pt, 0, outBuf[0], outOffset, tl);
                            } else {
                                tl = 0;
                            }
                        } else {
                            tl = 0;
                        }
                        pt = (byte[]) ArrayHelper.resize(pt, new byte[16], false, true);
                        byte[][] ctrHolder = new byte[1][];
                        ArrayHelper.initArray(ctrHolder, 0);
                        ctrHolder[0] = pt;
                        // The tag is FAEADY XOR the encryption of FAEADCtr0. Only FTagSize bytes
                        // are copied out.
                        encryptBlockArr(FAEADCtr0, ctrHolder);
                        pt = ctrHolder[0];
                        {
                            int j = -1;
                            do {
                                j++;
                                FAEADY[j] = (byte) (pt[j] ^ FAEADY[j]);
                            } while (j < 15);
                        }
                        SBBufferUtils.sbMove(FAEADY, 0, outBuf[0], outOffset + tl, FTagSize);
                        outLen[0] = tl + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                } else if (FMode.fpcOrdinal() == 8) {
                    int sz = FTagSize;
                    if (!FAssociatedData) {
                        sz = sz + (FTail == null ? 0 : FTail.length);
                    }
                    if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                        if (sz != 0) {
                            outLen[0] = sz;
                        } else {
                            outLen[0] = 1;
                        }
                    } else {
                        // Any associated-data phase still open is ended first, so the tail is
                        // treated as payload.
                        if (FAssociatedData) {
                            setAssociatedData(false);
                        }
                        int len = FTail == null ? 0 : FTail.length;
                        if (len <= 0) {
                            pt = new byte[0];
                        } else {
                            // The tail must be shorter than one block, since the 0x80 marker is
                            // written at index len below.
                            if (FBlockSize <= len) {
                                throw new EElSymmetricCryptoError("Internal error");
                            }
                            {
                                // The offset for the final partial block is the current offset XOR
                                // FOCBLa. The pad is the encryption of that offset.
                                int i = FBlockSize - 1;
                                if (i >= 0) {
                                    int j = -1;
                                    do {
                                        j++;
                                        FOCBOffset[j] = (byte) (FOCBOffset[j] ^ FOCBLa[j]);
                                    } while (i > j);
                                }
                            }
                            byte[] pad = (byte[]) ArrayHelper.resize(x, new byte[FBlockSize], false, true);
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initArray(holder, 0);
                            holder[0] = pad;
                            encryptBlockArr(FOCBOffset, holder);
                            pad = holder[0];
                            pt = (byte[]) ArrayHelper.resize(pt, new byte[len], false, true);
                            {
                                int i = len - 1;
                                if (i >= 0) {
                                    int j = -1;
                                    do {
                                        j++;
                                        pt[j] = (byte) (pad[j] ^ FTail[j]);
                                        // The checksum takes in the plaintext bytes, while the
                                        // output gets plaintext XOR pad.
                                        FOCBChecksum[j] = (byte) (FOCBChecksum[j] ^ FTail[j]);
                                    } while (i > j);
                                }
                            }
                            // The partial block is marked with 0x80 right after its last byte. The
                            // bytes after it keep their checksum values.
                            FOCBChecksum[len] = (byte) (FOCBChecksum[len] ^ 0x80);
                            if (FBlockSize - 1 >= len + 1) {
                                int j = len;
                                do {
                                    j++;
                                    FOCBChecksum[j] = (byte) (FOCBChecksum[j] & 0xff);
                                } while (FBlockSize - 1 > j);
                            }
                        }
                        {
                            int i = FBlockSize - 1;
                            if (i >= 0) {
                                int j = -1;
                                do {
                                    j++;
                                    // Checksum ^ offset ^ FOCBLd is encrypted, then XORed with
                                    // FOCBSum, the associated-data sum, to give the tag.
                                    FOCBChecksum[j] = (byte) (FOCBLd[j] ^ (FOCBOffset[j] ^ FOCBChecksum[j]));
                                } while (i > j);
                            }
                        }
                        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[FBlockSize], false, true);
                        byte[][] tagHolder = new byte[1][];
                        ArrayHelper.initArray(tagHolder, 0);
                        tagHolder[0] = tmp;
                        encryptBlockArr(FOCBChecksum, tagHolder);
                        tmp = tagHolder[0];
                        {
                            int i = FBlockSize - 1;
                            if (i >= 0) {
                                int j = -1;
                                do {
                                    j++;
                                    tmp[j] = (byte) (tmp[j] ^ FOCBSum[j]);
                                } while (i > j);
                            }
                        }
                        if (len > 0) {
                            SBBufferUtils.sbMove(pt, 0, outBuf[0], outOffset, len);
                        }
                        SBBufferUtils.sbMove(tmp, 0, outBuf[0], outOffset + len, FTagSize);
                        outLen[0] = len + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                } else {
                    // For padding 1 or 2, the size query reports one block. The padded tail then
                    // goes through encryptUpdate, whose buffer and length replace the caller's.
                    if (FPadding.fpcOrdinal() == 1 || FPadding.fpcOrdinal() == 2) {
                        if (outBuf[0] == null || outBuf[0].length == 0 || outLen[0] == 0) {
                            outLen[0] = getBlockSize();
                        } else {
                            byte[] t = FTail;
                            t = addPadding(t, 0, t == null ? 0 : t.length);
                            // The tail is emptied because its bytes are now part of t.
                            FTail = new byte[0];
                            int len2 = t == null ? 0 : t.length;
                            byte[][] outHolder = new byte[1][];
                            ArrayHelper.initArray(outHolder, 0);
                            outHolder[0] = outBuf[0];
                            int[] lenHolder = {outLen[0]};
                            encryptUpdate(t, 0, len2, outHolder, outOffset, lenHolder);
                            outBuf[0] = outHolder[0];
                            outLen[0] = lenHolder[0];
                            FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        }
                    } else {
                        // Without padding, a leftover partial block means the input was not a
                        // multiple of the block size, and error 88076 is raised.
                        byte[] t = FTail;
                        if (t != null && t.length != 0) {
                            throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                        }
                        outLen[0] = 0;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    }
                }
            } finally {
                // pt and tmp hold keystream and tag material. They are passed to
                // SBUtils.releaseArray on every exit, including when an exception is thrown.
                byte[][] ptHolder = new byte[1][];
                ArrayHelper.initArray(ptHolder, 0);
                ptHolder[0] = pt;
                SBUtils.releaseArray(ptHolder);
                byte[][] tmpHolder = new byte[1][];
                ArrayHelper.initArray(tmpHolder, 0);
                tmpHolder[0] = tmp;
                SBUtils.releaseArray(tmpHolder);
            }
        } catch (Throwable undeclared) {
            // Any Throwable, checked or not, leaves through rethrow.
            throw rethrow(undeclared);
        }
    }

    public boolean getAssociatedData() {
        return FAssociatedData;
    }

    public long getAssociatedDataSize() {
        return FAssociatedDataSize;
    }

    public int getBlockSize() {
        return FBlockSize;
    }

    public boolean getCTRLittleEndian() {
        return FCTRLittleEndian;
    }

    public byte[] getContextProp(byte[] _property, byte[] _value) {
        return _value;
    }

    public boolean getIsStreamCipher() {
        return false;
    }

    public TElCustomCryptoKey getKeyMaterial() {
        return FKeyMaterial;
    }

    public int getKeySize() {
        return FKeySize;
    }

    public TSBBuiltInSymmetricCryptoMode getMode() {
        TSBBuiltInSymmetricCryptoMode cmDefault = TSBBuiltInSymmetricCryptoMode.cmDefault;
        return FMode;
    }

    public byte[] getNonce() {
        return FNonce;
    }

    /**
     * The caller gets a deep copy, so changes to it do not affect the stored handler.
     */
    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent value = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(value);
        return value;
    }

    public TSBBuiltInSymmetricCipherPadding getPadding() {
        TSBBuiltInSymmetricCipherPadding cpNone = TSBBuiltInSymmetricCipherPadding.cpNone;
        return FPadding;
    }

    public long getPayloadSize() {
        return FPayloadSize;
    }

    public int getTagSize() {
        return FTagSize;
    }

    /**
     * Builds a 4-bit lookup table of multiples of H. Entry n uses HTable[2n] for the high word and
     * HTable[2n+1] for the low word. Only nibbles 1, 2, 4 and 8 are computed by shifting; the rest
     * are XORs of those, e.g. entry 5 = entry 4 ^ entry 1. This must run before any ghashUpdate.
     */
    public final void ghashInit() {
        FGCMCtx.HTable[0] = 0;
        FGCMCtx.HTable[1] = 0;

        FGCMCtx.HTable[16] = FGCMCtx.H0;
        FGCMCtx.HTable[17] = FGCMCtx.H1;

        // 0xe100000000000000L is the GCM reduction polynomial
        long vh = ((FGCMCtx.H0 << 63) | (FGCMCtx.H1 >>> 1));
        long vl = (FGCMCtx.H0 >>> 1);
        // Shifting right by one bit multiplies by x in GCM's reflected bit order. The bit shifted
        // out of the low end decides whether to reduce.
        if (((FGCMCtx.H1 & 0x1L) != 0)) {
            vl = (vl ^ 0xe100000000000000L);
        }
        FGCMCtx.HTable[8] = vl;
        FGCMCtx.HTable[9] = vh;

        // The carry is taken before the shift, because the shift discards that bit.
        boolean carry = (vh & 0x1L) != 0;
        vh = ((vl << 63) | (vh >>> 1));
        vl = (vl >>> 1);
        if (carry) {
            vl = (vl ^ 0xe100000000000000L);
        }
        FGCMCtx.HTable[4] = vl;
        FGCMCtx.HTable[5] = vh;

        carry = (vh & 0x1L) != 0;
        vh = ((vl << 63) | (vh >>> 1));
        vl = (vl >>> 1);
        if (carry) {
            vl = (vl ^ 0xe100000000000000L);
        }
        FGCMCtx.HTable[2] = vl;
        FGCMCtx.HTable[3] = vh;

        // From here on, every entry is the XOR of the single-bit entries for the bits set in its
        // index.
        FGCMCtx.HTable[6] = FGCMCtx.HTable[2] ^ FGCMCtx.HTable[4];
        FGCMCtx.HTable[7] = FGCMCtx.HTable[3] ^ FGCMCtx.HTable[5];

        FGCMCtx.HTable[10] = FGCMCtx.HTable[8] ^ FGCMCtx.HTable[2];
        FGCMCtx.HTable[11] = FGCMCtx.HTable[9] ^ FGCMCtx.HTable[3];
        FGCMCtx.HTable[12] = FGCMCtx.HTable[8] ^ FGCMCtx.HTable[4];
        FGCMCtx.HTable[13] = FGCMCtx.HTable[9] ^ FGCMCtx.HTable[5];
        FGCMCtx.HTable[14] = FGCMCtx.HTable[8] ^ FGCMCtx.HTable[6];
        FGCMCtx.HTable[15] = FGCMCtx.HTable[9] ^ FGCMCtx.HTable[7];

        FGCMCtx.HTable[18] = FGCMCtx.HTable[2] ^ FGCMCtx.H0;
        FGCMCtx.HTable[19] = FGCMCtx.HTable[3] ^ FGCMCtx.H1;
        FGCMCtx.HTable[20] = FGCMCtx.HTable[4] ^ FGCMCtx.H0;
        FGCMCtx.HTable[21] = FGCMCtx.HTable[5] ^ FGCMCtx.H1;
        FGCMCtx.HTable[22] = FGCMCtx.HTable[6] ^ FGCMCtx.H0;
        FGCMCtx.HTable[23] = FGCMCtx.HTable[7] ^ FGCMCtx.H1;
        FGCMCtx.HTable[24] = FGCMCtx.HTable[8] ^ FGCMCtx.H0;
        FGCMCtx.HTable[25] = FGCMCtx.HTable[9] ^ FGCMCtx.H1;
        FGCMCtx.HTable[26] = FGCMCtx.HTable[10] ^ FGCMCtx.H0;
        FGCMCtx.HTable[27] = FGCMCtx.HTable[11] ^ FGCMCtx.H1;
        FGCMCtx.HTable[28] = FGCMCtx.HTable[12] ^ FGCMCtx.H0;
        FGCMCtx.HTable[29] = FGCMCtx.HTable[13] ^ FGCMCtx.H1;
        FGCMCtx.HTable[30] = FGCMCtx.HTable[14] ^ FGCMCtx.H0;
        FGCMCtx.HTable[31] = FGCMCtx.HTable[15] ^ FGCMCtx.H1;
    }

    /**
     * Computes Y = (Y ^ data) * H and stores it back in Y0/Y1. data must hold at least 16 bytes;
     * callers pad partial blocks with zeros.
     */
    public final void ghashUpdate(byte[] data) {
        byte[] y = new byte[0];
        y = (byte[]) ArrayHelper.resize(y, new byte[16], false, true);

        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, y, 0);
        SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, y, 8);

        // Bytes are processed from the last to the first, low nibble before high nibble.
        // GCM_REM_BITS folds back the 4 bits shifted out on each step.
        int w3 = (data[15] & 0xff) ^ (y[15] & 0xff);

        int pos = (w3 & 0xff) >>> 4;
        int posh = pos << 1;
        int posl = (w3 & 0x0f) << 1;

        long zh = FGCMCtx.HTable[posl];
        long zl = FGCMCtx.HTable[posl + 1];

        for (int i = 15; i >= 0; i--) {
            byte lo = (byte) (zl & 0x0f);

            zl = (zl >>> 4) | (zh << 60);
            zh >>>= 4;
            zh = (zh ^ (SBCryptoProvBuiltInSym.GCM_REM_BITS[lo])) ^ FGCMCtx.HTable[posh];
            zl = (zl ^ FGCMCtx.HTable[posh + 1]);

            if (i == 0) {
                break;
            }

            w3 = (data[i - 1] & 0xff) ^ (y[i - 1] & 0xff);

            pos = (w3 & 0x0f) << 1;

            long _zh = zh >>> 4;
            _zh = (_zh ^ (SBCryptoProvBuiltInSym.GCM_REM_BITS[(byte) (zl & 0x0f)])) ^ FGCMCtx.HTable[pos];
            long _zl = (zh << 60) | (zl >>> 4);
            _zl = (_zl ^ FGCMCtx.HTable[pos + 1]);
            zh = _zh;
            zl = _zl;

            pos = (w3 & 0xff) >>> 4;
            posh = pos << 1;
        }
        FGCMCtx.Y0 = zh;
        FGCMCtx.Y1 = zl;
    }

}
