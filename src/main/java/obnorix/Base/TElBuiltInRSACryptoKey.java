/*
 * Holds an RSA key for the built-in provider as the byte arrays FM, FE and FD plus a secret blob
 * and an encoded public blob, and keeps them in step as keys are imported, generated, edited by
 * property or cloned. importPublic, importSecret and generate each call reset first. Each then
 * runs an SBRSA routine twice, once to learn output sizes and once into buffers of those sizes.
 * Each then calls trimParams, sets the public blob and re-initialises the anti-timing parameters
 * from FM and FE. Properties are read and written by byte-string id, and unknown ids go to the
 * superclass. A lazily computed validity flag is shared by getIsValid and is cleared by reset,
 * clearSecret and setKeyProp.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/* package */ class TElBuiltInRSACryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Reported and set through the KEYFORMAT property; any unrecognised value written there falls
	 * back to rsaPKCS1.
	 */
	TSBBuiltInRSACryptoKeyFormat FKeyFormat;

	/**
	 * Secret key bytes exactly as imported or generated; exportSecret returns them unchanged and
	 * getIsValid validates them.
	 */
	byte[] FKeyBlob;
	/**
	 * Encoded public key, rebuilt by recalculatePublicKeyBlob. After importPublic it holds the
	 * input bytes as given.
	 */
	byte[] FPublicKeyBlob;
	/**
	 * Filled from the RSA_M property or the first decode/generate output; its byte length alone
	 * sets getBits.
	 */
	byte[] FM;
	byte[] FE;
	byte[] FD;
	
	boolean FPEMEncode;
	String FPassphrase;
	
	/**
	 * Set only when FM, FE and FD are all present; a secret key always also counts as public.
	 */
	boolean FSecretKey;
	boolean FPublicKey;
	boolean FRawPublicKey;
	
	/**
	 * Hash and MGF algorithms are kept as numeric ids and converted to and from OIDs in
	 * getKeyProp/setKeyProp.
	 */
	int FHashAlgorithm;
	byte[] FStrLabel;
	int FSaltSize;
	int FMGFAlgorithm;
	int FTrailerField;
	
	/**
	 * Must be rebuilt with initAntiTimingParams whenever FM or FE change, or it keeps data from
	 * the previous values.
	 */
	protected TElRSAAntiTimingParams FAntiTimingParams;
    
	/**
	 * FCachedKeyValidity is meaningful only while FKeyValidityIsCached is true; both are cleared
	 * together wherever key data may change.
	 */
	boolean FCachedKeyValidity;
	boolean FKeyValidityIsCached;
	
	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil replace the reference, and the field is then read
		// back from the slot.
		Object[] temp = new Object[]{ FAntiTimingParams };
		SBUtils.freeAndNil(temp);
		FAntiTimingParams = (TElRSAAntiTimingParams) temp[0];
		
		super.Destroy();
	}

	@Override
	public void clearPublic()
	{
		// Clearing the public part wipes everything, the secret part included, since there is no
		// secret without FM and FE.
		reset();
	}

	@Override
	public void clearSecret()
	{
		// Keeps FM, FE and FPublicKeyBlob, so the key stays usable as a public key after this
		// call.
		FKeyBlob = new byte[0];
		FD = SBUtils.emptyArray();
		
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters /* TElCPParameters */ parameters)
	{
		// The new key starts from the constructor's reset state; only the fields assigned below
		// are carried over.
		TElBuiltInRSACryptoKey result = new TElBuiltInRSACryptoKey(FCryptoProvider);
		
		result.FKeyBlob = SBBufferUtils.cloneArray(FKeyBlob);
		result.FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		result.FM = SBBufferUtils.cloneArray(FM);
		result.FE = SBBufferUtils.cloneArray(FE);
		result.FD = SBBufferUtils.cloneArray(FD);
		result.FPassphrase = FPassphrase;
		result.FPEMEncode = FPEMEncode;
		result.FStrLabel = SBBufferUtils.cloneArray(FStrLabel);
		result.FSaltSize = FSaltSize;
		result.FHashAlgorithm = FHashAlgorithm;
		result.FMGFAlgorithm = FMGFAlgorithm;
		result.FTrailerField = FTrailerField;
		result.FPublicKey = FPublicKey;
		result.FSecretKey = FSecretKey;
		
		// Rebuilds the public blob in standard form and re-creates the anti-timing data from the
		// copied FM and FE.
		result.recalculatePublicKeyBlob(false);
		result.initAntiTimingParams();
		
		// Copied after the rebuild so the clone need not re-validate its secret blob.
		result.FKeyValidityIsCached = FKeyValidityIsCached;
		result.FCachedKeyValidity = FCachedKeyValidity;
		
		return result;
	}

	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters /* TElCPParameters */ parameters)
	{
		TElBuiltInRSACryptoKey result = new TElBuiltInRSACryptoKey(FCryptoProvider);

		result.FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		result.FM = SBBufferUtils.cloneArray(FM);
		result.FE = SBBufferUtils.cloneArray(FE);
		// The secret exponent and the secret blob are left empty so the result holds only public
		// material.
		result.FD = SBUtils.emptyArray();
		result.FPassphrase = FPassphrase;
		result.FPEMEncode = FPEMEncode;
		result.FStrLabel = SBBufferUtils.cloneArray(FStrLabel);
		result.FSaltSize = FSaltSize;
		result.FHashAlgorithm = FHashAlgorithm;
		result.FMGFAlgorithm = FMGFAlgorithm;
		result.FTrailerField = FTrailerField;
		result.FPublicKey = FPublicKey;
		result.FSecretKey = false;
		
		result.recalculatePublicKeyBlob(false);

		result.initAntiTimingParams();
		
		return result;
	}

	@Override
	public boolean equals(TElCustomCryptoKey /* TElCustomCryptoKey */ key, boolean isPublic, TElCPParameters /* TElCPParameters */ parameters)
	{
		// Starts empty so the finally block always has an array to release, even on the early
		// return.
		byte[] m = new byte[0];
		// Each flag is chained on the previous one, so the first mismatch makes every later flag
		// false.
		boolean mValid, eValid, dValid, vValid;

		try
		{
			/* isPublic has no effect for this type of keys */
			if (key.getAlgorithm() != getAlgorithm())
				return false;

			// first, we compare MGF1 properties, and RSA encoding scheme
			vValid = SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) &&
				SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));

			// A length check precedes compareMem, so compareMem only ever compares equal-length
			// arrays. For example, a 256-byte FM against a 255-byte value fails without comparing
			// bytes.
			m = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			mValid = vValid && (FM != null ? FM.length : 0) == (m != null ? m.length : 0) && SBBufferUtils.compareMem(FM, 0, m, 0, FM != null ? FM.length : 0);

			m = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			eValid = mValid && (FE != null ? FE.length : 0) == (m != null ? m.length : 0) && SBBufferUtils.compareMem(FE, 0, m, 0, FE != null ? FE.length : 0);

			// Unlike matches, equals also compares FD, so a public-only key is not equal to its
			// secret counterpart.
			m = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			dValid = eValid && (FD != null ? FD.length : 0) == (m != null ? m.length : 0) && SBBufferUtils.compareMem(FD, 0, m, 0, FD != null ? FD.length : 0);

			return dValid;
		}
		finally
		{
			// Releases only the buffer that m holds last, which is the FD value from the other
			// key.
			SBUtils.releaseArray(new byte[][]{ m });
		}
	}

	@Override
	public void exportPublic(byte[][] /* out byte[] */ buffer, int offset, int[] /* in out int */ length, TElCPParameters /* TElCPParameters */ parameters)
	{
		// The blob is re-encoded on every export and stored back in FPublicKeyBlob. The raw form
		// is used only when the caller does not ask for STD_FORMAT and FRawPublicKey is set.
		recalculatePublicKeyBlob(!SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false) && FRawPublicKey);
		
		// length[0] is in/out: zero asks only for the size, and a non-zero value gives the
		// buffer's capacity.
		int l = length[0];
		byte[] b = FPublicKeyBlob;

		// For a 294-byte blob: capacity 0 gives length 294 and copies nothing; capacity 300 copies
		// 294 bytes and sets length to 294; capacity 100 throws.
		if (l != 0)
		{
			if ((b != null ? b.length : 0) > l)
				throw new EElCryptoKeyError(88080, "Buffer too small");
			
			length[0] = b != null ? b.length : 0;
			SBBufferUtils.sbMove(b, 0, buffer[0], offset, length[0]);
		}
		else
			length[0] = b != null ? b.length : 0;
	}

	@Override
	public void exportSecret(byte[][] /* out byte[] */ buffer, int offset, int[] /* in out int */ length, TElCPParameters /* TElCPParameters */ parameters)
	{
		// Same size-query and capacity protocol as exportPublic, applied to FKeyBlob without any
		// re-encoding.
		int l = length[0];
		byte[] b = FKeyBlob;
		
		if (l != 0)
		{
			if ((b != null ? b.length : 0) > l)
				throw new EElCryptoKeyError(88080, "Buffer too small");
			
			length[0] = b != null ? b.length : 0;
			
			SBBufferUtils.sbMove(b, 0, buffer[0], offset, length[0]);
		}
		else
			length[0] = b != null ? b.length : 0;
	}

	@Override
	public int getAlgorithm()
	{
		return 29697;
	}

	@Override
	public int getBits()
	{
		// Byte length times eight, so the result is always a multiple of 8; for example, a
		// 256-byte FM gives 2048.
		return (FM != null ? FM.length : 0) << 3;
	}

	@Override
	public boolean getIsExportable()
	{
		return true;
	}

	@Override
	public boolean getIsPersistent()
	{
		return false;
	}

	@Override
	public boolean getIsPublic()
	{
		return FPublicKey;
	}

	@Override
	public boolean getIsSecret()
	{
		return FSecretKey;
	}

	@Override
	public boolean getIsValid()
	{
		// Only secret keys are checked. A public-only or empty key reports true without any check.
		if (FSecretKey)
		{
			// SBRSA.isValidKey runs at most once between cache invalidations.
			if (!FKeyValidityIsCached)
			{
				FCachedKeyValidity = SBRSA.isValidKey(FKeyBlob);
				FKeyValidityIsCached = true;
			}
			return FCachedKeyValidity;
		}

		return true;
	}

	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		return null;
	}

	@Override
	public byte[] getKeyProp(byte[] id, byte[] defValue)
	{
		byte[] result;
		
		// The properties below map straight onto fields. Anything not listed, including an unknown
		// id, is answered by the superclass with defValue.
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
			result = FKeyFormat == TSBBuiltInRSACryptoKeyFormat.rsaPKCS1 ? TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) : (FKeyFormat == TSBBuiltInRSACryptoKeyFormat.rsaOAEP ? TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP) : (FKeyFormat == TSBBuiltInRSACryptoKeyFormat.rsaPSS ? TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS) : SBUtils.emptyArray()));
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
			result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM))
			result = SBConstants.getOIDByAlgorithm(FMGFAlgorithm);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_TRAILER_FIELD))
			result = SBCryptoProvUtils.getBufferFromInteger(FTrailerField);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_SALT_SIZE))
			result = SBCryptoProvUtils.getBufferFromInteger(FSaltSize);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_STRLABEL))
			result = SBBufferUtils.cloneArray(FStrLabel);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
			result = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_M))
			result = SBBufferUtils.cloneArray(FM);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_E))
			result = SBBufferUtils.cloneArray(FE);
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_D))
			result = SBBufferUtils.cloneArray(FD);
		else
			result = super.getKeyProp(id, defValue);

		return result;
	}

	@Override
	public void importPublic(byte[] /* const byte[] */ buffer, int offset, int length, TElCPParameters /* TElCPParameters */ parameters)
	{
		byte[] eParams = new byte[0];
		byte[] tempBuf = new byte[0];
		boolean rawPublicKey;

		// Read before the try block. This class's reset does not touch FRawPublicKey, so the raw
		// setting survives repeated imports.
		rawPublicKey = !SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false) && FRawPublicKey;
		
		try
		{
			// Clears all previous key data first. If decoding then throws, the key is left empty
			// or partly filled rather than keeping its old value.
			reset();

			// Works on a copy of just the given range, so offset and length select the slice to
			// decode.
			tempBuf = SBBufferUtils.cloneArray(buffer, offset, length);
			eParams = SBUtils.emptyArray();

			byte[][] mRef = new byte[][]{ FM };
			int[] emSize = new int[]{0};
			byte[][] eRef = new byte[][]{ FE };
			int[] eeSize = new int[]{0};
			byte[][] paramsRef = new byte[][]{ eParams };

			// first pass determines the buffer sizes
			SBRSA.decodePublicKey(tempBuf, mRef, emSize, eRef, eeSize, paramsRef, rawPublicKey);
			FM = mRef[0];
			FE = eRef[0];
			eParams = paramsRef[0];

			// A non-positive size from the sizing pass means the input could not be parsed as a
			// public key.
			if (emSize[0] <= 0 || eeSize[0] <= 0)
				throw new EElCryptoKeyError(88070, "Invalid public key");

			// Resized to the reported sizes so the second pass can write into them.
			FM = (byte[]) ArrayHelper.setLength(FM, new byte[emSize[0]], false, true);
			FE = (byte[]) ArrayHelper.setLength(FE, new byte[eeSize[0]], false, true);
			
			mRef = new byte[][]{ FM };
			eRef = new byte[][]{ FE };
			paramsRef = new byte[][]{ eParams };

			// Only this second call's result decides success; the first call's return value is
			// ignored.
			boolean decoded = SBRSA.decodePublicKey(tempBuf, mRef, emSize, eRef, eeSize, paramsRef, rawPublicKey);
			FM = mRef[0];
			FE = eRef[0];
			eParams = paramsRef[0];

			if (!decoded)
			{
				throw new EElCryptoKeyError(88070, "Invalid public key");
			}

			FPublicKey = true;
			
			// Stores the original input bytes as the public blob rather than re-encoding them.
			FPublicKeyBlob = (byte[]) ArrayHelper.setLength(FPublicKeyBlob, new byte[length], false, true);
			SBBufferUtils.sbMove(tempBuf, 0, FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
			
			// Runs before initAntiTimingParams so the anti-timing data is built from the trimmed
			// values.
			trimParams();
	
			initAntiTimingParams();
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { eParams });
			SBUtils.releaseArray(new byte[][] { tempBuf });
		}
	}

	@Override
	public void importSecret(byte[] /* const byte[] */ buffer, int offset, int length, TElCPParameters /* TElCPParameters */ parameters)
	{
		byte[] tempBuf = new byte[0];

		try
		{
			// reset runs before decoding, so a failed import leaves no trace of the earlier key.
			reset();
			
			tempBuf = SBBufferUtils.cloneArray(buffer, offset, length);

			byte[][] mRef = new byte[][]{ FM };
			int[] emSize = new int[]{0};
			byte[][] eRef = new byte[][]{ FE };
			int[] eeSize = new int[]{0};
			byte[][] dRef = new byte[][]{ FD };
			int[] edSize = new int[]{0};

			// first pass determines the buffer sizes
			SBRSA.decodePrivateKey(tempBuf, mRef, emSize, eRef, eeSize, dRef, edSize);
			FM = mRef[0];
			FE = eRef[0];
			FD = dRef[0];

			// All three outputs must be non-empty; a blob without a secret exponent is rejected
			// here.
			if (emSize[0] <= 0 || eeSize[0] <= 0 || edSize[0] <= 0)
				throw new EElCryptoKeyError(88070, "Invalid secret key");
			
			FM = (byte[]) ArrayHelper.setLength(FM, new byte[emSize[0]], false, true);
			FE = (byte[]) ArrayHelper.setLength(FE, new byte[eeSize[0]], false, true);
			FD = (byte[]) ArrayHelper.setLength(FD, new byte[edSize[0]], false, true);

			mRef = new byte[][]{ FM };
			eRef = new byte[][]{ FE };
			dRef = new byte[][]{ FD };
			boolean decoded = SBRSA.decodePrivateKey(tempBuf, mRef, emSize, eRef, eeSize, dRef, edSize);
			FM = mRef[0];
			FE = eRef[0];
			FD = dRef[0];

			if (!decoded)
			{
				throw new EElCryptoKeyError(88070, "Invalid secret key");
			}
			
			// A secret key import sets both flags, so getIsPublic is true as well.
			FPublicKey = true;
			FSecretKey = true;
			
			// The raw input is kept as the secret blob for exportSecret and for validation in
			// getIsValid.
			FKeyBlob = (byte[]) ArrayHelper.setLength(FKeyBlob, new byte[length], false, true);
			SBBufferUtils.sbMove(tempBuf, 0, FKeyBlob, 0, FKeyBlob != null ? FKeyBlob.length : 0);
			
			trimParams();
	
			// The public blob is derived in standard form, since no raw flag is taken from
			// parameters here.
			recalculatePublicKeyBlob(false);
	
			initAntiTimingParams();
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { tempBuf });
		}
	}

	@Override
	public void generate(int bitLength, TElCPParameters /* TElCPParameters */ parameters, TSBProgressFunc /* TSBProgressFunc */ func, DestructibleObject userData)
	{
		boolean notUnifiedAPI;
		boolean generated;
		
		// Passes the caller's progress callback to ProgressFuncCopy.copyProgressFunc; the SBRSA
		// calls below receive a new TSBMathProgressFunc and null.
		ProgressFuncCopy.copyProgressFunc(func);

		// The size limit applies only when a provider is set and its MaxPublicKeySize is positive;
		// zero or less means no limit.
		if ((FCryptoProvider != null) && 
			(FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && 
			(FCryptoProvider.getOptions().getMaxPublicKeySize() < bitLength))
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

		// The built-in generator runs when the provider is not a TElBuiltInCryptoProvider, or
		// platform generation is off, or external generation is unsupported and rollback is
		// allowed. Otherwise externalGenerate runs, including when it is unsupported and rollback
		// is off.
		notUnifiedAPI = (!(FCryptoProvider instanceof TElBuiltInCryptoProvider)) ||
			(!(((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)(FCryptoProvider)).getOptions())).getUsePlatformKeyGeneration()) ||
			(SBRSA.externalGenerationSupported() == false) && (((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)(FCryptoProvider)).getOptions())).getRollbackToBuiltInKeyGeneration() == true));

		// reset comes after the checks above, so a rejected bit length leaves the current key
		// untouched.
		reset();

		byte[][] mDummy = new byte[][]{ FM };
		int[] mLen = new int[]{0};
		byte[][] eDummy = new byte[][]{ FE };
		int[] eLen = new int[]{0};
		byte[][] dDummy = new byte[][]{ FD };
		int[] dLen = new int[]{0};
		byte[][] kbDummy = new byte[][]{ FKeyBlob };
		int[] kbLen = new int[]{0};

		// first pass determines the buffer sizes
		if (notUnifiedAPI)
		{
			// Sizing pass: the lengths it reports are used to size the buffers before the second
			// call.
			SBRSA.generate(bitLength, mDummy, mLen, eDummy, eLen, dDummy, dLen, kbDummy, kbLen,
				new TSBMathProgressFunc(), null);
		}
		else
		{
			SBRSA.externalGenerate(bitLength, mDummy, mLen, eDummy, eLen, dDummy, dLen, kbDummy, kbLen,
				new TSBMathProgressFunc(), null);
		}
		FM = mDummy[0];
		FE = eDummy[0];
		FD = dDummy[0];
		FKeyBlob = kbDummy[0];

		// Buffers get the sizes from the sizing pass so the generating pass has room for every
		// output.
		FM = (byte[]) ArrayHelper.setLength(FM, new byte[mLen[0]], false, true);
		FE = (byte[]) ArrayHelper.setLength(FE, new byte[eLen[0]], false, true);
		FD = (byte[]) ArrayHelper.setLength(FD, new byte[dLen[0]], false, true);
		FKeyBlob = (byte[]) ArrayHelper.setLength(FKeyBlob, new byte[kbLen[0]], false, true);
		
		mDummy = new byte[][]{ FM };
		eDummy = new byte[][]{ FE };
		dDummy = new byte[][]{ FD };
		kbDummy = new byte[][]{ FKeyBlob };

		if (notUnifiedAPI)
		{
			// The same generator is chosen on both passes, so the sizes match the routine that
			// fills the buffers.
			generated = SBRSA.generate(bitLength, mDummy, mLen, eDummy, eLen, dDummy, dLen, kbDummy, kbLen,
				new TSBMathProgressFunc(), null);
		}
		else
		{
			generated = SBRSA.externalGenerate(bitLength, mDummy, mLen, eDummy, eLen, dDummy, dLen, kbDummy, kbLen,
				new TSBMathProgressFunc(), null);
		}
		FM = mDummy[0];
		FE = eDummy[0];
		FD = dDummy[0];
		FKeyBlob = kbDummy[0];

		// Fields may already hold partial output when this throws; the flags are still false from
		// reset.
		if (generated == false)
			throw new EElCryptoProviderError(88095, "Key generation failed");

		// Cut to the lengths the generating pass reported, which may be shorter than the sizing
		// estimate.
		FM = (byte[]) ArrayHelper.setLength(FM, new byte[mLen[0]], false, true);
		FE = (byte[]) ArrayHelper.setLength(FE, new byte[eLen[0]], false, true);
		FD = (byte[]) ArrayHelper.setLength(FD, new byte[dLen[0]], false, true);
		FKeyBlob = (byte[]) ArrayHelper.setLength(FKeyBlob, new byte[kbLen[0]], false, true);

		// Flags are set only after a successful generation and trim, right before the public blob
		// is built.
		trimParams();

		FSecretKey = true;
		FPublicKey = true;
		
		recalculatePublicKeyBlob(false);

		initAntiTimingParams();
	}

	public final void initAntiTimingParams()
	{
		// Requires FAntiTimingParams, which only the provider constructor creates; the no-argument
		// constructor leaves it null.
		FAntiTimingParams.init(FM, FE);
	}

	@Override
	public boolean matches(TElCustomCryptoKey /* TElCustomCryptoKey */ key, TElCPParameters /* TElCPParameters */ parameters)
	{
		boolean mValid, eValid, vValid;
		byte[] m = new byte[0];

		try
		{
			// Keys of another algorithm never match, whatever their properties.
			if (key.getAlgorithm() != getAlgorithm())
				return false;

			// first, we compare MGF1 properties, and RSA encoding scheme
			vValid = SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) &&
				SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));

			// Same MGF, key-format, FM and FE chain as equals, but FD is not compared. So a secret
			// key matches the public key cloned from it.
			m = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			mValid = vValid && (FM != null ? FM.length : 0) == (m != null ? m.length : 0) && SBBufferUtils.compareMem(FM, 0, m, 0, FM != null ? FM.length : 0);

			m = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			eValid = mValid && (FE != null ? FE.length : 0) == (m != null ? m.length : 0) && SBBufferUtils.compareMem(FE, 0, m, 0, FE != null ? FE.length : 0);

			return eValid;
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{ m });
		}
	}

	@Override
	public void setKeyProp(byte[] id, byte[] value)
	{
		// Cleared for every id, even those that do not affect key material.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;

		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
		{
			if (SBBufferUtils.compareContent(value, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))
			{
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaOAEP;
			}
			else if (SBBufferUtils.compareContent(value, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))
			{
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPSS;
			}
			else
			{
				// Any value other than the OAEP or PSS constants, an empty one included, selects
				// rsaPKCS1.
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;
			}
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
		{
			FHashAlgorithm = SBConstants.getHashAlgorithmByOID(value);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM))
		{
			FMGFAlgorithm = SBConstants.getAlgorithmByOID(value, false);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_TRAILER_FIELD))
		{
			// TRAILER_FIELD and SALT_SIZE are decoded as integers with 0 as the fallback.
			FTrailerField = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_SALT_SIZE))
		{
			FSaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_STRLABEL))
		{
			FStrLabel = SBBufferUtils.cloneArray(value);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
		{
			FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(value, false);
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_M) ||
				SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_E))
		{
			// The M and E branches share one path so both can refresh the public state after
			// either changes.
			if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_M))
				FM = SBBufferUtils.cloneArray(value);
			else
				FE = SBBufferUtils.cloneArray(value);

			// FPublicKey is true only once both FM and FE are non-empty, so setting just one of
			// them clears it. FSecretKey is not changed here.
			if (((FM != null ? FM.length : 0) > 0 && (FE != null ? FE.length : 0) > 0))
				FPublicKey = true;
			else
				FPublicKey = false;
			
			// Uses the stored FRawPublicKey flag, not any STD_FORMAT parameter; anti-timing data
			// follows FM and FE.
			recalculatePublicKeyBlob(FRawPublicKey);
			initAntiTimingParams();
		}
		else if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_D))
		{
			FD = SBBufferUtils.cloneArray(value);
			// FSecretKey needs FM, FE and FD all non-empty, so FM and FE should be set before FD.
			// The public blob is not rebuilt here.
			if (((FM != null ? FM.length : 0) > 0 && (FE != null ? FE.length : 0) > 0 && (FD != null ? FD.length : 0) > 0))
				FSecretKey = true;
			else
				FSecretKey = false;
		}
		else
			super.setKeyProp(id, value);
	}

	public final void recalculatePublicKeyBlob(boolean rawPublicKey)
	{
		// Two-pass encoding: the first call only reports the needed size through pkBlobSize.
		int[] pkBlobSize = new int[]{0};
		byte[][] blobRef = new byte[][]{ FPublicKeyBlob };

		// first pass determines the blob size
		SBRSA.encodePublicKey(FM, FE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), 
			blobRef, pkBlobSize, false);
		// The sizing pass always uses the standard form, whatever rawPublicKey requests.
		FPublicKeyBlob = blobRef[0];
		FPublicKeyBlob = (byte[]) ArrayHelper.setLength(FPublicKeyBlob, new byte[pkBlobSize[0]], false, true);
		
		blobRef = new byte[][]{ FPublicKeyBlob };
		// This pass encodes in the requested form and reports the actual length in pkBlobSize.
		boolean encoded = SBRSA.encodePublicKey(FM, FE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), 
			blobRef, pkBlobSize, rawPublicKey);
		FPublicKeyBlob = blobRef[0];
		if (encoded == false)
			throw new EElCryptoKeyError(88094, "Primitive operation failed");

		// Cut to the length the encoding pass reported, so the blob has no unused trailing space.
		FPublicKeyBlob = (byte[]) ArrayHelper.setLength(FPublicKeyBlob, new byte[pkBlobSize[0]], false, true);
	}

	@Override
	public void reset()
	{
		super.reset();
		
		// reset does not touch FRawPublicKey; that flag is set only by the constructor and
		// setKeyProp.
		FPublicKey = false;
		FSecretKey = false;

		FKeyBlob = new byte[0];
		FPublicKeyBlob = new byte[0];
		FM = new byte[0];
		FE = new byte[0];
		FD = new byte[0];
		
		FPEMEncode = false;

		// Defaults for hash, salt size, MGF and trailer field, restored on every reset and reload.
		FHashAlgorithm = 28929;
		FStrLabel = SBUtils.emptyArray();
		FSaltSize = 20;
		FMGFAlgorithm = 513;
		FTrailerField = 1;
		FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;

		// Requires FAntiTimingParams to exist, which is why the constructor creates it before
		// calling reset.
		FAntiTimingParams.reset();

		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static TElBuiltInRSACryptoKey create(Class implClass, TElCustomCryptoProvider /* TElCustomCryptoProvider */ provider)
	{
		// Builds an invoker bound by name and parameter types to create__fpcvirtualclassmethod__
		// on implClass, copies it into createinvoker and calls it with the provider.
		CreateInvoker createinvoker = new CreateInvoker();
		new CreateInvoker(
			implClass,
			"create__fpcvirtualclassmethod__",
			new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(createinvoker);
		return createinvoker.invoke(provider);
	}

	public static TElBuiltInRSACryptoKey create__fpcvirtualclassmethod__(Class implClass, TElCustomCryptoProvider /* TElCustomCryptoProvider */ provider)
	{
		// Ignores implClass and always builds this class.
		return new TElBuiltInRSACryptoKey(provider);
	}

	public final void trimParams()
	{
		FM = SBCryptoProvBuiltInPKI.trimParam(FM);
		FE = SBCryptoProvBuiltInPKI.trimParam(FE);
		
		// FD is trimmed only when present, so a public-only key keeps its empty FD.
		if ((FD != null ? FD.length : 0) > 0)
			FD = SBCryptoProvBuiltInPKI.trimParam(FD);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper over VirtualClassMethodInvoker whose invoke casts the generic result to this
	 * key class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{		
		public CreateInvoker() {}
		
		public CreateInvoker(Object implClass, String methodName, Class[] params)
		{
			super(implClass, methodName, params);
		}
		
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public final TElBuiltInRSACryptoKey invoke(TElCustomCryptoProvider provider)
		{
			return (TElBuiltInRSACryptoKey) invokeObjectFunc(new Object[] { provider });
		}
	}

	public TElBuiltInRSACryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
		
		// Created before reset because reset calls FAntiTimingParams.reset.
		FAntiTimingParams = new TElRSAAntiTimingParams();
		
		reset();

		// Set after reset, so every new key starts in standard, non-raw form.
		FRawPublicKey = false;
	}

	/**
	 * Leaves every field at its Java default, including a null FAntiTimingParams, so reset and the
	 * import methods cannot be used on such an instance.
	 */
	public TElBuiltInRSACryptoKey() {
	}
}
