package obnorix.Base;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Symmetric cipher engine that keeps per-operation chaining state: the CBC vector, the counter
 * byte order, and the GCM and OCB contexts.
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject {
    protected int FBytesLeft;

    protected byte[] FNonce;

    protected long FOCBBlockNum;

    protected byte[] FOCBChecksum;

    protected byte[] FOCBHashOffset;

    protected byte[] FOCBLa;

    protected byte[] FOCBLd;

    protected byte[] FOCBLs;

    protected byte[] FOCBOffset;

    protected byte[] FOCBSum;

    protected byte[] FPadBytes;

    protected byte[] FTail;

    protected byte[] FVector;

    protected TSBGCMContext FGCMCtx = new TSBGCMContext();

    protected TSBBuiltInSymmetricCryptoMode FMode;

    protected int FBlockSize;

    protected boolean FAssociatedData;

    protected int FTagSize;

    protected TElCustomCryptoKey FKeyMaterial;

    protected boolean FCTRLittleEndian;

    protected TSBBuiltInSymmetricCryptoOperation FOperation;

    /**
     * Adds one to a 128-bit counter held in four ints. With FCTRLittleEndian false, the block is
     * incremented as a big-endian number starting at byte 15. Otherwise ctr0 is the lowest word,
     * and a word carries into the next only when it wraps to 0. A counter with all bits set wraps
     * to zero on both paths.
     */
    public final void incrementCounter16(int[] ctr0, int[] ctr1, int[] ctr2, int[] ctr3) {
        byte[] Addr = new byte[0];
        byte[] buf;
        if (!FCTRLittleEndian) {
            int i;
            buf = new byte[16];
            buf = (byte[]) ArrayHelper.resizeArray(Addr, buf, false, true);
            uIntsToBlock16(ctr0[0], ctr1[0], ctr2[0], ctr3[0], buf);
            i = 16;
            // big-endian increment with carry from the last byte
            do {
                i--;
                int a = i;
                if (((buf[a] & 0xFF) == 255)) {
                    buf[a] = 0;
                } else {
                    int b = buf[a] & 0xFF;
                    b++;
                    b = b & 0xFF;
                    buf[a] = (byte) b;
                    break;
                }
            } while (i > 0);
            int[] ctr0_ = new int[1];
            int[] ctr1_ = new int[1];
            int[] ctr2_ = new int[1];
            int[] ctr3_ = new int[1];
            blockToUints16(buf, ctr0_, ctr1_, ctr2_, ctr3_);
            ctr0[0] = ctr0_[0];
            ctr1[0] = ctr1_[0];
            ctr2[0] = ctr2_[0];
            ctr3[0] = ctr3_[0];
            byte[][] buf_ = new byte[1][];
            ArrayHelper.initializeArray(buf_, 0);
            buf_[0] = buf;
            // The temporary block is passed to releaseArray once its value has been copied back
            // into the out-parameters.
            SBUtils.releaseArray(buf_);
        } else {
            boolean cond;
            cond = ++ctr0[0] == 0;
            if (cond) {
                cond = ++ctr1[0] == 0;
                if (cond) {
                    cond = ++ctr2[0] == 0;
                    if (cond) {
                        ctr3[0]++;
                    }
                }
            }
        }
    }

    /**
     * 64-bit variant with two words and the same byte-order rule as incrementCounter16. ctr1 wraps
     * without error.
     */
    public final void incrementCounter8(int[] ctr0, int[] ctr1) {
        byte[] Addr;
        int i;
        byte[] buf;
        Addr = new byte[0];
        if (!FCTRLittleEndian) {
            buf = new byte[8];
            buf = (byte[]) ArrayHelper.resizeArray(Addr, buf, false, true);
            uIntsToBlock8(ctr0[0], ctr1[0], buf);
            i = 8;
            // big-endian increment with carry from the last byte
            do {
                i--;
                if (((buf[i] & 0xFF) == 255)) {
                    buf[i] = 0;
                } else {
                    int b = buf[i] & 0xFF;
                    b++;
                    b = b & 0xFF;
                    buf[i] = (byte) b;
                    break;
                }
            } while (i > 0);
            int[] ctr0_ = new int[1];
            int[] ctr1_ = new int[1];
            blockToUInts8(buf, ctr0_, ctr1_);
            ctr0[0] = ctr0_[0];
            ctr1[0] = ctr1_[0];
            byte[][] buf_ = new byte[1][];
            ArrayHelper.initializeArray(buf_, 0);
            buf_[0] = buf;
            SBUtils.releaseArray(buf_);
        } else {
            int a;
            a = ctr0[0];
            // unsigned check for 0xFFFFFFFF: the low word wraps and carries into the high word
            if ((a ^ 0x80000000) >= 0x7FFFFFFF) {
                ctr0[0] = 0;
                ctr1[0]++;
            } else {
                ctr0[0] = a + 1;
            }
        }
    }

    /**
     * Copies the IV into FVector (empty when the IV is null), resets partial-block state and picks
     * the key schedule.
     */
    public void initializeDecryption() {
        byte[] iv = FKeyMaterial.getIV();
        FVector = (byte[]) ArrayHelper.resizeArray(FVector, new byte[(iv != null) ? iv.length : 0], false, true);
        if ((FVector != null) && (FVector.length > 0))
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null) ? FVector.length : 0);
        // For mode ordinals 3 and 4, FBytesLeft restarts at a full block.
        if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
            FBytesLeft = FBlockSize;
        FTail = new byte[0];
        FPadBytes = new byte[0];
        // Only ordinals 1 and 2 use the decryption schedule alone. Ordinal 8 also expands the
        // secondary key for encryption. Every other mode decrypts with the encryption schedule.
        if ((FMode.fpcOrdinal() == 2) || (FMode.fpcOrdinal() == 1)) {
            expandKeyForDecryption();
        } else if (FMode.fpcOrdinal() == 8) {
            expandKeyForDecryption();
            expandSecondaryKeyForEncryption();
        } else {
            expandKeyForEncryption();
        }
        internalDecryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coDecryption;
    }

    /**
     * Same IV copy as initializeDecryption. Encryption always expands only the primary encryption
     * schedule.
     */
    public void initializeEncryption() {
        byte[] iv = FKeyMaterial.getIV();
        FVector = (byte[]) ArrayHelper.resizeArray(FVector, new byte[(iv != null) ? iv.length : 0], false, true);
        if ((FVector != null) && (FVector.length > 0))
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null) ? FVector.length : 0);
        FTail = new byte[0];
        if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
            FBytesLeft = FBlockSize;
        expandKeyForEncryption();
        internalEncryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coEncryption;
    }

    /**
     * Requires a 16-byte block. The hash key H is a zero block encrypted under the current key,
     * then byte-swapped into the GHASH context's word order.
     */
    public void initializeGCM() {
        byte[] b = new byte[0];
        long[] b1;
        long[] b2;
        int size, i;
        if (FBlockSize != 16)
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
        try {
            FGCMCtx.H0 = 0;
            FGCMCtx.H1 = 0;

            FGCMCtx.Y0 = 0;
            FGCMCtx.Y1 = 0;

            b1 = new long[]{0};
            b2 = new long[]{0};

            encryptBlock(b1, b2);

            FGCMCtx.H0 = b1[0];
            FGCMCtx.H1 = b2[0];

            FGCMCtx.H0 = SBUtils.swapInt64(FGCMCtx.H0);
            FGCMCtx.H1 = SBUtils.swapInt64(FGCMCtx.H1);

            ghashInit();

            // Worked size: a 20-byte nonce gives size (20+15)>>>4<<4 = 32, a 48-byte buffer, and a
            // bit length of 160 (0xA0) in b[47]. Three blocks are then hashed. A null or empty
            // nonce hashes a single zero block.
            if ((FNonce == null) || (FNonce.length != 12)) {
                // nonce padded to a block boundary, followed by its bit length, hashed with GHASH
                size = ((FNonce != null) ? FNonce.length : 0) + 15;
                size = (size >>> 4) << 4;
                b = (byte[]) ArrayHelper.resizeArray(b, new byte[size + 16], false, true);
                SBBufferUtils.sbMove(FNonce, 0, b, 0, (FNonce != null) ? FNonce.length : 0);
                i = size + 15;
                if (i >= ((FNonce != null) ? FNonce.length : 0))
                    for (int j = ((FNonce != null) ? FNonce.length : 0) - 1; i > j; b[j] = 0) {
                        j++;
                    }
                i = ((b != null) ? b.length : 0) - 1;
                // The bit length is written big-endian from the last byte. Only its nonzero bytes
                // are stored; the rest stay zero.
                for (int j = ((FNonce != null) ? FNonce.length : 0) << 3; j > 0; j >>>= 8) {
                    b[i--] = (byte) (j & 0xFF);
                }
                i = 0;
                for (int ctr1 = ((b != null) ? b.length : 0) - 1; ctr1 > i; ) {
                    ghashUpdate(SBBufferUtils.cloneArray(b, i, 16));
                    i += 16;
                }
                // The GHASH output becomes the initial counter. The accumulator is then cleared
                // for associated data and ciphertext.
                FGCMCtx.Ctr0 = FGCMCtx.Y0;
                FGCMCtx.Ctr1 = FGCMCtx.Y1;
                FGCMCtx.Y0 = 0;
                FGCMCtx.Y1 = 0;
            } else {
                // With a 12-byte nonce, the counter is the nonce followed by the 32-bit value 1.
                FGCMCtx.Ctr0 = SBBufferUtils.getInt64FromByteArrayBE(FNonce, 0);
                FGCMCtx.Ctr1 = (long)((int)(0x000000FF & ((int) FNonce[8] & 0x000000FF))) << 56 |
                        (long)((int)(0x000000FF & ((int) FNonce[9] & 0x000000FF))) << 48 |
                        (long)((int)(0x000000FF & ((int) FNonce[10] & 0x000000FF))) << 40 |
                        (long)((int)(0x000000FF & ((int) FNonce[11] & 0x000000FF))) << 32;
                FGCMCtx.Ctr1 |= 0x1;
            }

            // IV0..IV3 hold the working counter as byte-swapped words. Ctr0/Ctr1 keep the value
            // before the increment.
            FGCMCtx.IV0 = SBUtils.swapUInt32((int) (FGCMCtx.Ctr0 >>> 32));
            FGCMCtx.IV1 = SBUtils.swapUInt32((int) FGCMCtx.Ctr0);
            FGCMCtx.IV2 = SBUtils.swapUInt32((int) (FGCMCtx.Ctr1 >>> 32));
            FGCMCtx.IV3 = SBUtils.swapUInt32((int) FGCMCtx.Ctr1);
            // Only the last 32-bit word is incremented, as a big-endian number. It wraps mod 2^32
            // and never carries into IV2.
            FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);

            FGCMCtx.ASize = 0;
            FGCMCtx.PSize = 0;
            FAssociatedData = true;
        } finally {
            // Runs even if encryption or hashing throws, so the scratch buffer is always released.
            byte[][] b_ = new byte[1][];
            ArrayHelper.initializeArray(b_, 0);
            b_[0] = b;
            SBUtils.releaseArray(b_);
        }
    }

    /**
     * Requires a 16-byte block, a nonce of at most 15 bytes (one byte is needed for the 1
     * separator) and a tag of at most 16 bytes.
     */
    public void initializeOCB() {
        byte[] offs = new byte[0];
        byte[] z = new byte[0];
        byte[] ktop = new byte[0];
        byte[] buf;
        int s = 0, i, j;

        if (FBlockSize != 16)
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");

        if (((FNonce != null) ? FNonce.length : 0) > 15)
            throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");

        if (FTagSize > 16)
            throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");

        buf = new byte[16];
        buf = (byte[]) ArrayHelper.resizeArray(offs, buf, false, true);
        SBBufferUtils.fillChar(buf, 0, (byte) (((buf != null) ? buf.length : 0) & 0xFF), 0);

        FOCBLa = (byte[]) ArrayHelper.resizeArray(FOCBLa, new byte[16], false, true);
        byte[][] offs_ = new byte[1][];
        ArrayHelper.initializeArray(offs_, 0);
        offs_[0] = FOCBLa;

        encryptBlockArr(buf, offs_);
        FOCBLa = offs_[0];

        // FOCBLd is FOCBLa doubled, and FOCBLs[0] is FOCBLd doubled.
        FOCBLd = (byte[]) ArrayHelper.resizeArray(FOCBLd, new byte[16], false, true);
        byte[] la_ = FOCBLa;
        byte[][] ld_ = new byte[1][];
        ArrayHelper.initializeArray(ld_, 0);
        ld_[0] = FOCBLd;
        ocbDouble16(la_, 0, ld_, 0);
        FOCBLd = ld_[0];

        // 64 entries of 16 bytes, where entry k+1 is entry k doubled. The loop stops at i = 63, so
        // it fills exactly 1024 bytes.
        FOCBLs = (byte[]) ArrayHelper.resizeArray(FOCBLs, new byte[1024], false, true);
        byte[] ld_2 = FOCBLd;
        byte[][] ls_ = new byte[1][];
        ArrayHelper.initializeArray(ls_, 0);
        ls_[0] = FOCBLs;
        ocbDouble16(ld_2, 0, ls_, 0);
        FOCBLs = ls_[0];

        i = 0;
        while (true) {
            s = i;
            byte[] ls_2 = FOCBLs;
            byte[][] ls_3 = new byte[1][];
            ArrayHelper.initializeArray(ls_3, 0);
            ls_3[0] = FOCBLs;
            ocbDouble16(ls_2, s << 4, ls_3, (i + 1) << 4);
            FOCBLs = ls_3[0];
            if (++i >= 63)
                break;
        }
        FOCBSum = (byte[]) ArrayHelper.resizeArray(FOCBSum, new byte[16], false, true);
        SBBufferUtils.fillChar(FOCBSum, 0, (byte) 16, 0);

        FOCBHashOffset = (byte[]) ArrayHelper.resizeArray(FOCBHashOffset, new byte[16], false, true);
        SBBufferUtils.fillChar(FOCBHashOffset, 0, (byte) 16, 0);


        // Nonce block is zeros, then a 1 byte, then the right-aligned nonce. A 12-byte nonce lands
        // in z[4..15] with z[3] = 1.
        z = (byte[]) ArrayHelper.resizeArray(z, new byte[16], false, true);
        SBBufferUtils.fillChar(z, 0, (byte) (((z != null) ? z.length : 0) & 0xFF), 0);
        SBBufferUtils.sbMove(FNonce, 0, z, 16 - ((FNonce != null) ? FNonce.length : 0), (FNonce != null) ? FNonce.length : 0);

        z[15 - ((FNonce != null) ? FNonce.length : 0)] = 1;

        // Tag length in bits, mod 128, goes into the top 7 bits of z[0]. A 16-byte tag gives 0, 12
        // bytes gives 96<<1 = 0xC0, and 8 bytes gives 0x80.
        i = FTagSize << 3;
        i %= 128;
        i <<= 1;

        z[0] = (byte) ((z[0] & 0xFF) | i & 0xFF);

        // The low 6 bits of the last byte select the shift and are cleared before encryption, so
        // nonces that differ only in those bits share Ktop.
        int b = (z[15] & 0xFF);
        int bottom = 0x3F & b;
        z[15] = (byte) (b & 0xC0);

        ktop = (byte[]) ArrayHelper.resizeArray(ktop, new byte[16], false, true);
        byte[][] ktop_ = new byte[1][];
        ArrayHelper.initializeArray(ktop_, 0);
        ktop_[0] = ktop;
        encryptBlockArr(z, ktop_);
        ktop = (byte[]) ArrayHelper.resizeArray(ktop_[0], new byte[24], false, true);
        // stretch: bytes 16..23 are Ktop[0..7] xor Ktop[1..8]
        i = -1;
        do {
            i++;
            ktop[16 + i] = (byte) ((ktop[i + 1] & 0xFF ^ ktop[i] & 0xFF) & 0xFF);
        } while (i < 7);

        FOCBOffset = (byte[]) ArrayHelper.resizeArray(FOCBOffset, new byte[16], false, true);
        // Offset is the 24-byte stretch shifted left by bottom bits, first whole bytes (j) and
        // then the remaining bits. With bottom 43, j is 5 and the shift is 3, so byte 0 is
        // ktop[5]<<3 | ktop[6]>>>5. Reads never go past ktop[23]. When the bit shift is 0, the >>>
        // 8 yields 0, so only whole bytes move.
        j = bottom / 8;
        bottom %= 8;
        i = -1;

        do {
            int a = j++;
            int b1 = (ktop[a + 1] & 0xFF) >>> (8 - bottom);
            FOCBOffset[++i] = (byte) ((b1 | (ktop[a] & 0xFF) << bottom) & 0xFF);
        } while (i < 15);

        FOCBChecksum = (byte[]) ArrayHelper.resizeArray(FOCBChecksum, new byte[16], false, true);
        SBBufferUtils.fillChar(FOCBChecksum, 0, (byte) (((FOCBChecksum != null) ? FOCBChecksum.length : 0) & 0xFF), 0);

        FAssociatedData = true;
        // Block numbering starts at 1.
        FOCBBlockNum = 1;
    }

    /**
     * FVector must be exactly one block long. Only dataLen / FBlockSize whole blocks are processed
     * and leftover bytes are ignored. Words are read little-endian with a fixed 16-byte stride.
     */
    public void internalDecryptCBC16(byte[] src, int srcOffset, byte[][] dest, int destOffset, int dataLen) {
        int a, b, c, d, blocksCount, dataPointer, i, destPointer;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        blocksCount = dataLen / FBlockSize;

        int[] v0 = new int[1];
        int[] v1 = new int[1];
        int[] v2 = new int[1];
        int[] v3 = new int[1];

        blockToUints16(FVector, v0, v1, v2, v3);

        a = v0[0];
        b = v1[0];
        c = v2[0];
        d = v3[0];

        i = -1;
        dataPointer = srcOffset;
        destPointer = destOffset;

        // srcOffset now holds the last block index. A value of -1 means there is no whole block,
        // and FVector is written back unchanged.
        srcOffset = blocksCount - 1;

        if (srcOffset >= 0) {
            do {
                i++;
                // All 16 source bytes are read before dest is written, so src and dest may be the
                // same array at the same offset.
                int i1 = (src[dataPointer + 1] & 0xFF) << 8 | (src[dataPointer] & 0xFF) | (src[dataPointer + 2] & 0xFF) << 16 | (src[dataPointer + 3] & 0xFF) << 24;
                int i2 = (src[dataPointer + 5] & 0xFF) << 8 | (src[dataPointer + 4] & 0xFF) | (src[dataPointer + 6] & 0xFF) << 16 | (src[dataPointer + 7] & 0xFF) << 24;
                int i3 = (src[dataPointer + 9] & 0xFF) << 8 | (src[dataPointer + 8] & 0xFF) | (src[dataPointer + 10] & 0xFF) << 16 | (src[dataPointer + 11] & 0xFF) << 24;
                int i4 = (src[dataPointer + 13] & 0xFF) << 8 | (src[dataPointer + 12] & 0xFF) | (src[dataPointer + 14] & 0xFF) << 16 | (src[dataPointer + 15] & 0xFF) << 24;

                int[] i1_ = new int[]{i1}, i2_ = new int[]{i2}, i3_ = new int[]{i3}, i4_ = new int[]{i4};
                decryptBlock16(i1_, i2_, i3_, i4_);

                int a1 = a ^ i1_[0];
                int a2 = b ^ i2_[0];
                int a3 = c ^ i3_[0];
                int a4 = d ^ i4_[0];
                dest[0][destPointer] = (byte) (a1 & 0xFF);
                dest[0][destPointer + 1] = (byte) (a1 >>> 8 & 0xFF);
                dest[0][destPointer + 2] = (byte) (a1 >>> 16 & 0xFF);
                dest[0][destPointer + 3] = (byte) (a1 >>> 24 & 0xFF);
                dest[0][destPointer + 4] = (byte) (a2 & 0xFF);
                dest[0][destPointer + 5] = (byte) (a2 >>> 8 & 0xFF);
                dest[0][destPointer + 6] = (byte) (a2 >>> 16 & 0xFF);
                dest[0][destPointer + 7] = (byte) (a2 >>> 24 & 0xFF);
                dest[0][destPointer + 8] = (byte) (a3 & 0xFF);
                dest[0][destPointer + 9] = (byte) (a3 >>> 8 & 0xFF);
                dest[0][destPointer + 10] = (byte) (a3 >>> 16 & 0xFF);
                dest[0][destPointer + 11] = (byte) (a3 >>> 24 & 0xFF);
                dest[0][destPointer + 12] = (byte) (a4 & 0xFF);
                dest[0][destPointer + 13] = (byte) (a4 >>> 8 & 0xFF);
                dest[0][destPointer + 14] = (byte) (a4 >>> 16 & 0xFF);
                dest[0][destPointer + 15] = (byte) (a4 >>> 24 & 0xFF);

                // the ciphertext block becomes the chaining value
                a = i1;
                b = i2;
                c = i3;
                d = i4;
                dataPointer += 16;
                destPointer += 16;
            } while (srcOffset > i);
        }

        // Leaves the last ciphertext block in FVector so the next call continues the chain.
        uIntsToBlock16(a, b, c, d, FVector);
    }

    /**
     * 8-byte variant of internalDecryptCBC16, with the same rules on FVector length, whole blocks
     * and in-place use.
     */
    public void internalDecryptCBC8(byte[] src, int srcOffset, byte[][] dest, int destOffset, int dataLen) {
        int a, b, c, d, blocksCount, dataPointer, i, destPointer;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        blocksCount = dataLen / FBlockSize;

        int[] u0_8 = new int[1];
        int[] u1_8 = new int[1];

        blockToUInts8(FVector, u0_8, u1_8);

        a = u0_8[0];
        b = u1_8[0];

        i = -1;
        dataPointer = srcOffset;
        destPointer = destOffset;
        srcOffset = blocksCount - 1;
        if (srcOffset >= 0) {
            do {
                i++;
                c = (src[dataPointer + 1] & 0xFF) << 8 | (src[dataPointer] & 0xFF) | (src[dataPointer + 2] & 0xFF) << 16 | (src[dataPointer + 3] & 0xFF) << 24;
                d = (src[dataPointer + 5] & 0xFF) << 8 | (src[dataPointer + 4] & 0xFF) | (src[dataPointer + 6] & 0xFF) << 16 | (src[dataPointer + 7] & 0xFF) << 24;

                int[] c_ = new int[]{c}, d_ = new int[]{d};
                decryptBlock8(c_, d_);

                int c_1 = a ^ c_[0];
                int d_1 = b ^ d_[0];
                dest[0][destPointer] = (byte) (c_1 & 0xFF);
                dest[0][destPointer + 1] = (byte) (c_1 >>> 8 & 0xFF);
                dest[0][destPointer + 2] = (byte) (c_1 >>> 16 & 0xFF);
                dest[0][destPointer + 3] = (byte) (c_1 >>> 24 & 0xFF);
                dest[0][destPointer + 4] = (byte) (d_1 & 0xFF);
                dest[0][destPointer + 5] = (byte) (d_1 >>> 8 & 0xFF);
                dest[0][destPointer + 6] = (byte) (d_1 >>> 16 & 0xFF);
                dest[0][destPointer + 7] = (byte) (d_1 >>> 24 & 0xFF);

                // the ciphertext block becomes the chaining value
                a = c;
                b = d;

                dataPointer += 8;
                destPointer += 8;
            } while (srcOffset > i);
        }
        uIntsToBlock8(a, b, FVector);
    }

}
