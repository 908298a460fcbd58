package obnorix.Base;

import support.ArrayHelper;

public final class SBRSA {

	/**
	 * Signs input with PKCS#1 v1.5 type 1 padding and the CRT private key in keyBlob.
	 * outputLength[0] is read as the output capacity and set to the length written. Returns false
	 * if the key is malformed, the capacity is too small (outputLength[0] then holds the needed
	 * size) or input is too long (outputLength[0] then 0).
	 */
	public static final boolean sign(byte[] input, byte[] keyBlob, byte[][] output, int[] outputLength, TElRSAAntiTimingParams antiTiming) {
        try {
            byte[] buffer = new byte[0];
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt modulus = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt privateExponent = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt primeP = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt primeQ = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt privateExponentP = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt privateExponentQ = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt qInv = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp1 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt msgNum = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp4 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt tmp2 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt blindingFactor = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt invBlindingFactor = ref[0];
            int savedLength = 0;
            try {
                TElASN1ConstrainedTag asn = TElASN1ConstrainedTag.createInstance();
                boolean parsed = false;
                try {
                    do {
                        // The blob must be one constrained tag wrapping the key sequence; anything
                        // else fails the parse.
                        if (!asn.loadFromBuffer(keyBlob) || !asn.getField(0).getIsConstrained() || (asn.getCount() != 1)) {
                            break;
                        }
                        TElASN1ConstrainedTag key = (TElASN1ConstrainedTag) asn.getField(0);
                        int keyFields = key.getCount();
                        // RSAPrivateKey has nine INTEGERs: version, n, e, d, p, q, dP, dQ, qInv.
                        // Fields 0 and 2 are not read here.
                        if (keyFields != 9) {
                            break;
                        }
                        boolean clean = true;
                        for (int i = 0; i <= keyFields - 1; ++i) {
                            if (key.getField(i).getIsConstrained()) {
                                clean = false;
                                break;
                            }
                            // Every field must be a primitive INTEGER, so the casts to
                            // TElASN1SimpleTag below cannot fail.
                            if (((int) key.getField(i).getTagId() & 0xFF) != (int) SBASN1Tree.SB_ASN1_INTEGER) {
                                clean = false;
                                break;
                            }
                        }
                        if (!clean) {
                            break;
                        }

                        // modulus without its leading zero bytes
                        byte[] keyContent = ((TElASN1SimpleTag) key.getField(1)).getContent();
                        int pos = 0;
                        // INTEGER content carries a 00 byte when the top bit is set, so 129 bytes
                        // "00 C3 .." becomes a 128-byte modulus.
                        while (((keyContent != null) ? keyContent.length : 0) > pos && ((int) keyContent[pos] & 0xFF) == 0) {
                            ++pos;
                        }
                        int keyContentLen = (keyContent != null) ? keyContent.length : 0;
                        buffer = SBBufferUtils.cloneArray(keyContent, pos, keyContentLen - pos);

                        int bufLen = (buffer != null) ? buffer.length : 0;
                        // Too-small output is reported by storing the required length, so callers
                        // can retry with a larger buffer.
                        if (bufLen > outputLength[0]) {
                            outputLength[0] = (buffer != null) ? buffer.length : 0;
                            break;
                        }

                        // savedLength is the modulus length in bytes and becomes the signature
                        // length.
                        savedLength = (buffer != null) ? buffer.length : 0;
                        // PKCS#1 v1.5 padding takes at least 11 bytes of the block
                        byte[] modulusBytes = ((TElASN1SimpleTag) key.getField(1)).getContent();
                        // 11 is the 00 01 and 00 markers plus at least eight FF bytes.
                        int maxInputLen = ((modulusBytes != null) ? modulusBytes.length : 0) - 11;
                        if (((input != null) ? input.length : 0) > maxInputLen) {
                            outputLength[0] = 0;
                            break;
                        }

                        ref = new TLInt[]{modulus};
                        SBMath.pointerToLInt(ref, buffer);
                        modulus = ref[0];
                        ref = new TLInt[]{privateExponent};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(3)).getContent());
                        privateExponent = ref[0];
                        ref = new TLInt[]{primeP};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(4)).getContent());
                        primeP = ref[0];
                        ref = new TLInt[]{primeQ};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(5)).getContent());
                        primeQ = ref[0];
                        ref = new TLInt[]{privateExponentP};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(6)).getContent());
                        privateExponentP = ref[0];
                        ref = new TLInt[]{privateExponentQ};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(7)).getContent());
                        privateExponentQ = ref[0];
                        ref = new TLInt[]{qInv};
                        SBMath.pointerToLInt(ref, ((TElASN1SimpleTag) key.getField(8)).getContent());
                        qInv = ref[0];

                        int inputLen = (input != null) ? input.length : 0;
                        byte[] keyBlock = ((TElASN1SimpleTag) key.getField(1)).getContent();
                        int keyBlockLen = (keyBlock != null) ? keyBlock.length : 0;
                        int leadingZeros = 0;
                        while (((int) ((TElASN1SimpleTag) key.getField(1)).getContent()[leadingZeros] & 0xFF) == 0
                                && keyBlockLen > leadingZeros) {
                            leadingZeros++;
                        }
                        byte[] keyBlock2 = ((TElASN1SimpleTag) key.getField(1)).getContent();

                        // block layout: 00 01 FF .. FF 00 || input
                        buffer = SBBufferUtils.newByteArray(((keyBlock2 != null) ? keyBlock2.length : 0) - leadingZeros);
                        buffer[0] = 0;
                        buffer[1] = 1;
                        // For a 128-byte block and 20-byte input: FF at 2..106, 00 at 107, input
                        // at 108..127.
                        for (int j = 2; j <= buffer.length - (inputLen + 2); ++j) {
                            buffer[j] = (byte) 0xFF;
                        }
                        buffer[buffer.length - inputLen - 1] = 0;
                        SBBufferUtils.sbMove(input, 0, buffer, buffer.length - inputLen, inputLen);
                        ref = new TLInt[]{msgNum};
                        SBMath.pointerToLInt(ref, buffer, buffer.length);
                        msgNum = ref[0];
                        parsed = true;
                    } while (false);
                } catch (Throwable t) {
                    Object[] holder = new Object[1];
                    holder[0] = asn;
                    SBUtils.freeAndNil(holder);
                    asn = (TElASN1ConstrainedTag) holder[0];
                    throw t;
                }
                Object[] holder = new Object[1];
                holder[0] = asn;
                SBUtils.freeAndNil(holder);
                asn = (TElASN1ConstrainedTag) holder[0];
                // asn is already freed here, on both the success and the failure path.
                if (!parsed) {
                    return false;
                }

                if (antiTiming != null) {
                    antiTiming.getNextBlindingPair(blindingFactor, invBlindingFactor);
                }
                // Blinding: the message is multiplied by the blinding factor mod n before
                // exponentiation, and the result is multiplied by the inverse afterwards.
                ref = new TLInt[]{tmp2};
                SBMath.lMult(msgNum, blindingFactor, ref);
                tmp2 = ref[0];
                ref = new TLInt[]{msgNum};
                SBMath.lModEx(tmp2, modulus, ref);
                msgNum = ref[0];

                // CRT: m1 = c^dP mod p, m2 = c^dQ mod q
                ref = new TLInt[]{tmp};
                SBMath.lmModPower(msgNum, privateExponentP, primeP, ref, new TSBMathProgressFunc(), null, false);
                tmp = ref[0];
                ref = new TLInt[]{tmp1};
                SBMath.lmModPower(msgNum, privateExponentQ, primeQ, ref, new TSBMathProgressFunc(), null, false);
                tmp1 = ref[0];
                // Builds (m1 - m2) mod p without a negative intermediate, since lSub is only used
                // with the larger operand first.
                if (SBMath.lGreater(tmp, tmp1)) {
                    ref = new TLInt[]{tmp2};
                    SBMath.lSub(tmp, tmp1, ref);
                    tmp2 = ref[0];
                } else {
                    ref = new TLInt[]{tmp4};
                    SBMath.lSub(tmp1, tmp, ref);
                    tmp4 = ref[0];
                    // If m1 equals m2 this yields p rather than 0; the lModEx by primeP below
                    // reduces it.
                    if (SBMath.lGreater(primeP, tmp4)) {
                        ref = new TLInt[]{tmp2};
                        SBMath.lSub(primeP, tmp4, ref);
                        tmp2 = ref[0];
                    } else {
                        // m2 - m1 can be at least p because m2 is reduced mod q, not p. Reducing
                        // first keeps p - x non-negative.
                        ref = new TLInt[]{tmp2};
                        SBMath.lModEx(tmp4, primeP, ref);
                        tmp2 = ref[0];
                        ref = new TLInt[]{tmp4};
                        SBMath.lSub(primeP, tmp2, ref);
                        tmp4 = ref[0];
                        ref = new TLInt[]{tmp2};
                        SBMath.lCopy(ref, tmp4);
                        tmp2 = ref[0];
                    }
                }
                // s = m2 + q * ((m1 - m2) * qInv mod p), then unblinded mod n
                ref = new TLInt[]{tmp4};
                SBMath.lMult(tmp2, qInv, ref);
                tmp4 = ref[0];
                ref = new TLInt[]{tmp2};
                SBMath.lModEx(tmp4, primeP, ref);
                tmp2 = ref[0];
                // privateExponentQ is reused as scratch here; dQ is not needed after the second
                // exponentiation and must not be read below.
                ref = new TLInt[]{privateExponentQ};
                SBMath.lMult(tmp2, primeQ, ref);
                privateExponentQ = ref[0];
                ref = new TLInt[]{tmp4};
                SBMath.lAdd(tmp1, privateExponentQ, ref);
                tmp4 = ref[0];
                // Removes the blinding; the final lModEx brings the signature back below n.
                ref = new TLInt[]{tmp2};
                SBMath.lMult(tmp4, invBlindingFactor, ref);
                tmp2 = ref[0];
                ref = new TLInt[]{tmp4};
                SBMath.lModEx(tmp2, modulus, ref);
                tmp4 = ref[0];

                // lLength counts 4-byte words. When the modulus length is not a multiple of 4, the
                // result is written into a word-sized scratch buffer. Only its last savedLength
                // bytes are copied out, dropping the padding bytes in front.
                if ((savedLength & 3) != 0) {
                    int[] lengthHolder = new int[1];
                    int sz = SBMath.lLength(tmp4) << 2;
                    byte[] outBuf = new byte[sz];
                    lengthHolder[0] = sz;
                    byte[] newArr = (byte[]) ArrayHelper.resizeArray(buffer, outBuf, false, true);
                    byte[][] arrHolder = new byte[1][];
                    ArrayHelper.clearElement(arrHolder, 0);
                    arrHolder[0] = newArr;
                    SBMath.lIntToPointer(tmp4, arrHolder, lengthHolder);
                    byte[] mainBuf = arrHolder[0];
                    int mainRet = lengthHolder[0];
                    outputLength[0] = savedLength;
                    SBBufferUtils.sbMove(mainBuf, mainRet - savedLength, output[0], 0, savedLength);
                } else {
                    // A word-aligned modulus length lets lIntToPointer write straight into the
                    // caller's buffer, using outputLength[0] as capacity and result length.
                    byte[][] outHolder = new byte[1][];
                    ArrayHelper.clearElement(outHolder, 0);
                    outHolder[0] = output[0];
                    int[] outLenHolder = new int[1];
                    outLenHolder[0] = outputLength[0];
                    SBMath.lIntToPointer(tmp4, outHolder, outLenHolder);
                    output[0] = outHolder[0];
                    outputLength[0] = outLenHolder[0];
                }
                return true;
            } finally {
                // Runs on every path, including the early return false, so the private key numbers
                // are always passed to lDestroy.
                SBMath.lDestroy(new TLInt[]{modulus});
                SBMath.lDestroy(new TLInt[]{privateExponent});
                SBMath.lDestroy(new TLInt[]{primeP});
                SBMath.lDestroy(new TLInt[]{primeQ});
                SBMath.lDestroy(new TLInt[]{privateExponentP});
                SBMath.lDestroy(new TLInt[]{privateExponentQ});
                SBMath.lDestroy(new TLInt[]{qInv});
                SBMath.lDestroy(new TLInt[]{tmp});
                SBMath.lDestroy(new TLInt[]{tmp1});
                SBMath.lDestroy(new TLInt[]{msgNum});
                SBMath.lDestroy(new TLInt[]{tmp4});
                SBMath.lDestroy(new TLInt[]{tmp2});
                SBMath.lDestroy(new TLInt[]{blindingFactor});
                SBMath.lDestroy(new TLInt[]{invBlindingFactor});
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
