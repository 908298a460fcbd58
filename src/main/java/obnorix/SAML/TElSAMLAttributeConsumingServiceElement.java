/*
 * Holds one SAML 2.0 metadata AttributeConsumingService entry and converts it to and from XML. The
 * entry has an index, an optional isDefault flag and three lists of child objects: service names,
 * service descriptions and requested attributes. loadFromXML validates the element, calls clear,
 * reads the attributes, then fills each list by selecting md-namespace children and letting a new
 * child object parse each one. saveToXML reverses this and appends children in the order names,
 * descriptions, requested attributes. Both directions require at least one service name. cleanup
 * empties the lists for both clear and Destroy, and Destroy then also releases the list objects.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeConsumingServiceElement extends TElSAMLElement
{
    
    /**
     * Value of the index attribute; the constructor seeds it from SBRandom.sbRndGenerate(65536),
     * so a new object saved without setIndex still has an index, and loadFromXML overwrites it.
     */
    protected int FIndex;
    protected boolean FIsDefault;
    /**
     * Decides whether isDefault is written on save; loading sets it only when the attribute was
     * present, so it tells an absent attribute apart from isDefault="false", which FIsDefault
     * alone cannot.
     */
    protected boolean FUseIsDefault;
    protected ArrayList FServiceNames;
    protected ArrayList FServiceDescriptions;
    protected ArrayList FRequestedAttributes;
    
    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        TElXMLDOMNode AttrNode;
        int Index;
        TElXMLNamespaceMap SelectNS;
        TElXMLNodeSet NSet;
        TElSAMLServiceNameElement ServiceNameElement;
        TElSAMLServiceDescriptionElement ServiceDescriptionElement;
        TElSAMLRequestedAttributeElement RequestedAttributeElement;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", 
                "TElSAMLAttributeConsumingServiceElement", "LoadFromXML", (("Element: ") + element.getInnerXML()));
        if (element == null)
            throw new EElSAMLError(725003,"No XML element available.");

        if (!element.getLocalName().equals("AttributeConsumingService"))
            throw new EElSAMLError(725009,"Invalid XML element.");
        
        // Runs only after the name check, so a wrong element leaves existing content intact;
        // without it a second load would append to the lists left by the first.
        clear();

        FXMLElement = element;

        // The index check comes after clear, so a missing index throws with the object already
        // emptied.
        AttrNode = element.getAttributes().getNamedItem("index");
        if (AttrNode == null)
            throw new EElSAMLError(725009,"Invalid XML element.");

        FIndex = SBStrUtils.strToInt(((TElXMLDOMAttr)AttrNode).getValue());
        
        // When isDefault is absent both flags keep the false values that cleanup set during clear.
        AttrNode = element.getAttributes().getNamedItem("isDefault");
        if (AttrNode != null)
        {
            FIsDefault = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)AttrNode).getValue());
            FUseIsDefault = true;
        }

        // Each of the three queries builds its own namespace map and frees it, together with its
        // node set, in finally, so a child that throws while parsing still releases them; the md
        // prefix belongs only to this map and need not match the document's prefix.
        SelectNS = new TElXMLNamespaceMap();
        NSet = null;
        try
        {
            SelectNS.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

            NSet = element.selectNodes("md:ServiceName", SelectNS);
            if (NSet != null)
            {
                for (Index = 0; Index <= NSet.getCount() - 1; Index++)
                {
                    ServiceNameElement = new TElSAMLServiceNameElement();
                    ServiceNameElement.loadFromXML((TElXMLDOMElement)NSet.getNode(Index));
                    FServiceNames.add_2(ServiceNameElement);
                }
            }
        }
        finally
        {
            obnorix.Base.SBUtils.freeAndNil(new Object[] {NSet});
            NSet = null;
            obnorix.Base.SBUtils.freeAndNil(new Object[] {SelectNS});
            SelectNS = null;
        }

        // Checked before descriptions are read, so an element with only ServiceDescription
        // children fails here.
        if (FServiceNames.getCount() < 1)
            throw new EElSAMLError(725009,"Invalid XML element.");

        SelectNS = new TElXMLNamespaceMap();
        try
        {
            SelectNS.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

            NSet = element.selectNodes("md:ServiceDescription", SelectNS);
            if (NSet != null)
            {
                for (Index = 0; Index <= NSet.getCount() - 1; Index++)
                {
                    ServiceDescriptionElement = new TElSAMLServiceDescriptionElement();
                    ServiceDescriptionElement.loadFromXML((TElXMLDOMElement)NSet.getNode(Index));
                    FServiceDescriptions.add_2(ServiceDescriptionElement);
                }
            }
        }
        finally
        {
            obnorix.Base.SBUtils.freeAndNil(new Object[] {NSet});
            NSet = null;
            obnorix.Base.SBUtils.freeAndNil(new Object[] {SelectNS});
            SelectNS = null;
        }

        SelectNS = new TElXMLNamespaceMap();
        try
        {
            SelectNS.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

            // Requested attributes may number zero; no minimum is enforced.
            NSet = element.selectNodes("md:RequestedAttribute", SelectNS);
            if (NSet != null)
            {
                for (Index = 0; Index <= NSet.getCount() - 1; Index++)
                {
                    RequestedAttributeElement = new TElSAMLRequestedAttributeElement();
                    RequestedAttributeElement.loadFromXML((TElXMLDOMElement)NSet.getNode(Index));
                    FRequestedAttributes.add_2(RequestedAttributeElement);
                }
            }
        }
        finally
        {
            obnorix.Base.SBUtils.freeAndNil(new Object[] {NSet});
            NSet = null;
            obnorix.Base.SBUtils.freeAndNil(new Object[] {SelectNS});
            SelectNS = null;
        }    
    }
    
    /**
     * Resets both flags and empties the three lists but leaves FIndex as it was, so after clear
     * the old index is still present.
     */
    private void cleanup()
    {
        FIsDefault = false;
        FUseIsDefault = false;
        SBXMLSAMLCore.freeList(FServiceNames);
        SBXMLSAMLCore.freeList(FServiceDescriptions);
        SBXMLSAMLCore.freeList(FRequestedAttributes);
    }
    
    @Override
    public void Destroy()
    {
        cleanup();
        Object[] ServiceNamesRef = {FServiceNames};
        obnorix.Base.SBUtils.freeAndNil(ServiceNamesRef);
        FServiceNames = (ArrayList)ServiceNamesRef[0];
        Object[] ServiceDescriptionsRef = {FServiceDescriptions};
        obnorix.Base.SBUtils.freeAndNil(ServiceDescriptionsRef);
        FServiceDescriptions = (ArrayList)ServiceDescriptionsRef[0];
        Object[] RequestedAttributesRef = {FRequestedAttributes};
        obnorix.Base.SBUtils.freeAndNil(RequestedAttributesRef);
        FRequestedAttributes = (ArrayList)RequestedAttributesRef[0];
        super.Destroy();
    }

    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }

    public int getIndex()
    {
        return FIndex;
    }

    public boolean getIsDefault()
    {
        return FIsDefault;
    }

    public ArrayList getRequestedAttributes()
    {
        return FRequestedAttributes;
    }

    public ArrayList getServiceDescriptions()
    {
        return FServiceDescriptions;
    }

    public ArrayList getServiceNames()
    {
        return FServiceNames;
    }

    public boolean getUseIsDefault()
    {
        return FUseIsDefault;
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        int Index;
        TElXMLDOMElement NewElement;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", 
                "TElSAMLAttributeConsumingServiceElement", "SaveToXML", (("Document: ") + document.getInnerXML()));
        NewElement = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "AttributeConsumingService", FCustomPrefix);

        // For example, FIndex 3 is written as index="3".
        NewElement.setAttribute("index", SBStrUtils.intToStr(FIndex));

        // setIsDefault alone writes nothing; the caller must also call setUseIsDefault(true).
        if (FUseIsDefault)
            NewElement.setAttribute("isDefault", SBXMLSAMLCore.boolToXMLStr(FIsDefault));

        // Checked after the element is created but before any child is appended, so a throw here
        // returns nothing and leaves the new element unattached.
        if (FServiceNames.getCount() < 1)
            throw new EElSAMLError(725009,"Invalid XML element.");

        for (Index = 0; Index <= FServiceNames.getCount() - 1; Index++)
            NewElement.appendChild(((TElSAMLElement)FServiceNames.getItem(Index)).saveToXML(document));

        for (Index = 0; Index <= FServiceDescriptions.getCount() - 1; Index++)
            NewElement.appendChild(((TElSAMLElement)FServiceDescriptions.getItem(Index)).saveToXML(document));

        for (Index = 0; Index <= FRequestedAttributes.getCount() - 1; Index++)
            NewElement.appendChild(((TElSAMLElement)FRequestedAttributes.getItem(Index)).saveToXML(document));
            
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", 
                "TElSAMLAttributeConsumingServiceElement", "SaveToXML", (("Result: ") + NewElement.getInnerXML()));
        return NewElement;
    }

    public void setIndex(int value)
    {
        FIndex = value;
    }

    public void setIsDefault(boolean value)
    {
        FIsDefault = value;
    }

    public void setUseIsDefault(boolean value)
    {
        FUseIsDefault = value;
    }

    /**
     * All three lists start empty, so a new object must receive at least one service name before
     * saveToXML will succeed.
     */
    public TElSAMLAttributeConsumingServiceElement()
    {
        super();
        FIndex = SBRandom.sbRndGenerate(65536);
        FIsDefault = false;
        FUseIsDefault = false;
        FServiceNames = new ArrayList();
        FServiceDescriptions = new ArrayList();
        FRequestedAttributes = new ArrayList();
    }
    
}
