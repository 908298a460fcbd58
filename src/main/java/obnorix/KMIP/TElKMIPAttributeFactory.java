/*
 * Turns an attribute name, a prototype attribute object or an encoded attribute node into a new,
 * empty attribute object of the matching concrete type. The node overload checks the node's tag,
 * takes the name from its first Attribute Name child and passes it to the name overload, which
 * walks a fixed chain of name comparisons. The prototype overload chooses by the prototype's
 * runtime type instead of by name. The factory holds no fields, so calls do not depend on one
 * another and may come in any order. An unknown name falls back to a custom attribute, while an
 * unknown prototype type raises an error.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Each createInstance call builds a new object and hands it to the caller; the factory keeps no
 * reference to what it returns.
 */
public class TElKMIPAttributeFactory extends TSBBaseObject 
{

    /**
     * Creates a new instance of the TElKMIPAttributeFactory class.
     */
    public TElKMIPAttributeFactory() {
        super();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Compares the name against each known KMIP attribute name in turn, and the first match
     * decides the type, so "Lease Time" yields a TElKMIPLeaseTimeAttribute. Every branch uses the
     * type's default or simplest constructor, so the result carries no value yet. A name that
     * matches none of the branches, for example "My Tag", still succeeds and yields
     * TElKMIPCustomAttribute("My Tag", ""). An empty name reaches that same fallback.
     */
    public final TElKMIPAttribute createInstance(String attributeName) {
        TElKMIPAttribute result;
        // Each comparison passes true as a third argument, in the same way throughout the chain;
        // only the leading, fully matching entry is taken.
        if (SBStrUtils.stringEquals(attributeName, "Unique Identifier", true)) {
            result = new TElKMIPUniqueIdentifierAttribute("");
        } else if (SBStrUtils.stringEquals(attributeName, "Name", true)) {
            result = new TElKMIPNameAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Object Type", true)) {
            result = new TElKMIPObjectTypeAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Algorithm", true)) {
            result = new TElKMIPCryptographicAlgorithmAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Length", true)) {
            result = new TElKMIPCryptographicLengthAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Parameters", true)) {
            result = new TElKMIPCryptographicParametersAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Domain Parameters", true)) {
            result = new TElKMIPCryptographicDomainParametersAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Certificate Type", true)) {
            result = new TElKMIPCertificateTypeAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Certificate Length", true)) {
            result = new TElKMIPCertificateLengthAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "X.509 Certificate Identifier", true)) {
            // Both constructor arguments are passed as null, so a caller that reads these fields
            // before loading values gets null back.
            result = new TElKMIPX509CertificateIdentifierAttribute(null, null);
        } else if (SBStrUtils.stringEquals(attributeName, "X.509 Certificate Subject", true)) {
            result = new TElKMIPX509CertificateSubjectAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "X.509 Certificate Issuer", true)) {
            result = new TElKMIPX509CertificateIssuerAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Digital Signature Algorithm", true)) {
            result = new TElKMIPDigitalSignatureAlgorithmAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Digest", true)) {
            result = new TElKMIPDigestAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Cryptographic Usage Mask", true)) {
            result = new TElKMIPCryptographicUsageMaskAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Lease Time", true)) {
            result = new TElKMIPLeaseTimeAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Usage Limits", true)) {
            result = new TElKMIPUsageLimitsAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "State", true)) {
            result = new TElKMIPStateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Initial Date", true)) {
            result = new TElKMIPInitialDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Activation Date", true)) {
            result = new TElKMIPActivationDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Process Start Date", true)) {
            result = new TElKMIPProcessStartDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Protect Stop Date", true)) {
            result = new TElKMIPProtectStopDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Deactivation Date", true)) {
            result = new TElKMIPDeactivationDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Destroy Date", true)) {
            result = new TElKMIPDestroyDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Compromise Occurrence Date", true)) {
            result = new TElKMIPCompromiseOccurrenceDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Compromise Date", true)) {
            result = new TElKMIPCompromiseDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Revocation Reason", true)) {
            result = new TElKMIPRevocationReasonAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Archive Date", true)) {
            result = new TElKMIPArchiveDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Object Group", true)) {
            // The group string starts empty and the integer argument starts at zero.
            result = new TElKMIPObjectGroupAttribute("", 0);
        } else if (SBStrUtils.stringEquals(attributeName, "Fresh", true)) {
            result = new TElKMIPFreshAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Link", true)) {
            result = new TElKMIPLinkAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Application Specific Information", true)) {
            // Both strings start empty and the integer argument starts at zero, so nothing is
            // carried over from any earlier object.
            result = new TElKMIPApplicationSpecificInformationAttribute("", "", 0);
        } else if (SBStrUtils.stringEquals(attributeName, "Contact Information", true)) {
            result = new TElKMIPContactInformationAttribute("");
        } else if (SBStrUtils.stringEquals(attributeName, "Last Change Date", true)) {
            result = new TElKMIPLastChangeDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Alternative Name", true)) {
            result = new TElKMIPAlternativeNameAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Key Value Present", true)) {
            result = new TElKMIPKeyValuePresentAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Key Value Location", true)) {
            result = new TElKMIPKeyValueLocationAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Original Creation Date", true)) {
            result = new TElKMIPOriginalCreationDateAttribute();
        } else if (SBStrUtils.stringEquals(attributeName, "Random Number Generator", true)) {
            // The name "Random Number Generator" maps to the RNG parameters class; a caller
            // searching the code by name must look for that class.
            result = new TElKMIPRNGParametersAttribute();
        } else {
            // This fallback is why the name overload never throws for an unrecognised name. The
            // given name is kept on the custom attribute, so it can later be written out again
            // under the same name.
            result = new TElKMIPCustomAttribute(attributeName, "");
        }

        return result;
    }

    /**
     * Picks the class to build with a chain of instanceof tests and ignores the prototype's
     * values; only a custom prototype passes anything on, which is its name. Because instanceof
     * also matches subclasses, the first test in the chain that matches wins. If one listed class
     * ever extends another listed class, the earlier check decides the result. A null prototype
     * fails every instanceof test and ends in the error branch.
     */
    public final TElKMIPAttribute createInstance(TElKMIPAttribute protoAttribute) {
        TElKMIPAttribute result;
        if (protoAttribute instanceof TElKMIPUniqueIdentifierAttribute) {
            result = new TElKMIPUniqueIdentifierAttribute("");
        } else if (protoAttribute instanceof TElKMIPNameAttribute) {
            result = new TElKMIPNameAttribute();
        } else if (protoAttribute instanceof TElKMIPObjectTypeAttribute) {
            result = new TElKMIPObjectTypeAttribute();
        } else if (protoAttribute instanceof TElKMIPCryptographicAlgorithmAttribute) {
            result = new TElKMIPCryptographicAlgorithmAttribute();
        } else if (protoAttribute instanceof TElKMIPCryptographicLengthAttribute) {
            result = new TElKMIPCryptographicLengthAttribute();
        } else if (protoAttribute instanceof TElKMIPCryptographicParametersAttribute) {
            result = new TElKMIPCryptographicParametersAttribute();
        } else if (protoAttribute instanceof TElKMIPCryptographicDomainParametersAttribute) {
            result = new TElKMIPCryptographicDomainParametersAttribute();
        } else if (protoAttribute instanceof TElKMIPCertificateTypeAttribute) {
            result = new TElKMIPCertificateTypeAttribute();
        } else if (protoAttribute instanceof TElKMIPCertificateLengthAttribute) {
            result = new TElKMIPCertificateLengthAttribute();
        } else if (protoAttribute instanceof TElKMIPX509CertificateIdentifierAttribute) {
            result = new TElKMIPX509CertificateIdentifierAttribute(null, null);
        } else if (protoAttribute instanceof TElKMIPX509CertificateSubjectAttribute) {
            result = new TElKMIPX509CertificateSubjectAttribute();
        } else if (protoAttribute instanceof TElKMIPX509CertificateIssuerAttribute) {
            result = new TElKMIPX509CertificateIssuerAttribute();
        } else if (protoAttribute instanceof TElKMIPDigitalSignatureAlgorithmAttribute) {
            result = new TElKMIPDigitalSignatureAlgorithmAttribute();
        } else if (protoAttribute instanceof TElKMIPDigestAttribute) {
            result = new TElKMIPDigestAttribute();
        } else if (protoAttribute instanceof TElKMIPCryptographicUsageMaskAttribute) {
            result = new TElKMIPCryptographicUsageMaskAttribute();
        } else if (protoAttribute instanceof TElKMIPLeaseTimeAttribute) {
            result = new TElKMIPLeaseTimeAttribute();
        } else if (protoAttribute instanceof TElKMIPUsageLimitsAttribute) {
            result = new TElKMIPUsageLimitsAttribute();
        } else if (protoAttribute instanceof TElKMIPStateAttribute) {
            result = new TElKMIPStateAttribute();
        } else if (protoAttribute instanceof TElKMIPInitialDateAttribute) {
            result = new TElKMIPInitialDateAttribute();
        } else if (protoAttribute instanceof TElKMIPActivationDateAttribute) {
            result = new TElKMIPActivationDateAttribute();
        } else if (protoAttribute instanceof TElKMIPProcessStartDateAttribute) {
            result = new TElKMIPProcessStartDateAttribute();
        } else if (protoAttribute instanceof TElKMIPProtectStopDateAttribute) {
            result = new TElKMIPProtectStopDateAttribute();
        } else if (protoAttribute instanceof TElKMIPDeactivationDateAttribute) {
            result = new TElKMIPDeactivationDateAttribute();
        } else if (protoAttribute instanceof TElKMIPDestroyDateAttribute) {
            result = new TElKMIPDestroyDateAttribute();
        } else if (protoAttribute instanceof TElKMIPCompromiseOccurrenceDateAttribute) {
            result = new TElKMIPCompromiseOccurrenceDateAttribute();
        } else if (protoAttribute instanceof TElKMIPCompromiseDateAttribute) {
            result = new TElKMIPCompromiseDateAttribute();
        } else if (protoAttribute instanceof TElKMIPRevocationReasonAttribute) {
            result = new TElKMIPRevocationReasonAttribute();
        } else if (protoAttribute instanceof TElKMIPArchiveDateAttribute) {
            result = new TElKMIPArchiveDateAttribute();
        } else if (protoAttribute instanceof TElKMIPObjectGroupAttribute) {
            result = new TElKMIPObjectGroupAttribute("", 0);
        } else if (protoAttribute instanceof TElKMIPFreshAttribute) {
            result = new TElKMIPFreshAttribute();
        } else if (protoAttribute instanceof TElKMIPLinkAttribute) {
            result = new TElKMIPLinkAttribute();
        } else if (protoAttribute instanceof TElKMIPApplicationSpecificInformationAttribute) {
            result = new TElKMIPApplicationSpecificInformationAttribute("", "", 0);
        } else if (protoAttribute instanceof TElKMIPContactInformationAttribute) {
            result = new TElKMIPContactInformationAttribute("");
        } else if (protoAttribute instanceof TElKMIPLastChangeDateAttribute) {
            result = new TElKMIPLastChangeDateAttribute();
        } else if (protoAttribute instanceof TElKMIPAlternativeNameAttribute) {
            result = new TElKMIPAlternativeNameAttribute();
        } else if (protoAttribute instanceof TElKMIPKeyValuePresentAttribute) {
            result = new TElKMIPKeyValuePresentAttribute();
        } else if (protoAttribute instanceof TElKMIPKeyValueLocationAttribute) {
            result = new TElKMIPKeyValueLocationAttribute();
        } else if (protoAttribute instanceof TElKMIPOriginalCreationDateAttribute) {
            result = new TElKMIPOriginalCreationDateAttribute();
        } else if (protoAttribute instanceof TElKMIPRNGParametersAttribute) {
            result = new TElKMIPRNGParametersAttribute();
        } else if (protoAttribute instanceof TElKMIPCustomAttribute) {
            // This copies only the name, so the new custom attribute has the prototype's name with
            // an empty second argument. Without the copy, the clone would fail the name check in
            // loadFromBaseNode when it is loaded from the same kind of node.
            result = new TElKMIPCustomAttribute(protoAttribute.getName(), "");
        } else {
            // This behaves differently from the name overload. A prototype of an attribute type
            // not listed here, or a null prototype, is rejected instead of becoming a custom
            // attribute.
            throw new EElKMIPError("Unknown Attribute Name");
        }

        return result;
    }

    /**
     * Reads only the name from the node and then delegates to the name overload. The node's value
     * child is not read here, so the caller must load the returned object afterwards.
     */
    public final TElKMIPAttribute createInstance(TElKMIPNode attributeNode) {
        TElKMIPAttribute result;
        int i;
        String attrName;
        attrName = "";
        // The tag is checked before any child is looked at. Passing a child node, such as an
        // Attribute Value, instead of the enclosing Attribute node fails at this point with "Wrong
        // Tag Name".
        if (!SBBufferUtils.compareContent(attributeNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        // With no children, stop is -1 and the loop is skipped. attrName then stays "" and the
        // check below throws "Invalid Attribute".
        int stop = attributeNode.getChildNodesCount() - 1;
        if (stop >= 0) {
            for (i = 0; i <= stop; ++i) {
                if (SBBufferUtils.compareContent(attributeNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)) {
                    attrName = attributeNode.getChildNodes(i).getValueAsString();
                    // The scan stops at the first Attribute Name child, so any later ones are
                    // ignored. TElKMIPAttribute.loadFromBaseNode, by contrast, scans every child
                    // and keeps the last name it sees.
                    break;
                }
                else
                 if (stop == i) {
                    break;
                }

            }
        }

        // The null test covers getValueAsString returning null, and the length test covers an
        // Attribute Name child whose value is empty. Both cases end in the same error.
        if (attrName == null || attrName.length() == 0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        // An unrecognised name still yields a custom attribute that holds this exact name. That
        // attribute therefore passes the equality check in loadFromBaseNode against the same node.
        result = createInstance(attrName);
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The body is empty, so running it from the static block above sets up no static state.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }


}
