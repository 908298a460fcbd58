/*
 * Manages how one element of a built-in crypto key container file is protected: with no protection
 * (type 0), by inheriting another protection object (type 1), or with a password (type 2). For
 * password protection, a random master key is encrypted with keys derived from the password under
 * the primary S2K parameters. getKey then derives the element's encryption key, IV and MAC key
 * from the unlocked master key under the secondary parameters. encryptContent and decryptContent
 * share one padded, MAC-checked CBC layout used for the master key. loadFromTag and saveToTag map
 * the state to and from an ASN.1 structure. Passwords and retry decisions come from the owning
 * container through callbacks.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

class TElBuiltInCryptoKeyContainerFileProtectionInfo extends TSBBaseObject
{
	/**
	 * Parameters used to derive the keys that encrypt the master key from the user's password,
	 * with the labels "masterkey" and "mastermdc".
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectionS2KParams FPrimaryS2KParams;
	/**
	 * Parameters used by getKey to derive content keys, with the decrypted master key as the
	 * password and the labels "encryption" and "mdc".
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectionS2KParams FSecondaryS2KParams;
	/**
	 * Cipher identifier as OID bytes; unlockPassword, lockPassword, getKey and the content methods
	 * resolve it to a cipher and its key and block sizes.
	 */
	protected byte [] FEncryptionAlgorithm;
	protected byte [] FEncryptionAlgorithmParams;
	/**
	 * Hash algorithm OID; its digest size fixes the MAC length that encryptContent appends and
	 * decryptContent strips.
	 */
	protected byte [] FHashAlgorithm;
	protected String FPasswordHint;
	/**
	 * Holds the encrypted master key and the salt it was derived with; empty encrypted data means
	 * lockPassword has not run since the last reset or init.
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectedData FEncryptedMasterKey;
	/**
	 * Protection type: 0 has no key, 1 delegates every operation to FInheritedProtection, and 2 is
	 * password based; other values make most methods throw "Unsupported protection".
	 */
	protected int FProtType;
	/**
	 * For type 2, a non-empty value is what makes isUnlocked return true; forget empties it and
	 * unlockPassword fills it again.
	 */
	protected byte [] FDecryptedMasterKey;
	/**
	 * Only consulted when FProtType is 1; the object is shared by reference, never copied.
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FInheritedProtection;
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Supplies the password and retry callbacks and the auto-lock setting that saveToTag checks;
	 * when null, the request methods simply return false.
	 */
	protected TElBuiltInCryptoKeyContainerFile FOwner;
	/**
	 * Passed unchanged to every owner callback so the owner can tell which element is asking; the
	 * shown code only sets it to null.
	 */
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FOwnerElement;
	
	/**
	 * Length in bytes of the random master key created by initPassword(int, int, int).
	 */
	static int INIT_PASSWORD_MASTER_KEY_LENGTH = 64;
	/**
	 * Length in bytes of the fresh master key created by initPassword(Template).
	 */
	static int INIT_PASSWORD_MASTER_KEY_LENGTH_2 = 64;
	
	/**
	 * Creates the three owned sub-objects before calling reset, because reset calls reset on each
	 * of them and would fail on null fields.
	 */
	public TElBuiltInCryptoKeyContainerFileProtectionInfo(TElCustomCryptoProvider CryptoProvider, TElBuiltInCryptoKeyContainerFile Owner)
	{
		super();
		FCryptoProvider = CryptoProvider;
		FOwner = Owner;
		FOwnerElement = null;
		FEncryptedMasterKey = new TElBuiltInCryptoKeyContainerFileProtectedData();
		FPrimaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
		FSecondaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
		reset();
	}
	
	/**
	 * Assigns InheritedProtection only after reset, because reset clears FInheritedProtection to
	 * null.
	 */
	public TElBuiltInCryptoKeyContainerFileProtectionInfo(TElCustomCryptoProvider CryptoProvider, TElBuiltInCryptoKeyContainerFile Owner, TElBuiltInCryptoKeyContainerFileProtectionInfo InheritedProtection)
	{
		super();
		FCryptoProvider = CryptoProvider;
		FOwner = Owner;
		FOwnerElement = null;
		FEncryptedMasterKey = new TElBuiltInCryptoKeyContainerFileProtectedData();
		FPrimaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
		FSecondaryS2KParams = new TElBuiltInCryptoKeyContainerFileProtectionS2KParams();
		reset();
		FInheritedProtection = InheritedProtection;
	}
	
	/**
	 * Leaves every field at its Java default and creates no sub-objects.
	 */
	public TElBuiltInCryptoKeyContainerFileProtectionInfo()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Calls reset before freeing the sub-objects, since reset still calls into them; afterwards
	 * the three fields are left as freeAndNil returns them through the one-element arrays.
	 */
	@Override
	public void Destroy()
	{
		reset();
		Object [] EncryptedMasterKeyRef = new Object [] {FEncryptedMasterKey};
		SBUtils.freeAndNil(EncryptedMasterKeyRef);
		FEncryptedMasterKey = (TElBuiltInCryptoKeyContainerFileProtectedData)EncryptedMasterKeyRef[0];
		Object [] PrimaryS2KParamsRef = new Object [] {FPrimaryS2KParams};
		SBUtils.freeAndNil(PrimaryS2KParamsRef);
		FPrimaryS2KParams = (TElBuiltInCryptoKeyContainerFileProtectionS2KParams)PrimaryS2KParamsRef[0];
		Object [] SecondaryS2KParamsRef = new Object [] {FSecondaryS2KParams};
		SBUtils.freeAndNil(SecondaryS2KParamsRef);
		FSecondaryS2KParams = (TElBuiltInCryptoKeyContainerFileProtectionS2KParams)SecondaryS2KParamsRef[0];
		super.Destroy();
	}
	
	/**
	 * Copies byte arrays through cloneArray and the S2K and encrypted-key objects through their
	 * own assign, but shares P's inherited protection by reference; FOwner, FOwnerElement and
	 * FCryptoProvider keep this instance's values.
	 */
	public final void assign(TElBuiltInCryptoKeyContainerFileProtectionInfo P)
	{
		reset();
	
		FProtType = P.FProtType;
		FPrimaryS2KParams.assign(P.FPrimaryS2KParams);
		FSecondaryS2KParams.assign(P.FSecondaryS2KParams);
		FEncryptionAlgorithm = SBBufferUtils.cloneArray(P.FEncryptionAlgorithm);
		FEncryptionAlgorithmParams = SBBufferUtils.cloneArray(P.FEncryptionAlgorithmParams);
		FHashAlgorithm = SBBufferUtils.cloneArray(P.FHashAlgorithm);
		FPasswordHint = P.FPasswordHint;
		FEncryptedMasterKey.assign(P.FEncryptedMasterKey);
		FDecryptedMasterKey = SBBufferUtils.cloneArray(P.FDecryptedMasterKey);
		FInheritedProtection = P.FInheritedProtection;
	}
	
	// Decrypted layout: non-zero junk, zero byte, 64-bit big-endian length, data, random tail, MAC
	public final byte [] decryptContent(byte [] Data, byte [] EncryptionKey, byte [] EncryptionIV, byte [] MACKey)
	{
		// Reverses encryptContent: CBC decryption with PKCS5 padding, a check of the trailing MAC
		// over everything before it, then parsing of the zero-terminated junk and the big-endian
		// length to extract the payload. Every parse failure throws the same "Element unprotection
		// failed" error, so a wrong key and a damaged file cannot be told apart here.
		byte [] result = SBUtils.emptyArray();
		{
			byte [] Res = SBUtils.emptyArray();
	
			TElBuiltInSymmetricCrypto C = null;
			byte [] EncryptionResult;
		
			try
			{
				{
					// The factory is only needed to create the cipher, so it is freed right after
					// createInstance, even when that call fails.
					TElBuiltInSymmetricCryptoFactory Factory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupAuto);
					try
					{
						C = Factory.createInstance(FEncryptionAlgorithm, TSBBuiltInSymmetricCryptoMode.cmCBC);
						if (C == null)
							throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object [] {SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
					}
					finally
					{
						Object [] FactoryRef = new Object [] {Factory};
						SBUtils.freeAndNil(FactoryRef);
						Factory = (TElBuiltInSymmetricCryptoFactory)FactoryRef[0];
					}
				}
		
				try
				{
					TElBuiltInCryptoKey K = new TElBuiltInSymmetricCryptoKey(FCryptoProvider);
					try
					{
						K.setValue(EncryptionKey);
						K.setIV(EncryptionIV);
						C.setKeyMaterial(K);
						C.setPadding(TSBBuiltInSymmetricCipherPadding.cpPKCS5);
			
						int BytesProcessed;
						{
							int _NumBytesToProcess = (Data != null) ? Data.length : 0;
							byte [][] OutBuf = new byte [][] {Res};
							int [] OutLen = new int [] {0};
							// The first decrypt runs with an output length of zero; the length it
							// reports is used to size the buffer for the second call, which writes
							// the plaintext.
							C.decrypt(Data, 0, _NumBytesToProcess, OutBuf, 0, OutLen);
							Res = OutBuf[0];
							BytesProcessed = OutLen[0];
						}
			
						EncryptionResult = (byte [])ArrayHelper.setLength(Res, new byte[BytesProcessed], false, true);
						
						{
							int _NumBytesToProcess = (Data != null) ? Data.length : 0;
							byte [][] OutBuf = new byte [][] {EncryptionResult};
							int [] OutLen = new int [] {BytesProcessed};
							C.decrypt(Data, 0, _NumBytesToProcess, OutBuf, 0, OutLen);
							EncryptionResult = OutBuf[0];
							BytesProcessed = OutLen[0];
						}
			
						// Trims the buffer to the byte count reported by the second call, which
						// may be shorter than the allocated size.
						EncryptionResult = (byte [])ArrayHelper.setLength(EncryptionResult, new byte[BytesProcessed], false, true);
					}
					finally
					{
						Object [] KeyRef = new Object [] {K};
						SBUtils.freeAndNil(KeyRef);
						K = (TElBuiltInSymmetricCryptoKey)KeyRef[0];
					}
				}
				finally
				{
					Object [] CryptoRef = new Object [] {C};
					SBUtils.freeAndNil(CryptoRef);
					C = (TElBuiltInSymmetricCrypto)CryptoRef[0];
				}
			}
			catch (Exception __e)
			{
				{
					// Any failure in cipher setup or decryption, including an unsupported
					// algorithm, is logged at debug level and turned into the generic unprotection
					// error.
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileProtectionInfo", "DecryptContent", __e);
					throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
				}
			}
	
			// Digest size in bytes, for example a 256-bit hash gives 32; the last HashSize bytes
			// of the plaintext are the MAC and the rest is the MAC input.
			int HashSize = (int)(TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3);
			if (((EncryptionResult != null) ? EncryptionResult.length : 0) < HashSize)
				throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
	
			byte [] HashedData = SBBufferUtils.cloneArray(EncryptionResult, 0, ((EncryptionResult != null) ? EncryptionResult.length : 0) - HashSize);
			byte [] Hash = SBBufferUtils.cloneArray(EncryptionResult, ((EncryptionResult != null) ? EncryptionResult.length : 0) - HashSize, HashSize);
	
			byte [] CalculatedHash;
			TElBuiltInMACKey MAC = new TElBuiltInMACKey(FCryptoProvider);
			try
			{
				MAC.setValue(MACKey);
				
				{
					// The hash function is given the MAC key, so the digest is a keyed MAC; the
					// hardware policy is read from the provider's options, which requires
					// FCryptoProvider to be a TElBuiltInCryptoProvider or the cast fails.
					TElBuiltInHashFunction H = new TElBuiltInHashFunction(FHashAlgorithm, ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) (FCryptoProvider)).getOptions()).getHardwareCryptoUsePolicy(), null, MAC);
					try
					{
						{
							int _NumBytesToProcess = (HashedData != null) ? HashedData.length : 0;
							H.update(HashedData, 0, _NumBytesToProcess);
						};
						CalculatedHash = H.finish();
					}
					finally
					{
						Object [] HashRef = new Object [] {H};
						SBUtils.freeAndNil(HashRef);
						H = (TElBuiltInHashFunction)HashRef[0];
					}
				}
	
			}
			finally
			{
				Object [] MACRef = new Object [] {MAC};
				SBUtils.freeAndNil(MACRef);
				MAC = (TElBuiltInMACKey)MACRef[0];
			}
	
			// The MAC is checked before any length field is trusted, so the parsing below only
			// ever sees authenticated bytes.
			if (! SBBufferUtils.compareContent(CalculatedHash, Hash))
				throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
	
			// Skip the junk prefix up to its zero terminator
			int i = 0;
			while ((((HashedData != null) ? HashedData.length : 0) > i) && ((HashedData[i] & 0xff) != 0))
				i++;
	
			// No zero byte was found, so there is no terminator and the structure is invalid.
			if (((HashedData != null) ? HashedData.length : 0) <= i)
				throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
	
			// Steps past the zero terminator. Example: with 9 non-zero junk bytes, i stops at 9
			// and becomes 10, where the 8-byte length field starts.
			i++;
			// At least 8 bytes must remain for the length field; continuing the example, a 46-byte
			// HashedData gives 10 < 38, so parsing goes on.
			if (i >= ((HashedData != null) ? HashedData.length : 0) - 8)
				throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
			// Reads the payload length; in the example, a stored 16 means bytes 18 to 33 are
			// copied into the result.
			long ResultLen = SBBufferUtils.getInt64FromByteArrayBE(HashedData, i);
			if (ResultLen > ((HashedData != null) ? HashedData.length : 0) - 8)
				throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
	
			// Caps the payload at 8388608 bytes (8 MiB) before an array of that size is allocated.
			if (ResultLen > 8388608L)
				throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
			result = (byte [])ArrayHelper.setLength(result, new byte[(int)(ResultLen)], false, true);
			SBBufferUtils.sbMove(HashedData, i + 8, result, 0, (int)ResultLen);
		}
		return result;
	}
	
	/**
	 * Derives KeyLen bytes by producing blocks of the PRF's digest size and truncating. Each block
	 * i starts from salt, UTF-8 cipher label, diversifier and the 32-bit big-endian i. Example: a
	 * 32-byte digest with KeyLen 48 gives NB = 47/32+1 = 2 blocks, 64 bytes cut to 48. With KeyLen
	 * 0, NB is still 1 because -1/32 is 0 in Java, and the single block is cut to nothing.
	 */
	public final byte [] deriveKeyKDF2(TElBuiltInCryptoKeyContainerFileProtectionS2KParams S2KParams, byte [] Password, String Ciphername, byte [] Diversifier, int KeyLen)
	{
		byte [] RestData = new byte[0];
		byte [] Temp = new byte[0];
	
		try
		{
			int HashLen = (int)(TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, S2KParams.FS2KPRF) >>> 3);
			int NB = (KeyLen - 1) / HashLen + 1;
		
			// The salt, the label (such as "masterkey" or "encryption") and the diversifier are
			// fixed for every block, so different labels yield unrelated keys from the same
			// password.
			byte [] D = SBBufferUtils.sbConcatArrays(S2KParams.FS2KSalt, SBStrUtils.strToUTF8(Ciphername), Diversifier);
		
			byte [] result = new byte[0];
		
			int i = 1;
			if (NB >= 1)
			{
				do
				{
					// Each block accumulator starts as HashLen zero bytes; if the iteration count
					// is zero or less, the inner loop is skipped and the block stays all zeros.
					Temp = (byte [])ArrayHelper.setLength(Temp, new byte[HashLen], false, true);
					SBBufferUtils.fillChar(Temp, HashLen, (byte) 0, 0);
		
					RestData = SBBufferUtils.sbConcatArrays(D, SBBufferUtils.getByteArrayFromDWordBE(i));
		
					// Each iteration feeds the previous PRF output back in and XORs it into the block
					{
						int LastIteration = S2KParams.FS2KIterationCount - 1;
						int Iteration = 0;
						if (LastIteration >= 0)
						{
							do
							{
								Iteration++;
								int j = -1;
								RestData = kdf2PRF(S2KParams, Password, RestData);
		
								{
									int LastIndex = ((RestData != null) ? RestData.length : 0) - 1;
									int Index = 0;
									if (LastIndex >= 0)
									{
										do
										{
											Index++;
											j++;
											// Indexes Temp by the PRF output length, which matches
											// HashLen because both come from the same FS2KPRF
											// digest.
											Temp[j] = (byte)((Temp[j] & 0xff) ^ (RestData[j] & 0xff));
										}
										while (! (Index > LastIndex));
									}
								};
		
							}
							while (! (Iteration > LastIteration));
						}
					};
		
					result = SBBufferUtils.sbConcatArrays(result, Temp);
					i++;
				}
				while (! (i > NB));
			}
		
			// Truncates the concatenated blocks to KeyLen; the block count guarantees at least
			// KeyLen bytes are available.
			result = (byte [])ArrayHelper.setLength(result, new byte[KeyLen], false, true);
			return result;
		}
		finally
		{
			// Clears the working buffers whether derivation succeeds or throws.
			SBUtils.releaseArrays(new byte [][] {RestData}, new byte [][] {Temp});
		}
	}
	
	/**
	 * Wraps deriveKeyKDF2 with the argument order used by callers: length before label and
	 * diversifier.
	 */
	public final byte [] deriveKeyMaterial(TElBuiltInCryptoKeyContainerFileProtectionS2KParams S2KParams, byte [] Password, int KeyLen, String Ciphername, byte [] Diversifier)
	{
		byte [] result = SBUtils.emptyArray();
		
		result = deriveKeyKDF2(S2KParams, Password, Ciphername, Diversifier, KeyLen);
		return result;
	}
	
	// Encrypted layout: non-zero junk, zero byte, 64-bit big-endian length, data, random tail, MAC
	public final byte [] encryptContent(byte [] Data, byte [] EncryptionKey, byte [] EncryptionIV, byte [] MACKey)
	{
		// Builds junk, the 64-bit big-endian length, the data and a random tail, appends a keyed
		// MAC of that whole buffer, then CBC-encrypts it with PKCS5 padding. The random junk and
		// tail lengths make the ciphertext length vary between calls for the same data.
		byte [] result = SBUtils.emptyArray();
		byte [] Res = SBUtils.emptyArray();
		byte [] PaddedData = SBUtils.emptyArray();
		byte [] RndData = SBUtils.emptyArray();
		byte [] Junk = SBUtils.emptyArray();
	
		int JunkLen = 0;
	
		int RndLen = 0;
	
		// Both lengths add 8 to a random value drawn with bound 32.
		JunkLen = SBRandom.sbRndGenerate(32) + 8;
		RndLen = SBRandom.sbRndGenerate(32) + 8;
	
		Junk = (byte [])ArrayHelper.setLength(Junk, new byte[JunkLen], false, true);
		SBRandom.sbRndGenerate(Junk, 0, ((Junk != null) ? Junk.length : 0));
		{
			int LastIndex = ((Junk != null) ? Junk.length : 0) - 1;
			int Index = 0;
			if (LastIndex >= 0)
			{
				do
				{
					Index++;
					int i = Index - 1;
					// Replaces zero bytes so that the only zero in the junk is the final
					// terminator set next, which decryptContent searches for.
					if (Junk[i] == 0)
						Junk[i] = 1;
				}
				while (! (Index > LastIndex));
			}
		};
		Junk[((Junk != null) ? Junk.length : 0) - 1] = 0;
		RndData = (byte [])ArrayHelper.setLength(RndData, new byte[RndLen], false, true);
		SBRandom.sbRndGenerate(RndData, 0, ((RndData != null) ? RndData.length : 0));
	
		// A null Data is written with a length field of 0.
		PaddedData = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(Junk, SBBufferUtils.getByteArrayFromInt64BE((Data != null) ? Data.length : 0), Data), RndData);
	
		TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm);
	
		byte [] Hash;
	
		TElBuiltInMACKey MAC = new TElBuiltInMACKey(FCryptoProvider);
		try
		{
			MAC.setValue(MACKey);
	
			{
				// The hash is keyed with MACKey, so decryptContent must be given the same MAC key
				// to verify this value.
				TElBuiltInHashFunction H = new TElBuiltInHashFunction(FHashAlgorithm, ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) (FCryptoProvider)).getOptions()).getHardwareCryptoUsePolicy(), null, MAC);
				try
				{
					{
						int _NumBytesToProcess = (PaddedData != null) ? PaddedData.length : 0;
						H.update(PaddedData, 0, _NumBytesToProcess);
					};
					Hash = H.finish();
				}
				finally
				{
					Object [] HashRef = new Object [] {H};
					SBUtils.freeAndNil(HashRef);
					H = (TElBuiltInHashFunction)HashRef[0];
				}
			}
	
		}
		finally
		{
			Object [] MACRef = new Object [] {MAC};
			SBUtils.freeAndNil(MACRef);
			MAC = (TElBuiltInMACKey)MACRef[0];
		}
	
		// The MAC goes last, inside the encryption, which is why decryptContent strips it only
		// after decrypting.
		PaddedData = SBBufferUtils.sbConcatArrays(PaddedData, Hash);
	
		TElBuiltInSymmetricCrypto C = null;
		
		try
		{
			{
				TElBuiltInSymmetricCryptoFactory Factory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupAuto);
				try
				{
					C = Factory.createInstance(FEncryptionAlgorithm, TSBBuiltInSymmetricCryptoMode.cmCBC);
					if (C == null)
						throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object [] {SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
				}
				finally
				{
					Object [] FactoryRef = new Object [] {Factory};
					SBUtils.freeAndNil(FactoryRef);
					Factory = (TElBuiltInSymmetricCryptoFactory)FactoryRef[0];
				}
			}
	
			TElBuiltInCryptoKey K;
			K = null;
			try
			{
				K = new TElBuiltInSymmetricCryptoKey(FCryptoProvider);
				K.setValue(EncryptionKey);
				K.setIV(EncryptionIV);
				C.setKeyMaterial(K);
				C.setPadding(TSBBuiltInSymmetricCipherPadding.cpPKCS5);
	
				int BytesProcessed = 0;
				{
					int _NumBytesToProcess = (PaddedData != null) ? PaddedData.length : 0;
					byte [][] OutBuf = new byte [][] {Res};
					int [] OutLen = new int [] {0};
					// As in decryptContent, this first call only reports the needed output length,
					// which sizes the buffer for the real encryption below.
					C.encrypt(PaddedData, 0, _NumBytesToProcess, OutBuf, 0, OutLen);
					Res = OutBuf[0];
					BytesProcessed = OutLen[0];
				};
	
				result = (byte [])ArrayHelper.setLength(Res, new byte[BytesProcessed], false, true);
				
				{
					int _NumBytesToProcess = (PaddedData != null) ? PaddedData.length : 0;
					byte [][] OutBuf = new byte [][] {result};
					int [] OutLen = new int [] {BytesProcessed};
					C.encrypt(PaddedData, 0, _NumBytesToProcess, OutBuf, 0, OutLen);
					result = OutBuf[0];
					BytesProcessed = OutLen[0];
				};
	
				result = (byte [])ArrayHelper.setLength(result, new byte[BytesProcessed], false, true);
				
			}
			finally
			{
				Object [] KeyRef = new Object [] {K};
				SBUtils.freeAndNil(KeyRef);
				K = (TElBuiltInSymmetricCryptoKey)KeyRef[0];
			}
	
		}
		finally
		{
			Object [] CryptoRef = new Object [] {C};
			SBUtils.freeAndNil(CryptoRef);
			C = (TElBuiltInSymmetricCrypto)CryptoRef[0];
		}
	
		return result;
	}
	
	/**
	 * Encrypts the in-memory master key in the content layout; the caller supplies keys derived
	 * from the password.
	 */
	public final byte [] encryptMasterKey(byte [] EncryptionKey, byte [] EncryptionIV, byte [] MACKey)
	{
		byte [] result = SBUtils.emptyArray();
		result = encryptContent(FDecryptedMasterKey, EncryptionKey, EncryptionIV, MACKey);
		return result;
	}
	
	/**
	 * Only acts when there is a key to forget and it is currently available; for type 2, emptying
	 * the decrypted master key makes isUnlocked false until the next unlock.
	 */
	public final void forget()
	{
		if (isLocked() && isUnlocked())
		{
			if (FProtType != 1)
				FDecryptedMasterKey = new byte[0];
			else
				if (FInheritedProtection != null)
					FInheritedProtection.forget();
				else
					throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
		}
	}
	
	public byte [] getEncryptionAlgorithm()
	{
		return FEncryptionAlgorithm;
	}
	
	public byte [] getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	public TElBuiltInCryptoKeyContainerFileProtectionInfo getInheritedProtection()
	{
		return FInheritedProtection;
	}
	
	/**
	 * Fills the three one-element out arrays, which start empty. For type 2 the key and IV come
	 * from one derivation of KeySize + BlockSize bytes, split in order: with a 32-byte key and
	 * 16-byte blocks, bytes 0 to 31 become the key and 32 to 47 the IV. Type 1 asks the inherited
	 * protection, and type 0 returns all three empty.
	 */
	public final void getKey(byte [] Password, byte [][] EncryptionKey, byte [][] EncryptionIV, byte [][] MACKey)
	{
		EncryptionKey[0] = SBUtils.emptyArray();
		EncryptionIV[0] = SBUtils.emptyArray();
		MACKey[0] = SBUtils.emptyArray();
		switch (FProtType)
		{
			case 2:
			{
				if (!(isUnlocked()))
					throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
	
				TElBuiltInSymmetricCryptoFactory Factory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupAuto);
				int BlockSize;
				int KeySize;
				try
				{
					int CipherAlg = SBConstants.getAlgorithmByOID(FEncryptionAlgorithm, false);
					int [] KeySizeRef = new int [] {0};
					int [] BlockSizeRef = new int [] {0};
					boolean Supported = Factory.getDefaultKeyAndBlockLengths(CipherAlg, KeySizeRef, BlockSizeRef);
					KeySize = KeySizeRef[0];
					BlockSize = BlockSizeRef[0];
					if (! Supported)
						throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object [] {SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
				}
				finally
				{
					Object [] FactoryRef = new Object [] {Factory};
					SBUtils.freeAndNil(FactoryRef);
					Factory = (TElBuiltInSymmetricCryptoFactory)FactoryRef[0];
				}
		
				int HashSize = (int)(TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3);
				// The decrypted master key acts as the derivation password and the caller's
				// Password as the diversifier, under the secondary S2K parameters.
				byte [] Key = deriveKeyMaterial(FSecondaryS2KParams, FDecryptedMasterKey, KeySize + BlockSize, "encryption", Password);
			
				EncryptionKey[0] = SBBufferUtils.cloneArray(Key, 0, KeySize);
				EncryptionIV[0] = SBBufferUtils.cloneArray(Key, KeySize, BlockSize);
				// The MAC key is a separate derivation with its own label and is as long as the
				// digest.
				MACKey[0] = deriveKeyMaterial(FSecondaryS2KParams, FDecryptedMasterKey, HashSize, "mdc", Password);
				break;
			}
			case 1:
			{
				if (FInheritedProtection == null)
					throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
				
				byte [][] InheritedKey = new byte [][] {EncryptionKey[0]};
				byte [][] InheritedIV = new byte [][] {EncryptionIV[0]};
				byte [][] InheritedMACKey = new byte [][] {MACKey[0]};
				FInheritedProtection.getKey(Password, InheritedKey, InheritedIV, InheritedMACKey);
				EncryptionKey[0] = InheritedKey[0];
				EncryptionIV[0] = InheritedIV[0];
				MACKey[0] = InheritedMACKey[0];
				break;
			}
			case 0:
			{
				break;
			}
			default:
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
			}
		}
	}
	
	/**
	 * Requires the protection to be unlocked; returns a copy for type 2, so changes by the caller
	 * do not reach FDecryptedMasterKey.
	 */
	public final byte [] getMasterKey()
	{
		byte [] result = SBUtils.emptyArray();
	
		if (!(isUnlocked()))
			throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
		switch (FProtType)
		{
			case 0:
			{
				result = SBUtils.emptyArray();
				break;
			}
			case 1:
			{
				// isUnlocked has already checked that the inherited protection exists for type 1.
				result = FInheritedProtection.getMasterKey();
				break;
			}
			default:
			{
				result = SBBufferUtils.cloneArray(FDecryptedMasterKey);
				break;
			}
		}
	
		return result;
	}
	
	public TElBuiltInCryptoKeyContainerFileProtectionS2KParams getPrimaryS2KParams()
	{
		return FPrimaryS2KParams;
	}
	
	public int getProtType()
	{
		return FProtType;
	}
	
	public TElBuiltInCryptoKeyContainerFileProtectionS2KParams getSecondaryS2KParams()
	{
		return FSecondaryS2KParams;
	}
	
	/**
	 * With bTemplateIsInfo false, builds new protection of the template's type: password
	 * protection gets new salts and a new master key, not the template's. With true, copies the
	 * template exactly but clears the encrypted master key, so it has to be encrypted again before
	 * saveToTag can write it.
	 */
	public final void init(TElBuiltInCryptoKeyContainerFileProtectionInfo Template, boolean bTemplateIsInfo)
	{
		if (!(bTemplateIsInfo))
		{
			switch (Template.FProtType)
			{
				case 0:
				{
					initNull();
					break;
				}
				case 2:
				{
					initPassword(Template);
					break;
				}
				case 1:
				{
					initImplicit(Template.FInheritedProtection);
					break;
				}
				default:
				{
					throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
				}
			}
		}
		else
		{
			if (this != Template)
				assign(Template);
	
			FEncryptedMasterKey.reset();
		}
	}
	
	/**
	 * Sets up new password protection. The primary parameters use the default iteration count and
	 * the secondary the reduced one, both with the HMAC matching MACAlgorithm. A random master key
	 * is generated, so the object is unlocked at once, while the encrypted master key stays empty
	 * until lockPassword runs.
	 */
	public final void initPassword(int ProtType, int EncryptionAlgorithm, int MACAlgorithm)
	{
		TElBuiltInSymmetricCryptoFactory SymmetricCryptoFactory = null;
	
		byte [] EmptyData = SBUtils.emptyArray();
		reset();
	
		// Any ProtType other than this one value is rejected; the same value is passed on to both
		// S2K parameter objects.
		if (ProtType != 29266)
			throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
	
		if (!SBConstants.isSymmetricKeyAlgorithm(EncryptionAlgorithm))
			throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
	
		if (!SBConstants.isHashAlgorithm(MACAlgorithm))
			throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
	
		FProtType = 2;
		FEncryptionAlgorithm = SBConstants.getOIDByAlgorithm(EncryptionAlgorithm);
		FHashAlgorithm = SBConstants.getOIDByAlgorithm(MACAlgorithm);
		FPrimaryS2KParams.init(ProtType, SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE, SBCryptoProvBuiltIn.SB_DEF_ITERATION_COUNT, SBConstants.getHMACAlgorithmByHashAlgorithm(MACAlgorithm));
		FSecondaryS2KParams.init(ProtType, SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE, SBCryptoProvBuiltIn.SB_DEF_REDUCED_ITERATION_COUNT, SBConstants.getHMACAlgorithmByHashAlgorithm(MACAlgorithm));
	
		SymmetricCryptoFactory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupAuto);
	
		int EncryptionAlgorithmParamsBlockSize;
		try
		{
			int [] EncryptionKeySize = new int [] {0};
			int [] BlockSizeRef = new int [] {0};
			boolean Supported = SymmetricCryptoFactory.getDefaultKeyAndBlockLengths(EncryptionAlgorithm, EncryptionKeySize, BlockSizeRef);
			EncryptionAlgorithmParamsBlockSize = BlockSizeRef[0];
			if (!Supported)
				throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object [] {SBStrUtils.intToStr(EncryptionAlgorithm)}));
		}
		finally
		{
			Object [] FactoryRef = new Object [] {SymmetricCryptoFactory};
			SBUtils.freeAndNil(FactoryRef);
			SymmetricCryptoFactory = (TElBuiltInSymmetricCryptoFactory)FactoryRef[0];
		}
	
		byte [] IV = (byte [])ArrayHelper.setLength(EmptyData, new byte[EncryptionAlgorithmParamsBlockSize], false, true);
		SBBufferUtils.fillChar(IV, 0, (byte) (((IV != null) ? IV.length : 0) & 0xff), 0);
		// Stores the parameters as an OCTET STRING (tag 4) header for the block size, followed by
		// the block-size IV buffer.
		FEncryptionAlgorithmParams = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(4, EncryptionAlgorithmParamsBlockSize), IV);
	
		FDecryptedMasterKey = (byte [])ArrayHelper.setLength(FDecryptedMasterKey, new byte[INIT_PASSWORD_MASTER_KEY_LENGTH], false, true);
		SBRandom.sbRndGenerate(FDecryptedMasterKey, 0, ((FDecryptedMasterKey != null) ? FDecryptedMasterKey.length : 0));
	}
	
	/**
	 * Copies a password-type template, then regenerates both salts and the master key and clears
	 * the encrypted key, so the copy shares algorithms and iteration settings but no key material.
	 */
	public final void initPassword(TElBuiltInCryptoKeyContainerFileProtectionInfo Template)
	{
		if (Template.getProtType() != 2)
			throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
	
		if ((this != Template))
			assign(Template);
	
		FPrimaryS2KParams.regenerateSalt();
		FSecondaryS2KParams.regenerateSalt();
		FDecryptedMasterKey = (byte [])ArrayHelper.setLength(FDecryptedMasterKey, new byte[INIT_PASSWORD_MASTER_KEY_LENGTH_2], false, true);
		SBRandom.sbRndGenerate(FDecryptedMasterKey, 0, ((FDecryptedMasterKey != null) ? FDecryptedMasterKey.length : 0));
		FEncryptedMasterKey.reset();
	}
	
	/**
	 * reset runs before the null check, so a null argument still leaves this object cleared to
	 * type 0.
	 */
	public final void initImplicit(TElBuiltInCryptoKeyContainerFileProtectionInfo InheritedProtection)
	{
		reset();
		if (InheritedProtection == null)
			throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
	
		FInheritedProtection = InheritedProtection;
		FProtType = 1;
	}
	
	public final void initNull()
	{
		reset();
		FProtType = 0;
	}
	
	/**
	 * Reports whether the protection has key material at all, not whether it is currently
	 * unlocked: type 0 gives false, every other type except 1 gives true, and type 1 follows
	 * whether the inherited type is non-zero.
	 */
	public final boolean isLocked()
	{
		boolean result = false;
	
		switch (FProtType)
		{
			case 0:
			{
				result = false;
				break;
			}
			default:
			{
				result = true;
				break;
			}
			case 1:
			{
				result = FInheritedProtection.getProtType() != 0;
				break;
			}
		}
	
		return result;
	}
	
	/**
	 * True for type 0 or for type 1 whose inherited protection is type 0.
	 */
	public final boolean isNull()
	{
		boolean result = false;
	
		switch (FProtType)
		{
			case 0:
			{
				result = true;
				break;
			}
			case 1:
			{
				result = FInheritedProtection.FProtType == 0;
				break;
			}
			default:
			{
				result = false;
				break;
			}
		}
	
		return result;
	}
	
	/**
	 * Type 0 is always unlocked; type 2 depends on a decrypted master key being present; type 1
	 * asks the inherited protection and throws if there is none.
	 */
	public final boolean isUnlocked()
	{
		boolean result = false;
	
		switch (FProtType)
		{
			case 0:
			{
				result = true;
				break;
			}
			case 2:
			{
				result = (FDecryptedMasterKey != null) && (((FDecryptedMasterKey != null) ? FDecryptedMasterKey.length : 0) > 0);
				break;
			}
			case 1:
			{
				if (FInheritedProtection == null)
					throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
	
				result = FInheritedProtection.isUnlocked();
				break;
			}
			default:
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
			}
		}
	
		return result;
	}
	
	/**
	 * Computes the keyed hash of RestData with Password as the MAC key, using the PRF algorithm
	 * from S2KParams; deriveKeyKDF2 calls it once per iteration.
	 */
	public final byte [] kdf2PRF(TElBuiltInCryptoKeyContainerFileProtectionS2KParams S2KParams, byte [] Password, byte [] RestData)
	{
		byte [] result = SBUtils.emptyArray();
		TElBuiltInMACKey MAC = new TElBuiltInMACKey(FCryptoProvider);
		try
		{
			MAC.setValue(Password);
			
			{
				TElBuiltInHashFunction H = new TElBuiltInHashFunction(S2KParams.FS2KPRF, ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) (FCryptoProvider)).getOptions()).getHardwareCryptoUsePolicy(), null, MAC);
				try
				{
					{
						int _NumBytesToProcess = (RestData != null) ? RestData.length : 0;
						H.update(RestData, 0, _NumBytesToProcess);
					};
					result = H.finish();
				}
				finally
				{
					Object [] HashRef = new Object [] {H};
					SBUtils.freeAndNil(HashRef);
					H = (TElBuiltInHashFunction)HashRef[0];
				}
			}
		}
		finally
		{
			Object [] MACRef = new Object [] {MAC};
			SBUtils.freeAndNil(MACRef);
			MAC = (TElBuiltInMACKey)MACRef[0];
		}
	
		return result;
	}
	
	/**
	 * Expects a two-field structure whose first field is an INTEGER holding the protection type.
	 * Type 0 must have NULL as the second field. Type 2 needs a SEQUENCE of at least five
	 * SEQUENCEs, in the order saveToTag writes them: primary S2K, secondary S2K, cipher
	 * identifier, hash identifier, encrypted master key, then an optional UTF8String hint.
	 */
	public final void loadFromTag(TElASN1ConstrainedTag Tag, TElBuiltInCryptoKeyContainerFileProtectionInfo InheritedProtection)
	{
		byte [] EncryptionAlgorithm = SBUtils.emptyArray();
		byte [] EncryptionAlgorithmParams = SBUtils.emptyArray();
	
		reset();
	
		if ((Tag.getCount() != 2) || (!Tag.getField(0).checkType((byte) 2, false)))
			throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
	
		FProtType = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) Tag.getField(0));
	
		switch (FProtType)
		{
			case 1:
			{
				// Type 1 cannot be rebuilt from the tag alone; the caller must pass the protection
				// it inherits, otherwise loading fails.
				if (InheritedProtection == null)
					throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
	
				FInheritedProtection = InheritedProtection;
				break;
			}
			case 0:
			{
				if (!Tag.getField(1).checkType((byte) 5, false))
					throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
				break;
			}
			case 2:
			{
				if (! Tag.getField(1).checkType((byte) 48, true))
					throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
	
				TElASN1ConstrainedTag ParamsTag = (TElASN1ConstrainedTag)Tag.getField(1);
				if ((ParamsTag.getCount() < 5) || (!ParamsTag.getField(0).checkType((byte) 48, true)) || (!ParamsTag.getField(1).checkType((byte) 48, true)) || (!ParamsTag.getField(2).checkType((byte) 48, true)) || (!ParamsTag.getField(3).checkType((byte) 48, true)) || (!ParamsTag.getField(4).checkType((byte) 48, true)))
					throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
	
				FPrimaryS2KParams.loadS2KParams((TElASN1ConstrainedTag)ParamsTag.getField(0));
				FSecondaryS2KParams.loadS2KParams((TElASN1ConstrainedTag)ParamsTag.getField(1));
	
				{
					byte [][] AlgorithmRef = new byte [][] {EncryptionAlgorithm};
					byte [][] AlgorithmParamsRef = new byte [][] {EncryptionAlgorithmParams};
					int ProcessResult = SBPKCS7Utils.processAlgorithmIdentifier(ParamsTag.getField(2), AlgorithmRef, AlgorithmParamsRef, false);
					EncryptionAlgorithm = AlgorithmRef[0];
					EncryptionAlgorithmParams = AlgorithmParamsRef[0];
					if (ProcessResult != 0)
						throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
				}
				FEncryptionAlgorithm = EncryptionAlgorithm;
				FEncryptionAlgorithmParams = EncryptionAlgorithmParams;
	
				// Starts from the cipher values only to pre-fill the reference arrays;
				// processAlgorithmIdentifier replaces the algorithm, and only that algorithm is
				// kept.
				byte [] HashAlgorithm = EncryptionAlgorithm;
				byte [] HashAlgorithmParams = EncryptionAlgorithmParams;
				{
					byte [][] AlgorithmRef = new byte [][] {HashAlgorithm};
					byte [][] AlgorithmParamsRef = new byte [][] {HashAlgorithmParams};
					int ProcessResult = SBPKCS7Utils.processAlgorithmIdentifier(ParamsTag.getField(3), AlgorithmRef, AlgorithmParamsRef, false);
					HashAlgorithm = AlgorithmRef[0];
					if (ProcessResult != 0)
						throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
				}
				FHashAlgorithm = HashAlgorithm;
	
				FEncryptedMasterKey.loadFromTag((TElASN1ConstrainedTag)ParamsTag.getField(4));
				// The hint is read only when a sixth field exists and is a UTF8String (tag 12);
				// otherwise it stays empty from reset.
				if ((ParamsTag.getCount() >= 6) && ParamsTag.getField(5).checkType((byte) 12, false))
					FPasswordHint = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) ParamsTag.getField(5)).getContent());
	
				break;
			}
			default:
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
			}
		}
	}
	
	/**
	 * Rebuilds Tag as a SEQUENCE holding the type INTEGER followed by either NULL (types 0 and 1)
	 * or the parameter SEQUENCE that loadFromTag expects. Any other type writes only the INTEGER.
	 */
	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		Tag.clear();
		Tag.setTagId((byte) 48);
		SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) Tag.getField(Tag.addField(false)), FProtType);
	
		switch (FProtType)
		{
			case 0:
			case 1:
			{
				((TElASN1SimpleTag) Tag.getField(Tag.addField(false))).setTagId((byte) 5);
				break;
			}
			case 2:
			{
				// The master key has to be encrypted before it can be written out
				byte [] EncryptedData = FEncryptedMasterKey.FEncryptedData;
				if ((EncryptedData == null) || (EncryptedData.length == 0))
				{
					// Locking here asks the owner for a password through
					// requestProtectionPassword, so saving can trigger a user prompt when the
					// owner allows auto-locking.
					if (!FOwner.getAutoLockProtections())
						throw new EElBuiltInCryptoKeyContainerFileError(88135, "Protection not locked");
					lock();
				}
	
				// The nested SEQUENCEs are added in a fixed order that loadFromTag reads by index,
				// so their order must not change.
				TElASN1ConstrainedTag ParamsTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
				TElASN1ConstrainedTag PrimaryTag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(ParamsTag, (byte) 48, true);
				PrimaryTag.setTagId((byte) 48);
				FPrimaryS2KParams.saveS2KParams(PrimaryTag);
				TElASN1ConstrainedTag SecondaryTag = (TElASN1ConstrainedTag)ParamsTag.getField(ParamsTag.addField(true));
				SecondaryTag.setTagId((byte) 48);
				FSecondaryS2KParams.saveS2KParams(SecondaryTag);
				TElASN1ConstrainedTag EncryptionAlgorithmTag = (TElASN1ConstrainedTag)ParamsTag.getField(ParamsTag.addField(true));
				EncryptionAlgorithmTag.setTagId((byte) 48);
				SBPKCS7Utils.saveAlgorithmIdentifier(EncryptionAlgorithmTag, FEncryptionAlgorithm, FEncryptionAlgorithmParams, (byte) 0, true);
				TElASN1ConstrainedTag HashAlgorithmTag = (TElASN1ConstrainedTag)ParamsTag.getField(ParamsTag.addField(true));
				HashAlgorithmTag.setTagId((byte) 48);
				// The hash identifier is written without parameters.
				SBPKCS7Utils.saveAlgorithmIdentifier(HashAlgorithmTag, FHashAlgorithm, SBUtils.emptyArray(), (byte) 0, true);
				TElASN1ConstrainedTag MasterKeyTag = (TElASN1ConstrainedTag)ParamsTag.getField(ParamsTag.addField(true));
				MasterKeyTag.setTagId((byte) 48);
				FEncryptedMasterKey.saveToTag(MasterKeyTag);
				// An empty hint is left out, matching the optional sixth field on load.
				if ((FPasswordHint != null) && (FPasswordHint.length() > 0))
				{
					TElASN1SimpleTag HintTag = (TElASN1SimpleTag)ParamsTag.getField(ParamsTag.addField(false));
					HintTag.setTagId((byte) 12);
					HintTag.setContent(SBStrUtils.strToUTF8(FPasswordHint));
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Gets the password and hint from the owner for type 2; type 0 does nothing, and type 1 locks
	 * the inherited protection instead.
	 */
	public final void lock()
	{
		TSBString Password = new TSBString();
		TSBString PasswordHint = new TSBString();
	
		if (! isUnlocked())
			throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
	
		switch (FProtType)
		{
			case 0:
			{
				break;
			}
			case 2:
			{
				if (!(requestProtectionPassword(Password, PasswordHint)))
					throw new EElBuiltInCryptoKeyContainerFileError(88131, "No password");
	
				lockPassword(TSBString.assign(Password), TSBString.assign(PasswordHint));
				break;
			}
			case 1:
			{
				if (FInheritedProtection != null)
					FInheritedProtection.lock();
				else
					throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
				break;
			}
			default:
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
			}
		}
	}
	
	/**
	 * Unlike lock(), a type 0 protection reaches the default branch here and throws "Unsupported
	 * protection".
	 */
	public final void lock(String Password, String PasswordHint)
	{
		if (! isUnlocked())
			throw new EElBuiltInCryptoKeyContainerFileError(88129, "Protection locked");
	
		switch (FProtType)
		{
			case 2:
			{
				lockPassword(Password, PasswordHint);
				break;
			}
			case 1:
			{
				if (FInheritedProtection != null)
					FInheritedProtection.lock(Password, PasswordHint);
				else
					throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
				break;
			}
			default:
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
			}
		}
	}
	
	/**
	 * Encrypts the current master key under keys derived from the password with a fresh random
	 * salt, then stores the ciphertext, salt and hint together. unlockPassword later reads that
	 * same salt to derive matching keys, so all three must be updated together.
	 */
	public final void lockPassword(String Password, String PasswordHint)
	{
		byte [] PasswordUTF8 = SBUtils.emptyArray();
		byte [] Keys = SBUtils.emptyArray();
		byte [] NewS2KSalt = SBUtils.emptyArray();
	
		try
		{
			TElBuiltInSymmetricCryptoFactory Factory;
			int CipherAlg;
			int BlockSize;
			int KeySize;
	
			int HashSize;
			byte [] EncryptedData;
			PasswordUTF8 = SBStrUtils.strToUTF8(Password);
	
			Factory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupAuto);
			try
			{
				CipherAlg = SBConstants.getAlgorithmByOID(FEncryptionAlgorithm, false);
				int [] KeySizeRef = new int [] {0};
				int [] BlockSizeRef = new int [] {0};
				boolean Supported = Factory.getDefaultKeyAndBlockLengths(CipherAlg, KeySizeRef, BlockSizeRef);
				KeySize = KeySizeRef[0];
				BlockSize = BlockSizeRef[0];
				if (!Supported)
					throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object [] {SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
			}
			finally
			{
				Object [] FactoryRef = new Object [] {Factory};
				SBUtils.freeAndNil(FactoryRef);
				Factory = (TElBuiltInSymmetricCryptoFactory)FactoryRef[0];
			}
	
			HashSize = (int)(TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3);
			NewS2KSalt = (byte [])ArrayHelper.setLength(NewS2KSalt, new byte[SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE], false, true);
			SBRandom.sbRndGenerate(NewS2KSalt, 0, ((NewS2KSalt != null) ? NewS2KSalt.length : 0));
	
			// The new salt is the diversifier, so every lock yields different wrapping keys even
			// when the password is the same.
			Keys = deriveKeyMaterial(FPrimaryS2KParams, PasswordUTF8, KeySize + BlockSize, "masterkey", NewS2KSalt);
			EncryptedData = encryptMasterKey(SBBufferUtils.cloneArray(Keys, 0, KeySize), SBBufferUtils.cloneArray(Keys, KeySize, BlockSize), deriveKeyMaterial(FPrimaryS2KParams, PasswordUTF8, HashSize, "mastermdc", NewS2KSalt));
	
			FEncryptedMasterKey.FEncryptedData = EncryptedData;
			// The salt buffer is kept in FEncryptedMasterKey, which is why the finally block
			// releases only the password and key buffers.
			FEncryptedMasterKey.FSalt = NewS2KSalt;
			FPasswordHint = PasswordHint;
		}
		finally
		{
			byte [][] PasswordRef = new byte [][] {PasswordUTF8};
			SBUtils.releaseArray(PasswordRef, true);
			byte [][] KeysRef = new byte [][] {Keys};
			SBUtils.releaseArray(KeysRef, true);
		}
	}
	
	/**
	 * Lets the owner decide whether unlockPassword should try again after a failed attempt;
	 * without an owner, the first failure is final.
	 */
	public final boolean requestAnotherUnprotectionAttempt()
	{
		boolean result = false;
	
		if (FOwner != null)
			result = FOwner.requestAnotherUnprotectionAttempt(FOwnerElement, this);
		else
			result = false;
		return result;
	}
	
	/**
	 * Asks the owner for a new password and hint for lock(); false means none was given.
	 */
	public final boolean requestProtectionPassword(TSBString Password, TSBString PasswordHint)
	{
		boolean result = false;
	
		if (FOwner != null)
			result = FOwner.requestProtectionPassword(FOwnerElement, this, Password, PasswordHint);
		else
			result = false;
		return result;
	}
	
	/**
	 * Asks the owner for a password during unlockPassword; false ends the attempt loop.
	 */
	public final boolean requestUnprotectionPassword(TSBString Password)
	{
		boolean result = false;
	
		if (FOwner != null)
			result = FOwner.requestUnprotectionPassword(FOwnerElement, this, Password);
		else
			result = false;
		return result;
	}
	
	/**
	 * Returns to an empty type 0 state and drops any inherited link; callers that need an
	 * inherited protection set it after calling this.
	 */
	public final void reset()
	{
		FProtType = 0;
		FPrimaryS2KParams.reset();
		FSecondaryS2KParams.reset();
		FEncryptionAlgorithm = SBUtils.emptyArray();
		FEncryptionAlgorithmParams = SBUtils.emptyArray();
		FHashAlgorithm = SBUtils.emptyArray();
		FEncryptedMasterKey.reset();
		FPasswordHint = "";
		FDecryptedMasterKey = SBUtils.emptyArray();
		FInheritedProtection = null;
	}
	
	/**
	 * Does nothing if already unlocked. For type 2 it passes bUseGivenPassword false, so the
	 * password always comes from the owner.
	 */
	public final void unlock()
	{
		if (! isUnlocked())
		{
			switch (FProtType)
			{
				case 2:
				{
					unlockPassword("", false);
					break;
				}
				case 1:
				{
					if (FInheritedProtection != null)
						FInheritedProtection.unlock();
					else
						throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");

					break;
				}
				default:
				{
					throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
				}
			}
		}
	}
	
	/**
	 * Tries the given password first for type 2; if it fails, further passwords depend on the
	 * owner's retry and password callbacks.
	 */
	public final void unlock(String Password)
	{
		if (! isUnlocked())
		{
			switch (FProtType)
			{
				case 2:
				{
					unlockPassword(Password, true);
					break;
				}
				case 1:
				{
					if (FInheritedProtection != null)
						FInheritedProtection.unlock(Password);
					else
						throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");

					break;
				}
				default:
				{
					throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
				}
			}
		}
	}
	
	/**
	 * Repeats key derivation and master-key decryption until one attempt passes the MAC check
	 * inside decryptContent. Any exception in an attempt is logged, and the owner is asked whether
	 * to retry; a refusal throws "Invalid password". If the owner gives no password, the loop
	 * stops and the same error is thrown after it.
	 */
	public final void unlockPassword(String Password, boolean bUseGivenPassword)
	{
		// Local helper that always decrypts the stored encrypted master key, so an attempt only
		// needs the three derived keys.
		final class DecryptMasterKeyRef
		{
			private TElBuiltInCryptoKeyContainerFileProtectionInfo info;
			public DecryptMasterKeyRef(TElBuiltInCryptoKeyContainerFileProtectionInfo info)
			{
				this.info = info;
			}
			
			public byte[] decryptMasterKey(byte[] EncryptionKey, byte[] EncryptionIV, byte[] MACKey)
			{
				return info.decryptContent(info.FEncryptedMasterKey.FEncryptedData, EncryptionKey, EncryptionIV, MACKey);
			}
		};
		
		DecryptMasterKeyRef decryptMasterKeyRef = new DecryptMasterKeyRef(this);
		
		TSBString PasswordStr = new TSBString();
		boolean bUnlocked = false;
		byte [] PasswordUTF8 = SBUtils.emptyArray();
		byte [] Keys = SBUtils.emptyArray();
	
		TElBuiltInSymmetricCryptoFactory Factory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupAuto);
	
		int BlockSize;
		int KeySize;
		try
		{
			int CipherAlg = SBConstants.getAlgorithmByOID(FEncryptionAlgorithm, false);
			int [] KeySizeRef = new int [] {0};
			int [] BlockSizeRef = new int [] {0};
			boolean Supported = Factory.getDefaultKeyAndBlockLengths(CipherAlg, KeySizeRef, BlockSizeRef);
			KeySize = KeySizeRef[0];
			BlockSize = BlockSizeRef[0];
			if (! Supported)
				throw new EElBuiltInCryptoKeyContainerFileError(88081, SBStrUtils.format("Unsupported algorithm (%s)", new Object [] {SBStrUtils.oidToStr(FEncryptionAlgorithm)}));
		}
		finally
		{
			Object [] FactoryRef = new Object [] {Factory};
			SBUtils.freeAndNil(FactoryRef);
			Factory = (TElBuiltInSymmetricCryptoFactory)FactoryRef[0];
		}
	
		// Sizes the MAC key to the digest length, matching the derivation lockPassword used.
		int HashSize = (int)(TElBuiltInHashFunction.getDigestSizeBits(TElBuiltInHashFunction.class, FHashAlgorithm) >>> 3);
	
		// The given password is tried first if requested; further passwords are asked from the owner
		boolean bFirstAttempt = bUseGivenPassword;
		do
		{
			if (bFirstAttempt)
			{
				TSBString.assign(Password).fpcDeepCopy(PasswordStr);
				bFirstAttempt = false;
			}
			else
			{
				// A refused password request leaves bUnlocked false, so the check after the loop
				// throws.
				if (!requestUnprotectionPassword(PasswordStr))
					break;
			}
	
			try
			{
				try
				{
					PasswordUTF8 = SBStrUtils.strToUTF8(TSBString.assign(PasswordStr));
					// Uses the salt saved by lockPassword together with the primary parameters; a
					// different salt or iteration count derives other keys and the MAC check
					// fails.
					Keys = deriveKeyMaterial(FPrimaryS2KParams, PasswordUTF8, KeySize + BlockSize, "masterkey", FEncryptedMasterKey.FSalt);
					byte [] DecryptedKey = decryptMasterKeyRef.decryptMasterKey(SBBufferUtils.cloneArray(Keys, 0, KeySize), SBBufferUtils.cloneArray(Keys, KeySize, BlockSize), deriveKeyMaterial(FPrimaryS2KParams, PasswordUTF8, HashSize, "mastermdc", FEncryptedMasterKey.FSalt));
					// Only reached when decryption and the MAC check succeed, so a wrong password
					// never replaces the stored master key.
					FDecryptedMasterKey = DecryptedKey;
					bUnlocked = true;
				}
				finally
				{
					// Wipes the password bytes and derived keys after every attempt, whether it
					// succeeded or not.
					byte [][] PasswordRef = new byte [][] {PasswordUTF8};
					SBUtils.releaseArray(PasswordRef, true);
					PasswordUTF8 = PasswordRef[0];
					byte [][] KeysRef = new byte [][] {Keys};
					SBUtils.releaseArray(KeysRef, true);
					Keys = KeysRef[0];
				}
			}
			catch (Exception __e)
			{
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileProtectionInfo", "UnlockPassword", __e);
					if (!requestAnotherUnprotectionAttempt())
						throw new EElBuiltInCryptoKeyContainerFileError(88139, "Invalid password");
				}
			}
		}
		while (! bUnlocked);
	
		// Reached with bUnlocked false only after the owner declined to supply a password.
		if (!bUnlocked)
			throw new EElBuiltInCryptoKeyContainerFileError(88139, "Invalid password");
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
