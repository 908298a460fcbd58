/*
 * Verifies an XML signature in two stages: load parses the signature element, records the
 * signature method and canonicalized SignedInfo bytes and resolves reference targets.
 * validateSignature then checks the signature value, and validateReference checks reference
 * digests. The static verifyDSA, verifyECDSA, verifyGOST and verifyRSA helpers hash the
 * canonicalized SignedInfo and hand it to a public-key crypto object. internalValidateSignature
 * picks the helper from the method code that load stored. The instance state links the stages: the
 * signature object, references, method codes, key material and the key-data-needed flag. Call load
 * before validating, because validation returns false while no SignedInfo bytes are held.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDumper;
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
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Verifier built on the shared signature processor. It reuses inherited state such as FSignature,
 * FKeyMaterial, FKeyData, FSignatureMethod and FCryptoProviderManager, and adds the MAC key, a
 * signature-type bit mask, an ID attribute name and an optional XAdES processor.
 */
public class TElXMLVerifier extends TElXMLSigProcessor {

	/**
	 * Key for MAC signature methods; when it is null and the method is a MAC,
	 * internalValidateSignature returns false and raises FKeyDataNeeded.
	 */
	protected TElXMLKeyInfoHMACData FHMACKey = null;
	/**
	 * Bit mask set by load. Bit 4 marks a reference with an empty URI or an ID not found inside
	 * the signature. Bit 2 marks an ID found inside the signature subtree. The value 1 replaces
	 * the mask when neither case occurred and the signature sits directly under the document.
	 * removeSignature tests bit 2.
	 */
	protected short FSignatureType = 0;
	/**
	 * Set to true by internalValidateSignature whenever the stored method needs key data of a kind
	 * that is not available; reset to false at the start of each validation and by clear.
	 */
	protected boolean FKeyDataNeeded = false;
	/**
	 * Optional XAdES processor; when set, load calls its load with this verifier once the
	 * references are known, so it must be assigned before load.
	 */
	protected TElXAdESVerifier FXAdESProcessor = null;
	/**
	 * Name of the attribute used to find elements by ID in validateReference; an empty or null
	 * value makes the default ID lookup apply.
	 */
	protected String FIDAttrName = "";

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates a verifier without an owner by delegating to the owner constructor.
	 */
	public TElXMLVerifier() {
		this(null);
	}

	/**
	 * Loads a signature for later validation. If the element is not itself a Signature in the
	 * xmldsig namespace or with the ds prefix, a Signature element is searched from it; failing
	 * that, an AuthSignature element is accepted. The signature is then parsed, the method URI is
	 * mapped to codes, and each reference gets its data event and, where possible, its target
	 * node.
	 */
	public final void load(TElXMLDOMElement element) {
		TElXMLDOMElement localElement = element;
    	String URI = "";
    	// All earlier state is dropped first, including the previous signature object, so a failed
    	// load leaves the verifier empty rather than half old and half new.
    	clear();

    	// The null check comes after clear, so even a rejected call discards the previously loaded
    	// signature.
    	if (element == null)
    		throw new EElXMLSecurityError(725003, "No XML element available.");

    	// The element is accepted directly when its local name is Signature and either its
    	// namespace is xmldsig or its prefix is ds; a Signature with the ds prefix bound to
    	// another namespace also passes.
    	if (!(localElement.getLocalName().equals("Signature") &&
    		(localElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")
    			|| localElement.getPrefix().equals("ds")))) {
            // A Signature in the xmldsig namespace found from the given element takes priority
            // over any AuthSignature element.
            TElXMLDOMElement signNode = SBXMLUtils.findElementByName(localElement, "Signature", "http://www.w3.org/2000/09/xmldsig#");
            if (signNode == null) {
                // An AuthSignature element is accepted as it stands when its namespace is the H003
                // URI or begins with urn:org:ebics:, and the empty branch leaves localElement
                // unchanged.
                if (localElement.getLocalName().equals("AuthSignature") &&
                		(localElement.getNamespaceURI().equals("http://www.ebics.org/H003") ||
                				SBStrUtils.stringStartsWith(localElement.getNamespaceURI(), "urn:org:ebics:"))) {
                    // the element itself is an EBICS AuthSignature
                } else {
                    // The three known AuthSignature namespaces are tried in order H003, H004,
                    // H005, and the first match wins.
                    TElXMLDOMElement authSignNode = SBXMLUtils.findElementByName(localElement, "AuthSignature", "http://www.ebics.org/H003");
                    if (authSignNode == null) {
                        authSignNode = SBXMLUtils.findElementByName(localElement, "AuthSignature", "urn:org:ebics:H004");
                    }
                    if (authSignNode == null) {
                        authSignNode = SBXMLUtils.findElementByName(localElement, "AuthSignature", "urn:org:ebics:H005");
                    }
                    if (authSignNode == null) {
                        // As a last resort an AuthSignature found by plain name is kept only when
                        // the starting element's own namespace begins with urn:org:ebics:;
                        // otherwise it is discarded and the element is rejected below.
                        authSignNode = (TElXMLDOMElement) localElement.findNode("AuthSignature", true);
                        if (authSignNode != null) {
                            String ns = localElement.getNamespaceURI();
                            if (!SBStrUtils.stringStartsWith(ns, "urn:org:ebics:"))
                                authSignNode = null;
                        }
                    }
                    // Error 725009 means neither a Signature nor an acceptable AuthSignature was
                    // found.
                    if (authSignNode == null)
                    	throw new EElXMLSecurityError(725009, "Invalid XML element.");    
                    localElement = authSignNode;
                    }

            } else
            	localElement = signNode;
        }

        // Parsing fills getSignature(); the canonicalization method, inclusive prefix list and
        // compliance copied next all come from that parsed object.
        getSignature().loadFromXML(localElement);
        // The canonicalization method and inclusive prefix list must be set before SignedInfo is
        // serialized below, because they control how its bytes are produced.
        FCanonicalizationMethod = SBXMLUtils.uriToCanonicalizationMethod(getSignature().getSignedInfo().getCanonicalizationMethod());
        FInclNSPrefixList = getSignature().getSignedInfo().getInclusiveNamespacesPrefixList();
        FSignatureCompliance = getSignature().getSignatureCompliance();

        // The finally block releases the temporary URI string, which holds the canonical
        // SignedInfo text, then the method URI, then an ID.
        try {
            // When SignedInfo is missing, FSignedInfo stays empty after clear, and
            // internalValidateSignature then returns false without checking anything.
            TElXMLDOMElement signedInfoNode = SBXMLSec.findChildElementSig(localElement, "SignedInfo");
            if (signedInfoNode != null) {
                // The SignedInfo element is canonicalized with the method just read. Its UTF-8
                // bytes are exactly what the signature helpers hash, so any change here changes
                // every verification result.
                URI = signedInfoNode.getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);
                FSignedInfo = SBStrUtils.strToUTF8(URI);
                // Debug output is written only when a dumper exists and its level ordinal is
                // non-zero: the byte count at debug detail and the raw canonical bytes at trace
                // detail.
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                	String[] message = new String[1];
                	message[0] = "";
                	ArrayHelper.concatStrings(message, new String[]{"Canonicalized SignedInfo (", SBStrUtils.intToStr((FSignedInfo == null? 0 : FSignedInfo.length)), " bytes)"});
                	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() , "XML", "SBXMLSig", "TElXMLVerifier", "Load", message[0]);
                	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID() , "XML", "SBXMLSig", "TElXMLVerifier", "Load", FSignedInfo, 0, (FSignedInfo == null? 0 : FSignedInfo.length));
                }
            }

            // The method URI is matched exactly against a fixed list; any URI not in the list
            // raises error 725780.
            URI = getSignature().getSignedInfo().getSignatureMethod().getAlgorithm();

            // MAC URIs set FSignatureMethodType to 1 and FMACMethod to 0 through 6 in the order
            // md5, sha1, sha224, sha256, sha384, sha512, ripemd160. All other URIs set type 0 and
            // an FSignatureMethod code. For example, dsa-sha1 gives 0, rsa-md5 gives 1, rsa-sha1
            // gives 2, rsa-sha224 gives 10, ecdsa-sha1 gives 7, dsa-sha256 gives 12, the GOST URIs
            // give 8 and 9, rsa-pss gives 19, and the MGF1 URIs give 20 to 27.
            if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-md5")) {
                if (!URI.equals("http://www.w3.org/2000/09/xmldsig#hmac-sha1")) {
                    if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha224")) {
                        if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256")) {
                            if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha384")) {
                                if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha512")) {
                                    if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160")) {
                                        if (!URI.equals("http://www.w3.org/2000/09/xmldsig#dsa-sha1")) {
                                            if (!URI.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {
                                                if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-md5")) {
                                                    if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-sha224")) {
                                                        if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {
                                                            if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384")) {
                                                                if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512")) {
                                                                    // Both the # and / spellings of the rsa-ripemd160
                                                                    // URI map to code 6.
                                                                    if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") && 
                                                                        !URI.equals("http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160")) {
                                                                        if (!SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.isEqual(URI)) {
                                                                            if (!SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.isEqual(URI)) {
                                                                                if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool")) {
                                                                                    if (!URI.equals("http://www.w3.org/2009/xmldsig11#dsa-sha256")) {
                                                                                        if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1")) {
                                                                                            if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224")) {
                                                                                                if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256")) {
                                                                                                    if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384")) {
                                                                                                        if (!URI.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512")) {
                                                                                                            if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160")) {
                                                                                                                if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool")) {
                                                                                                                    if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-pss")) {
                                                                                                                        if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1")) {
                                                                                                                            if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1")) {
                                                                                                                                if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1")) {
                                                                                                                                    if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1")) {
                                                                                                                                        if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1")) {
                                                                                                                                            if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1")) {
                                                                                                                                                if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1")) {
                                                                                                                                                    if (!URI.equals("http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1")) {
                                                                                                                                                        throw new EElXMLSecurityError(725780, "Unsupported signature algorithm.");
                                                                                                                                                    } else {
                                                                                                                                                        FSignatureMethodType = 0;
                                                                                                                                                        FSignatureMethod = 27;
                                                                                                                                                    }
                                                                                                                                                } else {
                                                                                                                                                    FSignatureMethodType = 0;
                                                                                                                                                    FSignatureMethod = 26;
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                FSignatureMethodType = 0;
                                                                                                                                                FSignatureMethod = 25;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            FSignatureMethodType = 0;
                                                                                                                                            FSignatureMethod = 24;
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        FSignatureMethodType = 0;
                                                                                                                                        FSignatureMethod = 23;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    FSignatureMethodType = 0;
                                                                                                                                    FSignatureMethod = 22;
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                FSignatureMethodType = 0;
                                                                                                                                FSignatureMethod = 21;
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            FSignatureMethodType = 0;
                                                                                                                            FSignatureMethod = 20;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        FSignatureMethodType = 0;
                                                                                                                        FSignatureMethod = 19;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    FSignatureMethodType = 0;
                                                                                                                    FSignatureMethod = 18;
                                                                                                                }
                                                                                                            } else {
                                                                                                                FSignatureMethodType = 0;
                                                                                                                FSignatureMethod = 17;
                                                                                                            }
                                                                                                        } else {
                                                                                                            FSignatureMethodType = 0;
                                                                                                            FSignatureMethod = 16;
                                                                                                        }
                                                                                                    } else {
                                                                                                        FSignatureMethodType = 0;
                                                                                                        FSignatureMethod = 15;
                                                                                                    }
                                                                                                } else {
                                                                                                    FSignatureMethodType = 0;
                                                                                                    FSignatureMethod = 14;
                                                                                                }
                                                                                            } else {
                                                                                                FSignatureMethodType = 0;
                                                                                                FSignatureMethod = 13;
                                                                                            }
                                                                                        } else {
                                                                                            FSignatureMethodType = 0;
                                                                                            FSignatureMethod = 7;
                                                                                        }
                                                                                    } else {
                                                                                        FSignatureMethodType = 0;
                                                                                        FSignatureMethod = 12;
                                                                                    }
                                                                                } else {
                                                                                    FSignatureMethodType = 0;
                                                                                    FSignatureMethod = 11;
                                                                                }
                                                                            } else {
                                                                                FSignatureMethodType = 0;
                                                                                FSignatureMethod = 9;
                                                                            }
                                                                        } else {
                                                                            FSignatureMethodType = 0;
                                                                            FSignatureMethod = 8;
                                                                        }
                                                                    } else {
                                                                        FSignatureMethodType = 0;
                                                                        FSignatureMethod = 6;
                                                                    }
                                                                } else {
                                                                    FSignatureMethodType = 0;
                                                                    FSignatureMethod = 5;
                                                                }
                                                            } else {
                                                                FSignatureMethodType = 0;
                                                                FSignatureMethod = 4;
                                                            }
                                                        } else {
                                                            FSignatureMethodType = 0;
                                                            FSignatureMethod = 3;
                                                        }
                                                    } else {
                                                        FSignatureMethodType = 0;
                                                        FSignatureMethod = 10;
                                                    }
                                                } else {
                                                    FSignatureMethodType = 0;
                                                    FSignatureMethod = 1;
                                                }
                                            } else {
                                                FSignatureMethodType = 0;
                                                FSignatureMethod = 2;
                                            }
                                        } else {
                                            FSignatureMethodType = 0;
                                            FSignatureMethod = 0;
                                        }
                                    } else {
                                        FSignatureMethodType = 1;
                                        FMACMethod = 6;
                                    }
                                } else {
                                    FSignatureMethodType = 1;
                                    FMACMethod = 5;
                                }
                            } else {
                                FSignatureMethodType = 1;
                                FMACMethod = 4;
                            }
                        } else {
                            FSignatureMethodType = 1;
                            FMACMethod = 3;
                        }
                    } else {
                        FSignatureMethodType = 1;
                        FMACMethod = 2;
                    }
                } else {
                    FSignatureMethodType = 1;
                    FMACMethod = 1;
                }
            } else {
                FSignatureMethodType = 1;
                FMACMethod = 0;
            }

        // Method parameters are cloned and marked as owned, so they survive independently of the
        // parsed signature; clear releases them through clearSignatureMethodParameters.
        if (getSignature().getSignedInfo().getSignatureMethod().getParameters() != null) {
            FSignatureMethodParameters = getSignature().getSignedInfo().getSignatureMethod().getParameters().clone_2();
            FOwnSignatureMethodParameters = true;
            }

        // The key name and the reference list are taken from the parsed signature. FOwnReferences
        // is false because the list belongs to the signature object, so clear only drops the
        // pointer instead of freeing the list.
        FKeyName = getSignature().getKeyInfo().getKeyName();
        FReferences = getSignature().getSignedInfo().getReferences();
        FOwnReferences = false;
        // The XAdES processor is loaded after the references are set, so it sees the same
        // reference list as this verifier.
        if (FXAdESProcessor != null)
            FXAdESProcessor.load(this);

        // The signature-type mask is rebuilt from zero. emptyElemFound records whether any
        // reference contributed bit 2 or bit 4.
        FSignatureType = 0;
        boolean emptyElemFound = false;
        // Each reference is visited once, from index 0 to count-1. The do-while runs only when the
        // count is at least 1.
        if ((FReferences != null) && (FReferences.getCount() - 1 >= 0)) {
            int tempVar = FReferences.getCount() - 1;
            int i = -1;
            do {
                i++;
                TElXMLReference reference = FReferences.getReference(i);
                // Each reference reports its data through the handleReferenceProcessData event on
                // this verifier, looked up by name with the given parameter types.
                reference.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, 
                	"handleReferenceProcessData", 
                	new Class[]{DestructibleObject.class, TElHashFunction.class, short.class}));
                // A reference that has a URI attribute with an empty value points at the whole
                // document, so its target becomes the document element and bit 4 is set.
                if ((reference.getURI() == null || reference.getURI().length() == 0) && reference.getHasURI()) {
                    FSignatureType |= 4;
                    reference.setURINode(localElement.getOwnerDocument().getDocumentElement());
                    emptyElemFound = true;
                } else {
                    String[] tempArray1 = new String[1];
                    // Only same-document URIs that yield a non-empty ID are resolved here. Other
                    // references keep whatever target they had and leave the mask unchanged.
                    if (SBXMLUtils.extractIdFromLocalURI(reference.getURI(), tempArray1)) {
                    	URI = tempArray1[0];
                        if (URI != null && URI.length() > 0) {
                            // The ID is first looked up starting from the signature element, so a
                            // hit means the signed data sits inside the signature.
                            reference.setURINode(SBXMLUtils.findElementById(localElement, URI));

                            // manifests, signature properties and XAdES signed properties do not change the signature type
                            if (!(reference.getRefType().equals("http://www.w3.org/2000/09/xmldsig#Manifest") ||
                                    reference.getRefType().equals("http://www.w3.org/2000/09/xmldsig#SignatureProperties")||
                                    reference.getRefType().equals("http://www.w3.org/2000/02/xmldsig#SignatureProperty")||

                                    reference.getRefType().equals("http://uri.etsi.org/01903/v1.1.1#SignedProperties") ||
                                    reference.getRefType().equals("http://uri.etsi.org/01903/v1.2.2#SignedProperties") ||
                                    reference.getRefType().equals("http://uri.etsi.org/01903#SignedProperties"))) {
                                // Only references whose type is not a manifest, signature
                                // properties or XAdES signed properties reach this test. If the ID
                                // was found within the signature subtree, bit 2 is set; otherwise
                                // bit 4 is set and the target is sought again from the document
                                // element.
                                if (reference.getURINode() != null) {
                                    FSignatureType |= 2;
                                } else {
                                    FSignatureType |= 4;
                                    // For #xpointer(/) the whole document element is the target,
                                    // as for an empty URI; any other ID is searched from the
                                    // document root.
                                    if (!SBStrUtils.stringEquals(reference.getURI(), "#xpointer(/)")) {
                                        reference.setURINode(SBXMLUtils.findElementById(localElement.getOwnerDocument().getDocumentElement(), URI));
                                    } else {
                                        reference.setURINode(localElement.getOwnerDocument().getDocumentElement());
                                    }
                                }

                        	    // emptyElemFound also becomes true for references that only set
                        	    // bit 2, so it marks any reference that counted toward the type.
                        	    emptyElemFound = true;
                            }
                            }
                    }
                }

            } while (tempVar > i);
            }

        // When no reference counted and the signature element is a direct child of the document
        // node, the mask becomes exactly 1, overwriting any earlier bits.
        if (!emptyElemFound && (localElement.getParentNode() instanceof TElXMLDOMDocument))
            FSignatureType = 1;

        } finally {
        // Releasing the string through a one-element array lets SBUtils.releaseString clear the
        // slot the call receives.
        String[] tempArray2 = new String[1];
        tempArray2[0] = URI;
        SBUtils.releaseString(tempArray2);
        }
    }

	/**
	 * Removes the loaded signature element from its DOM parent and frees the signature object, so
	 * a second call raises error 725785. Validation after removal returns false because FSignature
	 * is null.
	 */
	public final void removeSignature() {
		if ((FSignature == null) || (FSignature.getXMLElement() == null))
			throw new EElXMLSecurityError(725785, "Signature not loaded or already removed.");
    	
		TElXMLDOMNode parent;
		
        // When bit 2 is set, the signed data lives inside the signature's Object elements. Deep
        // copies of that data are inserted before the signature element so that they stay in the
        // document after the signature is removed.
        if ((FSignatureType & 2) != 0) {
            parent = FSignature.getXMLElement().getParentNode();

            // Every data item of every Object is visited; items that are not DOM nodes are
            // skipped.
            if (getSignature().getObjects().getCount() - 1 >= 0) {
                int tempVar = getSignature().getObjects().getCount() - 1;
                int i = -1;
                do {
                    i++;
                    TElXMLObject obj = getSignature().getObjects().getObject(i);

                    if (obj.getDataList().getCount() - 1 >= 0) {
                        int tempVar2 = obj.getDataList().getCount() - 1;
                        int j = -1;
                        do {
                            j++;
                            if (obj.getDataList().getItem(j) instanceof TElXMLDOMNode) {
                                TElXMLDOMNode node = (TElXMLDOMNode) obj.getDataList().getItem(j);
                                // Node type 1 is an element. Non-element nodes are always copied,
                                // while elements named QualifyingProperties or
                                // QualifyingPropertiesReferences are left out, so XAdES properties
                                // disappear with the signature.
                                if (node.getNodeType() != 1
                                        || (!node.getLocalName().equals("QualifyingProperties")
                                        && (!node.getLocalName().equals("QualifyingPropertiesReferences")))) {
                                    // Deep clones are inserted in object and item order just
                                    // before the signature element, which keeps their original
                                    // relative order.
                                    parent.insertBefore(node.cloneNode(true), FSignature.getXMLElement());
                                    }
                                }
                        } while (tempVar2 > j);
                    }
                } while (tempVar > i);
            }
        } else
            parent = FSignature.getXMLElement().getParentNode();

        // The signature element is detached first, and then the signature object is freed and
        // FSignature becomes null through the one-element array.
        parent.removeChild(FSignature.getXMLElement());
        Object[] tempArray1 = new Object[1];
        tempArray1[0] = FSignature;
        SBUtils.freeAndNil(tempArray1);
        FSignature = (TElXMLSignature) tempArray1[0];
    }

	/**
	 * Validates the signature value without an external certificate store; only the key info
	 * embedded in the signature and the key data already set are tried.
	 */
	public final boolean validateSignature() {
		return validateSignature(null);
	}

	/**
	 * The owner is passed to the base processor unchanged.
	 */
	public TElXMLVerifier(DestructibleObject owner) {
		super(owner);
	}

	/**
	 * Checks the signature value over the canonicalized SignedInfo. It tries the current key data
	 * first, then each certificate from the given store, then each certificate embedded in
	 * KeyInfo, and finally each non-X.509 KeyInfo item. It stops at the first success. Reference
	 * digests are not checked here; validateReferences does that.
	 */
	public final boolean validateSignature(TElCustomCertStorage storage) {
		boolean result = false;
		// The license check runs before any work. A key that is set but lacks package 4 raises a
		// license error.
		SBUtils.checkLicenseKey();

		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// tickCounter runs whenever the low 32 bits of getTimeLen differ from 1.
		if (1 - (SBUtils.getTimeLen() & 0xffffffffL) != 0) {
			SBXMLSec.tickCounter();
		}
		
		// The first attempt uses whatever key material updateKeyMaterial derives from the current
		// state.
		result = internalValidateSignature();

		// Fallback search runs only for public-key methods with no caller-supplied key data. MAC
		// signatures depend only on FHMACKey, so a failed MAC check is final.
		if (!result && (FKeyData == null) && (FSignatureMethodType != 1)) {
			boolean found = false;
			// A temporary X.509 key data object is installed as FKeyData so that each
			// internalValidateSignature call below uses the certificate currently set in it.
			TElXMLKeyInfoX509Data x509data = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
			FKeyData = x509data;
			try {
				// Certificates from the caller's store are tried in index order. A null or empty
				// store skips straight to the embedded certificates.
				if ((storage != null) && (storage.getCount() - 1 >= 0)) {
					int tempVar = storage.getCount() - 1;
					int i = -1;
					do {
						i++;
						x509data.setCertificate(storage.getCertificate(i));
						result = internalValidateSignature();
						if (result) {
							found = true;
							break;
						}

					} while (tempVar > i);
				}
				// Certificates embedded in the signature's KeyInfo are copied into a temporary
				// memory store and tried in order. That store is freed afterwards even if a check
				// throws.
				if (!found) {
					TElMemoryCertStorage memstorage = new TElMemoryCertStorage(null);
					try {
						FSignature.getKeyInfo().extractAllCertificates(memstorage);
						if (memstorage.getCount() - 1 >= 0) {
							int tempVar2 = memstorage.getCount() - 1;
							int i = -1;
							do {
								i++;
								x509data.setCertificate(memstorage.getCertificate(i));
								result = internalValidateSignature();
								if (result) {
									found = true;
									break;
								}

							} while (tempVar2 > i);
						}
					} 
					finally {
						// The memory store is freed in its own finally, so the certificates it
						// held are gone before any later step.
						Object[] tempArray1 = new Object[1];
						tempArray1[0] = memstorage;
						SBUtils.freeAndNil(tempArray1);
						memstorage = (TElMemoryCertStorage) tempArray1[0];
					}
				}
			} finally {
				// The temporary X.509 data is freed, and FKeyData and FSignerKeyData are cleared
				// whether or not a certificate succeeded, so after this block no key data object
				// is referenced.
				Object[] tempArray2 = new Object[1];
				tempArray2[0] = x509data;
				SBUtils.freeAndNil(tempArray2);
				x509data = (TElXMLKeyInfoX509Data) tempArray2[0];
				FKeyData = null;
				FSignerKeyData = null;
			}
			// If no certificate worked, each KeyInfo item that is key data but not X.509 data is
			// tried in turn as FKeyData, and FKeyData is cleared again after each attempt.
			if (!found && (FSignature.getKeyInfo().getCount() - 1 >= 0)) {
				int tempVar3 = FSignature.getKeyInfo().getCount() - 1;
				int i = -1;
				do {
					i++;
					if ((FSignature.getKeyInfo().getItem(i) instanceof TElXMLKeyInfoData) && 
					!(FSignature.getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data)) {
						FKeyData = (TElXMLKeyInfoData) FSignature.getKeyInfo().getItem(i);
						result = internalValidateSignature();
						FKeyData = null;
						if (result)
							break;
					}

				} while (tempVar3 > i);
			}
		}
		
		return result;
	}

	/**
	 * Verifies a DSA signature over the SignedInfo bytes. Method 12 hashes with digest method 3
	 * and every other method with digest method 1. Signatures whose length is twice the byte size
	 * of q are treated as raw r and s halves and re-encoded; all others are passed to the verifier
	 * as given.
	 */
	public static final TSBPublicKeyVerificationResult verifyDSA(final XmlVerifierContext context, byte[] signedInfo, byte[] signature, TElDSAKeyMaterial keyMaterial, short signatureMethod) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		TElDSAPublicKeyCrypto alg = null;
		int mehodVal = 0;
		short digestMethod = 0;
		byte[] rSign = new byte[0];
		byte[] sSign = new byte[0];
		byte[] encSign = new byte[0];
		
    	// The digest method and the hash algorithm identifier given to the crypto object are
    	// chosen together, so they always describe the same hash.
    	if (signatureMethod != 12) {
    		mehodVal = 28929;
    		digestMethod = 1;
    	} else {
    		mehodVal = 28932;
    		digestMethod = 3;
    	}
    	
    	// The digest is computed outside the try, so a failure there leaves nothing to free. The
    	// crypto object is created next and is always freed in the finally block.
    	byte[] hash = SBXMLSec.calculateDigest(signedInfo, digestMethod, context.owner.FCryptoProviderManager, null);
    	alg = new TElDSAPublicKeyCrypto(4, context.owner.FCryptoProviderManager, null);
    	try {
        	alg.setKeyMaterial(keyMaterial);
        	alg.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        	alg.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        	// With InputIsHash set, the crypto object receives the precomputed digest and does not
        	// hash it again.
        	alg.setInputIsHash(true);
        	alg.setHashAlgorithm(mehodVal);
    		// q byte size rounds the bit count up. For example, a 160-bit q gives (160 + 7) >>> 3
    		// = 20, and a 256-bit q gives 32.
    		int qByteSize = (keyMaterial.getQBits() + 7) >>> 3;
    		// Any length other than 2 * qByteSize goes to verifyDetached unchanged. For example, a
    		// 40-byte signature with a 160-bit q takes the split path, while a 46-byte one does
    		// not.
    		if (qByteSize << 1 != (signature == null? 0 : signature.length))
    			result = alg.verifyDetached(hash, 0, hash == null? 0 : hash.length, signature, 0, signature == null? 0 : signature.length);
    		else {
    			// raw r || s signature: split it and re-encode it before verifying
    			result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
	    		// r is the first qByteSize bytes and s the next qByteSize bytes. With a 160-bit q,
	    		// a 40-byte value splits into bytes 0 to 19 and 20 to 39.
	    		rSign = (byte[]) ArrayHelper.resizeArray(rSign, new byte[qByteSize], false, true);
	    		SBBufferUtils.sbMove(signature, 0, rSign, 0, qByteSize);
	    		sSign = (byte[]) ArrayHelper.resizeArray(sSign, new byte[qByteSize], false, true);

	    		SBBufferUtils.sbMove(signature, qByteSize, sSign, 0, qByteSize);
	
	    		{
		    		// encodeDSASignature is called twice: the first call, with an empty buffer,
		    		// reports the needed size, and the second fills a buffer of that size.
		    		// Verification runs only if the second call reports success.
		    		int encSignSize = 0;
		    		byte[][] arg1 = new byte[][]{encSign};
		    		int[] arg2 = new int[]{encSignSize};
	    			SBDSA.encodeDSASignature(rSign, sSign, arg1, arg2);
	    			encSign = arg1[0];
	    			encSignSize = arg2[0];
		    		encSign = (byte[]) ArrayHelper.resizeArray(encSign, new byte[encSignSize], false, true);
	
		    		arg1 = new byte[][]{encSign};
		    		arg2 = new int[]{encSignSize};
	    			boolean okencode = SBDSA.encodeDSASignature(rSign, sSign, arg1, arg2);
	    			encSign = arg1[0];
	    			encSignSize = arg2[0];
	    			if (okencode)
	    				result = alg.verifyDetached(hash, 0, hash == null? 0 : hash.length, encSign, 0, encSignSize);
    			}
    		}
    	} finally {
    	    // The crypto object, the digest and the encoded signature are released even when
    	    // verification throws.
    	    Object[] tempArray1 = new Object[1];
        	tempArray1[0] = alg;
    		SBUtils.freeAndNil(tempArray1);
    		alg = (TElDSAPublicKeyCrypto) tempArray1[0];
    	    byte[][] tempArray2 = new byte[1][];
	    	tempArray2[0] = hash;
    		SBUtils.releaseArray(tempArray2);
    	    byte[][] tempArray3 = new byte[1][];
	    	tempArray3[0] = encSign;
    		SBUtils.releaseArray(tempArray3);
    	}
    	return result;
    }

    /**
     * Verifies an ECDSA signature over the SignedInfo bytes. The digest method is derived from the
     * signature method. A signature exactly twice the field size in bytes is treated as raw r and
     * s halves and re-encoded; any other length is verified as given.
     */
    public static final TSBPublicKeyVerificationResult verifyECDSA(final XmlVerifierContext context, byte[] signedInfo, byte[] signature, TElECKeyMaterial keyMaterial, short signatureMethod) {
    	TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    	TElECDSAPublicKeyCrypto alg = null;
		byte[] encSign = new byte[0];

    	short digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod);
    	byte[] hash = SBXMLSec.calculateDigest(signedInfo, digestMethod, context.owner.FCryptoProviderManager, null);
		// The crypto object is created with the identifier 21, and the hash algorithm passed to it
		// is mapped from the same digest method used to compute the hash.
		alg = new TElECDSAPublicKeyCrypto(21, context.owner.FCryptoProviderManager, null);
    	try {
        	alg.setKeyMaterial(keyMaterial);
        	alg.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        	alg.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        	alg.setInputIsHash(true);
        	alg.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(digestMethod));
    		// Field size rounds up to whole bytes. For example, a 256-bit field gives 32, and a
    		// 521-bit field gives (521 + 7) >>> 3 = 66, so the split path expects 132 bytes.
    		int fieldBitsByteSize = (keyMaterial.getFieldBits() + 7) >>> 3;
    		if (fieldBitsByteSize << 1 != (signature == null? 0 : signature.length)) {
    			result = alg.verifyDetached(hash, 0, hash == null? 0 : hash.length, signature, 0, signature == null? 0 : signature.length);
    		}
    		else {
        		{
	    			int encSignSize = 0;
		    		byte[][] arg1 = new byte[][]{encSign};
		    		int[] arg2 = new int[]{encSignSize};
			    	// encodeSignature reads r from offset 0 and s from offset fieldBitsByteSize of
			    	// the same array. The first call learns the encoded size, and the second
			    	// writes into a buffer of that size.
			    	alg.encodeSignature(signature, 0, fieldBitsByteSize, signature, fieldBitsByteSize, fieldBitsByteSize, arg1, 0, arg2);
			    	encSign = arg1[0];
			    	encSignSize = arg2[0];
		    		encSign = (byte[]) ArrayHelper.resizeArray(encSign, new byte[encSignSize], false, true);

		    		arg1 = new byte[][]{encSign};
		    		arg2 = new int[]{encSignSize};
			    	alg.encodeSignature(signature, 0, fieldBitsByteSize, signature, fieldBitsByteSize, fieldBitsByteSize, arg1, 0, arg2);
			    	encSign = arg1[0];
			    	encSignSize = arg2[0];
			    	// Unlike verifyDSA, the result of the second encoding call is not checked
			    	// before verification.
			    	result = alg.verifyDetached(hash, 0, hash == null? 0 : hash.length, encSign, 0, encSignSize);
    			}
    		}
    	} finally {
    	    Object[] tempArray1 = new Object[1];
    		tempArray1[0] = alg;
    		SBUtils.freeAndNil(tempArray1);
    		alg = (TElECDSAPublicKeyCrypto) tempArray1[0];
    	    byte[][] tempArray2 = new byte[1][];
	    	tempArray2[0] = hash;
	    	SBUtils.releaseArray(tempArray2);
	    }
    	return result;
    }

    /**
     * Verifies a GOST signature. The digest always uses digest method 8 with the signature method
     * parameters. Method 8 selects the GOST 94 crypto object and any other method the GOST 2001
     * one. The signature bytes go to verifyDetached without re-encoding.
     */
    public static final TSBPublicKeyVerificationResult verifyGOST(final XmlVerifierContext context, byte[] signedInfo, byte[] signature, TElPublicKeyMaterial keyMaterial, short signatureMethod, TElXMLAlgorithmParameters signatureMethodParameters) {
    	TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    	TElPublicKeyCrypto alg;

    	// The method parameters take part in digest computation, so a signature loaded with
    	// different parameters produces a different hash.
    	byte[] hash = SBXMLSec.calculateDigest(signedInfo, (short) 8, signatureMethodParameters, context.owner.FCryptoProviderManager, null);
    	if (signatureMethod != 8)
    		alg = new TElGOST2001PublicKeyCrypto(context.owner.FCryptoProviderManager, null);
        else
    		alg = new TElGOST94PublicKeyCrypto(context.owner.FCryptoProviderManager, null);
    	try {
        	alg.setKeyMaterial(keyMaterial);
        	alg.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        	alg.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        	alg.setInputIsHash(true);
        	alg.setHashAlgorithm(28940);

            result = alg.verifyDetached(hash, 0, hash == null? 0 : hash.length, signature, 0, signature == null? 0 : signature.length);
    	} finally {
    	    Object[] tempArray1 = new Object[1];
    		tempArray1[0] = alg;
    		SBUtils.freeAndNil(tempArray1);
    		alg = (TElPublicKeyCrypto) tempArray1[0];
    	    byte[][] tempArray2 = new byte[1][];
	    	tempArray2[0] = hash;
	    	SBUtils.releaseArray(tempArray2);
    	}
    	return result;
    }

    /**
     * Verifies an RSA signature. Methods 1 to 6, 10 and 11 use PKCS#1 with the default crypto
     * identifier 0, and methods 19 to 27 use PSS with identifier 11. Any other code raises error
     * 725779, and no crypto object is created in that case.
     */
    public static final TSBPublicKeyVerificationResult verifyRSA(final XmlVerifierContext context, byte[] signedInfo, byte[] signature, TElRSAKeyMaterial keyMaterial, short signatureMethod) {
    	TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    	TElRSAPublicKeyCrypto alg;

    	short digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(signatureMethod);
    	// For method 19, the generic rsa-pss URI, the digest comes from the hash algorithm stored
    	// in the RSA key material rather than from the method code.
    	if (signatureMethod == 19)
    		digestMethod = SBXMLSec.hashAlgorithmToDigestMethod(keyMaterial.getHashAlgorithm());
    	// The digest is computed before the method check, so an unsupported method still hashes
    	// SignedInfo before the error is raised.
    	byte[] hash = SBXMLSec.calculateDigest(signedInfo, digestMethod, context.owner.FCryptoProviderManager, null);
    	
		int provider = 0;
		boolean valid = false;

		// methods 1..6, 10 and 11 are verified as PKCS#1, methods 19..27 (PSS and MGF1) as PSS
		if ((signatureMethod >= 1 && signatureMethod <= 6) || signatureMethod == 10 || signatureMethod == 11)
			valid = true;
		else if (signatureMethod >= 19 && signatureMethod <= 27) {
			provider = 11;
			valid = true;
		}
    	if (valid) {

    		alg = new TElRSAPublicKeyCrypto(provider, context.owner.FCryptoProviderManager, null);
    		try {
        		alg.setKeyMaterial(keyMaterial);
        		alg.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        		alg.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        		alg.setInputIsHash(true);
        		// The algorithm prefix setting is applied to both PKCS#1 and PSS verification.
        		alg.setUseAlgorithmPrefix(true);
        		// The crypto type follows the provider identifier, so the two choices made above
        		// stay consistent.
        		alg.setCryptoType(provider != 11 ? TSBRSAPublicKeyCryptoType.rsapktPKCS1 : TSBRSAPublicKeyCryptoType.rsapktPSS);

        		alg.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(digestMethod));

        		result = alg.verifyDetached(hash, 0, hash == null? 0 : hash.length, signature, 0, signature == null? 0 : signature.length);
    		} finally {
        		Object[] tempArray1 = new Object[1];
        		tempArray1[0] = alg;
        		SBUtils.freeAndNil(tempArray1);
        		alg = (TElRSAPublicKeyCrypto) tempArray1[0];
            	byte[][] tempArray2 = new byte[1][];
            	tempArray2[0] = hash;
            	SBUtils.releaseArray(tempArray2);
    		}
    	} else
    		throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    	
    	return result;
    }
	public static void fpc_init_typed_consts_helper() {

	}
	/**
	 * Drops the HMAC key and the XAdES processor without freeing them, so those objects remain the
	 * responsibility of whoever set them, and then runs the base teardown.
	 */
	@Override
	public void Destroy() {

		FHMACKey = null;
		FXAdESProcessor = null;
		super.Destroy();
	}
	/**
	 * Resets the verifier to its unloaded state. load calls it first, and it can be called
	 * directly.
	 */
	public final void clear() {

		// The reference list is freed only when this verifier owns it. After load it belongs to
		// the signature object, so only the pointer is cleared.
		if (!FOwnReferences) {
			FReferences = null;
		} else {
			Object[] tempArray1 = new Object[1];
			tempArray1[0] = FReferences;
			SBUtils.freeAndNil(tempArray1);
			FReferences = (TElXMLReferenceList) tempArray1[0];
		}

		FOwnReferences = false;
		FKeyName = SBXMLDefs.EmptyXMLString;

		// An empty SignedInfo array makes internalValidateSignature return false until the next
		// load.
		FSignedInfo = new byte[0];

		// Freeing FSignature also invalidates the reference list taken from it, which is why the
		// references are released or dropped first.
		Object[] tempArray2 = new Object[1];
		tempArray2[0] = FSignature;
		SBUtils.freeAndNil(tempArray2);
		FSignature = (TElXMLSignature) tempArray2[0];

		// Owned method parameters cloned by load are released here.
		clearSignatureMethodParameters();

		FSignatureType = 0;

		FKeyDataNeeded = false;
		
		// FIDAttrName is also cleared, so a custom ID attribute name must be set again after load,
		// because load calls clear first.
		FIDAttrName = "";
	}

	public short getCanonicalizationMethod() {
		return FCanonicalizationMethod;
	}

	public TElXMLKeyInfoHMACData getHMACKey() {
		return FHMACKey;
	}

	public String getIDAttrName() {
		return FIDAttrName;
	}

	public String getInclusiveNamespacesPrefixList() {
		return FInclNSPrefixList;
	}

	/**
	 * True after a validation attempt that stopped for lack of suitable key data. It is reset at
	 * the start of every internalValidateSignature call.
	 */
	public boolean getKeyDataNeeded() {
		return FKeyDataNeeded;
	}

	public String getKeyName() {
		return FKeyName;
	}

	public short getMACMethod() {
		return FMACMethod;
	}

	public TElXMLReferenceList getReferences() {
		return FReferences;
	}

	public short getSignatureCompliance() {
		return FSignatureCompliance;
	}

	public short getSignatureMethod() {
		return FSignatureMethod;
	}

	public short getSignatureMethodType() {
		return FSignatureMethodType;
	}

	/**
	 * Returns the bit mask computed by load (see FSignatureType).
	 */
	public short getSignatureType() {
		return FSignatureType;
	}

	public TElX509Certificate getSignerCertificate() {
		return FSignerCertificate;
    }

	/**
	 * After validateSignature's certificate fallback path this is null, because that path clears
	 * it.
	 */
	public TElXMLKeyInfoData getSignerKeyData() {
		return FSignerKeyData;
	}

	public TElXAdESVerifier getXAdESProcessor() {
		return FXAdESProcessor;
	}

	/**
	 * Performs one signature-value check with the current key state. It returns false without
	 * throwing when nothing is loaded or the signature value is empty. MAC methods compare an HMAC
	 * of SignedInfo with the value. Other methods refresh the key material and dispatch on the
	 * method code to the DSA, RSA, GOST or ECDSA helper. A helper result with ordinal 0 counts as
	 * success.
	 */
	public final boolean internalValidateSignature() {
		boolean result = false;
		// The context only carries this verifier to the static helpers, which read the crypto
		// provider manager from it.
		XmlVerifierContext context = new XmlVerifierContext();
		context.owner = this;
		byte[] hmac = new byte[0];
		// The flag is cleared at the start, so after the call it describes only this attempt.
		FKeyDataNeeded = false;

		if ((FSignature == null) || (FSignedInfo == null) || (FSignedInfo.length == 0))
			return false;

        if ((getSignature().getSignatureValue().getValue() == null)
                || (getSignature().getSignatureValue().getValue().length == 0))
        	return false;

        try {
            // MAC signatures are checked only against FHMACKey. If the key is missing, the call
            // asks for key data instead of failing outright.
            if (context.owner.FSignatureMethodType == 1) {
                if (context.owner.FHMACKey != null) {
            		hmac = calculateHMAC(context.owner.FSignedInfo, context.owner.FHMACKey.getKey(), context.owner.FMACMethod);

                    // A non-positive output length means the full HMAC is compared, and a positive
                    // one means a truncated comparison. For HMAC-SHA256, hmacBits is 256: 128 is
                    // accepted, while 96 (below half) and 72 (below 80) are rejected.
                    int hmacOutputLength = context.owner.getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength();
                    int hmacBits = (hmac == null ? 0 : hmac.length) << 3;
                    if (hmacOutputLength <= 0) {
						result = SBBufferUtils.compareMem(context.owner.getSignature().getSignatureValue().FValue, hmac);
                    } else if ((hmacOutputLength < 80) || (hmacOutputLength < (hmacBits >>> 1)) || (hmacOutputLength > hmacBits)) {
                        // truncated output must keep at least 80 bits and at least half of the MAC
                        result = false;
                    } else {
                        // The first HMACOutputLength / 8 bytes are compared, so 128 bits compares
                        // 16 bytes. A length that is not a multiple of 8 drops the remaining bits.
                        result = SBBufferUtils.compareMem(context.owner.getSignature().getSignatureValue().FValue, 0, hmac, 0, context.owner.getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength() >>> 3);
                        }

                    } else {
                    context.owner.FKeyDataNeeded = true;
                    result = false;
                    }

                } else {
                // updateKeyMaterial derives FKeyMaterial from the current key data before the type
                // checks below. This is how validateSignature's swapped-in certificates take
                // effect.
                context.owner.updateKeyMaterial(false, null);

                // Each case also checks the key material type. A mismatch, such as an RSA key for
                // a DSA method, sets FKeyDataNeeded instead of calling a helper.
                switch (context.owner.FSignatureMethod) {
                    case 0:
                    case 12: {
                        if ((context.owner.FKeyMaterial != null) && (context.owner.FKeyMaterial instanceof TElDSAKeyMaterial)) {
                            if (verifyDSA(context, context.owner.FSignedInfo, context.owner.getSignature().getSignatureValue().FValue, (TElDSAKeyMaterial) context.owner.FKeyMaterial, context.owner.FSignatureMethod).fpcOrdinal() == 0)
                                result = true;
                            else
                                result = false;
                        } else {
                            context.owner.FKeyDataNeeded = true;
                            result = false;
                            }

                        break;
                    }

                    // The default branch handles every code not listed, which after load means the
                    // RSA codes 1 to 6, 10, 11 and 19 to 27. verifyRSA throws for any other code
                    // reaching it.
                    default: {
                        if ((context.owner.FKeyMaterial != null) && (context.owner.FKeyMaterial instanceof TElRSAKeyMaterial)) {
                            if (verifyRSA(context, context.owner.FSignedInfo, context.owner.getSignature().getSignatureValue().FValue, (TElRSAKeyMaterial) context.owner.FKeyMaterial, context.owner.FSignatureMethod).fpcOrdinal() == 0)
                                result = true;
                            else
                                result = false;
                        } else {
                            context.owner.FKeyDataNeeded = true;
                            result = false;
                            }

                        break;
                    }

                    case 8:
                    case 9: {
                        // GOST methods require the matching key type: code 8 needs GOST 94 key
                        // material and code 9 needs GOST 2001 key material.
                        if ((context.owner.FKeyMaterial != null)
                                && ((context.owner.FSignatureMethod == 8
                                && (context.owner.FKeyMaterial instanceof TElGOST94KeyMaterial))
                                || ((context.owner.FSignatureMethod == 9 && (context.owner.FKeyMaterial instanceof TElGOST2001KeyMaterial)))))  {
                            if (verifyGOST(context, context.owner.FSignedInfo, context.owner.getSignature().getSignatureValue().FValue, context.owner.FKeyMaterial, context.owner.FSignatureMethod, context.owner.FSignatureMethodParameters).fpcOrdinal() == 0)
                                result = true;
                            else
                                result = false;
                        } else {
                            context.owner.FKeyDataNeeded = true;
                            result = false;
                            }

                        break;
                    }

                    case 7:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18: {
                        if ((context.owner.FKeyMaterial != null) && (context.owner.FKeyMaterial instanceof TElECKeyMaterial)) {
                            if (verifyECDSA(context, context.owner.FSignedInfo, context.owner.getSignature().getSignatureValue().FValue, (TElECKeyMaterial) context.owner.FKeyMaterial, context.owner.FSignatureMethod).fpcOrdinal() == 0)
                                result = true;
                            else
                                result = false;
                        } else {
                            context.owner.FKeyDataNeeded = true;
                            result = false;
                            }

                        break;
                    }

                    }
                }
        } finally {
        	// The computed HMAC is released whether the comparison succeeds or throws.
        	byte[][] tempArray1 = new byte[1][];
        	tempArray1[0] = hmac;
        	SBUtils.releaseArray(tempArray1);
        }
        
        return result;
    }

	public void setHMACKey(TElXMLKeyInfoHMACData value) {
		FHMACKey = value;
	}

	/**
	 * Sets the ID attribute name for later validateReference calls; load clears it again.
	 */
	public void setIDAttrName(String value) {
		FIDAttrName = value;
	}

	/**
	 * Takes effect at the next load, which is the only place the processor is used here.
	 */
	public void setXAdESProcessor(TElXAdESVerifier value) {
		FXAdESProcessor = value;
	}

	/**
	 * A null argument validates every reference in order and stops at the first failure; no list,
	 * or an empty one, counts as valid. For a single reference, the target is resolved if needed,
	 * the digest is recomputed, and the result is compared with the stored value. The stored value
	 * is put back afterwards, so the reference keeps the digest from the document.
	 */
	public final boolean validateReference(TElXMLReference reference) {
		boolean result = false;
		byte[] digestValue = new byte[0];
		String id = "";

        // The same tick counter condition as in validateSignature applies before any reference is
        // checked.
        if (1 - (SBUtils.getTimeLen() & 0xffffffffL) != 0) {
			SBXMLSec.tickCounter();
		}

        try {
            if (reference == null) {
                if (getReferences() == null)
                    result = true;
                else {
                    result = true;

                    if (getReferences().getCount() - 1 >= 0) {
                        int tempVar = getReferences().getCount() - 1;
                        int i = -1;
                        do {
                            i++;
                            // A null entry in the list is skipped and leaves the previous result
                            // standing. The loop condition ends the walk as soon as one reference
                            // fails.
                            if (getReferences().getReference(i) != null)
                                result = validateReference(getReferences().getReference(i));
                        } while (result && (tempVar > i));
                        }

                    }
                }
            else {
                // Resolution repeats load's rules only for references not yet resolved. An empty
                // URI attribute targets the document element of the signature's document.
                if (!reference.isURIResolved()) {
                    if (((reference.getURI() == null) || (reference.getURI().length() == 0)) && (reference.getHasURI())) {
                    	reference.setURINode(getSignature().getXMLElement().getOwnerDocument().getDocumentElement());
                    } else {
                    	String[] tempArray1 = new String[1];
                        if (SBXMLUtils.extractIdFromLocalURI(reference.getURI(), tempArray1)) {
                        	id = tempArray1[0];
                            if ((id != null) && (id.length() > 0)) {
                            	// Without a custom ID attribute name the default ID lookup is
                            	// used. With one, that attribute name is passed to
                            	// findElementById. Either way the signature subtree is searched
                            	// before the whole document.
                            	if ((FIDAttrName == null) || (FIDAttrName.length() == 0)) {
                            		reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement(), id));
                            		if (reference.getURINode() == null)
                            			reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement().getOwnerDocument().getDocumentElement(), id));
                            	} else {
                            		reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement(), id, FIDAttrName, ""));
                            		if (reference.getURINode() == null)
                            			reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement().getOwnerDocument().getDocumentElement(), id, FIDAttrName, ""));
                            	}
                            }
                        }
                    }
                }
                
                // The resolve event is raised only when a handler is assigned and the reference is
                // still unresolved after the built-in lookups; the handler receives the URI and
                // the reference.
                if ((FOnResolveReference.method.method != null) && !reference.isURIResolved()) {
                	FOnResolveReference.invoke(this, reference.getURI(), reference);
                }

                // The stored digest is kept aside, because updateDigestValue overwrites the
                // reference's digest value.
                digestValue = reference.getDigestValue();
                result = false;
                
                try {
                	// The first recomputation uses the reference's own digest method. If that does
                	// not match the stored value, digest methods 1 and then 2 are tried, and the
                	// first match wins.
                	reference.updateDigestValue(FCryptoProviderManager, null);
					result = SBBufferUtils.compareMem(digestValue, reference.getDigestValue());

					if (!result) {
						// retry with the SHA-1 and SHA-256 digest methods
						reference.updateDigestValue(1, FCryptoProviderManager, null);
						result = SBBufferUtils
								.compareMem(digestValue, reference.getDigestValue());
						if (!result) {
		                	reference.updateDigestValue(2, FCryptoProviderManager, null);
							result = SBBufferUtils.compareMem(digestValue, reference.getDigestValue());
						}
					}
                }
                catch (Exception ex) { 
                	// Exceptions from digest computation go to the default handler. It decides
                	// whether to rethrow; otherwise the reference counts as invalid because result
                	// is still false.
                	if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
                		throw ex;
                }
            	// The document's digest value is restored on the reference whatever the outcome,
            	// so later checks compare against the original again.
            	reference.setDigestValue(digestValue);
            	return result;
            }
        } finally {
            // The saved digest array and the extracted ID string are released on every exit path.
            byte[][] tempArray2 = new byte[1][];
            tempArray2[0] = digestValue;
            SBUtils.releaseArray(tempArray2);
            String[] tempArray3 = new String[1];
            tempArray3[0] = id;
            SBUtils.releaseString(tempArray3);
            }
        return result;
    }

	/**
	 * Validates all references through the null-argument form of validateReference. An empty or
	 * missing reference list returns true.
	 */
	public final boolean validateReferences() {
		return validateReference(null);
	}
}
