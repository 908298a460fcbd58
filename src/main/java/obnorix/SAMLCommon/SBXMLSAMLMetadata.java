/*
 * Converts between SAML metadata text values and the TSBSAMLContactType and TSBSAMLKeyUse enums.
 * The to-string methods switch on the enum ordinal and return an empty string for an unmatched
 * ordinal, while the parsers throw EElSAMLError 725009 for unknown text.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;

public final class SBXMLSAMLMetadata {

	/**
	 * Message text for an entity ID longer than 1024 characters.
	 */
	static final String SWrongEntityIDTypeValue = "md:entityIDType values are limited to 1024 characters length";

	/**
	 * Ordinals 0 to 4 map to technical, support, administrative, billing and other.
	 */
	public static final String contactTypeToStr(TSBSAMLContactType contactType) {
		String result;
		switch (contactType.fpcOrdinal()) {
		case 0:
			result = "technical";
			break;
		case 1:
			result = "support";
			break;
		case 2:
			result = "administrative";
			break;
		case 3:
			result = "billing";
			break;
		case 4:
			result = "other";
			break;
		default:
			result = "";
		}

		return result;
	}

	/**
	 * Ordinal 2 gives "signing" and ordinal 1 gives "encryption"; any other ordinal, such as that
	 * of skuNone, gives "".
	 */
	public static final String keyUsageToStr(TSBSAMLKeyUse keyUsage) {
		String result;
		switch (keyUsage.fpcOrdinal()) {
		case 2:
			result = "signing";
			break;
		case 1:
			result = "encryption";
			break;
		default:
			result = "";
		}

		return result;
	}

	/**
	 * The initial value is never returned, since text matching no name throws instead.
	 */
	public static final TSBSAMLContactType strToContactType(String contactType) {
		TSBSAMLContactType result = TSBSAMLContactType.sctTechnical;

		if (SBStrUtils.stringEquals(contactType, "technical")) {
			result = TSBSAMLContactType.sctTechnical;
		} else if (SBStrUtils.stringEquals(contactType, "support")) {
			result = TSBSAMLContactType.sctSupport;
		} else if (SBStrUtils.stringEquals(contactType, "administrative")) {
			result = TSBSAMLContactType.sctAdministrative;
		} else if (SBStrUtils.stringEquals(contactType, "billing")) {
			result = TSBSAMLContactType.sctBilling;
		} else if (SBStrUtils.stringEquals(contactType, "other")) {
			result = TSBSAMLContactType.sctOther;
		} else {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		return result;
	}

	/**
	 * Only "encryption" and "signing" are accepted, so skuNone can never come back from this
	 * parser.
	 */
	public static final TSBSAMLKeyUse strToKeyUsage(String keyUsage) {
		TSBSAMLKeyUse result = TSBSAMLKeyUse.skuNone;

		if (SBStrUtils.stringEquals(keyUsage, "encryption")) {
			result = TSBSAMLKeyUse.skuEncryption;
		} else if (SBStrUtils.stringEquals(keyUsage, "signing")) {
			result = TSBSAMLKeyUse.skuSigning;
		} else {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		return result;
	}

}
