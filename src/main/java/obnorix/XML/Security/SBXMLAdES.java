/*
 * Static helpers for XAdES signatures. They map the version codes 1 to 4 to namespace URIs,
 * prefixes, reference types and display strings, and map a namespace URI back to its code. They
 * translate between standard forms 1 to 8 and extended forms 9 to 16, and compare forms by
 * extended rank. They also build a production-place RDN mapper, load timestamp elements into a
 * list by version, and parse timestamp tokens or TSP replies. The static block runs
 * internalInitialize to fill SB_INTERNAL_OID_CITY_NAME, which createProductionPlaceRDNMapper reads
 * and internalFinalize clears.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLDOMElement;

public final class SBXMLAdES {

/**
 * ASN.1 data encoding codes; SXMLUnsupportedEncodingMethod is the message text for an encoding
 * that cannot be handled, and the xmlPKIDataEncoding URIs below carry the same five suffixes.
 */
public static final short xemDER = 1;
public static final short xemCER = 2;
public static final short xemBER = 3;
public static final short xemPER = 4;
public static final short xemXER = 5;

public static final short xqtNone = 1;
public static final short xqtOIDAsURN = 2;
public static final short xqtOIDAsURI = 3;

public static final int pqtAnyType = 0;
public static final int pqtSigPolicyURI = 1;
public static final int pqtSigPolicyUserNotice = 2;

public static final short xrtByName = 1;
public static final short xrtByKey = 2;

public static final short xrttBoth = 0;
public static final short xrttRefsOnly = 1;
public static final short xrttSigAndRefs = 2;
public static final short xrttNone = 3;

/**
 * Form codes: 1 to 8 are the standard forms and 9 to 16 the extended E forms, the range
 * isExtendedXAdESForm tests; the two conversion methods below translate between the ranges and
 * xAdESFormToString names each code.
 */
public static final short XAdES = 1;
public static final short XAdES_BES = 2;
public static final short XAdES_EPES = 3;
public static final short XAdES_T = 4;
public static final short XAdES_C = 5;
public static final short XAdES_X = 6;
public static final short XAdES_X_L = 7;
public static final short XAdES_A = 8;
public static final short XAdES_E_BES = 9;
public static final short XAdES_E_EPES = 10;
public static final short XAdES_E_T = 11;
public static final short XAdES_E_C = 12;
public static final short XAdES_E_X = 13;
public static final short XAdES_E_X_Long = 14;
public static final short XAdES_E_X_L = 15;
public static final short XAdES_E_A = 16;

/**
 * Version codes read by every version switch in this class; 1 to 4 match the 1.1.1, 1.2.2, 1.3.2
 * and 1.4.1 namespaces in getXAdESNamespaceURI.
 */
public static final short XAdES_v1_1_1 = 1;
public static final short XAdES_v1_2_2 = 2;
public static final short XAdES_v1_3_2 = 3;
public static final short XAdES_v1_4_1 = 4;
/**
 * Message texts; of these only SXMLUnsupportedXAdESVersion is raised in this class, by
 * loadTimestamp.
 */
static final String SXMLNoTSPClientAvailable = "No TSP Client available.";
static final String SXMLUnsupportedEncodingMethod = "ASN.1 data encoding method not supported.";
static final String SXMLUnsupportedQualifierType = "Qualifier type not supported.";
static final String SXMLIncludeNoContext = "Include require context.";
static final String SXMLIncludeBadContext = "Include has a wrong context.";
static final String SXMLUnsupportedProperty = "Property not supported in specified XAdES version.";
static final String SXMLUnsupportedXAdESVersion = "XAdES version not supported.";
static final String SXMLInvalidTypeCast = "Invalid type cast";
public static final String SXMLUnsupportedXAdESForm = "XAdES form not supported by this XAdES version.";
static final String SB_INTERNAL_OID_CITY_NAME_STR = "(\u00fcY\r\u0083]";
/**
 * Filled from the string constant above by internalInitialize and cleared by internalFinalize;
 * createProductionPlaceRDNMapper maps it to the name CITY, so it must be filled before that call.
 */
static TByteArrayConst SB_INTERNAL_OID_CITY_NAME = new TByteArrayConst();
/**
 * Commitment type identifier URIs and, below, PKI data encoding URIs, all fixed in the v1.2.2
 * namespace whatever version code is in use.
 */
public static final String xmlCTIProofOfApproval = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
public static final String xmlCTIProofOfCreation = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";
public static final String xmlCTIProofOfDelivery = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
public static final String xmlCTIProofOfOrigin = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
public static final String xmlCTIProofOfReceipt = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
public static final String xmlCTIProofOfSender = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
public static final String xmlPKIDataEncodingBER = "http://uri.etsi.org/01903/v1.2.2#BER";
public static final String xmlPKIDataEncodingCER = "http://uri.etsi.org/01903/v1.2.2#CER";
public static final String xmlPKIDataEncodingDER = "http://uri.etsi.org/01903/v1.2.2#DER";
public static final String xmlPKIDataEncodingPER = "http://uri.etsi.org/01903/v1.2.2#PER";
public static final String xmlPKIDataEncodingXER = "http://uri.etsi.org/01903/v1.2.2#XER";

static {
    // Runs once when the class loads, so SB_INTERNAL_OID_CITY_NAME is filled before any static
    // method can be called.
    internalInitialize();
}

public static final String getXAdESNamespaceURI(short version) {

    return getXAdESNamespaceURI(version, true);
}

/**
 * Unknown codes fall back to the 1.1.1 namespace rather than failing; code 4 with useV141 false
 * yields the 1.3.2 namespace, while the one-argument overload always passes true.
 */
public static final String getXAdESNamespaceURI(short version, boolean useV141) {

    String result = "";

    switch (version) {
        case 1:
            result = "http://uri.etsi.org/01903/v1.1.1#";
            break;
        case 2:
            result = "http://uri.etsi.org/01903/v1.2.2#";
            break;
        case 3:
            result = "http://uri.etsi.org/01903/v1.3.2#";
            break;
        case 4: if (useV141) {
                    result = "http://uri.etsi.org/01903/v1.4.1#";
                }
                else {
                    result = "http://uri.etsi.org/01903/v1.3.2#";
                }
            break;

        default:
        	result = "http://uri.etsi.org/01903/v1.1.1#";
        	break;
    }

    return result;
}

/**
 * Inverse of getXAdESNamespaceURI by exact string match, so the trailing # is required; any
 * unmatched string maps to 1, never 0, and version must not be null because equals is called on
 * it.
 */
public static final short getXAdESVersion(String version) {

    short result = 0;
    if (version.equals("http://uri.etsi.org/01903/v1.1.1#")) {
        result = 1;
    }
    else if (version.equals("http://uri.etsi.org/01903/v1.2.2#")) {
        result = 2;
    }
    else if (version.equals("http://uri.etsi.org/01903/v1.3.2#")) {
        result = 3;
    }
    else if (version.equals("http://uri.etsi.org/01903/v1.4.1#")) {
        result = 4;
    }
    else {
        result = 1;
    }
    return result;
}

/**
 * Takes a namespace URI, not a version code; an unmatched string, such as a URI missing its
 * trailing #, yields the plain prefix xades.
 */
public static final String getXAdESVersionedPrefix(String version) {

    String result = "";

    if (version.equals("http://uri.etsi.org/01903/v1.1.1#")) {
        result = "xades_v111";
    }
    else if (version.equals("http://uri.etsi.org/01903/v1.2.2#")) {
        result = "xades_v122";
    }
    else if (version.equals("http://uri.etsi.org/01903/v1.3.2#")) {
        result = "xades_v132";
    }
    else if (version.equals("http://uri.etsi.org/01903/v1.4.1#")) {
        result = "xades_v141";
    }
    else {
        result = "xades";
    }

    return result;
}

/**
 * Deep-copies the constant built from SB_INTERNAL_OID_CITY_NAME_STR into the shared field; the
 * static block calls it.
 */
public static final void internalInitialize() {

        ByteArrayConstFactory.createConst(
                    SB_INTERNAL_OID_CITY_NAME_STR).fpcDeepCopy(
                               SB_INTERNAL_OID_CITY_NAME);
}

/**
 * Builds the timestamp class for the version, loads it from node and appends it to timestamps; if
 * either step throws, the new object is freed and the exception rethrown. Each case returns, so
 * falling out of the switch means the code was below 1 or above 4.
 */
public static final void loadTimestamp(TElXMLCustomTimestampList timestamps, TElXMLDOMElement node,
    short version, String localName) {

    if (version >= 1) {
        switch (version) {
            case 1: {
                    TElXMLTimestamp ts = new TElXMLTimestamp(version, localName);

                    try {
                        ts.loadFromXML(node);
                        timestamps.add(ts);
                    }
                    catch (Throwable e) {
                        Object[] tsRef = {ts};
                        SBUtils.freeAndNil(tsRef);
                        throw e;
                    }
                    return;
                    }
            case 2: {
                    TElXMLTimestamp_v1_2_2 ts = new TElXMLTimestamp_v1_2_2(version, localName);

                    try {
                        ts.loadFromXML(node);
                        timestamps.add(ts);
                    }
                    catch (Throwable e) {
                        Object[] tsRef = {ts};
                        SBUtils.freeAndNil(tsRef);
                        throw e;
                    }
                    return;
                    }
            case 3:
            case 4: {
                    TElXMLGenericTimestamp ts;
                    // the V2 timestamps of the 1.4.1 namespace are loaded in the 1.4.1 form
                    if ((localName.equals("ArchiveTimeStamp") || localName.equals(
                               "SigAndRefsTimeStampV2") || localName.equals(
                               "RefsOnlyTimeStampV2"))
                        && node.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.4.1#")) {
                        // Archive and the two V2 timestamps whose element sits in the 1.4.1
                        // namespace get the flag true; those names in another namespace, and every
                        // other name, get false.
                        ts = new TElXMLGenericTimestamp(version, localName, true);
                    }
                    else {
                        ts = new TElXMLGenericTimestamp(version, localName, false);
                    }

                    try {
                        ts.loadFromXML(node);
                        timestamps.add(ts);
                    }
                    catch (Throwable e) {
                        Object[] tsRef = {ts};
                        SBUtils.freeAndNil(tsRef);
                        throw e;
                    }
                    return;
                    }
            default:
                break;
        }

    }
    // Reached for codes below 1 and for codes above 4 that drop through the default branch; error
    // code 726274 goes with the unsupported-version message.
    throw new EElXMLAdESError(
                726274, SBXMLAdES.SXMLUnsupportedXAdESVersion);
}

/**
 * Versions 3 and 4 share one unversioned type URI while 1 and 2 embed their version; unknown codes
 * fall back to the 1.1.1 form.
 */
public static final String getXAdESReferenceType(short version) {

    String result = "";
    switch (version) {
        case 1:
            result = "http://uri.etsi.org/01903/v1.1.1#SignedProperties";
            break;
        case 2:
            result = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
            break;
        case 3:
        case 4:
                result = "http://uri.etsi.org/01903#SignedProperties";
            break;

        default:  result = "http://uri.etsi.org/01903/v1.1.1#SignedProperties";
            break;
    }

    return result;
}

public static final boolean isExtendedXAdESForm(short form) {

    // True exactly for 9 through 16: form 9 gives 0 <= 7, form 16 gives 7 <= 7, form 17 gives 8
    // and fails.
    return (form >= 9) && ((form - 9) <= 7);

}

/**
 * Both E-X-Long (14) and E-X-L (15) collapse to X-L (7); any code outside 9 to 16 is returned
 * unchanged, so standard forms pass straight through.
 */
public static final short xAdESFormToStandardForm(short form) {

    short result = 0;
    switch (form) {
        case 9: result = 2; break;
        case 10: result = 3; break;
        case 11: result = 4; break;
        case 12: result = 5; break;
        case 13: result = 6; break;
        case 14:
        case 15: result = 7; break;
        case 16: result = 8; break;

        default:  result = form;
    	break;
    }

    return result;
}

/**
 * Plain XAdES (1) is promoted to E-EPES (10) like EPES, and X-L (7) goes to E-X-L (15), never to
 * E-X-Long (14); codes outside 1 to 8 come back unchanged, so applying it twice gives the same
 * result as once.
 */
public static final short xAdESFormToExtendedForm(short form) {

    short result = 0;
    switch (form) {
        case 2:
        	result = 9;
        	break;
        case 1:
        case 3:
        	result = 10;
        	break;
        case 4:
        	result = 11;
        	break;
        case 5:
        	result = 12;
        	break;
        case 6:
        	result = 13;
        	break;
        case 7:
        	result = 15;
        	break;
        case 8:
        	result = 16;
        	break;

        default: result = form;
    }

    return result;
}

/**
 * Returns a new map for the caller, with OIDs cleared and normal order; country and state each get
 * two accepted names, so either spelling maps to the same OID.
 */
public static final TElXMLDescriptorMap createProductionPlaceRDNMapper() {

    TElXMLDescriptorMap result = new TElXMLDescriptorMap();

    result.clearOIDs();
    result.setReverseOrder(false);

    result.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), "C");
    result.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), "COUNTRY");
    result.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_POSTAL_CODE), "POSTALCODE");
    result.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "ST");
    result.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "STATE");
    result.add(TByteArrayConst.assign_2(SB_INTERNAL_OID_CITY_NAME), "CITY");
    result.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STREET_ADDRESS), "STREET");

    return result;
}

public static final void internalFinalize() {

        // Undoes internalInitialize by deep-copying a constant assigned from null into the shared
        // city OID field.
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_INTERNAL_OID_CITY_NAME);
}

/**
 * Display text only; any code outside 1 to 4 gives Unknown.
 */
public static final String xAdESVersionToString(short version) {

    String result = "";

    switch (version) {
        case 1:
        	result = "1.1.1";
        	break;
        case 2:
        	result = "1.2.2";
        	break;
        case 3:
        	result = "1.3.2";
        	break;
        case 4:
        	result = "1.4.1";
        	break;
        default:
        	result = "Unknown";
        	break;
    }

    return result;
}

/**
 * Gives a name for each code 1 to 16 and Unknown otherwise; 14 and 15 get distinct names even
 * though xAdESFormToStandardForm merges them.
 */
public static final String xAdESFormToString(short form) {

    String result = "";

    switch (form) {
        case 1: result = "XAdES"; break;
        case 2: result = "XAdES-BES"; break;
        case 3: result = "XAdES-EPES"; break;
        case 4: result = "XAdES-T"; break;
        case 5: result = "XAdES-C"; break;
        case 6: result = "XAdES-X"; break;
        case 7: result = "XAdES-X-L"; break;
        case 8: result = "XAdES-A"; break;
        case 9: result = "XAdES-E-BES"; break;
        case 10: result = "XAdES-E-EPES"; break;
        case 11: result = "XAdES-E-T"; break;
        case 12: result = "XAdES-E-C"; break;
        case 13: result = "XAdES-E-X"; break;
        case 14: result = "XAdES-E-X-Long"; break;
        case 15: result = "XAdES-E-X-L"; break;
        case 16: result = "XAdES-E-A"; break;

        default:
        	result = "Unknown";
	       	break;
    }

    return result;
}

/**
 * Tries tsData first as a bare CMS timestamp token; only when that fails does it read the bytes as
 * a TSP reply and parse the token carried inside. On success the filled info object is returned,
 * otherwise whatever freeAndNil leaves in its slot.
 */
public static final TElClientTSPInfo parseTimestampInfo(byte[] tsData) {

    TElClientTSPInfo result = new TElClientTSPInfo();
    int err;

    err = result.parseCMS(tsData);

    if (err != 0) {
        // not a bare CMS token: try to read it as a full TSP reply
        byte[] info = SBUtils.emptyArray();
        TElFileTSPClientExt tsp = new TElFileTSPClientExt(null);
        // Preset to a status outside 0 and 1, so if the reply call throws and the exception is
        // swallowed, the second parse is skipped; err then still holds the first parse's nonzero
        // code.
        int status = 2;

            try {
                              int[] statusRef = new int[1];
                              int[] failureInfoRef = new int[1];
                              byte[][] infoRef = new byte[1][];
                              ArrayHelper.initBytes(infoRef, 0);
                              String[] errorTextRef = new String[1];
                              ArrayHelper.initStrings(errorTextRef, 0);
                              int replyErr = tsp.processReplyExt(tsData, statusRef, failureInfoRef, infoRef, errorTextRef);
                              status = statusRef[0];
                              info = infoRef[0];
                              err = replyErr;
            }
            catch (Exception e) {

                    // The handler decides whether the exception propagates; when it returns false
                    // the error is dropped and err keeps the CMS failure, so the result is freed
                    // below.
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw e;
                    }
            }

            // Runs after a successful or swallowed reply call; a rethrown exception skips it.
            Object[] tspRef = {tsp};
            SBUtils.freeAndNil(tspRef);

        // Statuses 0 and 1 are the RFC 3161 granted and granted-with-modifications values; only
        // these, with no reply error, lead to parsing the payload.
        if ((err == 0) && ((status == 0) || (status == 1))) {
            err = result.parseCMS(info);
        }

        // Wraps the payload in the one-slot array form that releaseArray takes.
        byte[][] infoRelease = new byte[1][];
        ArrayHelper.initBytes(infoRelease, 0);
        infoRelease[0] = info;
        SBUtils.releaseArray(infoRelease);

        // Covers a failed reply and a failed second parse alike, so callers must check the result
        // before using it.
        if (err != 0) {
            Object[] resultRef = {result};
            SBUtils.freeAndNil(resultRef);
            result = (TElClientTSPInfo) resultRef[0];
        }
    }

    return result;
}

/**
 * Returns the hash algorithm code from the token's message imprint and writes the digest bytes to
 * msgImprint[0]; on any structural mismatch or algorithm error it returns 0 and leaves msgImprint
 * untouched. msgImprint needs at least one slot and ts must be non-null.
 */
public static final int parseTimestampMessageImprint(TElClientTSPInfo ts, byte[][] msgImprint) {

    int result = 0;

    byte[] oidHash = new byte[0];
    byte[] oidHashParams = new byte[0];
    byte[] tmpData = new byte[0];

    TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();

        try {
                          tmpData = ts.getMessageImprint();

                          // Expects exactly one outer element, an ASN.1 SEQUENCE (tag 0x30); an
                          // unparsable buffer, or zero or several elements, all return 0.
                          if (!seq.loadFromBuffer(tmpData) || (seq.getCount() != 1) || !seq.getField(0).checkType(
                               (byte)48, true)) {
                                              return result;
                          }

                          // The MessageImprint SEQUENCE must hold exactly an AlgorithmIdentifier
                          // SEQUENCE followed by an OCTET STRING (tag 4) carrying the digest.
                          TElASN1ConstrainedTag imprint = (TElASN1ConstrainedTag)seq.getField(0);
                          if ((imprint.getCount() != 2) || !imprint.getField(0).checkType(
                                   (byte)48, true) || !imprint.getField(1).checkType(
                                   (byte)4, false)) {
                                              return result;
                          }

                          TElASN1CustomTag hashAlgId = imprint.getField(0);
                          byte[][] oidHashRef = new byte[1][];
                          ArrayHelper.initBytes(oidHashRef, 0);
                          oidHashRef[0] = oidHash;
                          byte[][] oidHashParamsRef = new byte[1][];
                          ArrayHelper.initBytes(oidHashParamsRef, 0);
                          oidHashParamsRef[0] = oidHashParams;
                          // Splits the AlgorithmIdentifier into OID and parameters; a nonzero code
                          // aborts with 0 before msgImprint is written.
                          int algErr = SBPKCS7Utils.processAlgorithmIdentifier(hashAlgId, oidHashRef, oidHashParamsRef, false);
                          oidHash = oidHashRef[0];
                          oidHashParams = oidHashParamsRef[0];
                          if (algErr != 0) {
                              return result;
                          }

                          // The result depends on the OID alone; the parameters read above do not
                          // affect it.
                          result = SBConstants.getHashAlgorithmByOID(oidHash);

                          msgImprint[0] = ((TElASN1SimpleTag)imprint.getField(1)).getContent();

                          return result;
        }
        finally {
            // Runs on every return path, including the early 0 returns, freeing the parsed tree
            // and releasing the three temporary arrays.
            Object[] seqRef = {seq};
            SBUtils.freeAndNil(seqRef);
            byte[][] oidHashRelease = new byte[1][];
            ArrayHelper.initBytes(oidHashRelease, 0);
            oidHashRelease[0] = oidHash;
            SBUtils.releaseArray(oidHashRelease);
            byte[][] oidHashParamsRelease = new byte[1][];
            ArrayHelper.initBytes(oidHashParamsRelease, 0);
            oidHashParamsRelease[0] = oidHashParams;
            SBUtils.releaseArray(oidHashParamsRelease);
            byte[][] tmpDataRelease = new byte[1][];
            ArrayHelper.initBytes(tmpDataRelease, 0);
            tmpDataRelease[0] = tmpData;
            SBUtils.releaseArray(tmpDataRelease);
        }
}

/**
 * Compares by extended rank, lowering X-L on the right side to 14 so E-X-Long meets it: for (14,
 * 7), form2 becomes 15 then 14 and form1 stays 14, giving true; for (14, 15), form2 stays 15 and
 * the result is false.
 */
public static final boolean xAdESFormGreaterOrEqual(short form1, short form2) {
    if (form2 != 15) {
        form2 = SBXMLAdES.xAdESFormToExtendedForm(form2);
        if (form2 == 15) form2 = 14;
    }
    form1 = SBXMLAdES.xAdESFormToExtendedForm(form1);
    return form1 >= form2;
}

/**
 * Plain extended-rank comparison without that adjustment: (7, 14) gives 15 > 14, true, while (1,
 * 3) maps both to 10 and gives false.
 */
public static final boolean xAdESFormGreaterThan(short form1, short form2) {
    form1 = SBXMLAdES.xAdESFormToExtendedForm(form1);
    form2 = SBXMLAdES.xAdESFormToExtendedForm(form2);
    return form2 < form1;
}

/**
 * Empty; nothing is released here.
 */
private static final void SBXMLADES_$$_finalize_implicit() {
}

}
