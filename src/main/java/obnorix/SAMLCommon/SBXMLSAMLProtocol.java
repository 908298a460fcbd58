/*
 * Holds SAML protocol constants: request and response error messages, byte codes for comparison
 * kinds, authentication context kinds and consent kinds, and the URN strings for status codes,
 * name ID formats, confirmation methods, authentication classes, consent and logout reasons.
 * consentToStr is the one method here; it turns a consent code into its URN.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;

public final class SBXMLSAMLProtocol {
	/**
	 * Error texts for requests and responses whose type or name does not match what is expected.
	 */
	public static final String SUnknownRequestType = "Unknown request type";
	public static final String SWrongRequestType = "Wrong request type";
	public static final String SUnknownResponseType = "Unknown response type";
	public static final String SWrongResponseName = "Wrong response name";

	/**
	 * Comparison codes; acctNone (0) has no text form, while the other four pair with SExact,
	 * SMinimum, SMaximum and SBetter below.
	 */
	public static final byte acctNone = 0;
	public static final byte acctExact = 1;
	public static final byte acctMinimum = 2;
	public static final byte acctMaximum = 3;
	public static final byte acctBetter = 4;
	public static final String SExact = "exact";
	public static final String SMinimum = "minimum";
	public static final String SMaximum = "maximum";
	public static final String SBetter = "better";

	/**
	 * Codes with acrtUnknown as 0 and the other two values 1 and 2.
	 */
	public static final byte acrtUnknown = 0;
	public static final byte acrtClass = 1;
	public static final byte acrtDecl = 2;

	/**
	 * Consent codes 0 to 6; consentToStr maps each of these values to the consent URN of the same
	 * name.
	 */
	public static final byte sctUnspecified = 0;
	public static final byte sctObtained = 1;
	public static final byte sctPrior = 2;
	public static final byte sctImplicit = 3;
	public static final byte sctExplicit = 4;
	public static final byte sctUnavailable = 5;
	public static final byte sctInapplicable = 6;

	public static final byte spoUseIssuer = 1;

	/**
	 * Status code URNs; Success, Requester, Responder and VersionMismatch head the list, and the
	 * rest are the finer-grained codes.
	 */
	public static final String xmlSAMLStatusSuccess = "urn:oasis:names:tc:SAML:2.0:status:Success";
	public static final String xmlSAMLStatusRequester = "urn:oasis:names:tc:SAML:2.0:status:Requester";
	public static final String xmlSAMLStatusResponder = "urn:oasis:names:tc:SAML:2.0:status:Responder";
	public static final String xmlSAMLStatusVersionMismatch = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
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
	public static final String xmlSAMLStatusResourceNotRecognized = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
	public static final String xmlSAMLStatusTooManyResponses = "urn:oasis:names:tc:SAML:2.0:status:TooManyResponses";
	public static final String xmlSAMLStatusUnknownAttrProfile = "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile";
	public static final String xmlSAMLStatusUnknownPrincipal = "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal";
	public static final String xmlSAMLStatusUnsupportedBinding = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";

	/**
	 * Name ID policy formats; the unspecified one uses the SAML 1.1 URN, the same text as
	 * xmlSAMLNameIDFormatUnspecified in SBXMLSAMLCore.
	 */
	public static final String xmlSAMLNameIDPolicyFormatEncrypted = "urn:oasis:names:tc:SAML:2.0:nameid-format:encrypted";
	public static final String xmlSAMLNameIDPolicyFormatUnspecified = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";

	/**
	 * Subject confirmation method URNs: bearer, sender-vouches and holder-of-key.
	 */
	public static final String xmlSAMLConfirmationMethodBearer = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
	public static final String xmlSAMLConfirmationMethodSenderVouches = "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches";
	public static final String xmlSAMLConfirmationHolderOfKey = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";

	/**
	 * Authentication context class URNs.
	 */
	public static final String xmlSAMLAuthnContextClassInternetProtocol = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol";
	public static final String xmlSAMLAuthnContextClassInternetProtocolPassword = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword";
	public static final String xmlSAMLAuthnContextClassPassword = "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
	public static final String xmlSAMLAuthnContextClassPasswordProtectedTransport = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
	public static final String xmlSAMLAuthnContextClassTLSClient = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
	public static final String xmlSAMLAuthnContextClassUnspecified = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";

	/**
	 * Consent URNs, returned by consentToStr for codes 0 to 6.
	 */
	public static final String xmlSAMLConsentExplicit = "urn:oasis:names:tc:SAML:2.0:consent:current-explicit";
	public static final String xmlSAMLConsentImplicit = "urn:oasis:names:tc:SAML:2.0:consent:current-implicit";
	public static final String xmlSAMLConsentInapplicable = "urn:oasis:names:tc:SAML:2.0:consent:inapplicable";
	public static final String xmlSAMLConsentObtained = "urn:oasis:names:tc:SAML:2.0:consent:obtained";
	public static final String xmlSAMLConsentPrior = "urn:oasis:names:tc:SAML:2.0:consent:prior";
	public static final String xmlSAMLConsentUnavailable = "urn:oasis:names:tc:SAML:2.0:consent:unavailable";
	public static final String xmlSAMLConsentUnspecified = "urn:oasis:names:tc:SAML:2.0:consent:unspecified";

	/**
	 * Logout reason URNs for admin and user logouts.
	 */
	public static final String xmlSAMLLogoutReasonAdmin = "urn:oasis:names:tc:SAML:2.0:logout:admin";
	public static final String xmlSAMLLogoutReasonUser = "urn:oasis:names:tc:SAML:2.0:logout:user";

	/**
	 * Uses the sct* numbering: 0 gives the unspecified URN, 3 the current-implicit URN and 6
	 * inapplicable; any other value, such as 7 or -1, returns SBStrUtils.EmptyString.
	 */
	public static final String consentToStr(short value) {
		String result = SBStrUtils.EmptyString;
		switch (value) {
		case 0:
			result = xmlSAMLConsentUnspecified;
			break;
		case 1:
			result = xmlSAMLConsentObtained;
			break;
		case 2:
			result = xmlSAMLConsentPrior;
			break;
		case 3:
			result = xmlSAMLConsentImplicit;
			break;
		case 4:
			result = xmlSAMLConsentExplicit;
			break;
		case 5:
			result = xmlSAMLConsentUnavailable;
			break;
		case 6:
			result = xmlSAMLConsentInapplicable;
			break;
		}

		return result;
	}

}
