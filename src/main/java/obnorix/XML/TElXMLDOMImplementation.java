/*
 * Factory for documents and document types, plus a feature query. createDocument links a new
 * document to this implementation and adopts an optional doctype, appending it first. It then
 * creates the root element from namespaceURI and qualifiedName and appends it, so the doctype
 * precedes the root among the document's children.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

public class TElXMLDOMImplementation extends DestructibleObject {
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLDOMImplementation() {

    }

    public static void fpc_init_typed_consts_helper() {

    }

    public final TElXMLDOMDocumentType createDocumentType(String qualifiedName, String publicId, String systemId) {
        // A document type made here has no owner document and an empty internal subset.
        // createDocument assigns the owner when it attaches the doctype.
        TElXMLDOMDocumentType result = new TElXMLDOMDocumentType(null, qualifiedName, publicId, systemId, "");
        return result;
    }

    public final boolean hasFeature(String feature, String version) {
        // The version must equal "1.0", "1.1" or "2.0" exactly, and the feature is compared
        // lowercased, so "XML" with "2.0" is true. A null version throws NullPointerException from
        // equals.
        return ((version.equals("1.0")) || (version.equals("1.1")) || (version.equals("2.0"))) &&
                (SBStrUtils.stringToLowerInvariant(feature).equals("xml"));
    }

    public final TElXMLDOMDocumentType createDocumentType(String qualifiedName, String publicId, String systemId, String internalSubset) {
        return new TElXMLDOMDocumentType(null, qualifiedName, publicId, systemId, internalSubset);
    }

    public final TElXMLDOMDocument createDocument(String namespaceURI, String qualifiedName, TElXMLDOMDocumentType doctype) {
        TElXMLDOMDocument result = new TElXMLDOMDocument();
        result.fImplementation = this;
        if (doctype != null) {
            doctype.fOwnerDocument = result;
            // The stored internal subset is passed back through setInternalSubset only after the
            // owner document has been set.
            doctype.setInternalSubset(doctype.fInternalSubset);
            result.appendChild(doctype);
        }
        result.appendChild(result.createElementNS(namespaceURI, qualifiedName));
        String rootTagName = result.getDocumentElement().fNodeName;
        // An empty root name is rejected only after the doctype and root have already been
        // appended to the new document.
        if ((rootTagName == null) || (rootTagName.length() == 0))
            throw new EXMLDOMSyntax(725043, "CreateDocument w/ empty root tag name");
        return result;
    }
}
