/*
 * Encrypts a plaintext stream into an OpenPGP-style message. `initialize` first writes one
 * session-key packet per passphrase and per encryption-capable keyring key, then sets up the
 * cipher and an output entity, `FSymEnc`. `dataAvailable` reads input, and `processBlock` encrypts
 * it and pumps `FSymEnc`. `FSymEnc` pulls ciphertext back out of `FBuffer` through `onEntityRead`
 * and hands finished bytes to `writeToOutput` through `onEntityWrite`. `FEncryptedProtection`
 * picks the mode: 2 uses AEAD chunks with a final tag, 1 uses a running hash ended by `flushMDC`,
 * and 0 uses neither. `FState` moves from 0 during setup, to 1 when ready, to 255 once `FSymEnc`
 * finishes.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

/**
 * `initialize` must run before any data is processed, because it creates `FSymEnc` and
 * `FEncryptionCrypto`, which `processBlock` dereferences without checks.
 */
public class TElPGPEncryptingStream extends TElPGPStream
{
	/**
	 * Counts the plaintext bytes already sealed as AEAD chunks. A nonzero value makes the next
	 * chunk advance the nonce, and the total goes into the final tag's associated data.
	 */
	protected long FDataSize;
	/**
	 * Holds AEAD plaintext that has not yet filled a whole chunk. It is reset to empty by
	 * `initialize` in mode 2.
	 */
	protected byte[] FDataTemp;
	protected boolean FUsePadding;
	/**
	 * Set once any passphrase packet has been saved; a padding packet is written only when this is
	 * true.
	 */
	protected boolean FUseSKESK;
	
	protected TElStringList FPassphrases;
	protected TElPGPSymmetricallyEncrypted FSymEnc;
	protected short FEncryptedProtection;
	protected int FAlgorithm;
	protected int FPassphraseAlgorithm;
	protected int FAEADAlgorithm;
	protected TSBPGPProtectionType FProtection;
	protected TElPGPKeyring FKeyring;
	protected TElHashFunction FHashFunction;
	protected TElSymmetricCrypto FEncryptionCrypto;
	/**
	 * Reused input buffer of 65536 bytes, the same size `dataAvailable` asks `readFromInput` to
	 * fill.
	 */
	protected byte[] FReadBuffer;
	
	
	/**
	 * Runs when `FSymEnc` reports it has finished. Setting `FState` to 255 makes later
	 * `dataAvailable` calls return at once, and `nFinalize` releases `FSymEnc`, which also ends
	 * the pump loop in `processBlock`.
	 */
	public final void onEntityFinish(DestructibleObject sender)
	{
		FState = (short)255;
		nFinalize();
		if (FOnFinish.method.method != null)
			FOnFinish.invoke(this);
		if (FPassTo != null)
			FPassTo.dataAvailable();
	}
	
	/**
	 * Supplies `FSymEnc` with bytes from `FBuffer`, taking at most `size` bytes and shifting the
	 * rest to the front. For example, with 100 bytes buffered and size 64, it copies 64 bytes,
	 * keeps 36, and reports `last_chunk` false. `last_chunk` echoes `FLastChunk` only once the
	 * buffer is drained.
	 */
	public final void onEntityRead(DestructibleObject sender, DestructibleObject instance, byte[][] buffer, int size, int[] processed, TSBBoolean last_chunk)
	{
		processed[0] = (int)SBUtils.min((long)((FBuffer != null) ? FBuffer.length : 0), (long)size);
		SBBufferUtils.sbMove(FBuffer, 0, buffer[0], 0, processed[0]);
		SBBufferUtils.sbMove(FBuffer, processed[0], FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0) - processed[0]);
		FBuffer = (byte[])ArrayHelper.setLength(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) - processed[0]], false, true);
		if ((FBuffer == null) || (FBuffer.length == 0))
			TSBBoolean.assign(FLastChunk).fpcDeepCopy(last_chunk);
		else
			TSBBoolean.assign(false).fpcDeepCopy(last_chunk);
	}
	
	/**
	 * Every packet this class saves, session-key, padding or `FSymEnc`, routes its bytes here.
	 */
	public final void onEntityWrite(DestructibleObject sender, DestructibleObject instance, byte[] Buffer, int Offset, int Count)
	{
		writeToOutput(Buffer, Offset, Count);
	}
	
	/**
	 * Returns a deep copy of the public key's encryption of the given session-key bytes. In the
	 * non-AEAD case the caller passes the algorithm-plus-key-plus-checksum buffer rather than the
	 * bare key.
	 */
	public static final TSBPGPEncryptedSymmetricKey encryptForKey(
		StreamsVars vars,
		byte[] SessionKey,
		TElPGPCustomPublicKey PublicKey)
	{
		TSBPGPEncryptedSymmetricKey result = new TSBPGPEncryptedSymmetricKey();
		
		PublicKey.encrypt(SessionKey).fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Clears `result`, then adds the master key and each subkey whose algorithm is public-key
	 * encryption capable and that is enabled. The list can end up empty, in which case that
	 * keyring entry yields no packets.
	 */
	public static final void getEncryptingKeys(
		StreamsVars vars,
		TElPGPPublicKey MasterKey,
		ArrayList result)
	{
		result.clear();
		if (SBPGPUtils.isPublicKeyEncryptionAlgorithm(MasterKey.getPublicKeyAlgorithm()) && MasterKey.getEnabled())
			result.add_2(MasterKey);
		for (int i = 0, stop = MasterKey.getSubkeyCount() - 1; i <= (int)stop; i++)
		{
			if (SBPGPUtils.isPublicKeyEncryptionAlgorithm(MasterKey.getSubkey(i).getPublicKeyAlgorithm()) && MasterKey.getSubkey(i).getEnabled())
				result.add_2(MasterKey.getSubkey(i));
		}
	}
	
	/**
	 * Derives the AEAD cipher from the session key. HKDF is fed the `FSymEnc` salt and a 5-byte
	 * info string built from the packet type with its top two bits set, a constant 2, and the
	 * symmetric algorithm, AEAD algorithm and chunk-size octets. `FSymEnc` must already hold these
	 * settings.
	 */
	public static final void initAEADCrypto(
		StreamsVars vars,
		int Algorithm,
		byte[] SessionKey,
		TElSymmetricCrypto[] Crypto)
	{
		byte[] expanded_key = new byte[0];
		byte[] iv = new byte[0];
		byte[] info = new byte[0];
		
		Crypto[0] = null;
		info = (byte[])ArrayHelper.setLength(info, new byte[5], false, true);
		info[0] = (byte)((int)(vars.self.FSymEnc.getPacketType() & 0xff) | (int)0xc0);
		info[1] = (byte)2;
		info[2] = (byte)(vars.self.FSymEnc.getSymmetricAlgorithm() & 0xff);
		info[3] = (byte)(vars.self.FSymEnc.getAEADAlgorithm() & 0xff);
		info[4] = (byte)(vars.self.FSymEnc.getChunkSizeOctet() & 0xff);
		//call HKDF
		expanded_key = SBPGPUtils.hkdf(SessionKey, info, vars.self.FSymEnc.getSalt(), SBPGPUtils.skGetKeySize(vars.self.FSymEnc.getSymmetricAlgorithm() & 0xff) + SBPGPUtils.aeadGetNonceSize(vars.self.FSymEnc.getAEADAlgorithm() & 0xff) - 8);
		try
		{
			iv = (byte[])ArrayHelper.setLength(iv, new byte[SBPGPUtils.aeadGetNonceSize(vars.self.FSymEnc.getAEADAlgorithm() & 0xff)], false, true);
			// The last 8 nonce bytes stay zero; `encryptAEAD` and `finalAEADTag` treat them as a
			// big-endian chunk counter.
			SBBufferUtils.zeroBytes(iv, 0, iv.length);
			SBBufferUtils.sbMove(expanded_key, SBPGPUtils.skGetKeySize(vars.self.FSymEnc.getSymmetricAlgorithm() & 0xff), iv, 0, iv.length - 8);
			// Truncating the buffer to key size drops the nonce part, so only the key goes to
			// `symmetricInitialize`.
			expanded_key = (byte[])ArrayHelper.setLength(expanded_key, new byte[SBPGPUtils.skGetKeySize(vars.self.FSymEnc.getSymmetricAlgorithm() & 0xff)], false, true);
			TElSymmetricCrypto[] tempcrypto = new TElSymmetricCrypto[1];
			
			SBPGPUtils.symmetricInitialize(Algorithm, (int)(vars.self.FSymEnc.getAEADAlgorithm() & 0xff), tempcrypto, expanded_key, iv);
			Crypto[0] = tempcrypto[0];
		}
		finally
		{
			// The derived key, IV and info arrays are handed to `releaseArrays` even if the cipher
			// setup throws.
			byte[][] releaseArray0 = new byte[1][];
			ArrayHelper.initArray(releaseArray0, 0);
			releaseArray0[0] = expanded_key;
			byte[][] releaseArray1 = new byte[1][];
			ArrayHelper.initArray(releaseArray1, 0);
			releaseArray1[0] = iv;
			byte[][] releaseArray2 = new byte[1][];
			ArrayHelper.initArray(releaseArray2, 0);
			releaseArray2[0] = info;
			SBUtils.releaseArrays(releaseArray0, releaseArray1, releaseArray2);
		}
	}
	
	public TElPGPEncryptingStream()
	{
		super();
		FPassphrases = new TElStringList();
		FSymEnc = null;
		FEncryptedProtection = (short)0;
		FAlgorithm = 7;
		FPassphraseAlgorithm = 7;
		FAEADAlgorithm = (int)0;
		FProtection = TSBPGPProtectionType.ptNormal;
		FKeyring = null;
		FHashFunction = null;
		FEncryptionCrypto = null;
		// `FPassphrases` is created here and `FReadBuffer` allocated here, so both exist before
		// any setter or `initialize` call. The algorithm fields default to 7 and protection to
		// `ptNormal`.
		FReadBuffer = (byte[])ArrayHelper.setLength(FReadBuffer, new byte[65536], false, true);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Finalizes the cipher and hash, frees `FSymEnc` and the passphrase list, and releases the
	 * read buffer. The keyring is only dereferenced, not freed, since it is supplied by the caller
	 * through `setKeyring`.
	 */
	@Override public void Destroy()
	{
		if (FEncryptionCrypto != null)
		{
			TElSymmetricCrypto[] tempcrypto = new TElSymmetricCrypto[1];
			tempcrypto[0] = FEncryptionCrypto;
			SBPGPUtils.symmetricFinalize(tempcrypto);
			FEncryptionCrypto = tempcrypto[0];
		}
		if (FHashFunction != null)
		{
			TElHashFunction[] temphf = new TElHashFunction[1];
			temphf[0] = FHashFunction;
			SBPGPMD.mdFinalize(temphf);
			FHashFunction = temphf[0];
		}
		{
			Object[] tempObj = new Object[1];
			tempObj[0] = FSymEnc;
			SBUtils.freeAndNil(tempObj);
			FSymEnc = (TElPGPSymmetricallyEncrypted)tempObj[0];
		}
		{
			Object[] tempObj = new Object[1];
			tempObj[0] = FPassphrases;
			SBUtils.freeAndNil(tempObj);
			FPassphrases = (TElStringList)tempObj[0];
		}
		byte[][] releaseArray0 = new byte[1][];
		ArrayHelper.initArray(releaseArray0, 0);
		releaseArray0[0] = FReadBuffer;
		SBUtils.releaseArray(releaseArray0);
		FReadBuffer = releaseArray0[0];
		FKeyring = null;
		super.Destroy();
	}
	
	/**
	 * Pulls the next input block and encrypts it. `FLastChunk` is set before `processBlock`, so
	 * the same call that reads the last block also emits the final tag or hash.
	 */
	@Override public void dataAvailable()
	{
		byte[][] buffer = null;
		int read = 0;
		TSBBoolean is_last = new TSBBoolean();
		
		TSBBoolean.assign(false).fpcDeepCopy(is_last);
		if (FState == (int)255)
			return;
		buffer = new byte[1][];
		ArrayHelper.initArray(buffer, 0);
		buffer[0] = FReadBuffer;
		read = readFromInput(buffer, (int)65536, is_last);
		FReadBuffer = buffer[0];
		FLastChunk = TSBBoolean.assign(is_last);
		processBlock(FReadBuffer, 0, read);
	}
	
	/**
	 * Seals whole chunks from `FDataTemp` while more input is expected, and also the short
	 * remainder once `FLastChunk` is set. For example, with chunk size 1024 and 2500 pending
	 * bytes, it seals two chunks and keeps 452 bytes until the last call.
	 */
	public final void encryptAEAD()
	{
		while (true)
		{
			if ((FDataTemp == null) || (FDataTemp.length <= 0))
				break;
			if (!FLastChunk && ((FDataTemp != null) ? FDataTemp.length : 0) < FSymEnc.getChunkSize())
				break;
			int chunksize = (int)(((FDataTemp != null) ? FDataTemp.length : 0) < FSymEnc.getChunkSize() ? ((FDataTemp != null) ? FDataTemp.length : 0) : FSymEnc.getChunkSize());
			// The first chunk uses the nonce as derived. Each later chunk adds 1 to the 64-bit
			// big-endian counter in the nonce's last 8 bytes.
			if (FDataSize > 0)
			{
				byte[] nonce = FEncryptionCrypto.getNonce();
				
				SBBufferUtils.writeInt64ToByteArrayBE(SBBufferUtils.getInt64FromByteArrayBE(nonce, ((nonce != null) ? nonce.length : 0) - (int)8) + 1, nonce, ((nonce != null) ? nonce.length : 0) - (int)8);
				FEncryptionCrypto.setNonce(nonce);
			}
			byte[] ad = FSymEnc.getAdditionalData(0);
			int buf_len = (int)(chunksize + SBPGPUtils.aeadGetTagSize(FSymEnc.getAEADAlgorithm() & 0xff));
			
			// `FTempBuffer` only grows. It must hold the chunk plus the tag, since `encryptAEAD`
			// writes both.
			if (FTempBufferSize < buf_len)
			{
				FTempBuffer = (byte[])ArrayHelper.setLength(FTempBuffer, new byte[buf_len], false, true);
				FTempBufferSize = (int)buf_len;
			}
			byte[][] releaseArray0 = new byte[1][];
			ArrayHelper.initArray(releaseArray0, 0);
			releaseArray0[0] = FTempBuffer;
			int encrypted = FEncryptionCrypto.encryptAEAD(ad, 0, (ad != null) ? ad.length : 0, FDataTemp, 0, chunksize, releaseArray0, 0, (int)buf_len);
			FTempBuffer = releaseArray0[0];
			writeToInternalBuffer(FTempBuffer, 0, encrypted);
			// Shifts unsealed bytes to the front and shrinks the array, so `FDataTemp` always
			// starts at the next chunk boundary.
			SBBufferUtils.sbMove(FDataTemp, (int)chunksize, FDataTemp, 0, ((FDataTemp != null) ? FDataTemp.length : 0) - chunksize);
			FDataTemp = (byte[])ArrayHelper.setLength(FDataTemp, new byte[((FDataTemp != null) ? FDataTemp.length : 0) - chunksize], false, true);
			FDataSize += (long)chunksize;
		}
	}
	
	/**
	 * Emits the closing AEAD tag over an empty message, after advancing the nonce counter once
	 * more. The associated data includes `FDataSize`, so it must run after every chunk has been
	 * sealed.
	 */
	public final void finalAEADTag()
	{
		byte[] ad = null;
		byte[] empty_msg = null;
		int buf_len = 0;
		
		{
			byte[] nonce = FEncryptionCrypto.getNonce();
			
			SBBufferUtils.writeInt64ToByteArrayBE(SBBufferUtils.getInt64FromByteArrayBE(nonce, ((nonce != null) ? nonce.length : 0) - (int)8) + 1, nonce, ((nonce != null) ? nonce.length : 0) - (int)8);
			FEncryptionCrypto.setNonce(nonce);
		}
		ad = FSymEnc.getFinalAdditionalData(0, FDataSize);
		buf_len = (int)SBPGPUtils.aeadGetTagSize(FSymEnc.getAEADAlgorithm() & 0xff);
		if (FTempBufferSize < buf_len)
		{
			FTempBuffer = (byte[])ArrayHelper.setLength(FTempBuffer, new byte[buf_len], false, true);
			FTempBufferSize = (int)buf_len;
		}
		empty_msg = SBUtils.emptyArray();
		byte[][] releaseArray0 = new byte[1][];
		ArrayHelper.initArray(releaseArray0, 0);
		releaseArray0[0] = FTempBuffer;
		int encrypted = FEncryptionCrypto.encryptAEAD(ad, 0, (ad != null) ? ad.length : 0, empty_msg, 0, 0, releaseArray0, 0, (int)buf_len);
		FTempBuffer = releaseArray0[0];
		writeToInternalBuffer(FTempBuffer, 0, encrypted);
	}
	
	/**
	 * Ends mode 1 by encrypting a 22-byte trailer: the two header bytes 0xd3 and 20, followed by
	 * up to 20 bytes of the running hash. The hash is taken from a clone, so `FHashFunction`
	 * itself is not finalized here; `Destroy` or the next `initialize` does that.
	 */
	public final void flushMDC()
	{
		byte[] mdc = new byte[0];
		byte[] hash = new byte[0];
		byte[] data = new byte[0];
		int encrypted = 0;
		
		try
		{
			mdc = (byte[])ArrayHelper.setLength(mdc, new byte[22], false, true);
			data = (byte[])ArrayHelper.setLength(data, new byte[22], false, true);
			hash = new byte[0];
			mdc[0] = (byte)0xd3;
			mdc[1] = (byte)20;
			// The two header bytes are hashed before the digest is taken, so the digest covers
			// them as well as all plaintext.
			FHashFunction.update(mdc, 0, (int)2);
			TElHashFunction[] temphf = new TElHashFunction[1];
			
			temphf[0] = (TElHashFunction)(FHashFunction.clone());
			hash = SBPGPMD.mdFinalize(temphf);
			SBBufferUtils.sbMove(hash, 0, mdc, 2, (int)SBUtils.min((long)20, ((hash != null) ? hash.length : 0)));
			FHashFunction.update(mdc, 0, (int)2);
			byte[][] releaseArray0 = new byte[1][];
			ArrayHelper.initArray(releaseArray0, 0);
			releaseArray0[0] = data;
			encrypted = FEncryptionCrypto.encryptUpdate(mdc, 0, (int)mdc.length, releaseArray0, 0, ((data != null) ? data.length : 0));
			data = releaseArray0[0];
			writeToInternalBuffer(data, 0, encrypted);
			// Pumps `FSymEnc` until `FBuffer` is empty, so the trailer reaches output before
			// `processBlock` returns.
			while ((FBuffer != null) && FBuffer.length > 0)
				FSymEnc.dataAvailable();
		}
		finally
		{
			byte[][] releaseArray1 = new byte[1][];
			ArrayHelper.initArray(releaseArray1, 0);
			releaseArray1[0] = mdc;
			byte[][] releaseArray2 = new byte[1][];
			ArrayHelper.initArray(releaseArray2, 0);
			releaseArray2[0] = data;
			byte[][] releaseArray3 = new byte[1][];
			ArrayHelper.initArray(releaseArray3, 0);
			releaseArray3[0] = hash;
			SBUtils.releaseArrays(releaseArray1, releaseArray2, releaseArray3);
		}
	}
	
	public int getAEADAlgorithm()
	{
		return FAEADAlgorithm;
	}
	
	public int getAlgorithm()
	{
		return FAlgorithm;
	}
	
	public short getEncryptedProtection()
	{
		return FEncryptedProtection;
	}
	
	public TElPGPKeyring getKeyring()
	{
		return FKeyring;
	}
	
	public int getPassphraseAlgorithm()
	{
		return FPassphraseAlgorithm;
	}
	
	public TElStringList getPassphrases()
	{
		return FPassphrases;
	}
	
	public TSBPGPProtectionType getProtection()
	{
		TSBPGPProtectionType result = TSBPGPProtectionType.ptNone;
		
		result = FProtection;
		return result;
	}
	
	public boolean getUsePadding()
	{
		return FUsePadding;
	}
	
	/**
	 * Writes every session-key packet and then readies the body cipher. It throws if there is
	 * neither a keyring nor a passphrase, or if no packet was written. The key, buf and IV arrays
	 * are handed to `releaseArrays` even on failure.
	 */
	@Override public void initialize()
		throws ClassNotFoundException
	{
		StreamsVars vars = new StreamsVars();
		byte[] key = new byte[0];
		byte[] iv = new byte[0];
		byte[] salt = new byte[0];
		byte[] buf = new byte[0];
		int i = 0;
		int ci = 0;
		
		vars.self = this;
		FUseSKESK = false;
		if ((FKeyring == null) && (FPassphrases.getCount() == 0))
			throw new EElPGPEncryptionStreamException("No suitable OpenPGP public key for encryption found");
		try
		{
			// The one-stage case applies to exactly one passphrase, no keyring, matching
			// algorithms and a mode other than 2. Here the session key is the passphrase's S2K
			// output and no random key is generated.
			boolean useOneStagePassphrase = (vars.self.FPassphrases.getCount() == 1) && (vars.self.FKeyring == null) && (vars.self.FAlgorithm == vars.self.FPassphraseAlgorithm) && (vars.self.FEncryptedProtection != (int)2);
			
			SBRandom.sbRndSeedTime();
			
			// A protection ordinal of 0 is raised to `ptLow` so that the switch below always
			// selects an S2K setup.
			if (vars.self.FProtection.fpcOrdinal() == (int)0)
				vars.self.FProtection = TSBPGPProtectionType.ptLow;
			// Mode 2 with no AEAD algorithm chosen falls back to AEAD algorithm 2.
			if ((vars.self.FEncryptedProtection == (int)2) && (vars.self.FAEADAlgorithm == 0))
				vars.self.FAEADAlgorithm = (int)2;
			
			if (!useOneStagePassphrase)
			{
				key = (byte[])ArrayHelper.setLength(key, new byte[SBPGPUtils.skGetKeySize(vars.self.FAlgorithm)], false, true);
				SBRandom.sbRndGenerate(key, 0, key.length);
			}
			vars.self.FState = 0;
			
			int i2;
			int stop;
			
			for (i2 = 0, stop = vars.self.FPassphrases.getCount() - 1; i2 <= (int)stop; i2++)
			{
				TElPGPSymmetricKeyEncryptedSessionKeyEntity e = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
				
				e.setOldPacket(vars.self.FUseOldPackets);
				e.setSymmetricAlgorithm(vars.self.FPassphraseAlgorithm);
				e.setAEADAlgorithm((byte)(vars.self.FAEADAlgorithm & 0xff));
				// Mode 2 packets are version 6 and carry a fresh random IV sized to the AEAD
				// nonce; other modes use version 4 and no IV.
				if (vars.self.FEncryptedProtection != (int)2)
					e.setVersion((byte)4);
				else
				{
					e.setVersion((byte)6);
					iv = (byte[])ArrayHelper.setLength(iv, new byte[SBPGPUtils.aeadGetNonceSize(e.getAEADAlgorithm() & 0xff)], false, true);
					SBRandom.sbRndGenerate(iv, 0, (iv != null) ? iv.length : 0);
					e.setIV(iv);
				}
				// The protection ordinal and mode pick the S2K type and salt. Higher ordinals use
				// a salt and, in some branches, an iteration count byte of 96; mode 2 with ordinal
				// 3 uses a 16-byte salt.
				switch (vars.self.FProtection.fpcOrdinal())
				{
				case 1:
					if (vars.self.FEncryptedProtection != 2)
					{
						e.getS2K().setS2KType((byte)0);
						e.getS2K().setHashAlgorithm(2);
					}
					else
					{
						e.getS2K().setS2KType((byte)1);
						salt = (byte[])ArrayHelper.setLength(salt, new byte[8], false, true);
						SBRandom.sbRndGenerate(salt, 0, (int)8);
						e.getS2K().setSalt(SBBufferUtils.cloneArray(salt));
					}
					break;
				case 2:
					if (vars.self.FEncryptedProtection != 2)
					{
						e.getS2K().setS2KType((byte)1);
						salt = (byte[])ArrayHelper.setLength(salt, new byte[8], false, true);
						SBRandom.sbRndGenerate(salt, 0, (int)8);
						e.getS2K().setSalt(SBBufferUtils.cloneArray(salt));
					}
					else
					{
						e.getS2K().setS2KType((byte)3);
						salt = (byte[])ArrayHelper.setLength(salt, new byte[8], false, true);
						SBRandom.sbRndGenerate(salt, 0, (int)8);
						e.getS2K().setSalt(SBBufferUtils.cloneArray(salt));
						e.getS2K().setCount((byte)96);
					}
					break;
				case 3:
					if (vars.self.FEncryptedProtection != 2)
					{
						e.getS2K().setS2KType((byte)3);
						salt = (byte[])ArrayHelper.setLength(salt, new byte[8], false, true);
						SBRandom.sbRndGenerate(salt, 0, (int)8);
						e.getS2K().setSalt(SBBufferUtils.cloneArray(salt));
						e.getS2K().setCount((byte)96);
					}
					else
					{
						e.getS2K().setS2KType((byte)4);
						salt = (byte[])ArrayHelper.setLength(salt, new byte[16], false, true);
						SBRandom.sbRndGenerate(salt, 0, (int)16);
						e.getS2K().setSalt(SBBufferUtils.cloneArray(salt));
					}
					break;
				}
				// This overrides any hash algorithm set inside the switch: 2 outside mode 2, and 8
				// in it.
				e.getS2K().setHashAlgorithm((vars.self.FEncryptedProtection != (int)2) ? (int)2 : (int)8);
				if (!useOneStagePassphrase)
				{
					e.encryptSessionKey(vars.self.FPassphrases.getString(i2), vars.self.FPassphraseAlgorithm, key);
				}
				else
				{
					// In the one-stage case the packet carries no encrypted key, and `key` is
					// replaced with the S2K output sized for `FPassphraseAlgorithm`.
					e.setEncryptedKey(SBUtils.emptyArray());
					key = e.getS2K().getSymmetricKey(vars.self.FPassphrases.getString(0), SBPGPUtils.skGetKeySize(vars.self.FPassphraseAlgorithm));
				}
				e.setOnWrite(new TSBPGPWriteEvent(vars.self, "onEntityWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
				e.setAsyncMode(false);
				try
				{
					e.save(null, null);
					vars.self.FUseSKESK = true;
				}
				finally
				{
					Object[] tempObj = new Object[1];
					tempObj[0] = e;
					SBUtils.freeAndNil(tempObj);
					e = (TElPGPSymmetricKeyEncryptedSessionKeyEntity)tempObj[0];
				}
				// `i` counts the session-key packets written; zero packets makes `initialize`
				// throw further down.
				i++;
			}
			if (!useOneStagePassphrase && (vars.self.FKeyring != null))
			{
				if (vars.self.FEncryptedProtection != 2)
				{
					// Outside mode 2 the public-key payload is the algorithm byte, the key, and a
					// 16-bit big-endian sum of the key bytes. For example, key bytes 0x01 and 0xFF
					// sum to 0x0100, so the trailing two bytes are 0x01 and 0x00.
					buf = (byte[])ArrayHelper.setLength(buf, new byte[((key != null) ? key.length : 0) + 3], false, true);
					buf[0] = (byte)(vars.self.FAlgorithm & 0xff);
					SBBufferUtils.sbMove(key, 0, buf, 1, (key != null) ? key.length : 0);
					ci = 0;
					for (int i3 = 0, stop2 = ((key != null) ? key.length : 0) - 1; i3 <= (int)stop2; i3++)
						ci = (int)((ci + (int)(key[i3] & 0xff)) & 65535);
					buf[buf.length - 2] = (byte)((ci >>> 8) & 0xff);
					buf[buf.length - 1] = (byte)(ci & 0xff);
				}
				else
					buf = SBBufferUtils.cloneArray(key);
				ArrayList vl = new ArrayList();
				
				try
				{
					int i3;
					int stop2;
					
					for (i3 = 0, stop2 = vars.self.FKeyring.getPublicCount() - 1; i3 <= (int)stop2; i3++)
					{
						getEncryptingKeys(vars, vars.self.FKeyring.getPublicKeys(i3), vl);
						for (int i4 = 0, stop3 = vl.getCount() - 1; i4 <= (int)stop3; i4++)
						{
							TElPGPCustomPublicKey k = (TElPGPCustomPublicKey)vl.getItem(i4);
							TSBPGPEncryptedSymmetricKey enckey;
							TElPGPPublicKeyEncryptedSessionKeyEntity e2 = new TElPGPPublicKeyEncryptedSessionKeyEntity();
							
							e2.setOldPacket(vars.self.FUseOldPackets);
							// Version 3 packets identify the recipient by key ID; version 6
							// packets use the key version and fingerprint instead.
							if (vars.self.FEncryptedProtection != (int)2)
							{
								e2.setVersion((byte)3);
								e2.setKeyID(k.keyID());
							}
							else
							{
								e2.setVersion((byte)6);
								e2.setKeyVersion((byte)(k.getVersion() & 0xff));
								e2.setFingerprint(k.keyFP());
							}
							e2.setPublicKeyAlgorithm(k.getPublicKeyAlgorithm());
							
							TSBPGPEncryptedSymmetricKey tempencryptedsymmetrickey = new TSBPGPEncryptedSymmetricKey();
							
							encryptForKey(vars, buf, k).fpcDeepCopy(tempencryptedsymmetrickey);
							enckey = tempencryptedsymmetrickey;
							e2.setEncryptedKey(enckey);
							e2.setOnWrite(new TSBPGPWriteEvent(vars.self, "onEntityWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
							e2.setAsyncMode(false);
							try
							{
								e2.save(null, null);
							}
							finally
							{
								Object[] tempObj = new Object[1];
								tempObj[0] = e2;
								SBUtils.freeAndNil(tempObj);
								e2 = (TElPGPPublicKeyEncryptedSessionKeyEntity)tempObj[0];
							}
							i++;
						}
					}
				}
				finally
				{
					Object[] tempObj = new Object[1];
					tempObj[0] = vl;
					SBUtils.freeAndNil(tempObj);
					vl = (ArrayList)tempObj[0];
				}
			}
			if (i == 0)
				throw new EElPGPEncryptionStreamException("No suitable OpenPGP public key for encryption found");
			{
				Object[] tempObj = new Object[1];
				tempObj[0] = vars.self.FSymEnc;
				SBUtils.freeAndNil(tempObj);
				vars.self.FSymEnc = (TElPGPSymmetricallyEncrypted)tempObj[0];
			}
			vars.self.FSymEnc = new TElPGPSymmetricallyEncrypted();
			vars.self.FSymEnc.setEncryptedProtection(vars.self.FEncryptedProtection);
			vars.self.FSymEnc.setSymmetricAlgorithm((byte)(vars.self.FAlgorithm & 0xff));
			vars.self.FSymEnc.setAEADAlgorithm((byte)(vars.self.FAEADAlgorithm & 0xff));
			vars.self.FSymEnc.setOldPacket(vars.self.FUseOldPackets);
			
			// `FSymEnc` runs asynchronously. It reads ciphertext through `onEntityRead`, writes
			// through `onEntityWrite`, and reports completion through `onEntityFinish`.
			vars.self.FSymEnc.setOnRead(new TSBPGPReadEvent(vars.self, "onEntityRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
			vars.self.FSymEnc.setOnWrite(new TSBPGPWriteEvent(vars.self, "onEntityWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
			vars.self.FSymEnc.setOnFinish(new TNotifyEvent(vars.self, "onEntityFinish", new Class[] {DestructibleObject.class}));
			vars.self.FSymEnc.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(vars.self, "onEntityTempStream", new Class[] {DestructibleObject.class, TElPGPCreateStreamEventParams.class}));
			vars.self.FSymEnc.setAsyncMode(true);
			vars.self.FSymEnc.setOldPacket(vars.self.getUseOldPackets());
			vars.self.FSymEnc.setWriteFixedLength(vars.self.getUseOldPackets());
			vars.self.FSymEnc.save(null, null);
			if (vars.self.FEncryptionCrypto != null)
			{
				TElSymmetricCrypto[] tempcrypto = new TElSymmetricCrypto[1];
				tempcrypto[0] = vars.self.FEncryptionCrypto;
				SBPGPUtils.symmetricFinalize(tempcrypto);
				vars.self.FEncryptionCrypto = tempcrypto[0];
			}
			
			// Mode 2 derives the AEAD cipher from `key` and starts with no pending data and a zero
			// byte count.
			if (vars.self.FEncryptedProtection == (int)2)
			{
				TElSymmetricCrypto[] tempcrypto = new TElSymmetricCrypto[1];
				
				initAEADCrypto(vars, (int)vars.self.FAlgorithm, key, tempcrypto);
				vars.self.FEncryptionCrypto = tempcrypto[0];
				vars.self.FDataTemp = new byte[0];
				vars.self.FDataSize = 0L;
			}
			else
			{
				// Other modes set up the cipher with an all-zero IV of block size, then zero
				// `key`, whose array is reused below as the output buffer.
				iv = (byte[])ArrayHelper.setLength(iv, new byte[SBPGPUtils.skGetBlockSize(vars.self.FAlgorithm)], false, true);
				SBBufferUtils.fillByteArray(iv, (byte)0);
				TElSymmetricCrypto[] tempcrypto = new TElSymmetricCrypto[1];
				
				SBPGPUtils.symmetricInitialize(vars.self.FAlgorithm, tempcrypto, key, iv);
				vars.self.FEncryptionCrypto = tempcrypto[0];
				SBBufferUtils.fillByteArray(key, (byte)0);
				
				// random prefix, its last two bytes repeated for the quick check
				SBRandom.sbRndGenerate(iv, 0, (iv != null) ? iv.length : 0);
				// The prefix is one block of random bytes plus a copy of its last two bytes. For
				// example, a 16-byte block gives an 18-byte prefix in which bytes 16 and 17 repeat
				// bytes 14 and 15.
				i2 = ((iv != null) ? iv.length : 0);
				iv = (byte[])ArrayHelper.setLength(iv, new byte[i2 + (int)2], false, true);
				iv[i2] = (byte)(iv[i2 - (int)2] & 0xff);
				iv[i2 + (int)1] = (byte)(iv[i2 - (int)1] & 0xff);
				
				byte[][] buf2ref = new byte[1][];
				int encrypted;
				
				// In modes 1 and up, the prefix is encrypted as part of one continuous stream. A
				// new hash, algorithm 2, is started and fed the plaintext prefix, so the digest in
				// `flushMDC` covers it.
				if (vars.self.FEncryptedProtection != 0)
				{
					vars.self.FEncryptionCrypto.initializeEncryption();
					key = (byte[])ArrayHelper.setLength(key, new byte[i2 + 2], false, true);
					
					ArrayHelper.initArray(buf2ref, 0);
					buf2ref[0] = key;
					encrypted = vars.self.FEncryptionCrypto.encryptUpdate(iv, 0, (iv != null) ? iv.length : 0, buf2ref, 0, (iv != null) ? iv.length : 0);
					key = buf2ref[0];
					if (vars.self.FHashFunction != null)
					{
						TElHashFunction[] temphf = new TElHashFunction[1];
						temphf[0] = vars.self.FHashFunction;
						SBPGPMD.mdFinalize(temphf);
						vars.self.FHashFunction = temphf[0];
					}
					TElHashFunction[] temphf = new TElHashFunction[1];
					
					SBPGPMD.mdInitialize(temphf, (int)2);
					vars.self.FHashFunction = temphf[0];
					vars.self.FHashFunction.update(iv, 0, iv.length);
				}
				else
				{
					key = (byte[])ArrayHelper.setLength(key, new byte[i2 + 2], false, true);
					
					ArrayHelper.initArray(buf2ref, 0);
					buf2ref[0] = key;
					// In mode 0, the cipher is re-keyed with a new IV taken from the encrypted
					// prefix via `sbCopy(key, 2, i2)` before the body is encrypted.
					encrypted = vars.self.FEncryptionCrypto.encrypt(iv, 0, (iv != null) ? iv.length : 0, buf2ref, 0, (iv != null) ? iv.length : 0);
					key = buf2ref[0];
					vars.self.FEncryptionCrypto.getKeyMaterial().setIV(SBStrUtils.sbCopy(key, 2, i2));
					vars.self.FEncryptionCrypto.initializeEncryption();
				}
				
				vars.self.writeToInternalBuffer(key, 0, encrypted);
			}
			// State 1 marks setup complete; `onEntityFinish` later sets 255.
			vars.self.FState = 1;
		}
		finally
		{
			byte[][] releaseArray0 = new byte[1][];
			ArrayHelper.initArray(releaseArray0, 0);
			releaseArray0[0] = key;
			byte[][] releaseArray1 = new byte[1][];
			ArrayHelper.initArray(releaseArray1, 0);
			releaseArray1[0] = buf;
			byte[][] releaseArray2 = new byte[1][];
			ArrayHelper.initArray(releaseArray2, 0);
			releaseArray2[0] = iv;
			SBUtils.releaseArrays(releaseArray0, releaseArray1, releaseArray2);
		}
	}
	
	/**
	 * Releases `FSymEnc`, which also stops the pump loop in `processBlock`.
	 */
	@Override public void nFinalize()
	{
		{
			Object[] tempObj = new Object[1];
			tempObj[0] = FSymEnc;
			SBUtils.freeAndNil(tempObj);
			FSymEnc = (TElPGPSymmetricallyEncrypted)tempObj[0];
		}
	}
	
	/**
	 * Encrypts one block according to `FEncryptedProtection`, which is read on every call, so it
	 * must keep the value `initialize` used. On the last block it appends the mode's trailer, then
	 * pumps `FSymEnc` until `FBuffer` is drained.
	 */
	@Override public void processBlock(byte[] Buffer, int Offset, int Count)
	{
		// Mode 1 hashes the plaintext before it is encrypted.
		if (FEncryptedProtection == (int)1)
			FHashFunction.update(Buffer, Offset, Count);
		if (FEncryptedProtection != (int)2)
		{
			if (FTempBufferSize < Count)
			{
				FTempBuffer = (byte[])ArrayHelper.setLength(FTempBuffer, new byte[Count], false, true);
				FTempBufferSize = Count;
			}
			byte[][] releaseArray0 = new byte[1][];
			ArrayHelper.initArray(releaseArray0, 0);
			releaseArray0[0] = FTempBuffer;
			int encrypted_size = FEncryptionCrypto.encryptUpdate(Buffer, Offset, Count, releaseArray0, 0, Count);
			FTempBuffer = releaseArray0[0];
			
			writeToInternalBuffer(FTempBuffer, 0, encrypted_size);
		}
		else
		{
			int chunk_offset = 0;
			
			chunk_offset = ((FDataTemp != null) ? FDataTemp.length : 0);
			// Pending AEAD bytes are appended after any leftover, and `encryptAEAD` seals whatever
			// forms full chunks, or everything if this is the last block.
			SBBufferUtils.sbMove(Buffer, Offset, FDataTemp = (byte[])ArrayHelper.setLength(FDataTemp, new byte[chunk_offset + Count], false, true), chunk_offset, (int)Count);
			encryptAEAD();
		}
		if (FLastChunk)
		{
			if (FEncryptedProtection == (int)2)
			{
				if ((FDataTemp != null) && FDataTemp.length > 0)
					encryptAEAD();
				finalAEADTag();
				// Padding is written only after the final tag, and only when a passphrase packet
				// exists and padding is enabled.
				if (FUseSKESK && FUsePadding)
				{
					TElPGPPaddingEntity pad = new TElPGPPaddingEntity();
					
					try
					{
						pad.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
						pad.save(null, null);
					}
					catch (ClassNotFoundException ex)
					{
						// `rethrow` lets the checked exception from `Class.forName` pass out of a
						// method that declares none.
						throw rethrow(ex);
					}
					finally
					{
						Object[] tempObj = new Object[1];
						tempObj[0] = pad;
						SBUtils.freeAndNil(tempObj);
						pad = (TElPGPPaddingEntity)tempObj[0];
					}
				}
			}
			if (FEncryptedProtection == (int)1)
				flushMDC();
		}
		// Pumps until `FBuffer` is empty or `FSymEnc` has been released by `onEntityFinish` during
		// the loop.
		if (FSymEnc != null)
		{
			do
			{
				FSymEnc.dataAvailable();
			}
			while (!((FBuffer == null) || (FBuffer.length == 0)) && (FSymEnc != null));
		}
	}
	
	/**
	 * `initialize` reads the stored algorithm values, so changing them affects only streams
	 * initialized afterwards.
	 */
	public void setAEADAlgorithm(int Value)
	{
		FAEADAlgorithm = Value;
	}
	
	public void setAlgorithm(int Value)
	{
		FAlgorithm = Value;
	}
	
	/**
	 * `processBlock` also reads this field on every call, so changing it between `initialize` and
	 * the last block switches modes mid-stream.
	 */
	public void setEncryptedProtection(short Value)
	{
		FEncryptedProtection = Value;
	}
	
	/**
	 * The keyring is only referenced; `Destroy` drops the reference without freeing it.
	 */
	public final void setKeyring(TElPGPKeyring Value)
	{
		FKeyring = Value;
	}
	
	public void setPassphraseAlgorithm(int Value)
	{
		FPassphraseAlgorithm = Value;
	}
	
	public void setProtection(TSBPGPProtectionType Value)
	{
		FProtection = Value;
	}
	
	public void setUsePadding(boolean Value)
	{
		FUsePadding = Value;
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
