/*
 * Models the SAML 2.0 metadata Organization element as four lists: foreign extension elements,
 * organization names, display names and URLs. loadFromXML checks the element, resets the lists
 * through clear(), then fills extensions from the Extensions child and each name list from a
 * selection of md-prefixed children. It fails if any of the three name lists ends up empty.
 * saveToXML writes Extensions only when it has entries, then names, display names and URLs in that
 * order, under the same non-empty rules. Destroy frees the list entries and then the lists before
 * the inherited teardown.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLOrganizationElement extends TElSAMLElement
{
    /**
     * Holds one TElSAMLElement for each non-metadata element under Extensions; the other three
     * lists hold the typed name, display-name and URL children in document order.
     */
    protected ArrayList FExtensions;
    protected ArrayList FOrganizationNames;
    protected ArrayList FOrganizationDisplayNames;
    protected ArrayList FOrganizationURLs;
    /**
     * Frees the entries of all four lists but keeps the list objects, so loadFromXML can add to
     * the same lists after clear().
     */
    private final void cleanup()  { 
        SBXMLSAMLCore.freeList(FExtensions);
        SBXMLSAMLCore.freeList(FOrganizationNames);
        SBXMLSAMLCore.freeList(FOrganizationDisplayNames);
        SBXMLSAMLCore.freeList(FOrganizationURLs);
    }

    public TElSAMLOrganizationElement()  { 
        super();
        FExtensions = new ArrayList();
        FOrganizationNames = new ArrayList();
        FOrganizationDisplayNames = new ArrayList();
        FOrganizationURLs = new ArrayList();
    }

    @Override
    public void Destroy() { 
        // Entries are released before the lists themselves, because once a list is freed its
        // entries can no longer be reached to free them.
        cleanup();
        // freeAndNil frees the object held in the array and clears the slot
        Object[] os = {FExtensions};
        SBUtils.freeAndNil(os);
        // Reading the slot back leaves each field null once its list is freed.
        FExtensions = (ArrayList) os[0];
        Object[] os1 = {FOrganizationNames};
        SBUtils.freeAndNil(os1);
        FOrganizationNames = (ArrayList) os1[0];
        Object[] os2 = {FOrganizationDisplayNames};
        SBUtils.freeAndNil(os2);
        FOrganizationDisplayNames = (ArrayList) os2[0];
        Object[] os3 = {FOrganizationURLs};
        SBUtils.freeAndNil(os3);
        FOrganizationURLs = (ArrayList) os3[0];
        super.Destroy();
    }

    @Override
    public void clear()  { 
        // The list entries are freed before the inherited clear runs; loadFromXML depends on this
        // to drop children from an earlier load.
        cleanup();
        super.clear();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)  {

        TElXMLNodeSet nodeSet = null;
        int i = 0;
        TElSAMLElement SAMLElement = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLOrganizationElement", "LoadFromXML", "Element: "  + element.getInnerXML());
        }
        if (element == null){
            throw new EElSAMLError(725003, "No XML element available.");
        }
        // Only the local name is checked here; the namespace is not compared.
        if (!element.getLocalName().equals("Organization")){
            throw new EElSAMLError(725009, "Invalid XML element. (Organization tag expected)");
        }
        // The reset comes before any child is added and before FXMLElement is set, so it cannot
        // undo this load's work.
        clear();
        FXMLElement = element;

        // The element parameter is reused to hold the Extensions child; a null result, meaning no
        // such child, leaves FExtensions empty.
        element = SBXMLSAMLCore.samlFindChildElement(FXMLElement, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
        if (element != null) {
            for(TElXMLDOMNode extensionsCurrentChild = element.getFirstChild();
            extensionsCurrentChild != null;
            extensionsCurrentChild = extensionsCurrentChild.getNextSibling()) {
                // Non-element nodes such as text are skipped, as are elements in the metadata
                // namespace. For example, two foreign elements and one md element give two
                // entries.
                if (extensionsCurrentChild instanceof TElXMLDOMElement && !extensionsCurrentChild.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:metadata")) {
                    SAMLElement = new TElSAMLElement();
                    SAMLElement.loadFromXML((TElXMLDOMElement)(extensionsCurrentChild));
                    FExtensions.add_2(SAMLElement);
                }
            }
        }

        // The map binds the md prefix to the metadata namespace, so the relative path
        // md:OrganizationName selects matching direct children of FXMLElement.
        TElXMLNamespaceMap namespaceMap = new TElXMLNamespaceMap();

        try {
            namespaceMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodeSet = FXMLElement.selectNodes("md:OrganizationName", namespaceMap);
            // The count - 1 >= 0 test means non-empty. The do-while then visits indices 0 to count
            // - 1, so a count of 3 loads nodes 0, 1 and 2.
            if ((nodeSet != null) && (nodeSet.getCount() - 1 >= 0)) {
                i = 0;
                do {
                    TElSAMLLocalizedNameType organizationName = new TElSAMLOrganizationNameElement();
                    organizationName.loadFromXML((TElXMLDOMElement)nodeSet.getNode(i));

                    FOrganizationNames.add_2(organizationName);
                    i = i  + 1;
                    } while (!(i > nodeSet.getCount() - 1));
            }
        }
        finally {
            // The node set and map are freed here even when loading a child throws, and the error
            // still propagates to the caller.
            Object[] os = {nodeSet};
            SBUtils.freeAndNil(os);
            nodeSet = (TElXMLNodeSet) os[0];
            Object[] os1 = {namespaceMap};
            SBUtils.freeAndNil(os1);
            namespaceMap = (TElXMLNamespaceMap) os1[0];
        }

        // This check runs after the temporaries are freed, so an Organization with no
        // OrganizationName children fails with 725009. The same pattern repeats for display names
        // and URLs.
        if (FOrganizationNames.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element. (OrganizationNames is empty)");
        }
        // A new map is created because the previous one was freed in the finally block.
        namespaceMap = new TElXMLNamespaceMap();
        try {
            namespaceMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodeSet = FXMLElement.selectNodes("md:OrganizationDisplayName", namespaceMap);
            if ((nodeSet != null) && (nodeSet.getCount() - 1 >= 0)) {
                i = 0;
                do {
                    TElSAMLLocalizedNameType localizedName = new TElSAMLOrganizationDisplayNameElement();
                    localizedName.loadFromXML((TElXMLDOMElement)(nodeSet.getNode(i)));
                    FOrganizationDisplayNames.add_2(localizedName);

                    i = i  + 1;
                } while (!(i > nodeSet.getCount() - 1));
            }
        }
        finally {
            Object[] os = {nodeSet};
            SBUtils.freeAndNil(os);
            nodeSet = (TElXMLNodeSet) os[0];
            Object[] os1 = {namespaceMap};
            SBUtils.freeAndNil(os1);
            namespaceMap = (TElXMLNamespaceMap) os1[0];
        }

        if (FOrganizationDisplayNames.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element. (OrganizationDisplayNames is empty)");
        }
        namespaceMap = new TElXMLNamespaceMap();

        try {
            namespaceMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodeSet = FXMLElement.selectNodes("md:OrganizationURL", namespaceMap);
            if ((nodeSet != null) && (nodeSet.getCount() - 1 >= 0)) {
                i = 0;
                do {
                    // URLs are loaded as TElSAMLOrganizationURLElement, a localized URI type,
                    // instead of the localized name type used above.
                    TElSAMLLocalizedURIType localizedName = new TElSAMLOrganizationURLElement();
                    localizedName.loadFromXML((TElXMLDOMElement)nodeSet.getNode(i));

                    FOrganizationURLs.add_2(localizedName);

                    i = i  + 1;
                } while (!(i > nodeSet.getCount() - 1));
            }
        }
        finally {
            Object[] os = {nodeSet};
            SBUtils.freeAndNil(os);
            nodeSet = (TElXMLNodeSet) os[0];
            Object[] os1 = {namespaceMap};
            SBUtils.freeAndNil(os1);
            namespaceMap = (TElXMLNamespaceMap) os1[0];
        }

        if (FOrganizationURLs.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element. (OrganizationURLs is empty)");
        }
    }

    /**
     * The getters return the live lists, not copies, so entries a caller adds or removes change
     * what saveToXML writes.
     */
    public ArrayList getExtensions() {
        return FExtensions;
    }

    public ArrayList getOrganizationDisplayNames() {
        return FOrganizationDisplayNames;
    }

    public ArrayList getOrganizationNames() {
        return FOrganizationNames;
    }

    public ArrayList getOrganizationURLs() {
        return FOrganizationURLs;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  {

        TElXMLDOMElement node;
        TElXMLDOMNode extensions = null;
        int i = 0;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLOrganizationElement", "SaveToXML", "Document: "  + document.getInnerXML());
        }
        // The output node is built new in the metadata namespace with FCustomPrefix; FXMLElement
        // from loading plays no part.
        node = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "Organization", FCustomPrefix);
        // The Extensions wrapper is emitted only when there are entries, and each extension is
        // saved with the one-argument saveToXML and appended inside it.
        if (FExtensions.getCount() > 0) {
            extensions = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions", FCustomPrefix);
            node.appendChild(extensions);
            if (FExtensions.getCount() - 1 >= 0) {
                i = 0;
                do {
                    extensions.appendChild(((TElSAMLElement)FExtensions.getItem(i)).saveToXML(document));
                    i = i  + 1;
                    } while (!(i > FExtensions.getCount() - 1));
            }
        }
        // Each of the three name lists must be non-empty, matching the load rules. A failure here
        // throws 725009 after Extensions may already be built, and the partly built node is not
        // returned.
        if (FOrganizationNames.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element. (OrganizationNames)");
        }
        if (FOrganizationNames.getCount() - 1 >= 0) {
            i = 0;
            do {
                // The order of the appends fixes the output order: names, then display names, then
                // URLs, each in list order.
                node.appendChild(((TElSAMLElement)FOrganizationNames.getItem(i)).saveToXML(document));
                i = i  + 1;
                } while (!(i > FOrganizationNames.getCount() - 1));
        }
        if (FOrganizationDisplayNames.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element. (OrganizationDisplayNames)");
        }
        if (FOrganizationDisplayNames.getCount() - 1 >= 0) {
            i = 0;
            do {
                node.appendChild(((TElSAMLElement)FOrganizationDisplayNames.getItem(i)).saveToXML(document));
                i = i  + 1;
                } while (!(i > FOrganizationDisplayNames.getCount() - 1));
        }
        if (FOrganizationURLs.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element. (OrganizationURLs)");
        }
        if (FOrganizationURLs.getCount() - 1 >= 0) {
            i = 0;
            do {
                node.appendChild(((TElSAMLElement)FOrganizationURLs.getItem(i)).saveToXML(document));
                i = i  + 1;
                } while (!(i > FOrganizationURLs.getCount() - 1));
        }
        // The result is traced only when a dumper with a nonzero level is present.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (node != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLOrganizationElement", "SaveToXML", "Result: "  + node.getInnerXML());
        }
        return node;
    }

}
