/*
 * Decrypts an OpenPGP encrypted message as input arrives: a TElPGPStreamProcessor parses packets
 * and calls back into onProcessorPacket, onProcessorWrite and onProcessorPacketProcessed, while
 * processBlock holds encrypted body bytes in FDecTemp until findSuitableKey can recover the
 * session key. The key comes either from a public-key session-key packet matched against the
 * keyring, with key passphrases asked through OnKeyPassphrase, or from a passphrase-based packet
 * through OnPassphrase; trySymmetricKey checks each candidate before initializeDecryption sets up
 * FDecryptionCrypto. FState tracks the stages: 0 before the processor is wired, 1 while reading
 * packets, 3 after an encrypted data packet header, 2 while decrypting and 255 after finish.
 * FEncryptedProtection selects the body mode: 2 decrypts authenticated chunks, 1 hashes plaintext
 * and checks a trailing 22-byte block in nFinalize, and 0 streams with no integrity check.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 *
 * This class can be used to decrypt.
 */
public class TElPGPDecryptingStream extends obnorix.PGP.TElPGPStream  
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Event properties keep private copies: each setter deep-copies the caller's value into the
	 * field and each getter returns a fresh copy, so changing a returned event does not alter what
	 * the stream invokes. This one supplies passphrases for passphrase-based session-key packets
	 * inside findSuitableKey.
	 */
	protected TSBPGPPassphraseEvent FOnPassphrase = new TSBPGPPassphraseEvent();

	
	public TSBPGPPassphraseEvent getOnPassphrase()
	{
		TSBPGPPassphraseEvent tmpEvent = new TSBPGPPassphraseEvent();
		FOnPassphrase.fpcDeepCopy(tmpEvent);
		return tmpEvent;
	}
	
	public void setOnPassphrase(TSBPGPPassphraseEvent value)
	{
		value.fpcDeepCopy(FOnPassphrase);
	}
	
	/**
	 * Asked in checkSecretKey for the passphrase of a protected secret key, and only while that
	 * key's passphrase is not yet valid.
	 */
	protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
	
	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
	{
		TSBPGPKeyPassphraseEvent tmpEvent = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(tmpEvent);
		return tmpEvent;
	}
	
	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value)
	{
		value.fpcDeepCopy(FOnKeyPassphrase);
	}
	
	/**
	 * Invoked from onProcessorPacket with the eight-byte key IDs of all public-key session-key
	 * packets once the encrypted data packet is reached, before any key lookup.
	 */
	protected TSBPGPKeyIDsEvent FOnKeyIDs = new TSBPGPKeyIDsEvent();
	
	public TSBPGPKeyIDsEvent getOnKeyIDs()
	{
		TSBPGPKeyIDsEvent tmpEvent = new TSBPGPKeyIDsEvent();
		FOnKeyIDs.fpcDeepCopy(tmpEvent);
		return tmpEvent;
	}
	
	public void setOnKeyIDs(TSBPGPKeyIDsEvent value)
	{
		value.fpcDeepCopy(FOnKeyIDs);
	}
	
	/**
	 * Fired by findSuitableKey right after the session key is accepted and FDecryptionCrypto is
	 * ready, before any plaintext is written.
	 */
	protected TNotifyEvent FOnDecryptionStart = new TNotifyEvent();
	
	public TNotifyEvent getOnDecryptionStart()
	{
		TNotifyEvent tmpEvent = new TNotifyEvent();
		FOnDecryptionStart.fpcDeepCopy(tmpEvent);
		return tmpEvent;
	}
	
	public void setOnDecryptionStart(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnDecryptionStart);
	}
	
	/**
	 * Symmetric algorithm identifier of the recovered session key, set in findSuitableKey.
	 */
	protected int FAlgorithm;
	/**
	 * Secret keys searched for public-key session-key packets; held by reference and not freed by
	 * this stream, and when null only passphrase-based packets are tried.
	 */
	protected TElPGPKeyring FKeyring;
	/**
	 * True when at least one passphrase-based session-key packet is present, including the default
	 * one onProcessorPacket adds when no session-key packet came.
	 */
	protected boolean FSymmetricallyEncrypted;
	/**
	 * Copied from FSymEnc in processBlock state 3; onProcessorPacket sets a provisional value from
	 * the packet type first.
	 */
	protected short FEncryptedProtection;
	/**
	 * Running count of plaintext bytes from AEAD chunks; decryptAEAD takes a non-zero value as the
	 * sign that the nonce must be advanced, and checkFinalAEADTag puts it into the final
	 * additional data.
	 */
	protected long FEncSize;
	/**
	 * Index of the next AEAD chunk, used to build its additional data.
	 */
	protected long FChunkNum;
	/**
	 * Type of the most recent packet header, read by onProcessorPacketProcessed to tell when the
	 * encrypted data packet has ended.
	 */
	protected byte FLastPacket;
	protected TSBPGPProtectionType FProtection;
	/**
	 * Parses the packet stream; created in async mode so dataAvailable can feed it input piece by
	 * piece.
	 */
	protected TElPGPStreamProcessor FStreamProcessor;
	/**
	 * Header of the current encrypted data packet, created in onProcessorPacket and freed in
	 * nFinalize.
	 */
	protected TElPGPSymmetricallyEncrypted FSymEnc;
	protected ArrayList FPKESKEntities;
	protected ArrayList FSKESKEntities;
	/**
	 * Ciphertext not yet decrypted: the whole body while the key is being sought, and afterwards
	 * in AEAD mode the bytes short of a full chunk plus the trailing tag.
	 */
	protected byte[] FDecTemp;
	/**
	 * Last 22 plaintext bytes held back in mode 1, so they are neither written nor hashed until
	 * nFinalize checks them.
	 */
	protected byte[] FProtCache;
	/**
	 * Set once the encrypted data packet has been read completely; relaxes the buffering
	 * thresholds so the final partial chunk can be handled.
	 */
	protected boolean FNoMoreData;
	/**
	 * Running hash over the decrypted prefix and the plaintext in mode 1.
	 */
	protected TElHashFunction FHashFunction;
	protected TElSymmetricCrypto FDecryptionCrypto; 

	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Frees every collected session-key entity and empties both lists; called by initialize and
	 * Destroy so entities from an earlier message are not tried again.
	 */
	public final void clearESK()
	{
		int i;
		
		for (i = 0; i <= FSKESKEntities.getCount() - 1; i++)
			((TElPGPEntity)(FSKESKEntities.getItem(i))).Free();
		FSKESKEntities.clear();
		
		for (i = 0; i <= FPKESKEntities.getCount() - 1; i++)
			((TElPGPEntity)(FPKESKEntities.getItem(i))).Free();
		FPKESKEntities.clear();
	}
	
	public TElPGPDecryptingStream()
	{
		super();
		
		FStreamProcessor = new TElPGPStreamProcessor();
		FStreamProcessor.setAsyncMode(true);
		
		FPKESKEntities = new ArrayList();
		FSKESKEntities = new ArrayList();
	}
	
	/**
	 * Releases what the stream owns in order: session-key entities before the lists holding them,
	 * cipher and hash before their buffers, and the base class last. Each freeAndNil or
	 * releaseArray call takes a one-element array so it can clear the slot, which is then copied
	 * back into the field.
	 */
	@Override
	public void Destroy()
	{
		Object[] tmpTVarArray = new Object[1];
		byte[][] tmpBytes = new byte[1][];
		
		clearESK();
		
		
		if (FDecryptionCrypto != null)
		{
			TElSymmetricCrypto[] tmpCrypto = {FDecryptionCrypto};
			SBPGPUtils.symmetricFinalize(tmpCrypto);
			FDecryptionCrypto = tmpCrypto[0];
		}
		if (FHashFunction != null)
		{
			TElHashFunction[] tmpHash = {FHashFunction};
			SBPGPMD.mdFinalize(tmpHash);
			FHashFunction = tmpHash[0];
		}

		tmpTVarArray[0] = FPKESKEntities;
		SBUtils.freeAndNil(tmpTVarArray);
		FPKESKEntities = ((ArrayList)(tmpTVarArray[0]));
		tmpTVarArray[0] = FSKESKEntities;
		SBUtils.freeAndNil(tmpTVarArray);
		FSKESKEntities = ((ArrayList)(tmpTVarArray[0]));
		tmpTVarArray[0] = FStreamProcessor;
		SBUtils.freeAndNil(tmpTVarArray);
		FStreamProcessor = ((TElPGPStreamProcessor)(tmpTVarArray[0]));
		
		tmpBytes[0] = FDecTemp;
		SBUtils.releaseArray(tmpBytes);
		FDecTemp = tmpBytes[0];
		
		tmpBytes[0] = FProtCache;
		SBUtils.releaseArray(tmpBytes);
		FProtCache = tmpBytes[0];
		// Only the references are dropped here; the keyring is not freed by this stream.
		FKeyring = null;
		FSymEnc = null;
		
		super.Destroy();
	}
	
	public final void setKeyring(TElPGPKeyring value)
	{
		FKeyring = value;
	}
	
	/**
	 * Verifies the final authentication tag after all chunks are decrypted. It needs at least one
	 * tag's worth of bytes left in FDecTemp, advances the nonce counter once more past the last
	 * chunk, and decrypts those bytes against the final additional data built from FChunkNum and
	 * FEncSize; any exception from decryptAEAD yields false.
	 */
	public final boolean checkFinalAEADTag()
	{
		boolean result;
		byte[] iv, aad, outBuf;
		
		outBuf = new byte[0];
		
		result = false;
		if ((FDecTemp != null ? FDecTemp.length : 0) < SBPGPUtils.aeadGetTagSize(FSymEnc.getAEADAlgorithm() & 0xFF))
			return result;
		iv = FDecryptionCrypto.getNonce();
		// increment the big-endian counter held in the last 8 bytes of the nonce
		SBBufferUtils.writeInt64ToByteArrayBE(SBBufferUtils.getInt64FromByteArrayBE(iv, (iv != null ? iv.length : 0) - 8) + 1L, iv, (iv != null ? iv.length : 0) - 8);
		FDecryptionCrypto.setNonce(iv);
		
		aad = FSymEnc.getFinalAdditionalData(FChunkNum, FEncSize);
		outBuf = (byte[]) ArrayHelper.setLength(outBuf, new byte[1], false, true);
		try
		{
			byte[][] OutBuf = {outBuf};
			FDecryptionCrypto.decryptAEAD(aad, 0, aad != null ? aad.length : 0, FDecTemp, 0, FDecTemp != null ? FDecTemp.length : 0, OutBuf, 0, 1);
			result = true;
		}
		catch (Throwable e)
		{
		}
		
		return result;
	}
	
	/**
	 * Tests a candidate session key without touching stream state: it builds its own cipher,
	 * decrypts from the start of FDecTemp and finalizes that cipher, leaving FDecTemp and
	 * FDecryptionCrypto as they were. In AEAD mode the key is accepted when the first chunk
	 * authenticates; otherwise when the decrypted prefix shows the repeated bytes. Too little
	 * buffered input throws an internal exception rather than returning false.
	 */
	public static final boolean trySymmetricKey(DecryptionScope vars, int algorithm, byte[] key)
	{
		boolean result;
		int bs;
		byte[] iv;
		TElSymmetricCrypto crypto;
		byte[] adata;
		int ds;
		int tag;
		
		iv = new byte[0];
		adata = new byte[0];
		result = false;
		
		if (vars.owner.FEncryptedProtection == 2)
		{
			tag = SBPGPUtils.aeadGetTagSize(vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF);
			// ds is the first chunk with its tag, capped at chunk size plus tag and never reaching
			// into the last tag. Example with chunk 64 and tag 16: 200 buffered bytes give ds 80,
			// while 50 bytes after end of data give ds 34, an 18-byte chunk.
			ds = (vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0) - tag;
			if (vars.owner.FSymEnc.getChunkSize() + tag < ds)
				ds = vars.owner.FSymEnc.getChunkSize() + tag;
			// Requires ds to exceed one tag and, unless input has ended, to hold a whole chunk
			// plus its tag.
			if ((tag < ds) && (vars.owner.FNoMoreData || (vars.owner.FSymEnc.getChunkSize() + tag <= ds)))
			{
				TElSymmetricCrypto[] tmpCrypto = new TElSymmetricCrypto[1];
				initAEADCrypto(vars, algorithm, key, tmpCrypto);
				crypto = tmpCrypto[0];
				if (crypto == null)
					return result;
				try
				{
					adata = vars.owner.FSymEnc.getAdditionalData(0L);
					
					// Output buffer sized for that chunk's plaintext; the plaintext itself is
					// discarded, since success is judged by decryptAEAD not throwing.
					iv = (byte[]) ArrayHelper.setLength(iv, new byte[ds - tag], false, true);
					try
					{
						byte[][] OutBuf = {iv};
						crypto.decryptAEAD(adata, 0, adata != null ? adata.length : 0, vars.owner.FDecTemp, 0, ds, OutBuf, 0, ds - tag);
						iv = OutBuf[0];
						result = true;
					}
					catch (Throwable e)
					{
					}
					SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] {crypto});
				}
				finally
				{
					SBUtils.releaseArrays(new byte[][] {iv}, new byte[][] {adata});
				}
			}
			else
			{
				throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {6}));
			}
		}
		else
		{
			bs = SBPGPUtils.skGetBlockSize(algorithm);
			// The prefix is one block plus two bytes, e.g. 18 bytes for a 16-byte block.
			if ((bs + 2) > (vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0))
				throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {6}));
			iv = (byte[]) ArrayHelper.setLength(iv, new byte[bs], false, true);
			try
			{
				// Decryption starts from a zero-filled IV of one block.
				ArrayHelper.fillArray(iv, bs, (byte)0);
				TElSymmetricCrypto[] tmpCrypto = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(algorithm, tmpCrypto, key, iv);
				crypto = tmpCrypto[0];
				if (crypto == null)
					return result;
				iv = (byte[]) ArrayHelper.setLength(iv, new byte[bs + 2], false, true);
				byte[][] OutBuf = {iv};
				crypto.decrypt(vars.owner.FDecTemp, 0, bs + 2, OutBuf, 0, bs + 2);
				iv = OutBuf[0];
				SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] {crypto});
	    
				// the last two bytes of the encrypted prefix repeat the two bytes before them
				if ((iv[bs-2] == iv[bs] ) &&
						(iv[bs+1] == iv[bs-1] ))
				{
					result = true;
				}
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] {iv});
			}
		}
		
		return result;
	}
	
	/**
	 * Recovers a session key from one public-key session-key packet with one secret key. The key
	 * stays locked for the whole attempt; while its passphrase is not valid OnKeyPassphrase is
	 * asked again, stopping on a valid passphrase, a cancel, a missing handler, an unprotected
	 * key, or an empty answer after an earlier one. The decrypted material is parsed, checked and
	 * tried on the data; an empty result means no match, while malformed material throws
	 * EElPGPException. AAlgorithm receives the algorithm identifier.
	 */
	public static final byte[] checkSecretKey(DecryptionScope vars, TElPGPCustomSecretKey key, TElPGPPublicKeyEncryptedSessionKeyEntity entity, TSBInteger AAlgorithm)
	{
		byte[] result;
		boolean WasSet;
		boolean PassValid;
		byte[] decrypted;
		TSBString P;
		int SKLen, ChkSum;
		int i;
		TSBBoolean Cancel;
		TSBPGPEncryptedSymmetricKey enck;
		
		WasSet = false;
		P = new TSBString();
		Cancel = new TSBBoolean();
		
		result = SBUtils.emptyArray();
		key.acquireLock();
		try
		{
			P.value = "";
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);

			while (true)
			{
				PassValid = key.passphraseValid();
				if (PassValid || !TSBBoolean.not(Cancel))
					break;
				if (!PassValid && ((vars.owner.FOnKeyPassphrase.method.method != null) && (key.getProtection().fpcOrdinal() != 0)))
				{
					vars.owner.FOnKeyPassphrase.invoke(vars.owner, key, P, Cancel);
					if (SBStrUtils.stringIsEmpty(TSBString.assign(P)) && WasSet)
						TSBBoolean.assign(true).fpcDeepCopy(Cancel);
					if (TSBBoolean.not(Cancel))
						WasSet = true;
				}
				else
					TSBBoolean.assign(true).fpcDeepCopy(Cancel);
				// The key receives whatever the handler returned, even after a cancel; the next
				// passphraseValid call tests it.
				key.setPassphrase(TSBString.assign(P));
			}
    
			if (PassValid)
			{
				enck = new TSBPGPEncryptedSymmetricKey();
				entity.getEncryptedKey().fpcDeepCopy(enck);
				decrypted = key.decrypt(enck);
				// Outside AEAD mode the plaintext is an algorithm byte, the key, then two checksum
				// bytes, so a 32-byte key arrives as 35 bytes: index 0 the algorithm, 1 to 32 the
				// key, 33 and 34 the big-endian checksum.
				if (vars.owner.FSymEnc.getEncryptedProtection() != 2)
				{
					if (!((decrypted != null) && (decrypted.length >= 1)))
						throw new EElPGPException("Bad decrypted key");
					AAlgorithm.value = decrypted[0] & 0xFF;
					SKLen = SBPGPUtils.skGetKeySize(AAlgorithm.value);
					if (decrypted.length != SKLen + 3)
						throw new EElPGPException("Bad decrypted key");
					// two-byte checksum: sum of the key bytes modulo 65536
					ChkSum = 0;
					for (i = 1; i <= SKLen; i++)
						ChkSum = (ChkSum + (decrypted[i] & 0xFF)) & 0xFFFF;
					if (((decrypted[SKLen+1] & 0xFF) << 8) + (decrypted[SKLen+2] & 0xFF) != ChkSum)
						throw new EElPGPException("Bad decrypted key");
					result = (byte[]) ArrayHelper.setLength(result, new byte[SKLen], false, true);
					SBBufferUtils.sbMove(decrypted, 1, result, 0, SKLen);
				}
				else
				{
					// In AEAD mode the decrypted material is the bare key and the algorithm comes
					// from the encrypted data packet header.
					AAlgorithm.value = (vars.owner.FSymEnc.getSymmetricAlgorithm() & 0xFF);
					result = SBBufferUtils.cloneArray(decrypted);
				}
    
				// A key that decrypts cleanly but fails the data check counts as no match, so
				// findSuitableKey moves on to the next candidate.
				if (!trySymmetricKey(vars, AAlgorithm.value, result))
					result = SBUtils.emptyArray();
			}
    
			// Only a passphrase asked for here is taken off the key; the caller's own stays.
			if (WasSet)
				key.setPassphrase("");
		}
		finally
		{
			{
				key.releaseLock();
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the AEAD cipher for the body into result[0], which stays null if initialisation
	 * yields nothing. When getIsAEADEnc is true the session key is used directly and the nonce is
	 * copied from the start of the salt; otherwise key and nonce are derived from the session key
	 * by HKDF. The last 8 nonce bytes act as the chunk counter that decryptAEAD and
	 * checkFinalAEADTag increment.
	 */
	public static final void initAEADCrypto(DecryptionScope vars, int algorithm, byte[] sessionKey, TElSymmetricCrypto[] result)
	{
		byte[] nonce, kmat, AData;
		int ksize;
		
		nonce = new byte[0];
		kmat = new byte[0];
		AData = new byte[0];
		result[0] = null;
		try
		{
			if (vars.owner.FSymEnc.getIsAEADEnc())
			{
				kmat = SBBufferUtils.cloneArray(sessionKey);
				nonce = (byte[]) ArrayHelper.setLength(nonce, new byte[SBPGPUtils.aeadGetNonceSize(vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF)], false, true);
				SBBufferUtils.sbMove(vars.owner.FSymEnc.getSalt(),0,nonce,0,nonce != null ? nonce.length : 0);
			}
			else
			{
				// Five bytes of context for HKDF: the packet type with the top two bits set, a
				// fixed 0x02, the symmetric and AEAD algorithm identifiers, and the chunk size
				// octet.
				AData = (byte[]) ArrayHelper.setLength(AData, new byte[5], false, true);
				AData[0] = (byte)(0xC0 | (vars.owner.FSymEnc.getPacketType() & 0xFF));
				AData[1] = 0x02;
				AData[2] = (byte)(vars.owner.FSymEnc.getSymmetricAlgorithm() & 0xFF);
				AData[3] = (byte)(vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF);
				AData[4] = (byte)(vars.owner.FSymEnc.getChunkSizeOctet() & 0xFF);
				ksize = SBPGPUtils.skGetKeySize(vars.owner.FSymEnc.getSymmetricAlgorithm() & 0xFF);
				// HKDF yields key size plus nonce size minus 8 bytes; with a 32-byte key and a
				// 16-byte nonce that is 40 bytes, of which 32 become the key and 8 the start of
				// the nonce, whose last 8 bytes stay zero as the starting counter.
				kmat = SBPGPUtils.hkdf(sessionKey, AData, vars.owner.FSymEnc.getSalt(), ksize + SBPGPUtils.aeadGetNonceSize(vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF)-8);
				nonce = (byte[]) ArrayHelper.setLength(nonce, new byte[SBPGPUtils.aeadGetNonceSize(vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF)], false, true);
				SBBufferUtils.zeroBytes(nonce, 0, nonce != null ? nonce.length : 0);
				SBBufferUtils.sbMove(kmat, ksize, nonce, 0, (nonce != null ? nonce.length : 0)-8);
				kmat = (byte[]) ArrayHelper.setLength(kmat, new byte[ksize], false, true);
			}
			TElSymmetricCrypto[] tmpCrypto = new TElSymmetricCrypto[1];
			SBPGPUtils.symmetricInitialize(algorithm, vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF, tmpCrypto, kmat, nonce);
			result[0] = tmpCrypto[0];
		}
		finally
		{
			// Key material, nonce and context are wiped whether or not initialisation succeeds.
			SBUtils.releaseArrays(new byte[][] {kmat}, new byte[][] {nonce}, new byte[][] {AData});
		}
	}
	
	/**
	 * Decrypts as many whole chunks as FDecTemp holds and passes their plaintext to
	 * writeDecryptedData. Each pass consumes one chunk plus its tag and always leaves at least one
	 * tag's bytes for checkFinalAEADTag; true means it stopped for lack of input, false means a
	 * chunk failed to authenticate, and that chunk then stays in FDecTemp.
	 */
	public final boolean decryptAEAD()
	{
		int ds;
		byte[] abuf;
		byte[] iv;
		int l;
		int tag;
		
		while (true)
		{
			tag = SBPGPUtils.aeadGetTagSize(FSymEnc.getAEADAlgorithm() & 0xFF);
			// Stop once no more than two tags remain; before end of data, also wait until more
			// than a full chunk plus two tags is buffered. Example with chunk 64 and tag 16: 200
			// bytes decrypt two 80-byte chunks and 40 wait; after end of data those 40 yield an
			// 8-byte chunk and leave the 16-byte final tag.
			if ((FDecTemp != null ? FDecTemp.length : 0) <= (tag << 1))
				return true;
			if (!FNoMoreData && ((FDecTemp != null ? FDecTemp.length : 0) <= ((tag << 1) + FSymEnc.getChunkSize())))
				return true;
			
			ds = (FDecTemp != null ? FDecTemp.length : 0) - tag;
			if (FSymEnc.getChunkSize() + tag < ds)
				ds = FSymEnc.getChunkSize() + tag;
			
			// The first chunk uses the nonce as initialised; every later chunk advances the
			// counter first.
			if (FEncSize > 0)
			{
				// increment the big-endian counter held in the last 8 bytes of the nonce
				iv = FDecryptionCrypto.getNonce();
				SBBufferUtils.writeInt64ToByteArrayBE(SBBufferUtils.getInt64FromByteArrayBE(iv, (iv != null ? iv.length : 0) - 8) + 1L, iv, (iv != null ? iv.length : 0) - 8);
				FDecryptionCrypto.setNonce(iv);
			}
    
			abuf = FSymEnc.getAdditionalData(FChunkNum);
			// FTempBuffer only grows, so it is reused across calls.
			if (FTempBufferSize < ds - tag)
			{
				FTempBuffer = (byte[]) ArrayHelper.setLength(FTempBuffer, new byte[ds - tag], false, true);
				FTempBufferSize = ds - tag;
			}
    
			try
			{
				byte[][] OutBuf = {FTempBuffer};
				l = FDecryptionCrypto.decryptAEAD(abuf, 0, abuf != null ? abuf.length : 0, FDecTemp, 0, ds, OutBuf, 0, ds - tag);
				FTempBuffer = OutBuf[0];
				writeDecryptedData(FTempBuffer, 0, l);
				// Shift the unconsumed bytes to the front and shrink the buffer by the consumed
				// chunk.
				SBBufferUtils.sbMove(FDecTemp, ds, FDecTemp, 0, FDecTemp.length - ds);
				FDecTemp = (byte[]) ArrayHelper.setLength(FDecTemp, new byte[FDecTemp.length - ds], false, true);
    
				FEncSize = FEncSize + l;
				FChunkNum++;
			}
			catch (Throwable e)
			{
				return false;
			}
		}
	}
	
	/**
	 * Sets up FDecryptionCrypto for the body with the accepted session key and consumes the
	 * encrypted prefix from FDecTemp. In AEAD mode only the cipher and chunk counters are reset
	 * and nothing is consumed. Otherwise the block-plus-two prefix is decrypted and checked as in
	 * trySymmetricKey; on a mismatch the cipher is finalized and false is returned.
	 */
	public static final boolean initializeDecryption(DecryptionScope vars, int algorithm, byte[] sessionKey)
	{
		boolean result;
		int bs;
		byte[] iv;
		int dl;
		
		iv = new byte[0];
		
		result = true;
		
		if (vars.owner.FDecryptionCrypto != null)
		{
			TElSymmetricCrypto[] tmpCrypto = {vars.owner.FDecryptionCrypto};
			SBPGPUtils.symmetricFinalize(tmpCrypto);
			vars.owner.FDecryptionCrypto = tmpCrypto[0];
		}
		
		if (vars.owner.FEncryptedProtection == 2)
		{
			TElSymmetricCrypto[] tmpCrypto = new TElSymmetricCrypto[1];
			initAEADCrypto(vars, algorithm, sessionKey, tmpCrypto);
			vars.owner.FDecryptionCrypto = tmpCrypto[0];
			vars.owner.FEncSize = 0;
			vars.owner.FChunkNum = 0;
		}
		else
		{
			try
			{
				bs = SBPGPUtils.skGetBlockSize(algorithm);
				iv = (byte[]) ArrayHelper.setLength(iv, new byte[bs], false, true);
				ArrayHelper.fillArray(iv, bs, (byte)0);
	    
				TElSymmetricCrypto[] tmpCrypto = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(algorithm, tmpCrypto, sessionKey, iv);
	    
				vars.owner.FDecryptionCrypto = tmpCrypto[0];
				vars.owner.FDecryptionCrypto.initializeDecryption();
	    
				iv = (byte[]) ArrayHelper.setLength(iv, new byte[bs + 2], false, true);
				byte[][] OutBuf = {iv};
				vars.owner.FDecryptionCrypto.decryptUpdate(vars.owner.FDecTemp, 0, bs + 2, OutBuf, 0, bs + 2);
				iv = OutBuf[0];
	    
				if ((iv[bs - 2] != iv[bs]) || (iv[bs + 1] != iv[bs - 1]))
				{
					TElSymmetricCrypto[] tmpFinal = {vars.owner.FDecryptionCrypto};
					SBPGPUtils.symmetricFinalize(tmpFinal);
					vars.owner.FDecryptionCrypto = tmpFinal[0];
					result = false;
				}
				else
				{
					// In mode 1 a fresh hash starts over the decrypted prefix, so the check in
					// nFinalize covers it together with all plaintext.
					if (vars.owner.FEncryptedProtection != 0)
					{
						if (vars.owner.FHashFunction != null)
						{
							TElHashFunction[] tmpHash = {vars.owner.FHashFunction};
							SBPGPMD.mdFinalize(tmpHash);
							vars.owner.FHashFunction = tmpHash[0];
						}
						TElHashFunction[] tmpHash = new TElHashFunction[1];
						SBPGPMD.mdInitialize(tmpHash, 2);
						vars.owner.FHashFunction = tmpHash[0];
						vars.owner.FHashFunction.update(iv, 0, bs + 2);
					}
					else
					{
						// In mode 0 the cipher restarts with an IV made of the bs ciphertext bytes
						// starting at offset 2 before the body is decrypted.
						vars.owner.FDecryptionCrypto.getKeyMaterial().setIV(SBStrUtils.sbCopy(vars.owner.FDecTemp, 2, bs));
						vars.owner.FDecryptionCrypto.initializeDecryption();
					}
	    
					// Drop the prefix so processBlock decrypts the body from just after it; with
					// bs 16, 18 bytes are removed.
					dl = vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0;
					SBBufferUtils.sbMove(vars.owner.FDecTemp, bs + 2, vars.owner.FDecTemp, 0, dl - bs - 2);
					vars.owner.FDecTemp = (byte[]) ArrayHelper.setLength(vars.owner.FDecTemp, new byte[dl - bs - 2], false, true);
					result = true;
				}
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] {iv});
			}
		}
		
		return result;
	}
	
	/**
	 * Passes plaintext on to writeToOutput; in mode 1 it keeps the most recent 22 bytes back in
	 * FProtCache and writes and hashes only what precedes them, so the trailing block nFinalize
	 * checks never reaches the output or the running hash.
	 */
	public final void writeDecryptedData(byte[] buffer, int ofs, int len)
	{
		int pl;
		int cl;

		if (FEncryptedProtection == 1)
		{
			pl = FProtCache != null ? FProtCache.length : 0;
			// Once cache plus new data reach 22 bytes, top the cache up to 22, then release the
			// oldest bytes. Example: cache 5 bytes, 30 new: 17 fill the cache, leaving 13; cl is
			// 9, so 13 cached bytes are written and hashed, 9 shift down, none of the buffer goes
			// out directly, and its last 13 bytes refill the cache.
			if ((pl + len) >= 22)
			{
				if (pl < 22)
				{
					FProtCache = (byte[]) ArrayHelper.setLength(FProtCache, new byte[22], false, true);
					SBBufferUtils.sbMove(buffer, ofs, FProtCache, pl, 22 - pl);
					ofs += (22 - pl);
					len -= (22 - pl);
				}
				// cl is how many old cache bytes stay: 22 minus the remaining new length, or 0
				// when the new data alone covers 22 bytes; with a full cache and 100 new bytes the
				// whole cache and the first 78 buffer bytes go out.
				cl = (int)(SBUtils.max(22 - len, 0L));
				writeToOutput(FProtCache, 0, 22 - cl);
				FHashFunction.update(FProtCache, 0, 22 - cl);
				SBBufferUtils.sbMove(FProtCache, 22 - cl, FProtCache, 0, cl);
				writeToOutput(buffer, ofs, len - 22 + cl);
				FHashFunction.update(buffer, ofs, len - 22 + cl);
				SBBufferUtils.sbMove(buffer, ofs + len - 22 + cl, FProtCache, cl, 22 - cl);
			}
			else
			{
				// Fewer than 22 bytes in total: everything stays cached.
				FProtCache = (byte[]) ArrayHelper.setLength(FProtCache, new byte[pl + len], false, true);
				SBBufferUtils.sbMove(buffer, ofs, FProtCache, pl, len);
			}
		}
		else
		{
			writeToOutput(buffer, ofs, len);
		}
		
	}
	
	/**
	 * Decides whether processBlock may start the key search. In AEAD mode ds, the first chunk with
	 * its tag, must be non-negative and, before end of data, hold a full chunk plus tag ahead of
	 * the final tag; otherwise at least 18 bytes must be buffered.
	 */
	public static final boolean enoughInputAvailable(DecryptionScope vars)
	{
		boolean result;
		int ds;
		int tag;
		
		if (vars.owner.FEncryptedProtection == 2)
		{
			tag = SBPGPUtils.aeadGetTagSize(vars.owner.FSymEnc.getAEADAlgorithm() & 0xFF);
			ds = (vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0) - tag;
			if (vars.owner.FSymEnc.getChunkSize() + tag < ds)
				ds = vars.owner.FSymEnc.getChunkSize() + tag;
			result = ds >= 0;
			if (result && !vars.owner.FNoMoreData)
				result = vars.owner.FSymEnc.getChunkSize() + tag <= ds;
		}
		else
		{
			result = (vars.owner.FDecTemp != null) && (vars.owner.FDecTemp.length >= 18);
		}
		return result;
	}
	
	/**
	 * True when the first eight bytes of keyID are all zero; findSuitableKey then tries every
	 * secret key and subkey instead of looking one up by ID.
	 */
	public static final boolean isHiddenKeyId(DecryptionScope vars, byte[] keyID)
	{
		boolean result;
		byte[] nullKeyID;
		int i;
		
		nullKeyID = new byte[8];
		ArrayHelper.copyArray(keyID, nullKeyID);
    
		result = true;
		for (i= 0; i<= 7; i++) {
			if (nullKeyID[i] != 0)
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Finds and installs the session key. Public-key packets are tried first, only when a keyring
	 * is set; if none works, passphrase-based packets are tried with passphrases from OnPassphrase
	 * until one fits or the handler cancels. On success the algorithm is recorded,
	 * initializeDecryption runs and OnDecryptionStart fires; on failure a remembered bad-key or
	 * unsupported-algorithm error is thrown, else false is returned and processBlock reports that
	 * no key was found.
	 */
	public static final boolean findSuitableKey(DecryptionScope vars)
	{
		boolean result;
		int Idx2;
		TElPGPSecretSubkey Subkey;
		TSBInteger KeySize;
		TSBBoolean Cancel;
		TSBString P;
		byte[] privKey;
		byte[] keyID;
		int I, J;
		TElFindSecretKeyByIDResult fkb;
		TElPGPPublicKeyEncryptedSessionKeyEntity pkesk;
		TElPGPSymmetricKeyEncryptedSessionKeyEntity skesk;
		boolean UnknownAlg, DecryptionFailed;
		int UnkAlg;
		int s2kType;
		
		KeySize = new TSBInteger();
		Cancel = new TSBBoolean();
		P = new TSBString();
		privKey = new byte[0];
		keyID = new byte[8];
		fkb = new TElFindSecretKeyByIDResult();
		UnknownAlg = false;
		DecryptionFailed = false;
		UnkAlg = -1;
		
		result = false;
		try
		{
			// KeySize carries the symmetric algorithm identifier, filled by checkSecretKey or
			// decryptSessionKey.
			KeySize.value = 0xFF;
			if ((vars.owner.FKeyring != null) && (vars.owner.FPKESKEntities.getCount() > 0))
				for (I = 0; I <= vars.owner.FPKESKEntities.getCount() - 1; I++)
				{
					pkesk = (TElPGPPublicKeyEncryptedSessionKeyEntity)(vars.owner.FPKESKEntities.getItem(I));
					ArrayHelper.copyArray(pkesk.getKeyID(), keyID);
					// Any exception while trying a key is swallowed here, so the search moves on
					// through each primary key and its subkeys.
					if (isHiddenKeyId(vars, keyID))
					{
						for (J = 0; J <= vars.owner.FKeyring.getSecretCount() - 1; J++)
						{
							try
							{
								privKey = checkSecretKey(vars, ((TElPGPCustomSecretKey)vars.owner.FKeyring.getSecretKeys(J)), pkesk, KeySize);
								result = (privKey != null) && (privKey.length > 0);
							}
							catch (Throwable e)
							{
							}
							if (result)
								break;
							for (Idx2 = 0; Idx2 <= vars.owner.FKeyring.getSecretKeys(J).getSubkeyCount() - 1; Idx2++)
							{
								Subkey = vars.owner.FKeyring.getSecretKeys(J).getSubkey(Idx2);
								try
								{
									privKey = checkSecretKey(vars, Subkey, pkesk, KeySize);
									result = (privKey != null) && (privKey.length > 0);
								}
								catch (Throwable e)
								{
								}
								if (result)
									break;
							}
							if (result)
								break;
						}
					}
					else
					{
						// Only the first match for the ID is tried; an exception is rethrown when
						// defaultExceptionHandler returns true, otherwise an unsupported algorithm
						// or a decryption failure is remembered for the final error.
						vars.owner.FKeyring.findSecretKeyByID(keyID, 0).fpcDeepCopy(fkb);
						if (fkb.Total > 0)
							try
							{
								privKey = checkSecretKey(vars, fkb.Key, pkesk, KeySize);
								if ((privKey != null) && (privKey.length > 0))
									result = true;
								else
									result = false;
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, ""))
									throw rethrow(e);
								if (e instanceof EElPGPUnsupportedAlgorithmException)
								{
									UnknownAlg = true;
									UnkAlg = TSBInteger.assign(KeySize);
								}
								else
									if (e instanceof EElPGPDecryptionFailedException)
								{
									DecryptionFailed = true;
								}
							}
					}
					if (result)
					{
						// A public-key match always reports ptNormal protection.
						vars.owner.FProtection = TSBPGPProtectionType.ptNormal;
						break;
					}
				}
    
			if ((!result) && (vars.owner.FSKESKEntities.getCount() > 0))
				do
				{
					// Each round asks for one passphrase and tries it on every passphrase-based
					// packet. Without a handler Cancel is set at once, so the empty passphrase
					// gets exactly one round.
					TSBBoolean.assign(false).fpcDeepCopy(Cancel);
					P.value = "";
					if (vars.owner.FOnPassphrase.method.method != null)
						vars.owner.FOnPassphrase.invoke(vars.owner, P, Cancel);
					else
						TSBBoolean.assign(true).fpcDeepCopy(Cancel);
    
					for (J = 0; J <= vars.owner.FSKESKEntities.getCount() - 1; J++)
					{
						skesk = (TElPGPSymmetricKeyEncryptedSessionKeyEntity)(vars.owner.FSKESKEntities.getItem(J));
						privKey = skesk.decryptSessionKey(TSBString.assign(P), KeySize);
						// In AEAD mode the algorithm comes from the data packet header rather than
						// from the session-key packet.
						if (vars.owner.FSymEnc.getEncryptedProtection() == 2)
							KeySize.value = vars.owner.FSymEnc.getSymmetricAlgorithm() & 0xFF;
						try
						{
							result = trySymmetricKey(vars, TSBInteger.assign(KeySize), privKey);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, ""))
								throw rethrow(e);
							result = false;
						}
						if (result)
						{
							// Protection is graded by the S2K type of the packet that worked: 0
							// low, 1 normal, 3 or 4 high; any other type leaves FProtection as it
							// was.
							s2kType = skesk.getS2K().getS2KType() & 0xFF;
							if (s2kType == 0)
								vars.owner.FProtection = TSBPGPProtectionType.ptLow;
							else
								if (s2kType == 1)
								vars.owner.FProtection = TSBPGPProtectionType.ptNormal;
							else
								if (s2kType == 3 || s2kType == 4)
								vars.owner.FProtection = TSBPGPProtectionType.ptHigh;
    
							break;
						}
					}
				}
				while (!TSBBoolean.or(Cancel, result));
    
			if (result)
			{
				vars.owner.FAlgorithm = TSBInteger.assign(KeySize);
				// The key already passed trySymmetricKey, so a failure here throws an internal
				// exception instead of returning false.
				if (!initializeDecryption(vars, TSBInteger.assign(KeySize), privKey))
					throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {7}));
				if (vars.owner.FOnDecryptionStart.method.method != null)
					vars.owner.FOnDecryptionStart.invoke(vars.owner);
			}
			else
			{
				if (DecryptionFailed)
					throw new EElPGPDecryptionStreamException("Bad decrypted key");
				else
					if (UnknownAlg)
					throw new EElPGPDecryptionStreamException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[] {UnkAlg}));
			}
		}
		finally
		{
			// The session key is wiped on every exit path.
			SBUtils.releaseArray(new byte[][] {privKey});
		}
		
		return result;
	}
	
	
	/**
	 * Pulls input for the processor through the base class input callback; the count reported is
	 * added to FProcessedLength, which initialize resets.
	 */
	public final void onProcessorRead(DestructibleObject Sender, DestructibleObject Stream, byte[][] Buffer, int Count, int[] AReadBytes, TSBBoolean Cancel)
	{
    
		if (FInputFunc.method.method != null)
			AReadBytes[0] = FInputFunc.invoke(Buffer, Count, Cancel);
    
		FProcessedLength += AReadBytes[0];
	}
	
	/**
	 * Packet body bytes from the processor go straight to processBlock.
	 */
	public final void onProcessorWrite(DestructibleObject Sender, DestructibleObject Stream, byte[] Buffer, int Offset, int Count)
	{
		processBlock(Buffer, Offset, Count);
	}
		
	/**
	 * Handles each packet header the processor meets and hands back in entity[0] the object that
	 * will parse its body. Session-key packets of types 1 and 3 are collected into FPKESKEntities
	 * and FSKESKEntities; types 10 and 21 are accepted with no entity; types 9, 18 and 20 start
	 * the encrypted body and move FState to 3; any other type throws.
	 */
	public final void onProcessorPacket(DestructibleObject proc, byte PType, TElPGPEntity[] entity, TSBBoolean Result)
	{
		byte[][] KeyIDs;
		byte[] KeyID;
		byte[] SK;
		TElMemoryStream tfs;
		int I;
		
		KeyIDs = new byte[0][];
		KeyID = new byte[8];
		SK = new byte[0];
		try
		{
			FLastPacket = PType;
			switch (PType & 0xFF)
			{
			case 1: 
			{
				entity[0] = new TElPGPPublicKeyEncryptedSessionKeyEntity();
				FPKESKEntities.add_2(entity[0]);
			} 
			break;
			case 3: 
			{
				entity[0] = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
				FSKESKEntities.add_2(entity[0]);
			}
				break;
			
			case 10:
			case 21:
				break;
    
			case 9:
			case 18:
			case 20:
			{
				if ((FPKESKEntities.getCount() == 0) && (FSKESKEntities.getCount() == 0))
				{
					// no session key packets were seen: load a default symmetric-key session key packet
					entity[0] = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
    
					// The fixed six bytes below are parsed through a memory stream, giving the
					// passphrase path of findSuitableKey an entry to try; the stream is freed even
					// if loading fails.
					tfs = new TElMemoryStream();
					SK = (byte[]) ArrayHelper.setLength(SK, new byte[6], false, true);
    
					SK[0] = (byte)0x8C;
					SK[1] = 4;
					SK[2] = 4;
					SK[3] = 1;
					SK[4] = 0;
					SK[5] = 1;
					tfs.write(SK, 0, 6);
					tfs.setPosition(0L);
					try
					{
						((TElPGPSymmetricKeyEncryptedSessionKeyEntity)entity[0]).loadFromStream(tfs);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {tfs});
					}
    
					FSKESKEntities.add_2(entity[0]);
				}
				FSymEnc = new TElPGPSymmetricallyEncrypted();
				FSymEnc.setForceUndefLenProcessing(FIgnoreDataPacketLengthTag);
				entity[0] = FSymEnc;
    
				FState = 3;
				// Provisional mode from the packet type; processBlock replaces it with the value
				// from the parsed header.
				if ((PType & 0xFF) == 18)
					FEncryptedProtection = 1;
				else
					FEncryptedProtection = 0;

				if (FSKESKEntities.getCount() > 0)
					FSymmetricallyEncrypted = true;
				else
					FSymmetricallyEncrypted = false;
				// Collects the eight-byte key IDs of all public-key packets, growing KeyIDs by one
				// row each, for OnKeyIDs.
				for (I = 0; I <= FPKESKEntities.getCount() - 1; I++)
				{
					KeyIDs = (byte[][]) ArrayHelper.setLengthMulti(KeyIDs, new byte[KeyIDs.length + 1][8], false, 2, (char)66);
					ArrayHelper.copyArray(((TElPGPPublicKeyEncryptedSessionKeyEntity)(FPKESKEntities.getItem(I))).getKeyID(), KeyID);
					ArrayHelper.copyArray(KeyID, KeyIDs[KeyIDs.length-1]);
				}
				if (FOnKeyIDs.method.method != null)
					FOnKeyIDs.invoke(this, KeyIDs);
			}
				break;
			default:
						throw new EElPGPDecryptionStreamException("Unexpected packet");
			}
		}
		finally
		{
			{
				SBUtils.releaseArray(new byte[][] {SK});
			}
		}
	}
	
	/**
	 * Called after each packet body; OK is reported false only after an encrypted data packet, and
	 * FNoMoreData records that its body is complete.
	 */
	public final void onProcessorPacketProcessed(DestructibleObject Sender, TElPGPEntity Entity, TSBBoolean OK)
	{
		TSBBoolean.assign(((FLastPacket != 9) && (FLastPacket != 18) && (FLastPacket != 20))).fpcDeepCopy(OK);

		if ((FLastPacket == 9) || (FLastPacket == 18) || (FLastPacket == 20))
			FNoMoreData = true;
		else
			FNoMoreData = false;
		// If the key search has not yet run because too little data arrived, an empty block reruns
		// processBlock state 3, which now proceeds since FNoMoreData is set.
		if ((FNoMoreData) && (FState == 3))
			processBlock(SBUtils.emptyArray(),0,0);
	}
	
	/**
	 * Runs the integrity checks of nFinalize before marking the stream done and firing OnFinish,
	 * so a tampering exception keeps OnFinish from firing.
	 */
	public final void onProcessorFinish(DestructibleObject Sender)
	{
		nFinalize();
		
		FState = 255;
		if (FOnFinish.method.method != null)
			FOnFinish.invoke(this);
	}
	

	public int getAlgorithm() { return FAlgorithm; }

	public short getEncryptedProtection() { return FEncryptedProtection; }

	public TElPGPKeyring getKeyring() { return FKeyring; }


	public TSBPGPProtectionType getProtection() { return FProtection; }

	public boolean getSymmetricallyEncrypted() { return FSymmetricallyEncrypted; }


	/**
	 * Resets per-message state; FState 0 makes the next dataAvailable call wire up the processor
	 * afresh.
	 */
	@Override
	public void initialize()
	{
		FState = 0;
		clearESK();
		FDecTemp = new byte[0];
		FProtCache = new byte[0];
		FNoMoreData = false;
		FProcessedLength = 0L;
	}

	/**
	 * On the first call wires the processor callbacks to this class's methods by name and starts
	 * processing; later calls tell the processor more input is ready, until the encrypted body has
	 * ended. Checked exceptions such as ClassNotFoundException from Class.forName are rethrown
	 * unchanged through rethrow.
	 */
	@Override
	public void dataAvailable()
	{
		try
		{
			if (FState != 0)
			{
				if (!FNoMoreData)
					FStreamProcessor.dataAvailable();
			}
			else
			{
				// The method names and parameter type lists must match the callback methods
				// exactly, since the events bind to them by name.
				FStreamProcessor.setOnRead(new TSBPGPReadEvent(this, "onProcessorRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class}));
				FStreamProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onProcessorPacket", new Class[] {DestructibleObject.class, Byte.TYPE, TElPGPEntity[].class, TSBBoolean.class}));
				FStreamProcessor.setOnWrite(new TSBPGPWriteEvent(this, "onProcessorWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}));
				FStreamProcessor.setOnFinish(new TNotifyEvent(this, "onProcessorFinish", new Class[] {DestructibleObject.class}));
				FStreamProcessor.setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onProcessorPacketProcessed", new Class[] {DestructibleObject.class, TElPGPEntity.class, TSBBoolean.class}));
				FState = 1;
    
				FStreamProcessor.process(null, null);
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * Performs the end-of-message integrity check for the current mode and then frees FSymEnc.
	 * Mode 0 has no check, mode 2 drains remaining chunks and verifies the final tag, and mode 1
	 * checks the 22 held-back bytes; any failure throws.
	 */
	@Override
	public void nFinalize()
	{
		byte[] HA;
		
		HA = new byte[0];
		if (FEncryptedProtection == 0)
		{
    
		}
		else
			if (FEncryptedProtection == 2)
		{
			if (!decryptAEAD() || !checkFinalAEADTag())
				throw new EElPGPDecryptionStreamException("Message was tampered");
		}
		else
		{
			try
			{
				// The held-back block must be exactly 22 bytes: two fixed leading bytes, which are
				// hashed as well, and a 20-byte digest that must equal the hash of the prefix, all
				// plaintext and those two bytes.
				if ((FProtCache == null) || (FProtCache.length != 22))
					throw new EElPGPIntegrityViolationException("Message was tampered");
				if ((FProtCache[0] != (byte)0xD3) || (FProtCache[1] != 0x14))
					throw new EElPGPIntegrityViolationException("Message was tampered");
				FHashFunction.update(FProtCache, 0, 2);
				TElHashFunction[] tmpHash = {FHashFunction};
				HA = SBPGPMD.mdFinalize(tmpHash);
				FHashFunction = tmpHash[0];
				if ((HA == null) || (HA.length != 20) || !SBBufferUtils.compareMem(HA, 0, FProtCache, 2, 20))
					throw new EElPGPIntegrityViolationException("Message was tampered");
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] {HA});
			}
		}
    
		Object[] tmpSymEnc = {FSymEnc};
		SBUtils.freeAndNil(tmpSymEnc);
		FSymEnc = (TElPGPSymmetricallyEncrypted) tmpSymEnc[0];
	}
	
	/**
	 * Receives encrypted body bytes. In state 3 it buffers them until enoughInputAvailable or end
	 * of data, then finds the key, switches to state 2 and decrypts the backlog; in state 2
	 * non-AEAD data is decrypted as it comes while AEAD data is buffered and decrypted chunk by
	 * chunk. Other states ignore input; vars wraps this instance for the static helpers.
	 */
	@Override
	public void processBlock(byte[] buffer, int offset, int len)
	{
		int l;
		int dl;
		DecryptionScope vars = new DecryptionScope();
		vars.owner = this;
		
		switch (FState)
		{
		case 2:
			if (vars.owner.FEncryptedProtection != 2)
			{
				if (vars.owner.FTempBufferSize < len)
				{
					vars.owner.FTempBuffer = (byte[]) ArrayHelper.setLength(vars.owner.FTempBuffer, new byte[len], false, true);
					vars.owner.FTempBufferSize = len;
				}
	    
				byte[][] OutBuf = {vars.owner.FTempBuffer};
				l = vars.owner.FDecryptionCrypto.decryptUpdate(buffer, offset, len, OutBuf, 0, len);
				vars.owner.FTempBuffer = OutBuf[0];
				writeDecryptedData(vars.owner.FTempBuffer, 0, l);
			}
			else
			{
				dl = vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0;
				vars.owner.FDecTemp = (byte[]) ArrayHelper.setLength(vars.owner.FDecTemp, new byte[dl + len], false, true);
				SBBufferUtils.sbMove(buffer, offset, vars.owner.FDecTemp, dl, len);
				if (!decryptAEAD())
				{
					throw new EElPGPDecryptionStreamException("Message was tampered");
				}
			}
    
			return;
    
		case 3:
			// The parsed header now gives the real mode, overriding the provisional one from
			// onProcessorPacket.
			vars.owner.FEncryptedProtection = vars.owner.FSymEnc.getEncryptedProtection();
			dl = vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0;
			vars.owner.FDecTemp = (byte[]) ArrayHelper.setLength(vars.owner.FDecTemp, new byte[dl + len], false, true);
			SBBufferUtils.sbMove(buffer, offset, vars.owner.FDecTemp, dl, len);
			if (enoughInputAvailable(vars) || vars.owner.FNoMoreData)
			{
				if (!findSuitableKey(vars))
					throw new EElPGPDecryptionStreamException("No appropriate OpenPGP secret key for decryption found");
				vars.owner.FState = 2;
				// initializeDecryption has already removed the prefix, so the rest of the buffer
				// is decrypted at once and the buffer emptied.
				if (vars.owner.FEncryptedProtection != 2)
				{
					dl = vars.owner.FDecTemp != null ? vars.owner.FDecTemp.length : 0;
					if (vars.owner.FTempBufferSize < dl)
					{
						vars.owner.FTempBuffer = (byte[]) ArrayHelper.setLength(vars.owner.FTempBuffer, new byte[dl], false, true);
						vars.owner.FTempBufferSize = dl;
					}
	    
					{
						byte[][] OutBuf = {vars.owner.FTempBuffer};
						l = vars.owner.FDecryptionCrypto.decryptUpdate(vars.owner.FDecTemp, 0, dl, OutBuf, 0, dl);
						vars.owner.FTempBuffer = OutBuf[0];
						writeDecryptedData(vars.owner.FTempBuffer, 0, l);
						vars.owner.FDecTemp = new byte[0];
					}
				}
				else
					if (!decryptAEAD())
				{
					throw new EElPGPDecryptionStreamException("Message was tampered");
				}
			}
    
			break;
		default:
			break;
		}
    
	}
	
	/**
	 * Throws any Throwable unchecked; declaring a RuntimeException return lets callers write throw
	 * rethrow(e) so the compiler sees that branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
