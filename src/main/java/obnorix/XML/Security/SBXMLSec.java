/*
 * Static helpers for XML signatures and encryption. They define numeric codes for digest,
 * signature, MAC, mask-generation, key-identifier and encryption choices, and translate those
 * codes to and from algorithm URIs and the hash-algorithm codes that TElHashFunction accepts. When
 * a document is read, a URI becomes a digest or signature code through the uriTo... methods; a
 * signature code yields its digest code, which becomes a hash-algorithm code for calculateDigest;
 * writing goes the other way through the ...ToURI methods. Other helpers pad and unpad byte
 * arrays, parse a ds:KeyValue element into a key-data object, and read or write RDN strings
 * through one lazily created descriptor map held in a static field.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Has only static members and is never instantiated by the code here. The code groups below are
 * not enums: each group starts its own numbering, so the same number means different things in
 * different groups, and a value means something only together with the group it came from.
 */
public final class SBXMLSec
{
    /**
     * Codes 0 to 4, one per choice. The EBICS entries take 1 to 4 after the DSIG entry at 0.
     */
    final public static short xscDSIG = (short)0;
    final public static short xscEBICS = (short)1;
    final public static short xscEBICS_H3 = (short)2;
    final public static short xscEBICS_H4 = (short)3;
    final public static short xscEBICS_H5 = (short)4;
    /**
     * Each X509 key-identifier value is a distinct power of two (1, 2, 4, 8, 16), so any mix of
     * them fits in one integer without overlap. The PGP values below start again at 0 and 1 and
     * overlap these.
     */
    final public static short xkidX509SKI = (short)2;
    final public static short xkidX509SubjectName = (short)4;
    final public static short xkidX509Certificate = (short)8;
    final public static short xkidX509CRL = (short)16;
    final public static short xkidX509IssuerSerial = (short)1;
    final public static short xkidPGPKeyPacket = (short)1;
    final public static short xkidPGPKeyID = (short)0;
    /**
     * Two key-transport choices, numbered 0 and 1.
     */
    final public static short xktRSA15 = (short)0;
    final public static short xktRSAOAEP = (short)1;
    /**
     * Encryption-method codes 0 to 6. They are independent of the key-wrap codes below, although
     * both groups start at 0.
     */
    final public static short xem3DES = (short)0;
    final public static short xemAES = (short)1;
    final public static short xemCamellia = (short)2;
    final public static short xemDES = (short)3;
    final public static short xemRC4 = (short)4;
    final public static short xemSEED = (short)5;
    final public static short xemAES_GCM = (short)6;
    /**
     * Key-wrap method codes 0 to 7, a separate numbering from the xem encryption codes.
     */
    final public static short xwm3DES = (short)0;
    final public static short xwmAES128 = (short)1;
    final public static short xwmAES192 = (short)2;
    final public static short xwmAES256 = (short)3;
    final public static short xwmCamellia128 = (short)4;
    final public static short xwmCamellia192 = (short)5;
    final public static short xwmCamellia256 = (short)6;
    final public static short xwmSEED = (short)7;
    /**
     * xet, xedt and xept are small closed sets numbered from 0.
     */
    final public static short xetKeyTransport = (short)0;
    final public static short xetKeyWrap = (short)1;
    final public static short xedtElement = (short)0;
    final public static short xedtContent = (short)1;
    final public static short xedtExternal = (short)2;
    final public static short xeptInteger = (short)0;
    final public static short xeptHex = (short)1;
    /**
     * Signature-type values are powers of two (1, 2, 4), so several types fit in one integer
     * without overlap.
     */
    final public static short xstDetached = (short)1;
    final public static short xstEnveloping = (short)2;
    final public static short xstEnveloped = (short)4;
    /**
     * Two choices, numbered 0 and 1.
     */
    final public static short xekfRFC4050 = (short)0;
    final public static short xekfDSIG11 = (short)1;
    /**
     * Signature-method codes run without gaps from 0 to 27. signatureMethodToURI and the
     * is...SignatureMethod range checks use these exact numbers as literals or offsets, so
     * renumbering a constant means updating those methods too.
     */
    final public static short xsmDSS = (short)0;
    final public static short xsmRSA_MD5 = (short)1;
    final public static short xsmRSA_SHA1 = (short)2;
    final public static short xsmRSA_SHA256 = (short)3;
    final public static short xsmRSA_SHA384 = (short)4;
    final public static short xsmRSA_SHA512 = (short)5;
    final public static short xsmRSA_RIPEMD160 = (short)6;
    final public static short xsmECDSA_SHA1 = (short)7;
    final public static short xsmGOST1994 = (short)8;
    final public static short xsmGOST2001 = (short)9;
    final public static short xsmRSA_SHA224 = (short)10;
    final public static short xsmRSA_Whirlpool = (short)11;
    final public static short xsmDSA_SHA256 = (short)12;
    final public static short xsmECDSA_SHA224 = (short)13;
    final public static short xsmECDSA_SHA256 = (short)14;
    final public static short xsmECDSA_SHA384 = (short)15;
    final public static short xsmECDSA_SHA512 = (short)16;
    final public static short xsmECDSA_RIPEMD160 = (short)17;
    final public static short xsmECDSA_Whirlpool = (short)18;
    final public static short xsmRSA_PSS = (short)19;
    final public static short xsmRSA_PSS_MD5_MGF1 = (short)20;
    final public static short xsmRSA_PSS_SHA1_MGF1 = (short)21;
    final public static short xsmRSA_PSS_SHA224_MGF1 = (short)22;
    final public static short xsmRSA_PSS_SHA256_MGF1 = (short)23;
    final public static short xsmRSA_PSS_SHA384_MGF1 = (short)24;
    final public static short xsmRSA_PSS_SHA512_MGF1 = (short)25;
    final public static short xsmRSA_PSS_RIPEMD160_MGF1 = (short)26;
    final public static short xsmRSA_PSS_Whirlpool_MGF1 = (short)27;
    /**
     * MAC codes 0 to 6 have the same numbers as the digest codes they pair with in
     * getDigestMethodFromMACMethod, for example xmmHMAC_SHA256 = 3 = xdmSHA256.
     */
    final public static short xmmHMAC_MD5 = (short)0;
    final public static short xmmHMAC_SHA1 = (short)1;
    final public static short xmmHMAC_SHA224 = (short)2;
    final public static short xmmHMAC_SHA256 = (short)3;
    final public static short xmmHMAC_SHA384 = (short)4;
    final public static short xmmHMAC_SHA512 = (short)5;
    final public static short xmmHMAC_RIPEMD160 = (short)6;
    final public static short xmtSig = (short)0;
    final public static short xmtMAC = (short)1;
    /**
     * Digest codes leave 7 unassigned. digestMethodToHashAlgorithm throws for 7, while
     * digestMethodToURI returns the empty XML string for it.
     */
    final public static short xdmMD5 = (short)0;
    final public static short xdmSHA1 = (short)1;
    final public static short xdmSHA224 = (short)2;
    final public static short xdmSHA256 = (short)3;
    final public static short xdmSHA384 = (short)4;
    final public static short xdmSHA512 = (short)5;
    final public static short xdmRIPEMD160 = (short)6;
    final public static short xdmGOST = (short)8;
    final public static short xdmWhirlpool = (short)9;
    final public static short xdmSHA3_224 = (short)10;
    final public static short xdmSHA3_256 = (short)11;
    final public static short xdmSHA3_384 = (short)12;
    final public static short xdmSHA3_512 = (short)13;
    /**
     * Of these message strings, only SXMLUnsupportedCertificatePublicKeyAlg is used by name in
     * this class. The other throws repeat the same text as literals, so editing a constant here
     * does not change those messages.
     */
    final static String SXMLInternalError = "Internal error";
    final static public String SXMLReferenceNoContext = "Reference requires a context";
    final static public String SXMLUnsupportedECFieldType = "Unsupported EC field type";
    final static String SXMLUnsupportedHMACMethod = "HMAC method not supported.";
    final static String SXMLUnsupportedMaskGenerationFunction = "Mask generation function is unknown or unsupported: %s";
    final static String SXMLUnsupportedCertificatePublicKeyAlg = "Unsupported certificate public key algorithm";
    final static String SXMLUnsupportedPrimeNumberType = "Unsupported prime number type";
    final static String SXMLTranformChainNoData = "Transform chain returned no data";
    final static String SXMLInvalidPublicKey = "Invalid public key";
    final static String SXMLUnsupportedSignatureAlgorithm = "Signature algorithm not supported";
    final static String SXMLUnsupportedHashAlgorithm = "Hash algorithm not supported";
    final static String SXMLNoSigningCertificate = "Signing Certificate not present in the Certificate Storage";
    final static String SXMLWrongRdnValue = "Wrong RDN value format";
    /**
     * 3 is the value of xdmSHA256.
     */
    static short DefaultDigestMethod = (short)3;
    static int DefaultTrailerField = 1;
    static int DefaultSaltLength = 32 ;
    /**
     * 513 is the code that uriToMaskGenerationFunction returns for the MGF1 URI. It is also the
     * only code that maskGenerationFunctionToURI turns into a URI.
     */
    static int DefaultMaskGenerationFunction = (int)513;
    final static public String SXMLNotSupportedAlgorithm = "Unsupported algorithm";
    /**
     * Starts as null and is created on first use by rdnDescriptorMap. Read it through that method
     * so it is never seen before it exists.
     */
    static TElXMLDescriptorMap G_RDNDescriptorMap;
    /**
     * Changed only by tickCounter in this class, one step per call.
     */
    static long G_TickCounter;
    static int tickCounterMaxCount = 32;

    /**
     * Hashes a whole byte array with the hash function for digestMethod, using the given provider
     * manager and provider, and returns the finished digest. A null or empty array is hashed as
     * empty input and still yields a full digest. An unsupported digest code throws from
     * digestMethodToHashAlgorithm before any hash object exists.
     */
    public static byte[] calculateDigest(byte[] data, short digestMethod, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
    {
        byte[]  result = null;
        int dataLen = 0;

        if (data != null)
        {
            dataLen = data.length;
        }

        TElHashFunction hashFunction = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(digestMethod), (TElCPParameters)null, cryptoProviderManager, cryptoProvider);
        try
        {
            // A zero length skips update entirely, so finish() produces the digest of empty input;
            // the same happens for null data.
            if (dataLen > 0)
            {
                hashFunction.update(data, 0, dataLen);
            }
            result = hashFunction.finish();
        }
        finally
        {
            // freeAndNil takes a one-element array so it can clear the slot, which stands in for a
            // by-reference parameter. The slot is read back so the local holds what freeAndNil
            // left. Being in finally, this also runs when update or finish throws.
            Object[] tmpVar = new Object[1];
            tmpVar[0] = hashFunction;
            SBUtils.freeAndNil(tmpVar);
            hashFunction = (TElHashFunction)tmpVar[0];
        }
        return result;
    }

    /**
     * Returns "" for null or empty input. Otherwise it puts "00" in front of the text from
     * SBBufferUtils.binaryToString. hexToArray rejects a first decoded byte that is not zero and
     * then drops it, which matches this prefix.
     */
    public static String arrayToHex(byte[] data)
    {
        String[] tmpVar;
        String s = "";
        if ((data != null) && (data.length > 0))
        {
            tmpVar = new String[1];
            ArrayHelper.initElement(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.concat("00", SBBufferUtils.binaryToString(data), tmpVar);
            s = tmpVar[0];
        }
        return s;
    }

    /**
     * Parses a ds:KeyValue element and returns a key-data object for the first child element whose
     * name it recognises (RSA, DSA, GOST, EC or DH), loaded through that object's loadFromXML.
     * Element children with other names are skipped. If no child matches, it returns null rather
     * than throwing. A null argument, a different local name, or a namespace other than the
     * XML-DSig one leads to EElXMLError 725009.
     */
    public static TElXMLKeyInfoData loadKeyValueFromXML(TElXMLDOMElement KeyNode)
    {
        TElXMLDOMNode node = null;
        TElXMLKeyInfoAsymmetricData result = null;
        // A null KeyNode fails instanceof and falls through to the error at the end of the method.
        if (KeyNode instanceof TElXMLDOMElement)
        {
            String localName = KeyNode.getLocalName();
            int flags = ArrayHelper.flags;
            // The local name and the namespace must both match. A KeyValue element from another
            // namespace is rejected.
            if (localName.equals("KeyValue") && KeyNode.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))
            {
                for (node = KeyNode.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    // Only child nodes of type 1 are examined; any other node type is passed over.
                    if (node.getNodeType() == 1)
                    {
                        if (node.getLocalName().equals("RSAKeyValue"))
                        {
                            result = new TElXMLKeyInfoRSAData(true, null, null);
                        }
                        else
                        {
                            if (node.getLocalName().equals("DSAKeyValue"))
                            {
                                result = new TElXMLKeyInfoDSAData(true, null, null);
                            }
                            else
                            {
                                if (node.getLocalName().equals("GOSTKeyValue"))
                                {
                                    result = new TElXMLKeyInfoGOST2001Data(true, null, null);
                                }
                                else
                                {
                                    // Both ECKeyValue and ECDSAKeyValue produce the same EC
                                    // key-data type.
                                    if ((node.getLocalName().equals("ECKeyValue")) || (node.getLocalName().equals("ECDSAKeyValue")))
                                    {
                                        result = new TElXMLKeyInfoECData(true, null, null);
                                    }
                                    else
                                    {
                                        if (node.getLocalName().equals("DHKeyValue"))
                                        {
                                            result = new TElXMLKeyInfoDHData(true, null, null);
                                        }
                                    }
                                }
                            }
                        }
                        // result stays null for an unrecognised name, so the loop moves on to the
                        // next sibling. The first recognised child ends the method, and later
                        // siblings are never read.
                        if (result != null)
                        {
                            try
                            {
                                result.loadFromXML(node);
                                return result;
                            }
                            catch (Throwable __exception)
                            {
                                // A failed load frees the partly filled object before the original
                                // exception is rethrown, so the caller never gets a half-loaded
                                // instance.
                                Object[] tmpVar$1 = new Object[1];
                                tmpVar$1[0] = result;
                                SBUtils.freeAndNil(tmpVar$1);
                                result = (TElXMLKeyInfoAsymmetricData)tmpVar$1[0];
                                throw __exception;
                            }
                        }
                    }
                }
                // Reached only when no child element had a recognised name; result is still null
                // here.
                return result;
            }
        }
        throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
    }

    /**
     * Maps a digest URI to its xdm code. uri must not be null, because equals is called on it. Two
     * SHA-256 URIs are accepted, but digestMethodToURI writes only the xmlenc#sha256 form, so a
     * round trip can change the spelling while keeping the code 3.
     */
    public static short uriToDigestMethod(String uri)
    {
        int flags = ArrayHelper.flags;
        short s;
        if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#md5") == true)
        {
            s = xdmMD5;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2000/09/xmldsig#sha1") == true)
        {
            s = xdmSHA1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#sha224") == true)
        {
            s = xdmSHA224;
        }
        else if (uri.equals("http://www.w3.org/2001/04/xmlenc#sha256") || uri.equals("http://www.w3.org/2000/09/xmldsig#sha256"))
        {
            s = xdmSHA256;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#sha384") == true)
        {
            s = xdmSHA384;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmlenc#sha512") == true)
        {
            s = xdmSHA512;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmlenc#ripemd160") == true)
        {
            s = xdmRIPEMD160;
        }
        else if (SBXMLDefs.xmlDigestMethodGOSTR3411.isEqual(uri))
        {
            s = xdmGOST;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#whirlpool") == true)
        {
            s = xdmWhirlpool;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha3-224") == true)
        {
            s = xdmSHA3_224;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha3-256") == true)
        {
            s = xdmSHA3_256;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha3-384") == true)
        {
            s = xdmSHA3_384;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha3-512") == true)
        {
            s = xdmSHA3_512;
        }
        else
        {
            // The message is built by concatenation so it names the rejected URI. Error code
            // 725763 is the same one used by the other hash-related failures in this class.
            String[] tmpVar = new String[1];
            ArrayHelper.initElement(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.concat("Hash algorithm not supported: ", uri, tmpVar);
            String x = tmpVar[0];
            throw new EElXMLError(725763, x);
        }
        return s;
    }

    /**
     * Maps a signature URI to its xsm code and is the inverse of signatureMethodToURI: every URI
     * that method returns is matched here. The two GOST entries compare only against each
     * descriptor's default version. Any other URI throws error 725779, and a null uri fails on the
     * first equals call.
     */
    public static short uriToSignatureMethod(String uri)
    {
        short res = 0;
        int flags = ArrayHelper.flags;
        if ((boolean)uri.equals("http://www.w3.org/2000/09/xmldsig#dsa-sha1") == true)
        {
            res = xsmDSS;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1") == true)
        {
            res = xsmRSA_SHA1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-md5") == true)
        {
            res = xsmRSA_MD5;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256") == true)
        {
            res = xsmRSA_SHA256;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384") == true)
        {
            res = xsmRSA_SHA384;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512") == true)
        {
            res = xsmRSA_SHA512;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") == true)
        {
            res = xsmRSA_RIPEMD160;
        }
        else if ((boolean)uri.equals(SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion()) == true)
        {
            res = xsmGOST1994;
        }
        else if ((boolean)uri.equals(SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion()) == true)
        {
            res = xsmGOST2001;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-sha224") == true)
        {
            res = xsmRSA_SHA224;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool") == true)
        {
            res = xsmRSA_Whirlpool;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2009/xmldsig11#dsa-sha256") == true)
        {
            res = xsmDSA_SHA256;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1") == true)
        {
            res = xsmECDSA_SHA1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224") == true)
        {
            res = xsmECDSA_SHA224;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256") == true)
        {
            res = xsmECDSA_SHA256;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384") == true)
        {
            res = xsmECDSA_SHA384;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512") == true)
        {
            res = xsmECDSA_SHA512;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160") == true)
        {
            res = xsmECDSA_RIPEMD160;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool") == true)
        {
            res = xsmECDSA_Whirlpool;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#rsa-pss") == true)
        {
            res = xsmRSA_PSS;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_MD5_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_SHA1_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_SHA224_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_SHA256_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_SHA384_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_SHA512_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_RIPEMD160_MGF1;
        }
        else if ((boolean)uri.equals("http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1") == true)
        {
            res = xsmRSA_PSS_Whirlpool_MGF1;
        }
        else
        {
            throw new EElXMLError(725779, "Signature algorithm not supported");
        }
        return res;
    }

    /**
     * Calls the two-argument form with right set to true, so a single leading zero byte is kept.
     */
    public static byte[] toCryptoBinary(byte[] value)
    {
        return toCryptoBinary(value, true);
    }

    /**
     * Same as the first calculateDigest, except that provider parameters come from the algorithm
     * parameters when these are not null. The parameters object returned by
     * getCryptoProviderParameters is freed in the finally block along with the hash function, so
     * this call treats it as its own.
     */
    public static byte[] calculateDigest(byte[] data, short digestMethod, TElXMLAlgorithmParameters parameters, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
    {
        byte[]  result = null;
        int dataLen = 0;

        if (data != null)
        {
            dataLen = data.length;
        }
        TElCPParameters cryptoProviderParameters = null;
        if (parameters == null)
        {
            cryptoProviderParameters = null;
        }
        else
        {
            cryptoProviderParameters = parameters.getCryptoProviderParameters();
        }
        // An unsupported digest code throws here, before the try block. The parameters object
        // already obtained is then not freed by this method.
        TElHashFunction hashFunction = new TElHashFunction(digestMethodToHashAlgorithm(digestMethod), cryptoProviderParameters, cryptoProviderManager, cryptoProvider);
        try
        {
            if (dataLen > 0)
            {
                hashFunction.update(data, 0, dataLen);
            }

            result = hashFunction.finish();
        }
        finally
        {
            Object[] tmpVar = new Object[1];
            tmpVar[0] = hashFunction;
            SBUtils.freeAndNil(tmpVar);
            hashFunction = (TElHashFunction)tmpVar[0];
            Object[] tmpVar$1 = new Object[1];
            tmpVar$1[0] = cryptoProviderParameters;
            SBUtils.freeAndNil(tmpVar$1);
            cryptoProviderParameters = (TElCPParameters)tmpVar$1[0];
        }
        return result;
    }

    /**
     * Delegates with no provider manager and no provider.
     */
    public static byte[] calculateDigest(byte[] data, short digestMethod)
    {
        return calculateDigest(data, digestMethod, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
    }

    /**
     * Feeds count units from the stream into the hash through updateStream and returns the digest.
     * The hash function is freed whether or not reading or finishing fails.
     */
    public static byte[] calculateDigestStream(TElStream stream, long count, short digestMethod, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
    {
        byte[]  result = null;
        TElHashFunction hashFunction = new TElHashFunction(digestMethodToHashAlgorithm(digestMethod), (TElCPParameters)null, cryptoProviderManager, cryptoProvider);
        try
        {
            hashFunction.updateStream(stream, count);
            result = hashFunction.finish();
        }
        finally
        {
            Object[] tmpVar = new Object[1];
            tmpVar[0] = hashFunction;
            SBUtils.freeAndNil(tmpVar);
            hashFunction = (TElHashFunction)tmpVar[0];
        }
        return result;
    }

    /**
     * Removes leading zero bytes. With right true it keeps exactly one zero when there were two or
     * more. With right false it removes them all. Examples: {0,0,0,5,6} gives {0,5,6} with right
     * true and {5,6} with right false. {0,5} comes back unchanged with right true and as {5} with
     * right false. {0,0,0} gives {0} or an empty array. A null value gives null.
     */
    public static byte[] toCryptoBinary(byte[] value, boolean right)
    {
        int zeroPaddingLength = (value != null) ? value.length : 0;
        int index = 0;
        // index counts the leading zero bytes. The loop body is empty because the header does all
        // the work, stopping at the first non-zero byte or at the end of the array.
        for (int tempForLoop = 0; tempForLoop < zeroPaddingLength && ((int)value[index] & 0xFF) == 0; tempForLoop++, index++)
        {
        }
        byte[] result = null;
        result = new byte[0];
        // Trimming happens only when something would be removed: two or more zeros when right is
        // true, or at least one zero when right is false.
        if (index > 1 || (!right && index > 0))
        {
            if (right)
            {
                // Moves the start back one position so that one zero byte survives. With index 3
                // and length 5, newlen becomes 5 - 2 = 3.
                index -= 1;
            }

            int newlen = zeroPaddingLength - index;
            byte[] newvalue = (byte[])ArrayHelper.resize(result,new byte[newlen],false,true);
            if (newlen > 0)
            {
                // newlen is zero only for an all-zero array with right false. The copy is then
                // skipped and an empty array is returned.
                SBBufferUtils.sbMove(value, index, newvalue, 0, newlen);
            }
            result = newvalue;
        }
        else
        {
            // The caller's own array is returned, not a copy, so later changes to either one are
            // seen through both.
            result = value;
        }
        return result;
    }

    /**
     * Turns an xdm code into the hash-algorithm code that TElHashFunction is built with;
     * hashAlgorithmToDigestMethod is the exact inverse. The target values do not follow the order
     * of the xdm codes (SHA3-256 gets a larger value than SHA3-384 and SHA3-512), so no arithmetic
     * link can stand in for this table. Unknown codes, including 7, throw error 725763.
     */
    public static int digestMethodToHashAlgorithm(short digestMethod)
    {
        int result;
        int tempSwitch2 = digestMethod;
        if (tempSwitch2 == xdmMD5)
        {
            result = 28930;
        }
        else if (tempSwitch2 == xdmSHA1)
        {
            result = 28929;
        }
        else if (tempSwitch2 == xdmSHA224)
        {
            result = 28935;
        }
        else if (tempSwitch2 == xdmSHA256)
        {
            result = 28932;
        }
        else if (tempSwitch2 == xdmSHA384)
        {
            result = 28933;
        }
        else if (tempSwitch2 == xdmSHA512)
        {
            result = 28934;
        }
        else if (tempSwitch2 == xdmRIPEMD160)
        {
            result = 28937;
        }
        else if (tempSwitch2 == xdmGOST)
        {
            result = 28940;
        }
        else if (tempSwitch2 == xdmWhirlpool)
        {
            result = 28941;
        }
        else if (tempSwitch2 == xdmSHA3_224)
        {
            result = 28943;
        }
        else if (tempSwitch2 == xdmSHA3_256)
        {
            result = 28946;
        }
        else if (tempSwitch2 == xdmSHA3_384)
        {
            result = 28944;
        }
        else if (tempSwitch2 == xdmSHA3_512)
        {
            result = 28945;
        }
        else
        {
            throw new EElXMLSecurityError(725763, "Hash algorithm not supported");
        }
        return result;
    }

    /**
     * Inverse of digestMethodToHashAlgorithm over the same thirteen pairs. Any other
     * hash-algorithm value throws error 725763.
     */
    public static short hashAlgorithmToDigestMethod(int hashAlgorithm)
    {
        short result = 0;

        int tempSwitch1 = hashAlgorithm;
        if (tempSwitch1 == 28929)
        {
            result = xdmSHA1;
        }
        else if (tempSwitch1 == 28930)
        {
            result = xdmMD5;
        }
        else if (tempSwitch1 == 28932)
        {
            result = xdmSHA256;
        }
        else if (tempSwitch1 == 28933)
        {
            result = xdmSHA384;
        }
        else if (tempSwitch1 == 28934)
        {
            result = xdmSHA512;
        }
        else if (tempSwitch1 == 28935)
        {
            result = xdmSHA224;
        }
        else if (tempSwitch1 == 28937)
        {
            result = xdmRIPEMD160;
        }
        else if (tempSwitch1 == 28940)
        {
            result = xdmGOST;
        }
        else if (tempSwitch1 == 28941)
        {
            result = xdmWhirlpool;
        }
        // sha3 algorithms
        else if (tempSwitch1 == 28943)
        {
            result = xdmSHA3_224;
        }
        else if (tempSwitch1 == 28944)
        {
            result = xdmSHA3_384;
        }
        else if (tempSwitch1 == 28945)
        {
            result = xdmSHA3_512;
        }
        else if (tempSwitch1 == 28946)
        {
            result = xdmSHA3_256;
        }
        else
        {
            throw new EElXMLSecurityError(725763, "Hash algorithm not supported");
        }
        return result;
    }

    /**
     * Decodes text into bytes in two passes. The first stringToBinary call gets an empty buffer
     * and writes the needed size into tmpVar. The buffer is then resized to that size, and the
     * second call writes the bytes and the count it actually produced, which the last resize trims
     * to. The decoded data must start with a zero byte, the one arrayToHex adds, and the returned
     * copy leaves out that first byte.
     */
    public static byte[] hexToArray(String hex)
    {
        int[] tmpArray$SBBufferUtils$stringToBinary = new int[1];
        byte[] tmpArray2 = new byte[0];

        byte[] tmpArray3 = null;
        int[] tmpVar = new int[1];
        tmpVar[0] = 0;
        SBBufferUtils.stringToBinary(hex, tmpArray2, tmpVar);
        tmpArray3 = new byte[tmpVar[0]];
        tmpArray$SBBufferUtils$stringToBinary[0] = tmpVar[0];
        tmpArray2 = (byte[])ArrayHelper.resize(tmpArray2,tmpArray3,false,true);
        SBBufferUtils.stringToBinary(hex, tmpArray2, tmpArray$SBBufferUtils$stringToBinary);
        tmpArray3 = new byte[tmpArray$SBBufferUtils$stringToBinary[0]];
        tmpArray2 = (byte[])ArrayHelper.resize(tmpArray2,tmpArray3,false,true);
        if (((int)tmpArray2[0] & 0xFF) != 0)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }
        return SBStrUtils.sbCopy(tmpArray2, 1, tmpArray2.length - 1);
    }

    /**
     * True only for xsmDSS (0) and xsmDSA_SHA256 (12). Negative codes and every other code give
     * false.
     */
    public static boolean isDSASignatureMethod(short method)
    {
        boolean result = false;
        if (method >= 0)
        {
            int tempSwitch8 = method;
            if (tempSwitch8 == xsmDSS)
            {
                result = true;
            }
            else if (tempSwitch8 == xsmDSA_SHA256)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Subtracts xsmGOST1994 (8) and accepts offsets 0 to 1, so only codes 8 and 9 pass. For
     * example, 9 gives offset 1 and true; 7 gives -1 and false.
     */
    public static boolean isGOSTSignatureMethod(short method)
    {
        boolean result = false;
        int tempSwitch11 = method;
        short tempCast = (short)(tempSwitch11 - SBXMLSec.xsmGOST1994);
        if (tempCast >= (short)0 && (short)(tempCast - (short)0) <= (short)1)
        {
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Accepts offsets 0 to 8 from xsmRSA_PSS (19), which means codes 19 to 27. For example, 27
     * gives 8 and true; 28 gives 9 and false.
     */
    public static boolean isRSAPSSSignatureMethod(short signatureMethod)
    {
        boolean result = false;
        int tempSwitch21 = signatureMethod;
        short tempCast = (short)(tempSwitch21 - SBXMLSec.xsmRSA_PSS);
        if (tempCast >= (short)0 && (short)(tempCast - (short)0) <= (short)8)
        {
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Covers two ranges of plain RSA codes: 1 to 6 (offset 0 to 5 from xsmRSA_MD5) and 10 to 11
     * (offset 0 to 1 from xsmRSA_SHA224). The RSA-PSS codes are not included. For example, 11
     * fails the first test (offset 10) and passes the second (offset 1).
     */
    public static boolean isRSASignatureMethod(short signatureMethod)
    {
        boolean result = false;
        int tempSwitch23 = signatureMethod;
        short tempCast = (short)(tempSwitch23 - SBXMLSec.xsmRSA_MD5);
        if (tempCast >= (short)0 && (short)(tempCast - (short)0) <= (short)5)
        {
            result = true;
        }
        else
        {
            tempCast = (short)(tempSwitch23 - SBXMLSec.xsmRSA_SHA224);
            if (tempCast >= (short)0 && (short)(tempCast - (short)0) <= (short)1)
            {
               result = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * True for 7 and for 13 to 18. For 15, the offset from 7 is 8, which is at least 6, and 8 - 6
     * = 2 is at most 5, so the result is true. For 12 the offset is 5, below 6, so the result is
     * false.
     */
    public static boolean isECDSASignatureMethod(short signatureMethod)
    {
        boolean result = false;
        if (signatureMethod >= (short)7)
        {
            if (signatureMethod == (short)7)
            {
                result = true;
            }
            else
            {
                if ((short)(signatureMethod - (short)7) >= (short)6 && (short)((short)(signatureMethod - (short)7) - (short)6) <= (short)5)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Inverse of uriToSignatureMethod. The literals 0 to 27 are the xsm constants in declaration
     * order. Negative codes and codes above 27 throw error 725779.
     */
    public static String signatureMethodToURI(short signatureMethod)
    {
        String result = "";

        if (signatureMethod < (short)0)
        {
            throw new EElXMLSecurityError(725779, "Signature algorithm not supported");
        }
        else
        {
            int tempSwitch27 = signatureMethod;
            if (tempSwitch27 == (short)0)
            {
                result = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
            }
            else if (tempSwitch27 == (short)1)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
            }
            else if (tempSwitch27 == (short)2)
            {
                result = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
            }
            else if (tempSwitch27 == (short)3)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
            }
            else if (tempSwitch27 == (short)4)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
            }
            else if (tempSwitch27 == (short)5)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
            }
            else if (tempSwitch27 == (short)6)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
            }
            else if (tempSwitch27 == (short)7)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
            }
            else if (tempSwitch27 == (short)8)
            {
                result = SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion();
            }
            else if (tempSwitch27 == (short)9)
            {
                result = SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion();
            }
            else if (tempSwitch27 == (short)10)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224";
            }
            else if (tempSwitch27 == (short)11)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
            }
            else if (tempSwitch27 == (short)12)
            {
                result = "http://www.w3.org/2009/xmldsig11#dsa-sha256";
            }
            else if (tempSwitch27 == (short)13)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224";
            }
            else if (tempSwitch27 == (short)14)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
            }
            else if (tempSwitch27 == (short)15)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";
            }
            else if (tempSwitch27 == (short)16)
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";
            }
            else if (tempSwitch27 == (short)17)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160";
            }
            else if (tempSwitch27 == (short)18)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool";
            }
            else if (tempSwitch27 == (short)19)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#rsa-pss";
            }
            else if (tempSwitch27 == (short)20)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)21)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)22)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)23)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)24)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)25)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)26)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1";
            }
            else if (tempSwitch27 == (short)27)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1";
            }
            else
            {
                throw new EElXMLSecurityError(725779, "Signature algorithm not supported");
            }
        }
        return result;
    }

    /**
     * Only the code 513 has a URI. Every other code, below or above it, gives the empty XML string
     * without an error, unlike the reverse mapping, which throws.
     */
    public static String maskGenerationFunctionToURI(int mgf)
    {
        String result = SBXMLDefs.EmptyXMLString;
        if (mgf < 513)
        {
            result = SBXMLDefs.EmptyXMLString;
        }
        else
        {
            if (mgf == 513)
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#MGF1";
            }
            else
            {
                result = SBXMLDefs.EmptyXMLString;
            }
        }
        return result;
    }

    /**
     * Accepts only the MGF1 URI and returns 513 for it. Any other value throws error 725765, and
     * the %s in the message is filled with the rejected uri.
     */
    public static int uriToMaskGenerationFunction(String uri)
    {
        if (!SBStrUtils.stringEquals(uri, "http://www.w3.org/2007/05/xmldsig-more#MGF1"))
        {
            throw new EElXMLSecurityError(725765, "Mask generation function is unknown or unsupported: %s", uri);
        }
        return 513;
    }

    /**
     * Fills the caller's result object from a DN string using the shared descriptor map. formatRDN
     * does the reverse.
     */
    public static void extractRDN(String RDN, TElRelativeDistinguishedName result)
    {
        rdnDescriptorMap().loadFromDNString(result, RDN);
    }

    /**
     * Looks up a child element in the XML Encryption namespace, passing the prefix xenc.
     */
    public static TElXMLDOMElement findChildElementEnc(TElXMLDOMElement parent, String elementName)
    {
        return SBXMLUtils.findChildElement(parent, elementName, "http://www.w3.org/2001/04/xmlenc#", "xenc");
    }

    /**
     * Looks up a child element in the XML-DSig namespace, passing the prefix ds.
     */
    public static TElXMLDOMElement findChildElementSig(TElXMLDOMElement parent, String elementName)
    {
        return SBXMLUtils.findChildElement(parent, elementName, "http://www.w3.org/2000/09/xmldsig#", "ds");
    }

    /**
     * The namespace comes from the caller, and an empty prefix is passed.
     */
    public static TElXMLDOMElement findChildElementXAdES(TElXMLDOMElement parent, String elementName, String nsUri)
    {
        return SBXMLUtils.findChildElement(parent, elementName, nsUri, "");
    }

    /**
     * Returns the xdm code with the same number as the MAC code (0 to 6). Negative or larger codes
     * throw error 725778.
     */
    public static short getDigestMethodFromMACMethod(short MACMethod)
    {
        short result;
        if (MACMethod < (short)0)
        {
            throw new EElXMLSecurityError(725778, "HMAC method not supported.");
        }
        else
        {
            int tempSwitch39 = MACMethod;
            if (tempSwitch39 == (short)0)
            {
                result = xdmMD5;
            }
            else if (tempSwitch39 == (short)1)
            {
                result = xdmSHA1;
            }
            else if (tempSwitch39 == (short)2)
            {
                result = xdmSHA224;
            }
            else if (tempSwitch39 == (short)3)
            {
                result = xdmSHA256;
            }
            else if (tempSwitch39 == (short)4)
            {
                result = xdmSHA384;
            }
            else if (tempSwitch39 == (short)5)
            {
                result = xdmSHA512;
            }
            else if (tempSwitch39 == (short)6)
            {
                result = xdmRIPEMD160;
            }
            else
            {
                throw new EElXMLSecurityError(725778, "HMAC method not supported.");
            }
        }
        return result;
    }

    /**
     * Inverse of getDigestMethodFromMACMethod. Digest codes without an HMAC counterpart, namely
     * GOST, Whirlpool and the SHA-3 codes, throw error 725778.
     */
    public static short getMACMethodFromDigestMethod(short digestMethod)
    {
        short result;
        if (digestMethod < (short)0)
        {
            throw new EElXMLSecurityError(725778, "HMAC method not supported.");
        }
        else
        {
            int tempSwitch41 = digestMethod;
            if (tempSwitch41 == (short)0)
            {
                result = xmmHMAC_MD5;
            }
            else if (tempSwitch41 == xdmSHA1)
            {
                result = xmmHMAC_SHA1;
            }
            else if (tempSwitch41 == xdmSHA224)
            {
                result = xmmHMAC_SHA224;
            }
            else if (tempSwitch41 == xdmSHA256)
            {
                result = xmmHMAC_SHA256;
            }
            else if (tempSwitch41 == xdmSHA384)
            {
                result = xmmHMAC_SHA384;
            }
            else if (tempSwitch41 == xdmSHA512)
            {
                result = xmmHMAC_SHA512;
            }
            else if (tempSwitch41 == xdmRIPEMD160)
            {
                result = xmmHMAC_RIPEMD160;
            }
            else
            {
                throw new EElXMLSecurityError(725778, "HMAC method not supported.");
            }
        }
        return result;
    }

    /**
     * Returns the digest implied by a signature code. Several signature codes share one digest:
     * DSS and both ECDSA_SHA1 and RSA_SHA1 give SHA-1, and both GOST codes give xdmGOST. Negative
     * or unknown codes throw error 725763.
     */
    public static short getDigestMethodFromSignatureMethod(short signatureMethod)
    {
        short result;
        int tempSwitch44;

        if (signatureMethod < 0)
        {
            throw new EElXMLSecurityError(725763, "Hash algorithm not supported");
        }

        tempSwitch44 = signatureMethod;

        if (tempSwitch44 == xsmDSS)
        {
            result = xdmSHA1;
        }
        else if (tempSwitch44 == xsmRSA_MD5)
        {
            result = xdmMD5;
        }
        else if (tempSwitch44 == xsmRSA_SHA1)
        {
            result = xdmSHA1;
        }
        else if (tempSwitch44 == xsmRSA_SHA256)
        {
            result = xdmSHA256;
        }
        else if (tempSwitch44 == xsmRSA_SHA384)
        {
            result = xdmSHA384;
        }
        else if (tempSwitch44 == xsmRSA_SHA512)
        {
            result = xdmSHA512;
        }
        else if (tempSwitch44 == xsmRSA_RIPEMD160)
        {
            result = xdmRIPEMD160;
        }
        else if (tempSwitch44 == xsmECDSA_SHA1)
        {
            result = xdmSHA1;
        }
        else if (tempSwitch44 == xsmGOST1994)
        {
            result = xdmGOST;
        }
        else if (tempSwitch44 == xsmGOST2001)
        {
            result = xdmGOST;
        }
        else if (tempSwitch44 == xsmRSA_SHA224)
        {
            result = xdmSHA224;
        }
        else if (tempSwitch44 == xsmRSA_Whirlpool)
        {
            result = xdmWhirlpool;
        }
        else if (tempSwitch44 == xsmDSA_SHA256)
        {
            result = xdmSHA256;
        }
        else if (tempSwitch44 == xsmECDSA_SHA224)
        {
            result = xdmSHA224;
        }
        else if (tempSwitch44 == xsmECDSA_SHA256)
        {
            result = xdmSHA256;
        }
        else if (tempSwitch44 == xsmECDSA_SHA384)
        {
            result = xdmSHA384;
        }
        else if (tempSwitch44 == xsmECDSA_SHA512)
        {
            result = xdmSHA512;
        }
        else if (tempSwitch44 == xsmECDSA_RIPEMD160)
        {
            result = xdmRIPEMD160;
        }
        else if (tempSwitch44 == xsmECDSA_Whirlpool)
        {
            result = xdmWhirlpool;
        }
        else if (tempSwitch44 == xsmRSA_PSS)
        {
            result = xdmSHA256;
        }
        else if (tempSwitch44 == xsmRSA_PSS_MD5_MGF1)
        {
            result = xdmMD5;
        }
        else if (tempSwitch44 == xsmRSA_PSS_SHA1_MGF1)
        {
            result = xdmSHA1;
        }
        else if (tempSwitch44 == xsmRSA_PSS_SHA224_MGF1)
        {
            result = xdmSHA224;
        }
        else if (tempSwitch44 == xsmRSA_PSS_SHA256_MGF1)
        {
            result = xdmSHA256;
        }
        else if (tempSwitch44 == xsmRSA_PSS_SHA384_MGF1)
        {
            result = xdmSHA384;
        }
        else if (tempSwitch44 == xsmRSA_PSS_SHA512_MGF1)
        {
            result = xdmSHA512;
        }
        else if (tempSwitch44 == xsmRSA_PSS_RIPEMD160_MGF1)
        {
            result = xdmRIPEMD160;
        }
        else if (tempSwitch44 == xsmRSA_PSS_Whirlpool_MGF1)
        {
            result = xdmWhirlpool;
        }
        else
        {
            throw new EElXMLSecurityError(725763, "Hash algorithm not supported");
        }

        return result;
    }

    /**
     * Writes an RDN as a DN string through the same shared map that extractRDN reads with.
     */
    public static String formatRDN(TElRelativeDistinguishedName rdn)
    {
        return rdnDescriptorMap().saveToDNString(rdn);
    }

    public static void tickCounter()
    {
        G_TickCounter += 1L;
    }

    /**
     * Creates the map lazily. The unlocked check lets later calls skip the global lock once the
     * map exists. The second check, made while holding the lock, stops a caller that waited for
     * the lock from creating a second map. The new map is registered as a global object.
     */
    public static TElXMLDescriptorMap rdnDescriptorMap()
    {
        if (G_RDNDescriptorMap == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_RDNDescriptorMap == null)
                {
                    G_RDNDescriptorMap = new TElXMLDescriptorMap();
                    SBUtils.registerGlobalObject(G_RDNDescriptorMap);
                }
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        return G_RDNDescriptorMap;
    }

    /**
     * A null item throws EElXMLError 724996 with the internal-error text instead of a
     * NullPointerException. Otherwise the item writes itself into the document using the
     * formatter.
     */
    public static TElXMLDOMNode saveKeyItemToXML(TElXMLKeyInfoItem item, TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        if (item == null)
        {
            throw new EElXMLError(724996, "Internal error");
        }
        return item.saveToXML(document, formatter);
    }

    /**
     * Trims and lower-cases the input, removes a leading urn: prefix and then a leading oid: or
     * oid. prefix, and parses what remains as an OID. For example, " URN:OID:1.2.3 " becomes
     * urn:oid:1.2.3, then oid:1.2.3, then 1.2.3. The finally block passes the work string to
     * releaseString on both the success path and the error path.
     */
    public static byte[] urnStrToOID(String urn)
    {
        String tmp = "";
        try
        {
            tmp = SBStrUtils.stringTrim(urn);
            tmp = SBStrUtils.stringToLowerInvariant(tmp);
            if (SBStrUtils.stringStartsWith(tmp, "urn:"))
            {
              // Removes four characters starting at position 1, matching the four-character prefix
              // just tested.
              tmp = SBStrUtils.stringRemove(tmp, 1, 4);
            }
            if (SBStrUtils.stringStartsWith(tmp, "oid:") || SBStrUtils.stringStartsWith(tmp, "oid."))
            {
                tmp = SBStrUtils.stringRemove(tmp, 1, 4);
            }
            return SBStrUtils.strToOID(tmp);
        }
        finally
        {
            String[] tmpVar = new String[1];
            ArrayHelper.initElement(tmpVar, 0);
            tmpVar[0] = tmp;
            SBUtils.releaseString(tmpVar);
        }
    }

    /**
     * Turns an xdm code into its URI. Negative codes, the unassigned 7 and codes above 13 give the
     * empty XML string rather than an error. SHA-256 is always written in the xmlenc form, and
     * GOST uses the descriptor's default version.
     */
    public static String digestMethodToURI(short digestMethod)
    {
        String s = SBXMLDefs.EmptyXMLString;
        if (digestMethod >= 0)
        {
            int tempSwitch47 = digestMethod;
            if (tempSwitch47 == (short)0)
            {
                s = "http://www.w3.org/2001/04/xmldsig-more#md5";
            }
            else
            {
                if (tempSwitch47 == (short)1)
                {
                    s = "http://www.w3.org/2000/09/xmldsig#sha1";
                }
                else
                {
                    if (tempSwitch47 == (short)2)
                    {
                        s = "http://www.w3.org/2001/04/xmldsig-more#sha224";
                    }
                    else
                    {
                        if (tempSwitch47 == (short)3)
                        {
                            s = "http://www.w3.org/2001/04/xmlenc#sha256";
                        }
                        else
                        {
                            if (tempSwitch47 == (short)4)
                            {
                                s = "http://www.w3.org/2001/04/xmldsig-more#sha384";
                            }
                            else
                            {
                                if (tempSwitch47 == (short)5)
                                {
                                    s = "http://www.w3.org/2001/04/xmlenc#sha512";
                                }
                                else
                                {
                                    if (tempSwitch47 == (short)6)
                                    {
                                        s = "http://www.w3.org/2001/04/xmlenc#ripemd160";
                                    }
                                    else
                                    {
                                        if (tempSwitch47 == (short)8)
                                        {
                                            s = SBXMLDefs.xmlDigestMethodGOSTR3411.getDefaultVersion();
                                        }
                                        else
                                        {
                                            // The test is reversed at this level: codes other than
                                            // 9 go on to the SHA-3 checks, and 9 falls to the else
                                            // branch, which writes the Whirlpool URI.
                                            if (tempSwitch47 != (short)9)
                                            {
                                                if (tempSwitch47 == (short)10)
                                                {
                                                    s = "http://www.w3.org/2007/05/xmldsig-more#sha3-224";
                                                }
                                                else
                                                {
                                                    if (tempSwitch47 == (short)11)
                                                    {
                                                        s = "http://www.w3.org/2007/05/xmldsig-more#sha3-256";
                                                    }
                                                    else
                                                    {
                                                        if (tempSwitch47 == (short)12)
                                                        {
                                                            s = "http://www.w3.org/2007/05/xmldsig-more#sha3-384";
                                                        }
                                                        else
                                                        {
                                                            if (tempSwitch47 == (short)13)
                                                            {
                                                                s = "http://www.w3.org/2007/05/xmldsig-more#sha3-512";
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                s = "http://www.w3.org/2007/05/xmldsig-more#whirlpool";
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
        return s;
    }

    /**
     * Picks a signature code from a certificate's public-key algorithm code and the digest code
     * the document uses. Each public-key code branch has a default for digests it does not list.
     * For example, code 21 with xdmSHA3_256 gives xsmECDSA_SHA1, and code 0 with isPSS true and
     * xdmSHA384 gives xsmRSA_PSS_SHA384_MGF1 (24).
     */
    public static short chooseSignatureMethodByCertificateAlgorithm(int publicKeyAlgorithm, short digestMethodFromDocument, boolean isPSS)
    {
        short result;
        int tempSwitch49 = publicKeyAlgorithm;
        // Codes 4 and 5 choose between the two DSA methods: SHA-256 gives xsmDSA_SHA256, and every
        // other digest gives xsmDSS.
        if ((tempSwitch49 == 4) || (tempSwitch49 == 5))
        {
            if (digestMethodFromDocument == xdmSHA256)
            {
                result = xsmDSA_SHA256;
            }
            else
            {
                result = xsmDSS;
            }
        }
        else if (tempSwitch49 == 21)
        {
            if (digestMethodFromDocument == xdmSHA224)
            {
                result = xsmECDSA_SHA224;
            }
            else if (digestMethodFromDocument == xdmSHA256)
            {
                result = xsmECDSA_SHA256;
            }
            else if (digestMethodFromDocument == xdmSHA384)
            {
                result = xsmECDSA_SHA384;
            }
            else if (digestMethodFromDocument == xdmSHA512)
            {
                result = xsmECDSA_SHA512;
            }
            else if (digestMethodFromDocument == xdmRIPEMD160)
            {
                result = xsmECDSA_RIPEMD160;
            }
            else if (digestMethodFromDocument == xdmWhirlpool)
            {
                result = xsmECDSA_Whirlpool;
            }
            else
            {
                // MD5, GOST and the SHA-3 digests, as well as SHA-1 itself, all end up at ECDSA
                // with SHA-1 under code 21.
                result = xsmECDSA_SHA1;
            }
        }
        else if ((tempSwitch49 == 23) || (tempSwitch49 == 25))
        {
            // Codes 23 and 25 ignore the digest and always give the 1994 GOST method.
            result = xsmGOST1994;
        }
        else if ((tempSwitch49 == 24) || (tempSwitch49 == 26))
        {
            // Codes 24 and 26 likewise ignore the digest and always give the 2001 GOST method.
            result = xsmGOST2001;
        }
        else if ((tempSwitch49 == 0) || (tempSwitch49 == 11) || (tempSwitch49 == 12))
        {
            // Codes 0, 11 and 12 use the RSA tables. isPSS decides between the PSS-with-MGF1 codes
            // and the plain RSA codes.
            if (isPSS)
            {
                int tempSwitch = digestMethodFromDocument;
                if (tempSwitch == xdmMD5)
                {
                    result = xsmRSA_PSS_MD5_MGF1;
                }
                else if (tempSwitch == xdmSHA1)
                {
                    result = xsmRSA_PSS_SHA1_MGF1;
                }
                else if (tempSwitch == xdmSHA224)
                {
                    result = xsmRSA_PSS_SHA224_MGF1;
                }
                else if (tempSwitch == xdmSHA256)
                {
                    result = xsmRSA_PSS_SHA256_MGF1;
                }
                else if (tempSwitch == xdmSHA384)
                {
                    result = xsmRSA_PSS_SHA384_MGF1;
                }
                else if (tempSwitch == xdmSHA512)
                {
                    result = xsmRSA_PSS_SHA512_MGF1;
                }
                else if (tempSwitch == xdmRIPEMD160)
                {
                    result = xsmRSA_PSS_RIPEMD160_MGF1;
                }
                else if (tempSwitch == xdmWhirlpool)
                {
                    result = xsmRSA_PSS_Whirlpool_MGF1;
                }
                else
                {
                    // GOST and SHA-3 digests have no PSS code of their own, so the bare RSA-PSS
                    // code is chosen; getDigestMethodFromSignatureMethod later maps that code to
                    // SHA-256.
                    result = xsmRSA_PSS;
                }
            }
            else
            {
                if (digestMethodFromDocument == xdmMD5)
                {
                    result = xsmRSA_MD5;
                }
                else if (digestMethodFromDocument == xdmSHA224)
                {
                    result = xsmRSA_SHA224;
                }
                else if (digestMethodFromDocument == xdmSHA256)
                {
                    result = xsmRSA_SHA256;
                }
                else if (digestMethodFromDocument == xdmSHA384)
                {
                    result = xsmRSA_SHA384;
                }
                else if (digestMethodFromDocument == xdmSHA512)
                {
                    result = xsmRSA_SHA512;
                }
                else if (digestMethodFromDocument == xdmRIPEMD160)
                {
                    result = xsmRSA_RIPEMD160;
                }
                else if (digestMethodFromDocument == xdmWhirlpool)
                {
                    result = xsmRSA_Whirlpool;
                }
                else
                {
                    // SHA-1, GOST and the SHA-3 digests all give RSA with SHA-1 when PSS is off.
                    result = xsmRSA_SHA1;
                }
            }
        }
        else
        {
            // Any public-key code not listed above throws error 725791.
            throw new EElXMLSecurityError(725791, SXMLUnsupportedCertificatePublicKeyAlg);
        }
        return result;
    }
}
