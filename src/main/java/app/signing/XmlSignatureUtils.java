/*
 * Static helpers for building and resolving XML signatures over an obnorix XML DOM; there are no
 * fields, so nothing is shared between calls. processReferences is the central routine. For each
 * configured signature reference, it fills XPath and XPath Filter 2 transforms from
 * comma-separated fields, clones the reference into the target list, and binds the clone to a node
 * found by ID, by XPath or as the document root. It relies on selectElement, selectNode,
 * findIdValue and setElementId. findIdValue and setElementId dispatch on the ID attribute name and
 * namespace in the same order; the other methods map numeric codes, build XPath namespace maps and
 * element paths, merge KeyInfo content and trim text nodes.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.SOAP.SBXMLSOAPCore;
import obnorix.SOAP.Security.SBXMLWSSCore;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLAnyType;
import obnorix.XML.Security.TElXMLAnyTypeList;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLTransform;
import obnorix.XML.Security.TElXMLXPathFilter2Transform;
import obnorix.XML.Security.TElXMLXPathFilterItem;
import obnorix.XML.Security.TElXMLXPathTransform;
import obnorix.XML.TElXMLDOMCharacterData;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLDOMText;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Every member is static and the class has no fields, so no state is shared between calls and no
 * instance is needed.
 */
public abstract class XmlSignatureUtils {

    /**
     * Reads an element's ID by the given attribute name and namespace, choosing among the SOAP-SEC
     * getter, the WS-Security utility getter, a scan of the element's attributes and the library
     * default getElementId.
     */
    public static String findIdValue(TElXMLDOMElement targetElement, String idAttribute, String idAttributeNS) {
        if (targetElement == null) {
            throw new EElXMLError(725003, "No XML element available.");
        }
        // When both the attribute name and its namespace are empty, the method goes straight to
        // the library default at the end.
        if (!ValueUtils.isNullOrEmpty(idAttribute) || !ValueUtils.isNullOrEmpty(idAttributeNS)) {
            String ns = targetElement.getNamespaceURI();
            // Elements in the XML Signature namespace always fall through to the library default,
            // whatever attribute was requested.
            if (ns == null || !ns.equals("http://www.w3.org/2000/09/xmldsig#")) {
                // A request for the Id attribute (or no name) in the SOAP-SEC namespace is
                // answered by the SOAP security helper.
                if (((ValueUtils.isNullOrEmpty(idAttribute) || SBStrUtils.stringEquals(idAttribute, "Id", true))) && (idAttributeNS != null && idAttributeNS.equals("http://schemas.xmlsoap.org/soap/security/2000-12"))) {
                    return SBXMLSOAPCore.soapSecGetElementId(targetElement);
                }
                ns = targetElement.getNamespaceURI();
                if (ns == null || !ns.equals("http://schemas.xmlsoap.org/soap/security/2000-12")) {
                    // Likewise, Id (or no name) in the WS-Security utility namespace is answered
                    // by the wsu helper.
                    if (((ValueUtils.isNullOrEmpty(idAttribute) || SBStrUtils.stringEquals(idAttribute, "Id", true))) && (idAttributeNS != null && idAttributeNS.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"))) {
                        return SBXMLWSSCore.wsuGetElementId(targetElement);
                    }
                    ns = targetElement.getNamespaceURI();
                    // An element that itself lives in the wsu namespace is read with the wsu
                    // helper even when another attribute was asked for.
                    if (ns == null || !ns.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")) {
                        // Only the local part is compared below, so a requested name of wsu:Id is
                        // matched as Id.
                        idAttribute = SBXMLCore.xmlGetLocalName(idAttribute);
                        int i = 0;
                        for (int iCount = targetElement.getAttributes().getCount(); i <= iCount - 1; i++) {
                            TElXMLDOMNode attr = targetElement.getAttributes().getItem_2(i);
                            if (attr.getNodeType() == (short) 2) {
                                // An attribute qualifies if its local name equals the requested
                                // name, or, when the request is empty or Id, if its local name is
                                // Id, ID or id.
                                if (((!SBStrUtils.stringIsEmpty(idAttribute)) && ((attr.getLocalName() != null) && attr.getLocalName().equals(idAttribute))) || ((!(!SBStrUtils.stringIsEmpty(idAttribute) && !SBStrUtils.stringEquals(idAttribute, "Id", true))) && (((attr.getLocalName() != null) && attr.getLocalName().equals("Id")) || ((attr.getLocalName() != null) && attr.getLocalName().equals("ID")) || ((attr.getLocalName() != null) && attr.getLocalName().equals("id"))))) {
                                    ns = attr.getNamespaceURI();
                                    // The attribute's namespace must be non-null and equal to
                                    // idAttributeNS. An unqualified attribute never matches here,
                                    // and when idAttributeNS is null nothing matches.
                                    if ((ns != null) && ns.equals(idAttributeNS)) {
                                        return attr.getNodeValue();
                                    }
                                }
                            }
                        }
                    } else {
                        return SBXMLWSSCore.wsuGetElementId(targetElement);
                    }
                } else {
                    // The element itself is in the SOAP-SEC namespace, so its ID is read the SOAP
                    // security way.
                    return SBXMLSOAPCore.soapSecGetElementId(targetElement);
                }
            }
        }
        // Also reached when the attribute scan finds no qualifying attribute.
        return SBXMLUtils.getElementId(targetElement);
    }

    /**
     * Replaces or extends the XML Signature KeyInfo child of elementRef with the parsed keyInfo
     * markup. Empty placeholder elements in the markup pull in the matching old child instead of
     * an empty copy.
     */
    public static void mergeKeyInfo(TElXMLDOMElement elementRef, String keyInfo) {
        TElXMLDOMNode existingNode;
        TElXMLDOMDocument document;
        TElXMLDOMElement keyInfoNode;
        TElXMLDOMElement existingKeyInfo;
        TElXMLDOMNode newKeyInfo;
        TElXMLDOMNodeList newNodes;
        TElXMLDOMNode newKeyInfoChild;
        if (elementRef == null) {
            throw new EElXMLError(725003, "No XML element available.");
        }
        document = elementRef.getOwnerDocument();
        keyInfoNode = SBXMLSec.findChildElementSig(elementRef, "KeyInfo");
        if (keyInfoNode == null) {
            // No KeyInfo exists and nothing is to be added, so the element is left untouched.
            if (ValueUtils.isNullOrEmpty(keyInfo)) {
                return;
            }
            keyInfoNode = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyInfo");
            // A new KeyInfo goes right after EncryptionMethod if present, else right after
            // SignatureValue, else at the end.
            existingNode = SBXMLSec.findChildElementEnc(elementRef, "EncryptionMethod");
            if (existingNode == null) {
                existingNode = SBXMLSec.findChildElementSig(elementRef, "SignatureValue");
            }
            if (existingNode != null) {
                existingNode = existingNode.getNextSibling();
            }
            if (existingNode != null) {
                elementRef.insertBefore(keyInfoNode, existingNode);
            } else {
                elementRef.appendChild(keyInfoNode);
            }
        }
        // The markup may be a complete KeyInfo element or just its children; both forms are
        // handled below.
        newNodes = SBXMLUtils.parseNodeListFromXMLString(keyInfo, document);
        // The shallow clone stays detached and only serves as a holding place for the old
        // children.
        existingKeyInfo = (TElXMLDOMElement) keyInfoNode.cloneNode(false);
        // move the current children aside so empty placeholders in the new content can reuse them
        while (keyInfoNode.getFirstChild() != null) {
            existingKeyInfo.appendChild(keyInfoNode.detachChild(keyInfoNode.getFirstChild()));
        }
        // If parsing returns null, no children are put back, so KeyInfo ends up empty.
        if (newNodes != null) {
            newKeyInfo = null;
            // If the markup contains an element named KeyInfo, its children are used instead of
            // the top-level nodes.
            existingNode = newNodes.getFirstNode();
            while (existingNode != null) {
                if (existingNode.getNodeType() == (short) 1) {
                    if ((existingNode.getLocalName() != null) && existingNode.getLocalName().equals("KeyInfo")) {
                        newKeyInfo = existingNode;
                        break;
                    }
                }
                existingNode = newNodes.getNextNode(existingNode);
            }
            if (newKeyInfo != null) {
                newNodes = newKeyInfo.getChildNodes();
            }
            newKeyInfoChild = newNodes.getFirstNode();
            while (newKeyInfoChild != null) {
                TElXMLDOMNode newChildToAppend = null;
                if (newKeyInfoChild.getNodeType() == (short) 1) {
                    TElXMLDOMNode existingChildToRemove = null;
                    // A placeholder is an element with no child elements and only whitespace text.
                    if (!hasChildElement((TElXMLDOMElement) (TElXMLDOMNode) (newKeyInfoChild))) {
                        if (SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(((TElXMLDOMElement) (TElXMLDOMNode) (newKeyInfoChild)).getTextContent()))) {
                            // Only these nine local names are treated as placeholders; any other
                            // empty element is copied as written.
                            if ((SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "KeyName")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "KeyValue")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "X509Data")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "PGPData")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "RetrievalMethod")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "AgreementMethod")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "DerivedKey")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "EncryptedKey")) || (SBStrUtils.stringEquals(newKeyInfoChild.getLocalName(), "SecurityTokenReference"))) {
                                if (existingKeyInfo != null) {
                                    // Takes the first old child with the same local name,
                                    // detaching it so it cannot be reused twice. For example,
                                    // markup X509Data followed by KeyName with text k, over an old
                                    // KeyInfo holding a filled X509Data, yields the old X509Data
                                    // and then the new KeyName.
                                    existingNode = existingKeyInfo.getFirstChild();
                                    existingChildToRemove = null;
                                    while (existingNode != null) {
                                        if (existingNode.getNodeType() == (short) 1) {
                                            if ((existingNode.getLocalName() != null) && existingNode.getLocalName().equals(newKeyInfoChild.getLocalName())) {
                                                existingChildToRemove = existingNode;
                                                break;
                                            }
                                        }
                                        existingNode = existingNode.getNextSibling();
                                    }
                                    if (existingChildToRemove != null) {
                                        newChildToAppend = existingKeyInfo.detachChild(existingChildToRemove);
                                    } else {
                                        // A placeholder with no old counterpart adds nothing, and
                                        // old children never claimed by a placeholder are dropped
                                        // with the holder.
                                        newChildToAppend = null;
                                    }
                                }
                            } else {
                                newChildToAppend = newKeyInfoChild.cloneNode(true);
                            }
                        } else {
                            newChildToAppend = newKeyInfoChild.cloneNode(true);
                        }
                    } else {
                        newChildToAppend = newKeyInfoChild.cloneNode(true);
                    }
                } else {
                    // Text, comments and other non-element nodes are deep-copied, so whitespace
                    // from the new markup is kept.
                    newChildToAppend = newKeyInfoChild.cloneNode(true);
                }
                if (newChildToAppend != null) {
                    keyInfoNode.appendChild(newChildToAppend);
                }
                newKeyInfoChild = newNodes.getNextNode(newKeyInfoChild);
            }
        }
    }

    /**
     * Same lookup as selectNode, but any result that is not an element, including an attribute or
     * text match, becomes null.
     */
    public static TElXMLDOMElement selectElement(TElXMLDOMDocument document, String xpath, NamespaceList namespaces) {
        TElXMLDOMNode node = selectNode(document, xpath, namespaces);
        if (((node == null) || !(node.getNodeType() == (short) 1)) || (!(node instanceof TElXMLDOMElement))) {
            return null;
        }
        return (TElXMLDOMElement) (TElXMLDOMNode) (node);
    }

    /**
     * For each entry in indexedReferences, completes its transform chain, adds a clone to
     * references and binds the clone to its data. The data may be an existing node, the document
     * root, the raw content bytes, or an element found by ID or XPath that may be given an ID and
     * a URI.
     */
    public static void processReferences(SignatureReferenceList indexedReferences,
                                         TElXMLReferenceList references,
                                         TElXMLDOMDocument document,
                                         byte[] content,
                                         NamespaceList namespaces,
                                         String idAttribute,
                                         String idAttributeNS,
                                         String manifestUri) {
        NamespaceResolver resolver;
        int i = 0;
        // A null list or a list with no items does nothing; the do-while below needs at least one
        // entry.
        if (indexedReferences == null) {
            return;
        }
        int iCount = indexedReferences.items.size();
        if (iCount - 1 < 0) {
            return;
        }
        do {
            SignatureReference signatureReference = indexedReferences.getEntryAt(i);
            // A fresh resolver per reference ties namespace resolution to the shared prefix list
            // and to this entry.
            resolver = new NamespaceResolver();
            resolver.context = namespaces;
            resolver.signatureReference = signatureReference;
            for (int j = 0, jCount = signatureReference.reference.getTransformChain().getCount(); j <= jCount - 1; j++) {
                TElXMLTransform transform = signatureReference.reference.getTransformChain().getTransform(j);
                // A plain XPath transform takes its namespace declarations from the entry's
                // defaultNamespace.
                if (transform instanceof TElXMLXPathTransform) {
                    TElXMLXPathTransform xpathTransform = (transform instanceof TElXMLXPathTransform) ? (TElXMLXPathTransform) transform : null;
                    resolver.resolveNamespaces(signatureReference.defaultNamespace, xpathTransform.getNamespaceMap());
                } else if (transform instanceof TElXMLXPathFilter2Transform) {
                    TElXMLXPathFilter2Transform xpathFilterTransform = (transform instanceof TElXMLXPathFilter2Transform) ? (TElXMLXPathFilter2Transform) transform : null;
                    // For XPath Filter 2, defaultId holds the comma-separated expressions,
                    // defaultDescription the filter types and defaultType one namespace
                    // specification per expression.
                    String[] desc = SBStrUtils.stringSplit(resolver.signatureReference.defaultDescription, ',', false);
                    String[] ids = SBStrUtils.stringSplit(resolver.signatureReference.defaultId, ',', false);
                    String[] namespaces1 = SBStrUtils.stringSplit(resolver.signatureReference.defaultType, ',', false);
                    // only as many filters as there are both XPath expressions and filter types
                    int nFilters = ((ids != null) ? ids.length : 0) > ((desc != null) ? desc.length : 0) ? (desc != null) ? desc.length : 0 : (ids != null) ? ids.length : 0;
                    // Example: defaultId //a, //b with defaultDescription intersect gives one
                    // filter, //a with intersect, because nFilters is the smaller count, 1.
                    for (int k = 0, kCount = nFilters; k <= kCount - 1; k++) {
                        String xpath = SBStrUtils.stringTrim(ids[k]);
                        if (!SBStrUtils.stringIsEmpty(xpath)) {
                            TElXMLXPathFilterItem filterItem = new TElXMLXPathFilterItem();
                            xpathFilterTransform.add(filterItem);
                            filterItem.setXPath(xpath);
                            String filter = SBStrUtils.stringTrim(desc[k]);
                            // Filter types are intersect 1, subtract 2 and union 4. Any other word
                            // leaves the item's own default filter.
                            if (SBStrUtils.stringEquals(filter, "intersect", true)) {
                                filterItem.setFilter((short) 1);
                            } else if (SBStrUtils.stringEquals(filter, "subtract", true)) {
                                filterItem.setFilter((short) 2);
                            } else if (SBStrUtils.stringEquals(filter, "union", true)) {
                                filterItem.setFilter((short) 4);
                            }
                            // Namespace specifications are optional per position; the k-th
                            // expression gets one only if defaultType has a k-th entry.
                            if (k < ((namespaces1 != null) ? namespaces1.length : 0)) {
                                TElXMLNamespaceMap itemNamespaces = filterItem.getNamespaceMap();
                                resolver.resolveNamespaces(namespaces1[k], itemNamespaces);
                            }
                        }
                    }
                    // If no item exists yet, the whole trimmed defaultId becomes a single item
                    // with the first namespace specification. The count also includes items the
                    // transform already had, so a transform with items gets no fallback.
                    if (xpathFilterTransform.getCount() == 0) {
                        String xpath = SBStrUtils.stringTrim(resolver.signatureReference.defaultId);
                        if (!SBStrUtils.stringIsEmpty(xpath)) {
                            TElXMLXPathFilterItem filterItem = new TElXMLXPathFilterItem();
                            xpathFilterTransform.add(filterItem);
                            filterItem.setXPath(xpath);
                            if ((namespaces1 != null) && (namespaces1.length > 0)) {
                                TElXMLNamespaceMap itemNamespaces = filterItem.getNamespaceMap();
                                resolver.resolveNamespaces(namespaces1[0], itemNamespaces);
                            }
                        }
                    }
                }
            }
            // The transforms were changed on the entry's own reference above, so the clone added
            // here carries those filter items and namespaces.
            TElXMLReference reference = references.getReference(references.add(signatureReference.reference.clone_2()));
            TElXMLDOMElement manifestElement;
            // This branch binds by URI; the other branch runs only when the URI is empty and
            // defaultEncoding holds an XPath to the target.
            if (!ValueUtils.isNullOrEmpty(reference.getURI()) || ValueUtils.isNullOrEmpty(signatureReference.defaultEncoding)) {
                // A reference already bound to a node, node list or stream is left as it is.
                if ((reference.getURINode() != null) || (reference.getURINodes() != null) || (reference.getURIStream() != null)) {
                } else if (((reference.getURIData() != null) && (reference.getURIData().length != 0)) || !reference.getHasURI()) {
                } else {
                    String uri = "";
                    // A URI that starts with manifestUri is made local first; with manifestUri
                    // doc.xml, the URI doc.xml#part becomes #part.
                    if ((!ValueUtils.isNullOrEmpty(manifestUri)) && !ValueUtils.isNullOrEmpty(reference.getURI()) && SBStrUtils.stringStartsWith(reference.getURI(), manifestUri)) {
                        uri = ValueUtils.substringRange((manifestUri != null) ? manifestUri.length() : 0, (reference.getURI() != null ? reference.getURI().length() : 0) - ((manifestUri != null) ? manifestUri.length() : 0), reference.getURI());
                    } else {
                        uri = reference.getURI();
                    }
                    // An empty URI means the whole document: the root element, or a copy of the
                    // raw content when the document has no root.
                    if (uri == null || uri.length() == 0) {
                        if (document.getDocumentElement() == null) {
                            reference.setURIData(SBBufferUtils.cloneArray(content));
                        } else {
                            reference.setURINode(document.getDocumentElement());
                        }
                    } else {
                        String idName;
                        String[] $outarg1 = new String[]{""};
                        // A local ID reference is looked up with the configured attribute, then
                        // with the default ID lookup, then with the wildcard attribute. A URI that
                        // is not a local ID leaves the reference unbound.
                        if (SBXMLUtils.extractIdFromLocalURI(uri, $outarg1)) {
                            idName = ValueUtils.unpackStringRef($outarg1);
                            reference.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), idName, idAttribute, idAttributeNS));
                            if (reference.getURINode() == null) {
                                reference.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), idName));
                                if (reference.getURINode() == null) {
                                    reference.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), idName, "*"));
                                }
                            }
                        }
                    }
                }
            } else {
                // defaultEncoding is evaluated as an XPath; a missing element raises error
                // 39845896 with the expression in the message.
                manifestElement = selectElement(document, signatureReference.defaultEncoding, namespaces);
                if (manifestElement == null) {
                    ValueUtils.throwHexError(39845896,
                            signatureReference.defaultEncoding != null ? "XML element not found: ".concat(signatureReference.defaultEncoding) : "XML element not found: ");
                }
                String refId = "";
                // The root element is referenced by an empty URI and never gets an ID.
                if (!(manifestElement.getParentNode() instanceof TElXMLDOMDocument)) {
                    refId = findIdValue(manifestElement, idAttribute, idAttributeNS);
                    if ((refId == null) || (refId.length() <= 0)) {
                        // With a manifestUri, the target must already carry an ID; none is
                        // generated.
                        if ((manifestUri != null) && (manifestUri.length() > 0)) {
                            ValueUtils.throwHexError(39845897,
                                    signatureReference.defaultEncoding != null ? "XML element has no ID: ".concat(signatureReference.defaultEncoding) : "XML element has no ID: ");
                        }
                        // Otherwise the ID comes from defaultMimeType, or is id- plus a random
                        // non-negative int when autoInsert is set, or error 39845897 is raised.
                        if (!ValueUtils.isNullOrEmpty(signatureReference.defaultMimeType)) {
                            refId = signatureReference.defaultMimeType;
                        } else if (signatureReference.autoInsert) {
                            refId = "id-";
                            int rndVal = SBRandom.sbRndGenerate(Integer.MAX_VALUE);
                            refId += Integer.toString(rndVal);
                        } else {
                            ValueUtils.throwHexError(39845897,
                                    signatureReference.defaultEncoding != null ? "XML element has no ID: ".concat(signatureReference.defaultEncoding) : "XML element has no ID: ");
                        }
                        // The chosen ID is written onto the element so that the URI below resolves
                        // during verification.
                        setElementId(manifestElement, refId, idAttribute, idAttributeNS);
                    }
                    refId = "#" + refId;
                }
                // Example: manifestUri a.xml and ID x1 give a.xml#x1; a root element with no
                // manifestUri gives an empty URI.
                if ((manifestUri == null) || (refId == null)) {
                    refId = (manifestUri != null) ? manifestUri : refId;
                } else {
                    refId = manifestUri.concat(refId);
                }
                reference.setURI(refId);
                reference.setURINode(manifestElement);
            }
            // With includeComments set, a reference lacking an ID gets Reference- plus a random
            // number, also stored in the entry's label.
            if (signatureReference.includeComments && ValueUtils.isNullOrEmpty(reference.getID())) {
                String refSuffix = "Reference-";
                int rnd = SBRandom.sbRndGenerate(Integer.MAX_VALUE);
                refSuffix += Integer.toString(rnd);
                reference.setID(refSuffix);
                signatureReference.label = refSuffix;
            }
            i++;
        }
        while (!(i == iCount));
    }

    /**
     * Builds an absolute XPath-like path by recursing up through parent elements, with names
     * rendered by QualifiedNameBuilder from the namespace list. For example, the second of two b
     * children under root a yields /a/b[2] when the names render plainly.
     */
    public static String buildElementPath(TElXMLDOMElement element, NamespaceList namespaces) {
        QualifiedNameBuilder resolver = new QualifiedNameBuilder();
        resolver.namespaces = namespaces;
        resolver.element = element;
        if (element == null) {
            return "";
        }
        String path;
        // A parent element contributes its own path plus a slash; a document parent gives a
        // leading slash, and any other parent gives nothing.
        if (resolver.element.getParentNode() != null) {
            if (resolver.element.getParentNode() instanceof TElXMLDOMElement) {
                TElXMLDOMNode parent = resolver.element.getParentNode();
                String parentPath = buildElementPath((parent instanceof TElXMLDOMElement) ? (TElXMLDOMElement) parent : null, resolver.namespaces);
                if (parentPath != null) {
                    path = parentPath + "/";
                } else {
                    path = "/";
                }
            } else if (resolver.element.getParentNode() instanceof TElXMLDOMDocument) {
                path = "/";
            } else {
                path = "";
            }
            boolean isUnique = true;
            boolean afterElement = false;
            // index becomes 1 plus the number of matching siblings before the element, matching
            // XPath's 1-based position.
            int index = 1;
            TElXMLDOMNode current = resolver.element.getParentNode().getFirstChild();
            while (current != null) {
                if (current.getNodeType() == (short) 1) {
                    // Siblings count only with the same local name and the same non-null namespace
                    // URI.
                    if ((current.getLocalName() != null) && current.getLocalName().equals(resolver.element.getLocalName())) {
                        if ((current.getNamespaceURI() != null) && current.getNamespaceURI().equals(resolver.element.getNamespaceURI())) {
                            if (current == resolver.element) {
                                afterElement = true;
                            } else {
                                if (!afterElement) {
                                    index++;
                                }
                                isUnique = false;
                            }
                        }
                    }
                }
                current = current.getNextSibling();
            }
            String resolverString = resolver.getQualifiedName();
            if (path == null) {
                path = resolverString;
            } else if (resolverString != null) {
                path = path + resolverString;
            }
            // The [index] suffix is added only when another matching sibling exists, so a single
            // child stays unindexed.
            if (!isUnique) {
                String indexStr = "[";
                if (path != null) {
                    indexStr = path + indexStr;
                }
                String indexValue = Integer.toString(index);
                if (indexStr == null) {
                    indexStr = indexValue;
                } else if (indexValue != null) {
                    indexStr = indexStr + indexValue;
                }
                path = "]";
                if (indexStr != null) {
                    path = indexStr + path;
                }
            }
        } else {
            // An element without a parent yields just its qualified name.
            path = resolver.getQualifiedName();
        }
        return path;
    }

    /**
     * Maps a transform id from 0 to 7 to a numeric code and returns the name CryptoMappings gives
     * that code. Ids outside 0 to 7 fall back to the same code as id 3.
     */
    public static String getTransformName(short transformId) {
        int algorithm;
        switch (transformId) {
            case 0:
                algorithm = 28675;
                break;
            case 1:
                algorithm = 28677;
                break;
            case 2:
                algorithm = 28678;
                break;
            case 3:
                algorithm = 28679;
                break;
            case 4:
                algorithm = 28697;
                break;
            case 5:
                algorithm = 28698;
                break;
            case 6:
                algorithm = 28699;
                break;
            case 7:
                algorithm = 28704;
                break;
            default:
                algorithm = 28679;
                break;
        }
        return CryptoMappings.symmetricAlgorithmNameFromId(algorithm);
    }

    /**
     * Turns semicolons and commas into spaces and trims, so a;b,c becomes a b c.
     */
    public static String normalizeSpecifier(String specifierValue) {
        String specifier;
        specifier = ValueUtils.trimNullable(SBStrUtils.stringReplace(SBStrUtils.stringReplace(specifierValue,";"," "),",", " "));
        // Null or blank input becomes #default.
        if (ValueUtils.isNullOrEmpty(specifier)) {
            specifier = "#default";
        }
        // Only an explicit #auto becomes the empty string; since the default is applied first,
        // blank input never ends up empty.
        if (SBStrUtils.stringEquals(specifier, "#auto")) {
            specifier = "";
        }
        return specifier;
    }

    /**
     * Picks a signature algorithm id from the certificate's key material type and methodCode; for
     * RSA, payloadEncoding chooses between two tables. Unknown combinations raise error 39845892
     * for the hash or 39845893 for the key type.
     */
    public static short getSignatureAlgorithmId(TElX509Certificate certificate, int methodCode, boolean payloadEncoding) {
        if (certificate == null) {
            ValueUtils.throwHexError(39845893, "Unsupported key type");
        }
        if ((certificate.getKeyMaterial() != null) && certificate.getKeyMaterial() instanceof TElRSAKeyMaterial) {
            // Both RSA tables accept the same eight method codes and differ only in the ids
            // returned.
            if (!payloadEncoding) {
                switch (methodCode) {
                    case 28929:
                        return 2;
                    case 28930:
                        return 1;
                    case 28932:
                        return 3;
                    case 28933:
                        return 4;
                    case 28934:
                        return 5;
                    case 28935:
                        return 10;
                    case 28937:
                        return 6;
                    case 28941:
                        return 11;
                }
            } else {
                switch (methodCode) {
                    case 28929:
                        return 21;
                    case 28930:
                        return 20;
                    case 28932:
                        return 23;
                    case 28933:
                        return 24;
                    case 28934:
                        return 25;
                    case 28935:
                        return 22;
                    case 28937:
                        return 26;
                    case 28941:
                        return 27;
                }
            }
            // Reached only when no RSA case returned, i.e. the method code is not in the chosen
            // table.
            ValueUtils.throwHexError(39845892, "Unsupported hash algorithm");
        } else if ((certificate.getKeyMaterial() != null) && (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial)) {
            // DSA accepts only two of the method codes.
            switch (methodCode) {
                case 28929:
                    return 0;
                case 28932:
                    return 12;
                default:
                    ValueUtils.throwHexError(39845892, "Unsupported hash algorithm");
            }
        } else if ((certificate.getKeyMaterial() != null) && (certificate.getKeyMaterial() instanceof TElECKeyMaterial)) {
            // EC accepts seven codes, all of the RSA ones except 28930.
            switch (methodCode) {
                case 28929:
                    return 7;
                case 28932:
                    return 14;
                case 28933:
                    return 15;
                case 28934:
                    return 16;
                case 28935:
                    return 13;
                case 28937:
                    return 17;
                case 28941:
                    return 18;
                default:
                    ValueUtils.throwHexError(39845892, "Unsupported hash algorithm");
            }
        } else if ((certificate.getKeyMaterial() != null) && (certificate.getKeyMaterial() instanceof TElGOST94KeyMaterial)) {
            // The GOST key types map to a fixed id regardless of methodCode.
            return 8;
        } else if ((certificate.getKeyMaterial() != null) && (certificate.getKeyMaterial() instanceof TElGOST2001KeyMaterial)) {
            return 9;
        } else {
            ValueUtils.throwHexError(39845893, "Unsupported key type");
        }
        // Runs only if throwHexError returns without throwing.
        return 0;
    }

    /**
     * Maps a level id to a numeric level code; 1 and 2 share 6, and anything outside 1 to 16 gives
     * 0. Each non-zero result has its own case in getXadesFormId.
     */
    public static int mapSignatureLevelCode(short levelId) {
        switch (levelId) {
            case 1:
            case 2:
                return 6;
            case 3:
                return 7;
            case 4:
                return 8;
            case 5:
                return 9;
            case 6:
                return 10;
            case 7:
                return 13;
            case 8:
                return 16;
            case 9:
                return 17;
            case 10:
                return 18;
            case 11:
                return 19;
            case 12:
                return 20;
            case 13:
                return 21;
            case 14:
                return 24;
            case 15:
                return 25;
            case 16:
                return 28;
            default:
                return 0;
        }
    }

    /**
     * Maps form ids 1 to 5 to 10 to 14 and 6 to 7; any other value gives 0.
     */
    public static int mapSignatureFormCode(int formId) {
        switch (formId) {
            case 1:
                return 10;
            case 2:
                return 11;
            case 3:
                return 12;
            case 4:
                return 13;
            case 5:
                return 14;
            case 6:
                return 7;
        }

        return 0;
    }

    /**
     * Identity on 0 to 7, and 0 for anything else, so an unknown id cannot be told from id 0.
     * mapCanonicalMethodId raises an error instead.
     */
    public static int mapCanonicalMethodCode(short transformId) {
        switch (transformId) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
        }

        return 0;
    }

    /**
     * Maps a level code, such as the results of mapSignatureLevelCode, to a form id. Codes 6 and 7
     * also depend on useEnvelopedSignature.
     */
    public static short getXadesFormId(int level, int useEnvelopedSignature) {
        short formId;
        switch (level) {
            case 2: {
                formId = 3;
                break;
            }

            case 3:
            case 8: {
                formId = 4;
                break;
            }

            case 4:
            case 13: {
                formId = 7;
                break;
            }

            case 5:
            case 16: {
                formId = 8;
                break;
            }

            case 6: {
                // Level code 6 gives 1 when useEnvelopedSignature is exactly 1, and 2 for any
                // other value.
                if (useEnvelopedSignature != 1) {
                    formId = 2;
                } else {
                    formId = 1;
                }
                break;
            }

            case 7: {
                // Level code 7 gives 1 when useEnvelopedSignature is exactly 1, and 3 otherwise.
                if (useEnvelopedSignature == 1) {
                    formId = 1;
                } else {
                    formId = 3;
                }
                break;
            }

            case 9: {
                formId = 5;
                break;
            }

            case 10: {
                formId = 6;
                break;
            }

            case 17: {
                formId = 9;
                break;
            }

            case 18: {
                formId = 10;
                break;
            }

            case 19: {
                formId = 11;
                break;
            }

            case 20: {
                formId = 12;
                break;
            }

            case 21: {
                formId = 13;
                break;
            }

            case 24: {
                formId = 14;
                break;
            }

            case 25: {
                formId = 15;
                break;
            }

            case 28: {
                formId = 16;
                break;
            }

            default:
                // Unlisted codes, including 0 from an unmapped level, raise error 1048580. The
                // assignment after the call matters only if throwHexError returns.
                ValueUtils.throwHexError(1048580, "Unsupported XAdES form");
                formId = 0;
        }
        return formId;
    }

    /**
     * Concatenates the outer XML of each item's value in list order, skipping items without a
     * value; an empty list gives an empty string.
     */
    public static String joinOuterXml(TElXMLAnyTypeList items) {
        String result = "";
        int count = items.getCount();
        int i = 0;
        if (count - 1 < 0) {
            return "";
        }
        do {
            TElXMLAnyType any = items.getItem(i);
            if (any.getValue() != null) {
                String current = any.getValue().getOuterXML();
                if (result == null) {
                    result = current;
                } else if (current != null) {
                    result += current;
                }
            }
        } while (++i != count);
        return result;
    }

    /**
     * Resolves xpath to a node set. An empty expression gives the root alone, a local ID reference
     * gives the element with that ID, and anything else is evaluated as XPath with a plain node
     * lookup as fallback. The set may be empty, but the method never returns null.
     */
    public static TElXMLNodeSet selectNodeSet(TElXMLDOMDocument document, String xpath, NamespaceList namespaces) {
        if (ValueUtils.isNullOrEmpty(xpath)) {
            TElXMLNodeSet fullSet = new TElXMLNodeSet(false);
            TElXMLDOMElement root = document.getDocumentElement();
            if (root != null) {
                fullSet.add(root);
            }
            return fullSet;
        }

        String[] $outarg = new String[]{""};
        // ID references try the default ID lookup first, then the wildcard attribute lookup.
        if (SBXMLUtils.extractIdFromLocalURI(xpath, $outarg)) {

            String id = ValueUtils.unpackStringRef($outarg);
            TElXMLNodeSet nodes = new TElXMLNodeSet(false);

            TElXMLDOMElement idElement = SBXMLUtils.findElementById(document.getDocumentElement(), id);
            if (idElement == null) {
                idElement = SBXMLUtils.findElementById(document.getDocumentElement(), id, "*");
            }
            if (idElement != null) {
                nodes.add(idElement);
            }
            return nodes;
        } else {
            TElXMLNodeSet nodes = null;
            boolean ok = false;
            try {
                // Caller prefixes and the fixed prefixes of buildNamespaceMap are both available
                // to the expression.
                TElXMLNamespaceMap namespaceMap = buildNamespaceMap(namespaces);

                nodes = document.selectNodes(xpath, namespaceMap);
                if (nodes.getCount() > 0) {
                    ok = true;
                }
            } catch (Throwable temp) {
                // an unusable XPath falls back to a plain node lookup below
            }

            // An exception or an empty result falls back to findNode, whose single hit, if any, is
            // added to the set already in hand.
            if (!ok) {
                if (nodes == null) {
                    nodes = new TElXMLNodeSet(false);
                }
                TElXMLDOMNode node = document.findNode(xpath, true);
                if (node != null) {
                    nodes.add(node);
                }
            }
            return nodes;
        }
    }

    /**
     * Parses fragmentText and places each top-level element named localName into its own
     * TElXMLAnyType in results. When none match, the whole fragment is kept under one temp wrapper
     * element. results is always cleared first.
     */
    public static void setXmlFragment(String fragmentText,
                                      TElXMLDOMDocument document,
                                      TElXMLAnyTypeList results,
                                      TElXMLAnyType target,
                                      String localName) {
        TElXMLDOMNodeList nodes;
        TElXMLDOMElement resultElement;
        results.clear();
        nodes = SBXMLUtils.parseNodeListFromXMLString(fragmentText, document);
        if (nodes != null) {
            // The first pass counts matches so the second pass can tell which match is the last.
            int localNameCount = 0;
            int i = 0;
            int iCount = nodes.getLength();
            if (iCount - 1 >= 0) {
                do {
                    TElXMLDOMNode n = nodes.getItem(i);
                    if (n.getNodeType() == (short) 1) {
                        if ((n.getLocalName() != null) && n.getLocalName().equals(localName)) {
                            localNameCount++;
                        }
                    }
                } while (++i != iCount);
            }
            // Example: fragment A, A, B with localName A gives two results, a clone of target
            // holding the first A and target itself holding the second; B is ignored.
            if (localNameCount > 0) {
                i = 0;
                iCount = nodes.getLength();
                if (iCount - 1 >= 0) {
                    do {
                        TElXMLAnyType currentTarget = target;
                        TElXMLDOMNode n = nodes.getItem(i);
                        if (n.getNodeType() == (short) 1) {
                            if ((n.getLocalName() != null) && n.getLocalName().equals(localName)) {
                                localNameCount--;
                                // every match but the last gets a copy; the last one takes the target itself
                                if (localNameCount > 0) {
                                    currentTarget = (TElXMLAnyType) target.clone_2();
                                } else {
                                    // Nulling target marks that it has been used. No later match
                                    // can occur because the count has reached zero, so the null is
                                    // never dereferenced.
                                    target = null;
                                }
                                // Each result holds a deep copy, so results do not share nodes
                                // with the parsed list.
                                currentTarget.setValue((TElXMLDOMNode) (n.cloneNode(true)));
                                results.add(currentTarget);
                            }
                        }
                    } while (++i != iCount);
                }
                return;
            }
        }
        // Reached when parsing yields null or no top-level element has the name; the raw text
        // becomes the inner XML of a new temp element.
        target.setValue((TElXMLDOMNode) (document.createElement("temp")));
        resultElement = null;
        if (target.getValue() instanceof TElXMLDOMElement) {
            resultElement = (target.getValue() instanceof TElXMLDOMElement) ? (TElXMLDOMElement) target.getValue() : null;
        }
        resultElement.setInnerXML(fragmentText);
        results.add(target);
    }

    /**
     * Recursively trims whitespace on text nodes next to element boundaries and removes text nodes
     * that end up empty. Text between two other nodes, such as two comments, is left unchanged.
     */
    public static void trimTextNodes(TElXMLDOMNode parent) {
        TElXMLDOMNode node = parent.getFirstChild();
        // true while the previous sibling is an element, a processing instruction or the start
        boolean flag = true;
        TElXMLDOMNode nextNode;
        while (node != null) {
            nextNode = node.getNextSibling();
            if (node.getNodeType() == (short) 3) {
                boolean flag1;
                // flag1 is true when the text node is followed by an element, a processing
                // instruction or nothing.
                if ((nextNode == null) || (nextNode.getNodeType() == (short) 1) || (nextNode.getNodeType() == (short) 7)) {
                    flag1 = true;
                } else {
                    flag1 = false;
                }
                TElXMLDOMCharacterData node1 = (node instanceof TElXMLDOMText) ? (TElXMLDOMText)(node) : null;
                // Leading whitespace is trimmed after a boundary and trailing whitespace before
                // one; text with a boundary on both sides is trimmed on both ends.
                if (flag || flag1) {
                    String trimmedData;
                    if (!flag || !flag1) {
                        trimmedData = node1.getData();
                        if (flag) {
                            trimmedData = SBStrUtils.stringTrimStart(trimmedData);
                        } else {
                            trimmedData = SBStrUtils.stringTrimEnd(trimmedData);
                        }
                    } else {
                        trimmedData = SBStrUtils.stringTrim(node1.getData());
                    }
                    // An emptied node is removed and flag keeps its value, so the next text node
                    // is treated as following the same boundary. For example, in an a element
                    // holding a newline, an empty b and the text  x , the newline goes and the
                    // text becomes x.
                    if (ValueUtils.isNullOrEmpty(trimmedData)) {
                        parent.removeChild(node);
                        node = nextNode;
                        continue;
                    } else {
                        node1.setNodeValue(trimmedData);
                    }
                }
                flag = false;
            } else if (node.getNodeType() == (short) 1) {
                // Child elements are trimmed before moving on, so the whole subtree is processed
                // in document order.
                trimTextNodes(node);
                flag = true;
            } else if (node.getNodeType() == (short) 7) {
                flag = true;
            } else {
                // Comments, CDATA and other node types count as content, so neighbouring text
                // keeps its whitespace.
                flag = false;
            }
            node = nextNode;
        }
    }

    /**
     * True only when a direct child is an element; text-only or empty elements and null give
     * false.
     */
    public static boolean hasChildElement(TElXMLDOMElement element) {
        if (element != null && element.getFirstChild() != null) {
            for (TElXMLDOMNode current = element.getFirstChild(); current != null; current = current.getNextSibling()) {
                if (current.getNodeType() == (short) 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves xpath to one node. A null document gives null, an empty expression gives the root,
     * and a local ID reference gives the element with that ID. Otherwise the first XPath match is
     * used, falling back to findNode.
     */
    public static TElXMLDOMNode selectNode(TElXMLDOMDocument document, String xpath, NamespaceList namespaces) {
        TElXMLDOMNode node = null;
        if (document == null) {
            return node;
        }

        if (ValueUtils.isNullOrEmpty(xpath)) {
            return document.getDocumentElement();
        }

        String[] $outarg = new String[]{""};
        if (SBXMLUtils.extractIdFromLocalURI(xpath, $outarg)) {
            String id = ValueUtils.unpackStringRef($outarg);

            TElXMLDOMElement idElement = SBXMLUtils.findElementById(document.getDocumentElement(), id);
            if (idElement == null) {
                idElement = SBXMLUtils.findElementById(document.getDocumentElement(), id, "*");
            }
            return idElement;
        }

        // The inner block rethrows only on failure and the outer block swallows it, so any XPath
        // error just leads to the fallback.
        try {
            boolean ok = false;
            Throwable err = null;
            try {
                TElXMLNamespaceMap namespaceMap = buildNamespaceMap(namespaces);
                node = document.selectFirstNode(xpath, namespaceMap);
                if (node != null) {
                    ok = true;
                }
            } catch (Throwable temp) {
                err = temp;
            }

            if (!ok && (err != null)) {
                throw err;
            }
        } catch (Throwable temp) {
            // an unusable XPath falls back to a plain node lookup below
        }

        // Also covers a valid expression that matched nothing.
        if (node == null) {
            node = document.findNode(xpath, true);
        }
        return node;
    }

    /**
     * Finds every XML Signature Signature element and every EBICS AuthSignature element in the
     * H003, H004 and H005 namespaces, at any depth.
     */
    public static TElXMLNodeSet selectSignatureNodes(TElXMLDOMDocument document) {
        TElXMLNamespaceMap nsmap = new TElXMLNamespaceMap();
        nsmap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
        nsmap.addNamespace("h3", "http://www.ebics.org/H003");
        nsmap.addNamespace("h4", "urn:org:ebics:H004");
        nsmap.addNamespace("h5", "urn:org:ebics:H005");
        return document.selectNodes("//ds:Signature | //h3:AuthSignature | //h4:AuthSignature | //h5:AuthSignature", nsmap);
    }

    /**
     * Builds the prefix map for XPath evaluation: the caller's pairs in list order, then a fixed
     * set of signature, encryption, XAdES, EBICS, SOAP and WS-Security prefixes.
     */
    public static TElXMLNamespaceMap buildNamespaceMap(NamespaceList namespaces) {
        TElXMLNamespaceMap namespaceMap = new TElXMLNamespaceMap();
        if (namespaces != null) {
            int index = 0;
            int count = namespaces.items.size();
            if (count - 1 >= 0) {
                do {
                    // Each list item is cast to StringPair, whose first is the prefix and second
                    // the namespace URI.
                    StringPair pair = (StringPair)namespaces.items.get(index);
                    namespaceMap.addNamespace(pair.first, pair.second);
                } while (++index != count);
            }
        }

        // The fixed prefixes are added with the third argument false; its effect on a prefix the
        // caller already supplied is up to TElXMLNamespaceMap.
        namespaceMap.addNamespace("xs", "http://www.w3.org/2001/XMLSchema", false);
        namespaceMap.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance", false);
        namespaceMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#", false);
        namespaceMap.addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#", false);
        namespaceMap.addNamespace("dsig11", "http://www.w3.org/2009/xmldsig11#", false);
        namespaceMap.addNamespace("dsig2", "http://www.w3.org/2010/xmldsig2#", false);
        namespaceMap.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#", false);
        namespaceMap.addNamespace("xenc11", "http://www.w3.org/2009/xmlenc11#", false);
        namespaceMap.addNamespace("xadesv111", "http://uri.etsi.org/01903/v1.1.1#", false);
        namespaceMap.addNamespace("xadesv122", "http://uri.etsi.org/01903/v1.2.2#", false);
        namespaceMap.addNamespace("xadesv132", "http://uri.etsi.org/01903/v1.3.2#", false);
        namespaceMap.addNamespace("xadesv141", "http://uri.etsi.org/01903/v1.4.1#", false);
        namespaceMap.addNamespace("h3", "http://www.ebics.org/H003", false);
        namespaceMap.addNamespace("h4", "urn:org:ebics:H004", false);
        namespaceMap.addNamespace("h5", "urn:org:ebics:H005", false);
        namespaceMap.addNamespace("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/", false);
        namespaceMap.addNamespace("env", SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion(), false);
        namespaceMap.addNamespace("soapv11", "http://schemas.xmlsoap.org/soap/envelope/", false);
        namespaceMap.addNamespace("soapv12", SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion(), false);
        namespaceMap.addNamespace("SOAP-SEC", "http://schemas.xmlsoap.org/soap/security/2000-12", false);
        // The two wsse prefixes use the two-argument overload, unlike the others.
        namespaceMap.addNamespace("wssev10", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        namespaceMap.addNamespace("wssev11", "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd");
        namespaceMap.addNamespace("wsu", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", false);

        return namespaceMap;
    }

    /**
     * Writes an ID onto elementRef with the same dispatch as findIdValue. It uses the library
     * default, the SOAP-SEC setter, the wsu setter or a custom attribute, overwriting a matching
     * attribute or creating a new one.
     */
    public static void setElementId(TElXMLDOMElement elementRef, String id, String idAttribute, String idAttributeNS) {
        if (elementRef == null) {
            throw new EElXMLError(725003, "No XML element available.");
        }
        // With no attribute name and no namespace, or for an element in the XML Signature
        // namespace, the library default setter is used.
        if (!ValueUtils.isNullOrEmpty(idAttribute) || !ValueUtils.isNullOrEmpty(idAttributeNS)) {
            String ns = elementRef.getNamespaceURI();
            if (ns == null || !ns.equals("http://www.w3.org/2000/09/xmldsig#")) {
                if ((ValueUtils.isNullOrEmpty(idAttribute) || SBStrUtils.stringEquals(idAttribute, "Id", true)) && (idAttributeNS != null && idAttributeNS.equals("http://schemas.xmlsoap.org/soap/security/2000-12"))) {
                    SBXMLSOAPCore.soapSecSetElementId(elementRef, id);
                } else {
                    ns = elementRef.getNamespaceURI();
                    if (ns == null || !ns.equals("http://schemas.xmlsoap.org/soap/security/2000-12")) {
                        if ((ValueUtils.isNullOrEmpty(idAttribute) || SBStrUtils.stringEquals(idAttribute, "Id", true)) && (idAttributeNS != null && idAttributeNS.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"))) {
                            SBXMLWSSCore.wsuSetElementId(elementRef, id);
                        } else {
                            ns = elementRef.getNamespaceURI();
                            if (ns == null || !ns.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")) {
                                String localIdName = SBXMLCore.xmlGetLocalName(idAttribute);
                                // Uses the same matching rule as findIdValue: the requested local
                                // name, or Id, ID or id when the request is empty or Id, in
                                // namespace idAttributeNS.
                                for (int i = 0, iCount = elementRef.getAttributes().getCount() - 1; i <= iCount; i++) {
                                    TElXMLDOMNode attr = elementRef.getAttributes().getItem_2(i);
                                    if (attr.getNodeType() == (short) 2
                                            && ((!SBStrUtils.stringIsEmpty(localIdName)
                                            && ((attr.getLocalName() != null) && attr.getLocalName().equals(localIdName))) || ((!(!SBStrUtils.stringIsEmpty(localIdName)
                                            && !SBStrUtils.stringEquals(localIdName, "Id", true)) && (((attr.getLocalName() != null) && attr.getLocalName().equals("Id"))
                                            || ((attr.getLocalName() != null) && attr.getLocalName().equals("ID")) || ((attr.getLocalName() != null) && attr.getLocalName().equals("id"))))))) {
                                        ns = attr.getNamespaceURI();
                                        // The first qualifying attribute is overwritten and the
                                        // method ends, so no duplicate ID attribute is added.
                                        if ((ns != null) && ns.equals(idAttributeNS)) {
                                            attr.setNodeValue(id);
                                            return;
                                        }
                                    }
                                }
                                // No local name gives a new x:Id attribute. An empty namespace
                                // turns null into the empty string and keeps the name. An
                                // unprefixed name gets the prefix x, so ref in namespace N becomes
                                // x:ref in N.
                                if (SBStrUtils.stringIsEmpty(localIdName)) {
                                    idAttribute = "x:Id";
                                } else if (SBStrUtils.stringIsEmpty(idAttributeNS)) {
                                    idAttributeNS = "";
                                } else if (SBStrUtils.stringIsEmpty(SBXMLCore.xmlGetPrefix(idAttribute))) {
                                    idAttribute = "x:";
                                    if (localIdName != null) {
                                        idAttribute = "x:" + localIdName;
                                    }
                                }
                                // A name that already has a prefix is used as given.
                                elementRef.setAttributeNS(idAttributeNS, idAttribute, id);
                            } else {
                                SBXMLWSSCore.wsuSetElementId(elementRef, id);
                            }
                        }
                    } else {
                        SBXMLSOAPCore.soapSecSetElementId(elementRef, id);
                    }
                }
            } else {
                SBXMLUtils.setElementId(elementRef, id);
            }
        } else {
            SBXMLUtils.setElementId(elementRef, id);
        }
    }

    /**
     * True when the string begins with Object or Manifest.
     */
    public static boolean isManifestOrObjectRef(String reference) {
        return SBStrUtils.stringStartsWith(reference, "Object", true)
                || (SBStrUtils.stringStartsWith(reference, "ObjectSignatureProperties", true)
                || (SBStrUtils.stringStartsWith(reference, "ObjectSignatureProperty", true)
                || SBStrUtils.stringStartsWith(reference, "Manifest", true)));
    }

    /**
     * Identity on canonicalization ids 0 to 7; any other value raises error 1048580. The trailing
     * return 0 matters only if throwHexError returns.
     */
    public static short mapCanonicalMethodId(int transformId) {
        switch (transformId) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
        }
        ValueUtils.throwHexError(1048580, "Unsupported canonicalization method");
        return 0;
    }
}
