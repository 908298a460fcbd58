package obnorix.Base;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElBuiltInSymmetricCrypto
    extends DestructibleObject {



    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();

    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected int FBlockSize;

    protected byte[] FOCBOffset;
    protected long FOCBBlockNum;
    protected byte[] FOCBChecksum;
    protected byte[] FOCBLs;

    protected byte[] FAEADY;
    protected byte[] FVector;
    protected boolean FAssociatedData;


/// <summary>
/// Selects the internal decryption routine for the current mode and block size
/// </summary>
public final void internalDecryptInit() {
    try {
    // For stream ciphers nothing is selected, and FInternalDecryptFunction keeps its previous
    // value.
    if (!getIsStreamCipher()) {
        // The reflective lookup needs the exact parameter list (byte[], int, byte[][], int, int).
        // "[B" is byte[] and "[[B" is byte[][]. A target method with any other signature will not
        // be found.
        if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB8", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB16", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC8", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC16", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB88", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB816", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 8))
            new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 16))
            new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
        else if (FMode.fpcOrdinal() == 8) {
            // The routine is bound before initializeOCB runs, and likewise for CCM and GCM below.
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptOCB", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
            initializeOCB();
        } else if (FMode.fpcOrdinal() == 5) {
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCCM", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
            initializeCCM();
        } else if ((FMode.fpcOrdinal() == 6) && (FBlockSize == 16)) {
            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptGCM", new Class<?>[] { Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class }).fpcDeepCopy(FInternalDecryptFunction);
            initializeGCM();
        } else if (FMode.fpcOrdinal() == 7) {
            // this mode needs no decryption routine here
        } else if ((FMode.fpcOrdinal() == 0) && (getIsStreamCipher()))
            new TSBSymmetricCryptoProcessingFunction().fpcDeepCopy(FInternalDecryptFunction);
        else
            throw new EElSymmetricCryptoError((int) 0x1580c, "Invalid cipher mode of operation");
    }
    } catch (Throwable error) {
        // Checked exceptions from Class.forName and the reflective lookup are rethrown from here,
        // since this method declares none.
        throw rethrow$(error);
    }
}

/// <summary>
/// Decrypts OCB data blocks, or hashes them when they are associated data
/// </summary>
    public void internalDecryptOCB(byte[] a, int aoff, byte[][] b, int boff, int len) {
        byte[] offset = new byte[0];
        byte[] checksum = new byte[0];

        // Integer division drops a trailing partial block. For example, len 40 with 16-byte blocks
        // processes 2 blocks and leaves 8 bytes untouched; len below FBlockSize does nothing.
        int blockCount = len / FBlockSize;
        byte[] buffer = (byte[]) ArrayHelper.pickArray(offset, new byte[FBlockSize], false, true);
        byte[] encryptedChecksum = (byte[]) ArrayHelper.pickArray(checksum, new byte[FBlockSize], false, true);

        int i;
        if (!FAssociatedData) {
            i = 0;
            if (blockCount - 1 >= 0)
                do {
                    int ntz = ocbNtz(FOCBBlockNum);
                    // ntz selects an FOCBLs entry, and the accepted range is 0..63. Anything
                    // larger aborts before FOCBLs is indexed.
                    if (ntz > 63)
                        throw new EElSymmetricCryptoError("Internal error");
                    int j = 0;
                    if (FBlockSize - 1 >= 0)
                        do {
                            // OCB offset step: Offset ^= L[ntz(block number)]. FOCBLs is read as
                            // consecutive FBlockSize-byte entries, so entry ntz starts at ntz *
                            // FBlockSize. For example, ntz = 2 with 16-byte blocks reads bytes
                            // 32..47.
                            FOCBOffset[j] = (byte) (FOCBOffset[j] ^ FOCBLs[ntz * FBlockSize + j]);
                            // Each ciphertext block is copied into buffer before its plaintext is
                            // written to b. This keeps in-place use (a == b[0] at the same offset)
                            // correct.
                            buffer[j] = (byte) (FOCBOffset[j] ^ a[aoff + i * FBlockSize + j]);
                            j++;
                        }
                        while (!((FBlockSize - 1) <= j - 1));
                    byte[][] decrypted = new byte[1][];
                    ArrayHelper.initArray(decrypted, 0);
                    decrypted[0] = encryptedChecksum;
                    // decryptBlockArr returns its result through the holder and may replace the
                    // array, so encryptedChecksum is reread from it.
                    decryptBlockArr(buffer, decrypted);
                    encryptedChecksum = decrypted[0];
                    j = 0;
                    if (FBlockSize - 1 >= 0)
                        do {
                            // Plaintext = Offset ^ D(C ^ Offset). The checksum is folded over the
                            // plaintext, so it must be updated after this byte is written.
                            b[0][boff + i * FBlockSize + j] = (byte) (FOCBOffset[j] ^ encryptedChecksum[j]);
                            FOCBChecksum[j] = (byte) (FOCBChecksum[j] ^ b[0][boff + i * FBlockSize + j]);
                            j++;
                        }
                        while (!((FBlockSize - 1) <= j - 1));
                    // FOCBOffset, FOCBChecksum and FOCBBlockNum persist between calls. Input split
                    // across calls must therefore arrive in whole blocks and in order.
                    FOCBBlockNum++;
                    i++;
                }
                while (!((blockCount - 1) <= i - 1));
        }
        else {
            if (blockCount - 1 >= 0) {
                i = 0;
                do {
                    byte[][] blockHolder = new byte[1][];
                    ArrayHelper.initArray(blockHolder, 0);
                    blockHolder[0] = buffer;
                    byte[][] chainHolder = new byte[1][];
                    ArrayHelper.initArray(chainHolder, 0);
                    chainHolder[0] = encryptedChecksum;
                    ocbHashUpdate(a, aoff, blockHolder, chainHolder);
                    buffer = blockHolder[0];
                    encryptedChecksum = chainHolder[0];
                    // aoff is advanced here because ocbHashUpdate receives only the start of the
                    // current block.
                    aoff = aoff + FBlockSize;
                    i++;
                }
                while (!((blockCount - 1) <= i - 1));
            }
        }
        byte[][] bufferHolder = new byte[1][];
        ArrayHelper.initArray(bufferHolder, 0);
        bufferHolder[0] = buffer;
        SBUtils.releaseArray(bufferHolder);
        byte[][] checksumHolder = new byte[1][];
        ArrayHelper.initArray(checksumHolder, 0);
        checksumHolder[0] = encryptedChecksum;
        SBUtils.releaseArray(checksumHolder);
    }

/// <summary>
/// Updates the CCM authentication value and, unless the data is associated data, encrypts it in counter mode
/// </summary>
    public void internalEncryptCCM(byte[] a, int aoff, byte[][] b, int boff, int len) {
        byte[] encryptedI = new byte[0];
        // blockCount comes from FBlockSize, but offsets step by 16 bytes. The counts agree only
        // when FBlockSize is 16.
        int blockCount = len / FBlockSize;
        byte[] result = (byte[]) ArrayHelper.pickArray(encryptedI, new byte[FBlockSize], false, true);
        byte[] aeadData = FAEADY;

        int[] my0 = new int[1], my1 = new int[1], my2 = new int[1], my3 = new int[1];

        blockToUints16(aeadData, my0, my1, my2, my3);

        int y0 = my0[0];
        int y1 = my1[0];
        int y2 = my2[0];
        int y3 = my3[0];

        int i;
        if (blockCount - 1 >= 0) {
            i = 0;
            do {
                // CBC-MAC step: Y = E(Y ^ block). Bytes pack little-endian, and & 0xFF stops a
                // negative byte from sign-extending. For example, bytes 01 02 03 04 give
                // 0x04030201, and byte 0x80 contributes 0x80 rather than 0xFFFFFF80.
                y0 = y0 ^ ((int) a[aoff + i * 16] & 0xFF) ^ (((int) a[aoff + i * 16 + 1] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 2] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 3] & 0xFF) << 24);
                y1 = y1 ^ ((int) a[aoff + i * 16 + 4] & 0xFF) ^ (((int) a[aoff + i * 16 + 5] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 6] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 7] & 0xFF) << 24);
                y2 = y2 ^ ((int) a[aoff + i * 16 + 8] & 0xFF) ^ (((int) a[aoff + i * 16 + 9] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 10] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 11] & 0xFF) << 24);
                y3 = y3 ^ ((int) a[aoff + i * 16 + 12] & 0xFF) ^ (((int) a[aoff + i * 16 + 13] & 0xFF) << 8) ^ (((int) a[aoff + i * 16 + 14] & 0xFF) << 16) ^ (((int) a[aoff + i * 16 + 15] & 0xFF) << 24);

                int[] ey0 = new int[] { y0 }, ey1 = new int[] { y1 }, ey2 = new int[] { y2 }, ey3 = new int[] { y3 };

                encryptBlock16(ey0, ey1, ey2, ey3);

                y0 = ey0[0]; y1 = ey1[0]; y2 = ey2[0]; y3 = ey3[0];

                i++;
            }
            while (!((blockCount - 1) <= i - 1));
        }
        // The running MAC value is stored back so that later calls, including associated data,
        // continue the same chain.
        uIntsToBlock16(y0, y1, y2, y3, FAEADY);
        // The MAC loop above indexes by i * 16 without moving aoff, and this loop then advances
        // aoff and boff. Swapping the two loops would misread the input. Running the MAC first
        // also means it covers plaintext even when a and b[0] overlap.
        if (!FAssociatedData) {
            if (blockCount - 1 >= 0) {
                i = 0;
                do {

                    int s0 = 0;
                    int s1 = 0;
                    int s2 = 0;
                    int s3 = 0;

                    int[] ms0 = new int[] { s0 }, ms1 = new int[] { s1 }, ms2 = new int[] { s2 }, ms3 = new int[] { s3 };
                    
                    blockToUints16(FVector, ms0, ms1, ms2, ms3);
                    
                    s0 = ms0[0]; s1 = ms1[0]; s2 = ms2[0]; s3 = ms3[0];

                    int[] es0 = new int[] { s0 }, es1 = new int[] { s1 }, es2 = new int[] { s2 }, es3 = new int[] { s3 };

                    encryptBlock16(es0, es1, es2, es3);

                    s0 = es0[0]; s1 = es1[0]; s2 = es2[0]; s3 = es3[0];

                    // Counter-mode output is input ^ E(FVector). The >> is arithmetic, but & 0xFF
                    // discards the sign bits, so each byte is exact.
                    b[0][boff] = (byte) (a[aoff] ^ (s0 & 0xFF));
                    b[0][boff + 1] = (byte) (a[aoff + 1] ^ ((s0 >> 8) & 0xFF));
                    b[0][boff + 2] = (byte) (a[aoff + 2] ^ ((s0 >> 16) & 0xFF));
                    b[0][boff + 3] = (byte) (a[aoff + 3] ^ ((s0 >> 24) & 0xFF));
                    b[0][boff + 4] = (byte) (a[aoff + 4] ^ (s1 & 0xFF));
                    b[0][boff + 5] = (byte) (a[aoff + 5] ^ ((s1 >> 8) & 0xFF));
                    b[0][boff + 6] = (byte) (a[aoff + 6] ^ ((s1 >> 16) & 0xFF));
                    b[0][boff + 7] = (byte) (a[aoff + 7] ^ ((s1 >> 24) & 0xFF));
                    b[0][boff + 8] = (byte) (a[aoff + 8] ^ (s2 & 0xFF));
                    b[0][boff + 9] = (byte) (a[aoff + 9] ^ ((s2 >> 8) & 0xFF));
                    b[0][boff + 10] = (byte) (a[aoff + 10] ^ ((s2 >> 16) & 0xFF));
                    b[0][boff + 11] = (byte) (a[aoff + 11] ^ ((s2 >> 24) & 0xFF));
                    b[0][boff + 12] = (byte) (a[aoff + 12] ^ (s3 & 0xFF));
                    b[0][boff + 13] = (byte) (a[aoff + 13] ^ ((s3 >> 8) & 0xFF));
                    b[0][boff + 14] = (byte) (a[aoff + 14] ^ ((s3 >> 16) & 0xFF));
                    b[0][boff + 15] = (byte) (a[aoff + 15] ^ ((s3 >> 24) & 0xFF));

                    boff += 16;
                    aoff += 16;
                    byte[][] counterIn = new byte[1][];
                    ArrayHelper.initArray(counterIn, 0);
                    counterIn[0] = FVector;
                    byte[][] counterOut = new byte[1][];
                    ArrayHelper.initArray(counterOut, 0);
                    counterOut[0] = FVector;
                    // FVector is advanced after every block and kept, so the next call continues
                    // with the following counter.
                    SBCryptoProvBuiltInSym.ccmInc24(counterIn, counterOut);
                    FVector = counterOut[0];
                    i++;
                }
                while (!((blockCount - 1) <= i - 1));
            }
        }
        byte[][] resultHolder = new byte[1][];
        ArrayHelper.initArray(resultHolder, 0);
        resultHolder[0] = result;
        SBUtils.releaseArray(resultHolder);
    }

/// <summary>
/// Encrypts 8-byte blocks in CBC mode
/// </summary>
    public void internalEncryptCBC8(byte[] a, int aoff, byte[][] b, int boff, int len) {
        // A null FVector counts as length 0. Any chaining vector whose length differs from
        // FBlockSize is rejected before any output is written.
        if ((FVector != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError((int) 0x15806, "Invalid key material");

        int blockCount = len / FBlockSize;

        int[] v0 = new int[] { 0 };
        int[] v1 = new int[] { 0 };
        
        blockToUInts8(FVector, v0, v1);
        
        int iv0 = v0[0], iv1 = v1[0];

        int i;
        if (blockCount - 1 >= 0) {
            i = 0;
            do {
                // CBC: the plaintext word is XORed into the previous ciphertext, starting from
                // FVector. Byte ranges are disjoint, so | joins them without loss.
                iv0 = iv0 ^ (((int) a[aoff] & 0xFF) | (((int) a[aoff + 1] & 0xFF) << 8) | (((int) a[aoff + 2] & 0xFF) << 16) |
                    (((int) a[aoff + 3] & 0xFF) << 24));
                iv1 = iv1 ^ (((int) a[aoff + 4] & 0xFF) | (((int) a[aoff + 5] & 0xFF) << 8) | (((int) a[aoff + 6] & 0xFF) << 16) |
                    (((int) a[aoff + 7] & 0xFF) << 24));
                // Offsets step by 8 while blockCount uses FBlockSize, so the counts match only
                // when FBlockSize is 8.
                aoff += 8;
                
                int[] ive0 = new int[] { iv0 }, ive1 = new int[] { iv1 };
                
                encryptBlock8(ive0, ive1);
                
                iv0 = ive0[0]; iv1 = ive1[0];

                // The ciphertext is written low byte first, matching how blockToUInts8 and the
                // input packing read words.
                b[0][boff] = (byte) (iv0 & 0xFF);
                b[0][boff + 1] = (byte) ((iv0 >> 8) & 0xFF);
                b[0][boff + 2] = (byte) ((iv0 >> 16) & 0xFF);
                b[0][boff + 3] = (byte) ((iv0 >> 24) & 0xFF);
                b[0][boff + 4] = (byte) (iv1 & 0xFF);
                b[0][boff + 5] = (byte) ((iv1 >> 8) & 0xFF);
                b[0][boff + 6] = (byte) ((iv1 >> 16) & 0xFF);
                b[0][boff + 7] = (byte) ((iv1 >> 24) & 0xFF);
                boff += 8;

                i++;
            }
            while (!((blockCount - 1) <= i - 1));
        }
        // The last ciphertext block becomes FVector, so consecutive calls form one continuous CBC
        // chain.
        uIntsToBlock8(iv0, iv1, FVector);
    }

/// <summary>
/// Encrypts 16-byte blocks in CBC mode
/// </summary>
    public void internalEncryptCBC16(byte[] a, int aoff, byte[][] b, int boff, int len) {
        // Same check as the 8-byte variant: FVector must be exactly FBlockSize bytes.
        if ((FVector != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError((int) 0x15806, "Invalid key material");

        int blockCount = len / FBlockSize;

        int[] w0 = new int[] { 0 }, w1 = new int[] { 0 }, w2 = new int[] { 0 }, w3 = new int[] { 0 };
        
        blockToUints16(FVector, w0, w1, w2, w3);
        
        int v0 = w0[0], v1 = w1[0], v2 = w2[0], v3 = w3[0];

        int i;
        if (blockCount - 1 >= 0) {
            i = 0;
            do {
                
                // Each block is XORed with the previous ciphertext words v0..v3 before encryption.
                // The results replace v0..v3 as the next chaining value.
                int[] iv0 = new int[] { v0 ^ (((int) a[aoff] & 0xFF) | (((int) a[aoff + 1] & 0xFF) << 8) | 
                    (((int) a[aoff + 2] & 0xFF) << 16) | (((int) a[aoff + 3] & 0xFF) << 24)) };
                int[] iv1 = new int[] { v1 ^ (((int) a[aoff + 4] & 0xFF) | (((int) a[aoff + 5] & 0xFF) << 8) | (((int) a[aoff + 6] & 0xFF) << 16) | 
                    (((int) a[aoff + 7] & 0xFF) << 24)) };
                int[] iv2 = new int[] { v2 ^ (((int) a[aoff + 8] & 0xFF) | (((int) a[aoff + 9] & 0xFF) << 8) | (((int) a[aoff + 10] & 0xFF) << 16) | 
                    (((int) a[aoff + 11] & 0xFF) << 24)) };
                int[] iv3 = new int[] { v3 ^ (((int) a[aoff + 12] & 0xFF) | (((int) a[aoff + 13] & 0xFF) << 8) | (((int) a[aoff + 14] & 0xFF) << 16) | 
                    (((int) a[aoff + 15] & 0xFF) << 24)) };
                
                encryptBlock16(iv0, iv1, iv2, iv3);
                
                v0 = iv0[0]; v1 = iv1[0]; v2 = iv2[0]; v3 = iv3[0];

                b[0][boff] = (byte) (v0 & 0xFF);
                b[0][boff + 1] = (byte) ((v0 >> 8) & 0xFF);
                b[0][boff + 2] = (byte) ((v0 >> 16) & 0xFF);
                b[0][boff + 3] = (byte) ((v0 >> 24) & 0xFF);
                b[0][boff + 4] = (byte) (v1 & 0xFF);
                b[0][boff + 5] = (byte) ((v1 >> 8) & 0xFF);
                b[0][boff + 6] = (byte) ((v1 >> 16) & 0xFF);
                b[0][boff + 7] = (byte) ((v1 >> 24) & 0xFF);
                b[0][boff + 8] = (byte) (v2 & 0xFF);
                b[0][boff + 9] = (byte) ((v2 >> 8) & 0xFF);
                b[0][boff + 10] = (byte) ((v2 >> 16) & 0xFF);
                b[0][boff + 11] = (byte) ((v2 >> 24) & 0xFF);
                b[0][boff + 12] = (byte) (v3 & 0xFF);
                b[0][boff + 13] = (byte) ((v3 >> 8) & 0xFF);
                b[0][boff + 14] = (byte) ((v3 >> 16) & 0xFF);
                b[0][boff + 15] = (byte) ((v3 >> 24) & 0xFF);

                aoff += 16;
                boff += 16;
                i++;
            }
            while (!((blockCount - 1) <= i - 1));
        }
        // The final ciphertext block is kept in FVector for the next call.
        uIntsToBlock16(v0, v1, v2, v3, FVector);
    }

}
