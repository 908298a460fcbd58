package obnorix.SSHCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBArgon2;
import obnorix.Base.SBMath;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TMessageDigest256;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

/**
 * Key utilities for SSH
 */
public final class SBSSHKeyStorage {

    // exported algorithms

    public static final int ALGORITHM_RSA = 0;
    public static final int ALGORITHM_DSS = 1;
    public static final int ALGORITHM_ECDSA = 2;
    public static final int ALGORITHM_EDDSA = 3;
    /**
     * 65535 marks no algorithm chosen and lies outside the 0 to 3 range of real algorithms.
     */
    public static final int ALGORITHM_NOT_SPECIFIED = 65535;
    // other constants

    public static int DefaultSSHKeyType = 2;
    /**
     * These Argon2 defaults are public and non-final, so any code may change them at run time.
     */
    public static int DefaultSSHKeyIterations = 20;
    public static int DefaultSSHMemoryCost = 8192;
    public static int DefaultSSHParallelism = 1;
    /**
     * The error codes run consecutively from 3329 to 3339.
     */
    public static final int SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY = 3329;
    public static final int SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY = 3330;
    public static final int SB_ERROR_SSH_KEYS_FILE_READ_ERROR = 3331;
    public static final int SB_ERROR_SSH_KEYS_FILE_WRITE_ERROR = 3332;
    public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM = 3333;
    public static final int SB_ERROR_SSH_KEYS_INTERNAL_ERROR = 3334;
    public static final int SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL = 3335;
    public static final int SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY = 3336;
    public static final int SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE = 3337;
    public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM = 3338;
    public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE = 3339;

    /**
     * Builds a PKCS-encoded DSA private key blob from its parts.
     */
    static public final byte[] buildPKCSDSSBlob(byte[] P, byte[] Q, byte[] G, byte[] y, byte[] x) {
        byte[] encoded = new byte[0];
        TElDSAKeyMaterial KeyMaterial = new TElDSAKeyMaterial();
        try
        {
            // first, obtain the length of blob to allocate
            int[] EncodedLen = new int[]{0};
            byte[][] blob = new byte[][]{encoded};

            // encodePrivateKey runs twice: this first call gets an empty buffer and only reports
            // the size it needs in EncodedLen.
            KeyMaterial.encodePrivateKey(P, 0, (((P) != null) ? (P.length) : 0), Q, 0, (((Q) != null) ? (Q.length) : 0), G, 0, (((G) != null) ? (G.length) : 0), y, 0, (((y) != null) ? (y.length) : 0), x, 0, (((x) != null) ? (x.length) : 0), blob, 0, EncodedLen);

            // allocate
            encoded = (byte[]) ArrayHelper.copy(blob[0], new byte[EncodedLen[0]], false, true);
            // The second call writes into a buffer sized from the length reported by the first
            // call.
            blob = new byte[][]{encoded};
            KeyMaterial.encodePrivateKey(P, 0, (((P) != null) ? (P.length) : 0), Q, 0, (((Q) != null) ? (Q.length) : 0), G, 0, (((G) != null) ? (G.length) : 0), y, 0, (((y) != null) ? (y.length) : 0), x, 0, (((x) != null) ? (x.length) : 0), blob, 0, EncodedLen);

            // generate result
            return (byte[]) ArrayHelper.copy(blob[0], new byte[EncodedLen[0]], false, true);
        } finally {
            // The key material is freed even if encoding throws.
            SBUtils.freeAndNil(new Object[]{KeyMaterial});
        }

    }

    /**
     * Builds a PKCS-encoded RSA private key blob from its parts.
     */
    static public final byte[] buildPKCSRSABlob(byte[] N, byte[] E, byte[] D, byte[] P, byte[] Q, byte[] U, boolean PIsNewer) {
        TSBInteger EncodedLen = new TSBInteger();
        byte[] pp = new byte[0];
        byte[] qq = new byte[0];
        byte[] encoded = new byte[0];

        TLInt[] p = new TLInt[1];
        SBMath.lCreate(p);
        TLInt[] q = new TLInt[1];
        SBMath.lCreate(q);
        TLInt[] t = new TLInt[1];
        SBMath.lCreate(t);
        TLInt[] u = new TLInt[1];
        SBMath.lCreate(u);
        TLInt[] r = new TLInt[1];
        SBMath.lCreate(r);
        try
        {
            SBUtils.pointerToLInt(p, P);
            SBUtils.pointerToLInt(q, Q);
            // When PIsNewer is set, U is taken as the inverse of Q mod P. If (Q * U) mod P is not
            // 1, the primes are swapped both as integers and as byte arrays, so the encoded P, Q
            // and U agree.
            if (PIsNewer) {
                // swap P and Q unless (Q * U) mod P is 1
                SBUtils.pointerToLInt(u, U);
                SBMath.lMult(q[0], u[0], r);
                SBMath.lMod(r[0], p[0], t);
                // t equals 1 only when it has a single digit and that digit is 1.
                if ((t[0].Length != 1) || (t[0].Digits[0] != 1)) {
                    SBMath.lSwap(p, q);
                    byte[] swap = P;
                    P = Q;
                    Q = swap;
                }
            }

            // calculate dp/dq
            SBMath.lDec(p);
            // p and q now hold P-1 and Q-1, so the next steps give dp = D mod (P-1) and dq = D mod
            //
            SBMath.lDec(q);
            SBUtils.pointerToLInt(t, D);
            SBMath.lMod(t[0], p[0], r);
            // The buffer holds four bytes per LInt digit, e.g. a 32-digit remainder gets 128
            // bytes.
            int[] len = new int[]{r[0].Length << 2};
            byte[][] buf = new byte[][]{(byte[]) ArrayHelper.copy(pp, new byte[len[0]], false, true)};
            SBUtils.lIntToPointer(r[0], buf, len);
            pp = buf[0];
            SBMath.lMod(t[0], q[0], r);
            len = new int[]{r[0].Length << 2};
            buf = new byte[][]{(byte[]) ArrayHelper.copy(qq, new byte[len[0]], false, true)};
            SBUtils.lIntToPointer(r[0], buf, len);
            qq = buf[0];
        } finally {
            SBMath.lDestroy(p);
            SBMath.lDestroy(q);
            SBMath.lDestroy(t);
            SBMath.lDestroy(u);
            SBMath.lDestroy(r);
        }

        // EncodedLen is reset to zero so the first encode call, with an empty buffer, only reports
        // the size needed.
        TSBInteger.assign(0).fpcDeepCopy(EncodedLen);
        TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial();
        try
        {
            KeyMaterial.encodePrivateKey(N, 0, (((N) != null) ? (N.length) : 0), E, 0, (((E) != null) ? (E.length) : 0), D, 0, (((D) != null) ? (D.length) : 0), P, 0, (((P) != null) ? (P.length) : 0), Q, 0, (((Q) != null) ? (Q.length) : 0), pp, 0, (((pp) != null) ? (pp.length) : 0), qq, 0, (((qq) != null) ? (qq.length) : 0), U, 0, (((U) != null) ? (U.length) : 0), encoded, 0, EncodedLen);

            // Resize to the reported length, then encode again for real.
            encoded = (byte[]) ArrayHelper.copy(encoded, new byte[TSBInteger.assign(EncodedLen)], false, true);
            KeyMaterial.encodePrivateKey(N, 0, (((N) != null) ? (N.length) : 0), E, 0, (((E) != null) ? (E.length) : 0), D, 0, (((D) != null) ? (D.length) : 0), P, 0, (((P) != null) ? (P.length) : 0), Q, 0, (((Q) != null) ? (Q.length) : 0), pp, 0, (((pp) != null) ? (pp.length) : 0), qq, 0, (((qq) != null) ? (qq.length) : 0), U, 0, (((U) != null) ? (U.length) : 0), encoded, 0, EncodedLen);
            return (byte[]) ArrayHelper.copy(encoded, new byte[TSBInteger.assign(EncodedLen)], false, true);
        } finally {
            SBUtils.freeAndNil(new Object[]{KeyMaterial});
            SBUtils.releaseArray(new byte[][]{P});
            SBUtils.releaseArray(new byte[][]{Q});
        }
    }

    /**
     * Fetches a line of text from Buf starting at index. Returns the line length;
     * headerLine is set if the line contains a colon.
     */
    static public final int getLine(byte[] Buf, int index, int Size, TSBBoolean headerLine) {
        int result;
        int i, j;
        result = 0;
        TSBBoolean.assign(false).fpcDeepCopy(headerLine);
        i = 0;
        // Buf must hold at least index+Size bytes. The scan stops at the first CR or LF, which is
        // not counted, e.g. "Key: x\r\n" returns 6.
        while (i < Size) {
            j = ((int) (Buf[index + i] & 0xFF)) & 0xFF;
            if ((j == 13) || (j == 10)) {
                break;
            } else if (j == 58) {
                // A colon anywhere before the line end marks the line as a header line.
                TSBBoolean.assign(true).fpcDeepCopy(headerLine);
            }
            i++;
            result++;
        }
        return result;
    }

    // Derives a key from passphrase using PuTTY algorithm.

    static public final byte[] puTTYDeriveKey(String Pass) {
        byte[] pp, digest;
        pp = new byte[0];
        digest = new byte[0];
        byte[] result;
        TElHashFunction Hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
            // prepare
            pp = SBUtils.bytesOfString(Pass);
            // Two hashes are taken, each over a 4-byte big-endian counter (0, then 1) followed by
            // the passphrase.
            digest = new byte[4];
            SBUtils.fillChar(digest, digest.length, (byte) (0), 0);

            Hash.update(digest, 0, 4);
            Hash.update(pp, 0, (((pp) != null) ? (pp.length) : 0));
            result = Hash.finish();
            // The reset is needed so the second round does not continue the first hash's state.
            Hash.reset();
            digest[3] = 1;
            Hash.update(digest, 0, 4);
            Hash.update(pp, 0, (((pp) != null) ? (pp.length) : 0));
            digest = Hash.finish();
            // The first hash is padded to 32 bytes, and only its first 20 bytes survive.
            result = (byte[]) ArrayHelper.copy(result, new byte[32], false, true);

            // Bytes 20..31 take the first 12 bytes of the second hash.
            SBUtils.sbMove(digest, 0, result, 20, 12);
            return result;
        } finally {

            SBUtils.freeAndNil(new Object[]{Hash});

            SBUtils.releaseArrays(new byte[][]{pp}, new byte[][]{digest});
        }
    }

    // Derives an 80-byte key from passphrase using Argon2 for PuTTY v3 keys.

    static public final byte[] puTTYDeriveKeyV3(String pass, int argon2Type, int memorySize, int iterations, int parallelism, byte[] SALT) {
        byte[] passwordencoded;
        passwordencoded = SBUtils.bytesOfString(pass);
        // Argon2 output length is fixed at 80 bytes.
        byte[] result = SBArgon2.argon2Hash(memorySize, iterations, parallelism, passwordencoded, SALT, 80, argon2Type, 19);
        // The encoded passphrase is released once hashed.
        SBUtils.releaseArray(new byte[][]{passwordencoded});
        return result;
    }

    // Computes an HMAC of source keyed by a hash of the PuTTY MAC prefix and the passphrase.

    static public final TMessageDigest160 puTTYHMACSimple(String pass, byte[] source) {

        TMessageDigest160 result = new TMessageDigest160();
        byte[] block = new byte[0];
        byte[] digest = new byte[0];
        byte[] tmp = new byte[0];
        byte[] keyHash;
        // The HMAC key is the hash of the MAC prefix followed by the passphrase.
        byte[] b = SBUtils.sbConcatArrays(
                TByteArrayConst.assign_2(SBSSHConstants.PUTTYKEY_MAC_BEGIN), SBUtils.bytesOfString(pass));
        // first, compute key hash
        TElHashFunction Hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
            Hash.update(b, 0, (((b) != null) ? (b.length) : 0));
            keyHash = Hash.finish();
        } finally {
            SBUtils.freeAndNil(new Object[]{Hash});

        }

        // then, prepare block to hash upon
        block = new byte[64];
        int i, len;
        len = (((keyHash) != null) ? (keyHash.length) : 0);
        // Inner pad: key bytes XOR 0x36, as in HMAC with a 64-byte block.
        if (len > 0) {
            i = 0;
            do {
                block[i] = (byte) ((((int) (keyHash[i] & 0xFF)) & 0xFF) ^ 0x36);
                block[i] = (byte) ((int) (block[i]) & 0xFF);
                i++;
            }
            while (!(i >= len));
        }

        // Fills the rest of the 64-byte block after the key bytes; len must not exceed 64.
        SBUtils.fillChar(block, 64 - len, (byte) (0x36), len);
        Hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        // Hash carries the inner state and Hash2 the outer. Both pads are absorbed before source,
        // so block can be reused for the outer pad.
        TElHashFunction Hash2 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
            // first hash operation
            Hash.update(block, 0, 64);

            if (len > 0) {
                i = 0;
                do {
                    // Outer pad: key bytes XOR 0x5C.
                    block[i] = (byte) ((((int) (keyHash[i] & 0xFF)) & 0xFF) ^ 0x5C);
                    block[i] = (byte) ((int) (block[i]) & 0xFF);
                    i++;
                }
                while (!(i >= len));
            }

            SBUtils.fillChar(block, 64 - len, (byte) (0x5C), len);
            Hash2.update(block, 0, 64);

            // The pad block is cleared once both pads are absorbed.
            ArrayHelper.fill(block, 64, (byte) 0);
            // second hash and finish
            Hash.update(source, 0, (((source) != null) ? (source.length) : 0));
            tmp = Hash.finish();
            // Only 20 bytes of the inner digest feed the outer hash, so the inner digest must be
            // at least 20 bytes.
            Hash2.update(tmp, 0, 20);
            digest = Hash2.finish();

            SBUtils.binaryToDigest(digest, result);
            return result;
        } finally {
            SBUtils.freeAndNil(new Object[]{Hash});
            SBUtils.freeAndNil(new Object[]{Hash2});
            SBUtils.releaseArray(new byte[][]{tmp});
            SBUtils.releaseArray(new byte[][]{digest});
            SBUtils.releaseArray(new byte[][]{block});
            SBUtils.releaseArray(new byte[][]{b});
        }
    }

    /**
     * Computes an HMAC of text under key for PuTTY v3 keys.
     */
    static public final TMessageDigest256 puTTYHMACSimpleV3(byte[] key, byte[] text) {
        TMessageDigest256 result;
        result = new TMessageDigest256();
        TElHMACKeyMaterial Km = null;
        Km = new TElHMACKeyMaterial(null);
        try
        {
            Km.setKey(key);
            // A keyed hash over text, using the HMAC key material set above.
            byte[] digest = TElHashFunction.hash(
                    TElHashFunction.class
                    , 29443, Km, text);
            SBUtils.byteArrayToDigest256(digest, 0, result);
        } finally {
            SBUtils.freeAndNil(new Object[]{Km});

        }
        return result;
    }

    /**
     * Skips all the EOL characters at the current position
     */
    static public final void skipEOL(byte[] buf, int[] pos, int[] len) {
        int c;
        // pos and len move together over any run of CR and LF. The loop stops at another byte or
        // when len reaches 0.
        while (len[0] > 0) {
            c = ((int) (buf[pos[0]] & 0xFF)) & 0xFF;
            if ((c != 13) && (c != 10)) {
                break;
            }
            pos[0]++;
            len[0]--;
        }
    }

    // Derives a 24-byte key from passphrase: the first 16 bytes of hash(passphrase)
    // followed by 8 bytes of hash(passphrase || those 16 bytes).

    static public final byte[] sshcomDeriveKey(byte[] passphrase) {
        byte[] hash1 = new byte[0];
        byte[] result;
        result = new byte[0];
        TElHashFunction h1;
        h1 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        try
        {
            h1.update(passphrase, 0, (((passphrase) != null) ? (passphrase.length) : 0));
            hash1 = h1.finish();
            // Only the first 16 bytes of this 24-byte copy are fed into the second hash and kept
            // in the output.
            hash1 = (byte[]) ArrayHelper.copy(hash1, new byte[24], false, true);

            h1.reset();
            h1.update(passphrase, 0, (((passphrase) != null) ? (passphrase.length) : 0));
            h1.update(hash1, 0, 16);
            result = h1.finish();

            hash1 = (byte[]) ArrayHelper.copy(hash1, new byte[24], false, true);
            // Bytes 16..23 come from the first 8 bytes of the second hash, giving 24 bytes in all.
            SBUtils.sbMove(result, 0, hash1, 16, 8);

            return hash1;
        } finally {

            SBUtils.freeAndNil(new Object[]{h1});

            // The second hash is released; hash1 is what the caller receives.
            SBUtils.releaseArray(new byte[][]{result});
        }

    }

    // Encodes source as an SSH mpint: 4-byte big-endian length, then a zero byte if the high bit is set, then the data

    static public final byte[] writeInt(byte[] source) {
        byte[] result = new byte[0];
        boolean t;
        int len;
        len = (((source) != null) ? (source.length) : 0);
        // A leading byte of 0x80 or more would read as negative, so a zero byte is prepended and
        // counted. For example, {0x80,0x01} gives 00 00 00 03 00 80 01. A null or empty source
        // gives 00 00 00 00 only.
        if ((((source) != null) ? (source.length) : 0) > 0) {
            t = ((int) (source[0] & 0xFF)) >= 0x80;
        } else {
            t = false;
        }
        if (t) {
            len++;
        }
        // The length is written big-endian, most significant byte first.
        result = new byte[4];
        result[0] = (byte) ((len >> 24) & 0xFF);
        result[1] = (byte) ((((int) (len >> 16) & 0xFF)) & 0xFF);
        result[2] = (byte) ((((int) (len >> 8) & 0xFF)) & 0xFF);
        result[3] = (byte) ((((int) (len) & 0xFF)) & 0xFF);

        if (!(t)) {
            result = SBUtils.sbConcatArrays(result, source);
        } else {
            result = SBUtils.sbConcatMultipleArrays(new byte[][]{result,
                    SBUtils.getByteArrayFromByte((byte) (0)),
                    source});
        }

        return result;
    }

}
