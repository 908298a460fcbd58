/*
 * Verifies an XML digital signature in two stages: load() finds the Signature element, or an
 * AuthSignature element as a fallback, and records everything validation needs. That includes the
 * canonical SignedInfo bytes, numeric codes for the signature or MAC algorithm, a reference list
 * borrowed from the parsed signature, and a bitmask describing where each reference points.
 * validateReferences() then recomputes each reference digest. validateSignature() MACs or
 * public-key-verifies the stored SignedInfo bytes, retrying with certificates from a caller's
 * storage, then from KeyInfo, then with other KeyInfo items. removeSignature() detaches the
 * signature element from its document.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLVerifier extends TElXMLSigProcessor
{
	/**
	 * Secret key used only when the signature method type is 1 (MAC); when it is null, MAC
	 * validation fails and FKeyDataNeeded is set.
	 */
	protected TElXMLKeyInfoHMACData FHMACKey;
	/**
	 * Bitmask filled by load(): 4 means a reference resolved to the document element or outside
	 * the signature element, 2 means one resolved from the signature element. It is replaced by
	 * the value 1 when no reference was handled and the signature element sits directly under the
	 * document.
	 */
	protected short FSignatureType;
	/**
	 * Set by internalValidateSignature() when the key for the chosen method is missing or of the
	 * wrong key-material type; reset by clear().
	 */
	protected boolean FKeyDataNeeded;
	/**
	 * Optional helper handed this verifier during load(), after FReferences is assigned and before
	 * the per-reference pass; not owned, so Destroy() only drops it.
	 */
	protected TElXAdESVerifier FXAdESProcessor;
	
	/**
	 * Runs the empty constant-initialisation helper once at class load.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Resets state with clear(), locates the signature element and parses it, then derives
	 * canonical SignedInfo bytes, algorithm codes, references and FSignatureType. Throws for a
	 * null element, for no usable signature element, or for an unrecognised SignatureMethod URI.
	 * Call it before any validate or remove method.
	 */
	public final void load(TElXMLDOMElement xmlNode)
	{
		String s = "";
		
		
		clear();
		
		if (xmlNode == null)
			throw new EElXMLSecurityError(725003, "No XML element available.");
		
		// The element is searched for unless it already is a Signature element; the namespace test
		// passes if either the namespace is the XML-DSig one or the prefix is "ds".
		if (ArrayHelper.a(xmlNode.getLocalName(), "Signature") != 0 || ArrayHelper.a(xmlNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 && ArrayHelper.a(xmlNode.getPrefix(), "ds") != 0)
		{
			TElXMLDOMElement temp = SBXMLUtils.findElementByName(xmlNode, "Signature", "http://www.w3.org/2000/09/xmldsig#");
			if (temp == null)
			{
				// The AuthSignature fallback is only tried when no Signature element was found;
				// three namespaces are tried in turn before a name-only search.
				if (ArrayHelper.a(xmlNode.getLocalName(), "AuthSignature") != 0 || ArrayHelper.a(xmlNode.getNamespaceURI(), "http://www.ebics.org/H003") != 0 && !SBStrUtils.stringStartsWith(xmlNode.getNamespaceURI(), "urn:org:ebics:"))
				{
					temp = SBXMLUtils.findElementByName(xmlNode, "AuthSignature", "http://www.ebics.org/H003");
					if (temp == null)
						temp = SBXMLUtils.findElementByName(xmlNode, "AuthSignature", "urn:org:ebics:H004");
					if (temp == null)
						temp = SBXMLUtils.findElementByName(xmlNode, "AuthSignature", "urn:org:ebics:H005");
					if (temp == null)
					{
						temp = (TElXMLDOMElement)xmlNode.findNode("AuthSignature", true);
						if (temp == null || SBStrUtils.stringStartsWith(xmlNode.getNamespaceURI(), "urn:org:ebics:"))
						{
							xmlNode = temp;
						}
						else
							xmlNode = null;
					}
					else
						xmlNode = temp;
					
					if (xmlNode == null)
						throw new EElXMLSecurityError(725009, "Invalid XML element.");
				}
			}
			else
				xmlNode = temp;
		}
		
		// Everything after this point reads from the parsed signature, so the field assignments
		// below depend on this call succeeding.
		getSignature().loadFromXML(xmlNode);
		
		FCanonicalizationMethod = SBXMLUtils.uriToCanonicalizationMethod(getSignature().getSignedInfo().getCanonicalizationMethod());
		FInclNSPrefixList = getSignature().getSignedInfo().getInclusiveNamespacesPrefixList();
		FSignatureCompliance = getSignature().getSignatureCompliance();
		
		try
		{
			// The SignedInfo element is canonicalised with the method and inclusive prefixes just
			// read. Its UTF-8 bytes become FSignedInfo, the exact input hashed or MACed by
			// internalValidateSignature(). If SignedInfo is absent, FSignedInfo stays empty and
			// validation returns false.
			TElXMLDOMElement temp = SBXMLSec.findChildElementSig(xmlNode, "SignedInfo");
			if (temp != null)
			{
				s = temp.getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);
				FSignedInfo = SBStrUtils.strToUTF8(s);
			}
			
			// Maps the algorithm URI to codes: MAC URIs set type 1 and FMACMethod (md5 = 0 through
			// ripemd160 = 6). Public-key URIs set type 0 and FSignatureMethod, which
			// internalValidateSignature() and the verify methods switch on. For example,
			// rsa-sha256 gives type 0, method 3, and is routed to verifyRSA with PKCS#1 padding.
			s = getSignature().getSignedInfo().getSignatureMethod().getAlgorithm();
			if (ArrayHelper.a(s, "http://www.w3.org/2001/04/xmldsig-more#hmac-md5") == 0)
			{
				FSignatureMethodType = 1;
				FMACMethod = 0;
			}
			else if (s.equals("http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
			{
				FSignatureMethodType = 1;
				FMACMethod = 1;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha224"))
			{
				FSignatureMethodType = 1;
				FMACMethod = 2;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"))
			{
				FSignatureMethodType = 1;
				FMACMethod = 3;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha384"))
			{
				FSignatureMethodType = 1;
				FMACMethod = 4;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha512"))
			{
				FSignatureMethodType = 1;
				FMACMethod = 5;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160"))
			{
				FSignatureMethodType = 1;
				FMACMethod = 6;
			}
			else if (s.equals("http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 0;
			}
			else if (s.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 2;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-md5"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 1;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-sha224"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 10;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 3;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 4;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 5;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") || s.equals("http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 6;
			}
			else if (SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.isEqual(s))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 8;
			}
			else if (SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.isEqual(s))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 9;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 11;
			}
			else if (s.equals("http://www.w3.org/2009/xmldsig11#dsa-sha256"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 12;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 7;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 13;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 14;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 15;
			}
			else if (s.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 16;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 17;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 18;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-pss"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 19;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 20;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 21;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 22;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 23;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 24;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 25;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 26;
			}
			else if (s.equals("http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1"))
			{
				FSignatureMethodType = 0;
				FSignatureMethod = 27;
			}
			else
				throw new EElXMLSecurityError(725780, "Unsupported signature algorithm.");
			
			// Parameters are cloned and marked as owned, so their lifetime is independent of the
			// parsed signature; clearSignatureMethodParameters() in clear() deals with them.
			if (getSignature().getSignedInfo().getSignatureMethod().getParameters() != null)
			{
				FSignatureMethodParameters = getSignature().getSignedInfo().getSignatureMethod().getParameters().clone_2();
				FOwnSignatureMethodParameters = true;
			}
			
			FKeyName = getSignature().getKeyInfo().getKeyName();
			// The list belongs to the parsed signature, so FOwnReferences is false and clear()
			// only drops the pointer instead of freeing it.
			FReferences = getSignature().getSignedInfo().getReferences();
			FOwnReferences = false;
			if (FXAdESProcessor != null)
				FXAdESProcessor.load(this);
			
			FSignatureType = (short)0;
			boolean refhandled = false;
			if (FReferences != null)
			{
				// do-while over indices 0..bnd; skipped entirely when the list is empty (bnd =
				// -1).
				int bnd = FReferences.getCount() - 1;
				int i = -1;
				if (bnd >= (0))
				{
					do
					{
						++i;
						TElXMLReference rd = FReferences.getReference(i);
						
						// Routes each reference's data processing back to this verifier's
						// handleReferenceProcessData during digest calculation.
						rd.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] { EventSender.class, TElHashFunction.class, short.class }));
						// An explicitly present but empty URI means the whole document: the target
						// is the document element and bit 4 is set.
						if ((rd.getURI() == null ? 0 : rd.getURI().length()) == 0 && rd.getHasURI())
						{
							FSignatureType |= 4;
							rd.setURINode(xmlNode.getOwnerDocument().getDocumentElement());
							refhandled = true;
						}
						else
						{
							String[] idHolder = new String[1];
							ArrayHelper.c(idHolder, 0);
							boolean idFound = SBXMLUtils.extractIdFromLocalURI(rd.getURI(), idHolder);
							s = idHolder[0];
							if (idFound && (s == null ? 0 : s.length()) > 0)
							{
								// The id is first looked up starting from the signature element;
								// the reference-type test below is applied only after this first
								// lookup.
								rd.setURINode(SBXMLUtils.findElementById(xmlNode, s));
								// References to Manifest, SignatureProperties/SignatureProperty or
								// SignedProperties keep the node found above but change neither
								// FSignatureType nor refhandled; continue jumps to the loop
								// condition.
								if (ArrayHelper.a(rd.getRefType(), "http://www.w3.org/2000/09/xmldsig#Manifest") == 0 || ArrayHelper.a(rd.getRefType(), "http://www.w3.org/2000/09/xmldsig#SignatureProperties") == 0 || ArrayHelper.a(rd.getRefType(), "http://www.w3.org/2000/02/xmldsig#SignatureProperty") == 0 || ArrayHelper.a(rd.getRefType(), "http://uri.etsi.org/01903/v1.1.1#SignedProperties") == 0 || ArrayHelper.a(rd.getRefType(), "http://uri.etsi.org/01903/v1.2.2#SignedProperties") == 0 || ArrayHelper.a(rd.getRefType(), "http://uri.etsi.org/01903#SignedProperties") == 0)
									continue;
								
								if (rd.getURINode() != null)
								{
									FSignatureType |= 2;
								}
								else
								{
									// Not found from the signature element, so bit 4 is set and
									// the target is sought from the document element, or taken as
									// the document element itself for "#xpointer(/)".
									FSignatureType |= 4;
									if (!SBStrUtils.stringEquals(rd.getURI(), "#xpointer(/)"))
									{
										rd.setURINode(SBXMLUtils.findElementById(xmlNode.getOwnerDocument().getDocumentElement(), s));
									}
									else
									{
										rd.setURINode(xmlNode.getOwnerDocument().getDocumentElement());
									}
								}
								refhandled = true;
							}
						}
					}
					while (!(bnd <= i));
				}
			}
			
			// Overwrites the bitmask rather than OR-ing, but only when no reference set a bit and
			// the signature element's parent is the document node.
			if (!refhandled && xmlNode.getParentNode() instanceof TElXMLDOMDocument)
				FSignatureType = 1;
		}
		finally
		{
			// Runs even when an unsupported algorithm throws, so the scratch string is always
			// released.
			String[] tempStr = { s };
			SBUtils.releaseString(tempStr);
		}
	}
	
	public TElXMLVerifier()
	{
		this(null);
	}
	
	public TElXMLVerifier(EventSender aOwner)
	{
		super(aOwner);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// The HMAC key and XAdES processor are only dereferenced, not freed, before the inherited
		// teardown.
		FHMACKey = null;
		FXAdESProcessor = null;
		super.Destroy();
	}
	
	/**
	 * Resets all loaded state so load() can start fresh. Owned references are freed, borrowed ones
	 * are just dropped. The parsed signature is freed, SignedInfo bytes are emptied, and the key
	 * name, signature type and key-needed flag are reset.
	 */
	public final void clear()
	{
		if (!FOwnReferences)
		{
			FReferences = null;
		}
		else
		{
			// freeAndNil works on an array slot, so the reference is boxed and the result,
			// normally nil, is copied back into the field.
			TElXMLReferenceList localReferenceList = FReferences;
			Object[] tempObj = { localReferenceList };
			SBUtils.freeAndNil(tempObj);
			localReferenceList = (TElXMLReferenceList)tempObj[0];
			
			FReferences = localReferenceList;
		}
		FOwnReferences = false;
		FKeyName = SBXMLDefs.EmptyXMLString;
		
		// An empty SignedInfo makes internalValidateSignature() return false until load() runs
		// again.
		FSignedInfo = new byte[0];
		
		TElXMLSignature localSignature = FSignature;
		Object[] tempObj24 = { localSignature };
		SBUtils.freeAndNil(tempObj24);
		localSignature = (TElXMLSignature)tempObj24[0];
		
		FSignature = localSignature;
		
		clearSignatureMethodParameters();
		FSignatureType = (short)0;
		FKeyDataNeeded = false;
	}
	
	public short getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}
	
	public TElXMLKeyInfoHMACData getHMACKey()
	{
		return FHMACKey;
	}
	
	public String getInclusiveNamespacesPrefixList()
	{
		return FInclNSPrefixList;
	}
	
	/**
	 * Meaningful only after a validation call; true means no usable key of the required kind was
	 * available.
	 */
	public boolean getKeyDataNeeded()
	{
		return FKeyDataNeeded;
	}
	
	public String getKeyName()
	{
		return FKeyName;
	}
	
	/**
	 * Valid only when getSignatureMethodType() is 1.
	 */
	public short getMACMethod()
	{
		return FMACMethod;
	}
	
	public TElXMLReferenceList getReferences()
	{
		return FReferences;
	}
	
	public short getSignatureCompliance()
	{
		return FSignatureCompliance;
	}
	
	public short getSignatureMethod()
	{
		return FSignatureMethod;
	}
	
	public short getSignatureMethodType()
	{
		return FSignatureMethodType;
	}
	
	/**
	 * See FSignatureType for the bit meanings; removeSignature() checks bit 2.
	 */
	public short getSignatureType()
	{
		return FSignatureType;
	}
	
	public TElX509Certificate getSignerCertificate()
	{
		return FSignerCertificate;
	}
	
	public TElXMLKeyInfoData getSignerKeyData()
	{
		return FSignerKeyData;
	}
	
	public TElXAdESVerifier getXAdESProcessor()
	{
		return FXAdESProcessor;
	}
	
	/**
	 * Checks the stored SignedInfo bytes against the signature value with the MAC key or the
	 * current key material; it does not touch references. It returns false without trying anything
	 * if no signature is loaded, SignedInfo is empty, or the signature value is empty.
	 * FKeyDataNeeded is cleared first, so it reflects only this call.
	 */
	public final boolean internalValidateSignature()
	{
		boolean result;
		
		byte[] hmac = new byte[0];
		
		FKeyDataNeeded = false;
		
		if (FSignature != null && (FSignedInfo == null ? 0 : FSignedInfo.length) != 0 && (getSignature().getSignatureValue().getValue() == null ? 0 : getSignature().getSignatureValue().getValue().length) != 0)
		{
			try
			{
				if (FSignatureMethodType == 1)
				{
					if (FHMACKey != null)
					{
						// The HMAC is computed over the canonical SignedInfo bytes with the
						// algorithm chosen in load().
						hmac = calculateHMAC(FSignedInfo, FHMACKey.getKey(), FMACMethod);
						// HMACOutputLength is in bits; when it is absent or non-positive, the
						// whole stored value must equal the whole computed HMAC.
						int hmacOutputLength = getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength();
						int hmacBits = (hmac == null ? 0 : hmac.length) << 3;
						int sigBits = (getSignature().getSignatureValue().FValue == null ? 0 : getSignature().getSignatureValue().FValue.length) << 3;
						if (hmacOutputLength <= 0)
							result = SBUtils.compareMem(getSignature().getSignatureValue().FValue, hmac);
						else if (hmacOutputLength < 80 || hmacOutputLength < (hmacBits >>> 1) || hmacOutputLength > hmacBits || hmacOutputLength > sigBits)
							result = false;
						else
							result = SBUtils.compareMem(getSignature().getSignatureValue().FValue, 0, hmac, 0, hmacOutputLength >>> 3);
					}
					else
					{
						FKeyDataNeeded = true;
						result = false;
					}
				}
				else
				{
					// Called before FKeyMaterial is read by every branch below.
					updateKeyMaterial(false, null);
					
					switch (FSignatureMethod)
					{
					case 0 :
					case 12 :
						
						// Methods 0 and 12 need DSA key material; any other kind of key is treated
						// as missing.
						if (FKeyMaterial != null && (FKeyMaterial instanceof TElDSAKeyMaterial))
						{
							result = verifyDSA(FSignedInfo, getSignature().getSignatureValue().FValue, (TElDSAKeyMaterial)FKeyMaterial, FSignatureMethod).fpcOrdinal() == 0;
						}
						else
						{
							FKeyDataNeeded = true;
							result = false;
						}
						break;

					case 7 :
					case 13 :
					case 14 :
					case 15 :
					case 16 :
					case 17 :
					case 18 :
						
						if (FKeyMaterial != null && (FKeyMaterial instanceof TElECKeyMaterial))
						{
							// A verifyECDSA result of ordinal 0 (success) is the only outcome
							// counted as valid.
							result = verifyECDSA(FSignedInfo, getSignature().getSignatureValue().FValue, (TElECKeyMaterial)FKeyMaterial, FSignatureMethod).fpcOrdinal() == 0;
						}
						else
						{
							FKeyDataNeeded = true;
							result = false;
						}
						break;

					case 8 :
					case 9 :
						
						// result temporarily means "key unusable": it is null, or it does not
						// match method 8 or method 9.
						result = FKeyMaterial == null || FSignatureMethod == 8 && !(FKeyMaterial instanceof TElGOST94KeyMaterial) || FSignatureMethod == 9 && !(FKeyMaterial instanceof TElGOST2001KeyMaterial);
						if (result)
						{
							FKeyDataNeeded = true;
							result = false;
						}
						else
							result = verifyGOST(FSignedInfo, getSignature().getSignatureValue().FValue, FKeyMaterial, FSignatureMethod, FSignatureMethodParameters).fpcOrdinal() == 0;
						
						break;

					// All remaining method codes are passed to verifyRSA, which throws for any
					// code it does not list.
					default:
						if (FKeyMaterial != null && (FKeyMaterial instanceof TElRSAKeyMaterial))
						{
							result = verifyRSA(FSignedInfo, getSignature().getSignatureValue().FValue, (TElRSAKeyMaterial)FKeyMaterial, FSignatureMethod).fpcOrdinal() == 0;
						}
						else
						{
							FKeyDataNeeded = true;
							result = false;
						}
						break;
					}
				}
			}
			finally
			{
				// The HMAC buffer is released even when verification throws.
				byte[][] tempArray333 = { hmac };
				SBUtils.releaseArray(tempArray333);
				hmac = tempArray333[0];
				
			}
		}
		else
			result = false;
		
		return result;
	}
	
	/**
	 * Detaches the loaded signature element from its parent and frees the parsed signature, so a
	 * second call throws. When bit 2 of FSignatureType is set, the Object contents are first
	 * copied in front of the signature element.
	 */
	public final void removeSignature()
	{
		if (FSignature == null || FSignature.getXMLElement() == null)
			throw new EElXMLSecurityError(725785, "Signature not loaded or already removed.");
		
		if ((short)(FSignatureType & 2) != 0)
		{
			TElXMLDOMNode pn = FSignature.getXMLElement().getParentNode();
			
			// in case of enveloping signature, we relocate the top object children
			int bnd = getSignature().getObjects().getCount() - 1;
			int i = -1;
			if (bnd >= (0))
			{
				do
				{
					++i;
					TElXMLObject obj = getSignature().getObjects().getObject(i);
					
					int bnd2 = obj.getDataList().getCount() - 1;
					int j = -1;
					if (bnd2 >= (0))
					{
						do
						{
							++j;
							if (obj.getDataList().getItem(j) instanceof TElXMLDOMNode)
							{
								TElXMLDOMNode xn = (TElXMLDOMNode)obj.getDataList().getItem(j);
								// Non-element nodes are always copied; element nodes are copied
								// unless their local name is QualifyingProperties or
								// QualifyingPropertiesReferences. Deep clones are inserted, so the
								// originals leave with the signature.
								if (xn.getNodeType() != 1 || ArrayHelper.a(xn.getLocalName(), "QualifyingProperties") != 0 && ArrayHelper.a(xn.getLocalName(), "QualifyingPropertiesReferences") != 0)
								{
									pn.insertBefore(xn.cloneNode(true), FSignature.getXMLElement());
								}
							}
						}
						while (!(bnd2 <= j));
					}
				}
				while (!(bnd <= i));
			}
		}
		
		FSignature.getXMLElement().getParentNode().removeChild(FSignature.getXMLElement());
		
		TElXMLSignature localSignature = FSignature;
		Object[] tempObj = { localSignature };
		SBUtils.freeAndNil(tempObj);
		localSignature = (TElXMLSignature)tempObj[0];
		
		FSignature = localSignature;
	}
	
	/**
	 * The key is stored, not copied; callers must keep it alive while validating.
	 */
	public void setHMACKey(TElXMLKeyInfoHMACData value)
	{
		FHMACKey = value;
	}
	
	public void setXAdESProcessor(TElXAdESVerifier value)
	{
		FXAdESProcessor = value;
	}
	
	/**
	 * With null, validates every reference in order and stops at the first failure; an empty or
	 * absent list yields true. With a reference, resolves its target if needed, recomputes its
	 * digest and compares it with the stored one. The stored digest is put back afterwards, so the
	 * reference keeps its original value.
	 */
	public final boolean validateReference(TElXMLReference reference)
	{
		boolean result;
		
		byte[] oldDigest = new byte[0];
		
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBXMLSec.tickCounter();
		
		String s = "";
		
		try
		{
			if (reference == null)
			{
				if (getReferences() == null)
					result = true;
				else
				{
					int bnd = getReferences().getCount() - 1;
					int i = -1;
					if (bnd >= (0))
					{
						result = true;
						do
						{
							++i;
							// Null entries are skipped and leave the previous result in place.
							if (getReferences().getReference(i) != null)
								result = validateReference(getReferences().getReference(i));
						}
						while (!(!result || bnd <= i));
					}
					else
						result = true;
				}
			}
			else
			{
				// Resolution mirrors load(): an empty explicit URI means the document element;
				// otherwise the id is sought from the signature element, then from the document
				// element.
				if (!reference.isURIResolved())
				{
					if ((reference.getURI() == null ? 0 : reference.getURI().length()) == 0 && reference.getHasURI())
					{
						// URI points to root
						reference.setURINode(getSignature().getXMLElement().getOwnerDocument().getDocumentElement());
					}
					else
					{
						String[] idHolder = new String[1];
						ArrayHelper.c(idHolder, 0);
						boolean idFound = SBXMLUtils.extractIdFromLocalURI(reference.getURI(), idHolder);
						s = idHolder[0];
						if (idFound && (s == null ? 0 : s.length()) > 0)
						{
							reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement(), s));
							if (reference.getURINode() == null)
							{
								reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement().getOwnerDocument().getDocumentElement(), s));
							}
						}
					}
				}
				
				// The resolve-reference event is only raised when a handler is assigned and the
				// target is still unresolved after the built-in lookup.
				if (FOnResolveReference.method.method != null && !reference.isURIResolved())
					FOnResolveReference.invoke(this, reference.getURI(), reference);
				
				// Kept because updateDigestValue overwrites the reference's digest; it is restored
				// after the comparison.
				oldDigest = reference.getDigestValue();
				
				result = false;
				try
				{
					// Tries the default digest computation, then variants 1 and 2 of
					// updateDigestValue, accepting the first that matches the stored digest.
					reference.updateDigestValue(FCryptoProviderManager, null);
					result = SBUtils.compareMem(oldDigest, reference.getDigestValue());
					if (!result)
					{
						reference.updateDigestValue(1, FCryptoProviderManager, null);
						result = SBUtils.compareMem(oldDigest, reference.getDigestValue());
						if (!result)
						{
							reference.updateDigestValue(2, FCryptoProviderManager, null);
							result = SBUtils.compareMem(oldDigest, reference.getDigestValue());
						}
					}
				}
				catch (java.lang.Exception e)
				{
					// Exceptions the default handler declines to rethrow are swallowed, leaving
					// result false.
					if (SBBaseClasses.defaultExceptionHandler(e))
						throw e;
				}
				
				reference.setDigestValue(oldDigest);
			}
		}
		finally
		{
			byte[][] tempArray56 = { oldDigest };
			SBUtils.releaseArray(tempArray56);
			oldDigest = tempArray56[0];
			
			String[] tempStr = { s };
			SBUtils.releaseString(tempStr);
		}
		return result;
	}
	
	public final boolean validateReferences()
	{
		return validateReference(null);
	}
	
	public final boolean validateSignature()
	{
		return validateSignature(null);
	}
	
	/**
	 * Tries the signature with the key data already present. If that fails for a public-key method
	 * and no key data was set, it tries a temporary X509 key-data object filled with each
	 * certificate of certStorage, then with each certificate in the signature's KeyInfo. If
	 * KeyInfo certificates were extracted and none worked, it tries every non-X509 KeyInfo item.
	 * MAC signatures get no fallback.
	 */
	public final boolean validateSignature(TElCustomCertStorage certStorage)
	{
		boolean result;
		
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBXMLSec.tickCounter();
		
		result = internalValidateSignature();
		if (!result && FKeyData == null && FSignatureMethodType != 1)
		{
			// code stays 2 unless KeyInfo certificate extraction completes (then 0). It returns to
			// 2 when a KeyInfo certificate validates, so only code 0 triggers the last loop over
			// non-X509 items.
			int code = 2;
			
			// The temporary key data is installed as FKeyData so each internalValidateSignature()
			// call below picks up the certificate set on it.
			TElXMLKeyInfoX509Data kx = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
			FKeyData = kx;
			
			try
			{
				if (certStorage != null)
				{
					int bnd = certStorage.getCount() - 1;
					int i = -1;
					if (bnd >= (0))
					{
						do
						{
							++i;
							kx.setCertificate(certStorage.getCertificate(i));
							result = internalValidateSignature();
						}
						while (!(result || bnd <= i));
					}
				}
				
				// KeyInfo certificates are only tried when the caller's storage is null, empty, or
				// yielded no match.
				if (!result)
				{
					TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
					try
					{
						FSignature.getKeyInfo().extractAllCertificates(storage);
						
						code = 0;
						int bnd = storage.getCount() - 1;
						int i = -1;
						if (bnd >= (0))
						{
							do
							{
								++i;
								kx.setCertificate(storage.getCertificate(i));
								result = internalValidateSignature();
								if (result)
									code = 2;
							}
							while (!(result || bnd <= i));
						}
					}
					finally
					{
						TElMemoryCertStorage localStorage = storage;
						Object[] tempObj = { localStorage };
						SBUtils.freeAndNil(tempObj);
						localStorage = (TElMemoryCertStorage)tempObj[0];
						
						storage = localStorage;
					}
				}
			}
			finally
			{
				// Frees the temporary key data and clears FKeyData and FSignerKeyData, so the
				// signer key data from this fallback is not kept.
				TElXMLKeyInfoX509Data localData = kx;
				Object[] tempObj2 = { localData };
				SBUtils.freeAndNil(tempObj2);
				localData = (TElXMLKeyInfoX509Data)tempObj2[0];
				
				kx = localData;
				
				FKeyData = null;
				FSignerKeyData = null;
			}
			
			if (code == 0)
			{
				int bnd = FSignature.getKeyInfo().getCount() - 1;
				int i = -1;
				if (bnd >= (0))
				{
					do
					{
						++i;
						if (FSignature.getKeyInfo().getItem(i) instanceof TElXMLKeyInfoData && !(FSignature.getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data))
						{
							// Each candidate is installed only for one attempt and removed again;
							// the loop stops at the first success.
							FKeyData = (TElXMLKeyInfoData)FSignature.getKeyInfo().getItem(i);
							result = internalValidateSignature();
							FKeyData = null;
							if (result)
								break;
						}
					}
					while (!(bnd <= i));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Verifies a DSA signature over the SHA digest of source. A value of exactly twice the q
	 * length is treated as raw r||s and DER-encoded first. Other lengths are passed to the crypto
	 * object unchanged. Method 12 selects digest id 3; any other code selects id 1.
	 */
	public final TSBPublicKeyVerificationResult verifyDSA(byte[] source, byte[] sig, TElDSAKeyMaterial key, short method)
	{
		TSBPublicKeyVerificationResult result;
		
		byte[] encodedSig = new byte[0];
		byte[] r = new byte[0];
		byte[] s = new byte[0];
		
		
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		int id;
		int hashAlgorithm;
		if (method != 12)
		{
			id = 1;
			hashAlgorithm = 28929;
		}
		else
		{
			id = 3;
			hashAlgorithm = 28932;
		}
		
		byte[] hash = SBXMLSec.calculateDigest(source, (short)id, FCryptoProviderManager, null);
		TElDSAPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto(4, FCryptoProviderManager, null);
		try
		{
			crypto.setKeyMaterial(key);
			crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setInputIsHash(true);
			crypto.setHashAlgorithm(hashAlgorithm);
			// len is the byte length of q rounded up: qBits 160 gives 20, so a 40-byte value is
			// split into r = bytes 0..19 and s = bytes 20..39.
			int len = key.getQBits() + 7 >>> 3;
			
			// Returning from inside try still runs the finally block that frees the crypto object
			// and hash.
			if (len << (int)1 != (sig == null ? 0 : sig.length))
				return crypto.verifyDetached(hash, 0, hash == null ? 0 : hash.length, sig, 0, sig == null ? 0 : sig.length);
			
			// Preset so that a failed encoding below reports an invalid signature rather than
			// success.
			result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
			
			r = (byte[])ArrayHelper.a(r, new byte[len], false, true);
			SBUtils.sbMove(sig, 0, r, 0, len);
			
			s = (byte[])ArrayHelper.a(s, new byte[len], false, true);
			SBUtils.sbMove(sig, len, s, 0, len);
			
			// first call only determines the encoded signature length
			byte[][] tempArray33 = { encodedSig };
			int[] tempArray34 = { 0 };
			SBUtils.encodeDSASignature(r, s, tempArray33, tempArray34);
			encodedSig = tempArray33[0];
			int encodedSigLen = tempArray34[0];
			
			// The buffer is sized from the first call's reported length; the second call fills it.
			encodedSig = (byte[])ArrayHelper.a(encodedSig, new byte[encodedSigLen], false, true);
			byte[][] tempArray40 = { encodedSig };
			int[] tempArray41 = { encodedSigLen };
			boolean encoded = SBUtils.encodeDSASignature(r, s, tempArray40, tempArray41);
			encodedSig = tempArray40[0];
			encodedSigLen = tempArray41[0];
			if (encoded)
			{
				result = crypto.verifyDetached(hash, 0, hash == null ? 0 : hash.length, encodedSig, 0, encodedSigLen);
			}
		}
		finally
		{
			TElDSAPublicKeyCrypto localCrypto = crypto;
			Object[] tempObj = { localCrypto };
			SBUtils.freeAndNil(tempObj);
			localCrypto = (TElDSAPublicKeyCrypto)tempObj[0];
			
			crypto = localCrypto;
			byte[][] tempArray = { hash };
			SBUtils.releaseArray(tempArray);
			hash = tempArray[0];
			
			byte[][] tempArray31 = { encodedSig };
			SBUtils.releaseArray(tempArray31);
			encodedSig = tempArray31[0];
			
		}
		return result;
	}
	
	/**
	 * Verifies an ECDSA signature, with the digest derived from the method code. A value exactly
	 * twice the field byte length is treated as raw r||s: each half is encoded through the crypto
	 * object, in two passes as in verifyDSA. Any other length is verified as given.
	 */
	public final TSBPublicKeyVerificationResult verifyECDSA(byte[] source, byte[] sig, TElECKeyMaterial key, short method)
	{
		TSBPublicKeyVerificationResult result;
		
		byte[] encodedSig = new byte[0];
		
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		short digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(method);
		byte[] hash = SBXMLSec.calculateDigest(source, digestMethod, FCryptoProviderManager, null);
		TElECDSAPublicKeyCrypto crypto = new TElECDSAPublicKeyCrypto(21, FCryptoProviderManager, null);
		
		try
		{
			crypto.setKeyMaterial(key);
			crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setInputIsHash(true);
			crypto.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(digestMethod));
			
			// fieldBits 256 gives keySize 32, so a 64-byte value is split into r at offset 0 and s
			// at offset 32, each 32 bytes long.
			int keySize = key.getFieldBits() + 7 >>> 3;
			if (keySize << (int)1 != (sig == null ? 0 : sig.length))
				result = crypto.verifyDetached(hash, 0, hash == null ? 0 : hash.length, sig, 0, sig == null ? 0 : sig.length);
			else
			{
				byte[][] tempArray34 = { encodedSig };
				int[] tempArray35 = { 0 };
				crypto.encodeSignature(sig, 0, keySize, sig, (int)keySize, keySize, tempArray34, 0, tempArray35);
				encodedSig = tempArray34[0];
				int encodedSigLen = tempArray35[0];
				encodedSig = (byte[])ArrayHelper.a(encodedSig, new byte[encodedSigLen], false, true);
				int[] tempArray41 = { encodedSigLen };
				byte[][] tempArray42 = { encodedSig };
				crypto.encodeSignature(sig, 0, keySize, sig, (int)keySize, keySize, tempArray42, 0, tempArray41);
				encodedSig = tempArray42[0];
				encodedSigLen = tempArray41[0];
				result = crypto.verifyDetached(hash, 0, hash == null ? 0 : hash.length, encodedSig, 0, encodedSigLen);
			}
		}
		finally
		{
			TElECDSAPublicKeyCrypto localCrypto = crypto;
			Object[] tempObj = { localCrypto };
			SBUtils.freeAndNil(tempObj);
			localCrypto = (TElECDSAPublicKeyCrypto)tempObj[0];
			
			crypto = localCrypto;
			byte[][] tempArray = { hash };
			SBUtils.releaseArray(tempArray);
			hash = tempArray[0];
			
		}
		return result;
	}
	
	/**
	 * Verifies a GOST signature using a digest computed with the given algorithm parameters.
	 * Method 8 uses the GOST 94 crypto class; any other code uses the 2001 class. The raw
	 * signature value is passed unchanged.
	 */
	public final TSBPublicKeyVerificationResult verifyGOST(byte[] source, byte[] sig, TElPublicKeyMaterial key, short method, TElXMLAlgorithmParameters parameters)
	{
		TSBPublicKeyVerificationResult result;
		
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		byte[] hash = SBXMLSec.calculateDigest(source, (short)8, parameters, FCryptoProviderManager, null);
		
		TElPublicKeyCrypto crypto;
		if (method != 8)
		{
			crypto = new TElGOST2001PublicKeyCrypto(FCryptoProviderManager, null);
		}
		else
			crypto = new TElGOST94PublicKeyCrypto(FCryptoProviderManager, null);
		
		try
		{
			crypto.setKeyMaterial(key);
			crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setInputIsHash(true);
			crypto.setHashAlgorithm(28940);
			result = crypto.verifyDetached(hash, 0, hash == null ? 0 : hash.length, sig, 0, sig == null ? 0 : sig.length);
		}
		finally
		{
			TElPublicKeyCrypto localCrypto = crypto;
			Object[] tempObj = { localCrypto };
			SBUtils.freeAndNil(tempObj);
			localCrypto = (TElPublicKeyCrypto)tempObj[0];
			
			crypto = localCrypto;
			byte[][] tempArray = { hash };
			SBUtils.releaseArray(tempArray);
			hash = tempArray[0];
			
		}
		
		return result;
	}
	
	/**
	 * Verifies an RSA signature, choosing PKCS#1 or PSS from the method code. It throws for any
	 * code not listed in the switch, including DSA, ECDSA and GOST codes.
	 */
	public final TSBPublicKeyVerificationResult verifyRSA(byte[] source, byte[] sig, TElRSAKeyMaterial key, short method)
	{
		TSBPublicKeyVerificationResult result;
		
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		short digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(method);
		// For generic rsa-pss (method 19), the URI carries no digest, so it is taken from the key
		// material's hash algorithm.
		if (method == 19)
			digestMethod = SBXMLSec.hashAlgorithmToDigestMethod(key.getHashAlgorithm());
		
		byte[] hash = SBXMLSec.calculateDigest(source, digestMethod, FCryptoProviderManager, null);
		
		int padding;
		
		// PKCS#1 methods use padding 0, PSS / MGF1 methods use padding 11
		switch (method)
		{
		case 1 :
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 10 :
		case 11 :
			
			padding = 0;
			break;

		case 19 :
		case 20 :
		case 21 :
		case 22 :
		case 23 :
		case 24 :
		case 25 :
		case 26 :
		case 27 :
			
			padding = 11;
			break;

		default:
			throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
		}
		
		TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto(padding, FCryptoProviderManager, null);
		try
		{
			crypto.setKeyMaterial(key);
			crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setInputIsHash(true);
			// setUseAlgorithmPrefix(true) is set before the padding scheme is chosen.
			crypto.setUseAlgorithmPrefix(true);
			
			if (padding != 11)
				crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			else
				crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
			
			crypto.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(digestMethod));
			return crypto.verifyDetached(hash, 0, hash == null ? 0 : hash.length, sig, 0, sig == null ? 0 : sig.length);
		}
		finally
		{
			TElRSAPublicKeyCrypto localCrypto = crypto;
			Object[] tempObj = { localCrypto };
			SBUtils.freeAndNil(tempObj);
			localCrypto = (TElRSAPublicKeyCrypto)tempObj[0];
			
			crypto = localCrypto;
			byte[][] tempArray = { hash };
			SBUtils.releaseArray(tempArray);
			hash = tempArray[0];
			
		}
	}
}
