/*
 * Builds an XML digital signature or HMAC for a DOM document and writes it into that document.
 * Callers set the algorithm, canonicalization, references and key on the inherited processor
 * fields. generateSignature then fills the shared Signature object with algorithm URIs,
 * references, key info, XAdES properties and IDs. save inserts the Signature element, digests the
 * references, canonicalizes SignedInfo, signs it (locally, through the remote-sign event or as
 * HMAC), writes SignatureValue back and runs XAdES timestamping, in that order. The asynchronous
 * pair initiateAsyncSign and completeAsyncSign splits this: the first writes a signature with an
 * empty value and returns a signing request, and the second puts the returned value into that
 * empty Signature.
 */
package obnorix.XMLSecurity;

import java.lang.reflect.Method;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCDefaultRequestFactory;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Fills in and reads the processor fields it inherits, such as FSignature, FReferences,
 * FKeyMaterial, FKeyData, FCryptoProviderManager and FSignedInfo. Each generation begins with
 * clear, which frees the previous signature object, so one instance carries one signature at a
 * time.
 */
public class TElXMLSigner extends TElXMLSigProcessor
{
	/**
	 * Indicates whether to include signing certificate/key information into the &lt;KeyInfo&gt; element.
	 */
	protected boolean FIncludeKey = true;
	
	/**
	 * Defines a signature type: enveloped, enveloping or detached.
	 */
	protected short FSignatureType = 4;
	
	/**
	 * Copied onto the wrapping Object element that internalSaveSignature builds for signature type
	 * 2, the type that saveEnveloping sets. The constructor starts all three at the library's
	 * empty XML string.
	 */
	protected String FEnvelopingObjectID;
	protected String FEnvelopingObjectEncoding;
	protected String FEnvelopingObjectMimeType;
	
	/**
	 * Fired when the component asks the application to sign the specified hash value.
	 */
	protected TSBXMLRemoteSignEvent FOnRemoteSign = new TSBXMLRemoteSignEvent();
	
	/**
	 * createFormatter reads these two handlers. If neither is assigned, it returns null and every
	 * formatter call below receives null.
	 */
	protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
	
	/**
	 * Additional parameters controlling remote signing operation.
	 */
	protected TElRemoteSigningParams FRemoteSigningParams;
	
	/**
	 * An optional XAdES signer. When it is set, generation attaches its qualifying properties and
	 * saving runs its data-object timestamping and unsigned-object steps. Destroy only drops this
	 * reference and does not free the object.
	 */
	protected TElXAdESSigner FXAdESProcessor;
	
    public TElXMLReferenceList getReferences()
	{
		return FReferences;
	}
    
    public TElXAdESSigner getXAdESProcessor()
	{
		return FXAdESProcessor;
	}
    
    public void setXAdESProcessor(TElXAdESSigner value)
	{
		FXAdESProcessor = value;
	}
    
    /**
	 * Contains a collection of references to data objects that need to be signed.
	 */
	public final void setReferences(TElXMLReferenceList value)
	{
		// Assigning the list already held does nothing. Without this check, an owned list would be
		// freed and then kept as the current list.
		if (FReferences != value)
		{
			// Only a list the signer created itself, which is the constructor's list, is freed
			// here. After any assignment FOwnReferences is false, so a list supplied by the caller
			// is never freed by this setter.
			if (FOwnReferences)
			{
				// The helper takes a one-element array so it can write the slot back, and the
				// field is then reassigned from that slot. The same pattern recurs in every free
				// below.
				Object[] __o = new Object[1];
				__o[0] = FReferences;
				SBUtils.freeAndNil(__o);
				FReferences = (TElXMLReferenceList)__o[0];
			}
			FOwnReferences = false;
			FReferences = value;
		}
	}
	
	/**
	 * Returns a set of parameters affecting remote signing, creating it on first access.
	 */
	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		// The signing helpers read FRemoteSigningParams directly and treat null as having no
		// remote parameters. Values such as ExternalHashCalculation or DSAQBits therefore count
		// only after this getter has created the object.
		if (null == FRemoteSigningParams)
			FRemoteSigningParams = new TElRemoteSigningParams();
		return FRemoteSigningParams;
	}
	
	public short getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}
	
	public final void setCanonicalizationMethod(short value)
	{
		// Zero is rejected. Any other value is stored without a range check and is later turned
		// into a URI by SBXMLUtils during generation.
		if (value == 0)
			throw new EElXMLSecurityError(725058, "No canonicalization method used.");
		
		// Switching to any method other than 3 or 4 discards a prefix list set earlier. This keeps
		// the field consistent with the check in setInclusiveNamespacesPrefixList.
		FCanonicalizationMethod = value;
		
		// the prefix list only applies to canonicalization methods 3 and 4
		if ((value != 3) && (value != 4))
			FInclNSPrefixList = "";
	}
	
	/**
	 * Returns signature compliance.
	 */
	public short getSignatureCompliance()
	{
		return FSignatureCompliance;
	}
	
	/**
	 * Sets signature compliance.
	 */
	public void setSignatureCompliance(short value)
	{
		FSignatureCompliance = value;
	}
	
	public String getKeyName()
	{
		return FKeyName;
	}
	
	public void setKeyName(String value)
	{
		FKeyName = value;
	}
	
	public short getMACMethod()
	{
		return FMACMethod;
	}
	
	public void setMACMethod(short value)
	{
		FMACMethod = value;
	}
	
	public short getSignatureMethod()
	{
		return FSignatureMethod;
	}
	
	public void setSignatureMethod(short value)
	{
		FSignatureMethod = value;
	}
	
	public short getSignatureMethodType()
	{
		return FSignatureMethodType;
	}
	
	public void setSignatureMethodType(short value)
	{
		FSignatureMethodType = value;
	}
	
	public boolean getIncludeKey()
	{
		return FIncludeKey;
	}
	
	public void setIncludeKey(boolean value)
	{
		FIncludeKey = value;
	}
	
	public short getSignatureType()
	{
		return FSignatureType;
	}
	
	public void setSignatureType(short value)
	{
		FSignatureType = value;
	}
	
	public String getEnvelopingObjectID()
	{
		return FEnvelopingObjectID;
	}
	
	public void setEnvelopingObjectID(String value)
	{
		FEnvelopingObjectID = value;
	}
	
	public String getEnvelopingObjectEncoding()
	{
		return FEnvelopingObjectEncoding;
	}
	
	public void setEnvelopingObjectEncoding(String value)
	{
		FEnvelopingObjectEncoding = value;
	}
	
	public String getEnvelopingObjectMimeType()
	{
		return FEnvelopingObjectMimeType;
	}
	
	public void setEnvelopingObjectMimeType(String value)
	{
		FEnvelopingObjectMimeType = value;
	}
	
	public String getInclusiveNamespacesPrefixList()
	{
		return FInclNSPrefixList;
	}
	
	public final void setInclusiveNamespacesPrefixList(String value)
	{
		// The check reads the current canonicalization method. The method must therefore be set to
		// 3 or 4 before the prefix list is assigned, and setting them in the reverse order throws.
		if ((getCanonicalizationMethod() != 3) && (getCanonicalizationMethod() != 4))
			throw new EElXMLError(724996, "Canonicalization method doesn't support InclusiveNamespaces PrefixList.");
		
		FInclNSPrefixList = value;
	}
	
	/**
	 * Fires when the component needs to know how to format a particular element or its attributes.
	 */
	public TSBXMLFormatElementEvent getOnFormatElement()
	{
		// The getter returns a deep copy of the stored handler, so changing the returned object
		// does not change what the signer fires; only the setter does.
		@SuppressWarnings("UnnecessaryLocalVariable")
		TSBXMLFormatElementEvent result = new TSBXMLFormatElementEvent();
		FOnFormatElement.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Fires when the component needs to know how to format the element's value.
	 */
	public TSBXMLFormatTextEvent getOnFormatText()
	{
		@SuppressWarnings("UnnecessaryLocalVariable")
		TSBXMLFormatTextEvent result = new TSBXMLFormatTextEvent();
		FOnFormatText.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Fired when the component asks the application to sign the specified hash value.
	 */
	public TSBXMLRemoteSignEvent getOnRemoteSign()
	{
		// Same copy semantics as the other handler getters. signRSA, signDSA, signECDSA and
		// signGOST test the stored handler's method directly, not a copy.
		@SuppressWarnings("UnnecessaryLocalVariable")
		TSBXMLRemoteSignEvent result = new TSBXMLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Fired when the component asks the application to sign the specified hash value.
	 */
	public void setOnRemoteSign(TSBXMLRemoteSignEvent value)
	{
		// The setter copies the argument into the signer's own event object and keeps no reference
		// to the argument. A null argument throws NullPointerException at this call.
		value.fpcDeepCopy(FOnRemoteSign);
	}
	
	/**
	 * Fires when the component needs to know how to format a particular element or its attributes.
	 */
	public void setOnFormatElement(TSBXMLFormatElementEvent value)
	{
		value.fpcDeepCopy(FOnFormatElement);
	}
	
	/**
	 * Fires when the component needs to know how to format the element's value.
	 */
	public void setOnFormatText(TSBXMLFormatTextEvent value)
	{
		value.fpcDeepCopy(FOnFormatText);
	}
    
    /**
     * The constructor creates and owns an empty reference list. Remote parameters stay null until
     * first requested, and no XAdES signer is attached.
     */
    public TElXMLSigner(EventSender owner)
    {
    	super(owner);
    	
    	FReferences = new TElXMLReferenceList();
    	FOwnReferences = true;
    	FRemoteSigningParams = null;
    	
    	FEnvelopingObjectID = SBXMLDefs.EmptyXMLString;
    	FEnvelopingObjectEncoding = SBXMLDefs.EmptyXMLString;
    	FEnvelopingObjectMimeType = SBXMLDefs.EmptyXMLString;
    	
    	FXAdESProcessor = null;
    }
    
    public TElXMLSigner()
    {
    	this(null);
    }
    
    @Override
    public void Destroy()
    {
    	// The current signature object is freed first, then the three enveloping strings are
    	// released and the remote parameters freed, before the base class is destroyed.
    	clear();
    	
    	String[] __str = new String[1];
    	ArrayHelper.initStrings(__str, 0);
    	__str[0] = FEnvelopingObjectID;
    	SBUtils.releaseString(__str);
    	FEnvelopingObjectID = __str[0];

    	ArrayHelper.initStrings(__str, 0);
    	__str[0] = FEnvelopingObjectEncoding;
    	SBUtils.releaseString(__str);
    	FEnvelopingObjectEncoding = __str[0];

    	ArrayHelper.initStrings(__str, 0);
    	__str[0] = FEnvelopingObjectMimeType;
    	SBUtils.releaseString(__str);
    	FEnvelopingObjectMimeType = __str[0];

    	Object[] __o;
    	__o = new Object[1];
    	__o[0] = FRemoteSigningParams;
    	SBUtils.freeAndNil(__o);
    	FRemoteSigningParams = (TElRemoteSigningParams)__o[0];

    	FXAdESProcessor = null;
    	
    	super.Destroy();
    }
    
    /**
     * These wrap the library's one-element-array release helpers so the finally blocks below can
     * pass a local in one call. The caller's variable is not reassigned.
     */
    private static void releaseBytes(byte[] value)
    {
    	byte[][] __a = new byte[1][];
    	ArrayHelper.initByteArrays(__a, 0);
    	__a[0] = value;
    	SBUtils.releaseArray(__a);
    }
    
    private static void releaseText(String value)
    {
    	String[] __str = new String[1];
    	ArrayHelper.initStrings(__str, 0);
    	__str[0] = value;
    	SBUtils.releaseString(__str);
    }
    
    /**
     * Returns the raw RSA signature of tbsSig. The method code picks the digest method, the hash
     * algorithm and PKCS#1 or PSS. tbsSig is digested unless the remote handler wants unhashed
     * input, then signed by the handler or by a local RSA object. Codes outside the switch throw
     * before anything is hashed.
     */
    public final byte[] signRSA(byte[] tbsSig, TElRSAKeyMaterial keyMaterial, short signatureMethod)
    {
    	TElRSAPublicKeyCrypto RSA;
    	short digestMethod;
    	int hashAlgorithm;
    	byte[] result = new byte[0];
    	byte[] tmp;
    	int cryptoType;
    	
    	// These are defaults derived from the signature method code, and code 19 may replace both
    	// from the key.
    	digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod);
    	hashAlgorithm = SBXMLSec.digestMethodToHashAlgorithm(digestMethod);
    	
    	// Codes 1 to 6, 10 and 11 use crypto type 0, which becomes PKCS#1 below. Codes 19 to 27
    	// use type 11, which becomes PSS. Any other code, for example 7, throws here.
    	switch (signatureMethod)
    	{
    	case 1 :
    	case 2 :
    	case 3 :
    	case 4 :
    	case 5 :
    	case 6 :
    	case 10 :
    	case 11 :
    		cryptoType = 0;
    		break;
            
    	// For code 19 the hash comes from the key material's own hash algorithm when a key is
    	// present. With a null key, as in remote signing, the defaults derived from the method
    	// stay.
    	case 19 :
    		// extract hash algorithm and digest method from key parameters
    		if (keyMaterial != null)
    		{
    			hashAlgorithm = keyMaterial.getHashAlgorithm();
    			digestMethod = SBXMLSec.hashAlgorithmToDigestMethod(hashAlgorithm);
    		}
    		
    		cryptoType = 11;
    		break;

    	case 20 :
    	case 21 :
    	case 22 :
    	case 23 :
    	case 24 :
    	case 25 :
    	case 26 :
    	case 27 :
    		cryptoType = 11;
    		break;
    		 
    	default:
    		throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    	}
    	
    	// apply digest method to incoming hash if appropriate
    	if ((null != FOnRemoteSign.method.method) && (FRemoteSigningParams != null) && FRemoteSigningParams.getExternalHashCalculation())
    		tmp = tbsSig;
    	else
    		tmp = SBXMLSec.calculateDigest(tbsSig, digestMethod, FCryptoProviderManager, null);
    	
    	// tmp holds the unhashed input only when a remote handler is set and the remote parameters
    	// ask for external hash calculation. In every other case, including remote signing without
    	// that flag, tmp is the digest.
    	try
    	{
    		// When a remote handler is set it takes precedence over any local key. Its returned
    		// bytes become the signature as they are, with no encoding applied here.
    		if (null != FOnRemoteSign.method.method)
    			// invoke event handler
    			result = FOnRemoteSign.invoke(this, tmp);
    		else
    		{
    			RSA = new TElRSAPublicKeyCrypto(cryptoType, FCryptoProviderManager, null);
    			try
    			{
    				RSA.setKeyMaterial(keyMaterial);
    				RSA.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    				RSA.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    				// The input is marked as a hash because tmp was already digested above, so the
    				// crypto object must not hash it again.
    				RSA.setInputIsHash(true);
    				RSA.setHashAlgorithm(hashAlgorithm);
    				RSA.setUseAlgorithmPrefix(true);
    				
    				if (cryptoType != 11)
    					RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
    				else
    				{
    					RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
    					// set PSS params
    					RSA.setSaltSize(keyMaterial.getSaltSize());
    					RSA.setMGFAlgorithm(keyMaterial.getMGFAlgorithm());
    					RSA.setTrailerField(keyMaterial.getTrailerField());
    				}
    				
    				// the first call only reports the required buffer size
    				int tmpLen = RSA.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), result, 0, 0);
    				// The first signDetached call, with a zero-length output, returns the length
    				// it needs. The buffer is sized to that length, and the second call returns
    				// the length actually written, to which the result is trimmed.
    				result = (byte[])ArrayHelper.resizeArray(result, new byte[tmpLen], false, true);

    				int res = RSA.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), result, 0, tmpLen);
    				result = (byte[])ArrayHelper.resizeArray(result, new byte[res], false, true);
    			} finally {
    				Object[] __o = new Object[1];
    				__o[0] = RSA;
    				SBUtils.freeAndNil(__o);
    				// The crypto object is freed in the finally, so it is released even when key
    				// setup or signing throws.
    				RSA = (TElRSAPublicKeyCrypto)__o[0];
    			}
    		}
    	}
    	finally
    	{
	        // release tmp variables
	        releaseBytes(tmp);
		}
    	
    	return result;
    }
    
    /**
     * Returns the raw GOST signature of tbsSig. Hashing always uses digest method 8 together with
     * the configured signature method parameters, not a digest derived from signatureMethod. The
     * remote-handler rules are the same as in signRSA.
     */
    public final byte[] signGOST(byte[] tbsSig, TElPublicKeyMaterial keyMaterial, short signatureMethod, TElXMLAlgorithmParameters signatureMethodParameters)
    {
    	byte[] result = new byte[0];
    	byte[] tmp;
    	
    	if ((null != FOnRemoteSign.method.method) && (FRemoteSigningParams != null) && FRemoteSigningParams.getExternalHashCalculation())
    		tmp = tbsSig;
    	else
    		tmp = SBXMLSec.calculateDigest(tbsSig, (short)8, signatureMethodParameters, FCryptoProviderManager, null);
    	
    	try
    	{
    		if (null != FOnRemoteSign.method.method)
    			// invoke event handler
    			result = FOnRemoteSign.invoke(this, tmp);
    		else
    		{
    			TElPublicKeyCrypto keyMat;
    			// Only code 8 selects the 34.10-94 object, and every other code gets the 2001
    			// object. calculateSignatureValue calls this only with code 8 or 9.
    			if (signatureMethod != 8)
    			    keyMat = new TElGOST2001PublicKeyCrypto(FCryptoProviderManager, null);
    			else
    			    keyMat = new TElGOST94PublicKeyCrypto(FCryptoProviderManager, null);
    			try
    			{
    			    keyMat.setKeyMaterial(keyMaterial);
    			    keyMat.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    			    keyMat.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    			    keyMat.setInputIsHash(true);
    			    // The hash algorithm is a fixed constant here, whatever the signature method.
    			    keyMat.setHashAlgorithm(28940); 

    				// the first call only reports the required buffer size
    				int tmpLen = keyMat.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), result, 0, 0);
    				// The same size-probe pattern as in signRSA: the first call reports the length
    				// and the second fills the buffer, which is then trimmed.
    				result = (byte[])ArrayHelper.resizeArray(result, new byte[tmpLen], false, true);

    				int res = keyMat.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), result, 0, tmpLen);
    				result = (byte[])ArrayHelper.resizeArray(result, new byte[res], false, true);
    			} finally {
    				Object[] __o = new Object[1];
    	    		__o[0] = keyMat;
    	    		SBUtils.freeAndNil(__o);
    	    		keyMat = (TElPublicKeyCrypto)__o[0];
    			}
    		}
    	} finally {
    		// release tmp variables
    		releaseBytes(tmp);
    	}
    	
    	return result;
    }
    
    /**
     * Signs with DSA and returns the XML-DSig form of the signature: r followed by s, each
     * right-aligned in a field of ceil(Q bits / 8) bytes. Decoding and reformatting apply to the
     * remote handler's output as well as to local output.
     */
    public final byte[] signDSA(byte[] tbsSig, TElDSAKeyMaterial keyMaterial, short signatureMethod)
    {
    	TElDSAPublicKeyCrypto DSA;
    	short digestMethod;
    	int hashAlgorithm;
    	int r_Len, s_Len;
    	int p, pLen;
    	
    	byte[] output = new byte[0];
    	byte[] r_Buf = new byte[0];
    	byte[] s_Buf = new byte[0];
    	byte[] tmp;
    	
    	// Each accepted code fixes both the digest method used for hashing and the hash algorithm
    	// given to the DSA object. Any other code throws before hashing.
    	switch (signatureMethod) {
    	case 0 :
    		digestMethod = 1;
    		hashAlgorithm = 28929;
    		break;

    	case 12 :
    		digestMethod = 3;
    		hashAlgorithm = 28932;
    		break;

    	default:
    		throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    	}

    	if ((null != FOnRemoteSign.method.method) && (FRemoteSigningParams != null) && FRemoteSigningParams.getExternalHashCalculation())
    		tmp = tbsSig;
    	else
    		tmp = SBXMLSec.calculateDigest(tbsSig, digestMethod, FCryptoProviderManager, null);

    	try
    	{
    		if (null != FOnRemoteSign.method.method)
    			// invoke event handler
    			output = FOnRemoteSign.invoke(this, tmp);
    		else
    		{
    			DSA = new TElDSAPublicKeyCrypto(4, FCryptoProviderManager, null);
                try
    			{
                	// prepare DSA object
    			    DSA.setKeyMaterial(keyMaterial);
    			    DSA.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    			    DSA.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    			    DSA.setInputIsHash(true);
    			    DSA.setHashAlgorithm(hashAlgorithm);

                	// sign hash; the first call only reports the required buffer size
    				int tmpLen = DSA.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), output, 0, 0);
    				// Size probe as in signRSA: the output is sized from the first call and
    				// trimmed to the second call's result.
    				output = (byte[])ArrayHelper.resizeArray(output, new byte[tmpLen], false, true);
    	    		
    				int res1 = DSA.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), output, 0, tmpLen);
    				output = (byte[])ArrayHelper.resizeArray(output, new byte[res1], false, true);
    			} finally {
    				Object[] __o = new Object[1];
    	    		__o[0] = DSA;
    	    		SBUtils.freeAndNil(__o);
    	    		DSA = (TElDSAPublicKeyCrypto)__o[0];
    			}
    		}

    		// decode signature: the first call reports the sizes of r and s
    		byte[][] rHolder = new byte[1][];
    		ArrayHelper.initByteArrays(rHolder, 0);
    		rHolder[0] = r_Buf;
    		int[] rLenHolder = { 0 };
    		byte[][] sHolder = new byte[1][];
    		ArrayHelper.initByteArrays(sHolder, 0);
    		sHolder[0] = s_Buf;
    		int[] sLenHolder = { 0 };
    		// This first decode, with empty buffers and zero lengths, only learns the sizes of r
    		// and s. The buffers are then grown to those sizes, and the second call below fills
    		// them.
    		SBUtils.decodeDSASignature(output, rHolder, rLenHolder, sHolder, sLenHolder);
    		r_Buf = rHolder[0];
    		r_Len = rLenHolder[0];
    		s_Buf = sHolder[0];
    		s_Len = sLenHolder[0];
    		r_Buf = (byte[])ArrayHelper.resizeArray(r_Buf, new byte[r_Len], false, true);
    		s_Buf = (byte[])ArrayHelper.resizeArray(s_Buf, new byte[s_Len], false, true);

    		rHolder = new byte[1][];
    		ArrayHelper.initByteArrays(rHolder, 0);
    		rHolder[0] = r_Buf;
    		rLenHolder = new int[] { r_Len };
    		sHolder = new byte[1][];
    		ArrayHelper.initByteArrays(sHolder, 0);
    		sHolder[0] = s_Buf;
    		sLenHolder = new int[] { s_Len };
    		boolean decoded = SBUtils.decodeDSASignature(output, rHolder, rLenHolder, sHolder, sLenHolder);
    		r_Buf = rHolder[0];
    		r_Len = rLenHolder[0];
    		s_Buf = sHolder[0];
    		s_Len = sLenHolder[0];

    		// Only the second decode's result decides whether the r and s form is built. If
    		// decoding fails, output stays as the signer or handler produced it and is returned
    		// unchanged.
    		if (decoded) {
    			r_Buf = (byte[])ArrayHelper.resizeArray(r_Buf, new byte[r_Len], false, true);
    			s_Buf = (byte[])ArrayHelper.resizeArray(s_Buf, new byte[s_Len], false, true);

    			// convert r and s to CryptoBinary form
    			r_Buf = SBXMLSec.toCryptoBinary(r_Buf, false);
    			// The Q size comes from the key if it states one, then from
    			// RemoteSigningParams.DSAQBits, and otherwise the method throws. This lets a
    			// remote signer with no key material still get the fixed-width layout.
    			s_Buf = SBXMLSec.toCryptoBinary(s_Buf, false);

    			// determine size adjustment
    			if ((keyMaterial != null) && (keyMaterial.getQBits() > 0))
    				pLen = keyMaterial.getQBits();
    			else if ((FRemoteSigningParams != null) && (FRemoteSigningParams.getDSAQBits() > 0))
    				pLen = FRemoteSigningParams.getDSAQBits();
    			else
    				throw new EElXMLSecurityError(724993, "Unknown Q prime size for DSA signature method. Use RemoteSigningParams.DSAQBits property.");

    			// obtain and properly format DSA signature as r || s, each padded to the Q size
    			pLen = (pLen + 7) >>> 3;

    			// pLen now holds bytes per half, with bits rounded up: 160 Q bits give 20 and 256
    			// give 32. The first 2*pLen bytes are zeroed so the left padding of both halves is
    			// zero.
    			ArrayHelper.fillChar(output, pLen << 1, (byte)0);

    			// p is the leading padding before r. With pLen 20 and a 19-byte r, p is 1 and r
    			// fills offsets 1 to 19. An r longer than pLen makes p negative and throws.
    			p = pLen - ((r_Buf != null)?(r_Buf.length):(0));
    			if (p < 0)
    				throw new EElXMLSecurityError(724993, "Internal error: TElXMLSigner.SignDSA.1");

    			SBUtils.sbMove(r_Buf, 0, output, p, (r_Buf != null)?(r_Buf.length):(0));
    			if (((s_Buf != null)?(s_Buf.length):(0)) > pLen)
    				throw new EElXMLSecurityError(724993, "Internal error: TElXMLSigner.SignDSA.2");

    			// Because p plus r's length always equals pLen, sPos is 2*pLen minus s's length.
    			// For example, pLen 20 and an 18-byte s give sPos 22, so s fills offsets 22 to 39.
    			int sPos = p + ((r_Buf != null)?(r_Buf.length):(0)) + pLen - ((s_Buf != null)?(s_Buf.length):(0));
    			SBUtils.sbMove(s_Buf, 0, output, sPos, (s_Buf != null)?(s_Buf.length):(0));

    			// sPos plus s's length is always 2*pLen, for example 40 bytes when pLen is 20, so
    			// the output is trimmed or grown to exactly r followed by s.
    			output = (byte[])ArrayHelper.resizeArray(output, new byte[sPos + ((s_Buf != null)?(s_Buf.length):(0))], false, true);
    		}
    	} finally {
    		// release tmp arrays
    		releaseBytes(tmp);
    		// The digest and both halves are released in the finally, so they are released even on
    		// an error path.
    		releaseBytes(r_Buf);
    		releaseBytes(s_Buf);
    	}
    	
    	return output;
    }
    
    /**
     * Signs with ECDSA and returns r followed by s, each right-aligned to the curve's field size
     * in bytes. As with DSA, output from the remote handler is reformatted in the same way. The
     * digest method is derived from the method code, with no code switch of its own.
     */
    public final byte[] signECDSA(byte[] tbsSig, TElECKeyMaterial keyMaterial, short signatureMethod)
    {
    	TElECDSAPublicKeyCrypto ECDSA;
    	short digestMethod;
    	int ep_Size;
    	int r_Len, s_Len;
    	int p;
    	
    	byte[] output;
    	byte[] r_Buf;
    	byte[] s_Buf;
    	byte[] tmp;
    	
    	digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod);
    	output = new byte[0];
    	r_Buf = new byte[0];
    	s_Buf = new byte[0];

    	if ((null != FOnRemoteSign.method.method) && (FRemoteSigningParams != null) && FRemoteSigningParams.getExternalHashCalculation())
    		tmp = tbsSig;
    	else
    		tmp = SBXMLSec.calculateDigest(tbsSig, digestMethod, FCryptoProviderManager, null);

    	// The crypto object is created before the handler branch because its decodeSignature is
    	// also needed to split the handler's output. It is freed in the finally.
    	ECDSA = new TElECDSAPublicKeyCrypto(21, FCryptoProviderManager, null);
    	try
    	{
    		if (null != FOnRemoteSign.method.method)
    			// invoke event handler
    			output = FOnRemoteSign.invoke(this, tmp);
    		else
    		{
    			// prepare ECDSA object
    			ECDSA.setKeyMaterial(keyMaterial);
    			ECDSA.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    			ECDSA.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
    			ECDSA.setInputIsHash(true);
    			ECDSA.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(digestMethod));

    			// the first call only reports the required buffer size
    			int tmpLen = ECDSA.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), output, 0, 0);
    			output = (byte[])ArrayHelper.resizeArray(output, new byte[tmpLen], false, true);

    			int res1 = ECDSA.signDetached(tmp, 0, (tmp != null)?(tmp.length):(0), output, 0, tmpLen);
    			output = (byte[])ArrayHelper.resizeArray(output, new byte[res1], false, true);
    		}

    		// decode signature: the first call reports the sizes of r and s
    		byte[][] rHolder = new byte[1][];
    		ArrayHelper.initByteArrays(rHolder, 0);
    		rHolder[0] = r_Buf;
    		int[] rLenHolder = { 0 };
    		byte[][] sHolder = new byte[1][];
    		ArrayHelper.initByteArrays(sHolder, 0);
    		sHolder[0] = s_Buf;
    		int[] sLenHolder = { 0 };
    		// The first decode only reports the sizes of r and s. The buffers are grown to those
    		// sizes, and the second decode fills them.
    		ECDSA.decodeSignature(output, 0, (output != null)?(output.length):(0), rHolder, 0, rLenHolder, sHolder, 0, sLenHolder);
    		r_Buf = rHolder[0];
    		r_Len = rLenHolder[0];
    		s_Buf = sHolder[0];
    		s_Len = sLenHolder[0];
    		r_Buf = (byte[])ArrayHelper.resizeArray(r_Buf, new byte[r_Len], false, true);
    		s_Buf = (byte[])ArrayHelper.resizeArray(s_Buf, new byte[s_Len], false, true);

    		rHolder = new byte[1][];
    		ArrayHelper.initByteArrays(rHolder, 0);
    		rHolder[0] = r_Buf;
    		rLenHolder = new int[] { r_Len };
    		sHolder = new byte[1][];
    		ArrayHelper.initByteArrays(sHolder, 0);
    		sHolder[0] = s_Buf;
    		sLenHolder = new int[] { s_Len };
    		ECDSA.decodeSignature(output, 0, (output != null)?(output.length):(0), rHolder, 0, rLenHolder, sHolder, 0, sLenHolder);
    		r_Buf = rHolder[0];
    		r_Len = rLenHolder[0];
    		s_Buf = sHolder[0];
    		s_Len = sLenHolder[0];

    		// extracting signature
    		if ((r_Len > 0) && (s_Len > 0)) {
    			// If either length came back zero, the output is returned exactly as it was
    			// produced.
    			r_Buf = (byte[])ArrayHelper.resizeArray(r_Buf, new byte[r_Len], false, true);
    			s_Buf = (byte[])ArrayHelper.resizeArray(s_Buf, new byte[s_Len], false, true);

    			// convert r and s to CryptoBinary form
    			r_Buf = SBXMLSec.toCryptoBinary(r_Buf, false);
    			s_Buf = SBXMLSec.toCryptoBinary(s_Buf, false);

    			// calculating elliptic curve field length
    			if ((keyMaterial != null) && (keyMaterial.getFieldBits() > 0))
    				ep_Size = keyMaterial.getFieldBits();
    			else if ((FRemoteSigningParams != null) && (FRemoteSigningParams.getECDSAFieldBits() > 0))
    				ep_Size = FRemoteSigningParams.getECDSAFieldBits();
    			else
    				throw new EElXMLSecurityError(724993, "Unknown elliptic curve field size for ECDSA signature method. Use RemoteSigningParams.ECDSAFieldBits property.");

    			// obtain and properly format ECDSA signature as r || s, each padded to the field size
    			ep_Size = (ep_Size + 7) >>> 3;

    			// ep_Size is the field size in bytes with bits rounded up: 256 bits give 32 and
    			// 521 bits give (521+7)>>>3 = 66, so the final output is 64 or 132 bytes.
    			ArrayHelper.fillChar(output, ep_Size << 1, (byte)0);

    			p = ep_Size - ((r_Buf != null)?(r_Buf.length):(0));
    			SBUtils.sbMove(r_Buf, 0, output, p, (r_Buf != null)?(r_Buf.length):(0));
    			// As in signDSA, p plus r's length equals ep_Size, so s ends exactly at 2*ep_Size.
    			// For example, ep_Size 32 and a 31-byte s give sPos 33.
    			int sPos = p + ((r_Buf != null)?(r_Buf.length):(0)) + ep_Size - ((s_Buf != null)?(s_Buf.length):(0));
    			SBUtils.sbMove(s_Buf, 0, output, sPos, (s_Buf != null)?(s_Buf.length):(0));

    			output = (byte[])ArrayHelper.resizeArray(output, new byte[sPos + ((s_Buf != null)?(s_Buf.length):(0))], false, true);
    		}
    	} finally {
    		Object[] __o = new Object[1];
    		__o[0] = ECDSA;
    		SBUtils.freeAndNil(__o);
    		ECDSA = (TElECDSAPublicKeyCrypto)__o[0];

    		// release tmp arrays
    		releaseBytes(tmp);
    		releaseBytes(r_Buf);
    		releaseBytes(s_Buf);
    	}
    	
    	return output;
    }
    
    /**
     * Checks before local signing that the key material fits the chosen method, and for RSA that
     * the method fits the signer certificate. It throws on the first mismatch and returns nothing.
     * internalGenerateSignature calls it only for synchronous signing with no remote handler.
     */
    public final void canSign()
    {
    	// Any signature method type other than 1 is checked as a public-key signature, and type 1
    	// is checked as HMAC.
    	if (FSignatureMethodType != 1) {
    		switch (FSignatureMethod) {
    		case 0 :
    		case 12 :
    			if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
    				throw new EElXMLSecurityError(725772, "DSA key data expected.");
    			break;

    		case 8 :
    			if (!(FKeyMaterial instanceof TElGOST94KeyMaterial))
    				throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
    			break;

    		case 9 :
    			if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial))
    				throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
    			break;

    		case 7 :
    		case 13 :
    		case 14 :
    		case 15 :
    		case 16 :
    		case 17 :
    		case 18 :
    			if (!(FKeyMaterial instanceof TElECKeyMaterial))
    				throw new EElXMLSecurityError(725774, "ECDSA key data expected");
    			break;

    		// Every code not listed above lands here and first needs RSA key material. The inner
    		// switch then rejects codes that are not RSA, so code 30 with an RSA key still throws
    		// 725779.
    		default:
    			if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
    				throw new EElXMLSecurityError(725773, "RSA key data expected.");

    			// With no signer certificate, or one whose public key algorithm is not 11, every
    			// PKCS#1 and PSS code is accepted. A certificate reporting 11 limits the choice to
    			// codes 19 to 27, which signRSA signs with PSS.
    			if ((FSignerCertificate == null) || (FSignerCertificate.getPublicKeyAlgorithm() != 11)) {
    				switch (FSignatureMethod) {
    				case 1 :
    				case 2 :
    				case 3 :
    				case 4 :
    				case 5 :
    				case 6 :
    				case 10 :
    				case 11 :
    				case 19 :
    				case 20 :
    				case 21 :
    				case 22 :
    				case 23 :
    				case 24 :
    				case 25 :
    				case 26 :
    				case 27 :
    					// ok
    					break;

    				default:
    					throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    				}
    			}
    			else {
    				// public key algorithm 11 only allows methods 19..27
    				switch (FSignatureMethod) {
    				case 19 :
    				case 20 :
    				case 21 :
    				case 22 :
    				case 23 :
    				case 24 :
    				case 25 :
    				case 26 :
    				case 27 :
    					// ok
    					break;

    				default:
    					throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    				}
    			}
    			break;
    		}
    	}
    	else {
    		// The HMAC key must be HMAC key-info data. Only MAC codes 0 to 6 pass, which matches
    		// the URI table and the output-length lookup in internalGenerateSignature.
    		if (!(getKeyData() instanceof TElXMLKeyInfoHMACData))
    			throw new EElXMLSecurityError(725771, "HMAC key data expected.");

    		switch (FMACMethod) {
    		case 0 :
    		case 1 :
    		case 2 :
    		case 3 :
    		case 4 :
    		case 5 :
    		case 6 :
    			// ok
    			break;

    		default:
    			// the selected method is not supported
    			throw new EElXMLSecurityError(725778, "HMAC method not supported.");
    		}
    	}
    }
    
    /**
     * Signs the canonical SignedInfo bytes with the helper that fits the method code and stores
     * the result in SignatureValue. A remote handler allows the key material to be null, but a
     * non-null key of the wrong family still throws.
     */
    public final void calculateSignatureValue(byte[] tbsSig)
    {
    	if (FSignatureMethodType != 1) {
    		short signatureMethod = FSignatureMethod;
    		Method remoteSignHandler = FOnRemoteSign.method.javaMethod;

    		// with a remote signer the key material may be absent
    		if ((signatureMethod == 0) || (signatureMethod == 12)) {
    			// Without a handler, instanceof is false for null, so a missing key throws. With a
    			// handler, null passes and reaches signDSA as a null key.
    			if ((remoteSignHandler == null) ? (FKeyMaterial instanceof TElDSAKeyMaterial) : ((FKeyMaterial == null) || (FKeyMaterial instanceof TElDSAKeyMaterial))) {
    				getSignature().getSignatureValue().setValue(signDSA(tbsSig, (TElDSAKeyMaterial)FKeyMaterial, FSignatureMethod));
    				return;
    			}
    			throw new EElXMLSecurityError(725772, "DSA key data expected.");
    		}

    		// For GOST, both the handler and no-handler branches reject a key of the wrong family.
    		// Only the handler branch lets a null key through to signGOST.
    		if ((signatureMethod == 8) || (signatureMethod == 9)) {
    			if (remoteSignHandler != null) {
    				if ((signatureMethod == 8) && (FKeyMaterial != null) && !(FKeyMaterial instanceof TElGOST94KeyMaterial))
    					throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
    				if ((signatureMethod == 9) && (FKeyMaterial != null) && !(FKeyMaterial instanceof TElGOST2001KeyMaterial))
    					throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
    			}
    			else {
    				if ((signatureMethod == 8) && !(FKeyMaterial instanceof TElGOST94KeyMaterial))
    					throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
    				if ((signatureMethod == 9) && !(FKeyMaterial instanceof TElGOST2001KeyMaterial))
    					throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
    			}
    			getSignature().getSignatureValue().setValue(signGOST(tbsSig, FKeyMaterial, FSignatureMethod, FSignatureMethodParameters));
    			return;
    		}

    		// Codes 7 and 13 to 18 are the ECDSA codes, matching the ECDSA URIs in
    		// internalGenerateSignature.
    		if ((signatureMethod == 7) || ((signatureMethod >= 13) && (signatureMethod <= 18))) {
    			if ((remoteSignHandler == null) ? (FKeyMaterial instanceof TElECKeyMaterial) : ((FKeyMaterial == null) || (FKeyMaterial instanceof TElECKeyMaterial))) {
    				getSignature().getSignatureValue().setValue(signECDSA(tbsSig, (TElECKeyMaterial)FKeyMaterial, FSignatureMethod));
    				return;
    			}
    			throw new EElXMLSecurityError(725774, "ECDSA key data expected");
    		}

    		// All remaining codes go to signRSA, which itself throws for codes it does not know,
    		// for example 30.
    		if ((remoteSignHandler == null) ? (FKeyMaterial instanceof TElRSAKeyMaterial) : ((FKeyMaterial == null) || (FKeyMaterial instanceof TElRSAKeyMaterial))) {
    			getSignature().getSignatureValue().setValue(signRSA(tbsSig, (TElRSAKeyMaterial)FKeyMaterial, FSignatureMethod));
    			return;
    		}
    		throw new EElXMLSecurityError(725773, "RSA key data expected.");
    	}
    	else {
    		if (!(getKeyData() instanceof TElXMLKeyInfoHMACData))
    			throw new EElXMLSecurityError(725771, "HMAC key data expected.");
    		// The HMAC key comes from the key-info data, and the MAC code selects the algorithm.
    		getSignature().getSignatureValue().setValue(calculateHMAC(tbsSig, ((TElXMLKeyInfoHMACData)getKeyData()).getKey(), FMACMethod));
    	}
    }
    
    /**
     * sign and generateSignature behave the same. Both only build the Signature object, and save
     * computes the digests and the value.
     */
    public final void sign()
    {
    	internalGenerateSignature(false);
    }
    
    public final void generateSignature()
    {
    	internalGenerateSignature(false);
    }
    
    /**
     * Builds the Signature object for the two-phase flow. Key data is not required, and the method
     * must pass the async check below.
     */
    public final void generateSignatureAsync()
    {
    	internalGenerateSignature(true);
    }
    
    /**
     * Rebuilds the signature object from the signer's current settings. This covers the method
     * URI, references, XAdES properties, key info and missing IDs. No document is touched and no
     * digest or value is computed here.
     */
    public final void internalGenerateSignature(boolean async)
	{
		SBUtils.checkLicenseKey();
		// When a license key is set, it must enable package bit 0x4, or generation stops here.
		if ((SBUtils.swSLicenseKeySet()) && !SBUtils.swSPackageIncluded(0x00000004))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
			SBXMLSec.tickCounter();

		// Any earlier signature object is freed and FSignedInfo is emptied, so each generation
		// starts from a fresh Signature.
		clear();
			
		if (async) {
			// Async mode needs method type 0 and refuses the GOST (8, 9) and DSA (0, 12) codes.
			// ECDSA passes this check, but initiateAsyncSign then admits only RSA and PSS.
			if ((FSignatureMethodType != 0) || (FSignatureMethod == 8) || (FSignatureMethod == 9)
					|| (FSignatureMethod == 0) || (FSignatureMethod == 12))
				throw new EElXMLSecurityError(725783, "Async mode is not supported for this signature method type.");
		}

		// Key data is required only for synchronous signing without a remote handler.
		if ((!async) && (null == FOnRemoteSign.method.method) && (null == FKeyData))
			throw new EElXMLSecurityError(725770, "No key data available.");

		// fix namespaces prefixes settings
		getSignature().getSignedInfo().setCanonicalizationMethod(SBXMLUtils.canonicalizationMethodToURI(FCanonicalizationMethod));
		getSignature().getSignedInfo().setInclusiveNamespacesPrefixList(FInclNSPrefixList);
		
		getSignature().setSignatureCompliance(FSignatureCompliance);
		
		String methodURI = "";
		if (FSignatureCompliance != 0) {
			// Any compliance setting other than 0 clears the signature element prefix.
			getSignature().setSignaturePrefix("");
		}

		try
		{
			// initialize signature
			if (FSignatureMethodType != 1)
			{
				// Maps the method code to its algorithm URI. GOST codes 8 and 9 take the library's
				// default version of their identifiers, and any unknown code throws before
				// references are attached.
				switch (FSignatureMethod)
				{
				case 0 : methodURI = "http://www.w3.org/2000/09/xmldsig#dsa-sha1"; break;
				case 1 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5"; break;
				case 2 : methodURI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1"; break;
				case 3 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"; break;
				case 4 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"; break;
				case 5 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"; break;
				case 6 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160"; break;
				case 7 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"; break;
				case 8 : methodURI = SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion(); break;
				case 9 : methodURI = SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion(); break;
				case 10 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224"; break;
				case 11 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"; break;
				case 12 : methodURI = "http://www.w3.org/2009/xmldsig11#dsa-sha256"; break;
				case 13 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224"; break;
				case 14 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"; break;
				case 15 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"; break;
				case 16 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"; break;
				case 17 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160"; break;
				case 18 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool"; break;
				case 19 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-pss"; break;
				case 20 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1"; break;
				case 21 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1"; break;
				case 22 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1"; break;
				case 23 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1"; break;
				case 24 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1"; break;
				case 25 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1"; break;
				case 26 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1"; break;
				case 27 : methodURI = "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1"; break;
				default:
					throw new EElXMLSecurityError(725779, "Signature method not supported.");
				}
				getSignature().getSignedInfo().getSignatureMethod().setAlgorithm(methodURI);
			}
			else
			{
				switch (FMACMethod)
				{
				case 0 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#hmac-md5"; break;
				case 1 : methodURI = "http://www.w3.org/2000/09/xmldsig#hmac-sha1"; break;
				case 2 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224"; break;
				case 3 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"; break;
				case 4 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384"; break;
				case 5 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512"; break;
				case 6 : methodURI = "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160"; break;
				default:
					throw new EElXMLSecurityError(725778, "HMAC method not supported.");
				}
				getSignature().getSignedInfo().getSignatureMethod().setAlgorithm(methodURI);
				// The MAC code indexes the output-length table, and the mask reads the short as
				// unsigned. The switch above has already limited it to 0 to 6.
				getSignature().getSignedInfo().getSignatureMethod().setHMACOutputLength(SBXMLSig.HMACOutputLengthes[FMACMethod & 0xffff]);
			}
			
			if (FSignatureMethodParameters != null)
				getSignature().getSignedInfo().getSignatureMethod().setParameters(FSignatureMethodParameters.clone_2());
	        
	        // assign references
	        getSignature().getSignedInfo().setReferences(FReferences);
	        
	        // The XAdES properties and their references are attached.
	        // setSignaturePropertiesReference adds the SignedProperties reference, whose digest
	        // method and list index come from the XAdES signer. internalTimestamp later uses that
	        // index to reinsert a copy temporarily.
	        if (FXAdESProcessor != null)
	        {
		        getSignature().setQualifyingProperties(FXAdESProcessor.getQualifyingProperties());
		        getSignature().setQualifyingPropertiesReferences(FXAdESProcessor.getQualifyingPropertiesReferences());
		        // add SignedProperties to references list
		        getSignature().setSignaturePropertiesReference();
		        if (getSignature().getSignedInfo().getSigPropRef() != null)
		        {
		            getSignature().getSignedInfo().getSigPropRef().setDigestMethod(FXAdESProcessor.getSignedPropertiesReferenceDigestMethod());
		            getSignature().getSignedInfo().FSigPropRefIndex = FXAdESProcessor.getSignedPropertiesReferenceIndex();
		        }
	        }
	        
	        // Synchronous local signing loads key material and then runs canSign, so a key
	        // mismatch surfaces before any document is changed. Remote and async signing load key
	        // material with the remote parameters and skip canSign, since no key may be present.
	        if (!async && (null == FOnRemoteSign.method.method))
	        {
	        	if (FSignatureMethodType == 0)
	        		updateKeyMaterial(true, null);
	        	canSign();
	        }
	        else if (FSignatureMethodType == 0)
	        	updateKeyMaterial(false, FRemoteSigningParams);

	        // update KeyName and KeyData
	        if ((FIncludeKey) && (getKeyData() != null))
	        {
	        	// Key data is added to KeyInfo only when FIncludeKey is on. The key name is set in
	        	// every case, even when it is null.
	        	getSignature().getKeyInfo().setKeyData(getKeyData());
	        }
	        
	        getSignature().getKeyInfo().setKeyName(FKeyName);

	        // adjust all ID attributes
	        if ((FSignature.FQualifyingProperties != null) && ((FSignature.FQualifyingProperties.getXAdESVersion() == 1) || (FSignature.FQualifyingProperties.getXAdESVersion() == 2))) {
	        	// For XAdES versions 1 and 2, SignedInfo, each reference and the SignedProperties
	        	// reference get an ID only where theirs is empty, and existing IDs are kept. The
	        	// suffix is a random number printed as unsigned decimal, for example Ref-123456.
	        	if (FSignature.getSignedInfo().getID() == null || FSignature.getSignedInfo().getID().length() == 0)
	        		FSignature.getSignedInfo().setID("SignedInfo-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));

	        	if (FReferences != null) { 
	        		for (int i = 0, last = FReferences.getCount() - 1; i <= last; i++) {
	        			TElXMLReference reference = FReferences.getReference(i);
	        			if (reference.getID() == null || reference.getID().length() == 0)
	        				reference.setID("Ref-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
	        		}
	        	}
	        	if (!FSignature.getQualifyingProperties().getSignedProperties().isEmpty()) {
	        		// ensure that SigPropRef has ID
	        		if (FSignature.getSignedInfo().FSigPropRef.getID() == null || FSignature.getSignedInfo().FSigPropRef.getID().length() == 0)
	        			FSignature.getSignedInfo().FSigPropRef.setID("Ref-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
	        	}
	        }
	        // For version 1, the non-empty SignedSignatureProperties and
	        // SignedDataObjectProperties parts also get random IDs where they have none.
	        if (FSignature.FQualifyingProperties != null && !FSignature.getQualifyingProperties().getSignedProperties().isEmpty()) {
	        	if ((FSignature.FQualifyingProperties.getXAdESVersion() == 1) && !FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().isEmpty()) {
	        		if (FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getID() == null || FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getID().length() == 0)
	        			FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().setID("SignedSignatureProperties-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
	        	}
	        	if ((FSignature.FQualifyingProperties.getXAdESVersion() == 1) && !FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().isEmpty()) {
	        		if (FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getID() == null || FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getID().length() == 0)
	        			FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().setID("SignedDataObjectProperties-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
	        	}
	        }
	        
	        // When the XAdES signer has a TSP client, SignatureValue also gets an ID if it lacks
	        // one.
	        if (FXAdESProcessor != null && FXAdESProcessor.getTSPClient() != null) {
	        	if (FSignature.getSignatureValue().getID() == null || FSignature.getSignatureValue().getID().length() == 0)
					FSignature.getSignatureValue().setID("SignatureValue-" + SBStrUtils.intToStr(0xffffffffL & SBRandom.sbRndGenerate(Integer.MAX_VALUE)));
	        }
			
		} finally {
			releaseText(methodURI);
		}
	}
    
	/**
	 * Frees the current signature object and empties the stored SignedInfo bytes. Generation and
	 * Destroy both call it first.
	 */
	public final void clear()
	{
		Object[] __o;
		
    	{
    		__o = new Object[1];
    		__o[0] = FSignature;
    		SBUtils.freeAndNil(__o);
    		FSignature = (TElXMLSignature)__o[0];
    	}

    	FSignedInfo = new byte[0];
	}
	
	/**
	 * Swaps the SignatureValue element for a freshly saved one carrying the current value. It
	 * requires that the signature has already been written into a document, or it throws Internal
	 * error.
	 */
	public final void replaceSignatureValue(TElXMLCustomFormatter formatter)
	{
		/* Replace the existing SignatureValue node with a freshly saved one */
		TElXMLDOMNode signatureValueNode;
		
		signatureValueNode = FSignature.getSignatureValue().getXMLElement();

		if (signatureValueNode == null)
			throw new EElXMLSecurityError(724993, "Internal error");
		
		// The pushes give the formatter the elements that enclose the insertion point, outermost
		// first, and clear resets it afterwards. The same push, insert, clear pattern recurs
		// below.
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, null);
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
		FSignature.getXMLElement().replaceChild(FSignature.getSignatureValue().saveToXML(signatureValueNode.getOwnerDocument(), formatter), signatureValueNode);
		TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
	}

	/**
	 * Writes the Signature element into the target and computes reference digests. It rewrites
	 * changed references and runs XAdES data-object timestamps. If SignedProperties then gets a
	 * new digest, its DigestValue is rewritten. tbsSig is both input and output, since for the
	 * enveloping type and when no node was given it ends up holding the new Signature node.
	 */
	public final void internalSaveSignature(TSBObject tbsSig, TElXMLCustomFormatter formatter)
	{
		TElXMLReference reference;
	    TElXMLObject xObject;
	    TElXMLDOMElement element;
	    String str = "";
	    int idx;
	    TElXMLDOMElement signatureNode;
	    TElXMLDOMElement signedInfoNode;
	    TElXMLDOMElement referenceNode;
	    TElXMLDOMDocument thisNode;

	    byte[] sigPropRefValue = new byte[0];

	    try
	    {
	      // The target document is tbsSig itself if it is a document, otherwise its owner
	      // document, or a new document when nothing was passed.
	      if (TSBObject.not_equal(tbsSig, (Object)null) && tbsSig.value != null)
	      {
	        if (tbsSig.value instanceof TElXMLDOMDocument)
	          thisNode = (TElXMLDOMDocument)tbsSig.value;
	        else
	          thisNode = ((TElXMLDOMNode)tbsSig.value).getOwnerDocument();
	      }
	      else
	        thisNode = new TElXMLDOMDocument();

	        if (tbsSig.value == null) {
	        	// With no target node, types 2 and 4 throw. Any other type, such as 1, makes the
	        	// Signature the root of the new document, and tbsSig then holds that Signature
	        	// node.
	        	if (getSignatureType() == 2 || getSignatureType() == 4)
	        		throw new EElXMLSecurityError(725006, "No XML element available.");

	        	signatureNode = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, getSignature(), thisNode);
	        	thisNode.appendChild(signatureNode);
	        	TSBObject.assign((Object)signatureNode).fpcDeepCopy(tbsSig);
	        } else {
		      // Types other than 2 append the Signature as the last child of the target. If that
		      // last child is a whitespace-only text node (DOM type 3), the Signature goes before
		      // it, so trailing whitespace stays last.
		      if (getSignatureType() != 2) {
		        signatureNode = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, getSignature(), thisNode);

		        // keep trailing whitespace text after the inserted signature
				if ((((TElXMLDOMNode)tbsSig.value).getLastChild() != null) && (((TElXMLDOMNode)tbsSig.value).getLastChild().getNodeType() == 3)) {
					String trimmed = SBStrUtils.stringTrim(((TElXMLDOMNode)tbsSig.value).getLastChild().getNodeValue());
					if (((trimmed != null)?(trimmed.length()):0) == 0) 
						((TElXMLDOMNode)tbsSig.value).insertBefore(signatureNode, ((TElXMLDOMNode)tbsSig.value).getLastChild());
					else
						((TElXMLDOMNode)tbsSig.value).appendChild(signatureNode);
				}
				else
					((TElXMLDOMNode)tbsSig.value).appendChild(signatureNode);
		      } else {
		        // The enveloping type wraps the data in an Object element and needs an element,
		        // not a whole document.
		        if (tbsSig.value instanceof TElXMLDOMDocument)
		          throw new EElXMLSecurityError(725009, "Invalid XML element.");

		        // enveloping wrapper object
		        xObject = new TElXMLObject();

		        xObject.setID(FEnvelopingObjectID);
		        xObject.setEncoding(FEnvelopingObjectEncoding);
		        xObject.setMimeType(FEnvelopingObjectMimeType);

				// clone the original node before inserting it into the object if it is attached to a parent
				if (((TElXMLDOMNode)tbsSig.value).getParentNode() == null)
					xObject.getDataList().add_2((TElXMLDOMNode)tbsSig.value);
				else 
					xObject.getDataList().add_2(((TElXMLDOMNode)tbsSig.value).cloneNode(true));
		          
		        idx = getSignature().getObjects().add(xObject);
		        signatureNode = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, getSignature(), thisNode);
		          
		        if (((TElXMLDOMNode)tbsSig.value).getParentNode() != null)
		        	((TElXMLDOMNode)tbsSig.value).getParentNode().replaceChild(signatureNode, (TElXMLDOMNode)tbsSig.value);
		        TSBObject.assign((Object)signatureNode).fpcDeepCopy(tbsSig);
		        // The temporary Object is removed from the signature's object list once the
		        // Signature element is written, so afterwards the list holds only the objects that
		        // were there before.
		        getSignature().getObjects().delete(idx);
		      }
		    }

			// The SignedInfo element is taken from the Signature just written, and the rewritten
			// references are placed under it.
			signedInfoNode = SBXMLSec.findChildElementSig(signatureNode, "SignedInfo");
		    if (signedInfoNode == null)
		      throw new EElXMLSecurityError(724993, "Internal error");

		    if (FReferences != null) {
		      for (int i = 0, last = FReferences.getCount() - 1; i <= last; i++) {
			      reference = FReferences.getReference(i);
			      // A reference without its own process-data handler gets the signer's
			      // handleReferenceProcessData, looked up by name with these three parameter
			      // types.
			      if (reference.getOnProcessData().method.method == null)
			        reference.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] { EventSender.class, TElHashFunction.class, short.class }));

	              byte[] digestValue = reference.getDigestValue();
	              // If a reference already has a digest or a resolved URI, it is re-digested only
	              // when its local id URI points inside the Signature itself. Such a target sets
	              // referenceNode.
	              if (((digestValue != null)?(digestValue.length):(0)) != 0 || reference.isURIResolved()) {
	            	  // look for the referenced element inside the signature itself
	            	  String[] __tmp = new String[1];
	            	  ArrayHelper.initStrings(__tmp, 0);
	            	  boolean hasId = SBXMLUtils.extractIdFromLocalURI(reference.getURI(), __tmp);
	            	  str = __tmp[0];
	            	  if (hasId && (((str != null)?(str.length()):(0)) > 0))
	            		  referenceNode = SBXMLUtils.findElementById(signatureNode, str);
	            	  else
	            		  referenceNode = null;
	              }
	              else {
	            	  String uri = reference.getURI();
	            	  // A non-empty URI, or a reference with no URI attribute, is resolved by id,
	            	  // first inside the Signature and then across the whole document.
	            	  if (((uri != null)?(uri.length()):(0)) != 0 || !reference.getHasURI()) {
	            		  String[] __tmp = new String[1];
	            		  ArrayHelper.initStrings(__tmp, 0);
	            		  boolean hasId = SBXMLUtils.extractIdFromLocalURI(reference.getURI(), __tmp);
	            		  str = __tmp[0];
	            		  if (hasId && (((str != null)?(str.length()):(0)) > 0)) {
	            			  reference.setURINode(SBXMLUtils.findElementById(signatureNode, str));
	            			  if (reference.getURINode() == null)
	            				  reference.setURINode(SBXMLUtils.findElementById(thisNode.getDocumentElement(), str));
	            		  }
	            	  }
	            	  else {
	            		  // empty URI refers to the whole document
	            		  reference.setURINode(thisNode.getDocumentElement());
	            	  }
	            	  referenceNode = null;
	              }
				        
	              // update digest value
	              byte[] currentDigest = reference.getDigestValue();
	              // The digest is recomputed when none exists yet or when the target lies inside
	              // the Signature. A digest the caller precomputed for outside data is kept as it
	              // is.
	              if ((((currentDigest != null)?(currentDigest.length):(0)) == 0) || referenceNode != null) {
	            	  if (referenceNode == null) {
	            		  // external element, unaccessible for DOM API,
	            		  // shall be provided through OnResolveReference handler
	            		  if ((FOnResolveReference.method.method != null) && !reference.isURIResolved())
	            			  FOnResolveReference.invoke(this, reference.getURI(), reference);
	            	  }
	            	  else
	            		  reference.setURINode(referenceNode);

	            	  reference.updateDigestValue(FCryptoProviderManager, null);

	            	  // re-save the reference
	            	  element = reference.getXMLElement();
	            	  TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, signatureNode);
	            	  TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, signedInfoNode);
	            	  // The reference element is re-saved and swapped in, so its new DigestValue
	            	  // appears in SignedInfo before SignedInfo is canonicalized.
	            	  signedInfoNode.replaceChild(TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, reference, thisNode), element);
	            	  TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
	              }
		      }
		    }
		
		// timestamp data objects (if XAdES)
		// after we finished all references processing
		if ((FXAdESProcessor != null) && (FSignature.getQualifyingProperties() != null) && (FSignature.getQualifyingProperties().getXMLElement() != null)) {
			// Data-object timestamps run only after every reference digest is final. A non-zero
			// result throws with that code.
			int res;
			
			if (formatter != null)
			{
				// The push chain starts at the Signature and goes down through
				// QualifyingProperties. UnsignedProperties and UnsignedSignatureProperties are
				// added only when their elements exist.
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, (TElXMLDOMElement)FSignature.getQualifyingProperties().getXMLElement().getParentNode());
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getXMLElement());
				if (FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement() != null)
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement());
				if (FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() != null)
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());
			}
			
			res = FXAdESProcessor.timestampDataObjects(FReferences, formatter);
			
		    if (res != 0)
		    	throw new EElXMLSecurityError(725784, res, "Timestamp failed (%d).", res);
		    TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
		}
        
        // update digest of SigPropRef
        if ((FSignature.FQualifyingProperties != null) && !(FSignature.getQualifyingProperties().getSignedProperties().isEmpty())) {
        	sigPropRefValue = FSignature.getSignedInfo().getSigPropRef().getDigestValue();
        	// The SignedProperties digest is recomputed after timestamping. Only when it differs
        	// from the old value byte for byte is the DigestValue text replaced, and the reference
        	// element is not re-saved.
        	FSignature.getSignedInfo().getSigPropRef().updateDigestValue(FCryptoProviderManager, null);

            if (!SBUtils.compareMem(sigPropRefValue, FSignature.getSignedInfo().getSigPropRef().getDigestValue())) {
            	// digest value changed: replace the text of the DigestValue node
				TElXMLDOMElement digestValueNode = SBXMLSec.findChildElementSig(FSignature.getSignedInfo().getSigPropRef().getXMLElement(), "DigestValue");
				// All children are removed first, so the new base64 text does not sit beside the
				// old text.
				while (digestValueNode.getLastChild() != null) {
					digestValueNode.removeChild(digestValueNode.getLastChild());
				}

            	str = SBXMLUtils.convertToBase64String(FSignature.getSignedInfo().getSigPropRef().getDigestValue());

            	TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, null);
            	TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, signatureNode);
            	TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, signedInfoNode);
            	TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, (TElXMLDOMElement)digestValueNode.getParentNode());
            	TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, digestValueNode);
            	TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, digestValueNode, str, (short)1);
				TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
        	}
		}
	} finally {
		releaseBytes(sigPropRefValue);
		releaseText(str);
	}
	}

	/**
	 * Adds XAdES unsigned objects, such as timestamps, to a signature that already has its
	 * SignatureValue. Without a saved Signature element it throws with code 0, and without an
	 * XAdES signer and qualifying properties it does nothing.
	 */
	public final void internalTimestamp(TElXMLCustomFormatter formatter)
	{
	    int res;
	    int i = 0;

		if (FSignature == null || FSignature.getXMLElement() == null)
			throw new EElXMLSecurityError(725784, "Timestamp failed (%d).", 0);
	
		if ((FXAdESProcessor != null) && (FSignature.getQualifyingProperties() != null) && (FSignature.getQualifyingProperties().getXMLElement() != null)) {
			if (formatter != null)
			{
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, (TElXMLDOMElement)FSignature.getQualifyingProperties().getXMLElement().getParentNode());
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getXMLElement());
				if (FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement() != null)
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement());
				if (FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() != null)
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());
			}
			
			// temporarily put the SignedProperties reference into the list
			if (FSignature.getSignedInfo().FSigPropRef != null)
			{
				// A copy of the SignedProperties reference is placed in the list for this step
				// only. It goes at its recorded index when that index is valid, and otherwise it
				// is appended. For example, index 1 in a 3-item list inserts at 1, and the finally
				// deletes position 1 again.
				if ((FSignature.getSignedInfo().FSigPropRefIndex >= 0) && (FReferences.getCount() > FSignature.getSignedInfo().FSigPropRefIndex))
		        {
		        	i = FSignature.getSignedInfo().FSigPropRefIndex;
					FReferences.insert(i, FSignature.getSignedInfo().FSigPropRef.clone_2());
				}
			    else
			    	i = FReferences.add(FSignature.getSignedInfo().FSigPropRef.clone_2());
			}
			
			try {
				res = FXAdESProcessor.addUnsignedObjects(getSignature().getSignedInfo().getXMLElement(),
															getSignature().getSignatureValue().getXMLElement(),
															getSignature().getKeyInfo(),
															FReferences,
															getSignature().getObjects(),
															formatter);
			}
			finally {
				// The removal is in the finally, so the caller's list gets back its original
				// contents even if addUnsignedObjects throws.
				if (FSignature.getSignedInfo().FSigPropRef != null)
					FReferences.delete(i);
			}
			
			if (res != 0)
				throw new EElXMLSecurityError(725784, res, "Timestamp failed (%d).", res);
			
			TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
		}
	}
	
	/**
	 * Signs into tbsSig in this order: generate if needed, write and digest references,
	 * canonicalize SignedInfo, sign it, replace SignatureValue, then timestamp. SignedInfo must be
	 * canonicalized after the digests are written, and timestamping needs the final
	 * SignatureValue.
	 */
	public final void save(TSBObject tbsSig)
	{
	    String str = "";
	    TElXMLCustomFormatter formatter;

	    // make sure that signature data is created
	    if (FSignature == null)
	    	generateSignature();

	    // create formatter for inserting elements
	    formatter = createFormatter();

	    try
	    {
	        internalSaveSignature(tbsSig, formatter);

	        // replace signature value with actual one
	        str = FSignature.getSignedInfo().getXMLElement().getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);
	        // The UTF-8 bytes of the canonical SignedInfo are stored in FSignedInfo and also
	        // passed to the signer.
	        calculateSignatureValue(FSignedInfo = SBStrUtils.strToUTF8(str));
	        replaceSignatureValue(formatter);
	        internalTimestamp(formatter);

	    } finally {
	        // free tmp variables
	        Object[] __o = new Object[1];
	        __o[0] = formatter;
	        SBUtils.freeAndNil(__o);
	        formatter = (TElXMLCustomFormatter)__o[0];

	        releaseText(str);
	    }
	}
	
	/**
	 * Returns null when neither format handler is set. Otherwise it returns a new formatter
	 * carrying both handlers, which the caller must free.
	 */
	public final TElXMLCustomFormatter createFormatter()
	{
		TElXMLFormatter result;
		
		if ((FOnFormatText.method.method == null) && (FOnFormatElement.method.method == null))
			result = null;
		else {
			result = new TElXMLFormatter();
			result.setOnFormatElement(FOnFormatElement);
			result.setOnFormatText(FOnFormatText);
		}
		
		return result;
	}
	
	public final TElDCAsyncState initiateAsyncSign(TSBObject tbsSig)
	{
		// These overloads pass null parameters and an empty extra-data array to the full form.
		return initiateAsyncSign(null, tbsSig, SBUtils.emptyArray());
	}
	
	public final TElDCAsyncState initiateAsyncSign(TSBObject tbsSig, byte[] extraData)
	{
		return initiateAsyncSign(null, tbsSig, extraData);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TSBObject tbsSig)
	{
		return initiateAsyncSign(parameters, tbsSig, SBUtils.emptyArray());
	}
	
	/**
	 * First phase of async signing. It writes the Signature into tbsSig with no value and digests
	 * the canonical SignedInfo, then returns a PKCS#1 sign request for that digest.
	 * completeAsyncSign later fills in the returned value, and only RSA and RSA-PSS codes are
	 * accepted.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TSBObject tbsSig, byte[] extraData)
	{
		TSBString requestText = new TSBString();
		byte[] signedInfo = new byte[0];
		byte[] digest = new byte[0];
		String str = "";
		
		if (FSignature == null)
			generateSignatureAsync();
		
		if (!SBXMLSec.isRSASignatureMethod(FSignatureMethod) && !SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod))
			throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
		
		TElXMLCustomFormatter formatter = createFormatter();
		try
		{
			internalSaveSignature(tbsSig, formatter);
			str = FSignature.getSignedInfo().getXMLElement().getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);
			signedInfo = SBStrUtils.strToUTF8(str);
			FSignedInfo = signedInfo;
			
			// Code 19 with RSA key material takes the key's hash algorithm, the same rule signRSA
			// follows, so the digest matches the hash named in the request.
			short digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(FSignatureMethod);
			// method 19 takes its hash algorithm from the key parameters
			if ((FSignatureMethod == 19) && (FKeyMaterial instanceof TElRSAKeyMaterial))
				digestMethod = SBXMLSec.hashAlgorithmToDigestMethod(((TElRSAKeyMaterial)FKeyMaterial).getHashAlgorithm());
			
			digest = SBXMLSec.calculateDigest(signedInfo, digestMethod, FCryptoProviderManager, null);
			
			TElDCX509SignParameters signParams = new TElDCX509SignParameters();
			try
			{
				// For PSS, salt size, mask function and trailer field come from the signature
				// method's PSS parameters if present, otherwise from RSA key material. If neither
				// exists, only the fixed-parameters flag is set.
				signParams.setUsePSS(SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod));
				if (signParams.getUsePSS())
				{
					signParams.setFixedPSSParams(true);
					if (FSignatureMethodParameters instanceof TElXMLRSAPSSParameters)
					{
						signParams.setSaltSize(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getSaltLength());
						signParams.setMGFAlgorithm(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getMaskGenerationFunction());
						signParams.setTrailerField(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getTrailerField());
					}
					else if (FKeyMaterial instanceof TElRSAKeyMaterial)
					{
						signParams.setSaltSize(((TElRSAKeyMaterial)FKeyMaterial).getSaltSize());
						signParams.setMGFAlgorithm(((TElRSAKeyMaterial)FKeyMaterial).getMGFAlgorithm());
						signParams.setTrailerField(((TElRSAKeyMaterial)FKeyMaterial).getTrailerField());
					}
				}
				
				TElDCDefaultRequestFactory factory = SBDCDef.defaultDCRequestFactory();
				// The request carries the digest, its hash algorithm, the PSS settings and the
				// include-key flag. Both finally blocks run before the state is returned.
				return factory.createPKCS1SignRequest("MainOperation", digest, SBXMLSec.digestMethodToHashAlgorithm(digestMethod),
						signParams, FIncludeKey, extraData, parameters, requestText);
			}
			finally
			{
				Object[] __o = new Object[1];
				__o[0] = signParams;
				SBUtils.freeAndNil(__o);
				signParams = (TElDCX509SignParameters)__o[0];
			}
		}
		finally
		{
			Object[] __o = new Object[1];
			__o[0] = formatter;
			SBUtils.freeAndNil(__o);
			formatter = (TElXMLCustomFormatter)__o[0];
			
			releaseBytes(signedInfo);
			releaseBytes(digest);
			releaseText(str);
		}
	}
	
	/**
	 * Finishes async signing on a document that holds a pre-signed Signature. The first
	 * ds:Signature element with an empty SignatureValue is loaded into this signer and given the
	 * response value. KeyInfo is added if wanted and missing, and XAdES timestamping then runs. If
	 * no such Signature exists it throws.
	 */
	public final void completeAsyncSign(TElXMLDOMDocument document, TElDCAsyncState state)
	{
		// Without an operation response in the state, the state is rejected before the document is
		// searched.
		TElDCBaseMessage message = state.findMessageByType(TElDCOperationResponseMessage.class);
		if (message == null)
			throw new EElXMLSecurityError(725781, "Bad asynchronous operation state");
		
		byte[] operationResult = ((TElDCOperationResponseMessage)message).getOperationResult();
		TElXMLCustomFormatter formatter = createFormatter();
		TElXMLNodeSet signatureNodes = null;
		try
		{
			TElXMLNamespaceMap namespaces = new TElXMLNamespaceMap();
			namespaces.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
			try
			{
				signatureNodes = document.selectNodes("//ds:Signature", namespaces);
			}
			finally
			{
				Object[] __o = new Object[1];
				__o[0] = namespaces;
				SBUtils.freeAndNil(__o);
				namespaces = (TElXMLNamespaceMap)__o[0];
			}
			
			boolean found = false;
			for (int i = 0, last = signatureNodes.getCount() - 1; i <= last; i++)
			{
				if (!(signatureNodes.getNode(i) instanceof TElXMLDOMElement))
					continue;
				
				getSignature().loadFromXML((TElXMLDOMElement)signatureNodes.getNode(i));
				byte[] value = getSignature().getSignatureValue().getValue();
				// a pre-signed signature has an empty SignatureValue
				if (((value != null)?(value.length):(0)) > 0)
					continue;
				
				getSignature().getSignatureValue().setValue(operationResult);
				replaceSignatureValue(formatter);
				
				if (getIncludeKey() && (getKeyData() != null) && getSignature().getKeyInfo().isEmpty())
				{
					getSignature().getKeyInfo().setKeyData(getKeyData());
					if (!getSignature().getKeyInfo().isEmpty())
					{
						// find the next element node after SignatureValue
						TElXMLDOMNode node = FSignature.getSignatureValue().getXMLElement();
						// Non-element siblings (DOM type 1 is element) are stepped over. KeyInfo
						// therefore lands before the first element after SignatureValue, such as
						// an Object, or is appended when there is none.
						while ((node.getNextSibling() != null) && (node.getNextSibling().getNodeType() != 1))
							node = node.getNextSibling();
						TElXMLDOMNode nextSibling = node.getNextSibling();
						
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, null);
						if (nextSibling == null)
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement(), FSignature.getKeyInfo(), document);
						else
						{
							TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
							FSignature.getXMLElement().insertBefore(FSignature.getKeyInfo().saveToXML(document, formatter), nextSibling);
						}
						TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
					}
				}
				
				// The XAdES signer takes the loaded qualifying properties and version, so
				// timestamping works on this document's properties.
				if ((getXAdESProcessor() != null) && (getSignature().getQualifyingProperties() != null))
				{
					getXAdESProcessor().setQualifyingProperties(getSignature().getQualifyingProperties());
					getXAdESProcessor().setXAdESVersion(getSignature().getQualifyingProperties().getXAdESVersion());
					internalTimestamp(formatter);
				}
				
				found = true;
				break;
			}
			
			if (!found)
				throw new EElXMLSecurityError(725782, "Pre-signed Signature element not found");
		}
		finally
		{
			Object[] __o = new Object[1];
			__o[0] = formatter;
			SBUtils.freeAndNil(__o);
			formatter = (TElXMLCustomFormatter)__o[0];
			
			__o = new Object[1];
			__o[0] = signatureNodes;
			SBUtils.freeAndNil(__o);
			signatureNodes = (TElXMLNodeSet)__o[0];
			
			releaseBytes(operationResult);
		}
	}
	
	public final TElXMLDOMElement saveEnveloped(TElXMLDOMElement tbsSig)
	{
		TSBObject tmp = new TSBObject();
		
		TSBObject.assign((Object)tbsSig).fpcDeepCopy(tmp);
		// Type 4 places the Signature as the last child of tbsSig, and the returned element is
		// that new Signature.
		FSignatureType = 4;
		save(tmp);
		        
		return FSignature.getXMLElement();
	}
	
	public final TElXMLDOMElement saveEnveloping(TElXMLDOMNode tbsSig)
	{
		TSBObject tmp = new TSBObject();
		
		// Type 2 wraps tbsSig in an Object inside the Signature. If tbsSig had a parent, the
		// Signature replaces it there.
		FSignatureType = 2;
		TSBObject.assign((Object)tbsSig).fpcDeepCopy(tmp);
		save(tmp);
		
		return FSignature.getXMLElement();
	}
	
	public final TElXMLDOMDocument saveDetached()
	{
	    TSBObject tmp = new TSBObject();
	    TElXMLDOMDocument doc;

	    doc = new TElXMLDOMDocument();
	    try
	    {
	        TSBObject.assign((Object)doc).fpcDeepCopy(tmp);
	        // Type 1 writes the Signature as the root of a fresh document. The caller owns the
	        // returned document, which is freed here only when saving throws, before the error is
	        // rethrown.
	        FSignatureType = 1;
	        save(tmp);
	        return doc;
	    } catch (Throwable e) {
	        // free the document only if signing failed
	        Object[] __o = new Object[1];
	        __o[0] = doc;
	        SBUtils.freeAndNil(__o);
	        doc = (TElXMLDOMDocument)__o[0];
	        throw e;
	    }
	}
	
	/**
	 * Updates the digest values of the references whose URIs are resolved.
	 */
	public final void updateReferencesDigest()
	{
		if (FReferences != null) {
			for (int i = 0, last = FReferences.getCount() - 1; i <= last; i++) {
				TElXMLReference reference = FReferences.getReference(i);
				// References with unresolved URIs keep their current digest, and
				// internalSaveSignature handles them.
				if (reference.isURIResolved())
				{
					reference.updateDigestValue(FCryptoProviderManager, null);
				}
			}
		}
	}
	
	static {
        fpc_init_typed_consts_helper();
	}
    public static void fpc_init_typed_consts_helper()
    {
    }
}
