package obnorix.Base;

import app.crypto.support.DestructibleObject;
import support.ArrayHelper;

public class TElPKCS12Message extends DestructibleObject
{
    ArrayList                        FPrivateKeys;
    ArrayList                        FPrivateKeyParams;
    ArrayList                        FPrivateKeyAlgorithms;
    TElMemoryCertStorage             FCertificates;
    TElMemoryCRLStorage              FCRLs;
    
    TElCustomCryptoProviderManager   FCryptoProviderManager;

	public final int loadFromBuffer(byte[] input)
	{
		int result;
		byte[]  oid = new byte[0], dsaPrivKey = new byte[0],
				authSafe = new byte[0];

		// All previous certificates, CRLs and keys are dropped before parsing. A failed load
		// therefore leaves the message empty or partly filled, never with the old contents.
		while (FCertificates.getCount() > 0)
		{
			FCertificates.remove(0);
		}
		FCRLs.clear();
		FPrivateKeys.clear();
		FPrivateKeyParams.clear();
		FPrivateKeyAlgorithms.clear();
		
		TElASN1ConstrainedTag  tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (tag.loadFromBufferSingle(input) == -1)
			{
				result = 7937;
				return result;
			}

			if (tag.getCount() != 1)
			{
				result = 7938;
				return result;
			}
			
			// The tag ID is masked because 160 (0xA0) would read as -96 as a signed byte; 48 is
			// SEQUENCE, 2 INTEGER, 6 OID, 4 OCTET STRING and 160 the constructed [0] wrapper.
			if (!(tag.getField(0).getIsConstrained() && (tag.getField(0).getTagId() & 0xFF) == 48))
			{
				result = 7939;
				return result;
			}
			
			TElASN1ConstrainedTag  containers = (TElASN1ConstrainedTag)tag.getField(0);
			// The PFX holds a version INTEGER, the authSafe ContentInfo and an optional macData,
			// so only 2 or 3 elements are valid.
			if (!((containers.getCount() <= 3) && (containers.getCount() >= 2) && 
					(!containers.getField(0).getIsConstrained() && (containers.getField(0).getTagId() & 0xFF) == 2)) )
			{
				result = 7939;
				return result;
			}

			byte[]  versionContent = ((TElASN1SimpleTag)containers.getField(0)).getContent();
			// The version content must be the single byte 3.
			if (!SBBufferUtils.compareContent(versionContent, SBBufferUtils.getByteArrayFromByte((byte)3)))
			{
				result = 7940;
				return result;
			}

			if (!(containers.getField(1).getIsConstrained() && (containers.getField(1).getTagId() & 0xFF) == 48))
			{
				result = 7939;
				return result;
			}

			// first call reports the required size, second call fills the buffer
			authSafe = (byte[]) ArrayHelper.resize(authSafe, new byte[0], false, true);
			byte[][] info = new byte[1][];
			ArrayHelper.fillEmpty(info, 0);
			info[0] = authSafe;
			int[] size = {0};
			byte[][] oidRef = new byte[1][];
			ArrayHelper.fillEmpty(oidRef, 0);
			oidRef[0] = oid;
			SBPKCS7.processContentInfo((TElASN1ConstrainedTag)containers.getField(1), info, size, oidRef);
			oid = oidRef[0];
			authSafe = (byte[]) ArrayHelper.resize(info[0], new byte[size[0]], false, true);

			info = new byte[1][];
			ArrayHelper.fillEmpty(info, 0);
			info[0] = authSafe;
			oidRef = new byte[1][];
			ArrayHelper.fillEmpty(oidRef, 0);
			oidRef[0] = oid;
			boolean processed = SBPKCS7.processContentInfo((TElASN1ConstrainedTag)containers.getField(1), info, size, oidRef);
			// Only plain PKCS#7 data content is accepted as the authenticated safe. Any other
			// content type, or a failed second pass, returns 7941 before any bag is read.
			if (!processed || !SBBufferUtils.compareContent(oidRef[0], SBConstants.SB_OID_PKCS7_DATA))
			{
				result = 7941;
				return result;
			}
			authSafe = (byte[]) ArrayHelper.resize(info[0], new byte[size[0]], false, true);

			result = processAuthenticatedSafe(authSafe);
			if (result != 0)
			{
				return result;
			}

			if (containers.getCount() == 3)
			{
				if (!containers.getField(2).getIsConstrained())
				{
					result = 7939;
					return result;
				}
                
				// The MAC is checked over the authSafe bytes only after the bags have been parsed.
				// On a MAC error the collections still hold whatever the bags added.
				result = processMACData((TElASN1ConstrainedTag)containers.getField(2), authSafe);
				if (result != 0)
				{
					return result;
				}
			}

			int certCount = FCertificates.getCount();
			// Each certificate takes the first key that matches it, and a key may be loaded into
			// several certificates.
			for (int i = 0; i < certCount; i++)
			{
				int keyCount = FPrivateKeys.getCount();
				for (int j = 0; j < keyCount; j++)
				{
					boolean matches = keyCorresponds(FCertificates.getCertificate(i), (byte[])FPrivateKeys.getItem(j));
					if (matches)
					{
						FCertificates.getCertificate(i).loadKeyFromBuffer(FPrivateKeys.getArrays(j));
						break;
					}
					else if (!matches && (FCertificates.getCertificate(i).getPublicKeyAlgorithm() == 4))
					{
						// PKCS#12 does not hold the public part of DSA keys, so the key is composed with the certificate
						byte[] sizingBuffer = (byte[]) ArrayHelper.resize(dsaPrivKey, new byte[0], false, true);
						byte[][] keyRef = new byte[1][];
						ArrayHelper.fillEmpty(keyRef, 0);
						keyRef[0] = sizingBuffer;
						int[] keySize = {0};
						composeDSAPrivateKey((byte[])FPrivateKeys.getItem(j), FCertificates.getCertificate(i), keyRef, keySize);
						byte[] keyBuffer = (byte[]) ArrayHelper.resize(keyRef[0], new byte[keySize[0]], false, true);
						keyRef = new byte[1][];
						ArrayHelper.fillEmpty(keyRef, 0);
						keyRef[0] = keyBuffer;
						boolean composed = composeDSAPrivateKey((byte[])FPrivateKeys.getItem(j), FCertificates.getCertificate(i), keyRef, keySize);
						dsaPrivKey = keyRef[0];
						if (composed)
						{
							dsaPrivKey = (byte[]) ArrayHelper.resize(dsaPrivKey, new byte[keySize[0]], false, true);
							FCertificates.getCertificate(i).loadKeyFromBuffer(dsaPrivKey);
							break;
						}
					}
				}
			}
			result = 0;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tag});
		}

		return result;
	}
    
	public final int processAuthenticatedSafe(byte[] input)
    {
        int result = 0;
        byte[]  safeContents = new byte[0];
        TElASN1ConstrainedTag  asnTag = TElASN1ConstrainedTag.createInstance();
        
        try
        {
            if (!asnTag.loadFromBuffer(input) || asnTag.getCount() != 1)
            {
                result = 7937;
                return result;
            }

            if (!asnTag.getField(0).getIsConstrained() || ((asnTag.getField(0).getTagId() & 0xFF) != 48))
            {
                result = 7942;
                return result;
            }

            TElASN1ConstrainedTag  safes = (TElASN1ConstrainedTag)asnTag.getField(0);
            // An empty safe sequence gives lastIndex -1, skips the loop and returns 0.
            int lastIndex = safes.getCount() - 1;
            for (int i = 0; i <= lastIndex; i++) {
            	
                if (!safes.getField(i).getIsConstrained() || ((safes.getField(i).getTagId() & 0xFF) != 48))
                {
                    result = 7942;
                    break;
                }

                TElPKCS7Message  safeContentsMsg = new TElPKCS7Message();
                try
                {
                    safeContents = (byte[]) ArrayHelper.resize(safeContents, new byte[0], false, true);
                    
                    // first call reports the required size, second call fills the buffer
                    TElASN1CustomTag t = safes.getField(i); 
                    byte[][] buffer = new byte[1][];
                    ArrayHelper.fillEmpty(buffer, 0);
                    buffer[0] = safeContents;
                    int[] size = {0};
                    // Each SafeContents element is re-encoded so that it can be parsed as a
                    // separate PKCS#7 message.
                    t.saveToBuffer(buffer, size);
                    byte[] sized = (byte[]) ArrayHelper.resize(buffer[0], new byte[size[0]], false, true);
                    
                    t = safes.getField(i);
                    buffer = new byte[1][];
                    ArrayHelper.fillEmpty(buffer, 0);
                    buffer[0] = sized;
                    t.saveToBuffer(buffer, size);
                    safeContents = (byte[]) ArrayHelper.resize(buffer[0], new byte[size[0]], false, true);
                    
                    int resLoad = safeContentsMsg.loadFromBuffer(safeContents);
                    if (resLoad == 0)
                    {
                    	// In check-format-only mode, the first safe that loads returns 7959 and no
                    	// bags are processed.
                    	int resProcessing = !getCheckFormatOnly() ? processSafeContents(safeContentsMsg) : 7959; 
                    	
                        // The loop stops at the first processing error or after the last safe. A
                        // result of 0 therefore means every safe was processed.
                        if (resProcessing != 0 || i == lastIndex)
                        {
                        	result = resProcessing;
                            break;
                        }
                    }
                    else
                    {
                        result = 7942;
                        break;
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{safeContentsMsg});
                }                
            }
            
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{asnTag});
            byte[][] released = new byte[1][];
            ArrayHelper.fillEmpty(released, 0);
            released[0] = safeContents;
            // The serialized safe buffer is released on every exit path, including early breaks.
            SBUtils.releaseArray(released);
        }

        return result;
    }
    
	public final int processCRLBag(TElASN1ConstrainedTag crlsForOid)
	{
	    byte[] crlContent = SBUtils.emptyArray();
	    TElCertificateRevocationList crl = null;
	    
	    // A CRL bag is a SEQUENCE of exactly two elements: the CRL type OID and an explicit [0]
	    // holding one OCTET STRING.
	    if (!crlsForOid.checkType((byte)48, true) || crlsForOid.getCount() != 2) {
	        return 7957;
	    }
	    
	    if (!((!crlsForOid.getField(0).getIsConstrained()) && 
	    		((crlsForOid.getField(0).getTagId() & 0xFF) == 6) &&
	    		(crlsForOid.getField(1).getIsConstrained()) &&
	    		((crlsForOid.getField(1).getTagId() & 0xFF) == 160))) {
	        return 7957;
	    }
	    
	    if (!SBBufferUtils.compareContent(
	    		((TElASN1SimpleTag)crlsForOid.getField(0)).getContent(), 
	    		SBPKCS12.SB_OID_CRL_TYPE_X509)) {
	        
	        // unsupported type of CRLs
	        return 7958;
	    }
	    
	    if (!(((TElASN1ConstrainedTag)crlsForOid.getField(1)).getCount() == 1 && 
	    	(!((TElASN1ConstrainedTag)crlsForOid.getField(1)).getField(0).getIsConstrained()) && 
	    	(((TElASN1ConstrainedTag)crlsForOid.getField(1)).getField(0).getTagId() & 0xFF) == 4))
	    {
	        return 7957;
	    }  	
	    
	    crlContent = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)crlsForOid.getField(1)).getField(0)).getContent();
	    crl = new TElCertificateRevocationList(null);
	    
	    try
	    {
	        // A CRL that fails to load is skipped, and the bag still returns 0.
	        if (crl.loadFromBuffer(crlContent, 0, crlContent != null ? crlContent.length : 0) == 0)
	        {
	            FCRLs.add(crl);
	        }  	    	
	    }
	    finally
	    {
	    	SBUtils.freeAndNil(new Object[]{crl});
	    }
	    return 0;
	}

	public final int processCertBag(TElASN1ConstrainedTag certBag, String friendlyName)
	{
	    int result = 0;

	    // A certificate bag has the same shape as a CRL bag: a type OID, then [0] wrapping one
	    // OCTET STRING with the DER certificate.
	    if (!(((certBag.getTagId() & 0xFF) == 48) && (certBag.getCount() == 2))) {
	        
	        result = 7950;
	        return result;
	    }
	    
	    if (!((!certBag.getField(0).getIsConstrained() && (certBag.getField(0).getTagId() & 0xFF) == 6) && 
	    		certBag.getField(1).getIsConstrained() && (certBag.getField(1).getTagId() & 0xFF) == 160)) {
	        
	        result = 7950;
	        return result;
	    }
	    
	    if (!SBBufferUtils.compareContent(
	    		((TElASN1SimpleTag)certBag.getField(0)).getContent(), 
	    		SBPKCS12.SB_OID_CERT_TYPE_X509)) {
	        
	        // unsupported type of certificate
	        result = 7951;
	        return result;
	    }
	    
	    if (!(((TElASN1ConstrainedTag)certBag.getField(1)).getCount() == 1 && 
	    	(!((TElASN1ConstrainedTag)certBag.getField(1)).getField(0).getIsConstrained()) && 
	    	(((TElASN1ConstrainedTag)certBag.getField(1)).getField(0).getTagId() & 0xFF) == 4))
	    {

	    	result = 7950;
	        return result;
	    } 

	    TElX509Certificate cert = new TElX509Certificate(null);
	    // The provider manager is set before loading so that key handling in the certificate uses
	    // the message's providers.
	    cert.setCryptoProviderManager(FCryptoProviderManager);
	    
	    byte[] buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)certBag.getField(1)).getField(0)).getContent();
	    cert.loadFromBuffer(buf);
	    cert.setFriendlyName(friendlyName);
	    FCertificates.add(cert, true);
	    SBUtils.freeAndNil(new Object[]{cert});

	    return result;
	}

}
