/*
 * Encrypts a ZIP entry's data stream under a password with a per-entry random key. On the first
 * processBlock call, generateKeyData picks a random IV and a 128-byte seed, derives the file key
 * from them and encrypts the seed under a password-derived key. sendHeaders then writes the IV,
 * the algorithm parameters, that encrypted seed and an encrypted 16-byte check block, and later
 * blocks go through the file cipher. finalizeProcessing flushes the cipher's padded tail and frees
 * the cipher and key objects, which the unit owns in FFileCrypto and FFileKey.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;

class TElZipStrongEncryptionEncryptingUnit extends TElZipStrongEncryptionBaseUnit 
{

	/**
	 * Random IV sized for FEncryptionAlgorithm; it is written in clear into the header and also
	 * seeds the password cipher's IV.
	 */
	protected byte[] FIV;
	/**
	 * The 128-byte seed encrypted under the password key; because the file key is derived from IV
	 * plus the plain seed, this is what the header stores to let the key be rebuilt.
	 */
	protected byte[] FRandomData;
	/**
	 * File cipher created by generateKeyData and kept across processBlock calls; freed by
	 * finalizeProcessing, initializeProcessing and Destroy.
	 */
	protected TElSymmetricCrypto FFileCrypto;
	protected TElSymmetricKeyMaterial FFileKey;
	protected boolean FUseTripleDES;

	/**
	 * Cleared by initializeProcessing; set once key data and headers are out, so they are emitted
	 * only on the first block.
	 */
	protected boolean FHeadersSent;

	protected int FEncryptionKeySize;

	protected int FEncryptionAlgorithm;

	// wraps an array into a one-element holder for by-reference parameters
	private static byte[][] ref(byte[] value)
	{
		byte[][] holder = new byte[1][];
		ArrayHelper.initElements(holder, 0);
		// Callers read holder[0] back after each call because the callee may replace the array.
		holder[0] = value;
		return holder;
	}

	public static final void generateKeyData(EncryptionContext Ctx)
	{
		byte[] seed = new byte[0];
		byte[] pwd = new byte[0];
		byte[] keyData = new byte[0];
		int bytesync = 0;
		byte[] fileKey = new byte[0];
		
		TElSymmetricCrypto crypto = null;
		TElSymmetricKeyMaterial keyMat = null;
		
		int ivLength =  SBZipUtils.zipCipherIVSize(Ctx.unit.FEncryptionAlgorithm);
		// IV length follows the chosen algorithm, not the password cipher, which may differ when
		// FUseTripleDES is set.
		Ctx.unit.FIV = (byte[]) ArrayHelper.resizeArray(Ctx.unit.FIV, new byte[ivLength], false, true);
		SBRandom.sbRndGenerate(Ctx.unit.FIV, 0, ivLength);
		
		seed = (byte[]) ArrayHelper.resizeArray(seed, new byte[128], false, true);
		
		SBRandom.sbRndGenerate(seed, 0, seed != null ? seed.length : 0);
		
		int seedSize = (seed != null ? seed.length : 0);
		// The file key is derived from IV followed by seed, e.g. a 16-byte IV and 128-byte seed
		// give 144 bytes of input.
		keyData = (byte[]) ArrayHelper.resizeArray(keyData, new byte[(ivLength + seedSize)], false, true);
		
		SBBufferUtils.sbMove(Ctx.unit.FIV, 0, keyData, 0, ivLength);
		SBBufferUtils.sbMove(seed, 0, keyData, ivLength, seedSize);
		
		fileKey = Ctx.unit.deriveKey(keyData, Ctx.unit.FEncryptionKeySize);
		
		try
		{
			byte[] passRaw = SBUtils.bytesOfString(Ctx.unit.FPassword);
			
			// With FUseTripleDES the seed is protected by a fixed cipher with a 192-bit password
			// key instead of the file algorithm.
			if (!Ctx.unit.FUseTripleDES)
			{
				pwd = Ctx.unit.deriveKey(passRaw, Ctx.unit.FEncryptionKeySize);
				crypto = Ctx.unit.zipCipherInstance(Ctx.unit.FEncryptionAlgorithm);
			}
			else
			{
				pwd = Ctx.unit.deriveKey(passRaw, 192);
				crypto = Ctx.unit.zipCipherInstance(26115);
			}
			
			SBUtils.releaseArray(ref(passRaw), true);
			
			if (crypto == null)
			{
				throw new EElZipError(124944, "Invalid encryption algorithm");
			}
			
			keyMat = new TElSymmetricKeyMaterial(Ctx.unit.FCryptoProviderManager, null);
			
			keyMat.setKey(pwd);
			
			// The password cipher's IV is a zeroed block-sized buffer holding as much of the file
			// IV as fits, e.g. an 8-byte block keeps only the first 8 IV bytes.
			keyData = (byte[]) ArrayHelper.resizeArray(keyData, new byte[crypto.getBlockSize()], false, true);
			ArrayHelper.fillArray(keyData, keyData != null ? keyData.length : 0, (byte)0);
			
			SBBufferUtils.sbMove(Ctx.unit.FIV, 0, keyData, 0, 
			     (keyData != null ? keyData.length : 0) >= (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0) ? 
					(Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0) : (keyData != null ? keyData.length : 0));
			
			keyMat.setIV(keyData);
			
			try
			{
				crypto.setKeyMaterial(keyMat);
				
				crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				
				byte[][] randomRef = ref(Ctx.unit.FRandomData);
				// First call with zero output space only returns the needed size; the buffer is
				// then sized and the call repeated. With PKCS#5 padding the 128-byte seed grows by
				// a full block, e.g. to 144 bytes for a 16-byte block.
				bytesync = crypto.encrypt(seed, 0, seed != null ? seed.length : 0, randomRef, 0, 0);
				Ctx.unit.FRandomData = randomRef[0];
				
				Ctx.unit.FRandomData = (byte[]) ArrayHelper.resizeArray(Ctx.unit.FRandomData, new byte[bytesync], false, true);
				
				randomRef = ref(Ctx.unit.FRandomData);
				crypto.encrypt(seed, 0, seed != null ? seed.length : 0, randomRef, 0, bytesync);
				Ctx.unit.FRandomData = randomRef[0];
			}
			finally
			{
				// The password cipher and key are freed here even on failure, before the file
				// cipher is built.
				Object[] cryptoRef = {crypto};
				SBUtils.freeAndNil(cryptoRef);
				crypto = (TElSymmetricCrypto) cryptoRef[0];
				Object[] keyMatRef = {keyMat};
				SBUtils.freeAndNil(keyMatRef);
				keyMat = (TElSymmetricKeyMaterial) keyMatRef[0];
			}
			
			crypto = Ctx.unit.zipCipherInstance(Ctx.unit.FEncryptionAlgorithm);
			Ctx.unit.FFileCrypto = crypto;
			
			if (crypto == null)
			{
				throw new EElZipError(124944, "Invalid encryption algorithm");
			}
			
			keyMat = new TElSymmetricKeyMaterial(Ctx.unit.FCryptoProviderManager, null);
			Ctx.unit.FFileKey = keyMat;
			
			keyMat.setKey(fileKey);
			Ctx.unit.FFileKey.setIV(Ctx.unit.FIV);
			
			Ctx.unit.FFileCrypto.setKeyMaterial(Ctx.unit.FFileKey);
			Ctx.unit.FFileCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			
			// Must run before any encryptUpdate in sendHeaders or processBlock.
			Ctx.unit.FFileCrypto.initializeEncryption();
		}
		finally
		{
			// Key material and seed are wiped on every exit, including when an exception is
			// thrown.
			SBUtils.releaseArray(ref(pwd));
			SBUtils.releaseArray(ref(seed));
			SBUtils.releaseArray(ref(fileKey));
			SBUtils.releaseArray(ref(keyData));
		}
	}

	public static final void sendHeaders(EncryptionContext Ctx)
	{
		int pos = 0;

		byte[] block = new byte[0];
		byte[] data  = new byte[0];

		data = (byte[]) ArrayHelper.resizeArray(data, new byte[2], false, true);

		byte[][] dataRef = ref(data);
		// Header starts with the IV length, then the IV itself when non-empty.
		SBZipUtils.uint16ToBuffer(dataRef, pos, (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0));
		data = dataRef[0];
		pos += 2;

		if ((Ctx.unit.FIV != null) && (Ctx.unit.FIV.length > 0))
		{
			data = (byte[]) ArrayHelper.resizeArray(data, new byte[pos + (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0)], false, true);
			SBBufferUtils.sbMove(Ctx.unit.FIV, 0, data, pos, (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0));
			pos += (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0);
		}

		// Fourteen bytes follow the IV: four left zero for now, then 3, algorithm, key size, a
		// flag word chosen by FUseTripleDES, and the encrypted-seed length.
		data = (byte[]) ArrayHelper.resizeArray(data, new byte[pos + 14], false, true);
		dataRef = ref(data);
		SBZipUtils.uint16ToBuffer(dataRef, pos + 4, 3);
		SBZipUtils.uint16ToBuffer(dataRef, pos + 6, Ctx.unit.FEncryptionAlgorithm);
		SBZipUtils.uint16ToBuffer(dataRef, pos + 8, Ctx.unit.FEncryptionKeySize);
		SBZipUtils.uint16ToBuffer(dataRef, pos + 10, Ctx.unit.FUseTripleDES ? 16385 : 1);
		SBZipUtils.uint16ToBuffer(dataRef, pos + 12, (Ctx.unit.FRandomData != null ? Ctx.unit.FRandomData.length : 0));
		data = dataRef[0];

		data = (byte[]) ArrayHelper.resizeArray(data, new byte[pos + 14 + (Ctx.unit.FRandomData != null ? Ctx.unit.FRandomData.length : 0)], false, true);
		SBBufferUtils.sbMove(Ctx.unit.FRandomData, 0, data, pos + 14, (Ctx.unit.FRandomData != null ? Ctx.unit.FRandomData.length : 0));
		pos += 14 + (Ctx.unit.FRandomData != null ? Ctx.unit.FRandomData.length : 0);

		// A zero 32-bit value, then two bytes at pos-2 receive 16; pos advances by 6 to cover
		// both.
		data = (byte[]) ArrayHelper.resizeArray(data, new byte[pos + 4], false, true);
		dataRef = ref(data);
		SBZipUtils.uint32ToBuffer(dataRef, pos, 0);
		data = dataRef[0];
		pos += 6;

		data = (byte[]) ArrayHelper.resizeArray(data, new byte[pos], false, true);
		dataRef = ref(data);
		SBZipUtils.uint16ToBuffer(dataRef, pos - 2, 16);
		// Back-fills the four bytes reserved after the IV with the count of bytes following them
		// plus the 16-byte check block sent next. Example: 16-byte IV and 16-byte random data give
		// pos 54, so 54-6-16+16 = 48, i.e. 32 header bytes after offset 22 plus 16.
		SBZipUtils.uint32ToBuffer(dataRef, 2 + (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0), pos - 6 - (Ctx.unit.FIV != null ? Ctx.unit.FIV.length : 0) + 16);
		data = dataRef[0];
		Ctx.unit.doOutputData(data, 0, pos);

		// 12 random bytes followed by their CRC-32 are sent encrypted
		block = (byte[]) ArrayHelper.resizeArray(block, new byte[1 + 4 + 3 + 8], false, true);

		SBRandom.sbRndGenerate(block, 0, 12);
		pos = 12;
		// writing 4 bytes: CRC
		byte[][] blockRef = ref(block);
		// Bytes 12..15 hold the complemented CRC-32 of the 12 random bytes, so a reader can check
		// the key after decrypting these 16 bytes.
		SBZipUtils.uint32ToBuffer(blockRef, pos, ~SBCRC.crc32(block, 0, 12, 0xFFFFFFFF));
		block = blockRef[0];

		dataRef = ref(data);
		// Same two-call sizing pattern as the seed encryption; nothing is output if the cipher
		// buffers the whole block.
		int res = Ctx.unit.FFileCrypto.encryptUpdate(block, 0, 16, dataRef, 0, 0);
		data = dataRef[0];

		if (res > 0)
		{
			data = (byte[]) ArrayHelper.resizeArray(data, new byte[res], false, true);

			dataRef = ref(data);
			res = Ctx.unit.FFileCrypto.encryptUpdate(block, 0, 16, dataRef, 0, res);
			data = dataRef[0];
			Ctx.unit.doOutputData(data, 0, res);
		}

		SBUtils.releaseArrays(ref(data), ref(block));
	}

	
	public TElZipStrongEncryptionEncryptingUnit() {
		super();
		// Defaults: the fixed password cipher path and a preset algorithm id; FEncryptionKeySize
		// has no default here.
		FUseTripleDES = true;
		FEncryptionAlgorithm = 26126;
	}

	@Override
	public void Destroy() 
	{
		// An unfinished stream is finalized first so the headers and padded tail are still
		// emitted.
		if (FProcessingInProgress)
		{
			finalizeProcessing();
		}

		if (FFileCrypto != null)
		{
			Object[] cryptoRef = {FFileCrypto};
			SBUtils.freeAndNil(cryptoRef);
			FFileCrypto = (TElSymmetricCrypto) cryptoRef[0];
		}

		if (FFileKey != null)
		{
			Object[] keyRef = {FFileKey};
			SBUtils.freeAndNil(keyRef);
			FFileKey = (TElSymmetricKeyMaterial) keyRef[0];
		}

		byte[][] randomRef = ref(FRandomData);
		SBUtils.releaseArray(randomRef, true);
		FRandomData = randomRef[0];
		byte[][] ivRef = ref(FIV);
		SBUtils.releaseArray(ivRef, true);
		FIV = ivRef[0];

		super.Destroy();
	}

	@Override
	public void finalizeProcessing()
	{
		int bytesync = 0;
		byte[] buf = new byte[0];

		// An empty entry still gets key data and headers, via processBlock with zero length,
		// before the cipher is finalized.
		if (!FHeadersSent)
		{
			buf = new byte[0];
			int[] len = new int[]{0};
			processBlock(buf, 0, len);
		}

		if (FFileCrypto != null)
		{
			byte[][] bufRef = ref(buf);
			// finalizeEncryption is sized with a zero-length call first; its output is the final
			// padded block.
			bytesync = FFileCrypto.finalizeEncryption(bufRef, 0, 0);
			buf = bufRef[0];

			if (bytesync > 0)
			{
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[bytesync], false, true);
				bufRef = ref(buf);
				bytesync = FFileCrypto.finalizeEncryption(bufRef, 0, bytesync);
				buf = bufRef[0];
				doOutputData(buf, 0, bytesync);

				SBUtils.releaseArray(ref(buf));
			}

			Object[] cryptoRef = {FFileCrypto};
			SBUtils.freeAndNil(cryptoRef);
			FFileCrypto = (TElSymmetricCrypto) cryptoRef[0];
			Object[] keyRef = {FFileKey};
			SBUtils.freeAndNil(keyRef);
			FFileKey = (TElSymmetricKeyMaterial) keyRef[0];
		}

		super.finalizeProcessing();
	}

	public int getEncryptionAlgorithm() { return FEncryptionAlgorithm; }

	public int getEncryptionKeySize() { return FEncryptionKeySize; }

	public String getPassword() { return FPassword; }

	public boolean getUseTripleDES() { return FUseTripleDES; }

	
	@Override
	public void initializeProcessing() 
	{
		// Drops any cipher left from a previous entry so the next processBlock builds fresh keys
		// and a new IV.
		super.initializeProcessing();

		FHeadersSent = false;

		if (FFileCrypto != null)
		{
			Object[] cryptoRef = {FFileCrypto};
			SBUtils.freeAndNil(cryptoRef);
			FFileCrypto = (TElSymmetricCrypto) cryptoRef[0];
		}

		if (FFileKey != null)
		{
			Object[] keyRef = {FFileKey};
			SBUtils.freeAndNil(keyRef);
			FFileKey = (TElSymmetricKeyMaterial) keyRef[0];
		}
	}

	
	@Override
	public void processBlock(byte[] data, int offset, int[] len) 
	{
		byte[] buf = new byte[0];
		int bytesync = 0;
		// Static helpers take the unit through a context object, so each call builds one pointing
		// at this.
		EncryptionContext Ctx = new EncryptionContext();

		Ctx.unit = this;

		if (!FHeadersSent)
		{
			generateKeyData(Ctx);
			sendHeaders(Ctx);
			Ctx.unit.FHeadersSent = true;
		}

		// len[0] of zero only triggers header output; data is read from offset for len[0] bytes.
		if (len[0] > 0)
		{
			byte[][] bufRef = ref(buf);
			// Encrypted output may lag input since the cipher keeps partial blocks until more data
			// or finalizeProcessing.
			bytesync = Ctx.unit.FFileCrypto.encryptUpdate(data, offset, len[0], bufRef, 0, 0);
			buf = bufRef[0];

			if (bytesync > 0)
			{
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[bytesync], false, true);
				bufRef = ref(buf);
				bytesync = Ctx.unit.FFileCrypto.encryptUpdate(data, offset, len[0], bufRef, 0, bytesync);
				buf = bufRef[0];
				Ctx.unit.doOutputData(buf, 0, bytesync);
				SBUtils.releaseArray(ref(buf));
			}
		}
	}

	/**
	 * Setters take effect at the next generateKeyData, i.e. the first block after
	 * initializeProcessing.
	 */
	public void setEncryptionAlgorithm(int Value)
	{
		FEncryptionAlgorithm = Value;
	}

	public void setEncryptionKeySize(int Value)
	{
		FEncryptionKeySize = Value;
	}

	public void setPassword(String Value)
	{
		FPassword = Value;
	}

	public void setUseTripleDES(boolean Value)
	{
		FUseTripleDES = Value;
	}
}
