/*
 * Implements GOST 34.10-2001 key wrapping, signing and signature checking on top of the inherited
 * provider base class. Each operation runs as an init, update, final sequence. Init checks the key
 * material and clears FSpool. Update either appends input to FSpool or feeds FHashFunction. Final
 * consumes that state and passes its result to writeToOutput. Encryption and decryption wrap or
 * unwrap a 32-byte content key under a key-encryption key that deriveKEK computes from the own
 * secret scalar, the peer's 64-byte FEphemeralKey and the 8-byte FUKM. Signatures are 64 bytes
 * laid out as S then R, each 32 bytes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Every constructor sets FHashAlgorithm to 28940 and reset restores it, so hashing of raw input
 * always has an algorithm id to pass to TElBuiltInHashFunction.
 */
public class  TElBuiltInGOST2001PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	
	
	/**
	 * Created by signInit or verifyInit only when the inherited FInputIsHash is false. signFinal,
	 * verifyFinal or Destroy frees it.
	 */
	TElBuiltInHashFunction FHashFunction;
	/**
	 * Algorithm id handed to the hash function built for sign and verify. deriveKEK ignores it and
	 * always hashes with 28940.
	 */
	int FHashAlgorithm;
	/**
	 * Copy of the signature taken by verifyInit. verifyFinal reports failure unless it is exactly
	 * 64 bytes.
	 */
	byte[] FSignature;
	/**
	 * Input gathered by the update methods. For encrypt and decrypt it must total exactly 32 bytes
	 * by the final call. For hash-input signing it holds the hash itself.
	 */
	byte[] FSpool;
	/**
	 * Four-byte MAC that encryptFinal stores and decryptFinal requires. It is kept here rather
	 * than written to the output, so callers move it with getCEKMAC and setCEKMAC.
	 */
	byte[] FCEKMAC;
	/**
	 * Peer public point as 64 bytes: X in the first 32 and Y in the last 32. deriveKEK
	 * byte-reverses each half before using it.
	 */
	byte[] FEphemeralKey;
	/**
	 * User keying material. deriveKEK requires exactly 8 bytes, and encryptFinal fills it with 8
	 * random bytes when it is null or empty.
	 */
	byte[] FUKM;
	
	
	
	public boolean getSupportsEncryption() {
		return true;
	}
	/**
	 * Wrapping needs the secret scalar because deriveKEK reads EC_D, so a public-only key is
	 * rejected before any data is accepted.
	 */
	public void encryptInit()
	{
		if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		FSpool = new byte[0];
	}
	
	/**
	 * Grows FSpool by ToBeEncrypted and copies the new bytes after the L already held. For
	 * example, 10 held plus an update of 22 gives the 32 that encryptFinal needs.
	 */
	public  void encryptUpdate(byte[] InBuffer, int InOffset, int ToBeEncrypted)
	{
		int L = FSpool!=null?FSpool.length:0;
		FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[L + ToBeEncrypted], false, true);
		SBBufferUtils.sbMove(InBuffer, InOffset, FSpool, L, ToBeEncrypted);
	}
	
	/**
	 * Wraps the 32 spooled bytes under a fresh KEK, leaves the 4-byte MAC in FCEKMAC and writes
	 * only the wrapped key to the output. If FUKM was generated here, the caller must read it with
	 * getUKM for the peer to unwrap.
	 */
	public  void encryptFinal()
	{
		byte[] EncryptedKey = new byte[0];
		byte[] CEKMAC = new byte[0];

		// Any spool length other than 32 fails here, including an empty spool and input split over
		// calls that sums to 31 or 33.
		if ((FSpool == null) || (FSpool.length != 32))
			throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");

		// A random UKM is made only when none is set. A caller-supplied UKM of a length other than
		// 8 passes this point but is rejected inside deriveKEK.
		if ((FUKM == null) || (FUKM.length == 0))
		{
			FUKM = (byte[])ArrayHelper.setLength(FUKM, new byte[8], false, true);
			SBRandom.sbRndGenerate(FUKM, 8);
		}

		// The KEK must exist before the wrap call, and deriveKEK throws on a bad UKM or ephemeral
		// key.
		byte[] KEK = deriveKEK();
		EncryptedKey = (byte[])ArrayHelper.setLength(EncryptedKey, new byte[32], false, true);
		CEKMAC = (byte[])ArrayHelper.setLength(CEKMAC, new byte[4], false, true);
		// Single-element arrays act as in/out parameters: they carry the buffer and its capacity
		// in, and the possibly replaced buffer and the actual length back out.
		int[] tmpOutLen0 = new int[1]; tmpOutLen0[0] = 32;
		int[] tmpOutLen1 = new int[1]; tmpOutLen1[0] = 4;
		byte[][] tmpByteArray0 = new byte[1][];
		ArrayHelper.initArray(tmpByteArray0,0);
		tmpByteArray0[0] = EncryptedKey;
		byte[][] tmpByteArray1 = new byte[1][];
		ArrayHelper.initArray(tmpByteArray1,0);
		tmpByteArray1[0] = CEKMAC;
		boolean wrapKey = SBGOST2814789.keyWrapCryptoPro
		(
			FUKM,
			FSpool,
			KEK,
			tmpByteArray0,
			tmpOutLen0,
			tmpByteArray1,
			tmpOutLen1
		);
		// Read back from the holder arrays because the callee may have replaced the buffers.
		EncryptedKey= tmpByteArray0[0];
		CEKMAC= tmpByteArray1[0];

		if (!wrapKey)
			throw new EElBuiltInCryptoProviderError("Encryption failed");

		FCEKMAC = CEKMAC;
		// Writes only tmpOutLen0[0] bytes, the length the wrap reported, rather than the full
		// 32-byte allocation.
		writeToOutput(EncryptedKey, 0, tmpOutLen0[0]);
	}
	
	public  void decryptInit()
	{
		// Unwrapping also uses the own secret scalar through deriveKEK, so a public-only key is
		// refused.
		if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		FSpool = new byte[0];
	}
	
	/**
	 * Same append logic as encryptUpdate: the wrapped key may arrive in pieces but must total 32
	 * bytes.
	 */
	public  void decryptUpdate(byte[] InBuffer, int InOffset, int ToBeDecrypted)
	{
		int L = FSpool!=null?FSpool.length:0;
		FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[L + ToBeDecrypted], false, true);
		SBBufferUtils.sbMove(InBuffer, InOffset, FSpool, L, ToBeDecrypted);
	}
	
	/**
	 * Unlike encryptFinal, no UKM is generated here. FUKM, FEphemeralKey and FCEKMAC must all be
	 * set beforehand or the call throws.
	 */
	public  void decryptFinal()
	{
		byte[] DecryptedKey = new byte[0];
		if ((FCEKMAC == null) || (FCEKMAC.length != 4) || (FSpool == null) || (FSpool.length != 32))
			throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
		byte[] KEK = deriveKEK();
		DecryptedKey = (byte[])ArrayHelper.setLength(DecryptedKey, new byte[32], false, true);
		int[] tmpOutLen0 = new int[1]; tmpOutLen0[0] = 32;
		byte[][] tmpByteArray0 = new byte[1][];
		ArrayHelper.initArray(tmpByteArray0,0);
		tmpByteArray0[0] = DecryptedKey;
		// The unwrap call receives FCEKMAC alongside the wrapped key. Its false result is turned
		// into the "Decryption failed" exception below.
		boolean unwrapKey = SBGOST2814789.keyUnwrapCryptoPro
		(
			FUKM,
			FSpool,
			KEK,
			FCEKMAC,
			tmpByteArray0,
			tmpOutLen0
		);
		DecryptedKey= tmpByteArray0[0];

		if (!unwrapKey)
			throw new EElBuiltInCryptoProviderError("Decryption failed");
		writeToOutput(DecryptedKey, 0, tmpOutLen0[0]);
	}
	
	public boolean getSupportsSigning() {
		return true;
	}
	/**
	 * Requires a secret key. The branch below reads the inherited FInputIsHash field, not the
	 * InputIsHash argument, so the hash object is built only when that field is false.
	 */
	public void signInit(boolean InputIsHash)
	{
		if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		FSpool = new byte[0];
		if (!FInputIsHash)
		{
			TElCPParameters hashFuncParams = new TElCPParameters();
			try
			{
				byte[] tmpConst0 = TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET);
				// The key material is cast to TElBuiltInGOST34102001CryptoKey to read its digest
				// parameter set. That set becomes a context property of the new hash function.
				hashFuncParams.add(tmpConst0, ((TElBuiltInGOST34102001CryptoKey) (FKeyMaterial)).FDigestParamSet, (byte) 0);
				FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, hashFuncParams, null);
			}
			finally
			{
				// The parameter list is freed in finally, whether or not construction of the hash
				// function succeeded.
				Object[] tmpObj = {hashFuncParams};
				SBUtils.freeAndNil(tmpObj);
			}
		}
	}
	
	/**
	 * Raw data goes straight into the hash. Precomputed hash bytes are spooled until signFinal.
	 */
	public  void signUpdate(byte[] InBuffer, int InOffset, int ToBeSigned)
	{
		if (!FInputIsHash)
			FHashFunction.update(InBuffer, InOffset, ToBeSigned);
		else
		{
			int L = FSpool!=null?FSpool.length:0;
			FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[L + ToBeSigned], false, true);
			SBBufferUtils.sbMove(InBuffer, InOffset, FSpool, L, ToBeSigned);
		}
	}
	
	/**
	 * On entry Written[0] holds the capacity of Output[0] from OutputOffset, and on exit it holds
	 * the byte count. An empty or null Output[0] only reports the length.
	 */
	public  void signFinal(byte[][] Output, int OutputOffset, int[] Written)
	{
		byte[] hash = new byte[0];
		byte[] signature = new byte[0];
		byte[] ec_A = new byte[0];
		byte[] ec_B = new byte[0];
		byte[] ec_P = new byte[0];
		byte[] ec_N = new byte[0];
		byte[] ec_X = new byte[0];
		byte[] ec_Y = new byte[0];
		byte[] ec_D = new byte[0];
		byte[] R = new byte[0];
		byte[] S = new byte[0];

		// After a successful signature, later calls only copy or report the stored FOutput again;
		// they do not sign a second time.
		if (FFinished)
		{
			if (!FOutputIsStream)
			{
				if ((Output[0] != null) && (Output[0].length != 0))
				{
					int i = FOutput != null?FOutput.length:0;
					// A buffer shorter than the stored output is refused instead of being partly
					// filled.
					if (i > Written[0])
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					Written[0] = FOutput != null?FOutput.length:0;
					SBBufferUtils.sbMove(FOutput, 0, Output[0], OutputOffset, FOutput != null?FOutput.length:0);
				}
				else
					Written[0] = FOutput != null?FOutput.length:0;
			}
			return ;
		}

		try
		{
			if (FInputIsHash)
			{
				// The spooled bytes are copied so that the hash buffer can be released in finally
				// without touching FSpool.
				int L = FSpool!=null?FSpool.length:0;
				hash = (byte[])ArrayHelper.setLength(hash, new byte[L], false, true);
				SBBufferUtils.sbMove(FSpool, 0, hash, 0, hash != null?hash.length:0);
			}
			else
			{
				// The hash object is single-use. The field takes whatever freeAndNil leaves in the
				// holder slot.
				hash = FHashFunction.finish();
				Object[] tmpObj = {FHashFunction};
				SBUtils.freeAndNil(tmpObj);
				FHashFunction = (TElBuiltInHashFunction)tmpObj[0];
			}

			/* reverse the byte order of the hash */
			hash = SBBufferUtils.getReverseByteArray(hash);

			ec_N = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
			ec_P = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
			ec_D = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
			ec_A = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
			ec_B = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
			ec_X = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
			ec_Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			// Field size in bits, read as an integer from the start of the EC_FIELD_INT property
			// buffer.
			int p_bits = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);

			// Every domain parameter and the private scalar must be present and non-empty. A
			// public-only key fails here.
			if ((ec_N == null) || (ec_N.length == 0) || (ec_D == null) || (ec_D.length == 0) || (ec_A == null) || (ec_A.length == 0) || (ec_B == null) || (ec_B.length == 0) || (ec_X == null) || (ec_X.length == 0) || (ec_Y == null) || (ec_Y.length == 0) || (ec_P == null) || (ec_P.length == 0))
					throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

			/* the first call only reports the sizes of R and S */
			int[] tmpOutLen0 = new int[1]; tmpOutLen0[0] = 0;
			int[] tmpOutLen1 = new int[1]; tmpOutLen1[0] = 0;
			byte[][] tmpByteArray0 = new byte[1][];
			ArrayHelper.initArray(tmpByteArray0,0);
			tmpByteArray0[0] = R;
			byte[][] tmpByteArray1 = new byte[1][];
			ArrayHelper.initArray(tmpByteArray1,0);
			tmpByteArray1[0] = S;
			// The boolean result of this sizing call is ignored. Only the reported R and S lengths
			// are used, and zero for either counts as failure.
			SBGOST341001.sign
			(
				hash,
				ec_D,
				ec_A,
				ec_B,
				ec_X,
				ec_Y,
				ec_N,
				ec_P,
				p_bits,
				tmpByteArray0,
				tmpOutLen0,
				tmpByteArray1,
				tmpOutLen1
			);
			R= tmpByteArray0[0];
			int RSize = tmpOutLen0[0];
			S= tmpByteArray1[0];
			int SSize = tmpOutLen1[0];
			if (RSize == 0 || SSize == 0)
				throw new EElBuiltInCryptoProviderError("Signing failed");

			// Buffers are allocated at exactly the sizes just reported before the second, real
			// signing call.
			R = (byte[])ArrayHelper.setLength(R, new byte[RSize], false, true);
			S = (byte[])ArrayHelper.setLength(S, new byte[SSize], false, true);

			int[] tmpOutLen2 = new int[1]; tmpOutLen2[0] = RSize;
			int[] tmpOutLen3 = new int[1]; tmpOutLen3[0] = SSize;
			byte[][] tmpByteArray2 = new byte[1][];
			ArrayHelper.initArray(tmpByteArray2,0);
			tmpByteArray2[0] = R;
			byte[][] tmpByteArray3 = new byte[1][];
			ArrayHelper.initArray(tmpByteArray3,0);
			tmpByteArray3[0] = S;
			boolean tmpCall = SBGOST341001.sign
			(
				hash,
				ec_D,
				ec_A,
				ec_B,
				ec_X,
				ec_Y,
				ec_N,
				ec_P,
				p_bits,
				tmpByteArray2,
				tmpOutLen2,
				tmpByteArray3,
				tmpOutLen3
			);
			R= tmpByteArray2[0];
			RSize = tmpOutLen2[0];
			S= tmpByteArray3[0];
			SSize = tmpOutLen3[0];
			// Failure is checked both by the return value and by the lengths, because a true
			// result with an empty component would leave the signature half zero.
			if (!tmpCall || RSize == 0 || SSize == 0)
				throw new EElBuiltInCryptoProviderError("Signing failed");

			// The signature length is fixed at 64 whatever the curve size. With the layout below,
			// each component is expected to fit in 32 bytes.
			signature = new byte[64];

			/* S fills the first half and R the second, each right-aligned and left-padded with zeros */
			SBBufferUtils.fillChar(signature, 0, (byte) 64, 0);
			// With SSize 31, S lands at offset 1 and byte 0 stays zero. With RSize 32, R fills
			// offsets 32 to 63.
			SBBufferUtils.sbMove(S, 0, signature, 32 - SSize, SSize);
			SBBufferUtils.sbMove(R, 0, signature, 64 - RSize, RSize);

			// The signature reaches the caller through FOutput. FFinished is set only after a
			// successful write, so a failed attempt can be retried.
			writeToOutput(signature, 0, 64);
			FFinished = true;
			if (!FOutputIsStream)
			{
				if ((Output[0] != null) && (Output[0].length != 0))
				{
					int i = FOutput != null?FOutput.length:0;
					if (i > Written[0])
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					Written[0] = FOutput != null?FOutput.length:0;
					SBBufferUtils.sbMove(FOutput, 0, Output[0], OutputOffset, FOutput != null?FOutput.length:0);
				}
				else
					Written[0] = FOutput != null?FOutput.length:0;
			}
		}
		finally
		{
			// Every temporary, including the private scalar and the signature copy, is passed to
			// releaseArray on both success and exception paths.
			byte[][] tmpRelease0 = new byte[1][];
			ArrayHelper.initArray(tmpRelease0,0);
			tmpRelease0[0] = hash;
			SBUtils.releaseArray(tmpRelease0);
			byte[][] tmpRelease1 = new byte[1][];
			ArrayHelper.initArray(tmpRelease1,0);
			tmpRelease1[0] = signature;
			SBUtils.releaseArray(tmpRelease1);
			byte[][] tmpRelease2 = new byte[1][];
			ArrayHelper.initArray(tmpRelease2,0);
			tmpRelease2[0] = ec_A;
			SBUtils.releaseArray(tmpRelease2);
			byte[][] tmpRelease3 = new byte[1][];
			ArrayHelper.initArray(tmpRelease3,0);
			tmpRelease3[0] = ec_B;
			SBUtils.releaseArray(tmpRelease3);
			byte[][] tmpRelease4 = new byte[1][];
			ArrayHelper.initArray(tmpRelease4,0);
			tmpRelease4[0] = ec_P;
			SBUtils.releaseArray(tmpRelease4);
			byte[][] tmpRelease5 = new byte[1][];
			ArrayHelper.initArray(tmpRelease5,0);
			tmpRelease5[0] = ec_N;
			SBUtils.releaseArray(tmpRelease5);
			byte[][] tmpRelease6 = new byte[1][];
			ArrayHelper.initArray(tmpRelease6,0);
			tmpRelease6[0] = ec_X;
			SBUtils.releaseArray(tmpRelease6);
			byte[][] tmpRelease7 = new byte[1][];
			ArrayHelper.initArray(tmpRelease7,0);
			tmpRelease7[0] = ec_Y;
			SBUtils.releaseArray(tmpRelease7);
			byte[][] tmpRelease8 = new byte[1][];
			ArrayHelper.initArray(tmpRelease8,0);
			tmpRelease8[0] = ec_D;
			SBUtils.releaseArray(tmpRelease8);
			byte[][] tmpRelease9 = new byte[1][];
			ArrayHelper.initArray(tmpRelease9,0);
			tmpRelease9[0] = R;
			SBUtils.releaseArray(tmpRelease9);
			byte[][] tmpRelease10 = new byte[1][];
			ArrayHelper.initArray(tmpRelease10,0);
			tmpRelease10[0] = S;
			SBUtils.releaseArray(tmpRelease10);
		}
	}
	
	/**
	 * Only a public key is needed. The signature is copied, so the caller's buffer may change
	 * after this call.
	 */
	public  void verifyInit(boolean InputIsHash, byte[] Signature, int SigOffset, int SigLength)
	{
		if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		FSpool = new byte[0];
		FSignature = (byte[])ArrayHelper.setLength(FSignature, new byte[SigLength], false, true);
		SBBufferUtils.sbMove(Signature, SigOffset, FSignature, 0, SigLength);
		// As in signInit, the inherited FInputIsHash decides whether a hash object is created.
		if (!FInputIsHash)
		{
			TElCPParameters hashFuncParams = new TElCPParameters();
			try
			{
				byte[] tmpConst0 = TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET);
				hashFuncParams.add(tmpConst0, ((TElBuiltInGOST34102001CryptoKey) (FKeyMaterial)).FDigestParamSet, (byte) 0);
				FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, hashFuncParams, null);
			}
			finally
			{
				Object[] tmpObj = {hashFuncParams};
				SBUtils.freeAndNil(tmpObj);
			}
		}
	}
	
	/**
	 * Mirrors signUpdate: the data is hashed, or the ready-made hash is spooled.
	 */
	public  void verifyUpdate(byte[] InBuffer, int InOffset, int ToBeChecked)
	{
		if (!FInputIsHash)
			FHashFunction.update(InBuffer, InOffset, ToBeChecked);
		else
		{
			int L = FSpool!=null?FSpool.length:0;
			FSpool = (byte[])ArrayHelper.setLength(FSpool, new byte[L + ToBeChecked], false, true);
			SBBufferUtils.sbMove(InBuffer, InOffset, FSpool, L, ToBeChecked);
		}
	}
	
	/**
	 * Returns 0 when the signature checks out and 1 when it is rejected or not 64 bytes long.
	 * Missing key parameters throw instead of returning 1.
	 */
	public  int verifyFinal()
	{
		int result = 0;

		byte[] hash = new byte[0];
		byte[] R = new byte[0];
		byte[] S = new byte[0];
		byte[] ec_N = new byte[0];
		byte[] ec_QX = new byte[0];
		byte[] ec_QY = new byte[0];
		byte[] ec_A = new byte[0];
		byte[] ec_B = new byte[0];
		byte[] ec_P = new byte[0];
		byte[] ec_X = new byte[0];
		byte[] ec_Y = new byte[0];

		try
		{
			if (FInputIsHash)
			{
				int L = FSpool!=null?FSpool.length:0;
				hash = new byte[L];
				SBBufferUtils.sbMove(FSpool, 0, hash, 0, FSpool != null?FSpool.length:0);
			}
			else
			{
				// Finishing and freeing the hash happens before the length check below, so the
				// hash object is released even when the signature is rejected early.
				hash = FHashFunction.finish();
				Object[] tmpObj = {FHashFunction};
				SBUtils.freeAndNil(tmpObj);
				FHashFunction = (TElBuiltInHashFunction)tmpObj[0];
			}

			if ((FSignature == null) || (FSignature.length != 64))
				return 1;
			// Byte order is reversed as in signFinal, so that both sides pass the same value to
			// the curve code.
			hash = SBBufferUtils.getReverseByteArray(hash);

			R = new byte[32];
			S = new byte[32];

			// Splits the signature using the layout signFinal writes: the first 32 bytes are S and
			// the last 32 are R.
			SBBufferUtils.sbMove(FSignature, 0, S, 0, 32);
			SBBufferUtils.sbMove(FSignature, 32, R, 0, 32);

			// Verification needs the public point QX and QY as well as the domain parameters, but
			// not EC_D.
			ec_N = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
			ec_P = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
			ec_A = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
			ec_B = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
			ec_X = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
			ec_Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			ec_QX = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			ec_QY = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			int p_bits = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);

			if ((ec_QX == null) || (ec_QX.length == 0) || (ec_QY == null) || (ec_QY.length == 0) || (ec_N == null) || (ec_N.length == 0) || (ec_A == null) || (ec_A.length == 0) || (ec_B == null) || (ec_B.length == 0) || (ec_X == null) || (ec_X.length == 0) || (ec_Y == null) || (ec_Y.length == 0) || (ec_P == null) || (ec_P.length == 0))
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

			// The boolean from verify is mapped to the 0 or 1 status code.
			result = !SBGOST341001.verify(hash, ec_QX, ec_QY, R, S, ec_A, ec_B, ec_X, ec_Y, ec_N, ec_P, p_bits) ? 1 : 0;
		}
		finally
		{
			byte[][] tmpRelease0 = new byte[1][];
			ArrayHelper.initArray(tmpRelease0,0);
			tmpRelease0[0] = R;
			SBUtils.releaseArray(tmpRelease0);
			byte[][] tmpRelease1 = new byte[1][];
			ArrayHelper.initArray(tmpRelease1,0);
			tmpRelease1[0] = S;
			SBUtils.releaseArray(tmpRelease1);
			byte[][] tmpRelease2 = new byte[1][];
			ArrayHelper.initArray(tmpRelease2,0);
			tmpRelease2[0] = hash;
			SBUtils.releaseArray(tmpRelease2);
			byte[][] tmpRelease3 = new byte[1][];
			ArrayHelper.initArray(tmpRelease3,0);
			tmpRelease3[0] = ec_A;
			SBUtils.releaseArray(tmpRelease3);
			byte[][] tmpRelease4 = new byte[1][];
			ArrayHelper.initArray(tmpRelease4,0);
			tmpRelease4[0] = ec_B;
			SBUtils.releaseArray(tmpRelease4);
			byte[][] tmpRelease5 = new byte[1][];
			ArrayHelper.initArray(tmpRelease5,0);
			tmpRelease5[0] = ec_P;
			SBUtils.releaseArray(tmpRelease5);
			byte[][] tmpRelease6 = new byte[1][];
			ArrayHelper.initArray(tmpRelease6,0);
			tmpRelease6[0] = ec_N;
			SBUtils.releaseArray(tmpRelease6);
			byte[][] tmpRelease7 = new byte[1][];
			ArrayHelper.initArray(tmpRelease7,0);
			tmpRelease7[0] = ec_X;
			SBUtils.releaseArray(tmpRelease7);
			byte[][] tmpRelease8 = new byte[1][];
			ArrayHelper.initArray(tmpRelease8,0);
			tmpRelease8[0] = ec_Y;
			SBUtils.releaseArray(tmpRelease8);
			byte[][] tmpRelease9 = new byte[1][];
			ArrayHelper.initArray(tmpRelease9,0);
			tmpRelease9[0] = ec_QY;
			SBUtils.releaseArray(tmpRelease9);
			byte[][] tmpRelease10 = new byte[1][];
			ArrayHelper.initArray(tmpRelease10,0);
			tmpRelease10[0] = ec_QX;
			SBUtils.releaseArray(tmpRelease10);
		}

		return ((result));
	}
	
	/**
	 * Rejects key material that is not TElBuiltInGOST34102001CryptoKey. Ordinals 0 and 1 yield 32,
	 * the size written by encryptFinal and decryptFinal, and ordinal 3 yields 64, the signature
	 * size. Ordinal 4 yields 0, and any other ordinal throws.
	 */
	public  long estimateOutputSize(byte[] Input, long InputOffset, long InputSize, TSBBuiltInPublicKeyOperation Operation)
	{
		long result = 0;
		if (getKeyMaterial() instanceof TElBuiltInGOST34102001CryptoKey)
		{
			switch (Operation.fpcOrdinal())
			{
				case 0:
				case 1:
					result = 32;
					break;
				case 3:
					result = 64;
					break;
				case 4:
					result = 0;
					break;
				default:
					throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
			}
		}
		else
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		return result;
	}
	/**
	 * Returns the stored array itself, while the setter below stores a clone of its argument.
	 */
	public  byte[] getCEKMAC() {
		return FCEKMAC;
	}
	
	public final void setCEKMAC(byte[] Value) {
		FCEKMAC = SBBufferUtils.cloneArray(Value);
	}
	
	public  byte[] getEphemeralKey() {
		return FEphemeralKey;
	}
	
	public final void setEphemeralKey(byte[] Value) {
		FEphemeralKey = SBBufferUtils.cloneArray(Value);
	}
	
	/**
	 * The getter and setter are not checked against supported ids; a bad value surfaces only when
	 * signInit or verifyInit builds the hash.
	 */
	public  int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	
	public  void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}
	
	public  byte[] getUKM() {
		return FUKM;
	}
	
	public final void setUKM(byte[] Value) {
		FUKM = SBBufferUtils.cloneArray(Value);
	}
	
	/**
	 * The hash object is freed before the base class tears down, covering sessions abandoned
	 * between init and final.
	 */
	public  void Destroy()
	{
		if (FHashFunction != null)
		{
			Object[] tmpObj = {FHashFunction};
			SBUtils.freeAndNil(tmpObj);
			FHashFunction = (TElBuiltInHashFunction)tmpObj[0];
		}
		super.Destroy();
	}
	
	/**
	 * After the base reset, input is again treated as a precomputed hash and the default hash id
	 * is restored.
	 */
	public  void reset()
	{
		super.reset();
		FInputIsHash = true;
		FHashAlgorithm = 28940;
	}
	
	/**
	 * Accepts a key whose algorithm id is 29706 or whose class is TElBuiltInGOST34102001CryptoKey.
	 * signInit and verifyInit still cast to that class.
	 */
	public  void setKeyMaterial(TElCustomCryptoKey Value)
	{
		if ((Value.getAlgorithm() == 29706) || (Value instanceof TElBuiltInGOST34102001CryptoKey))
			FKeyMaterial = Value;
		else
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}
	
	public  void writeToOutput(byte[] Buffer, int Offset, int Size)
	{
		super.writeToOutput(Buffer, Offset, Size);
	}
	
	/**
	 * Derives the KEK. It splits and byte-reverses the ephemeral point and the UKM, then lets the
	 * curve code combine them with EC_D into two output parts. It joins and reverses those parts
	 * and hashes the result with algorithm 28940 under the key's digest parameter set.
	 */
	public final byte[] deriveKEK()
	{
		byte[] result = new byte[0];

		byte[] ec_N = new byte[0];
		byte[] ec_P = new byte[0];
		byte[] ec_D = new byte[0];
		byte[] ec_A = new byte[0];
		byte[] ec_B = new byte[0];
		byte[] ec_X = new byte[0];
		byte[] ec_Y = new byte[0];
		byte[] UKM = new byte[0];
		byte[] ec_QX = new byte[0];
		byte[] ec_QY = new byte[0];
		byte[] KEK = new byte[0];
		byte[] temp_kek = new byte[0];

		// Both checks run before any key property is read, so bad input fails without touching the
		// secret scalar.
		if ((FUKM == null) || (FUKM.length != 8))
			throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
		if ((FEphemeralKey == null) || (FEphemeralKey.length != 64))
			throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");

		try
		{
			ec_QX = new byte[32];
			ec_QY = new byte[32];
			SBBufferUtils.sbMove(FEphemeralKey, 0, ec_QX, 0, 32);
			SBBufferUtils.sbMove(FEphemeralKey, 32, ec_QY, 0, 32);
			ec_QX = SBBufferUtils.getReverseByteArray(ec_QX);
			ec_QY = SBBufferUtils.getReverseByteArray(ec_QY);
			UKM = SBBufferUtils.getReverseByteArray(FUKM);

			ec_N = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
			ec_P = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
			ec_D = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
			ec_A = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
			ec_B = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
			ec_X = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
			ec_Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			int p_bits = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);

			// Both output buffers start at the byte length of N. For a 32-byte N, each is 32 and
			// their join is 64 bytes.
			int L1 = ec_N != null?ec_N.length:0;
			int L2 = ec_N != null?ec_N.length:0;
			KEK = new byte[L1];
			temp_kek = new byte[L2];

			int[] tmpOutLen0 = new int[1]; tmpOutLen0[0] = L1;
			int[] tmpOutLen1 = new int[1]; tmpOutLen1[0] = L2;
			byte[][] tmpByteArray0 = new byte[1][];
			ArrayHelper.initArray(tmpByteArray0,0);
			tmpByteArray0[0] = KEK;
			byte[][] tmpByteArray1 = new byte[1][];
			ArrayHelper.initArray(tmpByteArray1,0);
			tmpByteArray1[0] = temp_kek;
			boolean deriveKey = SBGOST341001.deriveKey
			(
				UKM,
				ec_D,
				ec_QX,
				ec_QY,
				ec_A,
				ec_B,
				ec_X,
				ec_Y,
				ec_N,
				ec_P,
				p_bits,
				tmpByteArray0,
				tmpOutLen0,
				tmpByteArray1,
				tmpOutLen1
			);
			KEK= tmpByteArray0[0];
			// The lengths reported by deriveKey replace the initial capacities and are used to
			// trim the buffers below.
			L1 = tmpOutLen0[0];
			temp_kek= tmpByteArray1[0];
			L2 = tmpOutLen1[0];

			if (!deriveKey)
				throw new EElBuiltInCryptoProviderError("KEK derivation failed");
			KEK = (byte[])ArrayHelper.setLength(KEK, new byte[L1], false, true);
			temp_kek = (byte[])ArrayHelper.setLength(temp_kek, new byte[L2], false, true);
			// With L1 = 32 and L2 = 32, the buffer becomes temp_kek in bytes 0 to 31 and KEK in
			// bytes 32 to 63 before the whole 64 bytes are reversed.
			int totalLen = L1 + L2;
			/* the second part is appended after the first, then the whole buffer is reversed */
			temp_kek = (byte[])ArrayHelper.setLength(temp_kek, new byte[totalLen], false, true);
			SBBufferUtils.sbMove(KEK, 0, temp_kek, L2, L1);
			temp_kek = SBBufferUtils.getReverseByteArray(temp_kek);

			// The hash id is fixed here and does not follow FHashAlgorithm. The digest parameter
			// set comes from the key's GOST_R3410_DIGEST_PARAMSET property.
			TElBuiltInHashFunction hashFunction = new TElBuiltInHashFunction(28940, FHardwareCryptoUsePolicy, null, null);
			try
			{
				byte[] tmpConst0 = TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET);
				hashFunction.setHashFunctionProp(tmpConst0, FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null));
				hashFunction.update(temp_kek, 0, temp_kek != null?temp_kek.length:0);
				result = hashFunction.finish();
			}
			finally
			{
				// The hash object is freed whether or not hashing succeeded.
				Object[] tmpObj = {hashFunction};
				SBUtils.freeAndNil(tmpObj);
			}
		}
		finally
		{
			byte[][] tmpRelease0 = new byte[1][];
			ArrayHelper.initArray(tmpRelease0,0);
			tmpRelease0[0] = ec_N;
			SBUtils.releaseArray(tmpRelease0);
			byte[][] tmpRelease1 = new byte[1][];
			ArrayHelper.initArray(tmpRelease1,0);
			tmpRelease1[0] = ec_P;
			SBUtils.releaseArray(tmpRelease1);
			byte[][] tmpRelease2 = new byte[1][];
			ArrayHelper.initArray(tmpRelease2,0);
			tmpRelease2[0] = ec_D;
			SBUtils.releaseArray(tmpRelease2);
			byte[][] tmpRelease3 = new byte[1][];
			ArrayHelper.initArray(tmpRelease3,0);
			tmpRelease3[0] = ec_A;
			SBUtils.releaseArray(tmpRelease3);
			byte[][] tmpRelease4 = new byte[1][];
			ArrayHelper.initArray(tmpRelease4,0);
			tmpRelease4[0] = ec_B;
			SBUtils.releaseArray(tmpRelease4);
			byte[][] tmpRelease5 = new byte[1][];
			ArrayHelper.initArray(tmpRelease5,0);
			tmpRelease5[0] = ec_X;
			SBUtils.releaseArray(tmpRelease5);
			byte[][] tmpRelease6 = new byte[1][];
			ArrayHelper.initArray(tmpRelease6,0);
			tmpRelease6[0] = ec_Y;
			SBUtils.releaseArray(tmpRelease6);
			byte[][] tmpRelease7 = new byte[1][];
			ArrayHelper.initArray(tmpRelease7,0);
			tmpRelease7[0] = result;
			SBUtils.releaseArray(tmpRelease7);
			byte[][] tmpRelease8 = new byte[1][];
			ArrayHelper.initArray(tmpRelease8,0);
			tmpRelease8[0] = UKM;
			SBUtils.releaseArray(tmpRelease8);
			byte[][] tmpRelease9 = new byte[1][];
			ArrayHelper.initArray(tmpRelease9,0);
			tmpRelease9[0] = ec_QX;
			SBUtils.releaseArray(tmpRelease9);
			byte[][] tmpRelease10 = new byte[1][];
			ArrayHelper.initArray(tmpRelease10,0);
			tmpRelease10[0] = ec_QY;
			SBUtils.releaseArray(tmpRelease10);
			byte[][] tmpRelease11 = new byte[1][];
			ArrayHelper.initArray(tmpRelease11,0);
			tmpRelease11[0] = KEK;
			SBUtils.releaseArray(tmpRelease11);
			byte[][] tmpRelease12 = new byte[1][];
			ArrayHelper.initArray(tmpRelease12,0);
			tmpRelease12[0] = temp_kek;
			SBUtils.releaseArray(tmpRelease12);
		}
		return ((result));
	}
	
	
	/**
	 * Runs the typed-constant helper once when the class loads. The helper body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public  TElBuiltInGOST2001PublicKeyCrypto()
	{
		FHashAlgorithm = 28940;
	}
	
	/**
	 * Checks the id through the class-level isAlgorithmSupported lookup and throws with the id in
	 * the message when it is refused.
	 */
	public  TElBuiltInGOST2001PublicKeyCrypto(int Algorithm)
	{
		if (!isAlgorithmSupported(getClass(), Algorithm))
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", Algorithm);
		FHashAlgorithm = 28940;
	}
	
	/**
	 * Same check for an algorithm given as an OID byte array. The message shows the OID in text
	 * form.
	 */
	public  TElBuiltInGOST2001PublicKeyCrypto(byte[] Algorithm)
	{
		if (!isAlgorithmSupported(getClass(), Algorithm))
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(Algorithm));
		FHashAlgorithm = 28940;
	}
	
	/**
	 * Builds an invoker bound to the create__fpcvirtualclassmethod__ variant of TheClass, copies
	 * it into a fresh invoker and calls it. This lets a subclass passed as TheClass supply its own
	 * instance.
	 */
	public static TElBuiltInGOST2001PublicKeyCrypto create(Class TheClass)
	{
		CreateNoArgInvoker invoker = new CreateNoArgInvoker();
		new CreateNoArgInvoker(TheClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	/**
	 * The same dispatch for the int-id constructor, matched by the parameter types Class and int.
	 */
	public static TElBuiltInGOST2001PublicKeyCrypto create(Class TheClass, int Algorithm)
	{
		CreateIntInvoker invoker = new CreateIntInvoker();
		new CreateIntInvoker(TheClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(invoker);
		return invoker.invoke(Algorithm);
	}
	/**
	 * The same dispatch for the OID constructor, matched by the parameter types Class and byte[].
	 */
	public static TElBuiltInGOST2001PublicKeyCrypto create(Class TheClass, byte[] Algorithm)
	{
		CreateBytesInvoker invoker = new CreateBytesInvoker();
		Class byteArrayClass = byte[].class;
		Class[] params = {Class.class, byteArrayClass};
		new CreateBytesInvoker(TheClass, "create__fpcvirtualclassmethod__", params).fpcDeepCopy(invoker);
		return invoker.invoke(Algorithm);
	}
	/**
	 * Delegates to the base-class lookup with TheClass, which selects the class-specific override.
	 */
	public static boolean isAlgorithmSupported(Class TheClass, int Algorithm)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(TheClass, Algorithm);
	}
	public static boolean isAlgorithmSupported(Class TheClass, byte[] Algorithm)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(TheClass, Algorithm);
	}
	public static String getName(Class TheClass)
	{
		return TElBuiltInPublicKeyCrypto.getName(TheClass);
	}
	public static String getDescription(Class TheClass)
	{
		return TElBuiltInPublicKeyCrypto.getDescription(TheClass);
	}
	/**
	 * The only integer algorithm id this class accepts is 29706, the same id that setKeyMaterial
	 * checks.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class TheClass, int Algorithm)
	{
		return Algorithm == 29706;
	}
	/**
	 * Refuses every OID, so this class accepts no algorithm given in OID form.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class TheClass, byte[] Algorithm)
	{
		return false;
	}
	public static String getName__fpcvirtualclassmethod__(Class TheClass)
	{
		return "GOST3410_2001";
	}
	public static String getDescription__fpcvirtualclassmethod__(Class TheClass)
	{
		return "Implements GOST 34.10-2001 signing and key derivation functions";
	}
	public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class TheClass)
	{
		return new  TElBuiltInGOST2001PublicKeyCrypto();
	}
	public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class TheClass, int Algorithm)
	{
		return new  TElBuiltInGOST2001PublicKeyCrypto(Algorithm);
	}
	public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class TheClass, byte[] Algorithm)
	{
		return new  TElBuiltInGOST2001PublicKeyCrypto(Algorithm);
	}
	/**
	 * Typed wrapper over VirtualClassMethodInvoker. It passes the OID as the single argument and
	 * casts the created object to this class.
	 */
	public static final class CreateBytesInvoker extends VirtualClassMethodInvoker
	{
		public CreateBytesInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateBytesInvoker(Object clss, String name, Class[] params)
		{
			super(clss,name, params);
		}
		public CreateBytesInvoker()
		{
			super();
		}
	
		public final TElBuiltInGOST2001PublicKeyCrypto invoke(byte[] Algorithm) 
		{
			return (TElBuiltInGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{Algorithm});
		}
	}
	/**
	 * Typed wrapper that boxes the int id into the argument array and casts the created object.
	 */
	public static final class CreateIntInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateIntInvoker(Object clss, String name, Class[] params)
		{
			super(clss,name, params);
		}
		public CreateIntInvoker()
		{
			super();
		}
	
		public final TElBuiltInGOST2001PublicKeyCrypto invoke(int Algorithm) 
		{
			return (TElBuiltInGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{Algorithm});
		}
	}
	/**
	 * Typed wrapper that calls with an empty argument array, for the no-argument create.
	 */
	public static final class CreateNoArgInvoker extends VirtualClassMethodInvoker
	{
		public CreateNoArgInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateNoArgInvoker(Object clss, String name, Class[] params)
		{
			super(clss,name, params);
		}
		public CreateNoArgInvoker()
		{
			super();
		}
	
		public final TElBuiltInGOST2001PublicKeyCrypto invoke() 
		{
			return (TElBuiltInGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[0]);
		}
	}
}
