/*
 * Performs Curve25519 and Curve448 Diffie-Hellman operations on elliptic-curve key material, and
 * defines codes for certification types, trust levels and the latest version. The generate methods
 * draw a random clamped scalar, multiply it by the curve base point, and store the scalar as D and
 * the product as Q. The encrypt methods build a fresh scalar the same way, return its base-point
 * product as the ephemeral key, and multiply the scalar by the recipient's public point to get the
 * shared secret. The decrypt methods multiply the stored D by a received ephemeral key, which
 * gives that same secret.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TSBInteger;

public final class SBPGPKeys {

    static final String SB_PGP_VERSION = "ObnoRix ";

    public static final short ctGeneric = 0x0000;
    public static final short ctPersona = 0x0001;
    public static final short ctCasual = 0x0002;
    public static final short ctPositive = 0x0003;

    public static final byte pgpLastVersion = 0x0006;

    /**
     * Trust levels run from 0 to 4. ktUndefined is 0, so a short field or array element left at
     * Java's default value reads as undefined, not as none.
     */
    public static final short ktUndefined = 0;
    public static final short ktNone = 1;
    public static final short ktMarginal = 2;
    public static final short ktTrusted = 3;
    public static final short ktImplicit = 4;

    /**
     * Returns a new 32-byte secret, computed as D times the ephemeral key; the key material is
     * only read. The RFC6637 flag must be the one used at generation: pgpc25519Generate
     * byte-reverses D under that flag, and this method reverses it back before the multiplication.
     * A mismatched flag gives a different scalar and a wrong secret.
     */
    public static final byte[] pgpc25519Decrypt(byte[] ephemeralkey, TElECKeyMaterial key, boolean RFC6637) {
        byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[32], false, true);
        // Makes the ephemeral key exactly 32 bytes long. A longer array keeps its last 32 bytes,
        // so a 33-byte value keeps bytes 1 to 32. A shorter array gets one zero byte prepended per
        // loop pass until it reaches 32.
        if ((ephemeralkey == null) || (ephemeralkey.length != 32)) {
            if ((ephemeralkey != null) && (ephemeralkey.length > 32))
                ephemeralkey = SBBufferUtils.cloneArray(ephemeralkey, (ephemeralkey!= null ? ephemeralkey.length : 0) - 32, 32);

            while ((ephemeralkey == null) || (ephemeralkey.length < 32))
                ephemeralkey = SBBufferUtils.sbConcatArrays((byte) 0x00, ephemeralkey);
        }

        byte[] d = key.getD();
        if (RFC6637)
            d = SBBufferUtils.getReverseByteArray(d);

        SBEdMath.cryptoScalarMult25519(d, ephemeralkey, result);
        return  result;
    }

    /**
     * Results come back through slot 0 of the two one-element arrays: ephemeralkey[0] gets the
     * 32-byte ephemeral public value and sharedsecret[0] gets the 32-byte secret. One random
     * scalar feeds both multiplications, so the holder of the matching D can rebuild the secret
     * from ephemeralkey[0] with pgpc25519Decrypt.
     */
    public static final void pgpc25519Encrypt(TElECKeyMaterial pubkey,
                                              byte[][] ephemeralkey,
                                              byte[][] sharedsecret) {
        TSBInteger point_size = new TSBInteger();
        byte[] b = new byte[0];
        byte[] point = new byte[0];
        byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[32], false, true);

        // Fills scalar bytes 0 through 31 with values from sbRndGenerate(255). The clamping below
        // then fixes the low and high bits.
        short i = -1;
        do {
            i++;
            result[i] = (byte) (SBRandom.sbRndGenerate(255) & 0xFF);
        } while (!(i >= 31));

        // clamp the scalar: clear the three lowest bits and bit 255, set bit 254
        result[0] &= 0xF8;
        result[31] &= 0x7F;
        result[31] &= 0xFF;
        result[31] = (byte) (result[31] | 0x40);
        result[31] &= 0xFF;

        try {
            b = (byte[]) ArrayHelper.resize(b, new byte[32], false, true);
            // b is the Curve25519 base point u = 9 in 32-byte little-endian form: byte 0 is 9, and
            // the loop below zeroes bytes 1 to 31.
            b[0] = 0x09;

            short j = 0;
            do {
                j++;
                b[j] = 0x00;
            } while (!(j >= 31));

            ephemeralkey[0] = (byte[]) ArrayHelper.resize(ephemeralkey[0], new byte[32], false, true);
            SBEdMath.cryptoScalarMult25519(result, b, ephemeralkey[0]);
            while ((ephemeralkey[0] == null) || (ephemeralkey[0].length < 32))
                ephemeralkey[0] = SBBufferUtils.sbConcatArrays((byte) 0x00, ephemeralkey[0]);

            // savePublic is called twice. The first call passes an empty buffer with point_size
            // set to 0, and it must leave the needed length in point_size. The buffer is then
            // sized from that value for the second call, which writes the point.
            TSBInteger.assign(0).fpcDeepCopy(point_size);
            pubkey.savePublic(point, 0, point_size);

            point = (byte[]) ArrayHelper.resize(point, new byte[TSBInteger.assign(point_size)], false, true);
            pubkey.savePublic(point, 0, point_size);
            // A 33-byte encoding has one leading byte before the 32-byte coordinate, so only bytes
            // 1 to 32 are kept. Any other size is used unchanged.
            if (TSBInteger.equal(point_size, 33))
                point = SBBufferUtils.cloneArray(point, 1, 32);

            sharedsecret[0] = (byte[]) ArrayHelper.resize(sharedsecret[0], new byte[32], false, true);
            SBEdMath.cryptoScalarMult25519(result, point, sharedsecret[0]);
            while ((sharedsecret[0] == null) || (sharedsecret[0].length < 32))
                sharedsecret[0] = SBBufferUtils.sbConcatArrays((byte) 0x00, sharedsecret[0]);
        }
        
        finally {
            // Runs on normal return and on exception. It passes b, the scalar and the local point
            // to SBUtils.releaseArray; the outputs in ephemeralkey and sharedsecret are not passed
            // and stay with the caller.
            byte[][] tmp1 = new byte[1][];
            ArrayHelper.initElements(tmp1, 0);
            tmp1[0] = b;
            SBUtils.releaseArray(tmp1);
            byte[][] tmp2 = new byte[1][];
            ArrayHelper.initElements(tmp2, 0);
            tmp2[0] = result;
            SBUtils.releaseArray(tmp2);
            byte[][] tmp3 = new byte[1][];
            ArrayHelper.initElements(tmp3, 0);
            tmp3[0] = point;
            SBUtils.releaseArray(tmp3);
        }
    }

    /**
     * Fills key with a new pair: raw-point mode on, curve code 25167, Q set to the 32-byte public
     * value and D set to the clamped scalar. Pass the same RFC6637 flag to pgpc25519Decrypt later,
     * because the flag sets the byte order in which D is stored.
     */
    public static final void pgpc25519Generate(TElECKeyMaterial key, boolean RFC6637) {
        byte[] b = new byte[0];
        byte[] pubkey = new byte[0];
        byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[32], false, true);

        short i = -1;
        do {
            i++;
            result[i] = (byte) (SBRandom.sbRndGenerate(255) & 0xFF);
        } while (!(i >= 31));

        // clamp the scalar: clear the three lowest bits and bit 255, set bit 254
        result[0] &= 0xF8;
        result[31] &= 0x7F;
        result[31] &= 0xFF;
        result[31] = (byte) (result[31] | 0x40);
        result[31] &= 0xFF;

        try {
            b = (byte[]) ArrayHelper.resize(b, new byte[32], false, true);
            b[0] = 0x09;

            short j = 0;
            do {
                j++;
                b[j] = 0x00;
            } while (!(j >= 31));
            pubkey = (byte[]) ArrayHelper.resize(pubkey, new byte[32], false, true);
            SBEdMath.cryptoScalarMult25519(result, b, pubkey);
            // The reversal happens after the public value is computed. Q therefore always comes
            // from the scalar in its clamped order, and only the stored D changes with the flag.
            if (RFC6637)
                result = SBBufferUtils.getReverseByteArray(result);

            key.setRawPoints(true);
            key.setCurve(25167);
            key.setQ(pubkey);
            key.setD(result);
        }
        
        finally {
            byte[][] tmp1 = new byte[1][];
            ArrayHelper.initElements(tmp1, 0);
            tmp1[0] = b;
            SBUtils.releaseArray(tmp1);
            byte[][] tmp2 = new byte[1][];
            ArrayHelper.initElements(tmp2, 0);
            tmp2[0] = result;
            SBUtils.releaseArray(tmp2);
            byte[][] tmp3 = new byte[1][];
            ArrayHelper.initElements(tmp3, 0);
            tmp3[0] = pubkey;
            SBUtils.releaseArray(tmp3);
        }
    }


    /**
     * Curve448 counterpart of pgpc25519Decrypt with 56-byte values: a longer ephemeral key keeps
     * its last 56 bytes, and a shorter or null one is left-padded with zeros. D is used as stored,
     * with no byte-order flag, because pgpc448Generate never reverses it.
     */
    public static final byte[] pgpc448Decrypt(byte[] ephemeralkey,
                                              TElECKeyMaterial key) {
        byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[56], false, true);
        if ((ephemeralkey == null) || (ephemeralkey.length != 56)) {
            if ((ephemeralkey != null) && (ephemeralkey.length > 56))
                ephemeralkey = SBBufferUtils.cloneArray(ephemeralkey, (ephemeralkey!= null ? ephemeralkey.length : 0) - 56, 56);

            while ((ephemeralkey == null) || (ephemeralkey.length < 56))
                ephemeralkey = SBBufferUtils.sbConcatArrays((byte) 0x00, ephemeralkey);
        }

        SBEdMath.cryptoScalarMult448(key.getD(), ephemeralkey, result);
        return   result;
    }

    /**
     * Works like pgpc25519Encrypt with 56-byte values, base point u = 5, and a 57-byte public
     * encoding cut down to its last 56 bytes.
     */
    public static final void pgpc448Encrypt(TElECKeyMaterial pubkey, byte[][] ephemeralkey,
                                            byte[][] sharedsecret) {
        TSBInteger point_size = new TSBInteger();

        byte[] b = new byte[0];
        byte[] point = new byte[0];
        byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[56], false, true);

        short i = -1;
        do {
            i++;
            result[i] = (byte) (SBRandom.sbRndGenerate(255) & 0xFF);
        } while (!(i >= 55));

        // clamp the scalar: clear the two lowest bits, set bit 447
        result[0] &= 0xFC;
        result[55] = (byte) ((result[55] & 0xFF) | 0x80);
        result[55] &= 0xFF;

        try {
            b = (byte[]) ArrayHelper.resize(b, new byte[56], false, true);
            b[0] = 0x05;

            short j = 0;
            do {
                j++;
                b[j] = 0x00;
            } while (!(j >= 55));

            ephemeralkey[0] = (byte[]) ArrayHelper.resize(ephemeralkey[0], new byte[56], false, true);
            SBEdMath.cryptoScalarMult448(result, b, ephemeralkey[0]);

            TSBInteger.assign(0).fpcDeepCopy(point_size);
            pubkey.savePublic(point, 0, point_size);

            // Uses the same two-step size query as pgpc25519Encrypt. A 57-byte result drops its
            // first byte and keeps bytes 1 to 56.
            point = (byte[]) ArrayHelper.resize(point, new byte[TSBInteger.assign(point_size)], false, true);
            pubkey.savePublic(point, 0, point_size);
            if (TSBInteger.equal(point_size, 57))
                point = SBBufferUtils.cloneArray(point, 1, 56);

            sharedsecret[0] = (byte[]) ArrayHelper.resize(sharedsecret[0], new byte[56], false, true);
            SBEdMath.cryptoScalarMult448(result, point, sharedsecret[0]);
        }
        
        finally {
            byte[][] tmp1 = new byte[1][];
            ArrayHelper.initElements(tmp1, 0);
            tmp1[0] = b;
            SBUtils.releaseArray(tmp1);
            byte[][] tmp2 = new byte[1][];
            ArrayHelper.initElements(tmp2, 0);
            tmp2[0] = result;
            SBUtils.releaseArray(tmp2);
            byte[][] tmp3 = new byte[1][];
            ArrayHelper.initElements(tmp3, 0);
            tmp3[0] = point;
            SBUtils.releaseArray(tmp3);
        }
    }

    /**
     * Fills key with a new Curve448 pair under curve code 25168. Q is the 56-byte base-point
     * product and D is the clamped scalar in the order it was drawn.
     */
    public static final void pgpc448Generate(TElECKeyMaterial key) {
        byte[] b = new byte[0];
        byte[] pubkey = new byte[0];
        byte[] result = (byte[]) ArrayHelper.resize(new byte[0], new byte[56], false, true);

        short i = -1;
        do {
            i++;
            result[i] = (byte) (SBRandom.sbRndGenerate(255) & 0xFF);
        } while (!(i >= 55));

        // clamp the scalar: clear the two lowest bits, set bit 447
        result[0] &= 0xFC;
        result[55] = (byte) ((result[55] & 0xFF) | 0x80);
        result[55] &= 0xFF;

        try {
            b = (byte[]) ArrayHelper.resize(b, new byte[56], false, true);
            b[0] = 0x05;

            short j = 0;
            do {
                j++;
                b[j] = 0x00;
            } while (!(j >= 55));

            pubkey = (byte[]) ArrayHelper.resize(pubkey, new byte[56], false, true);

            SBEdMath.cryptoScalarMult448(result, b, pubkey);
            key.setRawPoints(true);
            key.setCurve(25168);
            key.setQ(pubkey);
            key.setD(result);
        }
        
        finally {
            byte[][] tmp1 = new byte[1][];
            ArrayHelper.initElements(tmp1, 0);
            tmp1[0] = b;
            SBUtils.releaseArray(tmp1);
            byte[][] tmp2 = new byte[1][];
            ArrayHelper.initElements(tmp2, 0);
            tmp2[0] = result;
            SBUtils.releaseArray(tmp2);
            byte[][] tmp3 = new byte[1][];
            ArrayHelper.initElements(tmp3, 0);
            tmp3[0] = pubkey;
            SBUtils.releaseArray(tmp3);
        }
    }


}
