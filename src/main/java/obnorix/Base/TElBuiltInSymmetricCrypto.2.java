package obnorix.Base;

import numeric.IntMath;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElBuiltInSymmetricCrypto extends DestructibleObject
{
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected int FBlockSize;
    protected boolean FAssociatedData;
    protected int FTagSize;
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    protected TSBBuiltInSymmetricCipherPadding FPadding;
    protected byte[] FTail;
    protected byte[] FVector;
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    protected long FAssociatedDataSize;
    protected long FPayloadSize;
    protected byte[] FAEADY;
    protected byte[] FAEADCtr0;
    protected long FAEADASize;
    protected long FAEADPSize;
    protected byte[] FPadBytes;
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected byte[] FOCBChecksum;
    protected byte[] FOCBSum;
    protected byte[] FOCBOffset;
    protected byte[] FOCBLd;
    protected byte[] FOCBLa;

    /**
     * Flushes whatever is buffered at the end of decryption. newBufSize[0] is in/out: on entry it
     * is the room left in decrypted[0] from newBufPointer, on exit the bytes written. A null or
     * empty buffer, or zero room, makes it a size query that reports the bytes needed, with 1
     * standing in for "nothing". -1 means the tag did not match, and no plaintext is written then.
     */
    public void finalizeDecryption(byte[][] decrypted, int newBufPointer, int[] newBufSize)
    {
        byte[] LTag = new byte[0];
        byte[] R = new byte[0];
        byte[] outTail = new byte[0];
        byte[] X = new byte[0];
        byte[] T = new byte[0];
        try {
        // A stream cipher keeps no tail, so there is nothing to flush.
        if (getIsStreamCipher()) {
            newBufSize[0] = 0;
        } else if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4)) {
            FTail = new byte[0];
            newBufSize[0] = 0;
        } else if (FMode.fpcOrdinal() == 5/* counter mode with a CBC-MAC tag */) {
            // FTail holds the last ciphertext bytes followed by the full tag, so the payload is
            // what precedes the tag.
            int payloadLen = ((FTail != null) ? FTail.length : 0) - FTagSize;
            if ((decrypted[0] == null) || (decrypted[0].length == 0) || (newBufSize[0] == 0)) {
                if (payloadLen != 0) {
                    newBufSize[0] = payloadLen;
                    return;
                } else {
                    newBufSize[0] = 1;
                    return;
                }
            }

            // The declared associated-data and payload lengths must match what was actually fed
            // in, or the message is rejected without checking the tag.
            if ((FAssociatedDataSize != FAEADASize) || ((FPayloadSize + FTagSize) != FAEADPSize)) {
                newBufSize[0] = -1;
                return;
            }

            LTag = (byte[]) ArrayHelper.setLength(LTag, new byte[FTagSize], false, true);
            R = (byte[]) ArrayHelper.setLength(R, new byte[FBlockSize], false, true);
            SBBufferUtils.sbMove(FTail, payloadLen, LTag, 0, FTagSize);
            // Only whole blocks go to the bulk decryptor. For example, with 20 payload bytes and
            // 16-byte blocks, filler is 16 and 4 bytes are left over.
            int filler = payloadLen - (payloadLen % FBlockSize);
            outTail = (byte[]) ArrayHelper.setLength(outTail, new byte[payloadLen], false, true);
            byte[][] refOut = new byte[1][];
            ArrayHelper.fillEmpty(refOut, 0);
            refOut[0] = outTail;
            FInternalDecryptFunction.invoke(FTail, 0, refOut, 0, filler);
            outTail = refOut[0];
            // The partial last block is decrypted with its own keystream block and folded into the
            // MAC state. Bytes past the data keep FAEADY, which acts as zero padding in the
            // chained MAC.
            if ((payloadLen % FBlockSize) > 0) {
                byte[][] refR = new byte[1][];
                ArrayHelper.fillEmpty(refR, 0);
                refR[0] = R;
                encryptBlockArr(FVector, refR);
                R = refR[0];
                for (int i_1 = 0; i_1 <= ((payloadLen % FBlockSize) - 1); i_1++) {
                    outTail[filler + i_1] = (byte) (FTail[filler + i_1] ^ R[i_1]);
                    R[i_1] = (byte) ((FAEADY[i_1]) ^ (outTail[filler + i_1]));
                }

                for (int i_2 = (payloadLen % FBlockSize); i_2 <= (FBlockSize - 1); i_2++) {
                    R[i_2] = (byte) (FAEADY[i_2]);
                }

                byte[][] refY = new byte[1][];
                ArrayHelper.fillEmpty(refY, 0);
                refY[0] = FAEADY;
                encryptBlockArr(R, refY);
                FAEADY = refY[0];
            }

            byte[][] refR = new byte[1][];
            ArrayHelper.fillEmpty(refR, 0);
            refR[0] = R;
            // Encrypting counter block 0 gives the mask that turns the MAC value into the tag.
            encryptBlockArr(FAEADCtr0, refR);
            R = refR[0];
            for (int i_3 = 0; i_3 <= (FBlockSize - 1); i_3++) {
                FAEADY[i_3] = (byte) (FAEADY[i_3] ^ R[i_3]);
            }

            // Only FTagSize bytes are compared, so shortened tags work.
            if (!(SBBufferUtils.compareMem(FAEADY, 0, LTag, 0, FTagSize))) {
                newBufSize[0] = -1;
                return;
            }

            // Plaintext is copied out only after the tag has verified.
            SBBufferUtils.sbMove(outTail, 0, decrypted[0], newBufPointer, payloadLen);
            newBufSize[0] = payloadLen;
            return;
        } else if (FMode.fpcOrdinal() == 6/* GCM */) {
            int payloadLen = ((FTail != null) ? FTail.length : 0) - FTagSize;
            if ((decrypted[0] == null) || (decrypted[0].length == 0) || (newBufSize[0] == 0)) {
                if (payloadLen != 0) {
                    newBufSize[0] = payloadLen;
                    return;
                } else {
                    newBufSize[0] = 1;
                    return;
                }
            }

            LTag = (byte[]) ArrayHelper.setLength(LTag, new byte[FTagSize], false, true);
            R = (byte[]) ArrayHelper.setLength(R, new byte[FBlockSize], false, true);
            byte[] TagBlock = (byte[]) ArrayHelper.setLength(T, new byte[FBlockSize], false, true);
            SBBufferUtils.sbMove(FTail, payloadLen, LTag, 0, FTagSize);
            // the tail is zero-padded up to a whole number of blocks
            int paddedLen = FBlockSize * IntMath.blockCount(payloadLen, FBlockSize, 1, FBlockSize);
            FTail = (byte[]) ArrayHelper.setLength(FTail, new byte[paddedLen], false, true);
            for (int i_4 = payloadLen; i_4 <= paddedLen - 1; i_4++) {
                FTail[i_4] = 0;
            }
            outTail = (byte[]) ArrayHelper.setLength(outTail, new byte[paddedLen], false, true);
            byte[][] refOut = new byte[1][];
            ArrayHelper.fillEmpty(refOut, 0);
            refOut[0] = outTail;
            FInternalDecryptFunction.invoke(FTail, 0, refOut, 0, paddedLen);
            outTail = refOut[0];

            TSBGCMContext context = FGCMCtx;
            // Byte counts become bit counts in place, so this must run once per message. PSize
            // still includes the tag bytes, so they are taken off first.
            context.ASize <<= 3;
            context.PSize = (context.PSize - FTagSize) << 3;
            // Length block for GHASH: associated-data bits, then ciphertext bits, each 64-bit
            // big-endian. Offset 8 and the 16-step loop below need a 16-byte block.
            SBBufferUtils.writeInt64ToByteArrayBE(context.ASize, R, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, R, 8);
            ghashUpdate(R);
            // Ctr0/Ctr1 form the initial counter block, and encrypting it gives the tag mask.
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, TagBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, TagBlock, 8);
            byte[][] refR = new byte[1][];
            ArrayHelper.fillEmpty(refR, 0);
            refR[0] = R;
            encryptBlockArr(TagBlock, refR);
            R = refR[0];
            // Y0/Y1 is the GHASH result, and XOR with the mask gives the full tag.
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, TagBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, TagBlock, 8);
            for (int i_5 = 0; i_5 <= 15; i_5++) {
                TagBlock[i_5] = (byte) (R[i_5] ^ TagBlock[i_5]);
            }

            if (!(SBBufferUtils.compareMem(TagBlock, 0, LTag, 0, FTagSize))) {
                newBufSize[0] = -1;
                return;
            }

            SBBufferUtils.sbMove(outTail, 0, decrypted[0], newBufPointer, payloadLen);
            newBufSize[0] = payloadLen;
            return;
        } else {
            if (FMode.fpcOrdinal() == 8/* OCB */) {
                // A tail shorter than the tag cannot hold a tag, so it is treated as an
                // authentication failure.
                if ((((FTail != null) ? FTail.length : 0) - FTagSize) < 0) {
                    newBufSize[0] = -1;
                    return;
                }

                if ((decrypted[0] == null) || (decrypted[0].length == 0) || (newBufSize[0] == 0)) {
                    if ((((FTail != null) ? FTail.length : 0) - FTagSize) != 0) {
                        newBufSize[0] = ((FTail != null) ? FTail.length : 0) - FTagSize;
                        return;
                    } else {
                        newBufSize[0] = 1;
                        return;
                    }
                }

                if (FAssociatedData) {
                    setAssociatedData(true);
                }

                LTag = (byte[]) ArrayHelper.setLength(LTag, new byte[FTagSize], false, true);
                SBBufferUtils.sbMove(FTail, ((FTail != null) ? FTail.length : 0) - FTagSize, LTag, 0, FTagSize);
                int flength = ((FTail != null) ? FTail.length : 0) - FTagSize;
                byte[] P = new byte[0];
                // Only a partial final block may remain here. A whole block at this point throws.
                if (flength > 0) {
                    if (FBlockSize <= flength) {
                        throw new EElSymmetricCryptoError("Internal error");
                    }
                    // The offset for the final partial block mixes in FOCBLa. Encrypting it yields
                    // the pad that is XORed over the leftover ciphertext.
                    for (int i_4 = 0; i_4 <= (FBlockSize - 1); i_4++) {
                        FOCBOffset[i_4] = (byte) (FOCBOffset[i_4] ^ FOCBLa[i_4]);
                    }
                    byte[][] refPad = new byte[1][];
                    ArrayHelper.fillEmpty(refPad, 0);
                    refPad[0] = (byte[]) ArrayHelper.setLength(X, new byte[FBlockSize], false, true);
                    encryptBlockArr(FOCBOffset, refPad);
                    byte[] Pad = refPad[0];

                    P = (byte[]) ArrayHelper.setLength(P, new byte[flength], false, true);

                    for (int i_5 = 0; i_5 <= flength - 1; i_5++) {
                        P[i_5] = (byte) (Pad[i_5] ^ FTail[i_5]);
                        FOCBChecksum[i_5] = (byte) (FOCBChecksum[i_5] ^ P[i_5]);
                    }

                    FOCBChecksum[flength] = (byte) (FOCBChecksum[flength] ^ 0x80); //needs no testing in case FBlockSize == flength here, if FBlockSize < flength is an error anyway
                    for (int i_7 = flength + 1; i_7 <= FBlockSize - 1; i_7++) {
                        FOCBChecksum[i_7] = (byte) (FOCBChecksum[i_7]);
                    }
                }
                // The checksum is combined with the offset and FOCBLd before encryption. The
                // result is then XORed with FOCBSum to give the expected tag.
                for (int i_6 = 0; i_6 <= (FBlockSize - 1); i_6++) {
                    FOCBChecksum[i_6] = (byte) (FOCBChecksum[i_6] ^ FOCBOffset[i_6]);
                    FOCBChecksum[i_6] = (byte) (FOCBChecksum[i_6] ^ FOCBLd[i_6]);
                }

                byte[][] refTmp = new byte[1][];
                ArrayHelper.fillEmpty(refTmp, 0);
                refTmp[0] = (byte[]) ArrayHelper.setLength(T, new byte[FBlockSize], false, true);
                encryptBlockArr(FOCBChecksum, refTmp);
                byte[] Tmp = refTmp[0];
                for (int i_8 = 0; i_8 <= (FBlockSize - 1); i_8++) {
                    Tmp[i_8] = (byte) (Tmp[i_8] ^ FOCBSum[i_8]);
                }

                // Only the first FTagSize bytes of the computed tag are checked.
                for (int i_9 = 0; i_9 <= FTagSize - 1; i_9++) {
                    if ((Tmp[i_9] & 0xff) != (LTag[i_9] & 0xff)) {
                        newBufSize[0] = -1;
                        return;
                    }
                }
                if (flength > 0) {
                    SBBufferUtils.sbMove(P, 0, decrypted[0], newBufPointer, flength);
                }
                newBufSize[0] = flength;
                // The operation is marked finished only when the tag verifies.
                FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                return;
            }
            // A tail left over when padding is used, or in modes 1 and 2, means the ciphertext was
            // not a whole number of blocks. A size query still reports the tail length.
            if ((FTail != null) && (FTail.length > 0)
                    && ((FPadding.fpcOrdinal() != 0) || (FMode.fpcOrdinal() == 2) || (FMode.fpcOrdinal() == 1))) {
                // an unprocessed tail left in a padded or block-chained mode
                if ((decrypted[0] != null) && (decrypted[0].length != 0) && (newBufSize[0] != 0)) {
                    throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                }
                if (((FTail != null) ? FTail.length : 0) != 0) {
                    newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                    return;
                } else {
                    newBufSize[0] = 1;
                    return;
                }
            }
            // FPadBytes holds the last decrypted block, kept back until its padding is read.
            // padLen is the number of data bytes to emit from it.
            if (FPadding.fpcOrdinal() != 0) {
                if (FPadBytes != null && FPadBytes.length > 0) {
                    int padLen;
                    if (FPadding.fpcOrdinal() == 0) {
                        padLen = FBlockSize;
                    } else if (FPadding.fpcOrdinal() == 1) {
                        // For example, with 16-byte blocks and a last byte of 4, 12 bytes are
                        // emitted.
                        padLen = FBlockSize - (FPadBytes[FBlockSize - 1] & 0xFF);
                    } else if (FPadding.fpcOrdinal() == 2) {
                        padLen = FPadBytes[FBlockSize - 1] & 0xFF;
                    } else {
                        throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
                    }
                    // A last byte that gives a count outside 0..FBlockSize makes the padding
                    // invalid.
                    if (padLen < 0 || padLen > FBlockSize) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    }
                    if ((decrypted[0] == null || decrypted[0].length == 0 || newBufSize[0] == 0)) {
                        if (padLen != 0) {
                            newBufSize[0] = padLen;
                            return;
                        } else {
                            newBufSize[0] = 1;
                            return;
                        }
                    }
                    if (newBufSize[0] < padLen) {
                        throw new EElSymmetricCryptoError(88080, "Buffer too small");
                    }
                    newBufSize[0] = padLen;
                    SBBufferUtils.sbMove(FPadBytes, 0, decrypted[0], newBufPointer, padLen);
                    // Cleared so that a second call emits nothing more.
                    FPadBytes = new byte[] {};
                } else { //nothing to check
                    newBufSize[0] = 0;
                }
            } else {
                // Without padding, a short tail is widened to one block and decrypted. Only its
                // original length is copied out, for example 5 of 16 bytes.
                if (FTail != null && FTail.length > 0) {
                    if ((decrypted[0] == null) || (decrypted[0].length == 0)) {
                        newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                        return;
                    }
                    if (newBufSize[0] == 0) {
                        newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                        return;
                    }
                    if (((FTail != null) ? FTail.length : 0) > newBufSize[0]) {
                        throw new EElSymmetricCryptoError(88080, "Buffer too small");
                    }
                    newBufSize[0] = ((FTail != null) ? FTail.length : 0);
                    FTail = (byte[]) ArrayHelper.setLength(FTail, new byte[FBlockSize], false, true);
                    byte[][] refR = new byte[1][];
                    ArrayHelper.fillEmpty(refR, 0);
                    refR[0] = (byte[]) ArrayHelper.setLength(R, new byte[FBlockSize], false, true);
                    FInternalDecryptFunction.invoke(FTail, 0, refR, 0, FBlockSize);
                    R = refR[0];
                    SBBufferUtils.sbMove(R, 0, decrypted[0], newBufPointer, newBufSize[0]);
                } else {
                    newBufSize[0] = 0;
                }
            }
            FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
        }
        } catch (Throwable t) {
            throw rethrow(t);
        }
        finally {
            // The working buffers are released on every exit, including early returns and
            // exceptions.
            byte[][] refR = new byte[1][];
            ArrayHelper.fillEmpty(refR, 0);
            refR[0] = R;
            SBUtils.releaseArray(refR);
            byte[][] refTag = new byte[1][];
            ArrayHelper.fillEmpty(refTag, 0);
            refTag[0] = LTag;
            SBUtils.releaseArray(refTag);
            byte[][] refOut = new byte[1][];
            ArrayHelper.fillEmpty(refOut, 0);
            refOut[0] = outTail;
            SBUtils.releaseArray(refOut);
        }
    }


}
