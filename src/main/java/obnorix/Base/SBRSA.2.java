package obnorix.Base;

import support.ArrayHelper;

/**
 * RSA key generation, raw modular exponentiation, block-type-1 and PSS signing, and signature
 * validation, built on TLInt arithmetic.
 */
public final class SBRSA {

    /**
     * The component arrays travel as one-element arrays so intExternalGenerate can replace them;
     * the results are read back from slot 0 after the call.
     */
    public static final boolean externalGenerate(int numBits, TLInt N, TLInt E, TLInt D, TLInt P, TLInt Q, TLInt U) {
        boolean result = false;
        byte[] modulus = new byte[0];
        byte[] publicExponent = new byte[0];
        byte[] privateExponent = new byte[0];
        byte[] prime1 = new byte[0];
        byte[] prime2 = new byte[0];
        byte[] exponent1 = new byte[0];
        byte[] exponent2 = new byte[0];
        byte[] coefficient = new byte[0];
        try {
            byte[][] modulusRef = new byte[1][];
            ArrayHelper.prepareSlot(modulusRef, 0);
            modulusRef[0] = modulus;
            byte[][] publicExponentRef = new byte[1][];
            ArrayHelper.prepareSlot(publicExponentRef, 0);
            publicExponentRef[0] = publicExponent;
            byte[][] privateExponentRef = new byte[1][];
            ArrayHelper.prepareSlot(privateExponentRef, 0);
            privateExponentRef[0] = privateExponent;
            byte[][] prime1Ref = new byte[1][];
            ArrayHelper.prepareSlot(prime1Ref, 0);
            prime1Ref[0] = prime1;
            byte[][] prime2Ref = new byte[1][];
            ArrayHelper.prepareSlot(prime2Ref, 0);
            prime2Ref[0] = prime2;
            byte[][] exponent1Ref = new byte[1][];
            ArrayHelper.prepareSlot(exponent1Ref, 0);
            exponent1Ref[0] = exponent1;
            byte[][] exponent2Ref = new byte[1][];
            ArrayHelper.prepareSlot(exponent2Ref, 0);
            exponent2Ref[0] = exponent2;
            byte[][] coefficientRef = new byte[1][];
            ArrayHelper.prepareSlot(coefficientRef, 0);
            coefficientRef[0] = coefficient;
            intExternalGenerate(numBits, modulusRef, publicExponentRef, privateExponentRef, prime1Ref, prime2Ref, exponent1Ref, exponent2Ref, coefficientRef);
            modulus = modulusRef[0];
            publicExponent = publicExponentRef[0];
            privateExponent = privateExponentRef[0];
            prime1 = prime1Ref[0];
            prime2 = prime2Ref[0];
            exponent1 = exponent1Ref[0];
            exponent2 = exponent2Ref[0];
            coefficient = coefficientRef[0];
            try {
                SBMath.pointerToLInt(new TLInt[] { N }, modulus);
                SBMath.pointerToLInt(new TLInt[] { E }, publicExponent);
                SBMath.pointerToLInt(new TLInt[] { D }, privateExponent);
                SBMath.pointerToLInt(new TLInt[] { P }, prime1);
                SBMath.pointerToLInt(new TLInt[] { Q }, prime2);
                SBMath.pointerToLInt(new TLInt[] { U }, coefficient);
            } finally {
                // New slots wrap every buffer, including the two CRT exponents that are never
                // converted, so releaseArrays runs even when a conversion throws.
                byte[][] modulusSlot = new byte[1][];
                ArrayHelper.prepareSlot(modulusSlot, 0);
                modulusSlot[0] = modulus;
                byte[][] publicExponentSlot = new byte[1][];
                ArrayHelper.prepareSlot(publicExponentSlot, 0);
                publicExponentSlot[0] = publicExponent;
                byte[][] privateExponentSlot = new byte[1][];
                ArrayHelper.prepareSlot(privateExponentSlot, 0);
                privateExponentSlot[0] = privateExponent;
                byte[][] prime1Slot = new byte[1][];
                ArrayHelper.prepareSlot(prime1Slot, 0);
                prime1Slot[0] = prime1;
                byte[][] prime2Slot = new byte[1][];
                ArrayHelper.prepareSlot(prime2Slot, 0);
                prime2Slot[0] = prime2;
                byte[][] exponent1Slot = new byte[1][];
                ArrayHelper.prepareSlot(exponent1Slot, 0);
                exponent1Slot[0] = exponent1;
                byte[][] exponent2Slot = new byte[1][];
                ArrayHelper.prepareSlot(exponent2Slot, 0);
                exponent2Slot[0] = exponent2;
                byte[][] coefficientSlot = new byte[1][];
                ArrayHelper.prepareSlot(coefficientSlot, 0);
                coefficientSlot[0] = coefficient;
                SBUtils.releaseArrays(modulusSlot, publicExponentSlot, privateExponentSlot, prime1Slot, prime2Slot, exponent1Slot, exponent2Slot, coefficientSlot);
            }
            // Reached only after every conversion and the release succeed.
            result = true;
        } catch (Exception e) {
            // An exception makes the method return false unless the default handler asks for it to
            // be rethrown.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
        }
        return result;
    }

    public static final boolean generate(int keyLength, TLInt N, TLInt E, TLInt D, TLInt P, TLInt Q, TLInt U) {
        boolean result = false;

        // A null output makes the method return false before any temporary is created.
        if ((N == null) || (E == null) || (D == null) || (P == null)
                || (Q == null) || (U == null))
            return result;

        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt phi = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt DMP1 = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt DMQ1 = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        TLInt help = created[0];
        // keyLength divided by 64 is the size argument for each prime; 2048 gives 32.
        int len = keyLength >>> 6;

        try {
            SBMath.lGenPrime(P, len, true, new TSBMathProgressFunc(), null, false);
            SBMath.lGenPrime(Q, len, true, new TSBMathProgressFunc(), null, false);

            // The swap goes through help so that P ends up not greater than Q. It has to happen
            // before N and the other values are derived from P and Q.
            if (SBMath.lGreater(P, Q)) {
                TLInt[] helpr = new TLInt[] { help };
                SBMath.lCopy(helpr, P);
                help = helpr[0];
                helpr = new TLInt[] { P };
                SBMath.lCopy(helpr, Q);
                P = helpr[0];
                helpr = new TLInt[] { Q };
                SBMath.lCopy(helpr, help);
                Q = helpr[0];
            }

            // N = P * Q.
            TLInt[] nr = new TLInt[] { N };
            SBMath.lMult(P, Q, nr);
            N = nr[0];

            // phi is subtracted while still freshly created, then reused for the product
            TLInt[] dmpr = new TLInt[] { DMP1 };
            SBMath.lSub(P, phi, dmpr);
            DMP1 = dmpr[0];

            dmpr = new TLInt[] { DMQ1 };
            SBMath.lSub(Q, phi, dmpr);
            DMQ1 = dmpr[0];

            // phi is the product of the two values computed just above.
            TLInt[] dr = new TLInt[] { phi };
            SBMath.lMult(DMP1, DMQ1, dr);
            phi = dr[0];

            // E is always set to 65537 as a single digit, whatever keyLength is.
            E.Digits[0] = 65537;
            E.Length = 1;

            TLInt[] hr = new TLInt[] { help };
            SBMath.lgcd(E, phi, hr, new TLInt[] { D });
            help = hr[0];

            hr = new TLInt[] { help };
            SBMath.lgcd(P, Q, hr, new TLInt[] { U });
            help = hr[0];

            result = true;

        } finally {
            // Only the temporaries are destroyed, even on an exception; N, E, D, P, Q and U belong
            // to the caller. There is no catch here, so exceptions propagate.
            SBMath.lDestroy(new TLInt[] { phi });
            SBMath.lDestroy(new TLInt[] { DMP1 });
            SBMath.lDestroy(new TLInt[] { DMQ1 });
            SBMath.lDestroy(new TLInt[] { help });
        }

        return result;
    }

    public static final boolean performExponentiation(byte[] modulus, int moffset, int mlen, byte[] exponent, int eoffset, int elen, byte[] data, int doffset, int dlen, byte[] outputData, int offset, int[] outputLength, TElRSAAntiTimingParams params) {
        boolean result = false;

        // An output buffer shorter than the modulus does no work: outputLength is set to mlen as
        // the required size and false is returned. For example, mlen 256 with outputLength 200
        // reports 256.
        if (outputLength[0] >= mlen) {
            TLInt[] created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt DM = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt DE = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt N = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt C = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt bf = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt bfi = created[0];
            created = new TLInt[1];
            SBMath.lCreate(created);
            TLInt data1 = created[0];

        try {
            TLInt[] dr = new TLInt[] { DM };
            SBMath.pointerToLInt(dr, data, doffset, dlen);
            DM = dr[0];

            dr = new TLInt[] { DE };
            SBMath.pointerToLInt(dr, exponent, eoffset, elen);
            DE = dr[0];

            dr = new TLInt[] { N };
            SBMath.pointerToLInt(dr, modulus, moffset, mlen);
            N = dr[0];

            if (params != null) {
                params.getNextBlindingPair(bf, bfi);
            }

            // Blinding: the input is multiplied by bf and reduced mod N before exponentiation.
            // With no params, bf keeps the value lCreate gave it, and both multiply steps still
            // run.
            dr = new TLInt[] { data1 };
            SBMath.lMult(DM, bf, dr);
            data1 = dr[0];

            dr = new TLInt[] { DM };
            SBMath.lModEx(data1, N, dr);
            DM = dr[0];

            dr = new TLInt[] { C };
            SBMath.lmModPower(DM, DE, N, dr, new TSBMathProgressFunc(), null, false);
            C = dr[0];

            // Unblinding: the result is multiplied by bfi and reduced mod N. This uses the pair
            // fetched above, so it must follow lmModPower.
            dr = new TLInt[] { data1 };
            SBMath.lMult(C, bfi, dr);
            data1 = dr[0];

            dr = new TLInt[] { C };
            SBMath.lModEx(data1, N, dr);
            C = dr[0];

            byte[][] outRef = new byte[1][];
            ArrayHelper.prepareSlot(outRef, 0);
            outRef[0] = outputData;
            int[] _outLen = new int[] { outputLength[0] };
            // C is written at offset in the caller's array, and outputLength receives the length
            // actually written.
            SBMath.lIntToPointer(C, outRef, offset, _outLen);
            outputLength[0] = _outLen[0];

            result = true;

        } finally {
            // Every temporary is destroyed whether or not the arithmetic throws.
            SBMath.lDestroy(new TLInt[] { DM });
            SBMath.lDestroy(new TLInt[] { DE });
            SBMath.lDestroy(new TLInt[] { N });
            SBMath.lDestroy(new TLInt[] { C });
            SBMath.lDestroy(new TLInt[] { bf });
            SBMath.lDestroy(new TLInt[] { bfi });
            SBMath.lDestroy(new TLInt[] { data1 });
        }

        } else {
            outputLength[0] = mlen;
        }
        return result;
    }

    public static final boolean sign(byte[] data, byte[] modulus, byte[] exponent, byte[][] outputData, int[] outputLength, TElRSAAntiTimingParams params) {
        boolean result = false;
        // Null data counts as zero length.
        int datalen = data != null ? data.length : 0;
        int modLen = modulus != null ? modulus.length : 0;

        // An output buffer shorter than the modulus makes the method return false, with
        // outputLength set to the modulus length.
        if (outputLength[0] < modLen) {
            outputLength[0] = modLen;
            return result;
            }

        // leading zero bytes of the modulus do not count towards the block length
        int zeros;
        for (zeros = 0; (modulus[zeros] & 0xff) == 0 && zeros < modLen; zeros++) {}

        int len = modLen - zeros;
        char pad;
        byte [] buffer = SBBufferUtils.newByteArray( len );
        char padchar = (char) 0x00FF;
        int padlen;
        int coffset;
        TLInt res, C, modExp, modulus_LInt , bf, bfi, data1;

        // Room for at least 11 bytes of overhead is required: the 0x00 0x01 header, at least 8
        // bytes of 0xFF and the 0x00 separator. For a 128-byte block, data may be up to 117 bytes.
        // Too little room sets outputLength to 0 and returns false.
        if (len - datalen < 11)
        {
            outputLength[0] = 0;
            return result;
        }

        // The data is right-aligned so that it ends at the last byte of the block.
        coffset = len - datalen;
        SBBufferUtils.sbMove( data, 0, buffer, coffset, datalen);

        // block type 1
        buffer[0] = 0;
        buffer[1] = 1;

        // The loop fills bytes 2 through coffset - 1, and the separator then overwrites the last
        // one. For len 128 and datalen 35, coffset is 93: bytes 2..91 are 0xFF, byte 92 is 0 and
        // the data sits at 93..127.
        padlen = coffset - 2;
        if (padlen >= 2)
        {
            for (pad = 2; pad < padlen + 2; pad++)
                buffer[pad] = (byte)padchar; // cast to eliminate signess
        }

        // This overwrites the final byte written by the padding loop, so it must come after that
        // loop.
        buffer[coffset - 1] = 0; // len - datalen - 1

        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        res = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        C = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        modExp = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        modulus_LInt = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        bf = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        bfi = created[0];
        created = new TLInt[1];
        SBMath.lCreate(created);
        data1 = created[0];

        try {
            TLInt[] dr = new TLInt[] { res };
            SBMath.pointerToLInt(dr, buffer, buffer.length);
            res = dr[0];

            int exponentLength = exponent != null ? exponent.length : 0;
            dr = new TLInt[] { modExp };
            SBMath.pointerToLInt(dr, exponent, exponentLength);
            modExp = dr[0];

            dr = new TLInt[] { modulus_LInt };
            SBMath.pointerToLInt(dr, modulus, modulus.length);
            modulus_LInt = dr[0];

            if (params != null) {
                params.getNextBlindingPair(bf, bfi);
            }

            // Blinding and unblinding here follow the same order as in performExponentiation:
            // multiply by bf, reduce, exponentiate, multiply by bfi, reduce.
            dr = new TLInt[] { data1 };
            SBMath.lMult(res, bf, dr);
            data1 = dr[0];

            dr = new TLInt[] { res };
            SBMath.lModEx(data1, modulus_LInt, dr);
            res = dr[0];

            dr = new TLInt[] { C };
            SBMath.lmModPower(res, modExp, modulus_LInt, dr, new TSBMathProgressFunc(), null, false);
            C = dr[0];

            dr = new TLInt[] { data1 };
            SBMath.lMult(C, bfi, dr);
            data1 = dr[0];

            dr = new TLInt[] { C };
            SBMath.lModEx(data1, modulus_LInt, dr);
            C = dr[0];

            byte[][] outRef = new byte[1][];
            ArrayHelper.prepareSlot(outRef, 0);
            outRef[0] = outputData[0];
            int[] _outLen = new int[] { outputLength[0] };
            // lIntToPointer may replace the output array, so the slot is copied back into
            // outputData[0].
            SBMath.lIntToPointer(C, outRef, _outLen);
            outputData[0] = outRef[0];
            outputLength[0] = _outLen[0];

        } finally {
            SBMath.lDestroy(new TLInt[] { res });
            SBMath.lDestroy(new TLInt[] { C });
            SBMath.lDestroy(new TLInt[] { modExp });
            SBMath.lDestroy(new TLInt[] { modulus_LInt });
            SBMath.lDestroy(new TLInt[] { bfi });
            SBMath.lDestroy(new TLInt[] { bf });
            SBMath.lDestroy(new TLInt[] { data1 });
        }

        // Reached only when nothing threw, because exceptions pass through the finally block.
        return result = true;
    }

    public static final boolean signPSS(byte[] hashedData, int hashedDataOffset, int hashedDataLength, int hashAlgorithm, int saltLen, byte[] modulus, int modulusOffset, int modulusLength, byte[] exponent, int exponentOffset, int exponentLength, byte[] privateKeyBlob, int privateKeyBlobOffset, int privateKeyBlobLength, byte[][] resData, int resOffset, int[] resLength, TElRSAAntiTimingParams params) {
        boolean result = false;
        byte[] modulus1 = new byte[0];
        byte[] exponent1 = new byte[0];
        byte[] privateKeyBlob1 = new byte[0];

        TLInt[] sr = new TLInt[1];
        SBMath.lCreate(sr);
        TLInt S = sr[0];
        boolean succ;

        // The modulus is copied into its own zero-based array because pointerToLInt and signRSASP1
        // read from index 0.
        modulus1 = (byte[]) ArrayHelper.selectArray(modulus1, new byte[modulusLength], false, true);
        SBBufferUtils.sbMove(modulus, modulusOffset, modulus1, 0, modulusLength);
        sr = new TLInt[] { S };
        SBMath.pointerToLInt(sr, modulus1, modulusLength);
        S = sr[0];
        int modBits = SBMath.lBitCount(S);
        SBMath.lDestroy(new TLInt[] { S });

        if (modBits != 0) {
            // emLen is emBitLen rounded up to whole bytes, computed as (modBits + 6) >>> 3. A
            // 2048-bit modulus gives emBitLen 2047 and emLen 256.
            int emBitLen = modBits - 1;
            modBits += 8 - 2;
            int emLen = modBits >>> 3;

            // A result buffer smaller than emLen gets no signature: resLength is set to emLen as
            // the required size and false is returned.
            if (( emLen > 0 ) && (emLen <= resLength[0])) {
                byte[] _encoded = SBBufferUtils.newByteArray(emLen);
                byte[][] encodedRef = new byte[1][];
                ArrayHelper.prepareSlot(encodedRef, 0);
                encodedRef[0] = _encoded;
                int[] encodedLen = new int[] { emLen };
                succ = encodePSS(hashedData, hashedDataOffset, hashedDataLength,
                        hashAlgorithm, saltLen, emBitLen, encodedRef, 0, encodedLen);
                byte[] data = encodedRef[0];
                int dataLen = encodedLen[0];

                // The exponent and private key blob are copied only after encoding succeeds; a
                // failed encoding returns false.
                if (succ) {
                    exponent1 = (byte[]) ArrayHelper.selectArray(exponent1, new byte[exponentLength], false, true);
                    SBBufferUtils.sbMove(exponent, exponentOffset, exponent1, 0, exponentLength);
                    privateKeyBlob1 = (byte[]) ArrayHelper.selectArray(privateKeyBlob1, new byte[privateKeyBlobLength], false, true);
                    SBBufferUtils.sbMove(privateKeyBlob, privateKeyBlobOffset, privateKeyBlob1, 0, privateKeyBlobLength);

                    byte[][] resRef = new byte[1][];
                    ArrayHelper.prepareSlot(resRef, 0);
                    resRef[0] = resData[0];
                    int[] _resLen = new int[] { resLength[0] };
                    result = signRSASP1(data, dataLen, modulus1, modulusLength, exponent1, exponentLength, privateKeyBlob1, privateKeyBlobLength, resRef, resOffset, _resLen, params);
                    resData[0] = resRef[0];
                    resLength[0] = _resLen[0];
                }
            } else if (emLen > 0) {
                resLength[0] = emLen;
            }
        } else {
            // A modulus with no set bits reports a length of 0 and returns false.
            resLength[0] = 0;
        }

        return result;
    }

    /**
     * Validates a signature against the public parts of a key blob. Decoding runs twice, once to
     * learn the sizes and once to fill the buffers. It returns false if the second decode fails.
     */
    public static final boolean validateSignature(byte[] hashedData, byte[] key, byte[] signature) {
        boolean result = false;
        byte[] publicExponent = new byte[0];
        byte[] modulus = new byte[0];
        byte[] privateExponent = new byte[0];

        byte[][] modulusRef = new byte[1][];
        ArrayHelper.prepareSlot(modulusRef, 0);
        modulusRef[0] = modulus;
        int[] modulusLength = new int[] { 0 };
        byte[][] publicExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(publicExponentRef, 0);
        publicExponentRef[0] = publicExponent;
        int[] pubExponentLength = new int[] { 0 };
        byte[][] privateExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(privateExponentRef, 0);
        privateExponentRef[0] = privateExponent;
        int[] privExponentLength = new int[] { 0 };

        // first pass only reports the component sizes
        decodePrivateKey(key, modulusRef, modulusLength,
                publicExponentRef, pubExponentLength, privateExponentRef, privExponentLength);
        modulus = modulusRef[0];
        publicExponent = publicExponentRef[0];
        privateExponent = privateExponentRef[0];

        // Buffers are selected at the sizes the first pass reported.
        modulus = (byte[]) ArrayHelper.selectArray(modulus, new byte[modulusLength[0]], false, true);
        publicExponent = (byte[]) ArrayHelper.selectArray(publicExponent, new byte[pubExponentLength[0]], false, true);
        privateExponent = (byte[]) ArrayHelper.selectArray(privateExponent, new byte[privExponentLength[0]], false, true);

        modulusRef = new byte[1][];
        ArrayHelper.prepareSlot(modulusRef, 0);
        modulusRef[0] = modulus;
        publicExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(publicExponentRef, 0);
        publicExponentRef[0] = publicExponent;
        privateExponentRef = new byte[1][];
        ArrayHelper.prepareSlot(privateExponentRef, 0);
        privateExponentRef[0] = privateExponent;

        // Only the result of this second pass decides whether validation happens.
        boolean decoded = decodePrivateKey(key, modulusRef, modulusLength,
                publicExponentRef, pubExponentLength, privateExponentRef, privExponentLength);
        modulus = modulusRef[0];
        publicExponent = publicExponentRef[0];
        privateExponent = privateExponentRef[0];

        if (decoded) {
            modulus = (byte[]) ArrayHelper.selectArray(modulus, new byte[modulusLength[0]], false, true);
            publicExponent = (byte[]) ArrayHelper.selectArray(publicExponent, new byte[pubExponentLength[0]], false, true);
            // Verification needs only the public parts, so the buffer selected for the private
            // exponent is filled before they are passed on.
            SBBufferUtils.fillChar(
                    (byte[]) ArrayHelper.selectArray(privateExponent, new byte[privExponentLength[0]], false, true), 0, (byte) (privExponentLength[0] & 0xff), 0);

            result = validateSignature(hashedData, modulus, publicExponent, signature);
        }

        return result;
    }
}
