/*
 * Holds a GOST R 34.10-1994 key for a built-in crypto provider: the domain values P, Q and A, the
 * secret X, the public Y and three parameter-set OIDs, all as byte arrays. reset loads a default
 * parameter set, so P, Q and A are filled before any key value exists; setKeyProp, or a new
 * parameter-set OID, can replace them. generate turns P, Q and A into big integers, has
 * TElGOSTSigner produce X and Y, and stores both. FPublicKey and FSecretKey are recomputed by
 * reAdjustKeyFlags after most setKeyProp calls and set directly by generate, the import methods
 * and the clear methods. equals and matches read the other key only through its getKeyProp values.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Key values cross the import and export methods in reversed byte order, while getKeyProp and
 * setKeyProp hand over the stored order without reversing it.
 */
class TElBuiltInGOST341094CryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Generator, the key property A; loadParamset sizes it to the parameter set's T bit length in
	 * bytes.
	 */
	byte [] FGenerator;
	/**
	 * Only stored and returned through property C, and clone does not carry it over.
	 */
	byte [] FPropertyC;
	/**
	 * Only stored and returned through property D, and clone does not carry it over.
	 */
	byte [] FPropertyD;
	/**
	 * Digest parameter-set OID; equals and matches compare it by content.
	 */
	byte [] FDigestParamSet;
	/**
	 * Encryption parameter-set OID; equals and matches compare it by content.
	 */
	byte [] FEncryptionParamSet;
	/**
	 * Prime P; its byte length times eight is what getBits reports.
	 */
	byte [] FPrime;
	/**
	 * OID that loadParamset uses to fill P, Q and A; reset starts it at the A set.
	 */
	byte [] FParamSet;
	/**
	 * True once P, Q, A and Y are all non-empty according to reAdjustKeyFlags, or directly after
	 * generate or a non-empty importPublic.
	 */
	boolean FPublicKey;
	/**
	 * Subgroup order Q, always 32 bytes when it comes from loadParamset.
	 */
	byte [] FSubgroupOrder;
	/**
	 * Besides getIsSecret, trimParams checks this flag to decide whether X is trimmed.
	 */
	boolean FSecretKey;
	/**
	 * Secret value X, read and written as property X.
	 */
	byte [] FSecretValue;
	/**
	 * Public value Y, read and written as property Y.
	 */
	byte [] FPublicValue;
	/**
	 * Held as an int and turned into a buffer and back by getKeyProp and setKeyProp.
	 */
	int FPropertyX0;

	/**
	 * Calls reset, so a new key already carries the default parameter set with P, Q and A loaded,
	 * empty X and Y, and both flags false.
	 */
	public TElBuiltInGOST341094CryptoKey(TElCustomCryptoProvider ACryptoProvider)
	{
		super(ACryptoProvider);
		reset();
	}

	/**
	 * The key size comes from the P already loaded, not from Bits; Bits only feeds the provider's
	 * size limit check.
	 */
	@Override
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc Progress, DestructibleObject ProgressHelper)
	{
		ProgressFuncCopy.copyProgressFunc(Progress);

		// A maximum of zero or less means no limit; with a maximum of 1024 and Bits of 2048 this
		// throws before anything changes.
		if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && 
			(FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits))
		{
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
		}

		if (Params != null)
		{
			// Params are applied in index order through setKeyProp, so a PARAMSET entry reloads P,
			// Q and A and overrides P, Q or A entries before it, while entries after it override
			// the loaded values.
			for (int i = 0, stop = Params.getCount() - 1; i <= stop; i++)
			{
				this.setKeyProp(Params.getOID(i), Params.getValue(i));
			}
		}
		// SBMath.lCreate returns its object through a one-element array, so each integer is
		// created through such an array and then read out of slot zero.
		TLInt [] APrimeRef = new TLInt [1];
		SBMath.lCreate(APrimeRef);
		TLInt APrime = APrimeRef[0];
		TLInt [] AQRef = new TLInt [1];
		SBMath.lCreate(AQRef);
		TLInt AQ = AQRef[0];
		TLInt [] AARef = new TLInt [1];
		SBMath.lCreate(AARef);
		TLInt AA = AARef[0];
		TLInt [] XRef = new TLInt [1];
		SBMath.lCreate(XRef);
		TLInt X = XRef[0];
		TLInt [] YRef = new TLInt [1];
		SBMath.lCreate(YRef);
		TLInt Y = YRef[0];
		try
		{
			// After reset P, Q and A are loaded, so this fails only when properties have set one
			// of them to an empty value.
			if (((FPrime == null) || (FPrime.length == 0)) || ((FSubgroupOrder == null) || (FSubgroupOrder.length == 0)) || ((FGenerator == null) || (FGenerator.length == 0)))
			{
				throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
			}
			// Each wrapper array is rebuilt around the current object before the call and slot
			// zero is read back afterwards, so the local variable follows whatever pointerToLInt
			// leaves there.
			APrimeRef = new TLInt [] {APrime};
			SBMath.pointerToLInt(APrimeRef, FPrime, (FPrime != null ? FPrime.length : 0));
			APrime = APrimeRef[0];
			AQRef = new TLInt [] {AQ};
			SBMath.pointerToLInt(AQRef, FSubgroupOrder, (FSubgroupOrder != null ? FSubgroupOrder.length : 0));
			AQ = AQRef[0];
			AARef = new TLInt [] {AA};
			SBMath.pointerToLInt(AARef, FGenerator, (FGenerator != null ? FGenerator.length : 0));
			AA = AARef[0];
	
			XRef = new TLInt [] {X};
			YRef = new TLInt [] {Y};
			// generate_Keys returns the secret X and public Y through the two reference arrays.
			TElGOSTSigner.generate_Keys(TElGOSTSigner.class, APrime, AQ, AA, XRef, YRef);
			X = XRef[0];
			Y = YRef[0];

			// The current array goes into the wrapper and the converted bytes come back in slot
			// zero, replacing the old X.
			byte [][] secretValue = new byte [][] {FSecretValue};
			SBCryptoProvBuiltInPKI.lIntToByteArray(X, secretValue);
			FSecretValue = secretValue[0];

			byte [][] publicValue = new byte [][] {FPublicValue};
			SBCryptoProvBuiltInPKI.lIntToByteArray(Y, publicValue);
			FPublicValue = publicValue[0];
	
			// Both flags are set directly here instead of through reAdjustKeyFlags.
			FSecretKey = true;
			FPublicKey = true;
			// Runs after FSecretKey is set so that trimParams also trims the new X.
			this.trimParams();
		}
		finally
		{
			// All five integers are destroyed even when the parameter check or key generation
			// throws.
			SBMath.lDestroy(new TLInt [] {APrime});
			SBMath.lDestroy(new TLInt [] {AQ});
			SBMath.lDestroy(new TLInt [] {AA});
			SBMath.lDestroy(new TLInt [] {X});
			SBMath.lDestroy(new TLInt [] {Y});
		}
	}

	/**
	 * Recomputes both flags from content: public needs P, Q, A and Y non-empty, secret needs P, Q,
	 * A and X non-empty. A key with domain values and Y but an empty X thus reports public only.
	 */
	public static final void reAdjustKeyFlags(KeyPropContext context)
	{
		if ((context.self.FPrime != null) && (context.self.FPrime.length > 0) && 
			(context.self.FSubgroupOrder != null) && (context.self.FSubgroupOrder.length > 0) && 
			(context.self.FGenerator != null) && (context.self.FGenerator.length > 0) && 
			(context.self.FPublicValue != null) && (context.self.FPublicValue.length > 0))
		{
			context.self.FPublicKey = true;
		}
		else
		{
			context.self.FPublicKey = false;
		}

		if ((context.self.FPrime != null) && (context.self.FPrime.length > 0) && 
			(context.self.FSubgroupOrder != null) && (context.self.FSubgroupOrder.length > 0) && 
			(context.self.FGenerator != null) && (context.self.FGenerator.length > 0) && 
			(context.self.FSecretValue != null) && (context.self.FSecretValue.length > 0))
		{
			context.self.FSecretKey = true;
		}
		else
		{
			context.self.FSecretKey = false;
		}
	}

	/**
	 * Skips reset, so the arrays stay null, both flags false and FPropertyX0 zero until something
	 * assigns them.
	 */
	public TElBuiltInGOST341094CryptoKey()
	{
		super();
	}

	
	/**
	 * Looks up create__fpcvirtualclassmethod__ with a (Class, provider) signature on cls, copies
	 * that binding into a fresh VirtualClassMethodCall, and runs it with the provider. invoke
	 * casts the result to this class.
	 */
	public static TElBuiltInGOST341094CryptoKey create(Class cls, TElCustomCryptoProvider ACryptoProvider)
	{
		VirtualClassMethodCall method = new VirtualClassMethodCall();
		new VirtualClassMethodCall(cls,"create__fpcvirtualclassmethod__", new Class [] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
		return method.invoke(ACryptoProvider);
	}

	/**
	 * Target of create; it builds the key through the provider constructor, so the returned key
	 * has already been reset.
	 */
	public static TElBuiltInGOST341094CryptoKey create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider ACryptoProvider)
	{
		TElBuiltInGOST341094CryptoKey result = null;
		result = new TElBuiltInGOST341094CryptoKey(ACryptoProvider);
		return result;
	}

	static
	{
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Calls reset, so it drops X along with Y and restores the default parameter sets and their P,
	 * Q and A, not just the public part.
	 */
	@Override
	public void clearPublic()
	{
		this.reset();
	}

	/**
	 * Empties only X and the secret flag; Y, the domain values and the public flag stay as they
	 * were.
	 */
	@Override
	public void clearSecret()
	{
		FSecretValue = SBUtils.emptyArray();
		FSecretKey = false;
	}

	/**
	 * Params is ignored. The copy starts from reset state, so C, D and X0 keep their reset values
	 * while the listed fields overwrite the defaults.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params)
	{
		TElBuiltInGOST341094CryptoKey result = new TElBuiltInGOST341094CryptoKey(FCryptoProvider);
		result.FPrime = SBBufferUtils.cloneArray(FPrime);
		result.FSubgroupOrder = SBBufferUtils.cloneArray(FSubgroupOrder);
		result.FGenerator = SBBufferUtils.cloneArray(FGenerator);
		result.FPublicValue = SBBufferUtils.cloneArray(FPublicValue);
		result.FSecretValue = SBBufferUtils.cloneArray(FSecretValue);
		result.FSecretKey = FSecretKey;
		result.FPublicKey = FPublicKey;
		result.FParamSet = SBBufferUtils.cloneArray(FParamSet);
		result.FDigestParamSet = SBBufferUtils.cloneArray(FDigestParamSet);
		result.FEncryptionParamSet = SBBufferUtils.cloneArray(FEncryptionParamSet);
		return result;
	}

	/**
	 * The copy keeps Y and the public flag, while clearSecret empties X and clears the secret
	 * flag.
	 */
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters Params)
	{
		TElCustomCryptoKey result = clone(Params);
		((TElBuiltInGOST341094CryptoKey)(result)).clearSecret();
		return result;
	}

	/**
	 * Returns true only when the algorithm, P, Q, A, X, Y and the three parameter-set OIDs all
	 * match; each value check runs only if the one before it matched.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey AKey, boolean OnlyPublic, TElCPParameters Params)
	{
		boolean result = false;
		boolean matching1 = false;
		boolean matching2 = false;
		boolean matching3 = false;
		boolean matching4 = false;
		byte [] value = new byte [] {};
		try
		{
			result = false;
			// A key of another algorithm leaves result false without any property being read.
			if (AKey.getAlgorithm() == this.getAlgorithm())
			{
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), null);
				// P is compared over this key's P length, while Q, A, X and Y also require equal
				// lengths.
				matching1 = SBBufferUtils.compareMem(FPrime, 0, value, 0, (FPrime != null ? FPrime.length : 0));
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), null);
				if (matching1)
					matching2 = (value != null ? value.length : 0) == (FSubgroupOrder != null ? FSubgroupOrder.length : 0) && 
						SBBufferUtils.compareMem(FSubgroupOrder, 0, value, 0, (FSubgroupOrder != null ? FSubgroupOrder.length : 0));
					else
					matching2 = false;
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), null);
				if (matching2)
					matching3 = (value != null ? value.length : 0) == (FGenerator != null ? FGenerator.length : 0) && 
						SBBufferUtils.compareMem(FGenerator, 0, value, 0, (FGenerator != null ? FGenerator.length : 0));
					else
					matching3 = false;
				// X is read from the other key through getKeyProp, so both keys must hold the same
				// secret value, or both none.
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), null);
				if (matching3)
					matching4 = (value != null ? value.length : 0) == (FSecretValue != null ? FSecretValue.length : 0) && 
						SBBufferUtils.compareMem(FSecretValue, 0, value, 0, (FSecretValue != null ? FSecretValue.length : 0));
					else
					matching4 = false;
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), null);
				if (matching4)
					result = (value != null ? value.length : 0) == (FPublicValue != null ? FPublicValue.length : 0) && 
						SBBufferUtils.compareMem(FPublicValue, 0, value, 0, (FPublicValue != null ? FPublicValue.length : 0));
					else
					result = false;
				// The OID comparisons run after the value chain and can only keep result true or
				// turn it false.
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
				result = (result) && SBBufferUtils.compareContent(value, FParamSet);
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
				result = (result) && SBBufferUtils.compareContent(value, FDigestParamSet);
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
				result = (result) && SBBufferUtils.compareContent(value, FEncryptionParamSet);
			}
		}
		finally
		{
			// Releases the last property buffer through its wrapper array even if a getKeyProp
			// call threw.
			byte [][] valueRef = new byte [][] {value};
			SBUtils.releaseArray(valueRef);
			value = valueRef[0];
		}
		return result;
	}

	/**
	 * Size[0] carries the caller's capacity in and the length of Y out; for a 128-byte Y and a
	 * capacity of 64 it returns 128 and writes nothing.
	 */
	@Override
	public void exportPublic(byte [][] Key, int Offset, int [] Size, TElCPParameters Params)
	{
		byte [] value = new byte [] {};
		try
		{
			value = new byte[0];
			if ((FPublicValue != null ? FPublicValue.length : 0) <= Size[0])
			{
				Size[0] = (FPublicValue != null ? FPublicValue.length : 0);
				// Key[0] receives Y in reversed byte order, the reverse of what importPublic
				// stores, so an import followed by an export gives back the original bytes.
				value = SBBufferUtils.getReverseByteArray(FPublicValue);
				// An empty Y reports zero and leaves Key[0] untouched.
				if (FPublicValue != null && FPublicValue.length > 0)
					SBBufferUtils.sbMove(value, 0, Key[0], Offset, Size[0]);
			}
			else
				Size[0] = (FPublicValue != null ? FPublicValue.length : 0);
		}
		finally
		{
			byte [][] valueRef = new byte [][] {value};
			SBUtils.releaseArray(valueRef);
			value = valueRef[0];
		}
	}

	/**
	 * Same capacity rule and byte reversal as exportPublic, applied to X.
	 */
	@Override
	public void exportSecret(byte [][] Key, int Offset, int [] Size, TElCPParameters Params)
	{
		byte [] value = new byte [] {};
		try
		{
			value = new byte[0];
			if ((FSecretValue != null ? FSecretValue.length : 0) <= Size[0])
			{
				Size[0] = (FSecretValue != null ? FSecretValue.length : 0);
				value = SBBufferUtils.getReverseByteArray(FSecretValue);
				if (FSecretValue != null && FSecretValue.length > 0)
					SBBufferUtils.sbMove(value, 0, Key[0], Offset, Size[0]);
			}
			else
				Size[0] = (FSecretValue != null ? FSecretValue.length : 0);
		}
		finally
		{
			byte [][] valueRef = new byte [][] {value};
			SBUtils.releaseArray(valueRef);
			value = valueRef[0];
		}
	}

	/**
	 * Fixed identifier that equals and matches compare before reading any property.
	 */
	@Override
	public int getAlgorithm()
	{
		int result = 0;
		result = 29700;
		return result;
	}

	/**
	 * Byte length of P shifted left by three, so a 128-byte P gives 1024 and an empty P gives
	 * zero.
	 */
	@Override
	public int getBits()
	{
		int result = 0;
		result = (FPrime != null ? FPrime.length : 0) << 3;
		return result;
	}

	/**
	 * Reports true in every key state.
	 */
	@Override
	public boolean getIsExportable()
	{
		boolean result = false;
		result = true;
		return result;
	}

	/**
	 * Reports false in every key state.
	 */
	@Override
	public boolean getIsPersistent()
	{
		boolean result = false;
		result = false;
		return result;
	}

	/**
	 * Returns the stored flag without recomputing it from content.
	 */
	@Override
	public boolean getIsPublic()
	{
		boolean result = false;
		result = FPublicKey;
		return result;
	}

	/**
	 * Returns the stored flag without recomputing it from content.
	 */
	@Override
	public boolean getIsSecret()
	{
		boolean result = false;
		result = FSecretKey;
		return result;
	}

	/**
	 * Reports true whatever the key holds.
	 */
	@Override
	public boolean getIsValid()
	{
		boolean result = false;
		result = true;
		return result;
	}

	/**
	 * Keys of this class report no container.
	 */
	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		TElCustomCryptoKeyContainer result = null;
		result = null;
		return result;
	}

	/**
	 * Each name this class knows returns the matching field and ignores DefaultValue; X0 is
	 * converted from its int form, and any other name goes to the superclass together with
	 * DefaultValue.
	 */
	@Override
	public byte [] getKeyProp(byte [] Name, byte [] DefaultValue)
	{
		byte [] result = new byte [] {};
		if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P))
			result = SBBufferUtils.cloneArray(FPrime);
		else
			if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q))
				result = SBBufferUtils.cloneArray(FSubgroupOrder);
			else
				if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A))
					result = SBBufferUtils.cloneArray(FGenerator);
				else
					if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X))
						result = SBBufferUtils.cloneArray(FSecretValue);
					else
						if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y))
							result = SBBufferUtils.cloneArray(FPublicValue);
						else
							if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C))
								result = SBBufferUtils.cloneArray(FPropertyC);
							else
								if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D))
									result = SBBufferUtils.cloneArray(FPropertyD);
								else
									if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0))
										result = SBCryptoProvUtils.getBufferFromInteger(FPropertyX0);
									else
										if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))
											result = SBBufferUtils.cloneArray(FParamSet);
										else
											if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))
												result = SBBufferUtils.cloneArray(FDigestParamSet);
											else
												if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))
													result = SBBufferUtils.cloneArray(FEncryptionParamSet);
												else
													result = super.getKeyProp(Name, DefaultValue);
		return result;
	}

	/**
	 * Resizes Y to Size, copies Size bytes from Key at Offset and reverses them, so input bytes 01
	 * 02 03 are stored as 03 02 01.
	 */
	@Override
	public void importPublic(byte [] Key, int Offset, int Size, TElCPParameters Params)
	{
		FPublicValue = (byte[])ArrayHelper.setLength(FPublicValue, new byte [Size], false, true);
		// With Size zero Y ends up empty but the public flag keeps its previous value.
		if (Size > 0)
		{
			SBBufferUtils.sbMove(Key, Offset, FPublicValue, 0, Size);
			FPublicValue = SBBufferUtils.getReverseByteArray(FPublicValue);
			FPublicKey = true;
		}
	}

	/**
	 * Same as importPublic but for X and the secret flag; with Size zero X ends up empty while the
	 * secret flag is left unchanged.
	 */
	@Override
	public void importSecret(byte [] Key, int Offset, int Size, TElCPParameters Params)
	{
		FSecretValue = (byte[])ArrayHelper.setLength(FSecretValue, new byte [Size], false, true);
		if (Size > 0)
		{
			SBBufferUtils.sbMove(Key, Offset, FSecretValue, 0, Size);
			FSecretValue = SBBufferUtils.getReverseByteArray(FSecretValue);
			FSecretKey = true;
		}
	}

	// In each branch the length reported while decoding P is reused as the size for A.
	public final void loadParamset(byte [] ASet)
	{
		// Every branch sizes P and A to T bits turned into bytes and Q to 32 bytes, then fills
		// them from the set's constant strings.
		if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_TEST))
		{
			// The unsigned shift by three turns bits into bytes, so a T of 1024 gives 128.
			int ATSize = SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_T >>> 3;
			FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
			FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
			FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
			// The length is passed in a one-element array so stringToBinary can report back
			// through it.
			int [] ALength = new int [] {ATSize};
			SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_P, FPrime, ALength);
			SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_A, FGenerator, new int [] {ALength[0]});
			SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_Q, FSubgroupOrder, new int [] {32});
		}
		else
			if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A))
			{
				int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_T >>> 3;
				FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
				FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
				FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
				int [] ALength = new int [] {ATSize};
				SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_P, FPrime, ALength);
				SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_A, FGenerator, new int [] {ALength[0]});
				SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_Q, FSubgroupOrder, new int [] {32});
			}
			else
				if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_B))
				{
					int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_T >>> 3;
					FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
					FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
					FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
					int [] ALength = new int [] {ATSize};
					SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_P, FPrime, ALength);
					SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_A, FGenerator, new int [] {ALength[0]});
					SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_Q, FSubgroupOrder, new int [] {32});
				}
				else
					if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_C))
					{
						int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_T >>> 3;
						FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
						FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
						FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
						int [] ALength = new int [] {ATSize};
						SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_P, FPrime, ALength);
						SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_A, FGenerator, new int [] {ALength[0]});
						SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_Q, FSubgroupOrder, new int [] {32});
					}
					else
						if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_D))
						{
							int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_T >>> 3;
							FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
							FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
							FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
							int [] ALength = new int [] {ATSize};
							SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_P, FPrime, ALength);
							SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_A, FGenerator, new int [] {ALength[0]});
							SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_Q, FSubgroupOrder, new int [] {32});
						}
						else
							if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHA))
							{
								int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_T >>> 3;
								FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
								FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
								FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
								int [] ALength = new int [] {ATSize};
								SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_P, FPrime, ALength);
								SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_A, FGenerator, new int [] {ALength[0]});
								SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_Q, FSubgroupOrder, new int [] {32});
							}
							else
								if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHB))
								{
									int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_T >>> 3;
									FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
									FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
									FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
									int [] ALength = new int [] {ATSize};
									SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_P, FPrime, ALength);
									SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_A, FGenerator, new int [] {ALength[0]});
									SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_Q, FSubgroupOrder, new int [] {32});
								}
								else
									if (SBBufferUtils.compareContent(ASet, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHC))
									{
										int ATSize = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_T >>> 3;
										FPrime = (byte[])ArrayHelper.setLength(FPrime, new byte [ATSize], false, true);
										FSubgroupOrder = (byte[])ArrayHelper.setLength(FSubgroupOrder, new byte [32], false, true);
										FGenerator = (byte[])ArrayHelper.setLength(FGenerator, new byte [ATSize], false, true);
										int [] ALength = new int [] {ATSize};
										SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_P, FPrime, ALength);
										SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_A, FGenerator, new int [] {ALength[0]});
										SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_Q, FSubgroupOrder, new int [] {32});
									}
									else
									{
										// An unknown OID throws before any branch runs, so P, Q
										// and A keep their previous contents.
										throw new EElCryptoKeyError(88077, "Invalid property value");
									}
	}

	/**
	 * Like equals but without X and Y: the algorithm, P, Q, A and the three parameter-set OIDs
	 * decide, so a key and its public clone match.
	 */
	@Override
	public boolean matches(TElCustomCryptoKey AKey, TElCPParameters Params)
	{
		boolean result = false;
		boolean matching1 = false;
		boolean matching2 = false;
		boolean matching3 = false;
		byte [] value = new byte [] {};
		try
		{
			result = false;
			if (AKey.getAlgorithm() == this.getAlgorithm())
			{
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), null);
				matching1 = SBBufferUtils.compareMem(FPrime, 0, value, 0, (FPrime != null ? FPrime.length : 0));
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), null);
				if (matching1)
					matching2 = (value != null ? value.length : 0) == (FSubgroupOrder != null ? FSubgroupOrder.length : 0) && 
						SBBufferUtils.compareMem(FSubgroupOrder, 0, value, 0, (FSubgroupOrder != null ? FSubgroupOrder.length : 0));
					else
					matching2 = false;
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), null);
				if (matching2)
					matching3 = (value != null ? value.length : 0) == (FGenerator != null ? FGenerator.length : 0) && 
						SBBufferUtils.compareMem(FGenerator, 0, value, 0, (FGenerator != null ? FGenerator.length : 0));
					else
					matching3 = false;
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
				// Unlike equals, the first OID comparison starts from matching3, because the value
				// chain ends at A.
				result = (matching3) && SBBufferUtils.compareContent(value, FParamSet);
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
				result = (result) && SBBufferUtils.compareContent(value, FDigestParamSet);
				value = AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
				result = (result) && SBBufferUtils.compareContent(value, FEncryptionParamSet);
			}
		}
		finally
		{
			byte [][] valueRef = new byte [][] {value};
			SBUtils.releaseArray(valueRef);
			value = valueRef[0];
		}
		return result;
	}

	/**
	 * Returns the key to its default parameter set with no key value and both flags cleared; both
	 * constructors that take a provider rely on it.
	 */
	@Override
	public void reset()
	{
		super.reset();
		// These empty arrays are replaced for P, Q and A by the loadParamset call below, so only
		// Y, X, C and D stay empty.
		FPrime = new byte[0];
		FSubgroupOrder = new byte[0];
		FGenerator = new byte[0];
		FPublicValue = new byte[0];
		FSecretValue = new byte[0];
		FPropertyC = new byte[0];
		FPropertyD = new byte[0];
		FPropertyX0 = 0;
		FParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
		// Fills P, Q and A from the default set; it cannot throw here because the OID it gets is
		// one of its own branches.
		loadParamset(FParamSet);
		FDigestParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
		FEncryptionParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
		// Flags are cleared after loadParamset, which does not touch them.
		FPublicKey = false;
		FSecretKey = false;
	}

	@Override
	public void setKeyProp(byte [] Name, byte [] Value)
	{
		// The context only carries this key into the static reAdjustKeyFlags.
		KeyPropContext context = new KeyPropContext();
		context.self = this;
		if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P))
			context.self.FPrime = SBBufferUtils.cloneArray(Value);
		else
			if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q))
				context.self.FSubgroupOrder = SBBufferUtils.cloneArray(Value);
			else
				if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A))
					context.self.FGenerator = SBBufferUtils.cloneArray(Value);
				else
					if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X))
						context.self.FSecretValue = SBBufferUtils.cloneArray(Value);
					else
						if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y))
							context.self.FPublicValue = SBBufferUtils.cloneArray(Value);
						else
							if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C))
								context.self.FPropertyC = SBBufferUtils.cloneArray(Value);
							else
								if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D))
									context.self.FPropertyD = SBBufferUtils.cloneArray(Value);
								else
									if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0))
										context.self.FPropertyX0 = SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0);
									else
										if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))
										{
											// FParamSet is stored before loadParamset runs, so an
											// unknown OID throws with the new OID already stored
											// and P, Q and A unchanged; a known OID replaces any
											// P, Q or A set earlier.
											context.self.FParamSet = SBBufferUtils.cloneArray(Value);
											loadParamset(Value);
										}
										else
											// digest/encryption parameter sets and inherited properties leave the key flags untouched
											if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))
											{
												context.self.FDigestParamSet = SBBufferUtils.cloneArray(Value);
												return;
											}
											else
												if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))
												{
													context.self.FEncryptionParamSet = SBBufferUtils.cloneArray(Value);
													return;
												}
												else
												{
													super.setKeyProp(Name, Value);
													return;
												}
		// Reached only after P, Q, A, X, Y, C, D, X0 or the parameter set was changed, so those
		// are the changes that recompute both flags.
		reAdjustKeyFlags(context);
	}

	/**
	 * Called by generate after both flags are set; X is trimmed only while FSecretKey is true.
	 */
	public final void trimParams()
	{
		SBCryptoProvBuiltInPKI.trimParam(FPrime);
		SBCryptoProvBuiltInPKI.trimParam(FSubgroupOrder);
		SBCryptoProvBuiltInPKI.trimParam(FGenerator);
		SBCryptoProvBuiltInPKI.trimParam(FPublicValue);
		if (FSecretKey)
			SBCryptoProvBuiltInPKI.trimParam(FSecretValue);
	}
	
	/**
	 * Binds create to a named method on a given class and casts its result back to this key type.
	 */
	public final static class VirtualClassMethodCall extends VirtualClassMethodInvoker
	{
		public VirtualClassMethodCall(MethodRecord record)
		{
			super(record);
		}

		public VirtualClassMethodCall(Object object, String name, Class<?>[] args)
		{
			super(object, name, args);
		}

		public VirtualClassMethodCall()
		{
			super();
		}

		/**
		 * Passes the provider as the only argument and casts the returned object to this key type.
		 */
		public final TElBuiltInGOST341094CryptoKey invoke(TElCustomCryptoProvider ACryptoProvider)
		{
			return (TElBuiltInGOST341094CryptoKey)invokeObjectFunc(new Object [] {ACryptoProvider});
		}
	}
	
}
