/*
 * Holds the SAML error codes with their text descriptions, plus a few helpers used by the SAML
 * code. Loading the class fills ErrorDescriptions with one entry per code from SB_SAML_ERROR_FIRST
 * to SB_SAML_ERROR_LAST. internalInitialize then calls registerErrors, which converts that table
 * with getErrorDescriptions and passes it to SBErrors together with the code range. The remaining
 * helpers stand alone: one serializes an XML document, one replaces a certificate held in a
 * one-element array, one hashes a string into a source ID and one joins a base URL with an
 * endpoint path.
 */
package obnorix.SAML;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;

public final class SBXMLSAMLCommon  {
	/**
	 * Every SAML code below is this value plus 0x01 through 0x1c.
	 */
	public static final int ERROR_FACILITY_SAML = 0x000b7000;
	public static final int SB_SAML_ERROR_BAD_METADATA = 0x000b7003;
	public static final int SB_SAML_ERROR_DECRYPTION_FAILED = 0x000b7004;
	public static final int SB_SAML_ERROR_NO_SESSION = 0x000b7005;
	public static final int SB_SAML_ERROR_UNEXPECTED_REQUEST = 0x000b7006;
	public static final int SB_SAML_ERROR_SP_RECORD_NOT_FOUND = 0x000b7007;
	public static final int SB_SAML_ERROR_ARTIFACT_NOT_FOUND = 0x000b7008;
	public static final int SB_SAML_ERROR_BINDING_UNSUPPORTED = 0x000b7009;
	public static final int SB_SAML_ERROR_SP_UNKNOWN = 0x000b700a;
	public static final int SB_SAML_ERROR_SIGNATURE_REQUIRED = 0x000b700b;
	public static final int SB_SAML_ERROR_SIGNATURE_NOT_VALID = 0x000b700c;
	public static final int SB_SAML_ERROR_REQUEST_ERROR = 0x000b700d;
	public static final int SB_SAML_ERROR_USER_CANCELLED = 0x000b700e;
	public static final int SB_SAML_ERROR_DESTINATION_UNKNOWN = 0x000b700f;
	public static final int SB_SAML_ERROR_CONFIGURATION_INCOMPLETE = 0x000b7010;
	public static final int SB_SAML_ERROR_UNSUPPORTED_POLICY = 0x000b7011;
	public static final int SB_SAML_ERROR_AUTH_ERROR = 0x000b7012;
	public static final int SB_SAML_ERROR_INTERNAL_ERROR = 0x000b7013;
	public static final int SB_SAML_ERROR_GENERAL_ERROR = 0x000b7014;
	public static final int SB_SAML_ERROR_PRINCIPAL_UNKNOWN = 0x000b7015;
	public static final int SB_SAML_ERROR_SOURCE_UNKNOWN = 0x000b7016;
	public static final int SB_SAML_ERROR_ATTRIBUTE_UNKNOWN = 0x000b7017;
	public static final int SB_SAML_ERROR_IDP_UNKNOWN = 0x000b7018;
	public static final int SB_SAML_ERROR_HTTP_REQUEST_FAILED = 0x000b7019;
	public static final int SB_SAML_ERROR_RESPONSE_ERROR = 0x000b701a;
	public static final int SB_SAML_ERROR_BAD_PARAMETER = 0x000b701b;
	public static final int SB_SAML_ERROR_UNEXPECTED_RESPONSE = 0x000b701c;
	public static final int SB_SAML_ERROR_FAILED_TO_SAVE_METADATA = 0x000b7002;
	/**
	 * FIRST and LAST bound the range registered with SBErrors. FIRST equals
	 * SB_SAML_ERROR_INVALID_DATA, so the 28 codes from 0x000b7001 to 0x000b701c map to
	 * ErrorDescriptions indices 0 to 27 by subtracting FIRST.
	 */
	public static final int SB_SAML_ERROR_FIRST = 0x000b7001;
	public static final int SB_SAML_ERROR_INVALID_DATA = 0x000b7001;
	public static final int SB_SAML_ERROR_LAST = 0x000b701c;
	public static final String SDecryptionError = "Failed to decrypt encrypted XML element";
	public static final String SMetadataIncomplete = "Metadata is incomplete";
	public static final String SFeatureNotAvailable = "The feature is not available on this platform";
	public static final String SWrongEntityID = "Wrong entityID attribute: ";
	public static final String SWrongKeyDescriptor = "Metadata: wrong KeyDescriptor element";
	public static final String SMetadataExpired = "Matadata expired";
	public static final String SMetadataMultipleDescriptorsAvailable = "Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.";
	public static final String SFailedToDownloadMetadata = "Failed to download metadata: ";
	static final String SUnsupportedFunction = "Unsupported";
	static final String SOnSAMLCredentialsChallengeRequired = "OnSAMLCredentialsChallenge event handler is required";
	static final String SCredentialsURLNotSet = "TargetURL parameter of OnSAMLCredentialsChallenge event handler should be set to IDP URL that accepts login credentials";
	static final String SCommonServerName = "ObnoRix SAML Server";
	public static final byte scpWebSSO = 1;
	public static final byte scpECP = 2;
	public static final byte scsStart = 1;
	public static final byte scsSAMLRequestRecv = 2;
	public static final byte scsSAMLRequestSent = 3;
	public static final byte scsIdentRecv = 4;
	public static final byte scsIdentSent = 5;
	public static final byte scsResponseRecv = 6;
	public static final byte scsResponseSent = 7;
	/**
	 * Indexed by code minus SB_SAML_ERROR_FIRST, with length 0x1c - 0x01 + 1 = 28. For example,
	 * SB_SAML_ERROR_SIGNATURE_REQUIRED is 0x000b700b, which gives index 10, "Signature required".
	 */
	static AnsiString[] ErrorDescriptions = new AnsiString[(int)SB_SAML_ERROR_LAST - (int)SB_SAML_ERROR_FIRST + 1];
	
	static
	{
		// one description per error code, from SB_SAML_ERROR_FIRST to SB_SAML_ERROR_LAST
		ArrayHelper.initObjectArray((Object[])ErrorDescriptions, 0);
		// Entries must stay in code order. Adding a code means shifting every later index and
		// moving SB_SAML_ERROR_LAST, or descriptions get registered against the wrong codes.
		ErrorDescriptions[0] = AnsiString.create("Invalid data");
		ErrorDescriptions[1] = AnsiString.create("Failed to save metadata");
		ErrorDescriptions[2] = AnsiString.create("Bad metadata");
		ErrorDescriptions[3] = AnsiString.create("Decryption failed");
		ErrorDescriptions[4] = AnsiString.create("Cannot find an appropriate session");
		ErrorDescriptions[5] = AnsiString.create("Unexpected request");
		ErrorDescriptions[6] = AnsiString.create("Service provider record not found");
		ErrorDescriptions[7] = AnsiString.create("Artifact not found");
		ErrorDescriptions[8] = AnsiString.create("Unsupported binding type");
		ErrorDescriptions[9] = AnsiString.create("Request originates from an unknown SP");
		ErrorDescriptions[10] = AnsiString.create("Signature required");
		ErrorDescriptions[11] = AnsiString.create("Signature is not valid");
		ErrorDescriptions[12] = AnsiString.create("Request error");
		ErrorDescriptions[13] = AnsiString.create("Cancelled by the user");
		ErrorDescriptions[14] = AnsiString.create("The request is addressed to an unknown destination");
		ErrorDescriptions[15] = AnsiString.create("Configuration incomplete");
		ErrorDescriptions[16] = AnsiString.create("Unsupported policy");
		ErrorDescriptions[17] = AnsiString.create("Authentication error");
		ErrorDescriptions[18] = AnsiString.create("Internal error");
		ErrorDescriptions[19] = AnsiString.create("General error");
		ErrorDescriptions[20] = AnsiString.create("Unknown principal");
		ErrorDescriptions[21] = AnsiString.create("Unknown issuer");
		ErrorDescriptions[22] = AnsiString.create("Unknown attribute");
		ErrorDescriptions[23] = AnsiString.create("Could not find a suitable ARS endpoint");
		ErrorDescriptions[24] = AnsiString.create("HTTP request failed");
		ErrorDescriptions[25] = AnsiString.create("Response error");
		ErrorDescriptions[26] = AnsiString.create("Bad parameter");
		ErrorDescriptions[27] = AnsiString.create("Unexpected response");
		// Must run after the table is filled, because registration reads every entry through
		// getErrorDescriptions.
		internalInitialize();
	}
	
	private static final void SBXMLSAMLCOMMON_$$_finalize_implicit() {
		
	}
	/**
	 * Builds a new String copy of ErrorDescriptions, converting the 28 entries in index order.
	 */
	public static final String[] getErrorDescriptions() {
		String[] ErrorDescriptionsStr;int i;
		ArrayHelper.initStringArray(new String[0], 0);
		ArrayHelper.initStringArray(ErrorDescriptionsStr = new String[(int)SB_SAML_ERROR_LAST - (int)SB_SAML_ERROR_FIRST + 1], 0);
		ErrorDescriptionsStr = (String[])ArrayHelper.resizeArray(new String[0], ErrorDescriptionsStr, false, true);
		{ i = 0; int stop2 = (int)SB_SAML_ERROR_LAST - (int)SB_SAML_ERROR_FIRST; if( i <= stop2) { do { { ErrorDescriptionsStr[i] = ArrayHelper.ansiToString(ErrorDescriptions[i]); } } while( i++ < stop2 ); }}
		return ErrorDescriptionsStr;
	}
	
	public static final void internalInitialize() {
		SBXMLSAMLCommon.registerErrors();
	}
	
	/**
	 * Registers the converted descriptions for the whole FIRST..LAST range in one call. The array
	 * length and the range width come from the same two constants, so they match.
	 */
	public static final void registerErrors() {
		String[] errmsg;
		ArrayHelper.initStringArray(new String[0], 0);
		
		errmsg = SBXMLSAMLCommon.getErrorDescriptions();
		SBErrors.registerErrors(errmsg, (int)SB_SAML_ERROR_FIRST, (int)SB_SAML_ERROR_LAST);
		String[][] _errmsg;
		_errmsg = new String[1][];
		ArrayHelper.initNestedArray(_errmsg, 0);
		// The local array is wrapped in a one-element holder so that SBUtils.releaseArray can
		// release it after registration.
		_errmsg[0] = errmsg;
		SBUtils.releaseArray(_errmsg);
	}
	
	/**
	 * Serializes only the document element, through getOuterXML, rather than the document node.
	 */
	public static final String xmlDocToStr(TElXMLDOMDocument xmlDoc) {
		String result;
		result = xmlDoc.getDocumentElement().getOuterXML();
		return result;
	}
	
	/**
	 * dest is a one-element array used as an in/out slot. Any certificate already in it is freed
	 * first. The slot then gets a new TElX509Certificate that src.clone fills, so dest never holds
	 * the src reference itself. A null src leaves the slot null.
	 */
	public static final void setCertificate(TElX509Certificate[] dest, TElX509Certificate src) {
		if (dest[0] != null) {
			Object[] holder = new Object[1];
			holder[0] = dest[0];
			SBUtils.freeAndNil(holder);
			// freeAndNil works on the holder, so its result is written back to dest[0].
			dest[0]= (TElX509Certificate)holder[0];
		}
		if (src == null) {
			dest[0] = null;
		} else {
			dest[0] = new TElX509Certificate();
			src.clone(dest[0], true);
		}
	}
	
	/**
	 * Encodes source as UTF-8 and hashes those bytes with the algorithm selected by the constant
	 * passed to TElHashFunction.hash. A null encoding is hashed with length 0. Equal strings give
	 * equal IDs.
	 */
	public static final byte[] calculateSourceID(String source) {
		byte[] result;
		byte[] bSource;int l;
		bSource = SBStrUtils.strToUTF8(source);
		l = ((bSource != null) ? (int)bSource.length : (int)0);
		result = TElHashFunction.hash(TElHashFunction.class, 28929, bSource, 0, l);
		byte[][] _bSource;
		_bSource = new byte[1][];
		ArrayHelper.initNestedArray(_bSource, 0);
		_bSource[0] = bSource;
		// The temporary UTF-8 bytes are released before returning; only the hash leaves the
		// method.
		SBUtils.releaseArray(_bSource);
		return result;
	}
	
	public static final String composeEndpointURL(String base, String sub) {
		String result;
		String[] fname; boolean b1 = false; boolean b2 = false;
		result = sub;
		if (SBStrUtils.stringStartsWith(sub, "http://") || SBStrUtils.stringStartsWith(sub, "https://") || (base == null) || (base.length() == 0))
		{
			return result;
		}
		b1 = SBStrUtils.stringEndsWith(base, "/");
		b2 = SBStrUtils.stringStartsWith(sub, "/");
		if (b1 && b2)
		{
			ArrayHelper.initStringArray(fname = new String[1], 0);
			fname[0] = base;
			int l;
			l = (base == null ? 0 : base.length());
			// both sides carry a slash: drop the one at the end of the base
			ArrayHelper.concat(SBStrUtils.stringSubstring(base, 1, l-1), sub, fname);
			result = fname[0];
		}
		else if (!b1 && !b2 && sub != null && sub.length() > 0)
		{
			ArrayHelper.initStringArray(fname = new String[1], 0);
			fname[0] = base;
			String[] parts;
			ArrayHelper.initStringArray(parts = new String[3], 0);
			parts[0] = base;
			parts[1] = "/";
			parts[2] = sub;
			ArrayHelper.concatAll(fname, parts);
			result = fname[0];
		}
		else 
		{
			ArrayHelper.initStringArray(fname = new String[1], 0);
			fname[0] = base;
			ArrayHelper.concat(base, sub, fname);
			result = fname[0];
		}
		return result;
	}
	
}
