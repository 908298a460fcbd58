/*
 * Converts RSA, DSS and GOST keys between ASN.1-encoded key data and a little-endian blob layout
 * that starts with an 8-byte header (blob type, version, two zero bytes, 32-bit algorithm id)
 * followed by an algorithm-specific body. Parsing runs parseMSKeyBlob, which calls
 * parsePublicKeyStruc and then parseRSAPUBKEY or parseDSSPUBKEY; it reverses the stored numbers
 * into big-endian arrays and hands them to the SBRSA or SBDSA encoders or to dss2PrivateKey, and
 * it unwraps GOST keys with parseKek. Writing runs writeMSKeyBlobEx, which calls writeMSKeyBlob
 * (estimateBlobSize, then writeRSAPrivateKey or writeDSSPrivateKey) or writeCPGOSTPrivateKey with
 * writeKek; public-key writers are separate. Several methods take blob[0] as the caller's buffer
 * and blob_len[0] as its capacity, and when that is too small they store the needed size and
 * return false or BUFFER_TOO_SMALL. The two key-encryption-key arrays are static and shared by
 * every call.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ShortString;

/**
 * All members are static; the only state is the two key-encryption-key arrays, which are filled
 * once when the class loads.
 */
public final class SBMSKeyBlob
{
    /**
     * Compared with the first byte of the second 4-byte word of a GOST body in parseMSKeyBlob, and
     * written at byte 12 by writeMSKeyBlobEx as the literal 32.
     */
    static final byte MS_CP_VERSION = 32;
    /**
     * Header byte 0 values; parsePublicKeyStruc accepts SIMPLE (1) and the range PUBLIC..PLAINTEXT
     * (6 to 8) and rejects anything else.
     */
    static final byte MS_PLAINTEXTKEYBLOB = 8;
    static final byte MS_PRIVATEKEYBLOB = 7;
    static final byte MS_PUBLICKEYBLOB = 6;
    static final byte MS_SIMPLEKEYBLOB = 1;
    /**
     * Header byte 1; parsePublicKeyStruc rejects any other value with UNSUPPORTED_VERSION, and
     * every writer stores it.
     */
    static final byte MS_VERSION = 2;
    /**
     * Selectors passed to estimateBlobSize, writeMSKeyBlob and writeMSPublicKeyBlob; they choose
     * the code path and are never written into a blob.
     */
    public static final byte SB_KEY_BLOB_DSS = 2;
    public static final byte SB_KEY_BLOB_RSA = 1;
    /**
     * Error codes returned as int; 0 means success and these nonzero values each name one failure.
     */
    public static final int SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL = 8452;
    public static final int SB_MSKEYBLOB_ERROR_INVALID_FORMAT = 8450;
    public static final int SB_MSKEYBLOB_ERROR_NO_PRIVATE_KEY = 8453;
    public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM = 8454;
    public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE = 8449;
    public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION = 8451;

    /**
     * Key-encryption key copied into a local buffer before GOST unwrapping in parseMSKeyBlob; 32
     * bytes, filled in the static initializer.
     */
    static byte[] parseKek = new byte[32];
    /**
     * Key-encryption key copied into a local buffer before GOST wrapping in writeCPGOSTPrivateKey;
     * allocated and filled in the static initializer.
     */
    static byte[] writeKek;

    static {
        // The static initializer runs before any method, so both 32-byte arrays are filled before
        // parseMSKeyBlob or writeCPGOSTPrivateKey read them.
        ArrayHelper.fillFromString(32, "", writeKek = new byte[32]);
        ArrayHelper.fillFromString(32, "", parseKek);
    }

    /**
     * Converts a DSS2 private key blob body into an encoded DSS private key, computing Y = G^X mod P.
     */
    public static final int dss2PrivateKey(byte[] dssBlob, int offset, int length, byte[][] blob, int[] blob_len)
    {
        // Every array starts non-null and empty so the finally block can release all five even
        // when a step throws before they are resized.
        byte[] p = new byte[0], q = new byte[0], g = new byte[0], x = new byte[0], y = new byte[0];
        byte[] tmpBytes;
        int i, pi;
        int result;
        boolean boolRes;
        // Q and X always take 20 bytes, while P and G take length bytes, so the body read from
        // offset is P, Q, G, X in that order and needs 2*length+40 bytes; for length 128 that is
        // 296 bytes.
        int pQLen = 20;

        try
        {
            pi = offset;

            tmpBytes = new byte[length];
            p = (byte[]) ArrayHelper.reuse(p, tmpBytes, false, true);
            // Walks the destination backwards while the source index moves forward, turning the
            // little-endian stored number into a big-endian array: the first body byte lands in
            // p[length-1].
            for (i = length - 1; i >= 0; i--)
                p[i] = (byte)(dssBlob[pi++] & 255);

            tmpBytes = new byte[pQLen];
            q = (byte[]) ArrayHelper.reuse(q, tmpBytes, false, true);
            for (i = pQLen - 1; i >= 0; i--)
                q[i] = (byte)(dssBlob[pi++] & 255);

            tmpBytes = new byte[length];
            g = (byte[]) ArrayHelper.reuse(g, tmpBytes, false, true);
            for (i = length - 1; i >= 0; i--)
                g[i] = (byte)(dssBlob[pi++] & 255);

            tmpBytes = new byte[pQLen];
            x = (byte[]) ArrayHelper.reuse(x, tmpBytes, false, true);
            for (i = pQLen - 1; i >= 0; i--)
                x[i] = (byte)(dssBlob[pi++] & 255);

            // Y is absent from this body, so a zero buffer of g.length+4 bytes serves as a
            // placeholder for the first encode below.
            y = (byte[]) ArrayHelper.reuse(y, new byte[((g != null) ? g.length : 0) + 4], false, true);

            byte[][] tempBlob = new byte[1][];
            tempBlob[0] = blob[0];
            int[] tempBlobLen = new int[1];
            tempBlobLen[0] = blob_len[0];
            // The first encode, made with the zero Y, settles whether the caller's buffer is big
            // enough; on failure the method returns BUFFER_TOO_SMALL without spending time on the
            // modular exponentiation.
            boolRes = SBDSA.encodePrivateKey(p, q, g, y, x, tempBlob, tempBlobLen);
            blob[0] = tempBlob[0];
            blob_len[0] = tempBlobLen[0];
            if (!boolRes)
                result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
            else
            {
                /* Y = G^X mod P */
                TLInt[] lx = new TLInt[1];
                SBMath.lCreate(lx);
                TLInt[] lg = new TLInt[1];
                SBMath.lCreate(lg);
                TLInt[] lp = new TLInt[1];
                SBMath.lCreate(lp);
                TLInt[] ly = new TLInt[1];
                SBMath.lCreate(ly);
                SBMath.pointerToLInt(lx, x, 20);
                SBMath.pointerToLInt(lg, g, length);
                SBMath.pointerToLInt(lp, p, length);
                // Computes the public value from the private one; for a toy case G=2, X=5, P=23,
                // ly holds 32 mod 23 = 9. X is always read as 20 bytes and G and P as length
                // bytes.
                SBMath.lmModPower(lg[0], lx[0], lp[0], ly, new TSBMathProgressFunc(), null, false);
                // lLength counts 32-bit words, so shifting left by 2 gives bytes: a 32-word result
                // gets a 128-byte array before lIntToPointer fills it.
                y = (byte[]) ArrayHelper.reuse(y, new byte[SBMath.lLength(ly[0]) << 2], false, true);
                byte[][] tempY = new byte[1][];
                tempY[0] = y;
                SBMath.lIntToPointer(ly[0], tempY);
                y = tempY[0];
                // The four big integers are freed here, but only on the success path; an exception
                // from the math calls skips these lines.
                SBMath.lDestroy(lx);
                SBMath.lDestroy(lg);
                SBMath.lDestroy(lp);
                SBMath.lDestroy(ly);

                tempBlob = new byte[1][];
                tempBlob[0] = blob[0];
                tempBlobLen = new int[1];
                tempBlobLen[0] = blob_len[0];
                // The second encode replaces the output written by the first one and now carries
                // the real Y; blob_len[0] receives the final encoded length.
                boolRes = SBDSA.encodePrivateKey(p, q, g, y, x, tempBlob, tempBlobLen);
                blob[0] = tempBlob[0];
                blob_len[0] = tempBlobLen[0];
                if (boolRes)
                    result = 0;
                else
                    result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
            }
        }
        finally
        {
            // Releases all five working arrays whether the method returns normally or throws.
            SBUtils.releaseArray(new byte[][]{p});
            SBUtils.releaseArray(new byte[][]{q});
            SBUtils.releaseArray(new byte[][]{g});
            SBUtils.releaseArray(new byte[][]{x});
            SBUtils.releaseArray(new byte[][]{y});
        }

        return result;
    }

    /**
     * Encodes an RSA public key (modulus and public exponent) as an ASN.1 sequence of two integers.
     */
    public static final boolean encodeRSAPublicKey(byte[] modulus, byte[] exponent, byte[][] blob, int[] blob_len)
    {
        byte[] buf = new byte[0];
        try
        {
            // A null array counts as length 0, but the first byte of each array is read below, so
            // both modulus and exponent must hold at least one byte.
            int modulusLen = (modulus != null) ? modulus.length : 0;
            int exponentLen = (exponent != null) ? exponent.length : 0;
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            // 48 is the ASN.1 SEQUENCE tag and 2 the INTEGER tag; the sequence gets one INTEGER
            // for the modulus and one for the exponent.
            tag.setTagId((byte) 48);
            TElASN1SimpleTag field = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            field.setTagId((byte) 2);
            int index;
            /* a leading zero byte keeps the integer positive */
            if ((modulus[0] & 255) < 128)
            {
                // A first byte below 128 has its top bit clear, so the value is copied as is; for
                // example a modulus starting with 0xC3 takes the else branch and gets one extra
                // leading zero byte at index 0.
                buf = (byte[]) ArrayHelper.reuse(buf, new byte[modulusLen], false, true);
                index = 0;
            }
            else
            {
                buf = (byte[]) ArrayHelper.reuse(buf, new byte[modulusLen + 1], false, true);
                buf[0] = 0;
                index = 1;
            }
            try
            {
                // Copies buf.length-index bytes, which is the whole modulus, placed after the
                // optional zero byte.
                SBBufferUtils.sbMove(modulus, 0, buf, index, ((buf != null) ? buf.length : 0) - index);
                // The content is a clone, so later reuse of buf for the exponent cannot change the
                // modulus field already stored in the tag.
                field.setContent(SBBufferUtils.cloneArray(buf));
                TElASN1SimpleTag field1 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                field1.setTagId((byte) 2);
                // The exponent gets the same sign-byte rule as the modulus.
                if ((exponent[0] & 255) < 128)
                {
                    buf = (byte[]) ArrayHelper.reuse(buf, new byte[exponentLen], false, true);
                    index = 0;
                }
                else
                {
                    buf = (byte[]) ArrayHelper.reuse(buf, new byte[exponentLen + 1], false, true);
                    buf[0] = 0;
                    index = 1;
                }
                buf = (byte[]) ArrayHelper.reuse(buf, new byte[exponentLen], false, true);
                SBBufferUtils.sbMove(exponent, 0, buf, index, ((buf != null) ? buf.length : 0) - index);
                field1.setContent(SBBufferUtils.cloneArray(buf));
                byte[][] tempBlob = new byte[1][];
                tempBlob[0] = blob[0];
                int[] tempBlobLen = new int[1];
                tempBlobLen[0] = blob_len[0];
                // saveToBuffer writes into the caller's buffer and updates the length through the
                // temporary holders; its boolean is returned unchanged.
                boolean result = tag.saveToBuffer(tempBlob, tempBlobLen);
                blob[0] = tempBlob[0];
                blob_len[0] = tempBlobLen[0];
                return result;
            }
            finally
            {
                // The inner finally frees the ASN.1 tree; the outer finally then releases the
                // working buffer.
                SBUtils.freeAndNil(new Object[]{tag});
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{buf});
        }
    }

    /**
     * <summary>Estimates the buffer length required to store an RSA or DSS key as a Microsoft key blob.</summary>
     */
    public static final int estimateBlobSize(byte[] blob, byte blobType) {
        int result;
        // Only the two selector values give a nonzero estimate; any other type returns 0, which
        // writeMSKeyBlob treats as no size limit and then fails later when no writer matches.
        switch (blobType & 255) {
            case SB_KEY_BLOB_RSA:
                // Expects one constructed element holding exactly 9 fields, the PKCS#1
                // RSAPrivateKey layout, in which field 1 is the modulus; any other shape throws
                // EElMSKeyBlobError, which writeMSKeyBlob catches.
                TElASN1ConstrainedTag rsaKey = TElASN1ConstrainedTag.createInstance();
                try {
                    if (!rsaKey.loadFromBuffer(blob))
                        throw new EElMSKeyBlobError("");
                    if ((rsaKey.getCount() != 1) || (!rsaKey.getField(0).getIsConstrained()))
                        throw new EElMSKeyBlobError("");
                    if (((TElASN1ConstrainedTag) rsaKey.getField(0)).getCount() != 9)
                        throw new EElMSKeyBlobError("");

                    byte[] modulus = ((TElASN1SimpleTag)((TElASN1ConstrainedTag) rsaKey.getField(0)).getField(1)).getContent();
                    int modulusLen = (modulus != null) ? modulus.length : 0;
                    // Upper bound for the 8-byte header, 12-byte RSA2 header, modulus, five
                    // half-length values and private exponent; a 129-byte DER modulus (1024 bits
                    // plus a sign byte) gives 661, while the writer needs 8+12+128+320+128 = 596.
                    result = modulusLen * 5 + 16;
                } finally {
                    SBUtils.freeAndNil(new Object[]{rsaKey});
                }
                break;
            case SB_KEY_BLOB_DSS:
                // Expects one constructed element holding exactly 6 fields, in which field 1 is P;
                // any other shape throws EElMSKeyBlobError.
                TElASN1ConstrainedTag dssKey = TElASN1ConstrainedTag.createInstance();
                try {
                    if (!dssKey.loadFromBuffer(blob))
                        throw new EElMSKeyBlobError("");
                    if ((dssKey.getCount() != 1) || (!dssKey.getField(0).getIsConstrained()))
                        throw new EElMSKeyBlobError("");
                    if (((TElASN1ConstrainedTag) dssKey.getField(0)).getCount() != 6)
                        throw new EElMSKeyBlobError("");

                    byte[] p = ((TElASN1SimpleTag)((TElASN1ConstrainedTag) dssKey.getField(0)).getField(1)).getContent();
                    int pLen = (p != null) ? p.length : 0;

                    // Upper bound for header, DSS2 header, P, Q, G, padded X and the 24-byte seed;
                    // a 129-byte P gives 354, while writeDSSPrivateKey plus the 8-byte header
                    // needs 8+8+128+20+128+20+24 = 336.
                    result = pLen * 2 + 96;
                } finally {
                    SBUtils.freeAndNil(new Object[]{dssKey});
                }
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Reads the 4-byte magic and the 4-byte bit length that begin a DSS body at offset; returns 0
     * on success or INVALID_FORMAT, and bitLen[0] stays 0 on failure.
     */
    public static final int parseDSSPUBKEY(byte[] pbk, int offset, int[] bitLen)
    {
        bitLen[0] = 0;
        // The four bytes are combined least significant first, matching the little-endian layout
        // used throughout the blob.
        int magic = (pbk[offset + 0] & 255) | ((pbk[offset + 1] & 255) << 8) | ((pbk[offset + 2] & 255) << 16) | ((pbk[offset + 3] & 255) << 24);
        int result = 0;
        /* "DSS1" or "DSS2" */
        if ((magic == 0x31535344) || (magic == 0x32535344))
        {
            // The bit length is the next 32-bit little-endian word, so offset must leave at least
            // 8 readable bytes.
            bitLen[0] = (pbk[offset + 4] & 255) | ((pbk[offset + 5] & 255) << 8) | ((pbk[offset + 6] & 255) << 16) | ((pbk[offset + 7] & 255) << 24);
        }
        else
        {
            result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
        }
        return result;
    }

    /**
     * Parses a Microsoft or raw key blob
     */
    public static final int parseMSKeyBlob(byte[] keyBlob, byte[][] rawBlob, int[] rawBlobLen, int[] keyType) {
        // Every working array starts empty so that the finally block can release all of them on
        // any return path.
        byte[] modulus = new byte[0], privateExponent = new byte[0], prime1 = new byte[0], prime2 = new byte[0];
        byte[] exponent1 = new byte[0], exponent2 = new byte[0], coefficient = new byte[0];
        byte[] ukm = new byte[0], kek = new byte[0], eSessionKey = new byte[0], keyEncrKey = new byte[0];
        byte[] mac = new byte[0], magicTag = new byte[0];
        byte[] header = new byte[0];
        int keySize;
        int algID;
        int result;
        int i;

        // Reset first so that a caller sees 0 when the method returns before the header has been
        // read.
        keyType[0] = 0;

        try {
            header = (byte[]) ArrayHelper.reuse(header, new byte[4], false, true);

            if (keyBlob != null)
                keySize = keyBlob.length;
            else
                keySize = 0;

            // Fewer than 8 bytes cannot hold the header, so this is reported before any byte is
            // read.
            if (keySize < 8)
                return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

            /*Check type of key blob*/
            int[] tempKeyType = new int[1];
            int[] tempAlgID = new int[1];
            // Reads header bytes 0 to 7; an unsupported type, a wrong version or nonzero reserved
            // bytes end the method with that error code.
            result = parsePublicKeyStruc(keyBlob, 0, tempKeyType, tempAlgID);
            keyType[0] = tempKeyType[0];
            algID = tempAlgID[0];
            if (result != 0)
                return result;

            // blobLength counts the body bytes that follow the 8-byte header.
            int blobLength = keySize - 8;
            // Stays BUFFER_TOO_SMALL until a success path sets it to 0, so several branches can
            // return it directly on failure.
            result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
            // Only types 6 (public) and 7 (private) enter the algorithm branches; types 1 and 8
            // reach the copy branch at the end.
            if ((keyType[0] >= MS_PUBLICKEYBLOB) && ((keyType[0] - MS_PUBLICKEYBLOB) <= 1)) {
                // 12 bytes is the smallest RSA header (magic, bit length, public exponent); a
                // shorter body is rejected for every algorithm.
                if (blobLength < 12)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                // The algorithm id is the whole 32-bit little-endian header word, so header bytes
                // 00 A4 00 00 give 0xA400.
                if ((algID == 0xA400) || (algID == 0x2400)) {
                    /* CALG_RSA_KEYX or CALG_RSA_SIGN */
                    int[] tempBitLen = new int[1];
                    int[] tempPubExp = new int[1];
                    // parseRSAPUBKEY also checks that the magic matches the blob type, so a public
                    // magic inside a private blob is rejected.
                    int rsaResult = parseRSAPUBKEY(keyBlob, 8, keyType[0], tempBitLen, tempPubExp);
                    int bitLen = tempBitLen[0];
                    int pubExp = tempPubExp[0];
                    if (rsaResult != 0)
                        return rsaResult;
                    // Stores the exponent as 4 big-endian bytes for ASN.1 encoding; 65537 becomes
                    // 00 01 00 01.
                    header[0] = (byte) ((pubExp >>> 24) & 255);
                    header[1] = (byte) ((pubExp >>> 16) & 255);
                    header[2] = (byte) ((pubExp >>> 8) & 255);
                    header[3] = (byte) (pubExp & 255);

                    // RSA numbers start at byte 20, after the 8-byte header and the 12-byte RSA
                    // header.
                    int dataLen = keySize - 20;
                    // A 1024-bit key gives modLen 128; the check keeps the modulus reads inside
                    // the array.
                    int modLen = bitLen >>> 3;
                    if (modLen > dataLen)
                        return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                    if (keyType[0] == MS_PUBLICKEYBLOB) {
                        modulus = (byte[]) ArrayHelper.reuse(modulus, new byte[modLen], false, true);
                        for (i = 0; i < modLen; i++)
                            modulus[i] = (byte) (keyBlob[20 + modLen - i - 1] & 255);
                        byte[][] tmpArray = new byte[1][];
                        tmpArray[0] = rawBlob[0];
                        int[] tmpIntArray = new int[1];
                        tmpIntArray[0] = rawBlobLen[0];
                        boolean boolRes = encodeRSAPublicKey(modulus, header, tmpArray, tmpIntArray);
                        rawBlob[0] = tmpArray[0];
                        rawBlobLen[0] = tmpIntArray[0];
                        if (boolRes)
                            result = 0;
                        return result;
                    }

                    // halfLen is bitLen/16 (64 for 1024 bits). The check compares 9*bitLen/16
                    // bytes, which equals 2*modLen+5*halfLen, against dataLen: 576 bytes for a
                    // 1024-bit key.
                    int halfLen = bitLen >>> 4;
                    if ((bitLen >>> 1) + halfLen > dataLen)
                        return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
                    modulus = (byte[]) ArrayHelper.reuse(modulus, new byte[modLen], false, true);
                    privateExponent = (byte[]) ArrayHelper.reuse(privateExponent, new byte[modLen], false, true);
                    prime1 = (byte[]) ArrayHelper.reuse(prime1, new byte[halfLen], false, true);
                    prime2 = (byte[]) ArrayHelper.reuse(prime2, new byte[halfLen], false, true);
                    exponent1 = (byte[]) ArrayHelper.reuse(exponent1, new byte[halfLen], false, true);
                    exponent2 = (byte[]) ArrayHelper.reuse(exponent2, new byte[halfLen], false, true);
                    coefficient = (byte[]) ArrayHelper.reuse(coefficient, new byte[halfLen], false, true);

                    /* values are stored little-endian, one after another */
                    for (i = 0; i < modLen; i++) {
                        modulus[i] = (byte) (keyBlob[20 + modLen - i - 1] & 255);
                        privateExponent[i] = (byte) (keyBlob[(modLen << 1) + halfLen * 5 + 20 - i - 1] & 255);
                    }
                    for (i = 0; i < halfLen; i++) {
                        prime1[i] = (byte) (keyBlob[modLen + halfLen + 20 - i - 1] & 255);
                        prime2[i] = (byte) (keyBlob[(halfLen << 1) + modLen + 20 - i - 1] & 255);
                        // bitLen*3/16 equals 3*halfLen, so exponent1 ends three half-blocks past
                        // the modulus; the same holds for bitLen*5/16 and the coefficient.
                        exponent1[i] = (byte) (keyBlob[(bitLen * 3 >>> 4) + modLen + 20 - i - 1] & 255);
                        exponent2[i] = (byte) (keyBlob[(halfLen << 2) + modLen + 20 - i - 1] & 255);
                        coefficient[i] = (byte) (keyBlob[(bitLen * 5 >>> 4) + modLen + 20 - i - 1] & 255);
                    }
                    byte[][] tmpArray = new byte[1][];
                    tmpArray[0] = rawBlob[0];
                    int[] tmpIntArray = new int[1];
                    tmpIntArray[0] = rawBlobLen[0];
                    // The 4-byte big-endian header array is passed as the public exponent.
                    boolean boolRes = SBRSA.encodePrivateKey(modulus, header, privateExponent, prime1, prime2, exponent1, exponent2, coefficient, tmpArray, tmpIntArray);
                    rawBlob[0] = tmpArray[0];
                    rawBlobLen[0] = tmpIntArray[0];

                    if (boolRes)
                        result = 0;
                    return result;
                } else if (algID == 0x2200) {
                    /* CALG_DSS_SIGN */
                    int[] tempBitLen = new int[1];
                    parseDSSPUBKEY(keyBlob, 8, tempBitLen);
                    // The body after the 8-byte header and the 8-byte DSS header must hold P and G
                    // (pLen each) plus 20-byte Q and X; a 1024-bit key needs 296 bytes after byte
                    // 16.
                    int pLen = tempBitLen[0] >>> 3;
                    if ((pLen << 1) + 40 > keySize - 16)
                        return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                    /*parse Blob Data following DssPubKey */
                    byte[][] tmpArray = new byte[1][];
                    tmpArray[0] = rawBlob[0];
                    int[] tmpIntArray = new int[1];
                    tmpIntArray[0] = rawBlobLen[0];
                    // The numbers start at 16: 8 header bytes plus the magic and the bit length.
                    result = dss2PrivateKey(keyBlob, 16, pLen, tmpArray, tmpIntArray);
                    rawBlob[0] = tmpArray[0];
                    rawBlobLen[0] = tmpIntArray[0];
                    return result;
                } else if ((algID == 0x2E1E) || (algID == 0x2E23)) {
                    /* GOST R 34.10 key wrapped with the built-in key encryption key */
                    if (rawBlobLen[0] < 32) {
                        rawBlobLen[0] = 32;
                        return result;
                    }
                    // Only a body of exactly 106 bytes whose first 4 bytes match the fixed tag and
                    // whose next byte equals MS_CP_VERSION is accepted; any mismatch falls through
                    // to INVALID_FORMAT.
                    if (blobLength == 106) {
                        magicTag = (byte[]) ArrayHelper.reuse(magicTag, new byte[4], false, true);
                        SBBufferUtils.sbMove(keyBlob, 8, magicTag, 0, 4);
                        if (SBBufferUtils.compareMem(magicTag, 0, SBUtils.bytesOfString(""), 0, 4)) {
                            SBBufferUtils.sbMove(keyBlob, 12, magicTag, 0, 4);
                            if ((magicTag[0] & 255) == MS_CP_VERSION) {
                                ukm = (byte[]) ArrayHelper.reuse(ukm, new byte[8], false, true);
                                mac = (byte[]) ArrayHelper.reuse(mac, new byte[4], false, true);
                                kek = (byte[]) ArrayHelper.reuse(kek, new byte[32], false, true);
                                eSessionKey = (byte[]) ArrayHelper.reuse(eSessionKey, new byte[32], false, true);
                                keyEncrKey = (byte[]) ArrayHelper.reuse(keyEncrKey, new byte[32], false, true);
                                // Fixed positions inside the whole blob: an 8-byte UKM at 22, the
                                // 32-byte encrypted key at 34 and a 4-byte MAC at 68.
                                SBBufferUtils.sbMove(keyBlob, 22, ukm, 0, 8);
                                SBBufferUtils.sbMove(keyBlob, 34, eSessionKey, 0, 32);
                                SBBufferUtils.sbMove(keyBlob, 68, mac, 0, 4);
                                // The shared static key is copied into a local buffer, and only
                                // the copy is passed to the unwrap call.
                                SBBufferUtils.sbMove(parseKek, 0, kek, 0, 32);
                                byte[][] tempKey = new byte[1][];
                                tempKey[0] = keyEncrKey;
                                // The unwrap checks the MAC; a false result becomes INVALID_FORMAT
                                // and nothing is written to rawBlob.
                                boolean boolRes = SBGOST2814789.keyUnwrapCryptoPro(ukm, eSessionKey, kek, mac, tempKey, new int[]{blobLength});
                                keyEncrKey = tempKey[0];
                                if (!boolRes)
                                    result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
                                else {
                                    // Writes the 32 unwrapped bytes at the start of the caller's
                                    // buffer, whose capacity was checked above.
                                    SBBufferUtils.sbMove(keyEncrKey, 0, rawBlob[0], 0, 32);
                                    rawBlobLen[0] = 32;
                                    result = 0;
                                }
                                return result;
                            }
                        }
                    }
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
                } else
                    return 0;
            } else {
                /* copy the blob as is */
                if (rawBlobLen[0] >= blobLength) {
                    SBBufferUtils.sbMove(keyBlob, 0, rawBlob[0], 0, blobLength);
                    result = 0;
                }
                rawBlobLen[0] = blobLength;
            }
            return result;
        } finally {
            // Runs on every return, including the early returns from inside the try block.
            SBUtils.releaseArray(new byte[][]{modulus});
            SBUtils.releaseArray(new byte[][]{privateExponent});
            SBUtils.releaseArray(new byte[][]{prime1});
            SBUtils.releaseArray(new byte[][]{prime2});
            SBUtils.releaseArray(new byte[][]{exponent1});
            SBUtils.releaseArray(new byte[][]{exponent2});
            SBUtils.releaseArray(new byte[][]{coefficient});
            SBUtils.releaseArray(new byte[][]{ukm});
            SBUtils.releaseArray(new byte[][]{kek});
            SBUtils.releaseArray(new byte[][]{eSessionKey});
            SBUtils.releaseArray(new byte[][]{keyEncrKey});
            SBUtils.releaseArray(new byte[][]{mac});
            SBUtils.releaseArray(new byte[][]{magicTag});
        }
    }

    /**
     * Checks the 8-byte header at offset and reports blob type and algorithm id; returns 0 or an
     * error code, with algID left 0 on any error.
     */
    public static final int parsePublicKeyStruc(byte[] keyBlob, int offset, int[] keyType, int[] algID)
    {
        keyType[0] = 0;
        algID[0] = 0;
        int result = 0;
        int value = keyBlob[offset] & 255;
        // Rejects any type other than 1 or 6..8 before keyType is set, so keyType[0] stays 0 in
        // that case.
        if ((value != MS_SIMPLEKEYBLOB) && ((value < MS_PUBLICKEYBLOB) || (value > MS_PLAINTEXTKEYBLOB)))
            return SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE;
        // Set before the version check, so a caller still learns the type when the version or
        // reserved bytes are wrong.
        keyType[0] = value;
        if ((keyBlob[offset + 1] & 255) != MS_VERSION)
            result = SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION;
        else if (((keyBlob[offset + 2] & 255) | ((keyBlob[offset + 3] & 255) << 24)) != 0)
            result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
        else
            algID[0] = ((keyBlob[offset + 4] & 255) | ((keyBlob[offset + 5] & 255) << 8) | ((keyBlob[offset + 6] & 255) << 16) | ((keyBlob[offset + 7] & 255) << 24));
        return result;
    }

    /**
     * Reads the 12-byte RSA header at offset: magic, bit length and public exponent, each a 32-bit
     * little-endian word; returns 0 or INVALID_FORMAT.
     */
    public static final int parseRSAPUBKEY(byte[] pbk, int offset, int blobType, int[] bitLen, int[] pubExp)
    {
        bitLen[0] = 0;
        pubExp[0] = 0;
        int result = 0;
        // The magic must agree with blobType: the public magic only with type 6 and the private
        // magic only with type 7.
        int magic = ((pbk[offset] & 255) | ((pbk[offset + 1] & 255) << 8) | ((pbk[offset + 2] & 255) << 16) | ((pbk[offset + 3] & 255) << 24));
        /* "RSA1" for public, "RSA2" for private key blobs */
        if ((!((magic == 0x31415352) && (blobType == MS_PUBLICKEYBLOB)))
            && (!((magic == 0x32415352) && (blobType == MS_PRIVATEKEYBLOB))))
            result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
        else
        {
            // Both outputs stay 0 when the magic does not match.
            bitLen[0] = (pbk[offset + 4] & 255) | ((pbk[offset + 5] & 255) << 8) | ((pbk[offset + 6] & 255) << 16) | ((pbk[offset + 7] & 255) << 24);
            pubExp[0] = (pbk[offset + 8] & 255) | ((pbk[offset + 9] & 255) << 8) | ((pbk[offset + 10] & 255) << 16) | ((pbk[offset + 11] & 255) << 24);
        }
        return result;
    }

    /**
     * Wraps a 32-byte GOST private key under writeKek and a random UKM, encodes the result as an
     * ASN.1 structure, and writes it at offset only if it encodes to exactly 98 bytes; returns the
     * byte count or 0.
     */
    public static final int writeCPGOSTPrivateKey(final byte[] gostBlob, byte[][] blob, int offset, final TElAlgorithmIdentifier algorithm)
    {
        int result = 0;
        byte[] ukm = new byte[0];
        byte[] mac = new byte[0];
        byte[] header = new byte[0];
        byte[] eSessionKey = new byte[0];
        byte[] ms = new byte[0];
        byte[] kek1 = new byte[0];
        byte[] keyEncrKey = new byte[0];
        byte[] encoded = new byte[0];
        TElASN1ConstrainedTag Tag;
        // Any input that is not exactly 32 bytes returns 0 without touching the output.
        if ((gostBlob == null) || (gostBlob.length != 32))
            return result;
        try
        {
            ukm = (byte[]) ArrayHelper.reuse(ukm, new byte[8], false, true);
            mac = (byte[]) ArrayHelper.reuse(mac, new byte[4], false, true);
            header = (byte[]) ArrayHelper.reuse(header, new byte[4], false, true);
            eSessionKey = (byte[]) ArrayHelper.reuse(eSessionKey, new byte[32], false, true);
            kek1 = (byte[]) ArrayHelper.reuse(kek1, new byte[32], false, true);
            keyEncrKey = (byte[]) ArrayHelper.reuse(keyEncrKey, new byte[32], false, true);
            ms = (byte[]) ArrayHelper.reuse(ms, new byte[32], false, true);
            // A fresh random 8-byte UKM each time means wrapping the same key twice gives
            // different output.
            SBRandom.sbRndGenerate(ukm, 8);
            SBBufferUtils.sbMove(gostBlob, 0, eSessionKey, 0, 32);
            // The shared static key is copied into a local buffer, and only the copy is passed to
            // the wrap call.
            SBBufferUtils.sbMove(writeKek, 0, kek1, 0, 32);
            byte[][] tempMs = new byte[1][];
            tempMs[0] = ms;
            int[] msInt = new int[1];
            msInt[0] = 32;
            byte[][] tempMac = new byte[1][];
            tempMac[0] = mac;
            int[] macInt = new int[1];
            macInt[0] = 4;

            // The wrap yields a 32-byte wrapped key in ms and a 4-byte MAC; a false result makes
            // the method return 0.
            boolean boolResult = SBGOST2814789.keyWrapCryptoPro(ukm, eSessionKey, kek1, tempMs, msInt, tempMac, macInt);
            ms = tempMs[0];
            mac = tempMac[0];
            if (!boolResult)
                result = 0;
            else
            {
                // Four zero bytes stored as the final OCTET STRING of the outer sequence.
                header[0] = 0;
                header[1] = 0;
                header[2] = 0;
                header[3] = 0;
                int bLen;
                // Builds SEQUENCE { SEQUENCE { OCTET STRING ukm, SEQUENCE { OCTET STRING ms, OCTET
                // STRING mac }, [0] { BIT STRING, [0] algorithm parameters } }, OCTET STRING
                // header }.
                Tag = TElASN1ConstrainedTag.createInstance();
                Tag.setTagId((byte) 48);
                try
                {
                    Tag.addField(true);
                    Tag.addField(false);
                    TElASN1ConstrainedTag keyTransport = (TElASN1ConstrainedTag) Tag.getField(0);
                    keyTransport.setTagId((byte) 48);
                    keyTransport.addField(false);
                    keyTransport.addField(true);
                    keyTransport.addField(true);
                    ((TElASN1SimpleTag) keyTransport.getField(0)).setTagId((byte) 4);
                    ((TElASN1SimpleTag) keyTransport.getField(0)).setContent(ukm);
                    TElASN1ConstrainedTag encryptedKey = (TElASN1ConstrainedTag) keyTransport.getField(1);
                    encryptedKey.setTagId((byte) 48);
                    encryptedKey.addField(false);
                    encryptedKey.getField(0).setTagId((byte) 4);
                    ((TElASN1SimpleTag) encryptedKey.getField(0)).setContent(ms);
                    encryptedKey.addField(false);
                    encryptedKey.getField(1).setTagId((byte) 4);
                    ((TElASN1SimpleTag) encryptedKey.getField(1)).setContent(mac);
                    TElASN1ConstrainedTag keyParams = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(2);
                    keyParams.setTagId((byte) 0xA0);
                    keyParams.addField(false);
                    keyParams.getField(0).setTagId((byte) 3);
                    ((TElASN1SimpleTag) keyParams.getField(0)).setContent(SBUtils.bytesOfString(""));
                    keyParams.addField(true);
                    // The algorithm identifier is saved into the tag and then retagged as [0];
                    // when its second element holds three fields the third is removed.
                    algorithm.saveToTag((TElASN1ConstrainedTag) keyParams.getField(1));
                    keyParams.getField(1).setTagId((byte) 0xA0);
                    if ((((TElASN1ConstrainedTag) keyParams.getField(1)).getCount() >= 2)
                            && (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) keyParams.getField(1)).getField(1)).getCount() == 3))
                        ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) keyParams.getField(1)).getField(1)).removeField(2);
                    ((TElASN1SimpleTag)(Tag.getField(1))).setTagId((byte) 4);
                    ((TElASN1SimpleTag)(Tag.getField(1))).setContent(header);

                    /* the first call only reports the required size */
                    byte[][] tag = new byte[1][];
                    tag[0] = encoded;
                    int[] tagLen = new int[1];
                    tagLen[0] = 0;
                    Tag.saveToBuffer(tag, tagLen);
                    encoded = tag[0];
                    bLen = tagLen[0];
                    // Allocates exactly the size the first call reported; the second call fills it
                    // and bLen receives the written length.
                    encoded = (byte[]) ArrayHelper.reuse(encoded, new byte[bLen], false, true);
                    tag = new byte[1][];
                    tag[0] = encoded;
                    tagLen = new int[1];
                    tagLen[0] = bLen;
                    Tag.saveToBuffer(tag, tagLen);
                    encoded = tag[0];
                    bLen = tagLen[0];

                    // Resizes the buffer to the length actually written.
                    encoded = (byte[]) ArrayHelper.reuse(encoded, new byte[bLen], false, true);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{Tag});
                }
                // Only 98 bytes is accepted, which together with the 16-byte header makes the 114
                // bytes that writeMSKeyBlobEx reserves.
                if (bLen == 98)
                {
                    SBBufferUtils.sbMove(encoded, 0, blob[0], offset, bLen);
                    result = bLen;
                }
                else
                    result = 0;
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{ukm});
            SBUtils.releaseArray(new byte[][]{mac});
            SBUtils.releaseArray(new byte[][]{header});
            SBUtils.releaseArray(new byte[][]{eSessionKey});
            SBUtils.releaseArray(new byte[][]{ms});
            SBUtils.releaseArray(new byte[][]{kek1});
            SBUtils.releaseArray(new byte[][]{keyEncrKey});
            SBUtils.releaseArray(new byte[][]{encoded});
        }
        return result;
    }

    /**
     * Writes a DSS2 private key structure (P, Q, G, X and the seed) at offset; returns its length or -1.
     */
    public static final int writeDSSPrivateKey(byte[] dssBlob, byte[][] blob, int offset)
    {
        byte[] p = new byte[0], q = new byte[0], g = new byte[0], y = new byte[0], x = new byte[0];
        int pLen;
        int qLen;
        int gLen;
        int yLen;
        int xLen;
        int result;
        boolean boolRes;

        try
        {
            /* the first call only reports the sizes */
            byte[][] tempP = new byte[1][];
            tempP[0] = p;
            int[] tempPLenInt = new int[1];
            byte[][] tempQ = new byte[1][];
            tempQ[0] = q;
            int[] tempQLenInt = new int[1];
            byte[][] tempG = new byte[1][];
            tempG[0] = g;
            int[] tempGLenInt = new int[1];
            byte[][] tempY = new byte[1][];
            tempY[0] = y;
            int[] tempYLenInt = new int[1];
            byte[][] tempX = new byte[1][];
            tempX[0] = x;
            int[] tempXLenInt = new int[1];
            // Called with empty arrays only to learn the five lengths; its boolean result is not
            // used here.
            SBDSA.decodePrivateKey(dssBlob, tempP, tempPLenInt, tempQ, tempQLenInt, tempG, tempGLenInt, tempY, tempYLenInt, tempX, tempXLenInt);
            p = tempP[0];
            pLen = tempPLenInt[0];
            q = tempQ[0];
            qLen = tempQLenInt[0];
            g = tempG[0];
            gLen = tempGLenInt[0];
            y = tempY[0];
            yLen = tempYLenInt[0];
            x = tempX[0];
            xLen = tempXLenInt[0];

            // Any zero length means the key could not be decoded, and -1 is returned without
            // writing.
            if ((pLen <= 0) || (qLen <= 0) || (gLen <= 0) || (xLen <= 0) || (yLen <= 0))
            {
                result = -1;
            }
            else
            {
                p = (byte[]) ArrayHelper.reuse(p, new byte[pLen], false, true);
                q = (byte[]) ArrayHelper.reuse(q, new byte[qLen], false, true);
                g = (byte[]) ArrayHelper.reuse(g, new byte[gLen], false, true);
                y = (byte[]) ArrayHelper.reuse(y, new byte[yLen], false, true);
                x = (byte[]) ArrayHelper.reuse(x, new byte[xLen], false, true);

                tempP = new byte[1][];
                tempP[0] = p;
                tempPLenInt = new int[]{pLen};
                tempQ = new byte[1][];
                tempQ[0] = q;
                tempQLenInt = new int[]{qLen};
                tempG = new byte[1][];
                tempG[0] = g;
                tempGLenInt = new int[]{gLen};
                tempY = new byte[1][];
                tempY[0] = y;
                tempYLenInt = new int[]{yLen};
                tempX = new byte[1][];
                tempX[0] = x;
                tempXLenInt = new int[]{xLen};
                // The second call fills the sized arrays; Y is decoded but never written, because
                // dss2PrivateKey recomputes it when parsing.
                boolRes = SBDSA.decodePrivateKey(dssBlob, tempP, tempPLenInt, tempQ, tempQLenInt, tempG, tempGLenInt, tempY, tempYLenInt, tempX, tempXLenInt);
                p = tempP[0];
                pLen = tempPLenInt[0];
                q = tempQ[0];
                qLen = tempQLenInt[0];
                g = tempG[0];
                gLen = tempGLenInt[0];
                y = tempY[0];
                x = tempX[0];
                xLen = tempXLenInt[0];
                if (!boolRes)
                {
                    result = -1;
                }
                else
                {
                    p = (byte[]) ArrayHelper.reuse(p, new byte[pLen], false, true);
                    q = (byte[]) ArrayHelper.reuse(q, new byte[qLen], false, true);
                    g = (byte[]) ArrayHelper.reuse(g, new byte[gLen], false, true);
                    x = (byte[]) ArrayHelper.reuse(x, new byte[xLen], false, true);

                    // Strips leading zero bytes: P fully, Q and X not below 20 bytes, G not below
                    // the trimmed P; a 129-byte P starting with zero becomes 128 bytes and keySize
                    // 1024.
                    while ((p[0] & 255) == 0)
                        p = SBBufferUtils.cloneArray(p, 1, p.length);
                    while (((q[0] & 255) == 0) && (q.length > 20))
                        q = SBBufferUtils.cloneArray(q, 1, q.length);
                    while (((g[0] & 255) == 0) && (g.length > p.length))
                        g = SBBufferUtils.cloneArray(g, 1, g.length);
                    while (((x[0] & 255) == 0) && (x.length > 20))
                        x = SBBufferUtils.cloneArray(x, 1, x.length);
                    int ip = p.length;
                    int iq = q.length;
                    int ig = g.length;
                    int ix = x.length;
                    // The bit length written into the header comes from the trimmed P.
                    int keySize = ip << 3;

                    int pos = offset;
                    blob[0][pos++] = (byte)('D');
                    blob[0][pos++] = (byte)('S');
                    blob[0][pos++] = (byte)('S');
                    blob[0][pos++] = (byte)('2');
                    blob[0][pos++] = (byte)(keySize & 0xFF);
                    blob[0][pos++] = (byte)((keySize >>> 8) & 0xFF);
                    blob[0][pos++] = (byte)((keySize >>> 16) & 0xFF);
                    blob[0][pos++] = (byte)((keySize >>> 24) & 0xFF);

                    int digitBase;
                    // Each do-while writes the number least significant byte first, the reverse of
                    // the big-endian array; an empty number skips its loop.
                    int digitCount = ip - 1;

                    /* values are written little-endian */
                    if (digitCount >= 0)
                    {
                        digitBase = -1;
                        do
                        {
                            digitBase++;
                            blob[0][pos + digitBase] = (byte)(p[ip - digitBase - 1] & 255);
                        } while (digitCount > digitBase);
                    }
                    pos += ip;

                    digitCount = iq - 1;
                    if (digitCount >= 0)
                    {
                        digitBase = -1;
                        do
                        {
                            digitBase++;
                            blob[0][pos + digitBase] = (byte)(q[iq - digitBase - 1] & 255);
                        } while (digitCount > digitBase);
                    }
                    pos += iq;

                    digitCount = ig - 1;
                    if (digitCount >= 0)
                    {
                        digitBase = -1;
                        do
                        {
                            digitBase++;
                            blob[0][pos + digitBase] = (byte)(g[ig - digitBase - 1] & 255);
                        } while (digitCount > digitBase);
                    }
                    pos += ig;

                    digitCount = ix - 1;
                    if (digitCount >= 0)
                    {
                        digitBase = -1;
                        do
                        {
                            digitBase++;
                            blob[0][pos + digitBase] = (byte)(x[ix - digitBase - 1] & 255);
                        } while (digitCount > digitBase);
                    }
                    pos += ix;

                    /* pad X to 20 bytes */
                    digitCount = 19 - ix;
                    if (digitCount >= 0)
                    {
                        digitBase = -1;
                        do
                        {
                            digitBase++;
                            blob[0][pos + digitBase] = (byte)(0);
                        } while (digitCount > digitBase);
                    }
                    pos += (20 - ix);

                    /* seed: counter 0xFFFFFFFF followed by 20 random bytes */
                    digitBase = -1;
                    do
                    {
                        digitBase++;
                        blob[0][pos + digitBase] = (byte)(-1);
                    } while (digitBase < 3);
                    pos += 4;

                    digitBase = -1;
                    do
                    {
                        digitBase++;
                        // Each of the 20 seed bytes is a separate random value in 0..255.
                        blob[0][pos + digitBase] = (byte)(SBRandom.sbRndGenerate(256) & 255);
                    } while (digitBase < 19);
                    pos += 20;

                    // Length of the body from offset; a 1024-bit key with 20-byte Q and X gives
                    // 8+128+20+128+20+24 = 328.
                    result = pos - offset;
                }
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{p});
            SBUtils.releaseArray(new byte[][]{q});
            SBUtils.releaseArray(new byte[][]{g});
            SBUtils.releaseArray(new byte[][]{y});
            SBUtils.releaseArray(new byte[][]{x});
        }
        return result;
    }

    /**
     * Writes a Microsoft DSS public key blob from P, Q, G and Y.
     */
    public static final boolean writeMSDSSPublicKeyBlob(byte[] p, byte[] q, byte[] g, byte[] y, byte[][] blob, int offset, int[] blob_len)
    {
        // Needs a capacity of at least 1024 bytes whatever the key size; a smaller capacity gets
        // 1024 back with false.
        if (blob_len[0] < 1024)
        {
            blob_len[0] = 1024;
            return false;
        }
        int pLen = (p != null) ? p.length : 0;
        int qLen = (q != null) ? q.length : 0;
        int gLen = (g != null) ? g.length : 0;
        int yLen = (y != null) ? y.length : 0;

        byte[] out = blob[0];
        // Header: type 6, version, zero reserved bytes, then algorithm bytes 00 22 00 00, which
        // parsePublicKeyStruc reads as 0x2200.
        out[offset] = MS_PUBLICKEYBLOB;
        out[offset + 1] = MS_VERSION;
        out[offset + 2] = 0;
        out[offset + 3] = 0;
        out[offset + 4] = 0;
        out[offset + 5] = (byte) 0x22;
        out[offset + 6] = 0;
        out[offset + 7] = 0;
        out[offset + 8] = (byte)('D');
        out[offset + 9] = (byte)('S');
        out[offset + 10] = (byte)('S');
        out[offset + 11] = (byte)('1');

        int start;
        // Skips leading zero bytes of P; the remaining size fixes the bit length and the slot
        // width for P, G and Y.
        for (start = 0; start < pLen && (p[start] & 255) == 0; start++) {}
        int size = pLen - start;
        int bitLen = size << 3;
        out = blob[0];
        out[offset + 12] = (byte)(bitLen & 0xFF);
        out[offset + 13] = (byte)((bitLen >>> 8) & 0xFF);
        out[offset + 14] = (byte)((bitLen >>> 16) & 0xFF);
        out[offset + 15] = (byte)((bitLen >>> 24) & 0xFF);
        int pos = offset + 16;
        // Zero-fills the P, Q, G and Y slots first, so a Q, G or Y shorter than its slot keeps
        // zero high bytes.
        SBBufferUtils.fillChar(out, size * 3 + 20, (byte) 0, pos);

        int i;
        for (i = 0; i < size; i++)
            blob[0][pos + i] = (byte)(p[pLen - i - 1] & 255);
        pos += size;

        // Q gets a 20-byte slot; at most its 20 low bytes are copied, least significant first.
        int count = (int) SBUtils.min(19L, qLen - 1);
        for (i = 0; i <= count; i++)
            blob[0][pos + i] = (byte)(q[qLen - i - 1] & 255);
        pos += 20;

        long sizeValue = size & 0xffffffffL;
        // G and Y each get a slot of size bytes and copy at most that many low bytes.
        count = (int) (SBUtils.min(sizeValue, gLen) - 1L);
        for (i = 0; i <= count; i++)
            blob[0][pos + i] = (byte)(g[gLen - i - 1] & 255);
        pos += size;

        count = (int) (SBUtils.min(sizeValue, yLen) - 1L);
        for (i = 0; i <= count; i++)
            blob[0][pos + i] = (byte)(y[yLen - i - 1] & 255);
        pos += size;

        /* seed: counter 0xFFFFFFFF followed by 20 zero bytes */
        out = blob[0];
        out[pos] = -1;
        out[pos + 1] = -1;
        out[pos + 2] = -1;
        out[pos + 3] = -1;
        SBBufferUtils.fillChar(out, 20, (byte) 0, pos + 4);
        // Total from offset is 16+3*size+44; for a 128-byte P that is 444.
        blob_len[0] = pos + 24 - offset;
        return true;
    }

    /**
     * Constructs a Microsoft private key blob from an RSA or DSS key
     */
    public static final boolean writeMSKeyBlob(byte[] keyBlob, byte[][] blob, int[] blob_len, byte blobType) {
        int blobSize = 0;
        // Masking a byte with 255 and casting back leaves it unchanged.
        blobType = (byte)(blobType & 255);

        try {
            // estimateBlobSize throws when the key data has the wrong shape; the handler decides
            // whether to rethrow, otherwise blob_len becomes 0 and false is returned.
            blobSize = estimateBlobSize(keyBlob, blobType);
        } catch (Exception E) {
            if (SBBaseClasses.defaultExceptionHandler(E, ""))
                throw E;
            blob_len[0] = 0;
            return false;
        }

        // Too small a capacity gets the estimate back with false before anything is written.
        if (blob_len[0] < blobSize) {
            blob_len[0] = blobSize;
            return false;
        }

        // Type 7 (private) with the version; the two reserved bytes stay zero.
        blob[0][0] = MS_PRIVATEKEYBLOB;
        blob[0][1] = MS_VERSION;
        blob[0][2] = 0;
        blob[0][3] = 0;

        int algID = 0;
        switch (blobType) {
            case SB_KEY_BLOB_RSA:
                algID = 0xA40000; // CALG_RSA_KEYX << 8
                break;
            case SB_KEY_BLOB_DSS:
                algID = 0x220000; // CALG_DSS_SIGN << 8
                break;
            default:
                break;
        }

        blob[0][4] = 0;
        // Only byte 5 is nonzero (0xA4 or 0x22), so the stored little-endian id reads as 0xA400 or
        // 0x2200, the values parseMSKeyBlob dispatches on.
        blob[0][5] = (byte)((algID >>> 16) & 0xFF);
        blob[0][6] = 0;
        blob[0][7] = 0;

        int blobLength = -1;
        byte[][] tempBlob = new byte[1][];
        tempBlob[0] = blob[0];
        switch (algID) {
            case 0xA40000:
                // The body is written straight after the 8-byte header; -1 from either writer
                // means the key data was rejected.
                blobLength = writeRSAPrivateKey(keyBlob, tempBlob, 8);
                blob[0] = tempBlob[0];
                break;
            case 0x220000:
                blobLength = writeDSSPrivateKey(keyBlob, tempBlob, 8);
                blob[0] = tempBlob[0];
                break;
            default:
                break;
        }

        // An unknown blobType leaves blobLength at -1 and returns false, although the header bytes
        // have already been written.
        if (blobLength != -1) {
            blob_len[0] = blobLength + 8;
            return true;
        } else
            return false;
    }

    /**
     * Composes a Microsoft-compliant key blob for the given algorithm
     */
    public static final boolean writeMSKeyBlobEx(final byte[] keyCIBlob, byte[][] blob, int[] blob_len, final TElAlgorithmIdentifier algorithm)
    {
        byte[] msBlob = new byte[0];
        boolean result;
        try
        {
            msBlob = new byte[0];
            // The choice depends only on the runtime class of the algorithm identifier; RSA and
            // DSA delegate to writeMSKeyBlob.
            if (algorithm instanceof TElRSAAlgorithmIdentifier)
            {
                byte[][] tempBlob = new byte[1][];
                tempBlob[0] = blob[0];
                int[] tempBlobLen = new int[1];
                tempBlobLen[0] = blob_len[0];
                result = writeMSKeyBlob(keyCIBlob, tempBlob, tempBlobLen, SB_KEY_BLOB_RSA);
                blob[0] = tempBlob[0];
                blob_len[0] = tempBlobLen[0];
            }
            else if (algorithm instanceof TElDSAAlgorithmIdentifier)
            {
                byte[][] tempBlob = new byte[1][];
                tempBlob[0] = blob[0];
                int[] tempBlobLen = new int[1];
                tempBlobLen[0] = blob_len[0];
                result = writeMSKeyBlob(keyCIBlob, tempBlob, tempBlobLen, SB_KEY_BLOB_DSS);
                blob[0] = tempBlob[0];
                blob_len[0] = tempBlobLen[0];
            }
            else
            {
                if (algorithm instanceof TElGOST3410AlgorithmIdentifier)
                {
                    // 114 bytes: the 16-byte header written here plus the 98-byte body from
                    // writeCPGOSTPrivateKey.
                    int expectedLength = 64;
                    expectedLength += 16 + 34;
                    if (blob_len[0] < expectedLength)
                    {
                        blob_len[0] = expectedLength;
                        result = false;
                        return result;
                    }
                    else
                    {
                        // The blob is built in a private buffer and copied to the caller only when
                        // the body was written, so a failure leaves the caller's buffer unchanged.
                        msBlob = (byte[]) ArrayHelper.reuse(msBlob, new byte[expectedLength], false, true);

                        msBlob[0] = MS_PRIVATEKEYBLOB;
                        msBlob[1] = MS_VERSION;
                        msBlob[2] = 0;
                        msBlob[3] = 0;

                        int algID = 0;
                        // An OID matching neither constant leaves algID 0, and the header then
                        // carries a zero algorithm id.
                        if (SBBufferUtils.compareContent(algorithm.getAlgorithmOID(), SBConstants.SB_OID_GOST_R3410_1994))
                            algID = 0x1E2E0000;
                        else if (SBBufferUtils.compareContent(algorithm.getAlgorithmOID(), SBConstants.SB_OID_GOST_R3410_2001))
                            algID = 0x232E0000;
                        // The top two bytes go into header bytes 4 and 5, so 0x1E2E0000 is stored
                        // as 1E 2E and read back as 0x2E1E by parseMSKeyBlob.
                        msBlob[4] = (byte)((algID >>> 24) & 0xFF);
                        msBlob[5] = (byte)((algID >>> 16) & 0xFF);
                        msBlob[6] = msBlob[7] = 0;
                        msBlob[8] = (byte)(ShortString.fromString("").byteAt(0) & 0xFF);
                        msBlob[9] = (byte)(ShortString.fromString("").byteAt(1) & 0xFF);
                        msBlob[10] = (byte)(ShortString.fromString("").byteAt(2) & 0xFF);
                        msBlob[11] = (byte)(ShortString.fromString("").byteAt(3) & 0xFF);
                        // Byte 12 holds the same 32 as MS_CP_VERSION, the version byte that
                        // parseMSKeyBlob checks at that position.
                        msBlob[12] = 32;
                        msBlob[13] = 0;
                        msBlob[14] = 0;
                        msBlob[15] = 0;
                        byte[][] tempMsBlob = new byte[1][];
                        tempMsBlob[0] = msBlob;
                        int bLen;
                        // The body goes at offset 16, after the header and the 8 fixed bytes.
                        bLen = writeCPGOSTPrivateKey(keyCIBlob, tempMsBlob, 16, algorithm);
                        msBlob = tempMsBlob[0];
                        if (bLen > 0)
                        {
                            blob_len[0] = bLen + 16;
                            SBBufferUtils.sbMove(msBlob, 0, blob[0], 0, blob_len[0]);
                            return true;
                        }
                        else
                        {
                            blob_len[0] = 0;
                            return false;
                        }
                    }
                }
                else
                {
                    // Any other algorithm identifier gets blob_len 0 and false.
                    blob_len[0] = 0;
                    result = false;
                }
                return result;
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{msBlob});
        }
        return result;
    }

    /**
     * Writes a public key blob at offset from an encoded RSA public key held in
     * buf[start..start+len); only the RSA format is handled, and any other format gets blob_len 0
     * and false.
     */
    public static final boolean writeMSPublicKeyBlob(final byte[] buf, int start, int len, byte[][] blob, int offset, int[] blob_len, byte format)
    {
        int blobFormat = format & 255;
        boolean result = false;
        byte[] modulus = new byte[0], exponent = new byte[0];
        byte[] q = SBUtils.emptyArray();

        if (blobFormat == SB_KEY_BLOB_RSA)
        {
            // The required capacity is twice the encoded length plus 1024; len 140 asks for 1304
            // bytes.
            int msBlobLen = (len << 1) + 1024;
            if (blob_len[0] < msBlobLen)
            {
                blob_len[0] = msBlobLen;
                return result;
            }
            blob[0][offset] = MS_PUBLICKEYBLOB;
            blob[0][offset + 1] = MS_VERSION;
            blob[0][offset + 2] = 0;
            blob[0][offset + 3] = 0;

            int algID = 0;
            switch (blobFormat)
            {
                case SB_KEY_BLOB_RSA:
                    algID = 0xA40000; // CALG_RSA_KEYX << 8
                    break;
                case SB_KEY_BLOB_DSS:
                    algID = 0x220000; // CALG_DSS_SIGN << 8
                    break;
            }
            blob[0][offset + 4] = 0;
            blob[0][offset + 5] = (byte)((algID >>> 16) & 0xFF);
            blob[0][offset + 6] = 0;
            blob[0][offset + 7] = 0;
            int pi = offset + 8;

            if (algID == 0xA40000)
            {
                /* the first call only reports the sizes */
                byte[] timps = SBBufferUtils.cloneArray(buf, start, len);
                byte[][] tempModulus = new byte[1][];
                tempModulus[0] = modulus;
                int[] tempModulusInt = new int[1];
                byte[][] tempExponent = new byte[1][];
                tempExponent[0] = exponent;
                int[] tempExponentInt = new int[1];
                byte[][] tempQ = new byte[1][];
                tempQ[0] = q;
                SBRSA.decodePublicKey(timps, tempModulus, tempModulusInt, tempExponent, tempExponentInt, tempQ, true);
                modulus = tempModulus[0];
                int modulusLength = tempModulusInt[0];
                exponent = tempExponent[0];
                int exponentLength = tempExponentInt[0];
                q = tempQ[0];
                modulus = (byte[]) ArrayHelper.reuse(modulus, new byte[modulusLength], false, true);
                exponent = (byte[]) ArrayHelper.reuse(exponent, new byte[exponentLength], false, true);
                timps = SBBufferUtils.cloneArray(buf, start, len);
                tempModulus = new byte[1][];
                tempModulus[0] = modulus;
                tempModulusInt = new int[]{modulusLength};
                tempExponent = new byte[1][];
                tempExponent[0] = exponent;
                tempExponentInt = new int[]{exponentLength};
                tempQ = new byte[1][];
                tempQ[0] = q;
                boolean boolRes = SBRSA.decodePublicKey(timps, tempModulus, tempModulusInt, tempExponent, tempExponentInt, tempQ, true);
                modulus = tempModulus[0];
                modulusLength = tempModulusInt[0];
                exponent = tempExponent[0];
                exponentLength = tempExponentInt[0];
                if (boolRes)
                {
                    // Leading zero bytes of the modulus are dropped, so a 129-byte DER modulus
                    // gives keySize 128 and a bit length of 1024.
                    modulus = SBBufferUtils.trimLeadingZeros((byte[]) ArrayHelper.reuse(modulus, new byte[modulusLength], false, true));
                    int keySize = (modulus != null) ? modulus.length : 0;

                    int i;
                    int shift = 0;
                    int expVal = 0;
                    // Builds the exponent from its big-endian bytes, last byte lowest; 01 00 01
                    // gives 65537.
                    for (i = exponentLength - 1; i >= 0; i--)
                    {
                        expVal |= (exponent[i] & 255) << shift;
                        shift += 8;
                    }

                    byte[][] tmpBuf1 = new byte[1][];
                    tmpBuf1[0] = blob[0];
                    int[] tmpBuf1Len = new int[1];
                    // 12 is exactly the capacity writeRSAPUBKEY needs, and it writes its header
                    // right after the 8-byte blob header.
                    tmpBuf1Len[0] = 12;
                    writeRSAPUBKEY(MS_PUBLICKEYBLOB, keySize << 3, expVal, tmpBuf1, pi, tmpBuf1Len);
                    blob[0] = tmpBuf1[0];
                    pi += tmpBuf1Len[0];

                    // The modulus follows the RSA header, least significant byte first.
                    for (i = 0; i < keySize; i++)
                        blob[0][pi + i] = (byte)(modulus[keySize - i - 1] & 255);

                    // Total from offset is 8+12+keySize, so 148 for a 1024-bit modulus.
                    blob_len[0] = pi + keySize - offset;
                    return true;
                }
            }
        }
        else
            blob_len[0] = 0;
        return result;
    }

    /**
     * Writes the 12-byte RSA header (magic, bit length, exponent, each little-endian) at offset;
     * returns 0, INVALID_FORMAT or BUFFER_TOO_SMALL.
     */
    public static final int writeRSAPUBKEY(int blobType, int bitLen, int exponent, byte[][] pbk, int offset, int[] pbk_len)
    {
        int result = 0;
        if (pbk_len[0] >= 12)
        {
            int magic;
            switch (blobType)
            {
                case MS_PUBLICKEYBLOB:
                    magic = 0x31415352; // "RSA1"
                    break;
                case MS_PRIVATEKEYBLOB:
                    magic = 0x32415352; // "RSA2"
                    break;
                default:
                    // An unknown blob type returns INVALID_FORMAT before anything is written and
                    // without changing pbk_len.
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
            }
            // The first three bytes are fixed letters and the fourth is the top byte of the magic,
            // which tells public from private.
            pbk[0][offset + 0] = (byte)('R');
            pbk[0][offset + 1] = (byte)('S');
            pbk[0][offset + 2] = (byte)('A');
            pbk[0][offset + 3] = (byte)((magic >>> 24) & 0xFF);
            pbk[0][offset + 4] = (byte)(bitLen & 0xFF);
            pbk[0][offset + 5] = (byte)((bitLen >>> 8) & 0xFF);
            pbk[0][offset + 6] = (byte)((bitLen >>> 16) & 0xFF);
            pbk[0][offset + 7] = (byte)((bitLen >>> 24) & 0xFF);
            pbk[0][offset + 8] = (byte)(exponent & 0xFF);
            pbk[0][offset + 9] = (byte)((exponent >>> 8) & 0xFF);
            pbk[0][offset + 10] = (byte)((exponent >>> 16) & 0xFF);
            pbk[0][offset + 11] = (byte)((exponent >>> 24) & 0xFF);
            // The needed size is reported as 12 both on success and when the buffer is too small.
            pbk_len[0] = 12;
        }
        else
        {
            pbk_len[0] = 12;
            result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
        }
        return result;
    }

    /**
     * Writes an RSA2 private key structure from an ASN.1 RSA private key at offset; returns its length or -1.
     */
    public static final int writeRSAPrivateKey(byte[] rsaBlob, byte[][] blob, int offset)
    {
        byte[] modulus = SBUtils.emptyArray();
        byte[] tmp = SBUtils.emptyArray();
        byte[] buf = SBUtils.emptyArray();
        try
        {
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Returns -1 unless the data is one constructed element holding at least 9 fields;
                // estimateBlobSize requires exactly 9.
                if (!tag.loadFromBuffer(rsaBlob) || tag.getCount() != 1 || !tag.getField(0).getIsConstrained()
                        || ((TElASN1ConstrainedTag) tag.getField(0)).getCount() < 9)
                    return -1;
                TElASN1ConstrainedTag key = (TElASN1ConstrainedTag) tag.getField(0);
                int i;
                // Each of the first nine fields must be primitive, since each is read below as
                // simple content.
                for (i = 0; i <= 8; i++)
                    if (key.getField(i).getIsConstrained())
                        return -1;

                // Field 1 is the modulus; its leading zero bytes are skipped, so a 129-byte value
                // with a sign byte yields 128 bytes and a bit length of 1024.
                modulus = ((TElASN1SimpleTag) key.getField(1)).getContent();
                for (i = 0; ((modulus != null) ? modulus.length : 0) - 1 >= i && (modulus[i] & 255) == 0; i++) {}
                modulus = SBBufferUtils.cloneArray(modulus, i, ((modulus != null) ? modulus.length : 0) - i);
                int modulusLen = (modulus != null) ? modulus.length : 0;
                int bitLen = modulusLen << 3;
                byte[] out = blob[0];
                out[offset] = (byte)('R');
                out[offset + 1] = (byte)('S');
                out[offset + 2] = (byte)('A');
                out[offset + 3] = (byte)('2');
                out[offset + 4] = (byte)(bitLen & 0xFF);
                out[offset + 5] = (byte)((bitLen >>> 8) & 0xFF);
                out[offset + 6] = (byte)((bitLen >>> 16) & 0xFF);
                out[offset + 7] = (byte)((bitLen >>> 24) & 0xFF);

                tmp = ((TElASN1SimpleTag) key.getField(2)).getContent();
                // The public exponent field must fit in 4 bytes; a longer value returns -1.
                if (tmp != null && tmp.length > 4)
                    return -1;
                // A shorter exponent is right-aligned in 4 zero bytes: 01 00 01 becomes 00 01 00
                // 01 and is then written reversed as 01 00 01 00.
                if (tmp == null || tmp.length < 4)
                {
                    /* pad the public exponent to four bytes */
                    buf = (byte[]) ArrayHelper.reuse(buf, new byte[4], false, true);
                    ArrayHelper.fill(buf, 4, (byte) 0);
                    SBBufferUtils.sbMove(tmp, 0, buf, 4 - ((tmp != null) ? tmp.length : 0), (tmp != null) ? tmp.length : 0);
                    tmp = (byte[]) ArrayHelper.reuse(tmp, new byte[4], false, true);
                    SBBufferUtils.sbMove(buf, 0, tmp, 0, 4);
                }
                out = blob[0];
                out[offset + 8] = (byte)(tmp[3] & 255);
                out[offset + 9] = (byte)(tmp[2] & 255);
                out[offset + 10] = (byte)(tmp[1] & 255);
                out[offset + 11] = (byte)(tmp[0] & 255);

                int pos = offset + 12;
                for (i = 0; i < modulusLen; i++)
                    blob[0][pos + i] = (byte)(modulus[modulusLen - i - 1] & 255);
                pos += modulusLen;

                /* prime1, prime2, exponent1, exponent2 and coefficient, each padded to half the modulus length */
                int halfLen = bitLen >>> 4;
                for (int fieldIndex = 4; fieldIndex <= 8; fieldIndex++)
                {
                    tmp = ((TElASN1SimpleTag) key.getField(fieldIndex)).getContent();
                    int tmpLen = (tmp != null) ? tmp.length : 0;
                    for (i = 0; tmpLen > i && (tmp[i] & 255) == 0; i++) {}
                    tmp = SBBufferUtils.cloneArray(tmp, i, tmpLen);
                    tmpLen = (tmp != null) ? tmp.length : 0;
                    // Values shorter than halfLen after trimming are zero-padded at the high end
                    // so each occupies a full half-length slot.
                    if (tmpLen < halfLen)
                    {
                        buf = (byte[]) ArrayHelper.reuse(buf, new byte[halfLen], false, true);
                        SBBufferUtils.zeroBytes(buf);
                        SBBufferUtils.sbMove(tmp, 0, buf, halfLen - tmpLen, tmpLen);
                        tmp = (byte[]) ArrayHelper.reuse(tmp, new byte[halfLen], false, true);
                        SBBufferUtils.sbMove(buf, 0, tmp, 0, halfLen);
                        tmpLen = (tmp != null) ? tmp.length : 0;
                    }
                    for (i = 0; i < tmpLen; i++)
                        blob[0][pos + i] = (byte)(tmp[tmpLen - i - 1] & 255);
                    pos += tmpLen;
                }

                /* private exponent, padded to the modulus length */
                int fullLen = bitLen >>> 3;
                tmp = ((TElASN1SimpleTag) key.getField(3)).getContent();
                int tmpLen = (tmp != null) ? tmp.length : 0;
                for (i = 0; tmpLen > i && (tmp[i] & 255) == 0; i++) {}
                tmp = SBBufferUtils.cloneArray(tmp, i, tmpLen);
                tmpLen = (tmp != null) ? tmp.length : 0;
                if (tmpLen < fullLen)
                {
                    buf = (byte[]) ArrayHelper.reuse(buf, new byte[fullLen], false, true);
                    SBBufferUtils.zeroBytes(buf);
                    SBBufferUtils.sbMove(tmp, 0, buf, fullLen - tmpLen, tmpLen);
                    tmp = (byte[]) ArrayHelper.reuse(tmp, new byte[fullLen], false, true);
                    SBBufferUtils.sbMove(buf, 0, tmp, 0, fullLen);
                    tmpLen = (tmp != null) ? tmp.length : 0;
                }
                for (i = 0; i < tmpLen; i++)
                    blob[0][pos + i] = (byte)(tmp[tmpLen - i - 1] & 255);
                pos += tmpLen;

                // Body length from offset; a 1024-bit key gives 12+128+5*64+128 = 588.
                return pos - offset;
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{tag});
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{modulus});
            SBUtils.releaseArray(new byte[][]{tmp});
            SBUtils.releaseArray(new byte[][]{buf});
        }
    }
}
