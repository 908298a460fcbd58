package obnorix.Base;

import support.ArrayHelper;

/**
 * These are static RSA helpers working on TLInt big integers. Each method creates its own TLInt
 * values and destroys them before returning.
 */
final public class SBRSA
{
    // Checks an encoded RSA private key for consistency.
    //
    // [In]  blob - encoded RSA private key
    // Returns
    //   True if both primes are prime, their product equals the modulus and
    //   the exponents are inverse modulo lcm(p-1, q-1) or modulo (p-1)(q-1).
    //   If the key holds no CRT parameters, True if a modulus is present.

    final public static boolean isValidKey(byte[] blob)
    {
        byte[] modulus = new byte[0];
        byte[] pubExp = new byte[0];
        byte[] prvExp = new byte[0];
        byte[] prime1 = new byte[0];
        byte[] prime2 = new byte[0];
        byte[] exp1 = new byte[0];
        byte[] exp2 = new byte[0];
        byte[] coeff = new byte[0];

        // QUERY COMPONENT SIZES
        byte[][] modulusRef = new byte[1][];
        ArrayHelper.initArray(modulusRef, 0);
        modulusRef[0] = modulus;
        int[] modulusLenRef = new int[]{0};
        byte[][] pubExpRef = new byte[1][];
        ArrayHelper.initArray(pubExpRef, 0);
        pubExpRef[0] = pubExp;
        int[] pubExpLenRef = new int[]{0};
        byte[][] prvExpRef = new byte[1][];
        ArrayHelper.initArray(prvExpRef, 0);
        prvExpRef[0] = prvExp;
        int[] prvExpLenRef = new int[]{0};
        byte[][] prime1Ref = new byte[1][];
        ArrayHelper.initArray(prime1Ref, 0);
        prime1Ref[0] = prime1;
        int[] prime1LenRef = new int[]{0};
        byte[][] prime2Ref = new byte[1][];
        ArrayHelper.initArray(prime2Ref, 0);
        prime2Ref[0] = prime2;
        int[] prime2LenRef = new int[]{0};
        byte[][] exp1Ref = new byte[1][];
        ArrayHelper.initArray(exp1Ref, 0);
        exp1Ref[0] = exp1;
        int[] exp1LenRef = new int[]{0};
        byte[][] exp2Ref = new byte[1][];
        ArrayHelper.initArray(exp2Ref, 0);
        exp2Ref[0] = exp2;
        int[] exp2LenRef = new int[]{0};
        byte[][] coeffRef = new byte[1][];
        ArrayHelper.initArray(coeffRef, 0);
        coeffRef[0] = coeff;
        int[] coeffLenRef = new int[]{0};
        // This first pass uses empty buffers and only learns the component lengths. The second
        // decode below fills buffers of those sizes.
        decodePrivateKey(blob, modulusRef, modulusLenRef, pubExpRef, pubExpLenRef, prvExpRef, prvExpLenRef, prime1Ref, prime1LenRef, prime2Ref, prime2LenRef, exp1Ref, exp1LenRef, exp2Ref, exp2LenRef, coeffRef, coeffLenRef);
        modulus = modulusRef[0];
        int modulusLen = modulusLenRef[0];
        pubExp = pubExpRef[0];
        int pubExpLen = pubExpLenRef[0];
        prvExp = prvExpRef[0];
        int prvExpLen = prvExpLenRef[0];
        int prime1Len = prime1LenRef[0];
        int prime2Len = prime2LenRef[0];
        int exp1Len = exp1LenRef[0];
        int exp2Len = exp2LenRef[0];
        int coeffLen = coeffLenRef[0];

        // exp1, exp2 and coeff may be empty. Only the modulus, both exponents and both primes are
        // required for the full check.
        if (modulusLen > 0 && pubExpLen > 0 && prvExpLen > 0 && prime1Len > 0 && prime2Len > 0)
        {
            // DECODE ALL COMPONENTS
            byte[] modulusBuf = SBBufferUtils.newByteArray(modulusLen);
            byte[] pubExpBuf = SBBufferUtils.newByteArray(pubExpLen);
            byte[] prvExpBuf = SBBufferUtils.newByteArray(prvExpLen);
            byte[] prime1Buf = SBBufferUtils.newByteArray(prime1Len);
            byte[] prime2Buf = SBBufferUtils.newByteArray(prime2Len);
            byte[] exp1Buf = SBBufferUtils.newByteArray(exp1Len);
            byte[] exp2Buf = SBBufferUtils.newByteArray(exp2Len);
            byte[] coeffBuf = SBBufferUtils.newByteArray(coeffLen);
            int[] coeffBufLenRef = {coeffLen};
            byte[][] modulusBufRef = new byte[1][];
            ArrayHelper.initArray(modulusBufRef, 0);
            modulusBufRef[0] = modulusBuf;
            int[] modulusBufLenRef = {modulusLen};
            byte[][] pubExpBufRef = new byte[1][];
            ArrayHelper.initArray(pubExpBufRef, 0);
            pubExpBufRef[0] = pubExpBuf;
            int[] pubExpBufLenRef = {pubExpLen};
            byte[][] prvExpBufRef = new byte[1][];
            ArrayHelper.initArray(prvExpBufRef, 0);
            prvExpBufRef[0] = prvExpBuf;
            int[] prvExpBufLenRef = {prvExpLen};
            byte[][] prime1BufRef = new byte[1][];
            ArrayHelper.initArray(prime1BufRef, 0);
            prime1BufRef[0] = prime1Buf;
            int[] prime1BufLenRef = {prime1Len};
            byte[][] prime2BufRef = new byte[1][];
            ArrayHelper.initArray(prime2BufRef, 0);
            prime2BufRef[0] = prime2Buf;
            int[] prime2BufLenRef = {prime2Len};
            byte[][] exp1BufRef = new byte[1][];
            ArrayHelper.initArray(exp1BufRef, 0);
            exp1BufRef[0] = exp1Buf;
            int[] exp1BufLenRef = {exp1Len};
            byte[][] exp2BufRef = new byte[1][];
            ArrayHelper.initArray(exp2BufRef, 0);
            exp2BufRef[0] = exp2Buf;
            int[] exp2BufLenRef = {exp2Len};
            byte[][] coeffBufRef = new byte[1][];
            ArrayHelper.initArray(coeffBufRef, 0);
            coeffBufRef[0] = coeffBuf;
            boolean decoded = decodePrivateKey(blob, modulusBufRef, modulusBufLenRef, pubExpBufRef, pubExpBufLenRef, prvExpBufRef, prvExpBufLenRef, prime1BufRef, prime1BufLenRef,
                    prime2BufRef, prime2BufLenRef, exp1BufRef, exp1BufLenRef, exp2BufRef, exp2BufLenRef, coeffBufRef, coeffBufLenRef);
            modulusBuf = modulusBufRef[0];
            pubExpBuf = pubExpBufRef[0];
            prvExpBuf = prvExpBufRef[0];
            prime1Buf = prime1BufRef[0];
            prime2Buf = prime2BufRef[0];
            // A failed second decode falls through to return false.
            if (decoded)
            {
                TLInt[] dRef = new TLInt[1];
                SBMath.lCreate(dRef);
                TLInt d = dRef[0];
                TLInt[] eRef = new TLInt[1];
                SBMath.lCreate(eRef);
                TLInt e = eRef[0];
                TLInt[] pRef = new TLInt[1];
                SBMath.lCreate(pRef);
                TLInt p = pRef[0];
                TLInt[] qRef = new TLInt[1];
                SBMath.lCreate(qRef);
                TLInt q = qRef[0];
                TLInt[] nRef = new TLInt[1];
                SBMath.lCreate(nRef);
                TLInt n = nRef[0];
                TLInt[] productRef = new TLInt[1];
                SBMath.lCreate(productRef);
                TLInt product = productRef[0];
                TLInt[] gcdRef = new TLInt[1];
                SBMath.lCreate(gcdRef);
                TLInt gcd = gcdRef[0];
                try
                {
                    // LOAD AND CHECK PRIMES
                    TLInt[] pRef1 = {p};
                    SBMath.pointerToLInt(pRef1, prime1Buf);
                    p = pRef1[0];
                    TLInt[] qRef1 = {q};
                    SBMath.pointerToLInt(qRef1, prime2Buf);
                    q = qRef1[0];
                    // Both primes are tested before the product, so a non-prime factor fails even
                    // when p * q equals n.
                    if (SBMath.lIsPrime(p, new TSBMathProgressFunc(), null, false)
                            && SBMath.lIsPrime(q, new TSBMathProgressFunc(), null, false))
                    {
                        // CHECK THAT N = P * Q
                        TLInt[] nRef1 = {n};
                        SBMath.pointerToLInt(nRef1, modulusBuf);
                        n = nRef1[0];
                        TLInt[] productRef1 = {product};
                        SBMath.lMult(p, q, productRef1);
                        product = productRef1[0];
                        if (SBMath.lEqual(product, n))
                        {
                            TLInt[] dRef1 = {d};
                            SBMath.pointerToLInt(dRef1, prvExpBuf);
                            d = dRef1[0];
                            TLInt[] eRef1 = {e};
                            SBMath.pointerToLInt(eRef1, pubExpBuf);
                            e = eRef1[0];
                            TLInt[] pRef2 = {p};
                            // From here on, p and q hold p-1 and q-1.
                            SBMath.lDec(pRef2);
                            p = pRef2[0];
                            TLInt[] qRef2 = {q};
                            SBMath.lDec(qRef2);
                            q = qRef2[0];
                            TLInt[] gcdRef1 = {gcd};
                            TLInt[] nRef2 = {n};
                            // p and q already hold p-1 and q-1 here, so gcd becomes gcd(p-1, q-1).
                            // n is passed as a further output, so from here on it no longer holds
                            // the modulus. The modulus comparison must stay above this call.
                            SBMath.lgcd(p, q, gcdRef1, nRef2);
                            gcd = gcdRef1[0];
                            n = nRef2[0];
                            // product = (p-1)(q-1), p = lcm(p-1, q-1)
                            TLInt[] productRef2 = {product};
                            SBMath.lMult(p, q, productRef2);
                            product = productRef2[0];
                            TLInt[] pRef3 = {p};
                            TLInt[] qRef3 = {q};
                            // The quotient goes into p and the remainder into q. This makes p =
                            // lcm(p-1, q-1) and discards q. With p = 5, q = 11: (4 * 10) / gcd 2 =
                            // 20.
                            SBMath.lDivMod(product, gcd, pRef3, qRef3);
                            p = pRef3[0];
                            q = qRef3[0];
                            // n = d * e; checks d * e mod lcm - 1 and d * e mod (p-1)(q-1) - 1
                            TLInt[] nRef3 = {n};
                            // d * e is formed once into n and then reduced twice: modulo the lcm
                            // into q, and modulo (p-1)(q-1) into p. Each result is then
                            // decremented, so zero means that congruence holds.
                            SBMath.lMult(d, e, nRef3);
                            n = nRef3[0];
                            TLInt[] qRef4 = {q};
                            SBMath.lModEx(n, p, qRef4);
                            q = qRef4[0];
                            TLInt[] qRef5 = {q};
                            SBMath.lDec(qRef5);
                            q = qRef5[0];
                            TLInt[] pRef4 = {p};
                            SBMath.lModEx(n, product, pRef4);
                            p = pRef4[0];
                            TLInt[] pRef5 = {p};
                            SBMath.lDec(pRef5);
                            p = pRef5[0];
                            // The key is rejected only when both residues are non-zero, so meeting
                            // either congruence is enough. Example: p = 5, q = 11, e = 3, d = 7
                            // gives d * e = 21. Then 21 mod 20 = 1 passes and 21 mod 40 = 21
                            // fails, and the key is still accepted.
                            if (!SBMath.lNull(p) && !SBMath.lNull(q))
                            {
                                return false;
                            }
                            return true;
                        }
                    }
                    return false;
                }
                finally
                {
                    // Every TLInt created above is destroyed on every exit path, including the
                    // early returns.
                    SBMath.lDestroy(new TLInt[]{d});
                    SBMath.lDestroy(new TLInt[]{e});
                    SBMath.lDestroy(new TLInt[]{p});
                    SBMath.lDestroy(new TLInt[]{q});
                    SBMath.lDestroy(new TLInt[]{n});
                    SBMath.lDestroy(new TLInt[]{product});
                    SBMath.lDestroy(new TLInt[]{gcd});
                }
            }
        }
        else
        {
            // NO CRT PARAMETERS: ONLY CHECK FOR A MODULUS
            byte[][] modulusRef1 = new byte[1][];
            ArrayHelper.initArray(modulusRef1, 0);
            modulusRef1[0] = modulus;
            int[] modulusLenRef1 = {modulusLen};
            byte[][] pubExpRef1 = new byte[1][];
            ArrayHelper.initArray(pubExpRef1, 0);
            pubExpRef1[0] = pubExp;
            int[] pubExpLenRef1 = {pubExpLen};
            byte[][] prvExpRef1 = new byte[1][];
            ArrayHelper.initArray(prvExpRef1, 0);
            prvExpRef1[0] = prvExp;
            // This is reached when any of the five main components is empty. The key then counts
            // as valid if the decoder reports a non-zero modulus length.
            decodePrivateKey(blob, modulusRef1, modulusLenRef1, pubExpRef1, pubExpLenRef1, prvExpRef1, new int[]{prvExpLen});
            if (modulusLenRef1[0] > 0)
            {
                return true;
            }
        }
        return false;
    }

    // Mask generation function MGF1.
    //
    // [In]  seed - seed buffer
    // [In]  seedLen - seed length, bytes
    // [In]  maskLen - requested mask length, bytes
    // [In]  hashAlgorithm - hash algorithm to use
    // Returns
    //   The mask, or an empty array if the algorithm is unknown or maskLen is 0.

    final public static byte[] mgf1(byte[] seed, int seedOffset, int seedLen, int maskLen, int hashAlgorithm)
    {
        byte[] mask = new byte[0];
        int digestSizeBits = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null);
        // An unknown algorithm reports -1 bits. In that case, and when maskLen is 0, the empty
        // mask is returned.
        if (digestSizeBits != -1 && maskLen != 0)
        {
            int digestSize = digestSizeBits >>> 3;
            // Four extra bytes hold the 32-bit big-endian counter after the seed. The seed is
            // copied once, and only the counter bytes change each round.
            int inputLen = seedLen + 4;
            byte[] input = SBBufferUtils.newByteArray(inputLen);
            SBBufferUtils.sbMove(seed, seedOffset, input, 0, seedLen);
            TElHashFunction function = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
            int counter = 0;
            // Each round appends one whole digest, so the mask can run past maskLen before the
            // final truncation. Example: digestSize 20 and maskLen 45 use counters 0, 1 and 2,
            // build 60 bytes and keep 45.
            while ((mask != null ? mask.length : 0) < maskLen)
            {
                // Hash(seed || counter)
                SBBufferUtils.writeDWordToByteArrayBE(counter, input, seedLen);
                function.reset();
                function.update(input, 0, inputLen);
                byte[] digest = function.finish();
                int length;
                if (mask != null)
                {
                    length = mask.length;
                }
                else
                {
                    length = 0;
                }
                // mask grows by one digest and keeps the bytes already there. The new digest is
                // then copied in at the old end.
                mask = (byte[]) ArrayHelper.resize(mask, new byte[length + digestSize], false, true);
                SBBufferUtils.sbMove(digest, 0, mask, length, digestSize);
                counter++;
                byte[][] digestRef = new byte[1][];
                ArrayHelper.initArray(digestRef, 0);
                digestRef[0] = digest;
                SBUtils.releaseArray(digestRef);
            }
            SBUtils.freeAndNil(new Object[]{function});
            // The mask is truncated to exactly maskLen bytes, so maskLen must not be negative.
            return (byte[]) ArrayHelper.resize(mask, new byte[maskLen], false, true);
        }
        return mask;
    }

    // RSA signature primitive with blinding.
    //
    // [In]  hash - value to sign
    // [In]  modulus - RSA modulus
    // [In]  prvExp - RSA private exponent
    // [Out] signature - receives the signature at signatureOffset
    // [In/Out] signatureLen - buffer size; on return the signature length
    // Returns
    //   False if the buffer is too small or the value is not below the modulus.

    final public static boolean signRSASP1(byte[] hash, int hashLen, byte[] modulus, int modulusLen, byte[] pubExp, int pubExpLen, byte[] prvExp, int prvExpLen,
            byte[][] signature, int signatureOffset, int[] signatureLen, TElRSAAntiTimingParams antiTiming)
    {
        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        boolean result = false;
        TLInt[] nRef = {created[0]};
        SBMath.pointerToLInt(nRef, modulus, modulusLen);
        TLInt n = nRef[0];
        // The signature length in bytes is rounded up. Example: a 2047-bit modulus gives (2047 +
        // 7) >>> 3 = 256.
        int modulusSize = SBMath.lBitCount(n) + 7 >>> 3;
        if (signatureLen[0] >= modulusSize)
        {
            TLInt[] dRef = new TLInt[1];
            SBMath.lCreate(dRef);
            TLInt d = dRef[0];
            TLInt[] msgRef = new TLInt[1];
            SBMath.lCreate(msgRef);
            TLInt msg = msgRef[0];
            TLInt[] sigRef = new TLInt[1];
            SBMath.lCreate(sigRef);
            TLInt sig = sigRef[0];
            TLInt[] rRef = new TLInt[1];
            SBMath.lCreate(rRef);
            TLInt r = rRef[0];
            TLInt[] rinvRef = new TLInt[1];
            SBMath.lCreate(rinvRef);
            TLInt rinv = rinvRef[0];
            TLInt[] tmpRef = new TLInt[1];
            SBMath.lCreate(tmpRef);
            TLInt tmp = tmpRef[0];
            try
            {
                TLInt[] msgRef1 = {msg};
                SBMath.pointerToLInt(msgRef1, hash, hashLen);
                msg = msgRef1[0];
                // A value equal to or above the modulus is rejected. The finally block still frees
                // every value.
                if (!SBMath.lGreater(n, msg))
                {
                    result = false;
                }
                else
                {
                    TLInt[] dRef1 = {d};
                    SBMath.pointerToLInt(dRef1, prvExp, prvExpLen);
                    d = dRef1[0];
                    // r and rinv are set only when antiTiming is given.
                    if (antiTiming != null)
                    {
                        antiTiming.getNextBlindingPair(r, rinv);
                    }
                    // BLIND
                    TLInt[] tmpRef1 = {tmp};
                    // The result is (msg * r)^d * rinv mod n. This equals msg^d mod n only if r^d
                    // * rinv is 1 mod n. The pair must meet that, and nothing here checks it.
                    SBMath.lMult(msg, r, tmpRef1);
                    tmp = tmpRef1[0];
                    TLInt[] msgRef2 = {msg};
                    SBMath.lModEx(tmp, n, msgRef2);
                    msg = msgRef2[0];
                    // EXPONENTIATE
                    TLInt[] sigRef1 = {sig};
                    SBMath.lmModPower(msg, d, n, sigRef1, new TSBMathProgressFunc(), null, false);
                    sig = sigRef1[0];
                    // UNBLIND
                    TLInt[] tmpRef2 = {tmp};
                    SBMath.lMult(sig, rinv, tmpRef2);
                    tmp = tmpRef2[0];
                    TLInt[] sigRef2 = {sig};
                    SBMath.lModEx(tmp, n, sigRef2);
                    sig = sigRef2[0];
                    // The buffer gets four bytes per word of sig.
                    byte[] buffer = SBBufferUtils.newByteArray(SBMath.lLength(sig) << 2);
                    int bufferLen = buffer != null ? buffer.length : 0;
                    byte[][] bufferRef = new byte[1][];
                    ArrayHelper.initArray(bufferRef, 0);
                    bufferRef[0] = buffer;
                    int[] bufferLenRef = {bufferLen};
                    SBMath.lIntToPointer(sig, bufferRef, bufferLenRef);
                    // Only the trailing modulusSize bytes are copied, so the written signature
                    // always has the modulus's byte length.
                    SBBufferUtils.sbMove(bufferRef[0], bufferLenRef[0] - modulusSize, signature[0], signatureOffset, modulusSize);
                    signatureLen[0] = modulusSize;
                    result = true;
                }
            }
            finally
            {
                SBMath.lDestroy(new TLInt[]{n});
                SBMath.lDestroy(new TLInt[]{d});
                SBMath.lDestroy(new TLInt[]{msg});
                SBMath.lDestroy(new TLInt[]{sig});
                SBMath.lDestroy(new TLInt[]{r});
                SBMath.lDestroy(new TLInt[]{rinv});
                SBMath.lDestroy(new TLInt[]{tmp});
            }
        }
        else
        {
            // When the buffer is too small, the required size is reported and false is returned.
            // Only n is destroyed here, because the other values were never created.
            signatureLen[0] = modulusSize;
            SBMath.lDestroy(new TLInt[]{n});
        }
        return result;
    }

    // Verifies an RSASSA-PSS signature over a hash value.
    //
    // [In]  hash - hash value
    // [In]  hashLen - hash value's length, bytes
    // [In]  hashAlgorithm - hash algorithm used for the hash and MGF1
    // [In]  saltLen - salt length, bytes
    // [In]  modulus, pubExp - RSA public key
    // [In]  signature - signature to verify
    // Returns
    //   True if the signature is valid.

    final public static boolean verifyPSS(byte[] hash, int hashOffset, int hashLen, int hashAlgorithm, int saltLen, byte[] modulus, int modulusOffset, int modulusLen,
            byte[] pubExp, int pubExpOffset, int pubExpLen, byte[] signature, int signatureOffset, int signatureLen)
    {
        boolean algorithmSupported = TElHashFunction.isAlgorithmSupported(TElHashFunction.class, hashAlgorithm, null);
        boolean result = false;
        if (algorithmSupported)
        {
            int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;
            // hash must be exactly one digest long. Any other length returns false without
            // touching the signature.
            if (hashLen == digestSize)
            {
                TLInt[] created = new TLInt[1];
                SBMath.lCreate(created);
                TLInt[] nRef = {created[0]};
                SBMath.pointerToLInt(nRef, modulus, modulusLen);
                TLInt n = nRef[0];
                int modulusBits = SBMath.lBitCount(n);
                SBMath.lDestroy(new TLInt[]{n});
                if (modulusBits != 0)
                {
                    // emBits is one less than the modulus bit count, as PSS encoding requires.
                    int emBits = modulusBits - 1;
                    byte[] encoded = SBBufferUtils.newByteArray(modulusLen);
                    byte[][] encodedRef = new byte[1][];
                    ArrayHelper.initArray(encodedRef, 0);
                    encodedRef[0] = encoded;
                    // verifyRSAVP1 writes into encoded and updates emLen. em is used only after it
                    // reports success.
                    int[] encodedLenRef = {modulusLen};
                    boolean decrypted = verifyRSAVP1(signature, signatureOffset, signatureLen, modulus, modulusOffset, modulusLen, pubExp, pubExpOffset, pubExpLen, encodedRef, 0, encodedLenRef);
                    byte[] em = encodedRef[0];
                    int emLen = encodedLenRef[0];
                    // 0xBC is the PSS trailer field
                    if (decrypted && digestSize + saltLen + 2 <= emLen && (em[emLen - 1] & 0xff) == 0xBC)
                    {
                        // em is the masked DB (dbLen bytes), then H (digestSize bytes), then the
                        // trailer byte. Example: emLen 256, digestSize 32 gives dbLimit 224, dbLen
                        // 223, H at 223..254 and the trailer at 255. The length test above keeps
                        // saltLimit - 2 at or above zero, so the 0x01 index below stays in range.
                        int dbLimit = emLen - digestSize;
                        int dbLen = dbLimit - 1;
                        byte[] db = SBBufferUtils.newByteArray(dbLen);
                        byte[] h = SBBufferUtils.newByteArray(digestSize);
                        SBBufferUtils.sbMove(em, 0, db, 0, dbLen);
                        SBBufferUtils.sbMove(em, dbLen, h, 0, digestSize);
                        byte[] dbMask = mgf1(h, 0, digestSize, dbLen, hashAlgorithm);
                        // This counts the leading bits of em beyond emBits, which must be zero.
                        // Example: with a 2048-bit modulus and emLen 256, 2048 - 2047 = 1, so only
                        // the top bit of db[0] is checked.
                        int zeroBits = (emLen << 3) - emBits;
                        // LEFTMOST BITS OF MASKED DB MUST BE ZERO
                        if (zeroBits >= 1)
                        {
                            int bit = 0;
                            do
                            {
                                bit++;
                                // Bit k, counted from the top of db[0], is the mask 1 << (8 - k),
                                // so k = 1 is 0x80.
                                if ((1 << 8 - bit & (db[0] & 0xff)) != 0)
                                {
                                    return result;
                                }
                            } while (zeroBits > bit);
                        }
                        int lastIndex = dbLimit - 2;
                        int padIndex = -1;
                        // UNMASK DB
                        if (lastIndex >= 0)
                        {
                            int index = -1;
                            do
                            {
                                index++;
                                db[index] = (byte) ((dbMask[index] & 0xff ^ db[index] & 0xff) & 0xff);
                            } while (lastIndex > index);
                        }
                        // After unmasking, the same top bits are cleared so the padding check
                        // below sees zeroes there.
                        if (zeroBits >= 1)
                        {
                            int bit = 0;
                            do
                            {
                                bit++;
                                db[0] = (byte) (~(1 << 8 - bit) & (db[0] & 0xff) & 0xff);
                            } while (zeroBits > bit);
                        }
                        // PADDING MUST BE ZEROES FOLLOWED BY 0x01
                        int saltLimit = dbLimit - saltLen;
                        // DB is zero padding, then one 0x01 byte at saltLimit - 2, then the salt
                        // filling the last saltLen bytes. Example: dbLen 223, saltLen 32 gives
                        // saltLimit 192, padding 0..189, 0x01 at 190 and salt at 191..222. When
                        // saltLimit - 3 is negative there is no padding, and only the 0x01 byte is
                        // checked.
                        int padLastIndex = saltLimit - 3;
                        if (padLastIndex >= 0)
                        {
                            do
                            {
                                padIndex++;
                                if ((db[padIndex] & 0xff) != 0)
                                {
                                    return result;
                                }
                            } while (padLastIndex > padIndex);
                        }
                        if ((db[saltLimit - 2] & 0xff) == 1)
                        {
                            // M' = 8 zero bytes || hash || salt
                            byte[] salt = SBBufferUtils.newByteArray(saltLen);
                            // M' is 8 zero bytes, then the hash, then the salt, and its hash must
                            // equal H. saltPos is where the salt starts.
                            int saltPos = digestSize + 8;
                            byte[] mPrime = SBBufferUtils.newByteArray(saltLen + saltPos);
                            SBBufferUtils.sbMove(db, saltLimit - 1, salt, 0, saltLen);
                            ArrayHelper.fill(mPrime, 8, (byte) 0);
                            SBBufferUtils.sbMove(hash, 0, mPrime, 8, digestSize);
                            if (saltLen > 0)
                            {
                                SBBufferUtils.sbMove(salt, 0, mPrime, saltPos, saltLen);
                            }
                            TElHashFunction function = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
                            int mPrimeLen = saltLen + 8 + digestSize;
                            byte[] hPrime;
                            try
                            {
                                function.update(mPrime, 0, mPrimeLen);
                                hPrime = function.finish();
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[]{function});
                            }
                            // Only digestSize bytes are compared, and hashLen was already required
                            // to equal digestSize.
                            if (SBBufferUtils.compareMem(h, 0, hPrime, 0, digestSize))
                            {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // RSA verification primitive: raises the signature to the public exponent.
    //
    // [In]  signature - signature value
    // [In]  modulus - RSA modulus
    // [In]  pubExp - RSA public exponent
    // [Out] output - receives the result at outputOffset
    // [In/Out] outputLen - buffer size; on return the result length, or the required size
    // Returns
    //   False if the buffer is too small or the exponentiation failed.

    final public static boolean verifyRSAVP1(byte[] signature, int signatureOffset, int signatureLen, byte[] modulus, int modulusOffset, int modulusLen, byte[] pubExp, int pubExpOffset,
            int pubExpLen, byte[][] output, int outputOffset, int[] outputLen)
    {
        boolean result = false;
        int available = outputLen[0];
        // The output buffer must hold at least modulusLen bytes. Otherwise only the required size
        // is reported and false is returned.
        if (available >= modulusLen)
        {
            byte[] buffer = output[0];
            int[] lenRef = new int[]{available};
            // The result is written into output[0] at outputOffset. output[0] itself is not
            // replaced here.
            result = performExponentiation(modulus, modulusOffset, modulusLen, pubExp, pubExpOffset, pubExpLen, signature, signatureOffset, signatureLen, buffer, outputOffset, lenRef, null);
            outputLen[0] = lenRef[0];
        }
        else
        {
            outputLen[0] = modulusLen;
        }
        return result;
    }

    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, leaves
     * without being declared. The return type lets a caller write throw rethrow$(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
