/*
 * Encrypts the data of one ZIP entry in WinZip AES form and passes the result on through
 * doOutputData. initializeProcessing sets the salt size from the entry's key size. The first
 * processBlock call then asks for a password, derives key bytes from it and a random salt, writes
 * the salt and a two-byte verifier, and builds an AES context and an HMAC context. Each
 * processBlock call encrypts its bytes, feeds the ciphertext to the HMAC and outputs it.
 * finalizeProcessing must come last: it appends the MAC and frees the keys and contexts.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

class TElZipWinZipAesEncryptingUnit extends TElZipWinZipAesBaseUnit
{
	/**
	 * Set once the salt and verifier have been output and the AES and HMAC objects exist; it gates
	 * the one-time setup in processBlock and is cleared again by initializeProcessing.
	 */
	protected boolean FHeaderWritten;
	/**
	 * Salt length in bytes: 8, 12 or 16 for 128-, 192- or 256-bit keys. Only initializeProcessing
	 * sets it, so that call must come before processBlock.
	 */
	protected int FSaltSize;

	@Override
	public void finalizeProcessing(  )
	{
		// If no block was processed, an empty block still runs the setup, so an empty entry gets
		// its salt and verifier and FHMACCtx exists before finish is called.
		if ( !(FHeaderWritten) )
			this.processBlock(new byte[0],0,new int[]{0});
		byte[] AHMAC = FHMACCtx.finish(  );
		// the authentication code is written truncated to 10 bytes
		this.doOutputData(AHMAC,0,10);
		byte[][] AHMACRef = new byte[1][];
		ArrayHelper.initElements(AHMACRef, 0);
		AHMACRef[0] = AHMAC;
		SBUtils.releaseArray(AHMACRef);
		// Each context and key goes to freeAndNil through a one-element array and is read back, so
		// the field ends up holding whatever freeAndNil left in the slot.
		Object[] AHMACCtxRef = new Object[1];
		AHMACCtxRef[0] = FHMACCtx;
		SBUtils.freeAndNil(AHMACCtxRef);
		FHMACCtx = (TElHashFunction) AHMACCtxRef[0];
		Object[] AHMACKeyRef = new Object[1];
		AHMACKeyRef[0] = FHMACKey;
		SBUtils.freeAndNil(AHMACKeyRef);
		FHMACKey = (TElHMACKeyMaterial) AHMACKeyRef[0];
		Object[] AAESCtxRef = new Object[1];
		AAESCtxRef[0] = FAESCtx;
		SBUtils.freeAndNil(AAESCtxRef);
		FAESCtx = (TElSymmetricCrypto) AAESCtxRef[0];
		Object[] AAESKeyRef = new Object[1];
		AAESKeyRef[0] = FAESKey;
		SBUtils.freeAndNil(AAESKeyRef);
		FAESKey = (TElSymmetricKeyMaterial) AAESKeyRef[0];
		super.finalizeProcessing(  );
	}

	@Override
	public void initializeProcessing(  )
	{
		super.initializeProcessing(  );
		// For example, a 256-bit entry gets a 16-byte salt; any size other than 128, 192 or 256
		// throws EElZipError with code 124944.
		switch (FProcessingEntry.getWinZipAesKeySize()  )
		{
			case 128 :  
				FSaltSize = 8;
				break;
			case 192 :  
				FSaltSize = 12;
				break;
			case 256 :  
				FSaltSize = 16;
				break;
			default:
				throw new EElZipError(124944,"Invalid key size");
		}
		// Cleared so the next processing run makes a new salt and new keys.
		FHeaderWritten = false;
	}

	@Override
	public void processBlock(byte[] ABuffer, int StartIndex, int[] ACount)
	{
		TSBString APassword = new TSBString();
		TSBBoolean ACancel = new TSBBoolean();
		byte[] ACounter = new byte[0];
		byte[] ASalt = new byte[0];
		byte[] AEncKey = new byte[0];
		byte[] AMACKey = new byte[0];
		byte[] AEBuffer = new byte[0];
		int EncKeyAndMACKeySize = 0;
		int AResultAlgorithm = 0;
		TSBBoolean.assign(false).fpcDeepCopy(ACancel);
		SBUtils.emptyArray();
		if ( !(FHeaderWritten) )
		{
			this.doPasswordNeeded(FProcessingEntry,APassword,ACancel);
			// A new FSaltSize-byte array filled with random bytes, so each run uses its own salt.
			byte[] ArndSalt = (byte[]) ArrayHelper.fromArray(ASalt,new byte[FSaltSize],false,true);
			SBRandom.sbRndGenerate(ArndSalt,0,FSaltSize);
			byte[] AEncMACKeys;
			// Key size in bits divided by 8. For 256 bits that is 32, so 2 + 2*32 = 66 bytes are
			// derived: bytes 0-31 are the encryption key, 32-63 the MAC key and 64-65 the
			// verifier.
			EncKeyAndMACKeySize = (int) (FProcessingEntry.getWinZipAesKeySize() >>> 3);
			AEncMACKeys = deriveKeyPBKDF2(SBUtils.bytesOfString(TSBString.assign(APassword)),ArndSalt,2+(2*EncKeyAndMACKeySize));
			// header: the salt followed by the two derived bytes that come after both keys
			byte[] AVerifier = (byte[]) ArrayHelper.fromArray(ArndSalt,new byte[FSaltSize + 2],false,true);
			// For a 256-bit key these are derived bytes 64 and 65, placed right after the 16 salt
			// bytes.
			AVerifier[FSaltSize + 0] = (byte) (AEncMACKeys[2*EncKeyAndMACKeySize + 0] & (0xff));
			AVerifier[FSaltSize + 1] = (byte) (AEncMACKeys[2*EncKeyAndMACKeySize + 1] & (0xff));
			byte[] AEncKey_ = (byte[]) ArrayHelper.fromArray(AEncKey,new byte[EncKeyAndMACKeySize],false,true);
			byte[] AMACKey_ = (byte[]) ArrayHelper.fromArray(AMACKey,new byte[EncKeyAndMACKeySize],false,true);
			byte[] ACounter_ = (byte[]) ArrayHelper.fromArray(ACounter,new byte[16],false,true);
			SBBufferUtils.sbMove(AEncMACKeys,0,AEncKey_,0,EncKeyAndMACKeySize);
			SBBufferUtils.sbMove(AEncMACKeys,EncKeyAndMACKeySize,AMACKey_,0,EncKeyAndMACKeySize);
			byte[][] AEncMACKeysRef = new byte[1][];
			ArrayHelper.initElements(AEncMACKeysRef, 0);
			AEncMACKeysRef[0] = AEncMACKeys;
			// The combined derived buffer is released once both keys have been copied out of it.
			SBUtils.releaseArray(AEncMACKeysRef,true);
			// A 16-byte counter whose first byte is 1 and the rest 0; read little-endian, as set
			// for the CTR mode below, this is the value 1.
			ArrayHelper.fill(ACounter_,16,(byte)0);
			ACounter_[0] = 1;
			// Picks the AES algorithm identifier for the key size. The else branch can only mean
			// 256 bits, because initializeProcessing rejects every other size.
			if ( FProcessingEntry.getWinZipAesKeySize() == 128 )
				AResultAlgorithm = 28677;
			else if ( FProcessingEntry.getWinZipAesKeySize() == 192 )
				AResultAlgorithm = 28678;
			else
				AResultAlgorithm = 28679;
			FAESKey = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			FAESKey.setKey(AEncKey_);
			byte[][] AEncKeyRef = new byte[1][];
			ArrayHelper.initElements(AEncKeyRef, 0);
			AEncKeyRef[0] = AEncKey_;
			SBUtils.releaseArray(AEncKeyRef,true);
			// FUseOwnCtr chooses between the library's CTR mode, with the counter as IV, and plain
			// ECB with the counter kept in FCounter for transformCTR.
			if ( !(FUseOwnCtr) )
			{
				FAESKey.setIV(ACounter_);
				byte[][] ACounterRef = new byte[1][];
				ArrayHelper.initElements(ACounterRef, 0);
				ACounterRef[0] = ACounter_;
				SBUtils.releaseArray(ACounterRef);
				FAESCtx = new TElAESSymmetricCrypto(AResultAlgorithm, TSBSymmetricCryptoMode.cmCTR, FCryptoProviderManager, null);
				FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
				FAESCtx.setCTRLittleEndian(true);
			}
			else
			{
				// The field keeps this counter array across calls, which is why this branch does
				// not release it.
				FCounter = ACounter_;
				FAESCtx = new TElAESSymmetricCrypto(AResultAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
				FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
			}
			FAESCtx.setKeyMaterial(FAESKey);
			// Encryption must be initialized here, before the first encryptUpdate call below.
			FAESCtx.initializeEncryption();
			FHMACKey = new TElHMACKeyMaterial(FCryptoProviderManager, null);
			FHMACKey.setKey(AMACKey_);
			byte[][] AMACKeyRef = new byte[1][];
			ArrayHelper.initElements(AMACKeyRef, 0);
			AMACKeyRef[0] = AMACKey_;
			SBUtils.releaseArray(AMACKeyRef);
			FHMACCtx = new TElHashFunction(29441, FHMACKey, FCryptoProviderManager, null);
			// The header goes out before any ciphertext: FSaltSize + 2 bytes, for example 18 for a
			// 256-bit key or 10 for a 128-bit key.
			this.doOutputData(AVerifier,0,FSaltSize + 2);
			byte[][] AVerifierRef = new byte[1][];
			ArrayHelper.initElements(AVerifierRef, 0);
			AVerifierRef[0] = AVerifier;
			SBUtils.releaseArray(AVerifierRef);
			FHeaderWritten = true;
		}
		// ACount[0] bytes starting at StartIndex are processed. A count of zero outputs nothing
		// beyond the header.
		int ALength = ACount[0];
		if ( ALength > 0 )
		{
			AEBuffer = (byte[]) ArrayHelper.fromArray(AEBuffer,new byte[ALength],false,true);
			if ( !(FUseOwnCtr) )
			{
				byte[][] AOutRef = new byte[1][];
				ArrayHelper.initElements(AOutRef, 0);
				AOutRef[0] = AEBuffer;
				// ALength takes the count that encryptUpdate returns, and that count is then used
				// for the HMAC and the output.
				ALength = FAESCtx.encryptUpdate(ABuffer,StartIndex,ALength,AOutRef,0,ALength);
				AEBuffer = AOutRef[0];
			}
			else
			{
				byte[][] AOutRef = new byte[1][];
				ArrayHelper.initElements(AOutRef, 0);
				AOutRef[0] = AEBuffer;
				this.transformCTR(ABuffer,StartIndex,ALength,AOutRef,0);
				AEBuffer = AOutRef[0];
			}
			// The MAC is computed over the ciphertext, not the plaintext, and in the same order
			// the bytes are output.
			FHMACCtx.update(AEBuffer,0,ALength);
			this.doOutputData(AEBuffer,0,ALength);
			byte[][] AEBufferRef = new byte[1][];
			ArrayHelper.initElements(AEBufferRef, 0);
			AEBufferRef[0] = AEBuffer;
			SBUtils.releaseArray(AEBufferRef);
		}
	}

	
	public TElZipWinZipAesEncryptingUnit()
 {
		super();
		FHeaderWritten = false;
		FSaltSize = 0;
	}

	@Override
	public  void Destroy() {
		// An unfinished run is finalized first, so the MAC is written and the contexts are freed
		// before the base Destroy runs.
		if ( FProcessingInProgress )
			finalizeProcessing();
		super.Destroy();
	}

	static
	{
		// The helper's body is empty, so loading the class does nothing more.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){}
}
