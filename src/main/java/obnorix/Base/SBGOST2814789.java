/*
 * Provides one-shot static helpers around a GOST 28147-89 cipher object (TElGOST): ECB and CFB
 * encryption, a 4-byte MAC, and wrapping and unwrapping of a 32-byte key. Each helper creates a
 * new cipher, sets its key, IV and mode before processing, and releases it in a finally block
 * through SBUtils.freeAndNil, so calls share no cipher state. Wrapping computes a MAC over the
 * content key with gost28147IMIT and encrypts the key with encryptECB. Unwrapping decrypts with
 * decryptECB and accepts the result only if a recomputed MAC matches. The CryptoPro variants first
 * derive the key-encryption key with keyDiversifyCryptoPro, which in turn calls encryptCFB.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBGOST2814789 {
	/**
	 * Returns the empty array, without configuring a cipher, when the input is not whole 8-byte
	 * blocks; a null input counts as length 0 and passes the check.
	 */
	public static final byte[] decryptECB(byte[] key, byte[] inBuf)
	{
		byte[] resultBuf = SBUtils.emptyArray();
		// Masking with 7 tests for a multiple of 8: 32 & 7 is 0 and passes, while 30 & 7 is 6 and
		// fails.
		if ( ((((inBuf != null) ? inBuf.length : 0) & 7) == 0) )
		{
			TElGOST cipher = new TElGOST();
			try
			{
				cipher.setKey(key);
				cipher.setMode(GOSTMode_ECB);
				// The output buffer is sized to the input and handed over in a one-element array
				// so decryptBuf can put a different array in the slot; the result is read back
				// from that slot.
				byte[] newBuf = (byte[])ArrayHelper.select(resultBuf, new byte[((inBuf != null) ? inBuf.length : 0)], false, true);
				byte[][] resultBufPtr = new byte[1][];
				ArrayHelper.initArray(resultBufPtr, 0);
				resultBufPtr[0] = newBuf;
				cipher.decryptBuf(inBuf, resultBufPtr);
				resultBuf = resultBufPtr[0];
			}
			finally
			{
				// freeAndNil receives the reference inside an array so it can clear it; being in
				// finally, it also runs when setKey or decryptBuf throws.
				Object[] cipherRef = { cipher };
				SBUtils.freeAndNil(cipherRef);
				cipher = (TElGOST)cipherRef[0];
			}
		}
		return resultBuf;
	}
	
	/**
	 * No block-multiple check is made here, so input of any length reaches encryptBuf;
	 * keyDiversifyCryptoPro calls this with the 32-byte working key as both key and data.
	 */
	public static final byte[] encryptCFB(byte[] iv, byte[] key, byte[] inBuf)
	{
		byte[] resultBuf = SBUtils.emptyArray();
		TElGOST cipher = new TElGOST();
		try
		{
			cipher.setKey(key);
			cipher.setIV(iv);
			cipher.setMode(GOSTMode_CFB);
			byte[] newBuf = (byte[])ArrayHelper.select(resultBuf, new byte[((inBuf != null) ? inBuf.length : 0)], false, true);
			byte[][] resultBufPtr = new byte[1][];
			ArrayHelper.initArray(resultBufPtr, 0);
			resultBufPtr[0] = newBuf;
			cipher.encryptBuf(inBuf, resultBufPtr);
			return resultBufPtr[0];
		}
		finally
		{
			Object[] cipherRef = { cipher };
			SBUtils.freeAndNil(cipherRef);
			cipher = (TElGOST)cipherRef[0];
		}
	}
	
	/**
	 * Mirrors decryptECB: input that is not a multiple of 8 bytes yields the empty array, and the
	 * wrap functions pass a 32-byte key here, which is four blocks.
	 */
	public static final byte[] encryptECB(byte[] key, byte[] inBuf)
	{
		byte[] resultBuf = SBUtils.emptyArray();
		if ( ((((inBuf != null) ? inBuf.length : 0) & 7) == 0) )
		{
			TElGOST cipher = new TElGOST();
			try
			{
				cipher.setKey(key);
				cipher.setMode(GOSTMode_ECB);
				byte[] newBuf = (byte[])ArrayHelper.select(resultBuf, new byte[((inBuf != null) ? inBuf.length : 0)], false, true);
				byte[][] resultBufPtr = new byte[1][];
				ArrayHelper.initArray(resultBufPtr, 0);
				resultBufPtr[0] = newBuf;
				cipher.encryptBuf(inBuf, resultBufPtr);
				resultBuf = resultBufPtr[0];
			}
			finally
			{
				Object[] cipherRef = { cipher };
				SBUtils.freeAndNil(cipherRef);
				cipher = (TElGOST)cipherRef[0];
			}
		}
		return resultBuf;
	}
	
	/**
	 * Feeds the whole input into the MAC, using the given IV as the starting state; reset comes
	 * after the key and IV are set and before any data is fed.
	 */
	public static final byte[] gost28147IMIT(byte[] iv, byte[] key, byte[] inBuf)
	{
		byte[] resultBuf = SBUtils.emptyArray();
		TElGOST cipher = new TElGOST();
		try
		{
			cipher.setKey(key);
			cipher.setIV(iv);
			cipher.reset();
			cipher.mac_Block(inBuf, 0, (((inBuf != null) ? inBuf.length : 0)));
			ArrayHelper.select(resultBuf, new byte[4], false, true);
			byte[][] resultBufPtr = new byte[1][];
			ArrayHelper.initArray(resultBufPtr, 0);
			// Asks for a 32-bit result, which is the 4 bytes the wrap functions copy out and the
			// unwrap functions compare.
			cipher.mac_Finalize(32, resultBufPtr);
			return resultBufPtr[0];
		}
		finally
		{
			Object[] cipherRef = { cipher };
			SBUtils.freeAndNil(cipherRef);
			cipher = (TElGOST)cipherRef[0];
		}
	}
	
	/**
	 * Derives a 32-byte key from a 32-byte key and an 8-byte UKM in eight rounds, one per UKM
	 * byte. Wrong input sizes give false with outLen 0. A capacity in outLen[0] below 32 gives
	 * false with outLen set to 32, so callers can query the size. On success 32 bytes are written
	 * into outBuf[0], which must hold at least that many.
	 */
	public static final boolean keyDiversifyCryptoPro(byte[] ukm, byte[] inBuf, byte[][] outBuf, int[] outLen)
	{
		boolean result = false;
		byte[] tmpKey = new byte[0];
		byte[] synchroData = new byte[0];
		if ( 
			( ( (((ukm != null) ? ukm.length : 0) == 8) && (((inBuf != null) ? inBuf.length : 0) == 32) ) != false) )
		{
			if ( (outLen[0] >= 32) )
			{
				int s1 = 0, s2 = 0;
				byte[] workKey = SBBufferUtils.cloneArray(inBuf);
				ArrayHelper.select(tmpKey, new byte[32], false, true);
				synchroData = (byte[])ArrayHelper.select(synchroData, new byte[8], false, true);
				int i = -1;
				// For each of the eight little-endian 32-bit key words, a set bit adds the word to
				// s1 and a clear bit adds it to s2, wrapping modulo 2^32; for example, ukm[i] =
				// 0x05 sends words 0 and 2 to s1 and the rest to s2.
				do
				{
					i++;
					s1 = 0;
					s2 = 0;
					int j = -1;
					do
					{
						j++;
						// each UKM bit selects which sum the j-th 32-bit key word goes to
						if ( (((ukm[i] & 0xff) & (1 << j)) == 0) )
						{
							s2 =
								(
									  (workKey[(j << 2)] & 0xff)
									+ ((workKey[(j << 2) + 1] & 0xff) << 8)
									+ ((workKey[(j << 2) + 2] & 0xff) << 16)
									+ ((workKey[(j << 2) + 3] & 0xff) << 24)
									+ s2
								);
						}
						else
						{
							s1 =
								(
									  (workKey[(j << 2)] & 0xff)
									+ ((workKey[(j << 2) + 1] & 0xff) << 8)
									+ ((workKey[(j << 2) + 2] & 0xff) << 16)
									+ ((workKey[(j << 2) + 3] & 0xff) << 24)
									+ s1
								);
						}
					}
					while ( (j < 7) );
					// The two sums are stored little-endian as this round's 8-byte IV: s1 in bytes
					// 0 to 3 and s2 in bytes 4 to 7.
					synchroData[0] = ( (byte)((s1) & 0xFF) );
					synchroData[1] = ( (byte)((s1 >>> 8) & 0xFF) );
					synchroData[2] = ( (byte)((s1 >>> 16) & 0xFF) );
					synchroData[3] = ( (byte)((s1 >>> 24) & 0xFF) );
					synchroData[4] = ( (byte)((s2) & 0xFF) );
					synchroData[5] = ( (byte)((s2 >>> 8) & 0xFF) );
					synchroData[6] = ( (byte)((s2 >>> 16) & 0xFF) );
					synchroData[7] = ( (byte)((s2 >>> 24) & 0xFF) );
					// The working key is CFB-encrypted under itself with that IV, and the 32-byte
					// result replaces it, so each round depends on all earlier rounds.
					SBBufferUtils.sbMove(encryptCFB(synchroData, workKey, workKey), 0, workKey, 0, 32);
				}
				while ( (i < 7) );
				SBBufferUtils.sbMove(workKey, 0, outBuf[0], 0, 32);
				outLen[0] = 32;
				result = true;
			}
			else
			{
				outLen[0] = 32;
			}
		}
		else
		{
			outLen[0] = 0;
		}
		return result;
	}
	
	/**
	 * Unwraps a 32-byte key that was encrypted directly under kek. Wrong sizes of ukm,
	 * encryptedKey or macKey give false with length 0. A capacity below 32 gives false with length
	 * 32. A MAC mismatch gives false with length 0. Only on success are 32 bytes copied into
	 * cek[0].
	 */
	public static final boolean keyUnwrap28147(byte[] ukm, byte[] encryptedKey, byte[] kek, byte[] macKey, byte[][] cek, int[] cekLen)
	{
		boolean result = false;
		if ( 
			( ( (((ukm != null) ? ukm.length : 0) == 8) && (((encryptedKey != null) ? encryptedKey.length : 0) == 32) && (((macKey != null) ? macKey.length : 0) == 4) ) != false) )
		{
			if ( (cekLen[0] >= 32) )
			{
				byte[] pTmpKey = decryptECB(kek, encryptedKey);
				// The MAC is recomputed over the decrypted key with the UKM as IV, the same way
				// keyWrap28147 produced it.
				byte[] pCalcMac = gost28147IMIT(ukm, kek, pTmpKey);
				if ( !(SBBufferUtils.compareMem(pCalcMac, macKey)) )
				{
					cekLen[0] = 0;
				}
				else
				{
					SBBufferUtils.sbMove(pTmpKey, 0, cek[0], 0, 32);
					cekLen[0] = 32;
					result = true;
				}
			}
			else
			{
				cekLen[0] = 32;
			}
		}
		else
		{
			cekLen[0] = 0;
		}
		return result;
	}
	
	/**
	 * Has the same checks and outcomes as keyUnwrap28147, but kek is first diversified with the
	 * UKM, and the derived key is used for both decryption and the MAC check.
	 */
	public static final boolean keyUnwrapCryptoPro(byte[] ukm, byte[] encryptedKey, byte[] kek, byte[] macKey, byte[][] outBuf, int[] outLen)
	{
		boolean result = false;
		byte[] cekKey = new byte[0];
		if ( 
			( ( (((ukm != null) ? ukm.length : 0) == 8) && (((encryptedKey != null) ? encryptedKey.length : 0) == 32) && (((macKey != null) ? macKey.length : 0) == 4) ) != false) )
		{
			if ( (outLen[0] >= 32) )
			{
				// A 32-byte buffer and a capacity of 32 are prepared so keyDiversifyCryptoPro's
				// capacity check passes and it writes the derived key into cekKeyPtr[0].
				byte[] newKey = (byte[])ArrayHelper.select(cekKey, new byte[32], false, true);
				byte[][] cekKeyPtr = new byte[1][];
				ArrayHelper.initArray(cekKeyPtr, 0);
				cekKeyPtr[0] = newKey;
				int[] cekKeyLenPtr = {32};
				// The length of kek is not checked before this call, so a kek that is not 32 bytes
				// ends here with length 0.
				if ( !(keyDiversifyCryptoPro(ukm, kek, cekKeyPtr, cekKeyLenPtr)) )
				{
					outLen[0] = 0;
				}
				else
				{
					byte[] pTmpKey = decryptECB(cekKeyPtr[0], encryptedKey);
					byte[] pCalcMac = gost28147IMIT(ukm, cekKeyPtr[0], pTmpKey);
					if ( !(SBBufferUtils.compareMem(pCalcMac, macKey)) )
					{
						outLen[0] = 0;
					}
					else
					{
						SBBufferUtils.sbMove(pTmpKey, 0, outBuf[0], 0, 32);
						outLen[0] = 32;
						result = true;
					}
				}
			}
			else
			{
				outLen[0] = 32;
			}
		}
		else
		{
			outLen[0] = 0;
		}
		return result;
	}
	
	/**
	 * Produces a 32-byte encrypted key and a 4-byte MAC from a 32-byte cek under a 32-byte kek. If
	 * either capacity is too small, the lengths are set to 32 and 4 and nothing is written. Bad
	 * input sizes set both lengths to 0.
	 */
	public static final boolean keyWrap28147(byte[] ukm, byte[] cek, byte[] kek, byte[][] encryptedKey, int[] encryptedKeyLen, byte[][] macKey, int[] macKeyLen)
	{
		boolean result = false;
		if ( 
			( ( (((ukm != null) ? ukm.length : 0) == 8) && (((cek != null) ? cek.length : 0) == 32) && (((kek != null) ? kek.length : 0) == 32) ) != false) )
		{
			if ( ( (encryptedKeyLen[0] >= 32) && (macKeyLen[0] >= 4) ) )
			{
				// The MAC covers the plaintext cek, so the unwrap side must decrypt before it can
				// check it.
				byte[] pCalculatedMac = gost28147IMIT(ukm, kek, cek);
				byte[] pEncryptedKey = encryptECB(kek, cek);
				SBBufferUtils.sbMove(pCalculatedMac, 0, macKey[0], 0, 4);
				SBBufferUtils.sbMove(pEncryptedKey, 0, encryptedKey[0], 0, (((cek != null) ? cek.length : 0)));
				encryptedKeyLen[0] = 32;
				macKeyLen[0] = 4;
				result = true;
			}
			else
			{
				encryptedKeyLen[0] = 32;
				macKeyLen[0] = 4;
			}
		}
		else
		{
			encryptedKeyLen[0] = 0;
			macKeyLen[0] = 0;
		}
		return result;
	}
	
	/**
	 * Works like keyWrap28147, but encrypts and MACs under a key diversified from kek; the UKM
	 * serves both as the diversification input and as the MAC IV.
	 */
	public static final boolean keyWrapCryptoPro(byte[] ukm, byte[] cek, byte[] kek, byte[][] encryptedKey, int[] encryptedKeyLen, byte[][] macKey, int[] macKeyLen)
	{
		boolean result = false;
		byte[] cekKey = new byte[0];
		if ( 
			( ( (((ukm != null) ? ukm.length : 0) == 8) && (((cek != null) ? cek.length : 0) == 32) && (((kek != null) ? kek.length : 0) == 32) ) != false) )
		{
			if ( ( (encryptedKeyLen[0] >= 32) && (macKeyLen[0] >= 4) ) )
			{
				byte[] newKey = (byte[])ArrayHelper.select(cekKey, new byte[32], false, true);
				byte[][] cekKeyPtr = new byte[1][];
				ArrayHelper.initArray(cekKeyPtr, 0);
				cekKeyPtr[0] = newKey;
				int[] cekKeyLenPtr = {32};
				if ( !(keyDiversifyCryptoPro(ukm, kek, cekKeyPtr, cekKeyLenPtr)) )
				{
					encryptedKeyLen[0] = 0;
					macKeyLen[0] = 0;
				}
				else
				{
					byte[] pCalculatedMac = gost28147IMIT(ukm, cekKeyPtr[0], cek);
					byte[] pEncryptedKey = encryptECB(cekKeyPtr[0], cek);
					SBBufferUtils.sbMove(pCalculatedMac, 0, macKey[0], 0, 4);
					SBBufferUtils.sbMove(pEncryptedKey, 0, encryptedKey[0], 0, (((cek != null) ? cek.length : 0)));
					encryptedKeyLen[0] = 32;
					macKeyLen[0] = 4;
					result = true;
				}
			}
			else
			{
				encryptedKeyLen[0] = 32;
				macKeyLen[0] = 4;
			}
		}
		else
		{
			encryptedKeyLen[0] = 0;
			macKeyLen[0] = 0;
		}
		return result;
	}
	

    static final int C1 = android.R.attr.hand_minute;
            static final int C2 = android.R.attr.cacheColorHint;
        
        /**
         * Mode numbers for TElGOST.setMode; this class uses only ECB and CFB.
         */
        public static final int GOSTMode_CBC = 3;
        /**
         * One less than the 8-byte block size, the same value as the & 7 masks used above.
         */
        static final byte c_GOST_BlockSize_1 = 7  ;
        public static final int GOSTMode_CFB = 2;
        public static final int GOSTMode_ECB = 0;
        public static final int GOSTMode_OFB = 1;

}
