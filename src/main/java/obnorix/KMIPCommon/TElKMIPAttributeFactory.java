/*
 * Builds new, empty KMIP attribute objects of the right concrete class from one of three inputs:
 * an attribute name string, an existing attribute object, or a parsed node holding an Attribute
 * Name child. The node overload checks the node's tag, pulls out the name and passes it to the
 * string overload, so parsed input and plain names go through the same name-to-class list. The
 * object overload keeps a parallel instanceof list instead. An unknown name falls back to a
 * generic common attribute that carries the name, while an object of an unlisted class raises
 * EElKMIPError. The factory has no fields, so calls share no state and may come in any order.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Factory class for TElKMIPAttribute. 
 */
public class TElKMIPAttributeFactory extends TSBBaseObject 
{

/**
 * Runs once when the class loads and calls the typed-constant helper, whose body is empty, so
 * loading sets nothing up.
 */
static
{
	fpc_init_typed_consts_helper();
}

	/**
	 * Has an empty body, so calling it, whether from the static block or from elsewhere, has no
	 * effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}



	/**
	 * Adds no cleanup of its own because the factory holds no fields; it only hands off to the
	 * base class.
	 */
	public void Destroy() {

		super.Destroy();
	}

	/**
	 * Tries each known name in turn with SBStrUtils.stringEquals and builds the class of the first
	 * match; for example "Name" yields a TElKMIPNameAttribute, while "Foo" matches nothing and
	 * yields TElKMIPCommonAttribute("Foo", ""), so this overload never fails on an unknown name.
	 */
	public final TElKMIPAttribute createInstance(String attributeName) {

		// Every branch below assigns result, so the value returned is never null.
		TElKMIPAttribute result = null;
		// Some constructors below receive empty strings, zero or null, so the returned object
		// carries no real value and the caller must fill it in, typically by reading it from
		// encoded data.
		if (SBStrUtils.stringEquals(attributeName, "Unique Identifier", true))
			result = new TElKMIPUniqueIdentifierAttribute("");
		else if (SBStrUtils.stringEquals(attributeName, "Name", true))
			result = new TElKMIPNameAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Object Type", true))
			result = new TElKMIPObjectTypeAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Algorithm", true))
			result = new TElKMIPCryptographicAlgorithmAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Length", true))
			result = new TElKMIPCryptographicLengthAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Parameters", true))
			result = new TElKMIPCryptographicParametersAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Domain Parameters", true))
			result = new TElKMIPCryptographicDomainParametersAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Certificate Type", true))
			result = new TElKMIPCertificateTypeAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Certificate Length", true))
			result = new TElKMIPCertificateLengthAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "X.509 Certificate Identifier", true))
			result = new TElKMIPX509CertificateIdentifierAttribute(null, null);
		else if (SBStrUtils.stringEquals(attributeName, "X.509 Certificate Subject", true))
			result = new TElKMIPX509CertificateSubjectAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "X.509 Certificate Issuer", true))
			result = new TElKMIPX509CertificateIssuerAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Digital Signature Algorithm", true))
			result = new TElKMIPDigitalSignatureAlgorithmAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Digest", true))
			result = new TElKMIPDigestAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Usage Mask", true))
			result = new TElKMIPCryptographicUsageMaskAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Lease Time", true))
			result = new TElKMIPLeaseTimeAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Usage Limits", true))
			result = new TElKMIPUsageLimitsAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "State", true))
			result = new TElKMIPStateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Initial Date", true))
			result = new TElKMIPInitialDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Activation Date", true))
			result = new TElKMIPActivationDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Process Start Date", true))
			result = new TElKMIPProcessStartDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Protect Stop Date", true))
			result = new TElKMIPProtectStopDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Deactivation Date", true))
			result = new TElKMIPDeactivationDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Destroy Date", true))
			result = new TElKMIPDestroyDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Compromise Occurrence Date", true))
			result = new TElKMIPCompromiseOccurrenceDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Compromise Date", true))
			result = new TElKMIPCompromiseDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Revocation Reason", true))
			result = new TElKMIPRevocationReasonAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Archive Date", true))
			result = new TElKMIPArchiveDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Object Group", true))
			result = new TElKMIPObjectGroupAttribute("", 0);
		else if (SBStrUtils.stringEquals(attributeName, "Fresh", true))
			result = new TElKMIPFreshAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Link", true))
			result = new TElKMIPLinkAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Application Specific Information", true))
			result = new TElKMIPApplicationSpecificInformationAttribute("", "", 0);
		else if (SBStrUtils.stringEquals(attributeName, "Contact Information", true))
			result = new TElKMIPContactInformationAttribute("");
		else if (SBStrUtils.stringEquals(attributeName, "Last Change Date", true))
			result = new TElKMIPLastChangeDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Alternative Name", true))
			result = new TElKMIPAlternativeNameAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Key Value Present", true))
			result = new TElKMIPKeyValuePresentAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Key Value Location", true))
			result = new TElKMIPKeyValueLocationAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Original Creation Date", true))
			result = new TElKMIPOriginalCreationDateAttribute();
		else if (SBStrUtils.stringEquals(attributeName, "Random Number Generator", true))
			result = new TElKMIPRNGParametersAttribute();
		else
			result = new TElKMIPCommonAttribute(attributeName, "");
		// Reached with a fresh object in every case, including the common-attribute fallback.
		return result;
	}

	/**
	 * Returns a new, empty object of the same class as src, not a copy of its contents; only a
	 * common attribute keeps anything from src, namely its name, so values must be copied by the
	 * caller.
	 */
	public final TElKMIPAttribute createInstance(TElKMIPAttribute src) {

		// A null src fails every instanceof test and reaches the final throw, so it raises
		// EElKMIPError rather than a NullPointerException.
		TElKMIPAttribute result = null;
		// Tests run top to bottom and stop at the first hit, so a class that extends one listed
		// earlier would be caught by the earlier test; TElKMIPCommonAttribute is checked last so
		// the specific classes above are tried before it.
		if (src instanceof TElKMIPUniqueIdentifierAttribute)
			result = new TElKMIPUniqueIdentifierAttribute("");
		else if (src instanceof TElKMIPNameAttribute)
			result = new TElKMIPNameAttribute();
		else if (src instanceof TElKMIPObjectTypeAttribute)
			result = new TElKMIPObjectTypeAttribute();
		else if (src instanceof TElKMIPCryptographicAlgorithmAttribute)
			result = new TElKMIPCryptographicAlgorithmAttribute();
		else if (src instanceof TElKMIPCryptographicLengthAttribute)
			result = new TElKMIPCryptographicLengthAttribute();
		else if (src instanceof TElKMIPCryptographicParametersAttribute)
			result = new TElKMIPCryptographicParametersAttribute();
		else if (src instanceof TElKMIPCryptographicDomainParametersAttribute)
			result = new TElKMIPCryptographicDomainParametersAttribute();
		else if (src instanceof TElKMIPCertificateTypeAttribute)
			result = new TElKMIPCertificateTypeAttribute();
		else if (src instanceof TElKMIPCertificateLengthAttribute)
			result = new TElKMIPCertificateLengthAttribute();
		else if (src instanceof TElKMIPX509CertificateIdentifierAttribute)
			result = new TElKMIPX509CertificateIdentifierAttribute(null, null);
		else if (src instanceof TElKMIPX509CertificateSubjectAttribute)
			result = new TElKMIPX509CertificateSubjectAttribute();
		else if (src instanceof TElKMIPX509CertificateIssuerAttribute)
			result = new TElKMIPX509CertificateIssuerAttribute();
		else if (src instanceof TElKMIPDigitalSignatureAlgorithmAttribute)
			result = new TElKMIPDigitalSignatureAlgorithmAttribute();
		else if (src instanceof TElKMIPDigestAttribute)
			result = new TElKMIPDigestAttribute();
		else if (src instanceof TElKMIPCryptographicUsageMaskAttribute)
			result = new TElKMIPCryptographicUsageMaskAttribute();
		else if (src instanceof TElKMIPLeaseTimeAttribute)
			result = new TElKMIPLeaseTimeAttribute();
		else if (src instanceof TElKMIPUsageLimitsAttribute)
			result = new TElKMIPUsageLimitsAttribute();
		else if (src instanceof TElKMIPStateAttribute)
			result = new TElKMIPStateAttribute();
		else if (src instanceof TElKMIPInitialDateAttribute)
			result = new TElKMIPInitialDateAttribute();
		else if (src instanceof TElKMIPActivationDateAttribute)
			result = new TElKMIPActivationDateAttribute();
		else if (src instanceof TElKMIPProcessStartDateAttribute)
			result = new TElKMIPProcessStartDateAttribute();
		else if (src instanceof TElKMIPProtectStopDateAttribute)
			result = new TElKMIPProtectStopDateAttribute();
		else if (src instanceof TElKMIPDeactivationDateAttribute)
			result = new TElKMIPDeactivationDateAttribute();
		else if (src instanceof TElKMIPDestroyDateAttribute)
			result = new TElKMIPDestroyDateAttribute();
		else if (src instanceof TElKMIPCompromiseOccurrenceDateAttribute)
			result = new TElKMIPCompromiseOccurrenceDateAttribute();
		else if (src instanceof TElKMIPCompromiseDateAttribute)
			result = new TElKMIPCompromiseDateAttribute();
		else if (src instanceof TElKMIPRevocationReasonAttribute)
			result = new TElKMIPRevocationReasonAttribute();
		else if (src instanceof TElKMIPArchiveDateAttribute)
			result = new TElKMIPArchiveDateAttribute();
		else if (src instanceof TElKMIPObjectGroupAttribute)
			result = new TElKMIPObjectGroupAttribute("", 0);
		else if (src instanceof TElKMIPFreshAttribute)
			result = new TElKMIPFreshAttribute();
		else if (src instanceof TElKMIPLinkAttribute)
			result = new TElKMIPLinkAttribute();
		else if (src instanceof TElKMIPApplicationSpecificInformationAttribute)
			result = new TElKMIPApplicationSpecificInformationAttribute("", "", 0);
		else if (src instanceof TElKMIPContactInformationAttribute)
			result = new TElKMIPContactInformationAttribute("");
		else if (src instanceof TElKMIPLastChangeDateAttribute)
			result = new TElKMIPLastChangeDateAttribute();
		else if (src instanceof TElKMIPAlternativeNameAttribute)
			result = new TElKMIPAlternativeNameAttribute();
		else if (src instanceof TElKMIPKeyValuePresentAttribute)
			result = new TElKMIPKeyValuePresentAttribute();
		else if (src instanceof TElKMIPKeyValueLocationAttribute)
			result = new TElKMIPKeyValueLocationAttribute();
		else if (src instanceof TElKMIPOriginalCreationDateAttribute)
			result = new TElKMIPOriginalCreationDateAttribute();
		else if (src instanceof TElKMIPRNGParametersAttribute)
			result = new TElKMIPRNGParametersAttribute();
		else if (src instanceof TElKMIPCommonAttribute)
			result = new TElKMIPCommonAttribute(src.getName(), "");
		else
			throw(new EElKMIPError("Unknown Attribute Name"));
		// Only reached after a class matched; an unlisted class has already thrown "Unknown
		// Attribute Name".
		return result;
	}

	/**
	 * Accepts only an Attribute node, finds its Attribute Name child and builds the attribute by
	 * name; the node's value children are not read here, so the caller must still load them into
	 * the result.
	 */
	public final TElKMIPAttribute createInstance(TElKMIPNode node) {

		// Compares tag bytes by content, so a node with any other tag is rejected before its
		// children are read.
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
			throw(new EElKMIPError("Wrong Tag Name"));

		// Starts empty so that a node without an Attribute Name child is caught by the length
		// check after the loop.
		String name = "";
		// Runs from index 0 to count minus 1, so a node with zero children skips the loop and ends
		// at "Invalid Attribute".
		for (int i = 0; i <= node.getChildNodesCount() - 1; i++) {
			// Only the first Attribute Name child counts; the break ignores any later duplicates.
			if (SBUtils.compareContent(node.getChildNodeAt(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))) {
				// The name is taken as the child's string value, which is then matched against the
				// fixed list in the string overload.
				name = node.getChildNodeAt(i).getValueAsString();
				break;
			}
		}

		// A null name and an empty one both count as length 0, so a missing name child and a name
		// child with an empty value both raise "Invalid Attribute".
		if ((name == null ? 0 : name.length()) == 0)
			throw(new EElKMIPError("Invalid Attribute"));

		// Going through the string overload means an unrecognised but non-empty name produces a
		// common attribute rather than an error, unlike the object overload.
		return createInstance(name);
	}
}
