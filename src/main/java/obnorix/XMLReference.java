package obnorix;

import app.signing.CloneableState;
import app.signing.CryptoMappings;
import app.signing.OperationException;
import app.signing.SignatureReference;
import app.signing.ValueUtils;
import app.signing.XmlSignatureUtils;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLBase64Transform;
import obnorix.XML.Security.TElXMLC14NTransform;
import obnorix.XML.Security.TElXMLEnvelopedSignatureTransform;
import obnorix.XML.Security.TElXMLTransform;
import obnorix.XML.Security.TElXMLXPathFilter2Transform;
import obnorix.XML.Security.TElXMLXPathFilterItem;
import obnorix.XML.Security.TElXMLXPathTransform;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLNamespaceMap;

/**
 * The XMLReference class represents a single reference to a piece of data that
 * may be processed and then digested as a part of signing or verification
 * operations.
 */
public class XMLReference implements Cloneable {
    private SignatureReference state = null;

    /**
     * getCanonicalizationMethod returns these codes. cxcmNone also stands for a chain without a
     * canonicalization transform.
     */
    public static final int cxcmNone = 0;
    public static final int cxcmCanon = 1;
    public static final int cxcmCanonComment = 2;
    public static final int cxcmExclCanon = 3;
    public static final int cxcmExclCanonComment = 4;
    public static final int cxcmMinCanon = 5;
    public static final int cxcmCanon_v1_1 = 6;
    public static final int cxcmCanonComment_v1_1 = 7;

    /**
     * These codes are used by getTargetType and setTargetType.
     */
    public static final int rttAuto = 0;
    public static final int rttXMLElement = 1;
    public static final int rttData = 2;
    public static final int rttURI = 3;

    public XMLReference() {
        state = new SignatureReference();
    }
    
    /**
     * Wraps the given state without copying it. Every change through this wrapper lands in that
     * state, which keeps list entries live.
     */
    public XMLReference(SignatureReference state) {
        this.state = state;
    }

    /**
     * Constructs and returns a clone of this object.
     * 
     */
    @Override
    public Object clone() {
        // The clone receives its own state object, filled by copyFrom. Setters on the clone
        // therefore write to a different SignatureReference than this one.
        CloneableState cl = state.newInstance();
        cl.copyFrom(state);
        return new XMLReference((SignatureReference) cl);
    }

    /**
     * Indicates whether the processor will automatically specify a locally unique ID for elements being signed.
     * 
     */
    public boolean getAutoGenerateElementId() {
        return state.autoInsert;
    }

    /**
     * Canonicalization method of the last canonicalization transform in the chain,
     * or cxcmNone if the chain has no canonicalization transform.
     * 
     */
    public int getCanonicalizationMethod() {
        // The chain is scanned from its end, so the last canonicalization transform decides the
        // result. An empty chain, or one without such a transform, returns 0, which is cxcmNone.
        int tn = state.reference.getTransformChain().getCount();
        int ret = 0;
        if (tn-1 >= 0) {
            for (int i = tn-1; i >= 0; i--) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLC14NTransform) {
                    TElXMLC14NTransform t = (transform instanceof TElXMLC14NTransform ? (TElXMLC14NTransform)transform : null);
                    // The transform's own method code is translated into the cxcm* numbering
                    // before it is returned.
                    ret = XmlSignatureUtils.mapCanonicalMethodCode((short)t.getCanonicalizationMethod());
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Specifies the element identifier to set when applying the automatic reference algorithm.
     * 
     */
    public String getCustomElementId() {
        // The custom element id is held in state.defaultMimeType. setCustomElementId writes the
        // same field, so the two must change together.
        return state.defaultMimeType;
    }

    /**
     * Text description of the object being signed.
     * 
     */
    public String getDataObjectDescription() {
        return SBXMLUtils.xmlStringToString(state.dataObjectFormat.getDescription());
    }

    /**
     * Encoding of the object being signed.
     * 
     */
    public String getDataObjectEncoding() {
        return SBXMLUtils.xmlStringToString(state.dataObjectFormat.getEncoding());
    }

    /**
     * Identifier of the object being signed.
     * 
     * 
     * If the identifier carries a description, documentation references or a qualifier,
     * the whole identifier element is returned as XML.
     * 
     */
    public String getDataObjectIdentifier() {
        try {
            String ret = "";
            // An empty identifier yields "" rather than serialized XML.
            if (state.dataObjectFormat.getObjectIdentifier().isEmpty()) {
                ret = "";
            } else {
                // The plain identifier text is returned only when there is no description, no
                // documentation references and the qualifier code is not 1. Any one of these makes
                // the whole identifier element come back as XML instead.
                if (((ValueUtils.isNullOrEmpty(state.dataObjectFormat.getObjectIdentifier().getDescription())) && (state.dataObjectFormat.getObjectIdentifier().getDocumentationReferences().getCount() == 0)) && state.dataObjectFormat.getObjectIdentifier().getIdentifierQualifier() != 1) {
                    ret = SBXMLUtils.xmlStringToString(state.dataObjectFormat.getObjectIdentifier().getIdentifier());
                } else {
                    // This fresh document only serves as the owner for saveToXML. Its outer XML is
                    // the result, and the document is dropped afterwards.
                    TElXMLDOMDocument doc = new TElXMLDOMDocument();
                    Throwable error = null;
                    try {
                        ret = SBXMLUtils.xmlStringToString(state.dataObjectFormat.getObjectIdentifier().saveToXML(doc).getOuterXML());
                    } catch (Throwable e) {
                        error = e;
                    }
                    // A failure during serialization is held here and rethrown unchanged, so it
                    // leaves through sneakyThrow below.
                    if (error != null) {
                        throw error;
                    }
                }
            }
            return ret;
        } catch (Throwable undeclared) {
            // Whatever building the identifier throws reaches the caller unchanged, although this
            // getter declares no exceptions.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * MIME-type of the object being signed.
     * 
     */
    public String getDataObjectMimeType() {
        return SBXMLUtils.xmlStringToString(state.dataObjectFormat.getMimeType());
    }

    /**
     * Indicates the digest value for the signed entity.
     * 
     */
    public byte[] getDigestValue() {
        return state.reference.getDigestValue();
    }

    /**
     * Specifies whether or not to add the XAdES DataObjectFormat object to the signature.
     * 
     */
    public boolean getHasDataObjectFormat() {
        // Held in state.includeComments, the same field setHasDataObjectFormat writes.
        return state.includeComments;
    }

    /**
     * Specifies whether the reference has a URI.
     * 
     */
    public boolean getHasURI() {
        return state.reference.getHasURI();
    }

    /**
     * Hash algorithm used to compute the digest of the reference.
     * 
     */
    public String getHashAlgorithm() {
        // There are two mappings here. The digest method code becomes a hash algorithm id, and
        // that id becomes the returned name.
        return CryptoMappings.hashAlgorithmNameFromId(
        			SBXMLSec.digestMethodToHashAlgorithm((short)state.reference.getDigestMethod()));
    }

    /**
     * Contents of the Reference/@Id attribute that identifies the reference object.
     * 
     */
    public String getID() {
        return state.reference.getID();
    }

    /**
     * Value of the Reference/@Type attribute of the reference.
     * 
     */
    public String getReferenceType() {
        return state.reference.getRefType();
    }

    /**
     * Raw data to be signed.
     * 
     */
    public byte[] getTargetData() {
        return state.reference.getURIData();
    }

    /**
     * Specifies the type of object being signed (one of the rtt* constants).
     * 
     */
    public int getTargetType() {
        // Returns state.flags as setTargetType stored it. No range check is made, so values
        // outside rttAuto to rttURI come back unchanged.
        return state.flags;
    }

    /**
     * XML element to be signed.
     * 
     */
    public String getTargetXMLElement() {
        // Held in state.defaultEncoding, the same field setTargetXMLElement writes.
        return state.defaultEncoding;
    }

    /**
     * URI of the referenced object.
     * 
     */
    public String getURI() {
        return state.reference.getURI();
    }

    /**
     * Indicates whether the transform chain contains a Base64 transform.
     * 
     */
    public boolean getUseBase64Transform() {
        // A match at any position counts. An empty chain returns false.
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = tn-1; i >= 0; i--) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLBase64Transform) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Indicates whether the transform chain contains an EnvelopedSignature transform.
     * 
     */
    public boolean getUseEnvelopedSignatureTransform() {
        // True if an EnvelopedSignature transform is anywhere in the chain. An empty chain returns
        // false.
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLEnvelopedSignatureTransform) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Indicates whether the transform chain contains an XPathFilter2 transform.
     * 
     */
    public boolean getUseXPathFilter2Transform() {
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLXPathFilter2Transform) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Indicates whether the transform chain contains an XPath transform.
     * 
     */
    public boolean getUseXPathTransform() {
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLXPathTransform) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Indicates the result of reference validation.
     * 
     */
    public boolean getValidationResult() {
        // No setter in this class writes state.hasDigest.
        return state.hasDigest;
    }

    /**
     * Indicates whether the processor will automatically specify a locally unique ID for elements being signed.
     * 
     */
    public void setAutoGenerateElementId(boolean value) throws ObnoRixException {
        try {
            state.autoInsert = value;
        } catch (OperationException e) {
            // An OperationException from the state is rethrown wrapped in ObnoRixException,
            // and every setter here follows this pattern.
            throw new ObnoRixException(e);
        }
    }

    /**
     * Specifies the element identifier to set when applying the automatic reference algorithm.
     * 
     */
    public void setCustomElementId(String value) throws ObnoRixException {
        try {
            state.defaultMimeType = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Text description of the object being signed.
     * 
     */
    public void setDataObjectDescription(String value) throws ObnoRixException {
        try {
            state.dataObjectFormat.setDescription(SBXMLUtils.stringToXMLString(value));
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Encoding of the object being signed.
     * 
     */
    public void setDataObjectEncoding(String value) throws ObnoRixException {
        try {
            state.dataObjectFormat.setEncoding(SBXMLUtils.stringToXMLString(value));
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * MIME-type of the object being signed.
     * 
     */
    public void setDataObjectMimeType(String value) throws ObnoRixException {
        try {
            state.dataObjectFormat.setMimeType(SBXMLUtils.stringToXMLString(value));
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Indicates the digest value for the signed entity.
     * 
     */
    public void setDigestValue(byte value[]) throws ObnoRixException {
        try {
            // The caller's array is passed through SBBufferUtils.cloneArray before it is stored,
            // rather than being stored as given.
            state.reference.setDigestValue(SBBufferUtils.cloneArray(value));
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Specifies whether or not to add the XAdES DataObjectFormat object to the signature.
     * 
     */
    public void setHasDataObjectFormat(boolean value) throws ObnoRixException {
        try {
            state.includeComments = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Specifies whether the reference has a URI.
     * 
     */
    public void setHasURI(boolean value) throws ObnoRixException {
        try {
            state.reference.setHasURI(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Contents of the Reference/@Id attribute that identifies the reference object.
     * 
     */
    public void setID(String value) throws ObnoRixException {
        try {
            state.reference.setID(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Value of the Reference/@Type attribute of the reference.
     * 
     */
    public void setReferenceType(String value) throws ObnoRixException {
        try {
            state.reference.setRefType(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Raw data to be signed.
     * 
     */
    public void setTargetData(byte value[]) throws ObnoRixException {
        try {
            // The caller's array is passed through SBBufferUtils.cloneArray before it is stored as
            // URI data.
            state.reference.setURIData(SBBufferUtils.cloneArray(value));
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Specifies the type of object being signed (one of the rtt* constants).
     * 
     */
    public void setTargetType(int value) throws ObnoRixException {
        try {
            state.flags = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * XML element to be signed.
     * 
     */
    public void setTargetXMLElement(String value) throws ObnoRixException {
        try {
            state.defaultEncoding = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * URI of the referenced object.
     * 
     */
    public void setURI(String value) throws ObnoRixException {
        try {
            state.reference.setURI(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Adds a Base64 transform to the chain, or removes any present Base64 transforms.
     * 
     */
    public void setUseBase64Transform(boolean value) throws ObnoRixException {
        try {
            int tn = state.reference.getTransformChain().getCount();
            if (tn-1 >= 0) {
                // Walking backwards means delete(i) never shifts positions still to be visited.
                // With value true, the first Base64 transform found ends the call without adding
                // another. With false, every Base64 transform in the chain is deleted.
                for (int i = tn-1; i >= 0; i--) {
                    TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                    if (transform instanceof TElXMLBase64Transform) {
                        if (value) {
                            return;
                        } else {
                            state.reference.getTransformChain().delete(i);
                        }
                    }
                }
            }
            // Reached with value true only when the chain held no Base64 transform.
            if (value) {
                state.addTransform(new TElXMLBase64Transform());
            }
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Adds an EnvelopedSignature transform to the chain, or removes any present EnvelopedSignature transforms.
     * 
     */
    public void setUseEnvelopedSignatureTransform(boolean value) throws ObnoRixException {
        try {
            int tn = state.reference.getTransformChain().getCount();
            if (tn-1 >= 0) {
                // This uses the same backward walk as the Base64 setter. Deleting at i leaves
                // lower indexes intact. True stops at an existing transform, and false removes all
                // of them.
                for (int i = tn-1; i >= 0; i--) {
                    TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                    if (transform instanceof TElXMLEnvelopedSignatureTransform) {
                        if (value) {
                            return;
                        } else {
                            state.reference.getTransformChain().delete(i);
                        }
                    }
                }
            }
            // Reached with value true only when no EnvelopedSignature transform was present.
            if (value) {
                state.addTransform(new TElXMLEnvelopedSignatureTransform());
            }
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Adds an XPathFilter2 transform to the chain, or removes any present XPathFilter2 transforms.
     * 
     */
    public void setUseXPathFilter2Transform(boolean value) throws ObnoRixException {
        try {
            int tn = state.reference.getTransformChain().getCount();
            if (tn-1 >= 0) {
                // This uses the same backward walk: true keeps an existing XPathFilter2 transform
                // and adds none, and false deletes every one.
                for (int i = tn-1; i >= 0; i--) {
                    TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                    if (transform instanceof TElXMLXPathFilter2Transform) {
                        if (value) {
                            return;
                        } else {
                            state.reference.getTransformChain().delete(i);
                        }
                    }
                }
            }
            // Reached with value true only when no XPathFilter2 transform was present.
            if (value) {
                state.addTransform(new TElXMLXPathFilter2Transform());
            }
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * XPath expression to extract the signed data.
     * 
     * 
     * The value is stored and also applied to the first XPath transform of the chain, if any.
     * 
     */
    public void setXPathExpression(String value) throws ObnoRixException {
        try {
            // The value is kept in state.defaultXPath even when the chain has no XPath transform
            // yet. Only the first XPath transform is updated, and later ones keep their
            // expression.
            state.defaultXPath = value;
            int tn = state.reference.getTransformChain().getCount();
            if (tn-1 >= 0) {
                for (int i = 0; i < tn; i++) {
                    TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                    if (transform instanceof TElXMLXPathTransform) {
                        ((transform instanceof TElXMLXPathTransform ? (TElXMLXPathTransform)transform : null)).setXPath(value);
                        break;
                    }
                }
            }
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Comma-separated XPath expressions for the XPathFilter2 transform.
     * 
     */
    public void setXPathFilter2Expressions(String value) throws ObnoRixException {
        try {
            // Only the stored string changes and the transform chain is untouched. The getter
            // shows this value only while the chain yields no expressions.
            state.defaultId = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Comma-separated filter types (intersect, subtract, union) for the XPathFilter2 transform.
     * 
     */
    public void setXPathFilter2Filters(String value) throws ObnoRixException {
        try {
            // Only the stored string changes. The getter shows it only while the chain yields no
            // filter types.
            state.defaultDescription = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Namespace prefixes for the XPathFilter2 transform filters.
     * 
     */
    public void setXPathFilter2PrefixList(String value) throws ObnoRixException {
        try {
            // Only the stored string changes. The getter shows it only while the first
            // XPathFilter2 transform yields no prefixes.
            state.defaultType = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Space-separated namespace prefixes for the XPath transform.
     * 
     */
    public void setXPathPrefixList(String value) throws ObnoRixException {
        try {
            // Only the stored string changes. The getter shows it only while the first XPath
            // transform yields no prefixes.
            state.defaultNamespace = value;
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Creates a reference for the given reference URI string.
     * 
     * @param uri (String)
     */
    public XMLReference(String uri) {
        state = new SignatureReference(uri);
    }

    /**
     * Inclusive namespaces prefix list of the last canonicalization transform in the chain,
     * or an empty string if the chain has no canonicalization transform.
     * 
     */

    public String getInclusiveNamespacesPrefixList() {
        java.lang.String retVal = "";
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            // Scanned from the end like getCanonicalizationMethod, so both report on the same,
            // last, canonicalization transform. Returns "" when there is none.
            for (int i = tn-1; i >= 0; i--) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLC14NTransform) {
                    retVal = (transform instanceof TElXMLC14NTransform ? (TElXMLC14NTransform)transform : null).getInclusiveNamespacesPrefixList();
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Comma-separated XPath expressions of the XPathFilter2 transforms in the chain,
     * or the stored value if there are none.
     * 
     */

    public String getXPathFilter2Expressions() {
        java.lang.String retVal = "";
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                // The loop does not stop at the first XPathFilter2 transform. Every one in the
                // chain contributes its filters.
                if (transform instanceof TElXMLXPathFilter2Transform) {
                    TElXMLXPathFilter2Transform tr = (transform instanceof TElXMLXPathFilter2Transform ? (TElXMLXPathFilter2Transform)transform : null);
                    int fcnt = tr.getCount();
                    if (fcnt-1 >= 0) {
                        for (int j = 0; j < fcnt; j++) {
                            TElXMLXPathFilterItem filter = tr.getFilter(j);
                            // Commas go between the filters of a transform, so filters with XPaths
                            // "/a" and "/b" give "/a,/b". A filter with a null XPath adds nothing
                            // but still keeps its comma slot.
                            if (j > 0) {
                                retVal = (retVal == null ? "," : retVal.concat(","));
                            }
                            java.lang.String s = filter.getXPath();
                            retVal = (retVal == null ? s : s == null ? retVal : retVal.concat(s));
                        }
                    }
                }
            }
        }
        // Falls back to state.defaultId, the field setXPathFilter2Expressions writes, only when
        // nothing was built from the chain.
        return SBStrUtils.stringIsEmpty(retVal) ? state.defaultId : retVal;
    }

    /**
     * Comma-separated filter types (intersect, subtract, union) of the XPathFilter2 transforms in the chain,
     * or the stored value if there are none.
     * 
     */

    public String getXPathFilter2Filters() {
        java.lang.String retVal = "";
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLXPathFilter2Transform) {
                    TElXMLXPathFilter2Transform tr = (transform instanceof TElXMLXPathFilter2Transform ? (TElXMLXPathFilter2Transform)transform : null);
                    int fcnt = tr.getCount();
                    if (fcnt-1 >= 0) {
                        for (int j = 0; j < fcnt; j++) {
                            TElXMLXPathFilterItem filter = tr.getFilter(j);
                            if (j > 0) {
                                retVal = (retVal == null ? "," : retVal.concat(","));
                            }
                            java.lang.String s = "";
                            // Filter code 1 maps to "intersect", 2 to "subtract", and every other
                            // code to "union". Filters with codes 1 then 2 give
                            // "intersect,subtract".
                            if (filter.getFilter() == 1) {
                                s = "intersect";
                                retVal = (retVal == null ? s : retVal.concat(s));
                            } else if (filter.getFilter() == 2) {
                                s = "subtract";
                                retVal = (retVal == null ? s : retVal.concat(s));
                            } else {
                                s = "union";
                                retVal = (retVal == null ? s : retVal.concat(s));
                            }
                        }
                    }
                }
            }
        }
        // Falls back to state.defaultDescription, the field setXPathFilter2Filters writes, only
        // when the chain produced no text.
        return SBStrUtils.stringIsEmpty(retVal) ? state.defaultDescription : retVal;
    }

    /**
     * Namespace prefixes of the filters of the first XPathFilter2 transform in the chain,
     * or the stored value if there are none.
     * 
     * 
     * Prefixes within a filter are separated by spaces, filters by commas; empty and "xml" prefixes are skipped.
     * 
     */

    public String getXPathFilter2PrefixList() {
        java.lang.String retVal = "";
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLXPathFilter2Transform) {
                    TElXMLXPathFilter2Transform tr = (transform instanceof TElXMLXPathFilter2Transform ? (TElXMLXPathFilter2Transform)transform : null);
                    int fcnt = tr.getCount();
                    if (fcnt-1 >= 0) {
                        for (int j = 0; j < fcnt; j++) {
                            // The comma is written per filter even when that filter contributes no
                            // prefixes, so the n-th group lines up with the n-th filter. For
                            // example, three filters where only the first and last have prefixes
                            // give "a,,b".
                            if (j > 0) {
                                retVal = (retVal == null ? "," : retVal.concat(","));
                            }
                            TElXMLXPathFilterItem filter = tr.getFilter(j);
                            int ncnt = filter.getNamespaceMap().getCount();
                            if (ncnt-1 >= 0) {
                                // cnt counts the prefixes skipped so far, either empty or "xml".
                                // The condition k > cnt means an earlier prefix was already
                                // written and a space is needed. Prefixes "", "a", "xml", "b" give
                                // "a b".
                                int cnt = 0;
                                for (int k = 0; k < ncnt; k++) {
                                    if (!SBStrUtils.stringIsEmpty(filter.getNamespaceMap().getPrefix(k))) {
                                        java.lang.String prefix = filter.getNamespaceMap().getPrefix(k);
                                        if (prefix == null || !prefix.equals("xml")) {
                                            if (k > cnt) {
                                                retVal = (retVal == null ? " " : retVal.concat(" "));
                                            }
                                            java.lang.String s = filter.getNamespaceMap().getPrefix(k);
                                            retVal = (retVal == null ? s : s == null ? retVal : retVal.concat(s));
                                            continue;
                                        }
                                    }
                                    cnt++;
                                }
                            }
                        }
                    }
                    // Only the first XPathFilter2 transform is read, and later ones are ignored
                    // here.
                    break;
                }
            }
        }
        // Falls back to state.defaultType, the field setXPathFilter2PrefixList writes.
        return SBStrUtils.stringIsEmpty(retVal) ? state.defaultType : retVal;
    }

    /**
     * Space-separated namespace prefixes of the first XPath transform in the chain,
     * or the stored value if there are none. Empty and "xml" prefixes are skipped.
     * 
     */

    public String getXPathPrefixList() {
        java.lang.String retVal = "";
        int tn = state.reference.getTransformChain().getCount();
        if (tn-1 >= 0) {
            for (int i = 0; i < tn; i++) {
                TElXMLTransform transform = state.reference.getTransformChain().getTransform(i);
                if (transform instanceof TElXMLXPathTransform) {
                    TElXMLNamespaceMap map = (transform instanceof TElXMLXPathTransform ? (TElXMLXPathTransform)transform : null).getNamespaceMap();
                    int ncnt = map.getCount();
                    if (ncnt-1 >= 0) {
                        retVal = "";
                        // This uses the same skip counting as getXPathFilter2PrefixList: prefixes
                        // "xml", "p", "q" give "p q".
                        int cnt = 0;
                        for (int k = 0; k < ncnt; k++) {
                            if (!SBStrUtils.stringIsEmpty(map.getPrefix(k))) {
                                java.lang.String prefix = map.getPrefix(k);
                                if (prefix == null || !prefix.equals("xml")) {
                                    if (k > cnt) {
                                        retVal = (retVal == null ? " " : retVal.concat(" "));
                                    }
                                    java.lang.String s = map.getPrefix(k);
                                    retVal = (retVal == null ? s : s == null ? retVal : retVal.concat(s));
                                    continue;
                                }
                            }
                            cnt++;
                        }
                    }
                    // Only the first XPath transform is read. This matches setXPathExpression,
                    // which also updates only the first one.
                    break;
                }
            }
        }
        // Falls back to state.defaultNamespace, the field setXPathPrefixList writes. A null or
        // empty result counts as absent.
        return (retVal == null || retVal.length() == 0) ? state.defaultNamespace : retVal;
    }

    /**
     * Creates a reference for the given reference URI string and hash algorithm.
     * 
     * @param uri (String)
     * @param hashAlgorithm (String)
     */
    public XMLReference(String uri, String hashAlgorithm) {
        state = new SignatureReference(uri, hashAlgorithm);
    }

    /**
     * Returns the live state, not a copy, so changes to it show through this wrapper.
     */
    public SignatureReference getState() {
        return state;
    }

    /**
     * XPath expression to extract the signed data.
     * 
     */

    public String getXPathExpression() {
        // This reads through state.getXPath2(), not state.defaultXPath directly.
        return state.getXPath2();
    }

    /**
     * Canonicalization method to be used for transform.
     * 
     */

    public void setCanonicalizationMethod(int value) throws ObnoRixException {
        try {
            state.setCanonicalizationMethod2(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Identifier of the object being signed.
     * 
     */

    public void setDataObjectIdentifier(String value) throws ObnoRixException {
        try {
            state.setObjectIdentifier(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Hash algorithm used to compute the digest of the reference.
     * 
     */

    public void setHashAlgorithm(java.lang.String value) throws ObnoRixException {
        try {
            state.setDigestAlgorithm(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A list of namespace prefixes to be included using the InclusiveNamespaces element.
     * 
     */

    public void setInclusiveNamespacesPrefixList(String value) throws ObnoRixException {
        try {
            state.setInclusiveNamespaces(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Enables or disables the XPath transform.
     * 
     */

    public void setUseXPathTransform(boolean value) throws ObnoRixException {
        try {
            state.setXPathEnabled(value);
        } catch (OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping it and without a throws
     * clause. The cast to T is unchecked and erased, so nothing is tested at run time. The
     * RuntimeException return type only exists so callers can write "throw sneakyThrow(e)" and the
     * compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
