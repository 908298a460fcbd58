/*
 * Wraps the built-in crypto engines behind the provider's generic context API. init chooses one of
 * three engine kinds by algorithm family: a symmetric cipher, a public-key engine, or a hash
 * function, which also serves MACs. It records the choice in FContextType, and every later query,
 * property call or Destroy switches on that tag to reach the single engine field that is
 * populated. Properties travel as OID-keyed byte buffers, and getContextProp and setContextProp
 * translate them into typed getters and setters on the engine. They throw provider errors when a
 * property does not fit the context kind, engine class or cipher mode. init needs FProvider to be
 * set beforehand, which both argument constructors do.
 */
package obnorix.Base;

class TElBuiltInCryptoContext extends TElCustomCryptoContext
{
	/**
	 * Numeric algorithm identifier, stored by init only after the engine is built; returned by
	 * getAlgorithm and reused by clone to request a fresh context from the provider.
	 */
	protected int FAlgorithm;
	/**
	 * Tag telling which engine field is live: cctSymCrypto uses FSymCrypto, cctPKICrypto uses
	 * FPKICrypto, and cctHash uses FHashFunction for both hashes and MACs.
	 */
	protected TSBBuiltInCryptoContextType FContextType;
	/**
	 * Operation this context performs. In the shown code init sets it to ccoHash for hash and MAC
	 * contexts and leaves other kinds at ccoUndefined; estimateOutputSize reads it for the padding
	 * allowance and the public-key estimate.
	 */
	protected TSBBuiltInCryptoContextOperation FOperation;
	/**
	 * Engine fields: init sets only the one matching FContextType, and Destroy releases only that
	 * one.
	 */
	protected TElBuiltInSymmetricCrypto FSymCrypto;
	protected TElBuiltInHashFunction FHashFunction;
	protected TElBuiltInPublicKeyCrypto FPKICrypto;
	protected int FMacAlgorithm;
	protected byte[] FSpool;

	/**
	 * Rejects keys longer than the provider's configured maximum public-key size; a limit of 0 or
	 * below, or a missing provider, disables the check. Example: with a limit of 2048, a 4096-bit
	 * key throws 88071, while a 2048-bit key passes because only a strictly greater size fails.
	 * init calls this for every public-key algorithm before any engine is built.
	 */
	public final void checkKeyLength(TElCustomCryptoKey Key)
	{
		if (FProvider != null && FProvider.getOptions().getMaxPublicKeySize() > 0 && 
			FProvider.getOptions().getMaxPublicKeySize() < Key.getBits())
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long"); 	
	}

	/**
	 * Only hash contexts, which include MACs, can be cloned; cipher and public-key contexts always
	 * throw 88093. The copy is built by the provider and must be of this class, otherwise 88074 is
	 * thrown.
	 */
	@Override
	public TElCustomCryptoContext clone(TElCPParameters Parameters)
    {
		TElCustomCryptoContext Result;
		TElBuiltInCryptoContext Dest;
		if (FContextType == TSBBuiltInCryptoContextType.cctHash)
		{

			// A new context is requested from the provider with the same algorithm and key
			// material, so the provider's own setup and checks run for the copy.
			Result = FProvider.hashInit(FAlgorithm, FHashFunction.getKeyMaterial(),
		        null, new TSBProgressFunc(), null);
			if (!(Result instanceof TElBuiltInCryptoContext))
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context"); 
			Dest = (TElBuiltInCryptoContext) Result;
            // The hash object that the new context built is released and then replaced by the
            // result of this context's FHashFunction.clone(). freeAndNil takes a one-element array
            // so it can clear the slot, and the slot is read back into the field afterwards.
            Object[] T = {Dest.FHashFunction};
            SBUtils.freeAndNil(T);
			Dest.FHashFunction = (TElBuiltInHashFunction) T[0];
			Dest.FHashFunction = (TElBuiltInHashFunction) FHashFunction.clone();
		}
		else
			throw new EElBuiltInCryptoProviderError(88093, "Cannot clone a context");     
		return Result;	
    }
	
	/**
	 * Runs no init, so FProvider must be set and init called before any method that switches on
	 * FContextType.
	 */
	public TElBuiltInCryptoContext()
	{
		super();		
	}
	
	/**
	 * FProvider is assigned before init because init checks the provider's class and reads its
	 * options.
	 */
	public TElBuiltInCryptoContext(int algorithm, int mode, TElCustomCryptoKey key,
         TElCustomCryptoProvider provider, TElCPParameters parameters)
    {
		super();
		FProvider = provider;
		init(algorithm, mode, key, parameters);    
    }
	
	/**
	 * Resolves the OID to an algorithm identifier and then takes the same init path as the numeric
	 * constructor; an unknown OID fails with 88081, with the OID text in the message.
	 */
	public TElBuiltInCryptoContext(byte[] oid, byte[] params, int mode, TElCustomCryptoKey key,
         TElCustomCryptoProvider provider, TElCPParameters parameters)
    {
		super();
		int algorithm;
		FProvider = provider;
		algorithm = SBConstants.getAlgorithmByOID(oid, true);
		if (algorithm == SBConstants.SB_ALGORITHM_UNKNOWN)
			throw new EElCryptoProviderError(88081, 
				"Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid)); 
		SBConstants.isSymmetricKeyAlgorithm(algorithm);
		init(algorithm, mode, key, parameters);    
    }
	
	/**
	 * Releases only the engine matching FContextType and clears that field, then lets the base
	 * class finish its own cleanup.
	 */
	@Override public void Destroy()
    {
		switch (FContextType)
		{
			case cctSymCrypto: 
			{
                // freeAndNil works on a one-element array so it can null the slot; the slot is
                // then copied back so the field ends up cleared.
                Object[] T = {FSymCrypto};
                SBUtils.freeAndNil(T);
                FSymCrypto = (TElBuiltInSymmetricCrypto) T[0];
				break;
			}
			case cctPKICrypto: 
			{
				Object[] T = {FPKICrypto};
				SBUtils.freeAndNil(T);
				FPKICrypto = (TElBuiltInPublicKeyCrypto) T[0];
				break;
			}
			case cctHash: 
			{
				Object[] T = {FHashFunction};
				SBUtils.freeAndNil(T);
				FHashFunction = (TElBuiltInHashFunction) T[0];
				break;
			}
		}
		super.Destroy();    
    }
	
	/**
	 * Gives an output size in bytes for DataSize input bytes, chosen by context kind: whole cipher
	 * blocks, the public-key engine's own estimate, or the digest length regardless of input size.
	 */
	@Override
	public long estimateOutputSize(long DataSize)
    {
        long result;
        result = 0;
        switch (FContextType)
        {
            // Example with a 16-byte block: DataSize 20 gives (19/16+1)*16 = 32, and encrypting
            // with padding 1 or 2 adds one block, giving 48. DataSize 32 gives 32 and then 48,
            // because a full padding block is added. DataSize 0 gives (-1/16+1)*16 = 16, since
            // Java division truncates toward zero.
            case cctSymCrypto:
                // round up to a whole number of blocks
                result = ((DataSize - 1L) / FSymCrypto.getBlockSize() + 1L) * FSymCrypto.getBlockSize();
                // leave space for padding
                if ((FOperation == TSBBuiltInCryptoContextOperation.ccoEncrypt) &&
                    ((getPadding() == 1) ||
                    (getPadding() == 2)))
                    result += FSymCrypto.getBlockSize();

                break;
            // Each operation maps to the matching public-key operation for the engine's estimate;
            // any other FOperation, including ccoUndefined, throws 88074.
            case cctPKICrypto:
                switch (FOperation)
                {
                    case ccoEncrypt:
                        result = FPKICrypto.estimateOutputSize(DataSize, TSBBuiltInPublicKeyOperation.pkoEncrypt);
				        break;
                    case ccoDecrypt:
                        result = FPKICrypto.estimateOutputSize(DataSize, TSBBuiltInPublicKeyOperation.pkoDecrypt);
				        break;
                    case ccoSign:
				        result = FPKICrypto.estimateOutputSize(DataSize, TSBBuiltInPublicKeyOperation.pkoSign);
				        break;
                    case ccoVerify:
				        result = FPKICrypto.estimateOutputSize(DataSize, TSBBuiltInPublicKeyOperation.pkoVerify);
				        break;
                    case ccoSignDetached:
				        result = FPKICrypto.estimateOutputSize(DataSize, TSBBuiltInPublicKeyOperation.pkoSignDetached);
				        break;
                    case ccoVerifyDetached:
				        result = FPKICrypto.estimateOutputSize(DataSize, TSBBuiltInPublicKeyOperation.pkoVerifyDetached);
				        break;
				    default:
		                throw new EElBuiltInCryptoProviderError(88074,
		                    "Invalid context");
                }

                break;
            case cctHash:
                // The digest size comes back in bits, so the unsigned shift by 3 turns it into
                // bytes; a 256-bit digest gives 32.
                result = TElBuiltInHashFunction.getDigestSizeBits(FHashFunction.getClass(), FHashFunction.getAlgorithm()) >>> 3;
			    break;
            default:
		        throw new EElBuiltInCryptoProviderError(88074,
		            "Invalid context");
        }
	    return result;
    }
	
	@Override
	public int getAlgorithm()
    {
	    return FAlgorithm;    
    }

	@Override
    public int getAlgorithmClass()
    {
        // Delegates to the provider, which classifies the stored algorithm identifier.
        return FProvider.getAlgorithmClass(FAlgorithm);
    }
	
	@Override
	public int getBlockSize() 
    {
		// Block size exists only for cipher contexts; hash and public-key contexts throw 88092.
		if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
	    	return FSymCrypto.getBlockSize();
		else
		    throw new EElBuiltInCryptoProviderError(88092,
            	"Not a symmetric cipher context"); 
	}
	
	/**
	 * Reads one context property named by OID and returns it encoded as bytes. For non-hash
	 * contexts an OID that matches no branch returns the caller's Value unchanged.
	 */
	@Override
	public byte[] getContextProp(byte[] OID, byte[] Value)
	{
		byte[] Result;
		int j;
		// Starts as an empty array, which is what some branches return when nothing applies, for
		// example a padding code other than 0, 1 or 2.
		Result = SBUtils.emptyArray();
		// Hash and MAC contexts hand every property, including unknown ones, to the hash function,
		// so the OID dispatch below serves only cipher and public-key contexts.
		if (FContextType == TSBBuiltInCryptoContextType.cctHash)
            return FHashFunction.getHashFunctionProp(OID, Value);
		
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_PADDING_TYPE))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			{
				// Padding codes map back to scheme identifiers: 0 gives an empty buffer, 1 gives
				// SB_ALGSCHEME_PKCS5 and 2 gives SB_ALGSCHEME_ANSIX923; setContextProp performs
				// the reverse mapping from text values.
				switch (getPadding())
				{
					case 0: 
						Result = SBUtils.emptyArray();
						break;
					case 1: 
						Result = SBBufferUtils.cloneArray(SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS5);
						break;
					case 2: 
						Result = SBBufferUtils.cloneArray(SBCryptoProvBuiltIn.SB_ALGSCHEME_ANSIX923);
						break;
				}
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
				Result = SBCryptoProvUtils.getBufferFromBool(FSymCrypto.getCTRLittleEndian());
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			// The nonce is readable when the cipher's mode ordinal is 5, 6 or 8, or when the
			// cipher itself reports support for this property; any other mode throws 88076.
			if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
			// only the AEAD modes of operation carry a nonce
			if ((FSymCrypto.getMode().fpcOrdinal() != 5)       && 
					(FSymCrypto.getMode().fpcOrdinal() != 6) &&
					(FSymCrypto.getMode().fpcOrdinal() != 8) &&
					!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_NONCE)))
				throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
			
			Result = SBBufferUtils.cloneArray(FSymCrypto.getNonce());
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
		{
			if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
			// Tag size uses the same mode test as the nonce and is returned as an integer buffer.
			if (FSymCrypto.getMode().fpcOrdinal() != 5 && 
					FSymCrypto.getMode().fpcOrdinal() != 6 &&
					FSymCrypto.getMode().fpcOrdinal() != 8  &&
					!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE)))
				throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
			Result = SBCryptoProvUtils.getBufferFromInteger(FSymCrypto.getTagSize());
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA))
		{
			if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
			// Unlike nonce and tag size, the associated-data flag accepts only mode ordinals 5, 6
			// and 8, with no fallback to the cipher's own support check; the value is returned as
			// a boolean buffer.
			if ((FSymCrypto.getMode().fpcOrdinal() != 5) &&
				(FSymCrypto.getMode().fpcOrdinal() != 6) &&
				(FSymCrypto.getMode().fpcOrdinal() != 8))
				throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
			
				Result = SBCryptoProvUtils.getBufferFromBool(FSymCrypto.getAssociatedData());
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE))
		{				
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			{
				// Both CCM size properties require mode ordinal 5 exactly, and the values are
				// narrowed to int before encoding.
				if (FSymCrypto.getMode().fpcOrdinal() != 5)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
				Result = SBCryptoProvUtils.getBufferFromInteger((int) FSymCrypto.getAssociatedDataSize());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE))
		{				
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			{
				if (FSymCrypto.getMode().fpcOrdinal() != 5)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
				Result = SBCryptoProvUtils.getBufferFromInteger((int) FSymCrypto.getPayloadSize());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
		{				
			// ChaCha20 properties come from the cipher's own getContextProp once the cipher
			// reports support. A symmetric cipher without that support also gets the generic 88092
			// error.
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER)))
			Result = FSymCrypto.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), SBUtils.emptyArray());
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD)))
			{				
				// The AAD, tag and Poly1305-mode reads also require mode ordinal 7 after the
				// support check.
				if (FSymCrypto.getMode().fpcOrdinal() != 7)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
				Result = FSymCrypto.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), SBUtils.emptyArray());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
		{				
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG)))
			{				
				if (FSymCrypto.getMode().fpcOrdinal() != 7)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
				Result = FSymCrypto.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), SBUtils.emptyArray());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
		{				
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE)))
			{
				if (FSymCrypto.getMode().fpcOrdinal() != 7)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation"); 
				Result = FSymCrypto.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), SBUtils.emptyArray());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
		{	
			// The algorithm-prefix flag exists only on the RSA engine; any other context kind or
			// engine throws 88092.
			if ((FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) && (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
			{				
				Result = SBCryptoProvUtils.getBufferFromBool(((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getUseAlgorithmPrefix());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
		{				
			// Input-is-hash applies to any public-key engine, not just RSA.
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				Result = SBCryptoProvUtils.getBufferFromBool(FPKICrypto.getInputIsHash());
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, 
					"Not a public key operation context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
		{
			// For contexts that are not public-key, this branch and the hash-function-OID branch
			// below leave Result empty instead of throwing.
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{
					// An RSA engine in SSL3 mode reports the SSL3 OID constant directly rather
					// than looking up an OID for its hash algorithm.
					if (((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getCryptoType() != TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3)
					{
						j = ((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getHashAlgorithm();
					}
					else
					{
						return TByteArrayConst.assign_2(SBConstants.SB_OID_SSL3);
					}
				}
				else
				if (FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto)
				{
					j = ((TElBuiltInElgamalPublicKeyCrypto) FPKICrypto).getHashAlgorithm();
				}
				else
				if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)
				{
					j = ((TElBuiltInECDSAPublicKeyCrypto) FPKICrypto).getHashAlgorithm();
				}
				else
					return Result;
				Result = SBConstants.getOIDByHashAlgorithm(j);
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					Result = SBBufferUtils.cloneArray(((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getHashFuncOID());
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
				}
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					// The RSA crypto type maps to a scheme identifier: OAEP and PSS have their
					// own, and every other type, including SSL3, reports PKCS1.
					if (((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getCryptoType() == TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP)
						Result = TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP);
					else
					if (((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getCryptoType() == TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS) 
						Result = TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS);
					else
						Result = TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1);
                }
				else
                {
				    throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
                }
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_SALT_SIZE))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					Result = SBCryptoProvUtils.getBufferFromInteger(((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getSaltSize());
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
				}
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_TRAILER_FIELD))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					Result = SBCryptoProvUtils.getBufferFromInteger(((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getTrailerField());
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
				}
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
				    Result = SBConstants.getOIDByAlgorithm(((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).getMGFAlgorithm());
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
				}
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)
				{				
				    Result = SBCryptoProvUtils.getBufferFromBool(((TElBuiltInECDSAPublicKeyCrypto) FPKICrypto).getPlainECDSA());
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a ECDSA context");
				}
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST3410_UKM))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)
				{				
				    Result = SBBufferUtils.cloneArray(((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).getUKM());
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");
				}
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)
			    {				
				    Result = SBBufferUtils.cloneArray(((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).getEphemeralKey());
                }
			    else
			    {
				    throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");
                }
            }
			else
            {
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
            }
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)
			    {				
				    Result = SBBufferUtils.cloneArray(((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).getCEKMAC());
                }
			    else
			    {
				    throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");
                }
            }
			else
            {
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
            }
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))
        {
	        // Keystream skipping is served only by a symmetric cipher that reports support for it,
	        // and the value comes from the cipher's own property.
	        if (((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) || !FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))))
	    	    throw new EElBuiltInCryptoProviderError(88092, "Not a RC4 context");
	        Result = FSymCrypto.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBUtils.emptyArray());
        }
		else
			// unknown properties hand the given value back
			Result = Value;
		
		return Result;
    }
	
	@Override
	public int getDigestSize() {
		// Unlike estimateOutputSize, this returns the digest size in bits, without shifting.
		if (FContextType == TSBBuiltInCryptoContextType.cctHash)
			return TElBuiltInHashFunction.getDigestSizeBits(FHashFunction.getClass(), FHashFunction.getAlgorithm());
		else
        	throw new EElBuiltInCryptoProviderError(88092, "Not a hash context");
	}
	
	@Override
	public int getKeySize() {
		// Cipher contexts report the cipher's key size, and public-key contexts report the
		// attached key's bit length, or 0 when no key is attached. Any other context also reports
		// 0 rather than throwing.
		if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			return FSymCrypto.getKeySize();
		else
        if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
        {
            if (FPKICrypto.getKeyMaterial() != null)
            	return FPKICrypto.getKeyMaterial().getBits();
            else
            	return 0;
        }
        else
        	return 0;
	}
	
	@Override
	public int getMode() {
		// Converts the cipher's internal mode into the provider-level mode number; non-cipher
		// contexts throw 88092.
		if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			return SBCryptoProvBuiltIn.convertSymmetricCipherMode(FSymCrypto.getMode());
		else
        	throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
	}
	
	@Override
	public int getPadding()
    {
		if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
            return SBCryptoProvBuiltIn.convertSymmetricCipherPadding(FSymCrypto.getPadding());
		else
			throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
    }
	
	/**
	 * Builds the engine for Algorithm, attaches Key and then applies Parameters as context
	 * properties. The algorithm family decides the engine: symmetric key, public key, hash or MAC,
	 * in that order of testing. Any other algorithm throws 88081.
	 */
	public final void init(int Algorithm, int Mode, TElCustomCryptoKey Key,
         TElCPParameters Parameters)
    {
		// Both tags are reset first, so a failure anywhere below leaves the context marked
		// undefined rather than carrying the kind from an earlier init.
		FContextType = TSBBuiltInCryptoContextType.cctUndefined;
		FOperation = TSBBuiltInCryptoContextOperation.ccoUndefined;
		if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
		{
			// The factory comes only from the built-in provider, so any other provider is refused
			// with 88075.
			if (!(FProvider instanceof TElBuiltInCryptoProvider))
				throw new EElBuiltInCryptoProviderError(88075, "Invalid cryptographic provider");
			TElBuiltInSymmetricCryptoFactory factory = ((TElBuiltInSymmetricCryptoFactory) ((TElBuiltInCryptoProvider) FProvider).createSymmetricCryptoFactory());
            try
			{
				// The MAC algorithm is taken from the first parameter whose OID equals
				// SB_CTXPROP_MACALGORITHM; -1 means none was given, and the cipher is then created
				// without one. The do-while walks indexes 0 to Count-1 and is skipped when the
				// list is empty.
				int macalg = -1;
				if (Parameters != null)
				{

                    int lastIndex = Parameters.getCount() - 1;
                    if (lastIndex >= 0)
                    {
                        int i = -1;
                        do
                        {
                            i++;
                            if (SBBufferUtils.compareContent(Parameters.getOID(i), SBCryptoProv.SB_CTXPROP_MACALGORITHM)) {
		                        macalg = SBCryptoProvUtils.getIntegerPropFromBuffer(Parameters.getValue(i), 0);
                                break;
                            }
                        }
                        while (lastIndex != i);
                    }
				}
				if (macalg != -1)
                    FSymCrypto = factory.createInstance(Algorithm, macalg, SBCryptoProvBuiltIn.convertSymmetricCipherMode(Mode));
				else
					FSymCrypto = factory.createInstance(Algorithm, SBCryptoProvBuiltIn.convertSymmetricCipherMode(Mode));
				FContextType = TSBBuiltInCryptoContextType.cctSymCrypto;
				// The context type is set before the key is attached, so if setKeyMaterial throws,
				// Destroy still finds and releases the cipher.
				FSymCrypto.setKeyMaterial(Key);
			}
			finally
			{
                // The factory is released in finally on both the normal and the exception path,
                // while the cipher it produced stays in FSymCrypto.
                Object[] T1 = {factory};
                SBUtils.freeAndNil(T1);
                factory = (TElBuiltInSymmetricCryptoFactory) T1[0];
			}
		}
		else
		if (SBConstants.isPublicKeyAlgorithm(Algorithm))
		{			
			// The size limit is checked before any engine is created, so an oversize key is
			// refused without building anything.
			checkKeyLength(Key);
			// Each numeric constant selects one engine class; -1 keeps whatever FPKICrypto already
			// holds.
			switch (Algorithm)
			{
				case -1     : break; // the crypto object is left as it is
				case 29697  : FPKICrypto = new TElBuiltInRSAPublicKeyCrypto(); break;
				case 29698  : FPKICrypto = new TElBuiltInDSAPublicKeyCrypto(); break;
				case 29699  : FPKICrypto = new TElBuiltInElgamalPublicKeyCrypto(); break;
				case 29700  : FPKICrypto = new TElBuiltInGOST94PublicKeyCrypto(); break;
				case 29702  : FPKICrypto = new TElBuiltInECDSAPublicKeyCrypto(); break;
                case 29703  : FPKICrypto = new TElBuiltInDHPublicKeyCrypto(); break;
				case 29705  : FPKICrypto = new TElBuiltInECDHPublicKeyCrypto(); break;
                case 29706  : FPKICrypto = new TElBuiltInGOST2001PublicKeyCrypto(); break;
				case 29707  : FPKICrypto = new TElBuiltInEdDSAPublicKeyCrypto(); break;
				default : FPKICrypto = null;
			}
			FContextType = TSBBuiltInCryptoContextType.cctPKICrypto;
			FPKICrypto.setKeyMaterial(Key);

            // RSA engines copy two settings from the built-in provider's options: automatic
            // verification of created signatures and the hardware use policy.
            if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
			{				
				((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setAutoVerifyCreatedSignatures(
					((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FProvider).getOptions()).getAutoVerifyCreatedSignatures());

				((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setHardwareCryptoUsePolicy(
					((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FProvider).getOptions()).getHardwareCryptoUsePolicy());
			}
        }
		else
        {
			if (SBConstants.isHashAlgorithm(Algorithm))
			{
				// Plain hashes get neither parameters nor a key. MAC algorithms below must have a
				// TElBuiltInMACKey and pass Parameters and the key to the hash function. Both
				// kinds share the cctHash tag and the ccoHash operation, so they follow the same
				// paths for clone, digest size and properties.
				FHashFunction = new TElBuiltInHashFunction(Algorithm, ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FProvider).getOptions()).getHardwareCryptoUsePolicy(), null, null);
				FContextType = TSBBuiltInCryptoContextType.cctHash;
				FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
			}
			else
		    if (SBConstants.isMACAlgorithm(Algorithm))
			{
                if (!(Key instanceof TElBuiltInMACKey))
				    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                FHashFunction = new TElBuiltInHashFunction(Algorithm, ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FProvider).getOptions()).getHardwareCryptoUsePolicy(), Parameters, Key);
				FContextType = TSBBuiltInCryptoContextType.cctHash;
				FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
			}
			else
				throw new EElCryptoProviderError(88081,
					"Unsupported algorithm (%d)", Algorithm);
        }
		// The algorithm is recorded only after its engine exists, so a failed init does not store
		// the new identifier.
		FAlgorithm = Algorithm;
		// Every parameter, including the MAC algorithm entry already read above, is applied
		// through setContextProp in list order. Order matters where one property overrides
		// another, as with the RSA hash algorithm and the algorithm scheme.
		if (Parameters != null)
        {
			int lastIndex = Parameters.getCount() - 1;
		    if (lastIndex >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    setContextProp(Parameters.getOID(i), Parameters.getValue(i));

                }
                while (lastIndex != i);
            }
        }
    }
	
	@Override
	public void setBlockSize(int value) {
		// Block size is fixed by the cipher chosen in init, so this always throws 88091; digest
		// size, key size and mode below behave the same way.
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property"); 
	}
	
	/**
	 * Writes one context property: the OID picks a branch that checks the context kind, engine
	 * class and sometimes the mode, decodes Value and calls the engine's setter. For non-hash
	 * contexts an OID that matches no branch is ignored without error, so init can pass its whole
	 * parameter list through here.
	 */
	@Override
	public void setContextProp(byte[] OID, byte[] Value)
	{
		int c;
		// Hash and MAC contexts hand every property to the hash function and skip all checks
		// below.
		if (FContextType == TSBBuiltInCryptoContextType.cctHash)
		{
			FHashFunction.setHashFunctionProp(OID, Value);
			return;
		}		
        // Keystream skipping and the three GOST 28147-89 properties are passed to the cipher
        // unchanged once it reports support for them; otherwise 88092 is thrown.
        if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))
		{
			if (((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))))
                throw new EElBuiltInCryptoProviderError(88092, "Not a RC4 context");
			FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), Value);
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
				FSymCrypto.setCTRLittleEndian(SBCryptoProvUtils.getBoolFromBuffer(Value, false));
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}		
        else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET))
		{
			if (((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET))))
                throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 28147-89 context");
			FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), Value);
        }		
        else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS))
		{
			if (((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS))))
                throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 28147-89 context");
			FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), Value);
        }		
        else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
		{
			if (((FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))))
                throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 28147-89 context");
			FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), Value);
        }
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST3410_UKM))
		{
			// The UKM, ephemeral key and CEK MAC setters need a GOST 34.10-2001 engine, and Value
			// is passed as given.
			if ((FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) && 
				(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
			{				
				((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).setUKM(Value);
                
            }
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) && 
				(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
            {
				((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).setEphemeralKey(Value);
                
            }
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctPKICrypto) && 
				(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
            {
				((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).setCEKMAC(Value);
            }
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			// Nonce and tag-size writes accept mode ordinals 5, 6 and 8, or any mode whose cipher
			// reports support for the property, matching the read side.
			if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) 
                throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
			// only the AEAD modes of operation carry a nonce
			if ((FSymCrypto.getMode().fpcOrdinal() != 5 && 
					FSymCrypto.getMode().fpcOrdinal() != 6 &&
					FSymCrypto.getMode().fpcOrdinal() != 8 &&
					!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_NONCE))))
						throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");

			FSymCrypto.setNonce(SBBufferUtils.cloneArray(Value));
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
		{
			if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
			if ((FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6 &&
					FSymCrypto.getMode().fpcOrdinal() != 8) &&
					!FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE)))
						throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
			FSymCrypto.setTagSize(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA))
		{
			if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
			if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6 &&
					FSymCrypto.getMode().fpcOrdinal() != 8)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
			// This property is a boolean flag decoded with false as the default, not the
			// associated bytes themselves.
			FSymCrypto.setAssociatedData(SBCryptoProvUtils.getBoolFromBuffer(Value, false));
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			{			
				if (FSymCrypto.getMode().fpcOrdinal() != 5)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				// The CCM sizes require mode ordinal 5 and are decoded as integers with 0 as the
				// default.
				FSymCrypto.setAssociatedDataSize(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			{			
				if (FSymCrypto.getMode().fpcOrdinal() != 5)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				FSymCrypto.setPayloadSize(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context"); 
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_PADDING_TYPE))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctSymCrypto)
			{
				c = 0;
				// Text values map to padding codes: "pkcs#5" gives 1, "ansix923" gives 2, and null
				// or empty gives 0. Any other value throws 88082 with the value in the message, so
				// padding cannot be switched off with an unrecognised string.
				if (SBBufferUtils.compareContent(Value, SBUtils.bytesOfString("pkcs#5")))
					c = 1;
				else
				if (SBBufferUtils.compareContent(Value, SBUtils.bytesOfString("ansix923")))
					c = 2;
				else
				if (Value == null || 0 == Value.length)
					c = 0;
				else
					throw new EElBuiltInCryptoProviderError(88082, "Unsupported property value (%s)", SBBufferUtils.binaryToString(Value)); 
				setPadding(c);
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
		{
			// Counter and tag writes need only the cipher's support for the property; the AAD and
			// Poly1305-mode writes also require mode ordinal 7.
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER)))
			{
				FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), Value);
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD)))
			{
				if (FSymCrypto.getMode().fpcOrdinal() != 7)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), Value);
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG)))
			{
				FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), Value);
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctSymCrypto) &&
				FSymCrypto.supportsContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE)))
			{
				if (FSymCrypto.getMode().fpcOrdinal() != 7)
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				FSymCrypto.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), Value);
			}
			else
				throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
		{
			// Only an RSA engine in a public-key context accepts the prefix flag, decoded with
			// false as the default.
			if ((FContextType != TSBBuiltInCryptoContextType.cctPKICrypto) || !(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
				throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
			
			((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setUseAlgorithmPrefix(SBCryptoProvUtils.getBoolFromBuffer(Value, false));
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
		{
			if ((FContextType == TSBBuiltInCryptoContextType.cctPKICrypto))
			{
				FPKICrypto.setInputIsHash(SBCryptoProvUtils.getBoolFromBuffer(Value, false));
			}
		    else
				throw new EElBuiltInCryptoProviderError(88092, "Not a public key operation context");
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
		{
			// Engines other than the five handled below, and contexts that are not public-key,
			// ignore this property silently.
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
		        {				
					// For RSA, any hash OID other than the SSL3 one also resets the crypto type to
					// PKCS1, so setting a hash after choosing OAEP or PSS through the scheme
					// property undoes that choice. The SSL3 OID switches to the SSL3 type and
					// leaves the hash algorithm untouched.
					if (!SBBufferUtils.compareContent(Value, SBConstants.SB_OID_SSL3))
                    {			    
						((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
						((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(Value));
					}
					else
				    	((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3);
				}
				else
				{if(FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto)
					((TElBuiltInElgamalPublicKeyCrypto) FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(Value));
				else 
                {if(FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)
                    {
                        ((TElBuiltInECDSAPublicKeyCrypto) FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(Value));
                    }
                    else 
                    {if (FPKICrypto instanceof TElBuiltInGOST94PublicKeyCrypto)					
				        ((TElBuiltInGOST94PublicKeyCrypto) FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(Value));
					else
					{if(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto)
					    ((TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(Value));
	                
	                    }}
                    }	
		        }
		
	    	}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
		{
			// Contexts that are not public-key ignore the hash-function OID, and public-key
			// engines other than RSA are refused with 88092.
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
					((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setHashFuncOID(Value);
				else
				{
				    throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
				}
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					         // Value must equal one of the three scheme constants exactly;
					         // anything else throws 88082.
					         if (SBBufferUtils.compareContent(Value, SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1)) { ((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);}
					    else if (SBBufferUtils.compareContent(Value, SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP))  { ((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP);}
					    else if (SBBufferUtils.compareContent(Value, SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS))   { ((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS);}
					    else
				            throw new EElBuiltInCryptoProviderError(88082, 
							        "Unsupported property value (%s)", SBBufferUtils.binaryToString(Value)); 
				}
				else
                {
				    throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");
                }
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_SALT_SIZE))
		{
			// Salt size, trailer field and MGF algorithm are RSA-only settings. The MGF OID is
			// resolved with getAlgorithmByOID(Value, false), whereas the OID constructor passes
			// true.
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setSaltSize(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");
				}
			}
            else
	        {
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
	        }
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_TRAILER_FIELD))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setTrailerField(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");
				}
			}
            else
	        {
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
	        }
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM))
		{
			if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
			{				
				if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
				{				
					((TElBuiltInRSAPublicKeyCrypto) FPKICrypto).setMGFAlgorithm((SBConstants.getAlgorithmByOID(Value, false)));
				}
				else
				{
				    throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");
				}
			}
            else
	        {
			    throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
	        }
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA))
		{
			// The ECDSA and EdDSA branches test only the engine class, not FContextType; a context
			// without a matching public-key engine fails the instanceof test and gets 88074.
			if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)
			{				
				((TElBuiltInECDSAPublicKeyCrypto) FPKICrypto).setPlainECDSA(SBCryptoProvUtils.getBoolFromBuffer(Value, false));
			}
			else
			{
			    throw new EElBuiltInCryptoProviderError(88074, "Not a ECDSA context");
			}
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_EDDSA_HASHED_EDDSA))
		{
            if (!(FPKICrypto instanceof TElBuiltInEdDSAPublicKeyCrypto))
                    throw new EElBuiltInCryptoProviderError(88074, "Not a EdDSA context");

			((TElBuiltInEdDSAPublicKeyCrypto) FPKICrypto).setHashEdDSA(SBCryptoProvUtils.getBoolFromBuffer(Value, false));
		}
		else
		if (SBBufferUtils.compareContent(OID, SBCryptoProv.SB_CTXPROP_EDDSA_CONTEXT))
		{
            if (!(FPKICrypto instanceof TElBuiltInEdDSAPublicKeyCrypto))
                    throw new EElBuiltInCryptoProviderError(88074, "Not a EdDSA context");

			((TElBuiltInEdDSAPublicKeyCrypto) FPKICrypto).setContextData(Value);
		}
    }
	
	@Override
	public void setDigestSize(int value) {
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property"); 
	}
	
	@Override
	public void setKeySize(int value) {
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property");	
	}
	
	@Override
	public void setMode(int value) {
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property"); 	
	}
	
	@Override
	public void setPadding(int value)
    {
		// Converts a provider-level padding code, such as the 0, 1 or 2 produced by the property
		// mapping, into the cipher's padding value; non-cipher contexts throw 88092.
		if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
		    throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		FSymCrypto.setPadding(SBCryptoProvBuiltIn.convertSymmetricCipherPadding(value));
    }
	
	static {fpc_init_typed_consts_helper();}
	/**
	 * Called once from the static initializer when the class loads, and its body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
