/*
 * Converts SAML metadata contact types and key uses between their enum values and lowercase
 * attribute strings, in both directions. The enum-to-string methods fall back to an empty string
 * for any value with no case, such as skuNone. The string-to-enum methods throw EElSAMLError
 * 725009 for unmatched text. So only the listed values survive a round trip: "billing" becomes
 * sctBilling and back, while skuNone becomes "" and then throws.
 */
package obnorix.SAML;

import obnorix.Base.SBStrUtils;

final public class SBXMLSAMLMetadata {

	/** Metadata element: entityIDType is too long */
	static final String SWrongEntityIDTypeValue = "md:entityIDType values are limited to 1024 characters length";

	public static final String contactTypeToStr(TSBSAMLContactType AType) {
		String result;
		
		result = "";
		// A switch on a null enum throws NullPointerException before any case is tested, so the
		// empty-string fallback covers only non-null values without a case.
		switch (AType) {
			case sctAdministrative: 
				result = "administrative";
				break;
			case sctBilling: 
				result = "billing";
				break;
			case sctOther: 
				result = "other";
				break;
			case sctSupport: 
				result = "support";
				break;
			case sctTechnical: 
				result = "technical";
				break;
		}
		return result;
	}

	public static final String keyUsageToStr(TSBSAMLKeyUse AUsage) {
		String result;
		
		result = "";
		// Only encryption and signing have cases, so skuNone, the value strToKeyUsage starts from,
		// maps to "".
		switch (AUsage) {
			case skuEncryption: 
				result = "encryption";
				break;
			case skuSigning: 
				result = "signing";
				break;
		}
		return result;
	}

	public static final TSBSAMLContactType strToContactType(String AType) {
		TSBSAMLContactType result;
		
		result = TSBSAMLContactType.sctTechnical;
		// Matching is done in a fixed order, and the first equal string wins. Text such as
		// "Technical" is accepted only if SBStrUtils.stringEquals treats it as equal.
		if (SBStrUtils.stringEquals(AType, "technical")) result = TSBSAMLContactType.sctTechnical;
		else if (SBStrUtils.stringEquals(AType, "support")) result = TSBSAMLContactType.sctSupport;
		else if (SBStrUtils.stringEquals(AType, "administrative")) result = TSBSAMLContactType.sctAdministrative;
		else if (SBStrUtils.stringEquals(AType, "billing")) result = TSBSAMLContactType.sctBilling;
		else if (SBStrUtils.stringEquals(AType, "other")) result = TSBSAMLContactType.sctOther;
		else {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		
		return result;
	}

	public static final TSBSAMLKeyUse strToKeyUsage(String AUsage) {
		TSBSAMLKeyUse result;
		
		result = TSBSAMLKeyUse.skuNone;
		// Any other text, including an empty string, reaches the throwing branch. The function
		// therefore never returns skuNone.
		if (SBStrUtils.stringEquals(AUsage, "encryption")) result = TSBSAMLKeyUse.skuEncryption;
		else if (SBStrUtils.stringEquals(AUsage, "signing")) result = TSBSAMLKeyUse.skuSigning;
		else {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		return result;
	}

}
