/*
 * Derives key material with HKDF, built on HMAC. hkdfExtract keys an HMAC with the salt and hashes
 * the input keying material into a pseudorandom key. hkdfExpand keys a second HMAC with that key
 * and chains blocks until it holds L bytes. Both accept either a plain hash id or an HMAC id and
 * map a plain hash to its HMAC. Each method frees its HMAC and key objects in finally blocks,
 * including when hashing throws.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBHashFunction
{

    /*!
    * Implements the HKDF-Extract primitive. 
    */
    public static final byte[] hkdfExtract(int hashAlgorithm, byte[] salt, byte[] IKM)
    {
        byte[] PRK;
        byte[] defSalt;
        byte[] result;

        PRK = new byte[0];
        TElHMACKeyMaterial hmacKM = new TElHMACKeyMaterial(null);
        try
        {
            TElHashFunction hmac;
            defSalt = new byte[0];
            // if Salt = {} then use 0^HashLen octets
            if (salt != null && salt.length > 0)
                hmacKM.setKey(salt);
            else
            {
                // Salt length is the digest size in bits shifted down to bytes; a 256-bit digest
                // gives a 32-byte salt.
                defSalt = (byte[])(ArrayHelper.copyInto(defSalt, new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3], false, true));
                SBBufferUtils.fillChar(defSalt, 0, (byte)((defSalt != null ? defSalt.length : 0) & 0xFF), 0);
                // message digest size NOT keysize
                hmacKM.setKey(defSalt);
            }
            // the hashAlgorithm may be a cryptographic hash or an HMAC. If the latter, need to locate corresponding HMAC
            if (!SBConstants.isMACAlgorithm(hashAlgorithm))
                hashAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
            // Mapping the id here lets callers pass either a hash such as SHA-256 or its HMAC id
            // and get the same result.
            hmac = new TElHashFunction(hashAlgorithm, hmacKM);
            try
            {
                // A null IKM is hashed as zero bytes, not rejected.
                hmac.update((byte[])(IKM), (int)(0), (int)(IKM != null ? IKM.length : 0));
                PRK = (byte[])(hmac.finish());
            }
            finally
            {
                // The one-slot holder lets freeAndNil clear the reference, and finally frees the
                // HMAC even when update or finish throws.
                Object[] hmacHolder = {hmac};
                SBUtils.freeAndNil(hmacHolder);
                hmac = (TElHashFunction)(hmacHolder[0]);
            }
        }
        finally
        {
            // Key material is freed in the outer finally, only after the HMAC that uses it has
            // been released.
            Object[] hmacKMHolder = {hmacKM};
            SBUtils.freeAndNil(hmacKMHolder);
            hmacKM = (TElHMACKeyMaterial)(hmacKMHolder[0]);
        }
        result = PRK;
        return result;
    }


    /*!
    * Implements the HKDF-Expand primitive. 
    */
    public static final byte[] hkdfExpand(int hashAlgorithm, byte[] PRK, byte[] info, int L)
    {
        byte[] OKM;
        int k;
        int N;
        byte[] T;
        byte[] tmp;
        int i;
        byte[] iter;

        OKM = new byte[0];
        // digest size in bytes of the hash algorithm as passed in
        int hashLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;
        // The block counter is a single byte, so output is capped at 255 digests; with a 32-byte
        // digest, L above 8160 is rejected.
        if (hashLen * 255 < L)
            throw new EObnoRixError("Invalid parameter");
        // A null PRK counts as length 0 and fails this check.
        if ((PRK != null ? PRK.length : 0) < hashLen)
            throw new EObnoRixError("Invalid parameter");
        TElHMACKeyMaterial hmacKM = new TElHMACKeyMaterial(null);
        try
        {
            TElHashFunction hmac;

            hmacKM.setKey(PRK);
            if (!SBConstants.isMACAlgorithm(hashAlgorithm))
                hashAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
            hmac = new TElHashFunction(hashAlgorithm, hmacKM);
            try
            {
                // Blocks computed equal N+1. For L=42 and hashLen=32, N=1, so two blocks give 64
                // bytes, trimmed to 42. For L=0, N is 0 because Java division truncates toward
                // zero, so one block is still hashed.
                N = (int)(L - 1) / hashLen;
                tmp = new byte[0];
                iter = (byte[])(ArrayHelper.copyInto(new byte[0], new byte[1], false, true));
                T = (byte[])(new byte[0]);
                k = 0;
                // The check on L keeps k+1 at 255 or below, so the counter byte never wraps.
                while (k <= N)
                {
                    //Iter is 1..N
                    iter[0] = (byte)((k + 1) & 0xFF);
                    // The HMAC object is reused, so each block must start from a fresh state under
                    // PRK.
                    hmac.reset();
                    // In the first round tmp is empty, so block 1 hashes only info and the
                    // counter; later blocks start with the previous block.
                    hmac.update((byte[])(tmp));
                    hmac.update((byte[])(info));
                    // iter is 8-bit
                    hmac.update((byte[])(iter));
                    tmp = (byte[])(hmac.finish());
                    // T grows by one digest per round and holds every block in order.
                    T = (byte[])(SBBufferUtils.sbConcatArrays(T, tmp));
                    k++;
                }
            }
            finally
            {
                Object[] hmacHolder = {hmac};
                SBUtils.freeAndNil(hmacHolder);
                hmac = (TElHashFunction)(hmacHolder[0]);
            }
        }
        finally
        {
            Object[] hmacKMHolder = {hmacKM};
            SBUtils.freeAndNil(hmacKMHolder);
            hmacKM = (TElHMACKeyMaterial)(hmacKMHolder[0]);
        }
        // The result is an L-byte array filled from the start of T, which drops the extra bytes of
        // the last block.
        OKM = (byte[])(ArrayHelper.copyInto(T, new byte[L], false, true));
        return OKM;
    }


}
