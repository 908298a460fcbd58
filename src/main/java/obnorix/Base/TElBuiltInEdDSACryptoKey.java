/*
 * Holds an EdDSA key pair as two raw byte blobs, 32 bytes each for Ed25519 or 57 for Ed448, and
 * exposes them through generation, import and export, key properties and comparison. Every method
 * that changes a blob or the strict-validation flag also clears the cached validity, so getIsValid
 * recomputes on its next call and then reuses that answer. Key properties, identified by OID byte
 * arrays, go to the public blob, the secret blob or the strict flag; any other OID falls through
 * to the superclass. Instances are built directly or through create, which calls
 * create__fpcvirtualclassmethod__ on the given class through a reflective invoker.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInEdDSACryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Raw public key bytes, where empty means no public part; its length alone decides the curve,
	 * 32 for Ed25519 and 57 for Ed448.
	 */
	byte[] FPublicKeyBlob;
	/**
	 * Raw secret key bytes, where empty means no secret part; valid lengths are the same 32 or 57
	 * as the public blob.
	 */
	byte[] FSecretKeyBlob;
	/**
	 * Meaningful only while FKeyValidityIsCached is true; both flags are reset together whenever
	 * key material or the strict flag changes.
	 */
	boolean FCachedKeyValidity;
	boolean FKeyValidityIsCached;
	/**
	 * When true, getIsValid also derives the public key from the secret key and requires it to
	 * equal the stored public blob.
	 */
	boolean FStrictKeyValidation;

	public TElBuiltInEdDSACryptoKey(TElCustomCryptoProvider AOwner)
	{
		super(AOwner);
		// Set before reset, which leaves this flag alone, so strict validation starts off and
		// keeps its value across later resets.
		FStrictKeyValidation = false;
		reset();
	}

	public void Destroy()
	{
		super.Destroy();
	}

// Resets the crypto object to its default state (as after creation).
	public  void reset()
	{
		super.reset();
		FPublicKeyBlob = new byte[0];
		FSecretKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

/*  Generates a new key pair of the given size (256 for Ed25519, 456 for Ed448).
*/
	public  void generate(int bits, TElCPParameters cParams, TSBProgressFunc func, DestructibleObject param)
	{
		ProgressFuncCopy.copyProgressFunc(func);
		// Parameters are applied as key properties first, so a strict-validation flag passed here
		// takes effect, while any key blobs they set are discarded by the emptying below.
		if (cParams != null)
			for (int i = 0, loopCount = cParams.getCount(); i < loopCount; i++)
				setKeyProp(cParams.getOID(i), cParams.getValue(i));
		// empty key

		FPublicKeyBlob = new byte[0];
		FSecretKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (FCryptoProvider instanceof TElBuiltInCryptoProvider)
		{
			if (((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration())
			{
				if (!SBECDSA.externalGenerationSupported())
				{
					if (((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).
						getOptions()).getRollbackToBuiltInKeyGeneration())
					{
					}
				}
			}
		}

		// bits picks the curve: 256 gives Ed25519 with 32-byte blobs and 456 gives Ed448 with
		// 57-byte blobs, matching getBits, which later reports 32*8=256 or 57*8=456 from the
		// public blob length.
		switch (bits)
		{
			case 256:
			{
				// Both blobs are sized before the call so the generator writes into arrays of the
				// expected length.
				FPublicKeyBlob = (byte[]) ArrayHelper.setLength(FPublicKeyBlob, new byte [32], false, true);
				FSecretKeyBlob = (byte[]) ArrayHelper.setLength(FSecretKeyBlob, new byte [32], false, true);
				SBEdDSA.ed25519_GenerateKeys(FPublicKeyBlob, FSecretKeyBlob);
			}
			break;

			case 456:
			{
				FPublicKeyBlob = (byte[]) ArrayHelper.setLength(FPublicKeyBlob, new byte [57], false, true);
				FSecretKeyBlob = (byte[]) ArrayHelper.setLength(FSecretKeyBlob, new byte [57], false, true);
				SBEdDSA.ed448_GenerateKeys(FPublicKeyBlob, FSecretKeyBlob);
			}
			break;

			default:
			{
				// Any other size, such as 255 or 448, throws, and the key is left with both blobs
				// empty.
				throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
			}
		}
	}

/*  The asynchronous generation operation status.
*/
	public  boolean asyncOperationFinished()
	{
		// Generation runs inline in generate, so there is never a pending operation and this
		// always returns false.
		return false;
	}

// Resets the public key component of the key.
	public  void clearPublic()
	{
		FPublicKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

// Resets the secret key component of the key.
	public  void clearSecret()
	{
		FSecretKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

/*  Duplicates the key. */
	public  TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		TElBuiltInEdDSACryptoKey key;
// create new object
		key = new TElBuiltInEdDSACryptoKey(FCryptoProvider);
		// The cached validity is carried over with the blobs because the copy holds the same key
		// bytes.
		key.FStrictKeyValidation = FStrictKeyValidation;
		key.FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		key.FSecretKeyBlob = SBBufferUtils.cloneArray(FSecretKeyBlob);
		key.FKeyValidityIsCached = FKeyValidityIsCached;
		key.FCachedKeyValidity = FCachedKeyValidity;
		return key;
	}

// Duplicates just the public key component of the key.
	public  TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		TElCustomCryptoKey Result;
		// Clones the whole key and then empties the secret blob, which also clears the copy's
		// cached validity.
		Result = clone(parameters);
		((TElBuiltInEdDSACryptoKey)Result).clearSecret();
		return Result;
	}

// Compares key with the specified key.
	public  boolean equals
    (
        TElCustomCryptoKey key,
        boolean usePublic,
        TElCPParameters params
    )
	{
		// Two keys are equal only when the algorithms match and both the public and the secret
		// blobs have equal lengths and equal bytes; the length test runs first so compareMem is
		// only reached for blobs of the same size.
		byte[] pubB = new byte[0];

		try
		{
			if ((key.getAlgorithm() == getAlgorithm()))
			{
// now compare values
				pubB = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);

				boolean publicMatches = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == (pubB != null ? pubB.length : 0)
					&& SBBufferUtils.compareMem(FPublicKeyBlob, 0, pubB, 0, (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0));
				// The same local now holds the other key's secret bytes, and the finally block
				// releases whichever array it holds last.
				pubB = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), null);

				if (publicMatches)
				{
// Compare secret keys
					if ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) == (pubB != null ? pubB.length : 0)
						&& SBBufferUtils.compareMem(FSecretKeyBlob, 0, pubB, 0, (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0)))
							return true;
				}
			}
			return false;
		}
		finally
		{
			// Runs on every exit path, including the early return true, and hands the last fetched
			// property buffer to the release helper.
			byte[][] __temp1 = new byte[1][];
			ArrayHelper.initArray(__temp1, 0);
			__temp1[0] = pubB;
			SBUtils.releaseArray(__temp1);
		}
	}

/*  Exports the public key to the supplied buffer. */
	public  void exportPublic
    (
        byte[][] Buffer,
        int Offset,
        int[] Size,
        TElCPParameters params
    )
	{
		// A Size[0] of 0 is a size query: it receives the blob length and nothing is copied.
		// Otherwise Size[0] must be at least the blob length; with a 57-byte blob, Size 64 copies
		// 57 bytes and sets Size to 57, while Size 32 throws.
		if (Size[0] == 0)
			Size[0] = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
		else if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > Size[0])
			throw new EElCryptoKeyError(88080, "Buffer too small");
		else
		{
			Size[0] = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
			SBBufferUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], Offset, (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0));
		}
	}

/*  Exports the secret key to the supplied buffer. */
	public  void exportSecret
    (
        byte[][] Buffer,
        int Offset,
        int[] Size,
        TElCPParameters params
    )
	{
		// Same protocol as exportPublic: zero asks for the length, a smaller non-zero size throws,
		// and a large enough one copies the blob and sets the exact size.
		if (Size[0] == 0)
			Size[0] = (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0);
		else if ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > Size[0])
			throw new EElCryptoKeyError(88080, "Buffer too small");
		else
		{
			Size[0] = (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0);
			SBBufferUtils.sbMove(FSecretKeyBlob, 0, Buffer[0], Offset, (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0));
		}
	}

/*  Returns the algorithm this key belongs to. */
	public  int getAlgorithm()
	{
		return 29707;
	}

/*  Returns the size, in bits, of the key. */
	public  int getBits()
	{
		// Only the public blob is measured, so a key holding just a secret part reports 0 bits.
		return (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) << 3;
	}

/*  Determines whether this key may be exported (in whole or in parts). */
	public  boolean getIsExportable()
	{
		return true;
	}

/*  Determines whether this key is persistent. */
	public  boolean getIsPersistent()
	{
		return false;
	}

/*  Determines whether this key object contains a public key. */
	public  boolean getIsPublic()
	{
		// Only the two curve lengths count, so a public blob of any other non-zero length is not
		// reported as present.
		return (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == 32) || (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == 57);
	}

/*  Determines whether this key object contains a secret key. */
	public  boolean getIsSecret()
	{
		// Same length rule as getIsPublic, applied to the secret blob.
		return (FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) == 32) || (FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) == 57);
	}

/*  Checks the key blob sizes and, with strict validation, that the public key
    is derived from the secret key. The result is cached until the key changes. */
	public  boolean getIsValid()
	{
		boolean Result = false;
		byte[] TempBuffer = new byte[0];
		// The cache is cleared by every change to key material, so the checks below run once per
		// change.
		if (!FKeyValidityIsCached)
		{
			// Starts as valid, so a key with neither part passes these checks.
			Result = true;
			if (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0)
				if (!((FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == 32) || (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == 57)))
					Result = false;
			// A present secret blob must itself be 32 or 57 bytes and, when a public blob is
			// present too, of the same length; a 32-byte public key with a 57-byte secret key is
			// invalid.
			if (FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > 0)
			{
				if (!(Result && ((FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) == 32) || (FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) == 57))))
					Result = false;
				if (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0)
				{
					if (!(Result && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) == (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0)))
						Result = false;
				}
			}
			// Derivation runs only when both parts exist and the size checks passed, so a half key
			// is never rejected by strict validation.
			if (Result && FStrictKeyValidation && FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0 && FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > 0)
			{
				if (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == 32)
				{
					// Sized to the curve's public key length so the derived key can be compared
					// byte for byte with the stored one.
					TempBuffer = (byte[])ArrayHelper.setLength(TempBuffer, new byte [32], false, true);
					SBEdDSA.ed25519_DerivePublicFromPrivateKey(FSecretKeyBlob, TempBuffer);
					Result = SBBufferUtils.compareMem(FPublicKeyBlob, TempBuffer);
				}
				else if (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == 57)
				{
					TempBuffer = (byte[])ArrayHelper.setLength(TempBuffer, new byte [57], false, true);
					SBEdDSA.ed448_DerivePublicFromPrivateKey(FSecretKeyBlob, TempBuffer);
					Result = SBBufferUtils.compareMem(FPublicKeyBlob, TempBuffer);
				}
			}
			// Stores the answer, including false, so repeated calls skip both the size checks and
			// the derivation.
			FCachedKeyValidity = Result;
			FKeyValidityIsCached = true;
		}
		else
			Result = FCachedKeyValidity;
		return Result;
	}

/*  Returns the associated key container. */
	public  TElCustomCryptoKeyContainer getKeyContainer()
	{
		return null;
	}

	/**
	 * The result starts as a copy of defaultVal, or empty when none is given. The public and
	 * secret OIDs keep that default while their blob is empty, and OIDs handled nowhere here go to
	 * the superclass with the original default.
	 */
	public  byte[] getKeyProp(byte[] OID, byte[] defaultVal)
	{
		byte[] Result;
		Result = (defaultVal != null && (defaultVal != null ? defaultVal.length : 0) > 0) ?
			SBBufferUtils.cloneArray(defaultVal) :
			SBUtils.emptyArray();
		// The strict flag is returned encoded as a buffer by getBufferFromBool.
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_KEYPROP_EDDSA_STRICT_VALIDATION))
			Result = SBCryptoProvUtils.getBufferFromBool(FStrictKeyValidation);
		else if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY))
		{
			if (FPublicKeyBlob != null && (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0)
				Result = SBBufferUtils.cloneArray(FPublicKeyBlob);
		}
		else if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY))
		{
			if (FSecretKeyBlob != null && (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > 0)
				Result = SBBufferUtils.cloneArray(FSecretKeyBlob);
		}
		else
			Result = super.getKeyProp(OID, defaultVal);
		return Result;
	}

/*  Imports the public key from the supplied buffer. */
	public  void importPublic
    (
        byte[] Buffer,
        int Offset,
        int Size,
        TElCPParameters params
    )
	{
		// The bytes are taken with no length check; a blob of a wrong size shows up through
		// getIsPublic and getIsValid.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		FPublicKeyBlob = SBBufferUtils.cloneArrayPtr(Buffer, Offset, Size);
	}

/*  Imports the secret key from the supplied buffer. */
	public  void importSecret
    (
        byte[] Buffer,
        int Offset,
        int Size,
        TElCPParameters params
    )
	{
		// As with importPublic, any length is accepted here and judged later by getIsSecret and
		// getIsValid.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		FSecretKeyBlob = SBBufferUtils.cloneArrayPtr(Buffer, Offset, Size);
	}

/*  Determines whether this key matches the one given. */
	public  boolean matches
    (
        TElCustomCryptoKey key,
        TElCPParameters params
        
    )
	{
		// Unlike equals, only the public blobs are compared, so a full key pair matches its own
		// public-only clone.
		byte[] pubB = new byte[0];

		try
		{
			if ((key.getAlgorithm() == getAlgorithm()))
			{
// now compare values
				pubB = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);

				if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == (pubB != null ? pubB.length : 0)
					&& SBBufferUtils.compareMem(FPublicKeyBlob, 0, pubB, 0, (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0)))
				{
							return true;
				}
			}
			return false;
		}
		finally
		{
			byte[][] __temp1 = new byte[1][];
			ArrayHelper.initArray(__temp1, 0);
			__temp1[0] = pubB;
			SBUtils.releaseArray(__temp1);
		}
	}

	public  void setKeyProp(byte[] OID, byte[] value)
	{
		// The cache is cleared for every OID, including ones the superclass handles.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_KEYPROP_EDDSA_STRICT_VALIDATION))
			FStrictKeyValidation = SBCryptoProvUtils.getBoolFromBuffer(value, false);
		else if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY))
			FPublicKeyBlob = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY))
			FSecretKeyBlob = SBBufferUtils.cloneArray(value);
		else super.setKeyProp(OID, value);
	}

	/**
	 * Builds an invoker for create__fpcvirtualclassmethod__ looked up on SelfClass, copies it into
	 * invoker__ and calls it, so the class passed in, not this one, decides which factory runs.
	 */
	public static TElBuiltInEdDSACryptoKey create(Class SelfClass, TElCustomCryptoProvider AOwner)
	{
		CreateInvoker invoker__ = new CreateInvoker();
		new CreateInvoker(SelfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
		return invoker__.invoke(AOwner);
	}

	/**
	 * The factory this class supplies to create, constructing a key with the given owner.
	 */
	public static TElBuiltInEdDSACryptoKey create__fpcvirtualclassmethod__(Class SelfClass, TElCustomCryptoProvider AOwner)
	{
		return new TElBuiltInEdDSACryptoKey(AOwner);
	}

	/**
	 * Skips reset, leaving the blobs null; the null-tolerant length checks elsewhere treat null
	 * the same as empty.
	 */
	public TElBuiltInEdDSACryptoKey()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() { }

    /**
     * Typed wrapper for the reflective call: invoke passes the owner as the single argument and
     * casts the result back to this key type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord methodRecord) {super(methodRecord);}
        public CreateInvoker(Object self, String methodName, Class[] methodParams) 
        { 
            super(self, methodName, methodParams);
        }
        public CreateInvoker() {}
        public final TElBuiltInEdDSACryptoKey invoke(TElCustomCryptoProvider AOwner)
        {
            return (TElBuiltInEdDSACryptoKey)invokeObjectFunc(new Object[]{AOwner});
        }
    }
}
