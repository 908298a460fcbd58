/*
 * Models a SAML 2.0 assertion Attribute: a required Name, an optional NameFormat and FriendlyName,
 * a list of AttributeValue children, and extra attributes from other namespaces kept as attribute
 * nodes. loadFromXML checks the element, clears previous state, reads the three named attributes,
 * clones the foreign ones, and then parses each saml:AttributeValue child into a
 * TElSAMLAttributeValue. saveToXML rebuilds the element from the fields, writes the extra
 * attributes, and appends each value after giving it this element's custom prefix. cleanup serves
 * both clear and Destroy; it empties both lists and releases the three strings.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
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

public class TElSAMLAttributeElement extends TElSAMLAttributeType
{
    
    protected String FFriendlyName;
    protected String FName;
    protected String FNameFormat;
    /**
     * Holds TElSAMLAttributeValue objects in document order; the index-based accessors below read
     * and remove entries here.
     */
    protected ArrayList FValues;
    /**
     * Holds TElXMLDOMAttr nodes; loadFromXML stores clones, while addArbitraryAttribute stores the
     * node it is given.
     */
    protected ArrayList FArbitraryAttributes;
    
    /**
     * Returns whatever add_2 returns; the node is not cloned or checked for namespace here.
     */
    public final int addArbitraryAttribute(TElXMLDOMAttr attribute)
    {
        return FArbitraryAttributes.add_2(attribute);
    }
    
    /**
     * Appends an empty value and returns add_2's result; the caller then fills the value through
     * getValue.
     */
    public final int addValue()
    {
        return FValues.add_2(new TElSAMLAttributeValue());
    }
    
    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }
    
    /**
     * Each string goes through a one-element array so releaseString can replace it, and the result
     * is copied back into the field.
     */
    private void cleanup()
    {
        SBXMLSAMLCore.freeList(FArbitraryAttributes);
        SBXMLSAMLCore.freeList(FValues);
        String[] NameRef = {FName};
        SBUtils.releaseString(NameRef);
        FName = NameRef[0];
        String[] NameFormatRef = {FNameFormat};
        SBUtils.releaseString(NameFormatRef);
        FNameFormat = NameFormatRef[0];
        String[] FriendlyNameRef = {FFriendlyName};
        SBUtils.releaseString(FriendlyNameRef);
        FFriendlyName = FriendlyNameRef[0];
    }
    
    /**
     * An out-of-range index returns null instead of throwing; for example, index 2 with two stored
     * attributes gives null.
     */
    public final TElXMLDOMAttr getArbitraryAttribute(int index)
    {
        TElXMLDOMAttr Result = null;
        if ((index >= 0) && (FArbitraryAttributes.getCount() > index))
            Result = (TElXMLDOMAttr)FArbitraryAttributes.getItem(index);
        return Result;
    }
    
    public final int getArbitraryAttributeCount()
    {
        return FArbitraryAttributes.getCount();
    }

    public String getFriendlyName()
    {
        return FFriendlyName;
    }

    public String getName()
    {
        return FName;
    }

    public String getNameFormat()
    {
        return FNameFormat;
    }

    /**
     * Uses the same bounds rule as getArbitraryAttribute: a negative index or one at or past the
     * count gives null.
     */
    public final TElSAMLAttributeValue getValue(int index)
    {
        TElSAMLAttributeValue Result = null;
        if ((index >= 0) && (FValues.getCount() > index))
            Result = (TElSAMLAttributeValue)FValues.getItem(index);
        return Result;
    }
    
    public final int getValueCount()
    {
        return FValues.getCount();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        TElXMLDOMNode AttrNode;
        int Index;
        TElXMLNamespaceMap SelectNS;
        TElXMLNodeSet NSet;
        TElSAMLAttributeValue AttributeValue;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", 
                "LoadFromXML", (("Element: ") + element.getInnerXML()));
        if (element == null)
            throw new EElSAMLError(725003,"No XML element available.");

        if (!element.getLocalName().equals("Attribute"))
            throw new EElSAMLError(725009,"Invalid XML element.");
            
        // Comes after the validity checks, so a wrong element leaves existing state intact; a
        // missing Name still throws after the object has been cleared.
        clear();
        
        FXMLElement = element;

        AttrNode = element.getAttributes().getNamedItem("Name");
        if (AttrNode == null)
            throw new EElSAMLError("Missing required attribute");

        FName = ((TElXMLDOMAttr)AttrNode).getValue();

        AttrNode = element.getAttributes().getNamedItem("NameFormat");
        // When NameFormat or FriendlyName is absent, the field keeps whatever value cleanup's
        // releaseString left.
        if (AttrNode != null)
            FNameFormat = ((TElXMLDOMAttr)AttrNode).getValue();

        AttrNode = element.getAttributes().getNamedItem("FriendlyName");
        if (AttrNode != null)
            FFriendlyName = ((TElXMLDOMAttr)AttrNode).getValue();

        // Each attribute whose namespace URI differs from the assertion namespace, other than Name,
        // NameFormat and FriendlyName, is stored as a deep clone, not as the node of the source
        // document.
        for (Index = 0; Index <= element.getAttributes().getCount() - 1; Index++)
        {
            AttrNode = element.getAttributes().getItem_2(Index);
            // Unprefixed Name, NameFormat and FriendlyName carry no namespace, so it is the name
            // tests, not the namespace test, that keep them out of the list.
            if (!(AttrNode.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion"))
                && !AttrNode.getNodeName().equals("Name") && !AttrNode.getNodeName().equals("NameFormat")
                && !AttrNode.getNodeName().equals("FriendlyName"))
                FArbitraryAttributes.add_2(AttrNode.cloneNode(true));
        }

        // The saml prefix belongs only to this map, so it matches AttributeValue children whatever
        // prefix the source document uses.
        SelectNS = new TElXMLNamespaceMap();
        NSet = null;
        try
        {
            SelectNS.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");

            NSet = element.selectNodes("saml:AttributeValue", SelectNS);
            if (NSet != null)
            {
                // Each value parses itself; an Attribute with no AttributeValue children is
                // accepted and leaves FValues empty.
                for (Index = 0; Index <= NSet.getCount() - 1; Index++)
                {
                    AttributeValue = new TElSAMLAttributeValue();
                    AttributeValue.loadFromXML((TElXMLDOMElement)NSet.getNode(Index));
                    FValues.add_2(AttributeValue);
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
     * An out-of-range index is ignored; removeAt only drops the entry from the list.
     */
    public final void removeArbitraryAttribute(int index)
    {
        if ((index >= 0) && (FArbitraryAttributes.getCount() > index))
            FArbitraryAttributes.removeAt(index);
    }
    
    /**
     * Follows the same bounds rule as removeArbitraryAttribute; an invalid index does nothing.
     */
    public final void removeValue(int index)
    {
        if ((index >= 0) && (FValues.getCount() > index))
            FValues.removeAt(index);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        int Index;
        TElXMLDOMAttr ArbAttribute;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", 
                "SaveToXML", (("Document: ") + document.getInnerXML()));
        Result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "Attribute", FCustomPrefix);

        Result.setAttribute("Name", FName);
        if ((FNameFormat != null) && !(FNameFormat.equals(SBStrUtils.EmptyString)))
            Result.setAttribute("NameFormat", FNameFormat);
        if ((FFriendlyName != null) && !(FFriendlyName.equals(SBStrUtils.EmptyString)))
            Result.setAttribute("FriendlyName", FFriendlyName);
    
        for (Index = 0; Index <= FArbitraryAttributes.getCount() - 1; Index++)
        {
            ArbAttribute = (TElXMLDOMAttr)FArbitraryAttributes.getItem(Index);
            // Repeats the load filter, so an assertion-namespace attribute added through
            // addArbitraryAttribute is not written.
            if (!(ArbAttribute.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")))
                Result.setAttributeNS(ArbAttribute.getNamespaceURI(), ArbAttribute.getNodeName(), ArbAttribute.getNodeValue());
        }

        for (Index = 0; Index <= FValues.getCount() - 1; Index++)
        {
            ((TElSAMLAttributeValue)FValues.getItem(Index)).setCustomPrefix(FCustomPrefix);
            Result.appendChild(((TElSAMLAttributeValue)FValues.getItem(Index)).saveToXML(document, formatter));
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", 
                "SaveToXML", (("Result: ") + Result.getInnerXML()));
        return  Result;
    }

    public void setFriendlyName(String value)
    {
        FFriendlyName = value;
    }

    public void setName(String value)
    {
        FName = value;
    }

    public void setNameFormat(String value)
    {
        FNameFormat = value;
    }

    /**
     * Only the two lists are created here; the three strings start unset.
     */
    public TElSAMLAttributeElement()
    {
        super();
        FValues = new ArrayList();
        FArbitraryAttributes = new ArrayList();
    }
    
    @Override
    public void Destroy()
    {
        cleanup();
        Object[] ValuesRef = {FValues};
        obnorix.Base.SBUtils.freeAndNil(ValuesRef);
        FValues = (ArrayList)ValuesRef[0];
        Object[] ArbitraryAttributesRef = {FArbitraryAttributes};
        obnorix.Base.SBUtils.freeAndNil(ArbitraryAttributesRef);
        FArbitraryAttributes = (ArrayList)ArbitraryAttributesRef[0];
        super.Destroy();
    }
    
}
