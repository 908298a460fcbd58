/*
 * A crypto context that holds the settings for one operation on a key object: algorithm, mode,
 * padding, hash algorithm, AEAD nonce and tag size, and OAEP/PSS scheme flags. Both full
 * constructors store defaults and then call init. init classifies the algorithm into a context
 * type, applies each creation parameter through setContextProp, and picks the key identifier the
 * operation will use. getContextProp and setContextProp map property OIDs to and from these
 * fields. Several setters check the context type, so they only work after init has classified the
 * algorithm. The correlation, data and operation-result fields are only given defaults here.
 */
package obnorix.KMIPClient;

import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;

class TElKMIPCryptoContext extends TElCustomCryptoContext
{
	/**
	 * init casts this key to TElKMIPCryptoKey for operation ordinals 1 to 7. Operation ordinal 0
	 * never reads the key.
	 */
	protected TElCustomCryptoKey FKey;
	protected int FAlgorithm;
	protected TSBKMIPCryptoContextOperation FOperation;
	protected int FMode;
	protected int FHashAlgorithm;
	protected int FPadding;
	protected byte[] FSpool;
	protected boolean FUseAlgorithmPrefix;
	protected TSBKMIPCryptoContextType FContextType;
	/**
	 * Chosen in init from the key's unique or public identifier; it stays null when the operation
	 * ordinal is 0 or above 7.
	 */
	protected String FActualUniqueIdentifier;
	protected byte[] FCorrelationValue;
	protected boolean FOperationDone;
	protected int FOperationResult;
	protected byte[] FData;
	protected byte[] FSignature;
	protected byte[] FNonce;
	protected int FTagSize;
	/**
	 * setContextProp always sets FUseOAEP and FUsePSS together, so at most one of them is true.
	 */
	protected boolean FUseOAEP;
	protected boolean FUsePSS;
	protected byte[] FHashFuncOID;
	protected boolean FInputIsHash;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPCryptoContext()
	{
		super();
	}

	/**
	 * init runs after the defaults are stored, so creation parameters override them. If init ran
	 * earlier, the defaults would overwrite the parameters. Padding 1 is the value setContextProp
	 * assigns for the PKCS5 scheme.
	 */
	public TElKMIPCryptoContext(int algo, int mode, TElCustomCryptoKey key, TSBKMIPCryptoContextOperation operation, TElCustomCryptoProvider provider, TElCPParameters parameters)
	{
		super();
		FKey = key;
		FAlgorithm = algo;
		FOperation = operation;
		FMode = mode;
		FHashAlgorithm = 28929;
		FPadding = 1;
		FProvider = provider;
		FUseAlgorithmPrefix = true;
		FOperationDone = false;
		FOperationResult = -1;
		FCorrelationValue = new byte[0];
		FData = new byte[0];
		FNonce = new byte[0];
		FTagSize = 0;
		init(parameters);
	}

	public TElKMIPCryptoContext(byte[] algorithmOID, byte[] modeOID, int mode, TElCustomCryptoKey key, TSBKMIPCryptoContextOperation operation, TElCustomCryptoProvider provider, TElCPParameters createParams)
	{
		super();
		// The algorithm id has to be resolved from its OID before init, because init classifies
		// the context by FAlgorithm.
		FAlgorithm = SBConstants.getAlgorithmByOID(algorithmOID, true);
		FKey = key;
		FAlgorithm = getAlgorithm();
		FOperation = operation;
		FMode = mode;
		FHashAlgorithm = 28929;
		FPadding = 1;
		FProvider = provider;
		FUseAlgorithmPrefix = true;
		FOperationDone = false;
		FOperationResult = -1;
		FCorrelationValue = new byte[0];
		FData = new byte[0];
		FNonce = new byte[0];
		FTagSize = 0;
		init(createParams);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * A context cannot be duplicated; every call throws error 88093.
	 */
	public TElCustomCryptoContext clone(TElCPParameters advanced) // override
    {
		throw new EElKMIPCryptoProviderError(88093, "Cannot clone a context");
    }

	/**
	 * Ignores inputSize and returns the key length in bytes plus one. For example, a 2048-bit key
	 * gives 256 + 1 = 257, and a null key gives 1.
	 */
	public long estimateOutputSize(long inputSize) // override
	{
		return (getKeySize() >>> 3) + 1;
	}

	public int getAlgorithm() // override
	{
		return FAlgorithm;
	}

	/**
	 * Delegates to the provider passed to the constructor, so FProvider must be set.
	 */
	public int getAlgorithmClass() // override
	{
		return FProvider.getAlgorithmClass(FAlgorithm);
	}

    /**
     * This context has no block size to report; reading it always throws 88066.
     */
    public int getBlockSize() // override
    {
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
    }

    /**
     * OIDs not listed here return defaultValue unchanged. The two AEAD properties require a
     * symmetric context with mode 6 or 7 and throw otherwise.
     */
    public byte[] getContextProp(byte[] propertyOID, byte[] defaultValue) // override
    {
		byte[] result = defaultValue;
		boolean boolValue;
    	
		if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
    	{
    		boolValue = FUseAlgorithmPrefix;
    		result = SBCryptoProvUtils.getBufferFromBool(boolValue);
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
    	{
    		result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
    	{
    		boolValue = FInputIsHash;
    		result = SBCryptoProvUtils.getBufferFromBool(boolValue);
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
    	{
    		result = SBUtils.cloneArray(FHashFuncOID);
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE)))
    	{
    		// ordinal 1: symmetric cipher context
    		if (FContextType.fpcOrdinal() != 1)
    			throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
    		
    		// Only modes 6 and 7 carry a nonce, the same rule setContextProp applies when the
    		// nonce is written.
    		int mode = FMode;
    		
    		if ((mode == 6) || (mode == 7))
    			result = SBUtils.cloneArray(FNonce);
    		else
    			throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE)))
    	{
    		if (FContextType.fpcOrdinal() != 1)
    			throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
    		
    		int mode = FMode;
    		if ((mode == 6) || (mode == 7))
    			result = SBCryptoProvUtils.getBufferFromInteger(FTagSize);
    		else
    			throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)))
    	{
    		// OAEP takes precedence over PSS. If neither flag is set, the scheme reported is
    		// PKCS1.
    		final TByteArrayConst AlgSchemes;
    		
    		if (FUseOAEP)
    			AlgSchemes = SBCryptoProv.SB_ALGSCHEME_OAEP;
    		else
    		{
    			if (FUsePSS)
    				AlgSchemes = SBCryptoProv.SB_ALGSCHEME_PSS;
    			else
    				AlgSchemes = SBCryptoProv.SB_ALGSCHEME_PKCS1;
    				
    		}
    		
    		result = TByteArrayConst.assign_2(AlgSchemes);
    	}

    	return result;
    }

    public int getDigestSize() // override
    {
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
    }

    public int getKeySize() // override
    {
    	// Reported in bits, and 0 when no key is attached.
    	return ((FKey == null) ? 0 :  FKey.getBits());
    }

    public int getMode() // override
    {
		return FMode;
    }

    public int getPadding() // override
    {
		return FPadding;
    }

    /**
     * The classification tests run in a fixed order: public key, symmetric, hash, then MAC. An
     * algorithm that passes more than one test takes the first match, and one that passes none is
     * marked undefined.
     */
    final public void init(TElCPParameters createParams)
    {
    	if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
			FContextType = TSBKMIPCryptoContextType.cctPKICrypto;
    	else if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
			FContextType = TSBKMIPCryptoContextType.cctSymCrypto;
    	else if (SBConstants.isHashAlgorithm(FAlgorithm))
			FContextType = TSBKMIPCryptoContextType.cctHash;
    	else
    	{
    		if (SBConstants.isMACAlgorithm(FAlgorithm))
				FContextType = TSBKMIPCryptoContextType.cctHMAC;
			else
				FContextType = TSBKMIPCryptoContextType.cctUndefined;
    	}
    	
    	if (createParams != null)
    	{
    		// Parameters are applied in index order, so a later entry for the same OID overwrites
    		// an earlier one. For example, a count of 3 gives i = 2, and j runs 0, 1, 2. A count
    		// of 0 gives i = -1, which skips the loop. If any setContextProp call throws, init and
    		// the constructor fail with it.
    		int i = createParams.getCount() - 1;
    		if (i >= 0)
    		{
    			int j = -1;
    			do
    			{
    				j++;
    				setContextProp(createParams.getOID(j), createParams.getValue(j));
    			} while (i > j);
    		}
    	}
    	
    	// pick the key identifier (private or public part) used by the operation
    	switch (FOperation.fpcOrdinal())
    	{
    		case 0:
    			break;
    		// For operation ordinal 1, a context-type ordinal of 2 selects the public identifier;
    		// every other type uses the unique identifier.
    		case 1:
    		{
    			FActualUniqueIdentifier = ((FContextType.fpcOrdinal() == 2) ? ((TElKMIPCryptoKey)FKey).FPublicUniqueIdentifier : ((TElKMIPCryptoKey)FKey).FUniqueIdentifier);
    			break;
    		}
    		case 2:
    		case 3:
    		case 5:
    		{
    			FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FUniqueIdentifier;
    			break;
    		}
    		case 4:
    		case 6:
    		{
    			FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FPublicUniqueIdentifier;
    			break;
    		}
    		// For operation ordinal 7, only a context-type ordinal of 4 gets the unique
    		// identifier; all other types get an empty string.
    		case 7:
    		{
    			FActualUniqueIdentifier = ((FContextType.fpcOrdinal() != 4) ? "" : ((TElKMIPCryptoKey)FKey).FUniqueIdentifier);
    			break;
    		}
    	}
    }

    /**
     * The block size cannot be set; any call throws 88066.
     */
    public void setBlockSize(int value) // override
    {
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
    }

    /**
     * Property OIDs not listed here are ignored without error. A null or empty hash-algorithm
     * value keeps the current hash algorithm. InputIsHash accepts only a false value, and
     * UseAlgorithmPrefix accepts only a true value; the opposite value throws 88083.
     */
    public void setContextProp(byte[] propertyOID, byte[] value) // override
    {
    	if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
    	{
    		int size = (value != null) ? value.length : 0;
			if (size > 0)
				FHashAlgorithm = SBConstants.getAlgorithmByOID(value, false);
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
    	{
    		boolean inputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
    		
    		if (inputIsHash)
    		{
				throw new EElKMIPCryptoProviderError(88083, "Unsupported InputIsHash value (%s)", SBUtils.binaryToString(value));
    		}
    		
    		FInputIsHash = false;
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
    	{
    		FHashFuncOID = SBUtils.cloneArray(value);
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
    	{
    		boolean useAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, false);
    		
    		if (!useAlgorithmPrefix)
    		{
    			throw new EElKMIPCryptoProviderError(88083, "Unsupported UseAlgorithmPrefix value (%s)", SBUtils.binaryToString(value));
    		}
    		
    		FUseAlgorithmPrefix = true;
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_PADDING_TYPE)))
    	{
    		// The padding value is compared with PKCS5 (padding 1), then ANSIX923 (padding 2),
    		// then null or empty (padding 0). Anything else throws 88083. setPadding checks the
    		// context type again before it stores the value.
    		if (FContextType.fpcOrdinal() != 1)
    			throw new EElKMIPCryptoProviderError("Not a symmetric cipher context");
    		else if (SBUtils.compareContent(value, TByteArrayConst.assign(SBCryptoProvKMIP.SB_ALGSCHEME_PKCS5)))
    			setPadding(1);
    		else if (SBUtils.compareContent(value, TByteArrayConst.assign(SBCryptoProvKMIP.SB_ALGSCHEME_ANSIX923)))
    			setPadding(2);
    		else if ((((value != null) ? value.length : 0) == 0) || (value == null))
    			setPadding(0);
    		else
				throw new EElKMIPCryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.binaryToString(value));
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE)))
    	{
    		// The nonce can only be stored once the mode is 6 or 7, so setMode has to run first
    		// when both are given.
    		if (FContextType.fpcOrdinal() != 1)
    			throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
    		
    		int mode = FMode;
    		
    		if ((mode == 6) || (mode == 7))
    			FNonce = SBUtils.cloneArray(value);
    		else
    			throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE)))
    	{
    		// The tag size is read with 0 as the default. Like the nonce, it is accepted only for
    		// modes 6 and 7.
    		if (FContextType.fpcOrdinal() != 1)
    			throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
    		
    		int mode = FMode;
    		if ((mode == 6) || (mode == 7))
    			FTagSize = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
    		else
    			throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
    	}
    	else if (SBUtils.compareContent(propertyOID, TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)))
    	{
    		// Each accepted scheme sets both flags, which keeps OAEP and PSS from being on
    		// together. An unknown scheme throws 88083 and leaves both flags as they were.
    		if (SBUtils.compareContent(value, TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_PKCS1)))
    		{
    			FUseOAEP = false;
    			FUsePSS = false;
    		}
    		else if (SBUtils.compareContent(value, TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_OAEP)))
    		{
    			FUseOAEP = true;
    			FUsePSS = false;
    		}
    		else if (SBUtils.compareContent(value, TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_PSS)))
    		{
    			FUseOAEP = false;
    			FUsePSS = true;
    		}
    		else
    			throw new EElKMIPCryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.binaryToString(value));
    	}
    }

	/**
	 * The digest size is not settable in this context; any call throws 88066.
	 */
	public void setDigestSize(int value) // override
    {
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
	}

	/**
	 * The key size comes from FKey and cannot be changed here; any call throws 88091.
	 */
	public void setKeySize(int value) // override
	{
		throw new EElKMIPCryptoProviderError(88091, "Cannot modify read-only property");
	}

	/**
	 * Only symmetric contexts accept a mode, and the value is stored without range checks. The
	 * AEAD nonce and tag-size properties check this mode at the time they are called.
	 */
	public void setMode(int value) // override
	{
		if (FContextType.fpcOrdinal() != 1)
			throw new EElKMIPCryptoProviderError("Not a symmetric cipher context");
		else
			FMode = value;
	}

	/**
	 * Only symmetric contexts accept padding, and the value is stored without range checks.
	 * setContextProp passes 0, 1 or 2.
	 */
	public void setPadding(int value) // override
	{
		if (FContextType.fpcOrdinal() != 1)
			throw new EElKMIPCryptoProviderError("Not a symmetric cipher context");
		else
			FPadding = value;
	}
}
