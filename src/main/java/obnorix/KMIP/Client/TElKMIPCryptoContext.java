/*
 * Holds the settings for one cryptographic operation run through a KMIP provider: the algorithm,
 * mode, padding, hash and scheme choices, the key, and the kind of operation. Both full
 * constructors set defaults and then call init. init sorts the algorithm into a context type,
 * applies each supplied parameter through setContextProp, and picks which of the key's identifiers
 * the operation will address. getContextProp and setContextProp read and write the same property
 * IDs, and several of them, along with setMode and setPadding, are accepted only when the context
 * type's ordinal is 1. Block size, digest size, key size changes and cloning are refused by
 * throwing EElKMIPCryptoProviderError.
 */
package obnorix.KMIP.Client;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;

class TElKMIPCryptoContext 
	extends TElCustomCryptoContext 
{

	protected int FAlgorithm;
	protected TSBKMIPCryptoContextOperation FOperation;
	protected int FMode;
	protected TSBKMIPCryptoContextType FContextType;
	protected int FHashAlgorithm;
	protected int FPadding;
	protected boolean FUseAlgorithmPrefix;
	/**
	 * Identifier of the key object the operation targets, chosen by init from the key's
	 * FUniqueIdentifier or FPublicUniqueIdentifier, or set to an empty string.
	 */
	protected String FActualUniqueIdentifier;
	protected byte[] FSpool;
	protected boolean FOperationDone;
	protected int FOperationResult;
	protected byte[] FCorrelationValue;
	protected byte[] FData;
	protected byte[] FSignature;
	protected boolean FUseOAEP;
	protected boolean FUsePSS;
	protected byte[] FHashFuncOID;
	protected boolean FInputIsHash;
	protected byte[] FNonce;
	protected int FTagSize;
	protected TElCustomCryptoKey FKey;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPCryptoContext() {
		super();
		
	}
	
	public TElKMIPCryptoContext(int algorithm, int mode, TElCustomCryptoKey key, 
			TSBKMIPCryptoContextOperation operation, TElCustomCryptoProvider provider,
			TElCPParameters parameters) {
		super();
		FKey = key;
		FAlgorithm = algorithm;
		FOperation = operation;
		FMode = mode;
		// Defaults are set before init so that parameters passed to init can override them; the
		// padding default of 1 is the same value setContextProp stores for the PKCS5 scheme.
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
        // init has to run last because it reads FAlgorithm, FOperation and FKey, which are all
        // assigned above.
        init(parameters);
	}
	
	public TElKMIPCryptoContext(byte[] oid, byte[] value, int mode, TElCustomCryptoKey key, 
			TSBKMIPCryptoContextOperation operation, TElCustomCryptoProvider provider,
			TElCPParameters parameters) {
		super();
		FAlgorithm = SBConstants.getAlgorithmByOID(oid, true);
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
        init(parameters);
	}

	public static void fpc_init_typed_consts_helper() {
		
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}

	@Override
	public TElCustomCryptoContext clone(TElCPParameters parameters) {
		throw new EElKMIPCryptoProviderError(88093,
                "Cannot clone a context");
	}

	@Override
	public long estimateOutputSize(long aInputSize) {
		// The estimate depends only on the key size, not on aInputSize: key bits divided by 8,
		// plus one, so a 2048-bit key gives 256 + 1 = 257, and a context with no key gives 0 + 1 =
		// 1.
		return (getKeySize() >>> 3) + 1;
	}

	@Override
	public int getAlgorithm() {
		return FAlgorithm;
	}

	@Override
	public int getAlgorithmClass() {
		return FProvider.getAlgorithmClass(FAlgorithm);
	}

	@Override
	public int getBlockSize() {
		throw new EElKMIPCryptoProviderError(88066,
                "Unsupported feature");
	}

	@Override
	public byte[] getContextProp(byte[] aPID, byte[] contextProp) {
		// Property IDs that match none of the branches below return the caller's contextProp
		// unchanged, so it acts as the default value.
		byte[] result = contextProp;
		if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
			result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
		else
		{
			if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
				result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
			else
			{
				if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
					result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
				else
				{
					if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
						result = SBBufferUtils.cloneArray(FHashFuncOID);
					else
					{
						if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
						{
							// The nonce and tag size can be read only when the type ordinal is 1
							// and the mode is 6 or 7; any other combination throws instead of
							// returning a value.
							if (FContextType.fpcOrdinal() != 1)
								throw new EElKMIPCryptoProviderError(88092,
					                    "Not a symmetric cipher context");
							if (FMode != 6 && FMode != 7)
								throw new EElKMIPCryptoProviderError(88076,
					                    "Invalid cipher mode of operation");
							result = SBBufferUtils.cloneArray(FNonce);
						}
						else
						{
							if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
							{
								if (FContextType.fpcOrdinal() != 1)
									throw new EElKMIPCryptoProviderError(88092,
						                    "Not a symmetric cipher context");
								if (FMode != 6 && FMode != 7)
									throw new EElKMIPCryptoProviderError(88076,
						                    "Invalid cipher mode of operation");
								result = SBCryptoProvUtils.getBufferFromInteger(FTagSize);
							}
							else
							{
								if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
								{
									// OAEP is checked before PSS, and if neither flag is set the
									// reported scheme is PKCS1; setContextProp never sets both
									// flags at once.
									if (FUseOAEP)
										result = TByteArrayConst.assign_2(SBCryptoProv.SB_ALGSCHEME_OAEP);
									else
									{
										if (FUsePSS)
											result = TByteArrayConst.assign_2(SBCryptoProv.SB_ALGSCHEME_PSS);
										else
											result = TByteArrayConst.assign_2(SBCryptoProv.SB_ALGSCHEME_PKCS1);
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public int getDigestSize() {
		throw new EElKMIPCryptoProviderError(88066,
                "Unsupported feature");
	}

	@Override
	public int getKeySize() {
		// A context with no key reports size 0; otherwise the size comes from the key's bit count.
		return FKey == null ? 0 : FKey.getBits();
	}

	@Override
	public int getMode() {
		return FMode;
	}

	@Override
	public int getPadding() {
		return FPadding;
	}

	public final void init(TElCPParameters parameters) {
		if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
			FContextType = TSBKMIPCryptoContextType.cctPKICrypto;
        else
        {
        	if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
        		FContextType = TSBKMIPCryptoContextType.cctSymCrypto;
        	else
        	{
        		if (SBConstants.isHashAlgorithm(FAlgorithm))
        			FContextType = TSBKMIPCryptoContextType.cctHash;
        		else
        		{
        			if (SBConstants.isMACAlgorithm(FAlgorithm))
        				FContextType = TSBKMIPCryptoContextType.cctHMAC;
        			else
        				FContextType = TSBKMIPCryptoContextType.cctUndefined;
        		}
        	}
        }
        // Parameters are applied only after FContextType is known, because the padding, nonce and
        // tag size setters check the type and would throw on an unset type. With count 0, upper is
        // -1 and the loop is skipped; with count 2, indices 0 and 1 are applied in order, so a
        // later duplicate ID overwrites an earlier one.
        if (parameters != null)
        {
        	int i = 0;
        	int upper = parameters.getCount() - 1;
        	if (upper >= 0)
        	{
        		do
        		{
        			setContextProp(parameters.getOID(i), parameters.getValue(i));
        			i++;
        		}
        		while (!(upper < i));
        	}
        }
        // Choose which key identifier (private/secret or public) the operation uses
        switch (FOperation.fpcOrdinal())
        {
        case 1 : 
        	// Operation ordinal 1 uses the public identifier only when the type ordinal is 2, and
        	// the main identifier otherwise. Every case except the default casts FKey to
        	// TElKMIPCryptoKey, so the key must be of that class.
        	if (FContextType.fpcOrdinal() == 2)
        		FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FPublicUniqueIdentifier;
        	else
        		FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FUniqueIdentifier;        	
        	break;
        case 2 : 
        	FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FUniqueIdentifier;
        	break;
        case 3 : 
        	FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FUniqueIdentifier;
        	break;
        case 4 : 
        	FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FPublicUniqueIdentifier;
        	break;
        case 5 : 
        	FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FUniqueIdentifier;
        	break;
        case 6 : 
        	FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FPublicUniqueIdentifier;
        	break;
        case 7 : 
        	// For operation ordinal 7, only a context whose type ordinal is 4 addresses the key;
        	// every other type sends an empty identifier.
        	if (FContextType.fpcOrdinal() != 4)
        		FActualUniqueIdentifier = "";
        	else
        		FActualUniqueIdentifier = ((TElKMIPCryptoKey)FKey).FUniqueIdentifier;
        	break;
        // Operation ordinals not listed above leave FActualUniqueIdentifier at its field default
        // of null.
        default : 
        	
            break;
        }
	}

	@Override
	public void setBlockSize(int aBlockSize) {
		throw new EElKMIPCryptoProviderError(88066,
                "Unsupported feature");
	}

	@Override
	public void setContextProp(byte[] aPID, byte[] contextProp) {
		if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
		{
			// A null or empty OID leaves the current hash algorithm in place, which starts as the
			// constructor default.
			if (contextProp != null && contextProp.length > 0)
				FHashAlgorithm = SBConstants.getAlgorithmByOID(contextProp, false);
		}
		else
		{
			if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
			{
				// Only a false value is accepted: a buffer that decodes to true throws, so
				// FInputIsHash can only ever be false.
				if (SBCryptoProvUtils.getBoolFromBuffer(contextProp, false))
					throw new EElKMIPCryptoProviderError(
							88083,
							"Unsupported InputIsHash value (%s)", SBBufferUtils.binaryToString(contextProp));
				FInputIsHash = false;
			}
			else
			{
				if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
					FHashFuncOID = SBBufferUtils.cloneArray(contextProp);
				else
				{
					if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
					{
						// The reverse of InputIsHash: only true is accepted, so
						// FUseAlgorithmPrefix stays true.
						boolean flag = SBCryptoProvUtils.getBoolFromBuffer(contextProp, false);
                        if (!flag)
                        	throw new EElKMIPCryptoProviderError(
    								88083,
    								"Unsupported UseAlgorithmPrefix value (%s)", SBBufferUtils.binaryToString(contextProp));
                        FUseAlgorithmPrefix = flag;
					}
					else
					{
						if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_PADDING_TYPE))
						{
							// PKCS5 maps to padding 1 and ANSIX923 maps to 2, while a null or
							// empty value means no padding (0); any other value throws. Going
							// through setPadding repeats the type check.
							if (FContextType.fpcOrdinal() != 1)
								throw new EElKMIPCryptoProviderError(
				                    "Not a symmetric cipher context");
							if (SBBufferUtils.compareContent(contextProp, SBCryptoProvKMIP.SB_ALGSCHEME_PKCS5))
								setPadding(1);
							else
							{
								if (SBBufferUtils.compareContent(contextProp, SBCryptoProvKMIP.SB_ALGSCHEME_ANSIX923))
									setPadding(2);
								else
								{
									if (!(contextProp == null || contextProp.length == 0))
										throw new EElKMIPCryptoProviderError(
						                        88083,
						                        "Unsupported property value (%s)", SBBufferUtils.binaryToString(contextProp));
									setPadding(0);
								}
							}
						}
						else
						{
							if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
							{
								if (FContextType.fpcOrdinal() != 1)
									throw new EElKMIPCryptoProviderError(88092,
				                    "Not a symmetric cipher context");
								if (FMode != 6 && FMode != 7)
									throw new EElKMIPCryptoProviderError(88076,
				                    "Invalid cipher mode of operation");
								FNonce = SBBufferUtils.cloneArray(contextProp);
							}
							else
							{
								if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
								{
									if (FContextType.fpcOrdinal() != 1)
										throw new EElKMIPCryptoProviderError(88092,
						                    "Not a symmetric cipher context");
									if (FMode != 6 && FMode != 7)
										throw new EElKMIPCryptoProviderError(88076,
						                    "Invalid cipher mode of operation");
									// The tag size is decoded from the buffer with 0 as the
									// fallback, which matches the constructor default.
									FTagSize = SBCryptoProvUtils.getIntegerPropFromBuffer(contextProp, 0);
								}
								else
								{
									if (SBBufferUtils.compareContent(aPID, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
									{
										// Each scheme sets both flags, so OAEP and PSS are never
										// true together; an unknown scheme throws and leaves the
										// flags unchanged.
										if (SBBufferUtils.compareContent(contextProp, SBCryptoProv.SB_ALGSCHEME_PKCS1))
										{
											FUseOAEP = false;
											FUsePSS = false;
										}
										else
										{
											if (SBBufferUtils.compareContent(contextProp, SBCryptoProv.SB_ALGSCHEME_OAEP))
											{
												FUseOAEP = true;
												FUsePSS = false;
											}
											else
											{
												if (SBBufferUtils.compareContent(contextProp, SBCryptoProv.SB_ALGSCHEME_PSS))
												{
													FUseOAEP = false;
													FUsePSS = true;
												}
												else
													throw new EElKMIPCryptoProviderError(
							                                88083,
							                                "Unsupported property value (%s)", SBBufferUtils.binaryToString(contextProp));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setDigestSize(int aDigestSize) {
		throw new EElKMIPCryptoProviderError(88066,
                "Unsupported feature");
	}

	@Override
	public void setKeySize(int aKeySize) {
		throw new EElKMIPCryptoProviderError(
				88091,
				"Cannot modify read-only property");
	}

	@Override
	public void setMode(int aMode) {
		// Only contexts with type ordinal 1 accept a new mode. Changing the mode afterwards
		// changes whether the nonce and tag size properties are allowed.
		if (FContextType.fpcOrdinal() != 1)
			throw new EElKMIPCryptoProviderError(
                    "Not a symmetric cipher context");
        FMode = aMode;
	}

	@Override
	public void setPadding(int aPadding) {
		if (FContextType.fpcOrdinal() != 1)
			throw new EElKMIPCryptoProviderError(
                    "Not a symmetric cipher context");
        FPadding = aPadding;
	}

}
