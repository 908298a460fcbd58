/*
 * Models a SAML 2.0 metadata PDPDescriptor role, adding authorization service endpoints,
 * assertion-ID request service endpoints and name-ID format strings to the content kept by the
 * role-descriptor base class. loadFromXML lets the base class parse first, then selects
 * md:-prefixed children in three passes and requires at least one AuthzService. saveToXML appends
 * the children in the same order after the base class's output and traces the result when a dumper
 * is active. The getters return the live collections, so callers fill them directly, and cleanup
 * empties them for both clear and Destroy.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLPDPDescriptorElement extends TElSAMLRoleDescriptorElement 
{
    /**
     * Loading fills this with TElSAMLAuthzServiceElement objects, and saveToXML casts each entry
     * to TElSAMLElement. It must hold at least one entry, or saving throws.
     */
    protected ArrayList FAuthzServices;
    /**
     * This list is optional: zero entries are accepted on both load and save.
     */
    protected ArrayList FAssertionIDRequestServices;
    /**
     * Plain strings, each written out as the text of one NameIDFormat element.
     */
    protected TElStringList FNameIDFormats;
    
    /**
     * Passes both endpoint lists to SBXMLSAMLCore.freeList and clears the format strings. The list
     * objects themselves are released only in Destroy, so the element can be refilled after clear.
     */
    private final void  cleanup() 
    {
        SBXMLSAMLCore.freeList(FAuthzServices);
        SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
        
        FNameIDFormats.clear();
    }
    
    public TElSAMLPDPDescriptorElement() 
    {
        super();
        FElementName = "PDPDescriptor";
        FAuthzServices = new ArrayList();
        FAssertionIDRequestServices = new ArrayList();
        FNameIDFormats = new TElStringList();
    }
    
    @Override
    public void  Destroy() 
    {
        // The contents are released while the lists still exist, then the lists themselves, and
        // the base class last.
        cleanup();
        
        // freeAndNil takes a one-slot array so it can replace the reference, and the slot is read
        // back so the field holds whatever freeAndNil left there.
        Object[] authzRef = {FAuthzServices};
        SBUtils.freeAndNil(authzRef);
        FAuthzServices = (ArrayList) authzRef[0];
        Object[] aidreqRef = {FAssertionIDRequestServices};
        SBUtils.freeAndNil(aidreqRef);
        FAssertionIDRequestServices = (ArrayList) aidreqRef[0];
        Object[] formatsRef = {FNameIDFormats};
        SBUtils.freeAndNil(formatsRef);
        FNameIDFormats = (TElStringList) formatsRef[0];

        super.Destroy();
    }
    
    @Override
    public void  clear() 
    {
        cleanup();
        super.clear();
    }
    
    public ArrayList getAssertionIDRequestServices() 
    {
        return FAssertionIDRequestServices;
    }
    
    public ArrayList getAuthzServices() 
    {
        return FAuthzServices;
    }
    
    public TElStringList getNameIDFormats() 
    {
        return FNameIDFormats;
    }
    
    @Override
    public void  loadFromXML(TElXMLDOMElement element) 
    {
        // The base class parses the shared role-descriptor content first, and this method only
        // appends to the three collections.
        super.loadFromXML(element);
        TElXMLNodeSet nodes1 = null;
        TElXMLNamespaceMap nsmap1 = new TElXMLNamespaceMap();
        TElSAMLEndpointType authzSvc = null;
        try {
            // Binding md to the SAML 2.0 metadata namespace makes the selection match only
            // children in that namespace.
            nsmap1.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodes1 = element.selectNodes("md:AuthzService", nsmap1);
            if ((nodes1 != null)) 
            {
                // last is count minus 1, so an empty node set gives last = -1 and the loop body
                // never runs.
                for (int i = 0, last = (nodes1.getCount() - 1);
                i <= last; i++) 
                {
                    authzSvc = new TElSAMLAuthzServiceElement();
                    authzSvc.loadFromXML(((TElXMLDOMElement) (nodes1.getNode(i))));
                    FAuthzServices.add_2(authzSvc);
                }
            }
        }finally{
            // The finally block releases the node set and namespace map even when a child fails to
            // load.
            Object[] nodesRef = {nodes1};
            SBUtils.freeAndNil(nodesRef);
            nodes1 = (TElXMLNodeSet) nodesRef[0];
            Object[] mapRef = {nsmap1};
            SBUtils.freeAndNil(mapRef);
            nsmap1 = (TElXMLNamespaceMap) mapRef[0];
        }
        // This runs after the temporaries are released. When selectNodes returns null or finds no
        // md:AuthzService, the count stays 0 and error 725009 is thrown.
        if (FAuthzServices.getCount() < 1) 
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        TElXMLNodeSet nodes2 = null;
        TElXMLNamespaceMap nsmap2 = new TElXMLNamespaceMap();
        TElSAMLEndpointType aidreqSvc = null;
        try {
            nsmap2.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            // Unlike AuthzService, no minimum applies here, so a null or empty result is accepted.
            nodes2 = element.selectNodes("md:AssertionIDRequestService", nsmap2);
            if (nodes2 != null) 
            {
                for (int i = 0, last = (nodes2.getCount() - 1);
                i <= last; i++) 
                {
                    aidreqSvc = new TElSAMLAssertionIDRequestServiceElement();
                    aidreqSvc.loadFromXML(((TElXMLDOMElement) (nodes2.getNode(i))));
                    FAssertionIDRequestServices.add_2(aidreqSvc);
                }
            }
        }finally{
            Object[] nodesRef = {nodes2};
            SBUtils.freeAndNil(nodesRef);
            nodes2 = (TElXMLNodeSet) nodesRef[0];
            Object[] mapRef = {nsmap2};
            SBUtils.freeAndNil(mapRef);
            nsmap2 = (TElXMLNamespaceMap) mapRef[0];
        }
        
        TElXMLNodeSet nodes3 = null;
        TElXMLNamespaceMap nsmap3 = new TElXMLNamespaceMap();
        
        try {
            nsmap3.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodes3 = element.selectNodes("md:NameIDFormat", nsmap3);
            if ((nodes3 != null)) 
            {
                // The text content of each NameIDFormat child is added in document order.
                for (int i = 0, last = (nodes3.getCount() - 1);
                 i <= last; i++) 
                    FNameIDFormats.add(((TElXMLDOMElement) (nodes3.getNode(i))).getTextContent());
            }
        }finally{
            Object[] nodesRef = {nodes3};
            SBUtils.freeAndNil(nodesRef);
            nodes3 = (TElXMLNodeSet) nodesRef[0];
            Object[] mapRef = {nsmap3};
            SBUtils.freeAndNil(mapRef);
            nsmap3 = (TElXMLNamespaceMap) mapRef[0];
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter) 
    {
        TElXMLDOMElement element;
        TElXMLDOMElement result;
        int i, last;
        
        // The base class builds the element and its shared content. The children are then appended
        // in the order AuthzService, AssertionIDRequestService, NameIDFormat.
        element = super.saveToXML(document, customFormatter);
        // This mirrors the rule in loadFromXML and throws before any child of this class is
        // appended.
        if (FAuthzServices.getCount() < 1) 
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        for (i = 0, last = (FAuthzServices.getCount() - 1); i <= last; i++) 
        {
            element.appendChild(((TElSAMLElement) (FAuthzServices.getItem(i))).saveToXML(document));
        }
        for (i = 0, last = (FAssertionIDRequestServices.getCount() - 1); i <= last; i++) 
        {
            element.appendChild(((TElSAMLElement) (FAssertionIDRequestServices.getItem(i))).saveToXML(document));
        }
        for (i = 0, last = (FNameIDFormats.getCount() - 1); i <= last; i++) 
        {
            // Each stored string produces one NameIDFormat element in the metadata namespace.
            result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat");
            result.setTextContent(FNameIDFormats.getString(i));
            element.appendChild(result);
        }
        result = element;
        TElDumper dumper = SBDumper.Dumper;
        // Tracing happens only when a global dumper exists and its level ordinal is nonzero, so
        // getInnerXML is computed only in that case.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (result != null)) 
        {
            // The one-element array lets concatInto write the joined string into slot 0.
            String[] message = new String[1];
            ArrayHelper.resetItem(message, 0);
            message[0] = "";
            ArrayHelper.concatInto(message, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLPDPDescriptorElement", "SaveToXML",
                    message[0]);
        }
        return result;
    }
    /**
     * The static initializer calls a helper whose body is empty.
     */
    static 
    {
        TElSAMLPDPDescriptorElement.fpc_init_typed_consts_helper();
    }
    
    public static void  fpc_init_typed_consts_helper() 
    {
    }
}
