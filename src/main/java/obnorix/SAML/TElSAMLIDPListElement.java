/*
 * Models a SAML protocol IDPList: an optional GetComplete reference plus an ordered list of
 * IDPEntry objects. Entries reach FIDPs through addIDPEntry, or through loadFromXML, which parses
 * each IDPEntry child into a new TElSAMLIDPEntryElement. saveToXML writes GetComplete first and
 * then each entry in list order under a new IDPList element. cleanup passes the list to
 * SBXMLSAMLCore.freeList and releases the GetComplete string. Both clear and Destroy run cleanup,
 * and loadFromXML calls clear before reading, so a load replaces earlier contents.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * A protocol IDPList element holding IDPEntry elements.
 */
public class TElSAMLIDPListElement extends TElSAMLElement {
    /**
     * Entries in document or insertion order; getIDPEntry and removeIDPEntry index into this list.
     */
    protected ArrayList FIDPs;
    /**
     * An empty string means there is no GetComplete child, and saveToXML then omits it.
     */
    protected String FGetComplete;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The list object itself survives this call; only Destroy goes on to freeAndNil it.
     */
    private final void cleanup() {
        SBXMLSAMLCore.freeList(FIDPs);

        String temp[] = {FGetComplete};
        SBUtils.releaseString(temp);
        FGetComplete = temp[0];
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLIDPListElement() {
        super();


        FIDPs = new ArrayList();
        FGetComplete = SBStrUtils.EmptyString;
    }

    /**
     * Destroys the object.
     */
    @Override
    public void Destroy() {
        // freeList runs in cleanup before the list reference is freed and set to null.
        cleanup();
        Object temp[] = {FIDPs};
        SBUtils.freeAndNil(temp);
        FIDPs = (ArrayList) temp[0];
        super.Destroy();

    }

    /**
     * Adds a new IDPEntry element to the IDPList element.
     *
     * @return Index of the element in the array.
     */
    public final int addIDPEntry() {
        // The new entry starts with an empty ProviderID, Name and Loc. The caller fills it through
        // getIDPEntry with the returned index; otherwise ProviderID is saved empty.
        return FIDPs.add_2(new TElSAMLIDPEntryElement());

    }

    /**
     * Clears the element.
     */
    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    /**
     * Clears the IDPEntry array.
     */
    public final void clearIDPEntries() {
        // Performs the same list step as cleanup but leaves FGetComplete untouched.
        SBXMLSAMLCore.freeList(FIDPs);
    }

    /**
     * The text of the GetComplete child element, a reference to where the complete IDP list is available.
     */
    public String getGetComplete() {
        return FGetComplete;
    }

    /**
     * Returns an IDPEntry defined by an index.
     */
    public final TElSAMLIDPEntryElement getIDPEntry(int index) {
        TElSAMLIDPEntryElement result = null;

        // An out-of-range index returns null; with 2 entries, index 2 or -1 gives null.
        if (index < 0 || FIDPs.getCount() <= index)
            return result;

        result = (TElSAMLIDPEntryElement) FIDPs.getItem(index);
        return result;
    }

    /**
     * Returns the number of IDPEntry elements inside the IDPList element.
     */
    public final int getIDPEntryCount() {
        return FIDPs.getCount();
    }

    /**
     * Removes an IDPEntry element from the array.
     */
    public final void removeIDPEntry(int index) {
        // Out-of-range indexes are ignored. The entry is taken out of the list without going
        // through freeList.
        if (index < 0 || FIDPs.getCount() <= index)
            return;

        FIDPs.removeAt(index);
    }

    /**
     * Loads an object from an XML element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement ParentElement) {
        TElXMLDOMElement TmpElement;
        TElXMLNamespaceMap nmap;
        TElXMLNodeSet Nodes;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && ParentElement != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPListElement", "LoadFromXML", "Element: " + ParentElement.getInnerXML());
        if (ParentElement == null)
            throw new EElSAMLError(725003, "No XML element available.");

        // Only the local name is compared; the namespace of the IDPList element is not checked.
        if (!ParentElement.getLocalName().equals("IDPList"))
            throw new EElSAMLError(725009, "Invalid XML element." + ": the element name is " + ParentElement.getLocalName() + ", expected: IDPList");

        clear();

        FXMLElement = ParentElement;

        // GetComplete is looked up among the children in the protocol namespace. If it is absent,
        // FGetComplete keeps the value left by clear.
        TmpElement = SBXMLSAMLCore.samlFindChildElement(ParentElement, "GetComplete", "urn:oasis:names:tc:SAML:2.0:protocol");

        if (TmpElement != null)
            FGetComplete = TmpElement.getTextContent();


        nmap = new TElXMLNamespaceMap();
        Nodes = null;
        try {
            // The samlp prefix is bound only in this map, so entries are matched by namespace
            // whatever prefix the document itself uses.
            nmap.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            Nodes = ParentElement.selectNodes("samlp:IDPEntry", nmap);
            if (Nodes != null) {

                {
                    int i = -1;
                    {
                        final int for_limit = (int) (Nodes.getCount() - 1);


                        // Entries are added in node-set order. If one lacks ProviderID, its
                        // loadFromXML throws and the loop stops, and the entries added before it
                        // stay in FIDPs.
                        if (i < for_limit) do {
                            i++;
                            final TElSAMLIDPEntryElement IDPEntry = new TElSAMLIDPEntryElement();
                            IDPEntry.loadFromXML((TElXMLDOMElement) Nodes.getNode(i));
                            FIDPs.add_2(IDPEntry);

                        }
                        while (!(i >= for_limit));
                    }
                }

            }

        }

        finally {
            // Runs on success and on error, freeing the node set and then the namespace map. Nodes
            // is still null here if selectNodes threw or returned null.
            Object temp[] = {Nodes};
            SBUtils.freeAndNil(temp);
            Nodes = (TElXMLNodeSet) temp[0];

            Object temp2[] = {nmap};
            SBUtils.freeAndNil(temp2);
            nmap = (TElXMLNamespaceMap) temp2[0];

        }

    }

    /**
     * Creates an XML element representing this object.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter customFormatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement resultElement;
        TElXMLDOMElement getCompleteElement;
        int i;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Document != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPListElement", "SaveToXML", "Document: " + Document.getInnerXML());
        resultElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "IDPList", FCustomPrefix);

        // GetComplete is written before any IDPEntry, and only when it is non-empty.
        if (!FGetComplete.equals(SBStrUtils.EmptyString)) {
            getCompleteElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "GetComplete", FCustomPrefix);
            getCompleteElement.setTextContent(FGetComplete);
            resultElement.appendChild(getCompleteElement);
        }


        {
            i = -1;
            {
                final int for_limit = (int) (FIDPs.getCount() - 1);


                // Each entry is saved with its own custom prefix, not this element's, and the
                // entries are appended in list order.
                if (i < for_limit) do {
                    i++;
                    resultElement.appendChild(((TElSAMLIDPEntryElement) FIDPs.getItem(i)).saveToXML(Document, customFormatter));

                }
                while (!(i >= for_limit));
            }
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && resultElement != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPListElement", "SaveToXML", "Result: " + resultElement.getInnerXML());
        result = resultElement;
        return result;
    }


    public void setGetComplete(String value) {
        FGetComplete = value;
    }
}
