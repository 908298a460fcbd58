package obnorix.Base;

import support.ArrayHelper;

public final class SBRSA
{
    /**
     * Parses an RSA public key into caller buffers. With pkcs1 false it expects
     * SubjectPublicKeyInfo (SEQUENCE { SEQUENCE { OID, ... }, BIT STRING }), otherwise a bare
     * SEQUENCE { INTEGER modulus, INTEGER exponent }. modulusLen and exponentLen carry the buffer
     * capacities in and the actual sizes out.
     */
    public static final boolean decodePublicKey(
            byte[] encodedKey, byte[][] modulus, int[] modulusLen, byte[][] publicExponent, int[] exponentLen,
            byte[][] oid, boolean pkcs1) {
        boolean result = false;
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try {
            if( !pkcs1 ) 
            {
                if( Tag.loadFromBuffer(encodedKey, 0, encodedKey != null ? encodedKey.length : 0) && (Tag.getCount() == 1) &&
                    Tag.getField(0).checkType((byte)48, true) )
                {
                    TElASN1ConstrainedTag ParentTag = (TElASN1ConstrainedTag)Tag.getField(0);
                    // Only a key whose algorithm OID equals SB_OID_RSAENCRYPTION is accepted. Any
                    // other OID leaves result false and oid untouched.
                    if( (ParentTag.getCount() == 2) && ParentTag.getField(0).checkType((byte)48, true) &&
                        ParentTag.getField(1).checkType((byte)3, false) &&
                        ((TElASN1ConstrainedTag)ParentTag.getField(0)).getField(0).checkType((byte)6, false) && 
                        SBBufferUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParentTag.getField(0)).getField(0)).getContent(), SBConstants.SB_OID_RSAENCRYPTION) )
                    {
                        // oid is set before the size check, so it is filled even on the size-probe
                        // return.
                        oid[0] = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParentTag.getField(0)).getField(0)).getContent();
                        byte[] pKey = ((TElASN1SimpleTag)ParentTag.getField(1)).getContent();
                        // skip the unused-bits byte of the BIT STRING
                        pKey = SBBufferUtils.cloneArray(pKey, 1, (pKey != null ? pKey.length : 0) - 1);
                        TElASN1ConstrainedTag SubTag = TElASN1ConstrainedTag.createInstance();
                        try {
                            if( SubTag.loadFromBuffer(pKey) && (SubTag.getCount() == 1) &&
                                SubTag.getField(0).checkType((byte)48, true) )
                            {
                                TElASN1ConstrainedTag RSAKey = (TElASN1ConstrainedTag)SubTag.getField(0);
                                if( (RSAKey.getCount() == 2) && RSAKey.getField(0).checkType((byte)2, false) &&
                                    RSAKey.getField(0).checkType((byte)2, false) )
                                {
                                    byte[] modulusContent = ((TElASN1SimpleTag)RSAKey.getField(0)).getContent();
                                    int modulusSize = modulusContent != null ? modulusContent.length : 0;
                                    byte[] exponentContent = ((TElASN1SimpleTag)RSAKey.getField(1)).getContent();
                                    int exponentSize = exponentContent != null ? exponentContent.length : 0;
                                    // Size probe: if either buffer is too small, the required
                                    // sizes are written back and false is returned, so the caller
                                    // can grow modulus[0] and publicExponent[0] and call again.
                                    if( (modulusLen[0] < modulusSize) || (exponentLen[0] < exponentSize) )
                                    {
                                        modulusLen[0] = modulusSize;
                                        exponentLen[0] = exponentSize;
                                        result = false;
                                    } else
                                    {
                                        pKey = ((TElASN1SimpleTag)RSAKey.getField(0)).getContent();
                                        modulusLen[0] = pKey != null ? pKey.length : 0;
                                        // INTEGER content is copied as stored, so a leading 0x00
                                        // sign byte that DER adds when the top bit is set stays in
                                        // the output.
                                        SBBufferUtils.sbMove(pKey, 0, modulus[0], 0, modulusLen[0]);
                                        pKey = ((TElASN1SimpleTag)RSAKey.getField(1)).getContent();
                                        exponentLen[0] = pKey != null ? pKey.length : 0;
                                        SBBufferUtils.sbMove(pKey, 0, publicExponent[0], 0, exponentLen[0]);
                                        result = true;
                                    }
                                }
                            }
                        }
                        finally
                        {
                            Object[] tempVar = 
                                new Object[] { SubTag };
                            SBUtils.freeAndNil(tempVar);
                            SubTag = (TElASN1ConstrainedTag)(tempVar[0]);
                        }
                    }
                }
            } else
            {
                // try and decode the key as pkcs#1 format
                if( Tag.loadFromBuffer(encodedKey) && (Tag.getCount() == 1) &&
                    Tag.getField(0).checkType((byte)48, true) )
                {
                    // In this branch oid is never written.
                    TElASN1ConstrainedTag TempTag = (TElASN1ConstrainedTag)Tag.getField(0);
                    if( (TempTag.getCount() == 2) && TempTag.getField(0).checkType((byte)2, false) &&
                        TempTag.getField(0).checkType((byte)2, false) )
                    {
                        byte[] modulusContent = ((TElASN1SimpleTag)TempTag.getField(0)).getContent();
                        int modulusSize = modulusContent != null ? modulusContent.length : 0;
                        byte[] exponentContent = ((TElASN1SimpleTag)TempTag.getField(1)).getContent();
                        int exponentSize = exponentContent != null ? exponentContent.length : 0;
                        if( (modulusLen[0] < modulusSize) || (exponentLen[0] < exponentSize) )
                        {
                            modulusLen[0] = modulusSize;
                            exponentLen[0] = exponentSize;
                            result = false;
                        } else
                        {
                            byte[] pKey = ((TElASN1SimpleTag)TempTag.getField(0)).getContent();
                            modulusLen[0] = pKey != null ? pKey.length : 0;
                            SBBufferUtils.sbMove(pKey, 0, modulus[0], 0, modulusLen[0]);
                            pKey = ((TElASN1SimpleTag)TempTag.getField(1)).getContent();
                            exponentLen[0] = pKey != null ? pKey.length : 0;
                            SBBufferUtils.sbMove(pKey, 0, publicExponent[0], 0, exponentLen[0]);
                            result = true;
                        }                        
                    }
                }
            }       
        }
        finally
        {
            // freeAndNil releases the tag through a one-element array; the tag is not used after
            // this.
            Object[] tempVar = 
                new Object[] { Tag };
            SBUtils.freeAndNil(tempVar);
            Tag = (TElASN1ConstrainedTag)(tempVar[0]);
        }
        
        return result;
    }

    /**
     * Builds an EMSA-PSS encoding: maskedDB || H || 0xBC, where H is the hash of M'. If emLen[0]
     * is below (modBits + 7) / 8, that size is written to emLen[0] and false is returned.
     */
    public static final boolean encodePSS(
            byte[] /* TBytes */ hash, int hashOffset, int hashLen, int hashAlgorithm, int saltLen, int modBits,
            byte[][] pEM, int emStartIndex, int[] emLen) {
        int /* TMessageDigestType */ type;
        int db_len;
        int h_len;
        int ps_len;
        int dif_len;
        int zero_bits;
        byte[] salt;
        byte[] m_prime;
        byte[] h;
        byte[] dbmask;
        byte[] db;
        boolean result = false;
        if ( TElHashFunction.isAlgorithmSupported(TElHashFunction.class, hashAlgorithm, null) ) 
        {
            // Generate salt
            salt = SBBufferUtils.newByteArray(saltLen);
            
            if ( saltLen > 0) 
            {
                // Generate random bytes
                SBRandom.sbRndGenerate(salt, saltLen);
            }
            
            // Calculate lengths
            db_len = (modBits + 7) >>> 3;
            h_len = ((TElHashFunction.getDigestSizeBits(
                TElHashFunction.class, hashAlgorithm, null)) >>> 3);
            
            if ( emLen[0] < db_len ) 
            {
                emLen[0] = db_len;
            } else if ( (hashLen + saltLen + 2) <= db_len )
            {
                // M' = 8 zero bytes || mHash || salt
                m_prime = SBBufferUtils.newByteArray(8 + hashLen + saltLen);
                ArrayHelper.fill(m_prime, 8, (byte)0);
                
                SBBufferUtils.sbMove(hash, hashOffset, m_prime, 8, hashLen);
                
                if ( saltLen > 0 ) 
                {
                    SBBufferUtils.sbMove(salt, 0, m_prime, 8 + hashLen, saltLen);
                }
                
                {
                    type = hashAlgorithm;
                    
                    TElHashFunction Hash = new TElHashFunction(type, (TElCustomCryptoProvider)null);
                    try {
                        Hash.update(m_prime, 0, m_prime != null ? m_prime.length : 0);
                        h = Hash.finish();
                    }
                    finally
                    {
                        Object[] tempVar = new Object[] { Hash };
                        SBUtils.freeAndNil(tempVar);
                        Hash = (TElHashFunction)(tempVar[0]);
                    }
                }                
                
                // Create DB
                dif_len = db_len - h_len - 1;
                db = SBBufferUtils.newByteArray(dif_len);
                dbmask = SBBufferUtils.newByteArray(dif_len);
                
                ps_len = db_len - saltLen - h_len - 2;
                ArrayHelper.fill(db, ps_len, (byte)0);
                db[ps_len] = 1;
                SBBufferUtils.sbMove(salt, 0, db, ps_len + 1, saltLen);
                
                // Generate mask
                dbmask = mgf1(h, 0, h != null ? h.length : 0, dif_len, hashAlgorithm);
                
                if (dif_len >= 0)
                    for (int i = 0; i <= dif_len - 1; i++) 
                    {
                        db[i] = (byte)((dbmask[i] & 0xff) ^ (db[i]  & 0xff)); 
                    }
                
                // Clear the leftmost bits of DB that exceed modBits
                zero_bits = 8 * db_len - modBits;
                if (zero_bits >= 1)
                    db[0] = (byte)((db[0] & 0xff) & (0xff >> zero_bits));
                
                // Copy values
                SBBufferUtils.sbMove(db, 0, pEM[0], 0, dif_len);
                SBBufferUtils.sbMove(h, 0, pEM[0], dif_len, h_len);
                
                // Trailer field
                pEM[0][db_len - 1] = (byte)0xBC;
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes the RSA public key as SubjectPublicKeyInfo (pkcs1 false) or as a bare SEQUENCE of two
     * INTEGERs (pkcs1 true). The return value and the encodedKey/encodedKeyLength handling come
     * straight from MainTag.saveToBuffer.
     */
    public static final boolean encodePublicKey(
            byte[] modulus, byte[] publicExponent, byte[] oid, byte[][] encodedKey, int[] encodedKeyLength,
            boolean pkcs1) {
        boolean result = false;

        byte[] PubKey = new byte[0];
        boolean keySaved = false;

        TElASN1ConstrainedTag MainTag = null;

		if (!pkcs1)
		{
			MainTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				MainTag.setTagId((byte)48);
				
				TElASN1ConstrainedTag SubTag = null;
				
				SubTag = (TElASN1ConstrainedTag)MainTag.getField(MainTag.addField(true));
				SubTag.setTagId((byte)48);
				TElASN1SimpleTag Tag1 = null;

                Tag1 = (TElASN1SimpleTag)SubTag.getField(SubTag.addField(false));
				Tag1.setTagId((byte)6);
				Tag1.setContent(oid);
				Tag1 = (TElASN1SimpleTag)SubTag.getField(SubTag.addField(false));
				// AlgorithmIdentifier parameters are an ASN.1 NULL (tag 5) with empty content.
				Tag1.setTagId((byte)5);
				Tag1.setContent(SBUtils.emptyArray());
				
				TElASN1ConstrainedTag PKey = null;

                PKey = TElASN1ConstrainedTag.createInstance();
				PKey.setTagId((byte)48);
				try
				{
					Tag1 = (TElASN1SimpleTag)PKey.getField(PKey.addField(false));
					Tag1.setTagId((byte)2);
					Tag1.setContent(formatIntegerValue(modulus));
					Tag1 = (TElASN1SimpleTag)PKey.getField(PKey.addField(false));
					Tag1.setTagId((byte)2);
					Tag1.setContent(formatIntegerValue(publicExponent));
					
					// the first call only reports the required buffer size
					byte[][] pubKeyRef = new byte[1][];
					ArrayHelper.initElements(pubKeyRef, 0);
					pubKeyRef[0] = PubKey;
					int[] len = new int[1];
					int[] sizeRef = { 0 };
					PKey.saveToBuffer(pubKeyRef, sizeRef);
					len[0] = sizeRef[0];
					byte[] ptr = (byte[])ArrayHelper.resize(pubKeyRef[0], new byte[sizeRef[0]], false, true);

					byte[][] ptrRef = new byte[1][];
					ArrayHelper.initElements(ptrRef, 0);
					ptrRef[0] = ptr;
					// Second pass with a buffer of the size reported by the first call. keySaved
					// gates whether the BIT STRING is added at all.
					keySaved = PKey.saveToBuffer(ptrRef, len);
					PubKey = ptrRef[0];
					if (keySaved)
					{
						// Trims the buffer to the length actually written before the unused-bits
						// byte is prepended.
						ptr = (byte[])ArrayHelper.resize(PubKey, new byte[len[0]], false, true);
						// prepend the unused-bits byte of the BIT STRING
						PubKey = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)0), ptr);
					}
				}
				finally
				{
					Object[] tempVar = new Object[] { PKey };
					SBUtils.freeAndNil(tempVar);
					PKey = (TElASN1ConstrainedTag)(tempVar[0]);
				}
				
				// If the inner key could not be serialised, MainTag is never saved and false is
				// returned.
				if (!keySaved)
				{
					result = false;
				}
				else
				{
					Tag1 = (TElASN1SimpleTag)MainTag.getField(MainTag.addField(false));
					Tag1.setTagId((byte)3);
					Tag1.setContent(SBBufferUtils.cloneArray(PubKey));

					byte[][] encodedKeyRef = new byte[1][];
					ArrayHelper.initElements(encodedKeyRef, 0);
					encodedKeyRef[0] = encodedKey[0];
					int[] encodedKeyLengthRef = { encodedKeyLength[0] };
					result = MainTag.saveToBuffer(encodedKeyRef, encodedKeyLengthRef);
					encodedKey[0] = encodedKeyRef[0];
					encodedKeyLength[0] = encodedKeyLengthRef[0];
				}
			}
			finally
			{
				Object[] tempVar = new Object[] { MainTag };
				SBUtils.freeAndNil(tempVar);
				MainTag = (TElASN1ConstrainedTag)(tempVar[0]);
			}
        }
        else
        {
			MainTag = TElASN1ConstrainedTag.createInstance();
			MainTag.setTagId((byte)48);
			try
			{
				TElASN1SimpleTag Tag1 = null;
				
				Tag1 = (TElASN1SimpleTag)MainTag.getField(MainTag.addField(false));
				Tag1.setTagId((byte)2);
				Tag1.setContent(formatIntegerValue(modulus));
				Tag1 = (TElASN1SimpleTag)MainTag.getField(MainTag.addField(false));
				Tag1.setTagId((byte)2);
				Tag1.setContent(formatIntegerValue(publicExponent));
				
				byte[][] encodedKeyRef = new byte[1][];
				ArrayHelper.initElements(encodedKeyRef, 0);
				encodedKeyRef[0] = encodedKey[0];
				int[] encodedKeyLengthRef = { encodedKeyLength[0] };
				result = MainTag.saveToBuffer(encodedKeyRef, encodedKeyLengthRef);
				encodedKey[0] = encodedKeyRef[0];
				encodedKeyLength[0] = encodedKeyLengthRef[0];
			}
			finally
			{
				Object[] tempVar2 = new Object[] { MainTag };
				SBUtils.freeAndNil(tempVar2);
				MainTag = (TElASN1ConstrainedTag)(tempVar2[0]);
			}
        }

		return result;
    }

    /**
     * RSAES-OAEP encryption. Returns false without touching encryptedDataLen when the hash is
     * unknown or the message is too long. Returns false after storing the needed size when the
     * output buffer is too small.
     */
    public static final boolean encryptOAEP(
            byte[] message, int messageOffset, int messageLen, byte[] modulus, int modulusOffset, int modulusLen,
            byte[] publicExponent, int exponentOffset, int exponentLen, byte[] label, int labelOffset, int labelLen,
            int hashAlgorithm, byte[] encryptedData, int encryptedDataOffset, int[] encryptedDataLen) {
        int hsize;
        int em_size;
        int hashSize;
        boolean result = false;
        byte[] ps = new byte[0];
        byte[] em = new byte[0];
        byte[] seed;

        byte[] db;
        {
            // define digest algorithm to use for OAEP padding
            int type = hashAlgorithm;
            
            hashSize = SBUtils.getDigestSizeBits(type);
            if (hashSize == -1) 
            return result;   
            
            // 1. Length checking
            
            // Find the first nonzero byte of modulus
            int nmodulusLen = modulusLen;
            int nmodulusOffset = modulusOffset;
            while ( (nmodulusLen > 0) && (modulus[nmodulusOffset] == 0) ) 
            {
                nmodulusLen--;
                nmodulusOffset++;
            }
            
            // Calculate the real size of the encrypted message
            
            hsize = hashSize >>> 3;
            em_size = nmodulusLen;
            // The message limit is k - 2*hLen - 2. Example: a 256-byte modulus allows 214 bytes
            // with a 20-byte digest and 190 with a 32-byte digest.
            if (nmodulusLen - 2 * hsize - 2 < messageLen) 
            return result;    
            
            if (encryptedDataLen[0] < em_size) 
            {
                encryptedDataLen[0] = em_size;
                return result;    
            }
            
            // 2. EME-OAEP encoding
            
            // Calculate lHash with type and FHashAlgorithm of the algorithm
            
            byte[] label_hash;
            {
                TElHashFunction Hash = new TElHashFunction(type, (TElCustomCryptoProvider)null);
                Hash.update(label, labelOffset, labelLen);
                label_hash = Hash.finish();
                Object[] tempVar = new Object[] { Hash };
                SBUtils.freeAndNil(tempVar);
                Hash = (TElHashFunction)(tempVar[0]);
            }
            
            // psSize is never negative here because of the length check above. A message of
            // exactly the maximum length gives an empty PS.
            int psSize = nmodulusLen - messageLen - 2 * hsize - 2;
            ps = (byte[])ArrayHelper.resize(ps, new byte[psSize], false, true);
            SBBufferUtils.zeroBytes(ps, 0, psSize);
            
            // DB = lHash || PS || 0x01 || M, which is em_size - hsize - 1 bytes long, matching the
            // dbMask length requested from mgf1.
            db = SBBufferUtils.newByteArray(hsize + psSize + 1 + messageLen);
            SBBufferUtils.sbMove(label_hash, 0, db, 0, hsize);
            SBBufferUtils.sbMove(ps, 0, db, hsize, psSize);
            db[hsize + psSize] = 1; // 0x01
            SBBufferUtils.sbMove(message, messageOffset, db, hsize + psSize + 1, messageLen);
            
            seed = SBBufferUtils.newByteArray(hsize);
            // randomly choose seed and mask it
            boolean zero_seed;
            // Retries with a fresh seed while the first byte of maskedSeed is zero.
            do
            {
                SBRandom.sbRndGenerate(seed, 0, hsize);
                
                // hash seed with MGF1
                byte[] dbMask = mgf1(seed, 0, hsize, em_size - hsize - 1, hashAlgorithm);
                
                for (int i = 0; i <= db.length - 1; i++) 
                {
                    db[i] = (byte) ((db[i] & 0xff) ^ (dbMask[i] & 0xff));
                }
                
                // Hash maskedDB with MGF1
                byte[] seedMask = mgf1(db, 0, db.length, hsize, hashAlgorithm);
                
                for (int i =0; i<= seed.length - 1; i++)
                {
                    seed[i] = (byte) ((seed[i] & 0xff) ^ (seedMask[i] & 0xff));
                }
                
                zero_seed = seed[0] == 0;
                
                // Undoes the DB mask so the next attempt starts from the unmasked DB again.
                if (zero_seed)
                {
                    for (int i = 0; i <= db.length - 1; i++) 
                    {
                        db[i] = (byte) ((db[i] & 0xff) ^ (dbMask[i] & 0xff));
                    }
                }
            } while( zero_seed );
            
            // EM = 0x00 || maskedSeed || maskedDB, exactly em_size bytes, so EM is numerically
            // below the modulus.
            em = (byte[])ArrayHelper.resize(em, new byte[em_size], false, true);
            em[0] = 0x00;
            SBBufferUtils.sbMove(seed, 0, em, 1, hsize);
            SBBufferUtils.sbMove(db, 0, em, hsize + 1, db.length);

            // Perform encryption of EM with RSAEP
            
            result = performExponentiation(modulus, nmodulusOffset, nmodulusLen, 
                publicExponent, exponentOffset, exponentLen, em, 0, em.length, 
                encryptedData, encryptedDataOffset, encryptedDataLen, null);            
        }
        return result;
    }

    /**
     * Always true.
     */
    public static final boolean externalGenerationSupported() {
        return true;
    }
}
