package obnorix.Base;

import support.ArrayHelper;
import obnorix.DC.TElDCParameters;

public class TElMessageSigner extends TElMessageProcessor {

    protected TElCustomCertStorage FCertStorage;
    protected TElCustomCertStorage FRecipientCerts;
    protected TElCustomTSPClient FTSPClient;

    protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
    protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();

    protected TElDCAsyncState FAsyncState;

    public final int initiateAsyncSign(	byte[] FBuffer, int FStartIndex, int FDataSize, byte[] OutBuffer, int OutBufferIndex,
            TSBInteger Written, boolean ProduceDetachedSignature, TElDCParameters Parameters, TSBDCAsyncSignMethod Method,
			byte[] Algorithm, TSBObject State) {
		return internalInitiateAsyncSign(FBuffer, FStartIndex, FDataSize, OutBuffer, OutBufferIndex, Written, ProduceDetachedSignature, Parameters, Method, Algorithm, State);
	}

	public final int initiateAsyncSign(byte[] FBuffer, int FStartIndex, int FDataSize, byte[] OutBuffer, int OutBufferIndex,
            TSBInteger Written, boolean ProduceDetachedSignature, TElDCParameters Parameters, byte[] Algorithm, TSBObject State) {
		// Without an explicit method, asynchronous signing uses asmPKCS1.
		return internalInitiateAsyncSign(FBuffer, FStartIndex, FDataSize, OutBuffer, OutBufferIndex, Written, ProduceDetachedSignature, 
			Parameters, TSBDCAsyncSignMethod.asmPKCS1, Algorithm, State);
	}

    // Helper functions

	// Signs the hash in BufToHash with the certificate's DSA key and stores the signature in SignatureBytes[0].
	// The first signDetached call only yields the signature length, the second one writes the signature.
	public static final boolean fillSignerDsa(SignerNestedVars nestedVars, TElX509Certificate Certificate, byte[] BufToHash, byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			try
			{
				TElDSAPublicKeyCrypto TmpDSACrypto = new TElDSAPublicKeyCrypto(nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TElDSAKeyMaterial TmpDSAKey = new TElDSAKeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpDSAKey.assign(Certificate.getKeyMaterial());
						
						TmpDSACrypto.setKeyMaterial(TmpDSAKey);
						TmpDSACrypto.setInputIsHash(true);
						
						
						// A null hash is passed as length 0 instead of being dereferenced.
						int SigLen = TmpDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						// The one-element array lets freeAndNil free the object and clear the
						// reference, like a by-reference parameter. The local then takes back
						// whatever freeAndNil left in the slot.
						Object[] keyHolder = {TmpDSAKey};
						SBUtils.freeAndNil(keyHolder);
						TmpDSAKey = (TElDSAKeyMaterial)keyHolder[0];
					}
					// result becomes true only after the key has been released without error. Any
					// exception goes to defaultExceptionHandler, which either rethrows it or makes
					// the method return false.
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpDSACrypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpDSACrypto = (TElDSAPublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			// Passes on checked exceptions that the method signature does not declare, once the
			// handler has chosen to propagate them.
			throw rethrow$(undeclared);
		}
	}
	
	// Signs the hash in BufToHash with the certificate's EC key and stores the signature in SignatureBytes[0]
	public static final boolean fillSignerEc(	SignerNestedVars nestedVars, TElPKCS7Signer Signer, 
		TElX509Certificate Certificate, byte[] BufToHash, byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			try
			{
				TElECDSAPublicKeyCrypto TmpECDSACrypto = new TElECDSAPublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TElECKeyMaterial TmpECDSAKey = new TElECKeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpECDSAKey.assign(Certificate.getKeyMaterial());
						TmpECDSACrypto.setKeyMaterial(TmpECDSAKey);
						TmpECDSACrypto.setInputIsHash(true);
						// The first call with a zero output size only reports the required length.
						// The second call writes the signature, and the final resize trims it to
						// the length actually produced.
						int SigLen = TmpECDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpECDSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						Object[] keyHolder = {TmpECDSAKey};
						SBUtils.freeAndNil(keyHolder);
						TmpECDSAKey = (TElECKeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpECDSACrypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpECDSACrypto = (TElECDSAPublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	// Signs the hash in BufToHash with the certificate's GOST R 34.10-2001 key and stores the signature in SignatureBytes[0]
	public static final boolean fillSignerGost2001(	SignerNestedVars nestedVars, TElPKCS7Signer Signer, 
		TElX509Certificate Certificate, byte[] BufToHash, byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			try
			{
				TElGOST2001PublicKeyCrypto TmpGOST2001Crypto = new TElGOST2001PublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TElGOST2001KeyMaterial TmpGOST2001Key = new TElGOST2001KeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpGOST2001Key.assign(Certificate.getKeyMaterial());
						TmpGOST2001Crypto.setKeyMaterial(TmpGOST2001Key);
						TmpGOST2001Crypto.setInputIsHash(true);
						int SigLen = TmpGOST2001Crypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpGOST2001Crypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						Object[] keyHolder = {TmpGOST2001Key};
						SBUtils.freeAndNil(keyHolder);
						TmpGOST2001Key = (TElGOST2001KeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpGOST2001Crypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpGOST2001Crypto = (TElGOST2001PublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	// Signs the hash in BufToHash with the certificate's RSA key using PSS and stores the signature in SignatureBytes[0]
	public static final boolean fillSignerRsaPss(	SignerNestedVars nestedVars, TElX509Certificate Certificate,
		byte[] BufToHash, int SaltSize, int MGFAlgorithm, int TrailerField,
			byte[][] SignatureBytes)
	{
		try
		{
			boolean result = false;
			TElRSAKeyMaterial TmpRSAKey;
			try
			{
				TElRSAPublicKeyCrypto TmpRSACrypto = new TElRSAPublicKeyCrypto(nestedVars.self.FCryptoProviderManager, null);
				try
				{
					TmpRSAKey = new TElRSAKeyMaterial(nestedVars.self.FCryptoProviderManager, null);
					try
					{
						TmpRSAKey.assign(Certificate.getKeyMaterial());
						((TElRSAKeyMaterial)TmpRSAKey).setHashAlgorithm(nestedVars.self.FAlgorithm);
						
						TmpRSACrypto.setKeyMaterial(TmpRSAKey);
						// The PSS parameters and the hash algorithm are set on TmpRSAKey. The hash
						// comes from the signer's FAlgorithm, not from the certificate.
						TmpRSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
						((TElRSAKeyMaterial)TmpRSAKey).setSaltSize(SaltSize);
						((TElRSAKeyMaterial)TmpRSAKey).setTrailerField(TrailerField);
						((TElRSAKeyMaterial)TmpRSAKey).setMGFAlgorithm(MGFAlgorithm);
						TmpRSACrypto.setInputIsHash(true);
						
						
						int SigLen = TmpRSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, 0);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
						SigLen = TmpRSACrypto.signDetached(BufToHash, 0, BufToHash != null ? BufToHash.length : 0, SignatureBytes[0], 0, SigLen);
						SignatureBytes[0] = (byte[])ArrayHelper.resize(SignatureBytes[0], new byte[SigLen], false, true);
					}
					finally
					{
						Object[] keyHolder = {TmpRSAKey};
						SBUtils.freeAndNil(keyHolder);
						TmpRSAKey = (TElRSAKeyMaterial)keyHolder[0];
					}
					result = true;
				}
				finally
				{
					Object[] cryptoHolder = {TmpRSACrypto};
					SBUtils.freeAndNil(cryptoHolder);
					TmpRSACrypto = (TElRSAPublicKeyCrypto)cryptoHolder[0];
				}
			}
			catch(Exception e)
			{
				if(SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
				result = false;
			}
			
			return result;
		}
		catch(Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	// Checks whether the input starts with a pre-signed blob header (version byte, data type byte and
	// a big-endian 64-bit data size) and whether the announced data is fully available.
	// The stream position is left unchanged.
	public static final boolean processPreSignedBlob(CompleteAsyncSignNestedVars nestedVars)
	{
		boolean result;
		long SignerCount = 0;
		long SignerCountTmp;
		long ContentOIDTmp;
		byte[] ContentOIDBin;
		long Totl;
		long TotlTmp;
		long VersionNumber;
		
		nestedVars.DataOffset = 0;
		nestedVars.DataSize = 0;
		result = false;
		ContentOIDBin = new byte[0];
		
		if(nestedVars.InStream != null)
		{
			if(nestedVars.InCount != 0)
			{
				// A nonzero InCount limits how much of the stream is considered, but never beyond
				// what actually remains in it.
				SignerCountTmp = nestedVars.InCount;
				TotlTmp = SBStreams.streamBytesRemaining(nestedVars.InStream);
				SignerCountTmp = SBUtils.min(SignerCountTmp, TotlTmp);
				SignerCount = SignerCountTmp;
			}
			else
				SignerCount = SBStreams.streamBytesRemaining(nestedVars.InStream);
			
			Totl = nestedVars.InStream.getPosition();
			
			// Fewer than 10 bytes cannot hold a header, so nothing is read and the result stays
			// false.
			if(SignerCount >= 10)
			{
				try
				{
					ContentOIDBin = (byte[])ArrayHelper.resize(ContentOIDBin, new byte[10], false, true);
					byte[][] readBuffer = new byte[1][];
					ArrayHelper.clearElement(readBuffer, 0);
					readBuffer[0] = ContentOIDBin;
					SBStreams.streamRead(nestedVars.InStream, readBuffer);
					ContentOIDBin = readBuffer[0];
				}
				finally
				{
					// The header is only peeked at. The position is restored even if the read
					// throws, so later processing starts from the same place.
					nestedVars.InStream.setPosition(Totl);
				}
			}
			else
				nestedVars.InStream.setPosition(Totl);
			
		}
		else
		{
			if(nestedVars.InSize >= 10)
			{
				ContentOIDBin = (byte[])ArrayHelper.resize(ContentOIDBin, new byte[10], false, true);
				// Copies the 10 header bytes starting at InStartIndex. Shorter buffers leave the
				// header empty and the method returns false.
				SBBufferUtils.sbMove(nestedVars.InBuffer, nestedVars.InStartIndex, ContentOIDBin, 0,  ContentOIDBin != null ? ContentOIDBin.length : 0);
			}
			
		}
		
		if(ContentOIDBin != null && (ContentOIDBin != null ? ContentOIDBin.length : 0) >= 10)
		{
			VersionNumber = ContentOIDBin[0] & 0xff;
			
			if(VersionNumber == obnorix.Base.SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER)
			{
				VersionNumber = ContentOIDBin[1] & 0xff;
				
				if(VersionNumber != obnorix.Base.SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT)
				{
					// A matching version with another data type returns false, and DataSize and
					// DataOffset stay 0.
					return result;
				}
				
				// Bytes 2 to 9 hold the announced content size as a big-endian 64-bit value. The
				// content starts right after the 10-byte header, which is why DataOffset is 10.
				ContentOIDTmp = SBBufferUtils.getInt64FromByteArrayBE(ContentOIDBin,  2);
				nestedVars.DataSize = ContentOIDTmp;
				nestedVars.DataOffset = 10;
				if(nestedVars.InStream != null)
				{
					// The whole announced content must already be available. For a size of 100, at
					// least 110 readable bytes are needed. DataOffset and DataSize stay set even
					// when this check fails.
					if(SignerCount - 10 >= ContentOIDTmp)
					{
						result = true;
					}
					
				}
				else
				{
					if(nestedVars.InSize - 10 >= ContentOIDTmp)
					{
						result = true;
					}
					
				}
				
			}
			
		}
		
		return result;
	}
	
    public static byte[] extractAdditionalDataFromAsyncState(Class<? extends TElMessageSigner> clazz, TElDCAsyncState State)
    {
        return SBDCDef.defaultDCRequestFactory().extractAdditionalData(State);
    }
    
    @Override
    public void Destroy() 
    {
		// free underlying resources
        Object[] signedAttrsHolder = {FAAttributes};
        SBUtils.freeAndNil(signedAttrsHolder);
        FAAttributes = (TElPKCS7Attributes)signedAttrsHolder[0];
        Object[] unsignedAttrsHolder = {FUAttributes};
        SBUtils.freeAndNil(unsignedAttrsHolder);
        FUAttributes = (TElPKCS7Attributes)unsignedAttrsHolder[0];
        // free references
        FCertStorage = null;
        FRecipientCerts = null;
        FAsyncState = null;
        FTSPClient = null;

		// Inherited cleanup runs last, after this class's own fields have been released.
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
    }


}
