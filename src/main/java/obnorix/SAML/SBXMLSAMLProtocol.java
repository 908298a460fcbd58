/*
 * Holds SAML protocol constants: comparison names and codes, authentication context reference
 * codes, consent codes with their URNs, and status, confirmation, logout and name-ID URNs. It also
 * has two helpers. consentToStr turns a numeric consent code into its URN through literal case
 * labels. substituteID picks an ID attribute from an element, trying the SAML 1.x attribute names
 * in a fixed priority.
 */
package obnorix.SAML;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

final public class SBXMLSAMLProtocol {

	/**
	 * These are the text forms of the four comparison kinds. The acct* bytes below number the same
	 * four kinds from 1 and reserve 0 for acctNone.
	 */
	public static final String SBetter = "better";
	public static final String SExact = "exact";
	public static final String SMaximum = "maximum";
	public static final String SMinimum = "minimum";
	/** Unknown request type */
	public static final String SUnknownRequestType = "Unknown request type";
	/** Unknown response type */
	public static final String SUnknownResponseType = "Unknown response type";
	public static final String SWrongRequestType = "Wrong request type";
	public static final String SWrongResponseName = "Wrong response name";

	public static final byte acctBetter = 4;
	public static final byte acctExact = 1;
	public static final byte acctMaximum = 3;
	public static final byte acctMinimum = 2;
	public static final byte acctNone = 0;


	/**
	 * These are reference kind codes: 0 for unknown, 1 for class, 2 for declaration.
	 */
	public static final byte acrtClass = 1;


	public static final byte acrtDecl = 2;


	public static final byte acrtUnknown = 0;

	/**
	 * The sct* consent codes 0 to 6 match the literal case labels in consentToStr one for one. For
	 * example, sctImplicit = 3 selects xmlSAMLConsentImplicit, so renumbering a constant means
	 * changing that switch too.
	 */
	public static final byte sctExplicit = 4;


	public static final byte sctImplicit = 3;


	public static final byte sctInapplicable = 6;


	public static final byte sctObtained = 1;


	public static final byte sctPrior = 2;


	public static final byte sctUnavailable = 5;


	public static final byte sctUnspecified = 0;


	public static final byte spoUseIssuer = 1;


	/** urn:oasis:names:tc:SAML:2.0:consent:current-explicit */
	public static final String xmlSAMLConsentExplicit = "urn:oasis:names:tc:SAML:2.0:consent:current-explicit";

	/** urn:oasis:names:tc:SAML:2.0:consent:current-implicit */
	public static final String xmlSAMLConsentImplicit = "urn:oasis:names:tc:SAML:2.0:consent:current-implicit";

	/** urn:oasis:names:tc:SAML:2.0:consent:inapplicable */
	public static final String xmlSAMLConsentInapplicable = "urn:oasis:names:tc:SAML:2.0:consent:inapplicable";

	/** urn:oasis:names:tc:SAML:2.0:consent:obtained */
	public static final String xmlSAMLConsentObtained = "urn:oasis:names:tc:SAML:2.0:consent:obtained";

	/** urn:oasis:names:tc:SAML:2.0:consent:prior */
	public static final String xmlSAMLConsentPrior = "urn:oasis:names:tc:SAML:2.0:consent:prior";

	/** urn:oasis:names:tc:SAML:2.0:consent:unavailable */
	public static final String xmlSAMLConsentUnavailable = "urn:oasis:names:tc:SAML:2.0:consent:unavailable";

	/** urn:oasis:names:tc:SAML:2.0:consent:unspecified */
	public static final String xmlSAMLConsentUnspecified = "urn:oasis:names:tc:SAML:2.0:consent:unspecified";

	/**
	 * Maps a consent code to its consent URN. Codes 0 to 6 follow the sct* constants, so 4 returns
	 * the current-explicit URN, and any other value, such as 7 or -1, returns
	 * SBStrUtils.EmptyString.
	 */
	public static final String consentToStr(short AConsent) {
		String result;
		
		// This is the result for any code outside the seven cases, because the switch has no
		// default branch.
		result = SBStrUtils.EmptyString;
		switch (AConsent) {
			case 0: {
				result = xmlSAMLConsentUnspecified;
			}
			break;
			case 1: {
				result = xmlSAMLConsentObtained;
			}
			break;
			case 2: {
				result = xmlSAMLConsentPrior;
			}
			break;
			case 3: {
				result = xmlSAMLConsentImplicit;
			}
			break;
			case 4: {
				result = xmlSAMLConsentExplicit;
			}
			break;
			case 5: {
				result = xmlSAMLConsentUnavailable;
			}
			break;
			case 6: {
				result = xmlSAMLConsentInapplicable;
			}
			break;
		}
		return result;
	}

	public static final String xmlSAMLAuthnContextClassInternetProtocol = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol";
	public static final String xmlSAMLAuthnContextClassInternetProtocolPassword = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword";
	public static final String xmlSAMLAuthnContextClassPassword = "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
	public static final String xmlSAMLAuthnContextClassPasswordProtectedTransport = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
	public static final String xmlSAMLAuthnContextClassTLSClient = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
	public static final String xmlSAMLAuthnContextClassUnspecified = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";
	public static final String xmlSAMLConfirmationHolderOfKey = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
	public static final String xmlSAMLConfirmationMethodBearer = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
	public static final String xmlSAMLConfirmationMethodSenderVouches = "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches";
	public static final String xmlSAMLLogoutReasonAdmin = "urn:oasis:names:tc:SAML:2.0:logout:admin";

	public static final String xmlSAMLLogoutReasonUser = "urn:oasis:names:tc:SAML:2.0:logout:user";


	public static final String xmlSAMLNameIDPolicyFormatEncrypted = "urn:oasis:names:tc:SAML:2.0:nameid-format:encrypted";

	/**
	 * Unlike the neighbouring 2.0 URNs, this format identifier lives in the SAML 1.1 namespace.
	 */
	public static final String xmlSAMLNameIDPolicyFormatUnspecified = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";

	public static final String xmlSAMLStatusAuthnFailed = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
	public static final String xmlSAMLStatusInvalidAttrNameOrValue = "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue";
	public static final String xmlSAMLStatusInvalidNameIDPolicy = "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy";
	public static final String xmlSAMLStatusNoAuthnContext = "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext";
	public static final String xmlSAMLStatusNoAvailableIDP = "urn:oasis:names:tc:SAML:2.0:status:NoAvailableIDP";
	public static final String xmlSAMLStatusNoPassive = "urn:oasis:names:tc:SAML:2.0:status:NoPassive";
	public static final String xmlSAMLStatusNoSupportedIDP = "urn:oasis:names:tc:SAML:2.0:status:NoSupportedIDP";
	public static final String xmlSAMLStatusPartialLogout = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";

	public static final String xmlSAMLStatusProxyCountExceeded = "urn:oasis:names:tc:SAML:2.0:status:ProxyCountExceeded";

	public static final String xmlSAMLStatusRequestDenied = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
	public static final String xmlSAMLStatusRequestUnsupported = "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported";
	public static final String xmlSAMLStatusRequestVersionDeprecated = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionDeprecated";
	public static final String xmlSAMLStatusRequestVersionTooHigh = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh";
	public static final String xmlSAMLStatusRequestVersionTooLow = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow";
	public static final String xmlSAMLStatusRequester = "urn:oasis:names:tc:SAML:2.0:status:Requester";
	public static final String xmlSAMLStatusResourceNotRecognized = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
	public static final String xmlSAMLStatusResponder = "urn:oasis:names:tc:SAML:2.0:status:Responder";

	public static final String xmlSAMLStatusSuccess = "urn:oasis:names:tc:SAML:2.0:status:Success";
	// *SAML 1.0*      xmlSAMLStatusSuccess10        samlp:Success
	public static final String xmlSAMLStatusSuccess10 = "samlp:Success";

	public static final String xmlSAMLStatusTooManyResponses = "urn:oasis:names:tc:SAML:2.0:status:TooManyResponses";
	public static final String xmlSAMLStatusUnknownAttrProfile = "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile";
	public static final String xmlSAMLStatusUnknownPrincipal = "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal";
	public static final String xmlSAMLStatusUnsupportedBinding = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
	public static final String xmlSAMLStatusVersionMismatch = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";

	/**
	 * Returns the value of the first ID attribute found, and writes that attribute's local name
	 * into ANodeName[0]. ANodeName works as a one-slot out parameter and needs at least one
	 * element. For example, an element with both RequestID="r1" and AssertionID="a1" yields "r1"
	 * with name "RequestID". A null element, or one with none of the three attributes, yields ""
	 * for both.
	 */
	public static final String substituteID(TElXMLDOMElement AElement, String[] ANodeName) {
		String result;
		result = "";
		// The out slot is reset before the null check, so callers never see a name left over from
		// an earlier call.
		ANodeName[0] = "";
		if (AElement != null) {
			
			// The lookup order sets the priority: ResponseID beats RequestID, which beats
			// AssertionID.
			TElXMLDOMNode WNode = AElement.getAttributes().getNamedItem("ResponseID");
			if (WNode == null) WNode = AElement.getAttributes().getNamedItem("RequestID");
			if (WNode == null) WNode = AElement.getAttributes().getNamedItem("AssertionID");
			if (WNode != null) {
				// The cast relies on getNamedItem returning attribute nodes from an element's
				// attribute map.
				ANodeName[0] = ((TElXMLDOMAttr)WNode).getLocalName();
				result = ((TElXMLDOMAttr)WNode).getValue();
			}
		}
		return result;
	}

}
