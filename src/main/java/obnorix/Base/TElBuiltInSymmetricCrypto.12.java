package obnorix.Base;

import runtime.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Common state for the built-in block cipher modes; the FOCB fields carry the OCB offsets,
 * checksum and sum from one call to the next.
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject {

    /**
     * Entry k starts at k * FBlockSize; block number n uses entry ntz(n).
     */
    protected byte[] FOCBLs;
    protected byte[] FOCBLa;
    /**
     * Block counter shared by the associated-data and payload phases; it is reset to 1 when
     * associated data ends.
     */
    protected long FOCBBlockNum;
    protected byte[] FOCBChecksum;
    protected byte[] FOCBOffset;

    protected byte[] FOCBSum;
    protected byte[] FOCBHashOffset;
    protected boolean FAssociatedData;
    protected long FAssociatedDataSize;
    protected long FPayloadSize;
    protected byte[] FNonce;

    protected boolean FCTRLittleEndian;


    protected int FBlockSize;
    protected int FKeySize;
    protected int FTagSize;
    protected byte[] FTail;
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    protected TElCustomCryptoKey FKeyMaterial;
    protected TSBBuiltInSymmetricCipherPadding FPadding;

    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();

    /**
     * Only the InLength / FBlockSize whole blocks are handled; any bytes past the last whole block
     * are not touched here.
     */
    public void internalEncryptOCB(byte[] InData, int InOffset, byte[][] OutData, int OutOffset, int InLength) {
        int blockCount;
        byte[] tmp = new byte[0];

        int i;
        int ntz;

        byte[] tmpOffset = new byte[0];

        blockCount = InLength / FBlockSize;

        tmp = (byte[]) (ArrayHelper.resizeArray(tmp, new byte[FBlockSize], false, true));
        tmpOffset = (byte[]) (ArrayHelper.resizeArray(tmpOffset, new byte[FBlockSize], false, true));

        if (!FAssociatedData) {

            // For each block: offset ^= entry ntz(block number), output = E(offset ^ P) ^ offset,
            // and checksum ^= P. Block numbers 1, 2, 3 and 4 use entries 0, 1, 0 and 2.
            for (i = 0; i <= blockCount - 1; i++) {
                ntz = ocbNtz(FOCBBlockNum);
                if (ntz <= 63) {
                    // The plaintext is read for tmp and the checksum before the output loop
                    // writes, so OutData[0] may be the same array as InData.
                    for (int j = 0; j <= FBlockSize - 1; j++) {
                        FOCBOffset[j] = (byte) ((FOCBOffset[j] & 0xff) ^ (FOCBLs[ntz * FBlockSize + j] & 0xff));
                        tmp[j] = (byte) ((FOCBOffset[j] & 0xff) ^ (InData[InOffset + i * FBlockSize + j] & 0xff));
                        FOCBChecksum[j] = (byte) ((FOCBChecksum[j] & 0xff) ^ (InData[InOffset + i * FBlockSize + j] & 0xff));
                    }
                    {
                        byte[][] tmpObj = new byte[1][];
                        ArrayHelper.initArray(tmpObj, 0);

                        tmpObj[0] = tmpOffset;
                        encryptBlockArr(tmp, tmpObj);

                        tmpOffset = tmpObj[0];
                    }
                    for (int j = 0; j <= FBlockSize - 1; j++) {
                        OutData[0][OutOffset + i * FBlockSize + j] = (byte) ((tmpOffset[j] & 0xff) ^ (FOCBOffset[j] & 0xff));
                    }

                    FOCBBlockNum++;

                    continue;
                }
                throw new EElSymmetricCryptoError("Internal error");
            }
        } else {
            tmp = (byte[]) (ArrayHelper.resizeArray(tmp, new byte[FBlockSize], false, true));
            tmpOffset = (byte[]) (ArrayHelper.resizeArray(tmpOffset, new byte[FBlockSize], false, true));

            // In associated-data mode nothing is written to OutData; each whole block only updates
            // FOCBHashOffset and FOCBSum.
            for (i = 0; i <= blockCount - 1; i++) {
                {
                    byte[][] tmpObj = new byte[1][];
                    ArrayHelper.initArray(tmpObj, 0);

                    tmpObj[0] = tmp;
                    byte[][] tmpObj0 = new byte[1][];
                    ArrayHelper.initArray(tmpObj0, 0);

                    tmpObj0[0] = tmpOffset;
                    ocbHashUpdate(InData, InOffset, tmpObj, tmpObj0);

                    tmp = tmpObj[0];
                    tmpOffset = tmpObj0[0];
                }
                InOffset += FBlockSize;
            }
        }
        {
            byte[][] tmpObj = new byte[1][];
            ArrayHelper.initArray(tmpObj, 0);

            tmpObj[0] = tmp;
            SBUtils.releaseArray(tmpObj);
        }
        {
            byte[][] tmpObj = new byte[1][];
            ArrayHelper.initArray(tmpObj, 0);

            tmpObj[0] = tmpOffset;
            SBUtils.releaseArray(tmpObj);
        }
    }

    /**
     * Doubles a 16-byte block in GF(2^128) modulo x^128 + x^7 + x^2 + x + 1. The whole block is
     * shifted left one bit, big-endian, and 135 (0x87) is xored into the last byte if a bit fell
     * off the top. Example: 80 00 .. 00 becomes 00 .. 00 87. Always works on 16 bytes, whatever
     * FBlockSize is.
     */
    public final void ocbDouble16(byte[] Data, int Offset, byte[][] Res, int ResOffset) {

        byte carry;
        int i;

        // 1 when the top bit of the input block is set, else 0
        carry = (byte) (((Data[Offset] & 0xff) & 0x80) / 0x79);
        // Each output byte reads its own input byte and the next one before it is written, and the
        // carry is taken first. So Res[0] may be Data at the same offset.
        for (i = 0; i <= 14; i++) {
            Res[0][ResOffset + i] = (byte) ((((Data[Offset + i] & 0xff) << 1) | ((Data[Offset + i + 1] & 0xff) >>> (8 - 1))) & 255);
        }

        Res[0][ResOffset + 15] = (byte) ((Data[Offset + 15] & 0xff) << 1 & 255);
        if (carry != 0) {

            Res[0][ResOffset + 15] = (byte) ((Res[0][ResOffset + 15] & 0xff) ^ 135);
        }
    }

    /**
     * <p>
     * Updates OCB hash value with the associated data.
     * </p>
     *
     * @param InData       the buffer containing the associated data
     * @param InOffset     start position in InData
     * @param Hash         buffer to hold the hash value
     * @param TemporaryBuf buffer for the temporary calculations
     */
    public final void ocbHashUpdate(byte[] InData, int InOffset, byte[][] Hash,
                               byte[][] TemporaryBuf) {

        int i;
        int Ntz;

        // Handles exactly one block at InOffset; the caller advances the offset. Hash[0] and
        // TemporaryBuf[0] must each hold at least FBlockSize bytes. Hash[0] is overwritten with
        // the masked block, and TemporaryBuf[0] receives its encryption.
        Ntz = ocbNtz(FOCBBlockNum);
        if (Ntz <= 63) {
            for (i = 0; i <= FBlockSize - 1; i++) {
                FOCBHashOffset[i] = (byte) ((FOCBHashOffset[i] & 0xff) ^ (FOCBLs[FBlockSize * Ntz + i] & 0xff));
                Hash[0][i] = (byte) ((FOCBHashOffset[i] & 0xff) ^ (InData[i + InOffset] & 0xff));
            }

            {
                byte[][] tmpObj = new byte[1][];
                ArrayHelper.initArray(tmpObj, 0);

                tmpObj[0] = TemporaryBuf[0];
                encryptBlockArr(Hash[0], tmpObj);

                TemporaryBuf[0] = tmpObj[0];
            }
            for (i = 0; i <= FBlockSize - 1; i++) {
                FOCBSum[i] = (byte) ((FOCBSum[i] & 0xff) ^ (TemporaryBuf[0][i] & 0xff));
            }

            FOCBBlockNum++;
        } else {
            throw new EElSymmetricCryptoError("Internal error");
        }
    }

    /**
     * <p>
     * Calculates number of trailing zeros in the input parameter value.
     * </p>
     *
     * @param Value input value
     * @return number of trailing zeros
     */
    public final int ocbNtz(long Value) {
        int i;

        i = 0;
        // Zero is guarded because its loop would never end; it yields 0. Any other value gives 0
        // to 63. Example: 12 (binary 1100) gives 2.
        if (Value != 0) {
            while ((Value & 1) == 0) {
                Value = Value >>> 1;

                i++;
            }
        }
        return i;
    }

    public final void setAssociatedData(boolean Value) {
        byte[] dummy = new byte[0];
        long i;
        int ntz = 0;

        // only the modes with ordinals 5, 6 and 8 (OCB) take associated data
        if (FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5 && FMode.fpcOrdinal() != 8) {
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
        }


        // Only switching from true to false does any work. Switching from false to true throws
        // 88077, and setting the current value again changes nothing.
        if ((FAssociatedData) && (!Value)) {

            // A partial block of associated data left in FTail is finished here, while
            // FAssociatedData is still true, so it goes down the associated-data path rather than
            // the payload path.
            if (FTail != null && FTail.length > 0) {
                if (FMode.fpcOrdinal() == 8) {
                    // For OCB, the table slot the next block would use is saved in dummy and
                    // overwritten with FOCBLa, so the final partial block's offset step uses
                    // FOCBLa instead; the saved entry is put back after the tail is processed.
                    ntz = ocbNtz(FOCBBlockNum);
                    if (ntz <= 63) {
                        dummy = (byte[]) (ArrayHelper.resizeArray(dummy, new byte[FBlockSize], false, true));

                        SBBufferUtils.sbMove(FOCBLs, ntz * FBlockSize, dummy, 0, FBlockSize);
                        SBBufferUtils.sbMove(FOCBLa, 0, FOCBLs, ntz * FBlockSize, FBlockSize);
                    } else {
                        throw new EElSymmetricCryptoError("Internal error");
                    }
                }


                // Ordinal 1 sends the tail through FInternalEncryptFunction padded to exactly one
                // block; ordinal 2 sends it through FInternalDecryptFunction rounded up to whole
                // blocks.
                if (FOperation.fpcOrdinal() == 1) {

                    int oldLen = FTail != null ? FTail.length : 0;
                    int tlen = FBlockSize;
                    i = oldLen;
                    FTail = (byte[]) (ArrayHelper.resizeArray(FTail, new byte[tlen], false, true));

                    for (long j = i; j <= tlen - 1; j++) {
                        FTail[(int) (j)] = 0;
                    }

                    if (FMode.fpcOrdinal() == 8) {
                        if (FBlockSize > oldLen) {
                            // OCB pads a partial block with a single 0x80 byte followed by zeros;
                            // a tail that already fills the block gets no marker.
                            FTail[oldLen] = (byte) 128;
                        }
                    }

                    {
                        byte[][] tmpObj = new byte[1][];
                        ArrayHelper.initArray(tmpObj, 0);

                        tmpObj[0] = FTail;
                        FInternalEncryptFunction.invoke(FTail, 0, tmpObj, 0, FBlockSize);
                    }
                    // The tail is emptied so that later calls do not process it again.
                    FTail = new byte[0];

                } else if (FOperation.fpcOrdinal() == 2) {

                    int oldLen = FTail != null ? FTail.length : 0;
                    int oldTailLen;
                    oldTailLen = FTail != null ? FTail.length : 0;
                    // padded up to a whole number of blocks
                    int tlen = FBlockSize * ((oldTailLen + FBlockSize - 1) / FBlockSize);
                    // Example with a 16-byte block: a 5-byte tail gives tlen 16, and a 16-byte
                    // tail stays 16 with no 0x80 byte.
                    i = oldLen;
                    FTail = (byte[]) (ArrayHelper.resizeArray(FTail, new byte[tlen], false, true));

                    for (long j = i; j <= tlen - 1; j++) {
                        FTail[(int) (j)] = 0;
                    }

                    if (FMode.fpcOrdinal() == 8) {
                        if (FBlockSize > oldLen) {
                            FTail[oldLen] = (byte) 128;
                        }
                    }

                    {
                        byte[][] tmpObj = new byte[1][];
                        ArrayHelper.initArray(tmpObj, 0);

                        tmpObj[0] = FTail;
                        FInternalDecryptFunction.invoke(FTail, 0, tmpObj, 0, tlen);
                    }
                    FTail = new byte[0];

                }

                if (FMode.fpcOrdinal() == 8) {
                    SBBufferUtils.sbMove(dummy, 0, FOCBLs, ntz * FBlockSize, FBlockSize);
                }
            }

            FAssociatedData = false;

            // Payload blocks are numbered from 1 again in every mode, so the first payload block
            // uses table entry ntz(1) = 0.
            FOCBBlockNum = 1;
        } else if ((!FAssociatedData) && (Value)) {
            throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
        }
    }

    public void setAssociatedDataSize(long Value) {
        FAssociatedDataSize = Value;
    }

    //set endianness for CTR mode
    public void setCTRLittleEndian(boolean Value) {
        FCTRLittleEndian = Value;
    }

    public void setContextProp(byte[] Prop, byte[] Value) {
    }


    //key setting
    public void setKeyMaterial(TElCustomCryptoKey Value) {
        // Once a key size is known, a key of another length is rejected. All checks run before
        // FKeyMaterial is replaced, so a rejected key leaves the previous one in place.
        if (FKeySize > 0) {
            if ((Value.getValue() != null ? Value.getValue().length : 0) != FKeySize) {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
        }

        if (!getIsStreamCipher()) {
            if (FBlockSize > 0) {
                // A non-empty IV must match the block size, while an empty IV passes here and is
                // judged by mode below. While FBlockSize is 0, no length is enforced and the first
                // IV sets it.
                if (!((Value.getIV() != null ? Value.getIV().length : 0) == FBlockSize) && !((Value.getIV() == null || Value.getIV().length == 0))) {
                    throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
                }
            }


            // the modes with ordinals 0, 1, 5, 6 and 8 work without an IV
            int modeOrdinal = FMode.fpcOrdinal();
            if ((Value.getIV() == null || Value.getIV().length == 0)
                    && !(modeOrdinal <= 1 || modeOrdinal == 5 || modeOrdinal == 6 || modeOrdinal == 8)) {
                throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
            }
        }

        FKeyMaterial = Value;

        // A non-empty IV redefines FBlockSize and a non-empty key redefines FKeySize, so later key
        // material must match them.
        if (!getIsStreamCipher()) {
            if (Value.getIV() != null && Value.getIV().length > 0) {
                FBlockSize = Value.getIV() != null ? Value.getIV().length : 0;
            }
        }

        if (Value.getValue() != null && Value.getValue().length > 0) {
            FKeySize = Value.getValue() != null ? Value.getValue().length : 0;
        }
    }



    public final void setNonce(byte[] Value) {
        FNonce = SBBufferUtils.cloneArray(Value);
    }


    public void setOnProgress(TSBProgressEvent Value) {
        Value.fpcDeepCopy(FOnProgress);
    }

    public void setPadding(TSBBuiltInSymmetricCipherPadding Value) {
        FPadding = Value;
    }

    public void setPayloadSize(long Value) {
        FPayloadSize = Value;
    }

    public void setTagSize(int Value) {
        FTagSize = Value;
    }

    public boolean supportsContextProp(byte[] Prop) {
        boolean result = false;

        return result;
    }

    /**
     * Packs four ints into 16 bytes, each least significant byte first: i0 = 0x04030201 gives
     * Res[0..3] = 01 02 03 04. Res must hold at least 16 bytes.
     */
    public final void uIntsToBlock16(int i0, int i1, int i2, int i3, byte[] Res) {

        Res[0] = (byte) (i0 & 255);
        Res[1] = (byte) ((i0 >>> 8) & 255);
        Res[2] = (byte) ((i0 >>> 16) & 255);
        Res[3] = (byte) ((i0 >>> 24) & 255);
        Res[4] = (byte) (i1 & 255);
        Res[5] = (byte) ((i1 >>> 8) & 255);
        Res[6] = (byte) ((i1 >>> 16) & 255);
        Res[7] = (byte) ((i1 >>> 24) & 255);
        Res[8] = (byte) (i2 & 255);
        Res[9] = (byte) ((i2 >>> 8) & 255);
        Res[10] = (byte) ((i2 >>> 16) & 255);
        Res[11] = (byte) ((i2 >>> 24) & 255);
        Res[12] = (byte) (i3 & 255);
        Res[13] = (byte) ((i3 >>> 8) & 255);
        Res[14] = (byte) ((i3 >>> 16) & 255);
        Res[15] = (byte) ((i3 >>> 24) & 255);
    }

    /**
     * Same little-endian layout, for two ints into 8 bytes.
     */
    public final void uIntsToBlock8(int i0, int i1, byte[] Res) {

        Res[0] = (byte) (i0 & 255);
        Res[1] = (byte) ((i0 >>> 8) & 255);
        Res[2] = (byte) ((i0 >>> 16) & 255);
        Res[3] = (byte) ((i0 >>> 24) & 255);
        Res[4] = (byte) (i1 & 255);
        Res[5] = (byte) ((i1 >>> 8) & 255);
        Res[6] = (byte) ((i1 >>> 16) & 255);
        Res[7] = (byte) ((i1 >>> 24) & 255);
    }

    /**
     * Typed wrapper: the arguments are boxed into an Object array and the result is cast back. A
     * null result from the bound method throws NullPointerException when unboxed to boolean.
     */
    public static final class BoolBytesInvoker extends VirtualClassMethodInvoker {
        public BoolBytesInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolBytesInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolBytesInvoker() {
        }

        public final boolean invoke(byte[] Value) {
            return (Boolean) (invokeObjectFunc(new Object[]{Value}));
        }

    }

    public static final class BoolIntInvoker extends VirtualClassMethodInvoker {
        public BoolIntInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolIntInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolIntInvoker() {
        }

        public final boolean invoke(int size) {
            return (Boolean) (invokeObjectFunc(new Object[]{size}));
        }

    }

    public static final class BoolInvoker extends VirtualClassMethodInvoker {
        public BoolInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolInvoker() {
        }

        public final boolean invoke() {
            return (Boolean) (invokeObjectFunc(new Object[]{}));
        }

    }

    public static final class BoolIntIntInvoker extends VirtualClassMethodInvoker {
        public BoolIntIntInvoker(MethodRecord p0) {
            super(p0);
        }

        public BoolIntIntInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public BoolIntIntInvoker() {
        }

        public final boolean invoke(int SrcOffset, int DestOffset) {
            return (Boolean) (invokeObjectFunc(new Object[]{SrcOffset, DestOffset}));
        }

    }

    public static final class CryptoFactoryBytesInvoker extends VirtualClassMethodInvoker {
        public CryptoFactoryBytesInvoker(MethodRecord p0) {
            super(p0);
        }

        public CryptoFactoryBytesInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public CryptoFactoryBytesInvoker() {
        }

        public final TElBuiltInSymmetricCrypto invoke(byte[] Key, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSymmetricCrypto) (invokeObjectFunc(new Object[]{Key, Mode}));
        }

    }

    public static final class CryptoFactoryIntInvoker extends VirtualClassMethodInvoker {
        public CryptoFactoryIntInvoker(MethodRecord p0) {
            super(p0);
        }

        public CryptoFactoryIntInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public CryptoFactoryIntInvoker() {
        }

        public final TElBuiltInSymmetricCrypto invoke(int keySize, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSymmetricCrypto) (invokeObjectFunc(new Object[]{keySize, Mode}));
        }

    }

    public static final class CryptoFactoryInvoker extends VirtualClassMethodInvoker {
        public CryptoFactoryInvoker(MethodRecord p0) {
            super(p0);
        }

        public CryptoFactoryInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public CryptoFactoryInvoker() {
        }

        public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSymmetricCrypto) (invokeObjectFunc(new Object[]{Mode}));
        }

    }

    public static final class VoidBytesArraysInvoker extends VirtualClassMethodInvoker {
        public VoidBytesArraysInvoker(MethodRecord p0) {
            super(p0);
        }

        public VoidBytesArraysInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public VoidBytesArraysInvoker() {
        }

        public final void invoke(byte[] Value, int[] Array1, int[] Array2) {
            invokeObjectFunc(new Object[]{Value, Array1, Array2});
        }

    }

    public static final class VoidIntArraysInvoker extends VirtualClassMethodInvoker {
        public VoidIntArraysInvoker(MethodRecord p0) {
            super(p0);
        }

        public VoidIntArraysInvoker(Object p0, String p1, Class[] p2) {
            super(p0, p1, p2);
        }

        public VoidIntArraysInvoker() {
        }

        public final void invoke(int index, int[] Array1, int[] Array2) {
            invokeObjectFunc(new Object[]{index, Array1, Array2});
        }

    }

}
